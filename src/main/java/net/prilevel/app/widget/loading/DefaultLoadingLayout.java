/*
 * Inflates layout_smart_loading, takes the three state views and their inner controls out of it,
 * and passes the state views to attach, which wraps the content view. After construction the
 * content view has already been wrapped and every state view is hidden. The setters only change
 * what is inside those views; the base class decides which state is shown.
 */
package net.prilevel.app.widget.loading;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.prilevel.app.R;

/**
 * The stock state views from layout_smart_loading: a spinner, an icon with title and description
 * for empty, and a message with a retry button for error.
 */
public class DefaultLoadingLayout extends SmartLoadingLayout {
    private final ProgressBar progressBar;
    private final ImageView emptyIcon;
    private final TextView emptyTitle;
    private final TextView emptyDescription;
    private final View errorButton;

    /**
     * Package-private: callers get one through SmartLoadingLayout.createDefaultLayout.
     */
    DefaultLoadingLayout(Context context, View contentView) {
        super(context, contentView);
        // The inflated root only carries the views; it is never shown itself.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_smart_loading, null, false);
        loadingView = root.findViewById(R.id.smart_loading_loading);
        emptyView = root.findViewById(R.id.smart_loading_empty);
        errorView = root.findViewById(R.id.smart_loading_error);
        progressBar = root.findViewById(R.id.smart_loading_progress);
        emptyIcon = root.findViewById(R.id.smart_loading_empty_icon);
        emptyTitle = root.findViewById(R.id.smart_loading_empty_title);
        emptyDescription = root.findViewById(R.id.smart_loading_empty_description);
        errorButton = root.findViewById(R.id.smart_loading_error_button);
        ((ViewGroup) root).removeAllViews();
        attach(loadingView, emptyView, errorView);
    }

    public void setEmptyTitle(String title) {
        emptyTitle.setText(title);
        // A null or empty title is hidden with GONE, so it takes no space.
        emptyTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setEmptyDescription(String description) {
        emptyDescription.setText(description);
        // Same rule as the title: no text, no space.
        emptyDescription.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * textSize is in sp.
     */
    public void setEmptyTitleStyle(int color, float textSize) {
        emptyTitle.setTextColor(color);
        emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void replaceEmptyIcon(Drawable icon) {
        emptyIcon.setImageDrawable(icon);
        // A null icon hides the image view.
        emptyIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    public void setErrorButtonListener(View.OnClickListener listener) {
        errorButton.setOnClickListener(listener);
    }

    public void setProgressBarColor(int colorRes) {
        // colorRes is a colour resource id, resolved through the context, whereas
        // setEmptyTitleStyle takes a colour value; only the indeterminate spinner is tinted.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)));
    }
}
