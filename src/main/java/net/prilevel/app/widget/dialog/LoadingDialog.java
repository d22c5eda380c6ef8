/*
 * Shows a loading dialog with a message line and a spinner: an indeterminate ProgressBar built in
 * code and placed into a view switcher. Touches outside the dialog do not close it.
 */
package net.prilevel.app.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.jdsjlzx.view.SimpleViewSwitcher;

import app.common.ScreenUtils;
import net.prilevel.app.R;

public class LoadingDialog extends Dialog {

    private TextView tvMessage;

    /**
     * Stored and read back only through the getter and setter; nothing in this class invokes it.
     */
    OnDialogDismiss onDialogDismiss;

    @SuppressLint("InflateParams")
    public LoadingDialog(Context context) {
        super(context, R.style.Dialog_Loading);
        setCanceledOnTouchOutside(false);
        View loadView = View.inflate(context, R.layout.dialog_loading, null);
        tvMessage = loadView.findViewById(R.id.message);
        SimpleViewSwitcher progressBar = loadView.findViewById(R.id.pb_view);
        // The 40dp spinner is built in code and uses the progress_loading drawable for its
        // indeterminate animation.
        ProgressBar progressView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        progressView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.dp2px(context, 40F), ScreenUtils.dp2px(context, 40F)));
        progressView.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.progress_loading));
        progressBar.setView(progressView);
        setContentView(loadView);
    }

    public OnDialogDismiss getOnDialogDismiss() {
        return onDialogDismiss;
    }

    /**
     * A null message falls back to "Loading..."; an empty string is shown as it is.
     */
    public void setMessage(String message) {
        if (tvMessage != null) {
            if (message != null) {
                tvMessage.setText(message);
            } else {
                tvMessage.setText("Loading...");
            }

        }
    }

    public void setOnDialogDismiss(OnDialogDismiss onDialogDismiss) {
        this.onDialogDismiss = onDialogDismiss;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnDialogDismiss {
        void onDismiss();
    }
}
