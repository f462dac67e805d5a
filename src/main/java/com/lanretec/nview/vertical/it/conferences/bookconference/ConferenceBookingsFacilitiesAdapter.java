/*
 * Shows one facility icon for each FacilitiesPOJO and loads each image with Glide from a server
 * address plus the item's image path. When the device is online, the constructor starts a
 * PingSynchronize task that fetches that address. The task reports back through processFinish,
 * which stores the address in url and redraws the rows. When the device is offline, no fetch
 * starts and a toast asks the user to check the connection.
 */
package com.lanretec.nview.vertical.it.conferences.bookconference;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.FacilitiesPOJO;
import com.lanretec.nview.vertical.common.PingSynchronize;

import java.util.ArrayList;

public class ConferenceBookingsFacilitiesAdapter extends RecyclerView.Adapter<ConferenceBookingsFacilitiesAdapter.MyViewHolder> implements AsyncResponse {
    private String TAG = "ConferenceBookingsFacilitiesAdapter";
    private Context mcontext;
    private ArrayList<FacilitiesPOJO> arrayList;
    /**
     * This field is static, so one fetched address is shared by every instance of this adapter and
     * stays after the adapter that set it is gone.
     */
    private static String url;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView facilityImg;
        private CheckBox facilityCb;
        public MyViewHolder(View itemView) {
            super(itemView);
            facilityImg = (ImageView) itemView.findViewById(R.id.facilityIcons);
        }
    }
    public ConferenceBookingsFacilitiesAdapter(Context context, ArrayList<FacilitiesPOJO> arrayList){
        mcontext = context;
        this.arrayList = arrayList;
        if (MobileConnectivity.checkConnection(mcontext)) {
            PingSynchronize pingSynchronize = new PingSynchronize(mcontext);
            // The delegate is set before execute so the task has somewhere to deliver its result
            // when it finishes.
            pingSynchronize.delegate = this;
            pingSynchronize.execute();
            // Runs right after the fetch starts, before it finishes; processFinish redraws the rows
            // once it sets url.
            notifyDataSetChanged();
        }
        else{
            ToastMessage.show(mcontext,Constants.CHECK_CONNECTION);
        }
    }
    @Override
    public ConferenceBookingsFacilitiesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_bookingsfacilities, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(ConferenceBookingsFacilitiesAdapter.MyViewHolder holder, int position) {
        // Until url is set, this builds the string "nullCMX/" plus the icon path, so rows bound
        // before the fetch finishes load again when it does.
        if(arrayList.size()>0){
            String icon = arrayList.get(position).getFacImagePath();
            // The address is plain concatenation of url, then CMX/, then the icon path, so url
            // must carry any separator it needs.
            String imageViewUrl = url+"CMX/";
            // Glide replaces any earlier load into the same recycled ImageView, so a reused row
            // shows only its new icon.
            Glide.with(mcontext).load(imageViewUrl+icon).into(holder.facilityImg);
        }
    }
    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor, which is kept by reference.
        return arrayList.size();
    }

    /**
     * Stores the result and binds the rows again with it.
     */
    @Override
    public void processFinish(String output) {
        // This overwrites the shared static value, so a later fetch in any instance changes the
        // address used by all of them.
        url = output;
        notifyDataSetChanged();
    }
}
