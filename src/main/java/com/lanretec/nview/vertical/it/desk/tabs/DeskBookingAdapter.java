/*
 * Binds a list of desk bookings to RecyclerView rows inflated from the bookings layout, with one
 * DataObjectHolder per row. The adapter holds the caller's list itself; addItem and deleteItem
 * change that list and tell the RecyclerView which position moved. Clicks on a row or on its menu
 * button go through the holder's onClick to one static MyClickListener, which gets the adapter
 * position and the clicked view. onClick calls that listener directly, so setOnItemClickListener
 * has to run before rows can be clicked.
 */
package com.lanretec.nview.vertical.it.desk.tabs;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.DeskBookingPOJO;

import java.util.ArrayList;

public class DeskBookingAdapter extends RecyclerView.Adapter<DeskBookingAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * This is the caller's list itself, not a copy, so edits made through addItem or deleteItem
     * are seen by the caller and edits made by the caller are seen here.
     */
    private ArrayList<DeskBookingPOJO> mDataset;
    /**
     * The field is static, so one listener serves every DeskBookingAdapter instance and every
     * holder, and the last call to setOnItemClickListener on any instance wins.
     */
    private static MyClickListener myClickListener;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Each row view is looked up once when the holder is created, so binding never calls
     * findViewById. Clicks are taken from both the whole row and the menu button.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView conferenceRoomName;
        TextView capacity;
        TextView buildingNameTV;
        TextView floorNameTV;
        TextView deskNameTV;
        TextView timings;
        TextView date;
        TextView year;
        TextView actualstarttimeTV;
        TextView actualendtimeTV;
        TextView bookings_statusTV;

        ImageView audio;
        ImageView video;
        ImageView wifi;
        ImageView projector;
        ImageView whiteboard;
        ImageView lan;
        ImageView menuIB;
        LinearLayout staticfacility, dynamicfacility;

        public DataObjectHolder(View itemView) {
            super(itemView);
            conferenceRoomName = (TextView) itemView.findViewById(R.id.myBookingsConferenceRoomTextView);
            capacity = (TextView) itemView.findViewById(R.id.myBookingsConferenceRoomCapacityTextView);
            buildingNameTV = (TextView) itemView.findViewById(R.id.myBookingsConferenceRoomHierarchyBuildingTextView);
            floorNameTV = (TextView) itemView.findViewById(R.id.myBookingsConferenceRoomHierarchyFloorTextView);
            deskNameTV = (TextView) itemView.findViewById(R.id.myBookingsConferenceRoomHierarchyDeskTextView);
            timings = (TextView) itemView.findViewById(R.id.myBookingsConferenceRoomTimingTextView);
            date = (TextView) itemView.findViewById(R.id.myBookingsDateTextView);
            year = (TextView) itemView.findViewById(R.id.myBookingsYearTextView);
            actualstarttimeTV = (TextView) itemView.findViewById(R.id.actualstarttime);
            actualendtimeTV = (TextView) itemView.findViewById(R.id.actualendtime);
            bookings_statusTV = (TextView) itemView.findViewById(R.id.bookings_status);
            audio = (ImageView) itemView.findViewById(R.id.myBookingsConferenceRoomAudioImageView);
            video = (ImageView) itemView.findViewById(R.id.myBookingsConferenceRoomVideoImageView);
            wifi = (ImageView) itemView.findViewById(R.id.myBookingsConferenceRoomHierarchyWifiImageView);
            projector = (ImageView) itemView.findViewById(R.id.myBookingsConferenceRoomProjectorImageView);
            whiteboard = (ImageView) itemView.findViewById(R.id.myBookingsConferenceRoomWhiteBoardImageView);
            lan = (ImageView) itemView.findViewById(R.id.myBookingsConferenceRoomLanImageView);
            // The view is cast to ImageButton but kept in an ImageView field, and only its click
            // listener is used.
            menuIB = (ImageButton) itemView.findViewById(R.id.myBookingsConferenceRoomMenuImageButton);
            staticfacility = (LinearLayout) itemView.findViewById(R.id.staticFacilities);
            dynamicfacility = (LinearLayout) itemView.findViewById(R.id.dynamicFacilities);
            // The static facilities strip is shown and the dynamic one hidden for every row.
            // Binding never touches these two views, so recycled rows keep this state.
            staticfacility.setVisibility(View.VISIBLE);
            dynamicfacility.setVisibility(View.GONE);
            // The row and the menu button share this handler, and the listener tells them apart by
            // the View it receives.
            itemView.setOnClickListener(this);
            menuIB.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index in mDataset. After addItem or
            // deleteItem shifts rows, this can differ from the position the row was bound at.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public DeskBookingAdapter(ArrayList<DeskBookingPOJO> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public DeskBookingAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView, while parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_bookings, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DeskBookingAdapter.DataObjectHolder holder, int position) {
        holder.conferenceRoomName.setText(mDataset.get(position).getDeskName());
        holder.capacity.setVisibility(View.INVISIBLE);
        holder.audio.setVisibility(View.GONE);
        holder.projector.setVisibility(View.GONE);
        holder.video.setVisibility(View.GONE);
        holder.whiteboard.setVisibility(View.GONE);
        holder.buildingNameTV.setText(mDataset.get(position).getBuildingName());
        holder.floorNameTV.setText(mDataset.get(position).getFloorName());
        holder.deskNameTV.setText(mDataset.get(position).getDeskName());
        holder.timings.setText(mDataset.get(position).getTime());
        // The date and the month are joined with one space, so a date of "7" shows as "7 "
        // followed by the month text.
        holder.date.setText(mDataset.get(position).getDate() + " " + mDataset.get(position).getMonth());
        holder.year.setText(mDataset.get(position).getYear());
        holder.timings.setText(mDataset.get(position).getTime());
        // A missing value arrives as the literal text "null", not a Java null, so the check
        // compares strings. substring(11) drops the first 11 characters; for a value shaped like
        // dd/MM/yyyy HH:mm:ss, that is the 10 date characters plus the space, which leaves
        // HH:mm:ss. A value shorter than 11 characters would throw.
        if (!mDataset.get(position).getActualStartTime().equals("null")) {
            holder.actualstarttimeTV.setText(": " + mDataset.get(position).getActualStartTime().substring(11));
        } else {
            holder.actualstarttimeTV.setText(":  -");
        }
        if (!mDataset.get(position).getActualEndTime().equals("null")) {
            holder.actualendtimeTV.setText(": " + mDataset.get(position).getActualEndTime().substring(11));
        } else {
            holder.actualendtimeTV.setText(":  -");
        }
        // The status is shown whole with only the prefix added, and it uses the same "null" text
        // check.
        if (!mDataset.get(position).getBooking_status().equals("null")) {
            holder.bookings_statusTV.setText(": " + mDataset.get(position).getBooking_status());
        } else {
            holder.bookings_statusTV.setText(":  -");
        }
        // The wifi and lan icons always stay visible; each flag picks the enabled or the disabled
        // drawable instead of hiding the icon.
        if (mDataset.get(position).isWifi())
            holder.wifi.setImageResource(R.drawable.ic_facility_wifi);
        else
            holder.wifi.setImageResource(R.drawable.ic_facility_disable_wifi);
        if (mDataset.get(position).isLan())
            holder.lan.setImageResource(R.drawable.ic_facility_lan);
        else
            holder.lan.setImageResource(R.drawable.ic_facility_disable_lan);
    }

    /**
     * index must be between 0 and size. notifyItemInserted has to follow the list change so that
     * the RecyclerView's positions stay matched to mDataset.
     */
    public void addItem(DeskBookingPOJO dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * index must be between 0 and size minus 1. Otherwise ArrayList.remove throws
     * IndexOutOfBoundsException before any notification is sent.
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
     * Callback for row and menu clicks. position is the adapter position at the moment of the
     * click.
     */
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
