/*
 * Shows the available conference rooms as a single-choice list and books the room the user
 * confirms. Ticking a row's check box opens a confirmation dialog. Pressing Book copies that row's
 * room id and times into fields, parses the start time into day-of-week and day-of-month text, and
 * calls BookConference, which checks the network and starts a ping whose processFinish callback
 * hands the server base URL to BookConferenceTask. That task posts the booking in the background,
 * stores the returned booking id through populateJSON, and then chains the success dialog into the
 * invite dialog, which opens the attendee screen from the same fields. The stages share adapter
 * fields rather than passing values, so each one reads whatever the latest Book press wrote.
 */
package com.lanretec.nview.vertical.it.conferences.bookconference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.DateUtils;
import com.lanretec.nview.utils.KillTopActivity;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.BookConferencePOJO;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.FacilitiesPOJO;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;
import com.lanretec.nview.vertical.it.invitecalendar.InviteAttendeesActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ConferenceListAdapter extends BaseAdapter implements AsyncResponse {

    private ArrayList<BookConferencePOJO> arraylist;
    private Context mContext;
    private String TAG = "ConferenceListAdapter";
    private LayoutInflater inflater;
    /**
     * Index of the row whose check box is shown ticked, with -1 meaning none. getView ticks only
     * this row, so at most one room looks selected. It is reset to -1 on Cancel, on unticking, and
     * when the booking request throws.
     */
    private int selectedPosition = -1;
    /**
     * Holds the row most recently bound in getView. Each call overwrites it, so it only means
     * something inside a single getView call.
     */
    private ViewHolder holder = null;

    /**
     * Read once from shared preferences in the constructor and sent with the requests below.
     */
    private String token, macAddress;
    private String getAdditionalFacility, meetingNameET;


    /**
     * Filled from the chosen row when Book is pressed and read later by the background task and
     * the invite dialog. A second booking overwrites these values. bookingId holds the last
     * answer's booking id, or null when that save did not succeed.
     */
    private String getConferenceId, getDateToTime, getDateFromTime, getFacility, subject, capacity, fromToTime, meetingDate, location, bookingId = null;
    /**
     * Derived in the Book handler from the row's start time. If parsing fails they keep their
     * previous values, which are null on the first booking.
     */
    private String dtStart, dtEnd, dateOfMonth, dayOfWeek;
    /**
     * Last URL and raw answer of the mail-address request, written from MailAddressTask's
     * background thread.
     */
    private String result, URL;

    /**
     * The list is stored by reference, so changes made to it elsewhere show after
     * notifyDataSetChanged. The form values are kept here and sent unchanged with the booking
     * request.
     */
    public ConferenceListAdapter(Context context, ArrayList<BookConferencePOJO> list, String getFacility, String getAdditionalFacility, String subject, String capacity, String fromToTime, String meetingDate, String meetingName) {

        this.arraylist = list;
        this.mContext = context;
        this.getFacility = getFacility;
        this.getAdditionalFacility = getAdditionalFacility;
        this.subject = subject;
        this.capacity = capacity;
        this.fromToTime = fromToTime;
        this.meetingDate = meetingDate;
        this.meetingNameET = meetingName;

        inflater = LayoutInflater.from(context);

        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_TOKEN);
        macAddress = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_MAC_ADDRESS);

    }

    @Override
    public int getCount() {
        return arraylist.size();
    }

    @Override
    public Object getItem(int position) {
        return arraylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a room if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated and its views are looked up only when nothing is recycled. A recycled
        // row gets back the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_book_conference, null);

            holder = new ViewHolder();

            holder.checkBoxRoom = (CheckBox) convertView.findViewById(R.id.bookConferenceRoomCheckBox);
            holder.cardView = (CardView) convertView.findViewById(R.id.bookingCardView);
            holder.hierarchy = (TextView) convertView.findViewById(R.id.bookConferenceRoomHierarchyTextView);

            holder.capacity = (TextView) convertView.findViewById(R.id.bookConferenceRoomCapacityTextView);
            holder.nofacilities = (TextView) convertView.findViewById(R.id.bookConferenceRoomnofacilities);

            holder.audio = (ImageView) convertView.findViewById(R.id.bookConferenceRoomHierarchyAudioImageView);
            holder.video = (ImageView) convertView.findViewById(R.id.bookConferenceRoomHierarchyVideoImageView);
            holder.whiteBoard = (ImageView) convertView.findViewById(R.id.bookConferenceRoomHierarchyWhiteBoardImageView);
            holder.wifi = (ImageView) convertView.findViewById(R.id.bookConferenceRoomHierarchyWifiImageView);
            holder.projector = (ImageView) convertView.findViewById(R.id.bookConferenceRoomHierarchyProjectorImageView);


            holder.faclities_list = (RecyclerView) convertView.findViewById(R.id.conference_facilities_list);
            // The facility icons scroll horizontally inside the row.
            holder.faclities_list.setHasFixedSize(true);
            holder.mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            holder.faclities_list.setLayoutManager(holder.mLayoutManager);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.checkBoxRoom.setText(arraylist.get(position).getConferenceRoom());

        // Builds the path text, for example building A, floor 2 and room R1 give "A -> 2 -> R1".
        holder.hierarchy.setText(arraylist.get(position).getBuildingName() + " -> " + arraylist.get(position).getFloorName() + " -> " + arraylist.get(position).getConferenceRoom());
        holder.capacity.setText(arraylist.get(position).getCapacity());

        // An empty facility list hides the recycler and shows the no-facilities text instead. The
        // list itself must not be null, or size() throws.
        if (arraylist.get(position).getFacilitiesList().size() > 0) {
            holder.faclities_list.setVisibility(View.VISIBLE);
            holder.nofacilities.setVisibility(View.GONE);
        } else {
            holder.faclities_list.setVisibility(View.GONE);
            holder.nofacilities.setVisibility(View.VISIBLE);
        }


        holder.facilityList = arraylist.get(position).getFacilitiesList();

        // A new inner adapter is built on every bind, so a recycled row never keeps the previous
        // room's facilities.
        holder.facilitiesAdapter = new ConferenceBookingsFacilitiesAdapter(mContext, holder.facilityList);

        holder.faclities_list.setAdapter(holder.facilitiesAdapter);

        // The tick is set on every bind from selectedPosition, because a recycled check box keeps
        // the state of the row it last showed.
        if (position == selectedPosition) {
            holder.checkBoxRoom.setChecked(true);
        } else {
            holder.checkBoxRoom.setChecked(false);
        }


        // The listener is replaced on each bind so that it captures this row's position.
        holder.checkBoxRoom.setOnClickListener(onStateChangedListener(holder.checkBoxRoom, position));

        return convertView;
    }

    // Called with the server base URL once the ping finishes
    @Override
    public void processFinish(String output) {
        // A new task is created for every call, because an AsyncTask instance can be executed only
        // once.
        new BookConferenceTask().execute(output);
    }

    /**
     * Views of one row, kept in the row's tag so that findViewById runs only when the row is first
     * inflated.
     */
    private class ViewHolder {
        ArrayList<FacilitiesPOJO> facilityList = new ArrayList<>();

        ConferenceBookingsFacilitiesAdapter facilitiesAdapter;
        RecyclerView faclities_list;
        RecyclerView.LayoutManager mLayoutManager;

        CheckBox checkBoxRoom;
        CardView cardView;
        TextView hierarchy, capacity, nofacilities;
        ImageView audio, video, wifi, whiteBoard, projector;
    }


    /**
     * By the time onClick runs, the check box has already toggled, so isChecked reports the state
     * the user just chose.
     */
    private View.OnClickListener onStateChangedListener(final CheckBox checkBox, final int position) {

        return new View.OnClickListener() {
            public void onClick(View v) {

                if (checkBox.isChecked()) {

                    // The selection is recorded at once, so the notifyDataSetChanged below unticks
                    // any other row.
                    selectedPosition = position;


                    // The dialog is not cancelable, so the user must press Book or Cancel. show()
                    // does not block, so the notifyDataSetChanged at the end runs before either
                    // button is pressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                    builder.setMessage("Do you want to book this room?");
                    builder.setPositiveButton("Book", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The row is read again when Book is pressed, and its values are
                            // copied into fields that later stages read.
                            BookConferencePOJO pojo = arraylist.get(position);

                            getConferenceId = pojo.getConferenceId();
                            getDateFromTime = pojo.getFromTime();
                            getDateToTime = pojo.getToTime();
                            dialog.dismiss();

                            // Comma-joined text that is passed to the invite screen, for example
                            // "A, 2, R1".
                            location = pojo.getBuildingName() + ", " + pojo.getFloorName() + ", " + pojo.getConferenceRoom();


                            DateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                            Date dateFrom, dateTo;
                            try {
                                dateFrom = f.parse(getDateFromTime);
                                dateTo = f.parse(getDateToTime);

                                // hh gives the hour on a 12-hour clock and the pattern has no
                                // AM/PM marker, so 14:30 is written as 02:30.
                                DateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm");

                                dtStart = format.format(dateFrom);
                                dtEnd = format.format(dateTo);


                                Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(dateFrom.getTime());
                                int day_name = c.get(Calendar.DAY_OF_WEEK);
                                int date = c.get(Calendar.DAY_OF_MONTH);

                                dateOfMonth = String.valueOf(date);

                                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
                                // subtracting 1 gives 0 to 6. For example, a Monday gives 2 - 1 =
                                // 1, which DateUtils.convertToDayOfWeek turns into text.
                                int actual_day = day_name - 1;

                                dayOfWeek = DateUtils.convertToDayOfWeek(actual_day);


                            } catch (ParseException e) {
                                // A parse failure is only logged, and the booking still goes ahead
                                // with whatever the derived fields already held.
                                Logger.error(TAG, e);
                            }

                            // This only starts the connectivity check and the ping. The request
                            // itself is sent later from processFinish.
                            BookConference();

                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Cancel clears the selection and refreshes, so the ticked box is
                            // cleared again.
                            selectedPosition = -1;
                            notifyDataSetChanged();
                            dialog.dismiss();

                        }
                    });
                    builder.setCancelable(false);
                    builder.show();


                } else {
                    // Unticking only clears the selection and sends no request.
                    selectedPosition = -1;
                }
                notifyDataSetChanged();
            }
        };

    }


    /**
     * params[0] is the server base URL handed over by processFinish. The request runs off the main
     * thread, and the result is handled on it.
     */
    private class BookConferenceTask extends AsyncTask<String, Void, String[]> {

        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator stays up until onPostExecute cancels it.
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {

            String response[] = null;

            try {
                String URL = params[0];

                String serviceURL = URL + Constants.BOOK_CONFERENCE_ROOM;

                // Names and values are two parallel arrays matched by index, so any new parameter
                // must be added at the same place in both. The room and times come from the fields
                // the Book handler set.
                String result = ServiceCall.initializeClient(serviceURL, new String[]{"confId", "dateFromTime", "dateToTime", "macId", "userId", "facilities", "additionalFacilities", "subject", "noOfAttendees", "token", "meetingName", "bookingCapacity"},
                        new String[]{getConferenceId, getDateFromTime, getDateToTime, macAddress, "01", getFacility, getAdditionalFacility, subject, capacity, token, meetingNameET, capacity});

                // onPostExecute reads index 0 as the status, with "1" meaning success, and index 1
                // as a JSON body.
                response = CommonParse.parseResponse(result);
            } catch (Exception e) {
                Logger.error(TAG, e);
                // The null response left here makes onPostExecute show the connection-failed
                // message.
                selectedPosition = -1;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // The list is refreshed first, so a selection cleared in doInBackground unticks its
            // row.
            notifyDataSetChanged();
            CommonProgress.cancelProgress();


            try {

                if (result != null) {

                    // Any status other than "1" is treated as an error, and the body's errMsg is
                    // handed to SessionExpired.
                    if (result[0].equals("1")) {

                        // populateJSON returns null when "saveStatus" is not "Success".
                        String response = populateJSON(result[1]);
                        if (response != null) {
                            SuccussfullyBookedDialog();
                        } else {
                            Toast.makeText(mContext, "No Response, please try again.", Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        // An empty error object shows nothing. A missing errMsg throws and ends in
                        // the catch below.
                        JSONObject object = new JSONObject(result[1]);
                        if (object.length() > 0) {
                            String errorMsg = object.getString("errMsg");
                            MobileConnectivity.SessionExpired(mContext, errorMsg);
                        }

                    }


                } else {
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                // Any JSON failure in either branch ends with the same connection-failed message
                // as a null result.
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }

        }
    }


    /**
     * Shows the given URL and raw response in a dialog. Both buttons close it.
     */
    private void logout(String url, String response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
        builder.setMessage("url : " + url + "result : " + response);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.show();
    }


    /**
     * Without a connection, it shows the internet-failure popup and sends no booking. With one, it
     * starts PingSynchronize so that processFinish receives the base URL.
     */
    private void BookConference() {

        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize connectivity = new PingSynchronize(mContext);
            // The delegate is set before execute, so the ping has this adapter to report back to.
            connectivity.delegate = this;
            connectivity.execute();
        } else {
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }
    }


    /**
     * Returns the bookingId field. That field is set only when saveStatus equals "Success", and
     * is null otherwise; JSON errors are logged and swallowed.
     */
    private String populateJSON(String result) {

        // Cleared first, so a failed or malformed answer cannot leave an earlier booking's id
        // behind.
        bookingId = null;
        try {
            JSONObject object = new JSONObject(result);

            // A missing saveStatus or bookingId key throws, is logged, and leaves bookingId null.
            if (object.getString("saveStatus").equals("Success")) {
                bookingId = object.getString("bookingId");
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        return bookingId;


    }


    /**
     * Not cancelable, so OK is the only way on, and it leads straight to the invite question.
     */
    private void SuccussfullyBookedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
        builder.setMessage("Booking Successful.");

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                inviteDialog();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Yes opens InviteAttendeesActivity with the stored location, times, meeting date and booking
     * id. No returns to the dashboard through KillTopActivity.
     */
    private void inviteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
        builder.setMessage("Do you want to invite people for meeting?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The range is captured before fromToTime is rewritten, so the meetingTime extra
                // keeps the plain range. The field gains a prefix: with day text D and day of
                // month 5, "10:00 To 11:00" becomes "D, 5\n10:00 To 11:00". Each press prepends
                // the prefix again.
                String time = fromToTime;
                fromToTime = dayOfWeek + ", " + dateOfMonth + "\n" + fromToTime;

                // The dtStart and dtEnd extras carry the raw dd-MM-yyyy HH:mm:ss strings, not the
                // reformatted dtStart and dtEnd fields.
                mContext.startActivity(new Intent(mContext, InviteAttendeesActivity.class)
                        .putExtra("location", location)
                        .putExtra("dtStart", getDateFromTime)
                        .putExtra("dtEnd", getDateToTime)
                        .putExtra("meetingTime", time)
                        .putExtra("meetingDate", meetingDate)
                        .putExtra("bookingId", bookingId));
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                KillTopActivity.move(mContext, DashboardActivity.class);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Requests the invitation mail addresses with the session token, taking a base URL in
     * params[0]. On status "1" it opens the invite screen as inviteDialog does, but passes the
     * response body as "data" in place of a booking id.
     */
    private class MailAddressTask extends AsyncTask<String, Void, String[]> {

        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {

            String response[] = null;

            try {
                String domain = params[0];

                // Writes the adapter's URL field, not a local variable.
                URL = domain + Constants.INVITATION_MAIL_ADDRESS;

                result = ServiceCall.initializeClient(URL, new String[]{"token"},
                        new String[]{token});

                response = CommonParse.parseResponse(result);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            notifyDataSetChanged();
            CommonProgress.cancelProgress();


            try {

                if (result != null) {

                    if (result[0].equals("1")) {



                        // The same capture-then-prefix step as in inviteDialog, with the same
                        // effect on fromToTime.
                        String time = fromToTime;
                        fromToTime = dayOfWeek + ", " + dateOfMonth + "\n" + fromToTime;

                        mContext.startActivity(new Intent(mContext, InviteAttendeesActivity.class)
                                .putExtra("location", location)
                                .putExtra("dtStart", getDateFromTime)
                                .putExtra("dtEnd", getDateToTime)
                                .putExtra("meetingTime", time)
                                .putExtra("meetingDate", meetingDate)
                                .putExtra("data", result[1]));


                    } else {

                        // Error handling matches BookConferenceTask: an empty object shows
                        // nothing, and a missing errMsg throws into the catch.
                        JSONObject object = new JSONObject(result[1]);
                        if (object.length() > 0) {
                            String errorMsg = object.getString("errMsg");
                            MobileConnectivity.SessionExpired(mContext, errorMsg);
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
