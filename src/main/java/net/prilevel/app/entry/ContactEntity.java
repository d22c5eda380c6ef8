/*
 * Holds a person's profile, relation and list-state fields, and passes a fixed subset of them
 * between Android components as a Parcelable. It also orders rows for an alphabetic list. Rows
 * whose nickname_char starts with a letter A to Z come first and rows bucketed under # come last.
 * Within a bucket, the whole nickname_char decides the order.
 */
package net.prilevel.app.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contact row that sorts alphabetically. compareTo relies on firstLetter, which only the two guid
 * constructors set. Instances made another way, or read from a Parcel, have it null until
 * compareTo derives it.
 */
public class ContactEntity implements Parcelable, Comparable<ContactEntity> {

    public String guid;
    public int id;
    public int gender;
    public String email;
    public String title;
    public String nickname;
    public String nickname_char;
    public String intro;
    public String avatar;
    public String avatar_small;
    public String username;
    public String cellphone;
    public String country_code;
    public String  first_name;
    public String last_name;
    public int follower;
    public int following;
    public String content;
    public int type;
    public int level;
    public String action;
    public String follower_number; // 关注数量
    public int visitor_number; //粉丝数量
    public int  day;
    public int timeline_number;

    public int relation_status;
    /**
     * Carried through the Parcel but not used by compareTo.
     */
    public String sortLetters;
    /**
     * Cached bucket letter, either A to Z or #. Once set it is not recomputed, so a later edit to
     * nickname_char keeps the old bucket.
     */
    private String firstLetter;
    public long time;


    /**
     * 群组添加时需要的字段
     */

    public long updateTime;
    public String  callerId;
    public boolean isSelect;

    public int flag;
    public boolean invite;
    public String  message;

    public String channel_id;
    public int my_role;
    public int query_role;

    public int live_notification; //1 开启直播通知   0 关闭直播通知

    public int mute_status; //0 未知  1公开  2 粉丝  3 关注 4 协同主持人   5无人

    public String host; //名字
    public int mCount; //未读查询数量


    public int isTitle;
    public long is_favorite;
    public int cType;

    public boolean is_mute; //是否被禁言



    public int is_admin; // 是否是管理员 1是  0是普通用户


    /**
     * Derives the bucket from the first character of nickname_char. Example: "zhang" gives Z and
     * "Li" gives L, while "8ball", an empty string or null give #.
     */
    private void initLetter() {
        if (nickname_char == null || nickname_char.isEmpty()) {
            firstLetter = "#";
        } else {
            // substring(0, 1) takes one UTF-16 unit. After upper-casing, anything outside plain A
            // to Z, such as an accented letter, falls back to #.
            firstLetter = this.nickname_char.substring(0, 1)
                    .toUpperCase();
            if (!firstLetter.matches("[A-Z]")) {
                firstLetter = "#";
            }
        }
    }

    /**
     * Computes the bucket on first use and caches it in firstLetter.
     */
    private String getFirstLetter() {
        if (firstLetter == null) {
            initLetter();
        }
        return firstLetter;
    }

    /**
     * Returns nickname_char unchanged, so ordering within a bucket uses the whole string, not just
     * its first letter.
     */
    private String getPinyin() {
        return nickname_char;
    }

    /**
     * Sets only nickname and isTitle. firstLetter stays null until compareTo derives it.
     */
    public ContactEntity(String nickname, int isTitle) {
        this.nickname = nickname;
        this.isTitle = isTitle;
    }

