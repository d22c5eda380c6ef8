/*
 * Forwards the end of a hide animation to the owning SlideToHideFrameLayout's action handler as a
 * close request; start, repeat and cancel callbacks do nothing.
 */
package net.prilevel.app.widget

import android.animation.Animator

class HideAnimatorListener(private val owner:SlideToHideFrameLayout) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        owner.actionHandler?.onCloseWanted()
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }


}
