/*
 * Turns printer status responses into setup decisions and status reports. toStatusInfo reduces a
 * device's setup info to two booleans: whether it has a root tag and whether its main status is
 * empty. completeSetup maps the resulting Flags to one of three setup states, saving completion on
 * the device where needed. Every report is built from a command, a device response and the single
 * static StoreHolder.statusInfo. requestStatus only sets the connector's command.
 */
package app.velvanex;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;

import app.cache.StoreHolder;
import app.connection.Connector;
import app.connection.PrinterConnector;
import app.device.printer.PrinterDevice;
import app.domain.velvanex.model.Flags;
import app.domain.velvanex.model.PrinterStatus;
import app.domain.velvanex.model.VelvaNexSetupState;
import app.domain.velvanex.model.StatusCommand;
import app.domain.velvanex.model.StatusInfo;
import app.domain.smartgs.repository.SmartGsStatusRepository;
import app.notice.AnalyticsTracker;
import preferences.VelvaNexPreferences;

public class VelvaNexStatusHandler implements SmartGsStatusRepository {
    public StoreHolder preferences;

    public Connector cloudRequest;

    public VelvaNexStatusHandler(@NonNull StoreHolder preferences, @NonNull Connector cloudRequest) {
        this.preferences = preferences;
        this.cloudRequest = cloudRequest;
    }

    public static Flags toStatusInfo(CLSSStatusResponseDevice device) {
        return new Flags(device.getSetupInfo().hasRootTag(), device.getSetupInfo().getMainStatus().isEmpty());
    }

    public static VelvaNexSetupState completeSetup(PrinterDevice printerDevice, Flags flags) {
        // For example, enabled=false saves completion and returns INCOMPATIBLE, whatever checked
        // holds. enabled=true with checked=false saves nothing and returns NOT_COMPLETE. Only both
        // true saves completion, sends one event, clears guided states and returns COMPLETE.
        if (flags.enabled) {
            if (flags.checked) {
                printerDevice.saveIsSetupCompleted(true);
                VelvaNexPreferences velvaNexPreferences = new VelvaNexPreferences(MyApplication.getAppContext());
                // Web GS guidance is tested before web manual guidance, so a serial flagged with
                // both is counted as CompleteWebGSSerial.
                if (velvaNexPreferences.isWebGsGuided(printerDevice.getProductSerialnumber())) {
                    AnalyticsTracker.getInstance().sendEvent("CompleteWebGSSerial", printerDevice.getModelName(), 1L);
                } else if (velvaNexPreferences.isWebManualGuided(printerDevice.getProductSerialnumber())) {
                    AnalyticsTracker.getInstance().sendEvent("CompleteWebManualSerial", printerDevice.getModelName(), 1L);
                } else {
                    AnalyticsTracker.getInstance().sendEvent("CompleteOtherSetupSerial", printerDevice.getModelName(), 1L);
                }
                // The guided states for this serial are cleared only after the event has been
                // chosen, because that choice reads them.
                velvaNexPreferences.clearGuidedStates(printerDevice.getProductSerialnumber());
                return VelvaNexSetupState.COMPLETE_SETUP_FOR_SMART_GS;
            }
            return VelvaNexSetupState.NOT_COMPLETE_SETUP_FOR_SMART_GS;
        }
        printerDevice.saveIsSetupCompleted(true);
        return VelvaNexSetupState.INCOMPATIBLE_SMART_GS;
    }

    /**
     * Identical to createDeviceReport; both pass the static statusInfo, which is shared across all
     * instances.
     */
    public PrinterStatus createStatusReport(StatusCommand statusCommand, CLSSStatusResponseDevice device) {
        return new PrinterStatus(statusCommand, device, StoreHolder.statusInfo);
    }

    /**
     * Casts the connector to PrinterConnector and only assigns its cmd field; no request is sent
     * here.
     */
    public void requestStatus() {
        ((PrinterConnector) this.cloudRequest).cmd = StatusCommand.GET_STATUS;
    }

    public PrinterStatus createDeviceReport(StatusCommand statusCommand, CLSSStatusResponseDevice device) {
        return new PrinterStatus(statusCommand, device, StoreHolder.statusInfo);
    }

    public StatusInfo getDefaultState() {
        // Returns the same static object that every report built here receives.
        return StoreHolder.statusInfo;
    }
}
