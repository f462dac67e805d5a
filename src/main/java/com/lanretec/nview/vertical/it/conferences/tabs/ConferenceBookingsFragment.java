/*
 * Shows the signed-in user's conference room bookings in a list and lets them cancel, extend, end,
 * confirm presence, raise a facility support request, or navigate to the room. Each server action
 * follows one path: a menu handler copies what it needs (bookingId, mPosition, getToTime,
 * Usercomments, selectedFacility) into fields and sets serviceCallType. It then starts a
 * PingSynchronize, whose processFinish callback hands a base URL to the AsyncTask that
 * serviceCallType names. Every task reads CommonParse's array, where element 0 equal to "1" means
 * success and element 1 carries the JSON body, and a successful cancel, end or extend reloads the
 * list. Navigation instead chains GetFloorId, GetCampus and CMXFloorActivity through the
 * AsyncCampus callbacks. Since the fields hold only the most recent action's values, a new tap
 * overwrites what a pending request will read.
 */
package com.lanretec.nview.vertical.it.conferences.tabs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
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
import android.widget.TimePicker;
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
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.BookConferencePOJO;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.FacilitiesPOJO;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.common.TimeCallback;
import com.lanretec.nview.vertical.it.scanner.Conference_CodeScannerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncCampus for the floor and campus lookups behind navigation, TimeCallback for the
 * extend-time picker, and AsyncResponse so PingSynchronize can call processFinish.
 */
public class ConferenceBookingsFragment extends Fragment implements AsyncCampus, TimeCallback, AsyncResponse {
    /**
     * Tag shared by the lifecycle log lines and by every Logger call in the background tasks.
     */
    private String TAG = "MyBookings";
    private Context mContext;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView notAvailableTV;
    /**
     * Rows shown in the list; adapter click positions index into it. MyBookingsAsynTask replaces
     * it with a new list on each reload rather than filling it in place.
     */
    private ArrayList<BookConferencePOJO> arrayList;
    /**
     * Hand-off values between dialogs and background tasks: getDate is the dd/MM/yyyy part of a
     * booking's end time, getToTime is the extend target, and token and macId come from shared
     * preferences and go with the list request.
     */
    private String macId, token, setdate, getFromTime, getToTime, getDate, Usercomments, selectTime,
            sendToTime, sendFromTime, bookingId;
    private EditText usercommentEditText;
    private ImageView myFab;
    /**
     * mPosition stays -1 until an action picks a row; end and cancel remove that index on success.
     * xCoordinate and yCoordinate keep the parsed room point until processFloor puts them into the
     * floor data.
     */
    private int xCoordinate, yCoordinate, mPosition = -1;
    private CMXInstance cmxInstance;
    /**
     * serviceCallType is the key processFinish switches on; selectedFacility is the comma-joined
     * facility id list built by popUpSupport and trimmed by Synchronize.
     */
    private String location, description, conferenceId, serviceCallType, selectedFacility = "";

    public ConferenceBookingsFragment() {

    }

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
        Log.d(TAG, "onCreateView");
        // mContext is first set here rather than in onAttach, so every helper and task relies on
        // onCreateView having run.
        mContext = getActivity();
        View myView = inflater.inflate(R.layout.fragment_conference_bookings,
                container, false);
        notAvailableTV = (TextView) myView
                .findViewById(R.id.myBookingNotAvailableTextView);

