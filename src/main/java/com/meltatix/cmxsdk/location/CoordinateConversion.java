/*
 * Converts floor coordinates given as strings into pixel positions on a scaled map bitmap. The
 * constructor fixes the unit and both size pairs. locationInPx accepts only the feet unit and
 * passes the coordinates to feetToPxCoordinate, which scales each axis by bitmap size over
 * original size. Failures reach callers as MessageThrow rather than as parsing or null errors.
 */
package com.meltatix.cmxsdk.location;

import android.util.Log;

import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.MessageThrow;
import com.meltatix.cmxsdk.utils.Units;

public class CoordinateConversion {
    private String TAG = "CoordinateConversion";

    private String unit;
    /**
     * Pixel size of the drawn bitmap and the floor's own size; the constructor replaces the 0
     * defaults.
     */
    private float bitmapWidth=0, bitmapHeight=0;
    private float originalWidth=0, originalHeight=0;

    public CoordinateConversion(String unit, float bitmapWidth, float bitmapHeight, float originalWidth, float originalHeight) {
        this.unit = unit;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        Log.e("RAV", "unit constructor: " + unit);
    }

    /**
     * Any Exception caught here, such as the NullPointerException from a null unit, is rethrown as
     * UN_EXPECTED_UNIT.
     */
    public float[] locationInPx(String coordinateX, String coordinateY) throws MessageThrow {
        float location[] = null;
        try {
            Log.e("RAV", "unit:" + unit);
            if (!unit.equals(Units.FEET.toString())) {
                Log.e("locationInPx exception", "Exception 1");
                throw new MessageThrow(MessageThrow.UN_EXPECTED_UNIT);
            }
            location = feetToPxCoordinate(coordinateX, coordinateY);
            Log.e("RAV", "location:" + location[0] + " , " + location[1]);
        } catch (Exception e) {
            Log.e("locationInPx exception", "Exception 2");
            Logger.debug(TAG, e);
            throw new MessageThrow(MessageThrow.UN_EXPECTED_UNIT);
        }
        return location;
    }

    /**
     * Scales each axis on its own, so the result follows the bitmap's aspect ratio rather than the
     * floor's. A null or non-numeric string raises UN_EXPECTED_ERROR.
     */
    public float[] feetToPxCoordinate(String coordinateX, String coordinateY) throws MessageThrow {

        float[] floatValues = new float[2];
        float coordinateXFloat = 0;
        float coordinateYFloat = 0;
        try {
            coordinateXFloat = Float.parseFloat(coordinateX);
            coordinateYFloat = Float.parseFloat(coordinateY);
            Log.e("***final coordinateX***", "x :: " + coordinateXFloat  + "y :: "+coordinateYFloat);

            // Scale floor coordinates to the bitmap's pixel size
            coordinateXFloat = (coordinateXFloat * (bitmapWidth)) / (originalWidth);
            // Example: x 50 with bitmapWidth 1000 and originalWidth 200 gives 250. A zero original
            // size does not throw; float division gives Infinity or NaN instead.
            coordinateYFloat = (coordinateYFloat* (bitmapHeight))/(originalHeight);

            Log.e("RAV", "XbitmapWidth :" + bitmapWidth + " , " + originalWidth);
            Log.e("RAV", "ybitmapHeight :" + bitmapHeight + " , " + originalHeight);

            Log.e("RAV", "feetToPxCoordinate :" + coordinateXFloat + " , " + coordinateYFloat);
        } catch (Exception e) {
            Log.e("feetToPxCoordinate", "Exception raised:");
            Logger.debug(TAG, e);
            throw new MessageThrow(MessageThrow.UN_EXPECTED_ERROR);
        }
        floatValues[0] = coordinateXFloat;
        floatValues[1] = coordinateYFloat;

        return floatValues;
    }
}
