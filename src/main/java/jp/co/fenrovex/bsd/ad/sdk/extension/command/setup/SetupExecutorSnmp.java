/*
 * Runs the printer setup operations through native SNMP calls, turning any nonzero native result
 * into a SetupException carrying that code. Results that are not returned directly are gathered in
 * fields: fetchApInfoList creates a fresh mApInfoList and returns what it holds once the native
 * call ends, and addApInfo is the method that appends to it. executeDirectSetup and
 * fetchPrinterApInfo first set mPrinterAP to null and then return what setPrinterAP stored.
 * toAppAuth and toProtocolAuth convert between the protocol's numbered auth codes and the app's
 * bit-flag encryption values.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import printer.wifi.setup.ApInfo;
import printer.wifi.setup.PrinterAp;
import printer.wifi.setup.SetupException;

import java.util.ArrayList;

public class SetupExecutorSnmp extends SetupExecutor {

    public static final int SUPPORT_VERSION = 768;

    /**
     * Protocol auth codes 1 to 12; toAppAuth maps each one to an app flag value, and
     * toProtocolAuth maps that value back.
     */
    @VisibleForTesting public static final int AUTH_OTHER         = 1;
    @VisibleForTesting public static final int AUTH_UNKNOWN       = 2;
    @VisibleForTesting public static final int AUTH_NONE          = 3;
    @VisibleForTesting public static final int AUTH_OPEN          = 4;
    @VisibleForTesting public static final int AUTH_SHARED        = 5;
    @VisibleForTesting public static final int AUTH_WPA_EAP       = 6;
    @VisibleForTesting public static final int AUTH_WPA_PSK       = 7;
    @VisibleForTesting public static final int AUTH_WPA2_EAP      = 8;
    @VisibleForTesting public static final int AUTH_WPA2_PSK      = 9;
    @VisibleForTesting public static final int AUTH_WPA_WPA2_MIX_EAP = 10;
    @VisibleForTesting public static final int AUTH_WPA_WPA2_MIX_PSK = 11;
    @VisibleForTesting public static final int AUTH_WEP_AUTO          = 12;

    private native int jniFetchApInfoList();
    private native byte[] jniFetchSerialId();
    private native int jniSendApInfo(String ssid,
                                     String password,
                                     int channel,
                                     int auth,
                                     int encKey);

    private native int jniExecuteDirectSetup();
    private native int jniCancel(boolean isForce);
    private native int jniSendPrinterApInfo(String ssid, String password, boolean hon);
    private native int jniFetchPrinterApInfo();

    public int mApSearchDuringClsSupportInfo = 0;

    /**
     * Replaced by fetchApInfoList before each native fetch; addApInfo needs it to be non-null.
     */
    public ArrayList<ApInfo> mApInfoList = null;
    /**
     * Reset to null before executeDirectSetup and fetchPrinterApInfo, so a value left by an
     * earlier call is never returned.
     */
    public PrinterAp mPrinterAP = null;

    public SetupExecutorSnmp(int version) {
        super(version);
    }

    private void setApSearchDuringClsSupportInfo(int val)
    {
        mApSearchDuringClsSupportInfo = val;
    }

    /**
     * The password is always left empty, and the protocol auth code is converted to app flags; for
     * example auth 9 (AUTH_WPA2_PSK) is stored as 320.
     */
    private void addApInfo(String ssid, int channel, int auth, int encKey) {

        ApInfo apInfo = new ApInfo();
        int apAuth = toAppAuth(auth);

        apInfo.ssid = ssid;
        apInfo.password = "";
        apInfo.channel = channel;
        apInfo.authType = apAuth;
        apInfo.encryption = encKey;
        mApInfoList.add(apInfo);
    }

    /**
     * encKey is treated as a protocol auth code and converted with toAppAuth, so 7 becomes 288;
     * every other field but the SSID and sc_name is set to an empty string.
     */
    private void setPrinterAP(String ssid, String sc_name, int encKey) {
        mPrinterAP = new PrinterAp();
        int appEncKey = toAppAuth(encKey);
        mPrinterAP.set("", "", ssid, "", appEncKey, sc_name);
    }

    // maps the protocol's auth value to the app's encryption flags
    public static int toAppAuth(int protocolAuth) {
        // Every code from 1 to 12 survives toAppAuth followed by toProtocolAuth unchanged;
        // AUTH_UNKNOWN and unlisted codes give 1. The WPA results carry bits 0x20, 0x40 or 0x200,
        // for example 288 = 0x100 + 0x20, and WEP auto is 0x10; SetupUtil.checkPasswordFormat
        // tests for these bits.
        int auth = 1;
        switch (protocolAuth) {
            case AUTH_OTHER:
                auth = 0;
                break;
            case AUTH_NONE:
                auth = 2;
                break;
            case AUTH_OPEN:
                auth = 4;
                break;
            case AUTH_SHARED:
                auth = 8;
                break;
            case AUTH_WPA_EAP:
                auth = 160;
                break;
            case AUTH_WPA_PSK:
                auth = 288;
                break;
            case AUTH_WPA2_EAP:
                auth = 192;
                break;
            case AUTH_WPA2_PSK:
                auth = 320;
                break;
            case AUTH_WPA_WPA2_MIX_EAP:
                auth = 736;
                break;
            case AUTH_WPA_WPA2_MIX_PSK:
                auth = 864;
                break;
            case AUTH_WEP_AUTO:
                auth = 16;
                break;
            default:
                auth = 1;
                break;
        }
        return auth;
    }

    // maps the app's encryption flags back to the protocol's auth value
    @VisibleForTesting
    public static int toProtocolAuth(int appAuth) {
        // Only exact values match, so a combined value such as 288 | 16 falls to the default and
        // gives AUTH_OTHER.
        int auth = AUTH_OTHER;
        switch (appAuth) {
            case 1:
                auth = AUTH_UNKNOWN;
                break;
            case 2:
                auth = AUTH_NONE;
                break;
            case 4:
                auth = AUTH_OPEN;
                break;
            case 8:
                auth = AUTH_SHARED;
                break;
            case 160:
                auth = AUTH_WPA_EAP;
                break;
            case 288:
                auth = AUTH_WPA_PSK;
                break;
            case 192:
                auth = AUTH_WPA2_EAP;
                break;
            case 320:
                auth = AUTH_WPA2_PSK;
                break;
            case 736:
                auth = AUTH_WPA_WPA2_MIX_EAP;
                break;
            case 864:
                auth = AUTH_WPA_WPA2_MIX_PSK;
                break;
            case 16:
                auth = AUTH_WEP_AUTO;
                break;
            default:
                auth = AUTH_OTHER;
                break;
        }
        return auth;
    }

    @Override
    public void sendApInfo(ApInfo apInfo) throws SetupException {
        // Only authType is converted to a protocol code; encryption is passed to the native call
        // as it is.
        int result = jniSendApInfo(
                apInfo.ssid,
                apInfo.password,
                apInfo.channel,
                toProtocolAuth(apInfo.authType),
                apInfo.encryption);
        if (result != 0) {
            throw new SetupException(result);
        }
    }

    @Override
    public void cancel(boolean isForce) throws SetupException {
        int result = jniCancel(isForce);
        if (result != 0) {
            throw new SetupException(result);
        }
    }

    @Override
    public PrinterAp executeDirectSetup(boolean isNowOnline) throws SetupException {
        mPrinterAP = null;
        int result = jniExecuteDirectSetup();
        // A zero result that never set mPrinterAP still throws, in that case as SetupException(0).
        if (result != 0 || mPrinterAP == null) {
            throw new SetupException(result);
        }
        return mPrinterAP;
    }

    @Override
    public ApInfo[] fetchApInfoList() throws SetupException {
        mApInfoList = new ArrayList<>();
        int result = jniFetchApInfoList();
        if (result == 0) {
            return mApInfoList.toArray(new ApInfo[mApInfoList.size()]);
        } else {
            // On failure the partly filled list is cleared before the exception is thrown.
            mApInfoList.clear();
            throw new SetupException(result);
        }
    }

    @Override
    @Nullable
    public byte[] fetchSerialId() {
        // Returns the native result directly, which may be null, and never throws.
        return jniFetchSerialId();
    }

    @Override
    public PrinterAp fetchPrinterApInfo() throws SetupException {
        mPrinterAP = null;
        // Unlike executeDirectSetup, a zero result that did not set mPrinterAP returns null
        // instead of throwing.
        int result = jniFetchPrinterApInfo();
        if (result == 0) {
            return mPrinterAP;
        } else {
            throw new SetupException(result);
        }
    }

    @Override
    public void sendPrinterApInfo(PrinterAp printerApInfo) throws SetupException {
        // A null argument sends nothing and makes a non-forced cancel instead.
        if (printerApInfo != null) {
            int result = jniSendPrinterApInfo(printerApInfo.ssid,
                    printerApInfo.password, printerApInfo.encrypted);
            if (result != 0) {
                throw new SetupException(result);
            }
        } else {
            cancel(false);
        }
    }
}
