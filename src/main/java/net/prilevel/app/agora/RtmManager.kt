/*
 * Keeps one lazily created RTM client and one global channel, and logs the user in with their RTM
 * token and guid. Client callbacks update isLiveRtmLogin, ask the optional eventHandler to
 * re-login on token expiry or on certain disconnect reasons or join failures, and notify only the
 * last added connection listener. Global-channel messages go to eventHandler. Peer messages reach
 * peerMessageListener only when their channel_id matches the current Agora channel. logout tears
 * down the channel, listeners and handler before logging the client out.
 */
package net.prilevel.app.agora

import app.common.AnalyticsLogger
import app.common.UserSession
import events.LoginSuccessEvent
import events.LogoutEvent
import listener.PeerMessageListener
import app.util.Loggable
import app.util.logVerbose
import app.util.logWarn
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.agora.rtm.ErrorInfo
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmMessage
import net.prilevel.app.app.App
import net.prilevel.app.entry.ChatRoomMsgEntity
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.entry.rtm.BaseRtmPeerInnerMsg
import org.greenrobot.eventbus.EventBus

/**
 * rtm 管理类
 *  负责登录以及维护全局频道 homepage
 *      登录成功后进行广播通知
 */
object RtmManager : Loggable {

    private val liveRtmClientListener by lazy {
        object : SimpleRtmClientListener() {
            override fun onMessageReceived(rtmMessage: RtmMessage, fromId: String) {
                super.onMessageReceived(rtmMessage, fromId)
                // 收到Peer信息
                peerMessageListener?.apply {
                    // The text is parsed only to read body.channel_id. The listener receives the
                    // raw text, not the parsed entity, and messages from other channels are
                    // dropped.
                    val msgEntity = gson.fromJson<ChatRoomMsgEntity<BaseRtmPeerInnerMsg>>(
                        rtmMessage.text,
                        object : TypeToken<ChatRoomMsgEntity<BaseRtmPeerInnerMsg>>() {}.type
                    )
                    if (msgEntity != null && msgEntity.body.channel_id == AgoraService.getInstance().channelId)
                        onMessageReceived(fromId, rtmMessage.text)

                }
            }

            override fun onTokenExpired() {
                super.onTokenExpired()
                eventHandler?.shouldReLogin()

                AnalyticsLogger.rtmTokenExpired()
            }

            override fun onConnectionStateChanged(state: Int, reason: Int) {
                super.onConnectionStateChanged(state, reason)
                logVerbose("liveRtm status = $state .. reason = $reason")
                // 3 为已连接
                isLiveRtmLogin = state == 3

                // State 3 sets isLiveRtmLogin and joins the global channel. Every other state
                // clears the flag before the checks below run.
                if (state == 3) {
                    joinHomePage()
                }

                // State 5 logs out and posts a LogoutEvent, then returns early, so connection
                // listeners are not told of this change.
                if (5 == state) {
                    logout()
                    EventBus.getDefault().post(LogoutEvent(0))
                    return
                }
                // In state 1, reasons 3, 4 and 5 ask the handler to re-login and reason 8 posts a
                // LogoutEvent. Any other reason only falls through to the listener notification.
                if (1 == state) {
                    //掉线
                    when (reason) {
                        3, 4, 5 -> {
                            logWarn("should re login")
                            eventHandler?.shouldReLogin()
                        }
                        8 -> {
                            EventBus.getDefault().post(LogoutEvent(0))
                        }
                        else -> {
                            // do nothing
                        }
                    }
                }

                // Only the most recently added listener is notified. For example, with A and then
                // B added, B alone hears the change.
                if (connectionListeners.isNotEmpty()) {
                    connectionListeners.last().onRtmConnectChanged(isLiveRtmLogin)
                }
            }
        }
    }

    private val liveRtmLoginListener by lazy {
        object : SimpleRtmLoginListener() {
            override fun onSuccess(responseInfo: Void?) {
                super.onSuccess(responseInfo)
                isLiveRtmLogin = true
                EventBus.getDefault().post(LoginSuccessEvent())
                AnalyticsLogger.rtmLoginSuccess(UserSession.getGuid(App.instance))
                logWarn("buzz rtm login succeed")
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                super.onFailure(errorInfo)
                logWarn("buzz rtm login error with ${errorInfo?.errorCode ?: -1}")
                AnalyticsLogger.rtmLoginError(UserSession.getGuid(App.instance), errorInfo)
                // Error code 8 leaves the flag set to true and skips the re-login request. Any
                // other failure clears the flag and asks for a re-login.
                if (errorInfo?.errorCode == 8) {
                    isLiveRtmLogin = true
                    return
                }

                isLiveRtmLogin = false
                eventHandler?.shouldReLogin()
            }
        }
    }

