package net.prilevel.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * Floating hearts: each heart starts at the bottom centre, drifts up along a random Bézier curve
 * while fading out, and is removed when it reaches the top.
 */
public class PeriscopeLayout extends FrameLayout {
    private static final int[] COLORS = {
            Color.parseColor("#FF0064"), Color.parseColor("#FF9500"), Color.parseColor("#32BEFF"),
            Color.parseColor("#4CD964"), Color.parseColor("#AF52DE")
    };
    private final Random random = new Random();
    private final int heartSize;

    public PeriscopeLayout(Context context) {
        this(context, null);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        heartSize = (int) (28 * context.getResources().getDisplayMetrics().density);
    }

    private ShapeDrawable newHeart() {
        // A heart in a 24 x 24 box.
        Path path = new Path();
        path.moveTo(12, 21);
        path.cubicTo(5, 15.5f, 2, 12, 2, 8);
        path.cubicTo(2, 5, 4.5f, 3, 7, 3);
        path.cubicTo(9, 3, 11, 4.5f, 12, 6);
        path.cubicTo(13, 4.5f, 15, 3, 17, 3);
        path.cubicTo(19.5f, 3, 22, 5, 22, 8);
        path.cubicTo(22, 12, 19, 15.5f, 12, 21);
        path.close();
        ShapeDrawable heart = new ShapeDrawable(new PathShape(path, 24, 24));
        heart.getPaint().setColor(COLORS[random.nextInt(COLORS.length)]);
        heart.setIntrinsicWidth(heartSize);
        heart.setIntrinsicHeight(heartSize);
        return heart;
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageDrawable(newHeart());
        addView(heart, new LayoutParams(heartSize, heartSize));

        int width = getWidth();
        int height = getHeight();
        PointF start = new PointF((width - heartSize) / 2f, height - heartSize);
        PointF end = new PointF(random.nextInt(Math.max(1, width - heartSize)), 0);
        // One control point in the lower half and one in the upper half gives an S-shaped drift.
        PointF control1 = new PointF(random.nextInt(Math.max(1, width)), height / 2f + random.nextInt(Math.max(1, height / 2)));
        PointF control2 = new PointF(random.nextInt(Math.max(1, width)), random.nextInt(Math.max(1, height / 2)));

        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
        animator.setDuration(2500);
        animator.addUpdateListener(animation -> {
            PointF point = (PointF) animation.getAnimatedValue();
            heart.setX(point.x);
            heart.setY(point.y);
            heart.setAlpha(1 - animation.getAnimatedFraction());
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        animator.start();
    }

    /**
     * Adds count hearts, one every 150 ms, so a burst does not start as a single clump.
     */
    public void addHeart(int count) {
        for (int i = 0; i < count; i++) {
            postDelayed(this::addHeart, i * 150L);
        }
    }
}
