/*
 * The builder's settings travel as intent extras to MediaPickerActivity, and the picked items come
 * back under EXTRA_RESULTS. Two static lists cache the gallery, one for images and one for videos.
 * load fills them, whether it is called directly or on the background threads that preload and
 * preloadVideo start, and preloaded reads them. They are volatile, so a list written on those
 * threads is seen by the thread that reads it.
 */
package net.prilevel.app.widget.mediapick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.prilevel.app.widget.mediapick.entity.MediaEntity;

/**
 * Picks images or videos from the device's gallery, or takes one with the camera, in
 * MediaPickerActivity: MediaPicker.create(activity).setMaxPickNum(n).setMediaType(type)
 * .forResult(requestCode), then obtainMediaResults(data) in onActivityResult. preload and
 * preloadVideo read the gallery ahead, so the picker opens with it.
 */
public class MediaPicker {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Keys shared with MediaPickerActivity in this package.
     */
    static final String EXTRA_MAX_PICK_NUM = "max_pick_num";
    static final String EXTRA_CAN_CAPTURE = "can_capture";
    static final String EXTRA_MEDIA_TYPE = "media_type";
    static final String EXTRA_RESULTS = "media_results";

    /**
     * Null until a load finishes; each load replaces the whole list.
     */
    private static volatile List<MediaEntity> preloadedImages;
    private static volatile List<MediaEntity> preloadedVideos;

    private final Activity activity;
    /**
     * Defaults: pick one image, without the camera.
     */
    private int maxPickNum = 1;
    private boolean canCapture;
    private int mediaType = TYPE_IMAGE;

    private MediaPicker(Activity activity) {
        this.activity = activity;
    }

    public static MediaPicker create(Activity activity) {
        return new MediaPicker(activity);
    }

    public MediaPicker setMaxPickNum(int maxPickNum) {
        this.maxPickNum = maxPickNum;
        return this;
    }

    /**
     * Sets canCapture, sent as EXTRA_CAN_CAPTURE.
     */
    public MediaPicker setMediaCanCrapture(boolean canCapture) {
        this.canCapture = canCapture;
        return this;
    }

    /**
     * TYPE_IMAGE or TYPE_VIDEO.
     */
    public MediaPicker setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * Each call sends the values set so far, so one builder can launch the picker again.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_MAX_PICK_NUM, maxPickNum);
        intent.putExtra(EXTRA_CAN_CAPTURE, canCapture);
        intent.putExtra(EXTRA_MEDIA_TYPE, mediaType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked media in the order picked, or null when the result holds none.
     */
    public static ArrayList<MediaEntity> obtainMediaResults(Intent data) {
        // Null data gives null, as does an intent that lacks the extra.
        return data == null ? null : data.getParcelableArrayListExtra(EXTRA_RESULTS);
    }

    public static void preload(Context context) {
        Context app = context.getApplicationContext();
        // Only the application context is kept by the thread, not the activity passed in.
        new Thread(() -> preloadedImages = load(app, TYPE_IMAGE)).start();
    }

    public static void preloadVideo(Context context) {
        Context app = context.getApplicationContext();
        new Thread(() -> preloadedVideos = load(app, TYPE_VIDEO)).start();
    }

    /**
     * Returns null while no load of that type has finished, so the caller must handle null.
     */
    static List<MediaEntity> preloaded(int mediaType) {
        return mediaType == TYPE_VIDEO ? preloadedVideos : preloadedImages;
    }

    /**
     * The gallery's images or videos, newest first. Run off the main thread.
     */
    static List<MediaEntity> load(Context context, int mediaType) {
        Uri collection = mediaType == TYPE_VIDEO
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The columns are read by index below: 0 path, 1 MIME type, 2 size.
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE};
        List<MediaEntity> media = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(collection, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // A null cursor leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file no longer exists on disk are skipped.
                if (path != null && new File(path).exists()) {
                    media.add(new MediaEntity(Uri.fromFile(new File(path)), cursor.getString(1), cursor.getLong(2)));
                }
            }
        }
        // Any call refreshes the cache for its type, not just the preload threads.
        if (mediaType == TYPE_VIDEO) {
            preloadedVideos = media;
        } else {
            preloadedImages = media;
        }
        return media;
    }
}
