/*
 * Lists support facilities fetched from a server and, when the send button is tapped, asks the
 * server for conference bookings tied to the first selected facility, then opens a status screen
 * with them. Both requests start with a PingSynchronize task whose result comes back through
 * processFinish. The string it delivers is used as the prefix of the request URL. The
 * serviceCallType field, set just before each ping, decides which of the two inner AsyncTasks runs
 * next. Fields such as token, macId, getFacility, selectedFacility and supportEmailId carry data
 * from the UI thread into those tasks and on to the next activity.
 */
package com.lanretec.nview.vertical.it.conferences.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.BookConferencePOJO;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.FacilitiesPOJO;
import com.lanretec.nview.vertical.common.PingSynchronize;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so that PingSynchronize can hand its result back to this instance
 * through processFinish.
 */
public class ConferenceSupportFragment extends Fragment implements AsyncResponse {

    private String TAG = "ServiceSupport";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<FacilitiesPOJO> arrayList;
    private Context mContext;
    private TextView notAvailableTV;
    private String token, macId;
    /**
     * selectedFacility holds the chosen facility id passed to the status screen, getFacility holds
     * the JSON array text sent as the "facilities" parameter, and supportEmailId holds the chosen
     * facility's email address.
     */
    private String selectedFacility = "", getFacility, supportEmailId;
    /**
     * Overwritten by each ping request, so processFinish routes whatever result arrives according
     * to the most recent request made.
     */
    private String serviceCallType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating the layout for this fragment
        Log.d(TAG, "onCreateView");
        // Every later call that needs a Context uses this value, so those methods rely on
        // onCreateView having already run.
        mContext = getActivity();
        View v = inflater.inflate(R.layout.fragment_conference_support, container, false);
        notAvailableTV = (TextView) v.findViewById(R.id.serviceSupportNotAvailableTextView);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.service_support_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The token and MAC address are read once per view creation and later sent with both
        // server requests.
        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_TOKEN);
        macId = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_MAC_ADDRESS);
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.sendFab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONArray jsonArray = new JSONArray();
                // Reads whichever adapter is currently installed, which is the server-filled one
                // once the facility list has loaded, so the selection flags come from the rows on
                // screen.
                ArrayList<FacilitiesPOJO> itemList = ((ConferenceSupportAdapter) mAdapter).getSupportList();
                supportEmailId = "";
                // Only the first selected facility is used
                for (int i = 0; i < itemList.size(); i++) {
                    FacilitiesPOJO facility = itemList.get(i);
                    if (facility.isSelected()) {
                        // The trailing comma is removed again below, so an id of 7 becomes "7,"
                        // and then "7".
                        selectedFacility = facility.getFacilityId() + ",";
                        // Because the loop breaks on the first match, the array never holds more
                        // than one id.
                        jsonArray.put(facility.getFacilityId());
                        supportEmailId = facility.getEmailId();
                        break;
                    }
                }

                // An empty array means no row was selected, or the list was empty, so only a toast
                // is shown and no request is made.
                if (jsonArray.length() != 0) {
                    getFacility = String.valueOf(jsonArray);
                    selectedFacility = selectedFacility.substring(0, selectedFacility.length() - 1);
                    conferencebookinginfoServicecall();
                } else {
                    ToastMessage.show(mContext, Constants.NOT_SELECTED_ANY_SERVICES);
                }
            }
        });
        // An empty adapter is installed first so that the button handler and onResume can cast
        // mAdapter before the server list arrives.
        arrayList = new ArrayList<FacilitiesPOJO>();
        mAdapter = new ConferenceSupportAdapter(arrayList);
        mRecyclerView.setAdapter(mAdapter);
        return v;
    }

    /**
     * The type must be set before the ping starts so that processFinish starts Synchronize rather
     * than the facility-list task.
     */
    private void conferencebookinginfoServicecall() {
        serviceCallType = "Synchronize";
        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize pingSynchronize = new PingSynchronize(mContext);
            pingSynchronize.delegate = ConferenceSupportFragment.this;
            pingSynchronize.execute();
        } else {
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Hides the empty-state label before each reload so that a result from an earlier resume
        // does not stay visible.
        notAvailableTV.setVisibility(View.GONE);
        // Runs on every resume, so the facility list is fetched again each time the fragment
        // returns to the foreground.
        runServiceSupportService();
        ((ConferenceSupportAdapter) mAdapter).setOnItemClickListener(new ConferenceSupportAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    public void onClick() {

    }

    /**
     * Without a connection only a toast is shown, and the list keeps whatever adapter it already
     * has.
     */
    private void runServiceSupportService() {
        serviceCallType = "ServiceSupportAsynTask";
        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize pingSynchronize = new PingSynchronize(mContext);
            pingSynchronize.delegate = ConferenceSupportFragment.this;
            pingSynchronize.execute();
        } else {
            ToastMessage.show(mContext, Constants.CHECK_CONNECTION);
        }
    }

    @Override
    public void processFinish(String output) {
        // The output is passed on unchanged as the first parameter, and each task appends its own
        // endpoint constant to it.
        if (serviceCallType.equals("Synchronize")) {
            new Synchronize().execute(output);
        } else if (serviceCallType.equals("ServiceSupportAsynTask")) {
            new ServiceSupportAsynTask().execute(output);
        }
    }

    /**
     * Its a private class for calling service for Facility's List
     */
    private class ServiceSupportAsynTask extends AsyncTask<String, Void, String[]> {

        /**
         * The progress indicator shown here is dismissed at the start of onPostExecute, whatever
         * the result.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        /**
         * The parameter keys and values are parallel arrays, so their order must match. Any
         * exception leaves the result null, which onPostExecute reports as a connection failure.
         */
        protected String[] doInBackground(String... urls) {
            String[] result = null;
            try {
                String url = urls[0] + Constants.SERVICE_SUPPORT;
                String[] paramKey = {"macId", "token"};
                String[] paramValue = {macId, token};
                String response = ServiceCall.initializeClient(url, paramKey, paramValue);
                result = CommonParse.parseResponse(response);

            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return result;
        }

        // onPostExecute displays the results of the AsyncTask.
        protected void onPostExecute(final String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                    // A first element of "1" marks success and the second holds the payload. Any
                    // other status, or an empty parsed list, shows the not-available label
                    // instead.
                    if (result[0].equals("1")) {
                        arrayList = PopulateFacilityJSON.populateJSON(result[1]);
                        if (arrayList.size() > 0) {
                            // A new adapter replaces the initial empty one, so later button taps
                            // read this list through getSupportList.
                            mAdapter = new ConferenceSupportAdapter(arrayList);
                            mRecyclerView.setAdapter(mAdapter);
                        } else {
                            notAvailableTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        notAvailableTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }
    }

    /**
     * Requests the bookings for the selected facility and either opens ConferenceStatusActivity
     * with them or shows a message.
     */
    private class Synchronize extends AsyncTask<String, Void, String[]> {

        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        protected String[] doInBackground(String... urls) {
            String[] result = null;
            try {
                // The single-element array text held in getFacility is sent as the "facilities"
                // parameter. Only IOException is caught, which leaves the result null.
                String url = urls[0] + Constants.CONFERENCE_BOOKING_INFO;
                String[] paramKey = {"macId", "facilities", "token"};
                String[] paramValue = {macId, getFacility, token};
                String response = ServiceCall.initializeClient(url, paramKey, paramValue);
                result = CommonParse.parseResponse(response);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        // onPostExecute displays the results of the AsyncTask.
        protected void onPostExecute(final String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                    // On success, an empty booking list gives a toast; otherwise the status screen
                    // is opened.
                    if (result[0].equals("1")) {
                        ArrayList<BookConferencePOJO> myBookings = populateMyBookingsJSON(result[1]);
                        if (myBookings.size() == 0) {
                            ToastMessage.show(mContext, Constants.NO_BOOKING_FOUND);
                        } else {
                            Intent i = new Intent(mContext, ConferenceStatusActivity.class);
                            // The list goes through the Serializable overload of putExtra, so the
                            // booking objects must be serializable when the intent is marshalled.
                            i.putExtra("myBookings", myBookings);
                            i.putExtra("supportEmailId", supportEmailId);
                            i.putExtra("facility", selectedFacility);
                            startActivity(i);
                        }
                    } else {
                        // On a non-success status, the payload is read as JSON and its
                        // bookingStatus text is shown. If that text cannot be parsed, the catch
                        // block shows the connection-failed message instead.
                        JSONObject jsonObjectStatus = new JSONObject(result[1]);
                        String bookingStatus = jsonObjectStatus.getString("bookingStatus");
                        ToastMessage.show(mContext, bookingStatus);
                    }
                } else {
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }

        /**
         * The "myBookings" value is read as a string and parsed again as an array. A missing key
         * or bad value stops parsing; the exception is logged and the bookings added so far are
         * returned, so an error in the third entry yields two bookings.
         */
        private ArrayList<BookConferencePOJO> populateMyBookingsJSON(String response) {
            ArrayList<BookConferencePOJO> myBookings = new ArrayList<BookConferencePOJO>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String myBookingsJSON = jsonObject.getString("myBookings");
                JSONArray myBookingsJSONArray = new JSONArray(myBookingsJSON);
                for (int i = 0; i < myBookingsJSONArray.length(); i++) {
                    JSONObject object = myBookingsJSONArray.getJSONObject(i);
                    String bookingId = object.getString("bookingId");
                    String campusId = object.getString("campusId");
                    String confId = object.getString("confId");
                    String conferenceRoom = object.getString("confRoomName");
                    String buildingName = object.getString("buildingName");
                    String floorName = object.getString("floorName");
                    String fromTime = object.getString("fromTime");
                    String toTime = object.getString("toTime");
                    String capacity = object.getString("capacity");
                    BookConferencePOJO bookings = new BookConferencePOJO();
                    JSONArray facilitiesArray = object.getJSONArray("facilities");
                    // Each facility name is lower-cased before matching, so "WiFi" sets the wifi
                    // flag. Names outside the six known ones are ignored.
                    for (int j = 0; j < facilitiesArray.length(); j++) {
                        JSONObject facility = facilitiesArray.getJSONObject(j);
                        String additionalFacilities = facility.getString("aditionalFacility");
                        // Only entries with an aditionalFacility value of "N" set a flag; any
                        // other value skips the entry.
                        if (additionalFacilities.equals("N")) {
                            String facilityName = facility.getString("facilityName");
                            if (facilityName.toLowerCase().equals("audio")) {
                                bookings.setAudio(true);
                            } else if (facilityName.toLowerCase().equals("video")) {
                                bookings.setVideo(true);
                            } else if (facilityName.toLowerCase().equals("wifi")) {
                                bookings.setWifi(true);
                            } else if (facilityName.toLowerCase().equals("projector")) {
                                bookings.setProjector(true);
                            } else if (facilityName.toLowerCase().equals("whiteboard")) {
                                bookings.setWhiteboard(true);
                            } else if (facilityName.toLowerCase().equals("lan")) {
                                bookings.setLan(true);
                            }
                        }
                    }

                    // The flags set above and these fields fill the same object, which is added
                    // only after every key in the entry has been read.
                    bookings.setConferenceRoom(conferenceRoom);
                    bookings.setBuildingName(buildingName);
                    bookings.setFloorName(floorName);
                    bookings.setFromTime(fromTime);
                    bookings.setToTime(toTime);
                    bookings.setBookingId(bookingId);
                    bookings.setCampusId(campusId);
                    bookings.setConferenceId(confId);
                    bookings.setCapacity(capacity);
                    myBookings.add(bookings);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return myBookings;
        }

    }
}
