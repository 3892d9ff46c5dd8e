/*
 * Growable list of primitive ints with the same storage, 1.5x growth and out-of-range handling as
 * FloatList. It adds linear search through indexOf and contains and has no setter or toString.
 */
package com.melsatix.monitor.util;

import java.util.Arrays;

public class IntList {

    private static final int[] EMPTY = {};
    private int size;
    private int[] values;

    /**
     * A negative capacity is logged and replaced by 10; 0 is accepted and grows on the first add.
     */
    public IntList(int capacity) {
        if (capacity < 0) {
            Logger2.error("IntArrayList Illegal Capacity: " + capacity);
            capacity = 10;
        }
        values = new int[capacity];
    }

    private void ensureCapacity(int minCapacity) {
        ensureCapacityInternal((values == EMPTY) ? 10 : minCapacity);
    }

    private void ensureCapacityInternal(int minCapacity) {
        if (minCapacity - values.length > 0)
            grow(minCapacity);
    }

    private void grow(int minCapacity) {
        int oldCapacity = values.length;
        int newCapacity = oldCapacity + (oldCapacity >> 1); // 该代码等价于 newCapacity = oldCapacity * 1.5f

        // overflow-conscious code
        if (newCapacity - minCapacity < 0)
            newCapacity = minCapacity;

        if (newCapacity - (Integer.MAX_VALUE - 8) > 0)
            newCapacity = hugeCapacity(minCapacity);
        values = Arrays.copyOf(values, newCapacity);
    }

    private int hugeCapacity(int minCapacity) {
        if (minCapacity < 0) // overflow
            minCapacity = Integer.MAX_VALUE;
        return (minCapacity > Integer.MAX_VALUE - 8) ? Integer.MAX_VALUE : Integer.MAX_VALUE - 8;
    }

    public int getSize() {
        return size;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    /**
     * Scans from index 0 and returns the first match, so with duplicates the earliest position
     * wins; -1 when absent or the list is empty.
     */
    public int indexOf(int value) {
        int index = 0;
        for (; index < size; index++) {
            if (value == values[index]) {
                return index;
            }
        }
        return -1;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * An out-of-range read returns 0, which a caller can't tell apart from a stored 0 without
     * checking getSize first.
     */
    public int getValue(int index) {
        if (index >= size) {
            Logger2.error("IntArrayList get value failed, index out if bound. index=" + index);
            return 0;
        }
        return values[index];
    }

    /**
     * Zeroes the used slots and resets size but keeps the array, so capacity does not shrink.
     */
    public void clear() {
        for (int i = 0; i < size; i++) {
            values[i] = 0;
        }
        size = 0;
    }
    
    public void add(int value) {
    	ensureCapacity(size + 1);
    	values[size++] = value;
    }
}
