// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the click hook that the
// SDK's build plugin puts into click listeners. It records the tap in the local log.
package io.embrace.android.embracesdk;

import android.util.Log;
import android.view.View;

public final class ViewSwazzledHooks {

    private ViewSwazzledHooks() {
    }

    public static final class OnClickListener {

        private OnClickListener() {
        }

        public static void _preOnClick(View.OnClickListener listener, View view) {
            Log.d("Embrace", "tap on " + view.getClass().getSimpleName() + " id " + view.getId());
        }
    }
}
