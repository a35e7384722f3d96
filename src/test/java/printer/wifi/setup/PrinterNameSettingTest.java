package printer.wifi.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import android.app.AlertDialog;



import java.util.ArrayList;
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

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJPrinterSetupNetworkSettingActivity;
import standin.printer.StandInPrinter;

/** Editing the printer's direct-mode name on the stand-in printer, joined through its own AP. */
@RunWith(RobolectricTestRunner.class)
public class PrinterNameSettingTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Canon_ij_TEST");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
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
        ArrayList<WifiNetwork> candidates = new ArrayList<>();
        candidates.add(new WifiNetwork("Canon_ij_TEST"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IJPrinterSetupNetworkSettingActivity.class)
                .putParcelableArrayListExtra(IJPrinterSetupNetworkSettingActivity.EXTRA_SETUP_CANDIDATES, candidates);
        ActivityController<IJPrinterSetupNetworkSettingActivity> controller =
                Robolectric.buildActivity(IJPrinterSetupNetworkSettingActivity.class, intent).setup();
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

