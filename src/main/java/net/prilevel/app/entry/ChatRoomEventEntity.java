/*
 * Holds one event's sender and receiver, text, codes, mute expiry and co-host application state.
 * It can be read from JSON and passed between Android components as a Parcelable.
 */
package net.prilevel.app.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 源文件描述：语音会议事件实体
 */
public class ChatRoomEventEntity implements Parcelable {

    /**
     * Gson fills this field from either the user_id key or the guid key, and writes it back as
     * user_id.
     */
    @SerializedName(value = "user_id", alternate = {"guid"})
    public String user_id = "";
    /**
     * 禁言的记录结束时间，-1表示没有记录
     */
    public long mute_expire_time = -1;
    /**
     * Stays -1 until JSON or a Parcel supplies a value.
     */
    public int is_apply_cohost = -1;

    public String avatar_small;
    public int level;
    public int audio;
    public String to;
    public String Msg;
    public String nickname;
    public String from;
    public String username;
    public int Code;
    public String content;
    public int type;
    public int id;
    public String channel_id;
    public String avatar;
    public int source;
    //被转移主持人id
    public String op_id;
    //通知管理员的消息
    public String moderators_op;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 14 fields. avatar_small, nickname, id, channel_id, avatar and source are not written,
     * so after a round trip they are null or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs with the read at the same position in the Parcel constructor.
        dest.writeString(this.user_id);
        dest.writeLong(this.mute_expire_time);
        dest.writeInt(this.is_apply_cohost);
        dest.writeString(this.from);
        dest.writeString(this.to);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeInt(this.Code);
        dest.writeInt(this.level);
        dest.writeInt(this.audio);
        dest.writeString(this.Msg);
        dest.writeString(this.username);
        dest.writeString(this.op_id);
        dest.writeString(this.moderators_op);
    }

    /**
     * Keeps the initialisers, so mute_expire_time and is_apply_cohost start at -1.
     */
    public ChatRoomEventEntity() {
    }

    protected ChatRoomEventEntity(Parcel in) {
        // If null was written, null is read back and replaces the initialiser.
        this.user_id = in.readString();
        this.mute_expire_time = in.readLong();
        this.is_apply_cohost = in.readInt();
        this.from = in.readString();
        this.to = in.readString();
        this.content = in.readString();
        this.type = in.readInt();
        this.Code = in.readInt();
        this.level = in.readInt();
        this.audio = in.readInt();
        this.Msg = in.readString();
        this.username = in.readString();
        this.op_id = in.readString();
        this.moderators_op = in.readString();
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ChatRoomEventEntity> CREATOR = new Creator<ChatRoomEventEntity>() {
        @Override
        public ChatRoomEventEntity createFromParcel(Parcel source) {
            return new ChatRoomEventEntity(source);
        }

        @Override
        public ChatRoomEventEntity[] newArray(int size) {
            return new ChatRoomEventEntity[size];
        }
    };
}
