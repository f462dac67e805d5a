/*
 * Lists the floors held in AvailableRoomsActivity.mapViewList using ConferenceMapFragmentAdapter,
 * and hands taps on a card to the static mapViewFragment's onItemClick along with the row
 * position. onCreateView builds the adapter, and onResume attaches the click listener afterwards.
 * The adapter shares the activity's list, so it always shows that list's current contents.
 * mapViewFragment has to be assigned before any card is tapped.
 */
package com.lanretec.nview.vertical.it.conferences.bookconference;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanretec.nview.R;

public class ConferenceRecyclerFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Context mContext;
    /**
     * Static, so every instance of this fragment sends taps to the same map fragment.
     */
    public static ConferenceMapFragment mapViewFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conference_recyclerview, container, false);
        mContext=getActivity();
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragmentMapViewRecyclerView);
        // Row size does not depend on the adapter's contents, so the RecyclerView can skip
        // re-measuring itself when items change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ConferenceMapFragmentAdapter(AvailableRoomsActivity.mapViewList);
        mRecyclerView.setAdapter(mAdapter);
        return rootView;

    }

    @Override
    public void onResume() {
        // mAdapter exists by this point because onCreateView runs first. The adapter's listener is
        // static, so this also replaces any listener set by another instance.
        super.onResume();
        ((ConferenceMapFragmentAdapter) mAdapter)
                .setOnItemClickListener(new ConferenceMapFragmentAdapter
                        .MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        // Only taps on the card are handled; a tap elsewhere on the row has a
                        // different id and is ignored.
                        switch (v.getId()) {
                            case R.id.card_view_map_view:
                                mapViewFragment.onItemClick(position);
                                break;
                        }

                    }
                });
    }


}
