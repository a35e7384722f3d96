package app.base.lib.print.core.main.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.menu.CallbackSource;

/**
 * Receives ACTION_PACKAGE_ADDED / ACTION_PACKAGE_REPLACED (registered by the filter screen while
 * the store page for the camera app is open) and hands the package name to the callback.
 */
public class PackageReceiver extends BroadcastReceiver implements CallbackSource {

    public final CallbackSource.Callback callback;

    public PackageReceiver(CallbackSource.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = (intent != null) ? intent.getData() : null;
        if (callback != null) {
            callback.onPackageChanged((data != null) ? data.getSchemeSpecificPart() : null);
        }
    }
}
