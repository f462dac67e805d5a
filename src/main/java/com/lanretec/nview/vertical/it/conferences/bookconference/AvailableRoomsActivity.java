package com.lanretec.nview.vertical.it.conferences.bookconference;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.BookConferencePOJO;
import com.lanretec.nview.vertical.common.ListAndMapActivity;

import java.util.ArrayList;

/**
 * The rooms a search found, as a list and on the map. The fragments read the rooms, the floors
 * and the web map's address from the statics set here.
 */
public class AvailableRoomsActivity extends ListAndMapActivity {

    /**
     * These statics hold only the most recent search, and opening this activity again overwrites
     * them.
     */
    public static ArrayList<BookConferencePOJO> mapViewList, checkAvailabilityList;
    public static String mapUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before showTabs, so the list and map fragments it creates find the rooms, floors and
        // map address already in place.
        mapViewList = (ArrayList<BookConferencePOJO>) getIntent().getSerializableExtra("mapViewList");
        checkAvailabilityList = (ArrayList<BookConferencePOJO>) getIntent().getSerializableExtra("checkAvailabilityList");
        mapUrl = getIntent().getStringExtra("mapUrl");
        showTabs(R.string.find_room);
    }

    @Override
    protected Fragment newList() {
        return new ConferenceListFragment();
    }

    @Override
    protected Fragment newMap() {
        return new ConferenceMapFragment();
    }
}
