/*
 * Shows the information-collection agreement screen for the current printer, records the user's
 * agree or disagree choice in SettingsStore, and sends the chosen setting to the printer through
 * PliSettingLauncher. onCreate reads the launch extras into the public flags, closes the screen if
 * the current printer is not a PrinterDevice, and wires the buttons. Agreeing sends 3 and
 * disagreeing sends 2; the launcher reports back through PliSendCallback, which posts a
 * SendResultRunnable to the UI thread. On success that runnable stores resultAgreement on the
 * printer and shows a notice whose dismissal can finish the activity. ExclusiveFlag is taken in
 * onResume and given back when the activity finishes, so only one holder of the flag runs this
 * flow at a time.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import app.ui.dialog.ThirdDismissForwarder;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.menu.PliSettingLauncher;
import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.notice.ExclusiveFlag;
import app.notice.SettingsStore;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;
import app.ui.dialog.RestoreNetworkStateFragment;
import app.ui.dialog.SecondDismissForwarder;
import app.util.EventLogger;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;

import printer.device.DeviceInfo;

/**
 * PLI Agreement Dialog
 * <br>
 * Asks the user whether to agree to the printer's information collection
 * and sends the selected setting to the printer.
 */
public class AgreeROMInfoActivity extends ToolbarActivity
{
    /**
     * Current printer, set in onCreate after the PrinterDevice check; the result handlers and
     * listeners read it.
     */
    public PrinterDevice mload;
    /**
     * Agreement value written to the printer on a successful send: 3 after Agree, 2 after Do Not
     * Agree.
     */
    public int resultAgreement;
    /**
     * These flags are filled from the intent extras in onCreate. isUnknown or a false isTouch
     * marks an automatic showing, which selects the "AutoShow" or "2" settings keys; isUnknown
     * also blocks the back key.
     */
    public boolean isUnknown = false;
    public boolean isTouch = false;
    public boolean show_questionnaire = false;
    public boolean isIkkyuButton = false;
    public boolean isConnectId = false;

    // UI for Agreement
    public RestoreNetworkStateFragment condImpl = null;
    /**
     * Sends the setting to the printer; it is stopped when the helper dialog closes with
     * resultCode 8.
     */
    public final PliSettingLauncher oneclickImpl = new PliSettingLauncher();
    /**
     * True while this activity holds ExclusiveFlag; it guards against a second acquire and a
     * double release.
     */
    public boolean pliRegistered = false;
    /**
     * Notice text shown after a successful send; when it is null, a default notice is used
     * instead.
     */
    public String resultMessage = null;
    /**
     * Single callback passed to every launcher start and also called directly when sending is
     * skipped.
     */
    public final PliSettingLauncher.ResultListener mimpl = new PliSendCallback(this);

    /**
     * Intent extra keys read in onCreate; SHOW_QUESTIONNAIRE and the two button keys are also
     * written back into the result intent.
     */
    public static final String UNKNOWN_AGREE_INFO = "unknown.agree.info";
    public static final String FROM_TOUCH = "from.touch";
    public static final String SHOW_QUESTIONNAIRE = "show.questionnaire";
    public static final String FROM_IKKYU_BUTTON = "from.ikkyu.button";
    public static final String FROM_CONNECTID_BUTTON = "from.connect.id.button";

    /**
     * Ids for the legacy showDialog and onCreateDialog mechanism.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_PROG = 1;

    // Result codes of the PLI setting send
    private static final int RESULT_OK = 0;
    /**
     * Any other value reaches the last branch of SendResultRunnable, which shows the default
     * notice.
     */
    private static final int RESULT_CANCEL = 1;
    private static final int RESULT_ERROR = -1;

    /**
     * Receives the send result and keeps the dialog helpers the result runnable uses.
     */
    private final class PliSendCallback implements PliSettingLauncher.ResultListener
    {
        private final AgreeROMInfoActivity activity;

