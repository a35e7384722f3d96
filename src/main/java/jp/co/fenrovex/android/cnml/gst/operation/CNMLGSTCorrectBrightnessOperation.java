/*
 * Runs a native brightness correction over a bitmap's pixels and hands the result to the capture
 * revise screen. run copies the bitmap into a byte array, calls nativeCorrectBrightness to fill a
 * second array, and rebuilds a bitmap from that array. notifyResult then reaches the fragment
 * through the callback and service listeners, stores the new bitmap on it and posts preview work
 * to the main thread. The callback field must be set before run, because notifyResult does nothing
 * without it. The task key is also the entry removed from CorrectionService.pendingFutures.
 */
package jp.co.fenrovex.android.cnml.gst.operation;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.task.CancelableTask;
import app.log.Log2;
import app.gst.correction.CorrectionCallback;
import app.gst.correction.CorrectionService;
import app.capture.preview.ResetPreviewRunnable;
import app.capture.preview.SaveMemoryErrorRunnable;
import app.capture.preview.ShowPreviewRunnable;
import app.support.util.AppHelper;

import java.nio.ByteBuffer;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureReviseFragment;

/**
 * This class is an operation to correct the brightness.<br/>
 * This class performs processing by GST Library.<br/>
 */
public class CNMLGSTCorrectBrightnessOperation extends CancelableTask {

    static {
        // Loads the native library when the class is initialised, so the native method is bound
        // before any instance can call it; if loading fails, class initialisation fails.
        System.loadLibrary("gst");
    }

    //--------------------------------------------------
    // Method - native
    //--------------------------------------------------

    /**
     * Correct the brightness of the image.
     * @param src A source image
     * @param size A source image size
     * @param imageSize The image width and height
     * @param brightness Correction value
     * @param dst A result image
     * @return The result
     */
    public final native int nativeCorrectBrightness(byte[] src, int size, int[] imageSize, int brightness, byte[] dst);

    //--------------------------------------------------
    // Instance Field
    //--------------------------------------------------

    /**
     * Task key
     */
    public final String taskKey;

    /**
     * Bitmap
     */
    public final Bitmap bitmap;

    /**
     * Callback
     */
    public Callback callback = null;

    //--------------------------------------------------
    // Constructor
    //--------------------------------------------------

    /**
     * Constructor
     * @param taskKey the task key
     * @param bitmap the bitmap to be processed
     */
    public CNMLGSTCorrectBrightnessOperation(final String taskKey, final Bitmap bitmap) {
        this.taskKey = taskKey;
        this.bitmap = bitmap;
    }

    /**
     * Thread execution
     */
    @Override
    public void run() {
        // Stays null unless the native call succeeds and a blank bitmap is filled, so every
        // failure path reports a null bitmap.
        Bitmap resultBitmap = null;
        boolean isEmpty = AppHelper.isEmptyString(taskKey) || bitmap == null;
        if (!isEmpty) {
            // -2 remains when the bitmap has no pixel bytes; the native call replaces it, and -1
            // later marks a failure to build the output bitmap.
            int processResult = -2;
            int byteCount = bitmap.getByteCount();
            if (0 < byteCount) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The correction value handed to the native routine is fixed at 0 here.
                int brightness = 0;

                ByteBuffer byteBuffer = ByteBuffer.allocate(byteCount);
                bitmap.copyPixelsToBuffer(byteBuffer);
                byte[] srcBytes = byteBuffer.array();
                // The output buffer holds four bytes per pixel, for example 640 x 480 gives
                // 1,228,800 bytes, and the output bitmap of the same size is filled from it.
                byte[] dstBytes = new byte[width * 4 * height];

                processResult = nativeCorrectBrightness(srcBytes, byteCount, new int[] { width, height }, brightness, dstBytes);

                if (processResult == 0) {
                    try {
                        byteBuffer = ByteBuffer.wrap(dstBytes);
                        resultBitmap = CNMLUtil.createBlankBitmap(width, height, true);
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
            // The raw code passes through AppHelper.booleanToInt before notifyResult, which treats
            // only 0 as success.
            notifyResult(AppHelper.booleanToInt(processResult), resultBitmap);
            return;
        }

        // An empty task key or a null bitmap skips all native work and reports 1 with no bitmap.
        notifyResult(1, null);
    }

    /**
     * Notify the processing result.
     * @param result The processing result.
     * @param resultBitmap The corrected bitmap
     */
    public final void notifyResult(final int result, final Bitmap resultBitmap) {
        // Read once into a local so the null check and the cast below see the same reference.
        Callback callback = this.callback;
        if (callback != null) {
            String requestId = taskKey;
            // The callback must be a CorrectionCallback and its listener a CorrectionService, or
            // these casts throw ClassCastException.
            CorrectionCallback.ResultListener listener = ((CorrectionCallback)callback).listener;
            if (listener != null) {
                CorrectionService service = (CorrectionService)listener;
                CorrectionService.ServiceListener brightnessListener = CorrectionService.serviceListener;
                if (brightnessListener != null) {
                    CNDECaptureReviseFragment fragment = (CNDECaptureReviseFragment)brightnessListener;
                    // Success also needs the fragment's imageViewOn and previewBitmap to exist;
                    // otherwise the preview is reset even though a corrected bitmap was produced.
                    if (result == 0 && resultBitmap != null && fragment.imageViewOn != null && fragment.previewBitmap != null) {
                        fragment.sourceBitmap = resultBitmap;
                        try {
                            // Posting to the main looper keeps the preview update on the main
                            // thread, whichever thread runs this task.
                            new Handler(Looper.getMainLooper()).post(new ShowPreviewRunnable(fragment));
                        } catch (OutOfMemoryError oome) {
                            Log2.printTrace(oome);
                            new Handler(Looper.getMainLooper()).post(new SaveMemoryErrorRunnable(fragment));
                        }
                    } else {
                        new Handler(Looper.getMainLooper()).post(new ResetPreviewRunnable(fragment));
                    }
                }
                // The pending entry is removed whenever a listener exists, even if no fragment was
                // notified.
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
