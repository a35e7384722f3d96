package app.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AlmActivity;

public class FirstTimeClickListener implements View.OnClickListener {
    public final AlmActivity activity;
    public final SettingsStore settings;

    public FirstTimeClickListener(AlmActivity activity, SettingsStore settings) {
        this.activity = activity;
        this.settings = settings;
    }

    /**
     * Yes on the first-time survey screen, counterpart of SurveyDeclineClickListener: stores
     * agreement, resumes analytics, counts this launch day, logs the event, then returns RESULT_OK
     * and finishes.
     */
    @Override
    public void onClick(View view) {
        settings.setUsageSurveyAgreement(true);
        ((MyApplication) activity.getApplication()).setSuspended(false);
        activity.mDayTracker.trackLaunchDay();
        AnalyticsTracker.trackEvent("FirstTimeSurveyAgree");
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }
}
