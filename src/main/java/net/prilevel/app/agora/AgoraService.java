/*
 * Singleton that runs one live-broadcast session on Agora RTC, whose audio and video go through
 * the app's worker thread, and on Agora RTM, which carries channel chat, peer messages and shared
 * channel attributes. initLiveEngine registers an inner event handler and configures the engine.
 * joinRtc and joinRtm then enter the media and signalling channels, and onDestroy undoes this and
 * resets the cached state. RTC callbacks fill viewArray and audienceIds with per-user video views,
 * while co-host slots, co-host mute flags, mirror modes and the video layout string are written as
 * RTM channel attributes. Each received attribute update is parsed back into these fields by
 * handleChannelAttributes, and the host rewrites the attributes when a co-host leaves.
 */
package net.prilevel.app.agora;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.TextureView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.DataStreamConfig;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ChannelAttributeOptions;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import app.common.AnalyticsLogger;
import app.common.MessageIdGenerator;
import app.common.UserSession;

import net.prilevel.app.app.App;
import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.FootHost;
import net.prilevel.app.entry.GroupVideoEntity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.entry.user.BaseUser;
import net.prilevel.app.entry.user.BaseUserInfo;
import net.prilevel.app.widget.MessageUtils;

import listener.PeerMessageListener;

public class AgoraService {
    private static final String TAG="AgoraService";

    /**
     * RTC channel name set by joinRtc before the join completes and cleared on leave or destroy;
     * deleteChannelAttributes and the analytics calls use it rather than rtcChannelId.
     */
    public String channelId;

    private UserInfoEntity userEntity;
    private BroadCastJoinEntity liveEntity;

    /**
     * Local microphone mute state, changed only when the engine accepts the call, so it reflects
     * what was actually applied; setHosting and onDestroy unmute when it is true.
     */
    private boolean isMuted=false;
    private AgoraLiveHandler liveHandler;

    /**
     * Flipped only when switchCamera succeeds, so leaving hosting or destroying the session can
     * switch back to the front camera.
     */
    private boolean isFrontCamera=true;

    /**
     * Static flag raised by onJoinChannelSuccess and lowered only by onDestroy.
     */
    public static boolean isWorking;

    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    private PeerMessageListener rtmChannelListener;

    public String getRtcChannelId() {
        return rtcChannelId;
    }

    /**
     * Channel name reported by onJoinChannelSuccess; most attribute writes target this channel, so
     * they depend on the RTC join having completed.
     */
    private String rtcChannelId;

    private boolean hosting;

    private Gson gson;
    /**
     * Static RTC uid of the local user, taken from the join-success callback.
     */
    public static int localUid;

    public static final String CHANNEL_GLOBAL = "globalChannel";

    /**
     * CO_HOST_AUDIENCE_AGREE (2) is also the third field the reset methods write into an audio
     * attribute, which handleChannelAttributes reads as "not muted" because only "1" means muted.
     */
    public static final int CO_HOST_REQUEST = 0;
    public static final int CO_HOST_AS_REPLACER = 9;
    public static final int CO_HOST_AUDIENCE_AGREE = 2;
    public static final int CO_HOST_HOST_AGREE = 1;
    public static final int CO_HOST_AUDIENCE_REJECT = 3;
    public static final int CO_HOST_REMOVE_BY_SELF = 4;
    public static final int CO_HOST_REMOVE_BY_HOST = 5;
    public static final int CO_HOST_REMOVE_FROM_APPROVED = 8;
    public static final int CO_HOST_REPLACE_BY_HOST = 10;


    public static final int CO_HOST_COUNT = 20;

    /**
     * Co-host audio entries built from the leftCohost and rightCohost attributes;
     * handleChannelAttributes rebuilds it on each update, onUserJoined appends joiners, and the
     * co-host removal paths drop entries.
     */
    private final List<FootHost> lastCoHostMuteStatus = new ArrayList<>();

    private boolean showAudienceCount = true;

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static AgoraService agoraService;

    /**
     * Layout value has the form "type-id,id,...", parsed by getVideoType and getVideoSort.
     */
    public static final String ATTR_KEY_VIDEO_LAYOUT = "layoutType";
    public static final String ATTR_KEY_SHOW_AUDIENCE = "showAudience";

    /**
     * The left and right attributes hold "shortId,mirror" with mirror "1" or "2"; the leftCohost
     * and rightCohost attributes hold "shortId,userName,flag", where flag "1" means muted.
     */
    public static final String ATTR_KEY_LEFT_HOST = "left";
    public static final String ATTR_KEY_LEFT_HOST_AUDIO = "leftCohost";
    public static final String ATTR_KEY_RIGHT_HOST = "right";
    public static final String ATTR_KEY_RIGHT_HOST_AUDIO = "rightCohost";
    public static final String ATTR_KEY_MIRROR = "mirrorMode";

    /**
     * Short ids of the two co-host slots; -1 marks an empty slot, and onDestroy and
     * rematchCoHostAttributes restore that value.
     */
    private int leftHostShortId = -1;
    private int rightHostShortId = -1;
    /**
     * Last mirror mode applied to each remote co-host view; handleChannelAttributes calls the
     * engine only when an incoming value differs, and updates these only on success so a failed
     * change is tried again on the next update.
     */
    public boolean isLeftMirrorModeAlready = true;
    public boolean isRightMirrorModeAlready = true;
    /**
     * The mirror field values written into the left and right attributes: "1" for mirrored, "2"
     * for not mirrored.
     */
    public static final String MirrorModeEnable = "1";
    public static final String MirrorModeDisable = "2";

    public static final int CHAT_JOIN = 1001;
    public static final int CHAT_SYSTEM = 7;
    public static final int LIKE_COUNT = 500;
    public static final int CHAT_CHANGE_LAYOUT = 8;

    public static final int VIDEO_LAYOUT_EVENT = 2223;
    public static final int VIDEO_LAYOUT_CANCEL_EVENT = 2224;
    public static final int MODERATOR_STATUS_EVENT = 500;
    public static final int MODERATOR_ADD = 6;
    public static final int MODERATOR_ADD_NOTIFY = 8;
    public static final int MODERATOR_REMOVE = 7;
    public static final int MODERATOR_REMOVE_NOTIFY = 10;
    public static final int BLOCKED = 3;
    public static final int KICK = 4;
    public static final int MUTE = 5;
    public static final int SUSPEND = 12;
    public static final int EVENT = 510;
    public static final int EVENT_CO_HOST = 520;
    public static final int EVENT_MUTE_STATUS = 1800;

    private boolean mEnableVideo;
    private int mChannelProfile;

    public static final int QUIZ_DOWN = 2100;
    public static final int QUIZ_CHANGE = 2101;
    public static final int QUIZ_CLOSE = 2102;

    public static final int VOTE_DOWN = 2200;
    public static final int VOTE_CHANGE = 2201;
    public static final int VOTE_CLOSE = 2202;

    public static final int CHAT_MODERATION_TEXT = 5000;
    public static final int CHAT_CO_HOST_TEXT = 5001;

    public static final int OP_REPORT_COUNT = 100;

    public static final int CHAT_REPORT_TEXT = 5002;
    public static final int CHAT_MUTE_TEXT = 5003;
    public static final int CHAT_LINK_CLICK_TEXT = 5004;
    public static final int CHAT_BOUGHT_TEXT = 5005;

    public static final int CHAT_VOTE_BATTLE = 5006;

