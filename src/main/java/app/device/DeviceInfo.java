/*
 * Holds one networked device's properties as string key/value pairs and keeps them current through
 * two background operations. update() submits a CNMLUpdateOperation and startObserveDeviceStatus()
 * submits a CNMLObserveDeviceStatusOperation, each with this object as its receiver. Their
 * callbacks write results into mMap, the two supplies maps and mConnection, then forward to the
 * registered UpdateReceiver or ObserveReceiver under the object's own lock, which the receiver
 * setters also take. Identity rests on mHash, which is recomputed from the address keys after each
 * update that returns a map; equals and hashCode use only that value. Typed getters read map
 * entries, treating "1" as true and falling back to fixed defaults.
 */
package app.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import app.log.Log2;
import app.net.IpVersion;
import app.network.codes.ResultCodes;
import app.snmp.SnmpManager;
import app.support.util.AppHelper;
import app.task.TaskExecutor;
import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.device.operation.CNMLObserveDeviceStatusOperation;
import jp.co.fenrovex.android.cnml.device.operation.CNMLUpdateOperation;

public abstract class DeviceInfo implements CNMLUpdateOperation.UpdateOperationListener, CNMLObserveDeviceStatusOperation.ObserveReceiver {
    @NonNull
    public final HashMap<String, String> mMap = new HashMap<>();
    @Nullable
    public ScanReceiver mAdditionalUpdateForScanReceiver;

    /**
     * Marker interface with no methods; it is only stored by setAdditionalUpdateForScanReceiver.
     */
    public static interface ScanReceiver
    {
    }

    @Nullable
    public UpdateReceiver mUpdateReceiver;

    public static interface UpdateReceiver
    {
        void updateFinishNotify(@NonNull DeviceInfo deviceInfo, int result);
    }

    @Nullable
    public ObserveReceiver mObserveReceiver;

    @Nullable
    public PrintReceiver mAdditionalUpdateForPrintReceiver;

    @Nullable
    public Future<?> mObserveFuture;
    @Nullable
    public Future<?> mUpdateFuture;
    /**
     * Raw status word from the device; -1 means no usable status, which the printer, scanner and
     * fax getters report as 2.
     */
    public long mConnection = -1L;
    @NonNull
    public final HashMap<String, String> mSuppliesNameMap = new HashMap<>();
    @NonNull
    public final HashMap<String, String> mSuppliesLevelMap = new HashMap<>();
    /**
     * 9 is the starting value and also what an unparseable PrintableStatus resets it to.
     */
    public int mObservedPrintableStatus = 9;
    public boolean mObserveDeviceStatusEnabled;
    /**
     * Identity key compared by equals; it is -1 until initHashCode runs, so instances built by the
     * no-argument constructor or from a null map keep -1.
     */
    public int mHash = -1;

    public static interface ObserveReceiver {
        void onObserveStatus(@NonNull DeviceInfo deviceInfo, int printerStatus, int scannerStatus, int faxStatus);

        void onObserveStatusChanged(@NonNull DeviceInfo deviceInfo, int printerStatus, int scannerStatus, int faxStatus);
    }

    public static interface PrintReceiver {
        void onPrintUpdated(@NonNull DeviceInfo deviceInfo, int resultCode);
    }

    public DeviceInfo(@Nullable String device, @Nullable String mac) {
        this(device, mac, null);
    }

    /**
     * Copies every entry of the given map; a null map returns before initHashCode, so mHash stays
     * -1.
     */
    public DeviceInfo(@Nullable HashMap<String, String> hashMap) {
        if (hashMap == null) {
            return;
        }
        for (String key : hashMap.keySet()) {
            this.mMap.put(key, hashMap.get(key));
        }
        initHashCode();
    }

    /**
     * The address is stored even when null, while a null MAC or name is left out of the map.
     */
    public DeviceInfo(@Nullable String device, @Nullable String mac, @Nullable String name) {
        this.mMap.put("Address", device);
        if (mac != null) {
            this.mMap.put("MACAddress", mac);
        }
        if (name != null) {
            this.mMap.put("ModelName", name);
        }
        initHashCode();
    }

