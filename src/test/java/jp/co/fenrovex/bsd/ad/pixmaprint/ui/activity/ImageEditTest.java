package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.PreviewViewerFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest;
import standin.printer.StandInPrinter;

/** A photo rotated and trimmed in the preview's Rotate/Trim screen prints rotated and trimmed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest {
    private StandInPrinter printer;

    @After
    public void stopPrinter() {
        printer.stop();
    }

    /** Two fingers on the view, spread apart from the centre: the image zooms in. */
    static void pinchOut(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        for (int step = 0; step <= 10; step++) {
            float d = 10 + 10 * step;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x - d;
            at[0].y = at[1].y = y;
            at[1].x = x + d;
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            if (step == 10) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    /** The system gives a shown SurfaceView its surface, as a device does (Robolectric's holder never does). */
    static void surfaceCreated(SurfaceView view) {
        assertTrue(view.isShown());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void rotatedAndTrimmedPhotoIsPrinted() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        PhotoPrintTest.selectStandIn(1); // the photo auto setting as registered

        ActivityController<ImageSelectActivity> select = PhotoPrintTest.pick(Color.GREEN);
        Bitmap photo = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888); // the picked photo: left half green, right half red
        photo.eraseColor(Color.GREEN);
        Canvas right = new Canvas(photo);
        right.clipRect(400, 0, 800, 400);
        right.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p0.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ActivityController<PrintPreviewActivity> preview = PhotoPrintTest.next(select, PrintPreviewActivity.class);
        PhotoPrintTest.tap(ShadowDialog.getLatestDialog(), 2131821150); // the paper dialog, shown once for the model: No
        PhotoPrintTest.tap(preview.get(), R.string.app_title_rotate_trim);
        ActivityController<ImageEditActivity> edit = PhotoPrintTest.next(preview, ImageEditActivity.class);
        PreviewViewerFragment viewer = edit.get().getPreviewViewerFragment();
        PhotoPrintTest.waitFor(viewer::isReady);
        assertEquals(1, viewer.fitMode); // the landscape photo in a landscape frame, as the preview showed it
        surfaceCreated(viewer.imageView);
        PhotoPrintTest.tap(edit.get(), R.string.image_edit_rotate);
        assertEquals(0, viewer.fitMode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the frame laid out anew
        assertTrue(viewer.imageView.getFrameRect().height() > viewer.imageView.getFrameRect().width()); // the frame stands upright
        pinchOut(viewer.getView());
        Rect trim = new Rect();
        viewer.getImageFrameRect().roundOut(trim);
        assertTrue(trim.width() < 800 && trim.height() > trim.width()); // an upright piece of the landscape photo
        PhotoPrintTest.tap(edit.get(), R.string.c_button_ok);
        PhotoPrintTest.back(edit, preview);

        PhotoPrintTest.tap(preview.get(), R.string.slot_07_01_image_80_2_document_print_btn);
        PhotoPrintTest.print(preview);
        // the page is the upright frame the editor showed, trimmed (the printer pads the job with a blank page)
        Bitmap page = null;
        for (byte[] data : printer.pages) {
            Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
            assertTrue(page == null || decoded == null);
            page = decoded != null ? decoded : page;
        }
        assertEquals(trim.width(), page.getWidth());
        assertEquals(trim.height(), page.getHeight());
        assertColour(Color.GREEN, page.getPixel(300 - trim.left, 200 - trim.top)); // the photo's colours where it has them
        assertColour(Color.RED, page.getPixel(500 - trim.left, 200 - trim.top));
        assertColour(Color.WHITE, page.getPixel(page.getWidth() / 2, trim.top < 0 ? 0 : page.getHeight() - 1)); // the frame beyond the photo
    }
}
