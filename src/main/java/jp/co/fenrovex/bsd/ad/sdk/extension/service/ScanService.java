package jp.co.fenrovex.bsd.ad.sdk.extension.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.device.base.ContextBase;
import app.device.network.ConnectionTypeHelper;
import app.device.printer.PrinterDevice;
import app.print.image.ImageUtil;
import app.print.status.FeedType;
import app.printer.core.PrintSettings;
import app.scan.job.JobCallback;
import app.scan.job.ScanSession;
import app.scan.job.PrintController;
import app.scan.job.ScanJob;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
* <div class="ja">
* スキャンサービスクラス。<br>
* スキャン実行処理を行い、各スキャンモジュールと連携・通知／制御を行います。
* </div>
*
* <div class="en">
* Scan service class.<br>
* This class execute scan. And, linkage with each scan module, notification / control.
*
* @hide
* </div>
*/
//CHECKSTYLE:OFF
public class ScanService extends Service {
//CHECKSTYLE:ON

    //CHECKSTYLE:OFF
    /**
     * <div class="ja">自身のインスタンスを返すBinder</div>
     * <div class="en">Binder for accessing this instance</div>
     * @hide
     */
    public final IBinder binder = new ScanBinder();

    /**
     * <div class="ja">Binder</div>
     * <div class="en">Binder</div>
     * @hide
     */
    public class ScanBinder extends Binder {
        public ScanService getService() {
            return ScanService.this;
        }
    }

    /**
     * <div class="ja">ローカルブロードキャストマネージャー</div>
     * <div class="en">Local broadcast manager</div>
     * @hide
     */
    public LocalBroadcastManager broadcastManager;

    /**
     * <div class="ja">スキャンしているかどうかのフラグ</div>
     * <div class="en">Is scanning flag</div>
     * @hide
     */
    public AtomicBoolean scanning = new AtomicBoolean();

    /**
     * <div class="ja">スキャニングタスク</div>
     * <div class="en">Scanning task</div>
     * @hide
     */
    public ScanSession scanTask;

    /**
     * <div class="ja">ステータスコード</div>
     * <div class="en">Status code</div>
     * @hide
     */
    public int status;

    /**
     * <div class="ja">エラーコード</div>
     * <div class="en">Error code</div>
     * @hide
     */
    public int errorCode;

    /**
     * <div class="ja">IPの解決を終えたかどうかを表します</div>
     * <div class="en">Indicates whether IP resolution was finished</div>
     * @hide
     */
    public boolean ipResolved;

    /**
     * <div class="ja">
     * 処理のキャンセルが実行されたかどうかを表します<br>
     * {@link #cancelScan()}からセットされます。
     * </div>
     * <div class="en">
     * Indicates whether cancellation was called<br>
     * it set when {@link #cancelScan()} is called.
     * </div>
     * @hide
     */
    public boolean cancelled;

    /**
     * <div class="ja">
     * スキャンされたページのURIのリスト
     * </div>
     * <div class="en">
     * The list of URI of scanned pages
     * </div>
     * @hide
     */
    public ArrayList<Uri> scannedUris = new ArrayList<Uri>();

    /**
     * <div class="ja">
     * スキャン結果を取得します
     * </div>
     * <div class="en">
     * Get scan result
     *
     * @return
     *   <div class="ja">スキャン結果</div>
     *   <div class="en">Scan result</div>
     * @hide
     */
    public FeedType getScanSource() {
        // This stays null until startScan has created a task and its job. The job is cast to
        // ScanJob.
        FeedType source = null;
        if (scanTask != null) {
            ScanJob scanning = (ScanJob) scanTask.task;
            if (scanning != null) {
                source = scanning.mode;
            }
        }
        return source;
    }

