package com.lanretec.nview.vertical.it.desk.bookdesk;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.DeskBookingPOJO;

import java.util.ArrayList;

/**
 * The free desks a search found, as a list and on the map. The map's fragments read the floors
 * and the web map's address from the statics set here.
 */
public class AvailableDeskActivity extends AppCompatActivity {

    public static ArrayList<DeskBookingPOJO> mapViewList;
    public static String mapUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.find_desk);

        mapViewList = (ArrayList<DeskBookingPOJO>) getIntent().getSerializableExtra("mapViewList");
        mapUrl = getIntent().getStringExtra("mapUrl");

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new DeskListFragment() : new DeskMapFragment();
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
