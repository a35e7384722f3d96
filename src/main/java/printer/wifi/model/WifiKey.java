/*
 * Plain holder of a single key string, with no methods.
 */
package printer.wifi.model;

public class WifiKey {
    
    public String key;
}
