/*
 * Forwards Agora RTM text messages from peers to the default EventBus as RtmMessageEvent and sends
 * connection-state changes to AnalyticsLogger. All other callbacks are empty, so subclasses
 * override only the ones they need.
 */
package net.prilevel.app.agora

import android.util.Log
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import app.common.AnalyticsLogger
import org.greenrobot.eventbus.EventBus
import events.RtmMessageEvent

/**
 * 接收消息
 */
open class SimpleRtmClientListener : RtmClientListener {

  override fun onTokenExpired() {
  }

  override fun onPeersOnlineStatusChanged(map: MutableMap<String, Int>) {
  }

  override fun onFileMessageReceivedFromPeer(rtmFileMessage: RtmFileMessage, fromId: String) {
  }

  override fun onImageMessageReceivedFromPeer(rtmImageMessage: RtmImageMessage, fromId: String) {
  }

  override fun onMediaDownloadingProgress(
    progress: RtmMediaOperationProgress,
    number: Long
  ) {
  }

  override fun onMediaUploadingProgress(
    progress: RtmMediaOperationProgress,
    number: Long
  ) {
  }

  /**
   * 连接状态
   */
  override fun onConnectionStateChanged(i: Int, i1: Int) {
    // Both state integers are passed to analytics unchanged, in the order the SDK gives them.
    AnalyticsLogger.rtmConnect(i,i1)
  }

  /**
   * 收到rtm消息
   */
  override fun onMessageReceived(rtmMessage: RtmMessage, fromId: String) {
    Log.d("rtm_msg,rtmClient", rtmMessage.text)
    // Subscribers get the sender id and the raw text; nothing is parsed here.
    EventBus.getDefault().post(RtmMessageEvent(fromId, rtmMessage.text))
  }
}
