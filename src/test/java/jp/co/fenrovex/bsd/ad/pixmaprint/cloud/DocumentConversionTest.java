/*
 * Shares Word documents with the app and follows them through conversion. EulaActivity passes the
 * share to RemoteFileConverterActivity, whose two questions are accepted. The converted pages then
 * open in the viewer, pass through the print range dialog and the print settings screen, and reach
 * the printer. A second test checks that a file over 20 MB is refused without any request reaching
 * the server. Before each test the server, the printer, the agreements and two permissions are set
 * up, and after each test the printer is stopped.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.cloud;

import static jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScanJobsTest.tap;
import static jp.co.fenrovex.bsd.ad.pixmaprint.cloud.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScanJobsTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;
import standin.printer.StandInPrinter;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentConversionTest {
    /**
     * Shared with CloudTestSupport's other users, so its request log may already hold entries from
     * earlier tests; the refusal test compares counts, not totals.
     */
    StandInServer server;
    StandInPrinter printer;

    @Before
    public void registerPrinter() throws Exception {
        server = CloudTestSupport.server();
        printer = CloudTestSupport.printer();
        // Agreements are stored before any activity is built, because share starts from
        // EulaActivity.
        ScanJobsTest.agreed();
        // granted by the user at an earlier start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopPrinter() {
        // @After runs whether the test passed or failed, so a failed test does not leave the
        // printer running.
        printer.stop();
    }

    /** The file shared with the app (ACTION_SEND), the converter it opens, its question and terms accepted. */
    ActivityController<RemoteFileConverterActivity> share(File file) throws Exception {
        // The share enters through EulaActivity with the Word MIME type and the file as
        // EXTRA_STREAM, as another app's ACTION_SEND would.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setClass(RuntimeEnvironment.getApplication(), EulaActivity.class);
        ActivityController<EulaActivity> eula = Robolectric.buildActivity(EulaActivity.class, send).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(eula.get()).getNextStartedActivity()) != null);
        assertEquals(RemoteFileConverterActivity.class.getName(), next[0].getComponent().getClassName());
        eula.pause().stop();
        ActivityController<RemoteFileConverterActivity> converter = Robolectric.buildActivity(RemoteFileConverterActivity.class, next[0]).setup();
        // Two dialogs are accepted one after the other, each taken as the latest dialog after the
        // previous tap; the label is read from the button itself, so any non-empty label passes.
        for (int i = 0; i < 2; i++) {
            Button accept = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            assertTrue(accept.getText().length() > 0);
            tap(accept, accept.getText().toString());
        }
        return converter;
    }

    /** The shown button with that label in the screen. */
    static View shown(View view, String label) {
        // The search is depth-first and returns the first shown Button whose text matches exactly,
        // or null when none does; contentEquals compares the label with the button's CharSequence
        // text without converting it.
        if (view instanceof Button && view.isShown() && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Job 3: a shared Word document is converted by the service, its two pages shown and printed from the viewer. */
    @Test
    public void sharedWordDocumentIsConvertedAndItsPagesPrinted() throws Exception {
        File docx = new File(RuntimeEnvironment.getApplication().getCacheDir(), "memo.docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            StringBuilder body = new StringBuilder("<w:document><w:body>");
            // With 45 lines a page, these 50 lines make the two pages that the final print call
            // waits for.
            for (int i = 1; i <= 50; i++) { // 45 lines a page
                body.append("<w:p><w:r><w:t>Line ").append(i).append("</w:t></w:r></w:p>");
            }
            // The archive holds only word/document.xml, and the entry is closed when the
            // ZipOutputStream closes.
            zip.write(body.append("</w:body></w:document>").toString().getBytes());
        }
        ActivityController<RemoteFileConverterActivity> converter = share(docx);
        Intent[] viewer = new Intent[1];
        waitFor(() -> (viewer[0] = shadowOf(converter.get()).getNextStartedActivity()) != null);
        assertEquals(ViewerActivity.class.getName(), viewer[0].getComponent().getClassName());
        // The converter finishes itself once it has started the viewer.
        assertTrue(converter.get().isFinishing());
        converter.pause().stop().destroy();

        ActivityController<ViewerActivity> pages = Robolectric.buildActivity(ViewerActivity.class, viewer[0]).setup();
        tap(pages.get().findViewById(R.id.btn_print), "Print");
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Print range", String.valueOf(shadowOf(range).getTitle()));
        // OK is tapped without changing anything in the range dialog, so the range it already
        // shows is used.
        tap(range.getButton(DialogInterface.BUTTON_POSITIVE), "OK");
        Intent main = shadowOf(pages.get()).getNextStartedActivity();
        assertEquals(PrinterMainActivity.class.getName(), main.getComponent().getClassName());
        pages.pause().stop();

        ActivityController<PrinterMainActivity> settings = Robolectric.buildActivity(PrinterMainActivity.class, main).setup();
        // The settings screen's Print button is found by its shown label, not by id.
        View print = shown(settings.get().getWindow().getDecorView(), "Print");
        assertTrue(print != null);
        print.performClick();
        settings.pause().stop();
        // PrinterMainActivity is passed as the calling activity, and the call returns only after
        // the printer has received two pages.
        CloudTestSupport.print(shadowOf(settings.get()).getNextStartedActivity(), PrinterMainActivity.class, printer, 2);
    }

    /** A document over 20 MB is refused before anything is sent. */
    @Test
    public void documentOver20MBIsRefused() throws Exception {
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.docx");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 21 << 20 is 22,020,096 bytes (21 MiB), just over the 20 MB limit; setLength sizes
            // the file without writing its contents.
            f.setLength(21 << 20);
        }
        int before = server.requests.size();
        // MSG_399 is formatted with 20 as the limit. share has already accepted both questions
        // here, so the refusal is expected after them.
        String refusal = String.format(share(big).get().getString(R.string.MSG_399), 20L);
        // waitFor does not fail on its own, so the message is checked again once the wait ends.
        waitFor(() -> refusal.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertEquals(refusal, String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        // An unchanged request count shows that the app sent nothing to the server before
        // refusing.
        assertEquals(before, server.requests.size());
    }
}
