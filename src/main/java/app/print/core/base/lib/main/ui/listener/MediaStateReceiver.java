/*
 * Keeps the image-select screen it was built with. For the two storage actions it asks that screen
 * to reload, and it ignores every other action it receives.
 */
package app.print.core.base.lib.main.ui.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ImageSelectActivity;

/**
 * Reloads the image grid when the media scanner finishes or a storage volume is unmounted.
 */
public class MediaStateReceiver extends BroadcastReceiver {
    public final ImageSelectActivity activity;

    public MediaStateReceiver(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only these two actions trigger a reload, so registering the receiver for other actions
        // has no effect.
        if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)
                || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            // Runs on the thread that onReceive is delivered on, which is the main thread for a
            // receiver registered on a context without a handler.
            activity.loadImages();
        }
    }
}
