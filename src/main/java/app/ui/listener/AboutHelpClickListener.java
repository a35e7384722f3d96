/*
 * Click handler that asks the owning AboutActivity to show its managed dialog with id 1 each time
 * the attached view is tapped.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AboutActivity;

public class AboutHelpClickListener implements View.OnClickListener
{
    public final AboutActivity activity;

    public AboutHelpClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showDialog(1);
    }
}
