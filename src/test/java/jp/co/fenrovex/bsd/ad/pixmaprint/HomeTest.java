/*
 * Robolectric tests that drive the app's home flow from the launcher activity EulaActivity: first
 * start through the licence and the usage survey, the home screen's buttons with and without a
 * printer, settings and About, push messages and push sign-up, routing of shared files and links,
 * and the usage-log upload with analytics hits. Most tests first call acceptedToHome, which steps
 * the licence screen, the survey and the home screen through their lifecycles by hand and hands
 * back the home controller. The helpers tap, next, texts and buttons then work on that screen and
 * on the intents it starts. A static StandInServer is started once in a temporary directory and
 * shared by all tests. setUp must run before each test: it clears the app's static singletons,
 * grants permissions, reports Wi-Fi as the active network and applies the server's settings again.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import app.device.printer.PrinterManager;
import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import app.text.edit.DateUtils;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.AlmSendIntentService;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.PsnsRegister;
import jp.co.fenrovex.bsd.ad.pixmaprint.notification.PushNotificationService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AboutActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AlmActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AppVersionActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.MoreSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.NotificationDetailActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.NotificationListActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.NotificationSignUpActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterAgreementTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScannerMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.DocumentSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ImageSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SearchPrinterActivityTest;
import standin.printer.StandInPrinter;
import standin.server.StandInServer;

/** The home part's jobs, each from the launcher intent or the screen that starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application Robolectric creates for the current test; setUp sets it again before each
     * test, so it is never carried over from an earlier one.
     */
    Application app;
    // one server for the class: the app reads its addresses once per run
    static StandInServer server;
    /**
     * Temporary directory the server was started in; usageLogAndAnalytics reads the analytics hits
     * the server received from root/received/analytics.
     */
    static File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SettingsStore.instance = null; // the app's singletons outlive one test's application
        // Clears the static current printer, so a printer left by homeWithAPrinter cannot make
        // firstStart's home screen show a printer name and the Scan button.
        PrinterManager.currentPrinter = null;
        // Grants every runtime permission up front, so no permission request interrupts the
        // screens these tests step through.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.POST_NOTIFICATIONS",
                "android.permission.CAMERA");
        // Builds capabilities with the Wi-Fi transport and sets them on the active network, so the
        // app's connectivity checks see a Wi-Fi connection.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
        // The server is started only the first time, because the field is static and outlives each
        // test; root is set in the same branch, so the two always go together.
        if (server == null) {
            root = Files.createTempDirectory("standin").toFile();
            server = StandInServer.start(root);
        }
        // Runs on every setUp, not only when the server starts, because SettingsStore.instance has
        // just been cleared and this test's application must get the server's settings again.
        server.applySettings();
    }

    /**
     * Builds an explicit MAIN plus LAUNCHER intent for EulaActivity, the same shape as a start
     * from the home launcher, so EulaActivity treats it as an ordinary start and not as a share or
     * a link.
     */
    static Intent launcher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, EulaActivity.class);
        return intent;
    }

    /** The first start from the launcher: Accept, then Yes to the usage survey; the home screen. */
    ActivityController<SelectActivity> acceptedToHome() {
        // setup() takes the licence screen through create, start and resume; the assertion below
        // reads the licence text by its raw view id.
        ActivityController<EulaActivity> eula = Robolectric.buildActivity(EulaActivity.class, launcher(app)).setup();
        assertTrue(text(eula.get(), 0x7f09031d).contains("stands in for the licence"));
        tap(eula.get(), "Accept");
        // Accept starts the survey for a result; the assertion checks it is opened in its
        // first-time mode.
        ShadowActivity.IntentForResult survey = shadowOf(eula.get()).getNextStartedActivityForResult();
        assertEquals(AlmActivity.UiMode.RESEARCH_FIRSTTIME, survey.intent.getSerializableExtra("params.ALM_UI_MODE"));
        // The calls follow Android's order: the licence screen pauses before the survey is
        // created, and it stops only after the survey is resumed.
        eula.pause();
        ActivityController<AlmActivity> alm = Robolectric.buildActivity(AlmActivity.class, survey.intent).setup();
        eula.stop();
        tap(alm.get(), "Yes");
        // Yes must finish the survey; its result code is then passed back to the licence screen by
        // hand.
        assertTrue(alm.get().isFinishing());
        alm.pause();
        // The result is delivered before restart() and resume(), so the licence screen gets the
        // survey's result before it comes back to the front, as on a device.
        shadowOf(eula.get()).receiveResult(survey.intent, shadowOf(alm.get()).getResultCode(), null);
        eula.restart().resume();
        alm.stop().destroy();
        // Runs the work posted to the main looper, which includes the licence screen starting the
        // home screen; next() below needs that intent to be queued.
        ShadowLooper.idleMainLooper();
        return next(eula, SelectActivity.class);
    }

    /** The screen that the one shown opens: it is built and shown, the one left pauses and stops (and goes if finished). */
    static <T extends Activity> ActivityController<T> next(ActivityController<?> left, Class<T> type) {
        // Takes the next intent that the left screen started (this removes it from the queue) and
        // hands it to SearchPrinterActivityTest.show, which builds and shows the new screen and
        // moves the left one through its lifecycle.
        return SearchPrinterActivityTest.show(left, shadowOf(left.get()).getNextStartedActivity(), type);
    }

    /** Taps the shown control labelled with the text: the text's own view or the nearest shown one beside it. */
    static void tap(Activity screen, String label) {
        tap(screen.getWindow().getDecorView(), label);
    }

    /**
     * The ternary keeps only the first shown TextView whose text is exactly the label, in layout
     * order. Later matches never replace it, and a partial match never counts.
     */
    static void tap(View root, String label) {
        View view = null;
        for (TextView text : shownTexts(root, new ArrayList<>())) {
            view = view == null && label.equals(text.getText().toString()) ? text : view;
        }
        // Fails with the label as its message when no shown text reads exactly the label.
        assertNotNull(label, view);
        // Climbs from the label up through its parents, and at each level searches that view and
        // its children for a clickable view. Example: a label inside a row whose click listener
        // sits on the row finds nothing at the label, then finds the row one level up. If a
        // sibling earlier in the row has the listener, that sibling is found first.
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            View control = control(view);
            if (control != null) {
                control.performClick();
                // Idles the main looper after the click, so dialogs, posted actions and activity
                // starts caused by the tap have happened before the caller checks them.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when the climb passes the top of the view tree without finding a shown view
        // that has a click listener.
        throw new AssertionError("no control for " + label);
    }

    /**
     * Searches depth first in layout order, starting with the view itself, and returns the first
     * view that is shown and has a click listener, or null if there is none. A hidden group is
     * still searched, but its children are not shown either, so nothing under it is returned.
     */
    static View control(View view) {
        if (view.isShown() && view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = control(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Throws if no view has the id (the cast result is null) or if the view is not a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The shown text views under the root, in order. */
    static List<TextView> shownTexts(View view, List<TextView> found) {
        // Adds the view before its children, so the list follows layout order from top to bottom;
        // views that are not shown are left out.
        if (view instanceof TextView && view.isShown()) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shownTexts(((ViewGroup) view).getChildAt(i), found);
        }
        // Returns the same list that was passed in, so the recursive calls all fill one list.
        return found;
    }

    /** What the shown text views under the root read, in order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView text : shownTexts(root, new ArrayList<>())) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The labels of the home screen's shown function buttons, top then bottom. */
    static List<String> buttons(SelectActivity select) {
        // The seven ids are the four top and the three bottom label slots; hidden slots are
        // skipped. The list therefore shows which functions are offered: with no printer it has
        // three labels, and with the printer in homeWithAPrinter it has four.
        List<String> labels = new ArrayList<>();
        for (int id : new int[] {R.id.select_function_top_icon_text_layer_2_1, R.id.select_function_top_icon_text_layer_2_2,
                R.id.select_function_top_icon_text_layer_2_3, R.id.select_function_top_icon_text_layer_2_4,
                R.id.select_function_bottom_icon_text_layer_2_1, R.id.select_function_bottom_icon_text_layer_2_2,
                R.id.select_function_bottom_icon_text_layer_2_3}) {
            TextView label = select.findViewById(id);
            if (label.isShown()) {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }

    /** The screen a tap on the home screen's labelled button opens. */
    String opens(SelectActivity select, String label) {
        // Returns the class of the screen the tap started, or null if nothing was started; reading
        // the intent takes it off the queue, so the next call sees only what the next tap starts.
        tap(select, label);
        Intent started = shadowOf(select).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /**
     * Job 1: Reject closes; then Accept and the survey reach the home screen, whose buttons say
     * what they open; with no printer the name line offers the search and a dialog says none is
     * registered; More opens its list.
     */
    @Test
    public void firstStart() {
        // Reject must finish the licence screen with RESULT_CANCELED and must not store acceptance
        // under the licence preference key.
        EulaActivity rejecting = Robolectric.buildActivity(EulaActivity.class, launcher(app)).setup().get();
        tap(rejecting, "Reject");
        assertTrue(rejecting.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rejecting).getResultCode());
        assertFalse(app.getSharedPreferences("eula", 0).getBoolean("eula.accepted.2020.1", false));

        ActivityController<SelectActivity> home = acceptedToHome();
        SelectActivity select = home.get();
        // After Yes to the survey, the stored survey agreement state is 1; settingsAndAbout checks
        // that No from About stores 2.
        assertEquals(1, app.getSharedPreferences("alm", 0).getInt("key_usage_survey_agreement_state_v261", 0));
        // With no printer registered, the home screen opens this dialog as it starts; its text
        // lines and its two choices are checked in layout order.
        Dialog noPrinter = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("No printer is registered. Turn on the printer, then search for it again.",
                "How to turn on the printer", "Search again"), texts(noPrinter.getWindow().getDecorView()));
        noPrinter.onBackPressed(); // Back closes it
        assertFalse(noPrinter.isShowing());
        // Without a printer only three function slots are shown, and Scan is absent.
        assertEquals(Arrays.asList("Photo Print", "Document Print", "More"), buttons(select));
        assertEquals("Search for Printer", text(select, R.id.select_printer_name));
        // Each opens() call takes the started intent off the queue, so the printer-name tap below
        // is checked on its own intent.
        assertEquals(ImageSelectActivity.class.getName(), opens(select, "Photo Print"));
        // With no printer, the name line reads "Search for Printer", and tapping it opens the
        // printer search.
        tap(select, "Search for Printer");
        assertEquals(SearchPrinterActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        tap(select, "More");
        // next() takes the intent that the More tap started, so More must be the last thing tapped
        // before it.
        MoreSelectActivity more = next(home, MoreSelectActivity.class).get();
        assertEquals(Arrays.asList("FAQ"), texts(more.findViewById(R.id.menu_list)));
        tap(more, "FAQ");
        // FAQ starts an intent whose data address carries FNC=PPS2_FAQ.
        assertTrue(shadowOf(more).getNextStartedActivity().getDataString().contains("FNC=PPS2_FAQ"));
    }

    /** Job 1 with a printer found by the search: its name, and the buttons for what it can do. */
    @Test
    public void homeWithAPrinter() throws Exception {
        // Starts a printer and points the app at it before anything else, so the search run
        // through PhotoPrintTest's helper finds it and the home screen shows it.
        StandInPrinter printer = StandInPrinter.start().pointAppAtThis();
        try {
            // Selects the printer through PhotoPrintTest's helper before the home screen is
            // reached, so the home screen starts with that printer already chosen.
            PhotoPrintTest.selectStandIn(2);
            ActivityController<SelectActivity> home = acceptedToHome();
            SelectActivity select = home.get();
            assertEquals(printer.modelName, text(select, R.id.select_printer_name));
            // With this printer the home screen adds Scan between Document Print and More.
            assertEquals(Arrays.asList("Photo Print", "Document Print", "Scan", "More"), buttons(select));
            assertEquals(DocumentSelectActivity.class.getName(), opens(select, "Document Print"));
            assertEquals(ScannerMainActivity.class.getName(), opens(select, "Scan"));
            tap(select, "More");
            MoreSelectActivity more = next(home, MoreSelectActivity.class).get();
            // With a printer, More lists more rows than the FAQ-only list in firstStart, including
            // a description line under Cloud Link.
            assertEquals(Arrays.asList("Online Manual", "Cloud Link", "Print from cloud services through the printer.",
                    "Printer Services", "FAQ"), texts(more.findViewById(R.id.menu_list)));
            tap(more, "Online Manual");
            assertTrue(shadowOf(more).getNextStartedActivity().getDataString().contains("FNC=CPIS_MANUAL"));
        } finally {
            // Runs even when an assertion fails, so the printer is always stopped before the next
            // test.
            printer.stop();
        }
    }

    /** Job 1: a banner page that fails to load stays hidden, and the fallback image shows in its place. */
    @Test
    public void failedBannerPageStaysHidden() {
        SelectActivity select = acceptedToHome().get();
        WebView page = select.findViewById(R.id.bottom_help_message_web);
        // The home screen has already asked the WebView to load the banner page; a null address
        // would mean no page was requested.
        String url = shadowOf(page).getLastLoadedUrl();
        assertNotNull(url);
        // Robolectric's WebView fetches no page: report it failing as a WebView does
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Calls the client in the order a real load uses: start, then the host-lookup error, then
        // finish. The finish that comes after the error must not make the page visible.
        client.onPageStarted(page, url, null);
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(page, url);
        // After the failure, the fallback control is visible and the page view is not.
        assertEquals(View.VISIBLE, select.findViewById(R.id.bottom_help_control_button).getVisibility());
        assertFalse(page.getVisibility() == View.VISIBLE);
    }

    /** Job 2: settings menu, version screen, About, its rows and their dialogs' texts. */
    @Test
    public void settingsAndAbout() throws Exception {
        ActivityController<SelectActivity> home = acceptedToHome();
        // Reads the menu from the toolbar; performIdentifierAction runs the same handler that a
        // tap on Settings would.
        Menu menu = ((Toolbar) home.get().findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_settings).isVisible());
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        menu.performIdentifierAction(R.id.action_settings, 0);
        ActivityController<AppVersionActivity> version = next(home, AppVersionActivity.class);
        // The expected label is built from the installed package's versionName, so the check does
        // not depend on a fixed number.
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertTrue(version.get().findViewById(R.id.activity_app_version_version).isShown());
        assertEquals("Version " + versionName, text(version.get(), R.id.activity_app_version_version));
        tap(version.get(), "Software Licences");
        ActivityController<AboutActivity> about = next(version, AboutActivity.class);
        AboutActivity aboutScreen = about.get();

        tap(aboutScreen, "Cloud Service Terms of Use");
        // The terms dialog is checked both for its title line and for a line that contains the
        // terms text.
        List<String> terms = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(terms.toString(), terms.contains("Terms of use") && terms.toString().contains("stands in for the terms of use of the cloud service"));
        // OK closes each dialog before the next row is tapped, so getLatestDialog returns the new
        // dialog and not the old one.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        tap(aboutScreen, "Cloud Service Privacy Statement");
        List<String> privacy = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(privacy.toString(), privacy.contains("Privacy statement") && privacy.toString().contains("privacy statement of the cloud service"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");

        tap(aboutScreen, "Privacy Statement");
        // Privacy Statement opens an ACTION_VIEW intent, not a dialog; its address contains
        // "privacy".
        Intent privacyPage = shadowOf(aboutScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacyPage.getAction());
        assertTrue(privacyPage.getDataString().contains("privacy"));
        tap(aboutScreen, "Cloud Service Status");
        assertEquals(Intent.ACTION_VIEW, shadowOf(aboutScreen).getNextStartedActivity().getAction());

        tap(aboutScreen, "Survey on Product Usage");
        // Opened from About, the survey uses the set-again mode, not the first-time mode.
        ActivityController<AlmActivity> legal = next(about, AlmActivity.class);
        assertEquals(AlmActivity.UiMode.RESEARCH_SETAGAIN, legal.get().getIntent().getSerializableExtra("params.ALM_UI_MODE"));
        tap(legal.get(), "No");
        // No here stores 2 under the same survey key that firstStart found set to 1.
        assertEquals(2, app.getSharedPreferences("alm", 0).getInt("key_usage_survey_agreement_state_v261", 0));
    }

    /** Job 4: a push message is stored and posted, listed, opened. */
    @Test
    public void pushMessage() {
        acceptedToHome();
        // Each field of the message body is Base64 text, built with b64, inside a JSON object.
        String body = "{\"msg\":\"" + b64("Ink is low") + "\",\"msg_org\":\"" + b64("Ink is low")
                + "\",\"lang\":\"" + b64("en") + "\"}";
        Bundle data = new Bundle();
        // The payload sits under the key canonij1 as a JSON object whose body is that JSON again,
        // written as a quoted string; JSONObject.quote adds the quotes and escapes the inner
        // quotation marks.
        data.putString("canonij1", "{\"type\":\"1\",\"body\":" + org.json.JSONObject.quote(body) + "}");
        // The service is created by Robolectric and onMessageReceived is called directly on the
        // test thread with the data bundle.
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted for the message.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // The list screen shows what the service stored, so it is built only after the message is
        // handled.
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.list);
        assertEquals(1, listView.getAdapter().getCount());
        // Clicks the first row with the view its adapter builds, which starts the detail screen.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        NotificationDetailActivity detailScreen = Robolectric.buildActivity(NotificationDetailActivity.class, detail).setup().get();
        // The detail screen shows the message as plain text, decoded from the Base64 sent in the
        // msg field.
        assertEquals("Ink is low", ((TextView) detailScreen.findViewById(R.id.message)).getText().toString());
    }

    /**
     * Job 4: push sign-up. The scanned code starts the registration service, which ends in the
     * failure dialog before anything reaches the push server: here the security-provider update
     * (Play services) fails, and past it the device token (Firebase, whose options are hidden
     * strings) and the access token (signed with a hidden key) would fail too.
     */
    @Test
    public void pushSignUpEndsInFailureWithoutTheHiddenKeys() throws Exception {
        ActivityController<NotificationListActivity> list = Robolectric.buildActivity(NotificationListActivity.class).setup();
        tap(list.get(), "Add printer notifications");
        NotificationSignUpActivity signUp = next(list, NotificationSignUpActivity.class).get();
        // The sign-up screen shows its choices in a DialogFragment tagged "dialog"; the same tag
        // is later expected to hold the failure dialog.
        DialogFragment dialog = (DialogFragment) signUp.getSupportFragmentManager().findFragmentByTag("dialog");
        tap(dialog.getDialog().getWindow().getDecorView(), "Set up with the QR code on the printer");
        ShadowActivity.IntentForResult scan = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(49374, scan.requestCode);
        // Hands back a scan result as a scanner would, with the code's text and format in the
        // SCAN_RESULT and SCAN_RESULT_FORMAT extras.
        shadowOf(signUp).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "fmtver=1&value=DMC0001").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // Skips any other services started on the way until the registration service's intent is
        // found.
        Intent register = shadowOf(app).getNextStartedService();
        while (!PsnsRegister.RegisterService.class.getName().equals(register.getComponent().getClassName())) {
            register = shadowOf(app).getNextStartedService();
        }
        // The value= part of the scanned text reaches the service: "fmtver=1&value=DMC0001" gives
        // dcmId "DMC0001".
        assertEquals("DMC0001", register.getStringExtra("dcmId"));
        PsnsRegister.RegisterService service = Robolectric.buildService(PsnsRegister.RegisterService.class, register).create().get();
        final Intent started = register;
        // onHandleIntent runs on its own thread, as it would in a background service, so the test
        // thread can wait for it with a bound of 60 seconds.
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        worker.join(60000);
        // Runs what the service posted back to the main thread, which puts the failure dialog on
        // the sign-up screen.
        ShadowLooper.idleMainLooper();
        assertTrue(signUp.getSupportFragmentManager().findFragmentByTag("dialog")
                instanceof NotificationSignUpActivity.FailureSettingDialogFragment);
        // The server's log of requests must have no push path, because registration stopped before
        // reaching it.
        assertFalse(server.requests.toString().contains("/push/"));
    }

    /** Job 5: a shared pair of photos goes to printing, documents to conversion, GET_CONTENT to the scanner (other types are refused), a canonij1 link home. */
    @Test
    public void shareRouting() throws Exception {
        acceptedToHome();
        ArrayList<Uri> photos = new ArrayList<>();
        // Writes two small JPEG files to the app's files directory and sends them as one
        // ACTION_SEND_MULTIPLE to the licence activity.
        for (int i = 0; i < 2; i++) {
            File image = new File(app.getFilesDir(), "shared" + i + ".jpg");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(Uri.fromFile(image));
        }
        Intent pair = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos).setClass(app, EulaActivity.class);
        // Two images with an image MIME type are routed to the print screen.
        assertEquals(PrinterMainActivity.class.getName(), routed(pair));
        File pdf = new File(app.getFilesDir(), "shared.pdf");
        // The file holds only a PDF header and end marker, and the intent's type is
        // application/pdf; this routes to the local converter.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        assertEquals(LocalFileConverterActivity.class.getName(), shared("application/pdf", pdf));
        File doc = new File(app.getFilesDir(), "shared.doc");
        // Three arbitrary bytes with the msword type are routed to the remote converter, so
        // routing follows the intent's type and not the file's content.
        Files.write(doc.toPath(), new byte[] {1, 2, 3});
        assertEquals(RemoteFileConverterActivity.class.getName(), shared("application/msword", doc));

        // GET_CONTENT for images starts the scanner for a result, so the scan can be returned to
        // the caller.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").setClass(app, EulaActivity.class);
        EulaActivity picking = Robolectric.buildActivity(EulaActivity.class, pick).setup().get();
        Intent scan = shadowOf(picking).getNextStartedActivityForResult().intent;
        assertEquals(ScannerMainActivity.class.getName(), scan.getComponent().getClassName());
        // GET_CONTENT for text is refused with a dialog that says the function is not supported.
        Intent pickText = new Intent(Intent.ACTION_GET_CONTENT).setType("text/plain").setClass(app, EulaActivity.class);
        Robolectric.buildActivity(EulaActivity.class, pickText).setup();
        ShadowLooper.idleMainLooper();
        List<String> refusal = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(refusal.toString(), refusal.contains("This function is not supported on this device."));

        // A link with the app's custom scheme opens the home screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("canonij1://open")).setClass(app, EulaActivity.class);
        EulaActivity linking = Robolectric.buildActivity(EulaActivity.class, link).setup().get();
        assertEquals(SelectActivity.class.getName(), shadowOf(linking).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 5: a postcard link shares its image, a shared web address is loaded to be captured, a service-registration link opens the printer menu. */
    @Test
    public void linkAndTextRouting() throws Exception {
        acceptedToHome();
        File image = new File(app.getFilesDir(), "card.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The postcard link carries its image in EXTRA_STREAM and is routed to the print screen,
        // like the shared photos.
        Intent postcard = new Intent(Intent.ACTION_VIEW, Uri.parse("canonij1postcard://print"))
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)).setClass(app, EulaActivity.class);
        assertEquals(PrinterMainActivity.class.getName(), routed(postcard));

        String page = server.base() + "/news.html";
        // The page address is embedded in other text, so the app must pick the address out of it.
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look: " + page + " (shared)").setClass(app, EulaActivity.class);
        EulaActivity sharing = Robolectric.buildActivity(EulaActivity.class, text).setup().get();
        // Polls for up to 50 rounds of 100 ms, which is about five seconds, until the activity has
        // created its webView and that view has loaded an address.
        for (int i = 0; i < 50 && (sharing.webView == null || shadowOf(sharing.webView).getLastLoadedUrl() == null); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The loaded address is exactly the page, without the surrounding words.
        assertEquals(page, shadowOf(sharing.webView).getLastLoadedUrl());

        StandInPrinter printer = StandInPrinter.start();
        printer.pdrId = "4"; // a region whose printers take the web-service agreement
        // Three entries are set before registration.
        printer.pliTypes = new int[] {2, 2, 2};
        try {
            // Registers the printer through PrinterAgreementTest's helper before the
            // service-registration link is opened.
            PrinterAgreementTest.register(printer, 1);
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("canonij1serviceregistration://")).setClass(app, EulaActivity.class);
            EulaActivity linking = Robolectric.buildActivity(EulaActivity.class, link).setup().get();
            Intent home = shadowOf(linking).getNextStartedActivity();
            assertEquals(SelectActivity.class.getName(), home.getComponent().getClassName());
            // The home screen built from the link's intent starts the printer's function menu for
            // a result as soon as it starts.
            SelectActivity select = Robolectric.buildActivity(SelectActivity.class, home).setup().get();
            ShadowActivity.IntentForResult menu = shadowOf(select).getNextStartedActivityForResult();
            assertEquals(PrinterFunctionMenuActivity.class.getName(), menu.intent.getComponent().getClassName());
            assertEquals(104, menu.requestCode);

            printer.pdrId = "5"; // a region without the web services: the menu says so, and Back leaves it
            // Registers the printer again with the new region before the menu screen is built, so
            // the menu reads the new value.
            PrinterAgreementTest.register(printer, 1);
            ActivityController<PrinterFunctionMenuActivity> noServices = Robolectric.buildActivity(PrinterFunctionMenuActivity.class, menu.intent).setup();
            Dialog notice = ShadowDialog.getLatestDialog();
            // The notice must contain the string with the first resource id, and the tap uses the
            // label with the second.
            assertTrue(texts(notice.getWindow().getDecorView()).contains(app.getString(2131820659)));
            tap(notice.getWindow().getDecorView(), app.getString(2131821172));
            // After the notice closes, Back must finish the menu screen; its lifecycle is then
            // ended by hand.
            noServices.get().onBackPressed();
            assertTrue(noServices.get().isFinishing());
            noServices.pause().stop().destroy();
        } finally {
            printer.stop();
        }
    }

    /** The screen an ACTION_SEND of the file to the launcher activity opens. */
    String shared(String type, File file) throws Exception {
        // Sends the file as EXTRA_STREAM with the given MIME type, explicitly to the licence
        // activity.
        Intent send = new Intent(Intent.ACTION_SEND).setType(type)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setClass(app, EulaActivity.class);
        return routed(send);
    }

    /** The screen the launcher activity opens for the intent, once its loading is done. */
    String routed(Intent intent) throws Exception {
        // After setup the launcher activity may still be loading the shared content, so it is
        // polled for up to 50 rounds of 100 ms, about five seconds.
        EulaActivity sharing = Robolectric.buildActivity(EulaActivity.class, intent).setup().get();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            // The sleep gives background work time to finish, and the idle runs what that work
            // posted to the main thread.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(sharing).getNextStartedActivity();
        }
        // Throws if nothing was started within the polling window, because next is then still
        // null.
        return next.getComponent().getClassName();
    }

    /** Job 6: the home screen starts the usage-log upload, which reaches the log server; analytics hits too. */
    @Test
    public void usageLogAndAnalytics() throws Exception {
        // Android's SimpleDateFormat reads "+09:00" under 'Z' (as the app writes it); the JVM's needs XXX
        DateUtils.dateTimeFormat.applyPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
        // A first home screen is reached and then ended, so the launcher start below is not the
        // first start.
        acceptedToHome().pause().stop().destroy();
        // leaving the home screen queues the task that interrupts the log upload; it ends before the user is back
        for (int i = 0; i < 100 && AlmSendIntentService.sSendTask != null; i++) {
            // Polls for up to 100 rounds of 100 ms, about ten seconds, until the static send task
            // is cleared.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // the next start from the launcher (the first one, just back from the survey, sends nothing)
        SelectActivity select = next(Robolectric.buildActivity(EulaActivity.class, launcher(app)).setup(), SelectActivity.class).get();
        tap(select, "Photo Print"); // a usage event
        // Scans the started-service queue for the upload service; the loop stops on null, and the
        // assertion then fails.
        Intent upload = shadowOf(app).getNextStartedService();
        while (upload != null && !AlmSendIntentService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(app).getNextStartedService();
        }
        assertNotNull(upload);
        // The upload runs on its own thread with a bound of 20 seconds, and the server must then
        // have logged the log-file upload path.
        AlmSendIntentService service = Robolectric.buildService(AlmSendIntentService.class, upload).create().get();
        final Intent sent0 = upload;
        Thread worker = new Thread(() -> service.onHandleIntent(sent0));
        worker.start();
        worker.join(20000);
        assertTrue(server.requests.toString().contains("/pesp/PutLogFileSc"));

        ((MyApplication) app).setSuspended(false);
        // The screen hit is sent while setSuspended(false) is in force, and the state is set back
        // to true right after.
        AnalyticsTracker.trackScreen("Top");
        ((MyApplication) app).setSuspended(true);
        // The server writes each analytics hit it receives as a file under this directory.
        File hits = new File(root, "received/analytics");
        String sent = "";
        // Polls for up to 50 rounds of 100 ms; each round appends every hit file again, which is
        // harmless because only containment is checked.
        for (int i = 0; i < 50 && !sent.contains("cd=Top"); i++) {
            Thread.sleep(100);
            // Until the directory exists, an empty array stands in for its files, so the loop
            // simply waits.
            for (File hit : hits.exists() ? hits.listFiles() : new File[0]) {
                sent += new String(Files.readAllBytes(hit.toPath()), StandardCharsets.UTF_8);
            }
        }
        // The received hits must carry cd=Top, matching the "Top" screen passed to trackScreen.
        assertTrue(sent.contains("cd=Top"));
        assertNotNull(select);
    }

    /**
     * Encodes the UTF-8 bytes with NO_WRAP, so the Base64 text has no line breaks inside the JSON
     * strings of pushMessage.
     */
    static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
