package printer.wifi.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.printer.setup.CablelessSetupTest;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJPrinterSetupNetworkSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJPrinterSetupNetworkSettingGuideActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterAgreementTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import standin.printer.StandInPrinter;

/** Editing the printer's direct-mode name from the printer menu: the guide finds the printer's AP, the setting screen refuses a short name and sends a valid one. */
@RunWith(RobolectricTestRunner.class)
public class PrinterNameSettingTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start();
        // the printer the menu's "edit settings" is for; the phone is on the printer's AP
        PrinterAgreementTest.register(printer, 0);
        CablelessSetupTest.joinWifi("Canon_ij_TEST");
        CablelessSetupTest.printerApInRange();
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    /**
     * The taps come in this order: the advanced-setting entry, the enter-name entry, the typed
     * text, then OK.
     */
    private static void enterName(IJPrinterSetupNetworkSettingActivity activity, String name) throws Exception {
        CablelessSetupTest.tap(activity, Pattern.quote(activity.getString(R.string.ids_hint_advanced_setting)));
        CablelessSetupTest.tap(activity, Pattern.quote(activity.getString(R.string.id_enter_name)));
        CablelessSetupTest.type(name);
        CablelessSetupTest.tap(activity, Pattern.quote(activity.getString(R.string.id_ok)));
    }

    @Test
    public void newNameIsSentAndAShortOneRefused() throws Exception {
        ActivityController<PrinterFunctionMenuActivity> menuController = Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup();
        PrinterFunctionMenuActivity menu = menuController.get();
        String edit = Pattern.quote(menu.getString(2131821124));
        CablelessSetupTest.waitFor(() -> CablelessSetupTest.shown(menu, edit) != null, 20);
        CablelessSetupTest.tap(menu, edit);
        // The intent is taken instead of followed; the menu is paused and stopped but not
        // destroyed, so it stays alive under the guide.
        Intent toGuide = shadowOf(menu).getNextStartedActivity();
        menuController.pause().stop();
        IJPrinterSetupNetworkSettingGuideActivity guide =
                Robolectric.buildActivity(IJPrinterSetupNetworkSettingGuideActivity.class, toGuide).setup().get();
        CablelessSetupTest.tap(guide, Pattern.quote(guide.getString(2131821141)));
        // the guide finds the printer's AP and opens the setting screen
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        CablelessSetupTest.waitFor(() -> {
            // Each poll takes one started-for-result intent off the queue and discards those for
            // other activities; once a match is stored, later polls do not clear it.
            ShadowActivity.IntentForResult started = shadowOf(guide).getNextStartedActivityForResult();
            if (started != null && IJPrinterSetupNetworkSettingActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                next[0] = started;
            }
            return next[0] != null;
        }, 20);
        ActivityController<IJPrinterSetupNetworkSettingActivity> controller =
                Robolectric.buildActivity(IJPrinterSetupNetworkSettingActivity.class, next[0].intent).setup();
        IJPrinterSetupNetworkSettingActivity activity = controller.get();
        // the printer's AP settings are read
        CablelessSetupTest.waitFor(() -> CablelessSetupTest.shown(activity, Pattern.quote(printer.modelName)) != null
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 20);

        // Counted before the short name is entered, so the assertion below shows that the
        // five-letter name sent no request.
        int sent = printer.setup.requests.size();
        enterName(activity, "Short");
        String refused = Pattern.quote(activity.getString(R.string.ids_err_msg_invalid_device_name));
        // Only the error text is waited for; the request count is checked right after it appears.
        CablelessSetupTest.waitFor(() -> CablelessSetupTest.shown(activity, refused) != null, 5);
        assertEquals(sent, printer.setup.requests.size());
        CablelessSetupTest.tap(activity, Pattern.quote(activity.getString(2131821172)));

        // The ten-character name goes through the same steps, and the printer records what it
        // received as directName.
        enterName(activity, "MyPrinter1");
        String done = Pattern.quote(activity.getString(R.string.ids_succ_msg_setting_completed));
        CablelessSetupTest.waitFor(() -> CablelessSetupTest.shown(activity, done) != null, 20);
        assertEquals("MyPrinter1", printer.setup.directName);
        controller.pause().stop().destroy();
    }
}
