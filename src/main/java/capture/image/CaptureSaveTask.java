/*
 * Runs a cancelable job that writes a bitmap to a uniquely named file as full-quality JPEG,
 * decodes it back, rotates it by the device rotation, rewrites the same file at quality 95, and
 * reports a result code, path and final size to a listener. run drives the flow: saveCapture picks
 * the path and does the first write through saveJpeg, then the decode and rotation run, then
 * saveJpeg overwrites the file. Cancellation is checked after the rotation and again after the
 * rewrite. The listener must be set before run or no result is delivered.
 */
package capture.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import androidx.annotation.Nullable;

import app.file.util.FileUtils;
import app.log.Log2;
import app.storage.DeviceInfo;
import app.storage.StorageDirs;
import app.task.CancelableTask;
import app.util.EventLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;

public class CaptureSaveTask extends CancelableTask {

    /**
     * Listener for completion of capture save.
     */
    public interface ReviseListener {
        /**
         * The listener sees 0 on success, 4 when the first write, decode or rewrite fails, 2 on
         * cancel, and 1 if an OutOfMemoryError ends the decode or rotation early.
         */
        void onSaveResult(CaptureSaveTask task, int errorCode, String filePath, int width, int height);
    }

    /**
     * Device rotation value, turned into degrees by DeviceInfo.getRotationDegrees before rotating.
     */
    public int rotation;

    public ReviseListener listener;

    /**
     * Source bitmap; it is only read here, never recycled.
     */
    public final Bitmap bitmap;

    public CaptureSaveTask(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        Log2.logMethod(Log.DEBUG, this, "run", null);

        Bitmap captureBitmap = null;
        // Starts at 1 so an OutOfMemoryError thrown before any later assignment is reported as
        // code 1.
        int resultCode = 1;
        String captureFile = null;

        try {
            captureFile = saveCapture(this.bitmap);
            Bitmap raw = null;
            if (captureFile != null) {
                try {
                    try {
                        // Reads the file just written back into a bitmap; each OutOfMemoryError
                        // handler logs and rethrows until the outer catch ends it.
                        raw = CNMLUtil.decodeImage(captureFile, null, true, null);
                    } catch (OutOfMemoryError oom) {
                        Log2.printTrace(oom);
                        throw oom;
                    }
                } catch (OutOfMemoryError oom) {
                    Log2.printTrace(oom);
                    throw oom;
                }
            }
            // raw is null when saveCapture returned no path or the decode produced nothing.
            if (raw == null) {
                resultCode = 4;
            } else {
                int degrees = DeviceInfo.getRotationDegrees(this.rotation);
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                try {
                    captureBitmap = CNMLUtil.createAffineBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), matrix, true, true);
                    resultCode = 0;
                } catch (OutOfMemoryError oom) {
                    Log2.printTrace(oom);
                    throw oom;
                }
            }
        } catch (OutOfMemoryError oom) {
            Log2.printTrace(oom);
        }

        // On cancel the listener gets code 2 with no path or size, and the rotated bitmap is
        // recycled since nobody else holds it.
        if (isCanceled()) {
            ReviseListener listener = this.listener;
            if (listener != null) {
                listener.onSaveResult(this, 2, null, 0, 0);
            }
            if (captureBitmap != null) {
                captureBitmap.recycle();
                return;
            }
            return;
        }
        boolean saveOk;
        int width = 0;
        int height = 0;
        if (resultCode == 0) {
            if (!(captureBitmap == null || captureFile == null)) {
                // Overwrites the capture file with the rotated image; width and height come from
                // the rotated bitmap, so a 640x480 capture whose rotation maps to 90 degrees
                // reports 480x640.
                saveOk = saveJpeg(captureFile, captureBitmap, 95);
                width = captureBitmap.getWidth();
                height = captureBitmap.getHeight();
                // Recycled only after its size has been read.
                captureBitmap.recycle();
                if (!saveOk) {
                    resultCode = 4;
                }
            }
        }
        // A cancel arriving during the rewrite turns any code into 2, but the path and size are
        // still passed on.
        if (isCanceled()) {
            resultCode = 2;
        }
        ReviseListener listener = this.listener;

        if (listener != null) {
            listener.onSaveResult(this, resultCode, captureFile, width, height);
        }
    }

    /**
     * Returns false for a null path or bitmap, for any exception while opening or compressing, and
     * when flush or close throws; otherwise returns the compress result.
     */
    public static boolean saveJpeg(@Nullable String path, @Nullable Bitmap bitmap, int quality) {
        if (path == null || bitmap == null) {
            return false;
        }
        boolean saved = false;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Exception e) {
            Log2.printTrace(e);
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    Log2.printTrace(e);
                    saved = false;
                }
            }
        }
        return saved;
    }

    @Nullable
    public final String saveCapture(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StorageDirs.getPath(8));
        stringBuilder.append(File.separator);
        stringBuilder.append("CAPTURE");
        stringBuilder.append(CNMLUtil.dateString());
        String dirPath = stringBuilder.toString();
        StorageDirs.ensureDir(dirPath);
        stringBuilder = EventLogger.newBuilder(dirPath);
        stringBuilder.append(File.separator);
        stringBuilder.append("CAPTURE.dat");
        String path = FileUtils.createUniqueFilePath(stringBuilder.toString());
        if (!saveJpeg(path, bitmap, 100)) {
            return null;
        }
        return path;
    }
}
