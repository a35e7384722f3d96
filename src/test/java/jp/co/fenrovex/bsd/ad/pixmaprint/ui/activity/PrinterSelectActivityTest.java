/*
 * Saves two printers that differ only in name and MAC address, makes the first of the saved list
 * current, opens PrinterSelectActivity and clicks the list item of the other one. The activity
 * must then be finishing and the manager's current printer must have the other's MAC; printer
 * builds a minimal IjCsPrinterExtension on the loopback host.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/** The registered printers screen lists both printers; a tap on the other one makes it current. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSelectActivityTest {
    static IjCsPrinterExtension printer(String name, String mac) {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setNickname(name);
        printer.setModelName(name);
        printer.setMacAddress(mac);
        printer.setIpAddress("127.0.0.1");
        return printer;
    }

    @Test
    public void tapSwitchesTheCurrentPrinter() {
        PrinterManager manager = new PrinterManager(RuntimeEnvironment.getApplication());
        manager.savePrinter(printer("Office", "02-00-5E-10-00-01"));
        manager.savePrinter(printer("Kitchen", "02-00-5E-10-00-02"));
        manager.selectPrinter(manager.getPrinters().get(0));

        PrinterSelectActivity activity = Robolectric.buildActivity(PrinterSelectActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView_printers);
        assertEquals(2, list.getAdapter().getCount());
        // Index of the printer not made current: if saved entry 0 has the MAC ending in 1, the
        // other is 1, otherwise 0, so the saved order need not match the save calls.
        int other = manager.getPrinters().get(0).getMacAddress().endsWith("1") ? 1 : 0;
        // Position and id both equal the index; idling lets the click be handled before the
        // checks.
        list.performItemClick(list.getAdapter().getView(other, null, list), other, other);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(manager.getPrinters().get(other).getMacAddress(), manager.getCurrentPrinter().getMacAddress());
    }
}
