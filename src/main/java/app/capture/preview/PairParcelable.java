/*
 * Parcelable holder for two nullable strings. They are written and read back first, then second,
 * through the CREATOR and the private Parcel constructor.
 */
package app.capture.preview;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class PairParcelable implements Parcelable {
    public static final Creator<PairParcelable> CREATOR = new Creator<PairParcelable>() {
        @Override
        public PairParcelable createFromParcel(Parcel in) {
            return new PairParcelable(in);
        }

        @Override
        public PairParcelable[] newArray(int size) {
            return new PairParcelable[size];
        }
    };
    public String first;
    public String second;

    /**
     * Reads first before second to match writeToParcel; swapping the order on either side would
     * swap the two values.
     */
    private PairParcelable(Parcel in) {
        first = in.readString();
        second = in.readString();
    }

    public PairParcelable(@Nullable String first, @Nullable String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a null field is written and comes back as null.
        dest.writeString(first);
        dest.writeString(second);
    }
}
