/*
 * Opens the current printer's web page over plain HTTP in an external browser, and shows a
 * "browser not found" dialog when no activity can handle the VIEW intent.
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

public class HttpBrowserLauncher implements Runnable {

    public final RemoteUiNavigator context;
    public final String path;

    public HttpBrowserLauncher(RemoteUiNavigator context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void run() {
        Uri uri;
        DeviceInfo mDeviceInfo = new PrinterManager(this.context.activity).getCurrentPrinter();
        if (this.path != null) {
            uri = Uri.parse(String.format("http://%s/", mDeviceInfo.getIpAddress()) + this.path);
        } else {
            uri = Uri.parse(String.format("http://%s/index.html", mDeviceInfo.getIpAddress()));
        }
        String message = "RemoteUI URI in Browser = " + uri;
        try {
            this.context.activity.launchIntentWithOptions(new Intent("android.intent.action.VIEW", uri), new ItemFlags(), "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            // The fallback dialog needs a fragment manager, so the navigator's activity must be a
            // FragmentActivity for this cast to succeed.
            new ToolbarActivity.WebBrowserNotFoundDialogFragment().show(((FragmentActivity) this.context.activity).getSupportFragmentManager(), "dialog");
        }
    }
}