    public static final int OP_TXT_MSG = 300;

    public static final int OP_GLOBAL_REFRESH = 180;
    public static final int OP_GLOBAL_ACCOUNT_SUSPEND = 190;
    public static final int OP_LINK_SHARE = 530;
    public static final int OP_TRIVIA_UPDATE = 540;
    public static final int OP_PAID_BATTLE = 550;
    public static final int OP_GOODS_UPDATE = 560;
    public static final int OP_RTMP_CLOSED = 777;
    public static final int OP_LIVE_ROOM = 3100;
    public static final int ORDER_GUEST_LIST = 10000;
    public static final int ORDER__GOD_LIST = 10001;
    public static final int APPROVALE_LIST = 10002;
    public static final int AUDIENCE_LIST = 700;
    public static final int GIFT_INFO = 600;
    public static final int JEEPNEY_LIST = 10004;
    public static final int COMPLETE_GAME_LIST = 10005;
    public static final int CUT_IN_LINE_CHANGE = 10007;
    public static final int MY_ROOM_CHANGE = 10008;
    public static final int MY_ROLE_CHANGE = 10009;

    /**
     * Video views keyed by RTC uid; its size is used as the number of people on screen when
     * co-hosts leave.
     */
    private final SparseArray<TextureView> viewArray=new SparseArray<>();
    /**
     * Co-host profile data keyed by short id; updateCoHostInfo keeps the first entity stored for
     * an id.
     */
    private final SparseArray<AudienceEntity> hostAudienceMap=new SparseArray<>();
    /**
     * Uids in the order putHostVideo added them; getCoHost walks this order.
     */
    private final ArrayList<Integer> audienceIds=new ArrayList<>();
    private AgoraLiveListener liveListener;

    /**
     * Cached layout string, replaced from the channel attributes and rebuilt locally when a
     * co-host leaves or is swapped.
     */
    private String currentVideoLayout="";

    /**
     * Id of the lazily created RTC data stream used by sendStreamMsg; -1 means not created yet,
     * and onDestroy resets it so the next session creates a new stream.
     */
    private int triviaRtcMsgId = -1;

    /**
     * Extra channel-message listeners that receive every channel message after rtmChannelListener;
     * onDestroy clears the set.
     */
    private HashSet<PeerMessageListener> rtmChannelListenerSet = new HashSet<>();

    /**
     * Double-checked creation of the singleton; the worker thread is started before the first
     * instance is built, because most methods reach the engine through it.
     */
    public static AgoraService getInstance() {
        if (agoraService == null) {
            synchronized (AgoraService.class) {
                if (agoraService == null) {
                    App.getInstance().initWorkerThread();
                    agoraService = new AgoraService();
                }
            }
        }

        return agoraService;
    }

    /**
     * Calls the suspend callback only when the suspended guid is the broadcast owner's guid, a
     * live entity has been set and a listener is registered; any other guid is ignored.
     */
    public void setSuspendUserGuid(String guid) {
        if (liveEntity != null) {
            if (guid.equals(liveEntity.user_info.guid)) {
                if (rtmChannelListener != null) {
                    rtmChannelListener.onSuspend();
                }
            }
        }
    }

    public int getLeftCoHostShortId() {
        return leftHostShortId;
    }

    public int getRightCoHostShortId() {
        return rightHostShortId;
    }

    public boolean getAudienceVisible() {
        return showAudienceCount;
    }

    public EngineConfig getEngineConfig(){
        return App.getInstance().getWorkerThread().getEngineConfig();
    }

    /**
     * Must run before joining: it loads the user, stores the channel profile and video flag used
     * by doConfigEngine, and attaches a fresh AgoraLiveHandler bound to this activity to the
     * worker's event dispatcher.
     */
    public void initLiveEngine(Activity activity, AgoraLiveListener listener,
                               int clientRole,int profile,boolean eveo,boolean isBeauty){
        userEntity=UserSession.getUserInfo(activity);
        if(gson==null)gson=new Gson();
        mChannelProfile = profile;
        mEnableVideo = eveo;
        liveListener=listener;
        liveHandler=new AgoraLiveHandler(activity);
        // The handler is attached only when the worker thread and its dispatcher exist; otherwise
        // no RTC callbacks reach this service.
        if (App.getInstance().getWorkerThread() != null && event() != null) {
            event().addEventHandler(liveHandler);
        }
        doConfigEngine(activity, clientRole, isBeauty);
    }


    /**
     * Does nothing without a worker thread. Live-broadcasting profiles pass the client role and a
     * chosen encoder config, while other profiles use profile index 1 and pass no role.
     */
    public void doConfigEngine(Activity activity, int cRole, boolean isBeauty){
        if (worker() == null) {
            return;
        }
        if(mChannelProfile==Constants.CHANNEL_PROFILE_LIVE_BROADCASTING) {
            // The profile index comes from shared preferences with a default of 1, and an index
            // past the end of VIDEO_PROFILES also falls back to 1.
            int vProfile = PreferenceManager.getDefaultSharedPreferences(activity).getInt(
                    "pref_profile_index", 1);
            vProfile = vProfile <= ConstantApp.VIDEO_PROFILES.length - 1 ? vProfile : 1;
            VideoEncoderConfiguration configuration = getVideoConfig(ConstantApp.VIDEO_PROFILES[vProfile]);
            // When isBeauty is true, the lower-resolution config from getFourCoHostVideoConfig
            // replaces the preference-based one; setHosting passes its hosting flag here, so a
            // host always gets that config.
            if (isBeauty) {
                configuration = getFourCoHostVideoConfig();
            }
            worker().configEngine(cRole, configuration,
                    mEnableVideo,mChannelProfile,null);
        } else {
            worker().configEngine(getVideoConfig(ConstantApp.VIDEO_PROFILES[1]),
                    mEnableVideo,mChannelProfile,null);
        }
    }

    /**
     * Builds 320:240:15 through getVideoConfig, which reads the first field as height and the
     * second as width, giving width 240 and height 320 at 24 fps; the frame rate is then set to
     * 15.
     */
    public VideoEncoderConfiguration getFourCoHostVideoConfig() {
        final String videoCfgStr = "320:240:15";
        VideoEncoderConfiguration config = getVideoConfig(videoCfgStr);
        config.frameRate = 15;
        return config;
    }

