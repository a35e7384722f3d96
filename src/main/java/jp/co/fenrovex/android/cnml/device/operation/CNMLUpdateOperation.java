/*
 * Reads a set of requested properties from one network device through a native handle and reports
 * them to a listener as a string map. The constructor fixes the address, expected MAC, model name
 * and requested keys. run() opens the handle, starts a reverse-DNS lookup on another thread when
 * "Address" is requested, then queries each requested group in a fixed order, failing the run if
 * the reported MAC differs from the expected one. mDeviceData is the shared result, and later
 * steps read earlier entries from it. The finally block always closes the handle, cancels the
 * lookup and notifies mReceiver under this object's monitor.
 */
package jp.co.fenrovex.android.cnml.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.storage.LocaleCharset;
import app.config.PdfDirectUnsupportedDeviceListHolder;
import app.config.DeviceInfoLookup;
import app.config.PlistParser;
import app.task.CancelableTask;
import app.task.TaskExecutor;
import app.log.Log2;
import app.device.SearchSettings;
import app.network.dns.DnsReverseNameTask;
import app.net.IpVersion;
import app.support.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnIconv;
import jp.co.fenrovex.android.cnml.common.CNMLNetwork;

/**
 * Also acts as the listener of its own DnsReverseNameTask, whose callback arrives on the
 * executor's thread while run() is still working.
 */
public class CNMLUpdateOperation extends CancelableTask implements DnsReverseNameTask.DnsReverseNameListener {
    /**
     * Bit masks tested against the value from nativeCnmlUpdateGetPrintSupportTypeBits; for example
     * bits 5 = 4|1 mean JPEG and BDL support but not image support.
     */
    public static final int BDL_IMAGE_SUPPORT = 2;
    public static final int BDL_JPEG_SUPPORT = 4;
    public static final int BDL_SUPPORT = 1;
    /**
     * Equal to the literal 106 that putLocalizationCharacterSet compares against; when the device
     * reports this value no charset entry is stored.
     */
    public static final long CHARACTERSET_UTF8 = 106;
    public static final int PDF_DIRECT_SUPPORT = 8;
    /**
     * putAddress waits at most 20 rounds of 100 ms, so the reverse-name wait is bounded by about
     * two seconds.
     */
    public static final int REVERSE_NAME_WAIT_COUNT = 20;
    public static final int REVERSE_NAME_WAIT_MSEC = 100;
    public static final int SUPPLIES_INFO_COLOR_NUM = 4;
    /**
     * Indexes into the array from nativeCnmlUpdateGetVersionInfo: version before name for both the
     * main firmware (0, 1) and the controller platform (2, 3).
     */
    public static final int VERSION_INFO_ARRAY_INDEX_CONTROLLER_PLATFORM_NAME = 3;
    public static final int VERSION_INFO_ARRAY_INDEX_CONTROLLER_PLATFORM_VERSION = 2;
    public static final int VERSION_INFO_ARRAY_INDEX_MAIN_NAME = 1;
    public static final int VERSION_INFO_ARRAY_INDEX_MAIN_VERSION = 0;
    public static final int VERSION_INFO_ARRAY_SIZE = 4;
    /**
     * Minimum PlatformIdVersion that enables WebDAV scan queries when PlatformId is 100; see
     * canGetWebDAVScanInfo.
     */
    public static final int XPT2_WEB_DAV_SUPPORT_PLATFORM_ID_VERSION = 771;
    @Nullable
    public final String mAddress;
    @NonNull
    public final IpVersion mAddressFamily;
    /**
     * When true, WebDAV and document-feeder info are queried without checking the platform id.
     */
    public final boolean mCanGetWebDAVInfo;
    @Nullable
    public volatile String mDNSName;

    @NonNull
    public final HashMap<String, String> mDeviceData = new HashMap<>();
    public final boolean mIsAvailableCPCAAdmin;
    @NonNull
    public final List<String> mKeys;
    @Nullable
    public final String mMacAddress;
    @Nullable
    public final String mModelName;
    @Nullable
    public volatile Future<?> mReverseNameFuture = null;
    @Nullable
    public UpdateOperationListener mReceiver = null;
    @NonNull
    public final SearchSettings mSnmpSettingInfo;

    static {
        // Every native method below depends on this library, so it is loaded once when the class
        // is first initialised.
        System.loadLibrary("mprint");
    }

