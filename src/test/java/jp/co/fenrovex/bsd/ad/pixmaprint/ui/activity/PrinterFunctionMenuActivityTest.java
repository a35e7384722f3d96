package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import app.notice.SelfSignedCertificatePrefs;
import app.printer.wifipairing.HttpsClient;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import standin.printer.StandInPrinter;

/**
 * The printer menu from the home screen: its status page and rows; printer info opens the printer's
 * web page, as About does; with the printer off the search for it ends in "not found".
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterFunctionMenuActivityTest {
    /**
     * Started and registered before each test by BJNP search (0), so no PLI types are read;
     * stopped after each test.
     */
    private StandInPrinter printer;

    @Before
    public void registerPrinter() throws Exception {
        printer = StandInPrinter.start();
        PrinterAgreementTest.register(printer, 0);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    /** Taps the view, confirms the remote UI guide if it shows, and returns the intent started. */
    private static Intent tap(Activity activity, View view) throws Exception {
        // A hidden view still accepts performClick, so visibility is asserted first.
        assertTrue(view.isShown());
        view.performClick();
        // A one-element array lets the lambda hand back the intent, as lambdas capture only
        // effectively final locals.
        Intent[] started = new Intent[1];
        // Each poll presses the positive button of the latest alert dialog if it is showing, then
        // takes the next started intent; the helper gives up after a limit of 30.
        SearchPrinterActivityTest.waitFor(() -> {
            AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
            if (guide != null && guide.isShowing()) {
                guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
        }, 30);
        return started[0];
    }

    /** The stand-in printer's web page of that name. */
    private String page(String name) {
        return "https://127.0.0.1:" + printer.ports.get(443) + "/" + name;
    }

    /** The page the printer serves at the address, trusting its self-signed certificate as the app does. */
    private static String fetch(String url) throws Exception {
        new HttpsClient();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Only HTTPS connections get HttpsClient's socket factory and hostname verifier; an http
        // address, as in the About test, is fetched plainly.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(HttpsClient.socketFactory);
            ((HttpsURLConnection) connection).setHostnameVerifier(HttpsClient.hostnameVerifier);
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The shown menu row labelled with the string. */
    static View row(PrinterFunctionMenuActivity menu, int text) {
        // Walks the layout's children and compares each one's androidx text label with the string;
        // a row whose label is hidden is skipped, so the first shown match wins, and no match
        // throws an AssertionError naming the label.
        ViewGroup rows = menu.findViewById(R.id.controller_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(androidx.core.R.id.text);
            if (menu.getString(text).equals(label.getText().toString()) && label.isShown()) {
                // Returns the child with this fixed id inside the row, the view the tests click.
                return rows.getChildAt(i).findViewById(2131296711);
            }
        }
        throw new AssertionError("no row " + menu.getString(text));
    }

    /** Job 2: the printer's status page (status, ink levels) loads in the menu; each row starts its screen or intent. */
    @Test
    public void menuShowsThePrinterStatusPageAndRowsStartTheirScreens() throws Exception {
        // the user accepted the printer's self-signed certificate before
        new SelfSignedCertificatePrefs(RuntimeEnvironment.getApplication()).setSelfSignedCertificateAgreement(true);
        PrinterFunctionMenuActivity menu = PrinterAgreementTest.menu(printer).get();
        WebView page = menu.findViewById(R.id.help_web_view);
        SearchPrinterActivityTest.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 30);
        assertEquals(page("status.html"), shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView fetches no page: report it finished as a WebView does
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // Idling runs the work the finished callback posted before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, menu.mWebContainer.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());

        // Area 2 opens the maintenance page through the INTENT_KEY_URL_REMOTE_UI extra; area 3 and
        // the next two rows start intents whose data carries FNC or CHA parameters; the cloud row
        // passes cloud.html by the same extra, and the last two rows name their activity.
        assertEquals(page("maintenance.html"), tap(menu, menu.mArea2Icon).getStringExtra("INTENT_KEY_URL_REMOTE_UI"));
        assertTrue(tap(menu, menu.mArea3Icon).getDataString().contains("FNC=PPS_HELP"));
        assertTrue(tap(menu, row(menu, 2131821052)).getDataString().contains("FNC=_EID_PDR"));
        assertTrue(tap(menu, row(menu, 2131820917)).getDataString().contains("CHA=LOADPAPER"));
        assertEquals(page("cloud.html"), tap(menu, row(menu, 2131820654)).getStringExtra("INTENT_KEY_URL_REMOTE_UI"));
        assertEquals(AgreeROMInfoActivity.class.getName(), tap(menu, row(menu, 2131821047)).getComponent().getClassName());
        assertEquals(IJPrinterSetupNetworkSettingGuideActivity.class.getName(),
                tap(menu, row(menu, 2131821124)).getComponent().getClassName());
    }

    @Test
    public void printerInfoOpensThePrinterWebPage() throws Exception {
        ActivityController<PrinterFunctionMenuActivity> menu = PrinterAgreementTest.menu(printer);
        // The first area must be labelled with that string before its icon is tapped.
        assertTrue(SearchPrinterActivityTest.shows(menu.get().mArea1Text, menu.get().getString(2131821045)));
        Intent remoteUi = tap(menu.get(), menu.get().mArea1Icon);
        assertEquals(page("index.html"), remoteUi.getStringExtra("INTENT_KEY_URL_REMOTE_UI"));
        // job 4: the remote UI screen asks to accept the printer's certificate, then loads the printer's page
        RemoteUiActivity screen = SearchPrinterActivityTest.show(menu, remoteUi, RemoteUiActivity.class).get();
        // The certificate question is the dialog of the DialogFragment tagged "dialog"; accepting
        // it and idling lets the WebView load index.html.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog)
                ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        SearchPrinterActivityTest.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE), screen.getString(R.string.cm_1_319));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page("index.html"), shadowOf(screen.webView).getLastLoadedUrl());
        assertTrue(fetch(page("index.html")).contains(printer.modelName));
    }

    /** The printer web page from About (settings, version, About): the certificate dialogs, then the browser at the port setting. */
    @Test
    public void aboutOpensThePrinterWebPageAtThePortSetting() throws Exception {
        ActivityController<SelectActivity> home = SearchPrinterActivityTest.home();
        MenuItem settings = ((Toolbar) home.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings);
        assertTrue(settings.isVisible());
        assertEquals(home.get().getString(R.string.menu_settings), settings.getTitle().toString());
        // Settings opens AppVersionActivity, its licence row opens AboutActivity, and About's
        // remote UI row shows the certificate confirmation.
        shadowOf(home.get()).clickMenuItem(R.id.action_settings);
        ActivityController<AppVersionActivity> version = SearchPrinterActivityTest.next(home, AppVersionActivity.class);
        SearchPrinterActivityTest.tap(version.get().findViewById(R.id.activity_app_version_open_source_license),
                version.get().getString(R.string.setting_licence));
        AboutActivity about = SearchPrinterActivityTest.next(version, AboutActivity.class).get();
        SearchPrinterActivityTest.tap(about.findViewById(R.id.about_remote_ui), about.getString(R.string.text_title_remote_ui));
        shadowOf(Looper.getMainLooper()).idle();
        // the confirmation's message, and its link to what a self-signed certificate is
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the link in the confirmation's second text opens an explanation dialog; its OK
        // returns to the confirmation.
        SearchPrinterActivityTest.tap(confirm.findViewById(R.id.textViewSecondText), about.getString(R.string.printer_self_signed_link));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog explained = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(SearchPrinterActivityTest.shows(explained.findViewById(R.id.textViewFirstText), about.getString(R.string.printer_self_signed_open)));
        SearchPrinterActivityTest.tap(explained.getButton(DialogInterface.BUTTON_POSITIVE), about.getString(R.string.text_ok));
        shadowOf(Looper.getMainLooper()).idle();
        // Read again: once the explanation closes, the latest dialog is the confirmation, checked
        // by its message before it is accepted.
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(SearchPrinterActivityTest.shows(confirm.getWindow().getDecorView(), about.getString(R.string.printer_self_signed_message)));
        SearchPrinterActivityTest.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE), about.getString(R.string.text_dialog_confirm));
        Intent[] browser = new Intent[1];
        SearchPrinterActivityTest.waitFor(() -> (browser[0] = shadowOf(about).getNextStartedActivity()) != null, 30);
        String url = "http://127.0.0.1:" + printer.ports.get(80) + "/settings.html";
        assertEquals(url, browser[0].getDataString());
        assertTrue(fetch(url).contains(printer.modelName));
    }

    @Test
    public void printerOffEndsInNotFound() throws Exception {
        // Stopped before the menu opens, so the tap on the first area finds no printer.
        printer.stop();
        PrinterFunctionMenuActivity menu = PrinterAgreementTest.menu(printer).get();
        SearchPrinterActivityTest.tap(menu.mArea1Icon, menu.mArea1Text, menu.getString(2131821045));
        // Waits, with a limit of 40, for any alert dialog; its message must be the not-found
        // string.
        SearchPrinterActivityTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 40);
        assertEquals(menu.getString(R.string.msg_printer_not_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
