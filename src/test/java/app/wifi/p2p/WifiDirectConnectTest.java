package app.wifi.p2p;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Looper;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.printer.PrinterDevice;
import app.printer.search.PrinterSearchStarter;
import printer.device.DeviceInfo;
import standin.printer.StandInPrinter;
import standin.wifi.ShadowWifiP2pService;

/** A printer registered over Wi-Fi Direct is joined in its group and found there by its MAC. */
@RunWith(RobolectricTestRunner.class)
public class WifiDirectConnectTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        // the printer in Wi-Fi Direct mode: a peer in range, owner of the group it forms
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceAddress = printer.macAddress;
        peer.deviceName = "DIRECT-10-StandIn";
        peer.primaryDeviceType = "3-0050F204-1";
        peer.status = WifiP2pDevice.AVAILABLE;
        ShadowWifiP2pService.peers.add(peer);
        ShadowWifiP2pService.groupOwnerAddress = InetAddress.getByName(StandInPrinter.HOST);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    @Test
    public void registeredPrinterIsReachedInItsGroup() throws Exception {
        PrinterDevice registered = new PrinterDevice();
        registered.setMacAddress(printer.macAddress);
        registered.setConnectionType(PrinterDevice.CONNECTION_TYPE_WFD);
        DeviceInfo[] found = new DeviceInfo[1];
        int[] code = {-2};
        new PrinterSearchStarter().search(registered, new PrinterSearchStarter.SearchCallback() {
            @Override
            public void onFound(int resultCode, DeviceInfo device) {
                code[0] = resultCode;
                found[0] = device;
            }

            @Override
            public void onFailed(int resultCode) {
            }
        });
        for (int i = 0; i < 300 && found[0] == null; i++) {
            // the app's clock (SystemClock) moves as the real one does
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0, code[0]);
        assertEquals(StandInPrinter.HOST, found[0].getIpAddress());
        assertEquals(printer.modelName, found[0].getModelName());
        assertEquals(PrinterDevice.CONNECTION_TYPE_WFD, ((PrinterDevice) found[0]).getConnectionType());
        assertEquals("DIRECT-10-StandIn", ((PrinterDevice) found[0]).getNickname());
    }
}
