package printer.wifi.setup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The printer's own access point (direct mode): its SSID, password, address and security.
 */
public class PrinterAp implements Parcelable {
    public String ssid;
    public String password;
    public String ipAddress;
    public String gateway;
    public String macAddress;
    /**
     * Security as the app's auth flags: 2 means none, 64 (or any value with that bit) WPA2-PSK.
     */
    public int security;
    public boolean encrypted;
    public boolean wpa2Psk;
    /**
     * The model name the printer reports, and whether its direct-mode name (ssid) was set by the user.
     */
    public String printerName;
    public boolean hasCustomName;

    public PrinterAp() {
    }

    public PrinterAp(Parcel src) {
        set(src.readString(), src.readString(), src.readString(), src.readString(), src.readInt(), src.readString());
        printerName = src.readString();
        hasCustomName = src.readInt() != 0;
    }

    public void set(String ssid, String password, String ipAddress, String gateway, int security, String macAddress) {
        this.ssid = ssid;
        this.password = password;
        this.ipAddress = ipAddress;
        this.gateway = gateway;
        this.security = security;
        this.macAddress = macAddress;
        this.encrypted = security != 2;
        this.wpa2Psk = (security & 64) != 0;
    }

    public static final Creator<PrinterAp> CREATOR = new Creator<PrinterAp>() {
        @Override
        public PrinterAp createFromParcel(Parcel source) {
            return new PrinterAp(source);
        }

        @Override
        public PrinterAp[] newArray(int size) {
            return new PrinterAp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(password);
        dest.writeString(ipAddress);
        dest.writeString(gateway);
        dest.writeInt(security);
        dest.writeString(macAddress);
        dest.writeString(printerName);
        dest.writeInt(hasCustomName ? 1 : 0);
    }
}
