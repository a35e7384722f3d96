package network.restore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RestoreNetworkStatePhoneActivity;

/** The phone side of the network restore when the phone's Wi-Fi is off. */
@RunWith(RobolectricTestRunner.class)
public class RestorePhoneSideTest {

    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void wifiOffAsksToEnableItThenAdvisesRetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        PrinterDevice printer = new PrinterDevice();
        printer.setMacAddress("02-00-5E-10-00-01");
        PrinterManager manager = new PrinterManager(app);
        manager.savePrinter(printer);
        manager.selectPrinter(printer);

        ActivityController<RestoreNetworkStatePhoneActivity> controller = Robolectric.buildActivity(RestoreNetworkStatePhoneActivity.class).setup();
        RestoreNetworkStatePhoneActivity activity = controller.get();
        await(() -> activity.confirmDialog != null && activity.confirmDialog.isShowing());
        assertTrue(activity.confirmDialog.isShowing());

        activity.confirmDialog.findViewById(R.id.custom_dialog_positive).performClick();
        await(() -> activity.retryDialog != null && activity.retryDialog.isShowing());
        assertTrue(activity.retryDialog.isShowing());
        controller.pause().stop().destroy();
    }
}