    public DeviceInfo() {
    }

    /**
     * Picks the first non-empty value among MACAddress, IPAddress, IPv6Address and Address and
     * uses its String hash. A value whose hash is 0 also falls through to the next key, and with
     * none found mHash ends as 0. For example, a device with only Address set takes that string's
     * hash.
     */
    private void initHashCode()
    {
        this.mHash = 0;

        String v = this.mMap.get("MACAddress");
        if ((v != null) && (v.length() > 0))
            this.mHash = v.hashCode();

        if (this.mHash == 0) {
            v = this.mMap.get("IPAddress");
            if ((v != null) && (v.length() > 0))
                this.mHash = v.hashCode();
        }

        if (this.mHash == 0) {
            v = this.mMap.get("IPv6Address");
            if ((v != null) && (v.length() > 0))
                this.mHash = v.hashCode();
        }

        if (this.mHash == 0) {
            v = this.mMap.get("Address");
            if ((v != null) && (v.length() > 0))
                this.mHash = v.hashCode();
        }
    }

    @Override
    public void observeOperationFinishNotify(@NonNull CNMLObserveDeviceStatusOperation operation, long res, int status) {
        // A non-zero status discards the reported value, so the getters see -1 and report 2.
        if (status != 0) {
            res = -1;
        }
        this.mConnection = res;
        // Synchronising on this pairs with setObserveReceiver, so a receiver swap cannot fall
        // between the null check and the call.
        synchronized (this) {
            if (this.mObserveReceiver != null) {
                this.mObserveReceiver.onObserveStatus(this, getPrinterStatus(), getScannerStatus(), getFaxStatus());
            }
        }
        // Clearing the future marks the observation finished, so startObserveDeviceStatus will
        // accept a new start.
        this.mObserveFuture = null;
    }

    @Override
    public void observeOperationNotify(@NonNull CNMLObserveDeviceStatusOperation operation, long res, int status) {
        if (status != 0) {
            res = -1;
        }
        // Intermediate notifications reach the receiver only when the status word differs from the
        // stored one; repeated values are dropped.
        if (this.mConnection != res) {
            this.mConnection = res;
            synchronized (this) {
                if (this.mObserveReceiver != null) {
                    this.mObserveReceiver.onObserveStatusChanged(this, getPrinterStatus(), getScannerStatus(), getFaxStatus());
                }
            }
        }
    }

    @Override
    public void updateOperationFinishNotify(@Nullable CNMLUpdateOperation operation, @Nullable HashMap<String, String> hashMap, int status) {
        if (hashMap != null) {
            // The four colour keys for names and for levels are routed to their own maps instead
            // of mMap.
            List<String> suppliesNameKeys = Arrays.asList("SuppliesNameBlack", "SuppliesNameCyan", "SuppliesNameMagenta", "SuppliesNameYellow");
            List<String> suppliesLevelKeys = Arrays.asList("SuppliesLevelBlack", "SuppliesLevelCyan", "SuppliesLevelMagenta", "SuppliesLevelYellow");
            for (String key : hashMap.keySet()) {
                String value = hashMap.get(key);
                if ("MFPStatusCode".equals(key)) {
                    try {
                        // A value that does not parse leaves the previous status word in place.
                        this.mConnection = Long.parseLong(value);
                    }
                    catch (NumberFormatException e) {
                    }
                }
                else if (suppliesNameKeys.contains(key)) {
                    this.mSuppliesNameMap.put(key, value);
                }
                else if (suppliesLevelKeys.contains(key)) {
                    this.mSuppliesLevelMap.put(key, value);
                }
                else if ("PrintableStatus".equals(key)) {
                    try {
                        this.mObservedPrintableStatus = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        this.mObservedPrintableStatus = 9;
                    }
                }
                else if ("IPv6Address".equals(key)) {
                    if (value != null) {
                        // The address setters drop the other family's key, so if both IPAddress
                        // and IPv6Address arrive, whichever the HashMap iterates last is the one
                        // kept; null values are skipped.
                        setIpv6Address(value);
                    }
                }
                else if ("IPAddress".equals(key)) {
                    if (value != null) {
                        setIpAddress(value);
                    }
                }
                else {
                    // Remaining keys go into mMap, except that dataUpdate ignores null keys and
                    // values.
                    dataUpdate(key, value);
                }
            }
            // Identity is recomputed because the address keys may have changed.
            initHashCode();
        }

        // The receiver is told of the finish even when no map came back, and the operation's
        // status is passed through unchanged.
        synchronized (this) {
            if (mUpdateReceiver != null)
                mUpdateReceiver.updateFinishNotify(this, status);
        }

        // Clearing the future lets update() submit a new operation.
        this.mUpdateFuture = null;
    }

