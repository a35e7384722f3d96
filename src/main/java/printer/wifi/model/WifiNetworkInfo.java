/*
 * Plain holder of ssid, password and address strings, without methods.
 */
package printer.wifi.model;

public class WifiNetworkInfo {
    
    public String ssid;
    public String password;
    public String address;
}
