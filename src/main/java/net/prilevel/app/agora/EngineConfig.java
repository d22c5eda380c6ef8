/*
 * Holds mutable engine settings shared by reference with MyEngineEventHandler, which writes mUid
 * on join success and reads mChannel for analytics.
 */
package net.prilevel.app.agora;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class EngineConfig {

    public String mChannel;
    public int mUid;
    public boolean mVideo;
    public int mVideoProfile;
    public int mClientRole;
    public int mChannelProfile;

    public String logFile;

    public VideoEncoderConfiguration configuration;


    EngineConfig() {
    }

    /**
     * Clears only the channel name; the uid, video, role and profile settings keep their values.
     */
    public void reset() {
        mChannel = null;
    }
}
