/*
 * Callback interface that receives coordinate values as a string array.
 */
package com.meltatix.cmxsdk.location;

public interface CallBackLocation {

    public void processCoordinates(String[] coordinates);
}