    /**
     * Parses an "a:b:c" profile string. With more than two parts, the second field is the width
     * and the first the height, at 24 fps. Any shorter string gives 640x480 at 15 fps. Both use
     * standard bitrate and adaptive orientation, and a non-numeric field throws
     * NumberFormatException.
     */
    private VideoEncoderConfiguration getVideoConfig(String str) {
        String[] parts = str.split(":");

        int width = 0, height = 0;
        if (parts.length > 2) {
            width = Integer.valueOf(parts[1]);
            height = Integer.valueOf(parts[0]);
            VideoEncoderConfiguration.VideoDimensions vd = new VideoEncoderConfiguration.VideoDimensions(width, height);
            return new VideoEncoderConfiguration(vd,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                    VideoEncoderConfiguration.STANDARD_BITRATE,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
        }
        VideoEncoderConfiguration.VideoDimensions vd = new VideoEncoderConfiguration.VideoDimensions(640, 480);
        return new VideoEncoderConfiguration(vd,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
    }

    /**
     * Per-session RTC callback handler that updates the shared views, co-host slots and mute
     * state, then forwards each event to liveListener when one is set.
     */
    private class AgoraLiveHandler implements AGEventHandler {
        public Activity activity;

        private AgoraLiveHandler(Activity act) {
            super();
            this.activity = act;
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            Log.i(TAG, "onFirstRemoteVideoDecoded: uid = " + uid);
        }

        @Override
        public void onChannelMediaRelayStateChanged(int state, int error) {

        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Marks the session as working and records the uid and channel name that later
            // attribute writes depend on.
            isWorking = true;
            localUid = uid;
            rtcChannelId = channel;
            if(liveListener!=null)liveListener.channelJoinSuccess(channel);
        }

        @Override
        public void onJoinChannelFail() {
            if(liveListener!=null)liveListener.channelJoinFail();
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Log.i(TAG, "onUserOffline: uid = " + uid);
            // The departed user's view is removed first, because rematchCoHostAttributes decides
            // what to rewrite from the number of views that remain.
            removeCoHost(uid);
            rematchCoHostAttributes(uid);
            if(liveListener!=null)liveListener.onUserLeave(uid,reason);
            else if(liveEntity.short_id==uid) {
                onDestroy();
            }
        }

        @Override
        public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {

        }

        @Override
        public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
            if (liveListener != null) {
                liveListener.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
            }
        }

        @Override
        public void onAudioMixingStateChanged(int state, int errorCode) {
            if (liveListener != null) {
                liveListener.onAudioMixingStateChanged(state, errorCode);
            }
        }

        @Override
        public void onAudioEffectFinished(int soundId) {
            if (liveListener != null) {
                liveListener.onAudioEffectFinished(soundId);
            }
        }

        @Override
        public void onUserJoined(int uid,int elapsed) {
            Log.i(TAG, "onUserJoined: uid = " + uid);
            // When exactly one view exists and the local user is the broadcaster, the first remote
            // user to join takes the left co-host slot.
            if (viewArray.size() == 1) {
                if (liveEntity.short_id == userEntity.id) {
                    leftHostShortId = uid;
                }
            }
            // Every joiner other than the broadcaster gets a mute-status entry; duplicates are
            // skipped according to FootHost's equals.
            if (uid != liveEntity.short_id) {
                FootHost coHost = new FootHost(uid);
                if (!lastCoHostMuteStatus.contains(coHost)) {
                    lastCoHostMuteStatus.add(coHost);
                }
            }
            // The view is created on the UI thread, so the listener's decoded and joined callbacks
            // may run before the view is registered.
            doRenderRemoteUi(activity, uid);
            if (liveListener != null) {
                liveListener.onFirstRemoteVideoDecoded(uid);
            }
            if(liveListener!=null)liveListener.onUserJoined(uid,elapsed);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            if (liveListener != null) {
                liveListener.onUserMuteVideo(uid, muted);
            }
            // Keeps the live entity's hostMute flag in step with the broadcaster's video mute.
            if (liveEntity != null) {
                if (uid == liveEntity.short_id) {
                    liveEntity.hostMute = muted;
                }
            }
        }

        @Override
        public void onUserMuteAudio(int uid,boolean muted) {
            if(liveListener!=null)liveListener.onUserMuteAudio(uid,muted);
        }

        @Override
        public void onStreamMessage(int streamId, int userId, byte[] data) {
            if (liveListener != null) {
                // Bytes are decoded with the platform default charset, UTF-8 on Android, which
                // matches the UTF-8 encoding in sendStreamMsg.
                liveListener.onStreamMessage(streamId, userId, new String(data));
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            if(liveListener!=null)liveListener.onAudioVolumeIndication(speakers,totalVolume);
        }

        @Override
        public void onLeaveChannel(long stats) {
            if(liveListener!=null)liveListener.onLeaveChannel();
            // After leaving, this handler unregisters itself and clears channelId, so no later RTC
            // events reach this session.
            removeAllHandler();
            channelId = null;
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            if(liveListener!=null)liveListener.onNetworkChange(rxQuality);
        }

        @Override
        public void onConnectionLost() {
            if(liveListener!=null)liveListener.onConnectionLost();
        }
    }

    public WorkerThread worker() {
        return App.getInstance().getWorkerThread();
    }

    public MyEngineEventHandler event() {
        return App.getInstance().getWorkerThread().eventHandler();
    }

    /**
     * Primary channel listener; it receives messages before the listeners in
     * rtmChannelListenerSet, and it alone gets attribute updates and the suspend callback.
     */
    public void setRtmListener(PeerMessageListener peerMessageListener) {
        this.rtmChannelListener = peerMessageListener;
    }

    /**
     * Claims the left slot locally and frees the right slot if it held the same id, then publishes
     * "shortId,1" or "shortId,2". The write has no result callback and is skipped entirely when
     * RTM is not joined, in which case the local slot is not changed either.
     */
    public void setLeftCoHost(int shortId, boolean isMirror, boolean sync) {
        if (mRtmClient == null) return;
        leftHostShortId = shortId;
        if (shortId == rightHostShortId) {
            rightHostShortId = -1;
        }
        List<RtmChannelAttribute> list = new ArrayList<>();
        RtmChannelAttribute attr = new RtmChannelAttribute();
        attr.setKey(ATTR_KEY_LEFT_HOST);
        attr.setValue(shortId + "," + (isMirror ? MirrorModeEnable : MirrorModeDisable));
        list.add(attr);
        ChannelAttributeOptions options = new ChannelAttributeOptions(sync);
        mRtmClient.addOrUpdateChannelAttributes(getRtcChannelId(), list, options, null);
    }

    /**
     * The key depends on whether the co-host is currently in the left slot; any other short id is
     * written under the right key. For example, id 15 with username "bob", muted, on the left slot
     * writes leftCohost = "15,bob,1". The op flag becomes the attribute options' notification
     * setting.
     */
    public void muteRemotePublicAudioStream(FootHost foot, Boolean op) {
        if (mRtmClient == null) return;
        List<RtmChannelAttribute> list = new ArrayList<>();
        RtmChannelAttribute attr = new RtmChannelAttribute();
        Log.i(TAG, "Attri" + ",muteRemotePublicAudioStream: left="+leftHostShortId + ", op id = " + foot.shortId);
        attr.setKey(foot.shortId == leftHostShortId ? ATTR_KEY_LEFT_HOST_AUDIO : ATTR_KEY_RIGHT_HOST_AUDIO);
        attr.setValue(foot.shortId + "," + foot.userName + "," + (foot.isMuted ? 1 : 2));
        list.add(attr);
        ChannelAttributeOptions options = new ChannelAttributeOptions(op);
        mRtmClient.addOrUpdateChannelAttributes(getRtcChannelId(), list, options, null);
    }

    /**
     * Unlike setLeftCoHost, the local slot is set even when no RTM client exists; the attributes
     * are published only when one exists.
     */
    public void resetLeftCoHost(int shortId, String userName) {
        leftHostShortId = shortId;
        if (mRtmClient == null) return;
        List<RtmChannelAttribute> list = getResetLeftCoHostAttributes(shortId, userName);
        updateChannelAttributes(list, true);
    }

    /**
     * Builds the left and leftCohost attributes for a newly placed co-host, mirrored and not
     * muted; for example, id 15 and "bob" give "15,1" and "15,bob,2".
     */
    private List<RtmChannelAttribute> getResetLeftCoHostAttributes(int shortId, String userName) {
        List<RtmChannelAttribute> list = appendAttributes(ATTR_KEY_LEFT_HOST, shortId + "," + MirrorModeEnable, null);
        list = appendAttributes(ATTR_KEY_LEFT_HOST_AUDIO, shortId + "," + userName + "," + CO_HOST_AUDIENCE_AGREE, list);
        return list;
    }

    private List<RtmChannelAttribute> getResetRightCoHostAttributes(int shortId, String userName) {
        List<RtmChannelAttribute> list = appendAttributes(ATTR_KEY_RIGHT_HOST, shortId + "," + MirrorModeEnable, null);
        list = appendAttributes(ATTR_KEY_RIGHT_HOST_AUDIO, shortId + "," + userName + "," + CO_HOST_AUDIENCE_AGREE, list);
        return list;
    }

    /**
     * Right-slot counterpart of resetLeftCoHost, with the same ordering: the local slot is set
     * before the RTM client check.
     */
    public void resetRightCoHost(int shortId, String userName) {
        rightHostShortId = shortId;
        if (mRtmClient == null) return;
        List<RtmChannelAttribute> list = getResetRightCoHostAttributes(shortId, userName);
        updateChannelAttributes(list, true);
    }

    /**
     * Publishes the right slot's id and mirror flag; unlike setLeftCoHost it leaves the left slot
     * as it is.
     */
    public void setRightCoHost(int shortId, boolean isMirror, boolean sync) {
        boolean mirror = isMirror;
        if (mRtmClient == null) return;
        rightHostShortId = shortId;
        List<RtmChannelAttribute> list = new ArrayList<>();
        RtmChannelAttribute attr = new RtmChannelAttribute();
        attr.setKey(ATTR_KEY_RIGHT_HOST);
        attr.setValue(shortId + "," + (mirror ? MirrorModeEnable : MirrorModeDisable));
        list.add(attr);
        ChannelAttributeOptions options = new ChannelAttributeOptions(sync);
        mRtmClient.addOrUpdateChannelAttributes(getRtcChannelId(), list, options, null);
    }
    /**
     * Sends a point-to-point RTM message wrapped in the same ver/op/body envelope that channel
     * messages use, but with a string client id from newClientMsgId. Nothing is sent without an
     * RTM client, and the outcome is ignored.
     */
    private void sendInstantMessage(String destShortId, JsonObject jsonDataObject, int op) {
        JsonObject checker = new JsonObject();
        checker.addProperty("ver", 100);
        checker.addProperty("op", op);
        checker.addProperty("client_message_id", newClientMsgId());
        if (jsonDataObject != null) {
            checker.add("body", jsonDataObject);
        }
        if (mRtmClient != null) {
            RtmMessage message = mRtmClient.createMessage();
            String stats = checker.toString();
            message.setText(stats);
            mRtmClient.sendMessageToPeer(destShortId, message, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            });
        }
    }
    /**
     * Appends a random number from 0 to 9999, zero-padded to four digits, to the generator's next
     * id; for example, 7 becomes "0007".
     */
    public static String newClientMsgId() {
        return MessageIdGenerator.INSTANCE.nextId() + String.format("%04d", new Random().nextInt(10000));
    }

    public boolean isHosting() {
        return hosting;
    }

    /**
     * Switches the engine role: hosts get the broadcaster role and the lower-resolution config,
     * while audience members get the other config through the isBeauty flag.
     */
    public void setHosting(Activity activity, boolean hosting) {
        this.hosting = hosting;
        doConfigEngine(activity, hosting ? Constants.CLIENT_ROLE_BROADCASTER : Constants.CLIENT_ROLE_AUDIENCE, hosting);
        if(!hosting){
            // When leaving hosting, the user's own view is removed, the rear camera and local mute
            // are undone and the user's mute entry is dropped, so a later session starts from
            // defaults.
            removeCoHost(userEntity.id);
            if(!isFrontCamera)
                switchCamera();
            if(isMuted)
                muteLocalAudioStream(false);
            arrangeCoHostStatus(userEntity.id);
        } else {
            // A new host gets a local view rendered under the engine's uid.
            doRenderRemoteUi(activity, getEngineConfig().mUid);
        }
    }

    /**
     * True only when a worker thread and engine config exist and the configured role is
     * broadcaster; doLeaveRtcChannel uses it to decide whether to stop the preview.
     */
    private boolean isBroadcaster() {
        if (App.getInstance().getWorkerThread() == null) return false;
        return getEngineConfig() != null && isBroadcaster(getEngineConfig().mClientRole);
    }

    private boolean isBroadcaster(int cRole) {
        return cRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    /**
     * Uses hidden render mode (1) and mirror mode 1 for enabled or 2 for disabled; the engine
     * returns 0 on success.
     */
    public boolean changeLocalMirrorMode(boolean mirrorMode) {
        if (getEngine() == null) return false;
        int i = getEngine().setLocalRenderMode(1, mirrorMode ? 1 : 2);
        return i == 0;
    }

    /**
     * Same render and mirror values as changeLocalMirrorMode, applied to one remote uid's view.
     */
    public boolean changeRemoteMirrorMode(boolean mirrorMode, int shortId) {
        if (getEngine() == null) return false;
        int i = getEngine().setRemoteRenderMode(shortId, 1, mirrorMode ? 1 : 2);
        return i == 0;
    }

    /**
     * Mirrors the local view and, only if the engine accepted it, publishes the new mode under the
     * mirrorMode key so viewers can apply it to the broadcaster's view.
     */
    public boolean changeMirrorMode(boolean mirrorMode) {
        if (getEngine() != null) {
            boolean itWorks = changeLocalMirrorMode(mirrorMode);
            Log.d("agora", "mirror "+itWorks);
            if (mRtmClient != null) {
                if (itWorks) {
                    List<RtmChannelAttribute> list = appendAttributes(ATTR_KEY_MIRROR, mirrorMode ? "1" : "2", null);
                    updateChannelAttributes(list, true);
                }
            }
            return itWorks;
        } else {
            return false;
        }
    }

    /**
     * Publishes only the showAudience attribute ("1" or "0"); the local showAudienceCount field is
     * changed only by handleChannelAttributes.
     */
    public void updateAudienceVisible(boolean showCount) {
        if (mRtmClient == null) return;
        List<RtmChannelAttribute> list = appendAttributes(ATTR_KEY_SHOW_AUDIENCE, showCount ? "1" : "0", null);
        ChannelAttributeOptions options3 = new ChannelAttributeOptions(true);
        mRtmClient.addOrUpdateChannelAttributes(getRtcChannelId(), list, options3, null);
    }

    public void setLiveData(BroadCastJoinEntity liveEntity1) {
        liveEntity=liveEntity1;

    }

    public BroadCastJoinEntity getLiveEntity() {
        return liveEntity;
    }

    public void setLiveListener(AgoraLiveListener listener) {
        liveListener = listener;
    }

    /**
     * Publishes the layout string as-is and does not update currentVideoLayout locally.
     */
    public void setVideoLayout(String videoLayout, boolean sync) {
        Log.i("rtm update attri", "setVideoLayout: " + videoLayout);
        if (mRtmClient == null) return;
        List<RtmChannelAttribute> list = appendAttributes(ATTR_KEY_VIDEO_LAYOUT, videoLayout, null);
        updateChannelAttributes(list, sync);
    }

    /**
     * Records channelId before the join result arrives and joins with the local user's id as the
     * RTC uid; nothing happens without a worker thread.
     */
    public void joinRtc(String token,String channel){
        if(worker()!=null) {
            channelId=channel;
            worker().joinChannel(token, channel, userEntity.id, 3);
        }
    }

    /**
     * Reuses the current RTM channel when its id matches, and otherwise leaves and releases it
     * before creating a new one. The join result goes to the callback, with error code -1 when the
     * live client is missing and 102 when the live RTM login is not active.
     */
    public void joinRtm(String channelId, ResultCallback o) {
        if (RtmManager.INSTANCE.isLiveRtmLogin()) {
            mRtmClient = RtmManager.INSTANCE.getLiveRtmClient();
            if (mRtmClient == null) {
                o.onFailure(new ErrorInfo(-1));
                return;
            }
            if (mRtmChannel != null) {
                if (!mRtmChannel.getId().equals(channelId)) {
                    mRtmChannel.leave(null);
                    mRtmChannel.release();
                    mRtmChannel = null;
                }
            }
            if (mRtmChannel == null) {
                // Channel messages go first to the primary listener, then to each registered
                // listener, with the sender's user id and the message text.
                mRtmChannel = mRtmClient.createChannel(channelId, new SimpleRtmChannelListener() {
                    @Override
                    public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
                        if (rtmChannelListener != null) {
                            rtmChannelListener.onMessageReceived(rtmChannelMember.getUserId(), rtmMessage.getText());
                        }
                        for (PeerMessageListener listener : rtmChannelListenerSet) {
                            if (listener != null) {
                                listener.onMessageReceived(rtmChannelMember.getUserId(), rtmMessage.getText());
                            }
                        }
                    }

                    @Override
                    public void onAttributesUpdated(List<RtmChannelAttribute> infoList) {
                        // Cached co-host and layout state is updated before the listener is told,
                        // so the listener can read the new values.
                        handleChannelAttributes(infoList);
                        if (rtmChannelListener != null) {
                            rtmChannelListener.onAttributesUpdated(infoList);
                        }
                    }
                });
            }
            if (mRtmChannel != null) {
                mRtmChannel.join(o);
            }
        } else {
            o.onFailure(new ErrorInfo(102));
        }
    }

    /**
     * Fetches attributes straight from the live RTM client for any channel id, without joining it;
     * if no client exists the callback fails with code -1.
     */
    public void getRtmChannelAttributes(String channelId, ResultCallback<List<RtmChannelAttribute>> callback) {
        RtmManager manager = RtmManager.INSTANCE;
        if (manager.getLiveRtmClient() != null) {
            manager.getLiveRtmClient().getChannelAttributes(channelId, callback);
        } else {
            callback.onFailure(new ErrorInfo(-1, "rtm not Login"));
        }
    }

    public RtmChannel getCurrentRtmChannel() {
        return mRtmChannel;
    }

    public void addRtmChannelListener(PeerMessageListener peerMessageListener) {
        rtmChannelListenerSet.add(peerMessageListener);
    }

    public void removeRtmChannelListener(PeerMessageListener peerMessageListener) {
        rtmChannelListenerSet.remove(peerMessageListener);
    }

    /**
     * Creates a local texture view, binds it as the local video in hidden mode, starts the preview
     * and registers the view under the user's own id.
     */
    public void startPreview(){
        if(getEngine()!=null){
            TextureView textureView = RtcEngine.CreateTextureView(App.getInstance());
            getEngine().setupLocalVideo(new VideoCanvas(textureView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
            preview(true, textureView, 0);
            putHostVideo(userEntity.id, textureView);
        }
    }

    /**
     * Returns true and flips isFrontCamera only when the engine returns 0, so the tracked camera
     * stays in step with the device.
     */
    public boolean switchCamera(){
        if(getEngine()==null)return false;
        int tag=-1;
        tag=getEngine().switchCamera();
        if(tag==0){
            isFrontCamera=!isFrontCamera;
            return true;
        }
        return false;
    }

    /**
     * Returns the engine's result code, or -1 when no engine exists.
     */
    public int muteAllRemoteAudioStream(boolean tag){
        if(getEngine()!=null)return getEngine().muteAllRemoteAudioStreams(tag);
        return -1;
    }

    /**
     * Camera and microphone are restored while the engine is still available, before the RTC
     * channel is left; then listeners, the RTM channel, views, co-host slots, mirror caches,
     * layout, handler and flags are reset so the singleton can host a new session.
     */
    public void onDestroy(){
        Log.d(TAG, "onDestroy: ");
        if(!isFrontCamera) {
            switchCamera();
        }
        if(isMuted) {
            muteLocalAudioStream(false);
        }
        rtmChannelListenerSet.clear();
        releaseRtmChannel();
        doLeaveRtcChannel();
        viewArray.clear();
        audienceIds.clear();
        hostAudienceMap.clear();
        isFrontCamera=true;
        showAudienceCount = true;
        leftHostShortId = -1;
        rightHostShortId = -1;
        isLeftMirrorModeAlready = true;
        isRightMirrorModeAlready = true;
        currentVideoLayout = "";
        removeAllHandler();
        liveHandler = null;
        liveListener = null;
        isWorking = false;
        hosting = false;
        channelId = null;
        triviaRtcMsgId = -1;
    }

    /**
     * Starts or stops the worker's preview; nothing happens without a worker thread.
     */
    public void preview(boolean start, TextureView view, int uid){
        if(worker() != null) {
            worker().preview(start, view, uid);
        }
    }

    /**
     * The mute flag changes only when the engine returns 0.
     */
    public void muteLocalAudioStream(boolean flag){
        if(getEngine()!=null){
            if(getEngine().muteLocalAudioStream(flag)==0) {
                isMuted=flag;
            }
        }
    }

    /**
     * The engine takes the uid first and the flag second, the reverse of this method's parameters.
     */
    public void muteRemoteAudioStream(boolean flag,int uid){
        if(getEngine()!=null)getEngine().muteRemoteAudioStream(uid,flag);
    }

    /**
     * Channel chat text sent with op OP_TXT_MSG (300).
     */
    public void sendText(JsonObject message){
        sendMessage(message, OP_TXT_MSG);
    }

    public void sendJoinText(JsonObject message){
        sendMessage(message, CHAT_JOIN);
    }

    /**
     * Like counts go to one peer, addressed by user name, rather than to the whole channel.
     */
    public void sendLikeMsg(String userName, int count) {
        sendInstantMessage(userName, MessageUtils.getSendLikeCountMsg(count), LIKE_COUNT);
    }

    /**
     * Any id that is not the current left co-host is treated as the right co-host, and the change
     * is always published with notification on.
     */
    public void setMirrorMode(int shortId, boolean isMirror) {
        if (shortId == getLeftCoHostShortId()) {
            setLeftCoHost(shortId, isMirror, true);
        } else {
            setRightCoHost(shortId, isMirror, true);
        }
    }

    /**
     * Sends a channel event whose body carries the user name and type 1 for muted or 0 for
     * unmuted.
     */
    public void sendMuteEvenMsg(String userName, boolean isMute) {
        JsonObject checker = new JsonObject();
        checker.addProperty("username", userName);
        checker.addProperty("type", isMute ? 1 : 0);
        sendMessage(checker, EVENT_MUTE_STATUS);
    }

    /**
     * Sends a channel-wide RTM message only when both a client and a joined channel exist;
     * otherwise the message is dropped silently. Failures are logged and reported with the channel
     * id and the full payload.
     */
    private void sendMessage(JsonElement jsonDataObject,int op){
        if (mRtmClient != null) {
            RtmMessage message = mRtmClient.createMessage();
            if (message != null && mRtmChannel != null) {
                JsonObject root = new JsonObject();
                root.addProperty("ver", 100);
                root.addProperty("op", op);
                // Channel messages use the current time in milliseconds as a numeric client id,
                // unlike the string ids of peer messages.
                root.addProperty("client_message_id", System.currentTimeMillis());
                if (jsonDataObject != null) {
                    root.add("body", jsonDataObject);
                }
                message.setText(root.toString());
                mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Log.e("rtm_msg","sendMessage "+errorInfo.getErrorCode());
                        AnalyticsLogger.sendTxtError(channelId, errorInfo, root.toString());
                    }
                });
            }
        }
    }

