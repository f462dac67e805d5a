/*
 * Shows in a list only the desks whose status is AVAILABLE, taken from the hosting activity's
 * intent, with the booking time range above it. It reads the facilities, from and to times and the
 * full desk list from the intent extras, filters the list and hands the result, with the times and
 * facilities, to DeskListAdapter, which runs the booking.
 */
package com.lanretec.nview.vertical.it.desk.bookdesk;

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
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.DeskBookingPOJO;

import java.util.ArrayList;
import java.util.Locale;

public class DeskListFragment extends Fragment {

    private String TAG = DeskListFragment.class.getSimpleName();
    private ListView mListView;
    private TextView timeText;
    final static private String AVAILABLE = "AVAILABLE";
    final static private String BOOKED = "BOOKED";
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);
        mListView = (ListView) rootView.findViewById(R.id.bookConferenceRoomListView);
        timeText = (TextView) rootView.findViewById(R.id.timetextView);
        mContext = getActivity();
        try {
            String getFacility = getActivity().getIntent().getStringExtra("facilities");
            final String getFromTime = getActivity().getIntent().getStringExtra("fromTime");
            final String getToTime = getActivity().getIntent().getStringExtra("toTime");
            // Drops the first ten characters of each time string; a string shorter than ten
            // characters, or a missing extra, throws and is caught below.
            final String time = getFromTime.substring(10) + " To " + getToTime.substring(10);
            timeText.setText(time);

            //Getting a list of all desks
            final ArrayList<DeskBookingPOJO> allList = (ArrayList<DeskBookingPOJO>) getActivity().getIntent().getExtras().
                    getSerializable("preferredFloors");
            // A separate list is built, so the list from the intent still holds every desk.
            final ArrayList<DeskBookingPOJO> arrayList = new ArrayList<>();
            for (DeskBookingPOJO setter : allList) {
                // Status is trimmed and upper-cased in English whatever the device's language, so
                // " available " also matches.
                if (setter.getDeskStatus().trim().toUpperCase(Locale.ENGLISH).equals(AVAILABLE)) {
                    arrayList.add(setter);
                }
            }
            // With no available desk the toast is shown, but an adapter over the empty list is
            // still set.
            if (arrayList.size() == 0) {
                ToastMessage.show(mContext, Constants.DESK_NOT_AVAILABLE);
            }

            // Set the adapter
            DeskListAdapter adapter = new DeskListAdapter(mContext, arrayList, getFromTime, getToTime, getFacility);
            mListView.setAdapter(adapter);
        } catch (Exception er) {
            Log.d(TAG, er.toString());
            ToastMessage.show(mContext, Constants.DESK_NOT_AVAILABLE);
        }
        return rootView;
    }
}
