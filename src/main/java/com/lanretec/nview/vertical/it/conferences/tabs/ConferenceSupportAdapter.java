/*
 * Binds a list of facilities to check-box rows and stores each tick on the facility it belongs to,
 * so the caller reads the selection back from getSupportList. Row clicks go to one listener held
 * in a static field, which every instance of the adapter shares.
 */
package com.lanretec.nview.vertical.it.conferences.tabs;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.FacilitiesPOJO;

import java.util.ArrayList;

/**
 * The facilities a user can ask support for, each with a check box; the selection is kept on the
 * facilities themselves.
 */
public class ConferenceSupportAdapter extends RecyclerView.Adapter<ConferenceSupportAdapter.DataObjectHolder> {

    /**
     * Static, so setting it through one adapter replaces it for all of them; while it is null, row
     * clicks do nothing.
     */
    private static MyClickListener myClickListener;
    private ArrayList<FacilitiesPOJO> mDataset;

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckBox facilityCb;
        ImageView facilityImg;

        public DataObjectHolder(View itemView) {
            super(itemView);
            facilityCb = (CheckBox) itemView.findViewById(R.id.facilityCheckbox);
            facilityImg = (ImageView) itemView.findViewById(R.id.facilityImageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (myClickListener != null) {
                myClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    public ConferenceSupportAdapter(ArrayList<FacilitiesPOJO> myDataset) {
        // Keeps the caller's list itself, so ticks made here show up in that list.
        mDataset = myDataset;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        ConferenceSupportAdapter.myClickListener = myClickListener;
    }

    public ArrayList<FacilitiesPOJO> getSupportList() {
        return mDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataObjectHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_facilitycheckbok, parent, false));
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final FacilitiesPOJO facility = mDataset.get(position);
        // Cleared before setChecked so that, on a recycled row, setting the new state does not
        // fire the old listener and change the facility the row showed before.
        holder.facilityCb.setOnCheckedChangeListener(null);
        holder.facilityCb.setText(facility.getFacilityName());
        holder.facilityCb.setChecked(facility.isSelected());
        // The image is a resource id taken from the facility.
        holder.facilityImg.setImageResource(facility.getFacilityImage());
        holder.facilityCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                facility.setIsSelected(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
