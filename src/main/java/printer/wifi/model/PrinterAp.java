package printer.wifi.model;

/**
 * Reply of the printer's getRmtStart.cgi and rswfchg.cgi: the result and the remote session id.
 */
public class PrinterAp {
    public String status;
    public String id;
}
