package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.device.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.copy.CopyService;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import standin.printer.StandInPrinter;

/**
 * Remote copy from the Copy screen through the stand-in printer's remote-control CGIs (HTTPS).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCopyTest {
    private StandInPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        CopyService service = Robolectric.setupService(CopyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CopyService.class), service.onBind(null));

        // the stand-in registered as a model with copy settings (as the printer search does)
        IjCsPrinterExtension ext = new IjCsPrinterExtension();
        ext.setModelName(CLSSGetCopySettings.TYPE_A_1_MODELS[0]);
        ext.setIpAddress(StandInPrinter.HOST);
        ext.setMacAddress(printer.macAddress);
        ext.setProtocolSearching(0);
        ext.setProtocolGettingStatus(0);
        ext.setInterfaceType(0);
        ext.fetchCapabilities();
        ext.applyDefaultFunctionSettings();
        PrinterManager manager = new PrinterManager(app);
        manager.savePrinter(ext);
        manager.selectPrinter(ext);
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private Map<String, String> request(String path) {
        synchronized (printer.copy) {
            for (Map<String, String> r : printer.copy.requests) {
                if (path.equals(r.get("path"))) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void twoCopiesAtAChosenMagnification() throws Exception {
        ActivityController<IJCopyActivity> screen = Robolectric.buildActivity(IJCopyActivity.class).setup();
        IJCopyActivity copy = screen.get();
        // settings: 2 copies, magnification "custom" (the list's second entry) at 150 %
        copy.findViewById(R.id.action_options_bar).performClick();
        Intent open = shadowOf(copy).getNextStartedActivityForResult().intent;
        screen.pause();
        IJCopySettingActivity settings = Robolectric.buildActivity(IJCopySettingActivity.class, open).setup().get();
        ListView rows = settings.findViewById(R.id.lv_ijcopy_setting);
        shadowOf(rows).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        shadowOf(rows).performItemClick(3);
        AlertDialog magnification = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((ListView) magnification.findViewById(R.id.lv_copy_magnification)).performItemClick(1);
        ((EditText) magnification.findViewById(R.id.et_copy_magnification_ratio_value_custom)).setText("150");
        magnification.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        settings.finish();
        shadowOf(copy).receiveResult(open, Activity.RESULT_CANCELED, null);
        screen.resume();

        copy.findViewById(R.id.CopyPlusSetting).performClick();
        waitFor(() -> copy.state == IJCopyActivity.CopyState.DONE);
        Map<String, String> execute = request("/rctrl/Execute.cgi");
        assertEquals("2", execute.get("COPIES"));
        assertEquals("ZOOM", execute.get("MAGNIFICATION"));
        assertEquals("150", execute.get("SET_MAGNIFICATION"));
        assertEquals("COLOR", execute.get("COLOR"));
        assertEquals(copy.getString(R.string.copy_status_copy_complete), copy.statusText.getText().toString());
        copy.copyProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(IJCopyActivity.CopyState.NONE, copy.state);
    }

    @Test
    public void aWrongPasswordIsAskedAgainAndNothingIsCopied() throws Exception {
        printer.copy.password = "secret";
        IJCopyActivity copy = Robolectric.buildActivity(IJCopyActivity.class).setup().get();
        copy.findViewById(R.id.StartCopy).performClick();
        waitFor(() -> copy.passwordDialog != null && copy.passwordDialog.isShowing());
        AlertDialog first = copy.passwordDialog;
        ((EditText) first.findViewById(R.id.passcode_edit_text)).setText("wrong");
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> copy.passwordDialog != first && copy.passwordDialog.isShowing());

        assertNull(request("/rctrl/Execute.cgi"));
        assertNull(copy.printer.getCopyPasswordHash());
        copy.passwordDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(IJCopyActivity.CopyState.NONE, copy.state);
    }
}
