/*
 * Binds a DeskBookingPOJO list to cards that show the campus, building and floor path and the
 * count from getCount. Each holder forwards taps on its whole row and on its card to one listener
 * kept in a static field. The listener gets the adapter position and the tapped view, so the
 * receiver can tell the two apart.
 */
package com.lanretec.nview.vertical.it.desk.bookdesk;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.DeskBookingPOJO;

import java.util.ArrayList;

public class DeskMapFragmentAdapter  extends RecyclerView.Adapter<DeskMapFragmentAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<DeskBookingPOJO> mDataset;
    /**
     * Static, so every adapter instance shares the listener set last, and it has to be set before
     * any row is tapped.
     */
    private static MyClickListener myClickListener;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView locationTV;
        TextView availableCountTV;
        CardView mapCardView;
        public DataObjectHolder(View itemView) {
            super(itemView);
            locationTV = (TextView) itemView.findViewById(R.id.customMapFragmentLocationTextView);
            availableCountTV = (TextView) itemView.findViewById(R.id.customMapFragmentCountTextView);
            mapCardView = (CardView) itemView.findViewById(R.id.card_view_map_view);
            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
            // Both the row and its card report clicks, so a tap on the card reaches onClick with
            // the card as the view.
            mapCardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myClickListener.onItemClick(getPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        DeskMapFragmentAdapter.myClickListener = myClickListener;
    }

    public DeskMapFragmentAdapter(ArrayList<DeskBookingPOJO> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_map_view, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // For campus C, building B and floor F the line reads "C -> B -> F".
        final String capacity = mDataset.get(position).getCampusName() + " -> "+ mDataset.get(position).getBuildingName() + " -> " + mDataset.get(position).getFloorName();
        final String available = "Available Rooms : " + mDataset.get(position).getCount();
        holder.locationTV.setText(capacity);
        holder.availableCountTV.setText(available);
    }

    public void addItem(DeskBookingPOJO dataObj, int index) {
        // The object is always appended at the end of the list; index is used only for the
        // insertion notice.
        mDataset.add(dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        // Removing by index shifts every later entry down by one.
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
