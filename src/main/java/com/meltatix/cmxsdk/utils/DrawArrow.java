/*
 * Builds small triangular arrowhead paths rotated to a given angle, plus a matching stroke Paint.
 * Size, colour and stroke width are static, so the constructor changes them for every later
 * drawArrow and for any caller reading color or strokeWidth.
 */
package com.meltatix.cmxsdk.utils;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class DrawArrow {

    private static int arrowWidth = 5;
    private static int arrowHeight = 5;
    public static int color = Color.rgb(226, 51, 51);
    public static int strokeWidth = 4;

    public DrawArrow(int arrowWidth, int arrowHeight, int color, int strokeWidth) {
        DrawArrow.arrowWidth = arrowWidth;
        DrawArrow.arrowHeight = arrowHeight;
        DrawArrow.color = color;
        DrawArrow.strokeWidth = strokeWidth;
        arrowPaint(color, strokeWidth);
    }

    public static Paint arrowPaint(int color, int strokeWidth) {
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        return paint;

    }

    public static Path drawArrow(float angle, float x, float y) {
        Path arrowPath = getArrow(new Path(), x, y);
        arrowPath = rotateArrow(arrowPath, angle);
        return arrowPath;
    }

    /**
     * Appends to the given path. The rotation then turns everything already in it about the centre
     * of the combined bounds.
     */
    public static Path drawArrow(Path arrowPath, float angle, float x, float y) {
        arrowPath = getArrow(arrowPath, x, y);
        arrowPath = rotateArrow(arrowPath, angle);
        return arrowPath;
    }

    /**
     * Traces a triangle whose base runs from x - arrowWidth to x + arrowWidth along y, with its
     * tip arrowHeight below at (x, y + arrowHeight).
     */
    private static Path getArrow(Path arrowPath, float x, float y) {

        arrowPath.moveTo(x, y);
        arrowPath.lineTo(x + arrowWidth, y);
        arrowPath.lineTo(x, y + arrowHeight);
        arrowPath.lineTo(x - arrowWidth, y);
        arrowPath.lineTo(x, y);

        return arrowPath;
    }

    private static Path rotateArrow(Path arrowPath, float angle) {
        Matrix rotateMatrix = new Matrix();
        RectF rectF = new RectF();
        arrowPath.computeBounds(rectF, true);
        // Rotates in degrees about the bounds centre. With the 5 by 5 defaults and a new path,
        // that centre is (x, y + 2.5).
        rotateMatrix.postRotate(angle, rectF.centerX(), rectF.centerY());
        arrowPath.transform(rotateMatrix);
        return arrowPath;
    }

}
