/*
 * Adds two-finger pinch zoom on top of GalleryGestureHandler, with gestureMode 3 while pinching
 * and 4 from the first finger lift until the final up. A second finger down records the finger
 * spacing and pan centre. Each move then sets the view's fitScale to the ratio of current to
 * starting spacing, within scale bounds of 1 and 4, and refreshes the display rectangle. The final
 * up multiplies zoomLevel by fitScale, resizes the rectangle to the fit size at scale 1, and can
 * start a ViewerScrollHandler. All other modes are handled by the base class.
 */
package app.print.image;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.Gallery;

import app.ui.listener.ViewerScrollHandler;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity.GalleryPane.ZoomableImageView;

public class PinchZoomHandler extends GalleryGestureHandler {

    public float lastSpacing;
    /**
     * Finger spacing when the pinch started. -1 means no usable start, so moves do not zoom.
     */
    public float pinchStartSpacing;
    /**
     * Result of computePan at pinch start. When false, moves do not zoom and the release applies
     * no scale.
     */
    public boolean pinchActive;

    public PinchZoomHandler() {
        this.gestureMode = 0;
        this.lastSpacing = -1;
        this.pinchStartSpacing = -1;
        this.pinchActive = false;
    }

    @Override
    public boolean onTouch(Gallery gallery, MotionEvent event, int action, int position, int count)
    {
        ZoomableImageView imageView = (ZoomableImageView) gallery.getSelectedView();

        // A second finger switches to pinch mode unless a pinch is already finishing in mode 4.
        if (gestureMode != 4 && action == MotionEvent.ACTION_POINTER_DOWN) {
            // Second finger down - pinch
            gestureMode = 3;

            // Force a redraw
            int pos = gallery.getSelectedItemPosition();
            gallery.setSelection(pos);
        }

        if (gestureMode != 3 && gestureMode != 4) {
            return super.onTouch(gallery, event, action, position, count);
        }

        if (imageView == null) {
            return false;
        }

        float currentZoom = imageView.get_Scale();

        // Wait for current zoom to stop
        if (imageView.isZooming()) {
            // Discards the pinch start while a zoom animation runs, so moves cannot zoom until a
            // new second finger sets it again.
            pinchStartSpacing = -1;
            return true;
        }


        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
                // Once any finger lifts, mode 4 ignores further moves until ACTION_UP applies the
                // result.
                gestureMode = 4;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (gestureMode != 4) {
                    try {
                        // The midpoint of the first two pointers is the pan centre passed to
                        // computePan.
                        int midX = (int) ((event.getX(0) + event.getX(1)) / 2.0f);
                        int midY = (int) ((event.getY(0) + event.getY(1)) / 2.0f);
                        pinchActive = imageView.computePan(midX, midY);

                        pinchStartSpacing = getSpacing(event);
                        // Under 5 pixels apart, the start spacing is left at -1, so moves will not
                        // zoom.
                        if (pinchStartSpacing < 5) {
                            pinchStartSpacing = -1;
                        }
                    } catch (Exception e) {
                        e.toString();
                        pinchStartSpacing = -1;
                        pinchActive = false;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (gestureMode == 4 || !pinchActive) {
                    return true;
                }
                if ( gestureMode == 3) {
                    // On Move
                    if (pinchStartSpacing > 0) {
                        try {
                            lastSpacing = getSpacing(event);
                        } catch (Exception e) {
                            e.toString();
                            return true;
                        }

                        if (lastSpacing != pinchStartSpacing) {
                            if (pinchStartSpacing > lastSpacing) {
                                // Zoom Out
                                if (currentZoom == 1 && lastSpacing / pinchStartSpacing <= imageView.fitScale) {
                                    return true;
                                }

                                float newSpacing = lastSpacing / pinchStartSpacing;
                                if (imageView.bitmap == null || imageView.displayRect == null) {
                                    return true;
                                }

                                // Zooming out applies only ratios strictly between 0 and 1, and
                                // only while the bitmap is not loading.
                                if (imageView.loading || newSpacing <= 0 || newSpacing >= 1) {
                                    return true;
                                }

                                if (imageView.get_Scale() - 0.0001f <= 1 && newSpacing <= imageView.fitScale) {
                                    return true;
                                }

                                // The ratio becomes the live fitScale. zoomLevel changes only on
                                // release.
                                imageView.fitScale = newSpacing;

                                if (imageView.get_Scale() < 1) {
                                    // If the scale drops below 1, fitScale becomes 1/zoomLevel.
                                    // For example, it becomes 0.5 when zoomLevel is 2.
                                    imageView.fitScale = 1 / imageView.zoomLevel;
                                }

                                imageView.updateDisplayRect();

                            } else {
                                // Zoom In;
                                float newSpacing = lastSpacing / pinchStartSpacing;

                                if (imageView.bitmap == null || imageView.loading) {
                                    return true;
                                }

                                // Zooming in applies only ratios above 1 and only while the scale
                                // is under 4. For example, a spacing that grows from 100 to 300
                                // gives 3.
                                if (newSpacing <= 1 || imageView.get_Scale() + 0.0001f >= 4) {
                                    return true;
                                }

                                imageView.fitScale = newSpacing;

                                if (imageView.get_Scale() > 4) {
                                    // Above 4, fitScale becomes 4/zoomLevel. For example, it
                                    // becomes 2 when zoomLevel is 2.
                                    imageView.fitScale = 4 / imageView.zoomLevel;
                                }

                                imageView.updateDisplayRect();

                            }
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:

                gestureMode = 0;

                // If Scale has changed then apply it
                if (pinchActive && imageView.bitmap != null && !imageView.loading) {
                    // Release makes the pinch permanent. zoomLevel absorbs fitScale, so 2 × 0.5
                    // gives 1, and fitScale returns to 1.
                    imageView.zoomLevel *= imageView.fitScale;
                    imageView.fitScale = 1;

                    // At scale 1 the rectangle keeps its top-left corner but takes the size from
                    // computeFitRect, and the controls get state 2. Otherwise the controls get
                    // state 3.
                    if (imageView.get_Scale() - 0.0001f <= 1) {
                        if(imageView.pane.controls != null){
                            imageView.pane.controls.updateState(2);
                        }
                        Rect fitRect = imageView.computeFitRect();
                        if ( fitRect == null || imageView.displayRect == null) {
                            imageView.displayRect = null;
                            pinchStartSpacing = -1;
                            return false;
                        }

                        imageView.displayRect = new Rect(imageView.displayRect.left,
                                imageView.displayRect.top,
                                imageView.displayRect.left + fitRect.width(),
                                imageView.displayRect.top + fitRect.height());

                        imageView.updateRects();
                        // Draw the scaled bitmap
                        imageView.drawFrame();
                    }else{
                        if(imageView.pane.controls != null){
                            imageView.pane.controls.updateState(3);
                        }
                    }
                    
                    // When no zoom animation runs, the offset from computeOffset is stored in
                    // pendingOffset. If that offset is non-zero, any running animation is stopped
                    // and a new ViewerScrollHandler is started with message 1.
                    if(!imageView.isZooming()){
                        final ZoomableImageView.Offset offset = imageView.computeOffset();
                        imageView.pendingOffset = offset;
                        
                        if (offset != null ){
                            if(offset.offsetX != 0 || offset.offsetY != 0){
                            imageView.stopZoomAnimation();
                            imageView.zoomHandler = new ViewerScrollHandler(imageView);
                            imageView.zoomAnimRunning = true;
                            imageView.zoomHandler.sendEmptyMessage(1);
                            }
                            
                        }
                    }
                }
                // The up ends the pinch, and returning false leaves the event unconsumed.
                pinchStartSpacing = -1;
                return false;
            default:
                return true;
        }
    }

    /**
     * Distance between the first two pointers. For example, (0,0) and (30,40) give 50. Callers
     * catch the exception raised when a second pointer is missing.
     */
    public final float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean dispatchTouch(Gallery gallery, MotionEvent event, int position, int count) {
        // Masking removes the pointer index bits, so a second finger down compares equal to
        // ACTION_POINTER_DOWN.
        return onTouch(gallery, event, event.getAction() & MotionEvent.ACTION_MASK, position, count);
    }
}
