/*
 * Adapts a captured activity into a per-listener callback, so a stream over activity listeners can
 * hand each one to EmbraceActivityService.notifyActivityStarted.
 */
package io.embrace.android.embracesdk;

import android.app.Activity;

import java9.util.function.Consumer;

public final class ActivityStartNotifier implements Consumer {
    public final Activity activity;

    public ActivityStartNotifier(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(final Object o) {
        EmbraceActivityService.notifyActivityStarted(this.activity, (ActivityListener)o);
    }
}
