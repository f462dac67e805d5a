/*
 * Plain data holder with one getter and setter per field and no logic of its own, so nothing here
 * checks, converts or links one field to another. Every field stays null or false until a setter
 * runs, except facilitiesList, which starts as an empty list. The class is Serializable, so any
 * field added later must be of a serializable type, or writing the object into an Intent extra
 * will fail at runtime.
 */
package com.lanretec.nview.vertical.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A conference room, a search result for it or a booking of it; passed between screens as a
 * Serializable extra.
 */
public class BookConferencePOJO implements Serializable {
    /**
     * Each place level (campus, building, floor) has an id and a display name in separate fields,
     * and nothing keeps the two in step.
     */
    private String campusId;
    private String campusName;
    private String buildingId;
    private String buildingName;
    private String floorId;
    private String floorName;
    /**
     * Stored as a plain string; this class does not load or decode the map.
     */
    private String floorMap;
    private String conferenceId;
    private String conferenceRoom;
    /**
     * Capacities are kept as strings, so any comparison or sum needs parsing by the caller, and
     * empty or non-numeric text is not rejected here.
     */
    private String capacity;
    private String bookingCapacity;
    private String bookingId;
    private String location;
    /**
     * Raw coordinate text, kept apart from coordinatesList below; setting one never fills in or
     * updates the other.
     */
    private String conferenceCoordinates;
    /**
     * Each float[] holds one coordinate entry. The list object passed in must itself be
     * serializable, or serializing this object fails.
     */
    private List<float[]> coordinatesList;
    private String conferenceStatus;
    /**
     * Starts empty so getFacilitiesList does not return null unless a caller passes null to
     * setFacilitiesList.
     */
    private ArrayList<FacilitiesPOJO> facilitiesList = new ArrayList<>();
    private String fromTime;
    private String toTime;
    /**
     * Kept separate from date, month and year; none of these fields is derived from another.
     */
    private String getTodate;
    /**
     * Date parts and times are all strings with no format enforced, so "07" and "7" are both
     * accepted as they stand.
     */
    private String date;
    private String month;
    private String year;
    private String time;
    private String actualStartTime;
    private String actualEndTime;
    /**
     * booking_status, status and conferenceStatus are three independent fields, and setting one
     * leaves the others unchanged.
     */
    private String booking_status;
    private String status;
    /**
     * A count held as text, like the capacities, and not parsed here.
     */
    private String count;
    /**
     * These amenity flags default to false, so an object built without them reads as having none.
     */
    private boolean audio;
    private boolean video;
    private boolean wifi;
    private boolean projector;
    private boolean whiteboard;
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

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceRoom() {
        return conferenceRoom;
    }

    public void setConferenceRoom(String conferenceRoom) {
        this.conferenceRoom = conferenceRoom;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getBookingCapacity() {
        return bookingCapacity;
    }

    public void setBookingCapacity(String bookingCapacity) {
        this.bookingCapacity = bookingCapacity;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getConferenceCoordinates() {
        return conferenceCoordinates;
    }

    public void setConferenceCoordinates(String conferenceCoordinates) {
        this.conferenceCoordinates = conferenceCoordinates;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public List<float[]> getCoordinatesList() {
        return coordinatesList;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to that list are shared.
     */
    public void setCoordinatesList(List<float[]> coordinatesList) {
        this.coordinatesList = coordinatesList;
    }

    public String getConferenceStatus() {
        return conferenceStatus;
    }

    public void setConferenceStatus(String conferenceStatus) {
        this.conferenceStatus = conferenceStatus;
    }

    /**
     * Returns the live list; adding to it changes this object's facilities directly.
     */
    public ArrayList<FacilitiesPOJO> getFacilitiesList() {
        return facilitiesList;
    }

    /**
     * Replaces the whole list and accepts null, which then undoes the empty-list default.
     */
    public void setFacilitiesList(ArrayList<FacilitiesPOJO> facilitiesList) {
        this.facilitiesList = facilitiesList;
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
     * The getter name repeats the "get" that is already part of the field name getTodate.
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
     * The underscore in the field name carries over into the accessor names.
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
     * Boolean accessors use the "is" prefix, while the other fields use "get".
     */
    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public boolean isProjector() {
        return projector;
    }

    public void setProjector(boolean projector) {
        this.projector = projector;
    }

    public boolean isWhiteboard() {
        return whiteboard;
    }

    public void setWhiteboard(boolean whiteboard) {
        this.whiteboard = whiteboard;
    }

    public boolean isLan() {
        return lan;
    }

    public void setLan(boolean lan) {
        this.lan = lan;
    }
}
