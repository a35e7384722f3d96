package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Executors;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.printer.search.PrinterResolver;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import standin.printer.StandInPrinter;

/** The printer menu: printer info opens the printer's web page; with the printer off the search for it ends in "not found". */
@RunWith(RobolectricTestRunner.class)
public class PrinterFunctionMenuActivityTest {
    private StandInPrinter printer;

    @Before
    public void registerPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        SearchPrinterActivityTest.joinWifi();
        PrinterDevice found = new PrinterDevice();
        found.setMacAddress(printer.macAddress);
        found.setIpAddress(StandInPrinter.HOST);
        found.setModelName(printer.modelName);
        found.setNickname(printer.modelName);
        found.setDeviceId(printer.deviceId);
        found.setProtocolGettingStatus(0);
        PrinterDevice resolved = Executors.newSingleThreadExecutor().submit(() -> new PrinterResolver().resolve(found, false)).get();
        PrinterManager manager = new PrinterManager(RuntimeEnvironment.getApplication());
        manager.savePrinter(resolved);
        manager.selectPrinter(resolved);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    @Test
    public void printerInfoOpensThePrinterWebPage() throws Exception {
        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup().get();
        menu.openPrinterInfo();
        Intent[] started = new Intent[1];
        SearchPrinterActivityTest.waitFor(() -> {
            // the remote UI guide: OK
            AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
            if (guide != null && guide.isShowing()) {
                guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return (started[0] = shadowOf(menu).getNextStartedActivity()) != null;
        }, 30);
        assertEquals(RemoteUiActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("https://127.0.0.1/index.html", started[0].getStringExtra("INTENT_KEY_URL_REMOTE_UI"));
    }

    @Test
    public void printerOffEndsInNotFound() throws Exception {
        printer.stop();
        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup().get();
        menu.openPrinterInfo();
        SearchPrinterActivityTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 40);
        assertEquals(menu.getString(R.string.msg_printer_not_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
