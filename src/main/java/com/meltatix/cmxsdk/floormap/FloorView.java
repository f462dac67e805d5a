/*
 * Draws an indoor floor-plan bitmap in a zoomable image view and overlays the user's position, a
 * destination marker and tappable point-of-interest buttons, keeping them aligned as the image
 * pans or zooms. Location fixes arrive through processCoordinates, which converts them to bitmap
 * pixels, moves the pulsing marker, fires any pending path request, updates the turn-by-turn panel
 * and reloads the route once the user has moved far enough. Route requests go through loadPath to
 * a PathService, whose JSON comes back to processPath(String), is turned into drawable paths by
 * PathFloor, and returns to processPath(PathPOJO) to be painted onto a copy of the floor bitmap.
 * setBitmap must run before any location or path work, because it sets the sizes, scale ratios and
 * coordinate converter that every later step reads, and some of those ratios are filled only after
 * the view has been laid out.
 */
package com.meltatix.cmxsdk.floormap;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltatix.cmxsdk.R;
import com.meltatix.cmxsdk.activity.CMXFloorActivity;
import com.meltatix.cmxsdk.activity.PoIDialog;
import com.meltatix.cmxsdk.location.CallBackLocation;
import com.meltatix.cmxsdk.location.Config;
import com.meltatix.cmxsdk.location.CoordinateConversion;
import com.meltatix.cmxsdk.path.NavigationPOJO;
import com.meltatix.cmxsdk.path.PathAsync;
import com.meltatix.cmxsdk.path.PathFloor;
import com.meltatix.cmxsdk.path.PathPOJO;
import com.meltatix.cmxsdk.path.PathService;
import com.meltatix.cmxsdk.path.PoIUrlGenerate;
import com.meltatix.cmxsdk.pointofinterest.PoIPOJO;
import com.meltatix.cmxsdk.utils.Constants;
import com.meltatix.cmxsdk.utils.DrawArrow;
import com.meltatix.cmxsdk.utils.Formulas;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.MessageThrow;
import com.meltatix.cmxsdk.utils.Screen;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.meltatix.cmxsdk.utils.TouchImageView;
import com.meltatix.cmxsdk.utils.UserLocationLength;

import java.util.ArrayList;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * The view is its own listener for location fixes, path results, pan and zoom moves, taps and
 * button clicks, so every callback reads and writes the same instance fields below.
 */
