/*
 * Creator behind ShareParcelable.CREATOR. It rebuilds an instance through the Parcel constructor
 * and sizes arrays for the platform.
 */
package app.menu;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareParcelableCreator implements Parcelable.Creator<ShareParcelable> {

    @Override
    public ShareParcelable createFromParcel(Parcel parcel) {
        return new ShareParcelable(parcel);
    }

    @Override
    public ShareParcelable[] newArray(int size) {
        return new ShareParcelable[size];
    }
}