    /**
     * Sends a data stream message over RTC, retrying up to retryTimes more times on failure.
     */
    public void sendStreamMsg(String message, int retryTimes) {
        // Stops when there is no worker or engine, or when the retry budget is negative.
        if (worker() == null || getEngine() == null) return;
        if (retryTimes < 0) return;
        // The data stream is created once, unordered and not synced with audio, and its id is
        // cached for later calls.
        if (triviaRtcMsgId < 0) {
            DataStreamConfig config = new DataStreamConfig();
            config.ordered = false;
            config.syncWithAudio = false;
            triviaRtcMsgId = getEngine().createDataStream(config);
        }
        Log.d("agora", "stream-id="+triviaRtcMsgId + " content:"+message);
        // If creation failed, the whole call is repeated with one retry fewer, which also tries to
        // create the stream again.
        if (triviaRtcMsgId < 0 && retryTimes > 0) {
            sendStreamMsg(message, retryTimes - 1);
            return;
        }
        // A call with retryTimes 2 can make up to three send attempts; every attempt that reaches
        // the send reports its result code to analytics, including the failed ones.
        int ret = getEngine().sendStreamMessage(triviaRtcMsgId, message.getBytes(StandardCharsets.UTF_8));
        Log.d("agora", "stream-id="+triviaRtcMsgId + " sendResult:"+ret);
        if (ret != 0) {
            if (retryTimes > 0) {
                sendStreamMsg(message, retryTimes - 1);
            }
        }
        AnalyticsLogger.streamMsg(channelId, triviaRtcMsgId, ret);
    }

