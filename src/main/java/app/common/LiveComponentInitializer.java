package app.common;

import android.app.Activity;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Sets up a live room screen when it is created: the screen stays on while the room is shown, and
 * the flag is cleared again when the room is destroyed.
 */
public class LiveComponentInitializer implements LifecycleObserver {

    private final Activity activity;
    private final LifecycleOwner owner;

    public LiveComponentInitializer(Activity activity, LifecycleOwner owner) {
        this.activity = activity;
        this.owner = owner;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        owner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        owner.getLifecycle().removeObserver(this);
    }
}
