/*
 * Builds drawing helpers for a zone: a filled, anti-aliased paint in the given color and a polygon
 * path through a list of points.
 */
package com.lanretec.nview.utils;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

public class DrawZone {


    public static Paint zonePaint(int color, int strokeWidth) {

        Paint zonePaint = new Paint();
        zonePaint.setDither(true);
        zonePaint.setColor(color);
        zonePaint.setStyle(Paint.Style.FILL);
        // With FILL style, the join, cap and stroke width take effect only if a caller switches
        // the paint to a stroking style.
        zonePaint.setStrokeJoin(Paint.Join.MITER);
        zonePaint.setStrokeCap(Paint.Cap.BUTT);
        zonePaint.setStrokeWidth(strokeWidth);
        zonePaint.setAntiAlias(true);
        return zonePaint;
    }

    /**
     * Each array supplies x at index 0 and y at index 1, and an empty list throws. The final
     * lineTo returns to the first point, so three points give a closed triangle of three edges.
     */
    public static Path drawZone(List<float[]> coordinateList) {
        Path path = new Path();
        path.moveTo(coordinateList.get(0)[0], coordinateList.get(0)[1]);
        for (int i = 1; i < coordinateList.size(); i++) {
            float[] points = coordinateList.get(i);
            path.lineTo(points[0], points[1]);
        }
        path.lineTo(coordinateList.get(0)[0], coordinateList.get(0)[1]);
        return path;
    }
}
