package app.velvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.print.context.PrinterHelper;
import app.print.image.ImageUtil;
import app.printer.search.PrinterResolver;
import app.printer.search2.BjnpSearch;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoActivity;
import printer.device.DeviceInfo;
import printer.device.DeviceSearcher;
import standin.printer.SetupGuide;
import standin.printer.StandInPrinter;
import standin.server.StandInServer;

/** A registered printer that needs its first setup: the home screen opens the guide, which asks before downloading its contents. */
@RunWith(RobolectricTestRunner.class)
public class SmartSetupTest {

    @Test
    public void homeOpensTheGuideWhichDownloadsItsContentsWhenConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File root = Files.createTempDirectory("sgs").toFile();
        File contents = new File(root, "sgs/contents/strings/EN.xml");
        contents.getParentFile().mkdirs();
        Files.write(contents.toPath(), "<strings/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "sgs/contents/contents.xml").toPath(),
                "<contents version=\"1\"/>".getBytes(StandardCharsets.UTF_8));
        StandInServer server = StandInServer.start(root);
        server.applySettings();
        StandInPrinter printer = StandInPrinter.start().pointAppAtThis();
        printer.setupGuide = new SetupGuide();

        // the printer, found and resolved, registered as the search registers it
        LinkedBlockingQueue<DeviceInfo> found = new LinkedBlockingQueue<>();
        new BjnpSearch(ImageUtil.getBroadcastAddress(app)).startSearch(new DeviceSearcher.SearchListener() {
            public void onDeviceFound(DeviceInfo device) { found.add(device); }
            public void onSearchError(int error) { }
        });
        PrinterDevice candidate = (PrinterDevice) found.poll(10, TimeUnit.SECONDS);
        PrinterDevice device = Executors.newSingleThreadExecutor()
                .submit(() -> new PrinterResolver().resolve(candidate, false)).get(60, TimeUnit.SECONDS);
        device.setConnectionType(0);
        new PrinterManager(app).savePrinter(device);
        new PrinterManager(app).selectPrinter(device);
        app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2020.1", true).commit();
        app.getSharedPreferences("alm", 0).edit().putInt("key_usage_survey_agreement_state_v261", 1).commit();

        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        ShadowActivity.IntentForResult guide = null;
        for (int i = 0; i < 100 && guide == null; i++) {
            settle(1);
            guide = shadowOf(select).getNextStartedActivityForResult();
        }
        assertNotNull(guide);
        assertEquals(SmartBrariZoActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals(105, guide.requestCode);

        FragmentActivity sgs = Robolectric.buildActivity(SmartBrariZoActivity.class, guide.intent).setup().get();
        DialogFragment confirm = null;
        for (int i = 0; i < 100 && confirm == null; i++) {
            settle(1);
            confirm = (DialogFragment) sgs.getSupportFragmentManager().findFragmentByTag("dialog_contents_download_confirm");
        }
        assertNotNull(confirm);
        File downloaded = new File(PrinterHelper.getContentsDir(app), "contents.xml");
        assertTrue(!downloaded.exists());
        confirm.getDialog().findViewById(R.id.text_confirm).performClick();
        for (int i = 0; i < 100 && !downloaded.exists(); i++) {
            settle(1);
        }
        assertTrue(downloaded.exists());
        assertTrue(server.requests.toString().contains("/rd.cgi?FNC=SGS&DEV="));
        printer.stop();
        server.stop();
    }

    static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
