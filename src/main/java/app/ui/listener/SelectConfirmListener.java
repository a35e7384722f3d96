/*
 * Dialog button handler that passes the key given at construction, the dialog and the pressed
 * button to the select activity's onConnectSetupSsidClicked.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectConfirmListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.onConnectSetupSsidClicked(key, dialog, which);
    }

    public final SelectActivity activity;
    public final String key;
    public SelectConfirmListener(SelectActivity ctx, String key) {
        super();
        this.activity = ctx;
        this.key = key;
    }
}