    public interface UpdateOperationListener {
        /**
         * resultCode is 0 on success, 1 on failure with deviceData null, and 2 on cancellation
         * with the partial map.
         */
        void updateOperationFinishNotify(@NonNull CNMLUpdateOperation operation, @Nullable HashMap<String, String> deviceData, int resultCode);
    }

    /**
     * Each native call below is followed by this call to read its status; 0 means the preceding
     * call succeeded.
     */
    public static native int nativeCnmlUpdateGetLastResult();

    @Nullable
    public static native byte[] nativeCnmlUpdateGetDeviceName(Object updateHandle);

    public static native long nativeCnmlUpdateGetLocalizationCharacterSet(Object updateHandle);

    public static native int nativeCnmlUpdateGetPrintSupportTypeBits(Object updateHandle);

    public static native long nativeCnmlUpdateGetStatusBits(Object updateHandle);

    public static native int nativeCnmlUpdateGetSuppliesInfo(Object updateHandle, String[] suppliesNames, long[] suppliesLevels);

    @Nullable
    public static native String[] nativeCnmlUpdateGetVersionInfo(Object updateHandle, boolean isAvailableCPCAAdmin);

    @Nullable
    public static native Object nativeCnmlUpdateOpen(String address, long timeout, String communityName, long addressFamily, long snmpVersion, String userName, long securityLevel, long authAlgorithm, String authPassword, long privAlgorithm, String privPassword);

    @Nullable
    public static native String nativeCnmlUpdate(String key, Object updateHandle);

    public static native void nativeCnmlUpdateClose(Object updateHandle);

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public CNMLUpdateOperation(@Nullable String address, @Nullable String macAddress, @Nullable String modelName, boolean isAvailableCPCAAdmin, boolean canGetWebDAVInfo, @Nullable List<String> keys, @NonNull IpVersion addressFamily, @NonNull SearchSettings snmpSettingInfo) {
        this.mDNSName = null;
        this.mAddress = address;
        this.mMacAddress = macAddress;
        this.mModelName = modelName;
        this.mIsAvailableCPCAAdmin = isAvailableCPCAAdmin;
        this.mCanGetWebDAVInfo = canGetWebDAVInfo;
        // A null key list becomes empty, which makes run() stop at once and report result code 1
        // unless canceled.
        if (keys != null) {
            this.mKeys = new ArrayList(keys);
        } else {
            this.mKeys = new ArrayList();
        }
        this.mAddressFamily = addressFamily;
        this.mSnmpSettingInfo = snmpSettingInfo;
    }

    /**
     * Takes the same lock as the notification in run(), so a listener cannot be swapped while it
     * is being called.
     */
    public void setReceiver(@Nullable UpdateOperationListener listener) {
        synchronized (this) {
            this.mReceiver = listener;
        }
    }

    @Override
    public void dnsReverseNameOperationFinishNotify(@NonNull DnsReverseNameTask task, @Nullable String reverseName) {
        this.mDNSName = reverseName;
        this.mReverseNameFuture = null;
    }

