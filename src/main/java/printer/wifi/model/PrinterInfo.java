package printer.wifi.model;

/**
 * Settings of one remote copy job, sent to the printer's Execute.cgi. A null string leaves its
 * parameter out of the request.
 */
public class PrinterInfo {
    public String host;
    public int copies;
    public String size;
    public String paper;
    public String magnification;
    public String fixMagnification;
    public int setMagnification;
    public String density;
    public int manualDensity;
    public String quality;
    public String color;
}
