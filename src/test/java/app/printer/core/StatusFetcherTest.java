/*
 * Runs StatusFetcher and ConfigurationSender against a StandInPrinter that is started before each
 * test, with the app pointed at it, and stopped after. Each test talks to StandInPrinter.HOST on
 * protocol 0 and checks the reply against what the printer holds: its MAC address, its inks and
 * its recorded device settings. One test holds a job open on a second BjnpSession so that the
 * fetcher's own job start cannot succeed.
 */
package app.printer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.socket.BjnpSession;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;
import standin.printer.StandInPrinter;

/**
 * The printer's status, job and configuration exchanges over BJNP (protocol 0) with the stand-in
 * printer on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusFetcherTest {
    private StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    @Test
    public void deviceStatusCarriesThePrinterAddresses() throws Exception {
        StatusFetcher.DeviceStatusResult result = new StatusFetcher().getDeviceStatus(StandInPrinter.HOST, 0, true, true);

        assertEquals(0, result.code);
        assertNotNull(result.device);
        // The wireless MAC must equal the printer's; the wired one comes back as an empty string,
        // not null, so the check is equality with "".
        assertEquals(printer.macAddress, result.device.macAddressWireless);
        assertEquals("", result.device.macAddressWired);
    }

    @Test
    public void printStatusReportsTheInks() throws Exception {
        StatusFetcher.PrintStatusResult result = new StatusFetcher().getPrintStatus(StandInPrinter.HOST, 0, false, false);

        assertEquals(0, result.code);
        // Checks both the count of ink entries and the first entry's level, so the first entry
        // must be the printer's first ink.
        assertEquals(printer.inks.size(), result.printStatus.CLSSInkInfoFactry().length);
        assertEquals(printer.inks.get(0).level, result.printStatus.CLSSInkInfoFactry()[0].level);
    }

    @Test
    public void startJobGivesUpWhileAnotherJobIsOpen() throws Exception {
        // A second session starts a job and reads its reply, so that job is still open when
        // startJobWithRetry runs with 2 as its last argument.
        BjnpSession other = new BjnpSession();
        assertEquals(0, other.open(StandInPrinter.HOST));
        assertTrue(ClssJobHelper.writeCommand(other, ClssJobHelper.startJob(0)));
        assertNotNull(ClssJobHelper.readResponse(other, 7, 0));

        assertEquals(-4, new StatusFetcher().startJobWithRetry(StandInPrinter.HOST, 0, 2));
        other.close();
    }

    @Test
    public void configurationIsSetInsideAJob() throws Exception {
        CLSSConfigurationDeviceInfo info = new CLSSConfigurationDeviceInfo();
        info.init();
        info.questionnaire_state = 2;

        assertEquals(0, new ConfigurationSender().sendConfiguration(StandInPrinter.HOST, 0, info));
        assertEquals("2", printer.deviceSettings.get("questionnaire_state"));
        // The test never sets pli_agreement, so its "1" comes from info.init() or from
        // ConfigurationSender.
        assertEquals("1", printer.deviceSettings.get("pli_agreement"));
        // the job was ended: a new one can start
        assertEquals(0, new StatusFetcher().startJobWithRetry(StandInPrinter.HOST, 0, 1));
    }
}