    @Override
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public void run() {
        // Removes entries left by an earlier run, so a reused operation never reports stale
        // values.
        this.mDeviceData.clear();
        boolean complete = false;
        Object objUpdate = null;
        try {
            // Each early return here leaves complete false, so the finally block reports code 1
            // with no data.
            if (!CNMLNetwork.canCheckDevice(this.mAddress)) {
                return;
            }
            if (this.mKeys.size() <= 0) {
                return;
            }
            objUpdate = updateOpen();
            if (objUpdate == null) {
                return;
            }
            // Started before the native queries so the lookup overlaps them; putAddress collects
            // the name at the very end.
            if (this.mKeys.contains("Address")) {
                DnsReverseNameTask task = new DnsReverseNameTask(this.mAddress);
                task.setListener(this);
                this.mReverseNameFuture = TaskExecutor.submit("DeviceReverseName", task);
            }
            if (this.mKeys.contains("IPAddress") || this.mKeys.contains("IPv6Address")) {
                // putResultData files the value under "IPv6Address" or "IPAddress" according to
                // its format, whichever of the two keys was requested.
                complete = putResultData("IPAddress", objUpdate);
                if (super.isCanceled() || !complete) {
                    return;
                }
            }
            // With no IPv4 entry, either because the device reported IPv6 or no IP key was asked
            // for, the wake-up goes to the original address.
            String ipAddress = this.mDeviceData.get("IPAddress");
            if (ipAddress == null) {
                ipAddress = this.mAddress;
            }
            CNMLNetwork.deviceWakeUp(ipAddress, this.mAddressFamily);
            if (super.isCanceled()) {
                return;
            }
            // The charset must be stored before DeviceName is read, because putResultData decodes
            // the name with the "LocalizationCharacterSet" entry.
            if (this.mKeys.contains("LocalizationCharacterSet") || this.mKeys.contains("DeviceName")) {
                if (super.isCanceled()) {
                    return;
                }
                putLocalizationCharacterSet(objUpdate);
            }
            // Falls back to the model name passed to the constructor. An empty reported name is
            // removed and treated as null, which skips the model-based lookups below.
            String modelName = this.mModelName;
            if (this.mKeys.contains("ModelName")) {
                complete = putResultData("ModelName", objUpdate);
                if (super.isCanceled() || !complete) {
                    return;
                }
                modelName = this.mDeviceData.get("ModelName");
                if (modelName != null && modelName.length() == 0) {
                    this.mDeviceData.remove("ModelName");
                    modelName = null;
                }
            }
            // The MAC is always read, requested or not, because it confirms the device's identity.
            // putResultData also stores it in the map whenever the read succeeds.
            String macAddress = nativeCnmlUpdate("MACAddress", objUpdate);
            int result = nativeCnmlUpdateGetLastResult();
            complete = putResultData("MACAddress", objUpdate);
            // The device must report a MAC address, and it must match the expected one if given
            if (super.isCanceled() || macAddress == null || 0 == macAddress.length() || result != 0
                    || (this.mMacAddress != null && !this.mMacAddress.equals(macAddress))) {
                complete = false;
                return;
            }
            if (this.mKeys.contains("MACAddress")) {
                this.mDeviceData.put("MACAddress", macAddress);
            }
            if (this.mKeys.contains("DeviceName")) {
                putResultData("DeviceName", objUpdate);
                if (super.isCanceled()) {
                    return;
                }
            }
            boolean checkFuncType = false;
            // Any of these keys triggers one native read of the support bits. putSupportType then
            // fills all six flag entries from that read.
            if (isContainsKey(this.mKeys, new String[]{"BDLImageSupportType", "BDLJPEGSupportType", "BDLSupportType", "PDFDirectSupportType", "PrintSupportType", "DeviceType"})) {
                int printSupportType = nativeCnmlUpdateGetPrintSupportTypeBits(objUpdate);
                complete = nativeCnmlUpdateGetLastResult() == 0;
                if (super.isCanceled() || !complete) {
                    return;
                }
                putSupportType(objUpdate, modelName, printSupportType);
                // Only the BDL bit (1) allows DeviceType to be asked from the device.
                checkFuncType = (printSupportType & BDL_SUPPORT) == BDL_SUPPORT;
            }
            // Without the BDL bit, or when the device query fails, DeviceType is stored as "0" and
            // the run is not failed.
            if (this.mKeys.contains("DeviceType")) {
                boolean deviceTypeStored = false;
                if (checkFuncType) {
                    deviceTypeStored = putResultData("DeviceType", objUpdate);
                }
                if (!deviceTypeStored) {
                    this.mDeviceData.put("DeviceType", "0");
                }
            }
            // With no model name, FunctionType, PrintFeedDirection and IsColor are skipped
            // entirely without failing the run.
            if (modelName != null) {
                // Known models take these three values from the static table, and a missing or
                // empty entry fails the whole run. Unknown models ask the device, and a failed
                // query also fails the run.
                if (DeviceInfoLookup.containsKey(modelName)) {
                    if (this.mKeys.contains("FunctionType")) {
                        String funcType = DeviceInfoLookup.lookupString(modelName, "FunctionType");
                        complete = funcType != null && funcType.length() > 0;
                        if (super.isCanceled() || !complete) {
                            return;
                        }
                        this.mDeviceData.put("FunctionType", funcType);
                    }
                    if (this.mKeys.contains("PrintFeedDirection")) {
                        String feedDirection = DeviceInfoLookup.lookupString(modelName, "PrintFeedDirection");
                        complete = feedDirection != null && feedDirection.length() > 0;
                        if (super.isCanceled() || !complete) {
                            return;
                        }
                        this.mDeviceData.put("PrintFeedDirection", feedDirection);
                    }
                    if (this.mKeys.contains("IsColor")) {
                        String colorValue = DeviceInfoLookup.lookupString(modelName, "IsColor");
                        complete = colorValue != null && colorValue.length() > 0;
                        if (super.isCanceled() || !complete) {
                            return;
                        }
                        this.mDeviceData.put("IsColor", colorValue);
                    }
                } else {
                    if (this.mKeys.contains("FunctionType")) {
                        complete = putResultData("FunctionType", objUpdate);
                        if (super.isCanceled() || !complete) {
                            return;
                        }
                    }
                    if (this.mKeys.contains("PrintFeedDirection")) {
                        complete = putResultData("PrintFeedDirection", objUpdate);
                        if (super.isCanceled() || !complete) {
                            return;
                        }
                    }
                    if (this.mKeys.contains("IsColor")) {
                        complete = putResultData("IsColor", objUpdate);
                        if (super.isCanceled() || !complete) {
                            return;
                        }
                    }
                }
            }
            // IsEFI and MFPStatusCode are optional: a failed read leaves the key absent but keeps
            // complete unchanged.
            if (this.mKeys.contains("IsEFI")) {
                putResultData("IsEFI", objUpdate);
                if (super.isCanceled()) {
                    return;
                }
            }
            if (this.mKeys.contains("MFPStatusCode")) {
                putResultData("MFPStatusCode", objUpdate);
                if (super.isCanceled()) {
                    return;
                }
            }
            // PlatformIdVersion is read only after PlatformId succeeds. Both are stored even if
            // not requested, since canGetWebDAVScanInfo reads them, so this block must come before
            // the WebDAV ones.
            if (isContainsKey(this.mKeys, new String[]{"PlatformId", "PlatformIdVersion", "WebDAVScanSupportType", "DocumentFeederSupportType"})) {
                if (putResultData("PlatformId", objUpdate)) {
                    putResultData("PlatformIdVersion", objUpdate);
                }
                if (super.isCanceled()) {
                    return;
                }
            }
            if (this.mKeys.contains("WebDAVScanSupportType") && canGetWebDAVScanInfo()) {
                putResultData("WebDAVScanSupportType", objUpdate);
                if (super.isCanceled()) {
                    return;
                }
            }
            if (this.mKeys.contains("DocumentFeederSupportType") && canGetWebDAVScanInfo()) {
                putResultData("DocumentFeederSupportType", objUpdate);
                if (super.isCanceled()) {
                    return;
                }
            }
            // A failed Engine read is stored as "0" rather than failing the run.
            if (this.mKeys.contains("Engine") && !putResultData("Engine", objUpdate)) {
                this.mDeviceData.put("Engine", "0");
            }
            if (isContainsKey(this.mKeys, new String[]{"FirmMainName", "FirmMainVersion", "FirmControllerPlatformName", "FirmControllerPlatformVersion"})) {
                if (super.isCanceled()) {
                    return;
                }
                putFirmVersion(objUpdate);
            }
            if (isContainsKey(this.mKeys, new String[]{"SuppliesNameBlack", "SuppliesNameCyan", "SuppliesNameMagenta", "SuppliesNameYellow", "SuppliesLevelBlack", "SuppliesLevelCyan", "SuppliesLevelMagenta", "SuppliesLevelYellow"})) {
                if (super.isCanceled()) {
                    return;
                }
                putSuppliesInfo(objUpdate);
            }
            if (this.mKeys.contains("PrintableStatus")) {
                boolean checkPrintableStatus = putResultData("PrintableStatus", objUpdate);
                if (super.isCanceled()) {
                    return;
                }
                if (!checkPrintableStatus) {
                    // A failed PrintableStatus read is reported as "9".
                    this.mDeviceData.put("PrintableStatus", String.valueOf(9));
                }
            }
            // Done last so the reverse lookup started earlier has had the most time to finish.
            if (this.mKeys.contains("Address")) {
                putAddress(objUpdate);
            }
        } finally {
            // Runs on every exit path, so the native handle is closed even after an early return.
            updateClose(objUpdate);
            Future<?> reverseNameFuture = this.mReverseNameFuture;
            if (reverseNameFuture != null) {
                // Interrupts a lookup still in flight, because its result is no longer needed.
                reverseNameFuture.cancel(true);
                this.mReverseNameFuture = null;
            }
            // Result code: 0 success, 1 failure (no data), 2 canceled
            HashMap<String, String> deviceData = this.mDeviceData;
            int resultCode;
            // Cancellation outranks failure. complete keeps its last assignment, so optional steps
            // never change the outcome, but the MAC check must have passed for code 0.
            if (super.isCanceled()) {
                resultCode = 2;
            } else if (!complete) {
                resultCode = 1;
                deviceData = null;
            } else {
                resultCode = 0;
            }
            // The listener is called while this monitor is held, so setReceiver blocks until it
            // returns.
            synchronized (this) {
                if (this.mReceiver != null) {
                    this.mReceiver.updateOperationFinishNotify(this, deviceData, resultCode);
                }
            }
        }
    }

