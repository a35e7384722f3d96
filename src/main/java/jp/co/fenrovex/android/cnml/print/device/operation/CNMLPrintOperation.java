/*
 * Runs one print job through a native call as a cancelable task. The constructor stores the
 * printer, the settings, the spool path and the other job values. run turns the settings into
 * their native object and calls nativeCnmlPrint, then reports the outcome through CNMLPrintNotify.
 * The static skip-preview flag is shared by every instance and is read at the moment run calls the
 * native code.
 */
package jp.co.fenrovex.android.cnml.print.device.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.SearchSettings;
import app.device.ValueLookup;
import app.printer.support.PrinterDataSource;
import app.task.CancelableTask;

import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;
import jp.co.fenrovex.android.cnml.print.device.notify.CNMLPrintNotify;

/**
 * 印刷を実行するOperationクラス.
 * 進捗はネイティブから CNMLPrintNotify.firePrintNotify で通知される.
 */
public class CNMLPrintOperation extends CancelableTask {

    /** 印刷中のプレビュー表示をスキップするか. */
    public static boolean sUseSkipPrintProgressPreview = false;

    @NonNull
    public final CNMLPrinter mPrinter;

    @NonNull
    public final ValueLookup mSetting;

    /**
     * Passed to the native call unchanged as resultPrint.
     */
    public final int mResultPrint;

    @NonNull
    public final PrinterDataSource mFileProvider;

    @NonNull
    public final String mSpoolPath;

    @Nullable
    public final byte[] mImage;

    @Nullable
    public final String mErrorId;

    public final boolean mIsSetting;

    /** SNMPファンクション設定. */
    @NonNull
    public final SearchSettings mSnmpSettingInfo;

    public CNMLPrintOperation(@NonNull CNMLPrinter printer, @NonNull ValueLookup setting, int resultPrint,
                              @NonNull PrinterDataSource fileProvider, @NonNull String spoolPath,
                              @Nullable byte[] image, @Nullable String errorId, boolean isSetting,
                              @NonNull SearchSettings snmpSettingInfo) {
        mPrinter = printer;
        mSetting = setting;
        mResultPrint = resultPrint;
        mFileProvider = fileProvider;
        mSpoolPath = spoolPath;
        mImage = image;
        mErrorId = errorId;
        mIsSetting = isSetting;
        mSnmpSettingInfo = snmpSettingInfo;
    }

    /**
     * 印刷中のプレビュー表示のスキップを設定する.
     *
     * @param skip スキップする場合 true
     */
    public static void setUseSkipusePrintProgressPreview(boolean skip) {
        // Static, so the change also reaches operations that were built earlier but have not run
        // yet.
        sUseSkipPrintProgressPreview = skip;
    }

    /**
     * 通信タスク実行.
     */
    @Override
    public void run() {
        // 結果コード(0: 成功, 1: 失敗)
        int resultCode = 1;
        Object nativeSetting = null;
        // Only a CNMLPrintSetting yields a native object. With any other ValueLookup,
        // nativeSetting stays null, no print is attempted and resultCode stays 1.
        if (mSetting instanceof CNMLPrintSetting) {
            nativeSetting = ((CNMLPrintSetting) mSetting).getNativeObject();
        }
        // Cancellation is checked only here, before the native call. A task canceled beforehand
        // keeps resultCode 1, so it still sends the error notice and then the finish notice.
        if ((!super.isCanceled()) && (nativeSetting != null)) {
            // The printer's address family is passed as its numeric value.
            resultCode = nativeCnmlPrint(nativeSetting, mPrinter.getAddress(), mPrinter.getAddressFamily().value,
                    mSpoolPath, mResultPrint, mImage, mErrorId, mIsSetting, sUseSkipPrintProgressPreview);
        }
        // 失敗時はエラー(0)、最後に印刷終了(7)を通知する
        if (resultCode != 0) {
            // The error notice carries mErrorId, which may be null.
            CNMLPrintNotify.firePrintNotify(0, 0, mErrorId);
        }
        // Sent in every outcome and always last, so a listener can take notice 7 as the end of the
        // job.
        CNMLPrintNotify.firePrintNotify(7, 0, null);
    }

    /* 以下ネイティブ関数群 */

    /**
     * モジュールロード.
     */
    static {
        // Loads the same library as the authentication check. A second load of the same library in
        // the same class loader is ignored.
        System.loadLibrary("mprint");
    }

    /**
     * 印刷する.
     *
     * @param setting 印刷設定のネイティブオブジェクト
     * @param address IPアドレス
     * @param addressFamily #IpVersion
     * @param spoolPath スプールファイルのパス
     * @param resultPrint 印刷結果の種別
     * @param image 画像データ
     * @param errorId エラーID
     * @param isSetting 設定印刷か
     * @param skipPreview 印刷中のプレビュー表示をスキップするか
     * @return retval 結果コード #CNMLResultCode
     */
    public static native int nativeCnmlPrint(@NonNull Object setting, @Nullable String address, long addressFamily,
               @NonNull String spoolPath, int resultPrint, @Nullable byte[] image, @Nullable String errorId,
               boolean isSetting, boolean skipPreview);
    /* ここまでネイティブ関数群 */
}
