/*
 * Growable list of primitive floats backed by an array whose length is the capacity and whose
 * first size slots hold the elements. add grows the array to about 1.5 times its length when full.
 * getValue and setValue at or past size log an error and return 0 or do nothing rather than
 * throwing.
 */
package com.melsatix.monitor.util;

import java.util.Arrays;

public class FloatList {

    private static final float[] EMPTY = {};
    private int size;
    private float[] values;

    /**
     * A negative capacity is logged and replaced by 10; 0 is accepted, and the first add grows the
     * array to 1.
     */
    public FloatList(int capacity) {
        if (capacity < 0) {
            Logger2.error("FloatArrayList Illegal Capacity: " + capacity);
            capacity = 10;
        }
        values = new float[capacity];
    }

    private void ensureCapacity(int minCapacity) {
        ensureCapacityInternal((values == EMPTY) ? 10 : minCapacity);
    }

    private void ensureCapacityInternal(int minCapacity) {
        if (minCapacity - values.length > 0)
            grow(minCapacity);
    }

    /**
     * Length 10 grows to 15. For length 0 or 1 the half-step adds nothing, so minCapacity, 1 or 2,
     * is used instead.
     */
    private void grow(int minCapacity) {
        int oldCapacity = values.length;
        int newCapacity = oldCapacity + (oldCapacity >> 1); // 该代码等价于 newCapacity = oldCapacity * 1.5f

        // overflow-conscious code
        if (newCapacity - minCapacity < 0)
            newCapacity = minCapacity;

        // Lengths past Integer.MAX_VALUE - 8 are capped by hugeCapacity at that value, or at
        // Integer.MAX_VALUE when minCapacity itself exceeds it.
        if (newCapacity - (Integer.MAX_VALUE - 8) > 0)
            newCapacity = hugeCapacity(minCapacity);
        values = Arrays.copyOf(values, newCapacity);
    }

    private int hugeCapacity(int minCapacity) {
        if (minCapacity < 0) // overflow
            minCapacity = Integer.MAX_VALUE;
        return (minCapacity > Integer.MAX_VALUE - 8) ? Integer.MAX_VALUE : Integer.MAX_VALUE - 8;
    }

    public float getValue(int index) {
        if (index >= size) {
            Logger2.error("FloatArrayList get value failed, index out if bound. index=" + index);
            return 0;
        }
        return values[index];
    }

    public int getSize() {
        return size;
    }

    public void add(float value) {
        ensureCapacity(size + 1);
        values[size++] = value;
    }

    public void setValue(int index, float value) {
        if (index >= size) {
            Logger2.error("FloatArrayList set value failed, index out if bound. index=" + index);
            return;
        }

        values[index] = value;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        for (int i = 0; i < size; i++) {
            values[i] = 0;
        }
        size = 0;
    }

    /**
     * Joins the elements with commas and no trailing comma, e.g. 1.5 and 2 give "1.5,2.0"; an
     * empty list gives an empty string.
     */
    @Override
    public String toString() {
        String value = "";
        for (int i = 0; i < size; i++) {
            value += values[i];
            if (i == size - 1) {
                break;
            }
            value += ",";
        }

        return value;
    }
}