    public void dataUpdate(@Nullable String key, @Nullable String value) {
        if (key != null && value != null) {
            mMap.put(key, value);
        }
    }

    @Override
    public int hashCode() {
       return  this.mHash;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Equality depends only on mHash, so two objects match whenever their chosen address
        // strings hash alike, and objects whose initHashCode found no address all hold 0 and
        // compare equal.
        return (o != null) && (o instanceof DeviceInfo) && (this.mHash == ((DeviceInfo) o).mHash);
    }

    @Nullable
    public String getAddress() {
        return this.mMap.get("Address");
    }

    @Nullable
    public String getMacAddress() {
        return this.mMap.get("MACAddress");
    }

    @Nullable
    public String getIpAddress() {
        return this.mMap.get("IPAddress");
    }

    @Nullable
    public String getIpv6Address() {
        return this.mMap.get("IPv6Address");
    }

    @Nullable
    public String getEngine() {
        return this.mMap.get("Engine");
    }

    public int getFirmMainVersion()
    {
        return AppHelper.parseIntOrDefault(this.mMap.get("FirmMainVersion"), 0);
    }

    @Nullable
    public String getFirmMainName()
    {
        return this.mMap.get("FirmMainName");
    }

    public int getFirmControllerPlatformVersion()
    {
        return AppHelper.parseIntOrDefault(this.mMap.get("FirmControllerPlatformVersion"), 0);
    }

    @Nullable
    public String getFirmControllerPlatformName()
    {
        return this.mMap.get("FirmControllerPlatformName");
    }

    public int getPlatformId()
    {
        return AppHelper.parseIntOrDefault(this.mMap.get("PlatformId"), 0);
    }

    public int getPlatformIdVersion()
    {
        return AppHelper.parseIntOrDefault(this.mMap.get("PlatformIdVersion"), 0);
    }

    @Nullable
    public String getModelName() {
        return this.mMap.get("ModelName");
    }

    @Nullable
    public String getCustomName() {
        return this.mMap.get("CustomName");
    }

    @Nullable
    public String getLPRQueueName()
    {
        return this.mMap.get("LPRQueueName");
    }

    @Nullable
    public String getFunctionType() {
        return this.mMap.get("FunctionType");
    }

    @Nullable
    public String getDeviceName() {
        String s = this.mMap.get("DeviceName");
        // An empty or missing DeviceName falls back to the model name, which may itself be null.
        String result = (s == null) || (s.length() == 0) ? getModelName() : s;

        return result;
    }

    @Nullable
    public String getDeviceType() {
        return this.mMap.get("DeviceType");
    }

    public long getDeviceStatus()
    {
        return this.mConnection;
    }

    public int getPrinterStatus()
    {
        // -1 yields 2; otherwise the result is 1 when any bit of mask 0xE400 is set and 0 when
        // none is. For example, 0x400 gives 1 and 0x1 gives 0.
        return (this.mConnection == -1L) ? 2 : (this.mConnection & 0xE400L) != 0L ? 1 : 0;
    }

    public int getFaxStatus() {
        // Same three-way result as getPrinterStatus, tested against mask 0xC00000; for example,
        // 0x400000 gives 1.
        return (this.mConnection == -1L) ? 2 : (this.mConnection & 0xC00000) != 0L ? 1 : 0;
    }

