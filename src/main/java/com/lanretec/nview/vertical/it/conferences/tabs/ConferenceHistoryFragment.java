package com.lanretec.nview.vertical.it.conferences.tabs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.lanretec.nview.vertical.common.PingSynchronize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conference Booking History Fragment
 */
public class ConferenceHistoryFragment extends Fragment implements AsyncResponse {
    private String TAG = "BookingHistory";
    //Global Variable Declaration
    private RecyclerView mRecyclerView;
    /**
     * Replaced by a new adapter whenever a non-empty history arrives, instead of updating the
     * existing list in place.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Reassigned after every successful load, so the starting adapter keeps the original empty
     * list.
     */
    private ArrayList<BookConferencePOJO> arrayList;
    private ImageView myFab;
    private Context mContext;
    /**
     * The Token.
     */
    private String token;
    /**
     * The Mac id.
     */
    private String macId;

    private TextView notAvailableTV;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        Log.d("rav", "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Log.d("rav", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        Log.d("rav", "onCreateView");
        //Get Context
        mContext = getActivity();
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conference_history, container, false);
        notAvailableTV = (TextView)view.findViewById(R.id.bookingHistoryNotAvailableTextView);

        //Assign to recycle_view
        mRecyclerView = (RecyclerView) view.findViewById(R.id.bookingHistory_recycler_view);
        //Set has Fixed Size layout
        mRecyclerView.setHasFixedSize(true);
        //Set linear layout manager
        mLayoutManager = new LinearLayoutManager(mContext);
        //Set Layout Mananger
        mRecyclerView.setLayoutManager(mLayoutManager);
        //Assign to token shared preference value
        token=SharedPreferencesData.getSharedPrefStringValue(mContext,Constants.PREFERENCE_TOKEN);
        //Assign to macId shared preference value
        macId=SharedPreferencesData.getSharedPrefStringValue(mContext,Constants.PREFERENCE_MAC_ADDRESS);
        //Fab image view
        myFab=(ImageView)view.findViewById(R.id.floating_action_button_fab );
        //Initialize ArrayList
        arrayList=new ArrayList<>();
        //Pass a data to adapter
        mAdapter = new ConferenceHistoryAdapter(arrayList);
        //Set Adapter to Recycleview
        mRecyclerView.setAdapter(mAdapter);

        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runBookingHistoryService();
            }
        });

        Log.e(TAG, "onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        Log.d("rav", "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        Log.d("rav", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        Log.d("rav", "onResume");
        // Hidden before each reload so the message appears only when the new response comes back
        // empty or as an error.
        notAvailableTV.setVisibility(View.GONE);
        // Reloads on every resume, so a row changed elsewhere shows up when returning to this tab.
        runBookingHistoryService();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        Log.d("rav", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        Log.d("rav", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        Log.d("rav", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        Log.d("rav", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
        Log.d("rav", "onDetach");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Detaching and reattaching rebuilds the view, which runs onCreateView and onResume
            // again; the service therefore runs from onResume as well as below.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(this).attach(this).commit();
            Log.i("IsRefresh", "Yes");
            try {
                // arrayList is null until onCreateView runs, so a visibility change before the
                // view exists makes no service call.
                if (arrayList != null) {
                    runBookingHistoryService();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method: runBookingHistoryService
     * Pings the server and then loads the booking history
     */
    private void runBookingHistoryService() {
        // With no connection the ping is never started, so the history list keeps whatever it
        // showed before.
        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize pingSynchronize = new PingSynchronize(mContext);
            // Set before execute so processFinish is called back with the ping result when it
            // completes.
            pingSynchronize.delegate = this;
            pingSynchronize.execute();
        } else {
            ToastMessage.show(mContext, Constants.CHECK_CONNECTION);
        }
    }

    @Override
    public void processFinish(String output) {
        // The ping output is taken as the server base address, and the service path is appended to
        // it.
        new BookingHistoryAsynTask().execute(output);
    }

    /**
     * This asyncTask class calls the booking history service to get the user's conference bookings
     */
    private class BookingHistoryAsynTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show progress dialog holding this method execution
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] strResult = null;
            try {
                //Resources
                String servicePath = Constants.BOOKING_HISTORY;
                //Request Paramters
                String[] keys = {"macId", "token"};
                //Send actual values for the above parameters
                String[] values = {macId, token};

                // The ping output must end with a separator, because the path is appended with
                // nothing in between.
                String url = params[0] + servicePath;
                Log.i("NumberGenerated", "Function has generated zero.");
                // Any failure leaves strResult null, which onPostExecute reports with a generic
                // error toast.
                strResult = CommonParse.parseResponse(ServiceCall.initializeClient(url, keys, values));
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // The progress dialog is closed before the result is checked, so it never stays open
            // on an error.
            CommonProgress.cancelProgress();
            try {
                if (result!=null) {
                    // A first element of "1" marks success; any other value is handled as an error
                    // response carrying JSON in the second element.
                    if (result[0].equals("1")) {
                        //Populate User Bookings JSON
                        arrayList=populateBookingHistoryJSON(result[1]);
                        //If API is responded and have response data
                        if(arrayList.size()>0) {
                            //Initialize Adapter with the list
                            mAdapter = new ConferenceHistoryAdapter(arrayList);
                            //Set adapter to listview
                            mRecyclerView.setAdapter(mAdapter);
                        }else{
                            // Rows from an earlier load are cleared under the message.
                            mRecyclerView.setAdapter(null);
                            notAvailableTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        JSONObject json=new JSONObject(result[1]);
                        // The error message is shown only if the JSON has fields, and a missing
                        // errMsg key throws into the catch below.
                        if(json.length()>0) {
                            String err = json.getString("errMsg");
                            Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
                        }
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
    }

    /**
     * Method: populateBookingHistoryJSON
     *
     * @param jsonString booking history response as string
     * @return booking pojos list
     */
    private ArrayList<BookConferencePOJO> populateBookingHistoryJSON(String jsonString) {
        // A parse failure partway through the loop is logged, and the rows parsed before it are
        // still returned.
        ArrayList<BookConferencePOJO> list = new ArrayList<>();
        try {
            //Convert String to JSON Object
            JSONObject jsonObject = new JSONObject(jsonString);
            //Assign to response Array String
            String responseArrayString = jsonObject.getString("myBookings");
            //Convert Array String to JSON Array
            JSONArray jsonArray = new JSONArray(responseArrayString);
            //Denotes the bookings count
            int buildingCount = jsonArray.length();

            //Iterating in reverse and adding to array list
            for (int index = buildingCount - 1; index >= 0; index--) {
                //Get JSON object at index position
                String response = jsonArray.getString(index);
                //Again convert string to jSON object
                JSONObject responseJsonObject = new JSONObject(response);
                //Campus name must be present
                responseJsonObject.getString("campusName");
                //Get Building Name
                String buildingName = responseJsonObject.getString("buildingName");
                //Get Floor Name
                String floorName = responseJsonObject.getString("floorName");
                //Conference Room Name
                String conferenceRoomName = responseJsonObject.getString("confRoomName");
                //Get capacity
                String capacity = responseJsonObject.getString("capacity");
                //Get Booking capacity
                String bookingCapacity = responseJsonObject.getString("bookingCapacity");
                //Get from time
                String fromTime = responseJsonObject.getString("fromTime");
                //Get to time
                String toTime = responseJsonObject.getString("toTime");
                //Get actual start time
                String actualStartTime = responseJsonObject.getString("actualStartTime");
                //Get actual end time
                String actualEndTime = responseJsonObject.getString("actualEndTime");
                //Get status
                String status=responseJsonObject.getString("status");

                //Parse from time string to Date
                Date fromDate = DateUtils.convertStringToDate(fromTime, "dd/MM/yyyy HH:mm:ss");
                //Parse to time string to Date
                DateUtils.convertStringToDate(toTime, "dd/MM/yyyy HH:mm:ss");
                //Get Calendar Instance
                Calendar calendar = Calendar.getInstance();
                //Set calendar date to from Date object
                calendar.setTime(fromDate);
                //Get date by converting into string
                String date = String.valueOf(calendar.get(Calendar.DATE));
                //Get month by converting into string
                String month = DateUtils.convertToMonthOfYear(calendar.get(Calendar.MONTH));
                //get year by converting into string
                String year = String.valueOf(calendar.get(Calendar.YEAR));

                //Combine time as To
                String time = fromTime.substring(11) + " To " + toTime.substring(11);
                //Initialized to POJO Object
                BookConferencePOJO bookConferencePOJO = new BookConferencePOJO();
                //Set Conference Room Name into POJO
                bookConferencePOJO.setConferenceRoom(conferenceRoomName);
                //Set capacity into POJO
                bookConferencePOJO.setCapacity(capacity);
                //Set building name into POJO
                bookConferencePOJO.setBuildingName(buildingName);
                //Set floor name into POJO
                bookConferencePOJO.setFloorName(floorName);
                //Set date into POJO
                bookConferencePOJO.setDate(date);
                //Set month into POJO
                bookConferencePOJO.setMonth(month);
                //Set year into POJO
                bookConferencePOJO.setYear(year);
                //Set time into POJO
                bookConferencePOJO.setTime(time);
                //Set from time into POJO
                bookConferencePOJO.setFromTime(fromTime);
                //Set to time into POJO
                bookConferencePOJO.setToTime(toTime);
                //Set default status into POJO
                bookConferencePOJO.setStatus("Utilized (50%)");
                //Set Actual Start Time into POJO
                bookConferencePOJO.setActualStartTime(actualStartTime);
                //Set Actual End Time into POJO
                bookConferencePOJO.setActualEndTime(actualEndTime);
                //Set Booking status into POJO
                bookConferencePOJO.setBooking_status(status);
                //Set booking capacity into POJO
                bookConferencePOJO.setBookingCapacity(bookingCapacity);
                //Add to List
                list.add(bookConferencePOJO);
            }

        } catch (Exception e) {
            Logger.error(TAG,e);
        }

        // Never returns null; the result is empty when the response cannot be parsed.
        return list;
    }

    private String getTime(Calendar calendar) {
        return DateUtils.time12HoursFormat(calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM));
    }

}
