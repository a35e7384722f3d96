/*
 * Plain holder of three int fields plus ssid and password strings.
 */
package printer.wifi.model;

public class WifiConfig {
    
    public int channel;
    public int security;
    public int priority;
    public String ssid;
    public String password;
}
