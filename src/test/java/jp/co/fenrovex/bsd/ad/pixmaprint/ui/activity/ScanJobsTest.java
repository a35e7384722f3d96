/*
 * Drives scanning under Robolectric against a StandInPrinter and holds the UI helpers (waitFor,
 * tap, choose, tapRow, position, firstText, agreed, home, function) that RemoteCopyTest imports.
 * setUp binds the real ScanService and registers Folder, a DocumentsProvider under "scan.folder"
 * that keeps one file per document in the app's files directory. pickFolder hands the screen a
 * tree URI in that authority, as the system folder picker would. Each test goes home, Scan,
 * folder, optional settings and then the pages, and compares the saved files byte for byte with
 * the pages the printer produced, reading them straight from Folder.dir.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.ScanService;
import standin.printer.StandInPrinter;

/**
 * Scanning with the stand-in printer as the printer search registered it (its scanner named by
 * its device ID), from the home screen's Scan button: the folder for scans picked, the settings
 * chosen on the settings screen, pages scanned from the platen into JPEGs or one PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {
    /**
     * Started for each test in setUp and stopped in tearDown; its scanner field keeps every page
     * image it sent.
     */
    private StandInPrinter printer;
    private Application app;

    @Before
    public void setUp() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        PhotoPrintTest.selectStandIn(1);
        app = RuntimeEnvironment.getApplication();
        ScanService service = Robolectric.setupService(ScanService.class);
        // Binding the real service's binder to its component lets the scan screens' bindService
        // calls reach it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class), service.onBind(null));
        // the folder the system's folder picker offers (Android 10+): a document tree
        ProviderInfo info = new ProviderInfo();
        // This authority must match the one pickFolder builds the tree URI with.
        info.authority = "scan.folder";
        info.exported = info.grantUriPermissions = true;
        // DocumentsProvider rejects provider info that is not exported, does not grant URI
        // permissions or lacks MANAGE_DOCUMENTS for both read and write, so all are set before
        // create.
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // Set before the provider is created; it is static because Robolectric builds the provider
        // instance, and read() uses the same directory.
        Folder.dir = app.getFilesDir();
        Robolectric.buildContentProvider(Folder.class).create(info);
    }

    /** A folder of documents, one file each. */
    public static class Folder extends DocumentsProvider {
        /**
         * Document IDs are plain file names inside this directory.
         */
        static File dir;

        @Override public boolean onCreate() { return true; }
        /**
         * The queries answer with null cursors; the tests read the saved scans from the directory
         * directly.
         */
        @Override public Cursor queryRoots(String[] p) { return null; }
        @Override public Cursor queryDocument(String id, String[] p) { return null; }
        @Override public Cursor queryChildDocuments(String id, String[] p, String order) { return null; }
        /**
         * Every ID counts as inside the tree, so no parent check can refuse a document.
         */
        @Override public boolean isChildDocument(String parent, String id) { return true; }

        @Override
        public String createDocument(String parent, String mimeType, String name) throws FileNotFoundException {
            try {
                // The file name becomes the document ID; if a file of that name already exists,
                // createNewFile is false and null is returned, which is why scanPages waits past a
                // second between pages.
                return new File(dir, name).createNewFile() ? name : null;
            } catch (IOException e) {
                // The IOException is turned into the one checked exception this override may
                // throw.
                throw new FileNotFoundException(name);
            }
        }

        @Override
        public void deleteDocument(String id) {
            new File(dir, id).delete();
        }

        @Override
        public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
            // parseMode turns mode strings such as "r" or "rw" into the open flags.
            return ParcelFileDescriptor.open(new File(dir, id), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    /**
     * Polls up to 300 times, 50 ms apart (about 15 s), running main-looper work each round so
     * posted callbacks land; the final assert fails the test on timeout.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps a control after checking that it is shown with that label. */
    public static void tap(View control, String label) {
        assertTrue(label, control.isShown());
        // The cast requires a TextView (a Button qualifies); the label is also the assertion
        // message if the control is hidden.
        assertEquals(label, ((TextView) control).getText().toString());
        control.performClick();
        // Work posted by the click is run before returning, so the next screen or dialog is
        // already there.
        ShadowLooper.idleMainLooper();
    }

    /** Picks the item of the shown list dialog that reads so. */
    static void choose(String item) {
        // It acts on the most recently created AlertDialog, which must still be showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog.getListView()).performItemClick(position(dialog.getListView(), item));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row of a settings list whose first text reads so. */
    static void tapRow(ListView rows, String title) {
        assertTrue(rows.isShown());
        shadowOf(rows).performItemClick(position(rows, title));
        ShadowLooper.idleMainLooper();
    }

    /** The position of the list's item whose (first) text reads so. */
    static int position(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row view is built fresh from the adapter, with no view to reuse, so rows
            // scrolled out of view are matched too.
            View item = list.getAdapter().getView(i, null, list);
            String text = item instanceof TextView ? ((TextView) item).getText().toString()
                    : item instanceof ViewGroup ? firstText((ViewGroup) item) : null;
            if (label.equals(text)) {
                return i;
            }
        }
        // No row with that text fails the test with the label as its message.
        throw new AssertionError(label);
    }

    /**
     * Searches depth first in child order and returns the first TextView's text, even an empty
     * one; null when no TextView exists below the group.
     */
    static String firstText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String text = child instanceof TextView ? ((TextView) child).getText().toString()
                    : child instanceof ViewGroup ? firstText((ViewGroup) child) : null;
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** The terms accepted and the usage survey answered, as at the first start. */
    public static void agreed() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2020.1", true).commit();
        // commit writes both preferences synchronously, so the launch that follows already reads
        // them.
        app.getSharedPreferences("alm", 0).edit().putInt("key_usage_survey_agreement_state_v261", 1).commit();
    }

    /** The home screen the launcher opens, the terms and the usage survey answered at the first start. */
    public static ActivityController<SelectActivity> home() {
        agreed();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), EulaActivity.class);
        ActivityController<EulaActivity> eula = Robolectric.buildActivity(EulaActivity.class, launcher).setup();
        // The home screen is built from whatever EulaActivity started next, so this depends on the
        // preferences set by agreed.
        ActivityController<SelectActivity> home = Robolectric.buildActivity(SelectActivity.class, shadowOf(eula.get()).getNextStartedActivity()).setup();
        // Only the home screen stays alive; the launcher screen is torn down.
        eula.pause().stop().destroy();
        return home;
    }

    /** Taps a function button of the home screen (its icon, labelled below); returns the screen it opens. */
    public static Intent function(SelectActivity home, View icon, TextView label, String text) {
        assertTrue(icon.isShown() && label.isShown());
        // Lowercasing both sides lets "Scan" match a label styled in other case.
        assertEquals(text.toLowerCase(), label.getText().toString().toLowerCase());
        icon.performClick();
        ShadowLooper.idleMainLooper();
        // The tap's started intent, or null if nothing was started, in which case the callers fail
        // on getComponent.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The home screen's Scan button: the scan screen. */
    private ActivityController<ScannerMainActivity> openScan() {
        ActivityController<SelectActivity> home = home();
        SelectActivity select = home.get();
        Intent scan = function(select, select.areaFiveIcon, select.areaFiveText, "Scan");
        assertEquals(ScannerMainActivity.class.getName(), scan.getComponent().getClassName());
        ActivityController<ScannerMainActivity> main = Robolectric.buildActivity(ScannerMainActivity.class, scan).setup();
        // Home is stopped after the scan screen is set up, matching the system's order, and the
        // folder is picked before any scan.
        home.pause().stop();
        pickFolder(main);
        return main;
    }

    /** The first start asks for the folder for scans: OK, then the system picker gives it. */
    private void pickFolder(ActivityController<ScannerMainActivity> main) {
        // Main-looper work is run first so the dialog fragment has been added and can be found by
        // tag.
        ShadowLooper.idleMainLooper();
        DialogFragment ask = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("select_directory_dialog");
        tap(((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE), "OK");
        Intent picker = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The screen is paused while the picker's RESULT_OK with the tree URI for the "root"
        // document is delivered, then resumed, as happens around a real picker.
        main.pause();
        shadowOf(main.get()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("scan.folder", "root")));
        main.resume();
    }

    /** The settings screen from the scan screen's settings row: format, colour and platen size chosen. */
    private void chooseSettings(ActivityController<ScannerMainActivity> main, String format) {
        ViewGroup row = main.get().findViewById(R.id.clearitem);
        assertTrue(row.isShown());
        assertEquals("Scan settings", firstText(row));
        row.performClick();
        // The settings screen is started normally, not for a result; the choices take effect when
        // main resumes.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<IJScanSettingActivity> screen = Robolectric.buildActivity(IJScanSettingActivity.class, open).setup();
        ListView rows = screen.get().findViewById(R.id.scanSettingsList);
        tapRow(rows, "Format");
        choose(format);
        tapRow(rows, "Color");
        choose("Black & white");
        tapRow(rows, "Document size (platen)");
        choose("L (landscape)");
        // A single key-up of Back leaves the settings screen.
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        screen.pause().stop().destroy();
        main.resume();
    }

    /** Start, then Scan for each next page, then OK converts them. */
    private IJScanningActivity scanPages(ActivityController<ScannerMainActivity> main, int count) throws Exception {
        tap(main.get().findViewById(R.id.startButton), "Scan");
        // The Scan button must open IJScanningActivity, which runs the scan with the chosen
        // settings.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IJScanningActivity.class.getName(), next.getComponent().getClassName());
        main.pause().stop();
        IJScanningActivity scan = Robolectric.buildActivity(IJScanningActivity.class, next).setup().get();
        assertEquals("Scan", String.valueOf(((Toolbar) scan.findViewById(R.id.toolbar)).getTitle()));
        for (int page = 1; page <= count; page++) {
            final int pages = page;
            if (page > 1) {
                // Sleeping over a second gives each later page a distinct file name, so
                // createDocument does not return null for a repeat.
                Thread.sleep(1100); // the scan files are named by the second
                tap(scan.findViewById(R.id.txt_start), "Scan");
            }
            // A page counts as done only once its URI is recorded and the Scan button is enabled
            // again, so the next tap is not ignored.
            waitFor(() -> scan.scannedUris.size() == pages && scan.startButton.isEnabled());
        }
        // OK ends scanning and starts converting the pages into the chosen format.
        tap(scan.findViewById(R.id.txt_stop), "OK");
        return scan;
    }

    /** The saved document's bytes (closing a document stream needs java.io opened to Robolectric). */
    private static byte[] read(Uri uri) throws IOException {
        // The URI's last segment is the document ID, which Folder uses as the file name.
        return Files.readAllBytes(new File(Folder.dir, uri.getLastPathSegment()).toPath());
    }

    @Test
    public void twoPagesSavedAsJpegsWithTheChosenSettings() throws Exception {
        ActivityController<ScannerMainActivity> main = openScan();
        chooseSettings(main, "JPEG");
        IJScanningActivity scan = scanPages(main, 2);
        // After conversion a dialog shows; its positive button opens the viewer.
        waitFor(() -> scan.progressDialog.titleMessageDialog.isShowing());
        scan.progressDialog.titleMessageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent viewer = shadowOf(scan).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // Two JPEGs saved, each identical to the page the printer produced, in order.
        List<Uri> saved = scan.scanThread.uris;
        assertEquals(2, saved.size());
        assertArrayEquals(printer.scanner.pages.get(0), read(saved.get(0)));
        assertArrayEquals(printer.scanner.pages.get(1), read(saved.get(1)));
        // the scanner was asked for L landscape at 300 dpi in grey
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(printer.scanner.pages.get(0)));
        assertEquals(1500, page.getWidth());
        assertEquals(1051, page.getHeight());
        assertEquals(1, page.getRaster().getNumBands());
    }

    @Test
    public void twoPagesMakeOnePdf() throws Exception {
        ActivityController<ScannerMainActivity> main = openScan();
        chooseSettings(main, "PDF");
        IJScanningActivity scan = scanPages(main, 2);
        waitFor(() -> scan.resultUri != null);
        // ISO-8859-1 maps each byte to one char, so binary streams in the PDF cannot break the
        // text search.
        String pdf = new String(read(scan.resultUri), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        // Counts page objects: the [^s] excludes "/Pages" tree nodes, and split yields one more
        // piece than matches, so two pages give 3 pieces and a count of 2.
        assertEquals(2, pdf.split("/Type\\s*/Page[^s]").length - 1);
        // The second page was scanned with the same chosen size as the first.
        assertEquals(1051, ImageIO.read(new ByteArrayInputStream(printer.scanner.pages.get(1))).getHeight());
    }

    @Test
    public void anotherAppGetsTheScannedImage() throws Exception {
        agreed();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Permissions and the secure location setting are set first, so the scan path from another
        // app is not held up by prompts.
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        // Another app asks for an image; EulaActivity is expected to forward the request to the
        // scan screen for a result.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").setClass(app, EulaActivity.class);
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, pick).setup().get();
        Intent scanner = shadowOf(eula).getNextStartedActivityForResult().intent;
        assertEquals(ScannerMainActivity.class.getName(), scanner.getComponent().getClassName());

        // one page from the platen, handed back at once as the caller's one image
        ActivityController<ScannerMainActivity> controller = Robolectric.buildActivity(ScannerMainActivity.class, scanner).setup();
        pickFolder(controller);
        ScannerMainActivity main = controller.get();
        tap(main.findViewById(R.id.startButton), "Scan");
        Intent scanning = shadowOf(main).getNextStartedActivityForResult().intent;
        IJScanningActivity scan = Robolectric.buildActivity(IJScanningActivity.class, scanning).setup().get();
        // The scanning screen finishes on its own after one page, so the test waits for that
        // rather than tapping OK.
        waitFor(scan::isFinishing);
        // Results are passed down the chain by hand, scanning to scan screen to EulaActivity,
        // since Robolectric does not deliver them between separately built activities.
        shadowOf(main).receiveResult(scanning, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        shadowOf(eula).receiveResult(scanner, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
        // The returned data URI names the saved document, whose bytes must equal the first page
        // the printer sent.
        Uri image = shadowOf(eula).getResultIntent().getData();
        assertArrayEquals(printer.scanner.pages.get(0), read(image));
    }
}