    /**
     * Calling this may set firstLetter on both this row and the other one.
     */
    @Override
    public int compareTo(ContactEntity another) {

        // Calls equals on both firstLetter values; getFirstLetter runs initLetter when needed.
        if ((getFirstLetter().equals("#")) && !another.getFirstLetter().equals("#")) {
            // This row has no letter and the other one does, so this row sorts after it. Example:
            // "9x" against "bob" returns 1.
            return 1;
        } else if (!getFirstLetter().equals("#") && another.getFirstLetter().equals("#")) {
            // Mirror case: a lettered row sorts before a # row.
            return -1;
        } else {
            // Same bucket: nickname_char values are compared ignoring case. For example, "apple"
            // against "Bob" is negative, so apple comes first. If either nickname_char is null the
            // result is -1.
            return (nickname_char != null && another != null && another.getPinyin() != null)
                    ? (nickname_char.compareToIgnoreCase(another.getPinyin()))
                    : -1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a fixed sequence of fields. my_role, query_role, live_notification, mute_status,
     * is_favorite and is_admin are not in it, so they come back as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs with the read at the same position in the Parcel constructor; a
        // mismatch shifts every later value.
        dest.writeString(this.guid);
        dest.writeInt(this.id);
        dest.writeString(this.email);
        dest.writeString(this.title);
        dest.writeString(this.nickname);
        dest.writeString(this.nickname_char);
        dest.writeString(this.intro);
        dest.writeString(this.avatar);
        dest.writeString(this.avatar_small);
        dest.writeInt(this.gender);
        dest.writeInt(this.follower);
        dest.writeInt(this.following);
        dest.writeString(this.cellphone);
        dest.writeString(this.country_code);
        dest.writeString(this.sortLetters);
        dest.writeString(this.username);
        dest.writeString(this.content);
        dest.writeLong(this.time);
        dest.writeInt(this.relation_status);
        dest.writeLong(this.updateTime);
        dest.writeString(this.callerId);
        dest.writeInt(this.flag);
        dest.writeByte(this.invite ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.cType);
        dest.writeString(this.host);
        dest.writeInt(this.mCount);
        dest.writeInt(this.isTitle);
        dest.writeInt(this.type);
        dest.writeInt(this.level);
        dest.writeString(this.action);
        dest.writeString(this.follower_number);
        dest.writeInt(this.visitor_number);
        dest.writeInt(this.day);
        dest.writeInt(this.timeline_number);
        dest.writeByte(this.is_mute ? (byte) 1 : (byte) 0);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.channel_id);
    }

    /**
     * The bucket letter is computed from whatever nickname_char holds at the first compareTo.
     */
    public ContactEntity() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them.
     */
    protected ContactEntity(Parcel in) {
        this.guid = in.readString();
        this.id = in.readInt();
        this.email = in.readString();
        this.title = in.readString();
        this.nickname = in.readString();
        this.nickname_char = in.readString();
        this.intro = in.readString();
        this.avatar = in.readString();
        this.avatar_small = in.readString();
        this.gender = in.readInt();
        this.follower = in.readInt();
        this.following = in.readInt();
        this.cellphone = in.readString();
        this.country_code = in.readString();
        this.sortLetters = in.readString();
        this.username = in.readString();
        this.content = in.readString();
        this.time = in.readLong();
        this.relation_status = in.readInt();
        this.updateTime = in.readLong();
        this.callerId = in.readString();
        this.flag = in.readInt();
        this.invite = in.readByte() != 0;
        this.message = in.readString();
        this.isSelect = in.readByte() != 0;
        this.cType = in.readInt();
        this.host = in.readString();
        this.mCount = in.readInt();
        this.isTitle = in.readInt();
        this.type = in.readInt();
        this.level = in.readInt();
        this.action = in.readString();
        this.follower_number = in.readString();
        this.visitor_number = in.readInt();
        this.day = in.readInt();
        this.timeline_number = in.readInt();
        this.is_mute = in.readByte() != 0;
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.channel_id = in.readString();
    }

    /**
     * Sets the identity and name fields, then derives the bucket letter right away.
     */
    public ContactEntity(String guid,String nickname, final String nickname_char,String avatar_small) {
        this.guid = guid;
        this.nickname = nickname;
        this.nickname_char = nickname_char;
        this.avatar_small = avatar_small;
        // Must follow the nickname_char assignment; if it ran earlier it would see null and pick
        // #.
        initLetter();
    }

    /**
     * Same as the four-argument constructor, but also stores username.
     */
    public ContactEntity(String guid,String nickname, final String nickname_char,String avatar_small,String username) {
        this.guid = guid;
        this.nickname = nickname;
        this.nickname_char = nickname_char;
        this.avatar_small = avatar_small;
        this.username = username;
        initLetter();
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected constructor.
     */
    public static final Creator<ContactEntity> CREATOR = new Creator<ContactEntity>() {
        @Override
        public ContactEntity createFromParcel(Parcel source) {
            return new ContactEntity(source);
        }

        @Override
        public ContactEntity[] newArray(int size) {
            return new ContactEntity[size];
        }
    };
}
