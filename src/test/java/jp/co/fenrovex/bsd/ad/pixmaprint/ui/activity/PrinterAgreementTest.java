package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.printer.search.PrinterResolver;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import standin.printer.StandInPrinter;

/** Job 6 of the home part: the print-log agreement and the questionnaire answers reach the printer, from the home screen's printer menu. */
@RunWith(RobolectricTestRunner.class)
public class PrinterAgreementTest {
    private StandInPrinter printer;

    ActivityController<PrinterFunctionMenuActivity> menuOf(StandInPrinter started) throws Exception {
        printer = started;
        register(started, 1);
        return menu(started);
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
        // resolve runs on its own single-thread executor; get() blocks until it returns and
        // rethrows a failure wrapped in ExecutionException.
        PrinterDevice resolved = Executors.newSingleThreadExecutor().submit(() -> new PrinterResolver().resolve(found, false)).get();
        PrinterManager manager = new PrinterManager(RuntimeEnvironment.getApplication());
        // The resolved device, not the one built above, is saved and made current; the tests read
        // it back through getCurrentPrinter.
        manager.savePrinter(resolved);
        manager.selectPrinter(resolved);
    }

    /** The printer menu, opened by the home screen's printer icon, labelled with the registered printer's name. */
    public static ActivityController<PrinterFunctionMenuActivity> menu(StandInPrinter printer) throws Exception {
        ActivityController<SelectActivity> home = SearchPrinterActivityTest.home();
        SearchPrinterActivityTest.tap(home.get().findViewById(R.id.select_printer_image),
                home.get().findViewById(R.id.select_printer_name), printer.modelName);
        return SearchPrinterActivityTest.next(home, PrinterFunctionMenuActivity.class);
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    @Test
    public void agreementRowSendsTheAgreementToThePrinter() throws Exception {
        StandInPrinter started = StandInPrinter.start();
        // With these types the resolved printer reports agreement type 1 and record type 0, as
        // asserted below.
        started.pliTypes = new int[] {1, 1, 0};
        ActivityController<PrinterFunctionMenuActivity> menu = menuOf(started);
        PrinterDevice current = (PrinterDevice) new PrinterManager(menu.get()).getCurrentPrinter();
        assertEquals(1, current.getPliAgreementType());
        assertEquals(0, current.getPliRecordType());
        // The row is found by its label's string resource and opens AgreeROMInfoActivity.
        PrinterFunctionMenuActivityTest.row(menu.get(), 2131821047).performClick();
        AgreeROMInfoActivity screen = SearchPrinterActivityTest.next(menu, AgreeROMInfoActivity.class).get();
        SearchPrinterActivityTest.tap(screen.findViewById(R.id.agree_button_ok), screen.getString(R.string.COM_1338));
        SearchPrinterActivityTest.waitFor(() -> "3".equals(printer.deviceSettings.get("pli_agreement")), 20);
        assertEquals("3", printer.deviceSettings.get("pli_agreement"));
    }

    @Test
    public void questionnaireAnswersReachThePrinter() throws Exception {
        StandInPrinter asking = StandInPrinter.start();
        // All PLI types 2 and an earlier web-service agreement make the menu open
        // QuestionnaireActivity at once, as next expects.
        asking.pliTypes = new int[] {2, 2, 2};
        asking.deviceSettings.put("webservice_agreement", "3");
        QuestionnaireActivity screen = SearchPrinterActivityTest.next(menuOf(asking), QuestionnaireActivity.class).get();
        // Second option of the first question group; confirm and then send are tapped in that
        // order.
        RadioButton answer = (RadioButton) ((RadioGroup) screen.findViewById(R.id.options1)).getChildAt(1);
        SearchPrinterActivityTest.tap(answer, answer.getText().toString());
        SearchPrinterActivityTest.tap(screen.findViewById(R.id.confirm), screen.getString(R.string.questionnaire_confirm));
        SearchPrinterActivityTest.tap(screen.findViewById(R.id.send), screen.getString(R.string.questionnaire_send));
        SearchPrinterActivityTest.waitFor(() -> !printer.questionnaires.isEmpty(), 20);
        assertEquals(1, printer.questionnaires.size());
        // The first recorded body, decoded as UTF-8, must contain <IBA>2</IBA>; the failure
        // message shows the whole body.
        String sent = new String(printer.questionnaires.get(0), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("<IBA>2</IBA>"));
    }
}
