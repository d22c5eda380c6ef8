/*
 * Builds a long-duration toast from a custom layout whose text is set through setContent. When the
 * keyboard is not marked as showing, the toast is pushed down from the screen center by a quarter
 * of the screen height.
 */
package net.prilevel.app.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.prilevel.app.R;

import app.common.ScreenUtils;

public class CustomToast extends Toast {

    private TextView contentTv;

    public CustomToast(Context context) {
        super(context);
        initViews(context, false);
    }

    public CustomToast(Context context, boolean isKeyboardShowing) {
        super(context);
        initViews(context, isKeyboardShowing);
    }

    private void initViews(Context context, boolean isKeyboardShowing) {
        View view = View.inflate(context, R.layout.layout_custom_toast, null);
        contentTv = view.findViewById(R.id.tv_content);
        // With Gravity.CENTER, a positive y offset moves the toast down; on a 1920 px tall screen
        // it sits 480 px below center, while the keyboard case keeps it centered.
        setGravity(Gravity.CENTER, 0, isKeyboardShowing ? 0 : ScreenUtils.getScreenHeight(context) / 4);
        setDuration(Toast.LENGTH_LONG);
        setView(view);
    }

    /**
     * Returns this so the text can be set and show called in one chain.
     */
    public CustomToast setContent(String content) {
        if (contentTv != null) {
            contentTv.setText(content);
        }
        return this;
    }
}
