/*
 * Builds a printer that needs its first setup. Guide contents and strings are written to a
 * temporary directory served by StandInServer. A StandInPrinter with a SetupGuide is found by
 * BjnpSearch, resolved, saved and selected. openGuide then lets the home screen start the guide
 * activity for result, builds that activity from the captured intent and confirms the contents
 * download. The first test answers each step and checks titles, texts, button states and the
 * answers the printer received. The second test stops the printer mid-guide and expects the
 * connection error dialog. All waiting goes through settle, which sleeps in real time and then
 * runs the main looper's queued work.
 */
package app.velvanex;

import static app.printer.setup.CablelessSetupTest.shown;
import static app.printer.setup.CablelessSetupTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.ConnectErrorDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoActivity;
import printer.device.DeviceInfo;
import printer.device.DeviceSearcher;
import standin.printer.SetupGuide;
import standin.printer.StandInPrinter;
import standin.server.StandInServer;

/**
 * A registered printer that needs its first setup: the home screen opens the guide, which asks before downloading its
 * contents, then shows each step the printer reports and sends the user's answers back until the printer is set up.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartSetupTest {
    /** Contents for the stand-in printer's steps: two confirmations, a choice of paper source, a progress. */
    static final String CONTENTS = "<contents version=\"1\">"
            + "<state status=\"ink_install\"><ui title=\"@ink\" message=\"@ink_msg\"><printer part=\"positive\" text=\"@ok\" uiType=\"0\"/></ui></state>"
            + "<state status=\"paper_load\"><ui title=\"@paper\" message=\"@paper_msg\"><printer part=\"positive\" text=\"@ok\" uiType=\"0\"/></ui></state>"
            + "<state status=\"paper_source\"><ui title=\"@source\" message=\"@source_msg\"><printer part=\"rear_tray\" text=\"@rear\" uiType=\"1\"/>"
            + "<printer part=\"cassette\" text=\"@cassette\" uiType=\"1\"/><app part=\"positive\" text=\"@ok\" action=\"1\"/></ui></state>"
            + "<state status=\"head_alignment\"><ui title=\"@align\" message=\"@align_msg\"><progress message=\"@align_progress\"/></ui></state>"
            + "</contents>";
    static final String STRINGS = "<strings><string id=\"ok\">OK</string><string id=\"ink\">Install the ink</string>"
            + "<string id=\"ink_msg\">Put in the ink tanks.</string><string id=\"paper\">Load paper</string>"
            + "<string id=\"paper_msg\">Load plain paper.</string><string id=\"source\">Paper source</string>"
            + "<string id=\"source_msg\">Where is the paper?</string><string id=\"rear\">Rear tray</string>"
            + "<string id=\"cassette\">Cassette</string><string id=\"align\">Aligning the print head</string>"
            + "<string id=\"align_msg\">Please wait.</string><string id=\"align_progress\">%d% done</string></strings>";

    StandInServer server;
    StandInPrinter printer;

    @After
    public void stopStandIns() {
        printer.stop();
        server.stop();
    }

    @Test
    public void homeOpensTheGuideWhichWalksThePrinterThroughItsSetup() throws Exception {
        FragmentActivity sgs = openGuide();
        TextView title = sgs.findViewById(R.id.action_bar_title);

        // The title is polled because it changes only after the app hears the printer's current
        // step.
        waitFor(() -> "Install the ink".contentEquals(title.getText()));
        // each step's text and buttons are on screen
        waitFor(() -> shown(sgs, "Put in the ink tanks\\.") != null);
        tap(sgs, "OK");
        waitFor(() -> "Load paper".contentEquals(title.getText()));
        waitFor(() -> shown(sgs, "Load plain paper\\.") != null);
        // a step shows none of the earlier steps' texts and lists
        notShown(sgs, "Put in the ink tanks\\.");
        tap(sgs, "OK");
        waitFor(() -> "Paper source".contentEquals(title.getText()));
        waitFor(() -> shown(sgs, "Rear tray") != null);
        assertNotNull(shown(sgs, "Where is the paper\\?"));
        notShown(sgs, "Put in the ink tanks\\.", "Load plain paper\\.");
        // In the paper source step the app's OK stays disabled until a part is chosen; tapping
        // Cassette enables it.
        assertFalse(shown(sgs, "OK").isEnabled());
        tap(sgs, "Cassette");
        assertTrue(shown(sgs, "OK").isEnabled());
        tap(sgs, "OK");
        waitFor(() -> "Aligning the print head".contentEquals(title.getText()));
        waitFor(() -> shown(sgs, "\\d+% done") != null);
        notShown(sgs, "Put in the ink tanks\\.", "Load plain paper\\.", "Where is the paper\\?", "Rear tray", "Cassette");

        // The alignment step has no answer part, so the guide finishes by itself once the printer
        // completes it.
        waitFor(sgs::isFinishing);
        // Each received answer is "status,part,number"; the three answers arrive in step order,
        // with numbers 1001 to 1003.
        assertEquals(Arrays.asList("ink_install,positive,1001", "paper_load,positive,1002", "paper_source,cassette,1003"),
                printer.setupGuide.received);
        assertTrue(printer.setupGuide.isComplete());
        assertTrue(((PrinterDevice) new PrinterManager(sgs).getCurrentPrinter()).isSetUpCompleted());
    }

    @Test
    public void aPrinterLostDuringTheGuideShowsTheConnectionError() throws Exception {
        FragmentActivity sgs = openGuide();
        TextView title = sgs.findViewById(R.id.action_bar_title);
        waitFor(() -> "Install the ink".contentEquals(title.getText()));
        // The printer goes away while the first step is on screen.
        printer.stop();
        waitFor(() -> sgs.getSupportFragmentManager().findFragmentByTag("dialog_velvanex_connect_error")
                instanceof ConnectErrorDialogFragment);
    }

    /** Registers the stand-in printer, lets the home screen open the guide and confirms the contents download. */
    FragmentActivity openGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // The active network must report Wi-Fi transport, and a connected Wi-Fi network with id 7
        // is added too.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File root = Files.createTempDirectory("sgs").toFile();
        File strings = new File(root, "sgs/contents/strings/EN.xml");
        // One mkdirs creates sgs/contents/strings, and with it sgs/contents, so contents.xml can
        // be written next without another mkdirs.
        strings.getParentFile().mkdirs();
        Files.write(strings.toPath(), STRINGS.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "sgs/contents/contents.xml").toPath(), CONTENTS.getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(root);
        server.applySettings();
        printer = StandInPrinter.start().pointAppAtThis();
        printer.setupGuide = new SetupGuide();

        // the printer, found and resolved, registered as the search registers it
        LinkedBlockingQueue<DeviceInfo> found = new LinkedBlockingQueue<>();
        // Devices arrive through the listener, so they are queued; poll waits up to 10 seconds and
        // yields null if nothing was found.
        new BjnpSearch(ImageUtil.getBroadcastAddress(app)).startSearch(new DeviceSearcher.SearchListener() {
            public void onDeviceFound(DeviceInfo device) { found.add(device); }
            public void onSearchError(int error) { }
        });
        PrinterDevice candidate = (PrinterDevice) found.poll(10, TimeUnit.SECONDS);
        // Resolving runs on its own thread so the wait for it can be capped at 60 seconds; get
        // throws a TimeoutException past that.
        PrinterDevice device = Executors.newSingleThreadExecutor()
                .submit(() -> new PrinterResolver().resolve(candidate, false)).get(60, TimeUnit.SECONDS);
        device.setConnectionType(0);
        new PrinterManager(app).savePrinter(device);
        new PrinterManager(app).selectPrinter(device);
        // Written with commit so both values are stored before SelectActivity is built.
        app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2020.1", true).commit();
        app.getSharedPreferences("alm", 0).edit().putInt("key_usage_survey_agreement_state_v261", 1).commit();

        ActivityController<SelectActivity> home = Robolectric.buildActivity(SelectActivity.class).setup();
        ShadowActivity.IntentForResult guide = null;
        // Up to 100 steps of 100 ms, about 10 seconds, for the home screen to start an activity
        // for result.
        for (int i = 0; i < 100 && guide == null; i++) {
            settle(1);
            guide = shadowOf(home.get()).getNextStartedActivityForResult();
        }
        assertNotNull(guide);
        assertEquals(SmartBrariZoActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals(105, guide.requestCode);
        home.pause().stop();

        // Robolectric only records the started intent, so the guide activity is built from it
        // here.
        FragmentActivity sgs = Robolectric.buildActivity(SmartBrariZoActivity.class, guide.intent).setup().get();
        DialogFragment confirm = null;
        for (int i = 0; i < 100 && confirm == null; i++) {
            settle(1);
            confirm = (DialogFragment) sgs.getSupportFragmentManager().findFragmentByTag("dialog_contents_download_confirm");
        }
        assertNotNull(confirm);
        File downloaded = new File(PrinterHelper.getContentsDir(app), "contents.xml");
        // contents.xml must be absent before the tap, so its later existence shows that the tap
        // downloaded it.
        assertTrue(!downloaded.exists());
        tap(sgs, Pattern.quote(sgs.getString(R.string.sgs_download)));
        waitFor(downloaded::exists);
        // The server records each request; the download must have asked for rd.cgi with FNC=SGS
        // and a DEV value.
        assertTrue(server.requests.toString().contains("/rd.cgi?FNC=SGS&DEV="));
        return sgs;
    }

    static void notShown(FragmentActivity activity, String... texts) {
        for (String text : texts) {
            assertNull(text + " is shown", shown(activity, text));
        }
    }

    /**
     * Polls up to 300 times, about 30 seconds, then asserts once more, so a timeout fails on the
     * condition's last value.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            settle(1);
        }
        assertTrue(condition.call());
    }

    static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // The real sleep gives background threads time to run; idling the main looper then
            // runs the work they posted to it.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
