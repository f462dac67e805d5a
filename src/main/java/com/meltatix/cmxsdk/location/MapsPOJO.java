/*
 * Serializable mutable node type reused for all three levels of the tree built by
 * GetCampus.populateJSON. A campus node uses list, a building node uses buildingList, and a floor
 * leaf uses the scalar fields; any field a level does not use stays null. Getters return the
 * stored objects themselves, so changing a returned list changes the node.
 */
package com.meltatix.cmxsdk.location;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class used to maintain the hierarchy of campus, building, floor.
 */
public class MapsPOJO implements Serializable {
    /**
     * list holds a campus's building nodes and buildingList holds a building's floor nodes. This
     * class creates neither list, so both are null until set.
     */
    private ArrayList<MapsPOJO> list, buildingList;
    /**
     * floorDimensions holds raw JSON text with width, length and unit, which GetCampus.getFloor
     * parses; floorId is the value that method matches.
     */
    private String floorName, floorNumber, floorId, campusName, buildingName, floorDimensions, buildingHierarchy;
    /**
     * zone holds a floor's raw zones JSON text as read from the campus response.
     */
    private  String imageDetail, zone, zoneCoordinates;

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getZoneCoordinates() {
        return zoneCoordinates;
    }

    public void setZoneCoordinates(String zoneCoordinates) {
        this.zoneCoordinates = zoneCoordinates;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getCampusName() {
        return campusName;
    }

    public void setCampusName(String campusName) {
        this.campusName = campusName;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getFloorDimensions() {
        return floorDimensions;
    }

    public void setFloorDimensions(String floorDimensions) {
        this.floorDimensions = floorDimensions;
    }

    public void setBuildingHierarchy(String buildingHierarchy) {
        this.buildingHierarchy = buildingHierarchy;
    }

    public String getBuildingHierarchy() {
        return buildingHierarchy;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }


    public String getFloorId() {
        return floorId;
    }


    public void setImageDetail(String imageDetail) {
        this.imageDetail = imageDetail;
    }

    public String getImageDetail() {
        return imageDetail;
    }

    /**
     * Returns the stored reference, not a copy.
     */
    public ArrayList<MapsPOJO> getList() {
        return list;
    }

    public void setList(ArrayList<MapsPOJO> list) {
        this.list = list;
    }


    public void setBuildingList(ArrayList<MapsPOJO> buildingList) {
        this.buildingList = buildingList;
    }


    public ArrayList<MapsPOJO> getBuildingList() {
        return buildingList;
    }

}