    /**
     * Deletes the given keys from the channel named by channelId and reports to the callback;
     * nothing happens without an RTM client.
     */
    private void deleteChannelAttributes(boolean sync, ResultCallback<Void> resultCallback, String... keys) {
        if (mRtmClient == null) return;
        ChannelAttributeOptions options1 = new ChannelAttributeOptions(sync);
        mRtmClient.deleteChannelAttributesByKeys(channelId, Arrays.asList(keys), options1, resultCallback);
    }

    public TextureView getSurfaceById(int shortId) {
        return viewArray.get(shortId);
    }

    public AudienceEntity getCoHostInfo(int shortId) {
        return hostAudienceMap.get(shortId);
    }

    /**
     * Called after a user's view has been removed. With one view left, both co-host slots, mirror
     * caches and mute entries are cleared and the layout becomes "type-hostShortId". With two
     * views left, the departed id is removed from the layout and the remaining co-host is moved to
     * the left slot. Only the broadcaster writes attributes; for other users only the local state
     * changes.
     */
    public void rematchCoHostAttributes(int leftId) {
        if (liveEntity == null) return;
        boolean isHost = liveEntity.user_info.id == userEntity.id;
        // Example: if the layout was "3-10,20" and co-host 20 left, this branch produces "3-10"
        // and, on the broadcaster's device, deletes all four co-host keys.
        if (viewArray.size() == 1) {
            leftHostShortId = -1;
            isLeftMirrorModeAlready = true;
            rightHostShortId = -1;
            isRightMirrorModeAlready = true;
            currentVideoLayout = getVideoType() + "-" + liveEntity.short_id;
            lastCoHostMuteStatus.clear();
            if (isHost) {
                deleteChannelAttributes(false, new UpdateRtmAttributeListener(),
                        ATTR_KEY_LEFT_HOST_AUDIO, ATTR_KEY_RIGHT_HOST_AUDIO,
                        ATTR_KEY_LEFT_HOST, ATTR_KEY_RIGHT_HOST);
                List<RtmChannelAttribute> list = appendAttributes(ATTR_KEY_VIDEO_LAYOUT, currentVideoLayout, null);
                updateChannelAttributes(list, true);
            }
        } else if (viewArray.size() == 2) {
            // Example: from "4-10,20,30" with leftId 20, the loop appends "10," and "30,", and the
            // trailing comma is trimmed to give "4-10,30".
            String removedCoHostShortId = String.valueOf(leftId);
            StringBuilder idBuilder = new StringBuilder();
            List<String> videoSort = getVideoSort();
            idBuilder.append(getVideoType() + "-");
            arrangeCoHostStatus(leftId);
            for (int i = 0; i < videoSort.size(); i++) {
                String shortIdStr = videoSort.get(i);
                if (!removedCoHostShortId.equals(shortIdStr)) {
                    idBuilder.append(shortIdStr);
                    idBuilder.append(",");
                }
            }
            int len = idBuilder.length();
            if (idBuilder.charAt(len - 1) == ',') {
                idBuilder.deleteCharAt(len - 1);
            }
            currentVideoLayout = idBuilder.toString();
            int remainCoHostShortId = -1;
            // The first view whose key differs from the broadcaster's user id is taken as the
            // co-host that stays on screen.
            for (int i = 0; i < viewArray.size(); i ++) {
                int shortId = viewArray.keyAt(i);
                if (shortId != liveEntity.user_info.id) {
                    remainCoHostShortId = shortId;
                    break;
                }
            }
            if (isHost && remainCoHostShortId != -1) {
                int finalRemainCoHostShortId = remainCoHostShortId;
                // The left slot is rewritten only inside the deletion callback, so the right-slot
                // keys are removed before the remaining co-host is published on the left.
                deleteChannelAttributes(false, new UpdateRtmAttributeListener() {
                    @Override
                    public void onComplete(boolean isDeleteAll) {
                        moveRightInfo2Left(finalRemainCoHostShortId);
                    }
                }, ATTR_KEY_RIGHT_HOST_AUDIO, ATTR_KEY_RIGHT_HOST);
                List<RtmChannelAttribute> list = appendAttributes(ATTR_KEY_VIDEO_LAYOUT, currentVideoLayout, null);
                updateChannelAttributes(list, true);
            }
        }
    }

