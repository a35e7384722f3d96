/*
 * Carries one Wi-Fi network's settings (SSID, password, channel, auth and encryption values) as
 * public fields and moves them through Android Parcels; writeToParcel and the Parcel constructor
 * must keep the same field order, and CREATOR is how the framework rebuilds instances.
 */
package printer.wifi.setup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * The ApInfo class which represents an access point information.
 */
public class ApInfo implements Parcelable {

    public String ssid;
    public String password;
    public int channel;
    public int authType;
    public int encryption;

    public ApInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding a field means adding
     * it at the same position in both.
     */
    public ApInfo(Parcel src) {
        ssid = src.readString();
        password = src.readString();
        channel = src.readInt();
        authType = src.readInt();
        encryption = src.readInt();
    }

    public static final Creator<ApInfo> CREATOR = new Creator<ApInfo>() {

        @Override
        public ApInfo createFromParcel(Parcel source) {
            return new ApInfo(source);
        }

        @Override
        public ApInfo[] newArray(int size) {
            return new ApInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Convenient methods to logging
     *
     * @return String representation of ApInfo
     */
    @Override
    public String toString() {
        // Leaves out password and channel so the string can go to logs; Locale.ENGLISH keeps the
        // numbers in ASCII digits whatever the device locale.
        StringBuilder builder = new StringBuilder("SSID=");
        builder.append(ssid);
        builder.append(", ");
        builder.append(String.format(Locale.ENGLISH, "Auth=%d, Encryption=%d", authType, encryption));
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(password);
        dest.writeInt(channel);
        dest.writeInt(authType);
        dest.writeInt(encryption);
    }
}
