/*
 * Builds a pulsing marker view. The constructor configures a PulsatorLayout once. load sizes it to
 * a square chosen from the screen size bucket and density, starts the pulse and returns the view.
 * Each call to load returns the same layout instance.
 */
package com.meltatix.cmxsdk.location;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.meltatix.cmxsdk.R;
import com.meltatix.cmxsdk.utils.Constants;
import com.meltatix.cmxsdk.utils.Screen;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class LocationIcon {
    private String TAG = "LocationIcon";
    private PulsatorLayout pulsatorLayout;
    private Context mContext;


    public LocationIcon(Context mContext) {
        this.mContext = mContext;
        initialise();
    }

    /**
     * Called by the constructor; calling it again replaces the layout, so a view returned earlier
     * by load is no longer the one held here.
     */
    public void initialise() {
        pulsatorLayout = new PulsatorLayout(mContext);
        pulsatorLayout.setBackgroundResource(R.drawable.user_location);
        pulsatorLayout.setCount(1);

        pulsatorLayout.setDuration(2500);

        pulsatorLayout.setColor(Color.rgb(63, 81, 181));

        pulsatorLayout.setInterpolator(2);
    }

    /**
     * Sets square layout params in pixels and starts the animation; it does not add the view to
     * any parent.
     */
    public PulsatorLayout load() {
        int size = size();
        pulsatorLayout.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        pulsatorLayout.start();
        return pulsatorLayout;
    }

    /**
     * Starts from 130 and keeps that value for any screen bucket other than small, normal or
     * large. Each helper tests upper bounds in ascending order, so a density exactly on a boundary
     * gets the smaller size.
     */
    private int size() {
        int size=130;
        float density = Screen.density(mContext);
        String screenSize = Screen.size(mContext);

        if (screenSize.equals(Constants.SMALL)){
            size = smallScreen(density);
        }
        else if (screenSize.equals(Constants.NORMAL)){
            size  = normalScreen(density);
        }
        else if (screenSize.equals(Constants.LARGE)){
            size = largeScreen(density);
        }
        return size;
    }

    /**
     * Example: density 2.0 gives 130, 2.5 gives 160, and anything above 3 gives 180.
     */
    private int largeScreen(float density) {
        int size;
        if (density <= 1.5)
            size = 120;
        else if (density <= 2)
            size = 130;
        else if (density <= 3)
            size = 160;
        else
            size = 180;
        return size;
    }
    private int normalScreen(float density) {
        int size;
        if (density <= 1.5)
            size = 80;
        else if (density <= 2)
            size = 100;
        else if (density <= 3)
            size = 130;
        else
            size = 140;
        return size;
    }
    /**
     * Small screens use lower thresholds, starting at 0.75.
     */
    private int smallScreen(float density) {
        int size;
        if (density <= 0.75)
            size = 50;
        else if (density <= 1)
            size = 60;
        else if (density <= 1.5)
            size = 70;
        else
            size =80;
        return size;
    }
}
