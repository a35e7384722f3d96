/*
 * Warps the area inside a four-corner quad of a bitmap into a rectangle using native code, saves
 * the result as a JPEG file and sends the reloaded image to the next capture screen. run clamps
 * the quad's corners into the image and asks nativegetRectSize for the output size from the paper
 * size value. It then calls nativeCorrectPerspective into a buffer of that size and builds the
 * output bitmap. notifyResult writes that bitmap to a unique file, decodes it back, and posts
 * either navigation or an error to the trapezoid revise fragment. The source bitmap is recycled
 * after every non-empty run, so the caller hands it over to this task.
 */
package jp.co.fenrovex.android.cnml.gst.operation;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.storage.StorageDirs;
import app.task.CancelableTask;
import app.log.Log2;
import app.file.util.FileUtils;
import app.gst.correction.CorrectionCallback;
import app.gst.correction.CorrectionService;
import app.printer.paper.PaperSize;
import app.gst.correction.quad.Quad;
import app.capture.preview.CaptureData;
import app.capture.preview.JobErrorRunnable;
import app.capture.preview.NavigateRunnable;
import app.util.EventLogger;
import app.support.util.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.oip.android.cms.capture.CNMLGSTFigureView;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

/**
 * This class is an operation class for perspective correction.<br/>
 * This class performs processing by GST Library.
 */
public class CNMLGSTCorrectPerspectiveOperation extends CancelableTask {
    // -------------------------------------------------------------------------
    // member variables
    // -------------------------------------------------------------------------
    /**
     * The task key
     */
    public final String taskKey;

    /**
     * The source bitmap
     */
    public Bitmap sourceBitmap;

    /**
     * The quad around rectangle
     */
    public final Quad quad;

    /**
     * The paper size
     */
    public final PaperSize config;

    /**
     * The callback
     */
    public Callback callback = null;

    // -------------------------------------------------------------------------
    // class variables
    // -------------------------------------------------------------------------
    static {
        // Loads the native library when the class initialises, before either native method here
        // can be called.
        System.loadLibrary("gst");
    }

    // -------------------------------------------------------------------------
    // jni routines
    // -------------------------------------------------------------------------

    /**
     * get rect size
     * @param type The paper size type
     * @param corners The corner points
     * @param sizes The sizes
     * @return The result
     */
    public final native int nativegetRectSize(int type, int[] corners, int[] sizes);

    /**
     * correct perspective
     * @param srcBytes The native src bytes
     * @param size The buffer size
     * @param imageSize The src image size
     * @param corners The corner points
     * @param targets The target sizes
     * @param dstBytes The dst bytes
     * @return The result
     */
    public final native int nativeCorrectPerspective(byte[] srcBytes, int size, int[] imageSize, int[] corners, int[] targets, byte[] dstBytes);

    // -------------------------------------------------------------------------
    // constructor
    // -------------------------------------------------------------------------
    /**
     * constructor
     * @param taskKey the task key
     * @param sourceBitmap the source bitmap
     * @param quad the quad
     * @param config the paper size
     */
    public CNMLGSTCorrectPerspectiveOperation(final String taskKey, final Bitmap sourceBitmap, final Quad quad, final PaperSize config) {
        this.taskKey = taskKey;
        this.sourceBitmap = sourceBitmap;
        this.quad = quad;
        this.config = config;
    }

