/*
 * Owns an AP scan helper and an AP connect helper, each with its own callback, and forwards
 * connect requests to the connect helper. Both callbacks report whatever DispatcherHost the
 * dispatcher holds when they are asked.
 */
package app.menu;

import androidx.annotation.NonNull;

import app.printer.search.ApConnectStarter;
import app.printer.search.ApScanSearch;

/**
 * Holds the AP scan and connect helpers. Both listeners hand the helpers this dispatcher's host.
 */
public class CommandDispatcher {

    public DispatcherHost host;
    public ApScanSearch settingsSender;
    public ApConnectStarter sender;

    public ApScanSearch.ApScanListener settingsListener;
    public ApConnectStarter.ConnectCallback senderListener;

    public CommandDispatcher(@NonNull DispatcherHost dispatcherHost) {
        this.settingsSender = new ApScanSearch();
        this.sender = new ApConnectStarter();
        this.settingsListener = new ApScanSearch.ApScanListener() {
            @Override
            public DispatcherHost getHost() {
                return host;
            }
        };
        this.senderListener = new ApConnectStarter.ConnectCallback() {
            @Override
            public DispatcherHost getHost() {
                return host;
            }
        };
        // Assigning host after the callbacks are built still works, because each getHost reads the
        // field when it is called rather than copying it at construction.
        this.host = dispatcherHost;
    }

    public void sendCommand(@NonNull String url) {
        // The URL goes to the connect helper unchanged, paired with senderListener so the helper
        // can reach the host.
        this.sender.connect(this.senderListener, url);
    }


    public interface DispatcherHost {
    }
}
