/*
 * Parcelable wrapper around one encoded hit string. writeToParcel writes that single string, the
 * Parcel constructor reads it back, and CREATOR is what Parcel uses to rebuild the object on the
 * receiving side.
 */
package analytics.dispatch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An encoded hit as it travels between processes.
 */
public final class Payload implements Parcelable {
    public static final Parcelable.Creator<Payload> CREATOR = new PayloadCreator();
    public final String encoded;

    public Payload(String encoded) {
        this.encoded = encoded;
    }

    public Payload(Parcel parcel) {
        this.encoded = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(encoded);
    }
}
