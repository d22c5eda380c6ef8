/*
 * Collapses an RTM ResultCallback into one onComplete(boolean) hook: true on success, false on
 * failure with the ErrorInfo discarded. Override onComplete to react.
 */
package net.prilevel.app.agora;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

public class UpdateRtmAttributeListener implements ResultCallback<Void> {

    @Override
    public void onSuccess(Void responseInfo) {
        onComplete(true);
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        onComplete(false);
    }

    public void onComplete(boolean success) {
        //Do nothing
    }
}
