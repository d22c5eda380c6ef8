/*
 * Click listener that ignores the clicked view and passes null to the held
 * AutocompleteSupportFragment's setText, after passing the click to the view click hook.
 */
package com.google.android.libraries.places.widget;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class zzg implements View.OnClickListener {
    static long $_classId = 172990190L;
    public final AutocompleteSupportFragment zza;

    public zzg(AutocompleteSupportFragment autocompleteSupportFragment) {
        this.zza = autocompleteSupportFragment;
    }

    private final void handleClick(View view) {
        // Passes null, whereas the listener in zzd passes an empty string to its fragment's
        // setText.
        this.zza.setText(null);
    }

    public long $_getClassId() {
        return $_classId;
    }

    @Override
    public void onClick(View view) {
        // A subclass with its own class id skips the click hook.
        if ($_getClassId() != $_classId) {
            handleClick(view);
            return;
        }
        // The hook runs before setText, on the path where the ids match.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        handleClick(view);
    }
}
