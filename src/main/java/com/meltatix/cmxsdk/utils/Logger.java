/*
 * Wraps the Android log: every method writes at its own level through android.util.Log. It hands
 * the same text, tag and message separated by a blank line, to CheckSaveLog.checkToWriteFile. The
 * Exception overloads log the exception's full stack trace in place of a message.
 */
package com.meltatix.cmxsdk.utils;

import android.util.Log;

public class Logger {
	

	
	public static void error(String TAG , String message){
		Log.e(TAG, message);
		CheckSaveLog.checkToWriteFile( "TAG: "+TAG+"\n\nMessage: "+message);
	}

	public static void debug(String TAG , String message){
		Log.d(TAG, message);	
		CheckSaveLog.checkToWriteFile( "TAG: "+TAG+"\n\nMessage: "+message);
	}
	public static void warning(String TAG , String message){
		Log.w(TAG, message);		
		CheckSaveLog.checkToWriteFile( "TAG: "+TAG+"\n\nMessage: "+message);
	}

	public static void info(String TAG , String message){
		Log.i(TAG, message);
		CheckSaveLog.checkToWriteFile( "TAG: "+TAG+"\n\nMessage: "+message);
	}	

	public static void debug(String TAG , Exception e){
		String message = exceptionToString(e);
		Log.d(TAG, message);
		CheckSaveLog.checkToWriteFile( "TAG: "+TAG+"\n\nMessage: "+message);
	}
	public static void error(String TAG , Exception e){
		String message = exceptionToString(e);
		Log.e(TAG, message);
		CheckSaveLog.checkToWriteFile( "TAG: "+TAG+"\n\nMessage: "+message);
	}

	public static void warning(String TAG , Exception e){
		String message = exceptionToString(e);
		Log.w(TAG, exceptionToString(e));
		CheckSaveLog.checkToWriteFile( "TAG: "+TAG+"\n\nMessage: "+message);
	}

	public static void info(String TAG , Exception e){
		String message =  exceptionToString(e);
		Log.i(TAG, exceptionToString(e));
		CheckSaveLog.checkToWriteFile( "TAG: "+TAG+"\n\nMessage: "+message);
	}	


	/**
	 * Log.getStackTraceString joins the exception class, message, stack frames and causes into one
	 * string, and gives an empty string for a null exception.
	 */
	private static String exceptionToString(Exception e){
		return Log.getStackTraceString(e);
	}


}
