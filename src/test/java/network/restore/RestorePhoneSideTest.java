package network.restore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.printer.setup.CablelessSetupTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RestoreNetworkStatePhoneActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RestoreNetworkStateSelectPrinterActivity;
import standin.printer.StandInPrinter;

/**
 * The network restore: the phone side finds Wi-Fi off and says so; once the user has turned it on, its retry
 * hands over to the printer side, which finds the registered printer again by its MAC.
 */
@RunWith(RobolectricTestRunner.class)
public class RestorePhoneSideTest {
    /**
     * Set by startPrinter before each test and stopped by stopPrinter after it, whether or not the
     * test passed.
     */
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    @Test
    public void wifiOffIsTurnedOnThenThePrinterIsFoundAgainByMac() throws Exception {
        CablelessSetupTest.joinWifi("StandinHome");
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // Disabled after joining, so the phone side starts with Wi-Fi off even though a network is
        // configured.
        wifi.setWifiEnabled(false);
        // the registered printer, its address lost
        selectRegisteredPrinter(printer.macAddress);

        ActivityController<RestoreNetworkStatePhoneActivity> controller = Robolectric.buildActivity(RestoreNetworkStatePhoneActivity.class).setup();
        RestoreNetworkStatePhoneActivity phone = controller.get();
        // Pattern.quote makes the message match as literal text, so any pattern characters in it
        // lose their special meaning.
        String wifiOff = Pattern.quote(phone.getString(R.string.msg_restore_selected_printer_connect));
        CablelessSetupTest.waitFor(() -> CablelessSetupTest.shown(phone, wifiOff) != null, 10);
        CablelessSetupTest.tap(phone, R.string.ids_ok);
        // it can't be turned on from here: the user turns it on, then retries
        String retry = Pattern.quote(phone.getString(R.string.msg_guide_cancel_page));
        CablelessSetupTest.waitFor(() -> CablelessSetupTest.shown(phone, retry) != null, 10);
        // Wi-Fi is turned on and the network joined again before OK is tapped, so the retry finds
        // a connection.
        wifi.setWifiEnabled(true);
        CablelessSetupTest.joinWifi("StandinHome");
        CablelessSetupTest.tap(phone, R.string.ids_ok);
        // peek leaves the intent queued; getNextStartedActivity on the next line then takes it.
        CablelessSetupTest.waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null, 30);
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(RestoreNetworkStateSelectPrinterActivity.class.getName(), next.getComponent().getClassName());
        // The phone side is destroyed before the printer side is built from its intent, so only
        // one restore screen is live at a time.
        controller.pause().stop().destroy();

        ActivityController<RestoreNetworkStateSelectPrinterActivity> printerSide =
                Robolectric.buildActivity(RestoreNetworkStateSelectPrinterActivity.class, next).setup();
        RestoreNetworkStateSelectPrinterActivity activity = printerSide.get();
        String restored = Pattern.quote(activity.getString(2131820817));
        CablelessSetupTest.waitFor(() -> CablelessSetupTest.shown(activity, restored) != null, 40);
        PrinterDevice current = (PrinterDevice) new PrinterManager(activity).getCurrentPrinter();
        // HOST shows that the restore filled in an address the saved record lacked, and the MAC
        // matches the one the record was saved with.
        assertEquals(StandInPrinter.HOST, current.getIpAddress());
        assertEquals(printer.macAddress, current.getMacAddress());
        CablelessSetupTest.tap(activity, 2131821172);
        // isFinishing is polled so the test ends only after the screen has begun to close itself.
        CablelessSetupTest.waitFor(activity::isFinishing, 10);
        printerSide.pause().stop().destroy();
    }

    @Test
    public void printerNotFoundAsksToRestartTheRouterThenTriesWifiDirect() throws Exception {
        CablelessSetupTest.joinWifi("StandinHome");
        // a printer registered over Wi-Fi Direct, not found on the phone's network
        PrinterDevice registered = selectRegisteredPrinter("00:00:5E:00:53:01");
        // The type is set after the first save, so the record is saved again to carry it.
        registered.setConnectionType(PrinterDevice.CONNECTION_TYPE_WFD);
        new PrinterManager(RuntimeEnvironment.getApplication()).savePrinter(registered);

        ActivityController<RestoreNetworkStatePhoneActivity> controller = Robolectric.buildActivity(RestoreNetworkStatePhoneActivity.class).setup();
        RestoreNetworkStatePhoneActivity phone = controller.get();
        // With Wi-Fi on, no message is answered here; the phone side is expected to start the
        // printer side by itself.
        CablelessSetupTest.waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null, 30);
        Intent next = shadowOf(phone).getNextStartedActivity();
        controller.pause().stop().destroy();

        ActivityController<RestoreNetworkStateSelectPrinterActivity> printerSide =
                Robolectric.buildActivity(RestoreNetworkStateSelectPrinterActivity.class, next).setup();
        RestoreNetworkStateSelectPrinterActivity activity = printerSide.get();
        String restart = Pattern.quote(activity.getString(2131820799));
        CablelessSetupTest.waitFor(() -> CablelessSetupTest.shown(activity, restart) != null, 40);
        CablelessSetupTest.tap(activity, 2131820800);
        CablelessSetupTest.tap(activity, 2131821149);
        // still not found: the guide list; Next with a step ticked tries Wi-Fi Direct, which reaches the printer
        String guide = Pattern.quote(activity.getString(2131820788));
        CablelessSetupTest.waitFor(() -> CablelessSetupTest.shown(activity, guide) != null, 40);
        // shown returns the view holding that text, and clicking it ticks that step before the
        // following tap.
        CablelessSetupTest.shown(activity, Pattern.quote(activity.getString(2131820790))).performClick();
        CablelessSetupTest.tap(activity, 2131820615);
        String restored = Pattern.quote(activity.getString(2131820817));
        CablelessSetupTest.waitFor(() -> CablelessSetupTest.shown(activity, restored) != null, 40);
        CablelessSetupTest.tap(activity, 2131821172);
        CablelessSetupTest.waitFor(activity::isFinishing, 10);
        printerSide.pause().stop().destroy();
    }

    private PrinterDevice selectRegisteredPrinter(String macAddress) {
        PrinterDevice registered = new PrinterDevice();
        registered.setMacAddress(macAddress);
        registered.setModelName(printer.modelName);
        registered.setProtocolSearching(0);
        PrinterManager manager = new PrinterManager(RuntimeEnvironment.getApplication());
        manager.savePrinter(registered);
        manager.selectPrinter(registered);
        return registered;
    }
}
