package jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.app.AlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.content.ContentUris;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.device.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.device.printer.PrinterManager;
import app.printer.search.PrinterResolver;
import app.printer.search2.BjnpSearch;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.print.PrintService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ImageSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrintPreviewActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingActivity;
import printer.device.DeviceInfo;
import standin.printer.StandInPrinter;

/** Job 1: two photos from MediaStore printed on the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPrintTest {
    private StandInPrinter printer;

    /** Two JPEGs as MediaStore's image table. */
    public static class Photos extends ContentProvider {
        static final List<File> files = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            for (int i = 0; i < files.size(); i++) c.addRow(new Object[]{i + 1, "p" + i + ".jpg", "image/jpeg", 1000});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void registerPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        selectStandIn(2); // photo print: settings screen before printing
    }

    /**
     * Finds the stand-in printer, saves it with the given photo auto setting and selects it; the
     * phone is on Wi-Fi with storage mounted.
     */
    public static void selectStandIn(int imgAutoSetting) throws Exception {
        final PrinterDevice[] found = new PrinterDevice[1];
        new BjnpSearch(StandInPrinter.HOST).search(new printer.device.DeviceSearcher.SearchListener() {
            @Override public void onDeviceFound(DeviceInfo d) { found[0] = (PrinterDevice) d; }
            @Override public void onSearchError(int code) { }
        });
        PrinterDevice device = new PrinterResolver().resolve(found[0], false);
        PrinterManager manager = new PrinterManager(RuntimeEnvironment.getApplication());
        device.setImgPrintAutoSetting(imgAutoSetting);
        manager.savePrinter(device);
        manager.selectPrinter(device);
        onWifiWithStorage();
    }

    /** The phone's storage is mounted and its network is Wi-Fi. */
    public static void onWifiWithStorage() {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    static <T extends android.app.Activity> T forResult(ActivityController<T> controller) {
        shadowOf(controller.get()).setCallingActivity(new ComponentName("x", "x"));
        return controller.setup().get();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Two JPEGs in MediaStore. */
    static void addTwoPhotos() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (int i = 0; i < 2; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap photo = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
                photo.eraseColor(Color.RED);
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Photos.files.add(f);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), () -> {
                        try {
                            return new java.io.FileInputStream(f);
                        } catch (java.io.FileNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    });
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Photos.class).create(info);
    }

    /** Two photos in MediaStore, both picked in ImageSelectActivity, then Next. */
    static ImageSelectActivity pickTwoPhotos() throws Exception {
        addTwoPhotos();
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        waitFor(() -> select.mSelection.size() == 2);
        assertEquals(2, select.mSelection.size());
        for (int i = 0; i < 2; i++) {
            select.mGridview.performItemClick(select.mGridview.getAdapter().getView(i, null, select.mGridview), i, i);
        }
        select.onClickNextButton(null);
        return select;
    }

    @Test
    public void twoPhotosArePrinted() throws Exception {
        ImageSelectActivity select = pickTwoPhotos();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(PrintPreviewActivity.class.getName(), next.getComponent().getClassName());

        PrintPreviewActivity preview = Robolectric.buildActivity(PrintPreviewActivity.class, next).setup().get();
        preview.onPrintClicked();
        next = shadowOf(preview).getNextStartedActivity();
        assertEquals(IJPrintSettingActivity.class.getName(), next.getComponent().getClassName());

        IJPrintSettingActivity settings = forResult(Robolectric.buildActivity(IJPrintSettingActivity.class, next));
        settings.findViewById(2131296643).performClick();
        AlertDialog copies = (AlertDialog) ShadowDialog.getLatestDialog();
        copies.getListView().performItemClick(null, 1, 1);
        settings.findViewById(2131296408).performClick();
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        next = shadowOf(settings).getNextStartedActivity();
        assertEquals(IJPrintingActivity.class.getName(), next.getComponent().getClassName());

        PrintService service = Robolectric.buildService(PrintService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PrintService.class), service.onBind(next));
        IJPrintingActivity printing = forResult(Robolectric.buildActivity(IJPrintingActivity.class, next));
        // two copies of the two photos: the set is sent twice, each page a JPEG of a whole red photo
        String done = printing.getString(R.string.text_print_complete);
        waitFor(() -> done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals(4, printer.pages.size());
        for (byte[] page : printer.pages) {
            Bitmap printed = BitmapFactory.decodeByteArray(page, 0, page.length);
            assertEquals(30, printed.getHeight());
            int centre = printed.getPixel(printed.getWidth() / 2, printed.getHeight() / 2);
            assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60 && Color.blue(centre) < 60);
        }
        assertEquals(done, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
