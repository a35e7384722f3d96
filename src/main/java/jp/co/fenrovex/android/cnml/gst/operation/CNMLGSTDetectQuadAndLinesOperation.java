/*
 * Finds a document's four-corner outline and four sets of candidate edge lines in a bitmap with
 * native code and feeds them to the trapezoid revise screen. run copies the pixels into a byte
 * array and has nativeGetQuadrangleAndLines fill fixed-size int arrays. It unpacks those arrays
 * into the quad and the four line lists held on this object. notifyResult reads those fields back,
 * copies them into the fragment, loads them into its figure view, posts a preview refresh and may
 * open the help screen. The callback must be set before run, and the bitmap is recycled after
 * every non-empty run.
 */
package jp.co.fenrovex.android.cnml.gst.operation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.task.CancelableTask;
import app.gst.correction.CorrectionCallback;
import app.gst.correction.CorrectionService;
import app.gst.correction.quad.Line;
import app.gst.correction.quad.Quad;
import app.capture.preview.DetectErrorRunnable;
import app.capture.preview.InvalidatePreviewRunnable;
import app.capture.preview.OpenInfoRunnable;
import app.support.util.AppHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

/**
 * This class is an operation class for detecting quadrangle and lines from bitmap data.<br/>
 * This class performs processing by GST Library.<br/>
 */
public class CNMLGSTDetectQuadAndLinesOperation extends CancelableTask {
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
    public final Bitmap bitmap;

    /**
     * The image width
     */
    public int imageWidth;

    /**
     * The image height
     */
    public int imageHeight;

    /**
     * The quad
     */
    public Quad quad;

    /**
     * The lines
     */
    public final List<Line> firstLines = new ArrayList<>();
    /**
     * Along with firstLines, these are stored on the fragment in order as top, bottom, left and
     * right lines.
     */
    public final List<Line> secondLines = new ArrayList<>();
    public final List<Line> thirdLines = new ArrayList<>();
    public final List<Line> fourthLines = new ArrayList<>();

    /**
     * The callback
     */
    public Callback callback = null;

    // -------------------------------------------------------------------------
    // class variables
    // -------------------------------------------------------------------------
    static {
        // Loads the native library when the class initialises, before the native method can be
        // called.
        System.loadLibrary("gst");
    }

    // -------------------------------------------------------------------------
    // jni routines
    // -------------------------------------------------------------------------

    /**
     * Get quadrangle and document lines
     * @param srcBytes The source bytes
     * @param size The byte size;
     * @param imageWidth The image width
     * @param imageHeight The image height
     * @param quadRaw The raw quad rect
     * @param lines1Raw The raw line positions
     * @param lines2Raw The raw line positions
     * @param lines3Raw The raw line positions
     * @param lines4Raw The raw line positions
     * @return The result
     */
    public final native int nativeGetQuadrangleAndLines(byte[] srcBytes, int size, int imageWidth, int imageHeight, int[] quadRaw, int[] lines1Raw, int[] lines2Raw, int[] lines3Raw, int[] lines4Raw);

    // -------------------------------------------------------------------------
    // constructor
    // -------------------------------------------------------------------------
    /**
     * Constructor
     */
    public CNMLGSTDetectQuadAndLinesOperation(final String taskKey, final Bitmap bitmap) {
        this.taskKey = taskKey;
        this.bitmap = bitmap;
    }

