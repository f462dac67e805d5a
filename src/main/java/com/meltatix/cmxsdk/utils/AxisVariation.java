/*
 * Helpers for guiding along a route. They clamp a point into the bitmap and turn movement deltas
 * or angles into direction strings from Constants. The bitmap size lives in static fields, so
 * constructing any instance resets the bounds for all instances.
 */
package com.meltatix.cmxsdk.utils;

import static com.meltatix.cmxsdk.utils.Constants.GO_STRAIGHT;
import static com.meltatix.cmxsdk.utils.Constants.SLIGHT_LEFT;
import static com.meltatix.cmxsdk.utils.Constants.SLIGHT_RIGHT;
import static com.meltatix.cmxsdk.utils.Constants.TAKE_LEFT;
import static com.meltatix.cmxsdk.utils.Constants.TAKE_RIGHT;
import static com.meltatix.cmxsdk.utils.Constants.X_AXIS;
import static com.meltatix.cmxsdk.utils.Constants.Y_AXIS;

public class AxisVariation {

    private static float bitmapWidth, bitmapHeight;

    public AxisVariation(float bitmapWidth, float bitmapHeight) {
        AxisVariation.bitmapWidth = bitmapWidth;
        AxisVariation.bitmapHeight = bitmapHeight;
    }


    /**
     * Points strictly inside the bitmap pass unchanged, and any coordinate at or beyond an edge is
     * moved 10 pixels inside it. For example, with a 100 by 50 bitmap, (120, -5) takes the x > 0,
     * y <= 0 branch and becomes (90, 10).
     */
    public float[] validateXandYVariation(float x1, float y1) {
        if (x1 > 0 && x1 < bitmapWidth && y1 > 0 && y1 < bitmapHeight) {
        } else {
            if (x1 <= 0 && y1 <= 0) {
                x1 = 10;
                y1 = 10;
            } else if (x1 <= 0 && y1 > 0) {
                x1 = 10;
                if (y1 >= bitmapHeight) {
                    y1 = bitmapHeight - 10;
                }
            } else if (x1 > 0 && y1 <= 0) {
                if (x1 >= bitmapWidth) {
                    x1 = bitmapWidth - 10;
                }
                y1 = 10;
            } else if (x1 >= bitmapWidth && (y1 < bitmapHeight)) {
                x1 = bitmapWidth - 10;
            } else if (x1 < bitmapWidth && y1 >= bitmapHeight) {
                y1 = bitmapHeight - 10;
            } else if (x1 >= bitmapWidth && y1 >= bitmapHeight) {
                x1 = bitmapWidth - 10;
                y1 = bitmapHeight - 10;
            }
        }
        return new float[]{x1, y1};
    }

    /**
     * The increments are the 0 or 1 values from getIncrementValue. Going from the X axis to the Y
     * axis with equal increments gives a right turn, and otherwise a left turn. Every other axis
     * pair, including the same axis twice, reverses that rule.
     */
    public String getDirectionByAxisAndIncrement(String prevAxis, String currentAxis, int prevIncrement, int currentIncrement) {
        String value = TAKE_LEFT;
        if (prevAxis.equals(X_AXIS) && currentAxis.equals(Y_AXIS)) {

            if (prevIncrement == currentIncrement) {
                value = TAKE_RIGHT;
            } else {
                value = TAKE_LEFT;
            }
        } else {

            if (prevIncrement == currentIncrement) {
                value = TAKE_LEFT;
            } else {
                value = TAKE_RIGHT;
            }
        }
        return value;
    }

    public String getDirectionByAngle(double angle) {
        String direction;
        // Angles are in degrees, as from Formulas.angleBetweenTwoPoints. Exactly 0, 90, -90 and
        // 180 fall through to go straight. For example, 135 and -45 are slight right, and 45 and
        // -135 are slight left.
        if (angle > 90 && angle < 180 || angle < 0 && angle > -90) {
            direction = SLIGHT_RIGHT;
        } else if (angle > 0 && angle < 90 || angle < -90 && angle > -180) {
            direction = SLIGHT_LEFT;
        } else {
            direction = GO_STRAIGHT;
        }
        return direction;
    }

    public int getIncrementValue(float current, float previous) {
        float difference = current - previous;
        // A zero difference counts as an increase, so (5, 5) returns 1.
        if (difference < 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
