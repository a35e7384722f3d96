/*
 * Prints a list of image URIs on a network printer that is found by its MAC address, run as a
 * bound Android service. A client calls startPrint on the binder. startJob checks and records the
 * job and resets the shared status, then a PrintThread finds the printer and connects, retrying as
 * needed. For each URI the thread copies the image to a cache file, loads it into the transport
 * and calls runPrintLoop, which answers the printer's range requests with slices of the image. The
 * binder calls and the worker thread share status, printJob and canceled; stop only sets canceled,
 * which the thread checks between short sleeps.
 */
package icp;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import app.print.image.ImageUtil;
import app.storage.AppPaths;
import app.gallery.ConverterSession;
import app.device.util.Deadline;
import app.printer.search2.PrinterFinder;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import printer.SubnetSearch;
import printer.IPrintService;
import printer.PacketWriter;
import printer.PrintJobData;
import printer.PrintStatus;
import printer.PrinterCapability;
import printer.PrinterException;
import printer.PrinterImageSender;
import printer.PrinterStatus;
import printer.device.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ICPService extends Service {

    /**
     * Holds the connection, header writer, send buffer and loaded image. runPrintLoop synchronizes
     * on this object while it fills and sends the buffer.
     */
    public PrinterImageSender transport;
    public PrintJobData printJob;
    public PrinterCapability printer;
    public PrinterStatus status;
    /**
     * Set by stop() and onDestroy and read by the worker thread, so a job can only end early at
     * one of its polling points.
     */
    public boolean canceled;
    /**
     * Static, so at most one job runs in the process. It is set by startJob and cleared only as
     * the last step of PrintThread.run.
     */
    public static boolean printing = false;

    /**
     * The status object is created once and reused for every job, so getStatus always hands out
     * this same instance.
     */
    public ICPService() {
        this.canceled = false;
        this.transport = new PrinterImageSender();
        this.printJob = null;
        this.printer = null;
        this.status = new PrinterStatus();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running PrintThread sees this at its next cancel check and ends the job with state 12.
        this.canceled = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind, rather than onBind, when a client binds
        // again.
        return true;
    }

    /**
     * Returns false, leaving the current job untouched, for a null job, a missing MAC address or
     * URI list, or a job already running. Otherwise it claims the printing flag and resets status
     * for the new job.
     */
    public static boolean startJob(ICPService service, PrintJobData printJobData) {
        if (service == null) {
            // throw null raises a NullPointerException.
            throw null;
        }
        if (printJobData == null) {
            return false;
        }
        // printing is static, so only one job runs across all service instances. A start while one
        // is active is refused, and the running job's data stays in printJob.
        if (printJobData.macAddress == null || printJobData.uris == null || printing) {
            return false;
        }
        printing = true;
        service.printJob = printJobData;
        // An empty string replaces a null deviceId, so loadImage always receives a non-null id.
        if (service.printJob.deviceId == null) {
            service.printJob.deviceId = "";
        }
        service.canceled = false;
        PrinterStatus jobStatus = service.status;
        int size = service.printJob.uris.size();
        // For example, a job with 3 URIs starts at state 1, current 0, total 3, progress 0.
        jobStatus.state = 1;
        jobStatus.current = 0;
        jobStatus.total = size;
        jobStatus.progress = 0;
        return true;
    }

    /**
     * ファイル取得
     * @param service
     * @param contentResolver
     * @param uri
     * @return path
     */
    public static String copyUriToCache(ICPService service, ContentResolver contentResolver, Uri uri) {
        // Returns null both for a null uri and when the copy fails, so the caller treats the two
        // cases the same way.
        if (service == null) {
            throw null;
        }
        String path = null;
        if (uri != null) {
            if (contentResolver == null) {
                return null;
            }
            // The cache name joins the temp directory, a generated file name and an extension
            // chosen from the URI's MIME type.
            String cachePath = AppPaths.tempDir + "/" + ImageUtil.createTempFileName() + ImageUtil.getExtensionForMime(ImageUtil.getMimeTypeOfUri(contentResolver, uri));
            if (ImageUtil.copyStream(contentResolver, uri, Uri.fromFile(new File(cachePath)))) {
                path = cachePath;
            } else {
                return null;
            }
        }
        return path;
    }

    /**
     * スレッド制御クラス
     */
    public class PrintThread extends Thread {
        @Override
        public void run() {
            // Started here and stopped after the finally block, so the session is stopped on
            // success, cancel and every caught error.
            ConverterSession.getInstance(MyApplication.getAppContext()).start();
            String ipv4 = null;
            try {
                // State 2 covers the printer search, before any connection exists.
                ICPService.this.status.state = 2;
                PrinterFinder printerFinder = new PrinterFinder();
                printerFinder.addMacAddress(ImageUtil.bytesToMacAddress(ICPService.this.printJob.macAddress));
                printerFinder.addSearcher(new SubnetSearch(ImageUtil.getBroadcastAddress(ICPService.this)));
                DeviceInfo device = printerFinder.findDevice(null);
                if (device != null) {
                    ipv4 = device.getIpAddress();
                }
                if (ipv4 == null) {
                    // State 11 is set before each throw that means no printer or a lost
                    // connection; the end-of-job code checks it first.
                    ICPService.this.status.state = 11;
                    throw new PrinterException("not found printer");
                }
                // The capability returned here is passed to loadImage for every page.
                ICPService.this.printer = ICPService.this.transport.discoverPrinter(ipv4);
                if (ICPService.this.printer == null) {
                    ICPService.this.status.state = 11;
                    throw new PrinterException("connection error (1)");
                }

                // Tells connect whether the previous attempt returned -1.
                boolean mPrinterBusy = false;
                final Deadline deadline = new Deadline(60000); // タイムアウト1分
                while (true) {
                    // A result of 0 means connected. -1 marks the printer busy and, after 60
                    // seconds, sets state 6. Any other value sets state 5. The loop keeps trying
                    // until a connect succeeds or the job is canceled.
                    int result = ICPService.this.transport.connect(ipv4, mPrinterBusy);
                    if (result == 0) {
                        break;
                    }
                    if (result == -1) {
                        if (deadline.isExpired()) {
                            ICPService.this.status.state = 6;
                        }
                        mPrinterBusy = true;
                    } else {
                        ICPService.this.status.state = 5;
                        mPrinterBusy = false;
                    }
                    // Waits 500 ms between attempts in 100 ms steps, so a cancel is seen within
                    // about 100 ms.
                    for (int i = 0; i < 5; i++) {
                        if (ICPService.this.canceled) {
                            throw new PrinterException("canceled");
                        }
                        ImageUtil.sleepMillis(100);
                    }
                }
                ICPService.this.status.state = 3;
                int size = ICPService.this.printJob.uris.size();
                for (int page = 0; page < size; page++) {
                    // current is zero-based: while the second of 3 pages is sent, current is 1 and
                    // total is 3.
                    ICPService.this.status.current = page;
                    String path = ICPService.copyUriToCache(ICPService.this, ICPService.this.getContentResolver(), ICPService.this.printJob.uris.get(page));
                    if (path == null || !ICPService.this.transport.loadImage(path, ICPService.this.printJob.deviceId, ICPService.this.printer)) {
                        // Only element 0 is set, whichever page fails, and the loop moves on to
                        // the next page.
                        ICPService.this.status.failed[0] = true;
                    } else {
                        // Returns only after the printer signals the end of the page. If it
                        // throws, the rest of this block and all remaining pages are skipped and
                        // control goes to the catch blocks.
                        ICPService.runPrintLoop(ICPService.this);
                        ICPService.this.transport.close();
                        ImageUtil.deleteUri(Uri.fromFile(new File(path)), ICPService.this.getContentResolver());
                    }
                    // Pauses 2 seconds, as 20 steps of 100 ms, after each page, checking for
                    // cancel at each step.
                    for (int i = 0; i < 20; i++) {
                        if (ICPService.this.canceled) {
                            throw new PrinterException("canceled");
                        }
                        ImageUtil.sleepMillis(100);
                    }
                }
            } catch (PrinterException e) {
                // Every caught failure ends the job. The final state is chosen after the finally
                // block from status.state and canceled, not from the exception.
                e.toString();
            } catch (Exception e) {
                e.toString();
            } catch (OutOfMemoryError e) {
                e.toString();
            } finally {
                // After a cancel, the code waits 500 ms before closing if the connection still
                // checks out.
                if (ICPService.this.canceled && ICPService.this.transport.verifyConnection()) {
                    ImageUtil.sleepMillis(500);
                }
                ICPService.this.transport.close();
                ICPService.this.transport.connection.discover();
            }
            ConverterSession.getInstance(MyApplication.getAppContext()).stop();
            ICPService.this.printJob = null;
            // State 11 takes priority: a connection error followed by a stop still finishes with
            // 11. Otherwise 12 means canceled and 4 means completed.
            if (ICPService.this.status.state == 11) {
                ICPService.this.status.finish(11);
            } else if (ICPService.this.canceled) {
                ICPService.this.status.finish(12);
            } else {
                ICPService.this.status.finish(4);
            }
            // Both flags are reset only after finish, so a new startJob cannot succeed until the
            // old job's final state is in place.
            ICPService.this.canceled = false;
            printing = false;
        }
    }

    /**
     * ICPAPIを呼び出すスタブ
     */
    public final IPrintService.PrintServiceStub binder = new IPrintService.PrintServiceStub() {
        @Override
        public boolean startPrint(PrintJobData printJobData) {
            // The thread is started only when startJob accepts the job, so a refused call leaves
            // the running job alone.
            if (!ICPService.startJob(ICPService.this, printJobData)) {
                return false;
            }
            new PrintThread().start();
            return true;
        }

        @Override
        public boolean stop() {
            // Only sets the flag and always returns true, even when no job is running.
            ICPService.this.canceled = true;
            return true;
        }

        @Override
        public PrinterStatus getStatus() {
            // Returns the object the worker thread keeps updating, so callers see live values.
            return ICPService.this.status;
        }
    };

    /**
     * 印刷ループ
     * @param service
     * @throws PrinterException
     */
    public static void runPrintLoop(ICPService service) throws PrinterException {
        // The first status read is discarded before polling starts.
        service.transport.receiveImage();
        // Polls until the printer reports a valid status with data request 65536, waiting 500 ms
        // in 100 ms steps between polls.
        while (!service.canceled) {
            //Printerステータスを取得
            PrintStatus response = service.transport.receiveImage();

            if (response == null) {
                service.status.state = 11;
                throw new PrinterException("connection error (2)");
            }

            //印刷可能な状態か
            if (response.valid && response.dataRequest == 65536L) {
                // 印刷指示データ送信
                PrinterImageSender sender = service.transport;
                String mode = service.printJob.nickname;
                PacketWriter writer = sender.header;
                // Builds a 64-byte little-endian request. The array starts zeroed, so every byte
                // not written here stays 0.
                byte[] request = new byte[64];
                writer.writeLittleEndian(request, 0, 2, 0L);
                writer.writeLittleEndian(request, 2, 2, 0L);
                writer.writeLittleEndian(request, 4, 4, 64L);
                writer.writeLittleEndian(request, 8, 4, 0L);
                writer.writeLittleEndian(request, 12, 2, 1L);
                writer.writeLittleEndian(request, 14, 2, 0L);
                // The byte at offset 18 is 3 when the job nickname is exactly "OFF", and 2 for any
                // other value, including null.
                if ("OFF".equals(mode)) {
                    writer.writeLittleEndian(request, 18, 1, 3L);
                } else {
                    writer.writeLittleEndian(request, 18, 1, 2L);
                }
                sender.connection.send(request, 0, 64);

                // Remembers the last range that was served, so a repeated request for the same
                // range is not sent twice.
                long lastRequestId = 0L;
                long lastOffset = 0L;
                long lastLength = 0L;
                int retryCount = 0;
                while (!service.canceled) {
                    //Printerステータス取得
                    PrintStatus current = service.transport.receiveImage();
                    if (current == null) {
                        service.status.state = 11;
                        throw new PrinterException("connection error (3)");
                    }
                    if (!current.valid) {
                        // An invalid status is polled again after 100 ms and is not counted as a
                        // retry.
                        ImageUtil.sleepMillis(100);
                        continue;
                    }
                    long dataRequest = current.dataRequest;
                    if (dataRequest == 196608L) {
                        // 印刷終了の通知
                        PrinterImageSender finishSender = service.transport;
                        PacketWriter finishWriter = finishSender.header;
                        byte[] finish = new byte[64];
                        finishWriter.writeLittleEndian(finish, 0, 2, 0L);
                        // This reply differs from the print request by the value 3 at offset 2. It
                        // also lacks the offset 12 and 18 fields. Returning here is the only
                        // normal exit from this method.
                        finishWriter.writeLittleEndian(finish, 2, 2, 3L);
                        finishWriter.writeLittleEndian(finish, 4, 4, 64L);
                        finishWriter.writeLittleEndian(finish, 8, 4, 0L);
                        finishSender.connection.send(finish, 0, 64);
                        return;
                    }
                    if (dataRequest == 262144L) {
                        // Request 262144 triggers a connection check and an immediate re-poll with
                        // no sleep.
                        service.transport.verifyConnection();
                        continue;
                    }

                    // エラーコードから状態を決定
                    int state;
                    boolean ready;
                    // The error code is cast to int before matching. The listed codes set state 7,
                    // 10 or 8 and wait 500 ms. Any other code sets state 3 and lets the request be
                    // handled.
                    switch ((int) current.errorCode) {
                        case 65793:
                        case 65794:
                            state = 7;
                            ready = false;
                            break;
                        case 65795:
                        case 65797:
                        case 65799:
                        case 66049:
                        case 66050:
                        case 66051:
                        case 66053:
                        case 66306:
                        case 66307:
                        case 66311:
                        case 130819:
                        case 261893:
                        case 16712198:
                        case 16776964:
                            state = 10;
                            ready = false;
                            break;
                        case 16711940:
                            state = 8;
                            ready = false;
                            break;
                        default:
                            state = 3;
                            ready = true;
                            break;
                    }
                    service.status.state = state;
                    if (!ready) {
                        ImageUtil.sleepMillis(500);
                        continue;
                    }

                    // データ要求以外は待機時間を徐々に延ばす
                    if (current.dataRequest != 131072L) {
                        if (retryCount < 10) {
                            ImageUtil.sleepMillis(10);
                        } else {
                            int wait = 10 << retryCount - 9;
                            if (wait >= 1000) {
                                ImageUtil.sleepMillis(1000);
                                continue;
                            }
                            ImageUtil.sleepMillis(wait);
                        }
                        retryCount++;
                        continue;
                    }

                    // 同じ範囲の要求は再送しない
                    if (current.retryCount == lastRequestId && current.offset == lastOffset && current.length == lastLength) {
                        ImageUtil.sleepMillis(10);
                        retryCount = 0;
                        continue;
                    }
                    lastRequestId = current.retryCount;
                    lastOffset = current.offset;
                    lastLength = current.length;

                    // 要求された範囲の画像データをヘッダ(104バイト)の後ろに格納
                    PrinterImageSender target = service.transport;
                    int packetSize;
                    synchronized (target) {
                        // The image is read from the open file when there is one, and otherwise
                        // from the in-memory array.
                        if (target.imageFile != null) {
                            PacketWriter dataWriter = target.header;
                            byte[] buffer = target.sendBuffer;
                            RandomAccessFile file = target.imageFile;
                            long packetEnd = lastLength + 104L;
                            if (lastOffset < 0L || lastLength < 0L || buffer.length < packetEnd) {
                                packetSize = -1;
                            } else {
                                try {
                                    if (lastOffset + lastLength > file.length()) {
                                        packetSize = -1;
                                    } else {
                                        dataWriter.writeHeader(buffer, lastOffset, lastLength);
                                        file.seek(lastOffset);
                                        // If the file returns fewer bytes than requested,
                                        // readFully throws an IOException, and packetSize becomes
                                        // -1.
                                        file.readFully(buffer, 104, (int) lastLength);
                                        packetSize = (int) packetEnd;
                                    }
                                } catch (IOException e) {
                                    e.toString();
                                    packetSize = -1;
                                }
                            }
                        } else {
                            PacketWriter dataWriter = target.header;
                            byte[] buffer = target.sendBuffer;
                            byte[] imageData = target.imageData;
                            long packetEnd = lastLength + 104L;
                            if (imageData == null || lastOffset < 0L || lastLength < 0L
                                    || lastOffset + lastLength > imageData.length || buffer.length < packetEnd) {
                                packetSize = -1;
                            } else {
                                dataWriter.writeHeader(buffer, lastOffset, lastLength);
                                // Copies the image bytes one at a time into the buffer, just after
                                // the header.
                                for (int i = 0; i < lastLength; i++) {
                                    buffer[i + 104] = imageData[(int) (i + lastOffset)];
                                }
                                packetSize = (int) packetEnd;
                            }
                        }
                    }

                    // 格納したデータを全て送信
                    boolean sent = false;
                    if (packetSize >= 0) {
                        int written = 0;
                        // Keeps sending until the whole packet is written. A negative count stops
                        // with failure, and a count of 0 retries at once. The lock is held for
                        // each send call, not for the whole loop.
                        while (true) {
                            synchronized (target) {
                                int count = target.connection.send(target.sendBuffer, written, packetSize - written);
                                if (count < 0) {
                                    break;
                                }
                                if (count > 0) {
                                    written += count;
                                }
                                if (written >= packetSize) {
                                    sent = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (sent) {
                        // A sent packet resets the backoff.
                        retryCount = 0;
                        continue;
                    }
                    service.status.state = 11;
                    throw new PrinterException("connection error (4)");
                }
                // The inner loop ends only when the job is canceled.
                throw new PrinterException("canceled");
            }

            // Runs only when the status is not yet the print-ready request.
            for (int i = 0; i < 5; i++) {
                if (service.canceled) {
                    throw new PrinterException("canceled");
                }
                ImageUtil.sleepMillis(100);
            }
        }
        // Reached when the job is canceled while waiting for the printer to become ready.
        throw new PrinterException("canceled");
    }
}
