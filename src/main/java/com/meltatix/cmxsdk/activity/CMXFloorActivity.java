/*
 * Shows one floor. onCreate stacks a FloorView under a pulsing location icon and starts
 * FloorMapService. processMap hands the decoded plan and the floor's real size to FloorView, and
 * only then starts PoIService and UserLocationService, so FloorView has its bitmap before any
 * points arrive. Their results come back through processPoI and processLocation and go straight to
 * FloorView. onDestroy stops the location updates and drops the static listener.
 */
package com.meltatix.cmxsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltatix.cmxsdk.R;
import com.meltatix.cmxsdk.floormap.AsyncFloorMap;
import com.meltatix.cmxsdk.floormap.FloorMapService;
import com.meltatix.cmxsdk.floormap.FloorPOJO;
import com.meltatix.cmxsdk.floormap.FloorView;
import com.meltatix.cmxsdk.location.AsyncLocation;
import com.meltatix.cmxsdk.location.LocationIcon;
import com.meltatix.cmxsdk.location.UserLocationService;
import com.meltatix.cmxsdk.path.PoIUrlGenerate;
import com.meltatix.cmxsdk.pointofinterest.PoIAsync;
import com.meltatix.cmxsdk.pointofinterest.PoIFloor;
import com.meltatix.cmxsdk.pointofinterest.PoIService;
import com.meltatix.cmxsdk.utils.ImageConversion;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.MessageThrow;
import com.meltatix.cmxsdk.utils.ToastMessage;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * The floor screen: the plan of the floor passed as extra "floor", the user's live position,
 * the points of interest, and the route with its directions.
 */
public class CMXFloorActivity extends AppCompatActivity implements AsyncFloorMap, AsyncLocation, PoIAsync {

    private static final String TAG = CMXFloorActivity.class.getSimpleName();
    /**
     * Shown both when the plan string can't be decoded and when FloorView rejects it.
     */
    private static final String UNABLE_TO_LOAD_MAP = "Unable to load floor map.";

    /**
     * True while a route is drawn; FloorView shows the directions only then.
     */
    public static boolean isDirectionEnable = false;
    /**
     * The menu item that clears the route; FloorView shows it once a route is drawn.
     */
    public static MenuItem menuItem;

    private Context mContext;
    private FloorPOJO floor;
    private FloorView floorView;
    /**
     * poiLayout receives the PoI markers; directionLayout is hidden again when the route is
     * cleared.
     */
    private RelativeLayout poiLayout, directionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmx_floor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContext = this;
        // Reset on every create, because the static value outlives an earlier instance of this
        // screen.
        isDirectionEnable = false;

        // The extra must be a FloorPOJO; without it, getFloorName throws.
        floor = (FloorPOJO) getIntent().getSerializableExtra("floor");
        setTitle(floor.getFloorName());

        RelativeLayout floorLayout = (RelativeLayout) findViewById(R.id.floorLayout);
        poiLayout = (RelativeLayout) findViewById(R.id.poiLayout);
        directionLayout = (RelativeLayout) findViewById(R.id.directionLayout);
        ImageView destinationIV = (ImageView) findViewById(R.id.destinationImageView);

        PulsatorLayout pulsatorLayout = new LocationIcon(mContext).load();
        floorLayout.addView(pulsatorLayout);
        // FloorView is inserted at index 0 of the same layout as the icon, so it is drawn beneath
        // it.
        floorView = new FloorView(mContext, pulsatorLayout, destinationIV, directionLayout, floor);
        floorLayout.addView(floorView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The key and value arrays are parallel, four entries each, with the floor name passed as
        // well.
        FloorMapService floorMapService = new FloorMapService(mContext, floor.getFloorMapUrl(),
                new String[]{"token", "macId", "floorId", "hierarchy"},
                new String[]{floor.getToken(), floor.getMacId(), floor.getFloorId(), floor.getFloorHierarchy()},
                floor.getFloorName());
        // Set before execute so that the result reaches processMap.
        floorMapService.asyncFloorMap = this;
        floorMapService.execute();
    }

    /**
     * Receives the floor plan as a base 64 PNG, then loads the points of interest and starts
     * following the user's position.
     */
    @Override
    public void processMap(String floorMap) {
        // A null or undecodable plan stops here, so no PoI or location request starts.
        Bitmap bitmap = floorMap == null ? null : ImageConversion.StringToBitMap(floorMap);
        if (bitmap == null) {
            ToastMessage.show(mContext, UNABLE_TO_LOAD_MAP);
            return;
        }
        try {
            // FloorView throws MessageThrow when it can't use the plan with these dimensions; the
            // method then returns before PoIs and location start.
            floorView.setBitmap(bitmap, floor.getFloorWidth(), floor.getFloorHeight(), floor.getDimensionUnits());
        } catch (MessageThrow e) {
            Logger.debug(TAG, e);
            ToastMessage.show(mContext, UNABLE_TO_LOAD_MAP);
            return;
        }

        // The PoI URL is built from the domain and the campus, building and floor names.
        PoIService poIService = new PoIService(mContext, PoIUrlGenerate.poi(floor.getPoiDomain(),
                floor.getCampusName(), floor.getBuildingName(), floor.getFloorName()));
        poIService.poIAsync = this;
        poIService.execute();

        // Sent as the "bundle" extra; headerKeys and headerValues are parallel arrays in the same
        // order.
        Bundle bundle = new Bundle();
        bundle.putString("floorId", floor.getFloorId());
        bundle.putString("url", floor.getLocationOnFloorUrl());
        bundle.putStringArray("headerKeys", new String[]{"macId", "token"});
        bundle.putStringArray("headerValues", new String[]{floor.getMacId(), floor.getToken()});
        // Set before the service starts, so that the first location reaches this activity.
        UserLocationService.asyncLocation = this;
        startService(new Intent(mContext, UserLocationService.class).putExtra("bundle", bundle));
    }

    @Override
    public void processPoI(String poi) {
        // A null PoI result is ignored; the plan and location still work.
        if (poi != null) {
            floorView.setPoIOnFloor(poiLayout, PoIFloor.populatePoIJSON(poi));
        }
    }

    /**
     * Called on the location service's timer thread; FloorView moves its views on the UI thread.
     */
    @Override
    public void processLocation(String[] mapCorr) {
        floorView.setCallBackLocation().processCoordinates(mapCorr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cmx_floor, menu);
        // Kept static so FloorView can show it later. Its initial visibility follows the route
        // state, which covers a menu rebuilt while a route is drawn.
        menuItem = menu.findItem(R.id.menuClearRoute);
        menuItem.setVisible(isDirectionEnable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Clearing the route undoes all three visible effects: the path, the directions panel and
        // this item.
        if (id == R.id.menuClearRoute) {
            floorView.clearPath();
            isDirectionEnable = false;
            directionLayout.setVisibility(View.GONE);
            item.setVisible(false);
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops following the user: the location service's timer outlives the service itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after cancel so that the check above won't cancel the same timer again.
        if (UserLocationService.timer != null) {
            UserLocationService.timer.cancel();
            UserLocationService.timer = null;
        }
        // Leaves the service with no reference to this finished activity.
        UserLocationService.asyncLocation = null;
    }
}
