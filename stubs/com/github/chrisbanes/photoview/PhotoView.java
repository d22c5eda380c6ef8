// Stands in for PhotoView (com.github.chrisbanes:PhotoView, not served): an ImageView that shows
// its picture fitted to the view, zooms it with a pinch (1x to 3x) or a double tap, and drags it
// while zoomed.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f;
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoom.postTranslate(-dx, -dy);
                applyZoom();
                return true;
            }

            // A double tap in this stub zooms to 2x, or goes back to fit from any zoom. The
            // library steps through 1.75x, 3x and back to 1x, and animates each change.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (currentScale() > 1f) {
                    zoom.reset();
                } else {
                    zoom.postScale(2f, 2f, e.getX(), e.getY());
                }
                applyZoom();
                return true;
            }
        });
    }

    private float currentScale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    // Fits the drawable into the view, then applies the zoom, keeping the zoomed picture over the
    // whole fitted area.
    private void applyZoom() {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.setRectToRect(source, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        RectF fitted = new RectF(source);
        matrix.mapRect(fitted);
        RectF shown = new RectF(fitted);
        zoom.mapRect(shown);
        // Keep the zoomed picture from leaving gaps at the sides it covers.
        float dx;
        if (shown.width() > fitted.width()) {
            dx = shown.left > fitted.left ? fitted.left - shown.left : shown.right < fitted.right ? fitted.right - shown.right : 0;
        } else {
            dx = fitted.centerX() - shown.centerX();
        }
        float dy = shown.height() > fitted.height()
                ? (shown.top > fitted.top ? fitted.top - shown.top : shown.bottom < fitted.bottom ? fitted.bottom - shown.bottom : 0)
                : fitted.centerY() - shown.centerY();
        zoom.postTranslate(dx, dy);
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The image view's constructor may set a drawable before this class's fields exist.
        if (zoom != null) {
            zoom.reset();
            applyZoom();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While the picture is zoomed, this stub never hands a drag to the parent, even at the
        // picture's edge. The library lets the parent take it there, so an enclosing pager can
        // still turn.
        if (currentScale() > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
