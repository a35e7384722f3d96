/*
 * Shows the survey consent screen in one of three modes read from the launching intent. For the
 * two research modes, onCreate fills the title and message, inserting a portal URL formatted with
 * the OS version, and attaches yes/no click listeners picked per mode. CONFIRMSEND sets up nothing
 * beyond inflating the layout. The back key is swallowed in first-time and confirm-send modes.
 * Dialogs not supplied by the superclass become progress dialogs whose dismissal finishes the
 * activity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.notice.SettingsStore;
import app.di2.CoreComponent;
import app.di2.RepositoryComponent;
import app.print.context.PrinterHelper;
import app.launch.LaunchDayTracker;
import app.campaign.CampaignNotifier;
import app.ui.listener.ExtendedSurveyAgreeListener;
import app.ui.listener.FirstTimeClickListener;
import app.ui.listener.SurveyDeclineClickListener;
import app.ui.listener.SurveyDeclineListener;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class AlmActivity extends ToolbarActivity {

    /**
     * Chooses which branch onCreate configures and whether dispatchKeyEvent blocks the back key.
     */
    public enum UiMode {
        /** 強制表示 */
        RESEARCH_FIRSTTIME,
        /** 再設定時 */
        RESEARCH_SETAGAIN,
        /** 送信確認 */
        CONFIRMSEND,
    }

    /** URL shown in the survey message */
    private static final String CLOUDPRT_URL
            = "http://portal.example/rd.cgi?FNC=CPIS_PP&CHA=GA&OSV=%s";

    /** UIモード */
    public UiMode mMode;

    /** 共通処理 */
    public CampaignNotifier mComponent;
    public LaunchDayTracker mDayTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // If the extra is absent the mode is null and the activity finishes before inflating any
        // layout, so none of the view lookups below run.
        mMode = (UiMode) intent.getSerializableExtra("params.ALM_UI_MODE");
        if (mMode == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_alm);

        TextView textViewTitle = (TextView) findViewById(R.id.activity_alm_title);
        TextView textViewMessage = (TextView) findViewById(R.id.activity_alm_message);
        View surveyAgree = findViewById(R.id.button_alm_layout);
        LinearLayout otherAgree = (LinearLayout) findViewById(R.id.activity_alm_linear);
        TextView buttonYes = (TextView) findViewById(R.id.activity_alm_button_yes);
        TextView buttonNo  = (TextView) findViewById(R.id.activity_alm_button_no);

        SettingsStore settings = SettingsStore.getInstance();

        Application sdk = getApplication();
        this.mComponent = new RepositoryComponent(sdk).createCampaignNotifier();
        this.mDayTracker = new CoreComponent(sdk).getHomeProvider();

        switch (mMode) {
            case RESEARCH_FIRSTTIME:
            case RESEARCH_SETAGAIN:
                textViewTitle.setText(getString(R.string.alm_title));
                // The alm_p string receives the whole URL, which has itself already had the OS
                // version substituted for its %s.
                textViewMessage.setText(String.format(getString(R.string.alm_p),
                        String.format(CLOUDPRT_URL, AppConfig.osVersion())));
                surveyAgree.setVisibility(View.VISIBLE);
                otherAgree.setVisibility(View.GONE);
                buttonYes.setText(R.string.common_yes);
                settings = SettingsStore.getInstance();
                View.OnClickListener yesListener;
                // Only the first-time and set-again modes reach this switch, so the default branch
                // cannot be taken here; the two modes install different agree handlers.
                switch (mMode) {
                    case RESEARCH_FIRSTTIME:
                        yesListener = new FirstTimeClickListener(this, settings);
                        break;
                    case RESEARCH_SETAGAIN:
                        yesListener = new ExtendedSurveyAgreeListener(this, settings);
                        break;
                    default:
                        throw new IllegalStateException("UI mode is not correspond.");
                }
                buttonYes.setOnClickListener(yesListener);

                buttonNo.setText(R.string.common_no);
                settings = SettingsStore.getInstance();
                View.OnClickListener noListener;
                // Same split as for the yes button: first-time and set-again modes get different
                // decline handlers.
                switch (mMode) {
                    case RESEARCH_FIRSTTIME:
                        noListener = new SurveyDeclineClickListener(this, settings);
                        break;
                    case RESEARCH_SETAGAIN:
                        noListener = new SurveyDeclineListener(this, settings);
                        break;
                    default:
                        throw new IllegalStateException("UI mode is not correspond.");
                }
                buttonNo.setOnClickListener(noListener);

                break;
            // In confirm-send mode the layout is left as inflated, with no texts or listeners set.
            case CONFIRMSEND:
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }

        // Returning true consumes the back key, so in first-time and confirm-send modes the screen
        // cannot be left this way; in set-again mode the key falls through to the superclass.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && ((mMode == UiMode.RESEARCH_FIRSTTIME) || (mMode == UiMode.CONFIRMSEND))) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** {@inheritDoc} */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // RGBA8888
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /** {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(int id) {
        // The superclass gets the first chance to build the dialog; only when it returns null is a
        // progress dialog made here.
        Dialog dialog = super.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        }
        String msg;
        // Id 0 shows the turning-on message; every other id shows turning-off.
        if (id == 0) {
            msg = String.format(getString(R.string.progress_message), getString(R.string.turning_on));

        } else {
            msg = String.format(getString(R.string.progress_message), getString(R.string.turning_off));
        }
        dialog = PrinterHelper.createSimpleDialog(this, msg);
        dialog.setCanceledOnTouchOutside(false);
        // Dismissing the progress dialog by any means ends this activity as well.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AlmActivity.this.finish();
            }
        });
        return dialog;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("ExtendedSurvey");
    }
}
