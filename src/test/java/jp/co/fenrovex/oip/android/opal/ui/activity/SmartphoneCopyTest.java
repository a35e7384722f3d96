package jp.co.fenrovex.oip.android.opal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.menu.ParcelableItem;
import app.printer.setup.CablelessSetupTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.print.PrintService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureFragment;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureReviseFragment;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;
import standin.printer.StandInPrinter;

/**
 * Smartphone copy of two pages from the home screen: each camera photo of a skewed white page is
 * straightened, rotated, its correction switched, saved as a PDF and printed on the stand-in printer,
 * all by shown, labelled controls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartphoneCopyTest {

    /** Corners of the page in the photo, clockwise from top-left. */
    private static final int[] PAGE = {120, 60, 500, 90, 470, 620, 90, 580};

    @Test
    public void photoOfSkewedPageIsStraightenedRotatedSavedAndPrinted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so permission checks in the flow find storage and
        // camera access already given.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Camera "0" is registered with both the camera2 CameraManager shadow and the legacy
        // Camera shadow, so either API reports a device.
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // A made-up capture activity is registered for ACTION_IMAGE_CAPTURE so the capture intent
        // resolves; the test never runs it and answers the intent itself with receiveResult.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        // Written with commit, which returns only after the write, so these values are in place
        // before the home screen is built.
        app.getSharedPreferences("trapezoid.revise.help", 0).edit().putBoolean("KEY_HAS_SHOWN", true).commit();
        app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2020.1", true).commit();
        app.getSharedPreferences("alm", 0).edit().putInt("key_usage_survey_agreement_state_v261", 1).commit();
        // The finally block stops the printer even when an assertion in either round fails.
        StandInPrinter printer = StandInPrinter.start().pointAppAtThis();
        try {
            PhotoPrintTest.selectStandIn(1);
            CablelessSetupTest.joinWifi("StandinHome");
            // setup() takes home through create, start and resume; this one controller serves both
            // rounds.
            ActivityController<SelectActivity> home = Robolectric.buildActivity(SelectActivity.class).setup();
            // two pages, one after the other
            copy(home, printer);
            // The second round starts from the home screen that the first round restarted at its
            // end.
            copy(home, printer);
        } finally {
            printer.stop();
        }
    }

    /** One page: the home screen's Smartphone Copy, the camera app's photo, Apply, Rotate, Correction, Save, Print. */
    private static void copy(ActivityController<SelectActivity> home, StandInPrinter printer) throws Exception {
        // Waits for the label instead of tapping at once, because on the second round home has
        // only just been restarted.
        waitFor(() -> CablelessSetupTest.shown(home.get(), home.get().getString(R.string.label_smartphone_copy)) != null);
        CablelessSetupTest.tap(home.get(), home.get().getString(R.string.label_smartphone_copy));
        ActivityController<MainActivity> copy = PhotoPrintTest.next(home, MainActivity.class);
        MainActivity main = copy.get();
        // Idling lets work posted to the main looper run, so the capture intent started by the
        // copy screen can be read next.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity removes the intent, and that same object is passed to
        // receiveResult below so the result answers this request.
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera app writes its photo to EXTRA_OUTPUT, the file the fragment keeps.
        File photo = ((CNDECaptureFragment) current(main)).capture.file;
        // mkdirs creates the folder if it is absent and does nothing if it exists.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 640 by 720 picture holds every PAGE corner, the largest coordinates being x 500
            // and y 620; quality 95 keeps compression artefacts low along the page edges.
            skewedPage(640, 720).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The data intent is empty, as with a camera given EXTRA_OUTPUT: the photo is taken from
        // the file written above.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());

        CNDECaptureTrapezeoidReviseFragment trapezoid = await(main, CNDECaptureTrapezeoidReviseFragment.class);
        // quadPoints is filled by background work, so it is waited for before index 0 is read.
        waitFor(() -> trapezoid.quadPoints != null);
        PointF topLeft = trapezoid.quadPoints[0];
        // The detected corner may be off by less than 12 pixels on each axis from PAGE's first
        // corner (120, 60): (129, 52) passes, while (132, 60) fails because 12 is not below 12.
        assertTrue(Math.abs(topLeft.x - PAGE[0]) < 12 && Math.abs(topLeft.y - PAGE[1]) < 12);
        CablelessSetupTest.tap(main, main.getString(R.string.ids_lbl_apply));

        // PAGE's top edge runs from (120, 60) to (500, 90), about 381 px, and its left edge from
        // (120, 60) to (90, 580), about 521 px, so the straightened picture must be taller than
        // wide.
        CNDECaptureReviseFragment revise = await(main, CNDECaptureReviseFragment.class);
        // Straightened: the page fills the picture, taller than wide.
        assertTrue(revise.reviseParams.bitmap.getHeight() > revise.reviseParams.bitmap.getWidth());
        // the preview is ready: the controls under it are there to tap
        waitFor(() -> revise.panelLayout.getVisibility() != View.VISIBLE);
        CablelessSetupTest.tap(main, main.getString(R.string.capture_label_rotate));
        // The mode is kept as a plain Object so the check needs no knowledge of its type;
        // assertNotEquals compares the two values with equals.
        Object corrected = revise.correctionMode;
        CablelessSetupTest.tap(main, main.getString(R.string.capture_label_correction));
        assertNotEquals(corrected, revise.correctionMode);
        waitFor(() -> revise.panelLayout.getVisibility() != View.VISIBLE);
        CablelessSetupTest.tap(main, main.getString(R.string.STRID_NCMS_IG_CAPTURE_RETOUCH_SAVE_BTN));

        ActivityController<LocalFileConverterActivity> converter = PhotoPrintTest.next(copy, LocalFileConverterActivity.class);
        // params.PRINT carries the item to print; its uri path is the PDF written by Save, which
        // PDFBox opens here and try-with-resources closes.
        ParcelableItem print = converter.get().getIntent().getParcelableExtra("params.PRINT");
        try (PDDocument pdf = PDDocument.load(new File(print.uri.getPath()))) {
            // rotated: the page lies on its side
            PDRectangle box = pdf.getPage(0).getMediaBox();
            assertTrue(box.getWidth() > box.getHeight());
        }
        ActivityController<ViewerActivity> viewer = PhotoPrintTest.next(converter, ViewerActivity.class);
        CablelessSetupTest.tap(viewer.get(), viewer.get().getString(R.string.slot_07_01_image_80_2_document_print_btn));
        ActivityController<PrinterMainActivity> printerMain = PhotoPrintTest.next(viewer, PrinterMainActivity.class);
        // The service is built and its binder registered for the PrintService component, so a
        // bindService call for that component gets this instance's binder.
        PrintService service = Robolectric.buildService(PrintService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PrintService.class), service.onBind(null));
        // Counted before Print is tapped so the check holds in either round: a printer holding 1
        // page must hold 2 afterwards.
        int received = printer.pages.size();
        CablelessSetupTest.tap(printerMain.get(), printerMain.get().getString(R.string.slot_07_01_image_80_2_document_print_btn));
        ActivityController<IJPrintingActivity> printing = PhotoPrintTest.next(printerMain, IJPrintingActivity.class);
        String done = printing.get().getString(R.string.text_print_complete);
        // Printing finishes off the main thread; the wait ends when the latest alert dialog's
        // title is the print-complete text.
        waitFor(() -> done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // the one page, once
        assertEquals(received + 1, printer.pages.size());
        // The printing activity is destroyed and home is restarted and resumed, so the next
        // round's wait for the Smartphone Copy label sees the home screen again.
        printing.pause().stop().destroy();
        home.restart().resume();
    }

    /**
     * Pixels go row by row, so (x, y) sits at index y * width + x; each pixel gets the page colour
     * where inside says so and the background colour elsewhere.
     */
    private static Bitmap skewedPage(int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = inside(x, y) ? 0xFFF4F4F0 : 0xFF303438;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Even-odd ray casting: each edge that the horizontal line through y crosses to the right of x
     * flips the result, and j starts at 3 so the first edge checked runs from the last corner back
     * to the first. For (300, 300) only edge 1–2 crosses to its right, at about x 488, so the
     * point is inside. For (50, 300), edges 3–0 and 1–2 both cross, at about 106 and 488, so the
     * point is outside.
     */
    private static boolean inside(int x, int y) {
        boolean in = false;
        for (int i = 0, j = 3; i < 4; j = i++) {
            int xi = PAGE[i * 2], yi = PAGE[i * 2 + 1], xj = PAGE[j * 2], yj = PAGE[j * 2 + 1];
            // The straddle test is evaluated first and guarantees that yj differs from yi, so the
            // division is never by zero; the double cast keeps the crossing x fractional.
            if ((yi > y) != (yj > y) && x < (double) (xj - xi) * (y - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    /**
     * Returns whatever fragment the copy screen holds in container id_7f09013e, or null while the
     * container is empty.
     */
    private static Fragment current(Activity main) {
        return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.id_7f09013e);
    }

    /**
     * Polls until the container holds a fragment of the given type, then casts it; a fragment of
     * any other type keeps the loop going until waitFor gives up.
     */
    private static <T extends Fragment> T await(Activity main, Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(current(main)));
        return type.cast(current(main));
    }

    /** Runs the main looper until the background work has made the condition true. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds, each idling the main looper and then sleeping 20 ms so background
        // threads can progress, which adds up to about 30 seconds of sleep.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that never came true fails the test
        // instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }
}
