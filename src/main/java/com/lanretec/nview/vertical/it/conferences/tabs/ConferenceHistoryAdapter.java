/*
 * Binds past conference bookings to rows of the custom_history layout in a RecyclerView. Each
 * holder looks up its text views once when it is created, and onBindViewHolder fills them from the
 * BookConferencePOJO at that position on every bind. addItem and deleteItem change the backing
 * list first and then notify the view of the one affected position. A click listener can be
 * registered; it is held in a static field shared by every instance of the adapter.
 */
package com.lanretec.nview.vertical.it.conferences.tabs;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.BookConferencePOJO;

import java.util.ArrayList;

public class ConferenceHistoryAdapter extends RecyclerView.Adapter<ConferenceHistoryAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Static, so a listener set through any instance replaces the one held for all instances.
     */
    private static MyClickListener myClickListener;
    /**
     * Held by reference, so the caller and addItem/deleteItem change the same list the adapter
     * reads.
     */
    private ArrayList<BookConferencePOJO> mDataset;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        ConferenceHistoryAdapter.myClickListener = myClickListener;
    }

    /**
     * Because the list is shared, changes the caller makes to it directly show up only after a
     * notify call on this adapter.
     */
    public ConferenceHistoryAdapter(ArrayList<BookConferencePOJO> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_history, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    /**
     * Reads the item at the given position fresh on each call. The actual start and end times keep
     * only the text from index 11 onward, so a 19-character value leaves its last 8 characters,
     * and a shorter-than-11 value throws. The text "null" is shown as a dash instead.
     */
    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        holder.headerRoomName.setText(mDataset.get(position).getConferenceRoom());
        holder.buildingName.setText(mDataset.get(position).getBuildingName());
        holder.floorName.setText(mDataset.get(position).getFloorName());
        holder.conferenceRoomName.setText(mDataset.get(position).getConferenceRoom());
        // A booking capacity that arrives as the literal text "null" is shown as 0; any other text
        // is shown as is.
        if(mDataset.get(position).getBookingCapacity().equals("null"))
            holder.capacity.setText("0");
        else
            holder.capacity.setText(mDataset.get(position).getBookingCapacity());
        // Joins the day and the month with a space, so day "12" gives "12 " followed by the month
        // text.
        holder.date.setText(mDataset.get(position).getDate() + " " + mDataset.get(position).getMonth());
        holder.year.setText(mDataset.get(position).getYear());
        holder.timings.setText(mDataset.get(position).getTime());
        //If ActualStartTime is null it will display - otherwise will set ActualStartTime
        if (!mDataset.get(position).getActualStartTime().equals("null"))
            holder.actualstarttimeHistoryTV.setText(": " + mDataset.get(position).getActualStartTime().substring(11));
        else
            holder.actualstarttimeHistoryTV.setText(":  -");
        //If ActualEndTime is null it will display - otherwise will set ActualEndTime
        if (!mDataset.get(position).getActualEndTime().equals("null"))
            holder.actualEndtimeHistoryTV.setText(": " + mDataset.get(position).getActualEndTime().substring(11));
        else
            holder.actualEndtimeHistoryTV.setText(":  -");

        //If Booking status is null it will display - otherwise will set Booking status
        if (!mDataset.get(position).getBooking_status().equals("null"))
            holder.bookings_statusTV.setText(": " +  mDataset.get(position).getBooking_status());
        else
            holder.bookings_statusTV.setText(":  -");

    }

    /**
     * index must lie in 0..size; inserting at 0 into a list of 3 moves the old rows to 1..3 before
     * the view is told about the new row.
     */
    public void addItem(BookConferencePOJO dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * index must lie in 0..size-1; otherwise remove throws before the view is notified.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list live, so it changes as soon as the list changes.
        return mDataset.size();
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView headerRoomName, buildingName, floorName, date, year, conferenceRoomName, capacity, timings, status;
        TextView actualstarttimeHistoryTV,actualEndtimeHistoryTV,bookings_statusTV;

        public DataObjectHolder(View itemView) {
            super(itemView);
            headerRoomName = ((TextView) itemView.findViewById(R.id.fragmentHistoryHeaderRoomTextView));
            buildingName = ((TextView) itemView.findViewById(R.id.fragmentHistoryBuildingTextView));
            floorName = ((TextView) itemView.findViewById(R.id.fragmentHistoryFloorTextView));
            date = ((TextView) itemView.findViewById(R.id.fragmentHistoryDateTextView));
            year = ((TextView) itemView.findViewById(R.id.fragmentHistoryYearTextView));
            conferenceRoomName = ((TextView) itemView.findViewById(R.id.fragmentHistoryRoomTextView));
            capacity = ((TextView) itemView.findViewById(R.id.fragmentHistoryCapacityTextView));
            timings = ((TextView) itemView.findViewById(R.id.fragmentHistoryTimeTextView));
            status = ((TextView) itemView.findViewById(R.id.fragmentHistoryStatusTextView));
            actualstarttimeHistoryTV = ((TextView) itemView.findViewById(R.id.actualstarttimeHistory));
            actualEndtimeHistoryTV  =  ((TextView) itemView.findViewById(R.id.actualendtime));
            bookings_statusTV = ((TextView) itemView.findViewById(R.id.bookings_status));

            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Receives the adapter position of the clicked row and the view that was clicked.
     */
    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
