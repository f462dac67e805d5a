/*
 * Lets the user choose a date, a start and end time, a location and wifi or lan facilities, then
 * asks a server which desks are free and opens AvailableDeskActivity with the results. Each server
 * call runs in two steps: PingSynchronize resolves a base URL and hands it to processFinish, which
 * starts the inner Synchronize task. That task appends an endpoint chosen by serviceType and sends
 * paramKeys and paramValues. These three fields are shared state, so each caller sets them before
 * starting the ping. The first call, from onCreateView, loads the locations and facilities. The
 * second is started by validate only after its input checks pass.
 */
package com.lanretec.nview.vertical.it.desk.tabs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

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
import com.lanretec.nview.vertical.common.DeskBookingPOJO;
import com.lanretec.nview.vertical.common.FacilitiesPOJO;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.common.TimeCallback;
import com.lanretec.nview.vertical.it.desk.bookdesk.AvailableDeskActivity;
import com.lanretec.nview.vertical.it.desk.bookdesk.DeskFacilitiesAdapter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, picker callback and ping delegate. This is how every
 * dialog and async result flows back into the fields below.
 */
public class DeskAvailabilityFragment extends Fragment implements View.OnClickListener, DateCallback, TimeCallback, AsyncResponse {

    private String TAG = DeskAvailabilityFragment.class.getSimpleName();
    private String token, macId;

    /**
     * These are public static, so code outside this class can write the chosen location ids.
     * validate reads them, and an empty string means nothing is chosen yet.
     */
    public static String getCampusId = "", getBuildingId = "", getFloorId = "", getConferenceId = "";

    private EditText selectDate, fromTime, toTime;
    private String getDate, sendFromTime, sendToTime, selectTime, getFromTime, getToTime, setdate;
    /**
     * Index 0 is the wifi checkbox and index 1 the lan checkbox. validate pairs index i with entry
     * i of facilityList.
     */
    private CheckBox[] facilityCB = new CheckBox[2];
    private Button checkAvailability;
    private SimpleDateFormat dateFormat, todaydate;
    private int fromHours, fromMinutes, toHours, toMinutes;
    private String getDateFromTime, getDateToTime;

    /**
     * These are public static so other code can reach the location views after onCreateView has
     * assigned them. They hold views of the most recently created instance.
     */
    public static LinearLayout selectLocationLayout, campusLayout, buildingLayout, floorLayout;
    public static TextView campusTV, buildingTV, floorTV, conferenceTV;

    private Context mContext;

    private String DomainURL, getFacility;
    private List<FacilitiesPOJO> facilityList;
    private ArrayList<BookConferencePOJO> arrayList;
    private ArrayList<DeskBookingPOJO> checkAvailabilityList;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * facilities holds the raw JSON array text from the getDesk reply until getFacilities parses
     * it. mapUrl is filled from the availability reply.
     */
    private String facilities, serviceType, mapUrl;
    /**
     * Synchronize reads these keys and values on its background thread, so they must be set before
     * the ping that leads to that task is started.
     */
    private String[] paramKeys, paramValues;
    private ArrayList<DeskBookingPOJO> mapViewList;

    private int current_Hr24, current_Min;
    private DeskFacilitiesAdapter facilitiesAdapter;

    private RecyclerView flexiDesk_facilitiesTV;

    private Map<Integer, List<List>> hashMap = new HashMap<Integer, List<List>>();