    public int getScannerStatus() {
        // The literal 0xE0000000 is a negative int and widens to long with sign extension, so any
        // set bit from 29 up to 63 gives 1; for example, 0x100000000L gives 1.
        return (this.mConnection == -1L) ? 2 : (this.mConnection & 0xE0000000) != 0L ? 1 : 0;
    }

    public int getSuppliesLevelBlack() {
        // A missing or unparseable level becomes -1, and the other three colour level getters
        // follow the same rule.
        return AppHelper.parseIntOrDefault(this.mSuppliesLevelMap.get("SuppliesLevelBlack"), -1);
    }

    public int getSuppliesLevelCyan() {
        return AppHelper.parseIntOrDefault(this.mSuppliesLevelMap.get("SuppliesLevelCyan"), -1);
    }

    public int getSuppliesLevelMagenta() {
        return AppHelper.parseIntOrDefault(this.mSuppliesLevelMap.get("SuppliesLevelMagenta"), -1);
    }

    public int getSuppliesLevelYellow() {
        return AppHelper.parseIntOrDefault(this.mSuppliesLevelMap.get("SuppliesLevelYellow"), -1);
    }

    @Nullable
    public String getSuppliesNameBlack() {
        return this.mSuppliesNameMap.get("SuppliesNameBlack");
    }

    @Nullable
    public String getSuppliesNameCyan() {
        return this.mSuppliesNameMap.get("SuppliesNameCyan");
    }

    @Nullable
    public String getSuppliesNameMagenta() {
        return this.mSuppliesNameMap.get("SuppliesNameMagenta");
    }

    @Nullable
    public String getSuppliesNameYellow() {
        return this.mSuppliesNameMap.get("SuppliesNameYellow");
    }

    @Nullable
    public String getMeapAppletType() {
        return this.mMap.get("MeapAppletType");
    }

    @Nullable
    public String getMeapAppletStatusType() {
        return this.mMap.get("MeapCMSAppletStatusKey");
    }

    @Nullable
    public String getScanSupportType() {
        return this.mMap.get("ScanSupportType");
    }

    @Nullable
    public String getWebDAVScanSupportType() {
        return this.mMap.get("WebDAVScanSupportType");
    }

    @Nullable
    public String getWSDScanSupportType() {
        return this.mMap.get("WSDScanSupportType");
    }

    @Nullable
    public String getUserAuthenticationSupportType() {
        String result = this.mMap.get("UserAuthenticationSupportType");
        // A missing entry is reported as "0".
        if (result == null) {
            ResultCodes.getDefaultCode();
            return "0";
        }
        return result;
    }

    @Nullable
    public String getPrintPort() {
        String result = this.mMap.get("PrintPort");
        // A missing entry, including one stored as null through setPrintPort, is reported as "0".
        if (result == null) {
             return "0";
        }
        return result;
    }

    @NonNull
    public HashMap<String, String> getMap() {
        return this.mMap;
    }

