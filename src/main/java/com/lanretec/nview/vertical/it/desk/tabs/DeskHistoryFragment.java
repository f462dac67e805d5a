/*
 * Fetches the user's desk booking history and lists it in a RecyclerView, or shows a not-available
 * message when there is nothing to list. A fetch runs on resume, when the refresh button is
 * tapped, and when the tab becomes visible. runBookingHistoryService checks connectivity and
 * starts PingSynchronize with this fragment as its delegate; the string it passes to processFinish
 * becomes the URL prefix for BookingHistoryAsynTask. That task posts the stored macId and token in
 * the background, then on the main thread parses the reply into DeskBookingPOJO rows and puts in a
 * new DeskHistoryAdapter. The booking list is a static field shared by all instances, and each
 * successful load replaces it instead of editing it.
 */
package com.lanretec.nview.vertical.it.desk.tabs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.DeskBookingPOJO;
import com.lanretec.nview.vertical.common.PingSynchronize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeskHistoryFragment extends Fragment implements AsyncResponse {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private Context mContext;
    /**
     * onCreateView resets this to an empty list, so it is non-null once any instance has built its
     * view.
     */
    private static ArrayList<DeskBookingPOJO> bookingHistoryArrayList;
    private TextView notAvailableTV;
    private ImageView myFab;
    private String TAG = "BookingHistory";
    /**
     * Both are read from shared preferences in onCreateView and sent with every history request.
     */
    private String macId, token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();

        View fragmentDeskHistoryView = inflater.inflate(R.layout.fragment_desk_history, container, false);
        notAvailableTV = (TextView) fragmentDeskHistoryView.findViewById(R.id.myBookingNotAvailableTextView);
        mRecyclerView = (RecyclerView) fragmentDeskHistoryView.findViewById(R.id.bookingHistory_recycler_view);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes do not trigger a relayout of the list itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_TOKEN);
        macId = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_MAC_ADDRESS);
        myFab = (ImageView) fragmentDeskHistoryView.findViewById(R.id.floating_action_button_fab);
        // The list starts with an empty adapter so it exists before the first reply arrives. A
        // successful load replaces both the list and the adapter.
        bookingHistoryArrayList = new ArrayList<>();
        mAdapter = new DeskHistoryAdapter(bookingHistoryArrayList);
        mRecyclerView.setAdapter(mAdapter);

        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Manual refresh, which takes the same connectivity check and two-stage request as
                // the automatic fetches.
                runBookingHistoryService();
            }
        });

        return fragmentDeskHistoryView;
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
        // Hides the empty message until the fetch decides; the reply shows it again when there is
        // nothing to list.
        notAvailableTV.setVisibility(View.GONE);
        // Fetching on every resume means that coming back to the screen always reloads the
        // history.
        runBookingHistoryService();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Detaching and then attaching this fragment destroys and recreates its view
            // hierarchy, which runs onCreateView again.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            Log.i("IsRefresh", "Yes");
            try {
                // This check skips the fetch when the hint arrives before this instance's view
                // exists; onResume fetches once it does.
                if (bookingHistoryArrayList != null && mContext != null) {
                    runBookingHistoryService();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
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


    private void runBookingHistoryService() throws NullPointerException {
        // When offline, the method only shows a toast. Otherwise the request takes two steps:
        // PingSynchronize runs first and reports back through processFinish.
        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize synchronize = new PingSynchronize(mContext);
            // The delegate has to be set before execute so that the result reaches processFinish
            // on this fragment.
            synchronize.delegate = this;
            synchronize.execute();
        } else {
            ToastMessage.show(mContext, Constants.CHECK_CONNECTION);
        }
    }

    @Override
    public void processFinish(String output) {
        // output is prefixed to the history endpoint in doInBackground. A new task is created each
        // time because an AsyncTask instance can run only once.
        new DeskHistoryFragment.BookingHistoryAsynTask().execute(output);
    }

    private class BookingHistoryAsynTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator is shown on the main thread before the background call, and
            // onPostExecute closes it.
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            // The value stays null if the call or the parse throws, and onPostExecute reports null
            // as a connection failure.
            String[] response = null;
            try {
                String urlString = params[0] + Constants.DESK_BOOKINGS_HISTORY;
                // The two arrays pair by index, so each name goes with the value at the same
                // position. Empty from and to times are sent.
                String[] parameter = {"macId", "token", "fromTime", "toTime"};
                String[] value = {macId, token, "", ""};
                response = CommonParse.parseResponse(ServiceCall.initializeClient(urlString, parameter, value));
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // The progress is cancelled before anything else, so every outcome closes it: success,
            // empty, failure or exception.
            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                    // A result[0] of "1" marks success, with result[1] holding the JSON array
                    // text. Any other code is shown as "no history", not as an error.
                    if (result[0].equals("1")) {
                        JSONArray historyJSONObject = new JSONArray(result[1]);
                        bookingHistoryArrayList = populateBookingJSON(historyJSONObject);
                        // A non-empty list gets a fresh adapter bound to the new list, because the
                        // earlier adapter still holds the old list object. An empty list clears
                        // the adapter and shows the message.
                        if (bookingHistoryArrayList.size() > 0) {
                            mAdapter = new DeskHistoryAdapter(bookingHistoryArrayList);
                            mRecyclerView.setAdapter(mAdapter);
                            notAvailableTV.setVisibility(View.GONE);
                        } else {
                            mRecyclerView.setAdapter(null);
                            notAvailableTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRecyclerView.setAdapter(null);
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

        /**
         * Walks the array from the last index to the first, so the list comes out in the reverse
         * of the server's order. Each entry has its own try: a missing key (org.json getString
         * throws JSONException) or a bad date skips only that entry. The result can therefore be
         * shorter than the array, or empty if every entry fails.
         */
        private ArrayList<DeskBookingPOJO> populateBookingJSON(JSONArray jsonArray) throws JSONException {
            ArrayList<DeskBookingPOJO> mHistoryArrayList = new ArrayList<>();
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonArray.getString(i));
                    String id = jsonObj.getString("id");
                    String deskId = jsonObj.getString("deskId");
                    String deskName = jsonObj.getString("deskName");
                    String fromTime = jsonObj.getString("fromTime");
                    String toTime = jsonObj.getString("toTime");
                    String bookedBy = jsonObj.getString("bookedBy");
                    String campusName = jsonObj.getString("campusName");
                    String campusId = jsonObj.getString("campusId");
                    String floorName = jsonObj.getString("floorName");
                    String floorId = jsonObj.getString("floorId");
                    String buildingName = jsonObj.getString("buildingName");
                    String buildingId = jsonObj.getString("buildingId");
                    String zonesName = jsonObj.getString("zonesName");
                    String zonesId = jsonObj.getString("zonesId");
                    String actualStartTime = jsonObj.getString("actualStartTime");
                    String actualEndTime = jsonObj.getString("actualEndTime");
                    String deskBookingStatus = jsonObj.getString("deskBookingStatus");


                    // Day, month and year all come from fromTime, parsed with the pattern
                    // dd/MM/yyyy HH:mm:ss. Calendar.MONTH is 0-based, with January as 0, and
                    // convertToMonthOfYear receives it unchanged.
                    Date dt = DateUtils.convertStringToDate(fromTime, "dd/MM/yyyy HH:mm:ss");
                    DateUtils.convertStringToDate(toTime, "dd/MM/yyyy HH:mm:ss");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dt);
                    String date = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                    String month = DateUtils.convertToMonthOfYear(cal.get(Calendar.MONTH));
                    String year = String.valueOf(cal.get(Calendar.YEAR));
                    // substring(11) skips the 10 characters of dd/MM/yyyy plus the space, and
                    // substring(0, 8) keeps HH:mm:ss, giving "HH:mm:ss To HH:mm:ss". Either value
                    // shorter than 19 characters throws, and that entry is dropped.
                    String time = fromTime.substring(11).substring(0, 8) + " To " + toTime.substring(11).substring(0, 8);

                    DeskBookingPOJO mHistory = new DeskBookingPOJO();
                    mHistory.setId(id);
                    mHistory.setDeskId(deskId);
                    mHistory.setDeskName(deskName);
                    mHistory.setFromTime(fromTime);
                    mHistory.setToTime(toTime);
                    mHistory.setBookedBy(bookedBy);
                    mHistory.setCampusName(campusName);
                    mHistory.setCampusId(campusId);
                    mHistory.setFloorName(floorName);
                    mHistory.setFloorId(floorId);
                    mHistory.setBuildingName(buildingName);
                    mHistory.setBuildingId(buildingId);
                    mHistory.setZonesName(zonesName);
                    mHistory.setZonesId(zonesId);
                    mHistory.setDate(date);
                    mHistory.setMonth(month);
                    mHistory.setYear(year);
                    mHistory.setTime(time);
                    mHistory.setFromTime(fromTime);
                    mHistory.setToTime(toTime);
                    mHistory.setStatus("Utilized (50%)");
                    // The actual times and the status are stored as received, including the
                    // literal text "null", which the adapter turns into a dash.
                    mHistory.setActualStartTime(actualStartTime);
                    mHistory.setActualEndTime(actualEndTime);
                    mHistory.setBooking_status(deskBookingStatus);
                    mHistoryArrayList.add(mHistory);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return mHistoryArrayList;
        }
    }

    private String getTime(Calendar cal) {
        // Calendar.HOUR is the 12-hour value from 0 to 11, and AM_PM is 0 for AM and 1 for PM.
        // DateUtils.time12HoursFormat builds the text from these three values.
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);
        int am_pm = cal.get(Calendar.AM_PM);
        return DateUtils.time12HoursFormat(hour, minute, am_pm);
    }
}
