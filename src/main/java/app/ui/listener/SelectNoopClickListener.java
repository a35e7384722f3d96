/*
 * Dialog button handler that does nothing, so pressing the button has no effect beyond the
 * dialog's own handling; the activity argument is ignored.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public class SelectNoopClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) { }

    public SelectNoopClickListener(SelectActivity activity) { }
}
