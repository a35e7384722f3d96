/*
 * Before each test, starts a StandInPrinter, puts the phone on "StandinHome" and registers a Wi-Fi
 * Direct peer in ShadowWifiP2pService that carries the printer's MAC, with HOST as the group
 * owner's address. The test waits for the search's adapter to list that peer and taps it. It then
 * expects the search to finish with RESULT_OK, having stored a current printer with that MAC, the
 * HOST address and the Wi-Fi Direct connection type. Finally it opens the home screen and waits
 * for the peer's name to show.
 */
package app.wifi.p2p;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.wifi.p2p.WifiP2pDevice;

import java.net.InetAddress;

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
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import standin.printer.StandInPrinter;
import standin.wifi.ShadowWifiP2pService;

/** The search lists a printer in Wi-Fi Direct mode; a tap joins its group, finds it there and registers it; home names it. */
@RunWith(RobolectricTestRunner.class)
public class WifiDirectConnectTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        CablelessSetupTest.joinWifi("StandinHome");
        // the printer in Wi-Fi Direct mode: a peer in range, owner of the group it forms
        WifiP2pDevice peer = new WifiP2pDevice();
        // The peer carries the printer's MAC, so the registered device's MAC can be compared with
        // the printer's.
        peer.deviceAddress = printer.macAddress;
        peer.deviceName = "DIRECT-10-StandIn";
        peer.primaryDeviceType = "3-0050F204-1";
        peer.status = WifiP2pDevice.AVAILABLE;
        ShadowWifiP2pService.peers.add(peer);
        // Joining the group yields HOST as the owner's address, so the app then finds the same
        // loopback printer.
        ShadowWifiP2pService.groupOwnerAddress = InetAddress.getByName(StandInPrinter.HOST);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    @Test
    public void printerFoundOverWifiDirectIsJoinedAndRegistered() throws Exception {
        ActivityController<SearchPrinterActivity> controller = Robolectric.buildActivity(SearchPrinterActivity.class).setup();
        SearchPrinterActivity activity = controller.get();
        // Waits on the adapter's labels, which do not depend on whether the row is drawn yet.
        CablelessSetupTest.waitFor(() -> activity.printerAdapter.labels.stream().anyMatch(l -> l.contains("DIRECT-10-StandIn")), 20);
        CablelessSetupTest.tap(activity, ".*DIRECT-10-StandIn.*");
        CablelessSetupTest.waitFor(activity::isFinishing, 60);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PrinterDevice current = (PrinterDevice) new PrinterManager(activity).getCurrentPrinter();
        assertEquals(printer.macAddress, current.getMacAddress());
        assertEquals(StandInPrinter.HOST, current.getIpAddress());
        assertEquals(PrinterDevice.CONNECTION_TYPE_WFD, current.getConnectionType());
        // The search activity is torn down before the home screen is built.
        controller.pause().stop().destroy();
        // the home screen loads the stored printer and names it
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2020.1", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("alm", 0).edit().putInt("key_usage_survey_agreement_state_v261", 1).commit();
        SelectActivity home = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // The home screen must show the peer's device name for the stored printer.
        CablelessSetupTest.waitFor(() -> CablelessSetupTest.shown(home, ".*DIRECT-10-StandIn.*") != null, 10);
    }
}
