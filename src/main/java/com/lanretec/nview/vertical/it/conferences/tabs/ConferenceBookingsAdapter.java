package com.lanretec.nview.vertical.it.conferences.tabs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.BookConferencePOJO;
import com.lanretec.nview.vertical.common.FacilitiesPOJO;
import com.lanretec.nview.vertical.it.conferences.bookconference.ConferenceBookingsFacilitiesAdapter;

import java.util.ArrayList;

/**
 * Adapter for the conference bookings list.
 */
public class ConferenceBookingsAdapter extends RecyclerView.Adapter<ConferenceBookingsAdapter.DataObjectHolder> {

    /**
     * The listener is static, so it is shared by every instance of this adapter and the last call
     * to setOnItemClickListener wins for all of them.
     */
    private static MyClickListener myClickListener;
    /**
     * Static so the static DataObjectHolder can reach it when building its layout manager; it is
     * set only by the constructor, so a holder built before any adapter exists gets whatever value
     * was stored last.
     */
    private static Context context;
    private static String TAG = "MyRecyclerViewAdapter";
    private ArrayList<BookConferencePOJO> mDataset;

    /**
     * Sets on item click listener.
     *
     * @param myClickListener the my click listener
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        // Writes the shared static field, which replaces the listener used by holders of every
        // adapter instance.
        ConferenceBookingsAdapter.myClickListener = myClickListener;
    }

    /**
     * Instantiates a new conference bookings adapter.
     *
     * @param context  the context
     * @param myBookingsDataList The data set coming from fragment to adapter
     */
    public ConferenceBookingsAdapter(Context context, ArrayList<BookConferencePOJO> myBookingsDataList) {
        // Overwrites the shared static context on each construction; the facilities adapters and
        // the holder layout managers built after this use the newest context.
        ConferenceBookingsAdapter.context = context;
        // The list is kept by reference, so addItem and deleteItem change the caller's list too.
        mDataset = myBookingsDataList;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_bookings, parent, false);

