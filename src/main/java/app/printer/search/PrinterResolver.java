/*
 * Turns a discovered printer into a fully configured PrinterDevice, or returns null when that
 * cannot be done. resolve may poll the device status first, then checks capabilities and takes the
 * first printer that a factory in PrinterFactories.factories builds. It then fetches PLI settings,
 * sets the device category and defaults, and copies MAC addresses from the status result.
 * checkCapabilities runs twice, on the input printer and on the new one. When writeLog is true,
 * both it and the status poll record failures in SearchErrorLog's static state.
 */
package app.printer.search;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;

import app.util.EventLogger;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterFactories;
import app.print.context.PrinterHelper;
import app.printer.core.StatusFetcher;

import jp.co.fenrovex.bsd.ad.libpli.PliCapabilityFetcher;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import print.settings2.IjPrinter;

public class PrinterResolver {
    /**
     * Used by both the status poll in resolve and the job start in checkCapabilities.
     */
    public final StatusFetcher statusPoller = new StatusFetcher();

    /**
     * Returns null when a capability check ends with -5, when no factory builds a printer, or when
     * the PLI fetch fails more than 10 times. InterruptedException propagates from the sleeps and
     * the latch wait.
     */
    public PrinterDevice resolve(@NonNull PrinterDevice printer, boolean writeLog) throws InterruptedException {
        StatusFetcher.DeviceStatusResult statusResult = null;
        // Status is polled only when the printer has no wireless MAC address yet and the CLSS
        // check on its device ID returns 2; a CLSS_Exception leaves canAccess false.
        if (printer.getWirelessMacAddress() == null) {
            boolean canAccess = false;
            try {
                if (CLSSUtility.hasPLI(printer.getDeviceId()) == 2) {
                    canAccess = true;
                }
            } catch (CLSS_Exception e) {
                // treated as no PLI support
            }
            if (canAccess) {
                String ip = printer.getIpAddress();
                int protocol = printer.getProtocolGettingStatus();
                // Poll the device status until it succeeds
                while (true) {
                    statusResult = this.statusPoller.getDeviceStatus(printer.getIpAddress(), printer.getProtocolGettingStatus(), true, true);

                    // With logging on, -5 sets busyError and any other non-zero code sets ipError.
                    // Codes -3 to -6 map to "001" to "004", which are prefixed with "5" by
                    // concatWithZeros. They go to the BJNP list when the searching protocol is 0
                    // and to the CHMP list otherwise. Codes other than -6..-3, 0 and 1 throw
                    // IllegalArgumentException, which ends resolve.
                    if (writeLog) {
                        String strErr = null;
                        if (statusResult.code == -5) {
                            SearchErrorLog.busyError = true;
                        } else {
                            if (statusResult.code != 0) {
                                SearchErrorLog.ipError = true;
                            }
                        }

                        switch (statusResult.code) {
                            case -3:
                                strErr = "001";
                                break;
                            case -4:
                                strErr = "002";
                                break;
                            case -5:
                                strErr = "003";
                                break;
                            case -6:
                                strErr = "004";
                                break;
                            case 0:
                            case 1:
                                break;
                            default:
                                throw new IllegalArgumentException(EventLogger.format("unknown result was given:", statusResult.code));
                        }
                        if (strErr != null) {
                            strErr = PrinterHelper.concatWithZeros("5", strErr);
                            if (printer.getProtocolSearching() == 0) {
                                SearchErrorLog.addBjnpError(strErr);
                            } else {
                                SearchErrorLog.addChmpError(strErr);
                            }
                        }
                    }
                    // Only code 0 ends the loop. Code 1, and every error code while logging is
                    // off, repeats the poll after 200 ms with no attempt limit.
                    if (statusResult.code == 0) {
                        break;
                    }
                    Thread.sleep(200L);
                }
            }
        }

        // The first check runs on the input printer, before any factory is asked.
        if (!checkCapabilities(printer, writeLog)) {
            return null;
        }

        PrinterDevice newPrinter = null;
        // Factories are tried in list order; the first non-null result wins.
        for (PrinterFactories.PrinterFactory factory : PrinterFactories.factories) {
            PrinterDevice outer = factory.loadFromTransport(printer);
            if (outer != null) {
                newPrinter = outer;
                break;
            }
        }
        if (newPrinter == null) {
            return null;
        }

        int try_time = 0;
        int[] pliValues;
        boolean[] requestResult;
        boolean finished;

        // PLI settings are only fetched for protocol 1; retry up to 10 times
        do {
            final CountDownLatch latch = new CountDownLatch(1);

            // A fresh latch and fresh arrays are made for each attempt. finished starts true, so
            // when the searching protocol is not 1 the loop runs once and all three PLI values
            // stay 0.
            pliValues     = new int[] {0, 0, 0};
            requestResult = new boolean[] {false};
            finished      = true;

            if (newPrinter.getProtocolSearching() == 1) {
                PliCapabilityFetcher fetcher = new PliCapabilityFetcher();
                fetcher.fetchCapability(newPrinter.getIpAddress(), newPrinter.getMacAddress(), new PliCapabilityCallback(this, pliValues, requestResult, latch));
                // Waits with no timeout until the callback counts down the latch, then takes the
                // outcome from requestResult[0].
                latch.await();
                finished = requestResult[0];
            }

            // try_time counts failed attempts, so the 11th failure makes resolve return null,
            // after 10 sleeps of 200 ms.
            if (!finished) {
                try_time++;
                if (try_time > 10) {
                    return null;
                }

                Thread.sleep(200);
            }
        } while (!finished);

        // The array order is fixed: index 0 holds the agreement type, 1 the questionnaire type and
        // 2 the record type.
        newPrinter.setPliRecordType(pliValues[2]);
        newPrinter.setPliQuestionnaireType(pliValues[1]);
        newPrinter.setPliAgreementType(pliValues[0]);

        // IjCsPrinterExtension is tested first and gets category 1 plus four settings of 65535. An
        // IjPrinter that is not that type gets category 3. Any other printer type throws a
        // RuntimeException.
        if (newPrinter instanceof IjCsPrinterExtension) {
            newPrinter.setIjDeviceCategory(1);
            IjCsPrinterExtension ioPrioriPrinter = (IjCsPrinterExtension)newPrinter;
            ioPrioriPrinter.setDocPrintscaling(65535);
            ioPrioriPrinter.setImgPrintscaling(65535);
            ioPrioriPrinter.setDocPrintQuality(65535);
            ioPrioriPrinter.setImgPrintQuality(65535);
        }
        else if (newPrinter instanceof IjPrinter) {
            newPrinter.setIjDeviceCategory(3);
        }
        else {
            throw new RuntimeException("implement this for IjLfPrinter");
        }

        // The second check runs on the factory-built printer after its category and settings are
        // set.
        if (!checkCapabilities(newPrinter, writeLog)) {
            return null;
        }
        newPrinter.applyDefaultFunctionSettings();
        newPrinter.applyDefaultDeviceSettings();

        // MAC addresses and the status XML are copied only when the status poll ran and its result
        // carries a device.
        if (statusResult != null && statusResult.device != null) {
            String wiredMac = statusResult.device.macAddressWired;
            String wirelessMac = statusResult.device.macAddressWireless;
            String apMac = statusResult.device.macAddressAPmode;
            String wfdMac = statusResult.device.macAddressWFD;

            newPrinter.setMacAddresses(statusResult.device);
            newPrinter.setXmlStatusDevice(statusResult.device.xml);
        }
        return newPrinter;
    }


