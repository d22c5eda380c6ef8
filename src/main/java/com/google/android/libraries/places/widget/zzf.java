/*
 * Click listener that hands each click to the AutocompleteSupportFragment it holds, by calling its
 * zzb rather than zza with the clicked view, after passing the click to the view click hook.
 */
package com.google.android.libraries.places.widget;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class zzf implements View.OnClickListener {
    static long $_classId = 2101915256L;
    public final AutocompleteSupportFragment zza;

    public zzf(AutocompleteSupportFragment autocompleteSupportFragment) {
        this.zza = autocompleteSupportFragment;
    }

    private final void handleClick(View view) {
        // Calls zzb, not zza; the listener in zze calls zza on the same fragment type.
        this.zza.zzb(view);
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
        // The hook runs before the forward.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        handleClick(view);
    }
}
