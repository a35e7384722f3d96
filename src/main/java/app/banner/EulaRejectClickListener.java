/*
 * Click handler for rejecting the EULA. It reports RESULT_CANCELED to the caller and closes the
 * activity.
 */
package app.banner;

import android.app.Activity;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public class EulaRejectClickListener implements View.OnClickListener {

    public final EulaActivity activity;

    public EulaRejectClickListener(EulaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Set before finish() so the result reaches the caller.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
