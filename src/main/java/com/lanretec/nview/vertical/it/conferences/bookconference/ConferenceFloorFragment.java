/*
 * Shows one floor's map with a tappable table icon for each conference room on it, and lets the
 * user book a room. When the view is created, the rooms for the floor chosen by position are taken
 * from AvailableRoomsActivity's lists, and a PingSynchronize call returns a base URL to
 * processFinish. processFinish then loads the map through Glide, shows it in greyscale and places
 * one button per room: green and carrying the room id when AVAILABLE, red when BOOKED. Tapping a
 * green button opens BookDialog, whose Book button runs bookConference, a second ping and
 * BookConferenceTask; after a booking succeeds, the user may go on to MailAddressTask and the
 * invite screen. The serviceCallType field tells processFinish which step a ping answer belongs
 * to. Every 300 ms a Timer moves and resizes each button on the UI thread to follow the
 * TouchImageView's zoom and pan, until onDestroyView cancels it.
 */
package com.lanretec.nview.vertical.it.conferences.bookconference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.meltatix.cmxsdk.utils.TouchImageView;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.DateUtils;
import com.lanretec.nview.utils.KillTopActivity;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.BookConferencePOJO;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;
import com.lanretec.nview.vertical.it.invitecalendar.InviteAttendeesActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Serves as the click listener for every table button and as the delegate that receives each
 * PingSynchronize result.
 */
public class ConferenceFloorFragment extends Fragment implements View.OnClickListener, AsyncResponse {

    /**
     * Matched against the room status after it is trimmed and upper-cased in createImageButton.
     */
    private static final String AVAILABLE = "AVAILABLE";
    private static final String BOOKED = "BOOKED";
    /**
     * Holds one entry per button created, with its unzoomed position and base size, which the
     * timer scales on each tick; it stays empty until the floor map has loaded.
     */
    List<ImageButtonPOJO> imageButtonList;
    /**
     * Null while the floor map is to be loaded; a booking or invite sets it for its own ping, and
     * each new view clears it again.
     */
    private String serviceCallType;
    /**
     * Set by inviteDialog and passed on to the invite screen.
     */
    private String bookingId;
    /**
     * location, dateOfMonth, dayOfWeek, dtStart and dtEnd are filled by bookConference and read
     * later by MailAddressTask.onPostExecute.
     */
    private String location;
    private String dateOfMonth;
    private String dayOfWeek;
    private String meetingDate;
    /**
     * Built from the fromTime and toTime extras joined by " To "; MailAddressTask later adds the
     * day and date in front of it.
     */
    private String fromToTime;
    private String dtStart;
    private String dtEnd;
    /**
     * Path appended to the ping URL to load the map; it comes from the last matching room seen in
     * onCreateView.
     */
    private String floorMap;
    private String getFacility;
    private String getAdditionalFacility;
    private String subject;
    private String capacity;
    private String token;
    private String macAddress;
    /**
     * Rooms on this floor whose coordinate string is not null; clicks and button creation both
     * look rooms up here.
     */
    private List<BookConferencePOJO> list;
    @SuppressWarnings("all")
    private int offsetLeft;
    @SuppressWarnings("all")
    private int offsetTop;
    @SuppressWarnings("all")
    private int displayedWidth;
    @SuppressWarnings("all")
    private int displayedHeight;
    private int imageWidth;
    /**
     * Bitmap pixels per displayed pixel at zoom 1, set in bitmapProportionate; createImageButton
     * divides room coordinates by these.
     */
    private float proportionateWidth;
    private float proportionateHeight;
    private int bitmapHeight;
    private int bitmapWidth;
    /**
     * Names and values for the booking request, paired by index; they are kept in fields because
     * BookConferenceTask reads them only after the ping returns.
     */
    private String[] paramKeys;
    /**
     * The floor map as delivered by Glide; addImageButtons draws it onto the bitmap that is
     * actually shown.
     */
    private Bitmap bitmap;
    private RelativeLayout layout;
    private TouchImageView imageView;
    private String URL;
    private Context mContext;
    /**
     * Index into AvailableRoomsActivity.mapViewList that picks the floor; being static, it must be
     * set before this fragment's view is created.
     */
    public static int position;
    private BookDialog bookDialog;
    private Bitmap greenTableBitmap;
    /**
     * Half the size of the green table icon; used to lift each button above its point and,
     * doubled, as the button's base size.
     */
    private int tableHalfWidth;
    private int tableHalfHeight;
    private String[] paramValues;
    private String TAG = "ConferenceFloorFragment";
    /**
     * Zoom last read from the TouchImageView by reCalibratePosition; getButtonsAndRecalibrate
     * sizes the buttons with it.
     */
    private float currentZoom;
    /**
     * Created in viewButtonPosition and cancelled in onDestroyView.
     */
    private Timer timer;

