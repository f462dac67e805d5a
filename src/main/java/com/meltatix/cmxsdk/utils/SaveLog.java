/*
 * Writes one string to a .txt file under the external storage root plus the given path, creating
 * the folders and the file as needed.
 */
package com.meltatix.cmxsdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveLog {

	public static void writeToFile(String path,String fileName,String logValue ) {
		try {	        
			File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+path);
			if(!root.exists() && !root.mkdirs())
			{
				Log.e("ALERT","could not create the directories");
			}            
			File gpxfile = new File(root, fileName+".txt");
			if(!gpxfile.exists()) {
				gpxfile.createNewFile();
			}
			// Opening without append replaces the file's contents on each call; if the folder
			// could not be made, this throws and the IOException is only printed.
			FileOutputStream fileOutputStream = new FileOutputStream(gpxfile);
			try {
				fileOutputStream.write(logValue.getBytes());
			} finally {
				fileOutputStream.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}	    
	}
}
