/*
 * Empty RTM login callback, open so callers override only success or failure.
 */
package net.prilevel.app.agora

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback

/**
 * Rtm登录监听
 */
open class SimpleRtmLoginListener : ResultCallback<Void> {
    override fun onSuccess(result: Void?) {
    }

    override fun onFailure(info: ErrorInfo?) {
    }
}
