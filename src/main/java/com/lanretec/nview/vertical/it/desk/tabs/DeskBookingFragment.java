/*
 * Shows the user's active desk bookings in a list and lets them end, cancel, check in to or
 * navigate to a booking. Booking calls all take the same two-step path: a run method stores a
 * label in serviceCallType and starts PingSynchronize with this fragment as delegate, then
 * processFinish starts the matching AsyncTask with the returned string as the base URL. The tasks
 * read shared fields (bookingId, mPosition, token, macId, Usercomments) that the menu handlers set
 * just before the call, and on success they edit the static booking list and fetch it again.
 * Navigation instead chains GetFloorId and GetCampus, whose results arrive through the AsyncCampus
 * callbacks and end in CMXFloorActivity.
 */
package com.lanretec.nview.vertical.it.desk.tabs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltatix.cmxsdk.activity.CMXFloorActivity;
import com.meltatix.cmxsdk.activity.CMXInstance;
import com.meltatix.cmxsdk.floormap.FloorPOJO;
import com.meltatix.cmxsdk.location.AsyncCampus;
import com.meltatix.cmxsdk.location.GetCampus;
import com.meltatix.cmxsdk.location.GetFloorId;
import com.meltatix.cmxsdk.location.MapsPOJO;
import com.meltatix.cmxsdk.utils.CamelCase;
import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.DateUtils;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.utils.RequestUserPermission;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.DeskBookingPOJO;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.it.scanner.CodeScannerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as AsyncResponse for PingSynchronize and as AsyncCampus for the floor and campus lookups,
 * so one instance receives both callback families. The fields below carry state from a user action
 * to the callback that completes it.
 */
public class DeskBookingFragment extends Fragment implements AsyncCampus, AsyncResponse {
    private String TAG = "DeskBookingFragment";

    private ImageView myFab;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Index into myBookingsArrayList of the booking being ended or cancelled, or -1 while none is
     * chosen. The success handlers remove the entry at this index.
     */
    private int mPosition = -1;
    /**
     * Id sent by the end and cancel tasks, set from the chosen booking just before the call.
     */
    private String bookingId;
    /**
     * Read from shared preferences in onCreateView and sent with each booking request.
     */
    private String token;
    private String macId;
    /**
     * First ten characters of the chosen booking's toTime, stored by endBooking.
     */
    private String getDate;
    /**
     * Sent as totime by ExtendBookingAsynTask; endBooking resets it to null.
     */
    private String getToTime;
    private TextView notAvailableTV;
    /**
     * Desk position rounded to whole units by navigateToDesk and handed to the floor map in
     * processFloor.
     */
    private int xCoordinate;
    private int yCoordinate;
    private String bookingDeskName;
    private CMXInstance cmxInstance;
    /**
     * Label of the pending PingSynchronize call. processFinish compares it with exact strings to
     * choose a task, so it must be set before the ping runs.
     */
    private String serviceCallType;
    private Context mContext;

    /**
     * Static, so all instances of the fragment share it. onCreateView replaces it with a new empty
     * list, and MyBookingsAsynTask replaces it again with each fetched result.
     */
    private static ArrayList<DeskBookingPOJO> myBookingsArrayList;

    private RequestUserPermission requestUserPermission;

