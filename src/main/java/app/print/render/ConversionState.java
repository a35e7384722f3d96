/*
 * Holds the shared state of one online document conversion and turns the converter's upload and
 * download events into progress, page files and reports to the screen. ConversionCallback receives
 * the events: when the upload ends it sizes outputUris by the page count and requests each page,
 * and each finished page is decrypted into outputDir, recorded and counted until the last one
 * fires the completion listener. Errors go through fail, which stops event handling and the timer
 * before reporting. ProgressNotifier shares the timer field. The listeners, context and converter
 * are used without null checks, so they must be set before events arrive.
 */
package app.print.render;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.CipherOutputStream;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.oip.android.cnps.dc.CNPSDocumentConverter;
import jp.co.fenrovex.oip.android.cnps.dc.listener.DownloadInterface;
import jp.co.fenrovex.oip.android.cnps.dc.listener.UploadInterface;
import jp.co.fenrovex.oip.android.cnps.dc.utility.encryption.EncryptionUtility;

/**
 * State of one online conversion of a document: the source, the converter, the pages that came
 * back and the listeners that report to the screen. Progress runs from 0 to 100: the upload fills
 * the first half, the page downloads the second.
 */
public class ConversionState {
    public Context context;
    public Uri uri;
    public String title;
    public String localPath;
    public String fileName;
    public ProgressListener progressListener;
    public ProgressListener messageListener;
    public ProgressListener completionListener;
    /**
     * Read by the timer thread, so it is volatile.
     */
    public volatile boolean cancelled;
    public float progress;
    /** 0 while uploading, 1 while downloading the pages. */
    public int phase;
    /**
     * Set from the page count at upload end; downloadedCount reaches it only when the last page is
     * stored.
     */
    public int downloadCount;
    public int downloadedCount;
    /**
     * One slot per page, indexed by page number minus one, since pages are numbered from 1.
     */
    public Uri[] outputUris;
    public String encryptionKey;
    public String outputDir;
    public CNPSDocumentConverter converter;
    public ConversionCallback callback;
    /**
     * At most one timer per state; completion and failure cancel it and set it to null.
     */
    public Timer timer;
    public ProgressNotifier progressNotifier;

    /**
     * Receives the converter's upload and download events and turns them into progress, page
     * images and the final report. After cancel() it reports nothing more.
     */
    public static class ConversionCallback implements UploadInterface, DownloadInterface {
        public final ConversionState state;
        /**
         * Separate from the state's own flag; set by cancel() and fail(), it silences every later
         * event.
         */
        public volatile boolean cancelled;

        public ConversionCallback(ConversionState state) {
            this.state = state;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void uploadProgress(long bytes, long totalBytes) {
            if (cancelled || totalBytes <= 0) {
                return;
            }
            // Upload fills 0 to 50: 3 MB of 6 MB gives 25.
            state.progress = 50f * bytes / totalBytes;
            state.messageListener.onResult(0, "", false);
        }

        @Override
        public void uploadEnd(int resultCode, int pageCount) {
            if (cancelled) {
                return;
            }
            // A zero page count is treated as a failure, since there would be nothing to download.
            if (resultCode != 0 || pageCount <= 0) {
                fail(resultCode);
                return;
            }
            state.phase = 1;
            state.progress = 50f;
            state.outputUris = new Uri[pageCount];
            state.downloadCount = pageCount;
            state.downloadedCount = 0;
            state.messageListener.onResult(0, "", false);
            // Pages are requested in order and stop at the first non-zero code, or once a failure
            // has cancelled the callback.
            for (int page = 1; page <= pageCount && !cancelled; page++) {
                int code = state.converter.download(page);
                if (code != 0) {
                    fail(code);
                    return;
                }
            }
        }

        @Override
        public void downloadProgress(int downloadPageNum, long bytes, long totalBytes) {
        }

        @Override
        public void downloadEnd(int resultCode, String filePath, int downloadPageNum) {
            if (cancelled) {
                return;
            }
            if (resultCode != 0 || filePath == null) {
                fail(resultCode);
                return;
            }
            // The page arrives RC4-encrypted with the session key; RC4 decrypts with the same
            // stream it encrypts with.
            File page = new File(state.outputDir, "page" + downloadPageNum + ".jpg");
            try (InputStream in = new FileInputStream(filePath);
                 OutputStream out = new FileOutputStream(page)) {
                CipherOutputStream plain = new EncryptionUtility().getCipherOutputStream(out, state.encryptionKey);
                if (plain == null) {
                    fail(-1);
                    return;
                }
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    plain.write(buffer, 0, n);
                }
                // Closing the cipher stream flushes its remaining output into the page file.
                plain.close();
            } catch (IOException e) {
                fail(-1);
                return;
            }
            // The downloaded copy is removed once its decrypted page is written.
            new File(filePath).delete();
            boolean done;
            // The store, count and completion check happen under one lock so that, if pages finish
            // on different threads, only one call sees the count reach the total.
            synchronized (state) {
                state.outputUris[downloadPageNum - 1] = Uri.fromFile(page);
                state.downloadedCount++;
                // With 4 pages, the first stored gives 50 + 50 × 1 / 4 = 62.5, the last gives 100.
                state.progress = 50f + 50f * state.downloadedCount / state.downloadCount;
                done = state.downloadedCount == state.downloadCount;
            }
            if (!done) {
                state.messageListener.onResult(0, "", false);
                return;
            }
            // Stops the one-minute message from appearing after the work is done.
            if (state.timer != null) {
                state.timer.cancel();
                state.timer = null;
            }
            state.fileName = state.uri == null ? null : state.uri.getLastPathSegment();
            // Result code 1 marks success to the completion listener.
            state.completionListener.onResult(1, "", false);
        }

        /** Reports a failed conversion with the service status link. */
        public void fail(int resultCode) {
            // Set first so that any event arriving after this is ignored.
            cancelled = true;
            if (state.timer != null) {
                state.timer.cancel();
                state.timer = null;
            }
            state.progressListener.onResult(resultCode, state.context.getString(R.string.MSG_227), true);
        }
    }

    /**
     * Tells the user, once, when a conversion is still running after a minute.
     */
    public class ProgressNotifier {
        public final ProgressListener listener;
        public final String message;

        public ProgressNotifier(ProgressListener listener, String message) {
            this.listener = listener;
            this.message = message;
            // Only schedules when no timer exists and the work is unfinished; a second notifier on
            // the same state schedules nothing.
            if (timer == null && !cancelled && progress < 100f) {
                timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Checked again when the delay runs out, because the conversion may have
                        // ended or been cancelled meanwhile.
                        if (!cancelled && progress < 100f) {
                            ProgressNotifier.this.listener.onResult(0, ProgressNotifier.this.message, true);
                        }
                    }
                }, 60000L);
            }
        }
    }
}
