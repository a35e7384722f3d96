/*
 * Holds one printer's addresses, connection choices and the raw XML of its capability and
 * configuration replies, together with the CLSS objects parsed from that XML. fetchCapabilities
 * stores any missing XML from a CapabilityClient. The parse…IfNecessary methods then build each
 * object once, behind a parsed flag. Many getters read those objects without null checks, so
 * parsing has to come first. The device id, product serial number and device capability XML are
 * kept encrypted through CipherUtil, with getDeviceHash as an input. Status, power-off, reset,
 * resume-error and set-configuration calls each open their own BJNP, CHMP or USB transport and
 * refuse to run on the main thread.
 */
package app.device.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.print.image.ImageUtil;
import app.device.socket.BjnpSession;
import app.device.socket.ContentSocket;
import app.device.socket.Transport;
import app.pref.annotation.PrefField;
import app.printer.search2.BjnpSearch;
import app.printer.search2.PrinterFinder;
import app.device.util.CipherUtil;
import app.device.network.ConnectionTypeHelper;
import app.device.util.Deadline;
import app.device.charset.Encodings;
import printer.device.DeviceInfo;
import printer.device.DeviceSearcher;
import printer.device.SettingEntry;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJScanSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJScanningActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponseEis;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSConfigurationResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSConfigurationResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationWithoutStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CipherData;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class PrinterDevice extends DeviceInfo {
    /**
     * -1 is the marker the constructor puts into the protocol, connection type, print format, PLI
     * and AP-mode fields that have not been learned yet.
     */
    public static final int UNDEFINED_VALUE = -1;

    /**
     * parseXmlCapPrintIfNecessary and parseXmlConfPrintIfNecessary accept only 1 or 2.
     * updateConfigPrintDevice folds every value other than 2 into 1, so 3 never reaches a CLSS
     * print parser from this class.
     */
    public static final int IJ_DEVICE_CATEGORY_CS = 1;
    public static final int IJ_DEVICE_CATEGORY_JPEG_DIRECT = 2;
    public static final int IJ_DEVICE_CATEGORY_LF = 3;

    /**
     * Only CONNECTION_TYPE_WFD changes identity: equals and hashCode separate a WFD entry from an
     * infra or AP entry with the same MAC, while infra and AP entries with that MAC compare equal.
     */
    public static final int CONNECTION_TYPE_INFRA = 0;
    public static final int CONNECTION_TYPE_AP = 1;
    public static final int CONNECTION_TYPE_WFD = 2;

    public static final int SAVE_TARGET_DEVICE = 1;
    public static final int SAVE_TARGET_FUNCTION = 2;

    /**
     * setInterfaceType accepts only these two values. USB makes getStatus, shutdown and
     * resumeError use a ContentSocket, and it makes updateIpAddress give up with -1.
     */
    public static final int INTERFACE_TYPE_WIFI = 0;
    public static final int INTERFACE_TYPE_USB = 1;

    public static final String PREF_SETTING_BY_APMODE = "setting_by_APmode";

    public static final String RREF_QUESTIONNAIRE_RESULT = "questionnaire_result";
    public static final String PREF_QUESTIONNAIRE_REJECT = "questionnaire_reject";

    public static final String PREF_BLUETOOTH_ADDRESS = "bluetooth_address";

    public static final String PREF_IS_SETUP_COMPLETED = "is_setup_completed";
    public static final String PREF_WIRELESS_MAC_ADDRESS = "wireless_mac_address";
    public static final String PREF_WIRELESS_AP_MAC_ADDRESS = "wireless_ap_mac_address";
    public static final String PREF_WFD_MAC_ADDRESS = "wireless_wfd_mac_address";
    public static final String PREF_PRINT_EXECUTED = "print_executed";

    public static final String PREF_IJ_DEVICE_CATEGORY = "key_device_sub_category";

    public static final String PREF_CONNECTION_TYPE = "connection_type";
    public static final String PREF_INTERFACE_TYPE = "interface_type";

    public static final String PREF_PRINTER_NICKNAME = "nickname";
    public static final String PREF_PRINTER_DEVID = "devid";
    public static final String PREF_PRODUCT_SERIAL_NUMBER = "product_serial_number";

    public static final String PREF_PRINTER_STATUS_PRINT = "status_print";
    public static final String PREF_PRINTER_STATUS_DEVICE = "status_device";

    public static final String PREF_PRINTER_CAP_PRINT = "cap_print";
    public static final String PREF_PRINTER_CAP_PRINT_DATA = "cap_print_data";
    public static final String PREF_PRINTER_CAP_PRINT_PARSED = "cap_print_parsed";
    public static final String PREF_PRINTER_CAP_DEVICE = "cap_device";
    public static final String PREF_PRINTER_CAP_DEVICE_DATA = "cap_device_data";
    public static final String PREF_PRINTER_CAP_DEVICE_PARSED = "cap_device_parsed";

    public static final String PREF_PRINTER_CAP_EIS = "cap_eis";
    public static final String PREF_PRINTER_CAP_EIS_DATA = "cap_eis_data";
    public static final String PREF_PRINTER_CAP_EIS_PARSED = "cap_eis_parsed";

    public static final String PREF_PRINTER_CONF_PRINT = "conf_print";
    public static final String PREF_PRINTER_CONF_PRINT_DATA = "conf_print_data";
    public static final String PREF_PRINTER_CONF_PRINT_PARSED = "conf_print_parsed";
    public static final String PREF_PRINTER_CONF_DEVICE = "conf_device";
    public static final String PREF_PRINTER_CONF_DEVICE_DATA = "conf_device_data";
    public static final String PREF_PRINTER_CONF_DEVICE_PARSED = "conf_device_parsed";

    public static final String PREF_WIFI_AP_CHANGED_ON_HANDOVER = "wifi_ap_changed_on_handover";

    // protocol for searching.
    public static final String PREF_PROTOCOL_SEARCHING = "protocol_searching";
    // protocol for getstatus.
    public static final String PREF_PROTOCOL_GETTING_STATUS = "protocol_getting_status";
    // protocol for printing.
    public static final String PREF_PROTOCOL_PRINTING = "protocol_printing";
    // protocol for scanning.
    public static final String PREF_PROTOCOL_SCANNING = "protocol_scanning";

    public static final String PREF_SETTING_PRINT_FORTMAT = "format";

    public static final String PREF_SETTING_PLI = "pli_agreement";
    public static final String PREF_SETTING_PLI_SUPPORT = "pli_support";
    public static final String PREF_PLI_QUESTIONNAIRE_TYPE = "pli_questionnaire_type";
    public static final String PREF_PLI_AGREEMENT_TYPE = "pli_agreement_type";
    public static final String PREF_PLI_RECORD_TYPE = "pli_record_type";

    public static final String PREF_SETTING_CONNECTED_APPARATUS_NAME = "connected_apparatus_name";
    public static final String PREF_SETTING_WIRED_MAC_ADDRESS = "wired_mac_address";

    /**
     * Preference keys for the Base64 ciphertext and the Base64 cipher parameters that take the
     * place of the plain device id, product serial number and device capability XML once they are
     * encrypted.
     */
    public static final String PREF_PRINTER_DEVID_ANGO = "uhfsuihgfiuhagiurheguaribiuerhgbiaeuhg";
    public static final String PREF_PRINTER_DEVID_ANGO_KAGI = "uhiduhdfiwehbfibiewbihufiwuhrefuiewhfui";
    public static final String PREF_PRODUCT_SERIAL_NUMBER_ANGO = "uwedgibcBCdosjodhfmkofkpmafj";
    public static final String PREF_PRODUCT_SERIAL_NUMBER_ANGO_KAGI = "ijfojoopkr0t9ir9ugjrgjfregu";
    public static final String PREF_PRINTER_CAP_DEVICE_ANGO = "ywqyeoincoNibniuhdsuJoiajcoSHN";
    public static final String PREF_PRINTER_CAP_DEVICE_ANGO_KAGI = "oiwjfadnvjndejfiwjbnvjfbnnVIJn";

    public static final String PREF_SETTING_SSEREGIST_NAVIGATED = "cloudreg_navigated";
    public static final String PREF_GUIDE_DOWNLOAD_CER_PAGE = "guide_download_certificate_page";
    public static final String PREF_PHOTO_PRINT_NAVIGATED = "photo_print_navigated";
    public static final String PREF_HAS_NAVIGATED_TO_CANON_ID_REGISTRATION = "has_navigated_to_canon_id_registration";

    /**
     * Shared by every instance. getSettings passes calls straight to it, and getFunctions,
     * getSettingClass, getFunctionClass and supports throw NullPointerException while it is still
     * null.
     */
    public static FunctionModule sFunctionModule;

    public interface FunctionModule {
        List<SettingEntry> getPrintSettingItems(PrinterDevice device, Context context, int itemNum, boolean isPo);
    }

    @PrefField(key = PREF_SETTING_BY_APMODE)
    public int mIsSettingByApMode;

    @PrefField(key = PREF_BLUETOOTH_ADDRESS)
    public String mBluetoothAddress;
    /**
     * The field starts at -1 while the annotation names 1 as its default. The static
     * getIjDeviceCategory that reads preferences turns any stored value of zero or below into
     * IJ_DEVICE_CATEGORY_CS.
     */
    @PrefField(defInt = 1, key = PREF_IJ_DEVICE_CATEGORY)
    public int mIjDeviceCategory = -1;
    @PrefField(key = PREF_WIRELESS_MAC_ADDRESS)
    public String mWirelessMacAddress;
    @PrefField(key = PREF_WIRELESS_AP_MAC_ADDRESS)
    public String mWirelessApMacAddress;
    @PrefField(key = PREF_WFD_MAC_ADDRESS)
    public String mWfdMacAddress;
    @PrefField(key = PREF_SETTING_WIRED_MAC_ADDRESS)
    public String mWiredMacAddress = null;
    @PrefField(defInt = 0, key = PREF_INTERFACE_TYPE)
    public int mInterfaceType;
    @PrefField(key = PREF_IS_SETUP_COMPLETED)
    public boolean mIsSetUpCompleted;
    @PrefField(key = PREF_PRINT_EXECUTED)
    public boolean mIsPrintExecuted;
    @PrefField(key = PREF_PRINTER_NICKNAME)
    public String mNickname;

    /**
     * The plain serial number is held only until encryptProductSerialnumberIfNeeded succeeds and
     * sets it to an empty string; the two fields below then hold the Base64 ciphertext and cipher
     * parameters.
     */
    @PrefField(key = PREF_PRODUCT_SERIAL_NUMBER)
    public String product_serialnumber;
    @PrefField(key = PREF_PRODUCT_SERIAL_NUMBER_ANGO)
    public String encrypted_product_serialnumber;
    @PrefField(key = PREF_PRODUCT_SERIAL_NUMBER_ANGO_KAGI)
    public String encrypted_product_serialnumber_key;

    /**
     * Same arrangement as the serial number: the plain id is emptied once encryptDeviceIdIfNeeded
     * succeeds, and getDeviceId reads it back by decrypting mEncryptedDeviceId with
     * mEncryptedDeviceIdKey.
     */
    @PrefField(key = PREF_PRINTER_DEVID)
    public String mDeviceId;
    @PrefField(key = PREF_PRINTER_DEVID_ANGO)
    public String mEncryptedDeviceId;
    @PrefField(key = PREF_PRINTER_DEVID_ANGO_KAGI)
    public String mEncryptedDeviceIdKey;

    // protocol for searching.
    @PrefField(defInt = 0, key = PREF_PROTOCOL_SEARCHING)
    public int mProtocolSearching;
    // protocol for getstatus.
    @PrefField(defInt = 0, key = PREF_PROTOCOL_GETTING_STATUS)
    public int mProtocolGettingStatus;
    // protocol for printing.
    @PrefField(defInt = 0, key = PREF_PROTOCOL_PRINTING)
    public int mProtocolPrinting;
    // protocol for scanning.
    @PrefField(defInt = 0, key = PREF_PROTOCOL_SCANNING)
    public int mProtocolScanning;

    @PrefField(key = PREF_CONNECTION_TYPE)
    public int mConnectionType;

    /**
     * Needed by ContentSocket for USB transports and by CapabilityClient.connect. The constructor
     * leaves it null, so setContext must be called before those paths run.
     */
    public Context mContext;

    @PrefField(key = PREF_PRINTER_STATUS_PRINT)
    public String mXmlStatusPrint;
    @PrefField(key = PREF_PRINTER_STATUS_DEVICE)
    public String mXmlStatusDevice;

    /**
     * Raw XML of each reply; null means not fetched, which is exactly what hasCapability tests.
     * fetchCapabilities resets a field to null when its reply fails checkResponseCommon.
     */
    @PrefField(key = PREF_PRINTER_CAP_PRINT)
    public String mXmlCapPrint;
    /**
     * Set once the XML has been parsed into the data field below. While it is true, the parse
     * method does not parse again, even if the XML string has been replaced.
     */
    @PrefField(key = PREF_PRINTER_CAP_PRINT_PARSED)
    public boolean mXmlCapPrintParsed;
    @PrefField(key = PREF_PRINTER_CAP_PRINT_DATA)
    public CLSSCapabilityResponsePrint mCapPrint;

    /**
     * After getXmlCapDevice or parseXmlCapDeviceIfNecessary runs, this plain copy is replaced by
     * an empty string rather than null. hasCapability(2) therefore keeps reporting the device
     * capability as present while the text lives only in the encrypted fields.
     */
    @PrefField(key = PREF_PRINTER_CAP_DEVICE)
    public String mXmlCapDevice;
    @PrefField(key = PREF_PRINTER_CAP_DEVICE_ANGO)
    public String mEncryptedXmlCapDevice;
    @PrefField(key = PREF_PRINTER_CAP_DEVICE_ANGO_KAGI)
    public String mEncryptedXmlCapDeviceKey;
    @PrefField(key = PREF_PRINTER_CAP_DEVICE_PARSED)
    public boolean mXmlCapDeviceParsed;
    @PrefField(key = PREF_PRINTER_CAP_DEVICE_DATA)
    public CLSSCapabilityResponseDevice mCapDevice;

    @PrefField(key = PREF_PRINTER_CAP_EIS)
    public String mXmlCapEis;
    @PrefField(key = PREF_PRINTER_CAP_EIS_PARSED)
    public boolean mXmlCapEisParsed;
    @PrefField(key = PREF_PRINTER_CAP_EIS_DATA)
    public CLSSCapabilityResponseEis mCapEis;

    @PrefField(key = PREF_PRINTER_CONF_PRINT)
    public String mXmlConfPrint;
    @PrefField(key = PREF_PRINTER_CONF_PRINT_PARSED)
    public boolean mXmlConfPrintParsed;
    @PrefField(key = PREF_PRINTER_CONF_PRINT_DATA)
    public CLSSConfigurationResponsePrint mConfPrint;

    @PrefField(key = PREF_PRINTER_CONF_DEVICE)
    public String mXmlConfDevice;
    @PrefField(key = PREF_PRINTER_CONF_DEVICE_PARSED)
    public boolean mXmlConfDeviceParsed;
    @PrefField(key = PREF_PRINTER_CONF_DEVICE_DATA)
    public CLSSConfigurationResponseDevice mConfDevice;

    @PrefField(key = PREF_WIFI_AP_CHANGED_ON_HANDOVER)
    public boolean mIsWifiApChangedOnHandover;

    @PrefField(key = PREF_PLI_QUESTIONNAIRE_TYPE)
    public int mPliQuestionnaireType;
    @PrefField(key = PREF_PLI_AGREEMENT_TYPE)
    public int mPliAgreementType;
    @PrefField(key = PREF_PLI_RECORD_TYPE)
    public int mPliRecordType;

    @PrefField(key = PREF_SETTING_PRINT_FORTMAT)
    public int mPrintFormat;

    @PrefField(key = PREF_SETTING_PLI)
    public int mPliAgreement;
    @PrefField(key = PREF_SETTING_PLI_SUPPORT)
    public int mPliSupport;

    @PrefField(key = PREF_QUESTIONNAIRE_REJECT)
    public boolean mIsQuestionnaireRejected;
    @PrefField(key = RREF_QUESTIONNAIRE_RESULT)
    public String mQuestionnaireResult;

    @PrefField(key = PREF_SETTING_CONNECTED_APPARATUS_NAME)
    public String mConnectedApparatusName;

    @PrefField(key = PREF_SETTING_SSEREGIST_NAVIGATED)
    public boolean mCloudRegNavigated;

    @PrefField(key = PREF_GUIDE_DOWNLOAD_CER_PAGE)
    public boolean mGuideToDownloadCertificatePage;

    @PrefField(key = PREF_PHOTO_PRINT_NAVIGATED)
    public boolean mIsPhotoPrintNavigated;

    @PrefField(key = PREF_HAS_NAVIGATED_TO_CANON_ID_REGISTRATION)
    public boolean mHasNavigatedToCanonIdRegistration;

    /**
     * Every protocol and mode field starts at -1 so that unset values can be told apart from real
     * codes such as protocol 0. The interface starts as Wi-Fi and the inherited device category as
     * 1.
     */
    public PrinterDevice() {
        mProtocolSearching = -1;
        mProtocolGettingStatus = -1;
        mProtocolPrinting = -1;
        mProtocolScanning = -1;
        mConnectionType = -1;
        mPrintFormat = -1;
        mPliAgreement = -1;
        mPliSupport = -1;
        mIsSettingByApMode = -1;
        mContext = null;
        mInterfaceType = INTERFACE_TYPE_WIFI;
        setDeviceCategory(1);
    }

    /**
     * Passes the plain serial number, the preference key and getDeviceHash to CipherUtil.encrypt,
     * then stores both CipherData parts as Base64. An empty value is left untouched, and any
     * exception leaves the plain value in place so a later call can try again.
     */
    private void encryptProductSerialnumberIfNeeded() {
        if (TextUtils.isEmpty(product_serialnumber)) return;

        CipherData cipherData = null;

        try {
            cipherData = CipherUtil.encrypt(product_serialnumber,
                    PrinterDevice.PREF_PRODUCT_SERIAL_NUMBER, getDeviceHash());
            encrypted_product_serialnumber = Base64.encodeToString(cipherData.getData(), Base64.DEFAULT);
            encrypted_product_serialnumber_key = Base64.encodeToString(cipherData.getParams(), Base64.DEFAULT);
            // Emptied rather than nulled, so the isEmpty check at the top skips it on the next
            // call.
            product_serialnumber = "";
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Inverse of encryptProductSerialnumberIfNeeded; it returns an empty string when nothing is
     * stored or when CipherUtil.decrypt throws. The Base64 decoding runs before the try block,
     * outside its catch. decrypt receives the same getDeviceHash input, so the model name and MAC
     * address must match those present at encryption time for the stored text to come back.
     */
    @NonNull
    private String decryptProductSerialnumber() {
        if (TextUtils.isEmpty(encrypted_product_serialnumber)) return "";

        CipherData cipherData = new CipherData(
                Base64.decode(encrypted_product_serialnumber.getBytes(), Base64.DEFAULT),
                Base64.decode(encrypted_product_serialnumber_key.getBytes(), Base64.DEFAULT)
        );

        try {
            return CipherUtil.decrypt(cipherData, PrinterDevice.PREF_PRODUCT_SERIAL_NUMBER,
                    getDeviceHash());
        } catch (Exception e) {
            return "";
        }
    }

    public int getConnectionType() {
        return mConnectionType;
    }

    public void setConnectionType(int type) {
        mConnectionType = type;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    /**
     * This getter and the capability-device flag getters below it read getCapDevice() without a
     * null check, so parseXmlCapDeviceIfNecessary must have succeeded first; otherwise they throw
     * NullPointerException.
     */
    public boolean getNetworkSettingsSupport() {
        return getCapDevice().flg_network_settings;
    }

    public boolean getWirelessConnectButtonSupport() {
        return getCapDevice().flg_wireless_connect_button;
    }

    public boolean getWebManualSupport() {
        return getCapDevice().flg_web_manual;
    }

    public boolean getHasRemoteUi() {
        return getCapDevice().flg_remote_ui;
    }

    public boolean getPasswordSkipWifiSupport() {
        return getCapDevice().flg_password_skip_wifi;
    }

    public boolean getShowableWebviewSupport() {
        return getCapDevice().flg_showable_webview;
    }

    public int getPasswordSkipWifiType() {
        return getCapDevice().password_skip_wifi_type;
    }

    /**
     * Reads mCapPrint directly, as do getSetTimeCommandCapability through
     * supportsMediaDetectionCommand, so parseXmlCapPrintIfNecessary has to have filled it before
     * these are called.
     */
    public boolean getSupportDiscLabelPrint() {
        return mCapPrint.isDiscLabelPrint;
    }

    public String getHriID() {
        return mCapDevice.hriID;
    }

    public boolean getCommunicationBarSupport() {
        return getCapDevice().flg_communication_bar;
    }

    public boolean getBlemodeAutolaunchDirectmodeSupport() {
        return getCapDevice().flg_blemode_autolaunch_directmode;
    }

    public boolean getCloudRegNavigated() {
        return mCloudRegNavigated;
    }

    public void setCloudRegNavigated(boolean navigated) {
        this.mCloudRegNavigated = navigated;
    }

    public String getQuestionnaireResult() {
        return mQuestionnaireResult;
    }

    public void setQuestionnaireResult(@Nullable String mQuestionnaireResult) {
        this.mQuestionnaireResult = mQuestionnaireResult;
    }

    public int getSetTimeCommandCapability() {
        return getCapPrint().support_datetime;
    }

    public int getNextPageCommandCapability() {
        return getCapPrint().nextpage;
    }

    public int getDiscPrintPreparationCommandCapability() {
        return getCapPrint().dvd_print_preparation;
    }

    public int getDiscDeviceGuideCommandCapability() {
        return getCapPrint().device_side_guide;
    }

    public boolean supportsMediaDetectionCommand() {
        return mCapPrint.media_detection;
    }

    /**
     * Adds 1 to the inherited hash for a WFD connection and 0 otherwise, mirroring equals, which
     * treats WFD and non-WFD entries as different devices.
     */
    @Override
    public int hashCode() {
        int modelCode = super.hashCode();
        return modelCode + ((getConnectionType() == CONNECTION_TYPE_WFD) ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        // Two printers are equal when their MAC addresses match ignoring case, with two null MACs
        // counting as a match, and when their connection types agree whenever either side is WFD.
        // Example: "AA:BB:CC:00:11:22" over infra equals "aa:bb:cc:00:11:22" over AP, but not the
        // same MAC over WFD.
        if (obj == null) return false;

        if (!(obj instanceof PrinterDevice)) {
            return false;
        }

        String otherMac = ((DeviceInfo) obj).getMacAddress();
        if (getMacAddress() == null ? otherMac != null : !getMacAddress().equalsIgnoreCase(otherMac)) {
            return false;
        }

        int otherConnectionType = ((PrinterDevice) obj).getConnectionType();
        if (getConnectionType() != otherConnectionType &&
                (getConnectionType() == CONNECTION_TYPE_WFD || otherConnectionType == CONNECTION_TYPE_WFD)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the stored category straight from preferences without building a device. A missing key
     * gives IJ_DEVICE_CATEGORY_CS, and so does any stored value of zero or below; for example, -1
     * becomes 1.
     */
    public static int getIjDeviceCategory(@NonNull final SharedPreferences prefs) {
        int category = prefs.getInt(PREF_IJ_DEVICE_CATEGORY, IJ_DEVICE_CATEGORY_CS);
        return category > 0 ? category : IJ_DEVICE_CATEGORY_CS;
    }

    /**
     * Must be given a FunctionModule before getSettings, getFunctions,
     * getSettingClass, getFunctionClass or supports is called. Those throw while the module is
     * null.
     */
    public static void setFunctionModule(FunctionModule module) {
        // A null argument throws and keeps whatever module was set earlier.
        if (module != null) sFunctionModule = module;
        else throw new IllegalArgumentException("functionModule cannot be null");
    }

    /**
     * Decrypts the stored device id the same way decryptProductSerialnumber does, passing the id's
     * preference key and getDeviceHash. An empty store or a failing decrypt yields an empty
     * string.
     */
    @NonNull
    private String decryptDeviceId() {
        if (TextUtils.isEmpty(mEncryptedDeviceId)) return "";

        CipherData cipherData = new CipherData(
                Base64.decode(mEncryptedDeviceId.getBytes(), Base64.DEFAULT),
                Base64.decode(mEncryptedDeviceIdKey.getBytes(), Base64.DEFAULT)
        );

        try {
            return CipherUtil.decrypt(cipherData, PrinterDevice.PREF_PRINTER_DEVID, getDeviceHash());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the hex MD5 of the model name, an underscore and the MAC address, which is the
     * per-device input to every encrypt and decrypt call here. A null MAC becomes the text "null"
     * through string concatenation. Each byte is masked with 0xff before formatting, so a byte of
     * -1 prints as "ff" and the result is 32 lowercase hex characters; null comes back only if MD5
     * is unavailable.
     */
    public String getDeviceHash() {
        String source = getModelName() + "_" + getMacAddress();

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        digest.update(source.getBytes());

        StringBuilder hash = new StringBuilder();
        for (byte b : digest.digest()) {
            hash.append(String.format("%1$02x", Integer.valueOf(b & 0xff)));
        }
        return hash.toString();
    }

    /**
     * This method and the three that follow throw UnsupportedOperationException in this class, so
     * callers need an instance of a class that overrides them.
     */
    public List<CLSSPaperSizeInfo> getAvailablePrintSizeDetails() {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int applyDefaultFunctionSettings() {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int applyDefaultDeviceSettings() {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public List<Integer> getAvailablePrintSizeSettings() {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    /**
     * Delegates to the shared FunctionModule with the last flag false. The three-argument overload
     * below passes the caller's flag instead.
     */
    @Override
    public List<SettingEntry> getSettings(Context context, int function) {
        return sFunctionModule
                .getPrintSettingItems(this, context, function, false);
    }

    public List<SettingEntry> getSettings(Context context, int function, boolean simple) {
        return sFunctionModule
                .getPrintSettingItems(this, context, function, simple);
    }

    /**
     * Never returns: a missing module gives NullPointerException, and otherwise
     * UnsupportedOperationException.
     */
    @Override
    public List<Object> getFunctions(Context context) {
        if (sFunctionModule == null) {
            throw new NullPointerException();
        }
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    /**
     * Functions 1 and 2 map to the print settings screen and 3 to the scan settings screen; any
     * other value gives null. The module is checked here but not otherwise used.
     */
    @Override
    public Class<?> getSettingClass(int function) {
        if (sFunctionModule == null) {
            throw new NullPointerException();
        }

        switch (function) {
            case 1:
            case 2:
                return IJPrintSettingActivity.class;
            case 3:
                return IJScanSettingActivity.class;
            default:
                return null;
        }
    }

    /**
     * Same function mapping as getSettingClass, but to the printing and scanning screens; unknown
     * functions give null.
     */
    @Override
    public Class<?> getFunctionClass(int function) {
        if (sFunctionModule == null) {
            throw new NullPointerException();
        }

        switch (function) {
            case 1:
            case 2:
                return IJPrintingActivity.class;
            case 3:
                return IJScanningActivity.class;
            default:
                return null;
        }
    }

    /**
     * Each document and image setting setter in this block throws UnsupportedOperationException,
     * and each matching getter returns 1. A setting can only hold another value in a class that
     * overrides the pair.
     */
    public void setDocImagecorrection(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgImagecorrection(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocImagecorrection() {
        return 1;
    }

    public int getImgImagecorrection() {
        return 1;
    }

    public void setDocSharpness(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgSharpness(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocSharpness() {
        return 1;
    }

    public int getImgSharpness() {
        return 1;
    }

    public void setDocPrintscaling(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintscaling(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocPrintscaling() {
        return 1;
    }

    public int getImgPrintscaling() {
        return 1;
    }

    public void setDocPrintLoadMediaType(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintLoadMediaType(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocPrintLoadMediaType() {
        return 1;
    }

    public int getImgPrintLoadMediaType() {
        return 1;
    }

    public void setDocPrintColor(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintColor(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocPrintColor() {
        return 1;
    }

    public int getImgPrintColor() {
        return 1;
    }

    public void setDocPrintMedia(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintMedia(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocPrintMedia() {
        return 1;
    }

    public int getImgPrintMedia() {
        return 1;
    }

    public void setDocSameSize(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocBorderlessextension(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgBorderlessextension(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocSameSize() {
        return 1;
    }

    public int getDocBorderlessextension() {
        return 1;
    }

    public int getImgBorderlessextension() {
        return 1;
    }

    public void setDocPrintPaperGap(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintPaperGap(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocPrintPaperGap() {
        return 1;
    }

    public int getImgPrintPaperGap() {
        return 1;
    }

    public void setDocPrintQuality(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintQuality(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocPrintQuality() {
        return 1;
    }

    public int getImgPrintQuality() {
        return 1;
    }

    public void setDocPrintDuplex(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintDuplex(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocPrintDuplex() {
        return 1;
    }

    public int getImgPrintDuplex() {
        return 1;
    }

    public void setDocPrintBorder(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintBorder(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocPrintBorder() {
        return 1;
    }

    public int getImgPrintBorder() {
        return 1;
    }

    public void setDocPrintPaperSize(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintPaperSize(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocPrintPaperSize() {
        return 1;
    }

    public int getImgPrintPaperSize() {
        return 1;
    }

    public void setImgPrintInputBin(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setDocPrintInputBin(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getImgPrintInputBin() {
        return 1;
    }

    public int getDocPrintInputBin() {
        return 1;
    }

    public void setDocPrintAutoSetting(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintAutoSetting(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocPrintAutoSetting() {
        return 1;
    }

    public int getImgPrintAutoSetting() {
        return 1;
    }

    public void setDocPrintCopies(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintCopies(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public int getDocPrintCopies() {
        return 1;
    }

    public int getImgPrintCopies() {
        return 1;
    }

    public void setImgPrintMultiTrayPos(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    public void setImgPrintMultiTrayType(int value) {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    /**
     * Folders 1 and 2 are always supported. Folder 3 is supported only when this object is an
     * IjCsPrinterExtension with a known scanner (type 1 to 3; -1 is not fetched yet). Any other
     * value gives false.
     */
    @Override
    public boolean supports(int folder) {
        if (sFunctionModule == null) {
            throw new NullPointerException();
        }

        boolean found = false;
        switch (folder) {
            case 1:
            case 2:
                found = true;
                break;
            case 3:
                found = this instanceof IjCsPrinterExtension
                        && ((IjCsPrinterExtension) this).getScannerType() > 0;
                break;
        }
        return found;
    }

    /**
     * Same as hasCapabilities(false): true only when the print and device capability XML and the
     * print and device configuration XML are all present.
     */
    public boolean hasCapabilities() {
        return hasCapabilities(false);
    }

    /**
     * Types 1, 2, 8 and 16 must all be present. With isIkkyu set, EIS XML (type 4) is also
     * required, but only when the parsed device capability reports service 10 with value 2. Any
     * exception there, including mCapDevice being null, counts as no such service. Example:
     * isIkkyu true, all four types present, service 10 equal to 2 and no EIS gives false.
     */
    public boolean hasCapabilities(boolean isIkkyu) {
        boolean result = (hasCapability(1) &&
                hasCapability(2) &&
                hasCapability(8) &&
                hasCapability(16));

        if (!isIkkyu) {
            return result;
        }

        if (!result) {
            return false;
        }

        boolean hasIkkyu = false;
        try {
            hasIkkyu = mCapDevice.hasService(10) == 2;
        } catch (Exception e) {
        }

        boolean hasEis = true;
        if (hasIkkyu) {
            hasEis = hasCapability(4);
        }

        return hasEis;
    }

    // 1: capability print, 2: capability device, 4: EIS, 8: configuration print,
    // 16: configuration device, 32: scan.
    public boolean hasCapability(int type) {
        // Takes a single type bit, not a combination: 3 or any other unlisted value throws
        // IllegalArgumentException, and 32 is accepted but always false. Each case is only a null
        // test on the stored XML string, so an empty string counts as present.
        switch (type) {
            case 1:
                return mXmlCapPrint != null ? true : false;
            case 2:
                return mXmlCapDevice != null ? true : false;
            case 4:
                return mXmlCapEis != null ? true : false;
            case 8:
                return mXmlConfPrint != null ? true : false;
            case 16:
                return mXmlConfDevice != null ? true : false;
            case 32:
                return false;
        }
        throw new IllegalArgumentException("unknown type was specified.");
    }

    /**
     * Needs both the parsed print capability and its raw XML, since
     * CLSSCapabilityResponsePrint.hasHostApplication is given the XML as well; a missing one gives
     * false.
     */
    public boolean hasHostApplication(int id) {
        if (mCapPrint == null || mXmlCapPrint == null) return false;
        return mCapPrint.hasHostApplication(id, mXmlCapPrint);
    }

    /**
     * Queries the printer's status over a freshly opened transport and maps the reply into a
     * PrinterStatus, throwing if called on the main thread. Returns null when the command cannot
     * be built or fully sent, when the read yields nothing, or when the reply does not parse.
     */
    @Nullable
    public PrinterStatus getStatus() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }

        Context context = this.mContext;
        int interfaceType = getInterfaceType();
        String ipAddress = getIpAddress();
        int protocol = getProtocolGettingStatus();

        // All validation happens before any transport is created, so bad arguments throw without
        // doing I/O.
        if (ipAddress == null) throw new IllegalArgumentException("ipAddress cannot be null");
        if (interfaceType != INTERFACE_TYPE_WIFI &&
                interfaceType != INTERFACE_TYPE_USB) {
            throw new IllegalArgumentException("invalid interface type");
        }
        // protocol 0 is served by BjnpSession, 2 by ChmpSocket
        if (protocol != 0 && protocol != 2) {
            throw new IllegalArgumentException("invalid protocol");
        }

        PrinterStatus status = null;
        Transport so;
        int result;

        // Wi-Fi picks the transport by status protocol, 0 for BjnpSession and 2 for ChmpSocket.
        // USB uses ContentSocket with mContext whatever the protocol.
        switch (interfaceType) {
            case INTERFACE_TYPE_WIFI:
                switch (protocol) {
                    case 0:
                        so = new BjnpSession();
                        break;
                    case 2:
                        so = new ChmpSocket(0);
                        break;
                    default:
                        throw new IllegalStateException();
                }
                break;
            case INTERFACE_TYPE_USB:
                so = new ContentSocket(context);
                break;
            default:
                throw new IllegalStateException();
        }
        // open is retried back to back while it returns -1 and the Deadline built with 2000 has
        // not expired; any other result ends the loop at once.
        Deadline deadline = new Deadline(2000);
        do {
            result = so.open(ipAddress);
        } while (result == -1 && !deadline.isExpired());

        // A result still at -1 after the deadline becomes PrinterStatus(4, 1); any other non-zero
        // open result gives null.
        if (result != 0) {
            return result != -1 ? null : new PrinterStatus(4, 1);
        }

        boolean send_failed = false;
        switch (interfaceType) {
            case INTERFACE_TYPE_WIFI:
                CLSSMakeCommand comm = new CLSSMakeCommand();
                CLSS_Exception ep = null;
                String cmd = null;
                try {
                    CLSSGetStatusParam getStatusParam = new CLSSGetStatusParam();
                    getStatusParam.setServiceType(0);
                    // The job id is the number 2 zero-padded to eight digits, "00000002".
                    // Locale.ENGLISH keeps the digits ASCII under any device locale.
                    getStatusParam.setJobID(String.format(Locale.ENGLISH, "%1$08d", Integer.valueOf(2)));
                    cmd = comm.getGetStatus(getStatusParam);
                } catch (CLSS_Exception e) {
                    ep = e;
                }
                if (ep == null) {
                    // A short write counts as failure: the read happens only when the write count
                    // equals the command length.
                    byte[] cmdBytes = cmd.getBytes(Encodings.CHARSET);
                    int sc = so.write(cmdBytes, 0, cmdBytes.length);
                    if (sc != cmdBytes.length) {
                        send_failed = true;
                    }
                } else {
                    send_failed = true;
                }
                break;
            // Nothing is written over USB; the status reply is read directly from the
            // ContentSocket.
            case INTERFACE_TYPE_USB:
                break;
        }

        if (!send_failed) {
            byte[] buf = so.read();
            CLSSStatusResponsePrint status_print = null;
            if (buf != null) {
                String s = new String(buf, 0, buf.length, Encodings.CHARSET);
                CLSS_Exception ep = null;
                try {
                    // The reply is parsed as IJ_DEVICE_CATEGORY_CS whatever this device's stored
                    // category is. A parse error leaves the status null.
                    status_print = new CLSSStatusResponsePrint(s, IJ_DEVICE_CATEGORY_CS);
                } catch (CLSS_Exception e) {
                    ep = e;
                }
                if (ep != null) {
                    status_print = null;
                }
            }

            if (status_print == null) {
                status = null;
            } else {
                int status_code;
                int status_detail;
                String support_codeID;
                CLSSInkInfo ink_info[];
                CLSSBatteryInfo battery_info;

                status_code = status_print.status;
                status_detail = status_print.statusDetail;
                support_codeID = status_print.support_codeID;
                ink_info = status_print.CLSSInkInfoFactry();
                if (ink_info != null) {
                    for (int i = 0; i < ink_info.length; i++) {
                        if ("".equals(ink_info[i].model)) {
                            break;
                        }
                        String model = ink_info[i].model;
                        String color = ink_info[i].color;
                        int inkstatus = ink_info[i].inkstatus;
                        int level = ink_info[i].level;
                        int order = ink_info[i].order;
                    }
                }
                battery_info = status_print.CLSSBatteryInfoFactory();
                if (battery_info != null) {
                    if (battery_info.status != null) {
                        for (int i = 0; i < battery_info.status.length; i++) {
                            int battery_state = battery_info.status[i];
                        }
                    }
                }
                // Codes 1 and 2 pass through. Codes 3 and 4 are refined by statusDetail, 5 becomes
                // (4, 1), 6 becomes (3), 0xFFFF passes through, and anything else becomes (6). Ink
                // and battery info are attached in every case.
                switch (status_code) {
                    case 1:
                        status = new PrinterStatus(1, ink_info, battery_info);
                        break;
                    case 2:
                        status = new PrinterStatus(2, ink_info, battery_info);
                        break;
                    case 3:
                    case 4:
                        // Example: status 4 with detail 3 gives PrinterStatus(4, 4) with the
                        // support code. Detail 0xFFFF falls back to PrinterStatus(2), and detail 5
                        // or any other unlisted value gives (4, 7).
                        switch (status_detail) {
                            case 1:
                                status = new PrinterStatus(4, 7, support_codeID, ink_info, battery_info);
                                break;
                            case 2:
                                status = new PrinterStatus(5, 3, support_codeID, ink_info, battery_info);
                                break;
                            case 3:
                                status = new PrinterStatus(4, 4, support_codeID, ink_info, battery_info);
                                break;
                            case 4:
                                status = new PrinterStatus(4, 2, support_codeID, ink_info, battery_info);
                                break;
                            case 6:
                                status = new PrinterStatus(4, 1, support_codeID, ink_info, battery_info);
                                break;
                            case 7:
                                status = new PrinterStatus(5, 5, support_codeID, ink_info, battery_info);
                                break;
                            case 0xFFFF:
                                status = new PrinterStatus(2, ink_info, battery_info);
                                break;
                            default:
                                status = new PrinterStatus(4, 7, support_codeID, ink_info, battery_info);
                                break;
                        }
                        break;
                    case 5:
                        status = new PrinterStatus(4, 1, support_codeID, ink_info, battery_info);
                        break;
                    case 6:
                        status = new PrinterStatus(3, ink_info, battery_info);
                        break;
                    case 0xFFFF:
                        status = new PrinterStatus(0xFFFF, ink_info, battery_info);
                        break;
                    default:
                        status = new PrinterStatus(6, ink_info, battery_info);
                        break;
                }
            }
        }

        // Reached on every path after a successful open, including send and parse failures, so the
        // transport is released before returning.
        so.close();
        return status;
    }

    /**
     * Collects the paper size ids from the parsed print capability in their listed order. No
     * parsed capability and no entries both give null rather than an empty array.
     */
    public Integer[] getSupportSizeList() {
        if (mCapPrint == null) {
            return null;
        }
        List<Integer> list = new ArrayList<Integer>();
        CLSSPaperSizeInfo[] papStructs = mCapPrint.sizeinfo;
        for (CLSSPaperSizeInfo paper : papStructs) {
            list.add(Integer.valueOf(paper.papersizeID));
        }
        if (list.size() == 0) {
            return null;
        }
        return list.toArray(new Integer[list.size()]);
    }

    /**
     * Maps a setting category number to the matching array in the parsed print capability. Numbers
     * without a case, such as 9, 17 to 20, 27 and 28, give null, and so does an array that is null
     * or empty, through convertToList. Example: category 2 returns the duplex settings as a list.
     */
    @Nullable
    public List<Integer> getAvailablePrintSettings(int category) {
        CLSSCapabilityResponsePrint capPrint = getCapPrint();
        if (capPrint == null) return null;

        switch (category) {
            case 0:
                return convertToList(capPrint.availableMediaSettings);
            case 1:
                return convertToList(capPrint.availableSizeSettings);
            case 2:
                return convertToList(capPrint.availableDuplexSettings);
            case 3:
                return convertToList(capPrint.availableBorderSettings);
            case 4:
                return convertToList(capPrint.availableColorSettings);
            case 5:
                return convertToList(capPrint.availableQualitySettings);
            case 6:
                return convertToList(capPrint.availableInputBinSettings);
            case 7:
                return convertToList(capPrint.availablePaperGapSettings);
            case 8:
                return convertToList(capPrint.availableLoadMediaTypeSettings);
            case 10:
                return convertToList(capPrint.availableMultiTrayTypeSettings);
            case 11:
                return convertToList(capPrint.availableMultiTrayPosSettings);
            case 12:
                return convertToList(capPrint.availableQualityDetailSettings);
            case 13:
                return convertToList(capPrint.availableCustomPapertypeSettings);
            case 14:
                return convertToList(capPrint.availablePrintPurposeSettings);
            case 15:
                return convertToList(capPrint.availablePrintColorModeIntentSettings);
            case 16:
                return convertToList(capPrint.availablePaperOrientSettings);
            case 21:
                return convertToList(capPrint.availableRollfitSettings);
            case 22:
                return convertToList(capPrint.availablePaperSaveSettings);
            case 23:
                return convertToList(capPrint.availableGrayscaleThroughModeSettings);
            case 24:
                return convertToList(capPrint.availableRotateSettings);
            case 25:
                return convertToList(capPrint.availableFitPageSettings);
            case 26:
                return convertToList(capPrint.availableRenderingResolutionSettings);
            case 29:
                return convertToList(capPrint.availablePhotoImagecorrectionSettings);
            case 30:
                return convertToList(capPrint.availablePhotoSharpnessSettings);
            case 31:
                return convertToList(capPrint.availablePrintscalingSettings);
            case 32:
                return convertToList(capPrint.availableBorderlessextensionSettings);
            default:
                return null;    // No data in CapPrint
        }
    }

    @Nullable
    public List<Integer> getMarginWideRecommendPapertype() {
        CLSSCapabilityResponsePrint capPrint = getCapPrint();
        if (capPrint == null) return null;

        return convertToList(capPrint.marginWideRecommendPapertype);
    }

    /**
     * Boxes each int into a new list. Null and zero-length arrays both give null, so callers see
     * one signal for no data.
     */
    private List<Integer> convertToList(@Nullable int[] array) {
        if (array == null || array.length == 0) {
            return null;
        }

        List<Integer> list = new ArrayList<>();
        for (Integer settings : array) list.add(settings);

        return list;
    }

    public int getInterfaceType() {
        return mInterfaceType;
    }

    /**
     * Values other than Wi-Fi and USB are ignored, keeping the current interface type.
     */
    public void setInterfaceType(int type) {
        switch (type) {
            case INTERFACE_TYPE_WIFI:
            case INTERFACE_TYPE_USB:
                mInterfaceType = type;
                break;
        }
    }

    public byte[] getMacAddressBinary() {
        return ImageUtil.macAddressToBytes(getMacAddress());
    }

    public boolean isEqualMacAddress(@NonNull String macAddress) {
        if (macAddress == null) {
            return false;
        }

        ArrayList<String> addresses;
        try {
            addresses = PrinterFinder.collectMacAddresses(this);
        } catch (Exception e) {
            return false;
        }

        for (String address : addresses) {
            if (macAddress.equalsIgnoreCase(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True unless the printer is on infra or AP and, in addition, the AP-mode flag is not 2 and
     * the AP did not change during handover. Example: a freshly constructed device has connection
     * type -1 and so already counts as needing handover.
     */
    public boolean isHandoverNeededConnectionState() {
        return (getConnectionType() != CONNECTION_TYPE_INFRA && getConnectionType() != CONNECTION_TYPE_AP)
                || getSettingByApMode() == 2
                || isWifiApChangedOnHandover();
    }

    public int getPliSupport() {
        return mPliSupport;
    }

    public void setPliSupport(int pliSupport) {
        this.mPliSupport = pliSupport;
    }

    public int getPliAgreement() {
        return mPliAgreement;
    }

    public void setPliAgreement(int pliAgreement) {
        this.mPliAgreement = pliAgreement;
    }

    public String getBluetoothAddress() {
        return mBluetoothAddress;
    }

    public void setBluetoothAddress(@Nullable String address) {
        mBluetoothAddress = address;
    }

    public String getWirelessMacAddress() {
        return mWirelessMacAddress;
    }

    public void setWirelessMacAddress(@Nullable String address) {
        mWirelessMacAddress = address;
    }

    public String getWirelessApMacAddress() {
        return mWirelessApMacAddress;
    }

    public void setWirelessApMacAddress(@Nullable String address) {
        mWirelessApMacAddress = address;
    }

    public String getWiredMacAddress() {
        return mWiredMacAddress;
    }

    public void setWiredMacAddress(@Nullable String address) {
        mWiredMacAddress = address;
    }

    public String getWfdMacAddress() {
        return mWfdMacAddress;
    }

    public void setWfdMacAddress(@Nullable String address) {
        mWfdMacAddress = address;
    }

    public boolean isWifiApChangedOnHandover() {
        return mIsWifiApChangedOnHandover;
    }

    public void setWifiApChangedOnHandover(boolean changed) {
        mIsWifiApChangedOnHandover = changed;
    }

    public int getProtocolSearching() {
        return mProtocolSearching;
    }

    public void setProtocolSearching(int protocol) {
        mProtocolSearching = protocol;
    }

    public int getProtocolGettingStatus() {
        return mProtocolGettingStatus;
    }

    public void setProtocolGettingStatus(int protocol) {
        mProtocolGettingStatus = protocol;

    }

    public int getProtocolPrinting() {
        return mProtocolPrinting;
    }

    public void setProtocolPrinting(int protocol) {
        mProtocolPrinting = protocol;
    }

    public int getProtocolScanning() {
        return mProtocolScanning;
    }

    public void setProtocolScanning(int protocol) {
        mProtocolScanning = protocol;
    }

    public boolean isPhotoPrintNavigated() {
        return mIsPhotoPrintNavigated;
    }

    public void setPhotoPrintNavigated(boolean mIsPhotoPrintNavigated) {
        this.mIsPhotoPrintNavigated = mIsPhotoPrintNavigated;
    }

    public boolean hasNavigatedToCanonIdRegistration() {
        return mHasNavigatedToCanonIdRegistration;
    }

    public void setHasNavigatedToCanonIdRegistration(boolean mHasNavigatedToCanonIdRegistration) {
        this.mHasNavigatedToCanonIdRegistration = mHasNavigatedToCanonIdRegistration;
    }

    public boolean isSetUpCompleted() {
        return mIsSetUpCompleted;
    }

    public void saveIsSetupCompleted(boolean setup) {
        mIsSetUpCompleted = setup;
    }

    public boolean isPrintExecuted() {
        return mIsPrintExecuted;
    }

    public void setPrintExecuted(boolean printExecuted) {
        mIsPrintExecuted = printExecuted;
    }

    public int getPrintFormat() {
        return mPrintFormat;
    }

    public void setPrintFormat(int format) {
        mPrintFormat = format;
    }

    public int getSettingByApMode() {
        return mIsSettingByApMode;
    }

    public void setSettingByApMode(int flag) {
        mIsSettingByApMode = flag;
    }

    public String getConnectedApparatusName() {
        return mConnectedApparatusName;
    }
  
    public void setConnectedApparatusName(String apparatusName) {
        mConnectedApparatusName = apparatusName;
    }

    public int getIjDeviceCategory() {
        return mIjDeviceCategory;
    }

    public void setIjDeviceCategory(int mIjDeviceCategory) {
        this.mIjDeviceCategory = mIjDeviceCategory;
    }

    public boolean isGuideToDownloadCertificatePage() {
        return mGuideToDownloadCertificatePage;
    }

    public void setGuideToDownloadCertificatePage(boolean mGuideToDownloadCertificatePage) {
        this.mGuideToDownloadCertificatePage = mGuideToDownloadCertificatePage;
    }

    /**
     * This method and the next two each read a different remote UI link array from the parsed
     * device capability. An index at or past the array length gives null instead of throwing.
     */
    public String getRemoteUiUrlPartsByWiFi(int index) {
        if (getCapDevice().remoteui_link_typeb.length <= index) {
            return null;
        }

        return getCapDevice().remoteui_link_typeb[index];
    }

    public String getRemoteUiUrlPartsByBle(int index) {
        if (getCapDevice().remoteui_link_typea.length <= index) {
            return null;
        }

        return getCapDevice().remoteui_link_typea[index];
    }

    public String getRemoteUiUrlParts(int index) {
        if (getCapDevice().remoteui_link.length <= index) {
            return null;
        }

        return getCapDevice().remoteui_link[index];
    }

    /**
     * Extracts the nine-character serial that follows "PSE:" in the device id, up to the next
     * semicolon. No marker gives nine zero bytes, and a value of any other length gives null.
     * Example: "MFG:X;PSE:ABCDEFGHI;" splits into "ABCDEFGHI;" and then "ABCDEFGHI", which has
     * nine characters and is returned as bytes in Encodings.CHARSET.
     */
    @Nullable
    public byte[] parseSerialNumber() {
        if (getDeviceId() == null) {
            return null;
        }
        // getDeviceId gives an empty string when no id is stored; that text has no marker and
        // lands on the zero-filled result below.
        String[] SEpoch = getDeviceId().split("PSE:");
        if (SEpoch.length < 2) {
            return new byte[9];
        }
        // For "PSE:;" the text after the marker is only ";", and split drops trailing empty
        // strings, so it returns an empty array and the method falls through to return null.
        String[] SNans = SEpoch[1].split(";");
        if (SNans.length >= 1) {
            if (SNans[0].length() != 9) {
                return null;
            }
            return SNans[0].getBytes(Encodings.CHARSET);
        }
        return null;
    }

    /**
     * Turns the capability flag into 2 when set and 1 otherwise, the same two-value convention
     * getBinInfoSetTable uses.
     */
    public int getRemoteCertificationGuide() {
        return getCapDevice().flg_remote_certificationguide ? 2 : 1;
    }

    /**
     * These three test only whether the parsed device capability carries the field. The matching
     * values come from mConfDevice through isQuestionnaireState, isWebserviceAgreement and
     * isSelfPliAgreement.
     */
    public boolean hasQuestionnaireState() {
        return !(mCapDevice.questionnaire_state == null);
    }

    public boolean hasSelfPliAgreement() {
        return !(mCapDevice.pli_agreementID == null);
    }

    public boolean hasWebserviceAgreement() {
        return !(mCapDevice.webservice_agreement == null);
    }

    /**
     * A CLSS_Exception from the model name check is rethrown as IllegalArgumentException, so
     * callers only see an unchecked exception.
     */
    public boolean isImagePrografPrinter() {
        try {
            return CLSSUtility.isImagePrografPrinter(getModelName());
        } catch (CLSS_Exception ce) {
            throw new IllegalArgumentException("invalid parameter");
        }
    }

    /**
     * Reads the parsed device configuration directly, so it must have been filled by
     * parseXmlConfDeviceIfNecessary or updateConfigPrintDevice first.
     */
    public int isQuestionnaireState() {
        return mConfDevice.questionnaire_state;
    }

    public int isWebserviceAgreement() {
        return mConfDevice.webservice_agreement;
    }

    public int isSelfPliAgreement() {
        return mConfDevice.pli_agreement;
    }

    public int fetchCapabilities() {
        return fetchCapabilities(false);
    }

    /**
     * True when the parsed EIS capability sets either ikkyu flag. A missing EIS parse gives false
     * rather than throwing.
     */
    public boolean isSupportIkkyu() {
        if (mCapEis == null) return false;

        return mCapEis.ikkyu || mCapEis.ikkyuSky;
    }

    /**
     * Refetches the configuration replies for the bits in type, 8 for print and 16 for device, and
     * replaces both the XML and the parsed object. At least one bit must be set or it throws. A
     * failed connect or fetch gives false and leaves stored data untouched. The parsed flags are
     * not changed here, and no checkResponseCommon test is applied.
     */
    public boolean updateConfigPrintDevice(int type) {
        boolean update = false;
        boolean isDevice = (type & 16) != 0;
        boolean isPrint = (type & 8) != 0;
        if (!isDevice && !isPrint) {
            throw new IllegalArgumentException("type mismatch.");
        }
        // Built from the interface type and status protocol, the same pair getStatus uses to
        // choose its transport.
        CapabilityClient client = new CapabilityClient(getInterfaceType(), getProtocolGettingStatus());
        int result = client.connect(getContext(), getIpAddress());
        if (result != 0) {
            return false;
        }
        result = client.fetchCapability(type);
        client.disconnect();
        if (result != 0) {
            return false;
        }

        try {
            // Every category except JPEG direct is parsed as CS, so an LF device reaches the print
            // configuration parser as category 1.
            int category = getIjDeviceCategory() != IJ_DEVICE_CATEGORY_JPEG_DIRECT ?
                    IJ_DEVICE_CATEGORY_CS : IJ_DEVICE_CATEGORY_JPEG_DIRECT;
            // The device configuration is replaced before the print configuration. If only the
            // print parse throws, the device fields already hold the new reply while the method
            // still returns false.
            if (isDevice) {
                mXmlConfDevice = client.configurationExtended;
                mConfDevice = new CLSSConfigurationResponseDevice(mXmlConfDevice);
            }
            if (isPrint) {
                mXmlConfPrint = client.configurationBasic;
                mConfPrint = new CLSSConfigurationResponsePrint(mXmlConfPrint, mXmlCapPrint, category);
            }
            update = true;
        } catch (CLSS_Exception e) {
        }

        return update;
    }

    /**
     * WFD reports success without touching the stored name. For other connection types, a null
     * name from ConnectionTypeHelper gives false and keeps the old value.
     */
    public boolean updateConnectedApparatusName(Context context) {
        if (context == null) return false;

        if (getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
            return true;
        }

        String newName = ConnectionTypeHelper.getConnectedName(context);
        if (newName == null) return false;

        setConnectedApparatusName(newName);

        return true;
    }

    public boolean isQuestionnaireRejected() {
        return mIsQuestionnaireRejected;
    }

    public void setQuestionnaireReject(boolean flag) {
        mIsQuestionnaireRejected = flag;
    }

    /**
     * True when the connected access point's MAC address from ConnectionTypeHelper equals this
     * printer's MAC address, compared ignoring case; a null AP address gives false.
     */
    public boolean isSameAsConnectedAP(Context context) {
        if (context == null) throw new IllegalArgumentException("context cannot be null");

        String connectedAPMacAddress = ConnectionTypeHelper.getConnectedApMacAddress(context);
        return connectedAPMacAddress != null
                && connectedAPMacAddress.equalsIgnoreCase(getMacAddress());
    }

    public int getHostEnvironment() {
        return mCapPrint.host_environment;
    }

    /**
     * Only the exact strings "3", "9" and "B" count; a lower-case "b" or a null pdrID gives false.
     */
    public boolean isLetterModel() {
        final String pdrID = getPdrID();

        return pdrID != null && (pdrID.equals("3") || pdrID.equals("9") || pdrID.equals("B"));
    }

    /**
     * Prefers a non-empty pdrID from the parsed device capability; otherwise it passes the device
     * id and "PDR" to ImageUtil.getParamValue. mCapDevice must be parsed, because it is read
     * before any fallback.
     */
    public String getPdrID() {
        String pdrID = mCapDevice.pdrID;
        if (pdrID != null && !"".equals(pdrID)) {
            return mCapDevice.pdrID;
        }
        if (getDeviceId() != null) {
            return ImageUtil.getParamValue(getDeviceId(), "PDR");
        }
        return null;
    }

    /**
     * 2 when the capability flag is set, 1 otherwise.
     */
    public int getBinInfoSetTable() {
        return mCapDevice.flg_bininfo_settable ? 2 : 1;
    }

    /**
     * First moves any pending plain serial into encrypted storage. It then prefers the serial held
     * in the parsed device capability and falls back to decrypting the stored copy. Unlike most
     * capability getters, this one tolerates a null mCapDevice.
     */
    public String getProductSerialnumber() {
        encryptProductSerialnumberIfNeeded();

        if (getCapDevice() == null || getCapDevice().getProductSerialnumber() == null ||
                "".equals(getCapDevice().getProductSerialnumber())) {
            return decryptProductSerialnumber();
        }

        return getCapDevice().getProductSerialnumber();
    }

    /**
     * The plain value stays in the field only until the encryption right after succeeds. If
     * encryption fails, the plain value is kept and retried on the next get.
     */
    public void setProductSerialnumber(String productSerialnumber) {
        this.product_serialnumber = productSerialnumber;
        encryptProductSerialnumberIfNeeded();
    }

    public int getPliRecordType() {
        return mPliRecordType;
    }

    public void setPliRecordType(int pliRecordType) {
        this.mPliRecordType = pliRecordType;
    }

    public int getPliQuestionnaireType() {
        return mPliQuestionnaireType;
    }

    public void setPliQuestionnaireType(int pliQuestionnaireType) {
        this.mPliQuestionnaireType = pliQuestionnaireType;
    }

    public int getPliAgreementType() {
        return mPliAgreementType;
    }

    public void setPliAgreementType(int pliAgreementType) {
        this.mPliAgreementType = pliAgreementType;
    }

    /**
     * Encrypts a pending plain id first, so the decrypt below always reads from the encrypted
     * fields. Gives an empty string when nothing is stored.
     */
    public String getDeviceId() {
        encryptDeviceIdIfNeeded();
        return decryptDeviceId();
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
        encryptDeviceIdIfNeeded();
    }

    /**
     * Same scheme as the serial number, with PREF_PRINTER_DEVID passed to CipherUtil. An exception
     * keeps the plain id for a later attempt.
     */
    private void encryptDeviceIdIfNeeded() {
        if (TextUtils.isEmpty(mDeviceId)) {
            return;
        }

        CipherData cipherData = null;

        try {
            cipherData = CipherUtil.encrypt(mDeviceId,
                    PrinterDevice.PREF_PRINTER_DEVID, getDeviceHash());
            mEncryptedDeviceId = Base64.encodeToString(cipherData.getData(), Base64.DEFAULT);
            mEncryptedDeviceIdKey = Base64.encodeToString(cipherData.getParams(), Base64.DEFAULT);
            mDeviceId = "";
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Encrypts every pending plain value, including the serial held inside the parsed device
     * capability. getCapDevice must be non-null here; otherwise the last call throws
     * NullPointerException after the first three have already run.
     */
    public void encryptAllSerialnumber() {
        encryptXmlCapDeviceIfNeeded();
        encryptProductSerialnumberIfNeeded();
        encryptDeviceIdIfNeeded();
        // Encrypt on mCapDevice
        getCapDevice().encryptProductSerialnumberIfNeeded();
    }

    /**
     * Moves the device capability XML into encrypted storage and sets the plain field to "".
     * Because the field is no longer null, hasCapability(2) stays true.
     */
    private void encryptXmlCapDeviceIfNeeded() {
        if (TextUtils.isEmpty(mXmlCapDevice)) return;

        CipherData cipherData = null;

        try {
            cipherData = CipherUtil.encrypt(mXmlCapDevice,
                    PrinterDevice.PREF_PRINTER_CAP_DEVICE, getDeviceHash());
            mEncryptedXmlCapDevice = Base64.encodeToString(cipherData.getData(), Base64.DEFAULT);
            mEncryptedXmlCapDeviceKey = Base64.encodeToString(cipherData.getParams(), Base64.DEFAULT);
            mXmlCapDevice = "";
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Returns "" when nothing is encrypted or when decrypt throws. The Base64 decoding of both
     * stored parts happens before the try block.
     */
    @NonNull
    private String decryptXmlCapDevice() {
        if (TextUtils.isEmpty(mEncryptedXmlCapDevice)) return "";

        CipherData cipherData = new CipherData(
                Base64.decode(mEncryptedXmlCapDevice.getBytes(), Base64.DEFAULT),
                Base64.decode(mEncryptedXmlCapDeviceKey.getBytes(), Base64.DEFAULT)
        );

        try {
            return CipherUtil.decrypt(cipherData, PrinterDevice.PREF_PRINTER_CAP_DEVICE,
                    getDeviceHash());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Has a side effect: any plain XML is encrypted and the plain field emptied before the
     * decrypted text is returned.
     */
    public String getXmlCapDevice() {
        encryptXmlCapDeviceIfNeeded();
        return decryptXmlCapDevice();
    }

    public void setXmlCapDevice(String xmlCapDevice) {
        this.mXmlCapDevice = xmlCapDevice;
        encryptXmlCapDeviceIfNeeded();
    }

    /**
     * Fetches whatever is still missing, one connection per kind, in this order: print capability,
     * device capability, EIS (only for isIkkyu), print configuration, device configuration. A
     * connect failure returns its code at once. A reply that fails checkResponseCommon clears that
     * field and returns -6. Fields fetched before a failure stay stored, so a later call resumes
     * with the rest. Otherwise the first non-zero fetch result, in the same order, is returned, or
     * 0.
     */
    @WorkerThread
    public int fetchCapabilities(boolean isIkkyu) {

        CapabilityClient client = new CapabilityClient(
                getInterfaceType(), getProtocolGettingStatus());

        int resultCapabilityPrint = 0;
        int resultCapabilityDevice = 0;
        int resultCapabilityEis = 0;
        int resultConfigPrint = 0;
        int resultConfigDevice = 0;

        // nothing to fetch if all needed capabilities already exist.
        if (hasCapabilities(isIkkyu)) return 0;

        // The XML is taken from the client even when fetchCapability returned non-zero. Only
        // checkResponseCommon decides whether it is kept, and the fetch code is reported at the
        // end.
        if (!hasCapability(1)) {
            resultCapabilityPrint = client.connect(getContext(), getIpAddress());
            if (resultCapabilityPrint != 0) return resultCapabilityPrint;

            resultCapabilityPrint = client.fetchCapability(1);
            client.disconnect();

            mXmlCapPrint = client.capabilityGeneral;
            if (checkResponseCommon(mXmlCapPrint) == false) {
                mXmlCapPrint = null;
                return -6;
            }

        }

        if (!hasCapability(2)) {

            resultCapabilityDevice = client.connect(getContext(), getIpAddress());
            if (resultCapabilityDevice != 0) return resultCapabilityDevice;

            resultCapabilityDevice = client.fetchCapability(2);
            client.disconnect();

            mXmlCapDevice = client.capabilityFeatures;
            if (checkResponseCommon(mXmlCapDevice) == false) {
                mXmlCapDevice = null;
                return -6;
            }

            // Parsed right away because the EIS step below asks mCapDevice about service 10.
            // Parsing also encrypts the XML just stored, through getXmlCapDevice.
            parseXmlCapDeviceIfNecessary();
        }

        // When the device capability was already present, mCapDevice comes from an earlier parse.
        // If it is null, the exception is swallowed and EIS is skipped.
        if (isIkkyu) {
            boolean hasIkkyu = false;
            try {
                hasIkkyu = mCapDevice.hasService(10) == 2;
            } catch (Exception e) {
            }

            if(hasIkkyu && !hasCapability(4)){
                resultCapabilityEis = client.connect(getContext(), getIpAddress());
                if (resultCapabilityEis != 0) return resultCapabilityEis;

                resultCapabilityEis = client.fetchCapability(4);
                client.disconnect();

                mXmlCapEis = client.capabilityStatus;
                if (checkResponseCommon(mXmlCapEis) == false) {
                    mXmlCapEis = null;
                    return -6;
                }
            }
        }

        if (!hasCapability(8)) {

            resultConfigPrint = client.connect(getContext(), getIpAddress());
            if (resultConfigPrint != 0) return resultConfigPrint;

            resultConfigPrint = client.fetchCapability(8);
            client.disconnect();

            mXmlConfPrint = client.configurationBasic;
            if (checkResponseCommon(mXmlConfPrint) == false) {
                mXmlConfPrint = null;
                return -6;
            }
        }

        if (!hasCapability(16)) {

            resultConfigDevice = client.connect(getContext(), getIpAddress());
            if (resultConfigDevice != 0) return resultConfigDevice;

            resultConfigDevice = client.fetchCapability(16);
            client.disconnect();

            mXmlConfDevice = client.configurationExtended;
            if (checkResponseCommon(mXmlConfDevice) == false) {
                mXmlConfDevice = null;
                return -6;
            }
        }

        // Example: the device capability fetch returned 3 but its reply passed the check, and the
        // print configuration fetch returned 5; the method returns 3 because results are checked
        // in fetch order.
        if (resultCapabilityPrint != 0) return resultCapabilityPrint;
        if (resultCapabilityDevice != 0) return resultCapabilityDevice;
        if (resultCapabilityEis != 0) return resultCapabilityEis;
        if (resultConfigPrint != 0) return resultConfigPrint;
        if (resultConfigDevice != 0) return resultConfigDevice;

        return 0;
    }

    public String getXmlCapEis() {
        return mXmlCapEis;
    }

    public String getXmlCapPrint() {
        return mXmlCapPrint;
    }

    public void setXmlCapPrint(String xmlCapPrint) {
        mXmlCapPrint = xmlCapPrint;
    }

    public String getXmlStatusPrint() {
        return mXmlStatusPrint;
    }

    public void setXmlStatusPrint(String xmlStatusPrint) {
        mXmlStatusPrint = xmlStatusPrint;
    }

    public String getXmlStatusDevice() {
        return mXmlStatusDevice;
    }

    public void setXmlStatusDevice(String xmlStatusDevice) {
        this.mXmlStatusDevice = xmlStatusDevice;
    }

    public String getXmlConfigPrint() {
        return mXmlConfPrint;
    }

    public void setXmlConfPrint(String xmlConfigPrint) {
        mXmlConfPrint = xmlConfigPrint;
    }

    public String getXmlConfigDevice() {
        return mXmlConfDevice;
    }

    public void setXmlConfDevice(String xmlConfigDevice) {
        mXmlConfDevice = xmlConfigDevice;
    }

    /**
     * Parses the device capability XML once and records success in mXmlCapDeviceParsed. A parse
     * error returns -1 and leaves the flag false, so the next call tries again. The freshly parsed
     * object immediately encrypts its own serial number.
     */
    public int parseXmlCapDeviceIfNecessary() {
        if (getXmlCapDevice() == null) {
            return -1;
        }

        if (!mXmlCapDeviceParsed) {
            try {
                mCapDevice = new CLSSCapabilityResponseDevice(getXmlCapDevice());
                mCapDevice.encryptProductSerialnumberIfNeeded(); // Encrypt
                mXmlCapDeviceParsed = true;
            } catch (CLSS_Exception e) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Parses the EIS XML on the first call only. Unlike the other parse methods it has no error
     * branch, so a missing XML is the only way to get -1.
     */
    public int parseXmlCapEisIfNecessary() {
        if (getXmlCapEis() == null) {
            return -1;
        }

        getXmlCapEis();
        if (!mXmlCapEisParsed) {
            mCapEis = new CLSSCapabilityResponseEis(getXmlCapEis());
            mXmlCapEisParsed = true;
        }
        return 0;
    }

    /**
     * Parses the print capability once, for category 1 or 2; other categories give -1. The flag
     * makes the first category stick: after a CS parse, a call with JPEG direct returns 0 and
     * keeps the CS result.
     */
    public int parseXmlCapPrintIfNecessary(int category) {
        if (getXmlCapPrint() == null) {
            return -1;
        }
        if (category != IJ_DEVICE_CATEGORY_JPEG_DIRECT && category != IJ_DEVICE_CATEGORY_CS) {
            return -1;
        }
        if (!mXmlCapPrintParsed) {
            try {
                mCapPrint = new CLSSCapabilityResponsePrint(getXmlCapPrint(), category);
                mXmlCapPrintParsed = true;
            } catch (CLSS_Exception e) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * The print configuration is parsed against the raw print capability XML as well, so both
     * strings must be present. The category rule and the parse-once flag work as in
     * parseXmlCapPrintIfNecessary.
     */
    public int parseXmlConfPrintIfNecessary(int category) {
        String xmlConfigPrint = getXmlConfigPrint();
        String xmlCapPrint = getXmlCapPrint();
        if (xmlConfigPrint == null || xmlCapPrint == null) {
            return -1;
        }
        if (category != IJ_DEVICE_CATEGORY_JPEG_DIRECT && category != IJ_DEVICE_CATEGORY_CS) {
            return -1;
        }
        if (!mXmlConfPrintParsed) {
            try {
                mConfPrint = new CLSSConfigurationResponsePrint(
                        xmlConfigPrint, xmlCapPrint, category);
                mXmlConfPrintParsed = true;
            } catch (CLSS_Exception e) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Parses the device configuration once. A missing XML or a parse error gives -1 and leaves the
     * flag false for a retry.
     */
    public int parseXmlConfDeviceIfNecessary() {
        if (getXmlConfigDevice() == null) {
            return -1;
        }
        if (!mXmlConfDeviceParsed) {
            try {
                mConfDevice = new CLSSConfigurationResponseDevice(getXmlConfigDevice());
                mXmlConfDeviceParsed = true;
            } catch (CLSS_Exception e) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * These return the parsed objects as they stand, which may be null before the matching parse
     * method has succeeded.
     */
    public CLSSCapabilityResponsePrint getCapPrint() {
        return mCapPrint;
    }

    public CLSSCapabilityResponseDevice getCapDevice() {
        return mCapDevice;
    }

    public CLSSConfigurationResponsePrint getConfPrint() {
        return mConfPrint;
    }

    public CLSSConfigurationResponseDevice getConfDevice() {
        return mConfDevice;
    }

    /**
     * Searches the network for this device and, on a match, copies its new IP address and returns
     * 0; USB devices and any search without an address give -1. Search protocol 1 selects SNMP,
     * and every other value, including the default -1, selects BJNP. A null network broadcasts to
     * 255.255.255.255.
     */
    public int updateIpAddress(String network) {
        if (this.mInterfaceType == PrinterDevice.INTERFACE_TYPE_USB) {
            return -1;
        }

        DeviceSearcher deviceSearcher;

        if (getProtocolSearching() == 1) {
            deviceSearcher = new SnmpSearch(network != null ? network : "255.255.255.255");
        } else {
            deviceSearcher = new BjnpSearch(network != null ? network : "255.255.255.255");
        }

        PrinterFinder finder = new PrinterFinder();
        finder.addSearcher(deviceSearcher);
        // PrinterFinder decides which found entry is this device; only its IP address is copied
        // back.
        DeviceInfo info = finder.findDevice(this);

        if (info != null && info.getIpAddress() != null) {
            this.setIpAddress(info.getIpAddress());
            return 0;
        }

        return -1;
    }

    /**
     * Sends a power-off command over a fresh transport chosen as in getStatus, off the main thread
     * only. Returns 0 only when the command is fully written, a reply is read and parsed, and its
     * response equals 1. Every other outcome gives -1, including an open that fails or times out.
     */
    public int shutdown() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }

        Context context = this.mContext;
        int interfaceType = getInterfaceType();
        String ipAddress = getIpAddress();
        int protocol = getProtocolGettingStatus();

        if (ipAddress == null) throw new IllegalArgumentException("ipAddress cannot be null");
        if (interfaceType != INTERFACE_TYPE_WIFI &&
                interfaceType != INTERFACE_TYPE_USB) {
            throw new IllegalArgumentException("invalid interface type");
        }
        if (protocol != 0 && protocol != 2) {
            throw new IllegalArgumentException("invalid protocol");
        }

        int result = -1;
        Transport so;

        switch (interfaceType) {
            case INTERFACE_TYPE_WIFI:
                switch (protocol) {
                    case 0:
                        so = new BjnpSession();
                        break;
                    case 2:
                        so = new ChmpSocket(0);
                        break;
                    default:
                        throw new IllegalStateException();
                }
                break;
            case INTERFACE_TYPE_USB:
                so = new ContentSocket(context);
                break;
            default:
                throw new IllegalStateException();
        }
        Deadline deadline = new Deadline(2000);
        do {
            result = so.open(ipAddress);
        } while (result == -1 && !deadline.isExpired());

        if (result != 0) {
            return -1;
        }

        result = -1;
        CLSSMakeCommand comm = new CLSSMakeCommand();
        CLSS_Exception ep = null;
        String cmd = null;
        try {
            cmd = comm.getPowerOff();
        } catch (CLSS_Exception e) {
            ep = e;
        }
        if (ep == null) {
            byte[] cmdBytes = cmd.getBytes(Encodings.CHARSET);
            int sc = so.write(cmdBytes, 0, cmdBytes.length);
            if (sc == cmdBytes.length) {
                byte[] buf = so.read();
                if (buf != null) {
                    String s = new String(buf, 0, buf.length, Encodings.CHARSET);
                    CLSSResponseInfo resp = null;
                    try {
                        resp = new CLSSResponseCommon(s);
                    } catch (CLSS_Exception e) {
                        ep = e;
                    }
                    if (ep == null && resp.response == 1) {
                        result = 0;
                    }
                }
            }
        }

        // Closed on every path after a successful open.
        so.close();
        return result;
    }

    /**
     * Acts only for a BjnpSession: for ChmpSocket or USB the result stays -1 and no I/O happens.
     * For BJNP it opens the session with the usual retry. It then sends the keep-alive request as
     * one UDP datagram, from a separate DatagramSocket, to the port given by
     * BjnpSession.port(8611) at the same address, without reading a reply.
     */
    public int reset() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }

        Context context = this.mContext;
        int interfaceType = getInterfaceType();
        String ipAddress = getIpAddress();
        int protocol = getProtocolGettingStatus();

        if (ipAddress == null) throw new IllegalArgumentException("ipAddress cannot be null");
        if (interfaceType != INTERFACE_TYPE_WIFI &&
                interfaceType != INTERFACE_TYPE_USB) {
            throw new IllegalArgumentException("invalid interface type");
        }
        if (protocol != 0 && protocol != 2) {
            throw new IllegalArgumentException("invalid protocol");
        }

        int result = -1;
        Transport so;

        switch (interfaceType) {
            case INTERFACE_TYPE_WIFI:
                switch (protocol) {
                    case 0:
                        so = new BjnpSession();
                        break;
                    case 2:
                        so = new ChmpSocket(0);
                        break;
                    default:
                        throw new IllegalStateException();
                }
                break;
            case INTERFACE_TYPE_USB:
                so = new ContentSocket(context);
                break;
            default:
                throw new IllegalStateException();
        }

        if (so instanceof BjnpSession) {
            Deadline deadline = new Deadline(2000);
            do {
                result = so.open(ipAddress);
            } while (result == -1 && !deadline.isExpired());
            boolean opened = result == 0;

            BjnpSession session = (BjnpSession) so;
            // Only the first KEEP_ALIVE_REQUEST.length bytes of the 64-byte buffer are filled and
            // sent; the rest stay zero.
            byte sendBytes[] = new byte[64];

            System.arraycopy(BjnpSession.KEEP_ALIVE_REQUEST, 0, sendBytes, 0,
                    BjnpSession.KEEP_ALIVE_REQUEST.length);
            DatagramSocket ds = null;
            try {
                ds = new DatagramSocket();
                ds.setSoTimeout(500);
                ds.send(new DatagramPacket(sendBytes, BjnpSession.KEEP_ALIVE_REQUEST.length,
                        InetAddress.getByName(ipAddress), BjnpSession.port(8611)));
                // The result reflects only the datagram send: if the session open timed out but
                // the send succeeds, the method still returns 0.
                result = 0;    // Disconnect ok
            } catch (IOException e) {
                result = -1;
            } finally {
                if (ds != null)
                    ds.close();
            }
            // The session is closed only if its open returned 0.
            if (opened) {
                so.close();
            }
        }

        return result;
    }

    /**
     * Same flow as shutdown, but with the resume-error command: 0 only when the reply parses and
     * its response equals 1, otherwise -1.
     */
    public int resumeError() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }

        Context context = this.mContext;
        int interfaceType = getInterfaceType();
        String ipAddress = getIpAddress();
        int protocol = getProtocolGettingStatus();

        if (ipAddress == null) throw new IllegalArgumentException("ipAddress cannot be null");
        if (interfaceType != INTERFACE_TYPE_WIFI &&
                interfaceType != INTERFACE_TYPE_USB) {
            throw new IllegalArgumentException("invalid interface type");
        }
        if (protocol != 0 && protocol != 2) {
            throw new IllegalArgumentException("invalid protocol");
        }

        int result = -1;
        Transport so;

        switch (interfaceType) {
            case INTERFACE_TYPE_WIFI:
                switch (protocol) {
                    case 0:
                        so = new BjnpSession();
                        break;
                    case 2:
                        so = new ChmpSocket(0);
                        break;
                    default:
                        throw new IllegalStateException();
                }
                break;
            case INTERFACE_TYPE_USB:
                so = new ContentSocket(context);
                break;
            default:
                throw new IllegalStateException();
        }
        Deadline deadline = new Deadline(2000);
        do {
            result = so.open(ipAddress);
        } while (result == -1 && !deadline.isExpired());

        if (result != 0) {
            return -1;
        }

        result = -1;
        CLSSMakeCommand comm = new CLSSMakeCommand();
        CLSS_Exception ep = null;
        String cmd = null;
        try {
            cmd = comm.getResumeError();
        } catch (CLSS_Exception e) {
            ep = e;
        }
        if (ep == null) {
            byte[] cmdBytes = cmd.getBytes(Encodings.CHARSET);
            int sc = so.write(cmdBytes, 0, cmdBytes.length);
            if (sc == cmdBytes.length) {
                byte[] buf = so.read();
                if (buf != null) {
                    String s = new String(buf, 0, buf.length, Encodings.CHARSET);
                    CLSSResponseInfo resp = null;
                    try {
                        resp = new CLSSResponseCommon(s);
                    } catch (CLSS_Exception e) {
                        ep = e;
                    }
                    if (ep == null && resp.response == 1) {
                        result = 0;
                    }
                }
            }
        }

        so.close();
        return result;
    }

    /**
     * Sends a configuration command that does not start a job and retries up to 20 times over
     * fresh network transports. Returns true on the first reply whose response equals 1. The
     * interface type is not consulted, so USB devices also go through BJNP or CHMP. Must run off
     * the main thread.
     */
    public boolean sendSetConfigurationWithoutStartJob(@NonNull CLSSSetConfigurationWithoutStartJobParam param) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }

        String ipAddress = getIpAddress();
        int protocol = getProtocolGettingStatus();

        if (ipAddress == null) throw new IllegalArgumentException("ipAddress cannot be null");
        if (protocol != 0 && protocol != 2) {
            throw new IllegalArgumentException("invalid protocol");
        }


        boolean isSuccess = false;

        // Each attempt builds a new transport. A failed open waits 100 and tries again, which uses
        // up one of the 20 attempts.
        for (int i = 0; i < 20; i++) {

            Transport so;

            switch (protocol) {
                case 0:
                    so = new BjnpSession();
                    break;
                case 2:
                    so = new ChmpSocket(0);
                    break;
                default:
                    throw new IllegalStateException();
            }

            int result = -1;
            Deadline deadline = new Deadline(2000);
            do {
                result = so.open(ipAddress);
            } while (result == -1 && !deadline.isExpired());

            if (result != 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                }
                continue;
            }

            boolean isTimeout = false;

            // For CHMP, a no-content deadline built with 20000 is set on each attempt. If it
            // fires, the loop stops instead of retrying.
            if (so instanceof ChmpSocket) {
                Deadline timeDeadline = new Deadline(20000);
                ((ChmpSocket) so).setTimeoutForNoContent(timeDeadline);
            }
            CLSSMakeCommand comm = new CLSSMakeCommand();
            result = -1;
            {
                CLSS_Exception ep = null;
                String cmd = null;
                try {
                    cmd = comm.getSetConfigurationWithoutStartJob(param);
                } catch (CLSS_Exception e) {
                    ep = e;
                }
                if (ep == null) {
                    byte[] cmdBytes = cmd.getBytes(Encodings.CHARSET);
                    int sc = so.write(cmdBytes, 0, cmdBytes.length);
                    if (sc == cmdBytes.length) {
                        byte[] buf = so.read();
                        if (buf != null) {
                            String s = new String(buf, 0, buf.length, Encodings.CHARSET);
                            CLSSResponseInfo resp = null;
                            try {
                                resp = new CLSSResponseCommon(s);
                            } catch (CLSS_Exception e) {
                                ep = e;
                            }
                            if (ep == null && resp.response == 1) {
                                result = 0;
                            }
                        }
                    }
                }
            }
            so.close();

            // Success ends the loop at once. Otherwise a CHMP no-content timeout also ends it, and
            // any other failure sleeps 100 and retries. Interruptions during the sleeps are
            // ignored, so the loop keeps going.
            if (result == 0) {
                isSuccess = true;
                break;
            }

            if (so instanceof ChmpSocket) {
                isTimeout = ((ChmpSocket) so).isTimeoutForNoContent();
            }

            if (isTimeout) {
                break;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException ignore) {
            }
        }
        return isSuccess;
    }

    /**
     * Copies all five addresses from a status reply, turning empty strings into null so that null
     * keeps meaning unknown. Each of the five fields in scan must be non-null.
     */
    public void setMacAddresses(@NonNull CLSSStatusResponseDevice scan) {
        mWiredMacAddress = scan.macAddressWired.equals("") ? null : scan.macAddressWired;
        mWirelessMacAddress = scan.macAddressWireless.equals("") ? null : scan.macAddressWireless;
        mWirelessApMacAddress = scan.macAddressAPmode.equals("") ? null : scan.macAddressAPmode;
        mWfdMacAddress = scan.macAddressWFD.equals("") ? null : scan.macAddressWFD;
        mBluetoothAddress = scan.bluetoothAddress.equals("") ? null : scan.bluetoothAddress;
    }

    /**
     * Accepts a reply when response is 1 or responseDetail is 3 or 4. Any exception while parsing
     * gives false, which makes fetchCapabilities clear the field and return -6.
     */
    private boolean checkResponseCommon(String result) {
        CLSSResponseInfo responseCommon;

        try {
            responseCommon = new CLSSResponseCommon(result);
            if (responseCommon.response == 1) {
                return true;
            }

            if (responseCommon.responseDetail == 3) {
                return true;
            }

            if (responseCommon.responseDetail == 4) {
                return true;
            }

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Writes the superclass's part first, then hands the whole object to
     * ImageUtil.saveObjectToPreferences. Values go out as they stand at the call; calling
     * encryptAllSerialnumber beforehand moves any pending plain device id, serial number and
     * device capability XML into their encrypted fields.
     */
    @Override
    public void save(SharedPreferences pref) {
        super.save(pref);
        ImageUtil.saveObjectToPreferences(pref, this);
    }

}
