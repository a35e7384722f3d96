/*
 * Handles the result of fetching a chosen printer's information. Each call keeps a non-null device
 * as the owner's selection; if a view is attached, it then wakes a paused SNMP search job before
 * acting on the event. Event 0 stores the PSelectGetInfoOK counter and finishes the selection.
 * Event -1 records PSelectGetInfoNotSupport and shows the not-supported dialog, and other events
 * only resume the search. A failure of type 2 shows the printer-not-found dialog with the setup
 * SSID.
 */
package app.printer.setup;

import androidx.annotation.UiThread;

import app.util.EventLogger;
import app.device.printer.PrinterDevice;
import app.notice.SettingsStore;
import app.printer.search.PrinterSearchStarter;
import app.printer.search.SnmpPrinterSearch;
import printer.device.DeviceInfo;

public class SetupStatusCallback implements PrinterSearchStarter.SearchCallback {
    public final PrinterSelectPresenter owner;

    public SetupStatusCallback(PrinterSelectPresenter owner) {
        this.owner = owner;
    }

    @UiThread
    @Override
    public void onFound(int event, DeviceInfo deviceInfo) {
        SnmpPrinterSearch snmpSearch;
        if (deviceInfo != null) {
            owner.selectedDevice = deviceInfo;
        }
        // Without a view nothing more happens, and a paused search is not resumed.
        if (owner.view == null) {
            return;
        }
        snmpSearch = owner.deviceSearcher;
        // The job's own monitor must be held for notifyAll to wake threads waiting on it.
        synchronized (snmpSearch) {
            SnmpPrinterSearch.SearchJob searchJob = snmpSearch.searchJob;
            synchronized (searchJob) {
                if (searchJob.paused) {
                    searchJob.paused = false;
                    searchJob.notifyAll();
                }
            }
        }
        if (event == 0) {
            owner.view.hideDialogs();
            SettingsStore store = SettingsStore.getInstance();
            store.putInt("PSelectGetInfoOK", 1);
            store.initStorage();
            owner.finishSelection(false);
        } else if (event == -1) {
            owner.view.hideDialogs();
            // A PrinterDevice without a model name is recorded under its nickname; any other
            // device goes through EventLogger.logPrinter.
            if (owner.selectedDevice.getModelName() == null && owner.selectedDevice instanceof PrinterDevice) {
                SettingsStore store = SettingsStore.getInstance();
                store.putTypedString("PSelectGetInfoNotSupport", ((PrinterDevice) owner.selectedDevice).getNickname(), 1);
                store.initStorage();
            } else {
                SettingsStore store = SettingsStore.getInstance();
                EventLogger.logPrinter(owner.selectedDevice, store, "PSelectGetInfoNotSupport", 1);
            }
            owner.view.showNotSupportedDialog();
        }
    }

    @UiThread
    @Override
    public void onFailed(int errorType) {
        if (errorType == 2 && owner.view != null) {
            owner.view.hideDialogs();
            owner.view.showPrinterNotFoundDialog(owner.setupSsid);
        }
    }
}