    @NonNull
    public IpVersion getAddressFamily() {
        // A known IPv4 address takes priority, followed by a known IPv6 address.
        if (getIpAddress() == null) {
            if (getIpv6Address() != null) {
                return IpVersion.IPV6;
            }
            // Without a known address, the configured search scope decides the family.
            int ordinal = SnmpManager.scope.ordinal();
            // With no address known, scope ordinal 1 falls through to IPV4, ordinal 2 gives IPV6,
            // and any other ordinal gives UNSPECIFIED.
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return IpVersion.UNSPECIFIED;
                }
                return IpVersion.IPV6;
            }
        }
        return IpVersion.IPV4;
    }

    /**
     * The additional print and scan hooks in this class report no support: starts return 1,
     * timestamps are 0 and availability is false. update() passes the print availability to the
     * update operation.
     */
    public void cancelAdditionalUpdateForPrint() {
    }

    public int additionalUpdateForPrint() {
        return 1;
    }

    public long getAdditionalUpdateTimestampForPrint() {
        return 0L;
    }

    public boolean isAvailableAdditionalUpdateForPrint() {
        return false;
    }

    public void cancelAdditionalUpdateForScan() {
    }

    public int additionalUpdateForScan() {
        return 1;
    }

    public long getAdditionalUpdateTimestampForScan() {
        return 0L;
    }

    public boolean isAvailableAdditionalUpdateForScan() {
        return false;
    }

    /**
     * Passed to CNMLUpdateOperation by update(); false in this class.
     */
    public boolean canGetWebDAVInfo() {
        return false;
    }

    public void cancelUpdate() {
        // cancel(true) may interrupt the running task; the field is cleared either way so a new
        // update can be started.
        Future<?> task = this.mUpdateFuture;
        if ((task != null) && (!task.isCancelled())) {
            task.cancel(true);
        }
        this.mUpdateFuture = null;
    }

    public void setUpdateReceiver(@Nullable UpdateReceiver updateReceiver) {
        synchronized (this) {
            this.mUpdateReceiver = updateReceiver;
        }
    }

    public void setCustomName(@Nullable String name) {
        this.mMap.put("CustomName", name);
    }

    public void setLPRQueueName(@Nullable String lprQueueName)
    {
        this.mMap.put("LPRQueueName", lprQueueName);
    }

    public void setPrintPort(@Nullable String printPort) {
        this.mMap.put("PrintPort", printPort);
    }

    public void setAddress(@Nullable String device) {
        // Null or empty input is ignored, which keeps the previous address.
        if (device != null && device.length() > 0) {
            this.mMap.put("Address", device);
        }
    }

    /**
     * Storing an IPv4 address removes any IPv6 entry, so at most one family is held through these
     * setters; getAddressFamily and initHashCode depend on which one remains.
     */
    public void setIpAddress(@Nullable String ip) {
        if (ip != null && ip.length() > 0) {
            this.mMap.put("IPAddress", ip);
            this.mMap.remove("IPv6Address");
        }
    }

    /**
     * Mirror of setIpAddress: here the IPv4 entry is removed.
     */
    public void setIpv6Address(@Nullable String ip) {
        if (ip != null && ip.length() > 0) {
            this.mMap.put("IPv6Address", ip);
            this.mMap.remove("IPAddress");
        }
    }

    public boolean isObserveDeviceStatusEnabled() {
        return mObserveDeviceStatusEnabled;
    }

    public void setObserveReceiver(@Nullable ObserveReceiver observeReceiver) {
        synchronized (this) {
            this.mObserveReceiver = observeReceiver;
        }
    }

    public void setAdditionalUpdateForPrintReceiver(@Nullable PrintReceiver printReceiver) {
        this.mAdditionalUpdateForPrintReceiver = printReceiver;
    }

    public void setAdditionalUpdateForScanReceiver(@Nullable ScanReceiver scanReceiver) {
        this.mAdditionalUpdateForScanReceiver = scanReceiver;
    }

    public void setUseByteCountType(@Nullable String useByteCountType) {
        this.mMap.put("UseByteCountType", useByteCountType);
    }

    public void setUsePDFDirectPrintType(@Nullable String usePDFDirectPrintType) {
        this.mMap.put("UsePDFDirectPrintType", usePDFDirectPrintType);
    }

    public boolean isPrintSupport() {
        return "1".equals(this.mMap.get("PrintSupportType"));
    }

    public boolean isUseByteCount() {
        String useByteCountType = this.mMap.get("UseByteCountType");
        // An unset value counts as "0", so byte counting is off by default.
        if (useByteCountType == null) {
            useByteCountType = "0";
        }
        return "1".equals(useByteCountType);
    }

    public boolean isUsePDFDirectPrint() {
        String usePDFDirectPrintType = this.mMap.get("UsePDFDirectPrintType");
        // Without an explicit choice, PDF direct printing follows whether the device reports
        // PDFDirectSupportType as "1".
        if (usePDFDirectPrintType == null) {
            usePDFDirectPrintType = isPDFDirectSupport() ? "1" : "0";
        }
        return "1".equals(usePDFDirectPrintType);
    }

    public boolean isPDFDirectSupport() {
        return "1".equals(this.mMap.get("PDFDirectSupportType"));
    }

    public boolean isWebDAVScanSupport() {
        return "1".equals(this.mMap.get("WebDAVScanSupportType"));
    }

    public boolean isManuallyRegister() {
        return "1".equals(this.mMap.get("IsAnyplacePrint"));
    }

    public boolean isColor() {
        return "1".equals(this.mMap.get("IsColor"));
    }

    public boolean isEFI() {
        return "1".equals(this.mMap.get("IsEFI"));
    }

    public boolean isBDLSupport()
    {
        return "1".equals(this.mMap.get("BDLSupportType"));
    }

    public boolean isBDLJpegSupport()
    {
        return "1".equals(this.mMap.get("BDLJPEGSupportType"));
    }

    public boolean isBDLImageSupport() {
        return "1".equals(this.mMap.get("BDLImageSupportType"));
    }

    public boolean isDocumentFeederSupport()
    {
        return "1".equals(this.mMap.get("DocumentFeederSupportType"));
    }

    public void stopObserveDeviceStatus() {
        // cancel(true) may interrupt the running observation; the field is cleared either way so
        // startObserveDeviceStatus can restart.
        Future task = this.mObserveFuture;
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        this.mObserveFuture = null;
    }

    /**
     * Returns 0 once an observation task is submitted. It returns 1 when one is already running,
     * the SNMP settings fail the check, or the executor rejects the task or returns no future.
     * Results arrive through observeOperationNotify and observeOperationFinishNotify.
     */
    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"})
    public int startObserveDeviceStatus(long timeout, boolean useKeepAlive) {
        // Only an observation that is still running blocks a restart.
        if (this.mObserveFuture != null && !this.mObserveFuture.isCancelled() && !this.mObserveFuture.isDone()) {
            return 1;
        }
        SearchSettings session = SnmpManager.createSessionConfig();
        if (!CNMLNetwork.isCheckSnmpSetting(session)) {
            return 1;
        }
        // The address, MAC and address family are read when the operation is built, and the
        // operation keeps those values.
        CNMLObserveDeviceStatusOperation operation = new CNMLObserveDeviceStatusOperation(getAddress(), getMacAddress(), timeout, useKeepAlive, getAddressFamily(), session);
        operation.setReceiver(this);
        try {
            this.mObserveFuture = TaskExecutor.submit("DeviceObserve", operation);
            return this.mObserveFuture != null ? 0 : 1;
        } catch (RejectedExecutionException e) {
            Log2.printTrace(e);
            this.mObserveFuture = null;
            return 1;
        }
    }

    /**
     * Returns 0 when an update was submitted, is already running, or was answered at once for a
     * manually registered device. A null or empty key list, a failed SNMP check or a rejected
     * submission gives 1.
     */
    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"})
    public int update(@Nullable List<String> keys) {
        SearchSettings session = SnmpManager.createSessionConfig();
        if (keys != null) {
            if (keys.size() == 0) {
                return 1;
            }
            // Manually registered devices skip the network: the finish callback runs on the
            // caller's thread with no map and status 0, so the receiver is notified before update
            // returns.
            if (isManuallyRegister()) {
                updateOperationFinishNotify(null, null, 0);
                return 0;
            }
            // An update that is still running counts as started.
            if (this.mUpdateFuture != null && !this.mUpdateFuture.isCancelled() && !this.mUpdateFuture.isDone()) {
                return 0;
            }
            if (CNMLNetwork.isCheckSnmpSetting(session)) {
                // The address, MAC and model name are read straight from mMap and passed with the
                // key list the operation should fetch.
                CNMLUpdateOperation operation = new CNMLUpdateOperation(this.mMap.get("Address"), this.mMap.get("MACAddress"), this.mMap.get("ModelName"), isAvailableAdditionalUpdateForPrint(), canGetWebDAVInfo(), keys, getAddressFamily(), session);
                operation.setReceiver(this);
                try {
                    this.mUpdateFuture = TaskExecutor.submit("DeviceUpdate", operation);
                    return this.mUpdateFuture != null ? 0 : 1;
                } catch (RejectedExecutionException e) {
                    Log2.printTrace(e);
                    this.mUpdateFuture = null;
                    return 1;
                }
            }
        }
        return 1;
    }
}
