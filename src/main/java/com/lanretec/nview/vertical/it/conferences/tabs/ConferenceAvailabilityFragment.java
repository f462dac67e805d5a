/*
 * Sends a conference room search in two rounds that share one background task. When the view is
 * created, it asks the server for the bookable rooms and the facilities. The rooms feed the
 * location dialog, which writes the picked campus, building, floor and room into the public
 * statics. The facilities feed a list that hands selections back through setFacilities. On submit
 * it checks the form, turns the chosen date and times into the server's form and runs the search,
 * and found rooms open AvailableRoomsActivity. Each round first sets serviceType and the parameter
 * arrays, then pings for the base address, and Synchronize reads those fields only when it runs.
 */
package com.lanretec.nview.vertical.it.conferences.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.DateUtils;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.BookConferencePOJO;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.DateCallback;
import com.lanretec.nview.vertical.common.FacilitiesPOJO;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.common.TimeCallback;
import com.lanretec.nview.vertical.it.conferences.bookconference.AvailableRoomsActivity;
import com.lanretec.nview.vertical.it.conferences.bookconference.ConferenceRoomFacilitiesAdapter;
import com.lanretec.nview.vertical.it.desk.tabs.DeskAvailabilityFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The conference room search: date, time range, location, facilities, subject, meeting name and
 * number of attendees. The location dialog writes its choice into the statics here.
 */
