/*
 * Adds nothing to BufferedReader; readLine does the line splitting.
 */
package com.melsatix.monitor.util;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * 逐行读取进程输出
 */
public class LineReader extends BufferedReader {

    public LineReader(Reader in) {
        super(in);
    }
}
