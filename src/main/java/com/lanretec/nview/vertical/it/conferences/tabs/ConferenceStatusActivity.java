/*
 * Lists the bookings from the intent and raises a support ticket for one of them. Tapping a row
 * opens a dialog for an issue description. Send stores the booking and the text in fields, checks
 * connectivity and pings, and processFinish then starts RaiseTicketTask with the server's base
 * address. The task sends the room's id, the facility from the intent and the saved token, and
 * reports the outcome as a toast. The task reads chosen and description only when it runs, so they
 * must be set before the ping.
 */
package com.lanretec.nview.vertical.it.conferences.tabs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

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
import com.lanretec.nview.vertical.common.PingSynchronize;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The bookings that use the facility chosen on the support screen (extras myBookings, facility,
 * supportEmailId). Choosing one raises a support ticket for that facility in its room.
 */
public class ConferenceStatusActivity extends AppCompatActivity implements AsyncResponse {

    private String TAG = ConferenceStatusActivity.class.getSimpleName();
    private Context mContext;
    /**
     * The list's rows follow this list's order, so a click position indexes straight into it.
     */
    private ArrayList<BookConferencePOJO> myBookings;
    /**
     * Set only when Send is pressed; the ticket task reads these fields when it runs.
     */
    private BookConferencePOJO chosen;
    private String facility, description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.service_support);
        // The support address from the extras shows as the toolbar subtitle.
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("supportEmailId"));
        mContext = this;

        myBookings = (ArrayList<BookConferencePOJO>) getIntent().getSerializableExtra("myBookings");
        facility = getIntent().getStringExtra("facility");
        ArrayList<String> rows = new ArrayList<>();
        for (BookConferencePOJO booking : myBookings) {
            // Each row shows room, building and floor, then the time window on a second line.
            rows.add(booking.getConferenceRoom() + ", " + booking.getBuildingName() + ", " + booking.getFloorName()
                    + "\n" + booking.getFromTime() + " To " + booking.getToTime());
        }
        ListView list = (ListView) findViewById(R.id.conferenceStatusListView);
        list.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askForIssue(myBookings.get(position));
            }
        });
    }

    private void askForIssue(final BookConferencePOJO booking) {
        // Final so the Send handler can read its text; an empty description is still sent.
        final EditText issue = new EditText(mContext);
        issue.setHint("Issue description");
        // Cancel only closes the dialog; only Send stores the booking and starts a request.
        new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                .setTitle("Service Support")
                .setMessage(booking.getConferenceRoom())
                .setView(issue)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosen = booking;
                        description = issue.getText().toString();
                        if (MobileConnectivity.checkConnection(mContext)) {
                            PingSynchronize pingSynchronize = new PingSynchronize(mContext);
                            pingSynchronize.delegate = ConferenceStatusActivity.this;
                            pingSynchronize.execute();
                        } else {
                            MobileConnectivity.InternetFailrePOpUp(mContext);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void processFinish(String baseUrl) {
        new RaiseTicketTask().execute(baseUrl);
    }

    private class RaiseTicketTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            try {
                String token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.TOKEN);
                // The subject is fixed, the room is identified by its conference id, and the
                // facility comes from the intent.
                return CommonParse.parseResponse(ServiceCall.initializeClient(params[0] + Constants.RAISE_TICKET,
                        new String[]{"subject", "description", "tblcrId", "issuesWithFacilites", "token"},
                        new String[]{"Connection problem", description, chosen.getConferenceId(), facility, token}));
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                // Status "1" is success and another status shows the server's errMsg; a null
                // result from a failed call, or a body that fails to parse, shows the generic
                // failure.
                if (result != null && result[0].equals("1")) {
                    ToastMessage.show(mContext, Constants.MAIL_SUCCESSFULLY_SEND);
                } else if (result != null) {
                    ToastMessage.show(mContext, new JSONObject(result[1]).getString("errMsg"));
                } else {
                    ToastMessage.show(mContext, Constants.REQUEST_CANNOT_SEND);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                ToastMessage.show(mContext, Constants.REQUEST_CANNOT_SEND);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
