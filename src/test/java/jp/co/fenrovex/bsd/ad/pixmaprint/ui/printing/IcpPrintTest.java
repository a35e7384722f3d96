package jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing;

import static jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.device.printer.PrinterManager;
import icp.ICPPrintSettingActivity;
import icp.ICPPrintingActivity;
import icp.ICPService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;
import printer.PrinterSettings;
import printer.SubnetSearch;
import printer.device.DeviceInfo;
import standin.printer.StandInPrinter;

/** Job 3: photos for an ICP printer through PrinterMainActivity, its settings and ICPService. */
@RunWith(RobolectricTestRunner.class)
public class IcpPrintTest {
    private StandInPrinter printer;

    @Before
    public void registerPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        PhotoPrintTest.selectStandIn(2);
        printer.icp.on = true;
        final PrinterSettings[] found = new PrinterSettings[1];
        new SubnetSearch(StandInPrinter.HOST).search(new printer.device.DeviceSearcher.SearchListener() {
            @Override public void onDeviceFound(DeviceInfo d) { found[0] = (PrinterSettings) d; }
            @Override public void onSearchError(int code) { }
        });
        PrinterManager manager = new PrinterManager(RuntimeEnvironment.getApplication());
        manager.savePrinter(found[0]);
        manager.selectPrinter(found[0]);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    @Test
    public void photosArePrintedThroughIcpService() throws Exception {
        Intent next = shadowOf(PhotoPrintTest.pickTwoPhotos()).getNextStartedActivity();
        assertEquals(PrinterMainActivity.class.getName(), next.getComponent().getClassName());
        PrinterMainActivity main = Robolectric.buildActivity(PrinterMainActivity.class, next).setup().get();

        // two copies, set in ICPPrintSettingActivity
        PrinterMainActivity.openPrintSettings(main);
        next = DocumentPrintTest.next(main);
        assertEquals(ICPPrintSettingActivity.class.getName(), next.getComponent().getClassName());
        ICPPrintSettingActivity settings = Robolectric.buildActivity(ICPPrintSettingActivity.class, next).setup().get();
        settings.settingsList.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        settings.finish();

        main.onClickStart(null);
        next = DocumentPrintTest.next(main);
        assertEquals(ICPPrintingActivity.class.getName(), next.getComponent().getClassName());

        ICPService service = Robolectric.buildService(ICPService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ICPService.class), service.onBind(next));
        Robolectric.buildActivity(ICPPrintingActivity.class, next).setup();
        waitFor(() -> printer.pages.size() == 4 && service.status.state == 4);
        assertEquals(4, service.status.state);
        // ICP sends each photo file as it is, here twice
        assertEquals(4, printer.pages.size());
        for (File photo : PhotoPrintTest.Photos.files) {
            byte[] bytes = Files.readAllBytes(photo.toPath());
            assertTrue(printer.pages.stream().anyMatch(page -> Arrays.equals(page, bytes)));
        }
    }
}
