/*
 * Lists the entries of AvailableDeskActivity.mapViewList through DeskMapFragmentAdapter and sends
 * card taps to the DeskMapFragment held in the static mapViewFragment, which has to be set before
 * this fragment is shown.
 */
package com.lanretec.nview.vertical.it.desk.bookdesk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanretec.nview.R;

public class DeskRecyclerFragment extends Fragment {

    private Context mContext;
    /**
     * Set by DeskMapFragment when it builds its view; every card tap is forwarded to it.
     */
    public static DeskMapFragment mapViewFragment;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_desk_recyclerview, container, false);
        mContext = getActivity();

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragmentMapViewRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is given the activity's static list itself, so it shows whatever that list
        // holds.
        mAdapter = new DeskMapFragmentAdapter(AvailableDeskActivity.mapViewList);
        mRecyclerView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        // The listener is set in onResume, after the adapter exists, and replaced on each resume
        // since the adapter keeps it in a static field.
        super.onResume();
        ((DeskMapFragmentAdapter) mAdapter).setOnItemClickListener(new DeskMapFragmentAdapter
                .MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Taps arrive from both the row and its card; only the card id opens the floor
                // view.
                if (v.getId() == R.id.card_view_map_view) {
                    mapViewFragment.onItemClick(position);
                }
            }
        });
    }
}
