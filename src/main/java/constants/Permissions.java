package constants;

import android.Manifest;

/**
 * The runtime permissions each feature asks for together, named after the feature.
 */
public final class Permissions {

    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Preloading the media picker's gallery only reads storage. */
    public static final String[] PRELOAD_MEDIA = STORAGE;

    /** The media pickers also offer taking a photo or video with the camera. */
    public static final String[] CAMERA_AND_STORAGE = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PICK_MEDIA = CAMERA_AND_STORAGE;
    public static final String[] MEDIA = CAMERA_AND_STORAGE;

    /** Going live and recording video need the camera and the microphone. */
    public static final String[] LIVE_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public static final String[] LIVE_CREATE = LIVE_PERMISSIONS;
    public static final String[] VIDEO_RECORD = LIVE_PERMISSIONS;

    /** A reminder for an upcoming live goes into the calendar. */
    public static final String[] NOTIFICATION = {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    public static final String[] LIVE_PERMISSION = NOTIFICATION;

    private Permissions() {
    }
}
