/*
 * Pull-to-refresh header that shows a fixed "Pull refresh" label next to an arrow image. The arrow
 * flips when the pull crosses the trigger point. Once refreshing starts, the arrow is swapped for
 * a progress bar. The owner drives these changes through the two HeadContract callbacks.
 */
package com.github.jdsjlzx.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.R;
import com.github.jdsjlzx.refresh.contract.HeadContract;

public class ArrowHeaderView extends RelativeLayout implements HeadContract {

    private TextView textView;
    private ProgressBar progressBar;
    private ImageView imageView;

    public ArrowHeaderView(Context context) {
        this(context, null);
    }

    public ArrowHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Sets the idle state: the arrow is shown unrotated and the progress bar is hidden. The label
     * is set only here, and no other method changes it.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_head, this);
        progressBar = findViewById(R.id.pb_view);
        textView = findViewById(R.id.text_view);
        textView.setText("Pull refresh");
        imageView = findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.loading_01);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPullEnable(boolean enable) {
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // The arrow turns 180 degrees when the pull is far enough to trigger a refresh on release,
        // and 0 otherwise. Resetting visibility above also takes the view out of the refreshing
        // state the next time a pull is reported.
        imageView.setRotation(enable ? 180 : 0);
    }

    @Override
    public void onRefresh() {
        // Hides the arrow and shows the progress bar; nothing in this class reverses this until
        // the next onPullEnable call.
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

}
