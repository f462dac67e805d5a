/*
 * Callback interface that delivers a location result as a string array.
 */
package com.meltatix.cmxsdk.location;

public interface AsyncLocation {

    public void processLocation(String[] mapCorr);
}
