package anim;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener that does nothing, to override only what is needed; or give it what
 * to run when the animation ends.
 */
public class EmptyAnimatorListener implements Animator.AnimatorListener {
    private final Runnable onEnd;

    public EmptyAnimatorListener() {
        this(null);
    }

    public EmptyAnimatorListener(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (onEnd != null) {
            onEnd.run();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