    /**
     * Moves a co-host into the left slot, keeping the mute state and name from its mute entry when
     * one exists; otherwise it uses the stored profile name, or an empty name. The layout, left
     * and leftCohost attributes are then published together. Nothing happens if the co-host
     * already holds the left slot.
     */
    private void moveRightInfo2Left(int rightCoHostShortId) {
        if (rightCoHostShortId == leftHostShortId) return;
        FootHost footHost = null;
        for (FootHost host : lastCoHostMuteStatus) {
            if (host.shortId == rightCoHostShortId) {
                footHost = host;
                break;
            }
        }
        if (footHost == null) {
            String username = "";
            if (getCoHostInfo(rightCoHostShortId) != null) {
                username = getCoHostInfo(rightCoHostShortId).username;
            }
            footHost = new FootHost(rightCoHostShortId, "", username, 1);
        } else {
            // Position 1 is the value handleChannelAttributes gives left-slot entries.
            footHost.position = 1;
        }
        leftHostShortId = footHost.shortId;
        Log.i("onUserOffline", "LiveVideoLayout:rematchCoHostAttributes: delete attr cohost to 1 layout=" + currentVideoLayout);
        List<RtmChannelAttribute> list = appendAttributes(ATTR_KEY_VIDEO_LAYOUT, currentVideoLayout, null);
        list = appendAttributes(ATTR_KEY_LEFT_HOST, leftHostShortId + "," + (isLeftMirrorModeAlready ? MirrorModeEnable : MirrorModeDisable), list);
        list = appendAttributes(ATTR_KEY_LEFT_HOST_AUDIO, leftHostShortId + "," + footHost.userName + "," + (footHost.isMuted ? 1 : 2), list);
        updateChannelAttributes(list, true);
    }

