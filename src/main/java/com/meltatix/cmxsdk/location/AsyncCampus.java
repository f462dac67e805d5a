/*
 * Listener for GetCampus, which delivers the campus tree or one floor, and for GetFloorId, which
 * delivers a floor id.
 */
package com.meltatix.cmxsdk.location;

import com.meltatix.cmxsdk.floormap.FloorPOJO;

import java.util.ArrayList;

public interface AsyncCampus {
    public void processCampus(ArrayList<MapsPOJO> mapsPojos);

    public void  processFloor(FloorPOJO floorPojo);

    public void processFloorId(String floorId);
}
