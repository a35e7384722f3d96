package jp.co.fenrovex.bsd.ad.pixmaprint.cloud;

import static jp.co.fenrovex.bsd.ad.pixmaprint.cloud.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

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
import org.robolectric.shadows.ShadowDialog;

import app.menu.ParcelableItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;
import standin.printer.StandInPrinter;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentConversionTest {
    StandInServer server;
    StandInPrinter printer;

    @Before
    public void registerPrinter() throws Exception {
        server = CloudTestSupport.server();
        printer = CloudTestSupport.printer();
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    /** Opens the converter on the file and accepts the confirmation and the terms. */
    RemoteFileConverterActivity convert(File file) {
        ParcelableItem params = new ParcelableItem();
        params.uri = Uri.fromFile(file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteFileConverterActivity.class)
                .putExtra("params.PRINT", params);
        RemoteFileConverterActivity activity = Robolectric.buildActivity(RemoteFileConverterActivity.class, intent).setup().get();
        for (int i = 0; i < 2; i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Job 3: a Word document is converted by the service and its pages open in the viewer. */
    @Test
    public void wordDocumentIsConvertedAndShown() throws Exception {
        File docx = new File(RuntimeEnvironment.getApplication().getCacheDir(), "memo.docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document><w:body><w:p><w:r><w:t>Hello</w:t></w:r></w:p></w:body></w:document>".getBytes());
        }
        RemoteFileConverterActivity activity = convert(docx);
        Intent[] viewer = new Intent[1];
        waitFor(() -> (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ViewerActivity.class.getName(), viewer[0].getComponent().getClassName());
    }

    /** A document over 20 MB is refused before anything is sent. */
    @Test
    public void documentOver20MBIsRefused() throws Exception {
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.docx");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(21 << 20);
        }
        int before = server.requests.size();
        String refusal = String.format(convert(big).getString(R.string.MSG_399), 20L);
        waitFor(() -> refusal.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertEquals(refusal, String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        assertEquals(before, server.requests.size());
    }
}
