/*
 * Parcelable pair of image urls, one plain and one watermarked. The Parcel constructor reads back
 * the two strings that writeToParcel writes, and CREATOR calls it to rebuild instances.
 */
package net.prilevel.app.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoViewEntry implements Parcelable {
    public String imgUrl;

    public String imgUrlWithWatermark;

    public PhotoViewEntry() {
    }

    /**
     * Must read imgUrl and then imgUrlWithWatermark to match writeToParcel, or the two urls swap.
     */
    protected PhotoViewEntry(Parcel in) {
        imgUrl = in.readString();
        imgUrlWithWatermark = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(imgUrlWithWatermark);
    }

    public static final Parcelable.Creator<PhotoViewEntry> CREATOR = new Parcelable.Creator<PhotoViewEntry>() {
        @Override
        public PhotoViewEntry createFromParcel(Parcel source) {
            return new PhotoViewEntry(source);
        }

        @Override
        public PhotoViewEntry[] newArray(int size) {
            return new PhotoViewEntry[size];
        }
    };
}
