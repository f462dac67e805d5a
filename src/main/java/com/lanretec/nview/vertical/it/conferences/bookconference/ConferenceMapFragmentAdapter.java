/*
 * Shows each BookConferencePOJO as a card with its campus, building and floor path and its count
 * of available rooms, and reports taps to a single click listener. The listener lives in a static
 * field, so it is shared by every instance of this adapter, and the last setOnItemClickListener
 * call wins. The list is kept by reference: addItem and deleteItem change the caller's list and
 * then notify the RecyclerView.
 */
package com.lanretec.nview.vertical.it.conferences.bookconference;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.BookConferencePOJO;

import java.util.ArrayList;

public class ConferenceMapFragmentAdapter extends RecyclerView.Adapter<ConferenceMapFragmentAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<BookConferencePOJO> mDataset;
    /**
     * Must be set before any row is tapped, because onClick calls it directly.
     */
    private static MyClickListener myClickListener;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView locationTV,availableCountTV;
        CardView mapCardView;
        public DataObjectHolder(View itemView) {
            super(itemView);
            locationTV = (TextView) itemView.findViewById(R.id.customMapFragmentLocationTextView);
            availableCountTV= (TextView) itemView.findViewById(R.id.customMapFragmentCountTextView);
            mapCardView= (CardView) itemView.findViewById(R.id.card_view_map_view);
            // Both the whole row and its card send clicks to the same holder, so the View passed
            // on tells the listener which one was tapped.
            itemView.setOnClickListener(this);
            mapCardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the row's adapter position at the moment of the tap, not the
            // position it had when it was bound.
            myClickListener.onItemClick(getPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        ConferenceMapFragmentAdapter.myClickListener = myClickListener;
    }

    public ConferenceMapFragmentAdapter(ArrayList<BookConferencePOJO> mDataset) {
        this.mDataset = mDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_map_view, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // For campus A, building B and floor 3 the row reads "A -> B -> 3".
        String locationData = mDataset.get(position).getCampusName()+" -> "
                +mDataset.get(position).getBuildingName()+" -> "+mDataset.get(position).getFloorName();
        String availableRoomsCount = "Available Rooms : "+mDataset.get(position).getCount();
        holder.locationTV.setText(locationData);
        holder.availableCountTV.setText(availableRoomsCount);
    }

    public void addItem(BookConferencePOJO dataObj, int index) {
        // The item is always appended at the end of the list, while index is only used for the
        // insert notification.
        mDataset.add(dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        // Removes by position and notifies that same position, so only that row is animated out.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
