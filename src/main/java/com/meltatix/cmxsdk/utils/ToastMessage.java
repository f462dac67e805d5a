/*
 * Shows toast messages, replacing a null message with DEFAULT_MESSAGE before display. The two show
 * overloads differ only in how long the toast stays on screen.
 */
package com.meltatix.cmxsdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMessage {
	private static final String TAG = "ToastMessage";
	private static final String DEFAULT_MESSAGE = "MESSAGE COULD NOT BE NULL";
	private static final String UN_EXPECTED_MESSAGE = "UN-EXPECTED MESSAGE";

	private static String initializeMessage(String message){
		String msg = UN_EXPECTED_MESSAGE;
		try{

			msg = message == null ? DEFAULT_MESSAGE : message;

		}catch(Exception e){
			msg = UN_EXPECTED_MESSAGE;
			Logger.debug(TAG, e);
		}
		return msg;
	}
	
	public static void show(Context ctx,String message){
		String msg = initializeMessage(message);
		Toast.makeText(ctx,msg, Toast.LENGTH_SHORT).show();

	}
	
	/**
	 * duration is passed straight to Toast.makeText, which expects Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG; the other overload uses LENGTH_SHORT.
	 */
	public static void show(Context ctx,String message,int duration){
		String msg = initializeMessage(message);
		Toast.makeText(ctx,msg, duration).show();

	}
}
