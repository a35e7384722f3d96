package app.printer.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.app.AlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;
import standin.printer.StandInPrinter;

/**
 * Cableless setup from the printer search on the printer's AP: the phone hands the printer the
 * router's SSID and password, then the search screen finds the printer on the router and registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class CablelessSetupTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        joinWifi("Canon_ij_TEST");
    }

    /** The phone, allowed to read its location, is on the Wi-Fi of that name, at the stand-in's address. */
    public static void joinWifi(String ssid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(StandInPrinter.HOST));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    private static AlertDialog dialog(FragmentActivity activity) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    @Test
    public void routerSettingsReachThePrinterThenItIsRegistered() throws Exception {
        ActivityController<SearchPrinterActivity> searchController = Robolectric.buildActivity(SearchPrinterActivity.class).setup();
        SearchPrinterActivity search = searchController.get();
        // on the printer's AP the search offers the setup
        await(() -> search.getSupportFragmentManager().findFragmentByTag("dialog") instanceof SearchPrinterActivity.SetupConfirmationDialogFragment);
        dialog(search).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(search).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult setup = started[0];
        searchController.pause().stop();
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class, setup.intent).setup();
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

        // the phone is back on the router; the setup hands the search screen the printer's network
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("StandinHome");
        shadowOf(home).setInetAddress(InetAddress.getByName(StandInPrinter.HOST));
        shadowOf(home).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(home);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof SetupActivity.SetupResultDialog);
        dialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        shadowOf(search).receiveResult(setup.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        controller.pause().stop().destroy();
        searchController.restart().start().resume();

        // the search finds the printer there; a tap registers it
        await(() -> !search.printerAdapter.labels.isEmpty());
        ListView list = search.findViewById(R.id.printerlist);
        list.performItemClick(list, 0, 0);
        await(search::isFinishing);
        PrinterDevice registered = (PrinterDevice) new PrinterManager(search).getCurrentPrinter();
        assertEquals(printer.macAddress, registered.getMacAddress());
        assertEquals(StandInPrinter.HOST, registered.getIpAddress());
    }
}
