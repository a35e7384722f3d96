/*
 * Dialog button handler that calls IJCopyActivity.resetCopyState on its activity for whichever
 * button it is attached to, ignoring the button index.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public class IJCopyCancelListener implements DialogInterface.OnClickListener
{
    public final IJCopyActivity activity;

    public IJCopyCancelListener(IJCopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        IJCopyActivity.resetCopyState(this.activity);
    }
}