    /**
     * Returns true as soon as any candidate key is requested; a null list or candidate array gives
     * false.
     */
    private boolean isContainsKey(@Nullable List<String> keyList, @Nullable String[] containKeyList) {
        if (keyList != null && containKeyList != null) {
            for (String containKey : containKeyList) {
                if (keyList.contains(containKey)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Nullable
    private Object updateOpen() {
        String nativeAddress = this.mAddress;
        // The settings fields map by position onto the native parameters: host to communityName,
        // searchType to snmpVersion, name to userName, scope to securityLevel, protocol to
        // authAlgorithm, label to authPassword, mode to privAlgorithm and tag to privPassword.
        Object nativeUpdate = nativeCnmlUpdateOpen(nativeAddress, 100L, this.mSnmpSettingInfo.host, this.mAddressFamily.value, this.mSnmpSettingInfo.searchType.value, this.mSnmpSettingInfo.name, this.mSnmpSettingInfo.scope.value, this.mSnmpSettingInfo.protocol.value, this.mSnmpSettingInfo.label, this.mSnmpSettingInfo.mode.value, this.mSnmpSettingInfo.tag);
        // A non-zero status yields null even if a handle came back, and run() then stops.
        if (nativeCnmlUpdateGetLastResult() != 0) {
            return null;
        }
        return nativeUpdate;
    }

    public static void updateClose(@Nullable Object obj) {
        if (obj != null) {
            nativeCnmlUpdateClose(obj);
        }
    }

    /**
     * Unless the constructor flag forces it, the decision comes from entries stored earlier, with
     * 0 as the fallback for missing values. For example, id 101 passes at any version; id 100
     * passes at version 771 but not at 770.
     */
    private boolean canGetWebDAVScanInfo() {
        if (this.mCanGetWebDAVInfo) {
            return true;
        }
        int platformItemId = AppHelper.parseIntOrDefault(this.mDeviceData.get("PlatformId"), 0);
        int version = AppHelper.parseIntOrDefault(this.mDeviceData.get("PlatformIdVersion"), 0);
        if (platformItemId == 101 || (platformItemId == 100 && version >= XPT2_WEB_DAV_SUPPORT_PLATFORM_ID_VERSION)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the value was stored. Callers use that to decide failure or to store a
     * fallback value.
     */
    private boolean putResultData(@Nullable String key, @Nullable Object objUpdate) {
        String result = null;
        if (key == null) {
            return false;
        }
        int errorCode = 0;
        boolean executable = false;
        if (objUpdate == null) {
            return false;
        }
        // The name is read as raw bytes. Without a stored charset they are decoded with the
        // platform default; otherwise they are converted with CNMLJCmnIconv, and empty bytes or a
        // failed conversion give "".
        if (key.equals("DeviceName")) {
            byte[] byteDeviceName = nativeCnmlUpdateGetDeviceName(objUpdate);
            if (byteDeviceName != null) {
                String charset = this.mDeviceData.get("LocalizationCharacterSet");
                // errorCode stays 0 on this branch, so the name is always stored and reported as
                // success, even as a null value when no bytes come back.
                if (charset == null) {
                    result = new String(byteDeviceName);
                } else {
                    byte[] convertData = null;
                    if (byteDeviceName.length > 0) {
                        convertData = CNMLJCmnIconv.encodeString(byteDeviceName, charset, null, 0L, null);
                    }
                    if (convertData != null) {
                        result = new String(convertData);
                    } else {
                        result = "";
                    }
                }
            }
        } else if (key.equals("MFPStatusCode")) {
            // The status bits are stored as a decimal string, and only when the native read
            // succeeds.
            long statusBits = nativeCnmlUpdateGetStatusBits(objUpdate);
            errorCode = nativeCnmlUpdateGetLastResult();
            if (errorCode == 0) {
                result = String.valueOf(statusBits);
            }
        } else {
            result = nativeCnmlUpdate(key, objUpdate);
            errorCode = nativeCnmlUpdateGetLastResult();
        }
        if (errorCode == 0) {
            // The stored key follows the value's format, not the requested key. For example
            // "fe80::1" is stored under "IPv6Address" even when "IPAddress" was asked for.
            if (key.equals("IPAddress") || key.equals("IPv6Address")) {
                if (CNMLNetwork.isIPv6Address(result)) {
                    this.mDeviceData.put("IPv6Address", result);
                } else {
                    this.mDeviceData.put("IPAddress", result);
                }
            } else {
                this.mDeviceData.put(key, result);
            }
            executable = true;
        }
        return executable;
    }

    private void putFirmVersion(@Nullable Object objUpdate) {
        String[] versionInfoArray = nativeCnmlUpdateGetVersionInfo(objUpdate, this.mIsAvailableCPCAAdmin);
        int errorCode = nativeCnmlUpdateGetLastResult();
        // Fewer than four entries, or any error, stores none of the four firmware keys.
        if (errorCode == 0 && versionInfoArray != null && versionInfoArray.length >= VERSION_INFO_ARRAY_SIZE) {
            this.mDeviceData.put("FirmMainName", versionInfoArray[VERSION_INFO_ARRAY_INDEX_MAIN_NAME]);
            this.mDeviceData.put("FirmMainVersion", versionInfoArray[VERSION_INFO_ARRAY_INDEX_MAIN_VERSION]);
            this.mDeviceData.put("FirmControllerPlatformName", versionInfoArray[VERSION_INFO_ARRAY_INDEX_CONTROLLER_PLATFORM_NAME]);
            this.mDeviceData.put("FirmControllerPlatformVersion", versionInfoArray[VERSION_INFO_ARRAY_INDEX_CONTROLLER_PLATFORM_VERSION]);
        }
    }

    /**
     * Slots run black, cyan, magenta, yellow at indexes 0 to 3.
     */
    private void putSuppliesInfo(@Nullable Object objUpdate) {
        String[] suppliesNameArray = new String[SUPPLIES_INFO_COLOR_NUM];
        long[] suppliesLevelArray = new long[SUPPLIES_INFO_COLOR_NUM];
        String[] nameKeyArray = {"SuppliesNameBlack", "SuppliesNameCyan", "SuppliesNameMagenta", "SuppliesNameYellow"};
        String[] percentKeyArray = {"SuppliesLevelBlack", "SuppliesLevelCyan", "SuppliesLevelMagenta", "SuppliesLevelYellow"};
        // Null names and level -1 mark slots the native call did not fill, so those keys stay
        // absent. A real level of 0 is still stored.
        for (int i = 0; i < SUPPLIES_INFO_COLOR_NUM; i++) {
            suppliesNameArray[i] = null;
            suppliesLevelArray[i] = -1;
        }
        nativeCnmlUpdateGetSuppliesInfo(objUpdate, suppliesNameArray, suppliesLevelArray);
        int errorCode = nativeCnmlUpdateGetLastResult();
        if (errorCode == 0) {
            for (int i = 0; i < SUPPLIES_INFO_COLOR_NUM; i++) {
                if (suppliesNameArray[i] != null) {
                    this.mDeviceData.put(nameKeyArray[i], suppliesNameArray[i]);
                }
                if (suppliesLevelArray[i] > -1) {
                    this.mDeviceData.put(percentKeyArray[i], String.valueOf(suppliesLevelArray[i]));
                }
            }
        }
    }

    private void putLocalizationCharacterSet(@Nullable Object objUpdate) {
        long localeCodePage = nativeCnmlUpdateGetLocalizationCharacterSet(objUpdate);
        int errorCode = nativeCnmlUpdateGetLastResult();
        if (errorCode == 0) {
            // For any other value the charset of the current locale is stored, whatever the device
            // reported, and DeviceName is later converted with it.
            if (localeCodePage != 106) {
                String charset = LocaleCharset.findLocale().charset;
                this.mDeviceData.put("LocalizationCharacterSet", charset);
            }
        }
    }

    /**
     * Writes "1" or "0" for each flag. PrintSupportType is "1" when any of the image, JPEG or BDL
     * bits is set, but the PDF-direct bit alone does not count. For example, bits 8 give
     * PDFDirectSupportType "1" and PrintSupportType "0".
     */
    private void putSupportType(@Nullable Object objUpdate, @Nullable String modelName, int printSupportTypeBits) {
        boolean printSupport = false;
        if ((printSupportTypeBits & BDL_IMAGE_SUPPORT) == BDL_IMAGE_SUPPORT) {
            this.mDeviceData.put("BDLImageSupportType", "1");
            printSupport = true;
        } else {
            this.mDeviceData.put("BDLImageSupportType", "0");
        }
        if ((printSupportTypeBits & BDL_JPEG_SUPPORT) == BDL_JPEG_SUPPORT) {
            this.mDeviceData.put("BDLJPEGSupportType", "1");
            printSupport = true;
        } else {
            this.mDeviceData.put("BDLJPEGSupportType", "0");
        }
        if ((printSupportTypeBits & BDL_SUPPORT) == BDL_SUPPORT) {
            this.mDeviceData.put("BDLSupportType", "1");
            printSupport = true;
        } else {
            this.mDeviceData.put("BDLSupportType", "0");
        }
        if ((printSupportTypeBits & PDF_DIRECT_SUPPORT) == PDF_DIRECT_SUPPORT) {
            boolean isUnSupport = false;
            // The list is loaded once into a static holder. If the asset is not parsed as an
            // array, the holder stays null, loading is tried again next time, and PDF direct
            // counts as supported.
            if (PdfDirectUnsupportedDeviceListHolder.value == null) {
                PlistParser.PlistNode node = PlistParser.loadAsset("driver/plist/UnSupportPDFDirectDeviceList.plist");
                if (node instanceof PlistParser.PlistArrayNode) {
                    PdfDirectUnsupportedDeviceListHolder.value = (PlistParser.PlistArrayNode) node;
                }
            }
            // PDF direct is marked unsupported only when the list loaded, the model name is known
            // and the list contains it.
            if (!(PdfDirectUnsupportedDeviceListHolder.value == null || modelName == null || PdfDirectUnsupportedDeviceListHolder.value.indexOfItem(modelName) < 0)) {
                isUnSupport = true;
            }
            if (isUnSupport) {
                this.mDeviceData.put("PDFDirectSupportType", "0");
            } else {
                this.mDeviceData.put("PDFDirectSupportType", "1");
            }
        } else {
            this.mDeviceData.put("PDFDirectSupportType", "0");
        }
        if (printSupport) {
            this.mDeviceData.put("PrintSupportType", "1");
        } else {
            this.mDeviceData.put("PrintSupportType", "0");
        }
    }

    private void putAddress(@Nullable Object objUpdate) {
        // Waits on this object's monitor in 100 ms slices until the lookup finishes or is cleared,
        // the task is canceled, or 20 rounds pass.
        if (isOperating(this.mReverseNameFuture)) {
            int count = 0;
            while (isOperating(this.mReverseNameFuture) && !super.isCanceled() && count < REVERSE_NAME_WAIT_COUNT) {
                synchronized (this) {
                    try {
                        wait(REVERSE_NAME_WAIT_MSEC);
                    } catch (Exception e) {
                        Log2.printTrace(e);
                        break;
                    }
                    count++;
                }
            }
        }
        // If no name arrived in time, "Address" is left out of the map without failing the run.
        String dnsName = this.mDNSName;
        if (dnsName != null) {
            this.mDeviceData.put("Address", dnsName);
        }
    }

    /**
     * A future counts as running only when it is non-null, not cancelled and not done.
     */
    public static boolean isOperating(@Nullable Future<?> future) {
        if (future == null || future.isCancelled() || future.isDone()) {
            return false;
        }
        return true;
    }
}
