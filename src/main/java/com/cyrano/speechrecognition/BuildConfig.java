package com.cyrano.speechrecognition;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.cyrano.speechrecognition";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 129;
    public static final String VERSION_NAME = "1.3.3";

    public static final int SO_VERSION = 3;
    public static final String SO_NANE = "CyranoSpeech";

    public static final String CHANNEL = "cloud";
}
