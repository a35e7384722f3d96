/*
 * Runs printer auto-setting on a background thread. The worker can first switch the printer's IP
 * address. It then reads the capability XML and fetches the current status. From these it asks
 * CLSSUtility for print settings based on the PrinterInfo, and copies the result into both the
 * image and the document settings of the printer. The outcome is stored in status, which is -2
 * while a run is in progress. Handler message 1 is sent at start, message 3 when the connection
 * step succeeded, and message 2 at the end. Only the thread held in worker may set status or save
 * the printer. startPrint replaces the worker and cancelPrint clears it, both under the lock on
 * this object.
 */
package app.printer.core;

import android.content.Context;
import android.os.Handler;

import app.device.printer.PrinterDevice;
import app.network.wifi.ScanListener;
import app.print.image.ImageUtil;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class PrintExecutor {
    /**
     * プリンタの自動設定処理を実行します。
     *
     * @param context Androidコンポーネントのコンテキスト
     * @param info 自動設定のキーを含むオブジェクト
     * @param printer 自動設定の対象プリンタ
     * @param hHandler プログレスの関連付け
     * @throws IllegalArgumentException 必須な引数が不正な場合
     */
    public void startPrint(final Context context, final PrinterInfo info
            ,final IjCsPrinterExtension printer, final Handler hHandler, final boolean wifi, final ScanListener listener) {

        // Resetting status and replacing the worker happen under one lock, so they cannot
        // interleave with cancelPrint or with a worker writing its result.
        synchronized (this) {
            // -2 means "no result yet". It also remains the final status when no handled outcome
            // sets another value.
            status = -2;

            if (printer == null) {
                throw new IllegalArgumentException("parameter error");
            }

            hHandler.sendEmptyMessage(1);
            context.getApplicationContext();
            // The old thread is only interrupted and may keep running. Because worker no longer
            // points to it, its status writes, its save and its final message 2 are all
            // suppressed.
            if (worker != null) {
                worker.interrupt();
            }
            worker = new Thread(new Runnable() {
                public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    if (!Thread.currentThread().isInterrupted()) {
                        // 0 for a Wi-Fi Direct connection, 1 otherwise. The value is passed to
                        // every listener callback.
                        int type = printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD ? 0 : 1;
                        boolean success = true;
						// The IP switch is bracketed by onScanComplete and onScanProgress. A
						// nonzero result from updateIpAddress makes success false, which ends with
						// status -1.
						if (wifi) {
                            listener.onScanComplete(type);
                            // IPアドレスを切り替える。
                            String ipAddress = ImageUtil.getBroadcastAddress(context);
                            success = printer.updateIpAddress(ipAddress) == 0;
                            listener.onScanProgress(type);
						}
                        // An interrupt that arrives during the IP switch ends the run with -4,
                        // without contacting the printer further.
                        if (Thread.currentThread().isInterrupted()) {
                            setStatusIfCurrent(-4);
                        } else  if (success) {
                            hHandler.sendEmptyMessage(3);
                            printer.updateConnectedApparatusName(context);
                            int rtn = -2;

                            // ケーパビリティ取得
                            String xmlCapPrint = printer.getXmlCapPrint();
                            // Without capability XML, no status is fetched and the result is -3.
                            if (xmlCapPrint != null) {
                                StatusFetcher.PrintStatusResult result = null;
                                listener.onScanComplete(type);
                                try {
                                    // ステータス取得を行う。
                                    result = printStatusPoller.getPrintStatus(
                                            printer.getIpAddress(),
                                            printer.getProtocolGettingStatus(),
                                            true, true);
                                } catch (InterruptedException e) {
                                    // The interrupt flag is restored and rtn is set to -4, so the
                                    // null result is never read below.
                                    Thread.currentThread().interrupt();
                                    rtn = -4;
                                }
                                listener.onScanProgress(type);
                                if (rtn != -4) {
                                    // Result code 0 goes on to compute settings. Code 1 becomes
                                    // -4, and codes -3 to -6 become -1. Any other code leaves -2.
                                    switch (result.code) {
                                        case 0:
                                            // ステータスが取れた場合。
                                            if (result.printStatus != null) {
                                                printer.setXmlStatusPrint(result.printStatus.xml);
                                                try {
                                                    CLSSPrintSettingsInfo autoPrintPreferenceConfigresult = new CLSSPrintSettingsInfo();
                                                    // autoSetting chooses the inputs. 0 passes media
                                                    // type and borderless, and 1 passes paper size and
                                                    // borderless, both with the capability and status
                                                    // XML. 2 and 3 pass only the XML. 65535 calls
                                                    // another overload with mode 2, the info values and
                                                    // the capability XML alone. Any other value yields
                                                    // null.
                                                    switch (info.autoSetting) {
                                                        case 0:
                                                            autoPrintPreferenceConfigresult.mediatype = info.mediaType;
															autoPrintPreferenceConfigresult.borderlessprint = info.borderless;
                                                            autoPrintPreferenceConfigresult = CLSSUtility.getAutoPrintSettings(info.autoSetting, xmlCapPrint, result.printStatus.xml, autoPrintPreferenceConfigresult);
                                                            break;
                                                        case 1:
                                                            autoPrintPreferenceConfigresult.papersize = info.paperSize;
                                                            autoPrintPreferenceConfigresult.borderlessprint = info.borderless;
                                                            autoPrintPreferenceConfigresult = CLSSUtility.getAutoPrintSettings(info.autoSetting, xmlCapPrint, result.printStatus.xml, autoPrintPreferenceConfigresult);
                                                            break;
                                                        case 2:
                                                        case 3:
                                                            autoPrintPreferenceConfigresult = CLSSUtility.getAutoPrintSettings(info.autoSetting, xmlCapPrint, result.printStatus.xml);
                                                            break;
                                                        case 65535:
                                                            autoPrintPreferenceConfigresult = CLSSUtility.getAutoPrintSettings(2, info.mediaType, info.paperSize, info.borderless, xmlCapPrint);
                                                            break;
                                                        default:
                                                            autoPrintPreferenceConfigresult = null;
                                                            break;
                                                    }
                                                    // A null result leaves rtn at -2, so neither status
                                                    // nor storage reflects a change.
                                                    if (autoPrintPreferenceConfigresult != null) {
                                                        printer.setImgPrintPaperSize(autoPrintPreferenceConfigresult.papersize);
                                                        printer.setImgPrintMedia(autoPrintPreferenceConfigresult.mediatype);
                                                        printer.setImgPrintBorder(autoPrintPreferenceConfigresult.borderlessprint);
                                                        printer.setImgPrintColor(autoPrintPreferenceConfigresult.colormode);
                                                        printer.setImgPrintDuplex(autoPrintPreferenceConfigresult.duplexprint);
														printer.setImgPrintAutoSetting(info.autoSetting);
                                                        printer.setImgPrintQuality(65535);
                                                        printer.setImgPrintInputBin(65535);
                                                        printer.setImgPrintPaperGap(65535);
                                                        printer.setImgPrintLoadMediaType(65535);
                                                        printer.setImgPrintMultiTrayType(65535);
                                                        printer.setImgPrintMultiTrayPos(65535);
														printer.setImgImagecorrection(autoPrintPreferenceConfigresult.imagecorrection);
														printer.setImgSharpness(autoPrintPreferenceConfigresult.sharpness);
														printer.setImgPrintscaling(autoPrintPreferenceConfigresult.printscaling);
														printer.setImgBorderlessextension(autoPrintPreferenceConfigresult.borderlessextension);
                                                        // The document settings receive the same values as
                                                        // the image settings above, so both print paths
                                                        // start from one auto-setting result.
                                                        printer.setDocPrintPaperSize(autoPrintPreferenceConfigresult.papersize);
                                                        printer.setDocPrintMedia(autoPrintPreferenceConfigresult.mediatype);
                                                        printer.setDocPrintBorder(autoPrintPreferenceConfigresult.borderlessprint);
                                                        printer.setDocPrintColor(autoPrintPreferenceConfigresult.colormode);
                                                        printer.setDocPrintDuplex(autoPrintPreferenceConfigresult.duplexprint);
														printer.setDocPrintAutoSetting(info.autoSetting);
														printer.setDocPrintQuality(65535);
                                                        printer.setDocPrintInputBin(65535);
                                                        printer.setDocPrintPaperGap(65535);
                                                        printer.setDocPrintLoadMediaType(65535);
                                                        printer.setDocPrintMultiTrayType(65535);
                                                        printer.setDocPrintMultiTrayPos(65535);
														printer.setDocImagecorrection(autoPrintPreferenceConfigresult.imagecorrection);
														printer.setDocSharpness(autoPrintPreferenceConfigresult.sharpness);
														printer.setDocPrintscaling(autoPrintPreferenceConfigresult.printscaling);
														printer.setDocBorderlessextension(autoPrintPreferenceConfigresult.borderlessextension);
                                                        // 1 marks a successful auto-setting.
                                                        rtn = 1;
                                                    }
                                                } catch (CLSS_Exception e) {
                                                    // CLSS error -17 becomes 2. Error -7 becomes -3 for
                                                    // autoSetting 2 or 3 and 3 otherwise. Any other
                                                    // error code leaves -2.
                                                    if (e.rtn == -17) {
                                                        rtn = 2;
                                                    } else if (e.rtn == -7) {
                                                        switch (info.autoSetting) {
                                                            case 2:
                                                            case 3:
                                                                rtn = -3;
                                                                break;
                                                            default:
                                                                rtn = 3;
                                                                break;
                                                        }
                                                    }
                                                }

                                            }
                                            break;
                                        case 1:
                                            // 中断された場合。
                                            rtn = -4;
                                            break;
                                        case -3:
                                        case -4:
                                        case -5:
                                        case -6:
                                            rtn = -1;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }else{
                                rtn = -3;
                            }
                            // Only the current worker writes status. Any result other than -2 is
                            // saved, error results such as -1 or -4 included. The save goes to
                            // temporary storage, and the printer is remembered in the printer
                            // field.
                            synchronized (PrintExecutor.this) {
                                if (worker == Thread.currentThread()) {
                                    status = rtn;

                                    // 自動設定の結果をローカルストレージへ保存
                                    if (status != -2) {
                                        new PrinterRegistry(context).savePrinter(printer, true);
                                        PrintExecutor.this.printer = printer;
                                    }
                                }
                            }
                        } else {
                            // The IP update failed and the run was not interrupted.
                            setStatusIfCurrent(-1);
                        }
                    }

                    try {
                        // Pauses 500 ms before the final message. If the thread is interrupted,
                        // the sleep ends at once and the flag is restored.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    // Sent last unless a newer run replaced this one, so the receiver can read
                    // status after it.
                    boolean superseded;
                    synchronized (PrintExecutor.this) {
                        // After cancelPrint, worker is null, which does not count as superseded. A
                        // cancelled run therefore still sends message 2, while a run replaced by a
                        // newer startPrint does not.
                        superseded = worker != null && worker != Thread.currentThread();
                    }
                    if (!superseded) {
                        hHandler.sendEmptyMessage(2);
                    }
                }
            });
            worker.start();
        }

    }

    /**
     * Does nothing when no worker exists. status is set to -4 and worker is cleared under the
     * lock, so the interrupted thread's later writes through setStatusIfCurrent or the save block
     * find itself no longer current.
     */
    public void cancelPrint() {
        synchronized (this) {
            if (worker != null) {
                status = -4;
                worker.interrupt();
                worker = null;
            }
        }
    }

    /**
     * Ignores the value unless the calling thread is still the current worker.
     */
    private synchronized void setStatusIfCurrent(int value) {
        if (worker == Thread.currentThread()) {
            status = value;
        }
    }

    /**
     * -2 means running or no result, 1 success, and 2 or 3 settings errors reported by CLSS. -1
     * means status or connection failure, -3 missing capability or a mode 2/3 error, and -4
     * interruption or cancellation.
     */
    public int status;
    /**
     * The printer from the most recent run whose result was saved.
     */
    public IjCsPrinterExtension printer;

    /**
     * One fetcher is shared by all runs of this executor.
     */
    public final StatusFetcher printStatusPoller = new StatusFetcher();
    /**
     * Thread whose results count. It is replaced by startPrint and set to null by cancelPrint.
     * Within this class it is read and written only under the lock on this object.
     */
    public Thread worker;
}
