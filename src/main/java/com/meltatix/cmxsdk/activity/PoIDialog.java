package com.meltatix.cmxsdk.activity;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.meltatix.cmxsdk.floormap.FloorView;

/**
 * The menu a point of interest opens on the floor plan: its name, and a choice that routes the
 * user to it.
 */
public class PoIDialog {

    private static final String DIRECTIONS = "Directions";

    public static void showMenu(final FloorView floorView, Context context, View anchor, final String poiName) {
        PopupMenu popup = new PopupMenu(context, anchor);
        // The first item is the name, disabled so it acts only as a title. A point named
        // "Directions" therefore can't trigger a route.
        popup.getMenu().add(poiName).setEnabled(false);
        popup.getMenu().add(DIRECTIONS);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (DIRECTIONS.equals(item.getTitle().toString())) {
                    floorView.loadPathOnSelectedPoI(poiName);
                }
                // Every item counts as handled.
                return true;
            }
        });
        popup.show();
    }
}
