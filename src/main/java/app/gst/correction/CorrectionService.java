/*
 * Starts asynchronous brightness correction, perspective correction and quad-and-line detection on
 * a bitmap, returning a request ID for each. Each request method lazily creates the singleton and
 * shared callback through ensureInitialized, draws an ID from nextRequestId, points the shared
 * callback at the singleton, builds the operation with that ID and callback, submits it to
 * TaskExecutor and stores the returned Future in pendingFutures under the ID. All state is static,
 * so every request shares one callback object and one listener.
 */
package app.gst.correction;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import app.support.util.AppHelper;
import app.task.TaskExecutor;
import app.printer.paper.PaperSize;
import app.gst.correction.quad.Quad;
import jp.co.fenrovex.android.cnml.gst.operation.CNMLGSTCorrectBrightnessOperation;
import jp.co.fenrovex.android.cnml.gst.operation.CNMLGSTCorrectPerspectiveOperation;
import jp.co.fenrovex.android.cnml.gst.operation.CNMLGSTDetectQuadAndLinesOperation;

public class CorrectionService implements CorrectionCallback.ResultListener {

    public interface ServiceListener {

    }

    public interface ServiceHandler {

    }

    public interface ServiceCallback {

    }

    /**
     * Singleton created lazily by ensureInitialized and assigned as the shared callback's listener
     * on every request.
     */
    public static CorrectionService instance = null;

    /**
     * Submitted operations keyed by request ID; the synchronized wrapper makes each individual put
     * or get lock the map.
     */
    public static final Map<String, Future<?>> pendingFutures =
            Collections.synchronizedMap(new HashMap<String, Future<?>>());

    public static ServiceCallback serviceCallback = null;
    public static ServiceHandler serviceHandler = null;
    public static ServiceListener serviceListener = null;

    public static CorrectionCallback callbacks = null;
    /**
     * Suffix for the next request ID, advanced by nextRequestId under the class lock.
     */
    public static long requestCounter = 0;

    /**
     * Each new instance replaces the static shared callback, so a listener set on the previous
     * callback object is no longer the one operations receive.
     */
    public CorrectionService() {
        callbacks = new CorrectionCallback();
    }

    /**
     * Returns the ID under which the operation was submitted, which is also its key in
     * pendingFutures, or null when the bitmap is null or no Future came back.
     */
    public static String correctBrightness(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (callbacks == null) {
            ensureInitialized();
        }
        final String requestId = nextRequestId();
        callbacks.listener = instance;
        final Future<?> future;
        if (!AppHelper.isEmptyString(requestId)) {
            final CNMLGSTCorrectBrightnessOperation operation =
                    new CNMLGSTCorrectBrightnessOperation(requestId, bitmap);
            operation.callback = callbacks;
            future = TaskExecutor.submit("GSTCorrectBrightness", operation);
        } else {
            future = null;
        }
        if (future != null) {
            pendingFutures.put(requestId, future);
            return requestId;
        } else {
            return null;
        }
    }

    /**
     * Same flow as correctBrightness; only the bitmap and paper size are checked for null, so a
     * null source quad reaches the operation unchanged.
     */
    public static String correctPerspective(Bitmap bitmap, Quad sourceQuad, PaperSize paperSize) {
        if (bitmap == null || paperSize == null) {
            return null;
        }
        if (callbacks == null) {
            ensureInitialized();
        }
        final String requestId = nextRequestId();
        callbacks.listener = instance;
        final Future<?> future;
        if (!AppHelper.isEmptyString(requestId)) {
            final CNMLGSTCorrectPerspectiveOperation operation =
                    new CNMLGSTCorrectPerspectiveOperation(requestId, bitmap, sourceQuad, paperSize);
            operation.callback = callbacks;
            future = TaskExecutor.submit("GSTCorrectPerspective", operation);
        } else {
            future = null;
        }
        if (future != null) {
            pendingFutures.put(requestId, future);
            return requestId;
        } else {
            return null;
        }
    }

    public static String detectQuadAndLines(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (callbacks == null) {
            ensureInitialized();
        }
        final String requestId = nextRequestId();
        callbacks.listener = instance;
        final Future<?> future;
        if (!AppHelper.isEmptyString(requestId)) {
            final CNMLGSTDetectQuadAndLinesOperation operation =
                    new CNMLGSTDetectQuadAndLinesOperation(requestId, bitmap);
            operation.callback = callbacks;
            future = TaskExecutor.submit("GSTDetectQuadAndLines", operation);
        } else {
            future = null;
        }
        if (future != null) {
            pendingFutures.put(requestId, future);
            return requestId;
        } else {
            return null;
        }
    }

    /**
     * The class lock keeps racing first calls from creating two singletons; the constructor
     * already sets callbacks, so the second check matters only when an instance exists but
     * callbacks has been set back to null.
     */
    public static void ensureInitialized() {
        synchronized (CorrectionService.class) {
            if (instance == null) {
                instance = new CorrectionService();
            }
            if (CorrectionService.callbacks == null) {
                callbacks = new CorrectionCallback();
            }
        }
    }

    public static String nextRequestId() {
        synchronized (CorrectionService.class) {
            // The ID uses the counter value before it is advanced, so the first call returns
            // "CNMLGSTCorrectionService:0" and the next "CNMLGSTCorrectionService:1"; the class
            // lock keeps two callers from getting the same number.
            final String requestId = "CNMLGSTCorrectionService:"+ requestCounter;
            // wrap around instead of overflowing
            if (requestCounter >= Long.MAX_VALUE) {
                requestCounter = 0;
            } else {
                requestCounter++;
            }
            return requestId;
        }
    }
}
