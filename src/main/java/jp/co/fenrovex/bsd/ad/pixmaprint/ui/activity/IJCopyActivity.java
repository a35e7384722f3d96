/*
 * Runs a remote copy job on the currently selected printer and shows its settings, progress and
 * errors. onCreate loads the printer and its default copy settings, binds CopyService and wires
 * the view models. onResume maps the printer's stored copy choices into those settings, checks for
 * conflicts and fills the settings list. A copy starts at startCopy or startColorCopy, goes
 * through executeCopy, which takes ExclusiveFlag and builds a PrinterInfo, and then runs on
 * CopyThread, which talks to the printer over HTTPS and posts numbered messages to copyHandler on
 * the main thread. resetCopyState stops the thread, releases the network binding and
 * ExclusiveFlag, and sets state back to NONE.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.campaign.CampaignNotifier;
import app.cache.CacheSettings;
import app.cache.panel.ImageSource;
import app.cache.panel.PanelState;
import app.checkbox.model.CheckBoxModel;
import app.copy.callback.CopyCallback;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.di2.RepositoryComponent;
import app.manual.presenter.ManualPresenter;
import app.menu.PrinterConnector;
import app.device.network.ConnectionTypeHelper;
import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.notice.ExclusiveFlag;
import app.notice.SettingsStore;
import app.print.image.CheckableListAdapter;
import app.print.image.ImageUtil;
import app.printer.core.PrinterRegistry;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;
import app.printer.handover.HandoverController;
import app.printer.model.EventNames;
import app.printer.network.NetworkBinder;
import app.printer.network.PrinterStatus;
import app.velvanex.CopySettingsReader;
import app.velvanex.RepositoryHolder;
import app.status.StatusConverter;
import app.ui.dialog.listeners.manual.PaperSettingManualViewModel;
import app.ui.listener.BrowserLaunchClickListener;
import app.ui.listener.CopyActionClickListener;
import app.ui.listener.CopyClickListener;
import app.ui.listener.CopyProgressDialogShowListener;
import app.ui.listener.CopyItemClickListener;
import app.ui.listener.CopyPassCancelListener;
import app.ui.listener.CopyPassWebClickListener;
import app.ui.listener.CopyPasswordListener;
import app.ui.listener.CopyRememberPasswordListener;
import app.ui.listener.IJCopyCancelListener;
import app.ui.listener.IJCopyErrorObserver;
import app.ui.listener.IJCopyJobObserver;
import app.ui.listener.IJCopyPreviewObserver;
import app.ui.listener.IJCopyResultObserver;
import app.ui.listener.IJCopyStatusStringObserver;
import app.ui.listener.IjCopyMessageObserver;
import app.ui.listener.IjCopyStatusObserver;
import app.ui.viewmodel.SelectionViewModel;
import app.ui.viewmodel.SelectionViewModelFactory;
import app.wifi.p2p.WifiP2pState;
import preferences.PaperSettingManualPreferences;
import printer.device.DeviceInfo;
import printer.wifi.model.ExecuteResponse;
import printer.wifi.model.PrinterInfo;
import printer.wifi.model.ResumeJobResponse;
import printer.wifi.model.StatusResponse;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.copy.CopyService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.papersettingmanual.ChangeParameterPaperSettingManualDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.papersettingmanual.PaperSettingManualDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ProgressIndicator;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class IJCopyActivity extends ToolbarActivity {
    /**
     * SharedPreferences file and key for the "remember password" checkbox; showPasswordDialog
     * reads the key with a default of true, so a missing entry means the hash is remembered.
     */
    private static final String PREF_COPY = "copy";
    private static final String PREF_COPY_REMEMBER = "copy_remember_password";

    /**
     * Message codes that CopyThread posts to copyHandler. Only the values matter, and they must
     * stay distinct. HANDLER_MSG_COPY_FAILE and HANDLER_MSG_COPY_FAILED come from different
     * connection results (-7 and -9) but are handled the same way.
     */
    private static final int HANDLER_MSG_PROGRESS = 1;
    private static final int HANDLER_MSG_SUCCESS = 2;
    private static final int HANDLER_MSG_CANCELED = 3;
    private static final int HANDLER_MSG_NOT_AVAILABLE = 4;
    private static final int HANDLER_MSG_OUT_OF_INK = 5;
    private static final int HANDLER_MSG_FATAL_ERROR = 6;
    private static final int HANDLER_MSG_USER_INTERVENTION = 7;
    private static final int HANDLER_MSG_PRINTER_PASSWORD_NEEDED = 8;
    private static final int HANDLER_MSG_PRINTER_PASSWORD_FAILED = 9;
    private static final int HANDLER_MSG_RUNNING = 10;
    private static final int HANDLER_MSG_PRINTER_PASSWORD_SUCCESS = 11;
    private static final int HANDLER_MSG_CHANGE_PRINTER = 12;
    private static final int HANDLER_MSG_PRINTER_STATUS_ERROR = 13;
    private static final int HANDLER_MSG_COPY_FAILE = 14;
    private static final int HANDLER_MSG_RESUMED = 17;
    private static final int HANDLER_MSG_COPY_FAILED = 18;

    public NonCancelableProgressDialog loadingDialog;

    /**
     * Phase of the current job. executeCopy sets PREPARING, the first progress report sets
     * COPYING, and success sets DONE. The error cases set ERROR, and resetCopyState returns it to
     * NONE. onBackPressed lets the user leave only in NONE.
     */
    public CopyState state = CopyState.NONE;

    /**
     * Current printer, fetched again in onResume. Its stored copy choices are integer codes that
     * onResume turns into setting selections and that executeCopy turns into request strings.
     */
    public IjCsPrinterExtension printer;
    public CLSSGetCopySettings copySettingsLoader;
    /**
     * Default settings for this printer model from copySettingsLoader. onResume changes its
     * selections in place, and executeCopy reads useFixMagnification and useManualDensity from it.
     */
    public CLSSCopySettings copySettings;
    /**
     * Whether the model supports each setting id (1, 2, 3, 6 and 8), filled once in onCreate. An
     * unsupported setting is deselected in onResume, greyed out in the list and left null in
     * PrinterInfo, so its parameter is left out of Execute.cgi.
     */
    public SparseBooleanArray supportedFlags;
    /**
     * Display strings for each setting. The matching *Index fields come from selectByValue in
     * onResume and pick the text shown in the list and in the paper-intervention message.
     */
    public String[] sizeArray;
    public String[] typeArray;
    public String[] magnificationArray;
    public String[] fixMagnificationArray;
    public String[] densityArray;
    public String[] qualityArray;
    public int sizeIndex;
    public int typeIndex;
    public int magnificationIndex;
    public int fixMagnificationIndex;
    public int densityIndex;
    public int qualityIndex;

    /**
     * Created on first use by showWaitDialog and kept afterwards; dismissWaitDialog hides it but
     * does not null it.
     */
    public ProgressDialog waitDialog;
    /**
     * Built again on each HANDLER_MSG_PRINTER_PASSWORD_SUCCESS. The progress, success and error
     * cases read it without a null check, so those messages must arrive after that one, which is
     * the order CopyThread uses.
     */
    public AlertDialog copyProgressDialog;
    public AlertDialog passwordDialog;
    /**
     * The running job, or null when there is none. resetCopyState flags it cancelled and drops the
     * reference; the password-needed case writes a stored hash into it.
     */
    public CopyThread copyThread;
    public ProgressIndicator progressIndicator;
    public TextView statusText;
    public TextView countText;
    public TextView messageText;
    public TextView errorHelpLink;
    public Uri errorUri;

    /**
     * Set by serviceConnection once the binder arrives. CopyThread reads copyService directly, and
     * copyHandler reads its counter for the error link.
     */
    public boolean serviceBound;
    public CopyService copyService;

    /**
     * rememberPassword mirrors the preference each time the password dialog opens. passwordEntered
     * becomes true once a stored hash is given to the thread and picks the retry message.
     * pendingPasswordHash is the hash read from the printer, written back on success when
     * rememberPassword is true.
     */
    public boolean rememberPassword;
    public boolean passwordEntered;
    public String pendingPasswordHash;

    /**
     * Highest copied count already logged as a "Copy" event for this job; executeCopy and onCreate
     * reset it to 1.
     */
    public int lastCopiedCount;

    public PrinterRegistry printerSource;

    public TextView startCopyButton;
    public TextView settingsButton;

    /**
     * These dialog slots are dismissed and nulled in onPause so no dialog outlives the paused
     * window.
     */
    public Dialog dialog;

    public Dialog pauseDialog;

    public Dialog pauseAlertDialog;

    public AlertDialog alertDialog;

    /**
     * Event counter from SettingsStore.getInstance(). Each putTypedString here is followed by
     * initStorage.
     */
    public SettingsStore eventLogger = null;

    /**
     * copyViewModel drives the paper-setting dialogs through its source; settingsViewModel feeds
     * the three observers attached at the end of onCreate.
     */
    public SelectionViewModel copyViewModel;
    public PaperSettingManualViewModel settingsViewModel;

    /**
     * Fires campaign events when the window opens, when a copy starts and when it completes.
     */
    public CampaignNotifier tracker;

    @Override
    public void onPermissionResult(final int requestCode, @Nullable final String[] deniedPermissions) {
        if (deniedPermissions != null) {
            showPermissionDeniedDialog(true, false);
            return;
        }

        switch (requestCode) {
            case 5501:
                startColorCopy();
                break;

            case 5502:
                startCopy();
                break;
        }
    }

    /**
     * Only hides the dialog; the instance is kept so showWaitDialog can show it again.
     */
    public void dismissWaitDialog() {
        if ((waitDialog != null) && (waitDialog.isShowing())) {
            waitDialog.dismiss();
        }
    }

    /**
     * Nulls the field after dismissing so a second call, for example from another onPause, does
     * nothing.
     */
    public void dismissThreeButtonDialog() {

        if (dialog == null) {
            return;
        }

        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = null;
    }

    public void dismissAlertDialog() {

        if (alertDialog == null) {
            return;
        }

        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        alertDialog = null;
    }

    /**
     * Shows the manual paper-setting dialog only when the panel is marked SHOW, under a tag
     * separate from the change-parameter dialog's.
     */
    public void showPaperSettingManualDialog(PanelState panelState) {
        if (panelState.visibility == PanelState.PanelVisibility.SHOW) {
            new PaperSettingManualDialogFragment()
                    .newInstance(panelState.details)
                    .show(getSupportFragmentManager(), "paper_setting_force_dialog");
        }
    }

    public void showChangeParameterDialog(PanelState panelState) {
        if (panelState.visibility == PanelState.PanelVisibility.SHOW) {
            new ChangeParameterPaperSettingManualDialogFragment()
                    .newInstance(panelState.details)
                    .show(getSupportFragmentManager(), "paper_setting_change_dialog");
        }
    }

    public void launchBrowser(String url) {
        super.launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "LaunchBrowser");
    }

    /**
     * Wraps the load-paper URL in a new MutableLiveData that already holds it, so the observer
     * gets that one value once the activity is at least started. A checked box also tells the
     * source to suppress the dialog.
     */
    public void observeCopyState(CheckBoxModel state) {
        new MutableLiveData<>(copyViewModel.source.buildLoadPaperUrl()).observe(this, new IjCopyMessageObserver(this));
        if (state.getState() == CheckBoxModel.CheckState.CHECKED) {
            copyViewModel.source.suppressDialog();
        }
    }

    /**
     * Only a checked box has an effect; an unchecked one leaves the dialog enabled.
     */
    public void onRemoteStatusChanged(CheckBoxModel state) {
        if (state.getState() == CheckBoxModel.CheckState.CHECKED) {
            copyViewModel.source.suppressDialog();
        }
    }

    public void openUrl(String url) {
        super.launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "LaunchBrowser");
    }
    
    /**
     * Delivers the load-paper URL once to a status-string observer, the same way observeCopyState
     * does.
     */
    public void observeReady(Void unused) {
        new MutableLiveData<>(copyViewModel.source.buildLoadPaperUrl()).observe(this, new IJCopyStatusStringObserver(this));
    }


    public enum CopyState {
        NONE,
        PREPARING,
        COPYING,
        CANCELING,
        RESUMING,
        ERROR,
        DONE
    }

    static {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Handler built while the activity object is constructed, so it uses the main thread's looper,
     * and every dialog or view change for a job happens here. CopyThread sends only what values,
     * plus arg1 for progress, and handleMessage returns true in every path.
     */
    public Handler copyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_MSG_PROGRESS: {
                    // arg1 is the copied count from the latest status poll. A value of 0 skips the
                    // display update and goes straight to the logging check.
                    int progress = message.arg1;

                    if (progress > 0) {
                        int numCopies = printer.getCopyCopies();
                        countText.setText(getString(R.string.copy_status_copying, progress));
                        countText.setVisibility(View.VISIBLE);
                        messageText.setText("");
                        messageText.setVisibility(View.GONE);
                        // Share of the requested copies, capped at 100. The bar moves up by at
                        // most 10 points per report and stays at or below 99 until success sets
                        // 100. Example: 4 copies with the bar at 0 and a report of 1 gives percent
                        // 25, then min(0+10, 25) = 10; a report of 2 then gives min(20, 50) = 20.
                        int percent = (progress >= numCopies
                                ? 100 : (int) ((float) progress / numCopies * 100));
                        int percentNew = Math.min(progressIndicator.getCurrentPercentage() + 10, percent);
                        progressIndicator.setProgress(Math.min(99, percentNew));

                        if (errorHelpLink != null) {
                            errorHelpLink.setVisibility(View.INVISIBLE);
                        }

                        // The first progress report after PREPARING or ERROR switches the dialog
                        // to copying mode: OK is hidden, Cancel is shown and the Copying event is
                        // tracked. Later reports skip this because state is already COPYING.
                        if ((state != CopyState.COPYING) && (state != CopyState.CANCELING)) {
                            statusText.setText(R.string.copy_status_copying_progress);
                            copyProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                            copyProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                            state = CopyState.COPYING;

                            AnalyticsTracker.track("Copying");
                        }
                    }
                    // lastCopiedCount starts at 1 for each job, so a report of 1 logs nothing. Each
                    // higher count is logged once, and repeated reports of the same count are not.
                    if (lastCopiedCount < progress) {
                        eventLogger.putTypedString("Copy", SettingsStore.getPrinterDisplayName(printer), 1);
                        eventLogger.initStorage();
                        lastCopiedCount = progress;
                    }
                    break;
                }

                // Completion logs one more "Copy" event, on top of those logged per copied count,
                // and swaps the buttons back so OK, whose listener is IJCopyCancelListener, closes
                // the dialog. state becomes DONE, and it stays there until that listener or
                // another path resets it.
                case HANDLER_MSG_SUCCESS:
                    statusText.setText(R.string.copy_status_copy_complete);
                    progressIndicator.setProgress(100);

                    eventLogger.putTypedString("Copy", SettingsStore.getPrinterDisplayName(printer), 1);
                    eventLogger.initStorage();

                    copyProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    copyProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    state = CopyState.DONE;
                    tracker.triggerCampaign(EventNames.copyEnd);
                    return true;

                // resetCopyState runs before the dismiss, so the exclusive flag and network are
                // already released when the dialog closes.
                case HANDLER_MSG_CANCELED:
                    resetCopyState(IJCopyActivity.this);
                    copyProgressDialog.dismiss();
                    return true;

                // Closes the wait, password and progress dialogs and shows a connection error. The
                // reset waits until that error dialog is dismissed, so ExclusiveFlag and the
                // network binding are held while it is visible.
                case HANDLER_MSG_NOT_AVAILABLE: {
                    dismissWaitDialog();

                    if (passwordDialog != null && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                    if (copyProgressDialog != null && copyProgressDialog.isShowing()) {
                        copyProgressDialog.dismiss();
                    }

                    AlertDialog dialog = createConnectionErrorDialog(printer, null,
                            getString(R.string.copy_status_not_available));
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            resetCopyState(IJCopyActivity.this);
                        }
                    });
                    dialog.show();
                    state = CopyState.ERROR;
                    return true;
                }

                // Shared display for ink or paper out, fatal error, paper intervention and unknown
                // state. CopyThread sends the last three from polling without returning, so a
                // later progress report can take the job back to COPYING.
                case HANDLER_MSG_OUT_OF_INK:
                case HANDLER_MSG_FATAL_ERROR:
                case HANDLER_MSG_USER_INTERVENTION:
                case HANDLER_MSG_RUNNING:
                    String statusMessage;
                    if (message.what == HANDLER_MSG_OUT_OF_INK) {
                        statusMessage = getString(R.string.copy_status_ink_or_paper_out);
                    } else if (message.what == HANDLER_MSG_FATAL_ERROR) {
                        statusMessage = getString(R.string.copy_status_fatal_error);
                    } else if (message.what == HANDLER_MSG_USER_INTERVENTION) {
                        // The intervention message names the paper type and size picked in
                        // onResume, through typeIndex and sizeIndex.
                        statusMessage = String.format(getString(R.string.status_intervene_message),
                                typeArray[typeIndex], sizeArray[sizeIndex]);
                    } else {
                        statusMessage = getString(R.string.copy_status_unknown_error);
                    }

                    messageText.setText(statusMessage);
                    messageText.setVisibility(View.VISIBLE);

                    // counter holds the last error code from Execute.cgi or getPrinterStatus.cgi.
                    // A positive code becomes an uppercase hex key shown in the help link and sent
                    // in errorUri; for example 5200 becomes "1450". Zero or below hides the link.
                    int status = copyService.counter;
                    if (status > 0) {
                        String key = Integer.toHexString(status).toUpperCase(Locale.ENGLISH);
                        // Spaces in the model name become %20 because the name goes into the query
                        // string unchanged.
                        String nameEscaped = printer.getModelName().replace(" ", "%20");
                        String pdrId = printer.getPdrID();
                        errorUri = Uri.parse(String.format("http://redirect.example/rd.cgi?FNC=PPS_ERR&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&PDR=%s&ERR=%s",
                                AppConfig.osVersion(), nameEscaped, pdrId, AppConfig.osVersion(), nameEscaped, pdrId, key));
                        errorHelpLink.setText(String.format(getString(R.string.status_help_link), key));
                        errorHelpLink.setVisibility(View.VISIBLE);
                    } else {
                        errorHelpLink.setVisibility(View.INVISIBLE);
                    }

                    state = CopyState.ERROR;
                    return true;

                // If the printer holds a saved hash, it goes straight to the waiting thread and
                // the dialog is skipped; passwordEntered records that a hash was tried, so a later
                // failure shows the "not correct" text. With no saved hash the wait dialog closes
                // and the first-request password dialog opens.
                case HANDLER_MSG_PRINTER_PASSWORD_NEEDED: {
                    if (printer == null) {
                        throw new RuntimeException("mPrinter cannot be null");
                    }
                    pendingPasswordHash = printer.getCopyPasswordHash();
                    boolean passed = false;
                    if (pendingPasswordHash != null) {
                        if (copyThread != null) {
                            passwordEntered = true;
                            copyThread.passwordHash = pendingPasswordHash;
                        }
                        passed = true;
                    }
                    if (!passed) {
                        dismissWaitDialog();
                        showPasswordDialog(IJCopyActivity.this, true);
                        return true;
                    }
                    break;
                }

                // A rejected password clears the saved hash so it is not offered again, hands the
                // updated printer to prepareHandover as other printer updates here do, and asks
                // again with the retry message.
                case HANDLER_MSG_PRINTER_PASSWORD_FAILED: {
                    dismissWaitDialog();
                    if (printer == null) {
                        throw new RuntimeException("mPrinter cannot be null");
                    }
                    printer.setCopyPasswordHash(null);
                    networkComponents.prepareHandover(printer);

                    showPasswordDialog(IJCopyActivity.this, false);

                    eventLogger.putTypedString("CopyPassFail", SettingsStore.getPrinterDisplayName(printer), 1);
                    eventLogger.initStorage();
                    return true;
                }

                // Also sent when no password was needed, because CopyThread posts it just before
                // Execute.cgi. The saved hash is written back only when the remember box was on
                // and a hash came from the printer. A new progress dialog is built each time with
                // the bar at 0.
                case HANDLER_MSG_PRINTER_PASSWORD_SUCCESS:
                    dismissWaitDialog();
                    if (rememberPassword && (pendingPasswordHash != null)) {
                        if (printer == null) {
                            throw new RuntimeException("mPrinter cannot be null");
                        }
                        printer.setCopyPasswordHash(pendingPasswordHash);
                        networkComponents.prepareHandover(printer);
                    }

                    View progressContent = getLayoutInflater().inflate(R.layout.ij_copy_progress_layout, null);
                    progressIndicator = (ProgressIndicator) progressContent.findViewById(R.id.ProgressBar);
                    progressIndicator.setMax(100);
                    progressIndicator.setProgress(0);
                    statusText = (TextView) progressContent.findViewById(R.id.CopyStatus);
                    statusText.setText(R.string.copy_status_processed);
                    countText = (TextView) progressContent.findViewById(R.id.CopyCount);
                    countText.setText("");
                    messageText = (TextView) progressContent.findViewById(R.id.CopyMessage);
                    messageText.setText("");
                    messageText.setVisibility(View.INVISIBLE);
                    errorHelpLink = (TextView) progressContent.findViewById(R.id.ErrorHelpLink);
                    errorHelpLink.setOnClickListener(new BrowserLaunchClickListener(IJCopyActivity.this));
                    errorHelpLink.setVisibility(View.INVISIBLE);
                    // OK starts hidden behind the show listener's setup and is shown again on
                    // success; Cancel has no click listener set here.
                    copyProgressDialog = new AlertDialogBuilder(IJCopyActivity.this)
                            .setPositiveButton(R.string.str_ok, new IJCopyCancelListener(IJCopyActivity.this))
                            .setNegativeButton(R.string.str_cancel, null)
                            .create();
                    copyProgressDialog.setView(progressContent, 0, 0, 0, 0);
                    copyProgressDialog.setOnShowListener(new CopyProgressDialogShowListener(IJCopyActivity.this));
                    copyProgressDialog.show();

                    eventLogger.putTypedString("CopyPassSuccess", SettingsStore.getPrinterDisplayName(printer), 1);
                    eventLogger.initStorage();
                    return true;

                // Sent once the printer's IP address and host are known, so the printer record can
                // pick up the connected device's name.
                case HANDLER_MSG_CHANGE_PRINTER:
                    printer.updateConnectedApparatusName(IJCopyActivity.this);
                    networkComponents.prepareHandover(printer);
                    return true;

                // The printer cannot be used right now; the job state is reset only when the user
                // presses OK.
                case HANDLER_MSG_PRINTER_STATUS_ERROR:
                    dismissWaitDialog();

                    if (passwordDialog != null && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                    if (copyProgressDialog != null && copyProgressDialog.isShowing()) {
                        copyProgressDialog.dismiss();
                    }

                    new AlertDialogBuilder(IJCopyActivity.this)
                            .setMessage(getString(R.string.device_unusable_error))
                            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetCopyState(IJCopyActivity.this);
                                }
                            })
                            .show();
                    state = CopyState.ERROR;
                    return true;

                // Connection attempt ended with -7 (await interrupted) or, in the next case, -9:
                // the job is reset without showing an error dialog.
                case HANDLER_MSG_COPY_FAILE: {
                    dismissWaitDialog();
                    resetCopyState(IJCopyActivity.this);
                    return true;
                }
                case HANDLER_MSG_COPY_FAILED:
                    dismissWaitDialog();
                    resetCopyState(IJCopyActivity.this);
                    return true;
                // Sent when the cancel request reports resumption or the printer is back to IDLE
                // after a cancel; every open dialog closes and the job resets.
                case HANDLER_MSG_RESUMED:
                    dismissWaitDialog();

                    if (passwordDialog != null && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                    if (copyProgressDialog != null && copyProgressDialog.isShowing()) {
                        copyProgressDialog.dismiss();
                    }
                    resetCopyState(IJCopyActivity.this);
                    return true;
            }
            // Unknown what values are consumed without any effect.
            return true;
        }
    });

    /**
     * Opens the settings screen with this activity's intent extras. Request code 1 is the one
     * onActivityResult looks for.
     */
    public static void openCopySettings(IJCopyActivity ctx) {
        Intent intent = ctx.copyIntentParams(ctx.getIntent());
        intent.setClass(ctx, IJCopySettingActivity.class);
        ctx.startActivityForResult(intent, 1);
    }

    /**
     * Static entry points like this one let the listener classes start, configure or reset a copy
     * on a given activity.
     */
    public static void startCopyFromActivity(IJCopyActivity ctx) {
        ctx.startCopy();
    }

    /**
     * firstRequest true is the first password request; false is a retry after a failure, and the
     * message then depends on whether a password was already entered.
     */
    public static void showPasswordDialog(IJCopyActivity ctx, boolean firstRequest) {
        View dialogContent = ctx.getLayoutInflater().inflate(R.layout.ij_copy_password_layout, null);
        CheckBox checkBox = (CheckBox) dialogContent.findViewById(R.id.RememberPass);
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREF_COPY, Context.MODE_PRIVATE);
        ctx.rememberPassword = sharedPreferences.getBoolean(PREF_COPY_REMEMBER, true);
        checkBox.setChecked(ctx.rememberPassword);
        checkBox.setOnCheckedChangeListener(new CopyRememberPasswordListener(ctx, sharedPreferences));
        TextView helpLink = (TextView) dialogContent.findViewById(R.id.PasswordHelpLink);
        helpLink.setOnClickListener(new CopyPassWebClickListener(ctx));
        TextView passwordMessage = dialogContent.findViewById(R.id.PasswordMessage);
        if (firstRequest) {
            passwordMessage.setText(R.string.copy_input_password_msg);
        } else {
            // On a retry the text depends on whether a hash had already been sent: a
            // wrong-password message if so, another notification if not.
            passwordMessage.setText(ctx.passwordEntered
                    ? R.string.copy_input_password_msg_not_correct : R.string.deskbound_password_notification);
        }

        if (firstRequest) {
            AnalyticsTracker.track("CopyEnterPassword");
        } else {
            AnalyticsTracker.track("CopyReEnterPassword");
        }

        // The OK listener gets the inflated layout so it can read the typed password; the cancel
        // listener gets the activity to end the attempt.
        ctx.passwordDialog = new AlertDialogBuilder(ctx)
                .setPositiveButton(R.string.str_ok, new CopyPasswordListener(ctx, dialogContent))
                .setNegativeButton(R.string.str_cancel, new CopyPassCancelListener(ctx))
                .create();
        ctx.passwordDialog.setView(dialogContent, 0, 0, 0, 0);
        ctx.passwordDialog.show();
    }

    public static void startColorCopyFromActivity(IJCopyActivity ctx) {
        ctx.startColorCopy();
    }

    public static void executeCopyFromActivity(IJCopyActivity ctx, boolean isColorCopy) {
        ctx.executeCopy(isColorCopy);
    }

    public static void showErrorDialog(Context context) {
        new AlertDialogBuilder(context)
                .setMessage(R.string.engaged_admin_admin_message_notification)
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }

    /**
     * Flags the thread cancelled so its wait and poll loops stop at their next check, then drops
     * queued handler messages so they cannot act on the reset job. The release chosen by
     * connection type matches the acquire in CopyThread.run, and ExclusiveFlag.release matches
     * tryAcquire in executeCopy.
     */
    public static void resetCopyState(IJCopyActivity ctx) {
        if (ctx.copyThread != null) {
            ctx.copyThread.cancelled = true;
            ctx.copyThread = null;
        }
        ctx.copyHandler.removeCallbacksAndMessages(null);
        ctx.state = CopyState.NONE;
        ctx.startCopyButton.setEnabled(true);
        ctx.settingsButton.setEnabled(true);
        // connection type 2 is Wi-Fi Direct
        if (ctx.printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
            NetworkBinder.releaseDefault("copy_via_wifi_direct");
        } else {
            NetworkBinder.releaseWifi("copy_via_wifi");
        }

        ExclusiveFlag.release();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            copyViewModel.mutableResult.postValue(copyViewModel.source.getDialogState());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onBackPressed() {
        if (this.state == CopyState.NONE) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ij_copy_layout);

         tracker = new RepositoryComponent(getApplication()).createCampaignNotifier();
        tracker.triggerCampaign(EventNames.copyWindowOpen);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ij_copy);

        setSupportActionBar(toolbar);

        LinearLayout optionsLayoutEx = (LinearLayout) findViewById(R.id.action_options_bar);
        optionsLayoutEx .setVisibility(View.VISIBLE);
        ImageUtil.bindListItem(
                optionsLayoutEx,
                R.drawable.dri_menu_setup,
                R.drawable.dri_menu_help,
                R.string.print_options_btnTxt,
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCopySettings(IJCopyActivity.this);
            }
        });


        printerSource = new PrinterRegistry(this);
        printer = printerSource.getCurrentPrinter();

        if (printer == null) {
            throw new RuntimeException("mPrinter cannot be null");
        }

        printer.setCopyCopies(1);

        networkComponents.prepareHandover(printer);

        copySettingsLoader = new CLSSGetCopySettings(printer.getModelName(), printer.isLetterModel());
        copySettings = copySettingsLoader.getDefaultSettings();
        if (copySettings == null) {
            throw new RuntimeException("settings cannot be null");
        }

        // Setting ids 1, 2, 3, 6 and 8 are size, type, magnification, density and quality, judging
        // by the arrays and list rows they drive. Ids 4, 5 and 7 are sub-options that onResume
        // selects depending on the parent's value.
        supportedFlags = new SparseBooleanArray();
        supportedFlags.append(1, this.copySettings.supports(1));
        supportedFlags.append(2, this.copySettings.supports(2));
        supportedFlags.append(3, this.copySettings.supports(3));
        supportedFlags.append(6, this.copySettings.supports(6));
        supportedFlags.append(8, this.copySettings.supports(8));
        sizeArray = copySettings.getSupportedPaperSizeStrings(this);
        typeArray = copySettings.getSupportedPaperTypeStrings(this);
        magnificationArray = copySettings.getSupportedMagnificationStrings(this);
        fixMagnificationArray = copySettings.getSupportedFixedMagnificationStrings(this);
        densityArray = copySettings.getSupportedDensityStrings(this);
        qualityArray = copySettings.getSupportedQualityStrings(this);
        bindService(new Intent(this, CopyService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        eventLogger = SettingsStore.getInstance();
        lastCopiedCount = 1;

        // The factory wires the presenter to saved manual paper-setting preferences and to copy
        // settings from a fresh cache. The source is then put in COPY mode for this printer.
        copyViewModel = new ViewModelProvider(
                this,
                new SelectionViewModelFactory(
                        new ManualPresenter(
                                new RepositoryHolder(new PaperSettingManualPreferences(this)), 
                                new CopySettingsReader(new CacheSettings()))))
                .get(SelectionViewModel.class);
        settingsViewModel = new ViewModelProvider(this).get(PaperSettingManualViewModel.class);
        copyViewModel.source.setPrinterMode(printer, ImageSource.COPY);

        // One-shot LiveData again: the preview observer gets the current shown-dialog state once,
        // while the result and settings observers stay attached for the activity's lifetime.
        new MutableLiveData<>(copyViewModel.source.getShownDialogState()).observe(this, new IJCopyPreviewObserver(this));
        copyViewModel.result.observe(this, new IJCopyJobObserver(this));


        settingsViewModel.settingsState.observe(this, new IJCopyErrorObserver(this));
        settingsViewModel.pendingState.observe(this, new IjCopyStatusObserver(this));
        settingsViewModel.refreshSignal.observe(this, new IJCopyResultObserver(this));
    }

    @Override
    public void onDestroy() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        if (copyThread != null) {
            // also releases the network and the exclusive flag that the running job holds
            resetCopyState(this);
        }

        copyHandler.removeCallbacksAndMessages(null);

        copyViewModel.source.resetManualState();

        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();

        dismissAlertDialog();
        dismissThreeButtonDialog();

        if (pauseDialog != null) {
            if (pauseDialog.isShowing()) {
                pauseDialog.dismiss();
            }
            pauseDialog = null;
        }

        if (pauseAlertDialog == null) {
            return;
        }

        if (pauseAlertDialog.isShowing()) {
            pauseAlertDialog.dismiss();
        }
        pauseAlertDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.track("RemoteCopy");

        DeviceInfo currentPrinter = new PrinterManager(this).getCurrentPrinter();

        if (!this.printer.equals(currentPrinter)) {
            super.openSelectActivity();
            return;
        }

        printer = printerSource.getCurrentPrinter();
        if (printer == null) {
            throw new RuntimeException("mPrinter cannot be null");
        }

        if (this.supportedFlags.get(1)) {
            sizeIndex = copySettings.selectByValue(1, printer.getCopyPaperSize());
        } else {
            copySettings.deselectAll(1);
        }
        if (this.supportedFlags.get(2)) {
            typeIndex = copySettings.selectByValue(2, printer.getCopyPaperType());
        } else {
            copySettings.deselectAll(2);
        }

        // Magnification code 1, sent as ZOOM, also selects sub-option 5 with value 1. Code 2, sent
        // as FIXED, selects the stored fixed ratio in sub-option 4. Other codes clear both
        // sub-options.
        if (this.supportedFlags.get(3)) {
            int magnification = printer.getCopyMagnification();
            magnificationIndex = copySettings.selectByValue(3, magnification);
            if (magnification == 1) {
                copySettings.selectByValue(5, 1);
            } else {
                copySettings.deselectAll(5);
            }

            if (magnification == 2) {
                fixMagnificationIndex = copySettings.selectByValue(4,
                        printer.getCopyFixMagnification());
            } else {
                copySettings.deselectAll(4);
            }
        } else {
            copySettings.deselectAll(3);
        }

        if (this.supportedFlags.get(6)) {
            int density = printer.getCopyDensity();
            densityIndex = copySettings.selectByValue(6, density);
            // Density code 1, sent as MANUAL, also selects sub-option 7; any other density clears
            // it.
            if (density == 1) {
                copySettings.selectByValue(7, 1);
            } else {
                copySettings.deselectAll(7);
            }
        } else {
            copySettings.deselectAll(6);
        }

        if (this.supportedFlags.get(8)) {
            qualityIndex = copySettings.selectByValue(8, printer.getCopyQuality());
        } else {
            copySettings.deselectAll(8);
        }

        // Recomputes conflicts between the selections. An exception is swallowed, leaving the
        // conflict flags unchanged.
        try {
            copySettingsLoader.updateConflicts(copySettings);
        } catch (CLSS_Exception e) {
            e.toString();
        }

        // Both buttons are fetched again on each resume and stay disabled while any selection
        // conflicts; resetCopyState re-enables them without checking conflicts.
        startCopyButton = (TextView) findViewById(R.id.StartCopy);
        settingsButton = (TextView) findViewById(R.id.CopyPlusSetting);

        if (copySettings.hasAnyConflict()) {
            startCopyButton.setEnabled(false);
            settingsButton.setEnabled(false);
        } else {
            startCopyButton.setEnabled(true);
            settingsButton.setEnabled(true);
        }

        startCopyButton.setOnClickListener(new CopyClickListener(this));
        settingsButton.setOnClickListener(new CopyActionClickListener(this));
        // Rows are added in a fixed order, 0 copies, 1 size, 2 type, 3 magnification, 4 density, 5
        // quality, and the setChecked and setEnabled calls below depend on those positions.
        CheckableListAdapter adapter = new CheckableListAdapter(this, true);

        adapter.addItem(getString(R.string.action_settings_toolbar_copies), String.format(getString(R.string.str_copies), printer.getCopyCopies()));
        adapter.addItem(getString(R.string.action_settings_toolbar_size), sizeArray[sizeIndex]);
        adapter.addItem(getString(R.string.action_settings_toolbar_type), typeArray[typeIndex]);
        // Magnification text: the fixed ratio's string when fixed is used, the numeric percentage
        // when manual is used, and otherwise the preset string.
        if (copySettings.useFixMagnification()) {
            adapter.addItem(getString(R.string.action_settings_toolbar_magnification), fixMagnificationArray[fixMagnificationIndex]);
        } else if (copySettings.useManualMagnification()) {
            // For Turkish the unit string goes before the number; elsewhere it follows. For
            // example, with a manual value of 150 the text is the unit string plus "150" in
            // Turkish and "150" plus the unit string otherwise.
            if (Locale.getDefault().getISO3Language().equals("tur")) {
                adapter.addItem(
                        getString(R.string.action_settings_toolbar_magnification),
                        getString(R.string.action_settings_toolbar_magnification_set) + String.valueOf(printer.getCopyManualMagnification()));
            } else {
                adapter.addItem(
                        getString(R.string.action_settings_toolbar_magnification),
                        String.valueOf(printer.getCopyManualMagnification()) + getString(R.string.action_settings_toolbar_magnification_set));
            }
        } else {
            adapter.addItem(getString(R.string.action_settings_toolbar_magnification), magnificationArray[magnificationIndex]);
        }

        if (copySettings.useManualDensity()) {
            adapter.addItem(getString(R.string.action_settings_toolbar_density), String.valueOf(printer.getCopyManualDensity()));
        } else {
            adapter.addItem(getString(R.string.action_settings_toolbar_density), densityArray[densityIndex]);
        }

        adapter.addItem(getString(R.string.action_settings_toolbar_quality), qualityArray[qualityIndex]);

        // A checked row marks a conflict. Magnification and density rows also show conflicts in
        // their sub-options; row index and setting id differ from density onward (row 4 for ids 6
        // and 7, row 5 for id 8).
        if (this.supportedFlags.get(1)) {
            adapter.setChecked(1, copySettings.hasConflict(1));
        } else {
            adapter.setEnabled(1, false);
        }

        if (this.supportedFlags.get(2)) {
            adapter.setChecked(2, copySettings.hasConflict(2));
        } else {
            adapter.setEnabled(2, false);
        }

        if (this.supportedFlags.get(3)) {
            adapter.setChecked(3, copySettings.hasConflict(3)
                    || copySettings.hasConflict(4)
                    || copySettings.hasConflict(5));
        } else {
            adapter.setEnabled(3, false);
        }

        if (this.supportedFlags.get(6)) {
            boolean conflict = copySettings.hasConflict(6)
                    || copySettings.hasConflict(7);
            adapter.setChecked(4, conflict);
        } else {
            adapter.setEnabled(4, false);
        }

        if (this.supportedFlags.get(8)) {
            adapter.setChecked(5, copySettings.hasConflict(8));
        } else {
            adapter.setEnabled(5, false);
        }

        adapter.notifyDataSetChanged();

        // The adapter is set again on each resume; focus goes to the list and item clicks open the
        // matching setting through CopyItemClickListener.
        ListView listView = (ListView) findViewById(R.id.CopySettings);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.requestFocus();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CopyItemClickListener(this));
    }

    /**
     * Runs one copy job off the UI thread. It connects, handles the password, sends Execute, then
     * polls status and reports every step to copyHandler.
     */
    public final class CopyThread extends Thread {
        /**
         * cancelled is set by resetCopyState and checked at the top of both loops. When
         * cancelRequested is set, the next poll round sends a cancel instead. passwordHash is
         * written by the main thread and consumed, then cleared, by the password loop; volatile
         * makes these writes visible across threads.
         */
        public PrinterInfo copyParams;
        public volatile boolean cancelled;
        public volatile boolean cancelRequested;
        public volatile String passwordHash;

        public CopyThread(PrinterInfo params) {
            this.copyParams = params;
        }

        @Override
        public void run() {
            PrinterStatus ok = PrinterStatus.OK;

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            try {
                // An interrupted acquire returns without posting anything, so no dialog or reset
                // follows from this thread.
                if (printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
                    NetworkBinder.acquireDefault("copy_via_wifi_direct");
                } else {
                    NetworkBinder.acquireWifi("copy_via_wifi");
                }
            } catch (InterruptedException ignored) {
                return;
            }

            String broadcastAddress;

            // Over Wi-Fi Direct the address comes from the group owner; otherwise it is the Wi-Fi
            // broadcast address. updateIpAddress uses it to locate the printer, and any non-zero
            // result is reported as not available.
            if (printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
                broadcastAddress = ConnectionTypeHelper.toP2pIpAddress(WifiP2pState.INSTANCE.getOwnerAddress());
            } else {
                broadcastAddress = ImageUtil.getBroadcastAddress(IJCopyActivity.this);
            }

            if (printer.updateIpAddress(broadcastAddress) != 0) {
                copyHandler.sendEmptyMessage(HANDLER_MSG_NOT_AVAILABLE);
                return;
            }

            // The remote-control CGIs answer on HTTPS 443, or where the setting "printer.port.443"
            // points it.
            int httpsPort = Integer.getInteger("printer.port.443", 443);
            // Example: with the default of 443 the host is the bare IP address; with
            // printer.port.443 set to 8443 it becomes the IP address followed by ":8443".
            copyParams.host = httpsPort == 443 ? printer.getIpAddress() : printer.getIpAddress() + ":" + httpsPort;
            copyHandler.sendEmptyMessage(HANDLER_MSG_CHANGE_PRINTER);

            CopyService service = copyService;
            PrinterInfo params = copyParams;
            if (params == null) {
                throw new IllegalArgumentException("params cannot be null");
            }
            // The service keeps these parameters; the Execute, cancel and status requests below
            // all read host and options from service.copyParams.
            service.copyParams = params;
            // -4 means unreachable and -2 means a printer status error, each ending the thread.
            // Mode 1 enters remote mode straight away without a hash; any other mode connects
            // through PrinterConnector and waits for the result.
            int mode = service.queryRemoteMode();
            if (mode == -4) {
                copyHandler.sendEmptyMessage(HANDLER_MSG_NOT_AVAILABLE);
                return;
            }
            if (mode == -2) {
                copyHandler.sendEmptyMessage(HANDLER_MSG_PRINTER_STATUS_ERROR);
                return;
            }

            int status;
            if (mode == 1) {
                status = copyService.startRemote(null);
            } else {
                CopyService connectService = copyService;
                IjCsPrinterExtension extension = printer;
                HandoverController handover = networkComponents;
                // resultCode is preset to -6, which is the value read if nothing else writes it
                // before the latch opens. The latch is created before the connector starts so the
                // callback always finds it.
                connectService.resultCode = -6;
                connectService.latch = new CountDownLatch(1);
                PrinterConnector task = new PrinterConnector(extension,
                        IJCopyActivity.this.getApplicationContext(),
                        new CopyCallback(connectService, extension, IJCopyActivity.this), 1, handover);
                connectService.listener = task;
                task.launch();
                // Blocks this worker until the latch is counted down. An interrupt becomes -7,
                // which ends the job as HANDLER_MSG_COPY_FAILE.
                try {
                    connectService.latch.await();
                    status = connectService.resultCode;
                } catch (InterruptedException e) {
                    status = -7;
                }
            }

            // -3 and -5 start the password handshake. -9, -7, -4 and -2 each end the job with
            // their own message. Any other non-zero status, such as an unchanged -6, goes on to
            // Execute.cgi.
            if (status != 0) {
                if (status == -3 || status == -5) {
                    copyHandler.sendEmptyMessage(HANDLER_MSG_PRINTER_PASSWORD_NEEDED);
                    // wait for a password hash until the remote mode starts or the copy is cancelled
                    while (!this.cancelled) {
                        String hash = this.passwordHash;
                        if (hash != null) {
                            int passwordStatus = copyService.startRemote(hash);
                            if (passwordStatus == 0) {
                                break;
                            }

                            if (passwordStatus != -1) {
                                if (passwordStatus == -4) {
                                    copyHandler.sendEmptyMessage(HANDLER_MSG_NOT_AVAILABLE);
                                } else {
                                    copyHandler.sendEmptyMessage(HANDLER_MSG_PRINTER_STATUS_ERROR);
                                }
                                return;
                            }

                            this.passwordHash = null;
                            int modeStatus = copyService.queryRemoteMode();
                            if (modeStatus == -4) {
                                copyHandler.sendEmptyMessage(HANDLER_MSG_NOT_AVAILABLE);
                                return;
                            } else if ((modeStatus == -2) || (modeStatus == 1)) {
                                copyHandler.sendEmptyMessage(HANDLER_MSG_PRINTER_STATUS_ERROR);
                                return;
                            } else if (modeStatus == 2) {
                                copyHandler.sendEmptyMessage(HANDLER_MSG_PRINTER_PASSWORD_FAILED);
                            }
                        }

                        // Interruptions are ignored; only cancelled or a successful startRemote
                        // ends the wait.
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                } else if (status == -9) {
                    copyHandler.sendEmptyMessage(HANDLER_MSG_COPY_FAILED);
                    return;
                } else if (status == -7) {
                    copyHandler.sendEmptyMessage(HANDLER_MSG_COPY_FAILE);
                    return;
                } else if (status == -4) {
                    copyHandler.sendEmptyMessage(HANDLER_MSG_NOT_AVAILABLE);
                    return;
                } else if (status == -2) {
                    copyHandler.sendEmptyMessage(HANDLER_MSG_PRINTER_STATUS_ERROR);
                    return;
                }
            }

            // A job cancelled during the password wait skips Execute, and the poll loop below then
            // ends at once because cancelled is already true.
            if (!this.cancelled) {
                copyHandler.sendEmptyMessage(HANDLER_MSG_PRINTER_PASSWORD_SUCCESS);

                CopyService executeService = copyService;
                // Optional settings are added only when executeCopy filled them. FIX_MAGNIFICATION
                // is sent only with FIXED, SET_MAGNIFICATION only with ZOOM, and SET_DENSITY only
                // with MANUAL. The ACTUAL_SIZE case sends MAGNIFICATION with no extra value.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("SBID", executeService.sessionId)
                        .appendQueryParameter("TYPE", "COPY")
                        .appendQueryParameter("COPIES", String.valueOf(executeService.copyParams.copies));
                String size = executeService.copyParams.size;
                if (size != null) {
                    builder.appendQueryParameter("SIZE", size);
                }
                String paper = executeService.copyParams.paper;
                if (paper != null) {
                    builder.appendQueryParameter("PAPER", paper);
                }
                String magnification = executeService.copyParams.magnification;
                if (magnification != null) {
                    builder.appendQueryParameter("MAGNIFICATION", magnification);
                    if (executeService.copyParams.magnification.equals("FIXED")) {
                        builder.appendQueryParameter("FIX_MAGNIFICATION", executeService.copyParams.fixMagnification);
                    }
                    if (executeService.copyParams.magnification.equals("ZOOM")) {
                        builder.appendQueryParameter("SET_MAGNIFICATION",
                                String.valueOf(executeService.copyParams.setMagnification));
                    }
                }
                String density = executeService.copyParams.density;
                if (density != null) {
                    builder.appendQueryParameter("DENSITY", density);
                    if (executeService.copyParams.density.equals("MANUAL")) {
                        builder.appendQueryParameter("SET_DENSITY", String.valueOf(executeService.copyParams.manualDensity));
                    }
                }
                String quality = executeService.copyParams.quality;
                if (quality != null) {
                    builder.appendQueryParameter("QUALITY", quality);
                }
                builder.appendQueryParameter("COLOR", executeService.copyParams.color);
                String encodedQuery = builder.build().getEncodedQuery();
                try {
                    ExecuteResponse response = (ExecuteResponse) ImageUtil.parseResponse(executeService.post(
                            String.format("https://%s/rctrl/%s", executeService.copyParams.host, "Execute.cgi"), encodedQuery));
                    // A missing or unparsable response is treated as an IO failure, which sets job
                    // code 5 (not available) below.
                    if (response == null) {
                        throw new IOException();
                    }
                    int jobId = response.jobId;
                    executeService.jobId = jobId;
                    int errorCode = response.errorCode;
                    executeService.counter = errorCode;
                    // A positive job id means the job was accepted (code 2) and polling follows.
                    // Without one, the response's error code decides the result: a non-OK status
                    // sets the error through applyError, and an OK status with no job becomes code
                    // 9.
                    if (jobId > 0) {
                        executeService.jobStatus.code = 2;
                    } else {
                        PrinterStatus printerStatus = StatusConverter.fromErrorCode(errorCode);
                        if (printerStatus != ok) {
                            CopyService.JobStatus.applyError(executeService.jobStatus, printerStatus);
                        } else {
                            executeService.jobStatus.code = 9;
                        }
                    }
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    executeService.jobStatus.code = 5;
                }

                // Codes 5 to 9 end the thread with the matching message; code 2 and any other code
                // go on to polling.
                switch (executeService.jobStatus.code) {
                    case 5:
                        copyHandler.sendEmptyMessage(HANDLER_MSG_NOT_AVAILABLE);
                        return;
                    case 6:
                        copyHandler.sendEmptyMessage(HANDLER_MSG_OUT_OF_INK);
                        return;
                    case 7:
                        copyHandler.sendEmptyMessage(HANDLER_MSG_FATAL_ERROR);
                        return;
                    case 8:
                        copyHandler.sendEmptyMessage(HANDLER_MSG_USER_INTERVENTION);
                        return;
                    case 9:
                        copyHandler.sendEmptyMessage(HANDLER_MSG_PRINTER_STATUS_ERROR);
                        return;
                    default:
                        break;
                }
            }

            // Records that a cancel went out so an IDLE printer with an unknown job state can be
            // read as resumed.
            boolean cancelSent = false;

            while (!this.cancelled) {
                // The cancel flag is consumed before the request so one press sends one
                // ResumeJob.cgi TYPE=CANCEL. A parsed reply ends the job as canceled, and any IO
                // failure ends it as not available.
                if (this.cancelRequested) {
                    this.cancelRequested = false;
                    CopyService cancelService = copyService;
                    int cancelResult;
                    try {
                        String cancelQuery = new Uri.Builder()
                                .appendQueryParameter("SBID", cancelService.sessionId)
                                .appendQueryParameter("JOB_ID", String.valueOf(cancelService.jobId))
                                .appendQueryParameter("TYPE", "CANCEL").build().getEncodedQuery();
                        if ((ResumeJobResponse) ImageUtil.parseResponse(cancelService.post(
                                String.format("https://%s/rctrl/%s", cancelService.copyParams.host, "ResumeJob.cgi"), cancelQuery)) == null) {
                            throw new IOException();
                        }
                        cancelResult = 0;
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                        cancelResult = -4;
                    }
                    if (cancelResult == -4) {
                        copyHandler.sendEmptyMessage(HANDLER_MSG_NOT_AVAILABLE);
                        return;
                    } else if (cancelResult == -2) {
                        copyHandler.sendEmptyMessage(HANDLER_MSG_RESUMED);
                        return;
                    } else if (cancelResult == 0) {
                        copyHandler.sendEmptyMessage(HANDLER_MSG_CANCELED);
                        return;
                    }
                    cancelSent = true;
                }

                // Each round asks getPrinterStatus.cgi for this session and job. The error code
                // and printer status label are stored on the service for the help link and for the
                // IDLE check below.
                CopyService statusService = copyService;
                String statusQuery = new Uri.Builder()
                        .appendQueryParameter("SBID", statusService.sessionId)
                        .appendQueryParameter("JOB_ID", String.valueOf(statusService.jobId)).build()
                        .getEncodedQuery();
                try {
                    String host = statusService.copyParams.host;
                    StatusResponse response = (StatusResponse) ImageUtil.parseResponse(statusService.post(
                            String.format("https://%s/rctrl/%s", host, "getPrinterStatus.cgi"), statusQuery));
                    if (response == null) {
                        throw new IOException();
                    }
                    int errorCode = response.errorCode;
                    statusService.counter = errorCode;
                    statusService.label = response.printerStatus;
                    PrinterStatus printerStatus = StatusConverter.fromErrorCode(errorCode);
                    // With no printer error, jobState gives the code: JOB_PROGRESS is 2 and
                    // carries the copied count, JOB_END_OK is 3, JOB_END_CANCEL is 4, and anything
                    // else is 9.
                    if (printerStatus == ok) {
                        switch (response.jobState) {
                            case "JOB_PROGRESS":
                                statusService.jobStatus.code = 2;
                                statusService.jobStatus.copiedCount = response.copiedCount;
                                break;
                            case "JOB_END_OK":
                                statusService.jobStatus.code = 3;
                                break;
                            case "JOB_END_CANCEL":
                                statusService.jobStatus.code = 4;
                                break;
                            default:
                                statusService.jobStatus.code = 9;
                                break;
                        }
                    } else {
                        CopyService.JobStatus.applyError(statusService.jobStatus, printerStatus);
                    }
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    // Unlike the Execute step, this failure is not logged; it just marks the
                    // printer not available.
                    statusService.jobStatus.code = 5;
                }

                CopyService.JobStatus jobStatus = statusService.jobStatus;
                // 2 reports progress and keeps polling. 3, 4 and 5 end the job with success,
                // canceled or not available. 6, 7 and 8 show an error but keep polling, so the job
                // can continue once the printer recovers. 9 keeps polling with an unknown-state
                // message unless a cancel led to IDLE.
                switch (jobStatus.code) {
                    case 2: {
                        Message message = new Message();
                        message.what = HANDLER_MSG_PROGRESS;
                        message.arg1 = jobStatus.copiedCount;
                        copyHandler.sendMessage(message);
                        break;
                    }
                    case 3:
                        copyHandler.sendEmptyMessage(HANDLER_MSG_SUCCESS);
                        return;
                    case 4:
                        copyHandler.sendEmptyMessage(HANDLER_MSG_CANCELED);
                        return;
                    case 5:
                        copyHandler.sendEmptyMessage(HANDLER_MSG_NOT_AVAILABLE);
                        return;
                    case 6:
                        copyHandler.sendEmptyMessage(HANDLER_MSG_OUT_OF_INK);
                        break;
                    case 7:
                        copyHandler.sendEmptyMessage(HANDLER_MSG_FATAL_ERROR);
                        break;
                    case 8:
                        copyHandler.sendEmptyMessage(HANDLER_MSG_USER_INTERVENTION);
                        break;
                    case 9:
                        if (cancelSent && "IDLE".equals(copyService.label)) {
                            copyHandler.sendEmptyMessage(HANDLER_MSG_RESUMED);
                            return;
                        }
                        copyHandler.sendEmptyMessage(HANDLER_MSG_RUNNING);
                        break;
                    default:
                        break;
                }

                // Sets the 2-second poll interval; an interrupt just starts the next round early.
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Keeps the bound service instance for CopyThread. A disconnect clears only serviceBound, so
     * copyService still holds the last instance.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CopyService.CopyBinder binder = (CopyService.CopyBinder) service;
            copyService = binder.getServiceInstance();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Checks the network first. Wi-Fi Direct printers also need location permission; if it is
     * missing the request uses code 5502, and onPermissionResult calls this method again once it
     * is granted. The Wi-Fi Direct connection is resolved before executeCopy runs, and a non-zero
     * result drops the copy without a message.
     */
    public final void startCopy() {
        if (!ConnectionTypeHelper.isNetworkUsable(this)) {
            promptWifiConnection();
            return;
        }

        if (printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
            if (!hasLocationPermission()) {
                requestLocationPermission(4, false, 5502);
                return;
            }
            startWifiDirectResolve(printer, new ToolbarActivity.ProgressListener() {
                @Override
                public void onConnectResult(int result) {
                    if (result != 0) {
                        return;
                    }
                    executeCopyFromActivity(IJCopyActivity.this, false);
                }

                @Override
                public void onStart() {
                }
            }, true);
            return;
        }
        executeCopy(false);
    }

    /**
     * Same path as startCopy but for colour, using request code 5501 and passing true to
     * executeCopy.
     */
    public final void startColorCopy() {
        if (!ConnectionTypeHelper.isNetworkUsable(this)) {
            promptWifiConnection();
            return;
        }

        if (printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
            if (!hasLocationPermission()) {
                requestLocationPermission(4, false, 5501);
                return;
            }
            startWifiDirectResolve(printer, new ToolbarActivity.ProgressListener() {
                @Override
                public void onConnectResult(int result) {
                    if (result != 0) {
                        return;
                    }
                    executeCopyFromActivity(IJCopyActivity.this, true);
                }

                @Override
                public void onStart() {
                }
            }, true);
            return;
        }
        executeCopy(true);
    }

    /**
     * Created on first use with the wait text; if it is already showing, nothing happens, so
     * repeated calls do not stack dialogs.
     */
    public void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new NonCancelableProgressDialog(this);
            waitDialog.setMessage(getString(R.string.str_wait));
            waitDialog.setIndeterminate(false);
        } else if (waitDialog.isShowing()) {
            return;
        }
        waitDialog.show();
    }

    /**
     * ExclusiveFlag keeps this job from running alongside another one; if it is taken, a dialog
     * explains and nothing starts. Once acquired it is released only by resetCopyState. Each
     * supported setting's stored code is turned into the protocol string, and an unknown code
     * throws IllegalArgumentException.
     */
    public final void executeCopy(boolean isColorCopy) {
        if (!ExclusiveFlag.tryAcquire()) {
            new AlertDialogBuilder(this)
                    .setMessage(R.string.str_cant_use_this_service_while_jobs)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
            return;
        }

        tracker.triggerCampaign(EventNames.copyStart);

        final PrinterInfo copyParams = new PrinterInfo();
        copyParams.copies = printer.getCopyCopies();

        // Paper size code to request name; for example code 2 becomes "A4" and code 12 "LGL".
        if (supportedFlags.get(1)) {
            switch (this.printer.getCopyPaperSize()) {
                case 1:
                    copyParams.size = "LTR";
                    break;
                case 2:
                    copyParams.size = "A4";
                    break;
                case 3:
                    copyParams.size = "4X6";
                    break;
                case 4:
                    copyParams.size = "L";
                    break;
                case 5:
                    copyParams.size = "B5";
                    break;
                case 6:
                    copyParams.size = "A5";
                    break;
                case 7:
                    copyParams.size = "5X7";
                    break;
                case 8:
                    copyParams.size = "2L";
                    break;
                case 9:
                    copyParams.size = "HAGAKI";
                    break;
                case 10:
                    copyParams.size = "KG";
                    break;
                case 11:
                    copyParams.size = "BUSINESS_CARD";
                    break;
                case 12:
                    copyParams.size = "LGL";
                    break;
                case 13:
                    copyParams.size = "5X5";
                    break;
                case 14:
                    copyParams.size = "B4";
                    break;
                case 15:
                    copyParams.size = "A3";
                    break;
                case 16:
                    copyParams.size = "11X17";
                    break;
                case 17:
                    copyParams.size = "EXECUTIVE";
                    break;
                case 18:
                    copyParams.size = "A6";
                    break;
                case 19:
                    copyParams.size = "OFICIO";
                    break;
                case 20:
                    copyParams.size = "B_OFICIO";
                    break;
                case 21:
                    copyParams.size = "M_OFICIO";
                    break;
                case 22:
                    copyParams.size = "FOOLSCAP";
                    break;
                case 23:
                    copyParams.size = "FS";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
        }
        if (supportedFlags.get(2)) {
            switch (this.printer.getCopyPaperType()) {
                case 1:
                    copyParams.paper = "PLAIN";
                    break;
                case 2:
                    copyParams.paper = "GR";
                    break;
                case 3:
                    copyParams.paper = "PLATINUM";
                    break;
                case 4:
                    copyParams.paper = "SEMI_SUPER";
                    break;
                case 5:
                    copyParams.paper = "GLOSSY";
                    break;
                case 6:
                    copyParams.paper = "MAT";
                    break;
                case 7:
                    copyParams.paper = "INKJET";
                    break;
                case 8:
                    copyParams.paper = "HAGAKI_GLOSSY";
                    break;
                case 9:
                    copyParams.paper = "LUSTER";
                    break;
                case 10:
                    copyParams.paper = "CRYSTAL";
                    break;
                case 11:
                    copyParams.paper = "IRON_LIGHT";
                    break;
                case 12:
                    copyParams.paper = "IRON_DARK";
                    break;
                case 13:
                    copyParams.paper = "PHOTO_OTHER";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
        }
        if (supportedFlags.get(3)) {
            switch (this.printer.getCopyMagnification()) {
                case 1:
                    copyParams.magnification = "ZOOM";
                    break;
                case 2:
                    copyParams.magnification = "FIXED";
                    break;
                case 3:
                    copyParams.magnification = "AUTO";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
            // Fixed ratios are read only when the settings use fixed magnification. Code 7
            // replaces the magnification with ACTUAL_SIZE and clears the ratio, so Execute.cgi
            // gets no FIX_MAGNIFICATION for it.
            if (copySettings.useFixMagnification()) {
                switch (this.printer.getCopyFixMagnification()) {
                    case 1:
                        copyParams.fixMagnification = "HAGAKI_TO_A4";
                        break;
                    case 2:
                        copyParams.fixMagnification = "A5_TO_A4";
                        break;
                    case 3:
                        copyParams.fixMagnification = "B5_TO_A4";
                        break;
                    case 4:
                        copyParams.fixMagnification = "A4_TO_B5";
                        break;
                    case 5:
                        copyParams.fixMagnification = "A4_TO_A5";
                        break;
                    case 6:
                        copyParams.fixMagnification = "A4_TO_HAGAKI";
                        break;
                    case 7:
                        copyParams.magnification = "ACTUAL_SIZE";
                        copyParams.fixMagnification = null;
                        break;
                    case 8:
                        copyParams.fixMagnification = "4X6_TO_LTR";
                        break;
                    case 9:
                        copyParams.fixMagnification = "5X7_TO_LTR";
                        break;
                    case 10:
                        copyParams.fixMagnification = "A4_TO_LTR";
                        break;
                    case 11:
                        copyParams.fixMagnification = "LTR_TO_11X17";
                        break;
                    case 12:
                        copyParams.fixMagnification = "A4_TO_A3";
                        break;
                    case 13:
                        copyParams.fixMagnification = "A5_TO_A3";
                        break;
                    case 14:
                        copyParams.fixMagnification = "B5_TO_B4";
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid value");
                }
            } else if (copySettings.useManualMagnification()) {
                // The manual percentage is taken only when manual magnification is active, and is
                // sent as SET_MAGNIFICATION with ZOOM.
                copyParams.setMagnification = printer.getCopyManualMagnification();
            }
        }
        if (supportedFlags.get(6)) {
            int density = this.printer.getCopyDensity();
            switch (density) {
                case 1:
                    copyParams.density = "MANUAL";
                    break;
                case 2:
                    copyParams.density = "AUTO";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
            // The stored manual density is shifted up by 5 before sending; for example a stored 0
            // is sent as SET_DENSITY 5 and a stored -4 as 1.
            if (copySettings.useManualDensity()) {
                copyParams.manualDensity = this.printer.getCopyManualDensity()
                        + 4 + 1;
            }
        }
        if (supportedFlags.get(8)) {
            switch (this.printer.getCopyQuality()) {
                case 1:
                    copyParams.quality = "DRAFT";
                    break;
                case 2:
                    copyParams.quality = "NORMAL";
                    break;
                case 3:
                    copyParams.quality = "FINE";
                    break;
                case 4:
                    copyParams.quality = "ECONOMY";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
        }

        copyParams.color = isColorCopy
                ? "COLOR" : "MONOCHRO";

        // Counts colour and monochrome copy starts separately per printer display name.
        eventLogger.putTypedString(
                isColorCopy ? "CopyTimesColor" : "CopyTimesMono",
                SettingsStore.getPrinterDisplayName(printer),
                1
                );
        eventLogger.initStorage();

        // The wait dialog and PREPARING state are set, and the per-job log counter reset, before
        // the thread starts, so its first messages find them. The buttons are disabled until
        // resetCopyState enables them again.
        showWaitDialog();
        state = CopyState.PREPARING;
        lastCopiedCount = 1;

        copyThread = new CopyThread(copyParams);
        copyThread.start();
        startCopyButton.setEnabled(false);
        settingsButton.setEnabled(false);
    }


}
