/*
 * Reads screen facts for layout: the size class from the configuration, display width and height
 * in pixels and density. It also converts between pixels and dp using the system display metrics.
 */
package com.meltatix.cmxsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

public class Screen {

	public static  String size(Context cntx){
		  String sizeName = "";
		  // The mask keeps only the size bits of screenLayout; extra-large and undefined sizes
		  // fall to the default text.
		  int screenSize = cntx.getResources().getConfiguration().screenLayout &
		                            Configuration.SCREENLAYOUT_SIZE_MASK;

		    switch(screenSize) {
		   
		    case Configuration.SCREENLAYOUT_SIZE_SMALL:		    	   
		        sizeName = Constants.SMALL;
		        break;
		    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		        sizeName = Constants.NORMAL;
		        break;
		    case Configuration.SCREENLAYOUT_SIZE_LARGE:
		        sizeName = Constants.LARGE;
		        break;
		  
		    default:
		        sizeName = "Screen size is neither large, normal or small";
		    }
		    return sizeName;
		
	}
	public static float[] dimension(Context ctx ){
		float[] dimensions = new float[2];
		dimensions[0] = 0;
		dimensions[1] = 0;

		// ctx must be an Activity or the cast throws ClassCastException; the same holds in
		// windowSize.
		Display display  = ((Activity)ctx).getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);

		dimensions[0] = size.x;
		dimensions[1] = size.y;

		return dimensions;
	}

	public static float density(Context ctx){
		return ctx.getResources().getDisplayMetrics().density;
	}


	public static float[] windowSize(Context ctx){		
		float[] dimensions = new float[2];
		dimensions[0] = 0;
		dimensions[1] = 0;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		

		dimensions[0] = displaymetrics.widthPixels;
		dimensions[1] = displaymetrics.heightPixels;

		return dimensions;
	}


	/**
	 * Truncates toward zero: at density 2.75, 100 px gives 36.36, returned as 36.
	 */
	public static int pxToDp(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * At density 2.75, 10 dp gives 27.5, returned as 27.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