    /**
     * run
     */
    @Override
    public void run() {
        // These locals shadow the fields, which are assigned only once detection succeeds, so a
        // failed run leaves the fields at their earlier values.
        int imageWidth;
        int imageHeight;

        boolean isEmpty = AppHelper.isEmptyString(taskKey) || bitmap == null;
        if (!isEmpty) {
            // -2 remains when the bitmap has no pixel bytes.
            int processResult = -2;
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            int byteCount = bitmap.getByteCount();

            if (0 < byteCount) {
                ByteBuffer byteBuffer = ByteBuffer.allocate(byteCount);
                bitmap.copyPixelsToBuffer(byteBuffer);
                byte[] srcBytes = byteBuffer.array();

                // Eight ints hold four corners as x, y pairs, in the order the Quad constructor
                // below takes them.
                int[] quadRaw = new int[8];
                // Room for 50 lines of four ints each (x1, y1, x2, y2), 200 ints in all; Java
                // zero-fills the array, so any slot left unwritten reads as a zero-length line.
                int[] lines1Raw = new int[50 * 4];
                int[] lines2Raw = new int[50 * 4];
                int[] lines3Raw = new int[50 * 4];
                int[] lines4Raw = new int[50 * 4];
                processResult = nativeGetQuadrangleAndLines(srcBytes, byteCount, imageWidth, imageHeight, quadRaw, lines1Raw, lines2Raw, lines3Raw, lines4Raw);

                if (processResult == 0) {
                    this.quad = new Quad(new PointF(quadRaw[0], quadRaw[1]),
                            new PointF(quadRaw[2], quadRaw[3]),
                            new PointF(quadRaw[4], quadRaw[5]),
                            new PointF(quadRaw[6], quadRaw[7]));

                    // A line whose start and end points are equal ends the list
                    this.firstLines.clear();
                    // For example, if only the first three slots hold lines, slot 3 is all zeros
                    // and the loop stops with three entries; a full array yields 50.
                    for (int i = 0; i < 50; i++) {
                        if ((lines1Raw[i * 4] == lines1Raw[i * 4 + 2]) &&
                                (lines1Raw[i * 4 + 1] == lines1Raw[i * 4 + 3])) {
                            break;
                        }
                        PointF first = new PointF(lines1Raw[i * 4], lines1Raw[i * 4 + 1]);
                        PointF second = new PointF(lines1Raw[i * 4 + 2], lines1Raw[i * 4 + 3]);
                        this.firstLines.add(new Line(first, second));
                    }

                    // The other three arrays are unpacked the same way; clearing first keeps a
                    // rerun from appending to old results.
                    this.secondLines.clear();
                    for (int i = 0; i < 50; i++) {
                        if ((lines2Raw[i * 4] == lines2Raw[i * 4 + 2]) &&
                                (lines2Raw[i * 4 + 1] == lines2Raw[i * 4 + 3])) {
                            break;
                        }
                        PointF first = new PointF(lines2Raw[i * 4], lines2Raw[i * 4 + 1]);
                        PointF second = new PointF(lines2Raw[i * 4 + 2], lines2Raw[i * 4 + 3]);
                        this.secondLines.add(new Line(first, second));
                    }

                    this.thirdLines.clear();
                    for (int i = 0; i < 50; i++) {
                        if ((lines3Raw[i * 4] == lines3Raw[i * 4 + 2]) &&
                                (lines3Raw[i * 4 + 1] == lines3Raw[i * 4 + 3])) {
                            break;
                        }
                        PointF first = new PointF(lines3Raw[i * 4], lines3Raw[i * 4 + 1]);
                        PointF second = new PointF(lines3Raw[i * 4 + 2], lines3Raw[i * 4 + 3]);
                        this.thirdLines.add(new Line(first, second));
                    }

                    this.fourthLines.clear();
                    for (int i = 0; i < 50; i++) {
                        if ((lines4Raw[i * 4] == lines4Raw[i * 4 + 2]) &&
                                (lines4Raw[i * 4 + 1] == lines4Raw[i * 4 + 3])) {
                            break;
                        }
                        PointF first = new PointF(lines4Raw[i * 4], lines4Raw[i * 4 + 1]);
                        PointF second = new PointF(lines4Raw[i * 4 + 2], lines4Raw[i * 4 + 3]);
                        this.fourthLines.add(new Line(first, second));
                    }

                    // Stored only after all lists are filled, for notifyResult to read.
                    this.imageWidth = imageWidth;
                    this.imageHeight = imageHeight;
                }
            }
            // booleanToInt converts the raw code, and notifyResult treats only 0 as success.
            notifyResult(AppHelper.booleanToInt(processResult));
            // Recycled after notifying on every non-empty path, so the caller must not reuse the
            // bitmap; the empty-input path skips this.
            bitmap.recycle();
            return;
        }

        // A missing task key or bitmap reports 1 without calling native code.
        notifyResult(1);
    }

    /**
     * Notify the processing result.
     * @param result The processing result.
     */
    public final void notifyResult(final int result) {
        Callback callback = this.callback;
        if (callback != null) {
            final String requestId = taskKey;
            // Field values are captured into locals once and are only used on success.
            final int width = imageWidth;
            final int height = imageHeight;
            final Quad quadrangle = quad;
            final List<Line> lines1 = firstLines;
            final List<Line> lines2 = secondLines;
            final List<Line> lines3 = thirdLines;
            final List<Line> lines4 = fourthLines;
            // The callback must be a CorrectionCallback and its listener a CorrectionService, or
            // these casts throw ClassCastException.
            CorrectionCallback.ResultListener listener = ((CorrectionCallback)callback).listener;
            if (listener != null) {
                CorrectionService service = (CorrectionService)listener;
                CorrectionService.ServiceCallback detectListener = CorrectionService.serviceCallback;
                if (detectListener != null) {
                    CNDECaptureTrapezeoidReviseFragment fragment = (CNDECaptureTrapezeoidReviseFragment)detectListener;
                    if (result == 0) {
                        // Fragment state is written on the thread running this task, before the
                        // refresh is posted to the main thread; without figureView nothing is
                        // stored, but the refresh is still posted.
                        if (fragment.figureView != null) {
                            fragment.imageWidth = width;
                            fragment.imageHeight = height;
                            fragment.quadPoints = CNDECaptureTrapezeoidReviseFragment.toPointArray(quadrangle);
                            // The fragment gets copies from copyFigureList, while setFigureData
                            // below receives this task's own quad and lists.
                            fragment.topLines = CNDECaptureTrapezeoidReviseFragment.copyFigureList(lines1);
                            fragment.bottomLines = CNDECaptureTrapezeoidReviseFragment.copyFigureList(lines2);
                            fragment.leftLines = CNDECaptureTrapezeoidReviseFragment.copyFigureList(lines3);
                            fragment.rightLines = CNDECaptureTrapezeoidReviseFragment.copyFigureList(lines4);
                            fragment.figureView.setFigureData(width, height, quadrangle, lines1, lines2, lines3, lines4);
                        }
                        new Handler(Looper.getMainLooper()).post(new InvalidatePreviewRunnable(fragment));
                        FragmentActivity activity = fragment.getActivity();
                        // The help opens as long as the "KEY_HAS_SHOWN" flag is unset. This code
                        // only reads the flag.
                        if (activity != null && !activity.getSharedPreferences("trapezoid.revise.help", Context.MODE_PRIVATE)
                                .getBoolean("KEY_HAS_SHOWN", false)) {
                            // Going through the activity opens the help on its UI thread.
                            activity.runOnUiThread(new OpenInfoRunnable(fragment, activity));
                        }
                    } else {
                        // Any non-zero result posts the detection error instead.
                        new Handler(Looper.getMainLooper()).post(new DetectErrorRunnable(fragment));
                    }
                }
                // The pending entry for this task key is removed whenever a listener exists,
                // whatever the result.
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
