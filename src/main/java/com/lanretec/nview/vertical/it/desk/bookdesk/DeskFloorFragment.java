/*
 * Shows one floor's plan with a table marker on each desk found for that floor, and books a free
 * desk once the user confirms. onCreateView keeps the desks of the "preferredFloors" extra that
 * belong to the floor at the static position and have coordinates, then starts a ping. Its base
 * URL reaches processFinish, which either loads the plan with Glide and places the tables, or,
 * once a tap has been confirmed, runs BookDeskTask. serviceCallType switches between these two
 * paths, so it must be set before the second ping. The TouchImageView calls onMove on each zoom or
 * pan, so the tables follow their desks.
 */
package com.lanretec.nview.vertical.it.desk.bookdesk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.meltatix.cmxsdk.utils.TouchImageView;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.KillTopActivity;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.DeskBookingPOJO;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The plan of the floor at AvailableDeskActivity.mapViewList[position], with a table on each desk
 * of that floor that the search found: green and bookable on tap when free, red when booked.
 */
public class DeskFloorFragment extends Fragment implements View.OnClickListener, AsyncResponse,
        TouchImageView.OnTouchImageViewListener {

    /**
     * A desk status is trimmed and upper-cased before this comparison, so " available" also counts
     * as free.
     */
    private static final String AVAILABLE = "AVAILABLE";
    /**
     * Index into AvailableDeskActivity.mapViewList, set before the fragment is shown.
     */
    public static int position;

    private String TAG = DeskFloorFragment.class.getSimpleName();
    private Context mContext;
    private RelativeLayout layout;
    private TouchImageView imageView;
    /**
     * While serviceCallType is null, the next ping loads the plan; "BookDeskTask" makes it book
     * selectedDesk instead. floorMap is the plan path of the last matching desk.
     */
    private String token, facilities, floorMap, serviceCallType;
    /**
     * The desks of this floor that can be placed; filled once in onCreateView and read by
     * addTables and onClick.
     */
    private ArrayList<DeskBookingPOJO> desks = new ArrayList<>();
    /**
     * Set only by the confirm button, just before the booking ping; BookDeskTask reads its times
     * and id.
     */
    private DeskBookingPOJO selectedDesk;
    /**
     * The plan as Glide delivered it; desk coordinates are in its pixels, and onMove does nothing
     * while it is null.
     */
    private Bitmap bitmap;
    /**
     * Half of the green table image's size, used to centre every marker on its desk point, red
     * ones included.
     */
    private int tableHalfWidth, tableHalfHeight;
    /**
     * Each table and the bitmap point of its desk.
     */
    private Map<ImageButton, float[]> tables = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_floor_view, container, false);
        mContext = getActivity();
        layout = (RelativeLayout) rootView.findViewById(R.id.fragmentFloorImageLayout);
        imageView = (TouchImageView) rootView.findViewById(R.id.tempFragmentImageView);
        imageView.setOnTouchImageViewListener(this);
        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.TOKEN);
        Intent intent = getActivity().getIntent();
        facilities = intent.getStringExtra("facilities");

        // Decoded only to be measured.
        Bitmap table = BitmapFactory.decodeResource(getResources(), R.drawable.ic_table_green);
        tableHalfWidth = table.getWidth() / 2;
        tableHalfHeight = table.getHeight() / 2;

        // position is static and is read only here, so each fragment takes the floor that position
        // named when its view was created.
        String floorId = AvailableDeskActivity.mapViewList.get(position).getFloorId();
        // The extra must be an ArrayList of DeskBookingPOJO. Desks of another floor, or with no
        // coordinates, are dropped because they can't be placed, and each match overwrites
        // floorMap.
        for (DeskBookingPOJO desk : (ArrayList<DeskBookingPOJO>) intent.getSerializableExtra("preferredFloors")) {
            if (floorId.equals(desk.getFloorId()) && desk.getDeskCoordinates() != null) {
                desks.add(desk);
                floorMap = desk.getFloorMap();
            }
        }
        // With no desk to show there is no ping and no plan load; only the toast appears.
        if (desks.size() == 0) {
            ToastMessage.show(mContext, Constants.DESK_NOT_AVAILABLE);
        } else {
            ping();
        }
        return rootView;
    }

    private void ping() {
        // Every network step goes through a ping first. When the device is offline, only the popup
        // is shown and nothing is loaded or booked.
        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize pingSynchronize = new PingSynchronize(mContext);
            pingSynchronize.delegate = this;
            pingSynchronize.execute();
        } else {
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }
    }

    @Override
    public void processFinish(String baseUrl) {
        // This code never resets serviceCallType once a confirmed tap has set it, so every later
        // ping books rather than reloads the plan.
        if ("BookDeskTask".equals(serviceCallType)) {
            new BookDeskTask().execute(baseUrl);
            return;
        }
        // The plan URL is the base URL, then the context path, then floorMap. The bitmap is kept
        // for onMove's scale.
        Glide.with(mContext).load(baseUrl + Constants.CONTEXT_URL + floorMap).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                bitmap = resource;
                imageView.setImageBitmap(resource);
                // Posted so that addTables runs after the current UI work, when the image and its
                // matrix are already in place.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        addTables();
                    }
                });
            }
        });
    }

    private void addTables() {
        for (DeskBookingPOJO desk : desks) {
            // The coordinates are "x,y" in plan pixels; "120.5,340" gives the point (120.5, 340).
            // A value with no comma, or one that isn't a number, throws here.
            String[] xy = desk.getDeskCoordinates().split(",");
            ImageButton table = new ImageButton(mContext);
            table.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            table.setPadding(0, 0, 0, 0);
            table.setBackgroundColor(Color.TRANSPARENT);
            // A free desk's id becomes the view id so that onClick can find the desk, which means
            // the id must parse as an int. Any other status gets -1, which onClick treats as
            // reserved.
            if (desk.getDeskStatus().trim().toUpperCase(Locale.ENGLISH).equals(AVAILABLE)) {
                table.setId(Integer.parseInt(desk.getDeskId()));
                table.setImageResource(R.drawable.ic_table_green);
            } else {
                table.setId(-1);
                table.setImageResource(R.drawable.ic_table_red);
            }
            table.setContentDescription(desk.getDeskName());
            table.setOnClickListener(this);
            // The bitmap point is stored rather than a screen point, so that onMove can map it
            // again after every zoom or pan.
            tables.put(table, new float[]{Float.parseFloat(xy[0]), Float.parseFloat(xy[1])});
            layout.addView(table);
        }
        // Positions all the new tables for the current matrix; otherwise they stay at the layout's
        // top-left until the first move.
        onMove();
    }

    /**
     * Keeps each table on its desk as the plan is zoomed and panned.
     */
    @Override
    public void onMove() {
        if (bitmap == null || imageView.getDrawable() == null) {
            return;
        }
        Matrix matrix = imageView.getImageMatrix();
        // The drawable's intrinsic width can differ from the bitmap's, so desk points are first
        // scaled into drawable units. With a bitmap 1000 wide and a drawable 2000 wide, the scale
        // is 2 and (100,50) becomes (200,100); the image matrix then maps that point to view
        // pixels.
        float scale = imageView.getDrawable().getIntrinsicWidth() / (float) bitmap.getWidth();
        for (Map.Entry<ImageButton, float[]> table : tables.entrySet()) {
            float[] point = {table.getValue()[0] * scale, table.getValue()[1] * scale};
            matrix.mapPoints(point);
            // Subtracting half the table size centres the marker: a mapped x of 300 with a table
            // 48 wide gives a translation of 276.
            table.getKey().setTranslationX(point[0] - tableHalfWidth);
            table.getKey().setTranslationY(point[1] - tableHalfHeight);
        }
    }

    @Override
    public void onClick(View view) {
        // -1 marks a table whose desk wasn't free when the tables were added.
        if (view.getId() == -1) {
            ToastMessage.show(mContext, Constants.DESK_IS_ALREADY_RESERVED);
            return;
        }
        // Finds the desk by the string form of the view id, takes only the first match, and asks
        // for confirmation before anything is sent.
        for (final DeskBookingPOJO desk : desks) {
            if (desk.getDeskId().equals(String.valueOf(view.getId()))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                builder.setMessage("Do you want to reserve " + desk.getDeskName() + "?");
                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedDesk = desk;
                        serviceCallType = "BookDeskTask";
                        ping();
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.show();
                break;
            }
        }
    }

    private class BookDeskTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until onPostExecute cancels it.
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            try {
                // Key and value arrays are parallel: the desk's from and to times, its id, the
                // stored token and the "facilities" extra, in that order.
                return CommonParse.parseResponse(ServiceCall.initializeClient(params[0] + Constants.BOOK_DESK,
                        new String[]{"fromTime", "toTime", "deskId", "token", "facilitiesIds"},
                        new String[]{selectedDesk.getFromTime(), selectedDesk.getToTime(), selectedDesk.getDeskId(),
                                token, facilities}));
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            // Any failure of the request or of the parse comes out as null.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                // null means the request or the parse failed.
                if (result == null) {
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                } else if (result[0].equals("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                    builder.setMessage("Booking Successful.");
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            KillTopActivity.move(mContext, DashboardActivity.class);
                        }
                    });
                    // Not cancelable, so the dialog can only be left through ok, which calls
                    // KillTopActivity.move with DashboardActivity.
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    // For any other code, the second field is parsed as JSON and its errMsg is
                    // passed to SessionExpired.
                    MobileConnectivity.SessionExpired(mContext, new JSONObject(result[1]).getString("errMsg"));
                }
            } catch (Exception e) {
                // A missing field, bad JSON or a missing errMsg ends up here and is shown as a
                // connection failure.
                Logger.error(TAG, e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }
    }
}