    // 首页的channel
    private var homepage: RtmChannel? = null
        get() {
            // On first read, this creates the channel named globalChannel from the client, under a
            // lock on the manager. It stays null while there is no client. After logout writes
            // null, the next read creates a fresh channel.
            if (field == null) {
                synchronized(this) {
                    field = liveRtmClient?.createChannel(
                            "globalChannel",
                            globalChannelListener
                    )
                }
            }
            return field
        }


    internal val gson by lazy { Gson() }

    var isLiveRtmLogin = false
        private set
    var liveRtmClient: RtmClient? = null
        get() {
            // The client is created once, with the app id and the client listener. logout does not
            // reset it, so later logins reuse the same instance.
            if (field == null) {
                synchronized(RtmManager::class) {
                    if (field == null) {
                        field = RtmClient.createInstance(App.instance, ConstantApp.APP_ID, liveRtmClientListener)
                    }
                }
            }
            return field
        }
        private set

    var eventHandler: RtmEventHandler? = null
    var peerMessageListener: PeerMessageListener? = null
    /**
     * This list is emptied by logout and by removeConnectionListener(null).
     */
    private val connectionListeners = mutableListOf<ConnectionListener>()

    /** ===================== 登录释放 ============================*/
    fun loginOrRefreshRtm(userInfo: UserInfoEntity?) {
        // Null users and empty guids are ignored before any analytics or login.
        if (userInfo == null || userInfo.guid.isEmpty()) return
        AnalyticsLogger.rtmLoginStart(userInfo.guid)

        logWarn("loginOrRefreshRtm .. buzzLogin=$isLiveRtmLogin")
        loginLiveRtm(userInfo)
    }

    fun logout() {
        // The channel is left and released before it is dropped. Listeners and the handler are
        // cleared before the client logout, so connection callbacks that follow find nobody to
        // notify.
        homepage?.leave(null)
        homepage?.release()
        homepage = null
        isLiveRtmLogin = false

        connectionListeners.clear()

        eventHandler = null
        liveRtmClient?.logout(null)
    }

    private fun loginLiveRtm(userInfo: UserInfoEntity) {
        // While isLiveRtmLogin is true, repeated calls do nothing. A new login happens only after
        // a state change or a failed login clears the flag.
        if (isLiveRtmLogin) return
        liveRtmClient?.login(userInfo.rtm_token, userInfo.guid, liveRtmLoginListener)
    }


    /** ================== 加入全局频道和对应的回调 ==========================*/
    /**
     * 加入全局频道
     */
    private fun joinHomePage() {
        homepage?.join(object : SimpleRtmLoginListener() {
            override fun onSuccess(responseInfo: Void?) {
                logVerbose("join global channel==homepage=success")
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                logVerbose("join global channel==onFailure=" + errorInfo?.errorCode + " " + errorInfo?.errorDescription)
                // Join failure codes 5, 6, 9 and 102 request a re-login; any other failure is only
                // logged.
                if (errorInfo?.errorCode == 5
                    || errorInfo?.errorCode == 6
                    || errorInfo?.errorCode == 9

                    || errorInfo?.errorCode == 102
                ) {
                    eventHandler?.shouldReLogin()
                }
            }
        })
    }

    /**
     * The homepage getter hands this listener to createChannel, so every global-channel text
     * message is logged and forwarded as raw text.
     */
    private val globalChannelListener = object : SimpleRtmChannelListener() {
        override fun onMessageReceived(msg: RtmMessage, fromMember: RtmChannelMember) {
            logVerbose("rtm_global_msg : " + msg.text)
            eventHandler?.handlerGlobalMessageReceive(msg.text)
        }
    }

    /**
     * 增加状态监听listener
     */
    fun addConnectionListener(listener: ConnectionListener) {
        connectionListeners.add(listener)
    }

    /**
     * A null argument clears every listener rather than removing one.
     */
    fun removeConnectionListener(listener: ConnectionListener?) {
        if (listener == null) {
            connectionListeners.clear()
        } else {
            connectionListeners.remove(listener)
        }
    }

    @Suppress("unused")
    interface ConnectionListener {
        /**
         * 发生变化的时候提示，查看连接状态
         */
        fun onRtmConnectChanged(isOnline: Boolean)
    }

    interface RtmEventHandler {
        fun handlerGlobalMessageReceive(msgBody: String)

        fun shouldReLogin()
    }
}
