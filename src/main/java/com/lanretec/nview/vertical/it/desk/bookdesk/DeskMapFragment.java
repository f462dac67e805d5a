/*
 * Hosts the map side of desk booking and swaps child fragments into its R.id.output container.
 * With more than one entry in AvailableDeskActivity.mapViewList it shows DeskRecyclerFragment,
 * otherwise DeskWebFragment. A card tap in the recycler comes back through onItemClick and opens
 * DeskFloorFragment.
 */
package com.lanretec.nview.vertical.it.desk.bookdesk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.DeskBookingPOJO;

import java.util.ArrayList;

public class DeskMapFragment extends Fragment{
    private String TAG = DeskMapFragment.class.getSimpleName();
    private Context mContext;
    private ArrayList<DeskBookingPOJO> mapViewList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_view, container, false);
        mContext = getActivity();
        // Set before the child is added so DeskRecyclerFragment's click listener can call back
        // into this instance.
        DeskRecyclerFragment.mapViewFragment = this;
        mapViewList = AvailableDeskActivity.mapViewList;
        // Two or more entries give the list; zero or one loads the web page directly.
        if(mapViewList.size()>1) {
            switchContent(R.id.output, new DeskRecyclerFragment());
        }else {
            switchContent(R.id.output,new DeskWebFragment());
        }
        return rootView;
    }

    public void onItemClick(int itemPosition) {
        DeskFloorFragment fragment = new DeskFloorFragment();
        // The tapped position reaches the floor fragment through a static field, set before the
        // fragment is shown.
        DeskFloorFragment.position = itemPosition;
        switchContent(R.id.output,fragment);
    }

    public void switchContent(int id, Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(id, fragment);
        transaction.commit();
    }
}
