/*
 * Asks a printer to resolve its IP address by posting an empty HTTPS request to a fixed path at
 * the given address. A null address sends nothing, and any failure of the request is ignored. The
 * connection type is read once at construction, so later changes on the printer object do not
 * change which branch runs.
 */
package h.a.a.b.a.c.y.printerregistration;

import androidx.annotation.NonNull;

import app.printer.network.NetworkBinder;
import app.printer.wifipairing.HttpsClient;
import app.device.printer.PrinterDevice;

public class IpResolver {
    public PrinterDevice printerInfo;
    public int connectionType;

    public IpResolver(@NonNull PrinterDevice printerInfo) {
        this.printerInfo = printerInfo;
        this.connectionType = printerInfo.getConnectionType();
    }

    // Unless connected directly (type 2), the request is bound to the Wi-Fi network.
    public static void requestResolution(IpResolver helper, String address) {
        if (helper != null) {
            if (address == null) {
                return;
            }
            String url = String.format("https://%s/special/option/cmbflh.cgi", address);
            HttpsClient httpsClient = new HttpsClient();
            if (helper.connectionType != PrinterDevice.CONNECTION_TYPE_WFD) {
                String tag = "resolve_ip_via_wifi";
                try {
                    NetworkBinder.acquireWifi(tag);
                } catch (InterruptedException ex1) {
                    // An interrupted wait for the Wi-Fi binding returns without sending anything.
                    return;
                }
                try {
                    httpsClient.post(url, null, false);
                } catch (Exception ex) {
                } finally {
                    // Runs in finally, so the release happens even when the POST throws.
                    NetworkBinder.releaseWifi(tag);
                }
                return;
            }
            try {
                httpsClient.post(url, null, false);
            } catch (Exception ex1) {
            }
        } else {
            throw null;
        }
    }
}
