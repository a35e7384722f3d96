/*
 * Turns single-finger touches on the Gallery's selected zoomable image into panning of the zoomed
 * image, double-tap zoom and page-turn detection at the image edges. onTouch first drops events
 * that cannot apply and records the press point. On each move it shifts a copy of the display
 * rectangle, which handleDrag took at press time, clamps it to the view and sets edge flags on the
 * view. Those flags, together with a count of finished drags against an edge, decide when
 * animateZoom is called. Subclasses supply dispatchTouch to feed raw events in, and the press
 * point and timers persist across calls.
 */
package app.print.image;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.Gallery;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity.GalleryPane.ZoomableImageView;

/**
 * Base class for the handling of gestures in the Gallery.
 */
public abstract class GalleryGestureHandler {

    /**
     * Reset to 0 when a finger lifts. Subclasses use other values to mark multi-finger modes.
     */
    public int gestureMode;
    public long pressStartTime = 0;
    /**
     * Counts finished drags that ended pushing against a page edge. Once it is at least 1, the
     * next move that hits such an edge calls animateZoom and resets it.
     */
    public int pageTurnCount = 0;
    /**
     * Time of the last press, used for double-tap detection. 0 means no tap is pending.
     */
    public double lastTapTime = 0;
    public boolean dragging;

    public GalleryGestureHandler() {
        pressStartTime = 0;
        pageTurnCount = 0;
        lastTapTime = 0;
        dragging = false;
        // -1 means no press point is recorded, so moves are ignored until a down sets it.
        downY = -1;
        downX = -1;
    }

