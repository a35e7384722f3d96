/*
 * Click handler that passes its AboutActivity to the activity's static showCertificateConfirmation
 * on each click, whatever view was clicked.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AboutActivity;

public class AboutActionClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutActionClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AboutActivity.showCertificateConfirmation(activity);
    }
}
