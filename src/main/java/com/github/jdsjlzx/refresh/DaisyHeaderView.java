/*
 * Pull-to-refresh header that plays a frame animation while refreshing. The animation comes from
 * the image in the inflated layout. onRefresh and setRefreshing(true) start it,
 * setRefreshing(false) stops it, and pull progress is ignored.
 */
package com.github.jdsjlzx.refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.R;
import com.github.jdsjlzx.refresh.contract.HeadContract;

public class DaisyHeaderView extends RelativeLayout implements HeadContract {

    private ImageView mImgDaisy;
    private TextView mTxtLoading;
    AnimationDrawable animationDrawable;

    public DaisyHeaderView(Context context) {
        this(context, null);
    }

    public DaisyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_daisy, this);
        mImgDaisy = findViewById(R.id.img_daisy);
        // The layout's image must hold an AnimationDrawable, or this cast throws while the view is
        // being built. onRefresh and setRefreshing both dereference this field.
        animationDrawable = (AnimationDrawable) mImgDaisy.getDrawable();
    }

    @Override
    public void onPullEnable(boolean enable) {

    }

    @Override
    public void onRefresh() {
        animationDrawable.start();
    }

    public void setRefreshing(boolean isRefreshing) {
        if (isRefreshing) {
            animationDrawable.start();
        } else {
            // Below KitKat the animation is left running, because stop is only called on KitKat
            // and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animationDrawable.stop();
            }
        }
    }
}
