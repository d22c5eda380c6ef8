package net.prilevel.app.widget.loading;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows one of loading, empty and error over a content view, or the content itself when done.
 * The content view is moved into a FrameLayout that takes its place in its parent, and the state
 * views are stacked over it there.
 */
public abstract class SmartLoadingLayout {
    protected final Context context;
    protected final View contentView;
    protected View loadingView;
    protected View emptyView;
    protected View errorView;

    protected SmartLoadingLayout(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
    }

    public static DefaultLoadingLayout createDefaultLayout(Context context, View contentView) {
        return new DefaultLoadingLayout(context, contentView);
    }

    /**
     * Wraps the content view in place and adds the state views above it, all hidden.
     */
    protected void attach(View... stateViews) {
        FrameLayout frame = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(contentView);
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            parent.removeView(contentView);
            parent.addView(frame, index, params);
        }
        frame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        for (View view : stateViews) {
            view.setVisibility(View.GONE);
            frame.addView(view);
        }
    }

    private void show(View shown) {
        contentView.setVisibility(shown == contentView ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(shown == loadingView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(shown == errorView ? View.VISIBLE : View.GONE);
    }

    public void onLoading() {
        show(loadingView);
    }

    public void onDone() {
        show(contentView);
    }

    public void onEmpty() {
        show(emptyView);
    }

    public void onError() {
        show(errorView);
    }
}