    public DeskBookingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The context is cached here and used by every dialog, toast and task, so the other
        // methods assume onCreateView has already run.
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_desk_bookings, container, false);
        notAvailableTV = (TextView) rootView.findViewById(R.id.myBookingNotAvailableTextView);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.mybookings_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Both values are read only here, so a token changed later in preferences is not used
        // until the view is created again.
        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_TOKEN);
        macId = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_MAC_ADDRESS);

        myFab = (ImageView) rootView.findViewById(R.id.floating_action_button_fab);
        // The adapter is bound to a new empty list first, and MyBookingsAsynTask swaps in a fresh
        // adapter for each fetched list.
        myBookingsArrayList = new ArrayList<>();
        mAdapter = new DeskBookingAdapter(myBookingsArrayList);
        mRecyclerView.setAdapter(mAdapter);
        cmxInstance = CMXInstance.getInstance(mContext);

        requestUserPermission = new RequestUserPermission(getActivity());

        // The floating button only re-fetches the booking list.
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runMyBookingsService();
            }
        });
        return rootView;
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
        // Each return to the fragment resets the notice, installs the row click handler and
        // re-fetches bookings. Only taps on a row's menu image button open the action menu.
        bookingsNOtAvailable();
        ((DeskBookingAdapter) mAdapter).setOnItemClickListener(new DeskBookingAdapter
                .MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (v.getId() == R.id.myBookingsConferenceRoomMenuImageButton) {
                    showPopUp(position, v);
                }
            }
        });
        runMyBookingsService();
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

    /**
     * Both branches leave the empty-list notice hidden. The notice is shown only by
     * MyBookingsAsynTask when a fetch returns no active bookings.
     */
    private void bookingsNOtAvailable() {
        if (myBookingsArrayList.size() > 0) {
            notAvailableTV.setVisibility(View.GONE);
        } else {
            myBookingsArrayList.clear();
            notAvailableTV.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the action menu for the booking at position. Service Support and Extend are always
     * hidden. Navigate is hidden when the booking has no coordinates, which also keeps
     * navigateToDesk from splitting a null string. A status of InProgress hides Cancel and Confirm
     * Presence, and any other non-empty status shows them. An empty or "null" status leaves the
     * menu's own visibility.
     */
    private void showPopUp(final int position, View v) {
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_my_bookings, popup.getMenu());

        //Hiding items which are not required for desk
        popup.getMenu().findItem(R.id.menuServiceSupport).setVisible(false);
        popup.getMenu().findItem(R.id.menuExtend).setVisible(false);

        //navigation hide when no coordinates found
        if (myBookingsArrayList.get(position).getDeskCoordinates() == null) {
            popup.getMenu().findItem(R.id.menuNavigate).setVisible(false);
        }

        //booking status
        if (!myBookingsArrayList.get(position).getBooking_status().equals("") &&
                !myBookingsArrayList.get(position).getBooking_status().equals("null")) {
            if (myBookingsArrayList.get(position).getBooking_status().equals("InProgress")) {
                popup.getMenu().findItem(R.id.menuCancelBooking).setVisible(false);
                popup.getMenu().findItem(R.id.menuConfirmPresence).setVisible(false);
            } else {
                popup.getMenu().findItem(R.id.menuCancelBooking).setVisible(true);
                popup.getMenu().findItem(R.id.menuConfirmPresence).setVisible(true);
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuCancelBooking:
                        // Clears any comment kept from an earlier cancellation before the dialog
                        // asks for a new one.
                        Usercomments = null;
                        comments(position);
                        break;

                    case R.id.menuServiceSupport:
                        popUpSupport(position);
                        break;

                    case R.id.menuConfirmPresence:
                        // The scanner opens only when the permission helper returns true;
                        // otherwise the tap has no effect here. The extras carry the booking id
                        // and the fixed status value "desk".
                        if (requestUserPermission.verifyStoragePermissions()) {
                            startActivity(new Intent(mContext, CodeScannerActivity.class)
                                    .putExtra("deskBookingId",
                                    myBookingsArrayList.get(position).getId())
                                    .putExtra("status",
                                    "desk"));
                        }
                        break;

                    case R.id.menuNavigate:
                        navigateToDesk(position);
                        break;

                    case R.id.menuEnd:
                        myBookingsArrayList.get(position).getToTime();
                        endBooking(position);
                        break;
                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Stores the booking's id, the date part of its end time and its index in the shared fields
     * that EndBookingAsynTask reads, then asks the user to confirm.
     */
    private void endBooking(int i) {
        mPosition = -1;
        getToTime = null;
        bookingId = myBookingsArrayList.get(i).getId();
        getDate = myBookingsArrayList.get(i).getGetTodate();
        mPosition = i;
        runendBookingService();
    }

    @Override
    public void processFinish(String output) {
        // output is the string PingSynchronize delivers. Each task receives it as params[0], the
        // base to which it appends its endpoint path. A serviceCallType matching none of the three
        // labels starts nothing.
        if (serviceCallType.equals("EndBookingAsynTask")) {
            new EndBookingAsynTask().execute(output);
        } else if (serviceCallType.equals("CancelBookingAsynTask")) {
            new CancelBookingAsynTask().execute(output);
        } else if (serviceCallType.equals("MyBookingsAsynTask")) {
            new MyBookingsAsynTask().execute(output);
        }
    }

    private void runendBookingService() {
        // Connectivity is checked here before the dialog and again in endBookingServiceCall after
        // Yes, because the connection can drop while the dialog is open. Offline here gives a
        // toast, and offline at Yes gives the failure popup.
        if (MobileConnectivity.checkConnection(mContext)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style
                    .AppCompatAlertDialogStyle);
            alertDialog.setMessage("Do you want to end this booking?");
            alertDialog.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            endBookingServiceCall();
                        }
                    });
            alertDialog.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        } else {
            ToastMessage.show(mContext, Constants.CHECK_CONNECTION);
        }
    }

    private void endBookingServiceCall() {
        // Set before the ping so that processFinish starts EndBookingAsynTask.
        serviceCallType = "EndBookingAsynTask";
        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize asynchronized = new PingSynchronize(mContext);
            asynchronized.delegate = this;
            asynchronized.execute();
        } else {
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }
    }

    /**
     * Ends the booking held in bookingId, using params[0] from processFinish as the base URL.
     */
    private class EndBookingAsynTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] parsedResponse = null;
            String url = params[0];
            // For a bookingId of 42 the request path ends in ws/desk/endDesk?deskId=42, and the
            // token is sent as a column/value pair.
            url += "ws/desk/endDesk?deskId=" + bookingId;

            try {
                parsedResponse = CommonParse.parseResponse(ServiceCall.initializeClient(url,
                        new String[]{"token"},
                        new String[]{token}));
            } catch (Exception e) {
                // A failed request leaves parsedResponse null, and onPostExecute reports that as a
                // connection failure.
                Logger.error(TAG, e);
            }
            return parsedResponse;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            CommonProgress.cancelProgress();
            try {
                if (s != null) {
                    // s[0] is the status flag and s[1] the body, and "1" means success. On success
                    // the ended entry is removed at mPosition so the list updates at once, then
                    // the full list is fetched again.
                    if (s[0].equals("1")) {
                        myBookingsArrayList.remove(mPosition);
                        mAdapter.notifyDataSetChanged();
                        runMyBookingsService();
                        bookingsNOtAvailable();
                        Toast.makeText(mContext, "Your booking has been successfully ended",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status is read as a JSON object whose errMsg is shown. A body
                        // that is not JSON or lacks errMsg throws and falls to the catch below,
                        // which shows the generic failure message.
                        JSONObject object = new JSONObject(s[1]);
                        if (object.length() > 0) {
                            String errorMessage = object.getString("errMsg");
                            Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                        }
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
     * Sends bookingId as confId, the token, and getToTime as totime to the EXTEND_BOOKING
     * endpoint. On status 1 it shows the status string and re-fetches the list; otherwise it shows
     * errMsg.
     */
    private class ExtendBookingAsynTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] parsedResponse = null;
            String url = params[0];
            url += Constants.EXTEND_BOOKING;

            try {
                parsedResponse = CommonParse.parseResponse(ServiceCall.initializeClient(url,
                        new String[]{"confId", "token", "totime"},
                        new String[]{bookingId, token, getToTime}));
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return parsedResponse;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            CommonProgress.cancelProgress();
            try {
                if (s != null) {
                    if (s[0].equals("1")) {
                        Toast.makeText(mContext, s[0], Toast.LENGTH_SHORT).show();
                        runMyBookingsService();
                    } else {
                        JSONObject object = new JSONObject(s[1]);
                        if (object.length() > 0) {
                            String errorMessage = object.getString("errMsg");
                            Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                        }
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
     * Asks for a cancellation comment before cancelling. setCancelable(false) stops back or an
     * outside touch from closing the dialog. An empty comment only shows a toast, and since a
     * button set with setPositiveButton closes the dialog after its click, the user must pick
     * Cancel Booking again to retry.
     */
    private void comments(final int position) {
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.custom_comments_popup, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptsView);
        bookingDeskName = myBookingsArrayList.get(position).getDeskName();
        TextView deskName = (TextView) promptsView.findViewById(R.id.dialogTitle);
        deskName.setText("Cancel Booking : " + bookingDeskName);
        usercommentEditText = (EditText) promptsView.findViewById(R.id.userInputDialog);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Kept in a field because CancelBookingAsynTask reads it on its background
                        // thread as the comment value.
                        Usercomments = usercommentEditText.getText().toString();
                        if (!Usercomments.equals("")) {
                            cancelBooking(position);

                        } else {
                            Toast.makeText(mContext, "Please enter comments.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Comment text for the pending cancellation, null until the user enters one.
     */
    private String Usercomments;
    /**
     * Assigned each time the comment dialog is built, so the OK handler reads the current dialog's
     * input.
     */
    private EditText usercommentEditText;

    /**
     * Expects coordinates as "x,y", the first pair that populateBookingJSON keeps. For "12.6,40.2"
     * the values round to 13 and 40 and are stored in the fields before the floor lookup starts. A
     * missing y part or non-numeric text throws inside the try and shows "Unable to navigate."; a
     * null string would fail before the try, which showPopUp prevents by hiding Navigate.
     */
    private void navigateToDesk(int position) {
        String deskCoordinates = myBookingsArrayList.get(position).getDeskCoordinates();
        String[] splitXy = deskCoordinates.split(",");
        try {
            Float xvalue = Float.valueOf(splitXy[0]);
            Float yvalue = Float.valueOf(splitXy[1]);
            int xCoordinate = Math.round(xvalue);
            int yCoordinate = Math.round(yvalue);
            this.xCoordinate = xCoordinate;
            this.yCoordinate = yCoordinate;
            getFloorId();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Unable to navigate.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the floor-id lookup with the URL, token and macId taken from the CMX instance, not
     * from the fragment fields of the same names, which these locals shadow. The result comes back
     * through the AsyncCampus callbacks on this fragment.
     */
    private void getFloorId() {
        String url = cmxInstance.getFloorIdUrl("floorIdUrl");
        String token = cmxInstance.getToken("token");
        String macId = cmxInstance.getMacId("macId");
        String[] column = {"macId", "token"};
        String[] value = {macId, token};
        GetFloorId getFloorId = new GetFloorId(mContext, url, column, value);
        getFloorId.asyncCampus = this;
        getFloorId.execute();
    }

    @Override
    public void processCampus(ArrayList<MapsPOJO> output) {

    }

    @Override
    public void processFloor(FloorPOJO output) {
        String mToken = cmxInstance.getToken("token");
        String mMacId = cmxInstance.getMacId("macId");
        output.setToken(mToken);
        output.setMacId(mMacId);
        output.setPoiDomain(cmxInstance.getPoiUrl("poiUrl"));
        output.setFloorMapUrl(cmxInstance.getFloorMapUrl("floorMapUrl"));
        output.setLocationOnFloorUrl(cmxInstance.getLocationOnFloorMapUrl("locationOnFloorMap"));
        output.setPathByCoordinate(true);
        output.setXCoordinate(xCoordinate);
        output.setYCoordinate(yCoordinate);
        startActivity(new Intent(mContext, CMXFloorActivity.class).putExtra("floor",
                output));
    }

    @Override
    public void processFloorId(String output) {
        String campusUrl = cmxInstance.getCampusUrl("campusUrl");
        String token = cmxInstance.getToken("token");
        String macId = cmxInstance.getMacId("macId");
        String category = cmxInstance.getCategory("category");
        String[] column = {"macId", "category", "token"};
        String[] value = {macId, category, token};
        GetCampus getCampus = new GetCampus(mContext, output, campusUrl, column, value);
        getCampus.asyncCampus = this;
        getCampus.execute();
    }

    /**
     * Fetches the user's bookings using the macId and token captured in onCreateView.
     */
    private class MyBookingsAsynTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] parsedResponse = null;
            String url = params[0];
            url += Constants.DESK_MY_BOOKINGS;

            try {
                parsedResponse = CommonParse.parseResponse(ServiceCall.initializeClient(
                        url,
                        new String[]{"macId", "token"},
                        new String[]{macId, token}));
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return parsedResponse;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            CommonProgress.cancelProgress();
            try {
                if (s != null) {
                    // On status 1, s[1] is a JSON array. The list is rebuilt, reversed so the last
                    // entry the server sends appears first, and bound to a new adapter. An empty
                    // result hides the list and shows the notice.
                    if (s[0].equals("1")) {
                        JSONArray array;
                        array = new JSONArray(s[1]);
                        myBookingsArrayList = populateBookingJSON(array);
                        if (myBookingsArrayList.size() > 0) {
                            Collections.reverse(myBookingsArrayList);
                            mAdapter = new DeskBookingAdapter(myBookingsArrayList);
                            mRecyclerView.setAdapter(mAdapter);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            notAvailableTV.setVisibility(View.GONE);
                        } else {
                            myBookingsArrayList.clear();
                            mRecyclerView.setVisibility(View.GONE);
                            notAvailableTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any other status passes errMsg to MobileConnectivity.SessionExpired
                        // instead of showing a plain toast.
                        JSONObject object = new JSONObject(s[1]);
                        if (object.length() > 0) {
                            String errorMessage = object.getString("errMsg");
                            MobileConnectivity.SessionExpired(mContext, errorMessage);
                        }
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
         * Turns each array element into a DeskBookingPOJO and keeps only bookings whose status is
         * Scheduled or InProgress. Each element is read as text and parsed again, so nested
         * objects and JSON-encoded strings are both accepted. A missing required key throws
         * JSONException out of the loop and the whole fetch ends as a connection failure, but a
         * date that fails to parse skips only that booking.
         */
        private ArrayList<DeskBookingPOJO> populateBookingJSON(JSONArray array)
                throws JSONException {
            ArrayList<DeskBookingPOJO> hslList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String bookingText = array.getString(i);
                JSONObject booking = new JSONObject(bookingText);
                String id = booking.getString("id");
                String deskId = booking.getString("deskId");
                String deskName = booking.getString("deskName");
                String fromTime = booking.getString("fromTime");
                String toTime = booking.getString("toTime");
                String bookedBy = booking.getString("bookedBy");
                String campusName = booking.getString("campusName");
                String campusId = booking.getString("campusId");
                String floorName = booking.getString("floorName");
                String floorId = booking.getString("floorId");
                String buildingName = booking.getString("buildingName");
                String buildingId = booking.getString("buildingId");
                String zonesName = booking.getString("zonesName");
                String zonesId = booking.getString("zonesId");
                String actualStartTime = booking.getString("actualStartTime");
                String actualEndTime = booking.getString("actualEndTime");
                String userStatus = booking.getString("deskBookingStatus");
                String coordinates = null;
                // coordinates may be null or absent. When present, only the text before the first
                // ';' is kept, so a list of points becomes one "x,y" pair.
                if(!booking.isNull("coordinates")){
                    coordinates = booking.getString("coordinates");
                    coordinates = coordinates.split(";")[0];
                }
                try {
                    // Timestamps must be in dd/MM/yyyy HH:mm:ss form, or parsing throws and the
                    // booking is skipped.
                    Date fDate = DateUtils.convertStringToDate(fromTime,
                            "dd/MM/yyyy HH:mm:ss");
                    Date tDate = DateUtils.convertStringToDate(toTime,
                            "dd/MM/yyyy HH:mm:ss");
                    Calendar call = Calendar.getInstance();
                    call.setTime(fDate);
                    // Gives the day of month without padding. Calendar.MONTH is zero-based and is
                    // passed as-is to convertToMonthOfYear.
                    String currDate = String.valueOf(call.get(Calendar.DATE));
                    int month = call.get(Calendar.MONTH);
                    String eventsMonth = DateUtils.convertToMonthOfYear(month);
                    String eventYear = String.valueOf(call.get(Calendar.YEAR));
                    // Characters 11 to 18 hold the HH:mm:ss part, so a start of 09:30:00 and an
                    // end of 11:00:00 give the label "09:30:00 To 11:00:00". A timestamp shorter
                    // than 19 characters throws and skips the booking.
                    String cRoomBookingTime = fromTime.substring(11);
                    cRoomBookingTime = cRoomBookingTime.substring(0, 8);
                    String bToTime = toTime.substring(11);
                    bToTime = bToTime.substring(0, 8);
                    cRoomBookingTime += " To ";
                    cRoomBookingTime += bToTime;
                    DeskBookingPOJO event = new DeskBookingPOJO();
                    event.setId(id);
                    event.setDeskId(deskId);
                    event.setDeskName(deskName);
                    event.setFromTime(fromTime);
                    event.setToTime(toTime);
                    event.setBookedBy(bookedBy);
                    event.setCampusName(campusName);
                    event.setCampusId(campusId);
                    event.setFloorName(floorName);
                    event.setFloorId(floorId);
                    event.setBuildingName(buildingName);
                    event.setBuildingId(buildingId);
                    event.setZonesName(zonesName);
                    event.setZonesId(zonesId);
                    event.setDate(currDate);
                    event.setMonth(eventsMonth);
                    event.setYear(eventYear);
                    event.setTime(cRoomBookingTime);
                    event.setDeskCoordinates(coordinates);
                    event.setActualStartTime(actualStartTime);
                    event.setActualEndTime(actualEndTime);
                    // The first ten characters are the dd/MM/yyyy part of the end time.
                    event.setGetTodate(toTime.substring(0, 10));
                    event.setBooking_status(userStatus);
                    // org.json returns the text "null" for a JSON null, so that text and the empty
                    // string are both rejected before the status filter.
                    if (!userStatus.equals("") && !userStatus.equals("null")) {
                        if (userStatus.equals("Scheduled") || userStatus.equals("InProgress")) {
                            hslList.add(event);
                        }
                    }
                } catch (Exception e) {
                    // The booking is dropped, but the rest of the array is still processed.
                    Logger.error(TAG, e);
                }
            }
            return hslList;
        }
    }

    /**
     * Called by onResume, the refresh button and the end and cancel success handlers. When offline
     * it shows a toast, not the failure popup that the other two actions use.
     */
    private void runMyBookingsService() {
        serviceCallType = "MyBookingsAsynTask";
        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize asynchronized = new PingSynchronize(mContext);
            asynchronized.delegate = this;
            asynchronized.execute();
        } else {
            ToastMessage.show(mContext, Constants.CHECK_CONNECTION);
        }
    }

    /**
     * Calendar.HOUR gives 0 to 11, and AM_PM gives 0 for AM and 1 for PM.
     * DateUtils.time12HoursFormat formats the three values.
     */
    private String getTime(Calendar calendar) {
        int hour12hour = calendar.get(Calendar.HOUR);
        int min = calendar.get(Calendar.MINUTE);
        int am_pm = calendar.get(Calendar.AM_PM);
        return DateUtils.time12HoursFormat(hour12hour, min, am_pm);
    }

    /**
     * Builds a multi-choice dialog of the services the booking offers (wifi, lan) with a field for
     * an issue description.
     */
    private void popUpSupport(final int i) {
        final DeskBookingPOJO deskBookingPOJO = myBookingsArrayList.get(i);
        List<String> services = new ArrayList<>();
        if (deskBookingPOJO.isWifi()) {
            services.add("wifi");
        }
        if (deskBookingPOJO.isLan()) {
            services.add("lan");
        }
        // Holds the checked indices as Integer objects.
        final ArrayList mSelectedItems = new ArrayList();
        final EditText editText = new EditText(mContext);
        editText.setHint("Issue description");
        String[] stockArr = new String[services.size()];
        for (int s = 0; s < services.size(); s++) {
            stockArr[s] = CamelCase.toCamelCase(services.get(s));
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle("Service Support")
                .setView(editText)
                .setMultiChoiceItems(stockArr, null,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                if (isChecked) {
                                    mSelectedItems.add(which);
                                } else if (mSelectedItems.contains(which)) {
                                    // Integer.valueOf makes remove drop the matching value; remove
                                    // with a plain int would remove by position.
                                    mSelectedItems.remove(Integer.valueOf(which));
                                }
                            }
                        })
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null)
                .create();

        // The OK button's handler is replaced after the dialog is shown, so a tap with nothing
        // checked keeps the dialog open and shows a message. A listener passed to
        // setPositiveButton would close the dialog on every tap.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mSelectedItems.size() == 0) {
                            Toast.makeText(mContext, Constants.NOT_SELECTED_ANY_SERVICES, Toast
                                    .LENGTH_SHORT).show();
                        } else {
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Stores the booking's id and index for CancelBookingAsynTask. The comment is already in
     * Usercomments from the dialog.
     */
    private void cancelBooking(int i) {
        mPosition = -1;
        bookingId = null;
        bookingId = myBookingsArrayList.get(i).getId();
        mPosition = i;
        runCancelBookingService();
    }

    private void runCancelBookingService() {
        // Connectivity is checked twice. Offline here gives a toast, and the inner failure popup
        // is reached only if the connection drops between the two checks.
        if (MobileConnectivity.checkConnection(mContext)) {
            serviceCallType = "CancelBookingAsynTask";
            if (MobileConnectivity.checkConnection(mContext)) {
                PingSynchronize asynchronized = new PingSynchronize(mContext);
                asynchronized.delegate = this;
                asynchronized.execute();
            } else {
                MobileConnectivity.InternetFailrePOpUp(mContext);
            }
        } else {
            ToastMessage.show(mContext, Constants.CHECK_CONNECTION);
        }
    }

    /**
     * Cancels the booking in bookingId, sending the token and the user's comment.
     */
    private class CancelBookingAsynTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] parsedResponse = null;
            String url = params[0];
            url += Constants.CANCEL_DESK_BOOKINGS;

            try {
                String[] column =
                        {"bookingId", "token",
                                "comment"};
                String[] value = {bookingId, token, Usercomments};
                parsedResponse = CommonParse.parseResponse(ServiceCall.initializeClient(url,
                        column, value));
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return parsedResponse;
        }

        @Override
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            CommonProgress.cancelProgress();
            try {
                if (s != null) {
                    if (s[0].equals("1")) {
                        // On success the entry at mPosition is removed for an immediate update,
                        // the notice is refreshed and the list is fetched again. Any other status
                        // goes to SessionExpired with errMsg.
                        myBookingsArrayList.remove(mPosition);
                        mAdapter.notifyDataSetChanged();
                        bookingsNOtAvailable();
                        runMyBookingsService();
                        ToastMessage.show(mContext, Constants.SUCCESSFULLY_CANCELLED);
                    } else {
                        JSONObject object = new JSONObject(s[1]);
                        if (object.length() > 0) {
                            String errorMessage = object.getString("errMsg");
                            MobileConnectivity.SessionExpired(mContext, errorMessage);
                        }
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

}
