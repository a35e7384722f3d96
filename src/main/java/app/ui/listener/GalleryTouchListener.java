/*
 * Touch handler that forwards gallery touches, together with the selected index and the URI count,
 * to previewLoader when it is set and to pageSettings otherwise. The value returned decides
 * whether the event is consumed.
 */
package app.ui.listener;

import android.view.MotionEvent;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;

public class GalleryTouchListener implements View.OnTouchListener {
    public final ViewerActivity.GalleryPane holder;

    public GalleryTouchListener(ViewerActivity.GalleryPane holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (holder.previewLoader != null) {
            return holder.previewLoader.dispatchTouch(holder.gallery,
                    event,
                    holder.selectedIndex,
                    holder.uris.size());
        } else {
            return holder.pageSettings.dispatchTouch(
                    holder.gallery,
                    event,
                    holder.selectedIndex,
                    holder.uris.size());
        }
    }
}
