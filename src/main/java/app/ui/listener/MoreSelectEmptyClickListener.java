/*
 * Dialog click listener whose click does nothing; the constructor takes the activity but keeps no
 * reference to it.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.MoreSelectActivity;

public class MoreSelectEmptyClickListener implements DialogInterface.OnClickListener {
    public MoreSelectEmptyClickListener(MoreSelectActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
