/*
 * Holds a ContextProvider and a ContextHolder in public fields. The constructor takes bridge
 * first, the reverse of the field order.
 */
package app.velvanex;

import app.prefs.ContextHolder;
import app.prefs.ContextProvider;

public class PairHolder implements Marker {
    public ContextHolder printerSource;

    public ContextProvider bridge;

    public PairHolder(ContextProvider bridge, ContextHolder printerSource) {
        this.bridge = bridge;
        this.printerSource = printerSource;
    }
}
