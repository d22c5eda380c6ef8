/*
 * Plays a completion screen and then opens MainActivity with EXTRA_EDIT_FINISHED set to true,
 * closing itself. When the animation view reports its end, the text is revealed and the handler
 * posts onSaveClick to run 1500 ms later. onDestroy removes any pending post, so the navigation
 * does not run after the screen is gone.
 */
package net.prilevel.app.ui.login.view;

import android.animation.Animator;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import app.common.ScreenUtils;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.widget.gift.CustomLottieView;

import constants.IntentExtras;

public class EditFinishActivity extends BaseActivity {
    @BindView(R.id.lottieView)
    CustomLottieView lottieView;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.rootLayout)
    RelativeLayout rootLayout;

    /**
     * Created without a Looper argument, it uses the thread that builds the activity, so the
     * delayed navigation runs on the main thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected int createLayout() {
        return R.layout.activity_edit_finish;
    }

    @Override
    public void initStatusBar() {
    }

    @Override
    public void initViews() {
        ScreenUtils.adjustForSystemBars(this, rootLayout);
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Skips the reveal if the bindings were cleared before the animation ended.
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                }
                // move on to the main screen shortly after the animation
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSaveClick();
                    }
                }, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback keeps the delayed onSaveClick from starting MainActivity
        // after this screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void onSaveClick() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(IntentExtras.EXTRA_EDIT_FINISHED, true);
        startActivity(intent);
        // Finishing here means going back from MainActivity does not return to this screen.
        finish();
    }
}
