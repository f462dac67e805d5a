/*
 * Shows stored notifications in a scrolling list and lets the user delete them one at a time.
 * onCreate opens the data source, reads every row into notificationList, closes the source and
 * hands that same list to a NotificationAdapter. onResume then installs the click listener on that
 * adapter. A delete click removes the row from the database by its id and then from the shared
 * list, so the table and the screen stay in step. The up arrow and the back key both finish the
 * activity.
 */
package com.lanretec.nview.vertical.common.notifications;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.Constants;

import java.util.ArrayList;

public class NotificationActivity extends AppCompatActivity  {

    private String TAG = "NotificationActivity";

    /**
     * This is the same list object the adapter displays, so changing it here changes what the
     * adapter shows once the adapter is notified.
     */
    private ArrayList<NotificationPOJO> notificationList;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private NotificationDataSource notificationDataSource;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContext = this;
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        notificationDataSource = new NotificationDataSource(this);
        // The source is opened, read once and closed at once, so it is closed between uses and
        // every later call must open it again.
        notificationDataSource.open();
        notificationList = notificationDataSource.getNotifications();
        notificationDataSource.close();
        mAdapter = new NotificationAdapter(notificationList);
        mRecyclerView.setAdapter(mAdapter);
    }
    @Override
    protected void onResume() {
        super.onResume();
        try{
            ((NotificationAdapter) mAdapter).setOnItemClickListener(new NotificationAdapter.MyClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    switch (v.getId()){
                        case R.id.customNotificationDeleteImageButton:
                            // The id is read before the entry is removed, because position indexes
                            // the list as it was when the click happened.
                            String notificationId = notificationList.get(position).getNotificationId();
                            notificationDataSource.open();
                            notificationDataSource.deleteNotification(notificationId);
                            notificationDataSource.close();
                            notificationList.remove(position);
                            // The whole list is redrawn and later rows shift down by one; for
                            // example, deleting index 2 of 5 rows moves the former index 3 to
                            // index 2.
                            mAdapter.notifyDataSetChanged();
                            ToastMessage.show(mContext,Constants.SUCCESSFULLY_DELETED);
                            break;
                    }
                }
            });
        }catch (Exception e){
        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // The activity finishes directly instead of calling the superclass method.
        finish();
    }
}