        mRecyclerView = (RecyclerView) myView
                .findViewById(R.id.mybookings_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        cmxInstance = CMXInstance.getInstance(mContext);
        myFab = (ImageView) myView.findViewById(R.id.floating_action_button_fab);
        token = SharedPreferencesData.getSharedPrefStringValue(mContext,
                Constants.PREFERENCE_TOKEN);
        macId = SharedPreferencesData.getSharedPrefStringValue(mContext,
                Constants.PREFERENCE_MAC_ADDRESS);
        // An empty list and adapter are installed at once so the RecyclerView has an adapter
        // before the first response; MyBookingsAsynTask swaps both later.
        arrayList = new ArrayList<>();
        mAdapter = new ConferenceBookingsAdapter(mContext, arrayList);
        mRecyclerView.setAdapter(mAdapter);

        // First load; onResume starts another, so the list is also refreshed every time the
        // fragment comes back, for example after the scanner activity closes.
        runMyBookingsService();

        // The floating image works only as a manual refresh of the bookings list.
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runMyBookingsService();
            }
        });

        return myView;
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
        // The row click listener is set on whatever adapter mAdapter holds at this moment.
        super.onResume();
        Log.d(TAG, "onResume");

        ((ConferenceBookingsAdapter) mAdapter)
                .setOnItemClickListener(new ConferenceBookingsAdapter.MyClickListener() {

                    // Only the row's menu image button opens the popup; clicks on any other view
                    // in the row are ignored.
                    @Override
                    public void onItemClick(int position, View v) {
                        /* menu image button */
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

    private void runMyBookingsService() {
        // With no connection only a toast appears and no request is started.
        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize synchronize = new PingSynchronize(mContext);
            synchronize.delegate = this;
            synchronize.execute();

            // processFinish reads this key when the ping result comes back and starts
            // MyBookingsAsynTask with it.
            serviceCallType = "MyBookingsAsynTask";
        } else {
            ToastMessage.show(mContext, Constants.CHECK_CONNECTION);
        }
    }

    private void showPopUp(final int position, View v) {

        // Builds the per-row action menu, then shows or hides items from that row's booking data.
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_my_bookings, popup.getMenu());

        MenuItem confirmMenuItem = popup.getMenu().findItem(R.id.menuConfirmPresence);
        // Presence confirmation becomes visible only when the row has a room name; the status
        // check below can hide it again.
        if (arrayList.get(position).getConferenceRoom() != null) {
            confirmMenuItem.setVisible(true);
        }

        // Navigate is hidden when no coordinates were parsed, so navigateToConference is not
        // reached with a null string from this menu.
        if (arrayList.get(position).getConferenceCoordinates() == null) {
            popup.getMenu().findItem(R.id.menuNavigate).setVisible(false);
        }

        // This status check runs last and so overrides the confirm visibility set above; "" and
        // the text "null" count as no status and leave the earlier settings as they are.
        if (!arrayList.get(position).getBooking_status().equals("")
                && !arrayList.get(position).getBooking_status().equals("null")) {

            // A booking already "InProgress" loses cancel and confirm; any other status, such as
            // "Scheduled", shows both.
            if (arrayList.get(position).getBooking_status()
                    .equals("InProgress")) {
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
                    // Usercomments is cleared so a cancel cannot send text typed for an earlier
                    // one; comments() collects fresh input.
                    case R.id.menuCancelBooking:
                        Usercomments = null;
                        comments(position);
                        break;

                    case R.id.menuServiceSupport:
                        popUpSupport(position);
                        break;

                    // The scanner activity receives the booking id and the fixed status extra
                    // "conferenceRoom".
                    case R.id.menuConfirmPresence:
                        startActivity(new Intent(mContext, Conference_CodeScannerActivity.class)
                                .putExtra("cnfBookingId", arrayList.get(position).getBookingId())
                                .putExtra("status", "conferenceRoom"));
                        break;

                    case R.id.menuNavigate:
                        navigateToConference(position);
                        break;

                    case R.id.menuExtend:
                        String totime = arrayList.get(position).getToTime();
                        extendBooking(position);
                        break;

                    case R.id.menuEnd:
                        String bookingtotime = arrayList.get(position).getToTime();
                        endBooking(position);
                        break;

                }
                return false;
            }
        });

        popup.show();

    }

    /*Asks for a comment before cancelling a booking*/
    private void comments(final int position) {
        // The prompt layout is inflated with no parent because the dialog supplies its own
        // container through setView.
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.custom_comments_popup, null);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                mContext);

        alertDialogBuilder.setView(promptsView);


        String resource = arrayList.get(position).getConferenceRoom();
        TextView dialogTitle = (TextView) promptsView.findViewById(R.id.dialogTitle);
        // The title names the room being cancelled, taken from the same row as the booking id.
        dialogTitle.setText("Cancel Booking : "+resource);

        usercommentEditText = ((EditText) promptsView
                .findViewById(R.id.userInputDialog));
        // setCancelable(false) lets only the buttons close it. An empty comment only shows a
        // toast, and the standard positive handler still closes the dialog, so the user has to
        // reopen the menu to try again.
        alertDialogBuilder.setCancelable(false).setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Usercomments = usercommentEditText.getText().toString();

                        // Any non-empty text passes, including spaces only.
                        if (!Usercomments.equals("")) {
                            cancelBooking(position);
                        } else {
                            Toast.makeText(mContext,
                                    "Please enter comments.", Toast.LENGTH_LONG)
                                    .show();
                        }

                    }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /*Cancel Meeting in Meeting Rooms*/
    private void cancelBooking(int position) {
        // Stores the booking id and row index that CancelBookingAsynTask sends and populateJSON
        // later removes from the list.
        mPosition = -1;
        bookingId = null;
        bookingId = arrayList.get(position).getBookingId();
        mPosition = position;

        runCancelBookingService();
    }

    /**
     * Stores the booking id and end date, then opens the time picker; the request itself starts
     * only from populateSetTime once a time is chosen.
     */
    private void extendBooking(int position) {
        mPosition = -1;
        getToTime = null;
        bookingId = arrayList.get(position).getBookingId();
        // getGetTodate holds the first ten characters of toTime, i.e. the dd/MM/yyyy part, which
        // populateSetTime puts in front of the picked time.
        getDate = arrayList.get(position).getGetTodate();
        mPosition = position;

        selectTime();
    }

    /**
     * Same setup as extend but with no picker: the end request sends only the booking id and
     * token.
     */
    private void endBooking(int position) {
        mPosition = -1;
        getToTime = null;
        bookingId = arrayList.get(position).getBookingId();
        getDate = arrayList.get(position).getGetTodate();
        mPosition = position;

        runendBookingService();
    }

    private void popUpSupport(final int position) {

        // A one-element array, because the anonymous click listener cannot reassign a captured
        // local but can change an array element.
        final String[] supportEmailId = {""};
        // Starts empty, so an earlier request's ids are not sent again.
        selectedFacility = "";

        // location and conferenceId go into fields for Synchronize, which sends conferenceId as
        // tblcrId.
        BookConferencePOJO pojo = arrayList.get(position);
        location = pojo.getLocation();
        conferenceId = pojo.getConferenceId();
        final ArrayList<FacilitiesPOJO> facilitiesList = pojo.getFacilitiesList();

        // Holds Integer indexes into the arrays below, in the order they were ticked.
        final ArrayList selectedItems = new ArrayList();

        final EditText editText = new EditText(mContext);
        editText.setHint("Issue description");

        // Four parallel arrays share their index with facilitiesList, so a ticked index gives the
        // matching name, email and id. An empty facility list gives a dialog with no items, on
        // which OK is always refused.
        String[] facilityName = new String[facilitiesList.size()];
        final String[] emailId = new String[facilitiesList.size()];
        final String[] facilityId = new String[facilitiesList.size()];
        String[] facImagePath = new String[facilitiesList.size()];

        for (int i = 0; i < facilitiesList.size(); i++) {
            facilityName[i] = CamelCase.toCamelCase(facilitiesList.get(i).getFacilityName());
            emailId[i] = facilitiesList.get(i).getEmailId();
            facilityId[i] = facilitiesList.get(i).getFacilityId();
            facImagePath[i] = facilitiesList.get(i).getFacImagePath();
        }
        // Passing null as the checked array starts every item unticked.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle("Service Support")
                .setView(editText)

                .setMultiChoiceItems(facilityName, null,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // The untick branch removes Integer.valueOf(which) so the value is
                                // removed; remove(int) would treat which as a position in the
                                // list.
                                if (isChecked) {
                                    // If the user checked the item, add it to the
                                    // selected items
                                    selectedItems.add(which);
                                } else if (selectedItems.contains(which)) {
                                    // Else, if the item is already in the array,
                                    // remove it
                                    selectedItems.remove(Integer.valueOf(which));
                                }
                            }
                        })
                        // Set the action buttons
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null).create();

        // OK was given a null listener and is rewired here because the standard button handler
        // always dismisses; this handler keeps the dialog open while nothing is ticked.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Dismiss once everything is OK.
                        if (selectedItems.size() == 0) {
                            ToastMessage.show(mContext, Constants.NOT_SELECTED_ANY_SERVICES);
                        } else {
                            alertDialog.dismiss();
                            // The description is read before any request starts and may be empty;
                            // only the ticked facilities are checked.
                            description = editText.getText().toString();
                            // Ids and emails of the items ticked now, each with a trailing comma.
                            // Synchronize removes the last comma from selectedFacility before
                            // sending.
                            for (Object item : selectedItems) {
                                supportEmailId[0] += emailId[(Integer) item] + ",";
                                selectedFacility += facilityId[(Integer) item] + ",";
                            }
                            // Nothing is sent yet: runSupportService asks for a Yes before the
                            // ping starts.
                            runSupportService(supportEmailId[0]);
                        }
                    }
                });
            }
        });
        alertDialog.show();

    }

    private void selectTime() {
        // TimePickerFragment extends the framework DialogFragment, so it is shown through the
        // activity's framework fragment manager, not the support one; its result comes back
        // through populateSetTime.
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setCallback(ConferenceBookingsFragment.this);
        fragment.show(ConferenceBookingsFragment.this.getActivity().getFragmentManager()
                .beginTransaction(), "TAG");


    }

    @Override
    public void processFinish(String result) {
        // The string from PingSynchronize is used by each task as the URL prefix for its endpoint;
        // a key with no matching branch starts nothing.
        if (serviceCallType.equals("MyBookingsAsynTask")) {
            new MyBookingsAsynTask().execute(result);
        } else if (serviceCallType.equals("ExtendBookingAsynTask")) {
            new ExtendBookingAsynTask().execute(result);
        } else if (serviceCallType.equals("CancelBookingAsynTask")) {
            new CancelBookingAsynTask().execute(result);
        } else if (serviceCallType.equals("EndBookingAsynTask")) {
            new EndBookingAsynTask().execute(result);
        } else if (serviceCallType.equals("raiseTicket")) {
            new ConferenceBookingsFragment.Synchronize().execute(result);
        }
    }

    @Override
    public void populateSetTime(TimePicker view, int hourOfDay, int minute, int seconds) {
        // Hour 9, minute 5 gives sendToTime "9:05 " and getToTime "9:5:00", which becomes getDate
        // + " 9:5:00"; the minute is zero-padded only in sendToTime.
        sendToTime = hourOfDay + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute)) + " ";
        getToTime = hourOfDay + ":" + minute + ":00";
        getToTime = getDate + " " + getToTime;
        // The key is set before the ping starts, so processFinish sends the extend request with
        // the getToTime just built.
        serviceCallType = "ExtendBookingAsynTask";

        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize synchronize = new PingSynchronize(mContext);
            synchronize.delegate = this;
            synchronize.execute();

        } else {
            // Unlike the other paths, a missing connection here raises MobileConnectivity's
            // failure popup instead of a toast.
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }
    }

    private void runSupportService(final String supportEmailId) {
        if (MobileConnectivity.checkConnection(mContext)) {
            // Asks for confirmation first; Yes sets "raiseTicket" and pings, while No sends
            // nothing, and selectedFacility keeps its ids until popUpSupport resets it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext,
                    R.style.AppCompatAlertDialogStyle);
            alertDialogBuilder.setMessage("Do you want to send mail to support team?");
            alertDialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            serviceCallType = "raiseTicket";
                            synchronize();
                        }
                    });

            alertDialogBuilder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.show();
        } else {
            ToastMessage.show(mContext, Constants.CHECK_CONNECTION);
        }
    }

    private void runCancelBookingService() {
        if (MobileConnectivity.checkConnection(mContext)) {
            // The key is set only when connected, so with no connection serviceCallType keeps its
            // previous value.
            serviceCallType = "CancelBookingAsynTask";
            synchronize();
        } else {
            ToastMessage.show(mContext, Constants.CHECK_CONNECTION);
        }
    }

    private void runendBookingService() {
        if (MobileConnectivity.checkConnection(mContext)) {
            serviceCallType = "EndBookingAsynTask";
            synchronize();
        } else {
            ToastMessage.show(mContext, Constants.CHECK_CONNECTION);
        }
    }

    /**
     * Shared ping starter with no connectivity check of its own; every caller checks first.
     */
    private void synchronize() {
        PingSynchronize synchronize = new PingSynchronize(mContext);
        synchronize.delegate = this;
        synchronize.execute();
    }

    /**
     * Sends the support request built in popUpSupport with a fixed subject and reports only
     * whether it was accepted.
     */
    private class Synchronize extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                // Drops the trailing comma in place, e.g. "3,7," becomes "3,7". The OK handler
                // refuses an empty selection, so at least one comma is always there to remove.
                selectedFacility = selectedFacility.substring(0, selectedFacility.length() - 1);

                // tblcrId carries the room's conferenceId and issuesWithFacilites the trimmed id
                // list; the email list built in popUpSupport is not among these parameters.
                result = ServiceCall.initializeClient(
                        params[0] + Constants.RAISE_TICKET,
                        new String[]{"subject", "description", "tblcrId",
                                "issuesWithFacilites", "token"},
                        new String[]{"Connection problem", description,
                                conferenceId, selectedFacility, token
                        });
                // Only a status of "1" from the server is reported as sent.
                result = CommonParse.parseResponse(result)[0].equals("1") ? "success" : null;

            } catch (Exception e) {
                // A failed request or parse leaves result null, which onPostExecute reports as
                // REQUEST_CANNOT_SEND.
                Logger.error(TAG, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            CommonProgress.cancelProgress();

            if (result != null) {
                ToastMessage.show(mContext, Constants.MAIL_SUCCESSFULLY_SEND);
            } else {
                ToastMessage.show(mContext, Constants.REQUEST_CANNOT_SEND);
            }
        }

    }

    /**
     * Coordinates look like "120,45": parts[0] gives x = 120 and parts[1] gives y = 45.
     */
    private void navigateToConference(int position) {
        String coordinates = arrayList.get(position).getConferenceCoordinates();
        String[] parts = coordinates.split(",");
        // A non-numeric part or a string with no comma lands in the catch and shows "Unable to
        // navigate."
        try {
            xCoordinate = Integer.parseInt(parts[0]);
            yCoordinate = Integer.parseInt(parts[1]);


            // Starts the lookup chain getFloorId → processFloorId → processFloor, which opens the
            // map with the coordinates saved above.
            getFloorId();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Unable to navigate.", Toast.LENGTH_SHORT).show();
        }

    }

    private void getFloorId() {
        // These locals shadow the token and macId fields: the navigation lookups use CMXInstance's
        // values, not the shared-preference ones.
        String floorIdUrl = cmxInstance.getFloorIdUrl("floorIdUrl");
        String token = cmxInstance.getToken("token");
        String macId = cmxInstance.getMacId("macId");

        String[] keys = {"macId", "token"};
        String[] values = {macId, token};
        GetFloorId getFloorId = new GetFloorId(mContext, floorIdUrl, keys, values);

        // Registering this fragment routes the floor id back to processFloorId.
        getFloorId.asyncCampus = ConferenceBookingsFragment.this;
        getFloorId.execute();
    }

    @Override
    public void processFloorId(String floorId) {
        //Params
        String campusUrl = cmxInstance.getCampusUrl("campusUrl");
        String token = cmxInstance.getToken("token");
        String macId = cmxInstance.getMacId("macId");
        String category = cmxInstance.getCategory("category");

        String[] keys = {"macId", "category", "token"};

        String[] values = {macId, category, token};

        // The campus lookup for that floor reports back through the AsyncCampus callbacks;
        // processFloor is the one that opens the map.
        GetCampus campusAsyncTask = new GetCampus(mContext, floorId, campusUrl, keys, values);
        campusAsyncTask.asyncCampus = ConferenceBookingsFragment.this;

        campusAsyncTask.execute();
    }

    @Override
    public void processCampus(ArrayList<MapsPOJO> maps) {

    }

    @Override
    public void processFloor(FloorPOJO floorData) {
        // Fills the returned floor data with session values and service URLs from CMXInstance,
        // turns on setPathByCoordinate, and adds the saved room point before handing it to
        // CMXFloorActivity.
        String token = cmxInstance.getToken("token");
        String macId = cmxInstance.getMacId("macId");

        floorData.setToken(token);
        floorData.setMacId(macId);
        floorData.setPoiDomain(cmxInstance.getPoiUrl("poiUrl"));
        floorData.setFloorMapUrl(cmxInstance.getFloorMapUrl("floorMapUrl"));
        floorData.setLocationOnFloorUrl(cmxInstance.getLocationOnFloorMapUrl("locationOnFloorMap"));
        floorData.setPathByCoordinate(true);

        floorData.setXCoordinate(xCoordinate);
        floorData.setYCoordinate(yCoordinate);

        startActivity(new Intent(mContext, CMXFloorActivity.class)
                .putExtra("floor", floorData));

    }


    /**
     * Loads the user's bookings and switches between the list and the "not available" text.
     */
    private class MyBookingsAsynTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] result = null;
            String response;
            try {
                // The request sends the preference-based macId and token read in onCreateView.
                String finalUrl = params[0] + Constants.CONFERENCE_MY_BOOKINGS;
                response = ServiceCall.initializeClient(finalUrl,
                        new String[]{"macId", "token"},
                        new String[]{macId, token});

                Logger.info(TAG, response);
                result = CommonParse.parseResponse(response);

            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {

            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                    if (result[0].equals("1")) {
                        // The field now points at a new list while the old adapter still holds the
                        // previous one, so a new adapter is built and set below.
                        arrayList = populateMyBookingsJSON(result[1]);

                        if (arrayList.size() > 0) {

                            // The list is reversed, so the last booking in the server's array is
                            // shown first.
                            Collections.reverse(arrayList);
                            mAdapter = new ConferenceBookingsAdapter(mContext, arrayList);
                            mRecyclerView.setAdapter(mAdapter);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            notAvailableTV.setVisibility(View.GONE);

                        } else {
                            arrayList.clear();
                            mRecyclerView.setVisibility(View.GONE);
                            notAvailableTV.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // A non-"1" status is treated as having no bookings, not as an error.
                        mRecyclerView.setVisibility(View.GONE);
                        notAvailableTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null array only occurs when the request or parse threw in doInBackground.
                    ToastMessage.show(mContext,
                            Constants.CONNECTION_FAILED);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                ToastMessage.show(mContext,
                        Constants.CONNECTION_FAILED);
            }
        }
    }

    /*Extend Booking Asynctask*/
    private class ExtendBookingAsynTask extends
            AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);

        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] result = null;
            try {
                // The confId parameter carries bookingId, not the room's conferenceId.
                String finalUrl = params[0] + Constants.EXTEND_BOOKING;

                String jsonResponse = ServiceCall.initializeClient(finalUrl,
                        new String[]{"confId", "token", "totime"},
                        new String[]{bookingId, token, getToTime});

                result = CommonParse.parseResponse(jsonResponse);

            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {

            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                    // On success the whole list is reloaded so the new end time is shown.
                    if (result[0].equals("1")) {
                        Toast.makeText(mContext, "Successfully extended.", Toast.LENGTH_LONG).show();
                        runMyBookingsService();
                    } else {
                        // Failures carry a JSON object with errMsg in element 1; an empty object
                        // shows nothing, and a missing key throws into the catch and shows
                        // CONNECTION_FAILED.
                        JSONObject json = new JSONObject(result[1]);
                        if (json.length() > 0) {
                            String errMsg = json.getString("errMsg");
                            Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    ToastMessage.show(mContext,
                            Constants.CONNECTION_FAILED);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                ToastMessage.show(mContext,
                        Constants.CONNECTION_FAILED);
            }
        }
    }

    /*Cancel Booking Asynctask*/
    private class CancelBookingAsynTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] result = null;

            try {
                // Sends the booking id, token and the comment typed in comments().
                String finalUrl = params[0]
                        + Constants.CANCEL_CONFERENCE_BOOKING;

                String jsonResponse = ServiceCall.initializeClient(finalUrl,
                        new String[]{"bookingId", "token", "comment"},
                        new String[]{bookingId, token, Usercomments});


                result = CommonParse.parseResponse(jsonResponse);

            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {

            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                    if (result[0].equals("1")) {
                        // A "1" status alone is not enough: populateJSON also checks the body's
                        // cancelStatus.
                        populateJSON(result[1]);

                    } else {
                        // errMsg goes to MobileConnectivity.SessionExpired instead of a plain
                        // toast.
                        JSONObject json = new JSONObject(result[1]);
                        if (json.length() > 0) {
                            String errMsg = json.getString("errMsg");
                            MobileConnectivity.SessionExpired(mContext, errMsg);
                        }
                    }
                } else {
                    ToastMessage.show(mContext,
                            Constants.CONNECTION_FAILED);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                ToastMessage.show(mContext,
                        Constants.CONNECTION_FAILED);
            }

        }
    }

    /*End Booking Asynctask*/
    private class EndBookingAsynTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] result = null;
            try {
                // bookingId is appended to the query string as meetingId; only the token goes as a
                // parameter.
                String finalUrl = params[0]
                        + "ws/booking/endConference?meetingId=" + bookingId;

                String jsonResponse = ServiceCall.initializeClient(finalUrl,
                        new String[]{"token"}, new String[]{token});

                result = CommonParse.parseResponse(jsonResponse);

            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {

            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                    if (result[0].equals("1")) {

                        // The row is removed at once using the index saved in endBooking; the
                        // reload then replaces the list with the server's copy.
                        arrayList.remove(mPosition);
                        mAdapter.notifyDataSetChanged();
                        runMyBookingsService();

                        Toast.makeText(mContext, "Your booking has been successfully ended", Toast.LENGTH_SHORT).show();

                    } else {
                        JSONObject json = new JSONObject(result[1]);
                        if (json.length() > 0) {
                            String errMsg = json.getString("errMsg");
                            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    ToastMessage.show(mContext,
                            Constants.CONNECTION_FAILED);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                ToastMessage.show(mContext,
                        Constants.CONNECTION_FAILED);
            }

        }
    }

    /**
     * Removes the row and shows SUCCESSFULLY_CANCELLED only when cancelStatus is "success"; any
     * other value shows nothing. A missing key throws JSONException, which the calling task
     * reports as CONNECTION_FAILED.
     */
    private void populateJSON(String jsonResponse) throws JSONException {
        JSONObject json = new JSONObject(jsonResponse);
        String status = json.getString("cancelStatus");

        if (status.equals("success")) {

            arrayList.remove(mPosition);
            mAdapter.notifyDataSetChanged();
            runMyBookingsService();

            ToastMessage.show(mContext, Constants.SUCCESSFULLY_CANCELLED);
        }


    }

    /**
     * Converts JSON to BookConferencePOJO
     */
    private ArrayList<BookConferencePOJO> populateMyBookingsJSON(String jsonResponse) {

        // This local list shadows the field; the caller assigns the returned list to the field.
        ArrayList<BookConferencePOJO> arrayList = new ArrayList<>();
        try {
            JSONObject mainObj = new JSONObject(jsonResponse);
            JSONArray jsonArray = mainObj.getJSONArray("myBookings");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String bookingId = jsonObj.getString("bookingId");
                String campusId = jsonObj.getString("campusId");
                String conferenceRoom = jsonObj.getString("confRoomName");
                String conferenceId = jsonObj.getString("confId");
                String buildingName = jsonObj.getString("buildingName");
                String floorName = jsonObj.getString("floorName");
                String fromTime = jsonObj.getString("fromTime");
                String toTime = jsonObj.getString("toTime");
                String capacity = jsonObj.getString("capacity");
                String bookingCapacity = jsonObj.getString("bookingCapacity");
                String location = jsonObj.getString("location");
                String fromTiming = jsonObj.getString("fromTime");
                String toTiming = jsonObj.getString("toTime");

                String actualStartTime = jsonObj.getString("actualStartTime");
                String actualEndTime = jsonObj.getString("actualEndTime");
                String status = jsonObj.getString("status");

                String coordinates = null;
                // A JSON null leaves coordinates null, which hides Navigate in the popup.
                // Otherwise only the part before the first ';' is kept, e.g. "120,45;130,50" gives
                // "120,45".
                if (!jsonObj.isNull("coordinates")) {
                    String[] coord = jsonObj.getString("coordinates").split(";");
                    coordinates = coord[0];
                }

                BookConferencePOJO pojo = new BookConferencePOJO();

                JSONArray facilitiesJsonArray = jsonObj.getJSONArray("facilities");

                ArrayList<FacilitiesPOJO> facilitiesList = new ArrayList<>();

                // Both times must match dd/MM/yyyy HH:mm:ss. The day, month and year come from the
                // start date, and the month comes from Calendar's 0-based field before DateUtils
                // converts it.
                Date startDate = DateUtils.convertStringToDate(fromTiming, "dd/MM/yyyy HH:mm:ss");
                Date endDate = DateUtils.convertStringToDate(toTiming, "dd/MM/yyyy HH:mm:ss");

                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);

                String date = String.valueOf(cal.get(Calendar.DATE));
                String month = DateUtils.convertToMonthOfYear(cal.get(Calendar.MONTH));
                String year = String.valueOf(cal.get(Calendar.YEAR));
                // In that format, index 11 starts HH:mm:ss, so the result reads like "10:00:00 To
                // 11:00:00".
                String time = fromTiming.substring(11) + " To "
                        + toTiming.substring(11);
                for (int j = 0; j < facilitiesJsonArray.length(); j++) {
                    JSONObject facilitiesJsonObject = facilitiesJsonArray.getJSONObject(j);

                    String id = facilitiesJsonObject.getString("id");
                    String emailId = facilitiesJsonObject.getString("emailId");
                    String phno = facilitiesJsonObject.getString("phno");
                    String aditionalFacility = facilitiesJsonObject.getString("aditionalFacility");

                    // Only entries marked "N" are kept, so the support dialog lists just those
                    // facilities.
                    if (aditionalFacility.equals("N")) {
                        String facilityName = facilitiesJsonObject.getString("facilityName");
                        String facImagePath = facilitiesJsonObject.getString("facImagePath");
                        FacilitiesPOJO facilitiesPojo = new FacilitiesPOJO();
                        facilitiesPojo.setFacilityName(facilityName);
                        facilitiesPojo.setIsAdditionalFacility(false);
                        facilitiesPojo.setFacilityId(id);
                        // This second setFacilityName replaces the raw name with the camel-cased
                        // one; popUpSupport applies CamelCase again when building its labels.
                        facilitiesPojo.setFacilityName(CamelCase.toCamelCase(facilityName));
                        facilitiesPojo.setEmailId(emailId);
                        facilitiesPojo.setFacImagePath(facImagePath);

                        facilitiesList.add(facilitiesPojo);
                    }
                }

                pojo.setConferenceRoom(conferenceRoom);
                pojo.setConferenceId(conferenceId);
                pojo.setBuildingName(buildingName);
                pojo.setFloorName(floorName);
                pojo.setBookingId(bookingId);
                pojo.setCampusId(campusId);
                pojo.setCapacity(capacity);
                pojo.setFacilitiesList(facilitiesList);
                pojo.setLocation(location);
                pojo.setDate(date);
                pojo.setMonth(month);
                pojo.setYear(year);
                pojo.setTime(time);
                pojo.setFromTime(fromTiming);
                pojo.setToTime(toTiming);
                pojo.setConferenceCoordinates(coordinates);
                pojo.setActualStartTime(actualStartTime);
                pojo.setActualEndTime(actualEndTime);

                // The first ten characters of the end time, dd/MM/yyyy, are stored for
                // extendBooking to prefix the picked time.
                pojo.setGetTodate(toTiming.substring(0, 10));
                pojo.setBooking_status(status);
                pojo.setBookingCapacity(bookingCapacity);
                // Only "Scheduled" and "InProgress" bookings are listed; every row is fully parsed
                // before this filter drops it.
                if (!status.equals("") && !status.equals("null")) {
                    if (status.equals("Scheduled") || status.equals("InProgress")) {

                        arrayList.add(pojo);
                    }
                }

            }

        } catch (Exception e) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                String bookingStatus = jsonObject.getString("bookingStatus");
            } catch (Exception ee) {

            }

        }

        // If parsing stops partway, the rows added before the failing entry are still returned; a
        // body with no myBookings array gives an empty list, which the caller shows as not
        // available.
        return arrayList;
    }

    /**
     * For 13:05, HOUR is 1, MINUTE is 5 and AM_PM is 1 (PM); at noon HOUR is 0. The three values
     * go to DateUtils.time12HoursFormat.
     */
    private String getTime(Calendar calendar) {
        int h = calendar.get(Calendar.HOUR);
        int m = calendar.get(Calendar.MINUTE);
        int a = calendar.get(Calendar.AM_PM);
        return DateUtils.time12HoursFormat(h, m, a);
    }

    /**
     * Time picker whose chosen time is passed to the callback set through setCallback.
     */
    public static class TimePickerFragment extends DialogFragment {
        TimeCallback timeCallback;

        public void setCallback(TimeCallback callback) {
            this.timeCallback = callback;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The starting values come from this fixed zone, whatever the device's zone is.
            c.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            // The dialog is built in 24-hour mode, so hourOfDay runs from 0 to 23, matching the
            // bare hour in getToTime.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it

            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), R.style.CalendarDialogTheme,
                    new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // The time is forwarded only while the picker view is on screen, with
                            // seconds always 0.
                            if (view.isShown()) {
                                timeCallback.populateSetTime(view, hourOfDay, minute, 0);
                            }
                        }
                    }, hour, minute, true);
            timePickerDialog.show();

            return timePickerDialog;
        }
    }
}
