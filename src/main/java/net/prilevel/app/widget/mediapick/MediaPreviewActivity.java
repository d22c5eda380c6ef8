/*
 * Plays a single video named by the "path" extra with the platform play controls, starting
 * playback as soon as it is prepared and pausing it when the screen leaves the foreground.
 */
package net.prilevel.app.widget.mediapick;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity;

/**
 * Plays the video of the "path" extra, a local file or a URL, with play controls.
 */
public class MediaPreviewActivity extends BaseActivity {
    private VideoView videoView;

    @Override
    protected int createLayout() {
        return R.layout.activity_media_preview;
    }

    @Override
    public void initViews() {
        String path = getIntent().getStringExtra("path");
        videoView = findViewById(R.id.media_preview_video);
        videoView.setMediaController(new MediaController(this));
        if (path != null) {
            // A path containing "://" is parsed as a URI, such as an https URL; anything else,
            // such as /data/x.mp4, is turned into a file URI.
            videoView.setVideoURI(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path)));
            videoView.setOnPreparedListener(player -> videoView.start());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses rather than stops, so the position is kept.
        videoView.pause();
    }
}
