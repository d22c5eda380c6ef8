// Stands in for Agora's video SDK (io.agora.rtc.RtcEngine), whose engine needs Android native
// libraries that cannot load here. A plain stand-in: no camera, microphone, network or drawing; local
// and remote views are plain TextureViews. Engines in one process that join the same channel see each
// other, and each reports to its handler what the real engine would: its own join and leave, remote
// broadcasters joining and leaving (audiences are not seen in a live broadcast), role changes,
// remote audio mutes and data stream messages.
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.view.TextureView;

import io.agora.rtc.models.DataStreamConfig;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_IN_CHANNEL = -3;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private static final int USER_OFFLINE_QUIT = 0;
    private static final int USER_OFFLINE_BECOME_AUDIENCE = 2;

    private static final int REMOTE_AUDIO_STATE_STOPPED = 0;
    private static final int REMOTE_AUDIO_STATE_DECODING = 2;
    private static final int REMOTE_AUDIO_REASON_REMOTE_MUTED = 5;
    private static final int REMOTE_AUDIO_REASON_REMOTE_UNMUTED = 6;

    /** The engines in each channel, in joining order. */
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();

    private final IRtcEngineEventHandler handler;
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private String channel;
    private int uid;
    private long joinedAt;
    private int dataStreams;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    /**
     * In a channel, going on stage shows this user to the others and stepping down hides it from
     * them (reason 2); the engine itself hears onClientRoleChanged.
     */
    public int setClientRole(int role) {
        List<Runnable> events = new ArrayList<>();
        synchronized (CHANNELS) {
            int oldRole = clientRole;
            if (role == oldRole) return 0;
            boolean wasSeen = isSeen();
            clientRole = role;
            if (channel != null) {
                final int me = uid;
                for (RtcEngine other : others()) {
                    if (isSeen() && !wasSeen) {
                        events.add(() -> other.handler.onUserJoined(me, other.elapsed()));
                    } else if (wasSeen && !isSeen()) {
                        events.add(() -> other.handler.onUserOffline(me, USER_OFFLINE_BECOME_AUDIENCE));
                    }
                }
                events.add(() -> handler.onClientRoleChanged(oldRole, role));
            }
        }
        deliver(events);
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    /**
     * The joiner hears onJoinChannelSuccess and then onUserJoined for each broadcaster already
     * there; those already there hear onUserJoined for the joiner if it is seen.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return ERR_INVALID_ARGUMENT;
        List<Runnable> events = new ArrayList<>();
        synchronized (CHANNELS) {
            if (channel != null) return ERR_JOIN_CHANNEL_REJECTED;
            channel = channelName;
            uid = optionalUid;
            joinedAt = SystemClock.elapsedRealtime();
            events.add(() -> handler.onJoinChannelSuccess(channelName, optionalUid, 0));
            for (RtcEngine other : others()) {
                if (other.isSeen()) {
                    events.add(() -> handler.onUserJoined(other.uid, 0));
                }
                if (isSeen()) {
                    events.add(() -> other.handler.onUserJoined(optionalUid, other.elapsed()));
                }
            }
            CHANNELS.computeIfAbsent(channelName, key -> new ArrayList<>()).add(this);
        }
        deliver(events);
        return 0;
    }

    /**
     * The others hear onUserOffline with reason 0 (quit) if this user was seen; the engine itself
     * hears onLeaveChannel with the time spent in the channel.
     */
    public int leaveChannel() {
        List<Runnable> events = new ArrayList<>();
        synchronized (CHANNELS) {
            if (channel == null) return 0;
            final int me = uid;
            if (isSeen()) {
                for (RtcEngine other : others()) {
                    events.add(() -> other.handler.onUserOffline(me, USER_OFFLINE_QUIT));
                }
            }
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) CHANNELS.remove(channel);
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = elapsed() / 1000;
            stats.users = members.size();
            channel = null;
            events.add(() -> handler.onLeaveChannel(stats));
        }
        deliver(events);
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        return 0;
    }

    public int setRemoteRenderMode(int uid, int renderMode, int mirrorMode) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    /** The others in the channel hear that this user's audio stopped or started again. */
    public int muteLocalAudioStream(boolean muted) {
        List<Runnable> events = new ArrayList<>();
        synchronized (CHANNELS) {
            if (channel != null && isSeen()) {
                final int me = uid;
                for (RtcEngine other : others()) {
                    events.add(() -> other.handler.onRemoteAudioStateChanged(me,
                            muted ? REMOTE_AUDIO_STATE_STOPPED : REMOTE_AUDIO_STATE_DECODING,
                            muted ? REMOTE_AUDIO_REASON_REMOTE_MUTED : REMOTE_AUDIO_REASON_REMOTE_UNMUTED,
                            other.elapsed()));
                }
            }
        }
        deliver(events);
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    /** Returns the new stream's id (1, 2, ...). */
    public int createDataStream(DataStreamConfig config) {
        synchronized (CHANNELS) {
            return ++dataStreams;
        }
    }

    /** The data reaches every other engine in the channel as onStreamMessage from this user. */
    public int sendStreamMessage(int streamId, byte[] message) {
        List<Runnable> events = new ArrayList<>();
        synchronized (CHANNELS) {
            if (channel == null) return ERR_NOT_IN_CHANNEL;
            if (streamId < 1 || streamId > dataStreams) return ERR_INVALID_ARGUMENT;
            final int me = uid;
            for (RtcEngine other : others()) {
                events.add(() -> other.handler.onStreamMessage(me, streamId, message.clone()));
            }
        }
        deliver(events);
        return 0;
    }

    /** Whether the others in the channel see this user: everyone in a call, broadcasters in a live. */
    private boolean isSeen() {
        return channelProfile != Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
                || clientRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    private List<RtcEngine> others() {
        List<RtcEngine> others = new ArrayList<>();
        List<RtcEngine> members = CHANNELS.get(channel);
        if (members != null) {
            for (RtcEngine member : members) {
                if (member != this) others.add(member);
            }
        }
        return others;
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    /** Callbacks run outside the lock, so a handler may call back into an engine. */
    private static void deliver(List<Runnable> events) {
        for (Runnable event : events) {
            event.run();
        }
    }
}
