package com.lanretec.nview.vertical.it.conferences.bookconference;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.BookConferencePOJO;

import java.util.ArrayList;

/**
 * The rooms a search found, as a list and on the map. The fragments read the rooms, the floors
 * and the web map's address from the statics set here.
 */
public class AvailableRoomsActivity extends AppCompatActivity {

    public static ArrayList<BookConferencePOJO> mapViewList, checkAvailabilityList;
    public static String mapUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.find_room);

        mapViewList = (ArrayList<BookConferencePOJO>) getIntent().getSerializableExtra("mapViewList");
        checkAvailabilityList = (ArrayList<BookConferencePOJO>) getIntent().getSerializableExtra("checkAvailabilityList");
        mapUrl = getIntent().getStringExtra("mapUrl");

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new ConferenceListFragment() : new ConferenceMapFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.list : R.string.map);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
