package network.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.printer.setup.QuestionnaireTaskPresenter;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RestoreNetworkStateSelectPrinterActivity;
import app.printer.setup.CablelessSetupTest;
import standin.printer.StandInPrinter;

/** The printer side of the network restore: the registered printer is found again by its MAC. */
@RunWith(RobolectricTestRunner.class)
public class RestorePrinterSideTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        CablelessSetupTest.joinWifi("StandinHome");
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // the app's clock (SystemClock) moves as the real one does
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void printerIsFoundAgainByMac() throws Exception {
        // the registered printer, its address lost
        PrinterDevice registered = new PrinterDevice();
        registered.setMacAddress(printer.macAddress);
        registered.setModelName(printer.modelName);
        registered.setProtocolSearching(0);
        PrinterManager manager = new PrinterManager(RuntimeEnvironment.getApplication());
        manager.savePrinter(registered);
        manager.selectPrinter(registered);

        ActivityController<RestoreNetworkStateSelectPrinterActivity> controller =
                Robolectric.buildActivity(RestoreNetworkStateSelectPrinterActivity.class).setup();
        RestoreNetworkStateSelectPrinterActivity activity = controller.get();
        await(() -> activity.resultDialog != null && activity.resultDialog.isShowing());
        assertTrue(activity.resultDialog.isShowing());
        // 0: restored
        assertEquals(0, ((QuestionnaireTaskPresenter) activity.presenter).controller.task.fState);
        PrinterDevice current = (PrinterDevice) new PrinterManager(activity).getCurrentPrinter();
        assertEquals(StandInPrinter.HOST, current.getIpAddress());
        assertEquals(printer.macAddress, current.getMacAddress());
        controller.pause().stop().destroy();
    }
}
