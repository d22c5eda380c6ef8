// Stands in for LRecyclerView's LoadingFooter (com.github.jdsjlzx:LRecyclerView, not served): the
// row under a list that shows a spinner while more items load, nothing once they came, and a note
// when there are no more or the load failed.
package com.github.jdsjlzx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingFooter extends LinearLayout {
    public enum State { NetWorkError }

    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadingFooter(Context context) {
        this(context, null);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);
        onComplete();
    }

    public void onLoading() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText("Loading...");
    }

    public void onComplete() {
        progressBar.setVisibility(View.GONE);
        textView.setText("");
    }

    public void onNoMore() {
        progressBar.setVisibility(View.GONE);
        textView.setText("No more");
    }

    public void setState(State state) {
        progressBar.setVisibility(View.GONE);
        textView.setText("Network error");
    }
}
