package jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.print.image.ImageUtil;
import app.printer.search.PrinterResolver;
import app.printer.search2.BjnpSearch;
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.print.PrintService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ImageSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrintPreviewActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingActivity;
import printer.device.DeviceInfo;
import standin.printer.StandInPrinter;

/**
 * Job 1: two photos of different colours, picked from the home screen's photo button, printed on
 * the stand-in printer with the paper size and copies changed in the print settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPrintTest {
    private StandInPrinter printer;

    /** The photos as MediaStore's image table. */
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
        selectStandIn(1); // the photo auto setting as registered: Print goes straight to printing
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

    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shown views under view whose text or description is label. */
    static List<View> find(View view, String label, List<View> found) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (view.isShown() && text != null && label.equals(text.toString())) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), label, found);
        }
        return found;
    }

    /**
     * Taps the shown control labelled label on the screen or dialog: the labelled view, the row or
     * list item holding the label, or the icon that the label names from beside it.
     */
    public static void tap(Object screen, String label) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = (screen instanceof Activity ? ((Activity) screen).getWindow() : ((Dialog) screen).getWindow()).getDecorView();
        for (View view : find(root, label, new ArrayList<>())) {
            if (click(view, root)) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no shown control labelled " + label);
    }

    static boolean click(View view, View root) {
        for (View v = view; v != root; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                return v.performClick();
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        }
        ViewGroup beside = (ViewGroup) view.getParent();
        for (int i = 0; i < beside.getChildCount(); i++) {
            View icon = beside.getChildAt(i);
            if (icon.isShown() && icon.hasOnClickListeners()) {
                return icon.performClick();
            }
        }
        return false;
    }

    public static void tap(Object screen, int label) {
        tap(screen, RuntimeEnvironment.getApplication().getString(label));
    }

    /**
     * The screen that the given one started, as the system runs it: created, started and resumed
     * with its caller known when started for a result, while the given one pauses and stops, and
     * is destroyed when it finished.
     */
    public static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) throws InterruptedException {
        Activity activity = from.get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> next = Robolectric.buildActivity(type, intent);
        if (started != null && started.intent == intent && shadowOf(activity).getNextStartedActivityForResult().requestCode >= 0) {
            shadowOf(next.get()).setCallingActivity(activity.getComponentName());
        }
        from.pause();
        next.setup();
        from.stop();
        if (activity.isFinishing()) {
            from.destroy();
        }
        return next;
    }

    /** The finished screen's result goes to the screen under it, which comes back. */
    public static void back(ActivityController<?> finished, ActivityController<?> under) {
        Activity done = finished.get();
        assertTrue(done.isFinishing());
        finished.pause();
        under.restart();
        shadowOf(under.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        under.resume();
        finished.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen from the launcher, the EULA, the usage survey and the permissions having been agreed to. */
    static ActivityController<SelectActivity> home() throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2020.1", true).commit();
        app.getSharedPreferences("alm", 0).edit().putInt("key_usage_survey_agreement_state_v261", 1).commit();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.POST_NOTIFICATIONS");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EulaActivity.class);
        return next(Robolectric.buildActivity(EulaActivity.class, launcher).setup(), SelectActivity.class);
    }

    /** Photos of the given colours in MediaStore. */
    static void addPhotos(int... colours) throws Exception {
        Photos.files.clear(); // only these, also after another case in this JVM
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (int i = 0; i < colours.length; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap photo = Bitmap.createBitmap(800, 400 + 10 * i, Bitmap.Config.ARGB_8888);
                photo.eraseColor(colours[i]);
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

    /** Photos of the given colours in MediaStore, picked from the home screen's photo button, then OK. */
    public static ActivityController<ImageSelectActivity> pick(int... colours) throws Exception {
        addPhotos(colours);
        ActivityController<SelectActivity> home = home();
        tap(home.get(), R.string.label_drawer_menu9);
        ActivityController<ImageSelectActivity> controller = next(home, ImageSelectActivity.class);
        ImageSelectActivity select = controller.get();
        waitFor(() -> select.mGridview.getChildCount() == colours.length);
        for (int i = 0; i < colours.length; i++) {
            View thumb = select.mGridview.getChildAt(i);
            assertTrue(thumb.isShown());
            select.mGridview.performItemClick(thumb, i, i);
        }
        tap(select, R.string.menu_ok);
        return controller;
    }

    /** Two photos picked from the home screen, OK tapped. */
    static ImageSelectActivity pickTwoPhotos() throws Exception {
        return pick(Color.RED, Color.BLUE).get();
    }

    /** The printing screen that the given one started, with PrintService to bind. */
    static ActivityController<IJPrintingActivity> printing(ActivityController<?> from) throws Exception {
        PrintService service = Robolectric.buildService(PrintService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PrintService.class), service.onBind(null));
        return next(from, IJPrintingActivity.class);
    }

    /** The printing screen that the given one started, until it reports the print complete and OK closes it. */
    public static void print(ActivityController<?> from) throws Exception {
        ActivityController<IJPrintingActivity> printing = printing(from);
        String done = printing.get().getString(R.string.text_print_complete);
        waitFor(() -> done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals(done, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        tap(ShadowAlertDialog.getLatestAlertDialog(), R.string.toast_button_ok);
        back(printing, from);
    }

    @Test
    public void twoPhotosArePrintedWithChangedSettings() throws Exception {
        ActivityController<PrintPreviewActivity> preview = next(pick(Color.RED, Color.BLUE), PrintPreviewActivity.class);
        Dialog firstPaper = ShadowDialog.getLatestDialog(); // the paper dialog, shown once for the model
        assertTrue(firstPaper.isShowing() && firstPaper.findViewById(R.id.noConnectView).isShown());
        tap(firstPaper, 2131821150); // No
        TextView copies = preview.get().findViewById(R.id.item_label_copies); // two photos, one copy each
        assertTrue(copies.isShown());
        assertEquals("Selected photos: 2 photos (2x1 copies)", copies.getText().toString());
        tap(preview.get(), R.string.setting_title);
        ActivityController<IJPrintSettingActivity> settings = next(preview, IJPrintSettingActivity.class);
        tap(settings.get(), 2131821185); // paper size
        tap(ShadowDialog.getLatestDialog(), ImageUtil.getLabelForCode(settings.get(), 0, 1, true)); // Letter
        tap(settings.get(), 2131821168); // copies
        tap(ShadowDialog.getLatestDialog(), "2");
        tap(settings.get(), R.string.slot_07_01_image_80_2_document_print_btn);
        print(settings);

        assertEquals("1", printer.printSettings.get("papersize"));
        // two copies of the set, each page a JPEG of a whole photo (the red one 800x400, the blue one 800x410) in
        // the paper-shaped frame the preview showed, white above and below it
        assertEquals(4, printer.pages.size());
        boolean[] red = new boolean[4];
        for (int i = 0; i < 4; i++) {
            byte[] page = printer.pages.get(i);
            Bitmap printed = BitmapFactory.decodeByteArray(page, 0, page.length);
            int centre = printed.getPixel(printed.getWidth() / 2, printed.getHeight() / 2);
            red[i] = Color.red(centre) > 200 && Color.blue(centre) < 60;
            assertTrue(red[i] || Color.blue(centre) > 200 && Color.red(centre) < 60);
            assertTrue(printed.getHeight() > (red[i] ? 400 : 410) && Color.blue(printed.getPixel(0, 0)) > 200 && Color.red(printed.getPixel(0, 0)) > 200);
            assertEquals(800, printed.getWidth());
        }
        assertTrue(red[0] != red[1] && red[0] == red[2] && red[1] == red[3]);

        // back on the preview after the paper change, the paper dialog shows its check box with its text
        back(settings, preview);
        Dialog paper = ShadowDialog.getLatestDialog();
        CheckBox never = paper.findViewById(R.id.disableCheckBox);
        assertTrue(paper.findViewById(R.id.noConnectView).isShown() && never.isShown());
        assertEquals(preview.get().getString(R.string.paper_setting_manual_never_show), never.getText().toString());
        tap(paper, 2131821150); // No
    }

    /** The photo deleted from the phone before Print is tapped: the failure is shown, and OK closes the printing screen. */
    @Test
    public void photoDeletedBeforePrintingEndsInTheFailureMessage() throws Exception {
        ActivityController<PrintPreviewActivity> preview = next(pick(Color.RED), PrintPreviewActivity.class);
        tap(ShadowDialog.getLatestDialog(), 2131821150); // the paper dialog: No
        assertTrue(Photos.files.get(0).delete());
        tap(preview.get(), R.string.slot_07_01_image_80_2_document_print_btn);
        ActivityController<IJPrintingActivity> printing = printing(preview);
        String failed = printing.get().getString(R.string.toast_print_fail_unknown_status);
        waitFor(() -> failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        tap(ShadowAlertDialog.getLatestAlertDialog(), R.string.toast_button_ok);
        back(printing, preview);
        assertEquals(0, printer.pages.size());
    }
}
