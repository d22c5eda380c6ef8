/*
 * Describes one sticker image and lets Android pass it between components as a Parcelable.
 * writeToParcel writes the six strings and then created_at, and the Parcel constructor reads them
 * back in that same order. CREATOR exposes that constructor to the platform.
 */
package net.prilevel.app.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerImageEntity implements Parcelable {
    /**
     * id : string
     * sticker_id : string
     * name : string
     * url : string
     * created_at : string
     */

    public String id;
    public String sticker_id;
    public String name;
    public String url;
    public String static_sticker;
    /**
     * created_at is declared before key_word but is written and read after it, so the parcel order
     * does not follow the field order.
     */
    public long created_at;
    public String key_word;//中文含义

    /**
     * Empty constructor for building an instance without a Parcel; every field starts null or 0.
     */
    public StickerImageEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to this order must also be made in the Parcel constructor, or each field will be
     * read from another field's slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.sticker_id);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.static_sticker);
        dest.writeString(this.key_word);
        dest.writeLong(this.created_at);
    }

    /**
     * Reads in write order; reading created_at before key_word would take a string slot as a long.
     */
    protected StickerImageEntity(Parcel in) {
        this.id = in.readString();
        this.sticker_id = in.readString();
        this.name = in.readString();
        this.url = in.readString();
        this.static_sticker = in.readString();
        this.key_word = in.readString();
        this.created_at = in.readLong();
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator<StickerImageEntity> CREATOR = new Parcelable.Creator<StickerImageEntity>() {
        @Override
        public StickerImageEntity createFromParcel(Parcel source) {
            return new StickerImageEntity(source);
        }

        @Override
        public StickerImageEntity[] newArray(int size) {
            return new StickerImageEntity[size];
        }
    };
}
