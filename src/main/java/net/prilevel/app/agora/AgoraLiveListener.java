/*
 * Declares live-session callbacks that are slimmer than AGEventHandler. Stream messages arrive as
 * a String instead of bytes, join success carries the channel name but no uid, first-video and
 * leave events carry fewer arguments, and network changes report only the transmit quality.
 */
package net.prilevel.app.agora;

import io.agora.rtc.IRtcEngineEventHandler;

public interface AgoraLiveListener {
    void channelJoinSuccess(String channelName);

    void channelJoinFail();

    void onFirstRemoteVideoDecoded(int uid);

    void onUserLeave(int uid, int reason);

    void onUserJoined(int uid, int elapsed);

    void onConnectionLost();

    void onLeaveChannel();

    void onNetworkChange(int txQuality);

    void handlerVideoView2(int uid);

    void onStreamMessage(int uid, int streamId, String data);

    void onAudioEffectFinished(int soundId);

    void onAudioMixingStateChanged(int state, int errorCode);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover);

    void onUserMuteVideo(int uid, boolean muted);

    void onUserMuteAudio(int uid, boolean muted);
}
