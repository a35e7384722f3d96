/*
 * Opens the current printer's web page over HTTPS in an external browser, and falls back to a
 * "browser not found" dialog when no activity handles the VIEW intent.
 */
package app.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.device.printer.PrinterManager;
import app.print.image.ItemFlags;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.RemoteUiNavigator;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import printer.device.DeviceInfo;

public class HttpsBrowserLauncher implements Runnable {

    public final RemoteUiNavigator navigator;
    public final String path;

    public HttpsBrowserLauncher(RemoteUiNavigator navigator, String path) {
        this.navigator = navigator;
        this.path = path;
    }

    @Override
    public void run() {
        DeviceInfo mDeviceInfo = new PrinterManager(this.navigator.activity).getCurrentPrinter();
        Uri uri;
        if (this.path != null) {
            uri = Uri.parse(String.format("https://%s/", mDeviceInfo.getIpAddress()) + this.path);
        } else {
            uri = Uri.parse(String.format("https://%s/index.html", mDeviceInfo.getIpAddress()));
        }
        String message = "RemoteUI URI in Browser = " + uri;
        try {
            this.navigator.activity.launchIntentWithOptions(new Intent("android.intent.action.VIEW", uri), new ItemFlags(), "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            // The navigator's activity must be a FragmentActivity, because the dialog is shown
            // through its support fragment manager.
            new ToolbarActivity.WebBrowserNotFoundDialogFragment().show(((FragmentActivity) navigator.activity).getSupportFragmentManager(), "dialog");
        }
    }
}
