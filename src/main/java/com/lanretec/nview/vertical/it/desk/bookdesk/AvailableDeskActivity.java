package com.lanretec.nview.vertical.it.desk.bookdesk;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.DeskBookingPOJO;
import com.lanretec.nview.vertical.common.ListAndMapActivity;

import java.util.ArrayList;

/**
 * The free desks a search found, as a list and on the map. The map's fragments read the floors
 * and the web map's address from the statics set here.
 */
public class AvailableDeskActivity extends ListAndMapActivity {

    public static ArrayList<DeskBookingPOJO> mapViewList;
    public static String mapUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before showTabs so the map fragments find the floors and map address in place. Each
        // new search overwrites them.
        mapViewList = (ArrayList<DeskBookingPOJO>) getIntent().getSerializableExtra("mapViewList");
        mapUrl = getIntent().getStringExtra("mapUrl");
        showTabs(R.string.find_desk);
    }

    @Override
    protected Fragment newList() {
        return new DeskListFragment();
    }

    @Override
    protected Fragment newMap() {
        return new DeskMapFragment();
    }
}
