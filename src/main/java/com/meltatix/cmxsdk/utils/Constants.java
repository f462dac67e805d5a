/*
 * Shared string constants: storage paths, the log file name, axis labels compared by
 * AxisVariation, the direction texts it returns, and screen-size labels.
 */
package com.meltatix.cmxsdk.utils;

public class Constants {

    /*Android Asset/Internal storage Paths*/
    public static final String APPLICATION_PATH = "/CMX/floor/temp";
    /**
     * This directory and LOG_FILE_NAME are what CheckSaveLog passes to SaveLog.
     */
    public static final String APPLICATION_LOG_PATH = "/CMX/log";

    /*Error Log Filename*/
    public static final String LOG_FILE_NAME = "log";

    /*Axis Name*/
    public final static String X_AXIS = "X-AXIS";
    /**
     * AxisVariation matches these with equals, so callers must pass exactly these strings.
     */
    public final static String Y_AXIS = "Y-AXIS";

    /*Directions*/
    public static final String GO_STRAIGHT = "Go Straight";
    public static final String TO_YOUR_DESTINATION = "To reach your destination";
    public static final String SLIGHT_LEFT = "Take Slight Left";
    public static final String SLIGHT_RIGHT = "Take Slight Right";
    public static final String TAKE_LEFT = "Take Left";
    public static final String TAKE_RIGHT = "Take Right";

    /*Screen resolution*/
    public static final String LARGE="large";
    public static final String NORMAL="normal";
    public static final String SMALL="small";
}
