/*
 * Runs a short pan animation for the zoomable image view through messages on the view's
 * zoomHandler. Each message 1 moves displayRect by the per-step offset. After 12 steps, message 2
 * adds the leftover offset and clears zoomAnimRunning. Messages are acted on only while
 * zoomAnimRunning is set and both displayRect and pendingOffset exist; otherwise every message, of
 * any kind, is dropped.
 */
package app.ui.listener;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity.GalleryPane.ZoomableImageView;

public class ViewerScrollHandler extends Handler {
    public final ZoomableImageView scroller;
    /**
     * Number of message-1 shifts applied so far; at 12, message 1 hands over to message 2.
     */
    public int step;

    public ViewerScrollHandler(ZoomableImageView imageView) {
        super();
        step = 0;
        scroller = imageView;
    }

    // Message 1 moves the view one step (up to 12 steps), message 2 applies the remaining offset.
    @Override
    public void dispatchMessage(Message msg) {
        if (scroller.zoomAnimRunning && scroller.displayRect != null) {
            if (scroller.pendingOffset == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Example: with cols 5 and rows -3, twelve steps move the rect 60 right and 36
                    // up, then message 2 adds remainderX and remainderY.
                    if (step >= 12) {
                        scroller.zoomHandler.sendEmptyMessageDelayed(2, 1L);
                        return;
                    }
                    Rect rect = scroller.displayRect;
                    ZoomableImageView.Offset offset = scroller.pendingOffset;
                    int stepX = offset.cols;
                    int stepY = offset.rows;
                    scroller.displayRect = new Rect(rect.left + stepX, rect.top + stepY,
                                              rect.right + stepX, rect.bottom + stepY);
                    scroller.updateRects();
                    scroller.drawFrame();
                    // Each step schedules the next 1 ms later, so the steps chain through the
                    // queue instead of running in a loop.
                    scroller.zoomHandler.sendEmptyMessageDelayed(1, 1L);
                    step += 1;
                    return;
                case 2:
                    Rect finalRect = scroller.displayRect;
                    ZoomableImageView.Offset finalOffset = scroller.pendingOffset;
                    int remainderX = finalOffset.remainderX;
                    int remainderY = finalOffset.remainderY;
                    scroller.displayRect = new Rect(finalRect.left + remainderX, finalRect.top + remainderY,
                                              finalRect.right + remainderX, finalRect.bottom + remainderY);
                    scroller.updateRects();
                    scroller.drawFrame();
                    // With the flag cleared, later messages fail the outer check and are ignored.
                    scroller.zoomAnimRunning = false;
                    return;
                default:
                    super.dispatchMessage(msg);
                    return;
            }
        }
    }
}
