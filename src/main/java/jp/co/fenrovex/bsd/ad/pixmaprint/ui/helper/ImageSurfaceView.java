/*
 * Draws a bitmap, placed by a caller-supplied matrix, onto a translucent surface filled with the
 * padding color. When trimming is enabled, it also darkens everything outside a centered crop
 * frame and draws a rounded border around that frame. updateFrameRect derives the frame from the
 * view size, padding and aspect ratio; setAspectRatio, surfaceCreated and the static refreshFrame
 * recompute it. drawFrame renders only while the view is visible and both bitmap and matrix are
 * set. With trimming on it reads frameRect, so the frame must be computed before drawing.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.print.image.LayoutChangeListener;

public class ImageSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Used when the overlay color attribute is absent: gray at half alpha, so the image stays
     * visible under the darkened area.
     */
    public static final int DEFAULT_OVERLAY_COLOR = Color.argb(128, 128, 128, 128); // Semi-transparent gray

    // View of image (must give matrix)
    public Bitmap bitmap = null;
    public Matrix matrix = null;
    public boolean surfaceReady = false;
    public boolean trimmingEnabled = false;
    public Integer paddingColor = null;
    public float padding = 0;

    public float cornerRadius = 0;
    public Paint overlayPaint = null;
    public Paint framePaint = null;

    // Assigned aspect (width / height)
    public float aspectRatio = 0;

    // Calculated frame size
    public RectF frameRect = null;

    public ImageSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by position in the ImageSurfaceView styleable: 0 padding color, 1
        // overlay, 2 frame color, 3 corner radius, 4 padding.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageSurfaceView, 0, 0);

        int overlayColor = a.getColor(1, DEFAULT_OVERLAY_COLOR);
        int frameColor = a.getColor(2, Color.WHITE);
        cornerRadius = a.getDimension(3, 10);
        if (paddingColor == null)
            paddingColor = a.getColor(0, 0);
        padding = a.getDimension(4, 10);

        a.recycle();

        overlayPaint = new Paint();
        overlayPaint.setColor(overlayColor);
        framePaint = new Paint();
        framePaint.setColor(frameColor);
        framePaint.setAntiAlias(true);

        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);

        // Listen to layout changes
        addOnLayoutChangeListener(new LayoutChangeListener(this));
    }

    public static void refreshFrame(ImageSurfaceView v)
    {
        v.updateFrameRect();
    }

    public final void updateFrameRect()
    {
        // A view not yet laid out has no frame; frameRect stays null until a later call sees a
        // real size.
        if (getWidth() == 0 || getHeight() == 0)
        {
            this.frameRect = null;
        }
        else
        {
            float croppedW = getWidth() - padding * 2;
            float croppedH = getHeight() - padding * 2;
            float aspectScreen = croppedW / croppedH;
            // The frame fills the padded area along one axis. For a 1000x600 view, padding 10 and
            // aspect 1.5: the area is 980x580, its aspect is about 1.69, which is at least 1.5, so
            // width = (int)(580*1.5) = 870.
            if (aspectScreen >= aspectRatio)
            {
                croppedW = (int)(croppedH * aspectRatio);
            }
            else
            {
                croppedH = (int)(croppedW / aspectRatio);
            }

            // Centers the frame in the padded area; for the example, left = 10 + (980-870)/2 = 65
            // and top = 10, giving (65, 10, 935, 590).
            float left = padding + (getWidth() - padding * 2 - croppedW) / 2;
            float top = padding + (getHeight() - padding * 2 - croppedH) / 2;
            this.frameRect = new RectF(left, top, left + croppedW, top + croppedH);
        }
    }

    // Orientation: 1 => landscape, 0 => portrait
    public boolean rotateToOrientation(int orientation)
    {
        // Inverts the ratio only when it does not already match the requested orientation. For
        // example, 0.75 asked for landscape becomes about 1.333 and returns true. A ratio of
        // exactly 1 is inverted (to 1) for either orientation.
        if (orientation == 1 && aspectRatio <= 1.0f)
        {
            setAspectRatio(1 / aspectRatio);
            return true;
        }
        else if (orientation == 0 && aspectRatio >= 1.0f)
        {
            setAspectRatio(1 / aspectRatio);
            return true;
        }
        else
        {
            return false;
        }

    }

    public void drawFrame()
    {
        if (getVisibility() != View.VISIBLE)
            return;

        if (bitmap != null && matrix != null)
        {
            // lockCanvas can return null when the surface is unavailable; the frame is then
            // skipped and nothing needs unlocking.
            Canvas canvas = getHolder().lockCanvas();
            if (canvas == null)
                return;
            // Canvas start as empty - fill background with padding color
            canvas.drawColor(paddingColor, PorterDuff.Mode.SRC);
            canvas.drawBitmap(bitmap, matrix, new Paint());
            if (trimmingEnabled) {

                // Create blackout area (overlay) on top of Canvas (actual image)
                Path overlayPath = new Path();
                // The outer rectangle is added clockwise and the frame counter-clockwise, so under
                // the default non-zero fill the frame becomes a hole and only the surround is
                // darkened.
                overlayPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                overlayPath.addRect(frameRect, Path.Direction.CCW);
                canvas.drawPath(overlayPath, overlayPaint);

                // This rectangle is the frame grown by cornerRadius on every side, so cornerRadius
                // sets both the border width and the rounding of its outer corners.
                RectF smallerRect = new RectF(frameRect.left - cornerRadius, frameRect.top - cornerRadius,
                        frameRect.right + cornerRadius, frameRect.bottom + cornerRadius);

                // Create frame
                Path framePath = new Path();
                // Rounded outer rectangle clockwise minus the frame counter-clockwise leaves a
                // ring of width cornerRadius around the frame.
                framePath.addRoundRect(smallerRect, cornerRadius, cornerRadius, Path.Direction.CW);
                framePath.addRect(frameRect, Path.Direction.CCW);
                canvas.drawPath(framePath, framePaint);
            }
            getHolder().unlockCanvasAndPost(canvas);
        }

    }

    public float getAspectRatio() { return aspectRatio; }

    public RectF getFrameRect() { return frameRect; }

    public int getOrientation() {
        // Same convention as rotateToOrientation: 1 for width at least height, 0 otherwise.
        return (aspectRatio >= 1.0f)? 1 : 0;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        return superState;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;

        // Without a live surface the new ratio is only stored; surfaceCreated recomputes the frame
        // later.
        if (isShown() && surfaceReady)
        {
            updateFrameRect();
            drawFrame();
        }
    }

    public void setPaddingColor(int paddingColor) {
        this.paddingColor = paddingColor;
        drawFrame();
    }

    public void setTrimmingEnabled(boolean enabled)
    {
        // The surface is redrawn only when the flag actually changes.
        boolean needUpdate = trimmingEnabled != enabled;

        trimmingEnabled = enabled;
        if (needUpdate)
            drawFrame();
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Computes the frame but does not draw; the first drawing comes from surfaceChanged, which
        // follows creation.
        surfaceReady = true;
        updateFrameRect();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
