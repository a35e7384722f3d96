package app.menu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Scan options carried in the "params.SCAN" extra: whether the scan was requested by another
 * app's intent, and whether the settings screen shows only the simple rows.
 */
public class ScanParams implements Parcelable {
    public boolean fromIntent;
    public boolean simpleMode;

    public ScanParams() {
    }

    public ScanParams(Parcel in) {
        fromIntent = in.readByte() != 0;
        simpleMode = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (fromIntent ? 1 : 0));
        dest.writeByte((byte) (simpleMode ? 1 : 0));
    }

    public static final Creator<ScanParams> CREATOR = new Creator<ScanParams>() {
        @Override
        public ScanParams createFromParcel(Parcel in) {
            return new ScanParams(in);
        }

        @Override
        public ScanParams[] newArray(int size) {
            return new ScanParams[size];
        }
    };
}
