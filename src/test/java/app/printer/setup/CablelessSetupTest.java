package app.printer.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.app.AlertDialog;

import androidx.fragment.app.DialogFragment;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;
import printer.wifi.setup.WifiNetwork;
import standin.printer.StandInPrinter;

/** Cableless setup: the phone on the printer's AP hands it the router's SSID and password. */
@RunWith(RobolectricTestRunner.class)
public class CablelessSetupTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Canon_ij_TEST");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    private static AlertDialog dialog(SetupActivity activity) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    @Test
    public void routerSettingsReachThePrinter() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupActivity.class)
                .putExtra("SetupActivity.PARAMETER_PAGE", 5)
                .putExtra("SetupActivity.PARAMETER_SETUP_TARGET", new WifiNetwork("Canon_ij_TEST"));
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class, intent).setup();
        SetupActivity activity = controller.get();
        SetupController presenter = (SetupController) activity.presenter;
        await(() -> presenter.setupDevices != null);
        assertEquals("StandinHome", presenter.setupDevices[1].ssid);

        ListView routers = dialog(activity).findViewById(2131296733);
        routers.performItemClick(routers, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog password = dialog(activity);
        ((EditText) password.findViewById(2131296549)).setText("home-pass1");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "StandinHome".equals(printer.setup.joinedSsid));
        assertEquals("home-pass1", printer.setup.routerPassword);
        assertEquals("StandinHome", printer.setup.joinedSsid);
        controller.pause().stop().destroy();
    }
}
