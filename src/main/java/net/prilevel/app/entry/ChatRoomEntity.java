/*
 * Holds one chat room's profile, host, member and timing data, and passes it between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel cover the same fields in
 * the same order. The member list is nested using ContactEntity's own parcel format.
 */
package net.prilevel.app.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 源文件描述：聊天室
 */

public class ChatRoomEntity implements Parcelable {

    public String group_id;
    public String group_name;
    public String name;
    public String nickname_char;
    public String names;
    public String oauth_provider;
    public String theme;
    public String info;
    public String host_id;
    public int number;
    public int add_power;
    public int group_calls_right;
    public String moderators;
    public String avatar;
    public String avatar_small;
    public long created_at;
    public long updated_at;
    public long time;
    public String content;
    public String username;
    public String nickname;
    public String notice;


    public String channel_id;

    /**
     * Parcelled as typed ContactEntity entries, so a change to ContactEntity's parcel layout also
     * changes how this list is read.
     */
    public List<ContactEntity> memberList;
    public boolean is_mute; //是否被禁言
    public String caller;

    public int video;
    public int isSend;
    public int member_short_id;
    public String member_id;
    public int is_public;


    /**
     * Reads from a Parcel. avatar_small, username, nickname, notice and isSend are not read, so
     * they stay null or 0.
     */
    protected ChatRoomEntity(Parcel in) {
        group_id = in.readString();
        group_name = in.readString();
        name = in.readString();
        nickname_char = in.readString();
        names = in.readString();
        oauth_provider = in.readString();
        theme = in.readString();
        info = in.readString();
        host_id = in.readString();
        number = in.readInt();
        add_power = in.readInt();
        group_calls_right = in.readInt();
        moderators = in.readString();
        avatar = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        time = in.readLong();
        is_mute = in.readByte() != 0;
        caller = in.readString();
        video = in.readInt();
        member_id = in.readString();
        // content is read after member_id, not in declaration order. What must match writeToParcel
        // is the sequence, not the order of field declarations.
        content = in.readString();
        member_short_id = in.readInt();
        channel_id = in.readString();
        // Rebuilds the list with ContactEntity.CREATOR; a null list written by writeTypedList is
        // read back as null.
        memberList = in.createTypedArrayList(ContactEntity.CREATOR);
        is_public = in.readInt();
    }

    /**
     * Writes the same sequence the Parcel constructor reads; keep the two in step when adding a
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(group_id);
        dest.writeString(group_name);
        dest.writeString(name);
        dest.writeString(nickname_char);
        dest.writeString(names);
        dest.writeString(oauth_provider);
        dest.writeString(theme);
        dest.writeString(info);
        dest.writeString(host_id);
        dest.writeInt(number);
        dest.writeInt(add_power);
        dest.writeInt(group_calls_right);
        dest.writeString(moderators);
        dest.writeString(avatar);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeLong(time);
        dest.writeByte((byte) (is_mute ? 1 : 0));
        dest.writeString(caller);
        dest.writeInt(video);
        dest.writeString(member_id);
        dest.writeString(content);
        dest.writeInt(member_short_id);
        dest.writeString(channel_id);
        // Writes the list size, then each element through ContactEntity.writeToParcel.
        dest.writeTypedList(memberList);
        dest.writeInt(is_public);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected constructor.
     */
    public static final Creator<ChatRoomEntity> CREATOR = new Creator<ChatRoomEntity>() {
        @Override
        public ChatRoomEntity createFromParcel(Parcel in) {
            return new ChatRoomEntity(in);
        }

        @Override
        public ChatRoomEntity[] newArray(int size) {
            return new ChatRoomEntity[size];
        }
    };
}