    /**
     * run
     */
    @Override
    public void run() {
        Bitmap resultBitmap = null;
        // Any missing input reports 1 with no bitmap and leaves the source bitmap unrecycled.
        boolean isEmpty = AppHelper.isEmptyString(taskKey) || sourceBitmap == null || quad == null || config == null;
        if (!isEmpty) {
            // -2 remains when the bitmap has no pixel bytes; the native calls and the bitmap build
            // replace it otherwise.
            int processResult = -2;
            int byteCount = sourceBitmap.getByteCount();
            if (0 < byteCount) {
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();

                ByteBuffer byteBuffer = ByteBuffer.allocate(byteCount);
                sourceBitmap.copyPixelsToBuffer(byteBuffer);
                byte[] srcBytes = byteBuffer.array();

                // Corners are packed as x0, y0, x1, y1 and so on in the quad's corner order, each
                // truncated to int.
                int[] corners = new int[8];
                for (int i = 0; i < 4; i++) {
                    corners[i * 2] = (int)quad.getCorner(i).x;
                    corners[(i * 2 + 1)] = (int)quad.getCorner(i).y;
                    // Clamps each coordinate into the image; for a 1000 x 800 image, x 1004.7
                    // becomes 1004 then 999, and y -3.2 becomes -3 then 0.
                    if (width <= corners[i * 2]) {
                        corners[i * 2] = width - 1;
                    } else if (corners[i * 2] < 0) {
                        corners[i * 2] = 0;
                    }
                    if (height <= corners[i * 2 + 1]) {
                        corners[i * 2 + 1] = height - 1;
                    } else if (corners[i * 2 + 1] < 0) {
                        corners[i * 2 + 1] = 0;
                    }
                }

                // The source size goes in, and after a successful call the array is read as the
                // output width and height.
                final int[] targets = new int[2];//w,h
                targets[0] = width;
                targets[1] = height;
                processResult = nativegetRectSize(config.value, corners, targets);
                if (processResult == 0) {
                    // Sized at four bytes per output pixel, for example 800 x 1000 gives 3,200,000
                    // bytes.
                    byte[] dstBytes = new byte[targets[0] * 4 * targets[1]];
                    processResult = nativeCorrectPerspective(srcBytes, byteCount, new int[] { width, height }, corners, targets, dstBytes);
                    if (processResult == 0) {
                        try {
                            byteBuffer = ByteBuffer.wrap(dstBytes);
                            // The bitmap takes the output size from targets, not the source size,
                            // so it matches dstBytes.
                            resultBitmap = CNMLUtil.createBlankBitmap(targets[0], targets[1], true);
                            if (resultBitmap != null) {
                                resultBitmap.copyPixelsFromBuffer(byteBuffer);
                            } else {
                                processResult = -1;
                            }
                        } catch (OutOfMemoryError oome) {
                            Log2.printTrace(oome);
                            processResult = -1;
                        }
                    }
                }
            }
            // The result is reported before the source is recycled; notifyResult only touches the
            // corrected bitmap.
            notifyResult(AppHelper.booleanToInt(processResult), resultBitmap);
            // Runs on every non-empty path, failures included, so the source bitmap must not be
            // used after the task runs.
            sourceBitmap.recycle();
            return;
        }

        notifyResult(1, null);
    }

