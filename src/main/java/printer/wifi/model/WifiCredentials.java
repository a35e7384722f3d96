/*
 * Plain holder pairing an ssid string with a password string.
 */
package printer.wifi.model;

public class WifiCredentials {
    
    public String ssid;
    public String password;
}
