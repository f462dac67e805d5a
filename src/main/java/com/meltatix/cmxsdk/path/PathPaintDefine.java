/*
 * Builds stroke-only Paint objects for drawing routes, optionally dashed, blurred or both. Every
 * factory first calls init, which puts a fresh rounded, anti-aliased Paint into the shared static
 * field. A Paint returned earlier is therefore never altered by a later call.
 */
package com.meltatix.cmxsdk.path;

import android.graphics.BlurMaskFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class PathPaintDefine {

    private static Paint paint;

    private static void init(int color, float strokeWidth) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }
    public static Paint paintDefine(int color, float strokeWidth) {
        init(color, strokeWidth);
        return paint;
    }

    public static Paint paintDefine(int color, float strokeWidth, int dottedWidth) {
        init(color, strokeWidth);
        // Dash and gap both take dottedWidth pixels, so 6 draws 6 on and 6 off, starting at phase
        // 0.
        paint.setPathEffect(new DashPathEffect(new float[]{dottedWidth, dottedWidth}, 0));
        return paint;
    }
    public static Paint blurPaint(int color, float strokeWidth) {
        init(color, strokeWidth);
        // Blur radius 15 with NORMAL softens the stroke on both sides of its edge.
        paint.setMaskFilter(new BlurMaskFilter(15,
                BlurMaskFilter.Blur.NORMAL));
        return paint;
    }

    public static Paint blurPaint(int color, float strokeWidth, float dotWidth) {
        init(color, strokeWidth);
        paint.setMaskFilter(new BlurMaskFilter(15,
                BlurMaskFilter.Blur.NORMAL));
        paint.setPathEffect(new DashPathEffect(new float[]{dotWidth, dotWidth}, 0));
        return paint;
    }
}
