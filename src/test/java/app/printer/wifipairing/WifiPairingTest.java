/*
 * Registers a StandInPrinter with Wi-Fi pairing turned on, using PrinterAgreementTest.register,
 * then drives PrinterFunctionMenuActivity through CablelessSetupTest's tap and waitFor helpers.
 * The run goes through the remote UI guide dialog and then the pairing choice. The test then
 * recomputes the auth code from the printer's pairing key and challenge. It checks that the
 * started RemoteUiActivity received a URL carrying that code, and that the current printer stored
 * the same key.
 */
package app.printer.wifipairing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.device.printer.PrinterManager;
import app.printer.setup.CablelessSetupTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterAgreementTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteUiActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.wifi.RemoteUiAccessService;
import standin.printer.StandInPrinter;

/** Wi-Fi pairing: the printer hands out a pairing key, and its auth code opens the remote UI without the password. */
@RunWith(RobolectricTestRunner.class)
public class WifiPairingTest {
    private StandInPrinter printer;

    @Before
    public void registerPrinter() throws Exception {
        printer = StandInPrinter.start();
        // Pairing is turned on before the printer is registered.
        printer.wifiPairing = true;
        PrinterAgreementTest.register(printer, 0);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    @Test
    public void pairingKeyOpensTheRemoteUi() throws Exception {
        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup().get();
        CablelessSetupTest.tap(menu, 2131821045);
        // the remote UI guide: OK
        CablelessSetupTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30);
        // Taps the dialog's positive button by its own text, quoted so that any regex characters
        // in that text match literally.
        CablelessSetupTest.tap(menu, Pattern.quote(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
        // use the printer without its password: pair over Wi-Fi
        String pair = Pattern.quote(menu.getString(2131820751));
        CablelessSetupTest.waitFor(() -> CablelessSetupTest.shown(menu, pair) != null, 30);
        // A second option string must be on screen beside the pairing one before the pairing one
        // is tapped.
        assertNotNull(CablelessSetupTest.shown(menu, Pattern.quote(menu.getString(2131820750))));
        CablelessSetupTest.tap(menu, pair);
        CablelessSetupTest.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null, 30);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(RemoteUiActivity.class.getName(), started.getComponent().getClassName());
        // The expected code is computed by the app's own RemoteUiAccessService from the printer's
        // key bytes and challenge, so the URL check compares like with like.
        String code = RemoteUiAccessService.generateAuthCode(printer.pairing.pairingKey.getBytes(), printer.pairing.challenge);
        // The printer's port 443 is mapped to a local port, so the URL uses whatever port the
        // printer reports for 443.
        assertEquals("https://127.0.0.1:" + printer.ports.get(443) + "/index.html?AUTHCODE=" + code, started.getStringExtra("INTENT_KEY_URL_REMOTE_UI"));
        IjCsPrinterExtension stored = (IjCsPrinterExtension) new PrinterManager(menu).getCurrentPrinter();
        assertArrayEquals(printer.pairing.pairingKey.getBytes(), stored.getPairingKey());
    }
}