public class FloorView extends TouchImageView implements CallBackLocation, PathAsync,
        TouchImageView.OnTouchImageViewListener,
        GestureDetector.OnDoubleTapListener, View.OnClickListener {

    private String TAG = FloorView.class.getSimpleName();
    /**
     * Messages shown to the user as toasts when a route fails or the volume button is toggled.
     */
    private final String UNABLE_TO_CREATE_PATH = "Unable to create path.",
            VOICE_OVER_ENABLE = "Voice over enabled.",
            VOICE_OVER_DISABLE = "Voice over disabled.";
    /**
     * The domain and the campus, building and floor names are passed into every path URL built
     * below; categoryName is used for the pending category request.
     */
    public String originalUnit, zoneDomain, campusName, buildingName, floorName, categoryName;
    /**
     * Static, so every instance shares them; avgProportionateWidth writes them from the window
     * size.
     */
    public static int resolutionHeight, resolutionwidth, height, imagHeight;
    public Bitmap bitmap;
    private Bitmap drawBitmap;
    private Canvas pathCanvas;
    private TextToSpeech textToSpeech;
    /**
     * bitmapWidth and bitmapHeight are the floor bitmap in pixels, imageWidth and imageHeight the
     * view size read after layout, and originalWidth and originalHeight the real floor size in
     * originalUnit.
     */
    public float bitmapWidth, bitmapHeight, imageWidth, imageHeight, originalWidth, originalHeight;
    /**
     * proportionateWidth and proportionateHeight are bitmap pixels per displayed pixel at zoom 1,
     * AVG_PROPORTIONATE_IN_PX is real floor units per bitmap pixel, and pWidth and pHeight are tap
     * scale factors worked out on the first tap and then reused.
     */
    private float proportionateWidth, proportionateHeight, AVG_PROPORTIONATE_IN_PX, pWidth, pHeight;
    public PulsatorLayout pulsatorLayout;
    public ImageView locationBIV;
    private ImageButton volumeIB;
    public RelativeLayout directionLayout;
    private TextView directionFeetTV, directionDescriptionTV;
    private ImageView directionIV;
    private boolean isVoiceOverEnable = true;
    /**
     * locationX and locationY are the user in bitmap pixels, and locationBX and locationBY the
     * route's end in bitmap pixels, with -1 meaning no destination. xPx, yPx, xBPx and yBPx are
     * the same points divided by the proportionate ratios, i.e. displayed pixels at zoom 1, kept
     * so onMove can place the markers again.
     */
    private float locationX, locationY, locationBX = -1, locationBY = -1, xPx, yPx, xBPx, yBPx;
    /**
     * locationXFeet and locationYFeet hold the floor-unit position from which pathRefresh measures
     * movement, -1 until set; speekedDistance is the last distance spoken aloud.
     */
    private int locationXFeet = -1, locationYFeet = -1, speekedDistance = 0, offsetLeft, displayedWidth,
            offsetTop, displayedHeight, locationIconSize, locationBIconSize, locationPoiIconSize;
    /**
     * Filled by setPoIOnFloor; each entry's button id is its index, which onClick uses to find the
     * entry that was tapped.
     */
    ArrayList<PoIPOJO> poiList = new ArrayList<>();
    /**
     * isPathDraw is true while a route is shown and lets pathRefresh reload it; showPathProgress
     * is handed to PathService and PathFloor.
     */
    private boolean isZoomed = false, isPathDraw = false, showPathProgress = true;
    private String previousLocation;
    private Context context;
    private TouchImageView touchImageView;
    /**
     * Both taken from the last drawn route; directionKeyList is read by position, so its index i
     * must match entry i of directionList.
     */
    private ArrayList<NavigationPOJO> directionList;
    private ArrayList<float[]> directionKeyList;
    private CoordinateConversion coordinateConversion;
    /**
     * One-shot requests copied from FloorPOJO; processCoordinates fires them on the first location
     * fixes and each flag is cleared when its request is sent.
     */
    public boolean isPathByCategory, isPathByPoi, isPathByCoordinate;
    private String poiName;
    private int xCoordinate, yCoordinate;

    /**
     * Only the superclass is set up here, so context, the marker views and the floor names stay
     * null; the methods below that use them need an instance made by the five-argument
     * constructor.
     */
    public FloorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The context must be an Activity, since it is cast for findViewById and runOnUiThread. Both
     * markers start hidden until a position or route exists, and the floor names and pending path
     * request are copied from floorPOJO.
     */
    public FloorView(Context context, PulsatorLayout pulsatorLayout, ImageView locationBIV,
                     RelativeLayout directionLayout, FloorPOJO floorPOJO) {
        super(context);
        this.context = context;
        this.pulsatorLayout = pulsatorLayout;
        this.pulsatorLayout.setVisibility(View.GONE);
        this.locationBIV = locationBIV;
        this.locationBIV.setVisibility(View.GONE);
        this.directionLayout = directionLayout;
        zoneDomain = floorPOJO.getPoiDomain();
        campusName = floorPOJO.getCampusName();
        buildingName = floorPOJO.getBuildingName();
        floorName = floorPOJO.getFloorName();
        categoryName = floorPOJO.getCategoryName();
        poiName = floorPOJO.getPoiName();
        isPathByCategory = floorPOJO.isPathByCategory();
        isPathByPoi = floorPOJO.isPathByPoi();
        isPathByCoordinate = floorPOJO.isPathByCoordinate();
        xCoordinate = floorPOJO.getXCoordinate();
        yCoordinate = floorPOJO.getYCoordinate();
        // Registering this instance routes pan and zoom moves to onMove and confirmed single taps
        // to onSingleTapConfirmed.
        touchImageView = this;
        touchImageView.setOnTouchImageViewListener(this);
        touchImageView.setOnDoubleTapListener(this);
        bindDirectionViews();
    }

    /**
     * Looks up the direction panel in the hosting activity's own layout, so that layout must
     * contain these ids.
     */
    private void bindDirectionViews() {
        directionIV = ((Activity) context).findViewById(R.id.directionImageView);
        directionFeetTV = ((Activity) context).findViewById(R.id.distanceFeetTextView);
        directionDescriptionTV = ((Activity) context).findViewById(R.id.directionDescriptionTextView);
        volumeIB = ((Activity) context).findViewById(R.id.volumeImageButton);
        // The tag records which icon is showing; it starts as volume_on to match isVoiceOverEnable
        // being true, and onClick reads it to decide which way to toggle.
        volumeIB.setTag(R.drawable.volume_on);
        volumeIB.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The volume button flips speech on or off; any other id is matched against the
        // point-of-interest buttons, whose ids are their list indices, and the first match opens
        // that point's menu.
        int id = v.getId();
        String message = null;
        if (id == R.id.volumeImageButton) {
            if ((int) volumeIB.getTag() == R.drawable.volume_on) {
                volumeIB.setTag(R.drawable.volume_off);
                volumeIB.setImageResource(R.drawable.volume_off);
                isVoiceOverEnable = false;
                message = VOICE_OVER_DISABLE;
            } else {
                volumeIB.setTag(R.drawable.volume_on);
                volumeIB.setImageResource(R.drawable.volume_on);
                isVoiceOverEnable = true;
                message = VOICE_OVER_ENABLE;
            }
            ToastMessage.show(context, message);
        } else {
            for (PoIPOJO poiPOJO : poiList) {
                if (poiPOJO.getPoiId() == id) {
                    PoIDialog.showMenu(FloorView.this, context, v,
                            poiPOJO.getPoiName());
                    break;
                }
            }
        }
    }

    // to calibrate position of location icon
    @Override
    public void onMove() {
        // Each marker is placed again from its stored zoom-1 position against the current matrix;
        // the destination call does nothing while its coordinates are -1.
        reCalibratePosition(xPx, yPx);
        reCalibrateBPosition(xBPx, yBPx);
        reCalibratePoIPosition();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Returning false leaves the event unconsumed for the other gesture handlers.
        loadPathOnTap(event);
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Only ACTION_DOWN starts a route; the start is the user's current bitmap position truncated
     * to int and the end is the tapped point in bitmap pixels, and the old destination marker is
     * hidden before the request goes out.
     */
    private void loadPathOnTap(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showPathProgress = true;
            String[] coordinate = calculateTapPositionOnFloor(event);
            String pathURL = PoIUrlGenerate.pathByPoiOrTap(zoneDomain, campusName, buildingName,
                    floorName, String.valueOf((int) locationX),
                    String.valueOf((int) locationY), null, coordinate[0], coordinate[1]);
            disableLocationB();
            loadPath(pathURL, showPathProgress);
        }
    }

    /**
     * The matrix maps the image's top-left corner into view coordinates; the touch minus that
     * corner, divided by the zoom, gives the offset in displayed pixels at zoom 1, and multiplying
     * by pWidth or pHeight turns it into bitmap pixels. For example, a 2000 px bitmap in a 1080 px
     * view with the corner at x = 40 gives pWidth = 2000 / (1080 - 80) = 2.0, and a tap at x = 540
     * at zoom 1 maps to (540 - 40) / 1 * 2.0 = 1000.
     */
    private String[] calculateTapPositionOnFloor(MotionEvent event) {
        float scale = getCurrentZoom();
        Matrix transform = getImageMatrix();
        float[] pts = {0, 0};
        transform.mapPoints(pts);
        String[] coordinate = new String[2];
        // The factors are computed from the matrix on the first tap only and then reused for every
        // later tap.
        if (pWidth == 0 && pHeight == 0) {
            pWidth = bitmapWidth / (imageWidth - (pts[0]) * 2);
            pHeight = bitmapHeight / (imageHeight - (pts[1]) * 2);
        }
        // coordinateX and coordinateY are static fields of TouchImageView holding the last touch
        // position in view coordinates.
        int finalTouchX = (int) ((TouchImageView.coordinateX - (pts[0])) / scale * pWidth);
        int finalTouchY = (int) ((TouchImageView.coordinateY - (pts[1])) / scale * pHeight);
        coordinate[0] = String.valueOf(finalTouchX);
        coordinate[1] = String.valueOf(finalTouchY);
        return coordinate;
    }

    /**
     * Same request as a tap, except the destination is a point-of-interest name and the tap
     * coordinates are passed as null.
     */
    public void loadPathOnSelectedPoI(String poiName) {
        showPathProgress = true;
        String pathURL = PoIUrlGenerate.pathByPoiOrTap(zoneDomain, campusName,
                buildingName, floorName, String.valueOf((int) locationX),
                String.valueOf((int) locationY), poiName, null, null);
        disableLocationB();
        loadPath(pathURL, showPathProgress);
    }

    public void loadPathByCategory(String category) {
        showPathProgress = true;
        String pathURL = PoIUrlGenerate.pathByCategory(zoneDomain, campusName, buildingName,
                floorName, String.valueOf((int) locationX),
                String.valueOf((int) locationY), category);
        disableLocationB();
        loadPath(pathURL, showPathProgress);
    }

    /**
     * The destination coordinates are sent as strings; the URL is logged before the request
     * starts.
     */
    public void loadPathByCoordinate(int xCoordinate, int yCoordinate) {
        showPathProgress = true;
        String pathURL = PoIUrlGenerate.pathByPoiOrTap(zoneDomain, campusName, buildingName,
                floorName, String.valueOf((int) locationX),
                String.valueOf((int) locationY), null, String.valueOf(xCoordinate),
                String.valueOf(yCoordinate));
        Log.e(TAG, "pathURL ::::" + pathURL);
        disableLocationB();
        loadPath(pathURL, showPathProgress);
    }

    /**
     * PathService is created and started on the UI thread; setting pathAsync to this view brings
     * its JSON back to processPath(String).
     */
    private void loadPath(final String pathURL, final boolean showPathProgress) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PathService pathService = new PathService(context, pathURL, showPathProgress);
                pathService.pathAsync = FloorView.this;
                pathService.execute();
            }
        });
    }

    @Override
    public void processPath(String pathJson) {
        PathFloor pathFloor = new PathFloor(context, bitmapWidth, bitmapHeight,
                AVG_PROPORTIONATE_IN_PX, showPathProgress);
        pathFloor.pathAsync = this;
        pathFloor.execute(pathJson);
    }

    @Override
    public void processPath(PathPOJO pathPOJO) {
        // A null result counts as failure: the panel is hidden, directions are switched off in the
        // activity and the plain floor bitmap replaces any drawn route.
        if (pathPOJO != null) {
            drawPath(pathPOJO);
        } else {
            ToastMessage.show(context, UNABLE_TO_CREATE_PATH);
            CMXFloorActivity.isDirectionEnable = false;
            directionLayout.setVisibility(View.GONE);
            setImageBitmap(bitmap); // to clear path on image view
        }
    }

    /**
     * Paints onto a fresh copy of the floor bitmap: the path segments, then the arrows, then shows
     * the copy, marks the route as drawn, enables directions and places the destination marker.
     */
    private void drawPath(PathPOJO pathPOJO) {
        pathCanvas = initialiseCanvas();
        if (pathCanvas == null) {
            ToastMessage.show(context, UNABLE_TO_CREATE_PATH);
        } else {
            directionList = pathPOJO.getDirectionList();
            directionKeyList = pathPOJO.getDirectionKeysList();
            Path[] path = pathPOJO.getPath();
            Paint[] pathPaints = pathPOJO.getPathPaint();
            Paint[] blurPaints = pathPOJO.getBlurPaint();
            ArrayList<Path> arrowList = pathPOJO.getArrowList();
            // Segments are drawn from the last index down to 0, so segment 0 ends up on top; a
            // segment is skipped when its path or paint is null.
            for (int i = path.length - 1; i >= 0; i--) {
                Log.e(TAG, "path====" + path[i] + " " + pathPaints[i]);
                if (path[i] != null && pathPaints[i] != null) {
                    pathCanvas.drawPath(path[i], pathPaints[i]);
                    // Each segment is drawn a second time with its blur paint over the main
                    // stroke.
                    pathCanvas.drawPath(path[i], blurPaints[i]);
                    // The end point is the same on every pass and is read only once some segment
                    // has been drawn; -1 in either axis means no destination marker.
                    float[] endPoint = pathPOJO.getEndPoints();
                    if (endPoint[0] != -1 && endPoint[1] != -1) {
                        locationBX = endPoint[0];
                        locationBY = endPoint[1];
                    }
                }
            }
            for (int i = 0; i < arrowList.size(); i++) {
                Path arrow = arrowList.get(i);
                pathCanvas.drawPath(arrow, DrawArrow.arrowPaint(DrawArrow.color, DrawArrow.strokeWidth));
            }
            // The view now shows drawBitmap; clearPath and a failed route switch it back to the
            // untouched bitmap.
            setImageDrawable(new BitmapDrawable(getResources(), drawBitmap));
            isPathDraw = true;
            CMXFloorActivity.isDirectionEnable = true;
            CMXFloorActivity.menuItem.setVisible(true);
            enableLocationB();
        }
    }

    // Method to calculate location in px
    @Override
    public void processCoordinates(String[] LOCATION_COORDINATES) {
        // Index 0 is the location hierarchy text and indexes 1 and 2 the floor coordinates as
        // strings. If the conversion throws MessageThrow, it is printed and none of the fields
        // below change, so the previous position stays in use.
        final String currentLocation = LOCATION_COORDINATES[0];
        String xCoordinate = LOCATION_COORDINATES[1];
        String yCoordinate = LOCATION_COORDINATES[2];
        try {
            Log.e("TAG", "xCoordinate: " + xCoordinate + " YCoordinate:  " + yCoordinate +
                    "" + "object" + coordinateConversion);
            float[] locationXY = coordinateConversion.locationInPx(xCoordinate,
                    yCoordinate);
            this.locationX = locationXY[0];
            this.locationY = locationXY[1];
            // Dividing bitmap pixels by the proportionate ratios gives displayed pixels at zoom 1,
            // which reCalibratePosition then scales by the current zoom.
            xPx = this.locationX / proportionateWidth;
            yPx = this.locationY / proportionateHeight;
            Log.e("TAG", "proportionateWidth: " + proportionateWidth + " proportionateHeight:" + proportionateHeight);
            reCalibratePosition(xPx, yPx);
            showLocationText(currentLocation);
            // The short-circuit lets each fix send at most one pending request, checked in the
            // order category, point of interest, coordinate; a flag left set is sent on a later
            // fix.
            if (!isPathByCategory() && !isPathByPoi()) {
                isPathByCoordinate();
            }
            // The panel is updated from the existing route before pathRefresh may ask for a new
            // one.
            enableDirections();
            pathRefresh(xCoordinate, yCoordinate);
        } catch (MessageThrow e) {
            e.printStackTrace();
        }
    }

    // update Path according to current location
    private void pathRefresh(String xCoordinate, String yCoordinate) {
        // Works in floor units, not pixels: the first fix after a route is drawn sets the anchor,
        // and a reload happens only when a later fix leaves the square of
        // Config.MAX_FEET_TO_REFRESH_PATH around it. With a limit of 5 and an anchor at (10, 20),
        // a fix at (16, 20) passes 16 > 15 and reloads, while (14, 24) does not.
        try {
            if (isPathDraw) {
                float xC = Float.parseFloat(xCoordinate);
                float yC = Float.parseFloat(yCoordinate);
                if (locationXFeet != -1 && locationYFeet != -1) {
                    if (xC > (locationXFeet + Config.MAX_FEET_TO_REFRESH_PATH) || xC < (locationXFeet - Config.MAX_FEET_TO_REFRESH_PATH) ||
                            yC > (locationYFeet + Config.MAX_FEET_TO_REFRESH_PATH) || yC < (locationYFeet - Config.MAX_FEET_TO_REFRESH_PATH)) {
                        showPathProgress = false;
                        // The refresh URL carries only the current bitmap position; progress is
                        // turned off so the reload runs without a progress display, and the anchor
                        // moves to this fix.
                        loadPath(PoIUrlGenerate.updatePath(String.valueOf((int) locationX),
                                String.valueOf((int) locationY)), showPathProgress);
                        locationXFeet = (int) xC;
                        locationYFeet = (int) yC;
                    }
                } else {
                    locationXFeet = (int) xC;
                    locationYFeet = (int) yC;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // Show location text on change of location
    private void showLocationText(String currentLocation) {
        // The hierarchy is split on '>' and only the last part is kept, so "Campus>Building>Floor"
        // becomes "Floor"; the toast appears only when that part differs from the previous one,
        // which is read and written on the UI thread.
        if (currentLocation != null) {
            String[] splitLocation = currentLocation.split("\\>");
            final String finalCurrentLocation = splitLocation[splitLocation.length - 1];
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (previousLocation == null || !previousLocation.equals(finalCurrentLocation)) {
                        ToastMessage.show(context, "You are in " + finalCurrentLocation);
                    }
                    previousLocation = finalCurrentLocation;
                }
            });
        }
    }

    /**
     * Order matters: bitmap size, then real floor size, then view size, icon sizes and finally the
     * converter that needs both sizes. imageDimension only posts its work, so the proportionate
     * ratios and AVG_PROPORTIONATE_IN_PX are set later, once the view runs the posted task. A null
     * bitmap becomes BITMAP_IS_NULL, running out of memory BITMAP_IS_TOO_LARGE, and anything else
     * UN_EXPECTED_ERROR.
     */
    public void setBitmap(Bitmap bitmap, float originalWidth, float originalHeight,
                          String originalUnit) throws MessageThrow {
        try {
            Log.e(TAG, "setBitmap calling in floor view:");
            this.bitmap = bitmap;
            setImageBitmap(bitmap);
            bitmapDimension();
            Log.d(TAG, "originalUnit: " + originalUnit);
            originalDimension(originalWidth, originalHeight, originalUnit);
            imageDimension();
            locationIconSize = locationIconSize();
            locationBIconSize = imageViewIconSize(locationBIV);
            coordinateConversion = new CoordinateConversion(originalUnit, bitmapWidth,
                    bitmapHeight, originalWidth, originalHeight);
            Log.d(TAG, "setBitmap: kelo");
        } catch (NullPointerException nullEx) {
            Logger.debug(TAG, nullEx.getMessage());
            throw new MessageThrow(MessageThrow.BITMAP_IS_NULL);
        } catch (OutOfMemoryError memEx) {
            Logger.debug(TAG, memEx.getMessage());
            throw new MessageThrow(MessageThrow.BITMAP_IS_TOO_LARGE);
        } catch (Exception e) {
            Logger.debug(TAG, e);
            throw new MessageThrow(MessageThrow.UN_EXPECTED_ERROR);
        }
    }

    // AVG pixel proportionate in width and height //
    private void avgProportionateWidth() {
        // Also stores window-based sizes in the shared static fields: half and a quarter of the
        // window height, so a 1920 px tall window gives imagHeight 960 and height 480.
        float[] resolution = Screen.windowSize(context);
        float resolutionWidth = resolution[0];
        float resolutionHeight = resolution[1];
        float imageHeight = resolutionHeight / 2;
        float height = imageHeight / 2;
        FloorView.resolutionwidth = Math.round(resolutionWidth);
        FloorView.resolutionHeight = Math.round(resolutionHeight);
        FloorView.imagHeight = Math.round(imageHeight);
        FloorView.height = Math.round(height);
        // This is the ratio of real floor size to floor-bitmap pixels on each axis, averaged, as
        // routes and positions are in bitmap pixels. For example, 200 feet over 800 px and 100
        // feet over 400 px average to 0.25 feet per pixel.
        float proportionWidth = originalWidth / bitmapWidth;
        float proportionHeight = originalHeight / bitmapHeight;
        AVG_PROPORTIONATE_IN_PX = Formulas.avgOfTwoNumbers(proportionWidth, proportionHeight);
        Log.e(TAG, "AVG_PROPORTIONATE_IN_PX : " + AVG_PROPORTIONATE_IN_PX);
    }

    /**
     * The previous route bitmap is recycled before being replaced. The copy uses RGB_565, which
     * has no alpha channel, and starts as the floor bitmap so routes are drawn over the floor
     * without changing bitmap itself.
     */
    private Canvas initialiseCanvas() {
        if (drawBitmap != null) {
            drawBitmap.recycle();
        }
        drawBitmap = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight, Bitmap.Config.RGB_565);
        pathCanvas = new Canvas(drawBitmap);
        pathCanvas.drawBitmap(bitmap, 0, 0, null);
        return pathCanvas;
    }

    // to calibrate position of location icon
    private void reCalibratePosition(float x, float y) {
        Matrix imageMatrix = getImageMatrix();
        float currentZoom = getCurrentZoom();
        float[] pts = {0, 0};
        // map top left of image to view coordinates
        imageMatrix.mapPoints(pts);
        float newTagX, newTagY;
        Log.e(TAG, "x: " + x + " currentZoom: " + currentZoom + " y: " + y +
                " pts[0]: " + pts[0] + " pts[1]: " + pts[1]);
        if (pts[0] >= 0) {
            newTagX = x * currentZoom + (pts[0]);
        } else {
            newTagX = x * currentZoom;
        }
        if (pts[1] >= 0) {
            newTagY = y * currentZoom + (pts[1]);
        } else {
            newTagY = y * currentZoom;
        }
        Log.e(TAG, "locationIconSize: " + locationIconSize + " newTagX: " + newTagX +
                " newTagY: " + newTagY);
        final float finalNewTagX = newTagX - locationIconSize;
        final float finalNewTagY = newTagY - locationIconSize;
        Log.e(TAG, "xPx : " + finalNewTagX + " , " + finalNewTagY);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                pulsatorLayout.getLocationOnScreen(location);
                // The pulsing marker becomes visible with the first position it receives.
                pulsatorLayout.setVisibility(View.VISIBLE);
                pulsatorLayout.setX(finalNewTagX);
                pulsatorLayout.setY(finalNewTagY);
            }
        });
    }

    // to calibrate position of destination icon
    private void reCalibrateBPosition(float x, float y) {
        if (x != -1 && y != -1) {
            Matrix imageMatrix = getImageMatrix();
            float currentZoom = getCurrentZoom();
            float[] pts = {0, 0};
            // map top left of image to view coordinates
            imageMatrix.mapPoints(pts);
            float newTagX, newTagY;
            if (pts[0] >= 0) {
                newTagX = x * currentZoom + (pts[0]);
            } else {
                newTagX = x * currentZoom;
            }
            if (pts[1] >= 0) {
                newTagY = y * currentZoom + (pts[1]);
            } else {
                newTagY = y * currentZoom;
            }
            Logger.debug(TAG, "pts[0] : " + newTagX + "pts[1] : " + newTagY);
            final float finalNewTagX = newTagX - locationBIconSize;
            final float finalNewTagY = newTagY - locationBIconSize * 2;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    locationBIV.setX(finalNewTagX);
                    locationBIV.setY(finalNewTagY);
                }
            });
        }
    }

    // to calibrate position of PoI icons
    private void reCalibratePoIPosition() {
        // Coordinates stored in poiList were already divided by the proportionate ratios in
        // setPoIOnFloor, so only zoom and offset are applied here. Unlike the other two markers,
        // the corner offset is added even when it is negative. Each button is moved left by half
        // the icon's intrinsic width and up by the full width.
        for (int i = 0; i < poiList.size(); i++) {
            final PoIPOJO poi = poiList.get(i);
            float x = poi.getPoiX();
            float y = poi.getPoiY();
            if (x != -1 && y != -1) {
                Matrix imageMatrix = getImageMatrix();
                float currentZoom = getCurrentZoom();
                float[] pts = {0, 0};
                // map top left of image to view coordinates
                imageMatrix.mapPoints(pts);
                float newTagX = x * currentZoom + (pts[0]);
                float newTagY = y * currentZoom + (pts[1]);
                final float finalNewTagX = newTagX - locationPoiIconSize;
                final float finalNewTagY = newTagY - locationPoiIconSize * 2;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        pulsatorLayout.getLocationOnScreen(location);
                        pulsatorLayout.setVisibility(View.VISIBLE);
                        poi.getImageButton().setX(finalNewTagX);
                        poi.getImageButton().setY(finalNewTagY);
                    }
                });
            }
        }
    }

    // calculate pulse size of user location
    private int locationIconSize() {
        int resolution[] = UserLocationLength.
                userLocationScale(pulsatorLayout);
        int width = resolution[0];
        int height = resolution[1];
        return width;
    }

    // calculate icon size of an image view
    private int imageViewIconSize(ImageView imageView) {
        int resolution[] = UserLocationLength.
                imageViewScale(imageView);
        int width = resolution[0];
        int height = resolution[1];
        return width;
    }

    // proportion of bitmap size to its displayed size
    private void bitmapProportionate() {
        float bitmapActualWidth = bitmapWidth;
        float bitmapActualHeight = bitmapHeight;
        // The bitmap width is divided by the view width less twice the horizontal margin. For
        // example, a 2000 px bitmap in a 1080 px view with a margin of 40 gives 2000 / 1000 = 2.0.
        proportionateWidth = bitmapActualWidth / (imageWidth - (offsetLeft * 2));
        // Bitmap pixels per displayed pixel vertically.
        proportionateHeight = bitmapActualHeight / displayedHeight;
    }

    // calculate offset of bitmap inside image view
    private void bitmapOffset() {
        // The returned array is ordered left, top, width, height.
        int[] position = getBitmapPositionInsideImageView(this);
        // offsetLeft and displayedHeight feed bitmapProportionate, which runs right after this in
        // the posted task.
        offsetLeft = position[0];
        offsetTop = position[1];
        displayedWidth = position[2];
        displayedHeight = position[3];
    }

    // get Bitmap dimension
    public void bitmapDimension() throws MessageThrow {
        try {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            Logger.debug(TAG, "***BitmapWidth***" + bitmapWidth);
            Logger.debug(TAG, "***BitmapHeight***" + bitmapHeight);
        } catch (NullPointerException nullEx) {
            Logger.debug(TAG, nullEx.getMessage());
            throw new MessageThrow(MessageThrow.BITMAP_IS_NULL);
        } catch (Exception e) {
            Logger.debug(TAG, e);
            throw new MessageThrow(MessageThrow.UN_EXPECTED_ERROR);
        }
    }

    // get Image view dimension
    public void imageDimension() throws MessageThrow {
        try {
            post(new Runnable() {
                @Override
                public void run() {
                    imageWidth = getWidth();
                    imageHeight = getHeight();
                    Logger.debug(TAG, "***ImageWidth***" + imageWidth);
                    Logger.debug(TAG, "***ImageHeight***" + imageHeight);
                    bitmapOffset();
                    bitmapProportionate();
                    avgProportionateWidth();
                }
            });
        } catch (NullPointerException nullEx) {
            Logger.debug(TAG, nullEx.getMessage());
            throw new MessageThrow(MessageThrow.IMAGE_IS_NULL);
        } catch (Exception e) {
            Logger.debug(TAG, e);
            throw new MessageThrow(MessageThrow.UN_EXPECTED_ERROR);
        }
    }

    /**
     * Real floor size and unit, read later by avgProportionateWidth and by CoordinateConversion.
     */
    private void originalDimension(float width, float height, String unit) {
        originalWidth = width;
        originalHeight = height;
        originalUnit = unit;
        Logger.debug(TAG, "***OriginalWidth***" + width);
        Logger.debug(TAG, "***OriginalHeight***" + height);
        Logger.debug(TAG, "***OriginalUnit***" + unit);
    }

    // get accurate bitmap position inside scaled imageview
    public static int[] getBitmapPositionInsideImageView(ImageView imageView) {
        int[] onTouchBitmapPixel = new int[4];
        if (imageView == null || imageView.getDrawable() == null) {
            return onTouchBitmapPixel;
        }
        // Get image matrix values and place them in an array
        float[] f = new float[9];
        imageView.getImageMatrix().getValues(f);
        // Extract the scale values using the constants (if aspect ratio maintained, height counts)
        float scaleX = f[Matrix.MSCALE_X];
        float scaleY = f[Matrix.MSCALE_Y];
        // Get the drawable (could also get the bitmap behind the drawable and
        // getWidth/getHeight)
        Drawable d = imageView.getDrawable();
        int origW = d.getIntrinsicWidth();
        int origH = d.getIntrinsicHeight();
        // Calculate the actual dimensions
        int actW = Math.round(origW * scaleX);
        int actH = Math.round(origH * scaleY);
        onTouchBitmapPixel[2] = actW;
        onTouchBitmapPixel[3] = actH;
        int imgViewW = imageView.getWidth();
        int imgViewH = imageView.getHeight();
        int top = (int) (imgViewH - actH) / 2;
        int left = (int) (imgViewW - actW) / 2;
        onTouchBitmapPixel[0] = left;
        onTouchBitmapPixel[1] = top;
        return onTouchBitmapPixel;
    }

    /**
     * The method shares its name with the boolean field. The flag is cleared before posting so a
     * later fix cannot send the same request again, and true tells processCoordinates to skip the
     * remaining checks.
     */
    private boolean isPathByCategory() {
        if (isPathByCategory) {
            isPathByCategory = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadPathByCategory(categoryName);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Same one-shot pattern for the point-of-interest request, using poiName copied from
     * FloorPOJO.
     */
    private boolean isPathByPoi() {
        if (isPathByPoi) {
            isPathByPoi = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadPathOnSelectedPoI(poiName);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Same one-shot pattern for the coordinate request, using the x and y copied from FloorPOJO.
     */
    private boolean isPathByCoordinate() {
        if (isPathByCoordinate) {
            isPathByCoordinate = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadPathByCoordinate(xCoordinate, yCoordinate);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Picks the route entry whose key point is nearest to the user, then measures the
     * straight-line distance from the user to that entry's reachedXY in bitmap pixels and converts
     * it with the units-per-pixel ratio; 120 px at 0.25 gives 30 feet. The panel changes only
     * while the activity has directions enabled, and any exception is logged and dropped.
     */
    private void enableDirections() {
        DirectionPOJO directionPOJO = new DirectionPOJO();
        try {
            if (directionList != null && directionList.size() > 0) {
                float[] result = calculateDistance();
                // The index is taken from directionKeyList and used in directionList, so the two
                // lists must line up.
                int indexOfMin = getIndexOfMin(result);
                Logger.debug(TAG, "***Nearest to current POI****  " + indexOfMin);
                final NavigationPOJO navigationPOJO = directionList.get(indexOfMin);
                final String direction = navigationPOJO.getDirection();
                float[] reachedXY = navigationPOJO.getReachedXY();
                Logger.debug(TAG, "***reachedXY[0]***  Direction - " + reachedXY[0] +
                        "reachedXY - " + reachedXY[1] + " locationX:" + locationX +
                        " locationY" + locationY);
                float distance = Formulas.
                        distanceOfTwoPoints(reachedXY[0], reachedXY[1], locationX, locationY);
                final int distanceFeet = Math.round(distance * AVG_PROPORTIONATE_IN_PX);
                directionPOJO.setDirection(direction);
                directionPOJO.setDirectionDistance(distanceFeet);
                directionPOJO.setDirectionImage(navigationPOJO.getImageResource());
                Logger.debug(TAG, "***View On Screen***  Direction - " + direction +
                        "Feet - " + distanceFeet);
                if (CMXFloorActivity.isDirectionEnable) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            directionDescriptionTV.setText(direction);
                            directionFeetTV.setText(distanceFeet + " - " + "feet");
                            directionIV.setImageResource(navigationPOJO.getImageResource());
                            directionLayout.setVisibility(View.VISIBLE);
                            enableVoiceOver(distanceFeet, direction);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, e);
        }
    }

    private void enableVoiceOver(final int distance, final String direction) {
        // Speech is triggered only when the rounded distance changes, which avoids repeating the
        // same instruction on every fix. A new TextToSpeech engine replaces the last one, which is
        // shut down, and QUEUE_FLUSH drops anything still being spoken.
        if (isVoiceOverEnable && speekedDistance != distance) {
            speekedDistance = distance;
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
            textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // Nothing is spoken for the final destination entry, and speech starts only
                    // when the engine reports SUCCESS.
                    if (!direction.equals(Constants.TO_YOUR_DESTINATION)) {
                        String speechDirection = setDirection(distance, direction);
                        if (status == TextToSpeech.SUCCESS) {
                            textToSpeech.speak(speechDirection, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the spoken text, so 30 and "turn left" become "Go 30 feet and turn left".
     */
    private String setDirection(int distance, String direction) {
        return "Go" + " " + distance + " feet and " + direction;
    }

    /**
     * The target zoom is the bitmap size over the view size along the bitmap's longer side, held
     * between 1 and 3; a 2000 x 1000 bitmap in a 1080 px wide view gives about 1.85. If the view
     * is not at its minimum scale the target becomes minScale instead, and the animation is
     * centred on the pulsing marker's screen position.
     */
    private void setZoom() {
        if (!isZoomed) {
            isZoomed = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    float targetZoom = 1.0f;
                    if (bitmapWidth > bitmapHeight) {
                        targetZoom = bitmapWidth / imageWidth;
                    } else if (bitmapWidth < bitmapHeight) {
                        targetZoom = bitmapHeight / imageHeight;
                    }
                    if (targetZoom > 3f) {
                        targetZoom = 3f;
                    } else if (targetZoom < 1) {
                        targetZoom = 1;
                    }
                    int[] location = new int[2];
                    pulsatorLayout.getLocationOnScreen(location);
                    pulsatorLayout.setVisibility(View.VISIBLE);
                    int finalX = location[0];
                    int finalY = location[1];
                    if (normalizedScale != minScale) {
                        targetZoom = minScale;
                    }
                    DoubleTapZoom doubleTapZoom = new DoubleTapZoom(targetZoom, finalX, finalY, false);
                    compatPostOnAnimation(doubleTapZoom);
                }
            });
        }
    }

    /**
     * One distance per key point, in the same order as directionKeyList, measured from the user's
     * bitmap position.
     */
    private float[] calculateDistance() {
        float[] resultKeys = new float[directionKeyList.size()];
        Logger.debug(TAG, directionKeyList.toString());
        for (int i = 0; i < directionKeyList.size(); i++) {
            float[] KeyFloat = directionKeyList.get(i);
            float result = Formulas.distanceOfTwoPoints(KeyFloat[0], KeyFloat[1], locationX, locationY);
            Logger.debug(TAG, " poi distance: " + result);
            resultKeys[i] = result;
        }
        return resultKeys;
    }

    /**
     * Returns -1 for an empty array. The strict less-than keeps the first of equal values, so {5,
     * 2, 2} gives 1, and Float.compare ranks NaN above every number so a NaN is never picked.
     */
    public int getIndexOfMin(float[] array) {
        int minIdx = -1;
        float minValue = Float.MAX_VALUE;
        for (int i = 0; i < array.length; i++) {
            Float aFloat = array[i];
            Logger.debug(TAG, " poi getIndexOfMin: " + aFloat + " float value: " + minValue);
            if (Float.compare(aFloat, minValue) < 0) {
                minIdx = i;
                minValue = array[i];
                Logger.debug(TAG, " poi getIndexOfMin true" + i + " float value: " + minValue);
            } else {
                Logger.debug(TAG, " poi getIndexOfMin false" + "========");
            }
        }
        return minIdx;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }

    /**
     * Hands this view to the caller as the receiver of location fixes.
     */
    public CallBackLocation setCallBackLocation() {
        return this;
    }

    /**
     * Restores the plain floor image, stops path refreshes and hides the destination marker.
     */
    public void clearPath() {
        setImageBitmap(bitmap); // to clear path on image view
        isPathDraw = false;
        disableLocationB();
    }

    /**
     * Setting -1 makes reCalibrateBPosition and enableLocationB do nothing until a new route sets
     * an end point.
     */
    private void disableLocationB() {
        locationBX = -1;
        locationBY = -1;
        locationBIV.setVisibility(View.GONE);
    }

    /**
     * The destination is turned into zoom-1 displayed pixels and stored in xBPx and yBPx so onMove
     * can place it again after panning or zooming.
     */
    private void enableLocationB() {
        if (locationBX != -1 && locationBY != -1) {
            xBPx = locationBX / proportionateWidth;
            yBPx = locationBY / proportionateHeight;
            reCalibrateBPosition(xBPx, yBPx);
            locationBIV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs the proportionate ratios, so it must run after the view's posted layout task. Each
     * point becomes a transparent button whose id is its index, and the stored entry keeps the
     * converted zoom-1 position; a second call appends more buttons whose ids start again at 0.
     */
    public void setPoIOnFloor(RelativeLayout relativeLayout, ArrayList<PoIPOJO>
            poIPOJOS) {
        Resources resources = getResources();
        Drawable drawable = resources.getDrawable(R.drawable.ic_location_poi);
        // Half the icon's intrinsic width, used by reCalibratePoIPosition as the horizontal offset
        // and doubled as the vertical one.
        locationPoiIconSize = drawable.getIntrinsicWidth() / 2;
        for (int i = 0; i < poIPOJOS.size(); i++) {
            PoIPOJO poi = poIPOJOS.get(i);
            float poiX = poi.getPoiX();
            float poiY = poi.getPoiY();
            String poiName = poi.getPoiName();
            float x = poiX / proportionateWidth;
            float y = poiY / proportionateHeight;
            ImageButton imageButton = new ImageButton(context);
            imageButton.setId(i);
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            imageButton.setImageDrawable(drawable);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageButton.setLayoutParams(layoutParams);
            imageButton.setX(x);
            imageButton.setY(y);
            imageButton.setOnClickListener(this);
            relativeLayout.addView(imageButton);
            poiList.add(new PoIPOJO(poiName, x, y, i, imageButton));
        }
        reCalibratePoIPosition();
    }
}
