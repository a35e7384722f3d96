package jp.co.fenrovex.oip.android.opal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.menu.ParcelableItem;
import app.menu.PrinterSettings;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureFragment;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureReviseFragment;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

/**
 * Smartphone copy from the home screen: the camera app's photo of a skewed white page is
 * straightened, brightened and saved as a PDF that goes to the converter in copy mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartphoneCopyTest {

    /** Corners of the page in the photo, clockwise from top-left. */
    private static final int[] PAGE = {120, 60, 500, 90, 470, 620, 90, 580};

    @Test
    public void photoOfSkewedPageBecomesPdfForCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        app.getSharedPreferences("trapezoid.revise.help", 0).edit().putBoolean("KEY_HAS_SHOWN", true).commit();

        SelectActivity home = Robolectric.buildActivity(SelectActivity.class).setup().get();
        home.startSmartphoneCopy();
        Intent toCopy = shadowOf(home).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, toCopy).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera app writes its photo to EXTRA_OUTPUT, the file the fragment keeps.
        File photo = ((CNDECaptureFragment) current(main)).capture.file;
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            skewedPage(640, 720).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());

        CNDECaptureTrapezeoidReviseFragment trapezoid = await(main, CNDECaptureTrapezeoidReviseFragment.class);
        waitFor(() -> trapezoid.quadPoints != null);
        PointF topLeft = trapezoid.quadPoints[0];
        assertTrue(Math.abs(topLeft.x - PAGE[0]) < 12 && Math.abs(topLeft.y - PAGE[1]) < 12);

        trapezoid.applyText.performClick();
        CNDECaptureReviseFragment revise = await(main, CNDECaptureReviseFragment.class);
        // Straightened: the page fills the picture, taller than wide.
        assertTrue(revise.reviseParams.bitmap.getHeight() > revise.reviseParams.bitmap.getWidth());
        waitFor(() -> revise.panelLayout.getVisibility() != View.VISIBLE);

        revise.saveButton.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent converter = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalFileConverterActivity.class.getName(), converter.getComponent().getClassName());
        ParcelableItem print = converter.getParcelableExtra("params.PRINT");
        PrinterSettings misc = converter.getParcelableExtra("params.MISC");
        assertTrue(misc.skipPrinterCheck);
        try (PDDocument pdf = PDDocument.load(new File(print.uri.getPath()))) {
            assertEquals(1, pdf.getNumberOfPages());
        }
    }

    private static Bitmap skewedPage(int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = inside(x, y) ? 0xFFF4F4F0 : 0xFF303438;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static boolean inside(int x, int y) {
        boolean in = false;
        for (int i = 0, j = 3; i < 4; j = i++) {
            int xi = PAGE[i * 2], yi = PAGE[i * 2 + 1], xj = PAGE[j * 2], yj = PAGE[j * 2 + 1];
            if ((yi > y) != (yj > y) && x < (double) (xj - xi) * (y - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    private static Fragment current(Activity main) {
        return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.id_7f09013e);
    }

    private static <T extends Fragment> T await(Activity main, Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(current(main)));
        return type.cast(current(main));
    }

    /** Runs the main looper until the background work has made the condition true. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
