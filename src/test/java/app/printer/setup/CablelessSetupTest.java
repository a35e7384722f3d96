package app.printer.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SearchPrinterActivityTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;
import standin.printer.StandInPrinter;

/**
 * Cableless setup from the printer search: the guide's pages lead to the printer's AP, the phone hands
 * the printer the router's SSID and a password (refused while empty or too short; a wrong one ends in the
 * app's failure message and setup starts again), the printer joins the router, and the search finds it
 * there and registers it. Also the helpers the setup part's tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class CablelessSetupTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        joinWifi("StandinHome");
        printerApInRange();
    }

    /** The printer waits in its setup mode: the phone's Wi-Fi scan sees its own AP. */
    public static void printerApInRange() {
        ScanResult ap = new ScanResult();
        ap.SSID = "Canon_ij_TEST";
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(ap));
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    /** The phone, allowed to read its location, is on the Wi-Fi of that name, at the stand-in's address. */
    public static void joinWifi(String ssid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(StandInPrinter.HOST));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Lets the app work until done: the clock moves as the real one does, requested Wi-Fi networks are there. */
    public static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        SearchPrinterActivityTest.waitFor(done, seconds);
        assertTrue(done.getAsBoolean());
    }

    /** The view on screen, on the topmost showing dialog or else the activity's screen, whose text matches. */
    public static View shown(Activity activity, String regex) {
        // a frame is drawn, which moves scrolling pages on
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                View found = shown(dialogs.get(i).getWindow().getDecorView(), regex);
                if (found != null) {
                    return found;
                }
            }
        }
        return shown(activity.getWindow().getDecorView(), regex);
    }

    /** The view on screen whose text matches, one that takes taps itself first. */
    public static View shown(View view, String regex) {
        View first = null;
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().matches(regex)) {
            // the user scrolls to it, where the screen scrolls
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            if (view.getGlobalVisibleRect(new Rect())) {
                first = view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), regex);
            first = first == null || found != null && found.hasOnClickListeners() && !first.hasOnClickListeners() ? found : first;
        }
        return first;
    }

    /** Taps the shown control labelled so: a list row, the label's clickable self or parent, or the icon beside it. */
    public static void tap(Activity activity, String regex) {
        View label = shown(activity, regex);
        assertNotNull("no shown control labelled " + regex, label);
        // an icon labelled by the text beside it: the nearest shown sibling (or its shown child) with a listener
        ViewGroup row = (ViewGroup) label.getParent();
        int at = row.indexOfChild(label);
        for (int d = 1; !label.hasOnClickListeners() && d < row.getChildCount(); d++) {
            for (int j : new int[] {at - d, at + d}) {
                View near = j >= 0 && j < row.getChildCount() ? row.getChildAt(j) : null;
                for (int k = 0; near instanceof ViewGroup && k < ((ViewGroup) near).getChildCount(); k++) {
                    View child = ((ViewGroup) near).getChildAt(k);
                    label = child.isShown() && child.hasOnClickListeners() && !label.hasOnClickListeners() ? child : label;
                }
                if (near instanceof ImageView && near.hasOnClickListeners() && near.isShown() && !label.hasOnClickListeners()) {
                    label = near;
                }
            }
        }
        for (View v = label; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            } else if ((v.hasOnClickListeners() || v instanceof Checkable) && v.isEnabled()) {
                v.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, int labelId) {
        tap(activity, java.util.regex.Pattern.quote(activity.getString(labelId)));
    }

    /** Types into the shown edit field of the topmost dialog. */
    public static void type(String text) {
        EditText field = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertTrue(field != null && field.isShown());
        field.setText(text);
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void enterPassword(SetupActivity activity, String password) throws Exception {
        waitFor(() -> shown(activity, "(?s).*StandinHome") != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class) != null, 10);
        type(password);
        tap(activity, 2131821172);
    }

    /** From the search's Printer Setup through the guide's pages to the printer's AP, which proposes the phone's router. */
    private static ActivityController<SetupActivity> setUpFrom(SearchPrinterActivity search) throws Exception {
        tap(search, R.string.ID_SETUP_TEXT);
        Intent intent = shadowOf(search).getNextStartedActivityForResult().intent;
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class, intent).setup();
        SetupActivity activity = controller.get();
        tap(activity, 2131820931);
        // page 1 asks about the printer's Wireless Connect button, page 2 says what to do with it
        waitFor(() -> shown(activity, java.util.regex.Pattern.quote(activity.getString(R.string.ids_msg_setup_has_connect_button))) != null, 5);
        tap(activity, R.string.ids_on);
        waitFor(() -> shown(activity, java.util.regex.Pattern.quote(activity.getString(R.string.ids_msg_setup_press_connect_button))) != null, 5);
        tap(activity, R.string.ids_ok);
        tap(activity, R.string.ids_next);
        // the printer's AP is found: set it up?
        waitFor(() -> shown(activity, "(?s).*Canon_ij_TEST.*") != null, 20);
        joinWifi("Canon_ij_TEST");
        tap(activity, 2131821172);
        // the router the phone was on is proposed
        waitFor(() -> shown(activity, "(?s).*StandinHome") != null, 30);
        tap(activity, "Yes");
        return controller;
    }

    /** The result dialog's OK closes the setup screen; the phone is back on the router and the search resumes. */
    private static void closeSetup(ActivityController<SetupActivity> controller, ActivityController<SearchPrinterActivity> search) throws Exception {
        SetupActivity activity = controller.get();
        tap(activity, 2131821172);
        waitFor(activity::isFinishing, 10);
        shadowOf(search.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        controller.pause().stop().destroy();
        joinWifi("StandinHome");
        search.restart().start().resume();
    }

    @Test
    public void guidedPagesLeadToThePrinterWhichJoinsTheRouterAndIsRegistered() throws Exception {
        ActivityController<SearchPrinterActivity> searchController = Robolectric.buildActivity(SearchPrinterActivity.class).setup();
        SearchPrinterActivity search = searchController.get();
        ActivityController<SetupActivity> controller = setUpFrom(search);
        searchController.pause().stop();
        SetupActivity first = controller.get();
        enterPassword(first, "");
        String refused = java.util.regex.Pattern.quote(first.getString(2131821075)) + "|" + java.util.regex.Pattern.quote(first.getString(2131821073));
        waitFor(() -> shown(first, refused) != null, 10);
        tap(first, 2131821172);
        enterPassword(first, "short");
        waitFor(() -> shown(first, refused) != null, 10);
        assertNull(printer.setup.routerSsid);
        tap(first, 2131821172);
        // a well-formed but wrong password: the printer can't join the router, and the app says setup failed
        enterPassword(first, "wrong-pass1");
        waitFor(() -> shown(first, java.util.regex.Pattern.quote(first.getString(2131821058))) != null, 40);
        assertNull(printer.setup.joinedSsid);
        closeSetup(controller, searchController);

        // again, with the right password
        controller = setUpFrom(search);
        searchController.pause().stop();
        SetupActivity activity = controller.get();
        enterPassword(activity, "home-pass1");
        waitFor(() -> "StandinHome".equals(printer.setup.joinedSsid), 40);
        assertEquals("home-pass1", printer.setup.routerPassword);
        // the phone is back on the router; the result says so and hands the search the printer's network
        joinWifi("StandinHome");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof SetupActivity.SetupResultDialog, 40);
        closeSetup(controller, searchController);

        // the search finds the printer there; a tap registers it
        waitFor(() -> shown(search, ".*" + printer.modelName + ".*") != null, 30);
        tap(search, ".*" + printer.modelName + ".*");
        waitFor(search::isFinishing, 60);
        PrinterDevice registered = (PrinterDevice) new PrinterManager(search).getCurrentPrinter();
        assertEquals(printer.macAddress, registered.getMacAddress());
        assertEquals(StandInPrinter.HOST, registered.getIpAddress());
    }
}
