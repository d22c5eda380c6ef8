/*
 * Click listener that ignores the clicked view and passes an empty string to the held
 * AutocompleteFragment's setText, after passing the click to the view click hook.
 */
package com.google.android.libraries.places.widget;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class zzd implements View.OnClickListener {
    static long $_classId = 2470891348L;
    /**
     * Only setText is called on this fragment; it is fixed at construction.
     */
    public final AutocompleteFragment zza;

    public zzd(AutocompleteFragment autocompleteFragment) {
        this.zza = autocompleteFragment;
    }

    private final void handleClick(View view) {
        this.zza.setText("");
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
        // The hook runs first, then setText.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        handleClick(view);
    }
}
