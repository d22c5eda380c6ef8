/*
 * Creates a target file and launches the system video capture intent, which writes into that file
 * through a FileProvider URI. The file's path is kept across recreation in saved state. When the
 * capture finishes, its result decides whether the file is handed back or deleted.
 */
package net.prilevel.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ToastUtils;

import java.io.File;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity;

import storage.CacheDirs;

/**
 * Records a video with the device's camera app into the app's video cache and hands the file back
 * as the result's data (a file Uri). Started by Navigator.startVideoRecorder once the camera and
 * microphone permissions are granted; a cancelled or failed recording gives RESULT_CANCELED.
 */
public class VideoRecorderActivity extends BaseActivity {

    private static final int REQUEST_RECORD = 1;
    private static final String STATE_FILE = "video_file";

    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the screen is recreated, only the file path is restored and the camera is not
        // launched again; the pending recording still arrives in onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_FILE) != null) {
            videoFile = new File(savedInstanceState.getString(STATE_FILE));
            return;
        }
        // The timestamp gives each recording its own file.
        videoFile = new File(CacheDirs.videoDir(this), "record_" + System.currentTimeMillis() + ".mp4");
        Uri output = FileProvider.getUriForFile(this, "com.photo.picker.prilevel", videoFile);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The camera app writes through this content URI, so it needs write permission on it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_RECORD);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(R.string.video_recorder_unavailable);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected int createLayout() {
        return 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoFile != null) outState.putString(STATE_FILE, videoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECORD) return;
        // A recording counts only when the result is RESULT_OK and the file is not empty; anything
        // else is deleted so no empty file is left in the cache.
        if (resultCode == RESULT_OK && videoFile.length() > 0) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(videoFile)));
        } else {
            videoFile.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
