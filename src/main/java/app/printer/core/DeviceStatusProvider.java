/*
 * Supplies the device-information variant of StatusFetcher's query. It builds a get-status command
 * for service type 1 and wraps failures in a DeviceStatusResult without device data. A parsed
 * reply is accepted only when all five addresses are present. The constructor's StatusFetcher
 * argument is not kept.
 */
package app.printer.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;

public class DeviceStatusProvider implements StatusFetcher.StatusProvider {
    public DeviceStatusProvider(StatusFetcher statusFetcher) {
    }

    @Override // app.printer.core.StatusFetcher.StatusProvider
    public int getServiceType() {
        // Must match the service type set in buildRequest, or readResponse will never accept the
        // reply.
        return 1;
    }

    @Override // app.printer.core.StatusFetcher.StatusProvider
    @NonNull
    public StatusFetcher.StatusResult errorResult(int code) {
        return new StatusFetcher.DeviceStatusResult(code, null);
    }

    @Override // app.printer.core.StatusFetcher.StatusProvider
    @Nullable
    public StatusFetcher.StatusResult parseResult(int code, @NonNull String line) {
        try {
            CLSSStatusResponseDevice response = new CLSSStatusResponseDevice(line);
            // The wired, wireless, AP-mode and Wi-Fi Direct MAC addresses and the Bluetooth
            // address must all be non-null; otherwise null is returned, and StatusFetcher.toResult
            // turns that into errorResult(-6).
            if (response.macAddressWired != null && response.macAddressWireless != null && response.macAddressAPmode != null) {
                if (response.macAddressWFD != null) {
                    if (response.bluetoothAddress != null) {
                        return new StatusFetcher.DeviceStatusResult(code, response);
                    }
                }
            }
            return null;
        } catch (CLSS_Exception e) {
            e.toString();
            return null;
        }
    }

    @Override // app.printer.core.StatusFetcher.StatusProvider
    public String buildRequest() {
        try {
            CLSSGetStatusParam param = new CLSSGetStatusParam();
            param.setServiceType(1);
            // Null on a build failure, which makes requestWithRetries give up at once.
            return new CLSSMakeCommand().getGetStatus(param);
        } catch (CLSS_Exception e) {
            e.toString();
            return null;
        }
    }
}