    /**
     * Notify the processing result.
     * On success the corrected image is saved as a JPEG file and reloaded for the next screen.
     * @param result The processing result.
     * @param bitmap The corrected bitmap
     */
    public final void notifyResult(final int result, final Bitmap bitmap) {
        Callback callback = this.callback;
        if (callback != null) {
            // The task key also names the pending entry removed at the end.
            final String requestId = taskKey;
            CorrectionCallback.ResultListener listener = ((CorrectionCallback)callback).listener;
            if (listener != null) {
                CorrectionService service = (CorrectionService)listener;
                CorrectionService.ServiceHandler perspectiveListener = CorrectionService.serviceHandler;
                if (perspectiveListener != null) {
                    CNDECaptureTrapezeoidReviseFragment fragment = (CNDECaptureTrapezeoidReviseFragment)perspectiveListener;
                    if (result == 0 && bitmap != null) {
                        StringBuilder builder = new StringBuilder();
                        // The directory is the StorageDirs path, a separator, then CAPTURE
                        // followed by CNMLUtil.dateString(); ensureDir creates it if it is
                        // missing.
                        builder.append(StorageDirs.getPath(8));
                        builder.append(File.separator);
                        builder.append("CAPTURE");
                        builder.append(CNMLUtil.dateString());
                        String dirPath = builder.toString();
                        StorageDirs.ensureDir(dirPath);
                        StringBuilder fileBuilder = EventLogger.builderOf(dirPath);
                        fileBuilder.append(File.separator);
                        fileBuilder.append("CAPTURE.dat");
                        // If createUniqueFilePath returns null, nothing is written and saved stays
                        // false.
                        String filePath = FileUtils.createUniqueFilePath(fileBuilder.toString());

                        boolean saved = false;
                        if (filePath != null) {
                            FileOutputStream stream = null;
                            try {
                                stream = new FileOutputStream(filePath);
                                // JPEG at quality 100; saved is the compress return value, and an
                                // exception while opening or writing leaves it false.
                                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            } catch (Exception e) {
                                Log2.printTrace(e);
                            } finally {
                                if (stream != null) {
                                    try {
                                        // A failed flush or close clears saved, so a file that may
                                        // be incomplete is never decoded.
                                        stream.flush();
                                        stream.close();
                                    } catch (IOException e) {
                                        Log2.printTrace(e);
                                        saved = false;
                                    }
                                }
                            }
                        }

                        // A null path skips decoding, which leads to the job error below.
                        String savedPath = filePath;
                        if (!saved) {
                            savedPath = null;
                        }
                        Bitmap savedBitmap = null;
                        boolean errorShown = false;
                        if (savedPath != null) {
                            try {
                                // The image passed on is the one decoded from the file, not the
                                // in-memory result.
                                savedBitmap = CNMLUtil.decodeImage(savedPath, null, true, null);
                            } catch (OutOfMemoryError oome) {
                                Log2.printTrace(oome);
                                // An OutOfMemoryError shows the memory error dialog and sets
                                // errorShown, so no second error is posted.
                                fragment.showErrorDialog("CAPTURE_MEMORY_ERROR_TAG", 2131820625);
                                errorShown = true;
                                savedBitmap = null;
                            }
                        }
                        // The corrected bitmap is released once the write has been tried, whether
                        // or not it succeeded.
                        bitmap.recycle();

                        // Navigation needs figureView, the fragment's handler and a decoded
                        // bitmap; if the bitmap exists but either of the others is missing,
                        // nothing is posted.
                        CNMLGSTFigureView figureView = fragment.figureView;
                        // If saving or decoding failed, the job error is posted. An
                        // OutOfMemoryError while decoding shows its own dialog instead.
                        if (figureView != null && fragment.handler != null && savedBitmap != null) {
                            // CaptureData combines the fragment's stored detection state with the
                            // figure currently shown in figureView, and navigation goes through
                            // the fragment's own handler.
                            CaptureData captureData = new CaptureData(fragment.imagePath, savedBitmap, fragment.aspectRatio,
                                    fragment.selectMode, fragment.imageWidth, fragment.imageHeight,
                                    fragment.quadPoints, fragment.topLines, fragment.bottomLines,
                                    fragment.leftLines, fragment.rightLines,
                                    CNDECaptureTrapezeoidReviseFragment.toPointArray(figureView.getFigure()), fragment.originalPath);
                            fragment.handler.post(new NavigateRunnable(fragment, captureData));
                        } else if (savedBitmap == null && !errorShown) {
                            new Handler(Looper.getMainLooper()).post(new JobErrorRunnable(fragment));
                        }
                    } else {
                        // A non-zero result or a null bitmap goes straight to the job error.
                        new Handler(Looper.getMainLooper()).post(new JobErrorRunnable(fragment));
                    }
                }
                // Removed whenever a listener exists, after any posting.
                CorrectionService.pendingFutures.remove(requestId);
            }
        }
    }

    /**
     * Callback interface that notifies the result of the performed task.<br/>
     */
    public interface Callback {
    }
}
