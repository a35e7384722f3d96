package printer.wifi.setup;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This is a portable type to represent a Wi-Fi network info.
 */
public class WifiNetwork implements Parcelable {
    /**
     * The type of network.
     */
    public final int type;

    /**
     * Network SSID
     */
    public final String ssid;

    /**
     * Network BSSID
     */
    public final String bssid;

    /**
     * Network displayable string.
     *
     * May be equal to the SSID for a network, but not always the case.
     */
    public final String alias;

    /**
     * whether the network does not require password.
     */
    public final boolean open;

    @Nullable
    public byte[] payload;

    public WifiNetwork(@NonNull String ssid) {
        this.type = NETWORK_WIFI;
        this.ssid = ssid;
        this.bssid = null;
        this.alias = null;
        this.open = false;
        this.payload = null;
    }

    private WifiNetwork(Parcel src) {
        type = src.readInt();
        ssid = src.readString();
        bssid = src.readString();
        alias = src.readString();
        // open is stored as 0 for true and -1 for false, so only 0 reads back as true.
        open = src.readInt() == 0;

        // A length of 0 means no payload, so an empty array that is written out comes back as
        // null.
        int dataLen = src.readInt();
        payload = (dataLen != 0) ? new byte[dataLen] : null;
        if (dataLen != 0) {
            src.readByteArray(payload);
        }
    }

    /**
     * Returns the Wi-Fi network name which is SSID or AP name.
     *
     * @return Wi-Fi network name
     */
    public String getName() {
        return (type == NETWORK_WIFI) ? ssid : alias;
    }

    @Override
    public boolean equals(Object other) {
        // Equality holds only when both objects have type NETWORK_WIFI and the same non-null ssid.
        // For any other type this returns false.
        if (other == null) {
            return false;
        }
        if (!WifiNetwork.class.equals(other.getClass())) {
            return false;
        }
        WifiNetwork that = (WifiNetwork) other;
        if (this.type != that.type) {
            return false;
        }
        return type == NETWORK_WIFI && ssid != null && ssid.equals(that.ssid);
    }

    @Override
    public int hashCode() {
        // Wi-Fi networks hash by ssid, which matches the field that equals compares.
        return (type == NETWORK_WIFI) ? ssid.hashCode() : bssid.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dst, int flags) {
        dst.writeInt(type);
        dst.writeString(ssid);
        dst.writeString(bssid);
        dst.writeString(alias);
        dst.writeInt(open ? 0 : -1);

        // The length is written first so the reader can size the array. A null payload and an
        // empty payload both write 0.
        int dataLen = (payload != null) ? payload.length : 0;
        dst.writeInt(dataLen);
        if (dataLen != 0) {
            dst.writeByteArray(payload);
        }
    }

    public static final int NETWORK_WIFI = 0;

    public static final Parcelable.Creator<WifiNetwork> CREATOR = new Creator<WifiNetwork>() {
        @Override
        public WifiNetwork createFromParcel(Parcel source) {
            return new WifiNetwork(source);
        }

        @Override
        public WifiNetwork[] newArray(int size) {
            return new WifiNetwork[size];
        }
    };
}
