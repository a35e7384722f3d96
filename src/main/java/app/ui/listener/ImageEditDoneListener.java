/*
 * Click handler that puts the current image's crop rectangle and orientation back to the
 * activity's saved original values, then sets the result intent and finishes.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ImageEditActivity;

public class ImageEditDoneListener implements View.OnClickListener
{
    public final ImageEditActivity activity;

    public ImageEditDoneListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.imageDataList.get(this.activity.currentPosition).cropRect = this.activity.originalCropRect;
        this.activity.imageDataList.get(this.activity.currentPosition).orientation = this.activity.originalOrientation;
        this.activity.setResultIntent();
        this.activity.finish();
    }
}