    public ConferenceFloorFragment() {
        //Do nothing.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_floor_view, container, false);

        layout = (RelativeLayout) rootView.findViewById(R.id.fragmentFloorImageLayout);

        imageView = (TouchImageView) rootView.findViewById(R.id.tempFragmentImageView);

        mContext = getActivity();

        // The ping's answer arrives in processFinish with serviceCallType null, so it loads the
        // floor map.
        serviceCallType = null;
        PingSynchronize pingSync = new PingSynchronize(mContext);
        pingSync.delegate = this;
        pingSync.execute();
        // The token and MAC address are read once here and go into both request bodies.
        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_TOKEN);
        macAddress = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_MAC_ADDRESS);

        Intent intent = getActivity().getIntent();

        getFacility = intent.getStringExtra("facilities");
        getAdditionalFacility = intent.getStringExtra("additionalFacilities");
        subject = intent.getStringExtra("subject");
        capacity = intent.getStringExtra("capacity");
        // A missing extra shows up as the text "null" on its side of " To ".
        fromToTime = intent.getStringExtra("fromTime") + " To " + intent.getStringExtra("toTime");
        meetingDate = intent.getStringExtra("meetingDate");

        greenTableBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_table_green);
        tableHalfWidth = greenTableBitmap.getWidth() / 2;
        tableHalfHeight = greenTableBitmap.getHeight() / 2;

        list = new ArrayList<>();
        imageButtonList = new ArrayList<>();

        // Picks the floor by the static position, then keeps only the rooms whose floor id matches
        // it.
        String floorId = AvailableRoomsActivity.mapViewList.get(position).getFloorId();

        for (BookConferencePOJO bookConferencePOJO : AvailableRoomsActivity.checkAvailabilityList) {

            List<float[]> coordinatesList = new ArrayList<>();

            if (floorId.equals(bookConferencePOJO.getFloorId())) {

                String conferenceCoordinates = bookConferencePOJO.getConferenceCoordinates();

                floorMap = bookConferencePOJO.getFloorMap();

                Log.e(TAG, " floor map " + floorMap);

                // Rooms without a coordinate string are left out of list, so they never get a
                // button and cannot be clicked.
                if (conferenceCoordinates != null) {
                    // The expected format is "x,y;x,y;..."; for example "120,40;130,50" gives the
                    // points [120,50] and [130,60], since 10 is added to each y.
                    String[] cordinatesArray = conferenceCoordinates.split(";");

                    for (String eachCoordinate : cordinatesArray) {
                        try {
                            String[] anEachCoordinate = eachCoordinate.split(",");
                            coordinatesList.add(new float[]{
                                    Float.parseFloat(anEachCoordinate[0]),
                                    (Float.parseFloat(anEachCoordinate[1]) + 10),
                            });
                        } catch (Exception e) {
                            // A malformed pair is logged and skipped, and the other pairs of the
                            // room are still kept.
                            Logger.error(TAG, e);
                        }
                    }

                    // This writes the points onto the shared object from
                    // AvailableRoomsActivity.checkAvailabilityList, not onto a copy.
                    bookConferencePOJO.setCoordinatesList(coordinatesList);
                    list.add(bookConferencePOJO);
                }
            }
        }

        // An empty list only shows a toast; the ping and the map load still go ahead.
        if (list.size() == 0) {
            ToastMessage.show(mContext, Constants.CONFERENCE_NOT_AVAILABLE);
        }

        // Starts the repeating recalibration, which onDestroyView cancels.
        viewButtonPosition();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the timer would keep posting to the Activity every 300 ms after the view is
        // gone.
        timer.cancel();
    }

    /**
     * Returns the x and y of the first point in the list, whatever its length; an empty list would
     * give 0,0, but addImageButtons only calls it with at least one point.
     */
    @SuppressWarnings("all")
    public float[] centroid(List<float[]> coordinates) {
        float centroidX = 0, centroidY = 0;

        for (float i = 0; i < coordinates.size(); i++) {
            centroidX = coordinates.get(0)[0];
            centroidY = coordinates.get(0)[1];
        }

        return new float[]{centroidX, centroidY};
    }

    @Override
    public void onClick(View view) {
        // Button ids encode state: -1 is booked, -2 is any other non-available status, and any
        // other value is the room's conference id.
        int viewId = view.getId();
        if (viewId == -1) {
            Toast.makeText(mContext, Constants.CONFERENCE_IS_ALREADY_RESERVED, Toast.LENGTH_SHORT).show();
        } else if (viewId == -2) {
            Toast.makeText(mContext, "Room not available.", Toast.LENGTH_SHORT).show();
        } else {
            checkConferenceRoom(view, viewId);
        }
    }

    /**
     * Compares the id as text with each room's conference id and opens the dialog for the first
     * match; if nothing matches, nothing happens.
     */
    private void checkConferenceRoom(View view, int viewId) {
        String key = String.valueOf(viewId);
        for (BookConferencePOJO bookConferencePOJO : list) {
            if (key.equals(bookConferencePOJO.getConferenceId())) {
                showPopupWindow(view, viewId, bookConferencePOJO.getConferenceRoom(), bookConferencePOJO.getCapacity(), bookConferencePOJO);
                break;
            }
        }
    }

    private void showPopupWindow(View view, final int viewId, String conferenceRoom, String capacity, BookConferencePOJO object) {
        bookDialog = new BookDialog(mContext, conferenceRoom, capacity, object);
        bookDialog.show();
        // The width is set after show() so that the dialog spans the screen width.
        bookDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }



    @Override
    public void processFinish(String pingUrl) {

        // The type set by bookConference or mailaddressTask picks the task, and the ping URL
        // becomes its base URL; any other value, null included, loads the floor map.
        if ("BookConferenceTask".equals(serviceCallType)) {
            new BookConferenceTask().execute(pingUrl);
        } else if ("MailAddressTask".equals(serviceCallType)) {
            new MailAddressTask().execute(pingUrl);
        } else {

            URL = pingUrl + Constants.CONTEXT_URL + floorMap;
            Glide.with(mContext).load(URL).asBitmap().into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    bitmap = resource;
                    bitmapWidth = bitmap.getWidth();
                    bitmapHeight = bitmap.getHeight();
                    // A new bitmap of the same size, initially transparent, becomes the image the
                    // view shows; addImageButtons later paints the floor map onto it.
                    final Bitmap redTransparentBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

                    imageView.setImageBitmap(redTransparentBitmap);
                    // The measurements are taken in this posted runnable, after the drawable set
                    // just above, so that they read the image matrix for this bitmap.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(redTransparentBitmap);

                            ColorMatrix matrix = new ColorMatrix();
                            // A saturation of 0 turns the map grey, while the table icons on their
                            // own buttons keep their colours.
                            matrix.setSaturation(0);
                            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
                            imageView.setColorFilter(colorFilter);

                            bitmapProportionate();
                            addImageButtons(redTransparentBitmap);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the booking request from the chosen room and starts a ping; BookConferenceTask sends
     * the request once processFinish has the URL.
     */
    private void bookConference(BookConferencePOJO object) {


        String id = object.getConferenceId();
        String dateIntime = object.getFromTime();
        String dateOuttime = object.getToTime();
        location = object.getBuildingName() + ", " + object.getFloorName() + ", " + object.getConferenceRoom();

        // The room's from and to times are expected in the form yyyy-MM-dd hh:mm:ss.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        try {
            Date meetingStartTime = df.parse(dateIntime);
            Date meetingEndTime = df.parse(dateOuttime);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(meetingStartTime.getTime());
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            dateOfMonth = String.valueOf(calendar.get(Calendar.DATE));
            // Calendar.DAY_OF_WEEK starts at 1 for Sunday, so Sunday is passed as 0.
            dayOfWeek = DateUtils.convertToDayOfWeek(day - 1);

            DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmm'00'");
            simpleDateFormat.format(meetingStartTime);
            // format() leaves the given date in the formatter's calendar, and the date is then
            // read back from it.
            Date startDate = simpleDateFormat.getCalendar().getTime();
            simpleDateFormat.format(meetingEndTime);
            Date endDate = simpleDateFormat.getCalendar().getTime();

            // dtStart and dtEnd end up in the compact yyyyMMdd'T'HHmm00 form that is sent to the
            // invite screen.
            dtStart = simpleDateFormat.format(startDate);
            dtEnd = simpleDateFormat.format(endDate);

        } catch (ParseException e) {
            // A ParseException is only printed; the request below still goes out with the raw time
            // strings, and the date fields keep whatever an earlier call left in them.
            e.printStackTrace();
        }

        paramKeys = new String[]{"confId", "dateFromTime", "dateToTime", "macId", "userId", "facilities",
                "additionalFacilities", "subject", "noOfAttendees", "token"};
        // The values must stay in the same order as the keys above, since the two arrays are
        // paired by index.
        paramValues = new String[]{id, dateIntime, dateOuttime, macAddress, "01",
                getFacility, getAdditionalFacility, subject, capacity, token};

        if (MobileConnectivity.checkConnection(mContext)) {
            // The type is set only when online, just before the ping whose answer processFinish
            // routes to BookConferenceTask.
            serviceCallType = "BookConferenceTask";
            PingSynchronize pingSync = new PingSynchronize(mContext);
            pingSync.delegate = this;
            pingSync.execute();
        } else {
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }


    }

    /**
     * Sets an icon only for each facility the room has; the other image views keep whatever the
     * dialog layout gives them.
     */
    private void bindImageView(View view, BookConferencePOJO bookConferencePOJO) {

        ImageView audioImageView = (ImageView) view.findViewById(R.id.popUpAudioImageView);
        ImageView videoImageView = (ImageView) view.findViewById(R.id.popUpVideoImageView);
        ImageView wifiImageView = (ImageView) view.findViewById(R.id.popUpWifiImageView);
        ImageView projectorImageView = (ImageView) view.findViewById(R.id.popUpProjectorImageView);
        ImageView whiteBoardImageView = (ImageView) view.findViewById(R.id.popUpWhiteBoardImageView);
        ImageView lanImageView = (ImageView) view.findViewById(R.id.popUpLanImageView);

        if (bookConferencePOJO.isAudio()) {
            audioImageView.setImageResource(R.drawable.ic_facility_audio);
        }

        if (bookConferencePOJO.isVideo()) {
            videoImageView.setImageResource(R.drawable.ic_facility_video);
        }

        if (bookConferencePOJO.isWifi()) {
            wifiImageView.setImageResource(R.drawable.ic_facility_wifi);
        }

        if (bookConferencePOJO.isProjector()) {
            projectorImageView.setImageResource(R.drawable.ic_facility_projector);
        }

        if (bookConferencePOJO.isWhiteboard()) {
            whiteBoardImageView.setImageResource(R.drawable.ic_facility_white_board);
        }

        if (bookConferencePOJO.isLan()) {
            lanImageView.setImageResource(R.drawable.ic_facility_lan);
        }
    }



    @SuppressWarnings("all")
    private String populateJSON(String result) {
        String bookId = null;
        try {
            JSONObject jsonObj = new JSONObject(result);
            String status = jsonObj.getString("saveStatus");
            if (status.equals("Success")) {
                bookId = jsonObj.getString("bookingId");
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return bookId;
    }

    private void inviteDialog(String bookId) {
        // Stored so that MailAddressTask can pass it on to the invite screen.
        bookingId = bookId;
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
        alert.setMessage("Do you want to invite people for meeting?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mailaddressTask();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Declining leaves this screen and moves to the dashboard through KillTopActivity.
                KillTopActivity.move(mContext, DashboardActivity.class);

            }
        });
        // Not cancellable, so the user has to choose Yes or No.
        alert.setCancelable(false);
        alert.show();
    }

    private void mailaddressTask() {
        // Unlike in bookConference, the type is set before the connectivity check, so it stays
        // MailAddressTask even when offline.
        serviceCallType = "MailAddressTask";
        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize pingSync = new PingSynchronize(mContext);
            pingSync.delegate = this;
            pingSync.execute();
        } else {
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }

    }

    /**
     * Must run after the view has laid out its drawable, since it reads the view width and the
     * image matrix.
     */
    private void bitmapProportionate() {
        float floorBitmapWidth = bitmapWidth;
        float floorBitmapHeight = bitmapHeight;

        imageWidth = imageView.getWidth();

        bitmapOffset();

        // The width divisor is the view width minus both side margins. The height divisor is the
        // displayed image height. For example, a 2000 px bitmap shown 1000 px wide gives 2.0.
        proportionateWidth = floorBitmapWidth / (imageWidth - (offsetLeft * 2));
        proportionateHeight = floorBitmapHeight / displayedHeight;
    }

    private void bitmapOffset() {
        // The order is left, top, displayed width, displayed height.
        int[] offSetCoordinates = ConferenceFloorFragment.getBitmapPositionInsideImageView(imageView);
        offsetLeft = offSetCoordinates[0];
        offsetTop = offSetCoordinates[1];
        displayedWidth = offSetCoordinates[2];
        displayedHeight = offSetCoordinates[3];
    }

    // Method to get the bitmap offset coordinates.

    public static int[] getBitmapPositionInsideImageView(ImageView imageView) {
        int[] ret = new int[4];

        if (imageView == null || imageView.getDrawable() == null) {
            return ret;
        }

        float[] f = new float[9];
        imageView.getImageMatrix().getValues(f);

        final float scaleX = f[Matrix.MSCALE_X];
        final float scaleY = f[Matrix.MSCALE_Y];

        final Drawable d = imageView.getDrawable();
        final int origW = d.getIntrinsicWidth();
        final int origH = d.getIntrinsicHeight();

        final int actW = Math.round(origW * scaleX);
        final int actH = Math.round(origH * scaleY);

        ret[2] = actW;
        ret[3] = actH;

        int imgViewW = imageView.getWidth();
        int imgViewH = imageView.getHeight();

        int top = (int) (imgViewH - actH) / 2;
        int left = (int) (imgViewW - actW) / 2;

        ret[0] = left;
        ret[1] = top;

        return ret;
    }

    /**
     * Paints the floor map onto the shown bitmap, then adds one button per room that has at least
     * one point.
     */
    private void addImageButtons(final Bitmap redTransparentBitmap) {

        Canvas canvas = new Canvas(redTransparentBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        for (BookConferencePOJO bookConferencePOJO : list) {
            List<float[]> pojo = bookConferencePOJO.getCoordinatesList();
            // Conference ids must parse as integers, otherwise this throws and the rest of the
            // buttons are not created.
            int conferenceId = Integer.parseInt(bookConferencePOJO.getConferenceId());

            String conferenceStatus = bookConferencePOJO.getConferenceStatus();

            if (pojo.size() > 0) {
                float[] centroid = centroid(pojo);
                createImageButton(conferenceId, conferenceStatus, centroid[0], centroid[1]);
            }

        }
    }

    private void createImageButton(int id, String status, float x, float y) {

        ImageButton imageButton = new ImageButton(mContext);
        imageButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Only AVAILABLE and BOOKED are recognised, ignoring case and surrounding spaces. Any
        // other status leaves a plain button with no icon, marked unavailable. A null status
        // throws.
        if (status.trim().toUpperCase(Locale.ENGLISH).equals(AVAILABLE)) {
            // Conference ids double as view ids, and onClick treats any value other than -1 and -2
            // as a room to look up.
            imageButton.setId(id);
            imageButton.setImageResource(R.drawable.ic_table_green);
        } else if (status.trim().toUpperCase(Locale.ENGLISH).equals(BOOKED)) {
            imageButton.setId(-1);
            imageButton.setImageResource(R.drawable.ic_table_red);
        } else {
            imageButton.setId(-2);
        }

        imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        // Converts bitmap pixels to unzoomed view pixels; for example, x = 800 with a proportion
        // of 2.0 gives 400.
        float tableX = x / proportionateWidth;
        float tableY = y / proportionateHeight;
        reCalibratePosition(imageButton, tableX, tableY);
        imageButton.setOnClickListener(this);
        layout.addView(imageButton);

        ImageButtonPOJO imageButtonPOJO = new ImageButtonPOJO();
        imageButtonPOJO.setImageButton(imageButton);
        // The base size is the green icon's size rounded down to an even number, so a 45 px wide
        // icon gives 44.
        imageButtonPOJO.setButtonWidth(tableHalfWidth * 2);
        imageButtonPOJO.setButtonHeight(tableHalfHeight * 2);
        imageButtonPOJO.setX(tableX);
        imageButtonPOJO.setY(tableY);
        imageButtonList.add(imageButtonPOJO);
    }


    /**
     * Places the button at its unzoomed point scaled by the current zoom and shifted by the
     * image's pan, then lifts it by half a table height. The pan is where the matrix maps (0,0);
     * for example, a point at 100 with zoom 2 and a pan of -50 lands at 150.
     */
    private ImageButton reCalibratePosition(final ImageButton imageButton, float tableX, float tableY) {

        Matrix matrix = imageView.getImageMatrix();
        // Stored in the field so that getButtonsAndRecalibrate can size the next button it handles
        // with this zoom.
        currentZoom = imageView.getCurrentZoom();

        float[] value = new float[]{0, 0};
        matrix.mapPoints(value);

        float newTableX = tableX * currentZoom;
        float newTableY = tableY * currentZoom;

        float finalNewTableX = newTableX + value[0];
        float finalNewTableY = newTableY + value[1];

        finalNewTableY = finalNewTableY - tableHalfHeight;

        final float finalNewTagX = finalNewTableX;
        final float finalNewTagY = finalNewTableY;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageButton.setTranslationX(finalNewTagX);
                imageButton.setTranslationY(finalNewTagY);
            }
        });

        return imageButton;
    }


    /**
     * Runs at once and then every 300 ms on the Timer thread, and moves the work onto the UI
     * thread; before the map loads, the button list is empty and each tick does nothing.
     */
    private void viewButtonPosition() {

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getButtonsAndRecalibrate();
                    }
                });

            }
        };

        timer.schedule(task, 0L, 300L);
    }

    /**
     * Resizes each button to its base size times the zoom read by the previous reCalibratePosition
     * call, then moves it.
     */
    private void getButtonsAndRecalibrate() {

        try {
            for (ImageButtonPOJO imageButtonPOJO : imageButtonList) {
                float x = imageButtonPOJO.getX();
                float y = imageButtonPOJO.getY();

                ImageButton imageButton = imageButtonPOJO.getImageButton();
                int width = imageButtonPOJO.getButtonWidth();
                int height = imageButtonPOJO.getButtonHeight();

                float newWidth = width * currentZoom;
                float newHeight = height * currentZoom;
                imageButton.setLayoutParams(new RelativeLayout.LayoutParams((int) newWidth, (int) newHeight));
                reCalibratePosition(imageButton, x, y);
            }
        } catch (Exception e) {
            // One failure is only printed, and it stops the remaining buttons for this tick only.
            e.printStackTrace();
        }
    }

    /**
     * Pairs a table button with its unzoomed position and base size, which stay fixed while the
     * zoom changes.
     */
    private class ImageButtonPOJO {
        private ImageButton imageButton;
        private float x;
        private float y;
        private int buttonWidth, buttonHeight;

        public ImageButtonPOJO() {
            //Do nothing.
        }

        public ImageButton getImageButton() {
            return imageButton;
        }

        public void setImageButton(ImageButton imageButton) {
            this.imageButton = imageButton;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public int getButtonWidth() {
            return buttonWidth;
        }

        public void setButtonWidth(int buttonWidth) {
            this.buttonWidth = buttonWidth;
        }

        public int getButtonHeight() {
            return buttonHeight;
        }

        public void setButtonHeight(int buttonHeight) {
            this.buttonHeight = buttonHeight;
        }
    }

    /**
     * Asynchronous task to fetch the user mail addresses used for inviting attendees.
     */
    private class MailAddressTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            /*
             * Show the progress dialog while the request runs.
             */
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }


        @SuppressWarnings("all")
        @Override
        protected String[] doInBackground(String... params) {

            try {

                // The ping result is the base URL, and the mail address path is appended to it.
                String restAPI = params[0] + Constants.INVITATION_MAIL_ADDRESS;

                // Only the token is sent.
                String httpResult = ServiceCall.initializeClient(restAPI, new String[]{"token"}, new String[]{token});
                return CommonParse.parseResponse(httpResult);
            } catch (Exception e) {
                Logger.error(TAG, e);

            }

            // Return NULL if there is any error in the code block above.
            return null;
        }

        /**
         * Checks the status code of the response and opens the invite screen with the fetched mail data,
         * or shows the returned error message.
         *
         * @param result Response from the rest API.
         */
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();

            try {

                if (result != null) {

                    // Success Status Code.
                    if (result[0].equals("1")) {

                        // The time range is saved before fromToTime gets the day and date prefix,
                        // and only the saved value goes to the invite screen.
                        String meetingTime = fromToTime;

                        fromToTime = dayOfWeek + ", " + dateOfMonth + "\n" + fromToTime;

                        mContext.startActivity(
                                new Intent(mContext, InviteAttendeesActivity.class)
                                        .putExtra("location", location)
                                        .putExtra("dtStart", dtStart)
                                        .putExtra("dtEnd", dtEnd)
                                        .putExtra("meetingTime", meetingTime)
                                        .putExtra("meetingDate", meetingDate)
                                        .putExtra("bookingId", bookingId)
                                        .putExtra("data", result[1]));
                    } else {
                        // A failure body is parsed as JSON and its errMsg is shown; an empty
                        // object shows nothing.
                        JSONObject object = new JSONObject(result[1]);
                        if (object.length() > 0) {
                            String errMessage = object.getString("errMsg");
                            Toast.makeText(mContext, errMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // Display error message.
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }
    }

    /**
     * Sends the booking built by bookConference to the ping URL plus the booking path, and reads
     * paramKeys and paramValues from the fragment's fields.
     */
    private class BookConferenceTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            /*
             * Show the progress dialog while the request runs.
             */
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }


        @SuppressWarnings("all")
        @Override
        protected String[] doInBackground(String... params) {

            try {

                String restAPI = params[0] + Constants.BOOK_CONFERENCE_ROOM;

                String httpResult = ServiceCall.initializeClient(restAPI, paramKeys, paramValues);
                return CommonParse.parseResponse(httpResult);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }

            // Return NULL if there is any error in the code block above.
            return null;
        }

        /**
         * Checks the status code of the booking response and, on success, offers to invite attendees.
         *
         * @param result Response from the rest API.
         */
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();

            // The booking dialog is closed whatever the outcome, before the result is handled.
            if (bookDialog.isShowing()) {
                bookDialog.cancel();
            }
            try {

                if (result != null) {

                    // Success Status Code.
                    if (result[0].equals("1")) {

                        // A success code alone is not enough: without a bookingId the user is told
                        // to contact the admin and no invite is offered.
                        String bookId = populateJSON(result[1]);

                        if (bookId != null) {
                            ToastMessage.show(mContext, Constants.SUCCESSFULLY_BOOKED);
                            inviteDialog(bookId);
                        } else {
                            ToastMessage.show(mContext, Constants.CONTACT_TO_ADMIN);
                        }
                    } else {
                        JSONObject object = new JSONObject(result[1]);
                        if (object.length() > 0) {
                            String errMessage = object.getString("errMsg");
                            // A failure's errMsg is handed to MobileConnectivity.SessionExpired
                            // instead of being shown as a toast.
                            MobileConnectivity.SessionExpired(mContext, errMessage);
                        }
                    }

                } else {
                    // Display error message.
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }
    }

    @SuppressWarnings({"all"})
    private class BookDialog extends Dialog {

        private ImageButton closeIB;
        private TextView zoneNameTV;
        private TextView capacityTV;
        private Button bookBTN;
        private String zoneName;
        private String capacity;
        private BookConferencePOJO bookConferencePOJO;

        public BookDialog(Context context, String zoneName, String capacity, BookConferencePOJO bookConferencePOJO) {
            super(context);
            this.bookConferencePOJO = bookConferencePOJO;
            this.zoneName = zoneName;
            this.capacity = capacity;
        }

        @SuppressWarnings("all")
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = LayoutInflater.from(mContext);
            // The inflated view is kept so that bindImageView can look up the facility icons
            // inside it.
            View dialogView = inflater.inflate(R.layout.custom_book_dialog, null);
            setContentView(dialogView);

            closeIB = (ImageButton) findViewById(R.id.customCloseImageButton);
            bookBTN = (Button) findViewById(R.id.customBookButton);
            closeIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            bookBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookConference(bookConferencePOJO);
                }
            });

            TextView titleTextView = (TextView) findViewById(R.id.customTitleTextView);
            zoneNameTV = (TextView) findViewById(R.id.customZoneNameTextView);
            capacityTV = (TextView) findViewById(R.id.customCapacityTextView);

            titleTextView.setText("Book Conference");
            zoneNameTV.setText(zoneName);
            capacityTV.setText(capacity);

            bindImageView(dialogView, bookConferencePOJO);
        }
    }

}
