package net.prilevel.app.agora;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Owns the video engine and runs its channel work (configuring, joining, leaving, previewing) on
 * its own thread, in the order asked, so the engine's callbacks reach MyEngineEventHandler off the
 * UI thread. EngineConfig keeps what was last asked for.
 */
public class WorkerThread extends HandlerThread {
    private final Context mContext;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler;
    private Handler mWorkerHandler;
    private RtcEngine mRtcEngine;

    public WorkerThread(Context context) {
        super("WorkerThread");
        mContext = context;
        mEngineEventHandler = new MyEngineEventHandler(context, mEngineConfig);
    }

    /**
     * The role is applied only to a live broadcast; video is configured only when enabled.
     */
    public final void configEngine(int cRole, VideoEncoderConfiguration configuration, boolean enableVideo,
                                   int channelProfile, String logFile) {
        post(() -> {
            mEngineConfig.mClientRole = cRole;
            mEngineConfig.mVideo = enableVideo;
            mEngineConfig.mChannelProfile = channelProfile;
            mEngineConfig.configuration = configuration;
            mEngineConfig.logFile = logFile;
            RtcEngine engine = getRtcEngine();
            engine.setChannelProfile(channelProfile);
            if (channelProfile == Constants.CHANNEL_PROFILE_LIVE_BROADCASTING) {
                engine.setClientRole(cRole);
            }
            if (enableVideo) {
                engine.enableVideo();
                engine.setVideoEncoderConfiguration(configuration);
            }
        });
    }

    /**
     * Keeps the client role last configured.
     */
    public final void configEngine(VideoEncoderConfiguration configuration, boolean enableVideo,
                                   int channelProfile, String logFile) {
        configEngine(mEngineConfig.mClientRole, configuration, enableVideo, channelProfile, logFile);
    }

    /**
     * A join the engine refuses, as while still in a channel, is tried again after leaving, up to
     * retryTimes more times.
     */
    public final void joinChannel(String token, String channel, int uid, int retryTimes) {
        post(() -> {
            mEngineConfig.mChannel = channel;
            int tries = retryTimes;
            while (getRtcEngine().joinChannel(token, channel, "", uid) != 0 && tries-- > 0) {
                getRtcEngine().leaveChannel();
            }
        });
    }

    public final void leaveChannel(String channel) {
        post(() -> {
            getRtcEngine().leaveChannel();
            mEngineConfig.reset();
        });
    }

    public final void preview(boolean start, TextureView view, int uid) {
        post(() -> {
            if (start) {
                getRtcEngine().setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                getRtcEngine().startPreview();
            } else {
                getRtcEngine().stopPreview();
            }
        });
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    /**
     * Created on first use, so callers on any thread find it ready.
     */
    public synchronized RtcEngine getRtcEngine() {
        if (mRtcEngine == null) {
            mRtcEngine = RtcEngine.create(mContext, ConstantApp.APP_ID, mEngineEventHandler.mRtcEventHandler);
        }
        return mRtcEngine;
    }

    /**
     * Blocks until the thread's looper is ready, the first time.
     */
    private synchronized void post(Runnable work) {
        if (mWorkerHandler == null) {
            mWorkerHandler = new Handler(getLooper());
        }
        mWorkerHandler.post(work);
    }
}
