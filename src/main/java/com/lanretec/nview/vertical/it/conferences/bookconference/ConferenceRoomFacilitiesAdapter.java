/*
 * Shows one checkbox and one Glide-loaded image for each facility, and keeps each FacilitiesPOJO's
 * selected flag in step with its checkbox. When the user toggles a box, the flag on the shared
 * list is updated and the whole list is passed back to
 * ConferenceAvailabilityFragment.setFacilities, so the fragment holds the current selection after
 * every change. The list is kept by reference, so the fragment and the adapter work on the same
 * objects.
 */
package com.lanretec.nview.vertical.it.conferences.bookconference;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.FacilitiesPOJO;
import com.lanretec.nview.vertical.it.conferences.tabs.ConferenceAvailabilityFragment;

import java.util.List;

public class ConferenceRoomFacilitiesAdapter extends RecyclerView.Adapter<ConferenceRoomFacilitiesAdapter.MyViewHolder> {

    private Context context;
    private List<FacilitiesPOJO> mfacilityList;
    /**
     * url is the server base; images are fetched from it with a CMX/ segment added.
     */
    private String url,TAG="ConferenceRoomFacilitiesAdapter";
    private ConferenceAvailabilityFragment conferenceAvailabilityFragment;

    public class MyViewHolder extends RecyclerView.ViewHolder  {
        private CheckBox facilityCb;
        private ImageView facilityImg;

        public MyViewHolder(View view) {
            super(view);
            facilityCb = (CheckBox) view.findViewById(R.id.facilityCheckbox);
            facilityImg = (ImageView) view.findViewById(R.id.facilityImageView);
        }
    }

    public ConferenceRoomFacilitiesAdapter(ConferenceAvailabilityFragment conferenceAvailabilityFragment, Context context, List<FacilitiesPOJO> mfacilityList, String url) {
        this.conferenceAvailabilityFragment=conferenceAvailabilityFragment;
        this.context=context;
        this.mfacilityList = mfacilityList;
        this.url=url;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_facilitycheckbok, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // With an empty list nothing is bound.
        if (mfacilityList.size()>0){
                // For a url of base/ and an image path icons/tv.png, Glide loads
                // base/CMX/icons/tv.png.
                final String urlPath=url+"CMX/";
                Glide.with(context)
                        .load(urlPath + mfacilityList.get(position).getFacImagePath())
                        .into(holder.facilityImg);
                // Detach the recycled holder's previous listener so it does not update the wrong item
                holder.facilityCb.setOnCheckedChangeListener(null);
                holder.facilityCb.setChecked(mfacilityList.get(position).isSelected());
                // The listener is attached only after setChecked, so restoring the saved state
                // while binding does not trigger onCheckedChanged or rewrite the model.
                holder.facilityCb.setOnCheckedChangeListener(new OnCheckedListener(position, holder));
            }
    }

    /**
     * Holds the position and holder as they were at bind time. Each new bind replaces the
     * listener, so a recycled holder never writes to its previous item.
     */
    private class OnCheckedListener implements CompoundButton.OnCheckedChangeListener {
        private int position;
        private MyViewHolder holder;

        OnCheckedListener(int position, MyViewHolder holder) {
            this.position = position;this.holder = holder;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The box already holds this value, and CompoundButton only notifies when the state
            // actually changes, so this does not call the listener again.
            holder.facilityCb.setChecked(isChecked);
            mfacilityList.get(position).setIsSelected(isChecked);
            // Sends the whole list on every toggle, not only the item that changed.
            conferenceAvailabilityFragment.setFacilities(mfacilityList);
            String cbName=mfacilityList.get(position).getFacilityName();
            // The box is given the facility name as its accessibility label only once it has been
            // toggled.
            holder.facilityCb.setContentDescription(cbName);
        }
    }

    @Override
    public int getItemCount() {
        return mfacilityList.size();
    }
}
