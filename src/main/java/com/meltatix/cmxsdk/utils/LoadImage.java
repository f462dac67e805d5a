/*
 * Decodes image bytes into bitmaps and finds floor image files on external storage. loadImage
 * first reads only the image bounds to estimate the memory a full decode needs and compares it
 * with free heap, then decodes with the caller's sample size. getImageFile looks up a file by
 * floor name and resolves its path through getRealPathFromURI.
 */
package com.meltatix.cmxsdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class LoadImage {
	
	public static Bitmap loadImage(int inSampleSize, byte[] bytesForImgFile){
		float needMemInMb = readBitmapInfo(bytesForImgFile);
		float availMemInMb = MemUtils.megaBytesFree();
		Bitmap bitmap;
		// Both branches decode with the same inSampleSize, so the comparison only decides which
		// debug line is written.
		if(needMemInMb > availMemInMb){			
			Logger.debug("subSampleImage ", "-- 4");
			bitmap = subSampleImage(inSampleSize, bytesForImgFile);	
		}else{			
			Logger.debug("subSampleImage ", "-- 2");
			bitmap = subSampleImage(inSampleSize, bytesForImgFile);
		}		
		return bitmap;
	}

	/**
	 * Returns the DATA column of the first row; when the resolver gives no cursor, no row or no
	 * such column, the path part of the URI is returned.
	 */
	public static String getRealPathFromURI(String contentUri, Context ctx) {
	    Uri uri = Uri.parse(contentUri);
	    Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
	    if (cursor == null) {
	        // No content provider result; fall back to the plain path
	        return uri.getPath();
	    } else { 
	        String path = uri.getPath();
	        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	        // moveToFirst is false on an empty cursor, and idx is -1 when the column is absent;
	        // either way the URI path is kept.
	        if (cursor.moveToFirst() && idx >= 0) {
	            path = cursor.getString(idx);
	        }
	        cursor.close();
	        return path;
	    }
	}
	
	private static Bitmap subSampleImage(int inSampleSize, byte[] bytesForImgFile){
		Bitmap ret = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;		
		// The decoder uses a power of two at or below this value, so 4 yields a quarter of the
		// width and height. A null result means the bytes could not be decoded.
		options.inSampleSize = inSampleSize;	
		ret = BitmapFactory.decodeByteArray(bytesForImgFile,0, bytesForImgFile.length, options);

		return ret;	
	}

	private static float readBitmapInfo(byte[] bytesForImgFile){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;		
		BitmapFactory.decodeByteArray(bytesForImgFile,0, bytesForImgFile.length, options);

		float h = options.outHeight;
		float w = options.outWidth;		
		Logger.debug("ScaledImage", "w , h, mimeType -- " + w + "  " + h + "  " + options.outMimeType);	

		// For example, 1000 by 800 pixels at 4 bytes each is 3,200,000 bytes, about 3.05 MB.
		float needMemInMb = w * h * MemUtils.BYTES_PER_PIXEL / MemUtils.BYTES_IN_MB;		
		Logger.debug("ScaledImage", "need memory in MB -- "  + needMemInMb);

		return needMemInMb;
	}
	public static String getImageFile(Context ctx,String floorName){
		String root = Environment.getExternalStorageDirectory().getPath();
		File f = new File(root+Constants.APPLICATION_PATH);
		// Returns null when either the folder or the named file is missing.
		if(f.exists()){		
			File temp = new File(f,floorName);
			if(temp.exists()){
				return getRealPathFromURI(temp.getAbsolutePath(),ctx);
			}
		}
		return null;
	}
}
