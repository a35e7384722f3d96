/*
 * Listener passed to WifiPairingTask when ConnectWorker starts Wi-Fi pairing. When pairing
 * completes, it reports onCancelled to that worker's ConnectListener.
 */
package app.menu;

import app.printer.wifipairing.WifiPairingTask;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class ExtensionCallback implements WifiPairingTask.PairingListener {
    public final PrinterConnector.ConnectWorker task;
    public final IjCsPrinterExtension printer;

    public ExtensionCallback(PrinterConnector.ConnectWorker task, IjCsPrinterExtension extension) {
        this.task = task;
        this.printer = extension;
    }

    @Override
    public void onCompleted() {
        this.task.listener.onCancelled();
    }
}
