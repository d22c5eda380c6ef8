/*
 * Sends chat messages over the current RTM channel. Each message is wrapped in a BaseMsg with its
 * type and serialised by a Gson that leaves HTML characters unescaped.
 */
package net.prilevel.app.agora

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import net.prilevel.app.entry.rtm.BaseMsg
import net.prilevel.app.entry.rtm.ChatMsg
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object RtmChannelHelper {
    private val gson: Gson by lazy {
        GsonBuilder().disableHtmlEscaping()
                .create()
    }

    /**
     * This is read from AgoraService on every access, so it always follows whichever channel is
     * current.
     */
    private val channel: RtmChannel?
        get() = AgoraService.getInstance().currentRtmChannel

    /**
     * Returns false at once, without sending, if there is no channel or no live client. Otherwise
     * it suspends until the send callback fires and resumes with true on success or false on
     * failure.
     */
    private suspend fun sendRtmMsg(msg: ChatMsg, msgType: Int): Boolean {
        val channel = channel ?: return false
        val rtmClient = RtmManager.liveRtmClient ?: return false
        val message = rtmClient.createMessage()
        message.text = gson.toJson(BaseMsg(msgType, msg))
        return suspendCoroutine { ctn ->
            channel.sendMessage(message, object : ResultCallback<Void?> {
                override fun onSuccess(responseInfo: Void?) {
                    ctn.resume(true)
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    ctn.resume(false)
                }
            })
        }
    }

    private fun arrangeCoHostStatus(status: Int) {
    }

}
