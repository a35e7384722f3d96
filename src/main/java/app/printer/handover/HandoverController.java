/*
 * Saves, removes and selects printers through the printer manager reached via
 * printerManager.extensionHolder, and records handover and analytics data when a printer is chosen
 * or connects. prepareHandover selects the printer, then stores it with handoverHelper if it is a
 * PrinterDevice whose isHandoverNeededConnectionState returns false. logConnectedPrinter runs
 * prepareHandover, saves the printer, sets analytics dimensions and sends an event.
 * handleSelectedPrinter saves first and repeats the dimension and handover steps, without
 * selecting the printer or sending an event. saveAndResetPaperSettingManualDialog clears per-model
 * dialog preferences only for a model that was not stored before.
 */
package app.printer.handover;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import app.print.context.PrinterHelper;
import app.prefs.PrefsStore;
import app.velvanex.PrintExtensionUpdater;
import app.velvanex.PrinterDataStore;
import app.velvanex.RepositoryHolder;
import app.device.printer.PrinterDevice;
import printer.device.DeviceInfo;

import java.util.List;

public final class HandoverController {
    /**
     * Its extensionHolder.printerManager receives every save, remove, select and list call made
     * here.
     */
    public PrintExtensionUpdater printerManager;
    /**
     * Stores the PrinterDevice instances chosen for handover.
     */
    public PrinterDataStore handoverHelper;
    /**
     * Its repository holds the per-model dialog preference keys.
     */
    public RepositoryHolder settingsHolder;

    public HandoverController(@NonNull PrintExtensionUpdater printerManager,
                       @NonNull PrinterDataStore handoverHelper,
                       @NonNull RepositoryHolder settingsHolder) {
        this.printerManager = printerManager;
        this.handoverHelper = handoverHelper;
        this.settingsHolder = settingsHolder;
    }

    /**
     * Saves the printer in the registered printer list (PrinterManager).
     */
    public void save(@NonNull DeviceInfo deviceInfo) {
        printerManager.extensionHolder.printerManager.savePrinter(deviceInfo);
    }

    public void removePrinter(@NonNull DeviceInfo deviceInfo) {
        printerManager.extensionHolder.printerManager.removePrinter(deviceInfo);
    }

    public boolean selectPrinter(@NonNull DeviceInfo deviceInfo) {
        return printerManager.extensionHolder.printerManager.selectPrinter(deviceInfo);
    }

    /**
     * Null input does nothing. Otherwise the printer is always saved, and the two preference keys
     * are removed only when no stored printer had the same model name beforehand.
     */
    public void saveAndResetPaperSettingManualDialog(final @Nullable DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        // The list is read before savePrinter runs, so the check reflects only printers stored
        // earlier.
        boolean isNewPrinter = true;
        List<DeviceInfo> printers = printerManager.extensionHolder.printerManager.getPrinters();

        // already exists
        final String name = deviceInfo.getModelName();
        for (DeviceInfo printer : printers) {
            if (name.equals(printer.getModelName())) {
                isNewPrinter = false;
                break;
            }
        }

        printerManager.extensionHolder.printerManager.savePrinter(deviceInfo);

        if (!isNewPrinter) {
            return;
        }


        PrefsStore prefs = settingsHolder.repository;
        String modelName = deviceInfo.getModelName();
        // Both keys are built from the model name with " series" removed, so "X series" gives the
        // device part "X".
        String deviceName = modelName.replace(" series", "");

        if (prefs != null) {
            prefs.remove(PrinterHelper.joinWithUnderscore("key_is_not_showing_paper_setting_manual_dialog_never", deviceName));
            prefs.remove(PrinterHelper.joinWithUnderscore("key_is_shown_paper_setting_manual_dialog", deviceName));
            return;
        }

        // Reached only when the repository is null, and by then the printer has already been
        // saved.
        throw new NullPointerException();
    }