    /**
     * Binds the views, defaults the date to today and starts the getDesk request. The location
     * dialog stays unavailable until that reply has filled arrayList.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_desk_availability, container, false);

        mContext = getActivity();

        selectDate = (EditText) view.findViewById(R.id.fragmentCheckAvailabilityDateEditText);
        fromTime = (EditText) view.findViewById(R.id.fragmentCheckAvailabilityFromTimeEditText);
        toTime = (EditText) view.findViewById(R.id.fragmentCheckAvailabilityToTimeEditText);
        facilityCB[0] = (CheckBox) view.findViewById(R.id.fragmentCheckAvailabilityWifiCheckBox);
        facilityCB[1] = (CheckBox) view.findViewById(R.id.fragmentCheckAvailabilityLanCheckBox);
        checkAvailability = (Button) view.findViewById(R.id.fragmentCheckAvailabilityButton);

        selectLocationLayout = (LinearLayout) view.findViewById(R.id.fragmentCheckAvailabilitySelectLocationLayout);
        campusLayout = (LinearLayout) view.findViewById(R.id.fragmentCheckAvailabilityCampusLayout);
        buildingLayout = (LinearLayout) view.findViewById(R.id.fragmentCheckAvailabilityBuildingLayout);
        floorLayout = (LinearLayout) view.findViewById(R.id.fragmentCheckAvailabilityFloorLayout);
        campusTV = (TextView) view.findViewById(R.id.fragmentCheckAvailabilityCampusTextView);
        buildingTV = (TextView) view.findViewById(R.id.fragmentCheckAvailabilityBuildingTextView);
        floorTV = (TextView) view.findViewById(R.id.fragmentCheckAvailabilityFloorTextView);
        conferenceTV = (TextView) view.findViewById(R.id.fragmentCheckAvailabilityRoomTextView);

        flexiDesk_facilitiesTV = (RecyclerView) view.findViewById(R.id.flexiDesk_facilities_listview);

        // Sets getDate to today in dd/MM/yyyy form, so validate has a date even if the user never
        // opens the date picker.
        todaydate = new SimpleDateFormat("dd/MM/yyyy");
        // Get current date
        getDate = String.valueOf(todaydate.format(new Date()));

        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        setdate = String.valueOf(dateFormat.format(new Date()));

        selectDate.setOnClickListener(this);
        fromTime.setOnClickListener(this);
        toTime.setOnClickListener(this);
        selectLocationLayout.setOnClickListener(this);
        checkAvailability.setOnClickListener(this);

        // The token and MAC address are read once here and reused as request parameters for both
        // calls.
        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_TOKEN);

        macId = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_MAC_ADDRESS);

        arrayList = new ArrayList<>();

        // This tells Synchronize to append the preferred-floors endpoint and onPostExecute to
        // route the reply to getDesk.
        serviceType = "getDesk";

        // Define Parameters
        paramKeys = new String[]{"macId", "token"};
        paramValues = new String[]{macId, token};

        // Async task call
        if (MobileConnectivity.checkConnection(mContext)) {
            // PingSynchronize calls processFinish on this fragment with a base URL, and only then
            // does the real request start.
            PingSynchronize obj = new PingSynchronize(mContext);
            obj.delegate = this;
            obj.execute();
        } else {
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }

        return view;
    }

    /**
     * Routes taps on the date field, the two time fields, the location row and the check button.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The date dialog reports back through populateSetDate, because this fragment is
            // passed as its callback.
            case R.id.fragmentCheckAvailabilityDateEditText:
                DatePickerFragment dateFragment = new DatePickerFragment();
                dateFragment.setCallback(this);
                dateFragment.show(getActivity().getFragmentManager().beginTransaction(), "TAG");
                break;
            // selectTime records which field the shared time picker fills; populateSetTime
            // branches on it.
            case R.id.fragmentCheckAvailabilityFromTimeEditText:
                selectTime = "from";
                selectTime();
                break;
            case R.id.fragmentCheckAvailabilityToTimeEditText:
                selectTime = "to";
                selectTime();
                break;
            // The location dialog opens only once arrayList has entries. An empty list means the
            // getDesk reply has not filled it, and the session-expired handler runs instead.
            case R.id.fragmentCheckAvailabilitySelectLocationLayout:
                if (!arrayList.equals("null") && arrayList.size() > 0) {

                    LocationSpinnersDialog objSpinnerDialog = new LocationSpinnersDialog(mContext, arrayList);
                    objSpinnerDialog.setCancelable(false);
                    objSpinnerDialog.setCanceledOnTouchOutside(false);
                    objSpinnerDialog.show();
                    objSpinnerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                } else {
                    try {
                        MobileConnectivity.SessionExpired(mContext, Constants.SESSION_EXPIRED);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // A tap on the check button only starts a request if every check in validate passes.
            case R.id.fragmentCheckAvailabilityButton:
                validate();
                break;
        }

    }

    /**
     * Runs its checks in a fixed order and stops at the first failure with a toast. When all pass,
     * it builds the facility id array and the time range, then starts the checkAvailability
     * request.
     */
    private void validate() {

        if (fromTime.getText().toString().equals("")) {
            Toast.makeText(mContext, "Please select start time", Toast.LENGTH_SHORT).show();
        } else if (toTime.getText().toString().equals("")) {
            Toast.makeText(mContext, "Please select end time", Toast.LENGTH_SHORT).show();
        } else if (fromHours == toHours && fromMinutes == toMinutes) {
            Toast.makeText(mContext, "Start time and End time must not be same.", Toast.LENGTH_SHORT).show();
        } else if (fromHours > toHours) {
            Toast.makeText(mContext, "End time must be greater than Start time.", Toast.LENGTH_SHORT).show();
        } else if (fromHours == toHours && fromMinutes > toMinutes) {
            Toast.makeText(mContext, "End time must be greater than Start time.", Toast.LENGTH_SHORT).show();
        } else if (getCampusId.equals("") && getBuildingId.equals("")) {
            Toast.makeText(mContext, "Please select preferred location.", Toast.LENGTH_SHORT).show();
        } else {
            if (getFloorId.equals("") && getConferenceId.equals("")) {
                Toast.makeText(mContext, "Please select floor.", Toast.LENGTH_SHORT).show();

            } else {

                // For each ticked checkbox, the id of the facility at the same position in
                // facilityList is added. Any exception while reading that entry is printed and the
                // id is left out.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < facilityCB.length; i++) {
                    if (facilityCB[i].isChecked()) {
                        try {
                            jsonArray.put(facilityList.get(i).getFacilityId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // getFromTime has the form H:mm:00, so element 0 is the hour and element 1 the
                // minute used in the past-time check.
                String[] splitter = getFromTime.split(":");

                Calendar now = Calendar.getInstance();
                current_Hr24 = now.get(Calendar.HOUR_OF_DAY);
                current_Min = now.get(Calendar.MINUTE);
                // The yyyyMMdd form turns a day into an integer whose order matches calendar
                // order, so a plain less-than comparison works across months and years.
                SimpleDateFormat dayNumber = new SimpleDateFormat("yyyyMMdd");
                int current_Date = Integer.parseInt(dayNumber.format(now.getTime()));

                try {
                    // Dates are compared as yyyyMMdd numbers. The check rejects a day before today,
                    // and, for today itself, a start whose hour or minute is already behind the
                    // clock.
                    int select_date = Integer.parseInt(dayNumber.format(DateUtils.convertStringToDate(getDate, "dd/MM/yyyy")));

                    // Reject a start time that has already passed
                    if (select_date <= current_Date && (select_date != current_Date || Integer.parseInt(splitter[0]) < current_Hr24
                            || Integer.parseInt(splitter[0]) == current_Hr24 && Integer.parseInt(splitter[1]) < current_Min)) {
                        Toast.makeText(mContext, "Selected time must be greater than Current time.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    return;
                }

                // The date and times are joined into strings such as "05/03/<year> 9:05:00". They
                // are also stored on each availability result and passed to the next screen.
                getDateFromTime = getDate + " " + getFromTime;
                getDateToTime = getDate + " " + getToTime;

                getFacility = String.valueOf(jsonArray);

                // Switches the shared request settings to the availability call. Zone and desk are
                // sent as a single space, and the facility ids go as JSON array text such as
                // ["3"].
                serviceType = "checkAvailability";

                // Define Parameters
                paramKeys = new String[]{"macId", "campusId", "buildingId", "floorId", "zoneId", "deskId", "fromTime", "toTime", "token", "facilitiesIds"};
                paramValues = new String[]{macId, getCampusId, getBuildingId, getFloorId, " ", " ", getDateFromTime, getDateToTime, token, getFacility};

                // Async task call
                if (MobileConnectivity.checkConnection(mContext)) {
                    PingSynchronize obj = new PingSynchronize(mContext);
                    obj.delegate = this;
                    obj.execute();
                } else {
                    MobileConnectivity.InternetFailrePOpUp(mContext);
                }
            }
        }
    }

    /**
     * Receives the base URL from PingSynchronize and keeps it in DomainURL. It then starts the
     * request described by the current serviceType, paramKeys and paramValues.
     */
    @Override
    public void processFinish(String output) {
        //Assign Domain Url
        DomainURL = output;

        // Check connectivity
        if (MobileConnectivity.checkConnection(mContext)) {
            Synchronize obj = new Synchronize();
            obj.execute(output);
        } else {
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }
    }

    /**
     * Shows a progress dialog, posts the request on a background thread and, on the main thread,
     * sends the parsed reply to getDesk or checkAvailability.
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {

        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        /**
         * Returns null when building or sending the request throws. onPostExecute treats null as a
         * failed connection.
         */
        protected String[] doInBackground(String... params) {

            String[] responseArray = null;

            try {
                String final_url = params[0];

                // When serviceType matches neither value, the base URL is used without an
                // endpoint.
                if (serviceType.equals("getDesk")) {
                    final_url = final_url + Constants.DESK_PREFERRED_FLOORS;
                } else if (serviceType.equals("checkAvailability")) {
                    final_url = final_url + Constants.DESK_AVAILABILITY;
                }

                // CommonParse turns the raw reply into a status string in element 0 and a JSON
                // body in element 1, which is how onPostExecute reads it.
                responseArray = CommonParse.parseResponse(ServiceCall.initializeClient(final_url, paramKeys, paramValues));

            } catch (Exception e) {
                Logger.debug(TAG, e);
            }

            return responseArray;
        }

        /**
         * The progress dialog is closed first, so it goes away on every path, including errors.
         */
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                    // A status of "1" means success. Any other status carries a JSON body whose
                    // errMsg is passed to the session-expired handler, but only when that object
                    // has at least one key.
                    if (result[0].equals("1")) {

                        if (serviceType.equals("getDesk")) {
                            getDesk(result[1]);
                        } else if (serviceType.equals("checkAvailability")) {
                            checkAvailability(result[1]);
                        }
                    } else {
                        JSONObject jsonObj = new JSONObject(result[1]);
                        if (jsonObj.length() > 0) {
                            String errMsg = jsonObj.getString("errMsg");
                            MobileConnectivity.SessionExpired(mContext, errMsg);
                        }
                    }
                } else {
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                }

            } catch (Exception e) {
                Logger.debug(TAG, e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }
    }

    /**
     * Facilities are parsed only when at least one location was found, so with an empty booking
     * list the checkboxes keep their layout visibility.
     */
    private void getDesk(String result) {
        populateDeskJSON(result);
        if (arrayList.size() > 0) {
            getFacilities();
        }
    }

    /**
     * An empty result gives a toast. Otherwise the request times, both result lists, the map URL
     * and the facility ids go to AvailableDeskActivity. The returned list is the location list,
     * and onPostExecute does not use it.
     */
    private ArrayList<BookConferencePOJO> checkAvailability(String result) {
        populateDeskAvailabilityJSON(result);
        if (checkAvailabilityList.size() == 0) {
            Toast.makeText(mContext, "Desk is not available.", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(mContext, AvailableDeskActivity.class);
            intent.putExtra("fromTime", getDateFromTime);
            intent.putExtra("toTime", getDateToTime);
            intent.putExtra("preferredFloors", checkAvailabilityList);
            intent.putExtra("mapViewList", mapViewList);
            intent.putExtra("mapUrl", mapUrl);
            intent.putExtra("facilities", getFacility);
            startActivity(intent);
        }
        return arrayList;
    }

    /**
     * Appends one BookConferencePOJO per booking entry to arrayList, which is created once in
     * onCreateView. If a key is missing, parsing stops there, the error is logged and the entries
     * added so far remain.
     */
    private ArrayList<BookConferencePOJO> populateDeskJSON(String result) {
        try {
            JSONObject parentObject = new JSONObject(result);
            final JSONArray parentArrayCampus = new JSONArray(parentObject.getString("booking"));
            // Only the raw text is kept here; getFacilities parses it after the booking list is
            // known to be non-empty.
            facilities = parentObject.getString("facilities");

            for (int i = 0; i < parentArrayCampus.length(); i++) {

                JSONObject parentArrayCampusObject = new JSONObject(parentArrayCampus.getString(i));

                String campusName = parentArrayCampusObject.getString("campusName");

                String buildingName = parentArrayCampusObject.getString("buildingName");

                String floorName = parentArrayCampusObject.getString("floorName");

                String conferenceRoom = parentArrayCampusObject.getString("confRoomName");

                String campusId = parentArrayCampusObject.getString("campusId");

                String buildingId = parentArrayCampusObject.getString("buildingId");

                String floorId = parentArrayCampusObject.getString("floorId");

                String confId = parentArrayCampusObject.getString("confId");

                BookConferencePOJO bcp = new BookConferencePOJO();
                bcp.setCampusName(campusName);
                bcp.setBuildingName(buildingName);
                bcp.setFloorName(floorName);
                bcp.setConferenceRoom(conferenceRoom);
                bcp.setCampusId(campusId);
                bcp.setBuildingId(buildingId);
                bcp.setFloorId(floorId);
                bcp.setConferenceId(confId);
                arrayList.add(bcp);
            }


        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        return arrayList;
    }

    /**
     * Fills two lists from the reply: per-floor desk counts for the map view and one entry per
     * available desk. Both lists are recreated on each call, so a new search replaces the previous
     * results.
     */
    private void populateDeskAvailabilityJSON(String result) {
        try {
            // Populate Data into List
            JSONObject parentObject = new JSONObject(result);

            // Both arrays and mapUrl are read before any list is rebuilt. If one is missing, the
            // exception skips the rest and the lists keep their earlier contents.
            JSONArray parentArrayCheckAvailability = parentObject.getJSONArray("checkAvailability");
            JSONArray mapViewLists = parentObject.getJSONArray("mapView");
            mapUrl = parentObject.getString("mapUrl");
            DeskBookingPOJO bcpight;

            mapViewList = new ArrayList<>();
            checkAvailabilityList = new ArrayList<>();

            for (int i = 0; i < mapViewLists.length(); i++) {

                JSONObject jsonObject = mapViewLists.getJSONObject(i);
                String campusName = jsonObject.getString("campusName");
                String buildingName = jsonObject.getString("buildingName");
                String floorName = jsonObject.getString("floorName");
                String floorId = jsonObject.getString("floorId");
                String deskCount = jsonObject.getString("deskCount");

                DeskBookingPOJO deskBookingPOJO = new DeskBookingPOJO();
                deskBookingPOJO.setCampusName(campusName);
                deskBookingPOJO.setBuildingName(buildingName);
                deskBookingPOJO.setFloorName(floorName);
                deskBookingPOJO.setFloorId(floorId);
                deskBookingPOJO.setCount(deskCount);
                mapViewList.add(deskBookingPOJO);
            }


            for (int i = 0; i < parentArrayCheckAvailability.length(); i++) {
                JSONObject parentArrayCheckAvailabilityObject = new JSONObject(parentArrayCheckAvailability.getString(i));

                String campusName = parentArrayCheckAvailabilityObject.getString("campusName");

                String campusId = parentArrayCheckAvailabilityObject.getString("campusId");

                String buildingName = parentArrayCheckAvailabilityObject.getString("buildingName");

                String buildingId = parentArrayCheckAvailabilityObject.getString("buildingId");

                String floorName = parentArrayCheckAvailabilityObject.getString("floorName");

                String floorId = parentArrayCheckAvailabilityObject.getString("floorId");

                String zoneName = parentArrayCheckAvailabilityObject.getString("zonesName");

                String zoneId = parentArrayCheckAvailabilityObject.getString("zonesId");

                String deskName = parentArrayCheckAvailabilityObject.getString("deskName");

                String deskId = parentArrayCheckAvailabilityObject.getString("deskId");

                String floorMap = parentArrayCheckAvailabilityObject.getString("floorMap");

                String deskCoordinates = parentArrayCheckAvailabilityObject.getString("coordinates");

                // A missing or JSON-null status defaults to "available".
                String deskStatus = "available";
                if (!parentArrayCheckAvailabilityObject.isNull("status")) {
                    deskStatus = parentArrayCheckAvailabilityObject.getString("status");
                }

                bcpight = new DeskBookingPOJO();
                // A desk gets wifi or lan only when a facility name equals that word, ignoring
                // case. For example "WiFi" sets wifi, but "WiFi 6" sets neither.
                if (!parentArrayCheckAvailabilityObject.isNull("tblDeskFacilities")) {

                    String tblDeskFacilities = parentArrayCheckAvailabilityObject.getString("tblDeskFacilities");
                    JSONArray deskFacilities = new JSONArray(tblDeskFacilities);
                    for (int j = 0; j < deskFacilities.length(); j++) {
                        JSONObject deskFacilitiesObject = deskFacilities.getJSONObject(j);

                        if (deskFacilitiesObject.getString("name").toLowerCase().equals("wifi")) {
                            bcpight.setWifi(true);
                        }
                        if (deskFacilitiesObject.getString("name").toLowerCase().equals("lan")) {
                            bcpight.setLan(true);
                        }
                    }
                }

                bcpight.setCampusName(campusName);
                bcpight.setCampusId(campusId);
                bcpight.setBuildingName(buildingName);
                bcpight.setBuildingId(buildingId);
                bcpight.setFloorName(floorName);
                bcpight.setFloorId(floorId);
                bcpight.setZonesName(zoneName);
                bcpight.setZonesId(zoneId);
                bcpight.setDeskName(deskName);
                bcpight.setDeskId(deskId);
                // Each desk carries the searched time range from validate, not a time taken from
                // the reply.
                bcpight.setFromTime(getDateFromTime);
                bcpight.setToTime(getDateToTime);
                bcpight.setFloorMap(floorMap);
                bcpight.setDeskCoordinates(deskCoordinates);
                bcpight.setDeskStatus(deskStatus);

                checkAvailabilityList.add(bcpight);
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Rebuilds facilityList from the facilities JSON kept by populateDeskJSON. Its order fixes
     * which id each checkbox index selects in validate.
     */
    private void getFacilities() {
        try {
            facilityList = new ArrayList<>();

            // Populate Data into List
            JSONArray parentArray = new JSONArray(facilities);

            for (int i = 0; i < parentArray.length(); i++) {
                JSONObject jsonObject = parentArray.getJSONObject(i);

                String facilityId = jsonObject.getString("id");
                String facilityName = jsonObject.getString("facilityName");
                String facImagePath = jsonObject.getString("facImagePath");

                FacilitiesPOJO fp = new FacilitiesPOJO();
                fp.setFacilityId(facilityId);
                // An image path is stored only when it is neither empty nor the literal text
                // "null".
                if (!facImagePath.equals("") && !facImagePath.equals("null"))
                    fp.setFacImagePath(facImagePath);
                fp.setFacilityName(facilityName);
                facilityList.add(fp);

                // The flag is compared ignoring case, so both "Y" and "y" count as additional.
                if (jsonObject.getString("aditionalFacility").toLowerCase().equals("y")) {
                    // A name that contains "wifi" or "lan" shows its checkbox. An additional
                    // facility never changes checkbox visibility, because the else-if chain stops
                    // at the first true branch.
                    fp.setIsAdditionalFacility(true);
                } else if (facilityName.toLowerCase().contains("wifi")) {
                    facilityCB[0].setVisibility(View.VISIBLE);
                } else if (facilityName.toLowerCase().contains("lan")) {
                    facilityCB[1].setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Receives the month already shifted to 1–12 by DatePickerFragment. The field shows the raw
     * numbers, while getDate gets zero-padded parts in dd/MM/yyyy form so it can be parsed in
     * validate. For example, day 5 of month 3 shows "5/3/<year>" and stores "05/03/<year>".
     */
    @Override
    public void populateSetDate(DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
        selectDate.setText(new StringBuilder().append(dayOfMonth).append("/")
                .append((monthOfYear)).append("/").append(year));

        String slt_month = String.valueOf(monthOfYear);
        String slt_date = String.valueOf(dayOfMonth);

        if (monthOfYear < 10) {
            slt_month = "0" + String.valueOf(monthOfYear);
        }
        if (dayOfMonth < 10) {
            slt_date = "0" + String.valueOf(dayOfMonth);
        }
        getDate = slt_date + "/" + slt_month + "/" + String.valueOf(year);

    }

    /**
     * Both time fields share this picker. The selectTime field, set in onClick just before this
     * call, decides which one receives the result.
     */
    private void selectTime() {
        TimePickerFragment timeFragment = new TimePickerFragment();
        timeFragment.setCallback(this);
        timeFragment.show(getActivity().getFragmentManager().beginTransaction(), "TAG");
    }

    /**
     * The second argument is always 0 from TimePickerFragment, and only the hour and minute are
     * used.
     */
    @Override
    public void populateSetTime(TimePicker view, int hourOfDay, int minute, int second) {

        String schedulerTime = "";

        String paddedMinute = "";

        // The minutes are zero-padded; the picker runs in 24-hour mode, so there is no AM/PM
        // marker. For example, 9:05 is shown as "9:05 " and stored as "9:05:00".
        if (minute < 10) {
            paddedMinute = "0" + minute;
        } else {
            paddedMinute = String.valueOf(minute);
        }
        schedulerTime = (hourOfDay) + ":" + (paddedMinute) + " ";

        // Any value other than "from" fills the end time, so the field must be set before the
        // picker opens.
        if (selectTime.equals("from")) {

            sendFromTime = schedulerTime;
            fromTime.setText(schedulerTime);
            // The stored form adds ":00" seconds, and validate later splits it on ":" to get the
            // hour and minute.
            getFromTime = (hourOfDay) + ":" + paddedMinute + ":00";
            fromHours = hourOfDay;
            fromMinutes = minute;

        } else {

            sendToTime = schedulerTime;
            toTime.setText(schedulerTime);
            getToTime = (hourOfDay) + ":" + paddedMinute + ":00";
            toHours = hourOfDay;
            toMinutes = minute;
        }
    }

    /**
     * A dialog fragment that wraps a 24-hour TimePickerDialog and forwards the chosen time to the
     * callback set through setCallback.
     */
    public static class TimePickerFragment extends DialogFragment {

        TimeCallback callback;

        public void setCallback(TimeCallback callback) {
            this.callback = callback;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The default hour and minute are taken in a fixed time zone rather than the device
            // zone. validate, by contrast, compares against the device clock.
            TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
            c.setTimeZone(tz);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);


            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog tpd = new TimePickerDialog(getActivity(), R.style.CalendarDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // The callback runs only while the picker view is on screen.
                    if (view.isShown()) {
                        callback.populateSetTime(view, hourOfDay, minute, 0);
                    }
                }
            }, hour, minute, true);
            tpd.show();

            return tpd;
        }
    }

    /**
     * A dialog fragment that wraps a DatePickerDialog opened on today's date and forwards the
     * chosen date to the callback set through setCallback.
     */
    public static class DatePickerFragment extends DialogFragment {
        DateCallback callback;

        public void setCallback(DateCallback callback) {
            this.callback = callback;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.CalendarDialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    if (view.isShown()) {
                        // Calendar months start at 0, so one is added. A March pick arrives as 2
                        // and is passed on as 3.
                        callback.populateSetDate(view, year, month + 1, day);
                    }
                }
            }, year, month, day);

            datePickerDialog.show();

            return datePickerDialog;
        }
    }
}
