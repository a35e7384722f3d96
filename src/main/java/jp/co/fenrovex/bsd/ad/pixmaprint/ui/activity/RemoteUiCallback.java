/*
 * Receives the result of AboutActivity's printer connection for the remote UI. On success it
 * builds the printer's HTTP address and posts a browser launch; otherwise it posts a connection
 * error, both onto the activity's main-thread handler.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import printer.device.DeviceInfo;

import app.device.printer.PrinterDevice;
import app.print.image.RemoteUiLoader;

public class RemoteUiCallback implements ToolbarActivity.ConnectionCallback {
    public final AboutActivity activity;
    public final PrinterDevice device;
    public final Handler handler;

    public RemoteUiCallback(AboutActivity activity, PrinterDevice printerDevice, Handler handler) {
        this.activity = activity;
        this.device = printerDevice;
        this.handler = handler;
    }

    @Override
    public void onConnected(DeviceInfo deviceInfo) {
        // Only the type of the connected device is checked; the URL is built from the device
        // stored at construction.
        if (deviceInfo instanceof PrinterDevice) {
            String remoteUiUrlParts = this.device.getRemoteUiUrlParts(7);
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("http://%s/", RemoteUiLoader.withPort(this.device.getIpAddress(), 80)));
            sb.append(remoteUiUrlParts);
            this.handler.post(new LaunchBrowserTask(this, new Intent("android.intent.action.VIEW", Uri.parse(sb.toString()))));
            return;
        }
        this.handler.post(new RemoteUiFallbackTask(this));
    }
}
