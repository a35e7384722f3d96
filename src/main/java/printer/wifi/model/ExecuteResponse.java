package printer.wifi.model;

/**
 * Reply of the printer's Execute.cgi: the id of the accepted job (0 when none) and the printer's
 * error code.
 */
public class ExecuteResponse {
    public int jobId;
    public int errorCode;
}
