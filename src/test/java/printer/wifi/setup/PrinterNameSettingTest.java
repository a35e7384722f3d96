package printer.wifi.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import android.app.AlertDialog;



import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.Executors;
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
import app.printer.search.PrinterResolver;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJPrinterSetupNetworkSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJPrinterSetupNetworkSettingGuideActivity;
import standin.printer.StandInPrinter;

/** Editing the printer's direct-mode name: the guide finds the printer's AP, the setting screen sends the name. */
@RunWith(RobolectricTestRunner.class)
public class PrinterNameSettingTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Canon_ij_TEST");
        shadowOf(info).setInetAddress(InetAddress.getByName(StandInPrinter.HOST));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult ap = new ScanResult();
        ap.SSID = "Canon_ij_TEST";
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));
        // the printer the menu's "edit settings" is for
        PrinterDevice found = new PrinterDevice();
        found.setMacAddress(printer.macAddress);
        found.setIpAddress(StandInPrinter.HOST);
        found.setModelName(printer.modelName);
        found.setDeviceId(printer.deviceId);
        found.setProtocolGettingStatus(0);
        PrinterDevice resolved = Executors.newSingleThreadExecutor().submit(() -> new PrinterResolver().resolve(found, false)).get();
        PrinterManager manager = new PrinterManager(context);
        manager.savePrinter(resolved);
        manager.selectPrinter(resolved);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void enterName(IJPrinterSetupNetworkSettingActivity activity, String name) {
        activity.findViewById(R.id.layer_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = activity.setupController.checkboxDialog;
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.radio_option_custom);
        ((EditText) dialog.findViewById(R.id.input_text_field)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newNameIsSentAndAShortOneRefused() throws Exception {
        IJPrinterSetupNetworkSettingGuideActivity guide =
                Robolectric.buildActivity(IJPrinterSetupNetworkSettingGuideActivity.class).setup().get();
        guide.findViewById(2131296396).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        await(() -> (next[0] = shadowOf(guide).getNextStartedActivityForResult()) != null);
        assertEquals(IJPrinterSetupNetworkSettingActivity.class.getName(), next[0].intent.getComponent().getClassName());
        ActivityController<IJPrinterSetupNetworkSettingActivity> controller =
                Robolectric.buildActivity(IJPrinterSetupNetworkSettingActivity.class, next[0].intent).setup();
        IJPrinterSetupNetworkSettingActivity activity = controller.get();
        await(() -> activity.apInfo != null);

        int sent = printer.setup.requests.size();
        enterName(activity, "Short");
        assertEquals(activity.getString(R.string.ids_err_msg_invalid_device_name), activity.setupController.message);
        assertEquals(sent, printer.setup.requests.size());
        activity.setupController.infoDialog.dismiss();

        enterName(activity, "MyPrinter1");
        String done = activity.getString(R.string.ids_succ_msg_setting_completed);
        await(() -> done.equals(activity.setupController.message));
        assertEquals(done, activity.setupController.message);
        assertEquals("MyPrinter1", printer.setup.directName);
        controller.pause().stop().destroy();
    }
}

