/*
 * Parcelable that writes nothing to the Parcel and reports no special contents.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class EmptyParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