    /**
     * Synchronized with putHostVideo, so views and ids are removed and added under the same lock.
     */
    public synchronized void removeCoHost(int shortId){
        viewArray.remove(shortId);
        // The Integer cast makes remove match the uid value rather than treat it as a list index.
        audienceIds.remove((Integer) shortId);
    }

    /**
     * Stores the entity only for a short id that has none yet; returns false and keeps the
     * existing entity for a repeated id.
     */
    public boolean updateCoHostInfo(int shortId, AudienceEntity entity) {
        if (hostAudienceMap.get(shortId) == null) {
            hostAudienceMap.put(shortId, entity);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets query_role to 1 for a guest-mic co-host and 4 otherwise; ids with no stored entity are
     * ignored.
     */
    public void updateCoHostRole(int shortId, boolean isGuestMic) {
        AudienceEntity entity = hostAudienceMap.get(shortId);
        if (entity != null) {
            entity.query_role = isGuestMic ? 1 : 4;
        }
    }

    public void removeCoHostInfo(int shortId) {
        hostAudienceMap.remove(shortId);
    }

    /**
     * Swaps one co-host id for another in the layout and, when sync is set, republishes the slot
     * that held the old id along with the new layout. The new user is reset to mirrored and not
     * muted, and the old id's stored username is used.
     */
    public void updateCurrentVideoLayout(int oldShortId, int newShortId, boolean sync){
        String oldStr = String.valueOf(oldShortId);
        if (!currentVideoLayout.contains(oldStr)) {
            return;
        }
        // Lookarounds require the id to follow "-" or "," and to end at "," or the end of the
        // string, so a partial match is left alone; for example, replacing 15 with 20 turns
        // "2-15,150" into "2-20,150".
        currentVideoLayout = currentVideoLayout.replaceAll("(?<=[-,])" + Pattern.quote(oldStr) + "(?=,|$)", String.valueOf(newShortId));
        if (sync) {
            BaseUserInfo entity = getCoHostInfo(oldShortId);
            List<RtmChannelAttribute> list;
            int leftShortId = getLeftCoHostShortId();
            if (leftShortId == oldShortId) {
                list = getResetLeftCoHostAttributes(newShortId, entity != null ? entity.username : "");
            } else {
                list = getResetRightCoHostAttributes(newShortId, entity != null ? entity.username : "");
            }
            list = appendAttributes(ATTR_KEY_VIDEO_LAYOUT, currentVideoLayout, list);
            updateChannelAttributes(list, true);
        }
    }

    /**
     * mRtmClient is dereferenced without a check, so a caller must ensure an RTM client exists;
     * the result is only logged.
     */
    private void updateChannelAttributes(List<RtmChannelAttribute> list, boolean sync) {
        mRtmClient.addOrUpdateChannelAttributes(getRtcChannelId(), list, new ChannelAttributeOptions(sync),
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.i(TAG, "onSuccess: update attr");
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Log.i(TAG, "onFailure: update attr - " + errorInfo.toString());
                    }
                });
    }

    /**
     * Returns the ids after "-" only when the layout contains both "-" and ","; a single-id layout
     * such as "3-100" returns an empty list. For example, "4-10,30" gives ["10", "30"].
     */
    public List<String> getVideoSort() {
        if (!TextUtils.isEmpty(currentVideoLayout) && currentVideoLayout.contains("-")
                && currentVideoLayout.contains(",")) {
            String[] layout = currentVideoLayout.split("-");
            if (layout.length > 1) {
                return Arrays.asList(layout[1].split(","));
            }
        }
        return new ArrayList<>();
    }

