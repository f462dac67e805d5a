/*
 * Geometry helpers used while building a route. They clamp a point into the loaded bitmap, tell a
 * turn from the axes and directions of two steps or from an angle, and reduce a step to increasing
 * or decreasing along one axis.
 */
package com.meltatix.cmxsdk.path;

import com.meltatix.cmxsdk.utils.Constants;

public class AxisVariation {
    /**
     * These are static, so each new instance resets the bounds used by every instance.
     */
    private static float bitmapWidth,
            bitmapHeight;

    /**
     * Constructor to validate marker and navigate movement
     * @param bitmapWidth:   bitmap width of loaded imageBitmap
     * @param bitmapHeight:  bitmap Height of loaded imageBitmap
     */
    public AxisVariation(float bitmapWidth, float bitmapHeight) {
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
    }

    /**
     * Points strictly inside the bitmap come back unchanged; an edge or out-of-range coordinate is
     * moved 10 px inside. With a 500 by 300 bitmap, (-5, 320) becomes (10, 290).
     */
    public float[] validateXandYVariation(float xVar, float yVar) {
        if (xVar <= 0 ||
                xVar >= bitmapWidth ||
                yVar <= 0 ||
                yVar >= bitmapHeight) {

            if ((xVar <= 0) && (yVar <= 0)) {
                xVar = 10;
                yVar = 10;
            } else if ((xVar <= 0) && (yVar > 0)) {
                xVar = 10;

                if (yVar >= bitmapHeight)
                    yVar = bitmapHeight - 10;
            } else if ((xVar > 0) && (yVar <= 0)) {
                yVar = 10;

                if (xVar >= bitmapWidth)
                    xVar = bitmapWidth - 10;
            } else if ((xVar >= bitmapWidth) && (yVar < bitmapHeight)) {
                xVar = bitmapWidth - 10;
            } else if ((xVar < bitmapWidth) && (yVar >= bitmapHeight)) {
                yVar = bitmapHeight - 10;
            } else if ((xVar >= bitmapWidth) && (yVar >= bitmapHeight)) {
                xVar = bitmapWidth - 10;
                yVar = bitmapHeight - 10;
            }
        }
        return new float[]{xVar, yVar};
    }

    /**
     * The increments come from getIncrementValue. An X-axis step followed by a Y-axis step with
     * the same increment is a right turn, otherwise a left turn. Every other pairing is read the
     * opposite way, so Y then X with equal increments is a left turn.
     */
    public String getDirectionByAxisAndIncrement(String prevAxis, String currentAxis, int prevIncrement, int currentIncrement) {

        if (prevAxis.equals(Constants.X_AXIS) && currentAxis.equals(Constants.Y_AXIS)) {
            if (prevIncrement == currentIncrement)
                return Constants.TAKE_RIGHT;
            else return Constants.TAKE_LEFT;
        } else {
            if (prevIncrement == currentIncrement)
                return Constants.TAKE_LEFT;
            else return Constants.TAKE_RIGHT;
        }
    }

    public String getDirectionByAngle(double angle) {
        String direction;

        // Exactly 0, ±90, ±180 and anything outside (-180, 180) fall through to straight. For
        // example, 45 gives a slight left and -45 a slight right.
        if ((angle > 90 && angle < 180) || (angle < 0 && angle > -90)) {
            direction = Constants.SLIGHT_RIGHT;
        } else if ((angle > 0 && angle < 90) || (angle < -90 && angle > -180)) {
            direction = Constants.SLIGHT_LEFT;
        } else {
            direction = Constants.GO_STRAIGHT;
        }

        return direction;
    }

    public int getIncrementValue(float currentAxisPoint, float prevAxisPoint) {
        // Equal points count as increasing and give 1.
        return (currentAxisPoint - prevAxisPoint < 0 ? 0 : 1);
    }
}
