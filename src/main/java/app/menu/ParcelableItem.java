/*
 * Carries one item's settings between Android components as a Parcel. The no-arg constructor sets
 * defaults, and writeToParcel writes every field in a fixed order. The Parcel constructor, reached
 * through CREATOR, reads the fields back in that same order. The copy constructor gives the copy
 * its own image list.
 */
package app.menu;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.gallery.bitmap.ImageItem;
import app.printer.core.PrinterInfo;

import java.util.ArrayList;
import java.util.List;

public class ParcelableItem implements Parcelable {
    public Uri uri;
    public int state;
    public boolean selected;
    public List<ImageItem> items;
    public String name;
    public PrinterInfo info;
    public boolean enabled;
    public int priority;
    public int index;
    public int flags;
    public int mode;
    public int mask;
    public boolean flagged;
    public int count;
    public int order;
    public String label;

    /**
     * Defaults: -1 marks the int fields as unset, flags starts at 0, and mask starts at 65535,
     * which has all low 16 bits set.
     */
    public ParcelableItem() {
        state = -1;
        priority = -1;
        index = -1;
        flags = 0;
        mode = -1;
        mask = 65535;
        flagged = false;
        count = -1;
        order = -1;
    }

    /**
     * Each read must match the type and position of the matching write in writeToParcel; one
     * missing or reordered read shifts every later field. Every default set just above is
     * overwritten by a read.
     */
    public ParcelableItem(Parcel in) {
        state = -1;
        priority = -1;
        index = -1;
        flags = 0;
        mode = -1;
        mask = 65535;
        flagged = false;
        count = -1;
        order = -1;
        uri = (Uri) in.readParcelable(Uri.class.getClassLoader());
        state = in.readInt();
        selected = in.readByte() != 0;
        items = in.createTypedArrayList(ImageItem.CREATOR);
        name = in.readString();
        info = (PrinterInfo) in.readSerializable();
        enabled = in.readByte() != 0;
        priority = in.readInt();
        index = in.readInt();
        flags = in.readInt();
        mode = in.readInt();
        mask = in.readInt();
        // Only 2 reads back as true; 1, which is written for false, and any other value give
        // false.
        flagged = in.readInt() == 2;
        count = in.readInt();
        order = in.readInt();
        label = in.readString();
    }

    /**
     * The image list is copied into a new ArrayList, so adding or removing items does not touch
     * other's list. The ImageItem elements, uri and info are the same objects in both.
     */
    public ParcelableItem(@NonNull ParcelableItem other) {
        state = -1;
        priority = -1;
        index = -1;
        flags = 0;
        mode = -1;
        mask = 65535;
        flagged = false;
        count = -1;
        order = -1;
        uri = other.uri;
        state = other.state;
        selected = other.selected;
        items = other.items != null ? new ArrayList<>(other.items) : null;
        name = other.name;
        info = other.info;
        enabled = other.enabled;
        priority = other.priority;
        index = other.index;
        flags = other.flags;
        mode = other.mode;
        mask = other.mask;
        flagged = other.flagged;
        count = other.count;
        order = other.order;
        label = other.label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.uri, 0);
        dest.writeInt(this.state);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeTypedList(this.items);
        dest.writeString(this.name);
        // info travels through Java serialization, so PrinterInfo must be Serializable for this
        // call to compile.
        dest.writeSerializable(this.info);
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeInt(this.priority);
        dest.writeInt(this.index);
        dest.writeInt(this.flags);
        dest.writeInt(this.mode);
        dest.writeInt(this.mask);
        // flagged is stored as 2 (true) or 1 (false)
        dest.writeInt(this.flagged ? 2 : 1);
        dest.writeInt(this.count);
        dest.writeInt(this.order);
        dest.writeString(this.label);
    }

    /**
     * Used by the framework to rebuild single items and arrays of items from a Parcel.
     */
    public static final Parcelable.Creator<ParcelableItem> CREATOR = new Parcelable.Creator<ParcelableItem>() {
        @Override
        public ParcelableItem createFromParcel(Parcel source) {
            return new ParcelableItem(source);
        }

        @Override
        public ParcelableItem[] newArray(int size) {
            return new ParcelableItem[size];
        }
    };
}
