/*
 * Holds the setup controller so the SSID detector's callback, passed to startDetect, can reach it.
 */
package app.printer.setup;

import app.setup.wifi.ApDetectSearch;

public class ConnectCallback implements ApDetectSearch.SsidListener {
    public final SetupController controller;

    public ConnectCallback(SetupController controller) {
        this.controller = controller;
    }
}
