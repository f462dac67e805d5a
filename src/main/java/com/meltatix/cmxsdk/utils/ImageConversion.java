package com.meltatix.cmxsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageConversion {

    private static final String TAG = "ImageConversion";

    /**
     * <p>Bitmap Image is convert to String</p>
     *
     * @param bitmap - Bitmap
     * @return String - base 64 string
     */
    public static String BitMapToString(Bitmap bitmap) {
        String temp = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG ignores the quality value of 100; output is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * <p>Convert String to Bitmap Image</p>
     *
     * @param encodedString - base 64 string
     * @return bitmap image
     */
    public static Bitmap StringToBitMap(String encodedString) {
        try {
            // Bad Base64 throws IllegalArgumentException and yields null; undecodable image bytes
            // also give null.
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            Logger.debug(TAG, e);
            return null;
        }
    }

}
