/*
 * Click handler that restarts ALM from the About screen. It opens AlmActivity with a copy of the
 * current intent's parameters and the RESEARCH_SETAGAIN UI mode.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AboutActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AlmActivity;

public class AboutAlmClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutAlmClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = activity.copyIntentParams(
                activity.getIntent());
        // Only the destination changes, so the extras copied from the current intent are kept.
        intent.setClass(activity, AlmActivity.class);
        intent.putExtra("params.ALM_UI_MODE", AlmActivity.UiMode.RESEARCH_SETAGAIN);
        activity.startActivity(intent);
    }
}
