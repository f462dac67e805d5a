/*
 * Shows campuses, their buildings and their floors as a three-level expandable list, and opens the
 * floor map for the floor the user taps. onCreateView reads the campus list from the arguments and
 * drops each campus that has no buildings or has a building without floors. It then flattens the
 * rest into name arrays: campus, buildingHeader with one array per campus, and floorHeader with
 * one entry per building across all campuses in order. ParentLevelAdapter turns these arrays into
 * maps and gives each campus row one nested list driven by SecondLevelAdapter. A tap on a floor
 * row finds that floor again in the filtered list, fills the selection fields and calls
 * processFloor, which starts CMXFloorActivity.
 */
package com.meltatix.cmxsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meltatix.cmxsdk.R;
import com.meltatix.cmxsdk.floormap.FloorPOJO;
import com.meltatix.cmxsdk.location.MapsPOJO;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CMXCampusFragment extends Fragment {




    /**
     * Counts from the last header build. SECOND_LEVEL_COUNT and THIRD_LEVEL_COUNT end up holding
     * the sizes of the last campus and the last building. Being static, they are shared by every
     * instance of this fragment.
     */
    public static int FIRST_LEVEL_COUNT;
    public static int SECOND_LEVEL_COUNT;
    public static int THIRD_LEVEL_COUNT;
    private ExpandableListView floorsListView;
    /**
     * Group position of the campus expanded last. It starts at 0 and the expand listener updates
     * it so that only one campus stays open.
     */
    private int lastExpandedPosition;
    private static final String TAG = CMXCampusFragment.class.getSimpleName();
    private ArrayList<MapsPOJO> buildingList;
    private ArrayList<MapsPOJO> floorList;
    /**
     * Campus list from the arguments, filtered in place in onCreateView. The floor click handler
     * indexes into this filtered list, so it must stay in the same order as the header arrays
     * built from it.
     */
    private ArrayList<MapsPOJO> getCampusArrayList;

    /**
     * Selection fields written by a floor row's click handler and read by processFloor right
     * after.
     */
    private String campusName ;
    private String buildingName;
    private String floorName ;
    private String floorId ;
    private String floorDimensionUnit ;
    private String floorDimension ;
    private float floorWidth ;
    private float floorHeight ;
    private String floorHierarchy;
    private String imageDetail;
    private String[] campus;
    /**
     * floorHeader holds floor names for every building of every campus in one flat list, and
     * buildingHeader holds one building name array per campus. Both follow list order, which
     * ParentLevelAdapter relies on.
     */
    private ArrayList<String[]> floorHeader;
    private ArrayList<String[]> buildingHeader;


    // buildingIndex and floorIndex is to track which is last clicked floor
   // group by tracking array list index.
    private int buildingIndex;
    /**
     * Position of the campus last clicked in the outer list, which the floor click handler uses to
     * find the campus.
     */
    private int campusIndex;
    private int floorIndex;
    private Bitmap bitmap = null;
    private CMXInstance cmxInstance;
    private Context mContext;
    private static final String UN_EXPECTED_ERROR="Sorry cannot load floor, please try again.";

    /**
     * A fragment needs a public no-argument constructor so the system can recreate it; data
     * arrives through the arguments instead.
     */
    public CMXCampusFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.fragment_maps, container, false);
        mContext =getActivity();
        cmxInstance = CMXInstance.getInstance(mContext);

        floorsListView = (ExpandableListView) mainView.findViewById(R.id.mapsFloorListView);


        //Campus list is passed in the fragment arguments
        try
        {
            // If the lookup or the cast throws, the exception is only logged and not rethrown.
            getCampusArrayList = (ArrayList<MapsPOJO>) getArguments().getSerializable("campusArrayList");
        }
        catch(Exception ex)
        {
            Logger.debug(TAG, ex);
        }


        /**
         * Set Campus, building and floor to respective arraylist
         */
        buildingHeader = new ArrayList<>();
        floorHeader = new ArrayList<>();



        /*
         * Remove a campus from the campus list if it has no buildings
         * or if any of its buildings has no floors.
        */

        for(int campusIndex=0;campusIndex<getCampusArrayList.size();campusIndex++) {

            ArrayList<MapsPOJO> objectArrayList = getCampusArrayList.get(campusIndex).getList();
            if (objectArrayList.size() != 0) {

                for (int buildingIndex = 0; buildingIndex < objectArrayList.size(); buildingIndex++) {

                    ArrayList<MapsPOJO> floorList = objectArrayList.get(buildingIndex).getBuildingList();
                    if(floorList.size()==0){
                        // The campus is gone, so break skips its remaining buildings and the outer
                        // loop continues with the lowered index.
                        getCampusArrayList.remove(campusIndex);
                        campusIndex--;
                        break;
                    }
                }

            } else {
                getCampusArrayList.remove(campusIndex);
                campusIndex--;
            }
        }

        // Taken after filtering, so campus gets one slot for each remaining campus.
        FIRST_LEVEL_COUNT = getCampusArrayList.size();
        campus = new String[FIRST_LEVEL_COUNT];


        /**
         * Get size for each campus from the array list and add it to the string arraylist
         */

        for (int i = 0; i < FIRST_LEVEL_COUNT; i++) {
            MapsPOJO campusData = getCampusArrayList.get(i);
            SECOND_LEVEL_COUNT = campusData.getList().size();
            buildingList = campusData.getList();
            String[] buildingNames = new String[SECOND_LEVEL_COUNT];

            // The filter above removed every campus with no buildings, so this branch is taken for
            // each remaining campus and campus[i] is filled.
            if (SECOND_LEVEL_COUNT > 0) {

                for (int j = 0; j < SECOND_LEVEL_COUNT; j++) {

                    MapsPOJO floorData = buildingList.get(j);
                    // THIRD_LEVEL_COUNT is assigned inside the size expression, so it holds this
                    // building's floor count for the loop below.
                    String floorNames[] = new String[THIRD_LEVEL_COUNT = floorData.getBuildingList().size()];
                    floorList = floorData.getBuildingList();

                    for (int k = 0; k < THIRD_LEVEL_COUNT; k++) {
                        floorNames[k] = floorList.get(k).getFloorName();
                    }
                    // get(0) is safe because every building that survived the filter has at least
                    // one floor. The building name is read from its first floor, not from the
                    // building entry.
                    buildingNames[j] = floorList.get(0).getBuildingName();
                    floorHeader.add(floorNames);

                }
                buildingHeader.add(buildingNames);
                // After the inner loop, floorList is the last building's floor list, so the campus
                // name comes from the first floor of that building.
                campus[i] = floorList.get(0).getCampusName();
            }
        }


        /**
         * Campus names for the top level of the list
         */

        ArrayList<String> campusHeader = new ArrayList<>();

        // Add campus array values to string array
       Resources res = getResources();
        String[] campusArray = res.getStringArray(R.array.items_array_expandable_level_one);
        // campusHeader lists one name per remaining campus in the same order as buildingHeader,
        // and ParentLevelAdapter pairs the two by position.
        Collections.addAll(campusHeader, campus);

        if (floorsListView != null) {
            ParentLevelAdapter parentAdapter = new ParentLevelAdapter(mContext, campusHeader);
            floorsListView.setAdapter(parentAdapter);
        }


        floorsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            /**
             * Remembers the clicked campus; returning false keeps the
             * default expand/collapse handling.
             */
            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1,
                                        int arg2, long arg3) {
                campusIndex = arg2;
                String selected = floorsListView.getItemAtPosition(arg2).toString();
                return false;
            }
        });

        floorsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // When a different campus expands, the one open before it is collapsed, so at most
                // one campus is open at a time.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    floorsListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        return mainView;
    }

    /**
     * Must run after a floor click has set the selection fields. It copies those fields, the
     * credentials and the endpoints from CMXInstance into a new FloorPOJO, then starts
     * CMXFloorActivity with it under the key floor.
     */
    private void processFloor() {

        String token = cmxInstance.getToken("token");
        String macId = cmxInstance.getMacId("macId");
        /**
         * set values to POJO and pass to new activity
         */
        FloorPOJO floorRESTResponse = new FloorPOJO();
        floorRESTResponse.setToken(token);
        floorRESTResponse.setMacId(macId);
        floorRESTResponse.setCampusName(campusName);
        floorRESTResponse.setBuildingName(buildingName);
        floorRESTResponse.setFloorName(floorName);
        floorRESTResponse.setFloorWidth(floorWidth);
        floorRESTResponse.setFloorHeight(floorHeight);
        floorRESTResponse.setFloorId(floorId);
        floorRESTResponse.setDimensionUnits(floorDimensionUnit);
        floorRESTResponse.setFloorHierarchy(floorHierarchy);
        floorRESTResponse.setPoiDomain(cmxInstance.getPoiUrl("poiUrl"));
        floorRESTResponse.setFloorMapUrl(cmxInstance.getFloorMapUrl("floorMapUrl"));
        floorRESTResponse.setLocationOnFloorUrl(cmxInstance.getLocationOnFloorMapUrl("locationOnFloorMap"));

        Intent cmxFloorIntent = new Intent(mContext, CMXFloorActivity.class)
                .putExtra("floor", floorRESTResponse);
        startActivity(cmxFloorIntent);
    }

    /**
     * Nested list placed inside a campus row. onMeasure replaces the parent's specs with AT_MOST
     * bounds of 2000 by 20000 pixels. The inner list can then grow to the height of its expanded
     * rows instead of being limited to the space the outer row offers.
     */
    public class CustomExpListView extends ExpandableListView {

        public CustomExpListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(20000, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Adapter for parent rows
     */
    public class ParentLevelAdapter extends BaseExpandableListAdapter {

        private final Context mContext;

        /**
         * Campus name mapped to that campus's building names.
         */
        private final LinkedHashMap<String, List<String>> mListData_SecondLevel_Map;

        /**
         * Campus name mapped to a map from building name to floor names, one inner map per campus.
         */
        private final LinkedHashMap<String, Map<String, List<String>>> mListData_ThirdLevel_Map;

        private final List<String> mListDataHeader;

        /**
         * Builds a map from campus to building names and, for each campus, one from building to
         * floor names. LinkedHashMap keeps insertion order, which the running index j depends on.
         */
        public ParentLevelAdapter(Context context, List<String> listDataHeader) {

            mContext = context;
            mListDataHeader = new ArrayList<>();
            mListDataHeader.addAll(listDataHeader);

            // Add data for each row
            mListData_SecondLevel_Map = new LinkedHashMap<>();

            // Keys are campus names, so a repeated name replaces the earlier value but keeps its
            // first position.
            int SIZE = listDataHeader.size();

            //get  buildings names and add them to the  mListData_SecondLevel_Map
            for (int i = 0; i < SIZE; i++) {
                String[] buildingNames = buildingHeader.get(i);
                mListData_SecondLevel_Map.put(listDataHeader.get(i),
                        Arrays.asList(buildingNames));
            }

            /**
             * This is to get floor values, we have buildings name in the mListData_SecondLevel_Map
             * we will fetch each building and then add floors names to it to
             * mListData_ThirdLevel_Map
             */
            mListData_ThirdLevel_Map = new LinkedHashMap<>();
            // j walks floorHeader, which holds one entry per building in campus-then-building
            // order. Example: campus A with buildings X and Y, then campus B with Z, gives j = 0
            // for X, 1 for Y and 2 for Z.
            int j = 0;
            for (Map.Entry<String, List<String>> entry : mListData_SecondLevel_Map
                    .entrySet()) {

                Object value = entry.getValue();
                String[] floorNames;

                if (value instanceof List) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    String[] temp = ((List<String>) value)
                            .toArray(new String[0]);
                    Collections.addAll(arrayList, temp);
                    // Each campus keeps its own buildings' floors, so campuses may share a
                    // building name.
                    Map<String, List<String>> floorsOfCampus = new LinkedHashMap<>();
                    mListData_ThirdLevel_Map.put(entry.getKey(), floorsOfCampus);

                    for (int i = 0; i < arrayList.size(); i++) {
                        floorNames = floorHeader.get(j);
                        floorsOfCampus.put(arrayList.get(i),
                                Arrays.asList(floorNames));
                        j++;
                    }

                }
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Each campus has a single child, the nested building list, so only the position is
            // returned and no data is looked up.
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A new nested list and adapter are built on every call; convertView is not reused
            // here.
            CustomExpListView secondLevelExpListView = new CustomExpListView(mContext);
            String parentTxt = (String) getGroup(groupPosition);

            // Both maps are looked up by the campus name shown in this group row.
            secondLevelExpListView.setAdapter(new SecondLevelAdapter(mContext,
                    mListData_SecondLevel_Map.get(parentTxt), mListData_ThirdLevel_Map.get(parentTxt)));

            secondLevelExpListView.setGroupIndicator(null);

            secondLevelExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView arg0, View arg1,
                                            int arg2, long arg3) {
                    // Stores the clicked building position in the fragment field. The floor click
                    // handler uses the groupPosition of its own row instead.
                    buildingIndex = arg2;
                    return false;
                }

            });

            return secondLevelExpListView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child per campus: the nested list that holds all of that campus's
            // buildings.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mListDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mListDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            String headerTitle = (String) getGroup(groupPosition);
            // A new row is inflated only when there is no recycled row to reuse.
            if (convertView == null) {

                LayoutInflater infalInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(
                        R.layout.custom_row_first, parent, false);
            }

            TextView listHeader = (TextView) convertView
                    .findViewById(R.id.eventsListEventRowText);
            listHeader.setText(headerTitle);
            listHeader.setTextColor(Color.rgb(147, 3, 2));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


    }

    /**
     * Adapter for second level rows
     */
    public class SecondLevelAdapter extends BaseExpandableListAdapter {

        private final Context mContext;
        private final List<String> mListDataHeader;
        /**
         * Building name mapped to floor names for one campus; getChild and getChildrenCount look
         * floors up by building name.
         */
        private final Map<String, List<String>> mListDataChild;

        public SecondLevelAdapter(Context context, List<String> listDataHeader,
                                  Map<String, List<String>> listData_SecondLevel_Map) {
            mContext = context;
            mListDataHeader = listDataHeader;
            mListDataChild = listData_SecondLevel_Map;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Looks up the building name at groupPosition, then the floor name at childPosition in
            // that building's list.
            return this.mListDataChild.get(
                    this.mListDataHeader.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            final String childText = (String) getChild(groupPosition,childPosition);

            if (convertView == null) {

                LayoutInflater infalInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(
                        R.layout.custom_row_third, parent, false);
            }

            final TextView void_numbers_textview = (TextView) convertView.findViewById(R.id.eventsListEventRowText);
            void_numbers_textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
            void_numbers_textview.setWidth(2000);
            void_numbers_textview.setTextColor(Color.rgb(3, 103, 140));
            void_numbers_textview.setText(childText);


            /**
             * Get floor id from floor list array and process floor
             */
            void_numbers_textview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try{
                        // The selection is taken from the last clicked campus, this row's building
                        // and this row; those indexes refer to the filtered list.
                        floorIndex=childPosition;
                        ArrayList<String> child = new ArrayList<>();
                        MapsPOJO campusData = getCampusArrayList.get(campusIndex);
                        MapsPOJO floorData  = campusData.getList().get(groupPosition);
                        // groupPosition is this row's building and floorIndex is this row's floor.
                        // Both are positions in the filtered list, and they match the header
                        // arrays built from it.
                        MapsPOJO selectedFloor = floorData.getBuildingList().get(floorIndex);

                        campusName = selectedFloor.getCampusName();
                        buildingName = selectedFloor.getBuildingName();
                        floorName = selectedFloor.getFloorName();
                        floorDimension = selectedFloor.getFloorDimensions();
                        floorHierarchy = selectedFloor.getBuildingHierarchy();
                        // floorDimensions is parsed as JSON, with unit, width and length read as
                        // strings; length becomes the floor height. Example:
                        // {"unit":"FEET","width":"120","length":"80.5"} gives width 120.0 and
                        // height 80.5.
                        JSONObject floorObject = new JSONObject(floorDimension);
                        floorDimensionUnit = floorObject.getString("unit");
                        floorWidth = Float.parseFloat(floorObject.getString("width"));
                        floorHeight = Float.parseFloat(floorObject.getString("length"));
                        floorId = selectedFloor.getFloorId();
                        imageDetail = selectedFloor.getImageDetail();
                        processFloor();
                    }catch (Exception e){
                        Logger.debug(TAG,e);
                        ToastMessage.show(mContext,UN_EXPECTED_ERROR);
                    }
                }
            });


            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            try{
                // A missing building key makes get return null and size() throw; the catch turns
                // that case into 0 children.
                return this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).size();
            }catch (Exception e){
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.mListDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.mListDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            String headerTitle = (String) getGroup(groupPosition);
            if (convertView == null) {

                LayoutInflater infalInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(
                        R.layout.custom_row_second, parent, false);
            }

            final TextView second_level_textview = (TextView) convertView
                    .findViewById(R.id.eventsListEventRowText);
            second_level_textview.setText(headerTitle);
            second_level_textview.setWidth(2000);
            second_level_textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            second_level_textview.setTextColor(Color.rgb(15, 170, 150));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }

}
