/*
 * Hosts a network-restore screen that a QuestionnaireFlowPresenter drives through the ErrorView
 * callbacks. The presenter asks for a dialog, and each dialog button then reloads, calls
 * dismissError, or hands a numeric code to the presenter's restoreUseCase. A presenter is built in
 * createPresenter only once location permission is held, and onPause drops it, so every button
 * handler reads the presenter field as it stands at click time. Each dialog kind is kept in its
 * own field so the matching dismiss helper can close it and clear the reference. Two activity
 * results feed back in: request 20 from the Wi-Fi panel rebuilds the presenter, and request 10
 * from the setup screen shows a result dialog or relaunches this screen.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.contract.ErrorPresenter;
import app.ui.contract.ErrorView;
import app.ui.dialog.CustomDialogs;
import app.print.image.ImageUtil;
import app.notice.ExclusiveFlag;
import app.notice.AnalyticsTracker;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.gallery.ConverterSession;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.setup.QuestionnaireFlowPresenter;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class RestoreNetworkStatePhoneActivity extends ToolbarActivity implements ErrorView {

    /**
     * Set only by createPresenter and reset to null in onPause. The button handlers cast it to
     * QuestionnaireFlowPresenter, which matches because createPresenter is the only place it gets
     * a non-null value.
     */
    public ErrorPresenter presenter;

    public CustomDialogs dialogHelper;

    /**
     * Each Dialog field holds one kind of dialog from the moment it is shown. The dismiss helper
     * for that field closes it and sets it back to null.
     */
    public Dialog warningDialog;

    public Dialog confirmDialog;

    public Dialog retryDialog;

    public Dialog noticeDialog;

    /**
     * Shared by showConnectInfoDialog and showSkipInfoDialog, so showing one replaces the
     * reference to the other, and dismissInfoDialog closes whichever was stored last.
     */
    public Dialog infoDialog;

    public Dialog restoreDialog;

    /**
     * Holds the check-box list built in showErrorList.
     */
    public Dialog listDialog;

    /**
     * Holds the progress dialog from showProgressDialog, so dismissErrorDialog is what closes the
     * progress indicator.
     */
    public Dialog errorDialog;

    /**
     * Holds the result dialog from showResultDialog, whose Close button calls dismissWifiDialog.
     */
    public Dialog wifiDialog;

    /**
     * Created with the activity, so posted runnables run on the thread that built it.
     * openWifiSettings uses it to bring its delayed toast back onto that thread.
     */
    public Handler handler = new Handler();

    /**
     * Private copy of the last list shown by showErrorList, compared with equals to tell whether
     * the same list is being shown again.
     */
    public List<String> printerNames = null;

    /**
     * Selection read back when Next is pressed and passed into the next showErrorList for the same
     * list, so ticks survive a re-show. Null means there is no saved selection.
     */
    public List<Integer> checkedIndices = null;

    /**
     * True when onCreate found no location permission. In that case the presenter is built in
     * onPermissionResult once the grant arrives.
     */
    public boolean pendingStart = false;

    /**
     * True only while this screen holds the ExclusiveFlag taken in onResume, so onPause releases
     * only a flag it actually acquired.
     */
    public boolean exclusiveHeld = false;

    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] deniedPermissions) {
        // Only request 5500 is handled here, which is the code onResume passes to
        // requestLocationPermission.
        if (requestCode != 5500) return;
        // Any non-null denied array, even an empty one, takes the denied branch. Null is treated
        // as a full grant.
        if (deniedPermissions != null) {
            showPermissionDeniedDialog(true, true);
        } else if (pendingStart) {
            pendingStart = false;
            createPresenter(false);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        // Requests a 32-bit RGBA surface for the window once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void openWifiSettings() {
        // A null intent means no Wi-Fi settings screen is available, so nothing is opened and no
        // toast is scheduled.
        Intent intent = ImageUtil.getWifiSettingsIntent(this);
        if (intent == null) {
            return;
        }
        // When ImageUtil.isScopedStorageEnabled() is false, a reminder toast is scheduled.
        // startActivity below runs without waiting, so the settings screen opens first and the
        // toast appears about one second later over it.
        if (!ImageUtil.isScopedStorageEnabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt only shortens the wait; the toast is still posted.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                    }
                    // Posting through handler moves the toast from the worker thread back to the
                    // thread that created the activity.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageUtil.showToastOnMainThread(
                                    getApplicationContext(),
                                    String.format(getString(R.string.msg_connect_wifi_again),
                                            getString(R.string.txt_action_wifi_setup)
                                    )
                            );
                        }
                    });
                }
            }).start();
        }

        startActivity(intent);
    }

    @Override
    public void openSelectPrinter() {
        // The next screen starts from a copy of this screen's intent parameters. Both the open and
        // the close run without transition animation, so the swap looks like a single screen.
        Intent intent = copyIntentParams(getIntent());
        intent.setClass(this, RestoreNetworkStateSelectPrinterActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        closeScreen();
    }

    @Override
    public void onResult(boolean isSuccess) {
        // Success maps to result type 0 and failure to type 1. Because retry is true, Close hands
        // code 1 to the presenter instead of closing the screen.
        showResultDialog(isSuccess ? 0 : 1, true);
    }

    @Override
    public void showConfirmDialog() {
        // OK passes 1 to the presenter's restoreUseCase, the second button calls dismissError, and
        // help reloads. The warning and notice dialogs use the same pattern.
        Dialog dialog = dialogHelper.createActionDialog(
                this,
                getString(R.string.msg_restore_selected_printer_connect),
                -1,
                getString(R.string.ids_ok),
                getString(R.string.ids_off),
                getString(R.string.id_help),
                new CustomDialogs.ButtonsListener() {
                    @Override
                    public void onNeutral() {
                        dismissConfirmDialog();
                        presenter.reload();
                    }

                    @Override
                    public void onPositive() {
                        dismissConfirmDialog();
                        ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(1);
                    }

                    @Override
                    public void onNegative() {
                        dismissConfirmDialog();
                        presenter.dismissError();
                    }
                }
        );
        // Stored before it is shown so dismissConfirmDialog and dismissAllDialogs can close it
        // later.
        confirmDialog = dialog;
        confirmDialog.show();
    }

    /**
     * Closes the dialog only if it exists and is still showing, and clears the field in both
     * branches. Calling it twice, or before any dialog exists, therefore only resets the field.
     * Every dismiss helper below has this shape.
     */
    public void dismissWarningDialog() {
        if (warningDialog != null && warningDialog.isShowing()) {
            warningDialog.dismiss();
            warningDialog = null;
        } else {
            warningDialog = null;
        }
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        } else {
            confirmDialog = null;
        }
    }

    public void dismissRetryDialog() {
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
            retryDialog = null;
        } else {
            retryDialog = null;
        }
    }

    public void dismissListDialog() {
        if (listDialog != null && listDialog.isShowing()) {
            listDialog.dismiss();
            listDialog = null;
        } else {
            listDialog = null;
        }
    }

    public void dismissNoticeDialog() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
            noticeDialog = null;
        } else {
            noticeDialog = null;
        }
    }

    public void dismissInfoDialog() {
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
            infoDialog = null;
        } else {
            infoDialog = null;
        }
    }

    public void dismissRestoreDialog() {
        if (restoreDialog != null && restoreDialog.isShowing()) {
            restoreDialog.dismiss();
            restoreDialog = null;
        } else {
            restoreDialog = null;
        }
    }

    @Override
    public void dismissAllDialogs() {
        // Runs each of the nine dismiss helpers, so every stored dialog reference ends up null
        // whether or not it was showing.
        dismissWarningDialog();
        dismissRetryDialog();
        dismissInfoDialog();
        dismissConfirmDialog();
        dismissNoticeDialog();
        dismissRestoreDialog();
        dismissListDialog();
        dismissErrorDialog();
        dismissWifiDialog();
    }

    @Override
    public void closeScreen() {
        // Called after finish so the exit transition is replaced with no animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void openWifiPanel() {
        // The system Wi-Fi panel opens only when some activity can resolve the panel intent;
        // otherwise the method returns without doing anything.
        Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
        PackageManager packageManager = getPackageManager();
        // A null PackageManager is treated as a fatal state and throws.
        if (packageManager == null) throw new RuntimeException();
        if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() <= 0) {
            intent = null;
        }
        if (intent == null) {
            return;
        } else {
            // onActivityResult picks up request 20 and rebuilds the presenter with
            // isAppWifiSettingDone true, whatever the panel returned.
            startActivityForResult(intent, 20);
        }
    }

    public void dismissWifiDialog() {
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.dismiss();
            wifiDialog = null;
        } else {
            wifiDialog = null;
        }
    }

    @Override
    public void showConnectInfoDialog() {
        // Option dialog: OK passes 1, the second button passes 7, and help reloads. It is stored
        // in the infoDialog field shared with showSkipInfoDialog.
        Dialog dialog = dialogHelper.createOptionDialog(
                this,
                getString(R.string.msg_restore_connection_info),
                -1,
                null,
                getString(R.string.ids_ok),
                getString(R.string.ids_on),
                getString(R.string.id_help),
                new CustomDialogs.ThreeButtonListener() {
                    @Override
                    public void onNeutral() {
                        dismissInfoDialog();
                        presenter.reload();
                    }

                    @Override
                    public void onPositive() {
                        dismissInfoDialog();
                        ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(1);
                    }

                    @Override
                    public void onNegative() {
                        dismissInfoDialog();
                        ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(7);
                    }
                });
        infoDialog = dialog;
        infoDialog.show();
    }

    /**
     * type picks the message. 0 shows the success text with the completion icon and 2 the
     * setup-failure text. Any other value, such as the 1 sent for failures, keeps the none text
     * with icon -1. retry decides what Close does.
     */
    public final void showResultDialog(final int type, final boolean retry) {
        String message = getString(R.string.msg_guide_cableless_result_none);
        int icon = -1;
        switch (type) {
            case 0:
                message = getString(R.string.msg_guide_cableless_result_success);
                icon = R.drawable.ic_set_up_complete;
                break;
            case 2:
                message = getString(R.string.msg_cableless_setup_failure);
                break;
        }

        // Only the Close button is given a label, so the neutral and negative handlers are left
        // empty.
        Dialog dialog = dialogHelper.createActionDialog(
                this,
                message,
                icon,
                getString(R.string.ids_close),
                null, null,
                new CustomDialogs.ButtonsListener() {
                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onPositive() {
                        dismissWifiDialog();
                        // With retry true (from onResult or showFailureResult), Close passes 1
                        // back to the presenter. With false (from onActivityResult), the screen
                        // closes. Example: setup returns RESULT_OK, showResultDialog(0, false)
                        // shows the success text, and Close finishes the activity.
                        if (retry) {
                            ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(1);
                        } else {
                            closeScreen();
                        }
                    }

                    @Override
                    public void onNegative() {
                    }
                });
        // Kept in wifiDialog, which is why onPositive dismisses that field.
        wifiDialog = dialog;
        wifiDialog.show();
    }

    @Override
    public void checkWifiDirect() {
        // Resolves Wi-Fi Direct for the printer that PrinterManager reports as current.
        final PrinterManager manager = new PrinterManager(this);
        startWifiDirectResolve((PrinterDevice) manager.getCurrentPrinter(), new ToolbarActivity.ProgressListener() {

            @Override
            public void onStart() {
                // Do nothing
            }

            @Override
            public void onConnectResult(int status) {
                // Status -1 passes 13 and status 0 passes 12 to the presenter, while 1 reloads.
                // Any other status is ignored.
                switch (status) {
                    case -1:
                        ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(13);
                        break;
                    case 0:
                        ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(12);
                        break;
                    case 1:
                        presenter.reload();
                        break;
                }
            }
        }, false);
    }

    public final void createPresenter(boolean isAppWifiSettingDone) {
        // Builds a fresh presenter for the current printer on each call and attaches this view.
        // The flag is true only from onActivityResult after the Wi-Fi panel (request 20).
        // onCreate, the permission grant and the retry button all pass false.
        PrinterManager manager = new PrinterManager(this);
        QuestionnaireFlowPresenter flowPresenter = new QuestionnaireFlowPresenter((PrinterDevice) manager.getCurrentPrinter(), isAppWifiSettingDone);
        presenter = flowPresenter;
        // The presenter field is assigned before attachView, so any view callback fired during the
        // attach already finds it set.
        flowPresenter.attachView(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The dialog helper is created before the saved-state check so the dialog builders also
        // work after a recreation.
        dialogHelper = new CustomDialogs();
        // On recreation nothing more is set up here and pendingStart stays false, so no presenter
        // is built until createPresenter is called again.
        if (savedInstanceState != null) return;

        // Without location permission the build is deferred to onPermissionResult; the permission
        // request itself is made in onResume.
        if (hasLocationPermission()) {
            createPresenter(false);
        } else {
            pendingStart = true;
        }
    }

    /**
     * Event for check the hardware key
     *
     * @param event the event for KeyEvent.
     * @return resulted of the key event dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event is reported as unhandled.
        if (event == null) {
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Every back-key event, down or up, is consumed, so the hardware back key never leaves
            // this screen.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPause() {
        // The presenter is dropped on every pause. When finishing, only presenter.onPause() is
        // called. Otherwise the model is cancelled and the helper is interrupted with 5 and
        // stopped. A new presenter comes only from createPresenter.
        if (presenter != null) {
            if (isFinishing()) {
                presenter.onPause();
            } else {
                QuestionnaireFlowPresenter flowPresenter = (QuestionnaireFlowPresenter) presenter;
                flowPresenter.restoreUseCase.cancelTask();
                flowPresenter.restoreUseCase.setPhase(5);
                flowPresenter.restoreUseCase.cancelTask();
            }
            presenter = null;
        }
        super.onPause();
        // Closes the ConverterSession that onResume opens, keeping the two paired across each
        // pause and resume.
        ConverterSession.getInstance(MyApplication.getAppContext()).close();
        // The flag is released only if this screen acquired it in onResume.
        if (exclusiveHeld) {
            ExclusiveFlag.release();
            exclusiveHeld = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the session that onPause closed.
        ConverterSession.getInstance(MyApplication.getAppContext()).open();
        // If the exclusive flag is already taken, an alert is shown whose Close finishes this
        // screen. exclusiveHeld stays false, so onPause releases nothing.
        if (ExclusiveFlag.tryAcquire()) {
            exclusiveHeld = true;
        } else {
            new AlertDialogBuilder(this)
                    .setMessage(R.string.msg_runtime_error_no_permission)
                    .setPositiveButton(R.string.ids_close,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            }
                    )
                    .create()
                    .show();
        }
        // The request with code 5500 is sent only when permission is missing and the inherited
        // active flag is set. Clearing the flag first keeps the next resume from requesting again
        // unless something sets it back.
        if (!hasLocationPermission() && active) {
            active = false;
            requestLocationPermission(3, true, 5500);
        }
    }

    @Override
    public void showRestoreDialog() {
        // Restore passes 9 and Do not restore passes 2 to the presenter; help reloads.
        Dialog dialog = dialogHelper.createActionDialog(
                this,
                getString(R.string.msg_runtime_error_restore_back_ups),
                -1,
                getString(R.string.id_restore),
                getString(R.string.ids_do_not_restore),
                getString(R.string.id_help),
                new CustomDialogs.ButtonsListener() {
                    @Override
                    public void onNeutral() {
                        dismissRestoreDialog();
                        presenter.reload();
                    }

                    @Override
                    public void onPositive() {
                        dismissRestoreDialog();
                        ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(9);
                    }

                    @Override
                    public void onNegative() {
                        dismissRestoreDialog();
                        ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(2);
                    }
                }
        );
        restoreDialog = dialog;
        restoreDialog.show();
    }

    @Override
    public void showSkipInfoDialog() {
        // Same buttons as showConnectInfoDialog except that the first reads Next: it passes 1, the
        // second passes 7, and help reloads.
        Dialog dialog = dialogHelper.createOptionDialog(
                this,
                getString(R.string.msg_restore_skip_info),
                -1,
                null,
                getString(R.string.ids_next),
                getString(R.string.ids_on),
                getString(R.string.id_help),
                new CustomDialogs.ThreeButtonListener() {
                    @Override
                    public void onNeutral() {
                        dismissInfoDialog();
                        presenter.reload();
                    }

                    @Override
                    public void onPositive() {
                        dismissInfoDialog();
                        ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(1);
                    }

                    @Override
                    public void onNegative() {
                        dismissInfoDialog();
                        ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(7);
                    }
                });
        infoDialog = dialog;
        infoDialog.show();
    }

    @Override
    public void showRetryDialog() {
        // OK runs the diagnosis again, the second button to step 2, and help reloads.
        Dialog dialog = dialogHelper.createActionDialog(
                this,
                getString(R.string.msg_guide_cancel_page),
                R.drawable.ic_incomplete,
                getString(R.string.ids_ok),
                getString(R.string.ids_off),
                getString(R.string.id_help),
                new CustomDialogs.ButtonsListener() {
                    @Override
                    public void onNeutral() {
                        dismissRetryDialog();
                        presenter.reload();
                    }

                    @Override
                    public void onPositive() {
                        // The run has ended (phase 8): a retry runs the diagnosis again.
                        dismissRetryDialog();
                        // The earlier presenter is replaced by the new one; this handler neither
                        // detaches nor cancels it first.
                        createPresenter(false);
                    }

                    @Override
                    public void onNegative() {
                        dismissRetryDialog();
                        ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(2);
                    }
                });
        retryDialog = dialog;
        retryDialog.show();
    }

    @Override
    public void showFailureResult() {
        // Type 2 selects the setup-failure message, and retry true makes Close pass 1 back to the
        // presenter.
        showResultDialog(2, true);
    }

    @Override
    public void showWarningDialog() {
        // Uses the warning icon. OK passes 1, the second button calls dismissError, and help
        // reloads, matching showConfirmDialog and showNoticeDialog.
        Dialog dialog = dialogHelper.createActionDialog(
                this,
                getString(R.string.msg_guide_cableless_failure),
                R.drawable.ic_warning,
                getString(R.string.ids_ok),
                getString(R.string.ids_off),
                getString(R.string.id_help),
                new CustomDialogs.ButtonsListener() {
                    @Override
                    public void onNeutral() {
                        dismissWarningDialog();
                        presenter.reload();
                    }

                    @Override
                    public void onPositive() {
                        dismissWarningDialog();
                        ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(1);
                    }

                    @Override
                    public void onNegative() {
                        dismissWarningDialog();
                        presenter.dismissError();
                    }
                });
        warningDialog = dialog;
        warningDialog.show();
    }

    @Override
    public void showProgressDialog() {
        // The help action of the progress dialog dismisses it and reloads; its dismiss callback
        // does nothing.
        Dialog dialog = dialogHelper.createProgressDialog(
                this,
                getString(R.string.msg_processing),
                getString(R.string.id_help),
                new CustomDialogs.ProgressListener() {

                    @Override
                    public void onDismiss() {
                        // Do nothing
                    }

                    @Override
                    public void onProgressCancel() {
                        dismissErrorDialog();
                        presenter.reload();
                    }
                }
        );
        // Stored in errorDialog, so dismissErrorDialog and dismissAllDialogs are what close it.
        errorDialog = dialog;
        errorDialog.show();
    }

    @Override
    public void showErrorList(@NonNull List<String> names, String message) {
        // A changed list replaces the saved copy and drops the saved ticks. Example: [A, B] is
        // shown and the user ticks index 0 and presses Next. If [A, B] comes again, box 0 starts
        // ticked; if [A, C] comes, checkedIndices resets to null.
        if (printerNames == null || !printerNames.equals(names)) {
            printerNames = new ArrayList<>();
            for (String name : names) {
                // Each name is copied into a new String inside a new ArrayList, so the saved list
                // is not the caller's list object.
                printerNames.add(new String(name));
            }
            checkedIndices = null;
        }
        // The caller's names are displayed with checkedIndices as the starting ticks, which is
        // null for a new list.
        Dialog dialog = dialogHelper.createCheckBoxDialog(
                this,
                getString(R.string.msg_restore_difference),
                -1,
                names,
                checkedIndices,
                message,
                getString(R.string.ids_next),
                getString(R.string.id_help),
                new CustomDialogs.TwoButtonListener() {
                    @Override
                    public void onNeutral() {
                        dismissListDialog();
                        presenter.reload();
                    }

                    @Override
                    public void onPositive() {
                        // Both values are read from the helper before the dialog is dismissed. If
                        // all are checked, 11 goes to the presenter; otherwise 1.
                        boolean allChecked = dialogHelper.areAllCheckedOrHidden();
                        checkedIndices = dialogHelper.getCheckedIndices();
                        dismissListDialog();
                        QuestionnaireFlowPresenter helper = (QuestionnaireFlowPresenter) presenter;
                        if (allChecked) {
                            helper.restoreUseCase.setResultCode(11);
                        } else {
                            helper.restoreUseCase.setResultCode(1);
                        }
                    }
                });
        listDialog = dialog;
        listDialog.show();
    }

    @Override
    public void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        } else {
            errorDialog = null;
        }
    }

    @Override
    public void showNoticeDialog() {
        // Shown with the restore-done message; its buttons behave as in showConfirmDialog.
        Dialog dialog = dialogHelper.createActionDialog(
                this,
                getString(R.string.msg_restore_done),
                -1,
                getString(R.string.ids_ok),
                getString(R.string.ids_off),
                getString(R.string.id_help),
                new CustomDialogs.ButtonsListener() {
                    @Override
                    public void onNeutral() {
                        dismissNoticeDialog();
                        presenter.reload();
                    }

                    @Override
                    public void onPositive() {
                        dismissNoticeDialog();
                        ((QuestionnaireFlowPresenter) presenter).restoreUseCase.setResultCode(1);
                    }

                    @Override
                    public void onNegative() {
                        dismissNoticeDialog();
                        presenter.dismissError();
                    }
                });
        noticeDialog = dialog;
        noticeDialog.show();
    }

    @Override
    public void showErrorCode(int cls) {
        // cls 0 starts setup with direct true and code 0, and cls 2 with direct false and code 1.
        // Any other value throws. The setup screen's result comes back on request 10.
        boolean direct = false;
        int code = 0;
        switch (cls) {
            case 0:
                direct = true;
                break;
            case 2:
                code = 1;
                break;
            default:
                throw new RuntimeException("unknown cls type.");
        }

        Intent intent = createSetupIntent(null, direct, code);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 rebuilds the presenter with the Wi-Fi-setting flag true, whatever resultCode
        // or data hold.
        if (requestCode == 20) {
            createPresenter(true);
            return;
        }
        if (10 != requestCode) {
            return;
        }
        // RESULT_OK is -1 in Android, so it does not clash with the explicit 0 and 1 cases; 0 is
        // RESULT_CANCELED.
        switch (resultCode) {
            case RESULT_OK:
                AnalyticsTracker.sendEvent("NWRestoreSuccess");
                showResultDialog(0, false);
                break;
            case 1: {
                AnalyticsTracker.sendEvent("NWRestoreRetry");
                // Restarts this screen: a copy of the current intent parameters, with
                // parms.isGuideCablelessSetup set true, opens a new instance, and this one
                // finishes without animation.
                Intent intent = copyIntentParams(getIntent());
                intent.putExtra("parms.isGuideCablelessSetup", true);
                intent.setClass(this, RestoreNetworkStatePhoneActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                closeScreen();
                break;
            }
            case 0:
            case 2:
                // Cancel (0) and result 2 both show type 1 with retry false, so Close ends the
                // screen.
                AnalyticsTracker.sendEvent("NWRestoreFailed");
                showResultDialog(1, false);
                break;
            default:
                // Any other result code throws.
                throw new RuntimeException("unknown result id.");
        }
    }
}
