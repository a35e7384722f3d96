package app.status;

import app.printer.network.PrinterStatus;

/**
 * Maps the support code a printer reports in its copy replies to a PrinterStatus.
 */
public class StatusConverter {

    public static PrinterStatus fromErrorCode(int errorCode) {
        if (errorCode == 0) {
            return PrinterStatus.OK;
        }
        // support codes are grouped by the hundred: 10xx no paper, 12xx cover open, 13xx paper jam
        switch (errorCode / 100) {
            case 10:
                return PrinterStatus.NO_PAPER;
            case 12:
                return PrinterStatus.COVER_OPEN;
            case 13:
                return PrinterStatus.PAPER_JAM;
            default:
                return PrinterStatus.UNKNOWN;
        }
    }
}