    public void prepareHandover(@Nullable final DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        // Selection happens before the handover check, for every non-null device, whether or not
        // it is a PrinterDevice.
        printerManager.extensionHolder.printerManager.selectPrinter(deviceInfo);

        boolean isPrinterShouldBeHandover = false;
        final boolean isPrinterDevice = deviceInfo instanceof PrinterDevice;
        if (isPrinterDevice) {
            PrinterDevice printer = (PrinterDevice) deviceInfo;
            // Handover is stored when isHandoverNeededConnectionState returns false; a device that
            // is not a PrinterDevice is never stored.
            isPrinterShouldBeHandover = !printer.isHandoverNeededConnectionState();
        }

        if (isPrinterShouldBeHandover) {
            try {
                // Any exception from storing is absorbed, so the selection stands even if the
                // store fails.
                handoverHelper.storeDevice((PrinterDevice) deviceInfo);
            } catch (Exception e) {
                ("" + e).toString();
            }
        }
    }

    public void logConnectedPrinter(final @Nullable DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        // Selects the printer and stores handover before the printer is saved.
        prepareHandover(deviceInfo);

        printerManager.extensionHolder.printerManager.savePrinter(deviceInfo);

        if (deviceInfo instanceof PrinterDevice) {
            final PrinterDevice printerDevice = (PrinterDevice) deviceInfo;
            final String device_name = SettingsStore.resolveDisplayName(deviceInfo.getModelName());
            // Dimension 1 carries the resolved display name. Dimension 2 is set only for INFRA
            // ("AP"), AP ("Direct") and WFD ("WifiDirect"), so other connection types leave it
            // unset by this call.
            AnalyticsTracker.setCustomDimension(1, device_name);

            final String connectionType;
            switch (printerDevice.getConnectionType()) {
                case PrinterDevice.CONNECTION_TYPE_INFRA:
                    connectionType = "AP";
                    AnalyticsTracker.setCustomDimension(2, connectionType);
                    break;
                case PrinterDevice.CONNECTION_TYPE_AP:
                    connectionType = "Direct";
                    AnalyticsTracker.setCustomDimension(2, connectionType);
                    break;
                case PrinterDevice.CONNECTION_TYPE_WFD:
                    connectionType = "WifiDirect";
                    AnalyticsTracker.setCustomDimension(2, connectionType);
                    break;
                default:
                    break;
            }

            // Sent for every connected PrinterDevice, whatever its connection type, with the raw
            // model name and a value of 1.
            AnalyticsTracker.getInstance().sendEvent("CheckSGSTarget", printerDevice.getModelName(), 1L);
        }
    }

    public void handleSelectedPrinter(final @Nullable DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        // Unlike logConnectedPrinter, this saves before analytics and handover, and it never
        // selects the printer.
        printerManager.extensionHolder.printerManager.savePrinter(deviceInfo);

        boolean isPrinterShouldBeHandover = false;
        final boolean isPrinterDevice = deviceInfo instanceof PrinterDevice;
        if (isPrinterDevice) {
            final String device_name = SettingsStore.resolveDisplayName(deviceInfo.getModelName());
            AnalyticsTracker.setCustomDimension(1, device_name);
            switch (((PrinterDevice) deviceInfo).getConnectionType()) {
                case PrinterDevice.CONNECTION_TYPE_INFRA:
                    AnalyticsTracker.setCustomDimension(2, "AP");
                    break;
                case PrinterDevice.CONNECTION_TYPE_AP:
                    AnalyticsTracker.setCustomDimension(2, "Direct");
                    break;
                case PrinterDevice.CONNECTION_TYPE_WFD:
                    AnalyticsTracker.setCustomDimension(2, "WifiDirect");
                    break;
                default:
                    break;
            }

            PrinterDevice printer = (PrinterDevice) deviceInfo;
            // Uses the same rule as prepareHandover: the device is stored only when
            // isHandoverNeededConnectionState returns false.
            isPrinterShouldBeHandover = !printer.isHandoverNeededConnectionState();
        }

        if (isPrinterShouldBeHandover) {
            try {
                handoverHelper.storeDevice((PrinterDevice) deviceInfo);
            } catch (Exception e) {
                ("" + e).toString();
            }
        }
    }
}
