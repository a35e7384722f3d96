package app.ui.listener;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity.GalleryPane.ZoomableImageView;

/**
 * Moves the display rect in timed steps: message 1 repeats up to 12 times, then message 2
 * finishes.
 */
public class ViewerScrollHandler extends Handler {
    public final ZoomableImageView scroller;
    public int step;

    public ViewerScrollHandler(ZoomableImageView ctx) {
        super();
        step = 0;
        scroller = ctx;
    }

    // Message 1 moves the view one step (up to 12 steps), message 2 applies the remaining offset.
    @Override
    public void dispatchMessage(Message msg) {
        // Every message, including unknown ones, is ignored unless an animation is running and a
        // display rect exists.
        if (scroller.zoomAnimRunning && scroller.displayRect != null) {
            if (scroller.pendingOffset == null) {
                // A missing offset stops the chain, because no further message is queued.
                return;
            }
            switch (msg.what) {
                case 1:
                    // The total move is 12 × cols plus remainderX. For example, cols 5 and
                    // remainderX 3 move the rect 63 px.
                    if (step >= 12) {
                        scroller.zoomHandler.sendEmptyMessageDelayed(2, 1L);
                        return;
                    }
                    ZoomableImageView s1 = scroller;
                    Rect r1 = s1.displayRect;
                    ZoomableImageView.Offset o1 = s1.pendingOffset;
                    int x1 = o1.cols;
                    int y1 = o1.rows;
                    s1.displayRect = new Rect(r1.left + x1, r1.top + y1,
                                              r1.right + x1, r1.bottom + y1);
                    scroller.updateRects();
                    scroller.drawFrame();
                    // Each step queues the next one 1 ms later on zoomHandler.
                    scroller.zoomHandler.sendEmptyMessageDelayed(1, 1L);
                    step += 1;
                    return;
                case 2:
                    ZoomableImageView s2 = scroller;
                    Rect r2 = s2.displayRect;
                    ZoomableImageView.Offset o2 = s2.pendingOffset;
                    int x2 = o2.remainderX;
                    int y2 = o2.remainderY;
                    s2.displayRect = new Rect(r2.left + x2, r2.top + y2,
                                              r2.right + x2, r2.bottom + y2);
                    scroller.updateRects();
                    scroller.drawFrame();
                    // Clearing the flag ends the sequence, so the check above drops any later
                    // message.
                    scroller.zoomAnimRunning = false;
                    return;
                default:
                    super.dispatchMessage(msg);
                    return;
            }
        }
    }
}
