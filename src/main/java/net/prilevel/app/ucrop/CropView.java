/*
 * Fits the bitmap into the view, centred and letterboxed, and keeps a crop frame in view
 * coordinates inside that image rectangle. The layout needs both the bitmap and a measured size,
 * so setImage and onSizeChanged both rebuild it. Touches then move or resize the frame, and crop
 * maps the frame back to bitmap pixels through the same image rectangle. imageRect and frame are
 * the state every method shares.
 */
package net.prilevel.app.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the image fitted into the view under a crop frame, dimming what lies outside it. The frame
 * starts as the largest one of the aspect ratio; dragging moves it, and with free style a drag that
 * starts at a corner resizes it.
 */
public class CropView extends View {
    /**
     * Serves both as the smallest side the frame may have, in pixels, and as the reach for
     * grabbing a corner.
     */
    private static final float MIN_FRAME = 48f;

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private float aspectRatio;
    private boolean freeStyle;
    private boolean circle;
    /**
     * -1 moves the whole frame; 0 to 3 is the corner being resized, as numbered by cornerAt.
     */
    private int dragCorner = -1;
    /**
     * Updated on every touch event, including the first, so each move is measured from the
     * previous point.
     */
    private float lastX;
    private float lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * aspectRatio is width over height, 0 for the image's own.
     */
    public void setImage(Bitmap bitmap, float aspectRatio, boolean freeStyle, boolean circle) {
        this.bitmap = bitmap;
        this.aspectRatio = aspectRatio;
        this.freeStyle = freeStyle;
        this.circle = circle;
        layoutFrame();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutFrame();
    }

    private void layoutFrame() {
        // A call made before the view is measured returns here, and onSizeChanged completes the
        // layout later.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The scale fits the whole bitmap: a 2000x1000 bitmap in a 1080x1920 view gets min(0.54,
        // 1.92) = 0.54, which gives a 1080x540 image with its top at 690.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        float ratio = aspectRatio > 0 ? aspectRatio : w / h;
        // This is the largest frame of the ratio that fits: with w = 1080, h = 540 and ratio 1, fw
        // = min(1080, 540) = 540 and fh = 540.
        float fw = Math.min(w, h * ratio);
        float fh = fw / ratio;
        frame.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2,
                imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        Path outside = new Path();
        // The even-odd fill leaves a hole where the frame overlaps the image rectangle, so only
        // the part of the image outside the frame is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        if (circle) {
            outside.addOval(frame, Path.Direction.CW);
            canvas.drawPath(outside, dimPaint);
            canvas.drawOval(frame, framePaint);
        } else {
            outside.addRect(frame, Path.Direction.CW);
            canvas.drawPath(outside, dimPaint);
            canvas.drawRect(frame, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners can only be grabbed in free style; otherwise every drag moves the frame.
                dragCorner = freeStyle ? cornerAt(x, y) : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resize(x, y);
                } else {
                    // Each delta is clamped between how far the frame may still move each way, so
                    // the frame never leaves the image.
                    frame.offset(clamp(x - lastX, imageRect.left - frame.left, imageRect.right - frame.right),
                            clamp(y - lastY, imageRect.top - frame.top, imageRect.bottom - frame.bottom));
                }
                invalidate();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        // Returning true for every event keeps the move events coming after the down event.
        return true;
    }

    /**
     * 0 top left, 1 top right, 2 bottom right, 3 bottom left, or -1 when no corner is near.
     */
    private int cornerAt(float x, float y) {
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            // A corner counts as hit when it is within MIN_FRAME on both axes; the first match in
            // the order above wins.
            if (Math.abs(corners[i][0] - x) < MIN_FRAME && Math.abs(corners[i][1] - y) < MIN_FRAME) {
                return i;
            }
        }
        return -1;
    }

    private void resize(float x, float y) {
        // The touch is clamped to the image. Corners 0 and 3 move the left edge and 0 and 1 the
        // top edge, and each moving edge stays at least MIN_FRAME from the opposite one. The
        // aspect ratio is not kept.
        float cx = Math.max(imageRect.left, Math.min(imageRect.right, x));
        float cy = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
        if (dragCorner == 0 || dragCorner == 3) {
            frame.left = Math.min(cx, frame.right - MIN_FRAME);
        } else {
            frame.right = Math.max(cx, frame.left + MIN_FRAME);
        }
        if (dragCorner == 0 || dragCorner == 1) {
            frame.top = Math.min(cy, frame.bottom - MIN_FRAME);
        } else {
            frame.bottom = Math.max(cy, frame.top + MIN_FRAME);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The part of the image inside the frame, at the image's own resolution.
     */
    public Bitmap crop() {
        // This needs a laid-out image, since the scale maps view pixels back to bitmap pixels: a
        // 2000-wide bitmap shown 1080 wide gives about 1.85, so a frame 100 px inside the image
        // starts at 185.
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((frame.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((frame.top - imageRect.top) * scale));
        // Capping at what remains of the bitmap stops rounding from reaching past its edge, and
        // the Math.max(1, …) calls keep both sizes positive.
        int width = Math.min(bitmap.getWidth() - left, Math.round(frame.width() * scale));
        int height = Math.min(bitmap.getHeight() - top, Math.round(frame.height() * scale));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }
}
