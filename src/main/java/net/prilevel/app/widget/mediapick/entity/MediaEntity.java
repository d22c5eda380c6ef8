/*
 * Immutable media item of URI, MIME type and size that can be passed between screens as a
 * Parcelable, as the picker does with its result list.
 */
package net.prilevel.app.widget.mediapick.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image or video of the device's gallery, or one just taken with the camera.
 */
public class MediaEntity implements Parcelable {
    private final Uri uri;
    private final String mimeType;
    private final long size;

    public MediaEntity(Uri uri, String mimeType, long size) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: URI, MIME type, then size. Changing
     * one order without the other breaks every item read back.
     */
    protected MediaEntity(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        mimeType = in.readString();
        size = in.readLong();
    }

    public Uri getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(mimeType);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild single items and arrays of them
     * from a Parcel.
     */
    public static final Creator<MediaEntity> CREATOR = new Creator<MediaEntity>() {
        @Override
        public MediaEntity createFromParcel(Parcel in) {
            return new MediaEntity(in);
        }

        @Override
        public MediaEntity[] newArray(int size) {
            return new MediaEntity[size];
        }
    };
}
