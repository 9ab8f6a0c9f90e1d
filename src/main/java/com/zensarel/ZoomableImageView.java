/*
 * Zooms by switching the ImageView from FIT_CENTER to the MATRIX scale type on the first pinch
 * step, then post-scaling one matrix around each pinch focus. scale tracks the total zoom so each
 * step can be clamped to the range from 1 to MAX_SCALE, and reaching 1 restores FIT_CENTER.
 */
package com.zensarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The chat image preview: an ImageView that a two-finger pinch zooms between 1x and MAX_SCALE
 * around the pinch centre. A new bitmap starts unzoomed.
 */
public class ZoomableImageView extends ImageView {
    public static final float MAX_SCALE = 5.0f;

    public final Matrix zoomMatrix = new Matrix();
    public final ScaleGestureDetector scaleDetector;
    // Current zoom over the fitted image; 1 is unzoomed
    public float scale = 1.0f;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new PinchListener());
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The reset runs before the new bitmap is set, so the bitmap is laid out fitted and not
        // with the old zoom matrix.
        resetZoom();
        super.setImageBitmap(bitmap);
    }

    /**
     * Back to the centred, fitted image.
     */
    public void resetZoom() {
        scale = 1.0f;
        zoomMatrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The normal handling still runs so a click listener on the view keeps working. Returning
        // true keeps the rest of the gesture coming to this view.
        super.onTouchEvent(event);
        return true;
    }

    private class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamps the total zoom: scale 4 with a factor of 1.5 gives 6 and is held at 5, and
            // scale 1.2 with 0.5 gives 0.6 and is raised to 1.
            float newScale = Math.max(1.0f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
            if (newScale == 1.0f) {
                resetZoom();
                return true;
            }
            // The first zoom step starts from the matrix FIT_CENTER computed, so the image does not
            // jump.
            if (getScaleType() != ScaleType.MATRIX) {
                zoomMatrix.set(getImageMatrix());
                setScaleType(ScaleType.MATRIX);
            }
            // The matrix already holds the old zoom, so only the ratio is applied: going from 2 to
            // 3 post-scales by 1.5.
            float factor = newScale / scale;
            scale = newScale;
            zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            setImageMatrix(zoomMatrix);
            return true;
        }
    }
}
