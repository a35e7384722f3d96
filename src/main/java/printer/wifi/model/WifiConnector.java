package printer.wifi.model;

/**
 * Reply of the printer's getRmtMode.cgi: the result, the device type (TYPE_0 needs no password)
 * and the session key the password response is made from.
 */
public class WifiConnector {
    public String status;
    public String deviceType;
    public String sessionKey;
}
