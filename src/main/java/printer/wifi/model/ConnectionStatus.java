/*
 * Plain holder of five public int fields, with no methods.
 */
package printer.wifi.model;

public class ConnectionStatus {
    
    public int state;
    public int code;
    public int level;
    public int timeout;
    public int flags;
}
