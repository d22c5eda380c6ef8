/*
 * Carries one chat message with its sender, content, media, channel and status fields, and moves
 * it between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, because Parcel data holds values without names.
 * Booleans travel as one byte each, and mentions travel as a string array.
 */
package net.prilevel.app.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChatMessageEntity  implements Parcelable {
    public String memberNum;
    public int isSend;
    public String conversation;
    public int msgStatus = 1;  //  消息的状态  0 发送中  1 发送成功   2  发送失败
    public String content;
    public String msgSvrId;
    public String msgId;
    public String name;
    public String nickname;
    public int type;
    public String talker;
    public long createTime;
    /**
     * 与 消息 channel_id相同
     */
    public String guid;
    public int cType;
    public String loc;
    public String imgPath;
    /**
     * 与会话 channel_id相同
     */
    public String channel;
    public int duration;
    public String reply;
    public int id;
    public String avatar;
    public String avatar_small;
    public int mCount;
    public int role;
    public String extra;
    public String username;

    public int relation_status;
    public int is_public;
    public int unreadCount;
    public int event;
    public int position;
    public String tag_users;
    public List<NotificationEntity> notifications;

    public String[] mentions;
    public boolean mute;
    public int add_power;
    public int group_calls_right;
    public long favorite;
    public int callType;
    //是否在直播州
    public boolean isLive;


    /**
     * Fields keep their initialisers, so msgStatus starts at 1.
     */
    public ChatMessageEntity() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a fixed sequence of fields. conversation and notifications are not in it, so they
     * come back null after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs with the read at the same position in the Parcel constructor. A new
        // field has to be added to both at the same spot.
        dest.writeString(this.msgId);
        dest.writeString(this.msgSvrId);
        dest.writeInt(this.type);
        dest.writeInt(this.cType);
        dest.writeString(this.talker);
        dest.writeInt(this.msgStatus);
        dest.writeInt(this.isSend);
        dest.writeLong(this.createTime);
        dest.writeString(this.guid);
        dest.writeString(this.content);
        dest.writeString(this.channel);
        dest.writeString(this.imgPath);
        dest.writeString(this.loc);
        dest.writeString(this.extra);
        dest.writeString(this.reply);
        dest.writeInt(this.duration);
        dest.writeInt(this.callType);
        dest.writeInt(this.unreadCount);
        dest.writeInt(this.event);
        dest.writeInt(this.position);
        // writeStringArray writes a length and then each entry; a null array is read back as null
        // by createStringArray.
        dest.writeStringArray(this.mentions);
        dest.writeString(this.tag_users);
        dest.writeInt(this.id);
        dest.writeString(this.avatar);
        dest.writeString(this.avatar_small);
        dest.writeString(this.nickname);
        dest.writeString(this.name);
        dest.writeString(this.username);
        dest.writeInt(this.mCount);
        dest.writeInt(this.role);
        dest.writeInt(this.relation_status);
        dest.writeInt(this.is_public);
        dest.writeString(this.memberNum);
        // The boolean is stored as a byte: 1 for true, 0 for false.
        dest.writeByte(this.mute ? (byte) 1 : (byte) 0);
        dest.writeInt(this.add_power);
        dest.writeInt(this.group_calls_right);
        // favorite is a long, so the reader must use readLong to keep later values aligned.
        dest.writeLong(this.favorite);
        dest.writeByte(this.isLive ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds the message by reading values in exactly the write order; a single mismatch shifts
     * every later field.
     */
    protected ChatMessageEntity(Parcel in) {
        this.msgId = in.readString();
        this.msgSvrId = in.readString();
        this.type = in.readInt();
        this.cType = in.readInt();
        this.talker = in.readString();
        // The value from the Parcel replaces the default of 1.
        this.msgStatus = in.readInt();
        this.isSend = in.readInt();
        this.createTime = in.readLong();
        this.guid = in.readString();
        this.content = in.readString();
        this.channel = in.readString();
        this.imgPath = in.readString();
        this.loc = in.readString();
        this.extra = in.readString();
        this.reply = in.readString();
        this.duration = in.readInt();
        this.callType = in.readInt();
        this.unreadCount = in.readInt();
        this.event = in.readInt();
        this.position = in.readInt();
        this.mentions = in.createStringArray();
        this.tag_users = in.readString();
        this.id = in.readInt();
        this.avatar = in.readString();
        this.avatar_small = in.readString();
        this.nickname = in.readString();
        this.name = in.readString();
        this.username = in.readString();
        this.mCount = in.readInt();
        this.role = in.readInt();
        this.relation_status = in.readInt();
        this.is_public = in.readInt();
        this.memberNum = in.readString();
        // Any nonzero byte reads as true.
        this.mute = in.readByte() != 0;
        this.add_power = in.readInt();
        this.group_calls_right = in.readInt();
        this.favorite = in.readLong();
        this.isLive = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<ChatMessageEntity> CREATOR = new Creator<ChatMessageEntity>() {
        @Override
        public ChatMessageEntity createFromParcel(Parcel source) {
            return new ChatMessageEntity(source);
        }

        @Override
        public ChatMessageEntity[] newArray(int size) {
            // Returns an array of nulls of the given size, for the caller to fill.
            return new ChatMessageEntity[size];
        }
    };
}
