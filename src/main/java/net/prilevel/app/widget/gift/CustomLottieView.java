/*
 * A Lottie animation view whose three constructors each call the parent and then init, which
 * renders in software on API 24 only, enables merge paths and keeps playing even when system
 * animations are turned off.
 */
package net.prilevel.app.widget.gift;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;

public class CustomLottieView extends LottieAnimationView {

    public CustomLottieView(@NonNull final Context context){
        super(context);
        init();
    }

    private void init(){
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N) setRenderMode(RenderMode.SOFTWARE);
        // init runs after super in every constructor, so these settings are applied to a fully
        // constructed parent view.
        super.enableMergePathsForKitKatAndAbove(true);
        super.setIgnoreDisabledSystemAnimations(true);
    }

    public CustomLottieView(@NonNull final Context context, @Nullable final AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public CustomLottieView(@NonNull final Context context, @Nullable final AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

}