        // The holder wires its own click handling, so a listener must be set before the first tap
        // or onClick dereferences a null listener.
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // RecyclerView asks for a bind only while getItemCount is positive, so the empty branch
        // below clears a list that is already empty and then requests a full redraw.
        if (mDataset.size() > 0) {
            holder.conferenceRoomName.setText(mDataset.get(position).getConferenceRoom());
            // Only the literal text "null" is mapped to "0"; a real null value here throws when
            // equals is called on it.
            String capacity = mDataset.get(position).getBookingCapacity();
            //If booking capacity is null it will set 0 otherwise will set booking capacity
            if (capacity.equals("null"))
                holder.capacity.setText("0");
            else
                holder.capacity.setText(mDataset.get(position).getBookingCapacity());
            // Views are recycled, so visibility is set again on every bind rather than relying on
            // how the layout was inflated.
            holder.capacity.setVisibility(View.VISIBLE);
            holder.audio.setVisibility(View.VISIBLE);
            holder.projector.setVisibility(View.VISIBLE);
            holder.video.setVisibility(View.VISIBLE);
            holder.whiteboard.setVisibility(View.VISIBLE);
            holder.buildingNameTV.setText(mDataset.get(position).getBuildingName());
            holder.floorNameTV.setText(mDataset.get(position).getFloorName());
            holder.roomTV.setText(mDataset.get(position).getConferenceRoom());
            // Joins the day and month fields with a space, for example "5" and a month name give
            // "5 " followed by the month.
            String bookingDate = mDataset.get(position).getDate() + " " + mDataset.get(position).getMonth();
            holder.dateTV.setText(bookingDate);
            holder.yearTV.setText(mDataset.get(position).getYear());
            holder.timings.setText(mDataset.get(position).getTime());
            //If ActualStartTime is null it will display - otherwise will set ActualStartTime
            if (!mDataset.get(position).getActualStartTime().equals("null"))
                holder.actualstarttimeTV.setText(": " +  mDataset.get(position).getActualStartTime().substring(11));
            else
                 holder.actualstarttimeTV.setText(":  -");
            //If ActualEndTime is null it will display - otherwise will set ActualEndTime
            if (!mDataset.get(position).getActualEndTime().equals("null"))
                holder.actualendtimeTV.setText(": " + mDataset.get(position).getActualEndTime().substring(11));
            else
                holder.actualendtimeTV.setText(":  -");
            //If Booking status is null it will display - otherwise will set Booking status
            if (!mDataset.get(position).getBooking_status().equals("null"))
                holder.bookings_statusTV.setText(": " +  mDataset.get(position).getBooking_status());
            else
                 holder.bookings_statusTV.setText(":  -");

            //If Facilities list size greater than zero it will display facilities details otherwise displays the no facilities text
            if(mDataset.get(position).getFacilitiesList().size()>0) {
                // Both views are switched on every bind because a recycled holder may still show
                // the state of a previous row.
                holder.faclities_listView.setVisibility(View.VISIBLE);
                holder.nofacilitiesTV.setVisibility(View.GONE);
            } else {
                holder.faclities_listView.setVisibility(View.GONE);
                holder.nofacilitiesTV.setVisibility(View.VISIBLE);
            }


            // A new facilities adapter is built on each bind so the nested horizontal list always
            // reflects this row, even when the holder is reused.
            holder.facilityList  = mDataset.get(position).getFacilitiesList();
            holder.facilitiesAdapter =  new ConferenceBookingsFacilitiesAdapter(context,holder.facilityList);
            holder.faclities_listView.setAdapter(holder.facilitiesAdapter);
        }
        else
        {
            // Reached only when the list is empty, so this clear and redraw leave the count at
            // zero.
            mDataset.clear();
            notifyDataSetChanged();

        }

    }

    /**
     * The index must be between 0 and the list size inclusive, otherwise ArrayList.add throws
     * before the change is reported.
     */
    public void addItem(BookConferencePOJO dataObj, int index) {
        mDataset.add(index, dataObj);
        // Reports only the single inserted row, so the list and the adapter stay in step without a
        // full rebind.
        notifyItemInserted(index);
    }

    /**
     * The index must name an existing row; the removal is reported after the list shrinks so later
     * rows shift up by one.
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
     * The type Data object holder.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        /**
         * The Conference room name.
         */
        TextView conferenceRoomName, capacity, timings;
        /**
         * The Hierarchy.
         */
        TextView hierarchy;
        /**
         * The Audio.
         */
        ImageView audio;
        /**
         * The Video.
         */
        ImageView video;
        /**
         * The Wifi.
         */
        ImageView wifi;
        /**
         * The Projector.
         */
        ImageView projector;
        /**
         * The Whiteboard.
         */
        ImageView whiteboard;
        /**
         * The Lan.
         */
        ImageView lan;
        /**
         * The Building name tv list_item.
         */
        TextView buildingNameTV, floorNameTV, roomTV, dateTV, yearTV,bookings_statusTV;
        /**
         * The Faclities list view.
         */
        RecyclerView faclities_listView;
        /**
         * The M layout manager.
         */
        RecyclerView.LayoutManager mLayoutManager;

        /**
         * The Delete.
         */
        ImageButton delete;

        /**
         * The Actualstarttime tv list_item.
         */
        TextView actualstarttimeTV,actualendtimeTV,nofacilitiesTV;
        /**
         * The Facilities adapter.
         */
        ConferenceBookingsFacilitiesAdapter facilitiesAdapter;
        /**
         * The facility list.
         */
        ArrayList<FacilitiesPOJO> facilityList = new ArrayList<>();
        /**
         * The Static facilities layout.
         */
        LinearLayout staticfacility,dynamicfacility;

        /**
         * The Menu ib.
         */
        ImageButton menuIB;

        /**
         * Instantiates a new Data object holder.
         *
         * @param itemView the item view
         */
        public DataObjectHolder(View itemView) {
            // The views looked up below must exist in the custom_bookings layout, otherwise the
            // later calls on them throw.
            super(itemView);
            //Assign to conferenceRoomName
            conferenceRoomName = ((TextView) itemView.findViewById(R.id.myBookingsConferenceRoomTextView));
            //Assign to capacity
            capacity = ((TextView) itemView.findViewById(R.id.myBookingsConferenceRoomCapacityTextView));
            //Assign to hierarchy
            hierarchy = ((TextView) itemView.findViewById(R.id.myBookingsConferenceRoomHierarchyTextView));
            //Assign to timings
            timings = ((TextView) itemView.findViewById(R.id.myBookingsConferenceRoomTimingTextView));
            //Assign to image view for audio
            audio = ((ImageView) itemView.findViewById(R.id.myBookingsConferenceRoomAudioImageView));
            //Assign to image view for video
            video = ((ImageView) itemView.findViewById(R.id.myBookingsConferenceRoomVideoImageView));
            //Assign to image view for wifi
            wifi = ((ImageView) itemView.findViewById(R.id.myBookingsConferenceRoomHierarchyWifiImageView));
            //Assign to image view for projector
            projector = ((ImageView) itemView.findViewById(R.id.myBookingsConferenceRoomProjectorImageView));
            //Assign to image view for whiteboard
            whiteboard = ((ImageView) itemView.findViewById(R.id.myBookingsConferenceRoomWhiteBoardImageView));
            //Assign to image view for LAN
            lan = ((ImageView) itemView.findViewById(R.id.myBookingsConferenceRoomLanImageView));
            //Assign to textview for building name
            buildingNameTV = ((TextView) itemView.findViewById(R.id.myBookingsConferenceRoomHierarchyBuildingTextView));
            //Assign to textview for floor name
            floorNameTV = ((TextView) itemView.findViewById(R.id.myBookingsConferenceRoomHierarchyFloorTextView));
            //Assign to textview for room
            roomTV = ((TextView) itemView.findViewById(R.id.myBookingsConferenceRoomHierarchyDeskTextView));
            //Assign to textview for date
            dateTV = ((TextView) itemView.findViewById(R.id.myBookingsDateTextView));
            // Assign to textview for year
            yearTV = ((TextView) itemView.findViewById(R.id.myBookingsYearTextView));

            // The same view id is also looked up by the history holder, so both row layouts must
            // define it.
            bookings_statusTV = ((TextView) itemView.findViewById(R.id.bookings_status));

            //Assign to recycle_view for facilities
            faclities_listView = (RecyclerView) itemView.findViewById(R.id.conference_bookings_facilities_listview);
            //Set has Fixed Size layout
            faclities_listView.setHasFixedSize(true);
            //Set linear layout manager
            mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            //Set Layout Mananger
            faclities_listView.setLayoutManager(mLayoutManager);
            //Assign to textview for actual start time
            actualstarttimeTV = ((TextView) itemView.findViewById(R.id.actualstarttime));
            //Assign to textview for actual end time
            actualendtimeTV  =   ((TextView) itemView.findViewById(R.id.actualendtime));
            //Nofacilities available text view
            nofacilitiesTV = ((TextView) itemView.findViewById(R.id.nofacilities));
            //Static facilities  layout
            staticfacility = (LinearLayout) itemView.findViewById(R.id.staticFacilities);
            //Dynamic facilities layout
            dynamicfacility = (LinearLayout) itemView.findViewById(R.id.dynamicFacilities);
            //Make static facilties list_item gone
            staticfacility.setVisibility(View.GONE);
            //Make dyamic filities list_item visible
            dynamicfacility.setVisibility(View.VISIBLE);
            //Assign to menu image button click
            menuIB = (ImageButton) itemView.findViewById(R.id.myBookingsConferenceRoomMenuImageButton);

            //set click listener on the item view and the menu image button
            itemView.setOnClickListener(this);
            // Both the row and its menu button call the same handler, so the listener tells them
            // apart by the View it receives.
            menuIB.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return NO_POSITION while an update is pending, and that value
            // is passed on unchanged.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    /**
     * The interface My click listener.
     */
    public interface MyClickListener {
        /**
         * On item click.
         *
         * @param position the position
         * @param v        the v
         */
        void onItemClick(int position, View v);
    }


}
