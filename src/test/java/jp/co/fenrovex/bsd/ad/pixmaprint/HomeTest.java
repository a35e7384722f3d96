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
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import standin.printer.StandInPrinter;
import standin.server.StandInServer;

/** The home part's jobs, each from the launcher intent or the screen that starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    Application app;
    // one server for the class: the app reads its addresses once per run
    static StandInServer server;
    static File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SettingsStore.instance = null; // the app's singletons outlive one test's application
        PrinterManager.currentPrinter = null;
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.POST_NOTIFICATIONS",
                "android.permission.CAMERA");
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
        if (server == null) {
            root = Files.createTempDirectory("standin").toFile();
            server = StandInServer.start(root);
        }
        server.applySettings();
    }

    static Intent launcher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, EulaActivity.class);
        return intent;
    }

    /** EULA accepted and the usage survey answered Yes, as after a first start. */
    void agreed() {
        app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2020.1", true).commit();
        app.getSharedPreferences("alm", 0).edit().putInt("key_usage_survey_agreement_state_v261", 1).commit();
    }

    SelectActivity home() {
        agreed();
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, launcher(app)).setup().get();
        Intent next = shadowOf(eula).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SelectActivity.class, next).setup().get();
    }

    /** Job 1: EULA, Accept, usage-survey consent (Yes), home screen; Reject closes. */
    @Test
    public void firstStart() {
        ActivityController<EulaActivity> eula = Robolectric.buildActivity(EulaActivity.class, launcher(app)).setup();
        TextView text = eula.get().findViewById(0x7f09031d);
        assertTrue(text.getText().toString().contains("stands in for the licence"));

        eula.get().findViewById(0x7f09012d).performClick();
        assertTrue(app.getSharedPreferences("eula", 0).getBoolean("eula.accepted.2020.1", false));
        Intent almIntent = shadowOf(eula.get()).getNextStartedActivityForResult().intent;
        assertEquals(AlmActivity.class.getName(), almIntent.getComponent().getClassName());
        assertEquals(AlmActivity.UiMode.RESEARCH_FIRSTTIME, almIntent.getSerializableExtra("params.ALM_UI_MODE"));

        AlmActivity alm = Robolectric.buildActivity(AlmActivity.class, almIntent).setup().get();
        alm.findViewById(R.id.activity_alm_button_yes).performClick();
        assertTrue(alm.isFinishing());
        assertEquals(1, app.getSharedPreferences("alm", 0).getInt("key_usage_survey_agreement_state_v261", 0));

        shadowOf(eula.get()).receiveResult(almIntent, Activity.RESULT_OK, null);
        eula.pause().resume();
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(eula.get()).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("extra.alm_agreement_shown", false));

        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, home).setup().get();
        TextView photo = select.findViewById(R.id.select_function_top_icon_text_layer_2_1);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertTrue(photo.getText().length() > 0);

        app.getSharedPreferences("eula", 0).edit().clear().commit();
        EulaActivity rejecting = Robolectric.buildActivity(EulaActivity.class, launcher(app)).setup().get();
        rejecting.findViewById(0x7f09012e).performClick();
        assertTrue(rejecting.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rejecting).getResultCode());
    }

    /** Job 2: settings menu, version screen, About and its rows. */
    @Test
    public void settingsAndAbout() {
        SelectActivity select = home();
        shadowOf(select).clickMenuItem(R.id.action_settings);
        Intent version = shadowOf(select).getNextStartedActivity();
        assertEquals(AppVersionActivity.class.getName(), version.getComponent().getClassName());
        AppVersionActivity versionScreen = Robolectric.buildActivity(AppVersionActivity.class, version).setup().get();
        versionScreen.findViewById(R.id.activity_app_version_open_source_license).performClick();
        Intent about = shadowOf(versionScreen).getNextStartedActivity();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();

        aboutScreen.findViewById(R.id.about_alm_link).performClick();
        Intent legal = shadowOf(aboutScreen).getNextStartedActivity();
        assertEquals(AlmActivity.UiMode.RESEARCH_SETAGAIN, legal.getSerializableExtra("params.ALM_UI_MODE"));
        AlmActivity alm = Robolectric.buildActivity(AlmActivity.class, legal).setup().get();
        alm.findViewById(R.id.activity_alm_button_no).performClick();
        assertEquals(2, app.getSharedPreferences("alm", 0).getInt("key_usage_survey_agreement_state_v261", 0));

        aboutScreen.findViewById(R.id.about_pp_link).performClick();
        Intent privacy = shadowOf(aboutScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().contains("privacy"));
        aboutScreen.findViewById(R.id.about_service_status_link).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(aboutScreen).getNextStartedActivity().getAction());

        aboutScreen.findViewById(R.id.about_lic_link).performClick();
        assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Job 3: the home screen's More button opens the list; each row starts its intent. */
    @Test
    public void moreRows() {
        SelectActivity select = home();
        select.findViewById(R.id.select_function_bottom_icon_text_layer_1_1).performClick();
        Intent more = shadowOf(select).getNextStartedActivity();
        MoreSelectActivity screen = Robolectric.buildActivity(MoreSelectActivity.class, more).setup().get();
        android.view.ViewGroup list = screen.findViewById(R.id.menu_list);
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.menu_item_main).performClick();
            ShadowLooper.idleMainLooper();
            assertNotNull("row " + i, shadowOf(screen).getNextStartedActivity());
        }
    }

    /** Job 4: a push message is stored and posted, listed, opened. */
    @Test
    public void pushMessage() {
        agreed();
        String body = "{\"msg\":\"" + b64("Ink is low") + "\",\"msg_org\":\"" + b64("Ink is low")
                + "\",\"lang\":\"" + b64("en") + "\"}";
        Bundle data = new Bundle();
        data.putString("canonij1", "{\"type\":\"1\",\"body\":" + org.json.JSONObject.quote(body) + "}");
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.list);
        assertEquals(1, listView.getAdapter().getCount());
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        NotificationDetailActivity detailScreen = Robolectric.buildActivity(NotificationDetailActivity.class, detail).setup().get();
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
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        list.findViewById(R.id.add).performClick();
        NotificationSignUpActivity signUp = Robolectric.buildActivity(NotificationSignUpActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        DialogFragment dialog = (DialogFragment) signUp.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getDialog().findViewById(R.id.setupWithQrCode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals(49374, scan.requestCode);
        shadowOf(signUp).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "fmtver=1&value=DMC0001").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        Intent register = shadowOf(app).getNextStartedService();
        while (!PsnsRegister.RegisterService.class.getName().equals(register.getComponent().getClassName())) {
            register = shadowOf(app).getNextStartedService();
        }
        assertEquals("DMC0001", register.getStringExtra("dcmId"));
        PsnsRegister.RegisterService service = Robolectric.buildService(PsnsRegister.RegisterService.class, register).create().get();
        final Intent started = register;
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        worker.join(60000);
        ShadowLooper.idleMainLooper();
        assertTrue(signUp.getSupportFragmentManager().findFragmentByTag("dialog")
                instanceof NotificationSignUpActivity.FailureSettingDialogFragment);
        assertFalse(server.requests.toString().contains("/push/"));
    }

    /** Job 5: shared images go to printing, GET_CONTENT to the scanner, a canonij1 link home. */
    @Test
    public void shareRouting() throws Exception {
        agreed();
        File image = new File(app.getFilesDir(), "shared.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(PrinterMainActivity.class.getName(), shared("image/jpeg", image));
        File pdf = new File(app.getFilesDir(), "shared.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        assertEquals(LocalFileConverterActivity.class.getName(), shared("application/pdf", pdf));
        File doc = new File(app.getFilesDir(), "shared.doc");
        Files.write(doc.toPath(), new byte[] {1, 2, 3});
        assertEquals(RemoteFileConverterActivity.class.getName(), shared("application/msword", doc));

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").setClass(app, EulaActivity.class);
        EulaActivity picking = Robolectric.buildActivity(EulaActivity.class, pick).setup().get();
        Intent scan = shadowOf(picking).getNextStartedActivityForResult().intent;
        assertEquals(ScannerMainActivity.class.getName(), scan.getComponent().getClassName());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("canonij1://open")).setClass(app, EulaActivity.class);
        EulaActivity linking = Robolectric.buildActivity(EulaActivity.class, link).setup().get();
        assertEquals(SelectActivity.class.getName(), shadowOf(linking).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 5: a postcard link shares its image, a shared web address is loaded to be captured, a service-registration link opens the printer menu. */
    @Test
    public void linkAndTextRouting() throws Exception {
        agreed();
        File image = new File(app.getFilesDir(), "card.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent postcard = new Intent(Intent.ACTION_VIEW, Uri.parse("canonij1postcard://print"))
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)).setClass(app, EulaActivity.class);
        assertEquals(PrinterMainActivity.class.getName(), routed(postcard));

        String page = server.base() + "/news.html";
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look: " + page + " (shared)").setClass(app, EulaActivity.class);
        EulaActivity sharing = Robolectric.buildActivity(EulaActivity.class, text).setup().get();
        for (int i = 0; i < 50 && (sharing.webView == null || shadowOf(sharing.webView).getLastLoadedUrl() == null); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(page, shadowOf(sharing.webView).getLastLoadedUrl());

        StandInPrinter printer = StandInPrinter.start();
        printer.pdrId = "4"; // a region whose printers take the web-service agreement
        printer.pliTypes = new int[] {2, 2, 2};
        try {
            PrinterAgreementTest.register(printer, 1);
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("canonij1serviceregistration://")).setClass(app, EulaActivity.class);
            EulaActivity linking = Robolectric.buildActivity(EulaActivity.class, link).setup().get();
            Intent home = shadowOf(linking).getNextStartedActivity();
            assertEquals(SelectActivity.class.getName(), home.getComponent().getClassName());
            SelectActivity select = Robolectric.buildActivity(SelectActivity.class, home).setup().get();
            ShadowActivity.IntentForResult menu = shadowOf(select).getNextStartedActivityForResult();
            assertEquals(PrinterFunctionMenuActivity.class.getName(), menu.intent.getComponent().getClassName());
            assertEquals(104, menu.requestCode);
        } finally {
            printer.stop();
        }
    }

    /** The screen an ACTION_SEND of the file to the launcher activity opens. */
    String shared(String type, File file) throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setClass(app, EulaActivity.class);
        return routed(send);
    }

    /** The screen the launcher activity opens for the intent, once its loading is done. */
    String routed(Intent intent) throws Exception {
        EulaActivity sharing = Robolectric.buildActivity(EulaActivity.class, intent).setup().get();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(sharing).getNextStartedActivity();
        }
        return next.getComponent().getClassName();
    }

    /** Job 6: the home screen starts the usage-log upload, which reaches the log server; analytics hits too. */
    @Test
    public void usageLogAndAnalytics() throws Exception {
        // Android's SimpleDateFormat reads "+09:00" under 'Z' (as the app writes it); the JVM's needs XXX
        DateUtils.dateTimeFormat.applyPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
        SelectActivity select = home();
        select.findViewById(R.id.select_function_top_icon_text_layer_1_1).performClick(); // a usage event
        Intent upload = shadowOf(app).getNextStartedService();
        while (upload != null && !AlmSendIntentService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(app).getNextStartedService();
        }
        assertNotNull(upload);
        AlmSendIntentService service = Robolectric.buildService(AlmSendIntentService.class, upload).create().get();
        final Intent sent0 = upload;
        Thread worker = new Thread(() -> service.onHandleIntent(sent0));
        worker.start();
        worker.join(20000);
        assertTrue(server.requests.toString().contains("/pesp/PutLogFileSc"));

        ((MyApplication) app).setSuspended(false);
        AnalyticsTracker.trackScreen("Top");
        ((MyApplication) app).setSuspended(true);
        File hits = new File(root, "received/analytics");
        String sent = "";
        for (int i = 0; i < 50 && !sent.contains("cd=Top"); i++) {
            Thread.sleep(100);
            for (File hit : hits.exists() ? hits.listFiles() : new File[0]) {
                sent += new String(Files.readAllBytes(hit.toPath()), StandardCharsets.UTF_8);
            }
        }
        assertTrue(sent.contains("cd=Top"));
        assertNotNull(select);
    }

    static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
