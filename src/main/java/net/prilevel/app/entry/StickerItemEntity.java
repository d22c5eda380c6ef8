/*
 * Describes one sticker pack with its price, file size, image count, time, show flag, version and
 * a list of StickerImageEntity images. It implements Parcelable. writeToParcel writes the scalar
 * fields, then the image list, then version, and the Parcel constructor reads them back in that
 * same order. The nested images go through StickerImageEntity's own CREATOR, found through its
 * class loader.
 */
package net.prilevel.app.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StickerItemEntity implements Parcelable {
    /**
     * id : string
     * guid : string
     * name : string
     * price : string
     * detail : string
     * logo : string
     * sticker_bar_icon: string//icon

     * file_size : string
     * image_count : int
     * time : string
     * image_list : [{"id":"string","sticker_id":"string","name":"string","url":"string","created_at":"string"}]
     */

    public String id;
    public String guid;
    public String name;
    /**
     * price is a double here, written and read with writeDouble and readDouble.
     */
    public double price;
    public String detail;
    public String logo;
    public String sticker_bar_icon;
    public String file_size;
    /**
     * image_count is stored separately from image_list, and nothing here keeps the two in step.
     */
    public int image_count;
    public long time;
    public int show;
    public List<StickerImageEntity> image_list;
    public int version;


    public StickerItemEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.guid);
        dest.writeString(this.name);
        dest.writeDouble(this.price);
        dest.writeString(this.detail);
        dest.writeString(this.logo);
        dest.writeString(this.sticker_bar_icon);
        dest.writeString(this.file_size);
        dest.writeInt(this.image_count);
        dest.writeLong(this.time);
        dest.writeInt(this.show);
        // writeList stores each image with its class, so the reader can rebuild each element
        // through its CREATOR.
        dest.writeList(this.image_list);
        // version comes after the list, so the reader must consume the whole list before it reads
        // version.
        dest.writeInt(this.version);
    }

    protected StickerItemEntity(Parcel in) {
        this.id = in.readString();
        this.guid = in.readString();
        this.name = in.readString();
        this.price = in.readDouble();
        this.detail = in.readString();
        this.logo = in.readString();
        this.sticker_bar_icon = in.readString();
        this.file_size = in.readString();
        this.image_count = in.readInt();
        this.time = in.readLong();
        this.show = in.readInt();
        // readList adds into an existing list, so one is created first. If image_list was null
        // when it was written, it comes back as an empty list, not null.
        this.image_list = new ArrayList<StickerImageEntity>();
        // Passing StickerImageEntity's class loader lets the Parcel find that class when it reads
        // each element.
        in.readList(this.image_list, StickerImageEntity.class.getClassLoader());
        this.version = in.readInt();
    }

    public static final Parcelable.Creator<StickerItemEntity> CREATOR = new Parcelable.Creator<StickerItemEntity>() {
        @Override
        public StickerItemEntity createFromParcel(Parcel source) {
            return new StickerItemEntity(source);
        }

        @Override
        public StickerItemEntity[] newArray(int size) {
            return new StickerItemEntity[size];
        }
    };
}
