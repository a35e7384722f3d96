package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.provider.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.device.printer.PrinterManager;
import app.notice.SettingsStore;
import preferences.DirectoryForScanPreferences;
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.ScanService;
import standin.printer.StandInPrinter;

/**
 * Scanning from the Scan screen with the stand-in printer (BJNP scanner channel): pages scanned
 * from the platen, saved as JPEGs or one PDF into the folder picked for scans.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {
    private StandInPrinter printer;
    private Application app;

    @Before
    public void setUp() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        ScanService service = Robolectric.setupService(ScanService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class), service.onBind(null));
        // the folder picked for scans (Android 10+): a document tree
        ProviderInfo info = new ProviderInfo();
        info.authority = "scan.folder";
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Folder.dir = app.getFilesDir();
        Robolectric.buildContentProvider(Folder.class).create(info);
        new DirectoryForScanPreferences(app).setUri(DocumentsContract.buildTreeDocumentUri("scan.folder", "root").toString());
    }

    /** A folder of documents, one file each. */
    public static class Folder extends DocumentsProvider {
        static File dir;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor queryRoots(String[] p) { return null; }
        @Override public Cursor queryDocument(String id, String[] p) { return null; }
        @Override public Cursor queryChildDocuments(String id, String[] p, String order) { return null; }
        @Override public boolean isChildDocument(String parent, String id) { return true; }

        @Override
        public String createDocument(String parent, String mimeType, String name) throws FileNotFoundException {
            try {
                return new File(dir, name).createNewFile() ? name : null;
            } catch (IOException e) {
                throw new FileNotFoundException(name);
            }
        }

        @Override
        public void deleteDocument(String id) {
            new File(dir, id).delete();
        }

        @Override
        public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(dir, id), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    /** The stand-in, registered and selected as a platen-only scanner with these settings. */
    private IjCsPrinterExtension selectPrinter(int format) {
        IjCsPrinterExtension ext = new IjCsPrinterExtension();
        ext.setModelName(printer.modelName);
        ext.setIpAddress(StandInPrinter.HOST);
        ext.setMacAddress(printer.macAddress);
        ext.setScannerType(1);
        ext.setProtocolSearching(0);
        ext.setProtocolScanning(0);
        ext.setScanFormat(format);
        ext.setScanType(0);
        ext.setScanColor(0);
        ext.setScanPaperSizeForBook(11);
        ext.setScanPaperSizeForAdf(0);
        ext.setScanDuplex(0);
        PrinterManager manager = new PrinterManager(app);
        manager.savePrinter(ext);
        manager.selectPrinter(ext);
        return ext;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Scan -> Start: the scanning screen, scanning the first page. */
    private IJScanningActivity startScanning(Intent start) {
        ScannerMainActivity main = Robolectric.buildActivity(ScannerMainActivity.class, start).setup().get();
        main.findViewById(R.id.startButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IJScanningActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(IJScanningActivity.class, next).setup().get();
    }

    /** Pages from the platen (Start for each next one), then Stop converts them. */
    private IJScanningActivity scanPages(int count) throws Exception {
        IJScanningActivity scan = startScanning(new Intent(app, ScannerMainActivity.class));
        for (int page = 1; page <= count; page++) {
            final int pages = page;
            if (page > 1) {
                Thread.sleep(1100); // the scan files are named by the second
                scan.findViewById(R.id.txt_start).performClick();
            }
            waitFor(() -> scan.scannedUris.size() == pages && scan.startButton.isEnabled());
        }
        scan.findViewById(R.id.txt_stop).performClick();
        return scan;
    }

    /** The saved document's bytes (closing a document stream needs java.io opened to Robolectric). */
    private static byte[] read(Uri uri) throws IOException {
        return Files.readAllBytes(new File(Folder.dir, uri.getLastPathSegment()).toPath());
    }

    @Test
    public void twoPagesSavedAsJpegsAndShown() throws Exception {
        selectPrinter(0);
        IJScanningActivity scan = scanPages(2);
        waitFor(() -> scan.progressDialog.titleMessageDialog.isShowing());
        scan.progressDialog.titleMessageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent viewer = shadowOf(scan).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        List<Uri> saved = scan.scanThread.uris;
        assertEquals(2, saved.size());
        assertArrayEquals(printer.scanner.pages.get(0), read(saved.get(0)));
        assertArrayEquals(printer.scanner.pages.get(1), read(saved.get(1)));
    }

    @Test
    public void twoPagesMakeOnePdf() throws Exception {
        selectPrinter(1);
        IJScanningActivity scan = scanPages(2);
        waitFor(() -> scan.resultUri != null);
        String pdf = new String(read(scan.resultUri), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertEquals(2, pdf.split("/Type\\s*/Page[^s]").length - 1);
    }

    @Test
    public void anotherAppGetsTheScannedImage() throws Exception {
        selectPrinter(0);
        SettingsStore.instance = null; // the app's singleton outlives one test's application
        app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2020.1", true).commit();
        app.getSharedPreferences("alm", 0).edit().putInt("key_usage_survey_agreement_state_v261", 1).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").setClass(app, EulaActivity.class);
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, pick).setup().get();
        Intent scanner = shadowOf(eula).getNextStartedActivityForResult().intent;
        assertEquals(ScannerMainActivity.class.getName(), scanner.getComponent().getClassName());

        // one page from the platen, handed back at once as the caller's one image
        ScannerMainActivity main = Robolectric.buildActivity(ScannerMainActivity.class, scanner).setup().get();
        main.findViewById(R.id.startButton).performClick();
        Intent scanning = shadowOf(main).getNextStartedActivityForResult().intent;
        IJScanningActivity scan = Robolectric.buildActivity(IJScanningActivity.class, scanning).setup().get();
        waitFor(scan::isFinishing);
        shadowOf(main).receiveResult(scanning, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        shadowOf(eula).receiveResult(scanner, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
        Uri image = shadowOf(eula).getResultIntent().getData();
        assertArrayEquals(printer.scanner.pages.get(0), read(image));
    }
}
