/*
 * Callback that FloorMapService calls on the UI thread with its map result.
 */
package com.meltatix.cmxsdk.floormap;

public interface AsyncFloorMap {

    public void processMap(String bitmapPath);
}
