/*
 * Plain data holder for desk records, with one getter and setter per field and no logic, checks or
 * conversions. All fields stay null or false until a setter runs. Unlike the conference holder, it
 * keeps desk coordinates only as text and has no facilities list, just Wi-Fi and LAN flags. Being
 * Serializable, it can only gain fields of serializable types if it is to keep travelling as an
 * Intent extra.
 */
package com.lanretec.nview.vertical.common;

import java.io.Serializable;

/**
 * A desk, a free desk found for a time range, or a booking of it; passed between screens as a
 * Serializable extra.
 */
public class DeskBookingPOJO implements Serializable {
    /**
     * Campus, building and floor each pair an id with a name, and nothing ties the two together.
     */
    private String campusId;
    private String campusName;
    private String buildingId;
    private String buildingName;
    private String floorId;
    private String floorName;
    /**
     * Held as a string and not interpreted by this class.
     */
    private String floorMap;
    /**
     * Zone id and name form another independent pair.
     */
    private String zonesId;
    private String zonesName;
    /**
     * id and deskId are separate fields, and setting one does not set the other.
     */
    private String id;
    private String deskId;
    private String deskName;
    /**
     * Coordinates exist only as raw text here; there is no parsed list as on the conference side.
     */
    private String deskCoordinates;
    /**
     * deskStatus, booking_status and status are three independent fields.
     */
    private String deskStatus;
    /**
     * Free text, with no format checked.
     */
    private String bookedBy;
    /**
     * Times and date parts are strings with no format enforced, so comparing or sorting them is
     * left to callers.
     */
    private String fromTime;
    private String toTime;
    /**
     * A separate field from date, month and year, and never computed from them.
     */
    private String getTodate;
    private String date;
    private String month;
    private String year;
    private String time;
    private String actualStartTime;
    private String actualEndTime;
    private String booking_status;
    private String status;
    /**
     * A count kept as text, which callers must parse themselves.
     */
    private String count;
    /**
     * Both flags default to false when never set.
     */
    private boolean wifi;
    private boolean lan;

    public String getCampusId() {
        return campusId;
    }

    public void setCampusId(String campusId) {
        this.campusId = campusId;
    }

    public String getCampusName() {
        return campusName;
    }

    public void setCampusName(String campusName) {
        this.campusName = campusName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getFloorMap() {
        return floorMap;
    }

    public void setFloorMap(String floorMap) {
        this.floorMap = floorMap;
    }

    public String getZonesId() {
        return zonesId;
    }

    public void setZonesId(String zonesId) {
        this.zonesId = zonesId;
    }

    public String getZonesName() {
        return zonesName;
    }

    public void setZonesName(String zonesName) {
        this.zonesName = zonesName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeskId() {
        return deskId;
    }

    public void setDeskId(String deskId) {
        this.deskId = deskId;
    }

    public String getDeskName() {
        return deskName;
    }

    public void setDeskName(String deskName) {
        this.deskName = deskName;
    }

    public String getDeskCoordinates() {
        return deskCoordinates;
    }

    public void setDeskCoordinates(String deskCoordinates) {
        this.deskCoordinates = deskCoordinates;
    }

    public String getDeskStatus() {
        return deskStatus;
    }

    public void setDeskStatus(String deskStatus) {
        this.deskStatus = deskStatus;
    }

    public String getBookedBy() {
        return bookedBy;
    }

    public void setBookedBy(String bookedBy) {
        this.bookedBy = bookedBy;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    /**
     * The accessor name keeps the field's own "get" prefix, giving getGetTodate.
     */
    public String getGetTodate() {
        return getTodate;
    }

    public void setGetTodate(String getTodate) {
        this.getTodate = getTodate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getActualStartTime() {
        return actualStartTime;
    }

    public void setActualStartTime(String actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    public String getActualEndTime() {
        return actualEndTime;
    }

    public void setActualEndTime(String actualEndTime) {
        this.actualEndTime = actualEndTime;
    }

    /**
     * The underscore from the field name stays in the accessor names.
     */
    public String getBooking_status() {
        return booking_status;
    }

    public void setBooking_status(String booking_status) {
        this.booking_status = booking_status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Boolean accessors use the "is" prefix.
     */
    public boolean isWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public boolean isLan() {
        return lan;
    }

    public void setLan(boolean lan) {
        this.lan = lan;
    }
}
