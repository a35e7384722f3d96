/*
 * Click listener for declining the usage survey on AlmActivity, the counterpart of
 * ExtendedSurveyAgreeListener. It writes the opposite agreement and suspended values to the same
 * settings object and application.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.notice.SettingsStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.AlmSendIntentService;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AlmActivity;

public class SurveyDeclineClickListener implements View.OnClickListener {
    public final SettingsStore settings;
    public final AlmActivity activity;

    public SurveyDeclineClickListener(AlmActivity activity, SettingsStore settings) {
        this.activity = activity;
        this.settings = settings;
    }

    /**
     * Stores refusal, stops any usage-log upload and suspends the application. It then returns
     * RESULT_CANCELED and finishes.
     */
    @Override
    public void onClick(View view) {
        settings.setUsageSurveyAgreement(false);
        AlmSendIntentService.executeSendTask();
        ((MyApplication) activity.getApplication()).setSuspended(true);
        // An empty Intent is attached, so the caller receives RESULT_CANCELED with a non-null data
        // intent.
        activity.setResult(Activity.RESULT_CANCELED, new Intent());
        activity.finish();
    }
}
