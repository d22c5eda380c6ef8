/*
 * Shows a centered dialog three quarters of the screen wide, with an error message and a retry
 * icon whose only action is to dismiss the dialog.
 */
package net.prilevel.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.prilevel.app.R;

import app.common.ScreenUtils;

public class ErrorToastDialog extends Dialog {

    private TextView contentTv;

    /**
     * Only this constructor builds the view, so setData depends on the dialog being created
     * through it.
     */
    public ErrorToastDialog(Context context) {
        this(context, R.style.Theme_Prilevel_BottomSheetDialog);
        initView(context);
    }

    public ErrorToastDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.layout_error_dialog, null);
        view.findViewById(R.id.iv_retry).setOnClickListener(v -> {
            dismiss();
        });
        contentTv = view.findViewById(R.id.tv_error_content);
        setContentView(view);
        final Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Multiplying before dividing leaves the integer rounding to the last step; a 1080 px
            // wide screen gives an 810 px wide dialog.
            lp.width = ScreenUtils.getScreenWidth(context) * 3 / 4;
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
        }
    }

    public ErrorToastDialog setData(String msg) {
        // contentTv is assigned only inside initView.
        contentTv.setText(msg);
        return this;
    }
}
