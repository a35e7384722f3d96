/*
 * Tap handler for the gallery. Only when the selected image is at exactly scale 1.0 does it tell
 * the controls to update with state 1, and it skips taps that come within one second of the last
 * handled tap.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;

public class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    public long lastClickTime;

    public final ViewerActivity.GalleryPane holder;

    public GalleryItemClickListener(ViewerActivity.GalleryPane holder) {
        this.holder = holder;
        lastClickTime = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (holder.gallery != null) {
            ViewerActivity.GalleryPane.ZoomableImageView imageView = (ViewerActivity.GalleryPane.ZoomableImageView) holder.gallery
                    .getSelectedView();
            if (imageView.get_Scale() == 1.0F) {
                // check for double tap
                if (lastClickTime != 0) {
                    // Ignored taps do not refresh lastClickTime. With a tap handled at 5000 ms,
                    // later taps at 5600 and 6100 give 600 (skipped) and 1100 (handled).
                    if (System.currentTimeMillis() - lastClickTime < 1000) {
                        // ignore repeated taps within one second
                        return;
                    }
                }
                if (holder.controls != null) {
                    holder.controls.updateState(1);
                }

                lastClickTime = System.currentTimeMillis();
            }
        }

    }
}
