/*
 * Builds and parses NCC setup packets for a printer's Wi-Fi setup through native JNI functions.
 * Each make or parse method clears one result field (command, uri, result, printerAp or apInfo),
 * calls its native function and, on a return of 0 or more, returns whatever that field holds
 * afterwards. The public setters setByte, setUri, setNccResult, setPrinterAP, callocAPInfo and
 * setAPInfo write those fields. Because results pass through instance fields, the next call on the
 * same instance clears the field that held the last result.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import printer.wifi.setup.ApInfo;
import printer.wifi.setup.NccReply;
import printer.wifi.setup.NccSetupExecutor;
import printer.wifi.setup.PrinterAp;
import printer.wifi.setup.SetupException;

public class NccParserUtil {
    /**
     * The BOOT_ and SEND_ values are the boot and send modes that makeData derives from a compset
     * mode; BOOT_NONEED and BOOT_QUIT share 0, as do SEND_NONEED and SEND_QUIT.
     */
    public static final int BOOT_KEEP_SETTING = 32768;
    public static final int BOOT_NONEED = 0;
    public static final int BOOT_PEER2PEER = 2;
    public static final int BOOT_QUIT = 0;
    public static final int BOOT_STATION = 1;
    public static final int BOOT_STATION_AND_PEER2PEER = 3;
    public static final int BOOT_WIFIDIRECT = 4;
    /**
     * The COMPSET_MODE_ values are the compsetMode inputs that makeData maps to boot and send
     * modes.
     */
    public static final int COMPSET_MODE_DIRECT_SETUP_AP = 2;
    public static final int COMPSET_MODE_DIRECT_SETUP_WFD = 3;
    public static final int COMPSET_MODE_FORCEQUIT = 0;
    public static final int COMPSET_MODE_INFRAONLY = 1;
    public static final int COMPSET_MODE_SET_PRINTERAP = 4;
    public static final int DEVICEMODE_INFRA = 0;
    public static final int DEVICEMODE_PRINTERAPMODE = 1;
    public static final int MODE_AP_SEARCH_GET_RESULT = 4;
    public static final int MODE_AP_SEARCH_START = 3;
    public static final int MODE_COMPLETE_SETTING = 9;
    public static final int MODE_GET_INFORMATION = 5;
    public static final int MODE_JOB_END = 7;
    public static final int MODE_JOB_START = 2;
    public static final int MODE_MODE_END = 8;
    public static final int MODE_MODE_START = 1;
    public static final int MODE_SET_INFORMATION = 6;
    public static final int MODE_VERSION = 0;
    public static final int NCCPARSER_STAT_ERROR = 1;
    public static final int NCCPARSER_STAT_ERROR_WEP_PASSWORD = 3;
    public static final int NCCPARSER_STAT_ERROR_WPA_PASSWORD = 4;
    public static final int NCCPARSER_STAT_INVALIDPARAM = 2;
    public static final int NCCPARSER_STAT_NO_OBJECT = 5;
    public static final int NCCPARSER_STAT_OK = 0;
    public static final int NCC_ENCRYPTION_DEFAULT = 0;
    /**
     * These are the wpa2On codes built in makeNccAPInfo and makeNccPrinterAP.
     */
    public static final int NCC_WPA2ON_NONE = 1;
    public static final int NCC_WPA2ON_UNDEFINED = 0;
    public static final int NCC_WPA2ON_WPA2_PSK = 2;
    public static final int SEND_NONEED = 0;
    public static final int SEND_PEER2PEER = 2;
    public static final int SEND_QUIT = 0;
    public static final int SEND_STATION = 1;
    public static final int SEND_STATION_AND_PEER2PEER = 3;
    /**
     * Allocated by callocAPInfo, filled by setAPInfo and returned by parserAPresult.
     */
    public ApInfo[] apInfo;
    /**
     * Written by setByte and returned by each make method that produces a packet.
     */
    public byte[] command = null;
    public PrinterAp printerAp = null;
    public NccReply result = null;
    /**
     * Used when a native call raises UnsatisfiedLinkError; str_error2 is the message for most
     * other failures.
     */
    public String str_error = "load library Error( nothing code \" System.loadLibrary(\"clsswrapper\");\" or nothing JNI folder)";
    public String str_error2 = "new String Error";
    public String uri = null;

    /**
     * Each native function returns an int status. The make and parse wrappers treat 0 or more as
     * success, while checkPassword returns the status as is.
     */
    private native int WrappercheckPassword4jni(String ssid, int protocolAuth, int encryptionForAuth32, int encryptionForAuth64, String password);

    private native int WrappermakeData4jni(int mode, int deviceMode, int sendMode, int bootMode);

    private native int WrappermakeNcc4jni(int mode, int deviceMode);

    private native int WrappermakeNccAPInfo4jni(int mode, int deviceMode, String ssid, int protocolAuth, int encryptionForAuth32, int encryptionForAuth64, String password, String printerSsid, String printerPassword, String printerIpAddress, String printerGateway, String printerMacAddress, int wpa2On);

    private native int WrappermakeNccPrinterAP4jni(int mode, int deviceMode, String ssid, String password, String ipAddress, String gateway, String macAddress, int wpa2On);

    private native int WrappermakeUri4jni(int mode, int deviceMode);

    private native int Wrapperparser4jni(int mode, byte[] data);

    private native int WrapperparserAPresult4jni(int mode, byte[] data);

    private native int WrapperparserPrinterAPResult4jni(int mode, byte[] data);

    /**
     * Allocates count empty entries for setAPInfo to fill. A count of 0 gives an empty array, and
     * a negative count throws NegativeArraySizeException, which is caught here and leaves apInfo
     * null.
     */
    public void callocAPInfo(int count) {
        try {
            this.apInfo = new ApInfo[count];
            for (int i = 0; i < count; i++) {
                this.apInfo[i] = new ApInfo();
            }
        } catch (Exception e) {
            this.apInfo = null;
        }
    }

    public int checkPassword(ApInfo apInfo) {
        // A null password is replaced with an empty string on the caller's own ApInfo, so the
        // change remains after this call.
        if (apInfo.password == null) {
            apInfo.password = "";
        }
        int protocolAuth = NccSetupExecutor.toProtocolAuth(apInfo.authType);
        // Encryption goes into the slot that matches the auth type: authType 32 with encryption 3
        // gives (3, 0) for the 32 and 64 slots, authType 64 gives (0, 3), and any other type gives
        // (0, 0).
        int encryptionForAuth64 = 0;
        int encryptionForAuth32 = apInfo.authType == 32 ? apInfo.encryption : 0;
        if (apInfo.authType == 64) {
            encryptionForAuth64 = apInfo.encryption;
        }
        // The status is returned directly: a negative value raises no exception, and an
        // UnsatisfiedLinkError reaches the caller.
        return WrappercheckPassword4jni(apInfo.ssid, protocolAuth, encryptionForAuth32, encryptionForAuth64, apInfo.password);
    }

    public byte[] makeData(int mode, int deviceMode, int compsetMode) throws SetupException {
        // map the compset mode to the boot and send settings
        int bootMode = 4;
        int sendMode;
        if (compsetMode != 1) {
            if (compsetMode != 2) {
                if (compsetMode != 3) {
                    if (compsetMode == 4) {
                        bootMode = 32768;
                        sendMode = 2;
                    } else {
                        bootMode = 0;
                        sendMode = 0;
                    }
                } else {
                    sendMode = 0;
                }
            } else {
                bootMode = 2;
                sendMode = 0;
            }
        } else {
            bootMode = 1;
            sendMode = 1;
        }
        try {
            // Cleared first so that a packet from an earlier call is never returned; after a
            // successful native call the method returns what command holds, which is null if
            // nothing set it.
            this.command = null;
            if (WrappermakeData4jni(mode, deviceMode, sendMode, bootMode) >= 0) {
                return this.command;
            }
            // A negative status is turned into an exception so that both failure paths share the
            // catch below and end as a SetupException with str_error2.
            throw new Exception();
        } catch (UnsatisfiedLinkError e) {
            throw new SetupException(this.str_error);
        } catch (Exception e) {
            throw new SetupException(this.str_error2);
        }
    }

    public byte[] makeNcc(int mode, int deviceMode) throws SetupException {
        try {
            this.command = null;
            if (WrappermakeNcc4jni(mode, deviceMode) >= 0) {
                return this.command;
            }
            throw new Exception();
        } catch (UnsatisfiedLinkError e) {
            throw new SetupException(this.str_error);
        } catch (Exception e) {
            throw new SetupException(this.str_error2);
        }
    }

    public byte[] makeNccAPInfo(int mode, int deviceMode, ApInfo apInfo, PrinterAp printerAp) throws SetupException {
        try {
            this.command = null;
            // Uses the same auth-type split as checkPassword, but the password is passed
            // unchanged, so a null password stays null here.
            int protocolAuth = NccSetupExecutor.toProtocolAuth(apInfo.authType);
            int encryptionForAuth64 = 0;
            int encryptionForAuth32 = apInfo.authType == 32 ? apInfo.encryption : 0;
            if (apInfo.authType == 64) {
                encryptionForAuth64 = apInfo.encryption;
            }
            int authType = apInfo.authType;
            // authType 2 gives wpa2On 1 (NCC_WPA2ON_NONE), 64 gives 2 (NCC_WPA2ON_WPA2_PSK), and
            // any other type gives 0 (NCC_WPA2ON_UNDEFINED).
            int wpa2On = authType == 2 ? 1 : (authType == 64 ? 2 : 0);
            // A null printerAp throws NullPointerException while its fields are read, and the
            // catch reports it as a SetupException with str_error2.
            if (WrappermakeNccAPInfo4jni(mode, deviceMode, apInfo.ssid, protocolAuth, encryptionForAuth32, encryptionForAuth64, apInfo.password, printerAp.ssid, printerAp.password, printerAp.ipAddress, printerAp.gateway, printerAp.macAddress, wpa2On) >= 0) {
                return this.command;
            }
            throw new Exception();
        } catch (UnsatisfiedLinkError e) {
            throw new SetupException(this.str_error);
        } catch (Exception e) {
            throw new SetupException(this.str_error2);
        }
    }

    public byte[] makeNccPrinterAP(int mode, int deviceMode, PrinterAp printerAp) throws SetupException {
        try {
            this.command = null;
            // wpa2Psk true gives code 2 and false gives 1, so the undefined code 0 is never
            // produced here.
            int wpa2On = printerAp.wpa2Psk ? 2 : 1;
            if (WrappermakeNccPrinterAP4jni(mode, deviceMode, printerAp.ssid, printerAp.password, printerAp.ipAddress, printerAp.gateway, printerAp.macAddress, wpa2On) >= 0) {
                return this.command;
            }
            throw new Exception();
        } catch (UnsatisfiedLinkError e) {
            throw new SetupException(this.str_error);
        } catch (Exception e) {
            throw new SetupException(this.str_error2);
        }
    }

    public String makeUri(int mode, int deviceMode) throws SetupException {
        try {
            // Cleared so that only a value stored during this call, for example through setUri, is
            // returned.
            this.uri = null;
            if (WrappermakeUri4jni(mode, deviceMode) >= 0) {
                return this.uri;
            }
            throw new Exception();
        } catch (UnsatisfiedLinkError e) {
            throw new SetupException(this.str_error);
        } catch (Exception e) {
            throw new SetupException(this.str_error2);
        }
    }

    public NccReply parser(int mode, byte[] data) throws SetupException {
        try {
            this.result = null;
            if (Wrapperparser4jni(mode, data) >= 0) {
                return this.result;
            }
            throw new Exception();
        } catch (UnsatisfiedLinkError e) {
            throw new SetupException(this.str_error);
        } catch (Exception e) {
            // Unlike the other wrappers, this one reports e.toString() instead of str_error2, so a
            // negative status gives the message "java.lang.Exception".
            throw new SetupException(e.toString());
        }
    }

    public ApInfo[] parserAPresult(int mode, byte[] data) throws SetupException {
        try {
            // Cleared first so that an earlier scan's list is not returned when this call stores
            // none.
            this.apInfo = null;
            int ret = WrapperparserAPresult4jni(mode, data);
            if (ret >= 0) {
                // 1 means no access point was found
                if (ret == 1) {
                    // For status 1, any array stored during the call is replaced by an empty one.
                    // For other non-negative statuses, the stored array is returned, or null if
                    // none was allocated.
                    this.apInfo = new ApInfo[0];
                }
                return this.apInfo;
            }
            throw new Exception();
        } catch (UnsatisfiedLinkError e) {
            throw new SetupException(this.str_error);
        } catch (Exception e) {
            throw new SetupException(this.str_error2);
        }
    }

    public PrinterAp parserPrinterAPResult(int mode, byte[] data) throws SetupException {
        try {
            // Cleared so that the returned object is the one setPrinterAP created during this
            // call, or null if it was not called.
            this.printerAp = null;
            if (WrapperparserPrinterAPResult4jni(mode, data) >= 0) {
                return this.printerAp;
            }
            throw new Exception();
        } catch (UnsatisfiedLinkError e) {
            throw new SetupException(this.str_error);
        } catch (Exception e) {
            throw new SetupException(this.str_error2);
        }
    }

    public void setAPInfo(int index, String ssid, int authIndex, int encryption, int encryptionForAuth64, String password) {
        ApInfo[] apInfos = this.apInfo;
        // Calls made before callocAPInfo, or with an index at or beyond the array length, are
        // ignored without any error.
        if (apInfos == null) {
            return;
        }
        // authIndex 0 to 3 maps to authType 2, 16, 32 and 64; any other index keeps 1.
        int authType = 1;
        if (apInfos.length <= index) {
            return;
        }
        if (authIndex == 0) {
            authType = 2;
        } else if (authIndex == 1) {
            authType = 16;
        } else if (authIndex == 2) {
            authType = 32;
        } else if (authIndex == 3) {
            authType = 64;
        }
        // For authType 64 the encryption argument is replaced: authIndex 3 with encryption 1 and
        // encryptionForAuth64 5 stores encryption 5.
        if (authType == 64) {
            encryption = encryptionForAuth64;
        }
        ApInfo[] infos = this.apInfo;
        infos[index].ssid = ssid;
        infos[index].password = password;
        // The channel is set to 1 for every entry.
        infos[index].channel = 1;
        infos[index].authType = authType;
        infos[index].encryption = encryption;
    }

    public void setByte(byte[] bytes) {
        try {
            // Copies the bytes into a new array, so later changes to the caller's array do not
            // reach command. A null argument throws NullPointerException inside the try and leaves
            // command null.
            this.command = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                this.command[i] = bytes[i];
            }
        } catch (Exception e) {
            this.command = null;
        }
    }

    public void setNccResult(int status, int detail) {
        // Each call replaces the previous reply, and parser returns this object.
        this.result = new NccReply(status, detail);
    }

    public void setPrinterAP(String ssid, String password, String ipAddress, String gateway, int securityType, String macAddress) {
        PrinterAp printerAp = new PrinterAp();
        this.printerAp = printerAp;
        // The new PrinterAp is stored before set fills it, and parserPrinterAPResult returns this
        // object. securityType 2 is passed to set as 64, and any other value as 2.
        printerAp.set(ssid, password, ipAddress, gateway, securityType == 2 ? 64 : 2, macAddress);
    }

    public void setUri(String value) {
        try {
            // A null value makes new String throw NullPointerException, which is caught here, so
            // uri becomes null.
            this.uri = new String(value);
        } catch (Exception e) {
            this.uri = null;
        }
    }
}
