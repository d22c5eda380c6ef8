/*
 * Declares the callbacks that MyEngineEventHandler forwards RTC events into, delivering each to
 * every registered implementation. Some arguments arrive already reduced: onLeaveChannel gets only
 * a duration, onUserMuteVideo and onUserMuteAudio get a flag that is true only for remote state 0,
 * and onJoinChannelFail is raised by warning 104.
 */
package net.prilevel.app.agora;

import io.agora.rtc.IRtcEngineEventHandler;

public interface AGEventHandler {
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onLeaveChannel(long duration);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onConnectionLost();

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover);

    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakerInfos, int totalVolume);

    void onAudioEffectFinished(int soundId);

    void onAudioMixingStateChanged(int state, int errorCode);

    void onJoinChannelFail();

    void onStreamMessage(int uid, int streamId, byte[] data);

    void onUserMuteVideo(int uid, boolean mute);

    void onUserMuteAudio(int uid, boolean muted);

    void onChannelMediaRelayStateChanged(int state, int code);
}
