/*
 * Done handler for image editing that saves the current page, marks it completed and then closes
 * the editor.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ImageEditActivity;

public class ImageEditDoneClickListener implements View.OnClickListener {
    public final ImageEditActivity activity;

    public ImageEditDoneClickListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ImageEditActivity.requestSaveCurrentPage(activity);
        // The entry at currentPosition is marked after the save request and before finish.
        activity.imageDataList.get(activity.currentPosition).completed = true;

        // finish activity.
        activity.finish();
    }
}
