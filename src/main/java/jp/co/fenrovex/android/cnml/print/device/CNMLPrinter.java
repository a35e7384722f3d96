/*
 * Represents one printer on top of DeviceInfo and runs its long-running work on TaskExecutor:
 * print jobs, device-option updates, user-authentication checks, printable-status observation and
 * print-image decoding. Each request builds an operation, registers this printer as its receiver
 * and keeps the returned Future so a later call can cancel it; the operation's finish callbacks
 * then pass results on to whichever receiver the caller registered. The print-event and
 * print-image receivers are static weak references, so they are shared by every instance, and
 * terminate clears them. The family name is found by a PPD matching lookup, and a device-specific
 * fallback key is used when the first lookup misses.
 */
package jp.co.fenrovex.android.cnml.print.device;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.snmp.SnmpManager;
import app.storage.LocaleCharset;
import app.storage.StorageDirs;
import app.config.BdlJpegResendUniDiDeviceListHolder;
import app.config.PlistParser;
import app.config.PpdMatchingLookup;
import app.task.TaskExecutor;
import app.log.Log2;
import app.device.DeviceInfo;
import app.device.SearchSettings;
import app.device.ValueLookup;
import app.bitmap.BitmapDecoder;
import app.bitmap.BitmapResult;
import app.bitmap.callback.holder.RequestHolder;
import app.bitmap.task.DecodeTask;
import app.print.layout.image.PrintLayoutImageCreator;
import app.print.layout.image.listener.ImageCreatorNotifier;
import app.printer.support.PrinterDataSource;
import app.printer.support.PrinterPrefsHolder;
import app.printer.support.job.AuthParamKey;
import app.printer.support.job.DeviceOptionKey;
import app.printer.support.job.JobType;
import app.printer.support.settings.values.NormalMinValues;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.print.device.notify.CNMLPrintNotify;
import jp.co.fenrovex.android.cnml.print.device.operation.CNMLObservePrintableStatusOperation;
import jp.co.fenrovex.android.cnml.print.device.operation.CNMLPrintCheckUserAuthenticationInfoOperation;
import jp.co.fenrovex.android.cnml.print.device.operation.CNMLPrintOperation;
import jp.co.fenrovex.android.cnml.print.device.operation.CNMLPrintUpdateDeviceOptionOperation;

/**
 * Printer Class
 */