        PliSendCallback(AgreeROMInfoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onResult(final int result)
        {
            // A result that arrives after the screen has started closing is dropped, so no dialogs
            // are shown on a finishing activity.
            if (activity.isFinishing()) return;

            // runOnUiThread makes the dialog and view work run on the main thread, whichever
            // thread calls onResult.
            activity.runOnUiThread(new SendResultRunnable(this, result));
        }

        private void dismissProgressDialog()
        {
            // dismissDialog throws if the progress dialog was never shown, as on paths that skip
            // the send, so failures here are swallowed.
            try
            {
                activity.dismissDialog(DIALOG_PROG);
                activity.removeDialog(DIALOG_PROG);
            }
            catch (Exception ignored)
            {
            }
        }

        /**
         * Shows the final notice and arranges for the activity to close when that notice is
         * dismissed.
         */
        private void showResultMessage(String customMessage)
        {
            RestoreNetworkStateFragment manager = activity.condImpl;
            // The listener is attached before showNotice, so the dismissal of this notice reaches
            // FinishOnDismissListener through the forwarder.
            manager.infoDialog.setOnDismissListener(new ThirdDismissForwarder(manager, new FinishOnDismissListener(this)));

            if (customMessage == null)
            {
                customMessage = activity.getString(R.string.pli_agree_dialog_initialize_notice);
            }

            activity.condImpl.showNotice(customMessage);
        }
    }

