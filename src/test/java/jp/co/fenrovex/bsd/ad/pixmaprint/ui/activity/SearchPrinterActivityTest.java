package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Executors;

import app.device.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.device.printer.PrinterManager;
import standin.printer.StandInPrinter;

/** The printer search screen finds the stand-in printer; a tap registers it as the current printer. */
@RunWith(RobolectricTestRunner.class)
public class SearchPrinterActivityTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        joinWifi();
    }

    /** The phone is on a Wi-Fi network (the one the stand-in printer is on). */
    static void joinWifi() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(StandInPrinter.HOST));
        shadowOf(info).setSSID("home");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    static void waitFor(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            // the Wi-Fi network the app requests is there
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                callback.onAvailable(cm.getActiveNetwork());
            }
            // the app's clock (SystemClock) moves as the real one does
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void tapOnFoundPrinterMakesItCurrent() throws Exception {
        ActivityController<SearchPrinterActivity> controller =
                Robolectric.buildActivity(SearchPrinterActivity.class).setup();
        SearchPrinterActivity activity = controller.get();
        waitFor(() -> !activity.printerAdapter.labels.isEmpty(), 20);
        String label = activity.printerAdapter.labels.get(0);
        assertTrue(label, label.contains(printer.modelName) && label.contains(StandInPrinter.HOST));

        ListView list = activity.findViewById(R.id.printerlist);
        list.performItemClick(list, 0, 0);
        waitFor(activity::isFinishing, 60);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PrinterDevice current = (PrinterDevice) new PrinterManager(activity).getCurrentPrinter();
        assertEquals(printer.macAddress, current.getMacAddress());
        assertTrue(current.hasCapability(1) && current.hasCapability(16));
        // the printer's status is read off the main thread
        assertEquals(printer.inks.size(), Executors.newSingleThreadExecutor().submit(current::getStatus).get().ink.length);
    }
}
