/*
 * On click, records agreement to the usage survey and clears the application's suspended flag. It
 * then tracks an ExtendedSurveyAgree event and shows dialog 0. SurveyDeclineClickListener sets
 * both values the opposite way.
 */
package app.ui.listener;

import android.view.View;

import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AlmActivity;

public class ExtendedSurveyAgreeListener implements View.OnClickListener {
    public final AlmActivity activity;
    public final SettingsStore settings;

    public ExtendedSurveyAgreeListener(AlmActivity activity, SettingsStore settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        settings.setUsageSurveyAgreement(true);
        ((MyApplication) activity.getApplication()).setSuspended(false);
        AnalyticsTracker.trackEvent("ExtendedSurveyAgree");
        activity.showDialog(0);
    }
}
