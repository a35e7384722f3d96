package jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.device.printer.PrinterManager;
import icp.ICPPrintingActivity;
import icp.ICPService;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ImageSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SearchPrinterActivityTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import printer.PrinterSettings;
import standin.printer.StandInPrinter;

/** Job 3: from the home screen, an office (ICP) printer found by name prints two photos through ICPService. */
@RunWith(RobolectricTestRunner.class)
public class IcpPrintTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        // This must be set before the search, so that the printer answers as an ICP printer.
        printer.icp.on = true;
        SearchPrinterActivityTest.joinWifi();
        PhotoPrintTest.onWifiWithStorage();
        // These are two solid photos, one red and one blue, registered as MediaStore images 1 and
        // 2.
        PhotoPrintTest.addPhotos(android.graphics.Color.RED, android.graphics.Color.BLUE);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    @Test
    public void photosArePrintedThroughIcpService() throws Exception {
        ActivityController<SelectActivity> home = SearchPrinterActivityTest.home();
        // The listed name is the model name followed by the loopback address in brackets.
        SearchPrinterActivityTest.registerByTap(home, printer.icp.modelName + " (127.0.0.1)");
        // Registering through the ICP entry stores the current printer as a PrinterSettings.
        assertTrue(new PrinterManager(home.get()).getCurrentPrinter() instanceof PrinterSettings);
        SelectActivity select = home.get();
        assertTrue(SearchPrinterActivityTest.shows(select.findViewById(R.id.select_printer_name), printer.icp.modelName));

        // The photo function is tapped through its nested layout layers, identified by its label.
        SearchPrinterActivityTest.tap(select.findViewById(R.id.select_function_top_icon_text_layer_1_1),
                select.findViewById(R.id.select_function_top_icon_text_layer_2_1), select.getString(R.string.label_drawer_menu9));
        ActivityController<ImageSelectActivity> photos = SearchPrinterActivityTest.next(home, ImageSelectActivity.class);
        GridView grid = photos.get().mGridview;
        // The wait has a bound of 15 in SearchPrinterActivityTest's units, and the loop below
        // needs both thumbnails laid out.
        SearchPrinterActivityTest.waitFor(() -> grid.getChildCount() == 2, 15);
        for (int i = 0; i < 2; i++) {
            assertTrue(grid.getChildAt(i).isShown());
            // Each thumbnail is clicked with its index as both position and id, which selects both
            // photos.
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        SearchPrinterActivityTest.tap(photos.get().findViewById(R.id.nextButton), photos.get().getString(R.string.menu_ok));
        ActivityController<PrinterMainActivity> main = SearchPrinterActivityTest.next(photos, PrinterMainActivity.class);

        // the system binds the printing screen to the service
        ICPService service = Robolectric.buildService(ICPService.class).create().get();
        // The binder must be registered before Print is tapped, because the printing screen binds
        // as soon as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ICPService.class), service.onBind(new Intent()));
        SearchPrinterActivityTest.tap(main.get(), main.get().getString(R.string.slot_07_01_image_80_2_document_print_btn));
        ICPPrintingActivity printing = SearchPrinterActivityTest.next(main, ICPPrintingActivity.class).get();
        // while the job is prepared the status line asks to wait, with no error
        assertTrue(SearchPrinterActivityTest.shows(printing.findViewById(R.id.text_status), printing.getString(R.string.txt_printing_waitpls)));
        String done = printing.getString(R.string.text_print_complete);
        // The wait ends when the latest alert's title is the completion text, with a bound of 30.
        SearchPrinterActivityTest.waitFor(() -> done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 30);
        AlertDialog reported = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(done, shadowOf(reported).getTitle());
        assertEquals(printing.getString(R.string.msg_print_complete), shadowOf(reported).getMessage());
        // ICP sends each photo file as it is
        assertEquals(2, printer.pages.size());
        for (File photo : PhotoPrintTest.Photos.files) {
            byte[] bytes = Files.readAllBytes(photo.toPath());
            assertTrue(printer.pages.stream().anyMatch(page -> Arrays.equals(page, bytes)));
        }
        // OK on the completion dialog finishes the printing screen, and the looper is idled so the
        // finish takes effect before the checks.
        SearchPrinterActivityTest.tap(reported.getButton(DialogInterface.BUTTON_POSITIVE), printing.getString(R.string.menu_ok));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(printing).getResultCode());
    }
}
