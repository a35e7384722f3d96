package jp.co.fenrovex.android.cnml.print.device.notify;

import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;

/**
 * 印刷系の notify 用クラス。
 *
 */
public final class CNMLPrintNotify {

    /** 印刷に使用中のCNMLPrinter. */
    @Nullable
    public static CNMLPrinter printingDevice = null;

    /**
     * 印刷に使用中デバイスを設定する
     *
     * @param printer 設定するCNMLPrinter
     */
    public static void setPrintingDevice(@Nullable CNMLPrinter printer) {
        printingDevice = printer;
    }

    /**
     * 印刷に使用中のデバイスへ通知する
     *
     * @param kind ステータスの種類
     * @param status ステータス情報
     * @param statusMessage 事象の詳細を表す文字列
     */
    public static void firePrintNotify(int kind, int status, @Nullable String statusMessage) {
        // Reads the static field once, so a concurrent setPrintingDevice(null) between the null
        // check and the call cannot cause a NullPointerException.
        CNMLPrinter printer = printingDevice;
        if (printer != null) {
            printer.firePrintNotify(kind, status, statusMessage);
        }
    }
}