    /**
     * <div class="ja">
     * スキャンを開始します<br>
     * <br>
     * ※スキャン処理の状態は
     * action.scan_service.notify_status<br>
     * にて通知されます。
     * </div>
     * <div class="en">
     * Starts the scanner<br>
     * <br>
     * The state of the scanning process is notified by<br>
     * action.scan_service.notify_status.
     *
     * @param printer
     *   <div class="ja">プリンタ</div>
     *   <div class="en">Printer</div>
     * @param settings
     *   <div class="ja">設定</div>
     *   <div class="en">Settings</div>
     * @param maxNumPages
     *   <div class="ja">取得するページ数の最大値</div>
     *   <div class="en">Maximum number of pages to be acquired</div>
     * @param singleSheet
     *   <div class="ja">ADFを使用する場合に、ページの取得後ADF待受け状態に自動的に移行するかどうか。<br>
     *   スキャン開始時に「片面」のみが設定されている場合は{@code false}が設定されます。
     *   </div>
     *   <div class="en">Whether to automatically transfer to the ADF after pages are acquired
     *   when using ADF.<br>
     *   When scanning started, if only "Single-sided" is set,
     *   {@code false} will be specified.
     *   </div>
     * @param skipIpCheck
     *   <div class="ja">IPアドレスが変わっているかどうかのチェックをスキップするかどうかのフラグ</div>
     *   <div class="en">Flag whether to skip check if IP address has changed</div>
     * @return
     *   <div class="ja">スキャン処理を開始できた場合は0、できなかった場合は-1が返ります。</div>
     *   <div class="en">0 is returned if the scanning process was successfully started,<br>
     *   -1 is returned if not.</div>
     * @throws IllegalArgumentException
     *   <div class="ja">{@code settings}が{@code null}の場合、{@code maxNumPages}が0以下の場合</div>
     *   <div class="en">If {@code settings} is {@code null},
     *   If {@code maxNumPages} is 0 or less</div>
     * @hide
     * </div>
     */
    public int startScan(IjCsPrinterExtension printer, PrintSettings settings, int maxNumPages, boolean singleSheet, boolean skipIpCheck) {
        // A job already running refuses a new one. The flag itself is set by resumeScan, which
        // the caller invokes next to start the job.
        if (scanning.get()) {
            return -1;
        }
        // busy, no error
        status = 1;
        // Status codes used in this class: 1 busy, 3 completed, 5 cancelled, 7 failed.
        errorCode = 0;
        // reset cancel
        cancelled = false;
        // notifyStatus and the callbacks use broadcastManager, so startScan must run before either
        // of them.
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // check cancellation
        if (cancelled) {
            // cancelled, no error
            status = 5;
            errorCode = 0;
            notifyStatus();
            scanning.set(false);
            return -1;
        }
        // reset IP resolved
        ipResolved = false;
        // update ip
        String currentIp = null;
        // 2: soft AP connection
        if (printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
            // Over soft AP, the address is resolved from the printer's own IP. Otherwise it comes
            // from this device's network.
            currentIp = ConnectionTypeHelper.toP2pIpAddress(printer.getIpAddress());
        } else {
            currentIp = ImageUtil.getBroadcastAddress(this);
        }

        // With skipIpCheck, the && short-circuits, so updateIpAddress is never called. Any result
        // other than 0 is reported as connection error 6.
        if (!skipIpCheck && printer.updateIpAddress(currentIp) != 0) {
            // failed, connection error
            status = 7;
            errorCode = 6;
            notifyStatus();
            scanning.set(false);
            return -1;
        }
        // notify ip resolved
        ipResolved = true;
        // This is sent before the arguments are checked, so an IllegalArgumentException can still
        // follow it. A null printer has already thrown earlier.
        broadcastManager.sendBroadcast(new Intent("action.scan_service.notify_ip_resolved"));
        // prepare scan
        ContextBase info = new PrintController(getApplicationContext());
        // check arguments
        if (settings == null) {
            throw new IllegalArgumentException("printer, settings, and saveDir cannot be null");
        } else if (maxNumPages <= 0) {
            throw new IllegalArgumentException("maxNumPages must be larger than 0");
        }
        // create instance
        ScanSession task = new ScanSession(info.context, ContextBase.sequence.addAndGet(1));
        // set fixed data
        task.address = printer.getIpAddress();
        // Address and protocol are read from the printer after its IP update above.
        task.protocol = printer.getProtocolScanning();

        // set scan parameters
        task.settings = settings;
        task.scannerType = printer.getScannerType();
        task.sheets = maxNumPages;
        task.duplex = singleSheet;

        //CHECKSTYLE:OFF
        // set task to instance field
        scanTask = task;
        //CHECKSTYLE:ON
        // create callback
        JobCallback callback = new JobCallback() {
            // This runs on the scan thread. scannedUris is never cleared in this class, so URIs
            // from earlier scans stay in it.
            @Override
            public void onPageScanned(Uri uri, int numScannedPages, boolean isLastPage) {
                // save URI
                scannedUris.add(uri);
                // create intent
                Intent intent = new Intent("action.scan_service.notify_pages");
                intent.putExtra("extra.file_uri", uri);
                intent.putExtra("extra.num_scanned_pages", numScannedPages);
                intent.putExtra("extra.is_last_page", isLastPage);
                // send local broadcast
                broadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onStatusChanged(int scanState) {
                // store old info
                int oldStatus = status;
                int oldError = errorCode;
                // update state and error
                status = scanState;
                // The error is read from the task this callback was created for.
                errorCode = task.getKind();
                // check difference and update
                if (status != oldStatus || errorCode != oldError) {
                    // send notification
                    notifyStatus();
                }
                // check state
                switch (status) {
                    // terminal events: completed, cancelled, failed
                    case 3:
                    // Only terminal states release the scanning flag, which resumeScan needs
                    // before it can run again.
                    case 5:
                    case 7:
                        // reset flag
                        scanning.set(false);
                        break;
                    default:
                        // NOP
                        break;
                }
            }
        };

        // check state
        if (task.started) {
            throw new IllegalStateException("this method can be invoked only once");
        }
        // start scanning
        // set state
        task.started = true;
        // create scanning task
        ScanJob impl = new ScanJob(task);
        // set impl to instance field
        task.task = impl;
        // validate current scanning thread
        Thread currentScanningThread = impl.worker;
        int result;
        // A job whose thread is still alive is not restarted. -1 is returned and the callback is
        // not attached.
        if (currentScanningThread != null && currentScanningThread.isAlive()) {
                result = -1;
        } else {
            // set callback
            impl.listener = callback;
            // create new scanning thread
            impl.worker = impl.new ScanWorker();
            // The callback is set before start so the first events on the new thread reach it.
            impl.worker.start();

            // return
            result = 0;
        }

        // validate again
        if (cancelled) {
            // call cancellation method
            scanTask.cancel();
        }
        // return result code
        return result;
    }

    /**
     * <div class="ja">
     * ステータスを通知します
     * </div>
     * <div class="en">
     * The status is notified
     * </div>
     * @hide
     */
    public final void notifyStatus() {
        // send state and error notification
        Intent intent = new Intent("action.scan_service.notify_status");
        // Receivers of notify_status read these two extras.
        intent.putExtra("extra.status", status);
        intent.putExtra("extra.error", errorCode);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * <div class="ja">
     * スキャンを再開します
     * </div>
     * <div class="en">
     * Restart a scan
     * </div>
     * @return
     *   <div class="ja">スキャン処理を再開できた場合は0、できなかった場合は-1が返ります。</div>
     *   <div class="en">0 is returned if the scanning process was successfully restarted,<br>
     *   -1 is returned if not.</div>
     * @hide
     */
    public int resumeScan() {
        // check
        if (scanTask == null) {
            // resumeScan needs a task from an earlier startScan.
            throw new IllegalStateException("service is not initialized");
        }
        // check and reset scanning
        if (!scanning.compareAndSet(false, true)) {
            // Only one resume can pass while the flag is false. The callback sets it back to false
            // on completed, cancelled or failed.
            return -1;
        }
        // reset state error and cancelled
        status = 1;
        errorCode = 0;
        cancelled = false;
        // task valid
        ScanJob task = (ScanJob) scanTask.task;
        if (task == null) {
            // A task with no job cannot be resumed. The scanning flag stays true in that case.
            return -1;
        }
        // resume scanning and return
        return task.cancelRequested.compareAndSet(false, true)
                ? 0 : -1;
    }

    /**
     * <div class="ja">
     * スキャンをキャンセルします<br>
     * <br>
     * ※スキャン処理のキャンセルが完了した通知は
     * action.scan_service.notify_status<br>
     * にて通知されます。
     * </div>
     * <div class="en">
     * Cancels the scanner<br>
     * <br>
     * It is notified by<br>
     * action.scan_service.notify_status<br>
     * when the cancellation of canceling was completed.
     *
     * @return
     *   <div class="ja">スキャンタスクのキャンセル結果、タスクがない場合は-1が返ります。</div>
     *   <div class="en">The result of the task cancellation,<br>
     *   -1 is returned if there is no task.</div>
     * @hide
     * </div>
     */
    public int cancelScan() {
        // set cancel flag
        cancelled = true;

        // The flag is set even with no task. The next startScan clears it.
        if (scanTask != null) {
            // call cancellation method
            return scanTask.cancel();
        }
        // return failure code
        return -1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder instance.
        return binder;
    }

    @Override
    public void onDestroy() {
        // cancel scan task
        //CHECKSTYLE:OFF
        if (scanTask != null) {
        //CHECKSTYLE:ON
            scanTask.cancel();
        }

        // The running task is cancelled before the service is torn down.
        super.onDestroy();
    }
}
