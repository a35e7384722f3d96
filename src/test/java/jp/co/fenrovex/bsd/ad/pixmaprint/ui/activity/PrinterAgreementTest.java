package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.printer.search.PrinterResolver;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import standin.printer.StandInPrinter;

/** Job 6 of the home part: the print-log agreement and the questionnaire answers reach the printer, from the printer menu. */
@RunWith(RobolectricTestRunner.class)
public class PrinterAgreementTest {
    private StandInPrinter printer;

    PrinterFunctionMenuActivity menuOf(StandInPrinter started) throws Exception {
        printer = started;
        register(started, 1);
        return Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup().get();
    }

    /** The printer, found by BJNP (0) or SNMP (1, which also asks its PLI types), is the current one. */
    public static void register(StandInPrinter printer, int protocolSearching) throws Exception {
        printer.pointAppAtThis();
        SearchPrinterActivityTest.joinWifi();
        PrinterDevice found = new PrinterDevice();
        found.setMacAddress(printer.macAddress);
        found.setIpAddress(StandInPrinter.HOST);
        found.setModelName(printer.modelName);
        found.setNickname(printer.modelName);
        found.setDeviceId(printer.deviceId);
        found.setProtocolGettingStatus(0);
        found.setProtocolSearching(protocolSearching);
        PrinterDevice resolved = Executors.newSingleThreadExecutor().submit(() -> new PrinterResolver().resolve(found, false)).get();
        PrinterManager manager = new PrinterManager(RuntimeEnvironment.getApplication());
        manager.savePrinter(resolved);
        manager.selectPrinter(resolved);
    }

    Intent nextStarted(PrinterFunctionMenuActivity menu) throws Exception {
        Intent[] started = new Intent[1];
        SearchPrinterActivityTest.waitFor(() -> (started[0] = shadowOf(menu).getNextStartedActivity()) != null, 30);
        return started[0];
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    @Test
    public void agreementRowSendsTheAgreementToThePrinter() throws Exception {
        StandInPrinter started = StandInPrinter.start();
        started.pliTypes = new int[] {1, 1, 0};
        PrinterFunctionMenuActivity menu = menuOf(started);
        PrinterDevice current = (PrinterDevice) new PrinterManager(menu).getCurrentPrinter();
        assertEquals(1, current.getPliAgreementType());
        assertEquals(0, current.getPliRecordType());
        ArrayList<View> labels = new ArrayList<>();
        menu.getWindow().getDecorView().findViewsWithText(labels, menu.getString(2131821047), View.FIND_VIEWS_WITH_TEXT);
        ((View) labels.get(0).getParent()).findViewById(2131296711).performClick();
        Intent agreement = nextStarted(menu);
        assertEquals(AgreeROMInfoActivity.class.getName(), agreement.getComponent().getClassName());

        AgreeROMInfoActivity screen = Robolectric.buildActivity(AgreeROMInfoActivity.class, agreement).setup().get();
        screen.findViewById(R.id.agree_button_ok).performClick();
        SearchPrinterActivityTest.waitFor(() -> "3".equals(printer.deviceSettings.get("pli_agreement")), 20);
        assertEquals("3", printer.deviceSettings.get("pli_agreement"));
    }

    @Test
    public void questionnaireAnswersReachThePrinter() throws Exception {
        StandInPrinter asking = StandInPrinter.start();
        asking.pliTypes = new int[] {2, 2, 2};
        asking.deviceSettings.put("webservice_agreement", "3");
        PrinterFunctionMenuActivity menu = menuOf(asking);
        Intent survey = nextStarted(menu);
        assertEquals(QuestionnaireActivity.class.getName(), survey.getComponent().getClassName());

        QuestionnaireActivity screen = Robolectric.buildActivity(QuestionnaireActivity.class, survey).setup().get();
        ((RadioGroup) screen.findViewById(R.id.options1)).getChildAt(1).performClick();
        screen.findViewById(R.id.confirm).performClick();
        screen.findViewById(R.id.send).performClick();
        SearchPrinterActivityTest.waitFor(() -> !printer.questionnaires.isEmpty(), 20);
        assertEquals(1, printer.questionnaires.size());
        String sent = new String(printer.questionnaires.get(0), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("<IBA>2</IBA>"));
    }
}
