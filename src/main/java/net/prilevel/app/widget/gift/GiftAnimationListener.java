/*
 * When an animation ends, hides the view it was created for and asks the owning GiftRootLayout to
 * show the next queued gift; start and repeat do nothing. GiftRootLayout attaches one of these to
 * each slot's out-animation.
 */
package net.prilevel.app.widget.gift;

import android.view.View;
import android.view.animation.Animation;

public class GiftAnimationListener implements Animation.AnimationListener{

    private View animView;
    private GiftRootLayout giftRootLayout;

    public GiftAnimationListener(final View animView,final GiftRootLayout giftRootLayout){
        this.animView = animView;
        this.giftRootLayout = giftRootLayout;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(animView != null) animView.setVisibility(View.GONE);
        if(giftRootLayout != null) giftRootLayout.showGift();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
