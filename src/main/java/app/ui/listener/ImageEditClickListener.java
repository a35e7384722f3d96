/*
 * Click handler that calls the held ImageEditActivity's onTrimmingRemoved on every click, whatever
 * view was pressed.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ImageEditActivity;

public class ImageEditClickListener implements View.OnClickListener {
    public final ImageEditActivity activity;

    public ImageEditClickListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onTrimmingRemoved();
    }
}
