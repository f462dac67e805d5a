/*
 * Builds the room-list tab. It reads the booking form values from the hosting activity's intent,
 * keeps only the rooms whose status reads AVAILABLE in the static
 * AvailableRoomsActivity.checkAvailabilityList, and hands those rooms with the form values to
 * ConferenceListAdapter for display and booking.
 */
package com.lanretec.nview.vertical.it.conferences.bookconference;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.BookConferencePOJO;
import com.lanretec.nview.vertical.common.Constants;

import java.util.ArrayList;
import java.util.Locale;

public class ConferenceListFragment extends Fragment {


    private Context mContext;
    private String TAG = "ConferenceListFragment";

    private String getFacility, subject, capacity, getAdditionalFacility;
    private String meetingName;


    private ListView mListView;
    private TextView timeText;

    private static final String AVAILABLE = "AVAILABLE";
    private static final String BOOKED = "BOOKED";

    public ConferenceListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);

        mListView = (ListView) view.findViewById(R.id.bookConferenceRoomListView);
        timeText = (TextView) view.findViewById(R.id.timetextView);

        mContext = getActivity();

        // A missing extra or a null list throws here. The exception is logged and the user told
        // that no rooms are available; the time text may stay unset.
        try {

            getFacility = getActivity().getIntent().getStringExtra("facilities");
            getAdditionalFacility = getActivity().getIntent().getStringExtra("additionalFacilities");
            Log.e("RAV", "getAdditionalFacility : " + getAdditionalFacility);
            subject = getActivity().getIntent().getStringExtra("subject");
            capacity = getActivity().getIntent().getStringExtra("capacity");
            meetingName = getActivity().getIntent().getStringExtra("meetingName");

            // Keeps each time from index 10 onward and joins the two with " To ". A value shorter
            // than ten characters throws and lands in the catch.
            String fromToTime = getActivity().getIntent().getStringExtra("fromTime").substring(10) + " To " + getActivity().getIntent().getStringExtra("toTime").substring(10);
            String meetingDate = getActivity().getIntent().getStringExtra("meetingDate");

            timeText.setText(fromToTime);


            // Read from a static field of AvailableRoomsActivity rather than from arguments, so it
            // reflects whatever that activity last stored there. A null list throws into the
            // catch.
            ArrayList<BookConferencePOJO> checkAvailabilityList = AvailableRoomsActivity.checkAvailabilityList;


            ArrayList<BookConferencePOJO> list = new ArrayList<>();
            for (BookConferencePOJO pojo : checkAvailabilityList) {

                // The match ignores case and surrounding spaces, so " available " is kept. A null
                // status throws.
                if (pojo.getConferenceStatus().toUpperCase(Locale.ENGLISH).trim().equals(AVAILABLE)) {
                    list.add(pojo);
                }

            }

            // An empty result still gets an adapter after the message, so the list shows no rows.
            if (list.size() == 0) {
                ToastMessage.show(mContext, Constants.CONFERENCE_ROOM_NOT_AVAILABLE);
            }

            // The adapter receives the trimmed time range, which later also appears on the invite
            // screen.
            ConferenceListAdapter adapter = new ConferenceListAdapter(mContext, list, getFacility, getAdditionalFacility, subject, capacity, fromToTime, meetingDate, meetingName);
            mListView.setAdapter(adapter);

        } catch (Exception e) {
            Log.d(TAG, e.toString());
            ToastMessage.show(mContext, Constants.CONFERENCE_ROOM_NOT_AVAILABLE);
        }

        return view;
    }

}
