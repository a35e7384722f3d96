/*
 * Registers a printer described by a setup network payload, on a worker task started by
 * startRegistration. The task first updates the setup controller and shows a progress dialog. It
 * then matches the payload against the stored printers. A matched printer is searched for on the
 * network by serial and updated by handover. Without a match, the printer is resolved from the
 * payload and switched to as a new printer, with campaign and analytics events. The outcome
 * reaches the listener through onRegistered.
 */
package h.a.a.b.a.c.y.printerregistration;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.notice.AnalyticsTracker;
import app.printer.network.NetworkBinder;
import app.print.context.PrinterHelper;
import app.printer.setup.SetupController;
import app.printer.setup.SetupResultHandler;
import app.print.image.ImageUtil;
import app.printer.registration.PrinterRegistrationChecker;
import app.ui.contract.RemoteView;
import app.printer.model.EventNames;
import app.printer.model.PrinterRegistration;
import app.printer.handover.HandoverController;
import app.menu.BlockingGate;
import app.menu.ThreadedTask;
import app.campaign.CampaignNotifier;
import app.printer.search.PrinterFinder;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.device.network.ConnectionTypeHelper;
import printer.wifi.setup.WifiNetwork;
import printer.device.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import app.util.EventLogger;

import java.util.concurrent.Callable;

public class PrinterRegistrar extends ThreadedTask {
    /**
     * Holds the most recently started task; it is replaced only when no task is running.
     */
    public RegistrationTask task;

    public boolean startRegistration(int connectionType, @NonNull WifiNetwork device, @Nullable String printerApSsid, @Nullable String printerSsid, @Nullable String deviceSsid, @NonNull RegistrationListener listener, @Nullable CampaignNotifier progressListener, @NonNull HandoverController resultListener) {
        // The isRunning check and the start are done under this object's lock, so concurrent calls
        // are serialized here; a call made while a task runs returns false.
        synchronized(this) {
            if (!super.isRunning()) {
                this.task = new RegistrationTask(connectionType, device, printerApSsid, printerSsid, deviceSsid, listener, progressListener, resultListener);
                return super.startTask(this.task);
            } else return false;
        }
    }

    /**
     * Result codes passed to onRegistered: 0 success, -1 no payload or switch failure, -2 printer not
     * found on the network, 1 interrupted.
     */
    public static class RegistrationTask extends BlockingGate implements Callable<Void> {
        @NonNull
        public final Context context;
        public final int connectionMode;
        @Nullable
        public final String apSsid;
        @Nullable
        public final String printerSsid;
        public HandoverController resultListener;
        public CampaignNotifier progressListener;
        public final PrinterFinder printerFinder;
        @NonNull
        public final PrinterManager printerStore;
        @NonNull
        public final WifiNetwork request;
        @NonNull
        public final RegistrationListener listener;

        public RegistrationTask(int connectionType, @NonNull WifiNetwork device, @Nullable String apSsid, @Nullable String printerSsid, @Nullable String deviceSsid, @NonNull RegistrationListener listener, @NonNull CampaignNotifier progressListener, @NonNull HandoverController resultListener) {
            this.connectionMode = connectionType;
            this.request = device;
            this.apSsid = apSsid;
            this.printerSsid = printerSsid;
            this.listener = listener;
            this.context = MyApplication.getAppContext();
            this.printerStore = new PrinterManager(this.context);
            this.printerFinder = new PrinterFinder();
            this.progressListener = progressListener;
            this.resultListener = resultListener;
        }