    public boolean onTouch(Gallery gallery, MotionEvent event, int action, int position, int count)
    {
        // null gallery/event - no action
        if (gallery == null || event == null) {
            return false;
        }

        // Negative Gallery Selected Item or count = 0 - no action
        if (position < 0 || count <= 0) {
            return false;
        }

        ZoomableImageView imageView = (ZoomableImageView) gallery.getSelectedView();

        // null imageView - no action
        if (imageView == null) {
            return false;
        }

        // Don't do any touch handling if currently zooming
        if (imageView.isZooming()) {
            // Clearing the press point makes the rest of this gesture's moves do nothing until a
            // new down arrives.
            downY = downX = -1;
            return true;
        }

        // Get Mouse X/Y
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Do nothing while the zoom controls are hidden
        if (imageView.pane.controls == null ? false : imageView.pane.controls.hidden) {
            return false;
        }

        // Do nothing if the image is not zoomed
        if (imageView.get_Scale() == 1) {
            return false;
        }

        // Moves within 5 pixels of the press point on both axes are swallowed. For example, a down
        // at (100,100) followed by a move to (104,97) is consumed without panning.
        if (downX >= 0 && downY >= 0 && Math.abs(x - downX) <= 5 && Math.abs(y - downY) <= 5){
            if(action == MotionEvent.ACTION_MOVE){
                return true;
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressStartTime = 0;
                downX = x;
                downY = y;
                handleDrag(imageView, x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                // Without a recorded press the move has no anchor and is dropped.
                if ( downX < 0 ) {
                    break;
                }

                if ( downY < 0 ) {
                    break;
                }

                // reset lastTapTime if a move is seen after the tap
                lastTapTime = 0;

                // Process drag
                if(!dragging) {
                    handleDrag(imageView, x, y);
                }
                synchronized(imageView) {
                    // edge flags: 1 right, 2 left, 4 top, 8 bottom
                    imageView.flags  = 0;

                    // Get new scroll position
                    if (imageView.zoomLevel != 1 && imageView.bitmap != null && imageView.lastRect != null  && imageView.scrollX >= 0 && imageView.scrollY >= 0) {
                        // Offsets are measured from the press anchor against lastRect, so each
                        // move places the image directly instead of adding up increments.
                        // handleDrag leaves the anchor at -1 when the view was not ready, which
                        // skips this block.
                        int toScrollX = x - imageView.scrollX;
                        int toScrollY = y - imageView.scrollY;

                        int finalX = 0;
                        int finalY = 0;

                        // On an axis where the image is smaller than the view, the image stays put
                        // and the drag direction only sets an edge flag. For example, a positive
                        // offset sets flag 2.
                        if (imageView.lastRect.width() < imageView.viewWidth) {
                            // Do not scroll is image smaller than view
                            if (toScrollX > 0)
                                imageView.flags |= 2;
                            else if (toScrollX < 0)
                                imageView.flags |= 1;
                        }
                        else
                            finalX = toScrollX;

                        if (imageView.lastRect.height() < imageView.viewHeight) {
                            // Do not scroll is image smaller than view
                            if (toScrollY > 0)
                                imageView.flags |= 4;
                            else if (toScrollY < 0)
                                imageView.flags |= 8;
                        }
                        else
                            finalY = toScrollY;

                        // Edge checking
                        if (finalX != 0) {
                            // Clamps so no gap opens on the left. For example, with left at -50
                            // and an offset of 80 the left would land at 30, so the offset becomes
                            // 50, putting left at 0 and setting flag 2.
                            if ( (imageView.lastRect.left + finalX) > 0 ) {
                                finalX = -1 * imageView.lastRect.left;
                                imageView.flags |= 2;
                            }

                            // If right plus the offset falls short of the view width, the offset
                            // is set so right lands exactly on the width, and flag 1 is set.
                            if ( (imageView.lastRect.right + finalX) < imageView.viewWidth) {
                                finalX = imageView.viewWidth - imageView.lastRect.right;
                                imageView.flags |= 1;
                            }

                        }

                        if (finalY != 0) {
                            if ( (imageView.lastRect.top + finalY) > 0 ) {
                                finalY = -1 * imageView.lastRect.top;
                                imageView.flags |= 4;
                            }

                            if ( (imageView.lastRect.bottom + finalY) < imageView.viewHeight) {
                                finalY = imageView.viewHeight - imageView.lastRect.bottom;
                                imageView.flags |= 8;
                            }
                        }

                        // A new Rect is built so that lastRect stays the press-time reference for
                        // the next move.
                        imageView.displayRect = new Rect (
                                imageView.lastRect.left + finalX,
                                imageView.lastRect.top + finalY,
                                imageView.lastRect.right + finalX,
                                imageView.lastRect.bottom + finalY);

                        imageView.updateRects();
                        imageView.drawFrame();
                    }
                }

                // A page turn is a candidate when the image presses the left edge and a previous
                // page exists, or the right edge and a next page exists.
                boolean flipLeft = (position != 0) && imageView.hasFlag(2);
                boolean flipRight = (position != (count-1)) && imageView.hasFlag(1);

                if ( flipLeft || flipRight ) {
                    if(pressStartTime == 0) {
                        pressStartTime = System.currentTimeMillis();
                    }
                    // A previous drag already ended against an edge, so pushing into it again
                    // calls animateZoom and restarts the count.
                    if(pageTurnCount >= 1){
                        imageView.animateZoom();
                        pressStartTime = 0;
                        pageTurnCount = 0;
                        return true;
                    }
                } else {
                    pressStartTime = 0;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A drag that ends having moved toward a flagged edge counts toward a page turn;
                // any other release resets the count. For example, a down at 300 and an up at 200
                // on a non-last page with flag 1 set raises the count.
                if(position != (count-1) && (downX-x)> 0 && imageView.hasFlag(1) ){
                    pageTurnCount++;
                }else if ( position != 0 && (x - downX)> 0 && imageView.hasFlag(2)){
                    pageTurnCount++;
                }else{
                    pageTurnCount = 0;
                }
                dragging = false;
                pressStartTime = 0;
                gestureMode = 0;
                downY = downX = -1;
                break;
        }
        return true;
    }

    public abstract boolean dispatchTouch(Gallery gallery, MotionEvent event, int position, int count);

    /**
     * Handle Drag.
     */
    public final void handleDrag(ZoomableImageView view, int x, int y)
    {
        dragging = true;

        synchronized(view) {
            // The anchor is invalidated first and is set again only when the bitmap and all
            // rectangles exist and nothing is loading.
            view.scrollY = -1;
            view.scrollX = -1;
            if ( view.bitmap != null &&
                    view.dstRect != null &&
                    view.srcRect != null &&
                    view.displayRect != null &&
                    !view.loading ) {


                view.scrollX = x;
                view.scrollY = y;

                view.lastRect =  new Rect (view.displayRect.left,
                        view.displayRect.top,
                        view.displayRect.right,
                        view.displayRect.bottom);
            }
        }

        // Handle double tap
        if(lastTapTime == 0){
            lastTapTime = System.currentTimeMillis();
        }else{
            // A second press within 400 ms calls animateZoom and clears the timer. A later press
            // restarts the window instead.
            if((System.currentTimeMillis() - lastTapTime <= 400)){
                view.animateZoom();
                lastTapTime = 0;
            }else{
                lastTapTime = System.currentTimeMillis();
            }
        }

    }

    // down coordinate
    public int downX;
    public int downY;

}
