/*
 * Turns a route response into drawable paths, paints, turn arrows and turn-by-turn instructions on
 * a background thread. doInBackground accepts a JSON array or a single object and orders the route
 * objects by numeric dist. It then walks them from largest to smallest, building one Path and
 * paint pair per route plus a step map of NavigationPOJO entries keyed by each point reached.
 * setPathDirections merges that map into an instruction list, and the pieces are wrapped in a
 * PathPOJO for pathAsync on the UI thread. All working state lives in fields filled during one
 * run, so each instance serves a single execute.
 */
package com.meltatix.cmxsdk.path;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.util.Log;

import com.meltatix.cmxsdk.R;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Constants;
import com.meltatix.cmxsdk.utils.DrawArrow;
import com.meltatix.cmxsdk.utils.Formulas;
import com.meltatix.cmxsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathFloor extends AsyncTask<String, Void, PathPOJO> {
    private final String TAG = "PathFloor",
            PROCESSING_PATH = "Processing path...",
            UNABLE_TO_CREATE_PATH = "Unable to create path.";
    /**
     * endPoints stays {-1, -1} unless some non-empty point is read; after that it holds the last
     * such point of the last route processed. AVG_PROPORTIONATE_IN_PX multiplies each step's pixel
     * distance.
     */
    private float endPoints[],
            AVG_PROPORTIONATE_IN_PX = 0;
    private int pathPrimaryColor,
            pathSecondaryColor;
    private Context context;
    private AxisVariation axisVariation;
    /**
     * One slot per sorted route; a route that throws before its slot is filled leaves it null.
     */
    private Paint pathPaint[], blurPaint[];
    private Path path[];
    /**
     * Must be assigned before execution finishes, because onPostExecute calls it without a null
     * check.
     */
    public PathAsync pathAsync;
    private ArrayList<Path> arrowList;
    /**
     * Keys are fresh float[] arrays, which compare by identity, so finding an entry by coordinate
     * needs a scan as in isPointRepeated. Insertion order is the walking order, which
     * setPathDirections relies on.
     */
    private LinkedHashMap<float[], NavigationPOJO> directionMap;
    private ArrayList<float[]> directionKeyList;
    private ArrayList<NavigationPOJO> directionList;
    private boolean showProgress;


    public PathFloor(Context context, float bitmapWidth, float bitmapHeight, float avg_pro, boolean showPathPopupProgress) {
        this.pathPrimaryColor = Color.argb(248,
                33, 134, 248);
        this.pathSecondaryColor = Color.argb(248,
                242, 79, 79);
        this.endPoints = new float[]{-1, -1};
        this.context = context;
        axisVariation = new AxisVariation(bitmapWidth, bitmapHeight);
        AVG_PROPORTIONATE_IN_PX = avg_pro;
        this.showProgress = showPathPopupProgress;
    }

    /**
     * The supplied colors replace the defaults set just above.
     */
    public PathFloor(Context context, int pathPrimaryColor, int pathSecondaryColor, float bitmapWidth,
                     float bitmapHeight, float avg_pro, boolean showPathPopupProgress) {
        this.pathPrimaryColor = Color.argb(248,
                33, 134, 248);
        this.pathSecondaryColor = Color.argb(248,
                242, 79, 79);
        this.endPoints = new float[]{-1, -1};
        this.context = context;
        this.pathPrimaryColor = pathPrimaryColor;
        this.pathSecondaryColor = pathSecondaryColor;
        axisVariation = new AxisVariation(bitmapWidth, bitmapHeight);
        AVG_PROPORTIONATE_IN_PX = avg_pro;
        this.showProgress = showPathPopupProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The same flag governs cancelProgress in onPostExecute, so the dialog is closed only when
        // it was opened here.
        if (showProgress)
            CommonProgress.showProgress(context, PROCESSING_PATH);
    }

    /**
     * The steps must run in this order: size the arrays, sort and walk the routes, then merge
     * directions from the map the walk leaves behind. Any exception, such as a non-numeric dist or
     * no route having points, makes the result null. That null still reaches processPath.
     */
    @Override
    protected PathPOJO doInBackground(String... param) {
        PathPOJO pathGroup;
        try {
            //Populate path class
            String pathPOJO = param[0];
            Log.e(TAG, "PathPOJO :" + pathPOJO);

            JSONArray jsonArray = path(pathPOJO);
            Log.e(TAG, "jsonArray :" + jsonArray.toString());
            // The arrays are sized from the raw array. If two route objects have identical text,
            // the sorted list is shorter and the trailing slots stay null.
            initialisePathPaint(jsonArray.length());
            initialisePath(jsonArray.length());

            List<String> pathList = sortPathList(jsonArray);
            populatePathJson(pathList, pathList.size());

            setPathDirections();

            pathGroup = pathGroup();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, e);
            return null;
        }
        return pathGroup;
    }

    @Override
    protected void onPostExecute(PathPOJO pathPOJO) {
        super.onPostExecute(pathPOJO);

        if (showProgress)
            CommonProgress.cancelProgress();

        // pathPOJO may be null here.
        pathAsync.processPath(pathPOJO);
    }

    /**
     * Stores the working arrays and lists by reference instead of copying them.
     */
    private PathPOJO pathGroup() {
        PathPOJO pathGroup = new PathPOJO();
        pathGroup.setPath(path);
        pathGroup.setPathPaint(pathPaint);
        pathGroup.setBlurPaint(blurPaint);
        pathGroup.setArrowList(arrowList);
        pathGroup.setDirectionKeysList(directionKeyList);
        pathGroup.setDirectionList(directionList);
        pathGroup.setEndPoints(endPoints);
        return pathGroup;
    }

    private void initialisePath(int jsonArrayLength) {
        path = new Path[jsonArrayLength];
    }

    private void initialisePathPaint(int jsonArrayLength) {
        pathPaint = new Paint[jsonArrayLength];
        blurPaint = new Paint[jsonArrayLength];
    }

    //For handling Json Array and Object simultaneously
    private JSONArray path(String pathPOJO) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(pathPOJO);
        } catch (Exception e) {
            jsonArray.put(new JSONObject(pathPOJO));
        }
        return jsonArray;
    }

    /**
     * "dist" values sort as numbers, so "9" comes before "10". With duplicate values, each copy
     * matches the first object holding that value that is not taken yet.
     */
    private List<String> sortPathList(JSONArray jsonArray) throws JSONException {
        List<String> sortPath = new ArrayList<String>();
        List<String> list = new ArrayList<>();
        JSONObject dist;
        for (int i = 0; i < jsonArray.length(); i++) {
            dist = jsonArray.getJSONObject(i);
            String distOfPath = dist.getString("dist");
            list.add(distOfPath);
        }
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                // A dist that Float.parseFloat rejects throws NumberFormatException out of the
                // sort.
                return Float.compare(Float.parseFloat(first), Float.parseFloat(second));
            }
        });
        for (String d : list) {
            for (int i = 0; i < jsonArray.length(); i++) {
                dist = jsonArray.getJSONObject(i);
                String distanceEqual = dist.getString("dist");
                if (distanceEqual.equals(d) && !sortPath.contains(jsonArray.getString(i))) {
                    sortPath.add(jsonArray.getString(i));
                    break;
                }
            }
        }
        return sortPath;
    }

    /**
     * Walks routes from the largest dist down to the smallest. Each route resets directionMap and
     * arrowList, so after the loop they belong to the last route with a non-empty poi list,
     * usually index 0. An exception is logged per route and the walk moves on, leaving that
     * route's path partial or null.
     */
    private void populatePathJson(List<String> pathList, int pathSize) throws JSONException {
        int indexOf;
        JSONArray directionsArray;
        float prevXPoint = 0,
                prevYPoint = 0;
        //isAxisSame is true until the first point of the current path is placed
        boolean isAxisSame,
                isPointRepeated;
        // pathSize becomes the last index and is also passed to setPaintColor to mark the
        // largest-dist route.
        pathSize = pathSize - 1;
        Log.e(TAG, "pathSize : " + pathSize + " pathList " + pathList.toString());

        for (indexOf = pathSize; indexOf >= 0; indexOf--) {
            try {
                Log.v("path data--", pathList.get(indexOf));
                JSONObject poiObject = new JSONObject(pathList.get(indexOf));
                directionsArray = poiObject.getJSONArray("poi");

                int arrayLength = directionsArray.length();
                if (arrayLength > 0) {

                    Log.e(TAG, "directionsArray : " + arrayLength);
                    isPointRepeated = false;

                    for (int i = 0; i < directionsArray.length(); i++) {
                        String result = directionsArray.getString(i);
                        Log.v("result--", result);
                    }

                    // The previous point is seeded with the first entry, even one flagged IsEmpty.
                    // As a result the first point adds no step, because it equals itself.
                    JSONObject jsonObjectPoint = new JSONObject(directionsArray.getString(0));
                    prevXPoint = Float.parseFloat(jsonObjectPoint.getString("X"));
                    prevYPoint = Float.parseFloat(jsonObjectPoint.getString("Y"));

                    directionMap = new LinkedHashMap<>();

                    arrowList = new ArrayList<>();
                    isAxisSame = true;
                    setPaintColor(indexOf, pathSize);

                    path[indexOf] = new Path();

                    float XPoint,
                            YPoint;

                    for (int pointAt = 0; pointAt < directionsArray.length(); pointAt++) {
                        JSONObject pointsObject = directionsArray.getJSONObject(pointAt);

                        // Empty entries neither extend the Path nor move the previous point.
                        if (!pointsObject.getBoolean("IsEmpty")) {
                            XPoint = Float.parseFloat(pointsObject.getString("X"));
                            YPoint = Float.parseFloat(pointsObject.getString("Y"));
                            endPoints[0] = XPoint;
                            endPoints[1] = YPoint;

                            //Populating path
                            if (isAxisSame) {
                                path[indexOf].moveTo(XPoint, YPoint);
                                isAxisSame = false;
                            } else {
                                path[indexOf].lineTo(XPoint, YPoint);
                            }
                            //End path

                            //Populating directionMap
                            String direction = Constants.GO_STRAIGHT,
                                    majorAxis = Constants.GO_STRAIGHT;

                            int increment = 0;
                            float distance = 0;

                            NavigationPOJO navigationPOJO = new NavigationPOJO();
                            navigationPOJO.setDirection(direction);
                            navigationPOJO.setMajorAxis(majorAxis);
                            navigationPOJO.setDistance(distance);
                            navigationPOJO.setReachedXY(new float[]{XPoint, YPoint});

                            // A step is recorded only when the point differs from the previous one
                            // and is not already a key. A repeated point leaves the previous point
                            // unchanged, so the next step is measured from the point before the
                            // repeat.
                            if (!(prevXPoint == XPoint && prevYPoint == YPoint)) {
                                isPointRepeated = isPointRepeated(XPoint, YPoint);

                                if (!isPointRepeated) {

                                    float distanceInPx = Formulas.distanceOfTwoPoints(prevXPoint, prevYPoint, XPoint, YPoint);
                                    distanceInPx = AVG_PROPORTIONATE_IN_PX * distanceInPx;

                                    // Example: from (100, 100) to (100, 160), dx is 0 and dy is
                                    // 60, so the major axis is Y. The increment is 1 because 160
                                    // is at least 100.
                                    majorAxis = calculateMajorAxis(XPoint, YPoint, prevXPoint, prevYPoint);
                                    increment = calculateIncrementValue(majorAxis, XPoint, YPoint, prevXPoint, prevYPoint);
                                    navigationPOJO.setReachedXY(new float[]{XPoint, YPoint});
                                    navigationPOJO.setIncrement(increment);
                                    navigationPOJO.setDistance(distanceInPx);
                                    navigationPOJO.setMajorAxis(majorAxis);

                                    // The first step of a route is always straight and is the only
                                    // step given a currentXY, which is the route's start point.
                                    if (directionMap.size() == 0) {
                                        direction = Constants.GO_STRAIGHT;
                                        navigationPOJO.setDirection(direction);
                                        navigationPOJO.setCurrentXY(new float[]{prevXPoint, prevYPoint});
                                    } else {
                                        Set<Map.Entry<float[], NavigationPOJO>> entryMapSet = directionMap.entrySet();
                                        Map.Entry<float[], NavigationPOJO> mapArray[] = new Map.Entry[directionMap.size()];
                                        entryMapSet.toArray(mapArray);

                                        float prevXY[] = mapArray[directionMap.size() - 1].getKey();
                                        NavigationPOJO prevNavigationPOJO = mapArray[directionMap.size() - 1].getValue();
                                        String prevMajorAxis = prevNavigationPOJO.getMajorAxis();
                                        int prevIncrement = prevNavigationPOJO.getIncrement();
                                        double pathAngle = Formulas.angleBetweenTwoPoints(XPoint, YPoint, prevXPoint, prevYPoint);

                                        // On the same axis, the angle decides between a slight
                                        // turn and straight. A change of axis gives a left or
                                        // right turn from the two increments.
                                        if (majorAxis.equals(prevMajorAxis)) {
                                            direction = axisVariation.getDirectionByAngle(pathAngle);
                                            navigationPOJO.setDirection(direction);
                                        } else {
                                            direction = axisVariation.getDirectionByAxisAndIncrement(prevMajorAxis, majorAxis, prevIncrement, increment);
                                            navigationPOJO.setDirection(direction);
                                        }

                                        //Arrow at every turn and at the last point
                                        if (!direction.equals(Constants.GO_STRAIGHT) || pointAt == directionsArray.length() - 1) {
                                            // defineArrowPath returns null for most angles, so a
                                            // turn often adds no arrow; the first step never adds
                                            // one.
                                            Path arrowPath = defineArrowPath(majorAxis, XPoint, YPoint, pathAngle);
                                            if (arrowPath != null)
                                                arrowList.add(arrowPath);
                                        }
                                    }
                                    directionMap.put(new float[]{XPoint, YPoint}, navigationPOJO);
                                }
                            }
                            if (!isPointRepeated) {
                                prevXPoint = XPoint;
                                prevYPoint = YPoint;
                            }
                        }
                        // Reset so the check for the next point starts clear.
                        isPointRepeated = false;
                    }
                }
            } catch (Exception e) {
                Logger.debug(TAG, "populatePathJson directionMap");
                Logger.debug(TAG, e);
            }
        }
    }

    /**
     * A single route, or any route other than the last index, uses the primary color. With several
     * routes, the largest-dist one gets the secondary color and different paint arguments.
     */
    private void setPaintColor(int indexOf, int pathSize) {
        if (pathSize == 0 || indexOf != pathSize) {
            pathPaint[indexOf] = PathPaintDefine.paintDefine(pathPrimaryColor, 7f);
            blurPaint[indexOf] = PathPaintDefine.blurPaint(pathPrimaryColor, 10f);
        } else {
            pathPaint[indexOf] = PathPaintDefine.paintDefine(pathSecondaryColor, 7f, 10);
            blurPaint[indexOf] = PathPaintDefine.blurPaint(pathSecondaryColor, 0f, 0f);
        }
    }

    /**
     * Linear scan with exact float equality, since array keys cannot be looked up by value.
     */
    private boolean isPointRepeated(float XPoint, float YPoint) {
        for (Map.Entry<float[], NavigationPOJO> entry : directionMap.entrySet()) {
            float[] points = entry.getKey();
            if (points[0] == XPoint && points[1] == YPoint) {
                return true;
            }
        }
        return false;
    }

    private String calculateMajorAxis(float currentX, float currentY, float prevX, float prevY) {
        String majorAxis;
        // Ties, including a zero-length step, go to the Y axis.
        if (Math.abs(prevX - currentX) > Math.abs(prevY - currentY)) {
            majorAxis = Constants.X_AXIS;
            Logger.debug(TAG, "**" + majorAxis + "**");
        } else {
            majorAxis = Constants.Y_AXIS;
            Logger.debug(TAG, "**" + majorAxis + "**");
        }
        return majorAxis;
    }

    private int calculateIncrementValue(String majorAxis, float currentX, float currentY, float prevX, float prevY) {
        int increment = 0;
        if (majorAxis.equals(Constants.X_AXIS))
            increment = axisVariation.getIncrementValue(currentX, prevX);
        else if (majorAxis.equals(Constants.Y_AXIS))
            increment = axisVariation.getIncrementValue(currentY, prevY);
        return increment;
    }

    /**
     * Only an exact angle of 90 or -90 on the Y axis, or 0 on the X axis, yields an arrow, rotated
     * 180, 0 or 90 respectively. Every other case returns null.
     */
    private Path defineArrowPath(String majorAxis, float currentX, float currentY, double pathAngle) {
        if (majorAxis.equals(Constants.Y_AXIS) && pathAngle == 90) {
            return DrawArrow.drawArrow(180f, currentX, currentY);
        } else if (majorAxis.equals(Constants.Y_AXIS) && pathAngle == -90) {
            return DrawArrow.drawArrow(0f, currentX, currentY);
        } else if (majorAxis.equals(Constants.X_AXIS) && pathAngle == 0) {
            return DrawArrow.drawArrow(90f, currentX, currentY);
        }
        return null;
    }

    /**
     * Merges straight steps into one entry per turn, summing distance up to each turn, and ends
     * with the step to the destination.
     */
    private void setPathDirections() {
        // Needs the directionMap left by populatePathJson. If no route produced one, it is null,
        // this loop throws and doInBackground returns null. An empty map leaves both lists empty.
        for (Map.Entry<float[], NavigationPOJO> map : directionMap.entrySet()) {
            NavigationPOJO navigationPOJO = map.getValue();
            Logger.debug(TAG, "**** " + navigationPOJO.getDistance() + " - " + "feet  " + navigationPOJO.getDirection() + " ****");
        }
        directionList = new ArrayList<>();
        float distanceOfPath = 0;

        directionKeyList = new ArrayList<>();

        String prevStringLocation = null;
        String direction = null;

        float[] prevCurrentXY = null, lastKey = null;
        int index = 1;
        // Example with steps straight 10, straight 20, left 5, straight 8. The first step seeds 10
        // and the second makes 30. The left turn emits a 30-distance instruction from the start to
        // the turn point and restarts at 5 from there. The last step makes 13, and the tail check
        // below adds a 13-distance destination instruction.
        for (Map.Entry<float[], NavigationPOJO> map : directionMap.entrySet()) {
            NavigationPOJO navigationPOJO = map.getValue();
            float[] key = map.getKey();
            lastKey = key;
            if (prevStringLocation == null) {
                prevStringLocation = String.valueOf(key[0]) + "," + String.valueOf(key[1]);
                prevCurrentXY = navigationPOJO.getCurrentXY();
                direction = navigationPOJO.getDirection();
                distanceOfPath = navigationPOJO.getDistance();
            } else if (direction.equals(Constants.GO_STRAIGHT)) {
                direction = navigationPOJO.getDirection();
                if (direction.equals(Constants.GO_STRAIGHT)) {
                    distanceOfPath = distanceOfPath + navigationPOJO.getDistance();
                } else {
                    NavigationPOJO directionPOJO = new NavigationPOJO();
                    directionPOJO.setDistance(distanceOfPath);
                    directionPOJO.setCurrentXY(prevCurrentXY);
                    directionPOJO.setReachedXY(key);
                    directionPOJO.setDirection(direction);

                    if (direction.equals(Constants.TAKE_LEFT)) {
                        directionPOJO.setImageResource(R.drawable.turn_left);
                    } else if (direction.equals(Constants.TAKE_RIGHT)) {
                        directionPOJO.setImageResource(R.drawable.turn_right);
                    } else if (direction.equals(Constants.SLIGHT_RIGHT)) {
                        directionPOJO.setImageResource(R.drawable.slight_turn_right);
                    } else if (direction.equals(Constants.SLIGHT_LEFT)) {
                        directionPOJO.setImageResource(R.drawable.slight_turn_left);
                    }
                    directionList.add(directionPOJO);
                    // directionKeyList stays index-aligned with directionList and holds each
                    // instruction's start point.
                    directionKeyList.add(prevCurrentXY);

                    prevStringLocation = String.valueOf(key[0]) + "," + String.valueOf(key[1]);
                    distanceOfPath = navigationPOJO.getDistance();
                    // When the turn is the final entry, the destination instruction is added here
                    // with the turn step's distance and the turn point as both ends. The tail
                    // check below then adds nothing.
                    if (index == directionMap.size()) {
                        direction = Constants.TO_YOUR_DESTINATION;
                        NavigationPOJO directionPOJO1 = new NavigationPOJO();
                        directionPOJO1.setDistance(distanceOfPath);
                        directionPOJO1.setCurrentXY(key);
                        directionPOJO1.setReachedXY(key);
                        directionPOJO1.setDirection(direction);
                        directionPOJO1.setImageResource(R.drawable.navigation_white);
                        directionList.add(directionPOJO1);
                        directionKeyList.add(key);
                    }
                    prevCurrentXY = key;
                    direction = Constants.GO_STRAIGHT;
                }
            }
            index++;
        }
        // A route that ends in a straight run after its last turn, or has no turn, still ends
        // with that run to the destination.
        if (lastKey != null && (directionList.isEmpty()
                || !directionList.get(directionList.size() - 1).getDirection().equals(Constants.TO_YOUR_DESTINATION))) {
            NavigationPOJO destinationPOJO = new NavigationPOJO();
            destinationPOJO.setDistance(distanceOfPath);
            destinationPOJO.setCurrentXY(prevCurrentXY);
            destinationPOJO.setReachedXY(lastKey);
            destinationPOJO.setDirection(Constants.TO_YOUR_DESTINATION);
            destinationPOJO.setImageResource(R.drawable.navigation_white);
            directionList.add(destinationPOJO);
            directionKeyList.add(prevCurrentXY);
        }
    }
}
