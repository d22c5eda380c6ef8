/*
 * A FrameLayout that clips its drawing to a rounded rectangle whose four corner radii come from
 * XML attributes or from setRadius. init reads the radii once at construction, and onDraw turns
 * them into a clip path on every draw.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.prilevel.app.R;

public class RadiusFrameLayout extends FrameLayout {
    /**
     * Corner radii in pixels, going clockwise from top-left; when all four are zero, onDraw skips
     * clipping.
     */
    private float tlRadius = 0;
    private float trRadius = 0;
    private float brRadius = 0;
    private float blRadius = 0;

    /**
     * Reused on every draw to avoid allocating; it is reset before each rebuild.
     */
    private final Path path = new Path();

    public RadiusFrameLayout(Context context) {
        super(context);
    }

    public RadiusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RadiusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * getDrawingRect includes the scroll offset, so the rounded shape tracks the visible area.
     */
    private RectF getRectF() {
        Rect rect = new Rect();
        getDrawingRect(rect);
        return new RectF(rect);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadiusFrameLayout);
        // a uniform radius overrides the per-corner values
        float all = typedArray.getDimension(2, 0);
        // Only a positive uniform value wins; 0 falls through to the per-corner indices of
        // R.styleable.RadiusFrameLayout.
        if (all > 0){
            tlRadius = trRadius = brRadius = blRadius = all;
        }else {
            tlRadius = typedArray.getDimension(3, 0);
            trRadius = typedArray.getDimension(4, 0);
            brRadius = typedArray.getDimension(0, 0);
            blRadius = typedArray.getDimension(1, 0);
        }
        // The TypedArray must be recycled after all values are read.
        typedArray.recycle();

        setBackgroundColor(Color.TRANSPARENT);
        setElevation(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tlRadius + trRadius + brRadius + blRadius > 0){
            RectF rectF = getRectF();
            // addRoundRect expects an x,y pair per corner in top-left, top-right, bottom-right,
            // bottom-left order; equal pairs give circular corners, e.g. tlRadius 8 fills [8,8,…].
            float[] radius = new float[8];
            radius[0] = radius[1] = tlRadius;
            radius[2] = radius[3] = trRadius;
            radius[4] = radius[5] = brRadius;
            radius[6] = radius[7] = blRadius;

            path.reset();
            path.addRoundRect(rectF, radius, Path.Direction.CW);
            canvas.clipPath(path, Region.Op.INTERSECT);
        }
        super.onDraw(canvas);
    }

    /**
     * Only the top two corners change; the bottom radii keep their values.
     */
    public void setRadius(float left, float right){
        tlRadius = left;
        trRadius = right;
        invalidate();
    }
}
