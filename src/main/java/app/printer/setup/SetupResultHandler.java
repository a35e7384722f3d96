/*
 * Handles a printer registration result for a SetupController by recording analytics and stored
 * counters, then finishing the owner's view with a result code. Status 0 is success and needs a
 * printer. Status 1 records only the failure event. Any other status finishes with 1, first
 * restarting the printer search when autoStart is set. Nothing happens while the owner's view is
 * null.
 */
package app.printer.setup;

import androidx.annotation.Nullable;

import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import h.a.a.b.a.c.y.printerregistration.PrinterRegistrar;
import printer.device.DeviceInfo;
import app.device.printer.PrinterDevice;
import app.device.network.ConnectionTypeHelper;
import app.util.EventLogger;

public class SetupResultHandler implements PrinterRegistrar.RegistrationListener {
    public final SetupController owner;

    public SetupResultHandler(SetupController owner) {
        this.owner = owner;
    }

    @Override
    public void onRegistered(int status, @Nullable DeviceInfo printer) {
        if (null == this.owner.view) {
            return;
        }

        // One analytics event per call: success for status 0, failure for every other status,
        // including 1.
        if (0 == status) {
            AnalyticsTracker.getInstance().trackEvent(
                    "CableLessSetup", "SuccessInRegistration", 1L);
        } else {
            AnalyticsTracker.getInstance().trackEvent(
                    "CableLessSetup", "FailureInRegistration", 1L);
        }

        if (0 == status) {
            if (null != printer) {
                String eventName;
                // connectType 0 names the infrastructure event; any other value names the direct
                // one.
                if (0 == this.owner.connectType) {
                    eventName = "RegistOKAfterSetupInfra";
                } else {
                    eventName = "RegistOKAfterSetupDirect";
                }
                EventLogger.logPrinterEvent(printer, this.owner.logger,
                        eventName, 1);
                String modelName = this.owner.logger.getUnregisteredModelName(printer);
                // Model history is skipped when the logger returns the literal "None".
                if (!"None".equals(modelName)) {
                    this.owner.logger.putString("RegPrinterHistory", modelName);
                }
                String deviceName = SettingsStore.getPrinterDisplayName(printer);
                if (printer instanceof PrinterDevice) {
                    // Only a PrinterDevice records a connection entry; other connection types and
                    // other DeviceInfo kinds record nothing here.
                    switch (((PrinterDevice)printer).getConnectionType()) {
                        case PrinterDevice.CONNECTION_TYPE_INFRA:
                            this.owner.logger.putTypedString("ConWifi",
                                    deviceName, 1);
                            break;

                        case PrinterDevice.CONNECTION_TYPE_AP:
                            this.owner.logger.putTypedString("ConAP", deviceName, 1);
                            break;

                        case PrinterDevice.CONNECTION_TYPE_WFD:
                            this.owner.logger.putTypedString("ConDirectWifiDirect",
                                    deviceName, 1);
                            break;

                        default:
                            break;
                    }
                }
                // Runs after every put above, as it does on the -2 path.
                this.owner.logger.initStorage();
                String ssid = ConnectionTypeHelper.getCurrentSsid(this.owner.context);
                // The once-only event fires when owner.deviceName and the current SSID are not the
                // same network.
                if (!ConnectionTypeHelper.isSameNetwork(this.owner.deviceName, ssid)) {
                    AnalyticsTracker.getInstance().trackEventOnce(
                            "RegistOKAfterSetupInfraWithDifferentSSID",
                            deviceName, 1L);
                }
                this.owner.view.finishWithResult(-1, this.owner.connectType,
                        this.owner.autoMode, this.owner.deviceName);
            } else {
                // A success without a printer throws instead of finishing the view.
                throw new IllegalArgumentException("printer cannot be null.");
            }
        } else if (1 != status) {
            // Example: status -2 with connectType 1 stores RegistNGAfterSetupDirect as 1. Status
            // -3 skips this and goes straight to the restart and finish steps.
            if (-2 == status) {
                String eventName;
                if (0 == this.owner.connectType) {
                    eventName = "RegistNGAfterSetupInfra";
                } else {
                    eventName = "RegistNGAfterSetupDirect";
                }
                SettingsStore logger = this.owner.logger;
                logger.putInt(eventName, 1);
                logger.initStorage();
            }
            // The search restarts with the same mode, type and name before the view finishes with
            // 1.
            if (this.owner.autoStart) {
                this.owner.view.startSearchPrinter(this.owner.autoMode,
                        this.owner.connectType, this.owner.deviceName, true);
            }
            this.owner.view.finishWithResult(1, this.owner.connectType,
                    this.owner.autoMode, this.owner.deviceName);
        }
    }
}
