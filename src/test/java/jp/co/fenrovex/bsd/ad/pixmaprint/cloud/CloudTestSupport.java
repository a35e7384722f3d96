package jp.co.fenrovex.bsd.ad.pixmaprint.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.fenrovex.bsd.ad.pixmaprint.network.print.PrintService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest;
import standin.printer.StandInPrinter;
import standin.server.StandInServer;

/** The stand-in web services on a folder with a photo service (two photos, a subfolder) and terms. */
final class CloudTestSupport {
    static StandInServer server;

    static StandInServer server() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        if (server == null) {
            File root = Files.createTempDirectory("cloud").toFile();
            File trip = new File(root, "cloud/Photos/Trip");
            trip.mkdirs();
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            for (String name : new String[] {"a.png", "b.png", "Trip/c.png"}) {
                Files.write(new File(root, "cloud/Photos/" + name).toPath(), png.toByteArray());
            }
            Files.write(new File(root, "cloud/eula.html").toPath(), "<p>terms</p>".getBytes());
            Files.write(new File(root, "cloud/pp.html").toPath(), "<p>privacy</p>".getBytes());
            server = StandInServer.start(root);
        }
        server.applySettings();
        return server;
    }

    /** The stand-in printer, found by BJNP, resolved and made the current printer, on Wi-Fi. */
    static StandInPrinter printer() throws Exception {
        StandInPrinter printer = StandInPrinter.start().pointAppAtThis();
        PhotoPrintTest.selectStandIn(1); // the photo auto setting as registered
        return printer;
    }

    /** The print job screen started by the intent (for the caller), with the print service bound; returns it once the pages reached the printer. */
    static ActivityController<IJPrintingActivity> print(Intent printing, Class<?> caller, StandInPrinter printer, int pages) throws Exception {
        assertEquals(IJPrintingActivity.class.getName(), printing.getComponent().getClassName());
        PrintService service = Robolectric.buildService(PrintService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PrintService.class), service.onBind(printing));
        ActivityController<IJPrintingActivity> job = Robolectric.buildActivity(IJPrintingActivity.class, printing);
        shadowOf(job.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), caller));
        job.setup();
        waitFor(() -> printer.pages.size() == pages);
        assertEquals(pages, printer.pages.size());
        return job;
    }

    /** Runs the main looper until the condition holds (background threads talk to the server). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a browser does with the sign-in page: returns the Location it is finally sent to. */
    static String browse(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        String next = c.getHeaderField("Location");
        return next.startsWith("http") ? browse(next) : next;
    }
}
