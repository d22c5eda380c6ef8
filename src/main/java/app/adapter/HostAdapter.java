package app.adapter;

import android.content.Context;

/**
 * The host and co-hosts who can be picked for a user vote; rows and picking work as in
 * AudienceAdapter.
 */
public class HostAdapter extends AudienceAdapter {

    public HostAdapter(Context context) {
        super(context);
    }
}
