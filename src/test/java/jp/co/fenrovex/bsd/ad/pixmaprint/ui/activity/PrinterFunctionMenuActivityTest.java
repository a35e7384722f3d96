package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import app.notice.SelfSignedCertificatePrefs;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import standin.printer.StandInPrinter;

/** The printer menu: its status page and rows; printer info opens the printer's web page; with the printer off the search for it ends in "not found". */
@RunWith(RobolectricTestRunner.class)
public class PrinterFunctionMenuActivityTest {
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
        view.performClick();
        Intent[] started = new Intent[1];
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

    /** The menu row labelled with the string. */
    private static View row(PrinterFunctionMenuActivity menu, int text) {
        ViewGroup rows = menu.findViewById(R.id.controller_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (menu.getString(text).equals(((TextView) rows.getChildAt(i).findViewById(androidx.core.R.id.text)).getText().toString())) {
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
        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup().get();
        WebView page = menu.findViewById(R.id.help_web_view);
        SearchPrinterActivityTest.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 30);
        assertEquals(page("status.html"), shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView fetches no page: report it finished as a WebView does
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, menu.mWebContainer.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());

        assertEquals(page("maintenance.html"), tap(menu, menu.mArea2Icon).getStringExtra("INTENT_KEY_URL_REMOTE_UI"));
        assertTrue(tap(menu, menu.mArea3Icon).getDataString().contains("FNC=PPS_HELP"));
        assertTrue(tap(menu, row(menu, 2131821052)).getDataString().contains("FNC=_EID_PDR"));
        assertTrue(tap(menu, row(menu, 2131820917)).getDataString().contains("CHA=LOADPAPER"));
        assertEquals(page("cloud.html"), tap(menu, row(menu, 2131820654)).getStringExtra("INTENT_KEY_URL_REMOTE_UI"));
        assertEquals(AgreeROMInfoActivity.class.getName(), tap(menu, row(menu, 2131821047)).getComponent().getClassName());
        assertEquals(IJPrinterSetupNetworkSettingGuideActivity.class.getName(),
                tap(menu, row(menu, 2131821124)).getComponent().getClassName());
    }

    /** A printer that asks for the agreement with a questionnaire: the agreement screen, then the questionnaire. */
    @Test
    public void agreementAskedByThePrinterLeadsToTheQuestionnaire() throws Exception {
        printer.pliTypes = new int[] {2, 2, 2};
        PrinterAgreementTest.register(printer, 1);
        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup().get();
        SearchPrinterActivityTest.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null, 30);
        Intent agreement = shadowOf(menu).getNextStartedActivity();
        assertEquals(AgreeROMInfoActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getBooleanExtra("show.questionnaire", false));
        shadowOf(menu).receiveResult(agreement, Activity.RESULT_OK, new Intent().putExtra("show.questionnaire", true));
        SearchPrinterActivityTest.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null, 30);
        assertEquals(QuestionnaireActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void printerInfoOpensThePrinterWebPage() throws Exception {
        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup().get();
        Intent remoteUi = tap(menu, menu.mArea1Icon);
        assertEquals(page("index.html"), remoteUi.getStringExtra("INTENT_KEY_URL_REMOTE_UI"));
        // job 4: with the certificate accepted, the remote UI screen loads the printer's page
        new SelfSignedCertificatePrefs(RuntimeEnvironment.getApplication()).setSelfSignedCertificateAgreement(true);
        RemoteUiActivity screen = Robolectric.buildActivity(RemoteUiActivity.class, remoteUi).setup().get();
        assertEquals(page("index.html"), shadowOf(screen.webView).getLastLoadedUrl());
    }

    @Test
    public void printerOffEndsInNotFound() throws Exception {
        printer.stop();
        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup().get();
        menu.openPrinterInfo();
        SearchPrinterActivityTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 40);
        assertEquals(menu.getString(R.string.msg_printer_not_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
