package app.velvanex;

import app.domain.printsettings.model.PrinterSettingsApplier;
import holder.ProviderHolder;
import holder.SettingsHolder;

public class DeviceInfoProvider {
    public ProviderHolder printerService;
    public SettingsHolder deviceSource;

    public DeviceInfoProvider(ProviderHolder printerService, SettingsHolder deviceSource) {
        this.printerService = printerService;
        this.deviceSource = deviceSource;
    }

    /**
     * Every call loads the temporary printer again from printerService.registry and wraps the result in a new
     * PrinterSettingsApplier.
     */
    public PrinterSettingsApplier getDeviceInfo() {
        return new PrinterSettingsApplier(this.printerService.registry.getPrinter(true));
    }
}
