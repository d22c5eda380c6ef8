/*
 * Adapts the RTC SDK's callback object into calls on a registered AGEventHandler, logging events
 * and reporting selected failures to AnalyticsLogger. SDK callbacks land on mRtcEventHandler,
 * whose overrides log, sometimes translate arguments (leave stats into a duration, remote audio or
 * video state into a mute flag, warning 104 into a join failure), and then loop over the handler
 * map. The EngineConfig passed in is shared: join success writes its uid, and analytics calls read
 * its channel name. Events that arrive while no handler is registered only get logging and
 * analytics.
 */
package net.prilevel.app.agora;

import android.content.Context;
import android.util.Log;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

import app.common.AnalyticsLogger;

public class MyEngineEventHandler {
    private static final String TAG = "prilevel_agora";

    private final EngineConfig mConfig;
    /**
     * Used as a concurrent set, since only the keys are iterated. Handlers can be swapped while an
     * SDK callback is looping without a ConcurrentModificationException.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> mEventHandlerList = new ConcurrentHashMap<>();

    public MyEngineEventHandler(Context ctx, EngineConfig config) {
        mConfig = config;
    }

    /**
     * Replaces rather than adds: the map is cleared first, so at most one handler receives events
     * at a time.
     */
    public void addEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.clear();
        this.mEventHandlerList.put(handler, 0);
    }

    /**
     * Removing a handler that is not registered, or one already replaced by addEventHandler,
     * changes nothing.
     */
    public void removeEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.remove(handler);
    }

    /**
     * Overrides that forward call every key in mEventHandlerList at that moment; overrides that
     * only log or report analytics never reach a handler.
     */
    final public IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        // The SDK's first-remote-frame event reaches handlers as onFirstRemoteVideoDecoded, with
        // all four arguments unchanged.
        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            Log.d(TAG, "onFirstRemoteVideoDecoded " + uid + " " + width + " " + height + " " + elapsed);

            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            Log.d(TAG, "onFirstLocalVideoFrame " + width + " " + height + " " + elapsed);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.d(TAG, "onJoinChannelSuccess " + channel + " " + uid + " " + elapsed);

            // Stores the assigned uid before notifying handlers, so a handler that reads
            // mConfig.mUid inside its callback already sees the new value.
            mConfig.mUid = uid;

            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        // A rejoin is logged only; handlers get no second onJoinChannelSuccess.
        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.d(TAG, "onRejoinChannelSuccess " + channel + " " + uid + " " + elapsed);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            Log.d(TAG, "onLeaveChannel");

            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                // Handlers receive only totalDuration from RtcStats.
                handler.onLeaveChannel(stats.totalDuration);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.d(TAG, "onUserJoined " + uid);

            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Log.d(TAG, "onUserOffline: " + uid);

            // Handlers are notified for every reason; the analytics report below is limited to
            // reason 1.
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserOffline(uid, reason);
            }

            // reason 1: the user dropped offline
            if (reason == 1) {
                AnalyticsLogger.rtcUserOffline(mConfig.mChannel, uid, reason);
            }
        }

        // State changes are not forwarded to handlers. Analytics gets the current channel name,
        // which is null after EngineConfig.reset.
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);

            // 1: disconnected, 4: reconnecting, 5: failed
            if (state == 1 ||
                    state == 4 ||
                    state == 5) {
                AnalyticsLogger.rtcConnect(state, reason, mConfig.mChannel);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);

            Log.d(TAG, "onNetworkQuality txQuality" + txQuality + ", rxQuality" + rxQuality);

            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onNetworkQuality(uid, txQuality, rxQuality);
            }
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();

            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onConnectionLost();
            }
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            super.onStreamMessage(uid, streamId, data);

            // The bytes are decoded with the platform default charset for the log only; handlers
            // still receive the original byte array.
            Log.d(TAG, "uid:" + uid + ", streamId:" + streamId + ", data:" + new String(data));

            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onStreamMessage(uid, streamId, data);
            }
        }

        // Stream errors go to analytics with their missed and cached counts and are not forwarded
        // to handlers.
        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            super.onStreamMessageError(uid, streamId, error, missed, cached);

            Log.d(TAG, "uid:" + uid + ", streamId:" + streamId + ", error:" + error);

            AnalyticsLogger.streamMsgError(uid, streamId, error, missed, cached);
        }

        @Override
        public void onChannelMediaRelayStateChanged(int state, int code) {
            super.onChannelMediaRelayStateChanged(state, code);

            Log.d("channelMediaRelay", "state:" + state + ", code:" + code);

            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onChannelMediaRelayStateChanged(state, code);
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakerInfos, int totalVolume) {
            super.onAudioVolumeIndication(speakerInfos, totalVolume);

            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onAudioVolumeIndication(speakerInfos, totalVolume);
            }
        }

        @Override
        public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
            super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);

            Log.d("remoteFallToAudio", "uid:" + uid + ", isFallbackOrRecover:" + isFallbackOrRecover);

            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
            }
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);

            // state 0: remote audio stopped
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                // Any state other than 0 counts as unmuted; for example, state 2 gives
                // onUserMuteAudio(uid, false), while state 0 gives true.
                handler.onUserMuteAudio(uid, state == 0);
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);

            // state 0: remote video stopped
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                // The same mapping as audio: only state 0 reports muted video.
                handler.onUserMuteVideo(uid, state == 0);
            }
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            super.onRemoteVideoStats(stats);

            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onRemoteVideoStats(stats);
            }
        }

        @Override
        public void onAudioEffectFinished(int soundId) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onAudioEffectFinished(soundId);
            }
        }

        @Override
        public void onAudioMixingStateChanged(int state, int errorCode) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onAudioMixingStateChanged(state, errorCode);
            }
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            super.onLocalVideoStats(stats);

            Log.d("onLocalVideoStats", stats.sentBitrate + ", frame:" + stats.sentFrameRate);
        }

        @Override
        public void onWarning(int warn) {
            Log.d(TAG, "onWarning " + warn);

            // Only warning 104 is acted on, and handlers hear it as onJoinChannelFail with no
            // code; every other warning is only logged.
            if (warn == 104) {
                for (AGEventHandler handler : mEventHandlerList.keySet()) {
                    handler.onJoinChannelFail();
                }
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);

            Log.d(TAG, "onError " + err);

            // Errors go to analytics with the channel name but are not forwarded, so handlers
            // learn nothing of them.
            AnalyticsLogger.rtcError(err, mConfig.mChannel);
        }

        // Periodic channel stats are only logged, like local video stats and the first local
        // frame.
        @Override
        public void onRtcStats(RtcStats stats) {
            Log.d(TAG, "rx:" + stats.rxBytes + " tx:" + stats.txBytes + " delay:" + stats.lastmileDelay + " user:" + stats.users);
        }

    };
}
