/*
 * Carries one floor as an intent extra, which is why it is Serializable; CMXFloorActivity reads it
 * back from "floor". Credentials and ids go into the floor map request and the location service
 * headers, and the campus, building and floor names build the PoI URL. The size and units are
 * passed with the plan to FloorView. The category, PoI name, path flags and coordinates are only
 * stored and returned here.
 */
package com.meltatix.cmxsdk.floormap;

import java.io.Serializable;

/**
 * One floor to show: where it is, its size in its own units, the URLs and credentials its
 * services need, and the route to draw once the user is placed.
 */
public class FloorPOJO implements Serializable {
    /**
     * Sent as "token" to the floor map service and as a location service header.
     */
    private String token;
    /**
     * Sent as "macId" in both of the same places as the token.
     */
    private String macId;
    /**
     * First argument to PoIUrlGenerate.poi.
     */
    private String poiDomain;
    /**
     * The URL FloorMapService requests the plan from.
     */
    private String floorMapUrl;
    /**
     * Given to UserLocationService as "url".
     */
    private String locationOnFloorUrl;
    private String campusName;
    private String buildingName;
    /**
     * Used as the screen title, in the PoI URL and as a FloorMapService argument.
     */
    private String floorName;
    /**
     * Sent as "floorId" with the plan request and in the location bundle.
     */
    private String floorId;
    /**
     * Sent as "hierarchy" with the plan request.
     */
    private String floorHierarchy;
    /**
     * Width and height are in dimensionUnits and go to FloorView.setBitmap with the plan; if it
     * rejects them, the floor shows no map.
     */
    private float floorWidth;
    private float floorHeight;
    private String dimensionUnits;
    private String categoryName;
    private String poiName;
    /**
     * Three separate flags with no check here that only one is set.
     */
    private boolean pathByCategory;
    private boolean pathByPoi;
    private boolean pathByCoordinate;
    /**
     * Plain ints, read and written only through getXCoordinate and setXCoordinate and their Y
     * pair.
     */
    private int xCoordinate;
    private int yCoordinate;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getPoiDomain() {
        return poiDomain;
    }

    public void setPoiDomain(String poiDomain) {
        this.poiDomain = poiDomain;
    }

    public String getFloorMapUrl() {
        return floorMapUrl;
    }

    public void setFloorMapUrl(String floorMapUrl) {
        this.floorMapUrl = floorMapUrl;
    }

    public String getLocationOnFloorUrl() {
        return locationOnFloorUrl;
    }

    public void setLocationOnFloorUrl(String locationOnFloorUrl) {
        this.locationOnFloorUrl = locationOnFloorUrl;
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

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getFloorHierarchy() {
        return floorHierarchy;
    }

    public void setFloorHierarchy(String floorHierarchy) {
        this.floorHierarchy = floorHierarchy;
    }

    public float getFloorWidth() {
        return floorWidth;
    }

    public void setFloorWidth(float floorWidth) {
        this.floorWidth = floorWidth;
    }

    public float getFloorHeight() {
        return floorHeight;
    }

    public void setFloorHeight(float floorHeight) {
        this.floorHeight = floorHeight;
    }

    public String getDimensionUnits() {
        return dimensionUnits;
    }

    public void setDimensionUnits(String dimensionUnits) {
        this.dimensionUnits = dimensionUnits;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPoiName() {
        return poiName;
    }

    public boolean isPathByCategory() {
        return pathByCategory;
    }

    public void setPathByCategory(boolean pathByCategory) {
        this.pathByCategory = pathByCategory;
    }

    public boolean isPathByPoi() {
        return pathByPoi;
    }

    public boolean isPathByCoordinate() {
        return pathByCoordinate;
    }

    public void setPathByCoordinate(boolean pathByCoordinate) {
        this.pathByCoordinate = pathByCoordinate;
    }

    public int getXCoordinate() {
        return xCoordinate;
    }

    public void setXCoordinate(int xCoordinate) {
        this.xCoordinate = xCoordinate;
    }

    public int getYCoordinate() {
        return yCoordinate;
    }

    public void setYCoordinate(int yCoordinate) {
        this.yCoordinate = yCoordinate;
    }
}
