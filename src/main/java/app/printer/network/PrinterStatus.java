/*
 * Lists the status values a printer can report.
 */
package app.printer.network;

public enum PrinterStatus {
    OK,
    COVER_OPEN,
    PAPER_JAM,
    NO_PAPER,
    UNKNOWN
}
