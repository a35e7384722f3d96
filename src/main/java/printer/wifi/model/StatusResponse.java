package printer.wifi.model;

/**
 * Reply of the printer's getPrinterStatus.cgi.
 */
public class StatusResponse {
    public int errorCode;
    public String printerStatus;
    public String jobState;
    public int copiedCount;
}
