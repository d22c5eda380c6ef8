/*
 * Parcelable carrier of navigation targets: a window to open, an openLogin string, and feed, user,
 * play and channel ids. The SHARE_PARA constants name string keys for these same targets. CREATOR
 * calls the protected Parcel constructor when Android rebuilds the object from a Parcel.
 */
package net.prilevel.app.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于封装跳转的信息
 */
public class JumpEntity implements Parcelable {
    /**
     * Key names for share parameters; openLogin has no matching key here.
     */
    public static final String SHARE_PARA_OPEN_WINDOW = "linkPage";
    public static final String SHARE_PARA_GUID = "userId";
    public static final String SHARE_PARA_TREND = "feed";
    public static final String SHARE_PARA_FEED_ID = "feedId";
    public static final String SHARE_PARA_PLAY_ID = "playId";
    public static final String SHARE_PARA_CHANNEL_ID = "channelId";

    public String openWindow;

    public String openLogin;

    public String feedId;

    public String guid;

    public String playId;//播放id

    public String channelId;



    public  JumpEntity(){
    }




    @Override
    public int describeContents() {
        // 0 means the parcel carries no special contents such as file descriptors.
        return 0;
    }

    /**
     * Writes openWindow, openLogin, feedId, guid, playId, channelId in this order; the Parcel
     * constructor must read them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.openWindow);
        dest.writeString(this.openLogin);
        dest.writeString(this.feedId);
        dest.writeString(this.guid);
        dest.writeString(this.playId);
        dest.writeString(this.channelId);
    }

    /**
     * Each readString must line up with its writeString. Reordering or adding a field on only one
     * side shifts every later value into the wrong field.
     */
    protected JumpEntity(Parcel in) {
        this.openWindow = in.readString();
        this.openLogin = in.readString();
        this.feedId = in.readString();
        this.guid = in.readString();
        this.playId = in.readString();
        this.channelId = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances, so it must keep
     * this exact name and type.
     */
    public static final Creator<JumpEntity> CREATOR = new Creator<JumpEntity>() {
        @Override
        public JumpEntity createFromParcel(Parcel source) {
            return new JumpEntity(source);
        }

        @Override
        public JumpEntity[] newArray(int size) {
            return new JumpEntity[size];
        }
    };
}
