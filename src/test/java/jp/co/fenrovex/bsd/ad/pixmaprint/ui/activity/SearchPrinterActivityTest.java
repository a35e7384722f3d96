package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.device.printer.PrinterDevice;
import app.gallery.ConverterSession;
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.device.printer.PrinterManager;
import standin.printer.StandInPrinter;

/** From the home screen, the printer search finds two stand-in printers, lists each once; a tap registers one. */
@RunWith(RobolectricTestRunner.class)
public class SearchPrinterActivityTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        joinWifi();
    }

    /** The phone is on a Wi-Fi network (the one the stand-in printer is on), location allowed. */
    public static void joinWifi() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(StandInPrinter.HOST));
        shadowOf(info).setSSID("home");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    public static void waitFor(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            // the Wi-Fi network the app requests is there
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                callback.onAvailable(cm.getActiveNetwork());
            }
            // the app's clock (SystemClock) moves as the real one does
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The home screen, as the launcher opens it once the EULA, the usage survey and the permissions were answered. */
    public static ActivityController<SelectActivity> home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.POST_NOTIFICATIONS", "android.permission.CAMERA");
        app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2020.1", true).commit();
        app.getSharedPreferences("alm", 0).edit().putInt("key_usage_survey_agreement_state_v261", 1).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EulaActivity.class);
        return next(Robolectric.buildActivity(EulaActivity.class, launcher).setup(), SelectActivity.class);
    }

    /** Taps the control once it and its label are shown and the label reads the text. */
    public static void tap(View control, TextView label, String text) {
        assertTrue(control.isShown() && label.isShown());
        assertEquals(text, label.getText().toString());
        control.performClick();
    }

    /** Whether the view is shown and reads the text (itself or a label in it). */
    public static boolean shows(View view, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return view.isShown() && found.stream().anyMatch(label -> label.isShown()
                && text.equals(((TextView) label).getText().toString()));
    }

    /** Taps the control once it is shown and reads the text (itself or a label in it). */
    public static void tap(View control, String text) {
        assertTrue(text, shows(control, text));
        control.performClick();
    }

    /** Taps the shown control (a clickable view) of the screen that reads the text. */
    public static void tap(Activity screen, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown() || !view.isClickable() || !text.equals(((TextView) view).getText().toString()));
        assertTrue(text, !found.isEmpty());
        found.get(0).performClick();
    }

    /**
     * The screen that the one shown starts (within 30 s), built and shown; the one left pauses and
     * stops, and is destroyed if it finished.
     */
    public static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> screen) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from.get()).getNextStartedActivity()) != null, 30);
        return show(from, started[0], screen);
    }

    /** The screen of the intent that the one shown started, as {@link #next}. */
    public static <T extends Activity> ActivityController<T> show(ActivityController<?> from, Intent started, Class<T> screen) {
        assertEquals(String.valueOf(started), screen.getName(), started.getComponent().getClassName());
        from.pause();
        ActivityController<T> shown = Robolectric.buildActivity(screen, started).setup();
        from.stop();
        if (from.get().isFinishing()) {
            from.destroy();
        }
        return shown;
    }

    /** Back to the screen below once the one shown has finished. */
    public static <T extends Activity> T back(ActivityController<?> finished, ActivityController<T> below) {
        finished.pause();
        below.restart().resume();
        finished.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return below.get();
    }

    /**
     * From the home screen with no printer: its printer icon, then (once found) the shown row that
     * reads the text; the search finishes with RESULT_OK and the home screen shows again.
     */
    public static SearchPrinterActivity registerByTap(ActivityController<SelectActivity> home, String row) throws Exception {
        SelectActivity select = home.get();
        tap(select.findViewById(R.id.select_printer_image), select.findViewById(R.id.select_printer_name),
                select.getString(R.string.label_drawer_menu0));
        ActivityController<SearchPrinterActivity> search = next(home, SearchPrinterActivity.class);
        SearchPrinterActivity activity = search.get();
        waitFor(() -> activity.printerAdapter.labels.contains(row), 20);
        waitFor(() -> false, 2); // the searches, restarted every 500 ms, answered again
        ListView list = activity.findViewById(R.id.printerlist);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.listitem_printer_view_name);
            if (row.equals(label.getText().toString()) && label.isShown()) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
                waitFor(activity::isFinishing, 60);
                assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
                back(search, home);
                return activity;
            }
        }
        fail("no row " + row + " in " + activity.printerAdapter.labels);
        return null;
    }

    @Test
    public void twoPrintersAreListedOnceEachAndATapRegistersEither() throws Exception {
        StandInPrinter second = printer.another("127.0.0.2");
        try {
            ActivityController<SelectActivity> home = home();
            String secondRow = second.modelName + " (127.0.0.2)";
            // the second printer's row, whichever row it is, after both have answered several searches
            SearchPrinterActivity search = registerByTap(home, secondRow);
            assertEquals(2, search.printerAdapter.labels.size());
            assertEquals(1, Collections.frequency(search.printerAdapter.labels, printer.modelName + " (127.0.0.1)"));
            assertEquals(1, Collections.frequency(search.printerAdapter.labels, secondRow));
            PrinterDevice current = (PrinterDevice) new PrinterManager(search).getCurrentPrinter();
            assertEquals(second.macAddress, current.getMacAddress());
            assertTrue(current.hasCapability(1) && current.hasCapability(16));
            assertEquals(second.modelName, ((TextView) home.get().findViewById(R.id.select_printer_name)).getText().toString());
            // the printer's status is read off the main thread
            assertEquals(second.inks.size(), Executors.newSingleThreadExecutor().submit(current::getStatus).get().ink.length);
        } finally {
            second.stop();
        }
    }

    @Test
    public void leavingTheSearchByBackLetsWifiGoOnTheHomeScreen() throws Exception {
        ActivityController<SelectActivity> home = home();
        SelectActivity select = home.get();
        tap(select.findViewById(R.id.select_printer_image), select.findViewById(R.id.select_printer_name),
                select.getString(R.string.label_drawer_menu0));
        ActivityController<SearchPrinterActivity> search = next(home, SearchPrinterActivity.class);
        search.get().onBackPressed();
        assertTrue(search.get().isFinishing());
        back(search, home);
        assertFalse(ConverterSession.getInstance(select).wifiLock.isHeld());
    }
}
