/*
 * Shows past desk bookings in RecyclerView rows inflated from the history layout. The data
 * handling matches the booking adapter, but there are no facility icons. The adapter holds the
 * caller's list by reference; addItem and deleteItem change it and report the matching position to
 * the RecyclerView. Each row registers a click handler whose body is empty.
 */
package com.lanretec.nview.vertical.it.desk.tabs;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.DeskBookingPOJO;

import java.util.ArrayList;

public class DeskHistoryAdapter extends RecyclerView.Adapter<DeskHistoryAdapter.DataObjectHolder> {

    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private ArrayList<DeskBookingPOJO> mDataset;
    /**
     * The field is static, so a listener set through any instance is shared by all of them.
     */
    private static MyClickListener myClickListener;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }


    /**
     * Every row view is looked up once when the holder is created, so binding does no view
     * lookups.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView headerRoomName, buildingName, floorName,
                date, year, conferenceRoomName, capacity, timings, status, actualstarttimeHistoryTV, actualEndtimeHistoryTV, bookings_statusTV;

        public DataObjectHolder(View itemView) {
            super(itemView);


            headerRoomName = (TextView) itemView.findViewById(R.id.fragmentHistoryHeaderRoomTextView);
            buildingName = (TextView) itemView.findViewById(R.id.fragmentHistoryBuildingTextView);
            floorName = (TextView) itemView.findViewById(R.id.fragmentHistoryFloorTextView);
            date = (TextView) itemView.findViewById(R.id.fragmentHistoryDateTextView);
            year = (TextView) itemView.findViewById(R.id.fragmentHistoryYearTextView);
            conferenceRoomName = (TextView) itemView.findViewById(R.id.fragmentHistoryRoomTextView);
            capacity = (TextView) itemView.findViewById(R.id.fragmentHistoryCapacityTextView);
            timings = (TextView) itemView.findViewById(R.id.fragmentHistoryTimeTextView);
            status = (TextView) itemView.findViewById(R.id.fragmentHistoryStatusTextView);
            actualstarttimeHistoryTV = (TextView) itemView.findViewById(R.id.actualstarttimeHistory);
            actualEndtimeHistoryTV = (TextView) itemView.findViewById(R.id.actualendtime);
            bookings_statusTV = (TextView) itemView.findViewById(R.id.bookings_status);
            // Setting a listener makes the row clickable even though the handler does nothing.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // History items do nothing on click.
        }
    }

    public DeskHistoryAdapter(ArrayList<DeskBookingPOJO> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DeskHistoryAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView, while parent
        // still provides the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_history, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DeskHistoryAdapter.DataObjectHolder holder, int position) {
        holder.headerRoomName.setText(mDataset.get(position).getDeskName());
        holder.buildingName.setText(mDataset.get(position).getBuildingName());
        holder.floorName.setText(mDataset.get(position).getFloorName());
        holder.conferenceRoomName.setText(mDataset.get(position).getDeskName());
        holder.capacity.setVisibility(View.GONE);

        // The date and the month are joined with a single space, so a date of "7" becomes "7 "
        // followed by the month text.
        holder.date.setText(mDataset.get(position).getDate() + " " + mDataset.get(position).getMonth());
        holder.year.setText(mDataset.get(position).getYear());
        holder.timings.setText(mDataset.get(position).getTime());
        // A missing value comes as the literal text "null" and becomes a dash. Otherwise
        // substring(11) removes the 10-character dd/MM/yyyy part and its space, which leaves the
        // time. A value shorter than 11 characters would throw.
        if (!mDataset.get(position).getActualStartTime().equals("null")) {
            holder.actualstarttimeHistoryTV.setText(": " + mDataset.get(position).getActualStartTime().substring(11));
        } else {
            holder.actualstarttimeHistoryTV.setText(":  -");
        }
        if (!mDataset.get(position).getActualEndTime().equals("null")) {
            holder.actualEndtimeHistoryTV.setText(": " + mDataset.get(position).getActualEndTime().substring(11));
        } else {
            holder.actualEndtimeHistoryTV.setText(":  -");
        }
        // The status is shown whole with the ": " prefix, and the text "null" becomes a dash.
        if (!mDataset.get(position).getBooking_status().equals("null")) {
            holder.bookings_statusTV.setText(": " + mDataset.get(position).getBooking_status());
        } else {
            holder.bookings_statusTV.setText(":  -");
        }
    }

    /**
     * index must be between 0 and size. The notification has to follow the list change so that
     * RecyclerView positions match mDataset.
     */
    public void addItem(DeskBookingPOJO dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * index must be between 0 and size minus 1, or ArrayList.remove throws before the RecyclerView
     * is notified.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * Callback signature taking the clicked position and view.
     */
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

}
