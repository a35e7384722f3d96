package jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing;

import static org.junit.Assert.assertEquals;
import static jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.print.PrintService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.DocumentSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;
import standin.printer.StandInPrinter;

/** Job 2: a two-page PDF picked on the device, rendered on the phone and printed; job 4: the printer gone. */
@RunWith(RobolectricTestRunner.class)
public class DocumentPrintTest {
    private StandInPrinter printer;

    @Before
    public void registerPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        PhotoPrintTest.selectStandIn(1);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    static Intent next(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A PDF of the given pages (A4), protected by a user password when one is given. */
    static Uri pdf(String name, int pages, String password) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                doc.addPage(new PDPage(PDRectangle.A4));
            }
            if (password != null) {
                doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            }
            doc.save(file);
        }
        return Uri.fromFile(file);
    }

    /** Picks the document in DocumentSelectActivity and opens the converter it starts. */
    static LocalFileConverterActivity pick(Uri document) throws Exception {
        DocumentSelectActivity select = Robolectric.buildActivity(DocumentSelectActivity.class).setup().get();
        select.findViewById(R.id.document_select1).performClick();
        Intent picker = shadowOf(select).getNextStartedActivity();
        shadowOf(select).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        Intent convert = shadowOf(select).getNextStartedActivity();
        assertEquals(LocalFileConverterActivity.class.getName(), convert.getComponent().getClassName());
        return Robolectric.buildActivity(LocalFileConverterActivity.class, convert).setup().get();
    }

    /** Two-page PDF -> converter -> viewer (print all pages) -> PrinterMainActivity, which starts printing. */
    PrinterMainActivity printerMain() throws Exception {
        LocalFileConverterActivity converter = pick(pdf("two.pdf", 2, null));
        Intent intent = next(converter);
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());

        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        viewer.findViewById(R.id.print_range).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        intent = next(viewer);
        assertEquals(PrinterMainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrinterMainActivity.class, intent).setup().get();
    }

    /** Starts the print in PrinterMainActivity and runs IJPrintingActivity with PrintService bound. */
    IJPrintingActivity print(PrinterMainActivity main) throws Exception {
        main.onClickStart(null);
        Intent intent = next(main);
        assertEquals(IJPrintingActivity.class.getName(), intent.getComponent().getClassName());
        PrintService service = Robolectric.buildService(PrintService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PrintService.class), service.onBind(intent));
        return Robolectric.buildActivity(IJPrintingActivity.class, intent).setup().get();
    }

    @Test
    public void twoPagePdfIsPrinted() throws Exception {
        IJPrintingActivity printing = print(printerMain());
        String done = printing.getString(R.string.text_print_complete);
        waitFor(() -> done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals(done, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(2, printer.pages.size());
    }

    /** Job 4: the printer is gone when the job starts; PrinterMainActivity shows the communication error. */
    @Test
    public void printerGoneShowsError() throws Exception {
        PrinterMainActivity main = printerMain();
        printer.stop();
        IJPrintingActivity printing = print(main);
        // the app's search deadline runs on the Android clock: let it pass
        for (int i = 0; i < 100 && !printing.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        shadowOf(main).receiveResult(printing.getIntent(),
                shadowOf(printing).getResultCode(), shadowOf(printing).getResultIntent());
        assertEquals(main.getString(R.string.ids_err_msg_identify_failure_printer_try_again),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void wrongPasswordAsksAgain() throws Exception {
        LocalFileConverterActivity converter = pick(pdf("locked.pdf", 1, "secret"));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(converter.getString(R.string.doc_conv_msg_password_prompt), shadowOf(prompt).getMessage().toString());
        ((EditText) prompt.findViewById(R.id.password)).setText("wrong");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(converter.getString(R.string.doc_conv_msg_password_prompt_retry),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
