/*
 * Click listener that hands each click to the AutocompleteFragment it holds, by calling its zza
 * with the clicked view, after passing the click to the view click hook.
 */
package com.google.android.libraries.places.widget;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class zzc implements View.OnClickListener {
    /**
     * This static id is what onClick compares with $_getClassId to decide whether the hook runs.
     */
    static long $_classId = 220355319L;
    public final AutocompleteFragment zza;

    public zzc(AutocompleteFragment autocompleteFragment) {
        this.zza = autocompleteFragment;
    }

    private final void handleClick(View view) {
        this.zza.zza(view);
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
        // The hook runs before the forward, so it sees the click first.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        handleClick(view);
    }
}