    /**
     * Starts a status job with 5 retries, then fetches capabilities every 100 ms. It returns false
     * on -5 and true on 0, and any other result repeats the loop. With logging on, a non-zero
     * result sets capError. strErr1 names the first missing capability, testing bits 1, 2, 8, 16
     * and 32 in that order. strErr2 comes from the result code. For example, with bit 2 missing
     * and result -3, "A" and "002" are joined and stored. With result 0, strErr2 stays null and
     * nothing is stored. An unknown result throws IllegalArgumentException.
     */
    public final boolean checkCapabilities(PrinterDevice printer, boolean writeLog) throws InterruptedException {
        this.statusPoller.startJobWithRetry(printer.getIpAddress(), printer.getProtocolGettingStatus(), 5);

        String ip = printer.getIpAddress();
        int protocol = printer.getProtocolGettingStatus();

        while (true) {
            int result = printer.fetchCapabilities(true);
            if (writeLog) {
                String strErr1 = null;
                String strErr2 = null;

                if (result != 0) {
                    SearchErrorLog.capError = true;
                }

                if (!printer.hasCapability(1)) {
                    strErr1 = "9";
                } else if (!printer.hasCapability(2)) {
                    strErr1 = "A";
                } else if (!printer.hasCapability(8)) {
                    strErr1 = "B";
                } else if (!printer.hasCapability(16)) {
                    strErr1 = "C";
                } else if (!printer.hasCapability(32)) {
                    strErr1 = "3";
                }

                // No code is chosen once the thread is interrupted, so nothing is stored for that
                // pass.
                if (strErr1 != null && !Thread.currentThread().isInterrupted()) {

                    switch (result) {
                        case -6:
                            strErr2 = "005";
                            break;
                        case -5:
                            strErr2 = "004";
                            break;
                        case -4:
                            strErr2 = "003";
                            break;
                        case -3:
                            strErr2 = "002";
                            break;
                        case -2:
                        case -1:
                            strErr2 = "001";
                        case 0:
                            break;
                        default:
                            throw new IllegalArgumentException(EventLogger.format("unknown result was given:", result));
                    }
                }

                if (strErr1 != null && strErr2 != null) {
                    strErr1 = PrinterHelper.concatWithZeros(strErr1, strErr2);
                    if (printer.getProtocolSearching() == 0) {
                        SearchErrorLog.addBjnpError(strErr1);
                    } else {
                        SearchErrorLog.addChmpError(strErr1);
                    }
                }
            }

            if (result == -5) {
                return false;
            }

            if (result == 0) {
                return true;
            }

            Thread.sleep(100L);
        }
    }
}
