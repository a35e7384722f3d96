package jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest.tap;
import static jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.DocumentSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;
import standin.printer.StandInPrinter;

/**
 * Job 2: a PDF picked from the home screen's document button, rendered on the phone, printed from
 * the viewer; a password PDF once the right password is given; job 4: the printer gone.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentPrintTest {
    private StandInPrinter printer;

    @Before
    public void registerPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        // Saves the found printer with photo auto setting 1, selects it, and puts the phone on
        // Wi-Fi with storage mounted.
        PhotoPrintTest.selectStandIn(1);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    /**
     * Waits until the activity has started something, within waitFor's bound of 300 rounds of 50
     * ms. It then takes that intent off the started queue, so a second call sees the next one.
     */
    static Intent next(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A PDF of the given pages (A4, red and blue by turns), protected by a user password when one is given. */
    static Uri pdf(String name, int pages, String password) throws Exception {
        // Files of the same name are written over, so the locked test and the other tests each get
        // a fresh PDF.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    // An even page index gives RGB (1, 0, 0) and an odd one (0, 0, 1), so with two
                    // pages page 0 is red and page 1 is blue.
                    content.setNonStrokingColor(i % 2 == 0 ? 1f : 0f, 0f, i % 2 == 0 ? 0f : 1f);
                    content.addRect(0, 0, PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());
                    content.fill();
                }
            }
            if (password != null) {
                // The document is encrypted when it is saved, with "owner" as the owner password,
                // the given one as the user password and default permissions.
                doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            }
            doc.save(file);
        }
        return Uri.fromFile(file);
    }

    /** The home screen's document button, "local device", the document picked in the system's picker. */
    static ActivityController<LocalFileConverterActivity> pick(Uri document) throws Exception {
        ActivityController<SelectActivity> home = PhotoPrintTest.home();
        tap(home.get(), R.string.label_drawer_menu54);
        ActivityController<DocumentSelectActivity> select = PhotoPrintTest.next(home, DocumentSelectActivity.class);
        tap(select.get(), R.string.document_select_local_device);
        // No waiting is needed here, because tap idles the main looper after the click, so the
        // picker intent is already recorded.
        Intent picker = shadowOf(select.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Answers the picker as if the user chose the document, so the select screen goes on to
        // the converter.
        shadowOf(select.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        return PhotoPrintTest.next(select, LocalFileConverterActivity.class);
    }

    /** The converter's pages in the viewer, Print, all pages, OK: PrinterMainActivity. */
    static ActivityController<PrinterMainActivity> printerMain(ActivityController<LocalFileConverterActivity> converter) throws Exception {
        ActivityController<ViewerActivity> viewer = PhotoPrintTest.next(converter, ViewerActivity.class);
        tap(viewer.get(), R.string.slot_07_01_image_80_2_document_print_btn);
        // The latest dialog is the page-range choice, and OK accepts all pages.
        tap(ShadowDialog.getLatestDialog(), R.string.general_ok);
        return PhotoPrintTest.next(viewer, PrinterMainActivity.class);
    }

    /** Print on PrinterMainActivity, the printing screen until it reports the print complete. */
    static void print(ActivityController<PrinterMainActivity> main) throws Exception {
        // This is the same label as the viewer's print button, here on PrinterMainActivity.
        tap(main.get(), R.string.slot_07_01_image_80_2_document_print_btn);
        PhotoPrintTest.print(main);
    }

    @Test
    public void twoPagePdfIsPrinted() throws Exception {
        print(printerMain(pick(pdf("two.pdf", 2, null))));
        assertEquals(2, printer.pages.size());
    }

    @Test
    public void lockedPdfIsPrintedWithTheRightPassword() throws Exception {
        ActivityController<LocalFileConverterActivity> converter = pick(pdf("locked.pdf", 2, "secret"));
        // An encrypted PDF makes the converter ask for the password before showing any pages.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(converter.get().getString(R.string.doc_conv_msg_password_prompt), shadowOf(prompt).getMessage().toString());
        ((EditText) prompt.findViewById(R.id.password)).setText("wrong");
        // A wrong password brings the prompt back with the retry message rather than an error
        // screen.
        tap(prompt, R.string.btn_ok);
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(converter.get().getString(R.string.doc_conv_msg_password_prompt_retry), shadowOf(prompt).getMessage().toString());
        ((EditText) prompt.findViewById(R.id.password)).setText("secret");
        tap(prompt, R.string.btn_ok);
        print(printerMain(converter));
        // the PDF's two pages, each a plain image, one red and one blue (in the order the app sends them)
        assertEquals(2, printer.pages.size());
        boolean[] red = new boolean[2];
        for (int i = 0; i < 2; i++) {
            BufferedImage page = ImageIO.read(new ByteArrayInputStream(printer.pages.get(i)));
            assertNotNull(page);
            int centre = page.getRGB(page.getWidth() / 2, page.getHeight() / 2);
            // A pixel counts as red when its red channel is above 200 and its blue below 60.
            // Otherwise the next line requires the reverse, i.e. blue.
            red[i] = Color.red(centre) > 200 && Color.blue(centre) < 60;
            assertTrue(red[i] || Color.blue(centre) > 200 && Color.red(centre) < 60);
        }
        // This requires one red and one blue page without fixing their order.
        assertTrue(red[0] != red[1]);
    }

    /** Job 4: the printer is gone when the job starts; PrinterMainActivity shows the communication error. */
    @Test
    public void printerGoneShowsError() throws Exception {
        ActivityController<PrinterMainActivity> main = printerMain(pick(pdf("two.pdf", 2, null)));
        // The printer is stopped before Print is tapped, so the job's printer search finds
        // nothing.
        printer.stop();
        tap(main.get(), R.string.slot_07_01_image_80_2_document_print_btn);
        ActivityController<IJPrintingActivity> printing = PhotoPrintTest.printing(main);
        // the app's search deadline runs on the Android clock: let it pass
        for (int i = 0; i < 100 && !printing.get().isFinishing(); i++) {
            Thread.sleep(50);
            // Each round sleeps 50 ms for background threads and then moves the Android clock on
            // by one second, for at most 100 rounds.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // Returns the finished printing screen's result to PrinterMainActivity, where the error
        // dialog is then expected.
        PhotoPrintTest.back(printing, main);
        assertEquals(main.get().getString(R.string.ids_err_msg_identify_failure_printer_try_again),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
