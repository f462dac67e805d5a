/*
 * Binds NotificationPOJO entries to rows that show a title and a message, each with a delete
 * button. Each DataObjectHolder sends clicks on the whole row and on its delete button to one
 * listener, passing the adapter position and the clicked view, so the listener tells the two apart
 * by view id. The adapter keeps the caller's list by reference, so the caller, addItem and
 * deleteItem all change the same data.
 */
package com.lanretec.nview.vertical.common.notifications;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanretec.nview.R;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.DataObjectHolder> {
    private static String TAG = "NotificationAdapter";
    /**
     * This field is static, so the listener set last through any adapter instance serves the
     * holders of every instance.
     */
    private static MyClickListener myClickListener;
    private ArrayList<NotificationPOJO> mDataset;
    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView title;
        TextView message;
        ImageButton deleteImageButton;
        public DataObjectHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.customNotificationTitleTextView);
            message = (TextView) itemView.findViewById(R.id.customNotificationMessageTextView);
            deleteImageButton = (ImageButton)itemView.findViewById(R.id.customNotificationDeleteImageButton);
            itemView.setOnClickListener(this);
            deleteImageButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Throws if no listener has been set before the first click. The position comes from
            // the adapter and can differ from the one used at bind time after inserts or removals;
            // a row that is no longer in the list reports no click.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }
    public NotificationAdapter(ArrayList<NotificationPOJO> myDataset) {
        mDataset = myDataset;
    }
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_notification, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // Title and message are read for the position on each bind, so a recycled holder only has
        // its text replaced.
        holder.title.setText(mDataset.get(position).getTitle());
        holder.message.setText(mDataset.get(position).getMessage());
    }
    /**
     * index must lie between 0 and the list size inclusive; notifyItemInserted redraws only the
     * new row and shifts the rows after it.
     */
    public void addItem(NotificationPOJO notificationPOJO, int index) {
        mDataset.add(index, notificationPOJO);
        notifyItemInserted(index);
    }

    /**
     * Only that row is removed and animated; an index outside the list makes ArrayList throw
     * before any notify happens.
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
     * The activity implements this to react to clicks on a row and on its delete button.
     */
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
