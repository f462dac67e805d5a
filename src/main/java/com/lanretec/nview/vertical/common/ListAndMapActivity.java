/*
 * Base screen that puts two fragments in swipeable tabs, with the list at position 0 and the map
 * at position 1. A subclass supplies both fragments and calls showTabs, passing a string resource
 * id for the title. Pressing the up arrow closes the screen.
 */
package com.lanretec.nview.vertical.common;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanretec.nview.R;

/**
 * What a search found, in two tabs: a list and a map.
 */
public abstract class ListAndMapActivity extends AppCompatActivity {

    /**
     * Called by the pager adapter for position 0, which the first tab is titled with
     * R.string.list.
     */
    protected abstract Fragment newList();

    /**
     * Called for position 1, which is every position other than 0.
     */
    protected abstract Fragment newMap();

    /**
     * Shows the tabs; the subclass sets what its fragments read first.
     */
    protected void showTabs(int title) {
        setContentView(R.layout.activity_available);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe only after setSupportActionBar has run on the line above, which gives
        // getSupportActionBar an action bar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only when the fragment manager does not already hold
        // that page, so newList and newMap may not run again after the activity is recreated.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? newList() : newMap();
            }

            @Override
            public int getCount() {
                // Must match the two-way mapping in getItem and getPageTitle, where any position
                // other than 0 means the map.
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
        // The up arrow enabled in showTabs is handled here by closing this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
