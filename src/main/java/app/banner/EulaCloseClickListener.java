/*
 * Dialog button handler with the same effect as the clear listener. It clears the activity's
 * location dialog reference and moves on past the EULA.
 */
package app.banner;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public class EulaCloseClickListener implements DialogInterface.OnClickListener {

    public final EulaActivity activity;

    public EulaCloseClickListener(EulaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.locationDialog = null;
        activity.proceedAfterEula();
    }
}