public class CNMLPrinter extends DeviceInfo
        implements ImageCreatorNotifier.PrintImageCreatorListener,
        CNMLPrintUpdateDeviceOptionOperation.UpdateDeviceOptionReceiver,
        CNMLPrintCheckUserAuthenticationInfoOperation.CheckUserAuthenticationInfoOperationReceiver,
        CNMLObservePrintableStatusOperation.ObservePrintableStatusReceiver {

    /** receiver for print. */
    @Nullable
    public static WeakReference<PrintReceiver>             printReceiver               = null;

    /** receiver for print Bitmap. */
    @Nullable
    public static WeakReference<PrintImageRequestReceiver> printImageRequestReceiver   = null;

    /**
     * Receiver told the result of checkUserAuthenticationInfo; unlike the static receivers it is
     * held strongly and belongs to this instance.
     */
    @Nullable
    public CheckUserAuthenticationInfoReceiver             mCheckUserAuthenticationInfoReceiver;

    /**
     * Future of the most recent authentication check, kept so that a new check can cancel one
     * still pending.
     */
    @Nullable
    public Future<?>                                       mCheckUserAuthenticationInfoFuture = null;

    /**
     * Read and written only inside synchronized (this), so swapping the receiver cannot interleave
     * with a status notification.
     */
    @Nullable
    public ObservePrintableStatusReceiver                  mObservePrintableStatusReceiver = null;

    /**
     * While this is non-null and not cancelled, startObservePrintableStatus refuses to start
     * another observation; it is cleared by stop and by the finish callback.
     */
    @Nullable
    public Future<?>                                       mObservePrintableStatusFuture = null;
    /**
     * Future of the submitted print operation; cancelPrint cancels it after the native cancel.
     */
    @Nullable
    public Future<?>                                       mPrintFuture = null;

    /**
     * Future of the running device-option update; each additionalUpdateForPrint cancels it before
     * replacing it.
     */
    @Nullable
    public Future<?>                                       mUpdateDeviceOptionFuture = null;

    /**
     * Library load.
     */
    static {
        // Runs once when the class is initialised, before any instance exists, and links the
        // native library behind the two native methods; if loading fails, an UnsatisfiedLinkError
        // makes the class unusable.
        System.loadLibrary("mprint");
    }

    /**
     * Constructor.
     */
    public CNMLPrinter() {
        super();
    }

    /**
     * Constructor.
     *
     * @param map Printer parameter map
     */
    public CNMLPrinter(@Nullable HashMap<String, String> map) {
        // The parameter map goes unchanged to DeviceInfo, which owns the key/value data that the
        // getters below read.
        super(map);
    }

    /**
     * Print receiver.
     */
    public interface PrintReceiver {
        /**
         * Notified when print error.
         *
         * @param jobId Sender JobID
         * @param errorId Error ID
         */
        void onPrintError(int jobId, @Nullable String errorId);
        /**
         * Notified when printer state change.
         *
         * @param jobId Sender JobID
         */
        void onPrinterStateChanged(int jobId);
        /**
         * Notified when job start.
         *
         * @param jobId Sender JobID
         */
        void onJobStarted(int jobId);
        /**
         * Notified when page start.
         *
         * @param jobId Sender JobID
         */
        void onPageStarted(int jobId);
        /**
         * Notified when page completed.
         *
         * @param jobId Sender JobID
         */
        void onPageCompleted(int jobId);
        /**
         * Notified when job finished.
         *
         * @param jobId Sender JobID
         */
        void onJobFinished(int jobId);
        /**
         * Notified when job cancelled.
         *
         * @param jobId Sender JobID
         */
        void onJobCancelled(int jobId);
        /**
         * Notified when print terminated.
         */
        void onPrintTerminated();
    }

    /**
     * Observe Printable Status Receiver.
     */
    public interface ObservePrintableStatusReceiver {
        /**
         * observe printable status finish notify.
         *
         * @param sender Sender device
         * @param status status
         */
        void notifyStatusFinished(@NonNull CNMLPrinter sender, int status);
        /**
         * observe printable status changed notify.
         *
         * @param sender Sender device
         * @param status status
         */
        void notifyStatusChanged(@NonNull CNMLPrinter sender, int status);
    }

    /**
     * Register receiver for print.
     *
     * @param receiver PrintReceiver
     */
    public void setPrintReceiver(@Nullable PrintReceiver receiver) {
        // The receiver is static, so registering it on one printer replaces any receiver set
        // through another printer, and this printer becomes the device CNMLPrintNotify reports to;
        // the weak reference lets the receiver be collected without being unregistered.
        if (receiver != null) {
            printReceiver = new WeakReference<>(receiver);
            CNMLPrintNotify.setPrintingDevice(this);
        } else {
            // Passing null clears both the receiver and the printing device that CNMLPrintNotify
            // routes events to.
            printReceiver = null;
            CNMLPrintNotify.setPrintingDevice(null);
        }
    }

    /**
     * Requests printimage to execute.
     *
     * @param param Parameter map for create bitmap
     * @param setting Setting values
     * @return Bitmap result
     */
    @Nullable
    public BitmapResult requestPrintImage(@Nullable SparseArray<Object> param,
                                   @Nullable ValueLookup setting) {
        // Stays null unless a cached bitmap is found; a null return with non-null param means the
        // image will arrive later through printImageCreatorNotify.
        BitmapResult result = null;
        if (param != null) {
            // Installs a PrintLayoutImageCreator as the shared decoder when none is set yet; the
            // log line records the decoder state before that assignment.
            if (!(BitmapDecoder.instance != null)) {
                PrintLayoutImageCreator creator = new PrintLayoutImageCreator();
                Log2.logStaticCall(0, BitmapDecoder.class, "getInstance()",
                        "instance = " + (BitmapDecoder.instance != null ? BitmapDecoder.instance.getClass().getSimpleName() : "null")
                                + ", defaultInstance = " + PrintLayoutImageCreator.class.getSimpleName());
                // The instance is checked again before assigning, so a decoder set in the meantime
                // is not replaced.
                if (BitmapDecoder.instance == null) {
                    BitmapDecoder.instance = creator;
                }
            }
            // The notifier is a singleton, so the printer that last called this method receives
            // every later decode notification.
            ImageCreatorNotifier notifier = ImageCreatorNotifier.INSTANCE;
            notifier.listener = this;
            if (setting != null) {
                // The page size is PageSize followed by a suffix derived from MarginType; for
                // example a PageSize of "A4" with a suffix "X" becomes "A4X".
                String pageSize = setting.getValue("PageSize");
                PrintLayoutImageCreator.setPageSize(
                        pageSize + NormalMinValues.getQualitySuffix(setting.getValue("MarginType")));
                String orientation = setting.getValue("PageOrientation");
                // A null orientation leaves the previously set orientation in place, and an equal
                // value causes no write.
                if ((orientation != null) && (!orientation.equals(PrintLayoutImageCreator.orientation))) {
                    PrintLayoutImageCreator.orientation = orientation;
                }
            }
            // Falls back to a plain BitmapDecoder and stores it as the shared instance if the
            // instance is still null at this point.
            BitmapDecoder decoder = BitmapDecoder.instance;
            if (!(decoder != null)) {
                decoder = new BitmapDecoder();
                BitmapDecoder.instance = decoder;
            }
            // A cache hit needs both a key and a loaded bitmap; the bitmap is then returned
            // directly and no decode task is submitted.
            if (decoder.isSupported(param, 2)) {
                String cacheKey = decoder.createCacheKey(param, 2);
                Bitmap bitmap = null;
                if (cacheKey != null) {
                    bitmap = decoder.loadCachedBitmap(cacheKey, 2);
                }
                if ((cacheKey != null) && (bitmap != null)) {
                    result = new BitmapResult();
                    result.bitmap = bitmap;
                }
            }
            // On a miss or an unsupported request, decoding runs as a background task whose
            // completion goes through the notifier to printImageCreatorNotify and then to
            // printImageRequestReceiver.
            if (result == null) {
                DecodeTask task = new DecodeTask(notifier, param, 2);
                task.listener = notifier;
                TaskExecutor.submit("PrintImage", task);
            }
        }
        return result;
    }

    /**
     * Print Image Request Receiver.
     */
    public interface PrintImageRequestReceiver {
        /**
         * Notified when get bitmap.
         *
         * @param creator Sender device
         * @param request Parameter map for create bitmap
         * @param result Bitmap result
         * @param status Notification status
         */
        void onPrintImageRequested(@NonNull CNMLPrinter creator,
                                   @Nullable SparseArray<Object> request,
                                   @Nullable BitmapResult result, int status);
    }

    /**
     * Register receiver for create bitmap.
     *
     * @param receiver PrintImageRequestReceiver
     */
    public void setPrintImageRequestReceiver(
            @Nullable PrintImageRequestReceiver receiver) {
        // Static like printReceiver, so the most recent registration made through any printer
        // wins.
        if (receiver != null) {
            printImageRequestReceiver = new WeakReference<>(receiver);
        } else {
            printImageRequestReceiver = null;
        }
    }

    /**
     * Check user authentication info receiver.
     */
    public interface CheckUserAuthenticationInfoReceiver {
        /**
         * Notified when the user authentication check finished.
         *
         * @param sender Sender device
         * @param resultCode Result
         */
        void notifyResult(@NonNull CNMLPrinter sender, int resultCode);
    }

    /**
     * Register receiver for check user authentication.
     *
     * @param receiver CheckUserAuthenticationInfoReceiver
     */
    public void setCheckUserAuthenticationInfoReceiver(@Nullable CheckUserAuthenticationInfoReceiver receiver) {
        // Stored directly rather than as a weak reference, so the printer keeps the receiver alive
        // until it is replaced or set to null.
        mCheckUserAuthenticationInfoReceiver = receiver;
    }

    /**
     * Terminate Print.
     */
    public static void terminate() {
        // Clears every static hook and the notifier listener so no further print or image
        // callbacks reach any printer; futures that are already running are not cancelled here.
        printReceiver = null;
        CNMLPrintNotify.setPrintingDevice(null);
        printImageRequestReceiver = null;
        ImageCreatorNotifier.INSTANCE.listener = null;
    }

    /**
     * Get CUPS queue name.
     *
     * @return MAC address without colons, or the address if there is no MAC address
     */
    @Nullable
    public String getCupsQueueName() {
        // Colons are stripped from the MAC address, for example "AA:BB:CC" becomes "AABBCC"; a
        // null or empty MAC address falls back to getAddress, which may itself return null.
        String cups = getMacAddress();
        if ((cups != null) && (cups.length() > 0)) {
            cups = cups.replaceAll(":", "");
        } else {
            cups = getAddress();
        }

        return cups;
    }
    /**
     * Create parameters for the device option update.
     *
     * @return parameter map
     */
    @NonNull
    public HashMap<DeviceOptionKey, Object> getDeviceOptionParams() {

        // Built fresh on each call, so getFamilyName runs its PPD lookups every time;
        // additionalUpdateForPrint passes this map to the update operation.
        HashMap<DeviceOptionKey, Object> params = new HashMap<>();
        params.put(DeviceOptionKey.ADDRESS, getAddress());
        params.put(DeviceOptionKey.CUPS_QUEUE_NAME, getCupsQueueName());
        params.put(DeviceOptionKey.FAMILY_NAME, getFamilyName());
        params.put(DeviceOptionKey.LANGUAGE_CODE, LocaleCharset.getId());
        params.put(DeviceOptionKey.ADDRESS_FAMILY, getAddressFamily());
        return params;
    }

    /**
     * Get Family Name matching key.
     *
     * @return Family Name matching key
     */
    @Nullable
    private String getFamilyNameMatchingKey() {
        // The model name is the default key. Manual registration overrides it with the
        // ANYPLACE_PRINT code, and BDL JPEG support picks one of three JPEG keys by engine and by
        // device-list membership.
        String familyName = getModelName();
        if (isManuallyRegister()) {
            familyName = JobType.ANYPLACE_PRINT.code;
        } else if (isBDLJpegSupport()) {
            String engine = getEngine();
            // Only engines "1" and "2" use the resend keys; any other engine, including null, gets
            // the plain BDL_JPEG key.
            if ("1".equals(engine)
                    || "2".equals(engine)) {
                boolean uni = false;
                String modelName = getModelName();

                // the device list is loaded once and cached
                if (BdlJpegResendUniDiDeviceListHolder.value == null) {
                    // If the asset is not an array node, the holder stays null and the load is
                    // tried again on the next call.
                    PlistParser.PlistNode plistNode = PlistParser.loadAsset("driver/plist/BDLJpegResendUniDiDeviceList.plist");
                    if (plistNode instanceof PlistParser.PlistArrayNode) {
                        BdlJpegResendUniDiDeviceListHolder.value = (PlistParser.PlistArrayNode) plistNode;
                    }
                }
                PlistParser.PlistArrayNode nodeArray = BdlJpegResendUniDiDeviceListHolder.value;
                // A model listed in the plist selects BDL_JPEG_RESEND; an unlisted model, a null
                // model name or an unavailable list selects BDL_JPEG_RESEND_BIDI.
                if ((nodeArray != null) && (modelName != null)
                        && (nodeArray.indexOfItem(modelName) >= 0)) {
                    uni = true;
                }
                if (uni) {
                    familyName = JobType.BDL_JPEG_RESEND.code;
                } else {
                    familyName = JobType.BDL_JPEG_RESEND_BIDI.code;
                }
            } else {
                familyName = JobType.BDL_JPEG.code;
            }
        }
        return familyName;
    }

    /**
     * Get family name.
     *
     * @return Family name
     */
    @Nullable
    public String getFamilyName() {
        // The primary key is tried first. Only on a miss is a vector key chosen, and the checks
        // run in order: device type "1", then engine "3", then platform id 101. A device with type
        // "1" and engine "3" therefore gets VECTOR_NCAIJ. The second lookup can still return null.
        String matchingKey = getFamilyNameMatchingKey();
        String familyName = PpdMatchingLookup.matchPpd(matchingKey);
        if (familyName == null) {
            if ("1".equals(getDeviceType())) {
                matchingKey = JobType.VECTOR_NCAIJ.code;
            } else if ("3".equals(getEngine())) {
                matchingKey = JobType.VECTOR_NCA.code;
            } else if (getPlatformId() == 101) {
                matchingKey = JobType.VECTOR_XPT2LITE.code;
            } else {
                matchingKey = JobType.VECTOR.code;
            }
            familyName = PpdMatchingLookup.matchPpd(matchingKey);
        }
        return familyName;
    }

    /**
     * get PDF Direct Family name.
     *
     * @return Direct Family name，null if not supported PDF Direct
     */
    @Nullable
    public String getPdfDirectFamilyName() {
        // Returns null whenever PDF Direct is unsupported; otherwise the matching key is
        // recomputed into a PDF Direct key.
        String pdfDirectFamilyName = null;
        String matchingKey = getFamilyNameMatchingKey();
        if (isPDFDirectSupport()) {

            // Only the BIDI resend key keeps a JPEG-based PDF Direct key; every other primary key
            // is replaced by the same device-type, engine, platform order used in getFamilyName.
            if (JobType.BDL_JPEG_RESEND_BIDI.code.equals(matchingKey)) {
                matchingKey = JobType.PDF_DIRECT_BDL_JPEG_RESEND.code;
            } else if ("1".equals(getDeviceType())) {
                matchingKey = JobType.PDF_DIRECT_NCAIJ.code;
            } else if ("3".equals(getEngine())) {
                matchingKey = JobType.PDF_DIRECT_NCA.code;
            } else if (getPlatformId() == 101) {
                matchingKey = JobType.PDF_DIRECT_XPT2LITE.code;
            } else {
                matchingKey = JobType.PDF_DIRECT.code;
            }
            pdfDirectFamilyName = PpdMatchingLookup.matchPpd(matchingKey);
        }
        return pdfDirectFamilyName;
    }

    /**
     * Get print feed direction.
     *
     * @return "1" when the printer feeds large paper
     */
    @Nullable
    public String getPrintFeedDirection() {
        // Raw map value, null when the printer map has no such entry.
        return mMap.get("PrintFeedDirection");
    }

    /**
     * get printable status.
     *
     * @return status
     */
    public int getPrintableStatus() {
        // Last value stored by the observe callbacks; 9 is stored whenever the operation reported
        // a non-zero result.
        return mObservedPrintableStatus;
    }

    /**
     * Check UseByteCount.
     *
     * @return availability
     */
    @Override
    public boolean isUseByteCount() {
        // When the map has no UseByteCountType entry, a manually registered printer defaults to
        // "1" (true) and any other printer to "0" (false); any value other than "1" yields false.
        boolean result = false;
        String byteCountType = mMap.get("UseByteCountType");
        if (byteCountType == null) {
            if (isManuallyRegister()) {
                byteCountType = "1";
            } else {
                byteCountType = "0";
            }
        }
        if ("1".equals(byteCountType)) {
            result = true;
        }
        return result;
    }

    /**
     * Check Pdf Direct support.
     *
     * @return availability
     */
    @Override
    public boolean isPDFDirectSupport() {
        boolean result = false;
        // Requires the base support flag and then either BDL support or a matching key that
        // resolves to BDL_JPEG_RESEND_BIDI.
        if (super.isPDFDirectSupport()) {
            if (isBDLSupport() || JobType.BDL_JPEG_RESEND_BIDI.code.equals(getFamilyNameMatchingKey())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Check UserAuthenticationInfo availability.
     *
     * @return availability
     */
    public boolean isAvailableCheckUserAuthenticationInfo() {
        // Only the exact value "2" enables the check; null or any other value disables it.
        return "2".equals(getUserAuthenticationSupportType());
    }

    /**
     * Check UserAuthenticationInfo.
     *
     * @param userName username
     * @param password password
     * @return result
     */
    public int checkUserAuthenticationInfo(@Nullable String userName, @Nullable String password) {
        // A null user name returns 1 without starting a check. A rejected submission also returns
        // 1, and in that case the receiver is never notified. Otherwise 0 is returned.
        if (userName == null) {
            return 1;
        }
        if (password == null) {
            // A missing password is sent as an empty string so the parameter map always holds a
            // password.
            password = "";
        }
        // A check still pending is cancelled first, so the stored future always refers to the
        // latest submission.
        cancelCheckUserAuthenticationInfo();
        CNMLPrintCheckUserAuthenticationInfoOperation operation
                = new CNMLPrintCheckUserAuthenticationInfoOperation(checkUserAuthenticationInfoParams(userName, password));
        // The operation reports back through checkUserAuthenticationInfoOperationFinishNotify,
        // which forwards the result to the registered receiver.
        operation.setReceiver(this);
        try {
            mCheckUserAuthenticationInfoFuture
                    = TaskExecutor.submit("CheckUserAuthenticationInfoOption", operation);
        } catch (RejectedExecutionException e) {
            mCheckUserAuthenticationInfoFuture = null;
            Log2.printTrace(e);
            return 1;
        }
        return 0;
    }

    /**
     * Cancel CheckUserAuthenticationInfo process.
     */
    private void cancelCheckUserAuthenticationInfo() {
        Future<?> future = mCheckUserAuthenticationInfoFuture;
        // Only a pending future is cancelled; cancel(true) also interrupts the task if it is
        // already running.
        if ((future != null) && (!future.isCancelled()) && (!future.isDone())) {
            future.cancel(true);
        }
    }

    @Override
    public void checkUserAuthenticationInfoOperationFinishNotify(@NonNull CNMLPrintCheckUserAuthenticationInfoOperation operation,
                                                                 int resultCode) {
        // The result code is forwarded unchanged; with no receiver registered, the result is only
        // logged.
        Log2.logCall(Log.VERBOSE, this, "checkUserAuthenticationInfoOperationFinishNotify", "resultCode = " + resultCode);
        CheckUserAuthenticationInfoReceiver receiver = mCheckUserAuthenticationInfoReceiver;
        if (receiver != null) {
            receiver.notifyResult(this, resultCode);
        }
    }

    /**
     * create checkUserAuthenticationInfo params.
     */
    @NonNull
    private HashMap<AuthParamKey, Object> checkUserAuthenticationInfoParams(@NonNull String userName, @NonNull String password) {
        // Holds the same address, queue, family and language entries as the device-option map,
        // plus the credentials and without the address family.
        HashMap<AuthParamKey, Object> params = new HashMap<>();
        params.put(AuthParamKey.ADDRESS, getAddress());
        params.put(AuthParamKey.CUPS_QUEUE_NAME, getCupsQueueName());
        params.put(AuthParamKey.FAMILY_NAME, getFamilyName());
        params.put(AuthParamKey.LANGUAGE_CODE, LocaleCharset.getId());
        params.put(AuthParamKey.USER_NAME, userName);
        params.put(AuthParamKey.PASSWORD, password);
        return params;
    }

    /**
     * Check if AdditionalUpdateForPrint is available.
     *
     * @return available
     */
    @Override
    public boolean isAvailableAdditionalUpdateForPrint() {
        // The family name, which may be null when both PPD lookups miss, is passed straight to the
        // native check.
        return nativeCnopAvailablePrinterInfo(getFamilyName());
    }

    /**
     * Execute additionalUpdate for print.
     *
     * @return 0 on success, 1 if the task could not be submitted
     */
    @RequiresPermission(allOf = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    @Override
    public int additionalUpdateForPrint() {
        int result = 0;
        // Cancelling first means an earlier pending update cannot overwrite the future of this
        // one.
        cancelAdditionalUpdateForPrint();
        CNMLPrintUpdateDeviceOptionOperation operation
                = new CNMLPrintUpdateDeviceOptionOperation(getDeviceOptionParams());
        // Completion arrives in updateDeviceOptionOperationFinishNotify, which applies the
        // returned values and notifies the inherited print receiver.
        operation.setReceiver(this);
        try {
            mUpdateDeviceOptionFuture = TaskExecutor.submit("DeviceAdditionalUpdate", operation);
        } catch (RejectedExecutionException e) {
            mUpdateDeviceOptionFuture = null;
            Log2.printTrace(e);
            result = 1;
        }
        return result;
    }

    /**
     * Cancel additionalUpdateForPrint.
     */
    @Override
    public void cancelAdditionalUpdateForPrint() {
        // Does nothing when no update was started or the last one has already finished or been
        // cancelled.
        Future<?> future = mUpdateDeviceOptionFuture;
        if ((future != null) && (!future.isCancelled()) && (!future.isDone())) {
            future.cancel(true);
        }
    }

    /**
     * Applies the updated device options and stores the update time on success.
     */
    @Override
    public void updateDeviceOptionOperationFinishNotify(@NonNull CNMLPrintUpdateDeviceOptionOperation operation,
                                                        @NonNull HashMap<String, String> map, int resultCode) {
        Log2.logCall(Log.VERBOSE, this, "updateDeviceOptionOperationFinishNotify", "resultCode = " + resultCode);
        // Every returned entry is applied through dataUpdate whatever the result code; only the
        // timestamp below depends on success.
        for (String key : map.keySet()) {
            dataUpdate(key, map.get(key));
        }
        if (resultCode == 0) {
            SharedPreferences pref = PrinterPrefsHolder.prefs;
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    // The update time is keyed by MAC address, and
                    // getAdditionalUpdateTimestampForPrint reads it back under the same key.
                    editor.putLong(getMacAddress(), System.currentTimeMillis());
                    editor.apply();
                }
            }
        }
        // The receiver is inherited from DeviceInfo and is told the result code on both success
        // and failure.
        DeviceInfo.PrintReceiver receiver = mAdditionalUpdateForPrintReceiver;
        if (receiver != null) {
            receiver.onPrintUpdated(this, resultCode);
        }
    }

    @Override
    public long getAdditionalUpdateTimestampForPrint() {
        // Returns 0 when preferences are unavailable, the key is absent, or the stored value is
        // not a long and throws ClassCastException.
        long result = 0;
        SharedPreferences pref = PrinterPrefsHolder.prefs;
        if (pref != null) {
            try {
                result = pref.getLong(getMacAddress(), 0);
            } catch (ClassCastException e) {
                result = 0;
            }
        }
        return result;
    }

    @Override
    public void printImageCreatorNotify(@NonNull ImageCreatorNotifier sender, @Nullable RequestHolder requestHolder) {
        // A null holder is reported as status 2 with a null request and a null result.
        SparseArray<Object> request = null;
        BitmapResult result = null;
        int status = 2;
        if (requestHolder != null) {
            request = requestHolder.params;
            result = requestHolder.result;
            status = requestHolder.state;
        }
        // The static weak reference is read once; a receiver that has already been collected is
        // skipped silently.
        WeakReference<PrintImageRequestReceiver> reference = printImageRequestReceiver;
        if (reference != null) {
            PrintImageRequestReceiver receiver = reference.get();
            if (receiver != null) {
                receiver.onPrintImageRequested(this, request, result, status);
            }
        }
    }

    /**
     * Send print data.
     *
     * @param fileProvider Print data source
     * @param setting Requested print setting
     * @return 0 if the print task was submitted, 1 otherwise
     */
    @RequiresPermission(allOf = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public int print(@Nullable PrinterDataSource fileProvider, @Nullable ValueLookup setting,
                     int resultPrint, @Nullable byte[] image, @Nullable String errorId,
                     boolean isSetting) {
        // Starts as failure and becomes 0 only when a non-null future comes back from the
        // executor.
        int result = 1;

        // The spool file path is built from storage directory 1 and passed to the operation
        // together with the settings and data source.
        String spoolPath = StorageDirs.getPath(1)
                + "/" + "spool.txt";
        Log2.logMethod(Log.DEBUG, this, "print", null);
        if (spoolPath != null) {
            if (setting != null) {
                if (fileProvider != null) {
                    // Each print gets a fresh SNMP session configuration, created at the time of
                    // the call.
                    CNMLPrintOperation operation
                            = new CNMLPrintOperation(this, setting, resultPrint, fileProvider, spoolPath,
                            image, errorId, isSetting, SnmpManager.createSessionConfig());
                    try {
                        mPrintFuture = TaskExecutor.submit("Print", operation);
                        if (mPrintFuture != null) {
                            result = 0;
                        }
                    } catch (RejectedExecutionException e) {
                        mPrintFuture = null;
                        Log2.printTrace(e);
                    }
                } else {
                    Log2.logCall(Log.VERBOSE, this, "print", "fileProvider is null");
                    result = 1;
                }
            } else {
                Log2.logCall(Log.VERBOSE, this, "print", "setting is null");
                result = 1;
            }
        } else {
            Log2.logCall(Log.VERBOSE, this, "print", "spoolPath is null");
            result = 1;
        }
        return result;
    }

    public void cancelPrint() {
        // The native layer is told to cancel first, and then the Java task is cancelled if it is
        // still pending.
        nativeCnmlPrintCancel();
        Future<?> future = mPrintFuture;
        if ((future != null) && (!future.isCancelled()) && (!future.isDone())) {
            future.cancel(true);
        }
    }

    /**
     * Dispatches a print event to the registered print receiver.
     */
    public void firePrintNotify(int eid, int jid, @Nullable String errorId) {
        // Event ids map to callbacks in order: 0 reports an error with errorId, 1 to 6 report
        // state, job and page events for jid, and 7 reports termination with no job id; unknown
        // ids and a missing or collected receiver are ignored.
        WeakReference<PrintReceiver> reference = printReceiver;
        PrintReceiver receiver;
        if (reference != null) {
            receiver = reference.get();
        } else {
            receiver = null;
        }
        if (receiver != null) {
            switch (eid) {
                case 0:
                    receiver.onPrintError(jid, errorId);
                    break;
                case 1:
                    receiver.onPrinterStateChanged(jid);
                    break;
                case 2:
                    receiver.onJobStarted(jid);
                    break;
                case 3:
                    receiver.onPageStarted(jid);
                    break;
                case 4:
                    receiver.onPageCompleted(jid);
                    break;
                case 5:
                    receiver.onJobFinished(jid);
                    break;
                case 6:
                    receiver.onJobCancelled(jid);
                    break;
                case 7:
                    receiver.onPrintTerminated();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * native function Cnop AvailablePrinter.
     *
     * @param familyName family name
     * @return availability
     */
    public static native boolean nativeCnopAvailablePrinterInfo(final String familyName);
    /**
     * native function Cancel printing.
     */
    public static native void nativeCnmlPrintCancel();

    @RequiresPermission(allOf = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE})
    public int startObservePrintableStatus(long interval, boolean isFiring) {
        // Returns 1 while an observation future exists and has not been cancelled, so only one
        // observation runs per printer.
        Future<?> future = mObservePrintableStatusFuture;
        if ((future != null) && (!future.isCancelled())) {
            return 1;
        }
        SearchSettings settings = SnmpManager.createSessionConfig();
        // The SNMP session settings must pass the network check, otherwise no observation is
        // started and 1 is returned.
        if (!CNMLNetwork.isCheckSnmpSetting(settings)) {
            return 1;
        }
        // Interval, firing flag, address, MAC address and address family are captured now; later
        // changes to the printer do not reach a running observation.
        CNMLObservePrintableStatusOperation operation
                = new CNMLObservePrintableStatusOperation(
                getAddress(), getMacAddress(), interval, isFiring, getAddressFamily(), settings);
        operation.setReceiver(this);
        try {
            mObservePrintableStatusFuture =
                    TaskExecutor.submit("PrintableStatus", operation);
        } catch (RejectedExecutionException e) {
            mObservePrintableStatusFuture = null;
            Log2.printTrace(e);
        }
        // Success is judged by whether a future was stored, so a rejected submission returns 1.
        if (mObservePrintableStatusFuture != null) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Cancels with interrupt and always clears the future, so startObservePrintableStatus can run
     * again afterwards.
     */
    public void stopObservePrintableStatus() {
        Future<?> future = mObservePrintableStatusFuture;
        if ((future != null) && (!future.isCancelled())) {
            future.cancel(true);
        }
        mObservePrintableStatusFuture = null;
    }

    /**
     * Stores the final printable status (9 on error) and notifies the receiver.
     *
     * @param operation      observe operation
     * @param resultCode     Result
     */
    @Override
    public void observePrintableStatusFinishNotify(@NonNull CNMLObservePrintableStatusOperation operation,
                                               int printableStatus, int resultCode) {
        // A non-zero result code overrides the reported status with 9 before it is stored.
        if (resultCode != 0) {
            printableStatus = 9;
        }
        mObservedPrintableStatus = printableStatus;

        // Synchronised with setObservePrintableStatusReceiver so that the receiver cannot be
        // swapped while it is being notified.
        synchronized (this) {
            if (mObservePrintableStatusReceiver != null) {
                mObservePrintableStatusReceiver.notifyStatusFinished(this, getPrintableStatus());
            }
        }
        // Clearing the future lets a new observation start once this one has finished.
        mObservePrintableStatusFuture = null;
    }

    @Override
    public void observePrintableStatusNotify(@NonNull CNMLObservePrintableStatusOperation operation,
                                         int printableStatus, int resultCode) {
        if (resultCode != 0) {
            printableStatus = 9;
        }
        // The receiver is notified only on a change; for example, a stored 3 followed by a
        // reported 3 gives no notification, while a non-zero result after a stored 3 stores 9 and
        // notifies.
        if (mObservedPrintableStatus != printableStatus) {
            mObservedPrintableStatus = printableStatus;
            synchronized (this) {
                if (mObservePrintableStatusReceiver != null) {
                    mObservePrintableStatusReceiver.notifyStatusChanged(this, getPrintableStatus());
                }
            }
        }
    }

    public void setObservePrintableStatusReceiver(@Nullable
                                           ObservePrintableStatusReceiver receiver) {
        // Uses the same lock as the notify callbacks, so a receiver set to null stops getting
        // status callbacks that have not yet begun.
        synchronized (this) {
            mObservePrintableStatusReceiver = receiver;
        }
    }
}