    /**
     * Shown when the send fails; its OK button finishes the host, which must be an
     * AgreeROMInfoActivity for the cast to succeed.
     */
    public static class PliSettingSendErrorDialog extends MyDialogFragment
    {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.pli_send_failure)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ((AgreeROMInfoActivity) getActivity()).finish();
                        }
                    })
                    .create();
        }
    }

    /**
     * Stores the agreement flag and, for questionnaire launches, returns RESULT_OK with
     * SHOW_QUESTIONNAIRE set to true.
     */
    public static void applyAgreementResult(AgreeROMInfoActivity activity, SettingsStore settings, boolean agreed)
    {
        // A null activity raises a NullPointerException here, before any setting is stored.
        if (activity == null)
        {
            throw null;
        }
        settings.setUsageSurveyAgreement(agreed);
        // Without the questionnaire flag, only the setting is stored and the activity result is
        // left untouched.
        if (!activity.show_questionnaire) return;
        Intent intent = new Intent();
        intent.putExtra(SHOW_QUESTIONNAIRE, true);
        // A later setResult call replaces this one; for example, an Agree tap with isConnectId set
        // ends with only FROM_CONNECTID_BUTTON in the result.
        activity.setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pli_agree_dialog);

        Intent intent = getIntent();
        isUnknown = intent.getBooleanExtra(UNKNOWN_AGREE_INFO, false);
        // A missing FROM_TOUCH extra counts as a touch launch, so the options menu is shown by
        // default.
        isTouch = intent.getBooleanExtra(FROM_TOUCH, true);
        show_questionnaire = intent.getBooleanExtra(SHOW_QUESTIONNAIRE, false);
        isIkkyuButton = intent.getBooleanExtra(FROM_IKKYU_BUTTON, false);
        isConnectId = intent.getBooleanExtra(FROM_CONNECTID_BUTTON, false);

        // Get current apparatus
        PrinterManager prcl = new PrinterManager(this);
        DeviceInfo temp = prcl.getCurrentPrinter();
        final PrinterDevice apparatus;
        // Other device types cannot be used here, so the screen closes before any view is set up.
        if (!(temp instanceof PrinterDevice))
        {
            finish();
            return;
        }
        apparatus = (PrinterDevice) temp;
        this.mload = apparatus;

        // Dialog helper for the agreement screens
        condImpl = new RestoreNetworkStateFragment(this);

        // Get Preferences
        final SettingsStore settings = SettingsStore.getInstance();

        // Set title text.
        int titleResId;
        // Type 2, or a launch from either button, selects the Connect ID wording, logging and
        // confirmation flow used throughout this class.
        final int agreement = apparatus.getPliAgreementType();
        if (agreement == 2 ||
                isIkkyuButton || isConnectId)
        {
            titleResId = R.string.connect_id_title;
            AnalyticsTracker.trackView("WebServiceSetting");

            // Automatic showings log "PLI2AutoShow" and touch-started ones log "PLI2Show".
            if (isUnknown || !isTouch)
            {
                EventLogger.logPrinterEvent(apparatus, SettingsStore.getInstance(), "PLI2AutoShow", 1);
            }
            else
            {
                EventLogger.logPrinterEvent(apparatus, SettingsStore.getInstance(), "PLI2Show", 1);
            }
        }
        else
        {
            titleResId = R.string.title_apparatus_setting;
            AnalyticsTracker.trackView("PLISetting");
        }
        TextView txtTitle = findViewById(R.id.textTitle);

        txtTitle.setText(titleResId);

        TextView txtApparatusName = findViewById(R.id.textApparatusName);
        txtApparatusName.setText(apparatus.getNickname());
        // In the Connect ID flow only the title is shown, so the printer nickname is hidden.
        if (agreement == 2 || isIkkyuButton || isConnectId)
        {
            txtApparatusName.setVisibility(View.GONE);// Display only the title of Connect ID
        }

        /* --------------------------------------------------
         * Click event handlers for Buttons
         * -------------------------------------------------- */

        TextView disagreeBtn = findViewById(R.id.agree_button_disagree);
        // The listener captures the agreement type and settings at creation, so later changes to
        // the printer do not affect it.
        disagreeBtn.setOnClickListener(new DisagreeClickListener(this, agreement, settings));


        TextView okBtn = findViewById(R.id.agree_button_ok);
        // Records the Agree event, starts or skips the send with value 3, and sets the activity
        // result.
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String modelName = SettingsStore.getPrinterDisplayName(apparatus);

                // The key depends on how the screen was shown and on the agreement type; for
                // example, isTouch false with type 1 gives "PLIAgree2", and a touch launch with
                // type 2 gives "PLI2Agree".
                if (isUnknown || !isTouch)
                {
                    if (agreement == 2)
                    {
                        settings.putTypedString("PLI2AutoShowAgree", modelName, 1);
                    }
                    else
                    {
                        settings.putTypedString("PLIAgree2", modelName, 1);
                    }
                    settings.initStorage();
                }
                else
                {
                    if (agreement == 2)
                    {
                        settings.putTypedString("PLI2Agree", modelName, 1);
                    }
                    else
                    {
                        settings.putTypedString("PLIAgree", modelName, 1);
                    }
                    settings.initStorage();
                }

                // With type 1 from the ikkyu button nothing is sent; RESULT_OK is delivered at
                // once, so the success path runs without a progress dialog.
                if (agreement == 1 && isIkkyuButton)
                {
                    resultMessage = String.format(getString(R.string.pli_send_result_message), getString(R.string.connect_id_device_name_pli));
                    resultAgreement = 3;
                    mimpl.onResult(RESULT_OK);
                }
                else
                {
                    // The progress dialog is shown before start, so it is already up when the
                    // callback dismisses it.
                    condImpl.showProgressDefault(getString(R.string.dialog_pli_agree_send), true);
                    resultMessage = String.format(getString(R.string.pli_send_result_message), getString(R.string.connect_id_device_name_pli));
                    resultAgreement = 3;
                    oneclickImpl.start(3, apparatus, mimpl);
                }

                // Only the Connect ID flow stores the agreement flag and may set the questionnaire
                // result.
                if (agreement == 2 || isIkkyuButton || isConnectId)
                {
                    AgreeROMInfoActivity.applyAgreementResult(AgreeROMInfoActivity.this, settings, true);
                    if (isIkkyuButton)
                    {
                        AnalyticsTracker.getInstance().trackEvent("AgreeToInfoCollection", apparatus.getModelName(), 1L);
                    }
                }
                // These calls run after applyAgreementResult, so their intent replaces the
                // questionnaire result; if both button flags are set, the connect ID intent is the
                // one kept.
                if (isIkkyuButton)
                {
                    Intent intent = new Intent();
                    intent.putExtra(FROM_IKKYU_BUTTON, true);
                    setResult(Activity.RESULT_OK, intent);
                }
                if (isConnectId)
                {
                    Intent intent = new Intent();
                    intent.putExtra(FROM_CONNECTID_BUTTON, true);
                    setResult(Activity.RESULT_OK, intent);
                }

                AnalyticsTracker.trackView("Agree");
            }
        });

        // Set conditions to use.
        TextView txtConditions = findViewById(R.id.textConditions);

        // The Connect ID text is formatted with a policy link built from the current OS version.
        if (agreement == 2 || isIkkyuButton || isConnectId)
        {
            txtConditions.setText(String.format(getString(R.string.pli_agreement_content_2),
                    String.format("http://policy.example/rd.cgi?FNC=CPIS_PP&CHA=GA&OSV=%s", AppConfig.osVersion())));
        }
        else
        {
            txtConditions.setText(getString(R.string.pli_agreement_content));
        }

        // Wraps the helper's progress-dialog dismissal; the forwarder is given the helper together
        // with this listener.
        condImpl.barDismissListener = new SecondDismissForwarder(condImpl, new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Only resultCode 8 stops the running send and puts up the non-cancelable progress
                // dialog in its place.
                if (condImpl.resultCode == 8)
                {
                    oneclickImpl.stop();

                    AgreeROMInfoActivity.this.showDialog(DIALOG_PROG);
                }
            }
        });
    }

    /**
     * The menu is built only for touch launches; automatic showings get none.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is only available when started by touch
        if (isTouch && super.onCreateOptionsMenu(menu))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (isTouch && super.onOptionsItemSelected(item))
        {
            return true;
        }
        return false;
    }

    /**
     * Releases the flag if onPause did not already release it.
     */
    @Override
    public void onDestroy()
    {
        // Release exclusive flags
        if (pliRegistered)
        {
            ExclusiveFlag.release();
            pliRegistered = false;
        }

        super.onDestroy();
    }

    /**
     * Takes ExclusiveFlag once per instance; on failure the error dialog explains the conflict and
     * its OK button closes the screen.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Shows again the helper dialogs that onPause dismissed.
        condImpl.redisplay();

        if (!pliRegistered)
        {
            if (ExclusiveFlag.tryAcquire())
            {
                pliRegistered = true;
            }
            else
            {
                showDialog(DIALOG_ERROR);
            }
        }

        // A missing printer closes the screen even after the flag was handled.
        if (mload == null)
        {
            finish();
        }
    }

    /**
     * Dismisses the helper dialogs so that none outlive the window, and releases the flag only
     * when the activity is really finishing.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (condImpl != null)
        {
            condImpl.dismissAll();
        }
        if (isFinishing() && pliRegistered)
        {
            ExclusiveFlag.release();
            pliRegistered = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {

        if (event == null)
        {
            return false;
        }

        // On automatic showings with isUnknown set, the back key is consumed, so the user must
        // choose Agree or Do Not Agree.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isUnknown)
        {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts from the superclass dialog and replaces it for the two known ids; any other id
     * returns the superclass result.
     */
    @Override
    public Dialog onCreateDialog(int id)
    {
        Dialog dialog = super.onCreateDialog(id);

        switch (id)
        {
            case DIALOG_ERROR:
                dialog = new AlertDialogBuilder(this)
                        .setMessage(R.string.pli_agree_dialog_double_activation_notice)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                AgreeROMInfoActivity.this.finish();
                            }
                        }).create();
                break;

            case DIALOG_PROG:
                // The progress dialog cannot be cancelled by the user; only dismissProgressDialog
                // closes it.
                ProgressDialog progress = new NonCancelableProgressDialog(this);
                progress.setMessage(getString(R.string.dialog_processing));
                dialog = progress;
                break;

            default:
                break;
        }

        return dialog;
    }

    /**
     * Asks for a 32-bit RGBA window surface once the window is attached.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Handles the send result on the UI thread; every branch dismisses the progress dialog first.
     */
    private static class SendResultRunnable implements Runnable
    {
        private final PliSendCallback callback;
        private final int result;

        SendResultRunnable(PliSendCallback callback, int result)
        {
            this.callback = callback;

            this.result = result;
        }

        @Override
        public void run()
        {
            // On success the printer's connected name and agreement value are updated and saved
            // before the result notice is shown.
            if (result == RESULT_OK)
            {
                PliSendCallback callback = this.callback;
                callback.dismissProgressDialog();
                if (callback.activity.isIkkyuButton)
                {
                    AnalyticsTracker.getInstance().trackEvent("SendPliSetting", callback.activity.mload.getModelName(), 1L);
                }
                callback.activity.mload.updateConnectedApparatusName(callback.activity);
                callback.activity.mload.setPliAgreement(callback.activity.resultAgreement);
                // networkComponents stores the updated printer, so the new agreement value
                // persists beyond this screen.
                callback.activity.networkComponents.save(callback.activity.mload);
                callback.showResultMessage(callback.activity.resultMessage);
            }
            else if (result == RESULT_CANCEL)
            {
                // A cancelled send only closes the progress dialog and leaves the screen open for
                // another choice.
                callback.dismissProgressDialog();
                // Hide dialog
            }
            else if (result == RESULT_ERROR)
            {
                callback.dismissProgressDialog();
                if (callback.activity.isIkkyuButton)
                {
                    AnalyticsTracker.getInstance().trackEvent("FailedToSendPliSetting", callback.activity.mload.getModelName(), 1L);
                }
                // The helper is reset before the error dialog, whose OK button finishes the
                // activity.
                callback.activity.condImpl.reset();

                // Showing a fragment after the activity state has been saved throws
                // IllegalStateException; in that case no error dialog is shown.
                try
                {
                    new PliSettingSendErrorDialog().show(callback.activity.getSupportFragmentManager(), "dialog");
                }
                catch (IllegalStateException ignored)
                {
                }
            }
            else
            {
                // Unknown result codes show the default notice text.
                callback.dismissProgressDialog();
                callback.showResultMessage(null);
            }
        }
    }

    /**
     * Closes the activity after the result notice is dismissed, but only when the helper's
     * resultCode is 3.
     */
    private static class FinishOnDismissListener implements DialogInterface.OnDismissListener
    {
        private final PliSendCallback callback;

        FinishOnDismissListener(PliSendCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            PliSendCallback callback = this.callback;
            if (callback.activity.condImpl.resultCode == 3)
            {
                callback.activity.finish();
            }
        }
    }

    /**
     * Records the Do Not Agree event, then either asks for confirmation (Connect ID flow) or sends
     * value 2 at once.
     */
    private static class DisagreeClickListener implements View.OnClickListener
    {
        private final AgreeROMInfoActivity activity;
        private final int agreementType;
        private final SettingsStore settings;

        DisagreeClickListener(AgreeROMInfoActivity activity, int agreementType, SettingsStore settings)
        {
            this.activity = activity;

            this.agreementType = agreementType;
            this.settings = settings;
        }

        @Override
        public void onClick(View view)
        {
            final String displayName = SettingsStore.getPrinterDisplayName(activity.mload);
            // The same key scheme as Agree is used; for example, a touch launch with type 1 gives
            // "PLIDisagree" and an automatic launch with type 2 gives "PLI2AutoShowDisagree".
            if (activity.isUnknown || !activity.isTouch)
            {
                if (agreementType == 2)
                {
                    settings.putTypedString("PLI2AutoShowDisagree", displayName, 1);
                }
                else
                {
                    settings.putTypedString("PLIDisagree2", displayName, 1);
                }

                settings.initStorage();
            }
            else
            {
                if (agreementType == 2)
                {
                    settings.putTypedString("PLI2Disagree", displayName, 1);
                }
                else
                {
                    settings.putTypedString("PLIDisagree", displayName, 1);
                }

                settings.initStorage();
            }

            // Show alert dialogue when PLI2.0 and "Do Not Agree" is pressed.
            if (agreementType == 2 || activity.isIkkyuButton || activity.isConnectId)
            {
                // In the Connect ID flow nothing is sent yet; DisagreeOkListener sends only after
                // the user confirms the alert.
                AnalyticsTracker.trackView("ConfirmWebServiceSetting");

                DialogInterface.OnClickListener alertOKListener = new DisagreeOkListener(this, displayName);

                new AlertDialogBuilder(activity)
                        .setTitle(null)
                        .setMessage(activity.getString(R.string.pli2_settings_alert))
                        .setPositiveButton(R.string.ok, alertOKListener)
                        .setNegativeButton(R.string.cancel, new DisagreeCancelListener(this, displayName))
                        .create().show();
            }
            else
            {
                // Outside the Connect ID flow, value 2 is sent straight away with the "other"
                // device-name message.
                activity.condImpl.showProgressDefault(activity.getString(R.string.dialog_pli_agree_send), true);
                activity.resultMessage = String.format(activity.getString(R.string.pli_send_result_message), activity.getString(R.string.connect_id_device_name_pli_other));
                activity.resultAgreement = 2;
                activity.oneclickImpl.start(2, activity.mload, activity.mimpl);
            }
            // Do not Agree
            AnalyticsTracker.trackView("DoNotAgree");
        }
    }

    /**
     * Confirms Do Not Agree: records the confirmation, sends value 2 or skips the send, then
     * stores the negative agreement.
     */
    private static class DisagreeOkListener implements DialogInterface.OnClickListener
    {
        private final DisagreeClickListener owner;
        private final String displayName;

        DisagreeOkListener(DisagreeClickListener owner, String displayName)
        {
            this.owner = owner;
            this.displayName = displayName;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            AgreeROMInfoActivity activity = owner.activity;
            if (activity.isUnknown || !activity.isTouch)
            {
                owner.settings.putTypedString("PLI2AutoShowDisagreeAlertOK", displayName, 1);
                owner.settings.initStorage();
            }
            else
            {
                owner.settings.putTypedString("PLI2DisagreeAlertOK", displayName, 1);
                owner.settings.initStorage();
            }

            // As with Agree, type 1 from the ikkyu button skips the send and runs the success path
            // directly.
            if (owner.agreementType == 1 && activity.isIkkyuButton)
            {
                activity.resultMessage = String.format(activity.getString(R.string.pli_send_result_message), activity.getString(R.string.connect_id_device_name_pli_other));
                activity.mimpl.onResult(RESULT_OK);
            }
            else
            {
                activity.condImpl.showProgressDefault(activity.getString(R.string.dialog_pli_agree_send), true);
                activity.resultMessage = String.format(activity.getString(R.string.pli_send_result_message), activity.getString(R.string.connect_id_device_name_pli_other));
                activity.resultAgreement = 2;
                activity.oneclickImpl.start(2, activity.mload, activity.mimpl);
            }
            // Runs after the send starts, so the stored flag and any questionnaire result are set
            // even while the send is still pending.
            applyAgreementResult(activity, owner.settings, false);
        }
    }

    /**
     * Cancelling the confirmation only records the event; the agreement screen stays open and
     * nothing is sent.
     */
    private static class DisagreeCancelListener implements DialogInterface.OnClickListener
    {
        private final DisagreeClickListener owner;
        private final String displayName;

        DisagreeCancelListener(DisagreeClickListener owner, String displayName)
        {
            this.owner = owner;
            this.displayName = displayName;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Cancel
            AnalyticsTracker.trackView("DoNotAgree");

            AgreeROMInfoActivity activity = owner.activity;
            if (activity.isUnknown || !activity.isTouch)
            {
                owner.settings.putTypedString("PLI2AutoShowDisagreeAlertCancel", displayName, 1);
                owner.settings.initStorage();
            }
            else
            {
                owner.settings.putTypedString("PLI2DisagreeAlertCancel", displayName, 1);
                owner.settings.initStorage();
            }
        }
    }
}
