/*
 * Click handler that forwards each tap to AboutActivity.showCloudEulaDialog, passing the activity
 * and the option value fixed when the listener was constructed.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AboutActivity;

public class AboutOptionClickListener implements View.OnClickListener
{
    public final AboutActivity activity;
    public final int option;

    public AboutOptionClickListener(AboutActivity activity, int option) {
        this.activity = activity;
        this.option = option;
    }

    @Override
    public void onClick(View view) {
        AboutActivity.showCloudEulaDialog(this.activity, this.option);
    }
}
