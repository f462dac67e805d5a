/*
 * Returns half of a view's layout width and height, the offsets from its corner to its centre, or
 * {0, 0} for a null view.
 */
package com.meltatix.cmxsdk.utils;

import android.view.ViewGroup;
import android.widget.ImageView;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class UserLocationLength {
	public static int[] userLocationScale(PulsatorLayout pulsator){
		int width,height;
		if (pulsator!=null) {
			ViewGroup.LayoutParams sulses = pulsator.getLayoutParams();
			width=sulses.width;
			height=sulses.height;
			// Integer division truncates: 101 gives 50, a MATCH_PARENT width of -1 gives 0, and
			// WRAP_CONTENT's -2 gives -1.
			width/=2;
			height/=2;
		}
		else{
			width=0;
			height=0;	
		}
		int[] userPoint = {width,height};
		return userPoint;
	}

	public static int[] imageViewScale(ImageView image){
		int width,height;
		if (image!=null) {
			ViewGroup.LayoutParams sulses = image.getLayoutParams();
			width=sulses.width;
			height=sulses.height;
			width/=2;
			height/=2;
		}
		else{
			width=0;
			height=0;	
		}
		int[] userPoint = {width,height};
		return userPoint;
	}
}
