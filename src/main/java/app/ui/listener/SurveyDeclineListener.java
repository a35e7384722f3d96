/*
 * Click handler for declining the usage survey: it saves the refusal, marks the application as
 * suspended, sends an analytics event and shows dialog 1.
 */
package app.ui.listener;

import android.view.View;

import app.notice.SettingsStore;
import app.notice.AnalyticsTracker;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AlmActivity;

public class SurveyDeclineListener implements View.OnClickListener {
    public final AlmActivity activity;
    public final SettingsStore settings;

    public SurveyDeclineListener(AlmActivity almActivity, SettingsStore settingsStore) {
        this.activity = almActivity;
        this.settings = settingsStore;
    }

    @Override
    public void onClick(View v) {
        // The refusal is saved first, before the application flag, the event and the dialog that
        // follow.
        this.settings.setUsageSurveyAgreement(false);
        ((MyApplication) this.activity.getApplication()).setSuspended(true);
        AnalyticsTracker.sendEvent("ExtendedSurveyDoNotAgree");
        this.activity.showDialog(1);
    }
}
