/*
 * Dialog button handler that drops the activity's reference to its location dialog and continues
 * with the steps after the EULA.
 */
package app.banner;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public class EulaClearClickListener implements DialogInterface.OnClickListener {

    public final EulaActivity activity;

    public EulaClearClickListener(EulaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.locationDialog = null;
        activity.proceedAfterEula();
    }
}
