/*
 * Click handler that starts a copy by passing its IJCopyActivity to the static
 * startCopyFromActivity, whichever view was clicked.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public class CopyClickListener implements View.OnClickListener {
    public final IJCopyActivity activity;

    public CopyClickListener(IJCopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IJCopyActivity.startCopyFromActivity(activity);
    }
}
