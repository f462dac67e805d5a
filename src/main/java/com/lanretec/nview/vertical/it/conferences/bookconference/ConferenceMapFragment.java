/*
 * Hosts the map tab and fills its R.id.output container with a child screen. It shows
 * ConferenceRecyclerFragment when AvailableRoomsActivity.mapViewList has more than one entry and
 * ConferenceWebFragment otherwise, and onItemClick swaps in ConferenceFloorFragment.
 */
package com.lanretec.nview.vertical.it.conferences.bookconference;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.BookConferencePOJO;

import java.util.ArrayList;

public class ConferenceMapFragment extends Fragment {


    public ConferenceMapFragment() {
    }

    private Context mContext;
    private ArrayList<BookConferencePOJO> mapViewList;

    private String TAG = "ConferenceMapFragment";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_view, container, false);

        mContext = getActivity();

        // Stored in a static field of ConferenceRecyclerFragment before that fragment is created
        // below.
        ConferenceRecyclerFragment.mapViewFragment = this;

        mapViewList = AvailableRoomsActivity.mapViewList;

        // With exactly one entry, or none, the web fragment is shown. A null list throws.
        if (mapViewList.size() > 1)
            switchContent(R.id.output, new ConferenceRecyclerFragment());
        else
            switchContent(R.id.output, new ConferenceWebFragment());

        return view;
    }

    public void onItemClick(int mPosition) {
        ConferenceFloorFragment fragment = new ConferenceFloorFragment();
        // The position is handed over through a static field, set before the replace, rather than
        // through arguments.
        ConferenceFloorFragment.position = mPosition;
        switchContent(R.id.output, fragment);
    }

    public void switchContent(int id, Fragment fragment) {
        // Replaces whatever is in the container. commit runs asynchronously and adds no back-stack
        // entry, so Back does not return to the previous content.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(id, fragment);
        ft.commit();
    }

}
