/*
 * Passes the log text to SaveLog together with the log directory and file name from Constants.
 */
package com.meltatix.cmxsdk.utils;

public class CheckSaveLog {

    public static void checkToWriteFile(String log) {
        SaveLog.writeToFile(Constants.APPLICATION_LOG_PATH, Constants.LOG_FILE_NAME, log);
    }
}
