package com.meltatix.cmxsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view and lets the user zoom (pinch or double tap) and
 * pan it. The image matrix always maps the image to where it is drawn, so callers can place
 * overlays with getImageMatrix() and getCurrentZoom().
 */
public class TouchImageView extends ImageView {

    /**
     * Where the last touch went down, in view coordinates.
     */
    public static float coordinateX, coordinateY;

    /**
     * The largest zoom, 3 times the fitted size.
     */
    private static final float MAX_SCALE = 3f;
    /**
     * Double tap zoom duration in milliseconds.
     */
    private static final long ZOOM_TIME = 300;

    /**
     * The zoom on top of the fitted image: 1 is the whole image in the view.
     */
    protected float normalizedScale = 1f;
    /**
     * At 1 the image never shrinks below its fitted size.
     */
    protected float minScale = 1f;

    /**
     * The image matrix is fitMatrix followed by zoomMatrix; zoom and pan live only in zoomMatrix,
     * in view coordinates.
     */
    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private OnTouchImageViewListener touchImageViewListener;

    public interface OnTouchImageViewListener {
        void onMove();
    }

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // MATRIX is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (doubleTapListener != null) {
                    return doubleTapListener.onSingleTapConfirmed(e);
                }
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null && doubleTapListener.onDoubleTap(e)) {
                    return true;
                }
                // Toggles between the fitted size and the maximum. The exact comparison holds
                // because zoomBy clamps to exactly minScale.
                float target = normalizedScale == minScale ? MAX_SCALE : minScale;
                compatPostOnAnimation(new DoubleTapZoom(target, e.getX(), e.getY(), false));
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
    }

    public float getCurrentZoom() {
        return normalizedScale;
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Refits while keeping zoomMatrix, so zoom and pan carry over to a new image. The listener
        // is not told.
        fitImage(false);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A refit for a new size is reported, so overlays follow.
        fitImage(true);
    }

    /**
     * Centres the image at the largest size that fits the view, keeping the current zoom and pan.
     * A refit for a new view size is reported to the listener.
     */
    private void fitImage(boolean resized) {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // Example: a view 1080 by 1920 and an image 2000 by 1000 give scale min(0.54, 1.92) =
        // 0.54. The image is drawn 1080 by 540 and moved down (1920 − 540) / 2 = 690.
        float scale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
        fitMatrix.setScale(scale, scale);
        fitMatrix.postTranslate((getWidth() - imageWidth * scale) / 2, (getHeight() - imageHeight * scale) / 2);
        applyMatrix(resized);
    }

    private boolean handleTouch(MotionEvent event) {
        // The scale detector sees each event first, so isInProgress is current when ACTION_MOVE is
        // handled.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                coordinateX = event.getX();
                coordinateY = event.getY();
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch. The last point is updated on every move,
                // so the image doesn't jump when a pinch ends.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix(true);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Zooms by a factor about a point of the view, within the minimum and maximum zoom.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        // The factor applied is cut so the zoom stays in range. Example: at 2.5 a factor of 1.5
        // targets 3.75, clamped to 3, so only 3 / 2.5 = 1.2 is applied.
        float target = Math.max(minScale, Math.min(MAX_SCALE, normalizedScale * factor));
        float applied = target / normalizedScale;
        normalizedScale = target;
        zoomMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix(true);
    }

    /**
     * Keeps the zoomed image over the view: an image smaller than the view is centred, a larger
     * one can't be panned past its edges. A zoom, pan or size change is reported to the listener.
     */
    private void applyMatrix(boolean moved) {
        Drawable drawable = getDrawable();
        // A copy, so fitMatrix keeps only the fit.
        Matrix matrix = new Matrix(fitMatrix);
        matrix.postConcat(zoomMatrix);
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
            float dx = correction(bounds.left, bounds.right, getWidth());
            float dy = correction(bounds.top, bounds.bottom, getHeight());
            // The correction is also folded into zoomMatrix so the next pan starts from the
            // corrected place.
            zoomMatrix.postTranslate(dx, dy);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
        if (moved && touchImageViewListener != null) {
            touchImageViewListener.onMove();
        }
    }

    /**
     * Example with view size 1000: an image 500 wide starting at 100 moves 150, to be centred at
     * 250. One 2000 wide starting at 50 moves −50. One ending at 900 moves +100.
     */
    private static float correction(float start, float end, float viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    protected void compatPostOnAnimation(Runnable runnable) {
        postOnAnimation(runnable);
    }

    /**
     * Animates the zoom to a target about a point of the view.
     */
    protected class DoubleTapZoom implements Runnable {

        /**
         * Timed from when the double tap is handled.
         */
        private final long startTime = System.currentTimeMillis();
        private final float startZoom, targetZoom, focusX, focusY;

        /**
         * With stretchImageToSuper the zoom is about the view's centre instead of the given point.
         */
        public DoubleTapZoom(float targetZoom, float focusX, float focusY, boolean stretchImageToSuper) {
            this.startZoom = normalizedScale;
            this.targetZoom = Math.max(minScale, Math.min(MAX_SCALE, targetZoom));
            this.focusX = stretchImageToSuper ? getWidth() / 2f : focusX;
            this.focusY = stretchImageToSuper ? getHeight() / 2f : focusY;
        }

        @Override
        public void run() {
            // Linear over ZOOM_TIME; progress is capped at 1, so the last frame lands exactly on
            // the target.
            float progress = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_TIME);
            float zoom = startZoom + (targetZoom - startZoom) * progress;
            // zoomBy takes a factor, so the wanted zoom is divided by the current one.
            zoomBy(zoom / normalizedScale, focusX, focusY);
            if (progress < 1f) {
                compatPostOnAnimation(this);
            }
        }
    }
}
