/*
 * Parcelable summary of a finished live session: diamonds, group flag, audience count, duration,
 * channel id, status and user id. writeToParcel and the Parcel constructor must handle the fields
 * in the same sequence, which differs from the declaration order.
 */
package net.prilevel.app.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaveLiveEntity implements Parcelable {
    public int diamonds;
    public boolean is_group;
    public int audience_count;
    public long duration;
    public String channel_id;
    public String status;
    public String user_id;

    public LeaveLiveEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is user_id, audience_count, duration, channel_id, status, is_group,
        // diamonds. The Parcel constructor reads in exactly this order.
        dest.writeString(this.user_id);
        dest.writeInt(this.audience_count);
        dest.writeLong(this.duration);
        dest.writeString(this.channel_id);
        dest.writeString(this.status);
        // The boolean is stored as one byte: 1 for true, 0 for false.
        dest.writeByte(this.is_group ? (byte) 1 : (byte) 0);
        dest.writeInt(this.diamonds);
    }

    protected LeaveLiveEntity(Parcel in) {
        this.user_id = in.readString();
        this.audience_count = in.readInt();
        this.duration = in.readLong();
        this.channel_id = in.readString();
        this.status = in.readString();
        // Any non-zero byte reads back as true.
        this.is_group = in.readByte() != 0;
        this.diamonds = in.readInt();
    }

    public static final Creator<LeaveLiveEntity> CREATOR = new Creator<LeaveLiveEntity>() {
        @Override
        public LeaveLiveEntity createFromParcel(Parcel source) {
            return new LeaveLiveEntity(source);
        }

        @Override
        public LeaveLiveEntity[] newArray(int size) {
            return new LeaveLiveEntity[size];
        }
    };
}
