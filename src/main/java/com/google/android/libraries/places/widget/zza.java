/*
 * Click listener that hands each click to the AutocompleteActivity it holds, after passing it to
 * the view click hook.
 */
package com.google.android.libraries.places.widget;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class zza implements View.OnClickListener {
    static long $_classId = 3811326939L;
    /**
     * Set once in the constructor; it receives the clicked view on every path through onClick.
     */
    public final AutocompleteActivity zza;

    public zza(AutocompleteActivity autocompleteActivity) {
        this.zza = autocompleteActivity;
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
        // The hook runs before the forward, so it sees the click even if the activity's handler
        // throws.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        handleClick(view);
    }
}
