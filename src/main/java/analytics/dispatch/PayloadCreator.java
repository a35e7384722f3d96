/*
 * Parcelable creator that rebuilds Payload objects from a Parcel through Payload's Parcel
 * constructor, and allocates Payload arrays of the requested size.
 */
package analytics.dispatch;

import android.os.Parcel;
import android.os.Parcelable;

public final class PayloadCreator implements Parcelable.Creator<Payload> {
    @Override // android.os.Parcelable.Creator
    @Deprecated
    public final Payload createFromParcel(Parcel parcel) {
        return new Payload(parcel);
    }

    @Override // android.os.Parcelable.Creator
    @Deprecated
    public final Payload[] newArray(int i) {
        return new Payload[i];
    }
}