    /**
     * Parses the part before "-", so "4-10,30" gives 4; an empty layout, a layout without "-" or a
     * non-numeric prefix gives 0.
     */
    public int getVideoType() {
        int videoType = 0;
        if (!TextUtils.isEmpty(currentVideoLayout) && currentVideoLayout.contains("-")) {
            try {
                videoType = Integer.parseInt(currentVideoLayout.split("-")[0]);
            } catch (NumberFormatException ignore) {

            }
        }
        return videoType;
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this service's state.
     */
    public ArrayList<Integer> getAllHostShorId() {
        return audienceIds;
    }

    public List<FootHost> getLastCoHostMuteStatus() {
        return lastCoHostMuteStatus;
    }

    /**
     * Lists the co-hosts in join order, skipping the broadcaster and any id that lacks either
     * stored profile info or a registered view.
     */
    public List<GroupVideoEntity> getCoHost() {
        List<GroupVideoEntity> list = new ArrayList<>();
        for (int i = 0; i < audienceIds.size(); i++) {
            int coHost = audienceIds.get(i);
            if (coHost != liveEntity.short_id) {
                GroupVideoEntity video = new GroupVideoEntity();
                video.id = coHost;
                AudienceEntity entity = getCoHostInfo(coHost);
                if (entity != null) {
                    if (viewArray.get(coHost) == null) {
                        continue;
                    }
                    video.name = entity.username;
                    video.first_name = entity.first_name;
                    video.last_name = entity.last_name;
                    video.avatar = entity.avatar;
                    video.guid = entity.guid;
                    video.query_role = entity.query_role;
                    list.add(video);
                }
            }
        }
        return list;
    }

    /**
     * Returns null when there is no worker thread; callers check for null before using the engine.
     */
    public RtcEngine getEngine(){
        if(worker()!=null)
            return worker().getRtcEngine();
        return null;
    }

    /**
     * viewArray keeps one view per uid, and a later put replaces it, while audienceIds gets the
     * uid appended on every call.
     */
    private synchronized void putHostVideo(int uid, TextureView view) {
        viewArray.put(uid, view);
        audienceIds.add(uid);
    }

    /**
     * Runs on the UI thread because it creates a texture view. The engine's own uid is bound as
     * local video; the broadcaster's view gets a fourth canvas argument of 2 when the live
     * entity's rtmp field is 1 and 1 otherwise, and other remote users get 1. The worker-thread
     * check inside the runnable covers the case where the worker was gone by the time it ran.
     */
    private void doRenderRemoteUi(final Activity activity, final int uid){
        activity.runOnUiThread(() -> {
            if (App.getInstance().getWorkerThread() == null) return;
            TextureView view= RtcEngine.CreateTextureView(App.getInstance());
            putHostVideo(uid, view);
            if (getEngineConfig().mUid == uid) {
                getEngine().setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            } else {
                if (liveEntity != null && liveEntity.short_id == uid) {
                    getEngine().setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid,
                            liveEntity.rtmp == 1 ? 2 : 1));
                } else {
                    getEngine().setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid,
                            1));
                }
            }
            if(liveListener!=null){
                liveListener.handlerVideoView2(uid);
            }
        });
    }

    /**
     * Treats the list as a full snapshot: mute entries and the layout are cleared first, so an
     * absent key leaves them empty, while showAudienceCount changes only when its key is present.
     * Left and right values are parsed after the loop, so list order does not matter.
     */
    public void handleChannelAttributes(List<RtmChannelAttribute> infoList) {
        Log.i(TAG, "attri " + infoList.toString());
        lastCoHostMuteStatus.clear();
        String leftStr = "";
        String rightStr = "";
        currentVideoLayout = "";
        for (RtmChannelAttribute rtmChannelAttribute : infoList) {
            if (ATTR_KEY_VIDEO_LAYOUT.equals(rtmChannelAttribute.getKey())) {
                currentVideoLayout = rtmChannelAttribute.getValue();
            } else if (ATTR_KEY_SHOW_AUDIENCE.equals(rtmChannelAttribute.getKey())) {
                showAudienceCount = "1".equals(rtmChannelAttribute.getValue());
            } else if (ATTR_KEY_LEFT_HOST.equals(rtmChannelAttribute.getKey())) {
                leftStr = rtmChannelAttribute.getValue();
            } else if (ATTR_KEY_RIGHT_HOST.equals(rtmChannelAttribute.getKey())) {
                rightStr = rtmChannelAttribute.getValue();
            } else if (ATTR_KEY_LEFT_HOST_AUDIO.equals(rtmChannelAttribute.getKey())) {
                // Audio values need at least three comma-separated fields, as in "15,bob,1";
                // shorter values or a non-numeric id are skipped, and a matching stored profile
                // supplies the guid.
                if (rtmChannelAttribute.getValue().contains(",")) {
                    String[] split = rtmChannelAttribute.getValue().split(",");
                    if (split.length > 2) {
                        try {
                            FootHost footHost = new FootHost(Integer.parseInt(split[0]), "", split[1], 1, "1".equals(split[2]));
                            footHost.muteStatueChangedBy = rtmChannelAttribute.getLastUpdateUserId();
                            BaseUser baseUser = getCoHostInfo(footHost.shortId);
                            if (baseUser != null) footHost.guid = baseUser.guid;
                            lastCoHostMuteStatus.add(footHost);
                        } catch (NumberFormatException ignore) {

                        }
                    }
                }
            } else if (ATTR_KEY_RIGHT_HOST_AUDIO.equals(rtmChannelAttribute.getKey())) {
                if (rtmChannelAttribute.getValue().contains(",")) {
                    String[] split = rtmChannelAttribute.getValue().split(",");
                    if (split.length > 2) {
                        try {
                            FootHost footHost = new FootHost(Integer.parseInt(split[0]), "", split[1], 2, "1".equals(split[2]));
                            footHost.muteStatueChangedBy = rtmChannelAttribute.getLastUpdateUserId();
                            BaseUser baseUser = getCoHostInfo(footHost.shortId);
                            if (baseUser != null) footHost.guid = baseUser.guid;
                            lastCoHostMuteStatus.add(footHost);
                        } catch (NumberFormatException ignore) {

                        }
                    }
                }
            } else if (ATTR_KEY_MIRROR.equals(rtmChannelAttribute.getKey())) {
                // The broadcaster-wide mirror attribute is applied to the live entity's short id.
                changeRemoteMirrorMode("1".equals(rtmChannelAttribute.getValue()), liveEntity.short_id);
            }
        }
        // For example, "15,2" sets leftHostShortId to 15 with mirroring off; if the cached left
        // mode was true, setRemoteRenderMode is called for uid 15. If the mirror field is missing,
        // the id is still stored and mirroring stays true.
        if (leftStr.contains(",")) {
            int leftShortId = -1;
            boolean mirrorMode = true;
            try {
                leftShortId = Integer.parseInt(leftStr.split(",")[0]);
                leftHostShortId = leftShortId;
                mirrorMode = MirrorModeEnable.equals(leftStr.split(",")[1]);
            } catch (Exception ignore) {

            }
            if (leftShortId != -1 && mirrorMode != isLeftMirrorModeAlready) {
                boolean itWorks = changeRemoteMirrorMode(mirrorMode, leftShortId);
                if (itWorks) {
                    isLeftMirrorModeAlready = mirrorMode;
                }
            }
        }
        if (rightStr.contains(",")) {
            int rightShortId = -1;
            boolean mirrorMode = true;
            try {
                rightShortId = Integer.parseInt(rightStr.split(",")[0]);
                rightHostShortId = rightShortId;
                mirrorMode = MirrorModeEnable.equals(rightStr.split(",")[1]);
            } catch (Exception ignore) {

            }
            if (rightShortId != -1 && mirrorMode != isRightMirrorModeAlready) {
                boolean itWorks = changeRemoteMirrorMode(mirrorMode, rightShortId);
                if (itWorks) {
                    isRightMirrorModeAlready = mirrorMode;
                }
            }
        }
    }

    /**
     * Leaves through the worker using the engine config's channel name, then stops the preview
     * only when the configured role is broadcaster.
     */
    private void doLeaveRtcChannel() {
        if (worker() != null && getEngineConfig() != null) {
            worker().leaveChannel(getEngineConfig().mChannel);
        }
        if(isBroadcaster()) {
            preview(false, null, 0);
        }
    }

    /**
     * Detaches the session's handler from the worker's dispatcher if the application, worker and
     * dispatcher all still exist.
     */
    private void removeAllHandler() {
        if (App.getInstance() == null || App.getInstance().getWorkerThread() == null || event() == null) return;
        if (liveHandler != null) {
            event().removeEventHandler(liveHandler);
        }
    }

    /**
     * Leaves and releases the channel and clears the reference, so joinRtm will create a new one.
     */
    private void releaseRtmChannel() {
        if(mRtmChannel!=null) {
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel=null;
        }
    }

    /**
     * Adds one key and value to the given list, or to a new list when it is null, and returns that
     * list so calls can be chained.
     */
    private List<RtmChannelAttribute> appendAttributes(String key, String value, List<RtmChannelAttribute> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        RtmChannelAttribute attr = new RtmChannelAttribute();
        attr.setKey(key);
        attr.setValue(value);
        list.add(attr);
        return list;
    }

    /**
     * Removes the first mute entry with the given short id; an id with no entry leaves the list
     * unchanged.
     */
    private void arrangeCoHostStatus(int leftId) {
        FootHost coHost = null;
        for (FootHost host : lastCoHostMuteStatus) {
            if (leftId == host.shortId) {
                coHost = host;
                break;
            }
        }
        Log.i(TAG, "rematchCoHostAttributes: should delete = " + coHost);
        if (coHost != null) {
            lastCoHostMuteStatus.remove(coHost);
        }
    }

    /**
     * Sends the layout request built from the key and the user's role in this live entity, with op
     * 2223 to open it or 2224 to cancel it.
     */
    public void sendChangeVideoLayoutRequest(String variableKey, boolean isOpen) {
        sendMessage(MessageUtils.getSendMsg(App.instance, variableKey, liveEntity.my_role), isOpen ? VIDEO_LAYOUT_EVENT : VIDEO_LAYOUT_CANCEL_EVENT);
    }

}
