/*
 * Interpolates a point on a cubic Bezier curve for a PointF animation, using the animator's start
 * and end values as the end points and the two constructor points as fixed control points.
 */
package net.prilevel.app.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {
    private PointF pointF1;
    private PointF pointF2;

    public BezierEvaluator(PointF pointF1, PointF pointF2) {
        this.pointF1 = pointF1;
        this.pointF2 = pointF2;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        // In cubic Bernstein form, t = 0 gives startValue and t = 1 gives endValue, and the
        // control points only bend the path between them.
        float f2 = 1 - t;
        PointF point = new PointF();
        point.x = f2 * f2 * f2 * (startValue.x)
                + 3 * f2 * f2 * t * (pointF1.x)
                + 3 * f2 * t * t * (pointF2.x)
                + t * t * t * (endValue.x);
        point.y = f2 * f2 * f2 * (startValue.y)
                + 3 * f2 * f2 * t * (pointF1.y)
                + 3 * f2 * t * t * (pointF2.y)
                + t * t * t * (endValue.y);
        return point;
    }
}
