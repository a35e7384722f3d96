package app.printer.wifipairing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.device.printer.PrinterManager;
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
        menu.openPrinterInfo();
        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            // the remote UI guide: OK
            AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
            if (guide != null && guide.isShowing() && guide.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // use the printer without its password: pair over Wi-Fi
            if (menu.mErrorDialog != null && menu.mErrorDialog.isShowing()) {
                menu.mErrorDialog.findViewById(2131296837).performClick();
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started = shadowOf(menu).getNextStartedActivity();
        }
        assertEquals(RemoteUiActivity.class.getName(), started.getComponent().getClassName());
        String code = RemoteUiAccessService.generateAuthCode(printer.pairing.pairingKey.getBytes(), printer.pairing.challenge);
        assertEquals("https://127.0.0.1:" + printer.ports.get(443) + "/index.html?AUTHCODE=" + code, started.getStringExtra("INTENT_KEY_URL_REMOTE_UI"));
        IjCsPrinterExtension stored = (IjCsPrinterExtension) new PrinterManager(menu).getCurrentPrinter();
        assertArrayEquals(printer.pairing.pairingKey.getBytes(), stored.getPairingKey());
    }
}