        // A printer that is already registered is updated by handover; otherwise the found printer is registered.
        public void registerPrinter() throws InterruptedException {
            // Mode 0 requires the SSID the printer joined, which also becomes the controller's
            // device name; an event is logged when it differs from apSsid.
            if (this.connectionMode == 0) {
                if (this.printerSsid == null)
                    throw new IllegalStateException("ssidConnectedToPrinter cannot be null.");
                if (!ConnectionTypeHelper.isSameSsid(printerSsid, apSsid))
                    EventLogger.logEvent("InfraSetupDifferentAP", 1);
                ((SetupResultHandler) this.listener).owner.deviceName = this.printerSsid;
            }
            // The listener must be a SetupResultHandler; any other implementation fails this cast
            // with a ClassCastException.
            SetupController controller = ((SetupResultHandler) this.listener).owner;
            RemoteView view = controller.view;
            // Progress goes to the attached view; without one there is nothing to show it on.
            if (view != null) {
                view.showCommunicationDialog();
            }
            // In mode 0 with a request of type 0, the task waits 6 seconds before reading the
            // payload; an interrupt here reaches call and is reported as status 1.
            if (this.connectionMode == 0 && this.request.type == 0) {
                Thread.sleep(6000L);
            }
            // A null payload skips all matching and reports -1.
            byte[] payload = this.request.payload;
            if (payload != null) {
                PrinterManager printerManager = new PrinterManager(MyApplication.getAppContext());
                DeviceInfo current = printerManager.getCurrentPrinter();
                PrinterDevice registered = null;
                // The current printer is tried first; otherwise the stored list is scanned and the
                // first printer that passes verify is used.
                if (PrinterRegistrationChecker.verify(current, payload)) {
                    registered = (PrinterDevice)current;
                } else {
                    for (DeviceInfo info : printerManager.getPrinters()) {
                        if (PrinterRegistrationChecker.verify(info, payload)) {
                            registered = (PrinterDevice)info;
                            break;
                        }
                    }
                }

                PrinterDevice found = null;
                PrinterDevice target;
                if (registered != null) {
                    try {
                        // The Wi-Fi binding is held only for the search and is released in
                        // finally, even if the search throws.
                        NetworkBinder.acquireWifi("usage-printer-update");
                        // Searches the broadcast address, with a timeout argument of 30000, for a
                        // device matching the payload; only a PrinterDevice result counts.
                        DeviceInfo counterpart = this.printerFinder.findBySerial(30000, ImageUtil.getBroadcastAddress(this.context), payload);
                        if (counterpart instanceof PrinterDevice) {
                            found = (PrinterDevice)counterpart;
                        }
                    } finally {
                        NetworkBinder.releaseWifi("usage-printer-update");
                    }

                    // A stored printer that does not answer ends with -2 and a failure event, and
                    // nothing is changed.
                    if (found == null) {
                        this.listener.onRegistered(-2, null);
                        AnalyticsTracker.getInstance().sendEvent("PrinterRegistrationAfterCLS", "RegisteredPrinterFailure", 1L);
                        return;
                    }
                    AnalyticsTracker.getInstance().sendEvent("PrinterRegistrationAfterCLS", "RegisteredPrinterSuccess", 1L);
                    // Mode 0 maps to connection type 0 and every other mode maps to 1.
                    found.setConnectionType(this.connectionMode==0?0:1);
                    // The SSID stored on found is what applyHandover later copies onto the stored
                    // printer.
                    found.setConnectedApparatusName(ConnectionTypeHelper.getSsid(this.context));
                    // The stored printer object is the one that is updated and reported, not the
                    // newly found one.
                    target = registered;
                } else {
                    try {
                        NetworkBinder.acquireWifi("usage-printer-update");
                        // Without a stored match, the printer is resolved from the payload under
                        // the same Wi-Fi binding; a null result reports -2.
                        target = PrinterHelper.resolvePrinterFromCls(30000, payload);
                    } finally {
                        NetworkBinder.releaseWifi("usage-printer-update");
                    }

                    if (target == null) {
                        this.listener.onRegistered(-2, null);
                        return;
                    }
                }
                target.setConnectionType(this.connectionMode==0?0:1);

                // The target gets the current SSID as its apparatus name only when it is an
                // IjCsPrinterExtension and the mode is 1.
                if(target instanceof IjCsPrinterExtension
                        && this.connectionMode==1)
                    ((IjCsPrinterExtension)target).setConnectedApparatusName(ConnectionTypeHelper.getSsid(this.context));

                int registrationResult;
                if (registered != null) {
                    // Handover copies connection details from found onto the stored printer, and
                    // the result is set to 0 with no further check.
                    HandoverHelper.applyHandover(target, found, this.resultListener);
                    registrationResult = 0;
                } else {
                    // Starts at -1 and becomes 0 only if switchPrinter returns 0.
                    registrationResult = -1;
                    if (PrinterHelper.switchPrinter(target, false, this.resultListener) == 0) {
                        registrationResult = 0;
                    }
                    // The campaign event carries the model name and the serial, each replaced by
                    // Unknown when empty; it is scheduled whatever switchPrinter returned.
                    if (this.progressListener != null) {
                        PrinterRegistration customs = new PrinterRegistration();
                        String customName = target.getModelName();
                        if (TextUtils.isEmpty(customName)) customName = "Unknown";

                        String customValue = target.getProductSerialnumber();

                        customs.setRegisteredPrinter(customName, TextUtils.isEmpty(customValue) ? "Unknown" : customValue);
                        this.progressListener.scheduleCampaign(EventNames.printerAdd, customs);
                    }
                    AnalyticsTracker.getInstance().sendEvent("PrinterRegistrationAfterCLS", "Success", 1L);
                }

                // Reports the stored or newly switched printer with its result code, so a failed
                // switch still passes the target with -1.
                this.listener.onRegistered(registrationResult, target);
            } else {
                this.listener.onRegistered(-1, null);
            }

        }

        @Override
        public Void call() {
            try {
                // An InterruptedException from registerPrinter is reported as status 1 with no
                // printer.
                this.registerPrinter();
            } catch (InterruptedException ex) {
                this.listener.onRegistered(1, null);
            }
            return null;
        }
    }

    /**
     * The printer argument is null for -2, for 1 and for a missing payload.
     */
    public interface RegistrationListener {
        void onRegistered(int status, @Nullable DeviceInfo printer);
    }
}