public class ConferenceAvailabilityFragment extends Fragment implements View.OnClickListener, DateCallback,
        TimeCallback, AsyncResponse {

    private String TAG = ConferenceAvailabilityFragment.class.getSimpleName();

    /**
     * Written by the location dialog and read by validate; an empty string means not chosen. As
     * statics they outlive this fragment, so a location picked on an earlier visit is still sent
     * until it is overwritten.
     */
    public static String getCampusId = "", getBuildingId = "", getFloorId = "", getConferenceId = "";
    /**
     * Static so the location dialog can show and fill them; they point at the views from the most
     * recent onCreateView.
     */
    public static LinearLayout campusLayout, buildingLayout, floorLayout, conferenceLayout;
    public static TextView campusTV, buildingTV, floorTV, conferenceTV;

    private Context mContext;
    private EditText selectDate, fromTime, toTime, subjectET, meetingNameET, attendeesET;
    private RecyclerView facilitiesRV;
    /**
     * serviceType selects the request Synchronize sends: "getConference" loads rooms and
     * facilities, and "search" runs the search. getDate is dd/MM/yyyy, and getFromTime and
     * getToTime are H:mm:ss, e.g. "9:05:00".
     */
    private String token, macId, serviceType, selectTime, getDate, getFromTime, getToTime;
    /**
     * getDateFromTime and getDateToTime hold the search window as yyyy-MM-dd HH:mm:ss and are
     * reused when the found rooms are built; facilities and additionalFacilities hold JSON arrays
     * of the chosen ids.
     */
    private String getDateFromTime, getDateToTime, facilities, additionalFacilities;
    /**
     * The picked times as numbers, compared in minutes by validate; each is 0 until a time is
     * picked.
     */
    private int fromHours, fromMinutes, toHours, toMinutes;
    /**
     * The request's keys and values, paired by index; they are reset before each ping because
     * Synchronize reads them only when it runs.
     */
    private String[] paramKeys, paramValues;
    /**
     * Rooms from the first round, offered by the location dialog; empty until that request
     * succeeds.
     */
    private ArrayList<BookConferencePOJO> rooms = new ArrayList<>();
    /**
     * Replaced by populateRooms and by setFacilities, and scanned for isSelected on submit.
     */
    private List<FacilitiesPOJO> facilityList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conference_availability, container, false);
        mContext = getActivity();

        selectDate = (EditText) view.findViewById(R.id.fragmentCheckAvailabilityDateEditText);
        fromTime = (EditText) view.findViewById(R.id.fragmentCheckAvailabilityFromTimeEditText);
        toTime = (EditText) view.findViewById(R.id.fragmentCheckAvailabilityToTimeEditText);
        subjectET = (EditText) view.findViewById(R.id.fragmentCheckAvailabilitySubjectEditText);
        meetingNameET = (EditText) view.findViewById(R.id.fragmentCheckAvailabilityMeetingNameEditText);
        attendeesET = (EditText) view.findViewById(R.id.fragmentCheckAvailabilityAttendeesEditText);
        facilitiesRV = (RecyclerView) view.findViewById(R.id.conferenceFacilitiesRecyclerView);
        facilitiesRV.setLayoutManager(new LinearLayoutManager(mContext));

        campusLayout = (LinearLayout) view.findViewById(R.id.fragmentCheckAvailabilityCampusLayout);
        buildingLayout = (LinearLayout) view.findViewById(R.id.fragmentCheckAvailabilityBuildingLayout);
        floorLayout = (LinearLayout) view.findViewById(R.id.fragmentCheckAvailabilityFloorLayout);
        conferenceLayout = (LinearLayout) view.findViewById(R.id.fragmentCheckAvailabilityRoomLayout);
        campusTV = (TextView) view.findViewById(R.id.fragmentCheckAvailabilityCampusTextView);
        buildingTV = (TextView) view.findViewById(R.id.fragmentCheckAvailabilityBuildingTextView);
        floorTV = (TextView) view.findViewById(R.id.fragmentCheckAvailabilityFloorTextView);
        conferenceTV = (TextView) view.findViewById(R.id.fragmentCheckAvailabilityRoomTextView);

        selectDate.setOnClickListener(this);
        fromTime.setOnClickListener(this);
        toTime.setOnClickListener(this);
        view.findViewById(R.id.fragmentCheckAvailabilitySelectLocationLayout).setOnClickListener(this);
        view.findViewById(R.id.fragmentCheckAvailabilityButton).setOnClickListener(this);

        // The date defaults to today, so a search can run without opening the date picker.
        getDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.TOKEN);
        macId = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_MAC_ADDRESS);

        // First round: load rooms and facilities with only the device id and the token.
        serviceType = "getConference";
        paramKeys = new String[]{Constants.MAC_ID, Constants.TOKEN};
        paramValues = new String[]{macId, token};
        ping();
        return view;
    }

    /**
     * Checks connectivity, then lets PingSynchronize find the server; its processFinish callback
     * starts Synchronize with the base address. Without a connection only the failure popup shows
     * and nothing is sent.
     */
    private void ping() {
        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize pingSynchronize = new PingSynchronize(mContext);
            pingSynchronize.delegate = this;
            pingSynchronize.execute();
        } else {
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragmentCheckAvailabilityDateEditText:
                // The pickers come from the desk search fragment and report back through
                // populateSetDate and populateSetTime.
                DeskAvailabilityFragment.DatePickerFragment dateFragment = new DeskAvailabilityFragment.DatePickerFragment();
                dateFragment.setCallback(this);
                dateFragment.show(getActivity().getFragmentManager().beginTransaction(), "TAG");
                break;
            case R.id.fragmentCheckAvailabilityFromTimeEditText:
            case R.id.fragmentCheckAvailabilityToTimeEditText:
                // Both time fields share one picker, so selectTime records which field the answer
                // belongs to.
                selectTime = v.getId() == R.id.fragmentCheckAvailabilityFromTimeEditText ? "from" : "to";
                DeskAvailabilityFragment.TimePickerFragment timeFragment = new DeskAvailabilityFragment.TimePickerFragment();
                timeFragment.setCallback(this);
                timeFragment.show(getActivity().getFragmentManager().beginTransaction(), "TAG");
                break;
            case R.id.fragmentCheckAvailabilitySelectLocationLayout:
                // The dialog needs the rooms from the first round; before that round succeeds, or
                // if the server sent none, only a toast shows.
                if (rooms.size() > 0) {
                    LocationSpinnersDialog dialog = new LocationSpinnersDialog(mContext, rooms);
                    dialog.setCancelable(false);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    ToastMessage.show(mContext, Constants.CONFERENCE_ROOM_NOT_AVAILABLE);
                }
                break;
            case R.id.fragmentCheckAvailabilityButton:
                validate();
                break;
        }
    }

    /**
     * Checks run in order and only the first failure's message is shown; on success it sets up the
     * search round and pings.
     */
    private void validate() {
        String attendees = attendeesET.getText().toString().trim();
        if (fromTime.getText().toString().equals("") || toTime.getText().toString().equals("")) {
            ToastMessage.show(mContext, "Please select start and end time.");
        } else if (fromHours * 60 + fromMinutes >= toHours * 60 + toMinutes) {
            ToastMessage.show(mContext, "End time must be greater than Start time.");
        } else if (getCampusId.equals("") && getBuildingId.equals("")) {
            ToastMessage.show(mContext, "Please select preferred location.");
        } else if (subjectET.getText().toString().trim().equals("")) {
            ToastMessage.show(mContext, "Please enter subject.");
        } else if (!attendees.matches("[1-9][0-9]*")) {
            ToastMessage.show(mContext, "Please enter number of attendees.");
        } else {
            try {
                // Rejects a start at or before now on the chosen day; a parse failure is only
                // logged, and the search stops without a message.
                Date start = DateUtils.convertStringToDate(getDate + " " + getFromTime, "dd/MM/yyyy H:mm:ss");
                if (!start.after(new Date())) {
                    ToastMessage.show(mContext, "Selected time must be greater than Current time.");
                    return;
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                return;
            }
            JSONArray chosen = new JSONArray();
            JSONArray chosenAdditional = new JSONArray();
            // Splits the selected facilities by their additional flag into two JSON arrays of ids;
            // one plain selection and no additional one gives a one-id array and "[]".
            for (FacilitiesPOJO facility : facilityList) {
                if (facility.isSelected()) {
                    (facility.isAdditionalFacility() ? chosenAdditional : chosen).put(facility.getFacilityId());
                }
            }
            facilities = chosen.toString();
            additionalFacilities = chosenAdditional.toString();
            try {
                // Room times go as "yyyy-MM-dd HH:mm:ss", the form the floor plan's booking reads.
                SimpleDateFormat roomTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Re-parses the same date and time text and formats it again; "9:05:00" becomes
                // "09:05:00" after the yyyy-MM-dd date.
                getDateFromTime = roomTime.format(DateUtils.convertStringToDate(getDate + " " + getFromTime, "dd/MM/yyyy H:mm:ss"));
                getDateToTime = roomTime.format(DateUtils.convertStringToDate(getDate + " " + getToTime, "dd/MM/yyyy H:mm:ss"));
            } catch (Exception e) {
                Logger.error(TAG, e);
                return;
            }

            // Second round: keys and values pair by index, so a new field must go into both arrays
            // at the same position.
            serviceType = "search";
            paramKeys = new String[]{Constants.MAC_ID, Constants.CAMPUS_ID, Constants.BUILDING_ID, Constants.FLOOR_ID,
                    Constants.CONFERENCE_ID, Constants.DATE_FROM_TIME, Constants.DATE_To_TIME, Constants.CAPACITY,
                    Constants.FACILITIES, Constants.ADDITIONAL_FACILITIES, Constants.TOKEN};
            paramValues = new String[]{macId, getCampusId, getBuildingId, getFloorId, getConferenceId,
                    getDateFromTime, getDateToTime, attendees, facilities, additionalFacilities, token};
            ping();
        }
    }

    /**
     * Called by PingSynchronize with the server's base address, which becomes Synchronize's only
     * parameter.
     */
    @Override
    public void processFinish(String output) {
        new Synchronize().execute(output);
    }

    /**
     * Loads the rooms and facilities, or runs the search, as serviceType says.
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {

        /**
         * Kept from doInBackground so onPostExecute can hand it to the facilities adapter.
         */
        private String baseUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            baseUrl = params[0];
            // Chooses the endpoint from serviceType at run time; any value other than "search"
            // loads the rooms and facilities.
            String path = serviceType.equals("search") ? Constants.CONFERENCE_ROOM_SEARCH : Constants.PREFERRED_FLOORS;
            try {
                // Any failure returns null, which onPostExecute reports as a connection failure.
                return CommonParse.parseResponse(ServiceCall.initializeClient(baseUrl + path, paramKeys, paramValues));
            } catch (Exception e) {
                Logger.debug(TAG, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                // parseResponse's first element is the status, "1" for success, and the second is
                // the JSON body; any other status goes to the session-expired handling with the
                // server's errMsg.
                if (result == null) {
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                } else if (!result[0].equals("1")) {
                    MobileConnectivity.SessionExpired(mContext, new JSONObject(result[1]).getString("errMsg"));
                } else if (serviceType.equals("search")) {
                    showRooms(new JSONObject(result[1]));
                } else {
                    populateRooms(new JSONObject(result[1]), baseUrl);
                }
            } catch (Exception e) {
                Logger.debug(TAG, e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }
    }

    /**
     * The rooms offered by the location dialog, and the facilities to choose from.
     */
    private void populateRooms(JSONObject result, String baseUrl) throws Exception {
        JSONArray booking = result.getJSONArray("booking");
        // Cleared before refilling, so a repeated load does not duplicate rooms.
        rooms.clear();
        for (int i = 0; i < booking.length(); i++) {
            JSONObject room = booking.getJSONObject(i);
            BookConferencePOJO pojo = location(room);
            pojo.setConferenceRoom(room.getString("confRoomName"));
            pojo.setConferenceId(room.getString("confId"));
            rooms.add(pojo);
        }
        // All facilities, additional ones included, go to the list; the adapter gets this
        // fragment, and selections come back to facilityList through setFacilities.
        facilityList = facilities(result.getJSONArray("facilities"), true);
        facilitiesRV.setAdapter(new ConferenceRoomFacilitiesAdapter(this, mContext, facilityList, baseUrl));
    }

    /**
     * Copies the three location levels, names and ids, for both the room list and the search
     * result; a missing key throws and ends the whole parse.
     */
    private static BookConferencePOJO location(JSONObject json) throws Exception {
        BookConferencePOJO pojo = new BookConferencePOJO();
        pojo.setCampusName(json.getString("campusName"));
        pojo.setCampusId(json.getString("campusId"));
        pojo.setBuildingName(json.getString("buildingName"));
        pojo.setBuildingId(json.getString("buildingId"));
        pojo.setFloorName(json.getString("floorName"));
        pojo.setFloorId(json.getString("floorId"));
        return pojo;
    }

    /**
     * With withAdditional false, entries whose aditionalFacility is "y" in either case are
     * dropped. emailId is optional and becomes an empty string when absent; the other keys are
     * required.
     */
    private static ArrayList<FacilitiesPOJO> facilities(JSONArray json, boolean withAdditional) throws Exception {
        ArrayList<FacilitiesPOJO> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject facility = json.getJSONObject(i);
            boolean additional = facility.getString("aditionalFacility").equalsIgnoreCase("y");
            if (withAdditional || !additional) {
                FacilitiesPOJO pojo = new FacilitiesPOJO();
                pojo.setFacilityId(facility.getString("id"));
                pojo.setFacilityName(facility.getString("facilityName"));
                pojo.setFacImagePath(facility.getString("facImagePath"));
                pojo.setEmailId(facility.optString("emailId"));
                pojo.setIsAdditionalFacility(additional);
                list.add(pojo);
            }
        }
        return list;
    }

    /**
     * Builds the map's per-floor counts and the list's rooms, then opens AvailableRoomsActivity
     * with both, plus the form values for booking.
     */
    private void showRooms(JSONObject result) throws Exception {
        JSONArray found = result.getJSONArray("checkAvailability");
        JSONArray floors = result.getJSONArray("mapView");
        ArrayList<BookConferencePOJO> checkAvailabilityList = new ArrayList<>();
        ArrayList<BookConferencePOJO> mapViewList = new ArrayList<>();
        for (int i = 0; i < floors.length(); i++) {
            JSONObject floor = floors.getJSONObject(i);
            BookConferencePOJO pojo = new BookConferencePOJO();
            pojo.setCampusName(floor.getString("campusName"));
            pojo.setBuildingName(floor.getString("buildingName"));
            pojo.setFloorName(floor.getString("floorName"));
            pojo.setFloorId(floor.getString("floorId"));
            pojo.setCount(floor.getString("count"));
            mapViewList.add(pojo);
        }
        for (int i = 0; i < found.length(); i++) {
            JSONObject room = found.getJSONObject(i);
            BookConferencePOJO pojo = location(room);
            pojo.setConferenceRoom(room.getString("confRoomName"));
            pojo.setConferenceId(room.getString("confId"));
            pojo.setCapacity(room.getString("capacity"));
            pojo.setConferenceCoordinates(room.getString("coordinates"));
            pojo.setFloorMap(room.getString("floorMap"));
            pojo.setConferenceStatus(room.getString("status"));
            pojo.setFromTime(getDateFromTime);
            pojo.setToTime(getDateToTime);
            // Per-room facilities leave out the additional ones.
            pojo.setFacilitiesList(facilities(room.getJSONArray("facilities"), false));
            // A feature flag is set once any facility's lowercased name equals its constant; the
            // OR keeps a flag set by an earlier facility.
            for (FacilitiesPOJO facility : pojo.getFacilitiesList()) {
                String name = facility.getFacilityName().toLowerCase();
                pojo.setAudio(pojo.isAudio() || name.equals(Constants.AUDIO));
                pojo.setVideo(pojo.isVideo() || name.equals(Constants.VIDEO));
                pojo.setWifi(pojo.isWifi() || name.equals(Constants.WIFI));
                pojo.setProjector(pojo.isProjector() || name.equals(Constants.PROJECTOR));
                pojo.setWhiteboard(pojo.isWhiteboard() || name.equals(Constants.WHITE_BOARD));
                pojo.setLan(pojo.isLan() || name.equals(Constants.LAN));
            }
            checkAvailabilityList.add(pojo);
        }
        // When no rooms are found nothing opens, even if the map list has floors.
        if (checkAvailabilityList.size() == 0) {
            ToastMessage.show(mContext, Constants.CONFERENCE_ROOM_NOT_AVAILABLE);
            return;
        }
        // AvailableRoomsActivity reads the two lists and mapUrl into its statics; the other extras
        // carry the form's values along with the results.
        startActivity(new Intent(mContext, AvailableRoomsActivity.class)
                .putExtra("checkAvailabilityList", checkAvailabilityList)
                .putExtra("mapViewList", mapViewList)
                .putExtra("mapUrl", result.getString("mapUrl"))
                .putExtra(Constants.FACILITIES, facilities)
                .putExtra(Constants.ADDITIONAL_FACILITIES, additionalFacilities)
                .putExtra(Constants.SUBJECT, subjectET.getText().toString().trim())
                .putExtra(Constants.CAPACITY, attendeesET.getText().toString().trim())
                .putExtra(Constants.MEETING_NAME, meetingNameET.getText().toString().trim())
                .putExtra(Constants.FROM_TIME, getDateFromTime)
                .putExtra(Constants.TO_TIME, getDateToTime)
                .putExtra("meetingDate", getDate));
    }

    /**
     * The facilities chosen so far, handed back by the facilities list on each change.
     */
    public void setFacilities(List<FacilitiesPOJO> facilities) {
        // Keeps the passed list itself rather than a copy, so later changes to it show here too.
        facilityList = facilities;
    }

    @Override
    public void populateSetDate(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Stores the date as dd/MM/yyyy with the day and month padded to two digits, the form
        // validate parses; the month is used as the picker passes it.
        getDate = String.format("%02d/%02d/%d", dayOfMonth, monthOfYear, year);
        selectDate.setText(getDate);
    }

    @Override
    public void populateSetTime(TimePicker view, int hourOfDay, int minute, int second) {
        // Shown as H:mm, so 14 and 5 give "14:05"; the seconds argument is ignored and ":00" is
        // added for parsing.
        String shown = String.format("%d:%02d", hourOfDay, minute);
        if (selectTime.equals("from")) {
            fromTime.setText(shown);
            getFromTime = shown + ":00";
            fromHours = hourOfDay;
            fromMinutes = minute;
        } else {
            toTime.setText(shown);
            getToTime = shown + ":00";
            toHours = hourOfDay;
            toMinutes = minute;
        }
    }
}
