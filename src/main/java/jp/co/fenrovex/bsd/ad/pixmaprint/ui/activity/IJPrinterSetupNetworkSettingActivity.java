/*
 * Runs a wizard that joins a printer's access point, reads its network info and sends back a name
 * the user enters. onCreate takes the candidate networks from the launching Intent and calls
 * startSetup, either at once or after a list pick. startSetup takes ExclusiveFlag and starts a
 * SetupWorker, which reports each step as a Message to ActivityHandler. ActivityHandler hands each
 * message to dispatchMessage, which queues the next task, so the steps run connect, detect
 * version, read printer info, then send name. finishSetup cancels a running worker and releases
 * the flag; onPause calls it unless resumePending or wifiSettingsOpened is set.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import app.ui.dialog.DismissForwarder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.util.EventLogger;
import app.ui.listener.IJPrinterSetupDismissListener;
import app.ui.listener.NetworkSettingClickListener;
import app.ui.listener.NetworkSettingFinishListener;
import app.ui.dialog.RestoreNetworkStateFragment;
import app.ui.dialog.SecondDismissForwarder;
import app.ui.dialog.ThirdDismissForwarder;
import app.print.image.ImageUtil;
import app.print.context.PrinterHelper;
import app.notice.ExclusiveFlag;
import app.notice.SettingsStore;
import app.menu.WifiSetupListener;
import app.device.printer.PrinterManager;
import app.device.network.ConnectionTypeHelper;
import app.gallery.ConverterSession;
import printer.wifi.setup.CancelAction;
import printer.wifi.setup.DetectVersionTask;
import printer.wifi.setup.PrinterAp;
import printer.wifi.setup.PrinterApInfoTask;
import printer.wifi.setup.SendPrinterApInfoTask;
import printer.wifi.setup.SetupWorker;
import printer.wifi.setup.WifiNetwork;
import app.printer.dialog.AlertDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;

public class IJPrinterSetupNetworkSettingActivity extends ToolbarActivity {

    /**
     * Intent extra key made from the canonical class name plus a suffix; its value must be a
     * non-empty parcelable list of WifiNetwork, or onCreate throws.
     */
    public static final String EXTRA_SETUP_CANDIDATES = IJPrinterSetupNetworkSettingActivity.class
            .getCanonicalName()
            + "PARAM_SETUP_CANDIDATES";

    /**
     * Owns the progress, notice and name-entry dialogs; the dismiss listeners here read its
     * resultCode and act only on 3 or 8.
     */
    public RestoreNetworkStateFragment dialogManager;
    public TextView copyButton;

    public List<WifiNetwork> candidates;
    public SetupWorker setupTask;
    /**
     * When true, onPause does not end the setup, and onResume clears it and wakes the worker with
     * notifyLatch; startSetup resets it to false.
     */
    public boolean resumePending;
    /**
     * True while this activity holds ExclusiveFlag; it is saved under STATE_LOCK_INFO so a
     * recreated activity still releases the flag in finishSetup.
     */
    public boolean infoLocked;

    /**
     * Filled from the MSG_OBTAINED_PRINTER reply; while null, the name dialog shows an error
     * instead of sending anything.
     */
    public PrinterAp apInfo;
    /**
     * Set by the guide dialog just before it opens the system Wi-Fi settings, so the onPause that
     * follows does not end the setup; onResume clears it and wakes the worker.
     */
    public boolean wifiSettingsOpened = false;

    /**
     * Ids for the legacy showDialog/onCreateDialog mechanism.
     */
    private static final int DIALOG_SELECT_AP = 0;
    private static final int DIALOG_ILLEGAL_STATE = 1;
    private static final int DIALOG_OPTIONS_ERROR = 2;

    // message types sent by the setup worker; also used as its request codes
    private static final int MSG_CONNECTED = 0;
    private static final int MSG_DETECT_VERSION = 1;
    private static final int MSG_OBTAINED_PRINTER = 5;
    private static final int MSG_SENT_PRINTER_NAME = 6;
    private static final int MSG_CANCELLED = 8;
    private static final int MSG_REQUEST_CONNECTION = 10;
    private static final int MSG_SHOW_GUIDE = 13;

    /**
     * Values of "msg_status" in a worker reply; any other value is an error code passed to
     * showErrorDialog.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_CANCEL = 2;

    /**
     * Error codes mapped to messages in showErrorDialog; -2 with connection type 0 gets a separate
     * dialog.
     */
    private static final int ERROR_CONNECTION_FAILED = -2;
    private static final int ERROR_DISCONNECTED = -3;
    private static final int ERROR_NETWORK_INFO = -4;

    /**
     * Asks the user to connect to the printer's network. positiveListener must be set before
     * show(); it is not in the fragment arguments, so a fragment the system recreates starts with
     * it unset.
     */
    public static class RequestWifiConnectionDialogFragment extends MyDialogFragment {
        public DialogInterface.OnClickListener positiveListener;

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            getArguments().getString("ssid");

            String guide   = getString(R.string.ids_msg_request_wifi_connection);

            // If building the dialog throws, the fragment dismisses itself and returns the base
            // class dialog instead.
            try {
                return new AlertDialogBuilder(requireContext())
                    .setTitle(null)
                    .setMessage(guide)
                    .setPositiveButton(R.string.ids_btn_connect, positiveListener)
                    .create();
            } catch (Exception ex) {
                dismiss();
                return super.onCreateDialog(savedInstanceState);
            }
        }
    }
    /**
     * Tells the user to pick the printer's SSID in system Wi-Fi settings. The message is two guide
     * strings joined by joinWithSeparator with the SSID from the arguments.
     */
    public static class GuideWiFiSettingDialogFragment extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String ssid    = getArguments().getString("ssid");

            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.ids_btn_wifi_manual_connect));
            builder.append("\n\n");
            builder.append(getString(R.string.ids_btn_guide_select_network));
            String guide = EventLogger.joinWithSeparator(builder, "\n", ssid);

            return new AlertDialogBuilder(getActivity())
                    .setMessage(guide)
                    .setPositiveButton(R.string.ids_btn_wifi_settings,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The cast assumes this fragment is hosted only by this
                                    // activity. The flag is set before startActivity because
                                    // leaving the screen triggers onPause, which checks it.
                                    IJPrinterSetupNetworkSettingActivity activity = (IJPrinterSetupNetworkSettingActivity) getActivity();
                                    activity.wifiSettingsOpened = true;
                                    activity.startActivity(ImageUtil.getWifiSettingsIntent(activity.getApplicationContext()));
                                }
                            })
                    .create();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Gives the window a 32-bit RGBA surface format.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onBackPressed() {
        // finishSetup runs first so a running worker is cancelled and the flag released before the
        // default back handling.
        finishSetup();
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false on a fresh start and is restored after recreation, so a lock held
        // before recreation is still released.
        infoLocked = false;
        if (savedInstanceState != null) {
            infoLocked = savedInstanceState.getBoolean("STATE_LOCK_INFO");
        }

        setContentView(R.layout.activity_setup_list);

        Toolbar customToolbar = findViewById(R.id.master_toolbar);
        customToolbar.setTitle(R.string.ids_lbl_printer_setting);
        setSupportActionBar(customToolbar);

        // Precondition: at least one candidate, otherwise startup fails with
        // IllegalStateException.
        candidates = getIntent().getParcelableArrayListExtra(EXTRA_SETUP_CANDIDATES);
        if (candidates == null || candidates.size() == 0) {
            throw new IllegalStateException("");
        }

        dialogManager = new RestoreNetworkStateFragment(this);
        // Ends the setup only when the progress dialog closes with resultCode 8; any other close
        // is ignored.
        dialogManager.barDismissListener = new SecondDismissForwarder(dialogManager,
                new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogManager.resultCode != 8) {
                    return;
                }
                finishSetup();
            }
        });

        // The advanced-setting row opens the name-entry dialog; its result is handled by the
        // dismiss listener set below.
        ImageUtil.bindListItem((LinearLayout) findViewById(R.id.layer_layout),
                R.drawable.ic_advanced_setting, R.drawable.ic_list_arrow, R.string.ids_hint_advanced_setting,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogManager.showCheckbox();
                    }
                });


        // Copies the shown AP name to the clipboard; dispatchMessage enables the button only when
        // the printer reports a custom name.
        copyButton = findViewById(R.id.btn_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                TextView apNameView = findViewById(R.id.txt_ap_name);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(apNameView.getText());
                ImageUtil.showToast(IJPrinterSetupNetworkSettingActivity.this, R.string.ids_btn_ssid_print_copy);
            }
        });

        // Runs when the name-entry dialog closes and goes on only for resultCode 3. It validates
        // the entry and sends it to the printer.
        dialogManager.checkboxDialog.setOnDismissListener(new ThirdDismissForwarder(dialogManager,
                new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogManager.resultCode != 3) {
                    return;
                }
                // The notice's dismiss listener is cleared, so closing it only returns to this
                // screen.
                if (apInfo == null) {
                    dialogManager.setDismissListener(null);
                    dialogManager.showNotice(getString(R.string.ids_err_msg_not_get_printer_info));
                    return;
                }

                // Input and custom flag are written into apInfo before validation, so apInfo holds
                // the entry even when it is rejected.
                String message = RestoreNetworkStateFragment.lastInput;
                boolean custom = dialogManager.hasCustomValue;
                apInfo.ssid = message;
                apInfo.hasCustomName = custom;

                // a custom name must be 8 to 10 printable ASCII characters, otherwise the name must be empty
                int validationResult;
                if (custom) {
                    // Example: "Printer12" has 9 ASCII characters and passes; "abc" fails the
                    // length check; a 9-character string with a non-ASCII letter fails the regex.
                    if (8 > message.length() || message.length() > 10 || !message.matches("\\p{ASCII}*")) {
                        validationResult = -1;
                    } else {
                        int index;
                        // Stops at the first character outside space to tilde, which also rejects
                        // ASCII control characters such as tab that the regex allows; index
                        // reaches the length only if every character is printable.
                        for (index = 0; index < message.length() && message.charAt(index) >= ' '
                                && '~' >= message.charAt(index); index++) {}
                        if (index != message.length()) {
                            validationResult = -1;
                        } else {
                            validationResult = 0;
                        }
                    }
                } else if (!"".equals(message)) {
                    validationResult = -1;
                } else {
                    validationResult = 0;
                }

                // On a rejected entry, a notice is shown, and closing it with resultCode 3 reopens
                // the entry dialog so the user can retry.
                if (validationResult != 0) {
                    dialogManager.infoDialog.setOnDismissListener(new DismissForwarder(
                            dialogManager, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (dialogManager.resultCode == 3) {
                                dialogManager.showCheckbox();
                            }
                        }
                    }));
                    dialogManager.showNotice(getString(R.string.ids_err_msg_invalid_device_name));
                    return;
                }

                // The worker replies with MSG_SENT_PRINTER_NAME, which replaces this spinner with
                // the final notice.
                setupTask.enqueue(MSG_SENT_PRINTER_NAME, false, new SendPrinterApInfoTask(setupTask, apInfo));
                dialogManager.showSpinner(getString(R.string.ids_lbl_processing));
            }
        }));

        // set result code as RESULT_CANCELED as the default.
        setResult(Activity.RESULT_CANCELED, new Intent());

        // In case there is only one candidate, select it immediately
        if (candidates.size() == 1) {
            startSetup(candidates.toArray(new WifiNetwork[1])[0]);
        } else {
            showDialog(DIALOG_SELECT_AP);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
        case DIALOG_OPTIONS_ERROR:
            return new AlertDialogBuilder(this)
                    .setMessage(R.string.ids_err_msg_setup_in_use)
                    .setPositiveButton(R.string.ids_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    finish();
                                }
                            })
                    .create();

        case DIALOG_ILLEGAL_STATE:
            Dialog redirect = PrinterHelper.createMessageDialog(
                    this,
                    getString(R.string.ids_err_msg_not_go_next_operation),
                    getString(R.string.ids_err_msg_device_Illegal_state));
            redirect.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return redirect;
        case DIALOG_SELECT_AP:
            ArrayList<String> printerSsid = new ArrayList<>();
            for (WifiNetwork ap : candidates) {
                printerSsid.add(ap.getName());
            }

            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                // user selects the printer
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismiss and remove so the cached list is not shown again;
                    // IllegalArgumentException, which the framework throws for a dialog never
                    // shown, is ignored.
                    try {
                        dismissDialog(DIALOG_SELECT_AP);
                        removeDialog(DIALOG_SELECT_AP);
                    } catch (IllegalArgumentException ignored) {
                    }
                    startSetup(candidates.get(position));
                }
            };

            dialog = PrinterHelper.createListDialog(this, null,
                    getString(R.string.ids_err_msg_select_printer), 0, null, printerSsid, listener);
            // Cancelling the list finishes the activity; no worker has started yet.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    IJPrinterSetupNetworkSettingActivity.this.finish();
                }
            });
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dialogs are dismissed here and restored by redisplay in onResume. Leaving the screen for
        // any reason other than the two flags ends the setup.
        dialogManager.dismissAll();
        if (!resumePending && !wifiSettingsOpened) {
            finishSetup();
        }
        // Pauses the shared converter session; onResume resumes it.
        ConverterSession.getInstance(getApplicationContext()).pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the dialogs that onPause dismissed.
        dialogManager.redisplay();

        // Wakes the worker, which is assumed to be waiting on its latch until the user returns.
        if (resumePending && setupTask != null) {
            resumePending = false;
            setupTask.notifyLatch();
        }

        // After returning from WiFi settings
        if (wifiSettingsOpened) {
            // setupTask is assumed non-null here because the guide dialog that sets the flag is
            // only shown from a worker message.
            wifiSettingsOpened = false;
            setupTask.notifyLatch();
        }

        ConverterSession.getInstance(getApplicationContext()).resume();
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_LOCK_INFO", infoLocked);
    }

    /**
     * Starts the worker for one candidate; a null SSID is rejected. If ExclusiveFlag is taken
     * elsewhere, the options-error dialog is shown and nothing starts. Otherwise the lock is
     * recorded in infoLocked, a progress dialog is shown, and the worker gets a handler bound to
     * this activity and the shared WifiSetupListener, read under its class lock. connectAp's
     * result arrives as MSG_CONNECTED.
     */
    public final void startSetup(@NonNull WifiNetwork candidate) {
        if (candidate.ssid == null) {
            throw new IllegalStateException();
        }

        if (!ExclusiveFlag.tryAcquire()) {
            showDialog(DIALOG_OPTIONS_ERROR);
            return;
        }
        resumePending = false;
        infoLocked = true;

        dialogManager.showProgressDefault(getString(R.string.ids_err_msg_connecting_printer), false);
        ActivityHandler handler = new ActivityHandler(this);
        WifiSetupListener listener;
        synchronized (WifiSetupListener.class) {
            listener = WifiSetupListener.INSTANCE;
        }
        setupTask = new SetupWorker(this, handler,
            candidate, listener, false);
        setupTask.connectAp();
    }

    /**
     * A cancel is needed when the worker is connecting or its executor is busy and it has not
     * already been cancelled. In the foreground it marks the worker cancelled, cancels the
     * connector and queues a CancelAction whose MSG_CANCELLED reply resets the dialogs. Closing
     * the progress dialog then finishes the activity. In the background it cancels at once, shows
     * a toast unless another activity was started, and finishes. The cancelled check stops a
     * second CancelAction on repeat calls, and clearing infoLocked stops a second release.
     */
    public final void finishSetup() {
        boolean cancel = false;

        if (setupTask != null
                && ((setupTask.connecting | setupTask.executorBusy) && !setupTask.cancelled)) {
            cancel = true;
        }

        if (cancel) {
            if (super.isForeground) {
                // cancel with a progress dialog; the activity finishes when it is dismissed
                if (!setupTask.cancelled) {
                    setupTask.cancelled = true;
                    setupTask.connector.cancel();
                    setupTask.enqueue(MSG_CANCELLED, false, new CancelAction(setupTask));
                }

                dialogManager.barDismissListener = new SecondDismissForwarder(dialogManager,
                        new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        IJPrinterSetupNetworkSettingActivity.this.finish();
                    }
                });
                dialogManager.showProgressDefault(getString(R.string.ids_lbl_processing), false);
            } else {
                // cancel without a progress dialog
                setupTask.cancel();
                if (!super.startedActivity) {
                    ImageUtil.showToastOnMainThread(getApplicationContext(), getString(R.string.ids_err_msg_connecting_printer_cancelled));
                }
                finish();
            }
        } else if (!isFinishing()) {
            finish();
        }

        if (infoLocked) {
            ExclusiveFlag.release();
            infoLocked = false;
        }
    }

    /**
     * Error code -2 when getConnectionType returns 0 shows a dialog holding the data-usage
     * settings intent, and closing it ends the setup. Any other code picks a message: -4 network
     * info, -3 disconnect, -2 printer info, anything else generic. The setup ends when that notice
     * closes with resultCode 3.
     */
    public final void showErrorDialog(int msgResultCode) {
        if (msgResultCode == ERROR_CONNECTION_FAILED
                && ConnectionTypeHelper.getConnectionType(this) == 0) {
            dialogManager.setDismissListener(null);
            dialogManager.reset();
            AlertDialog dialog = PrinterHelper.createOpenAppDialog(this,
                    null,
                    ImageUtil.getDataUsageIntent(this));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishSetup();
                }
            });
            dialog.show();
            return;
        }

        String title;
        switch (msgResultCode) {
        case ERROR_NETWORK_INFO:
            title = getString(R.string.ids_err_msg_failed_get_network_info);
            break;
        case ERROR_DISCONNECTED:
            title = getString(R.string.ids_err_msg_disconnect_failed);
            break;
        case ERROR_CONNECTION_FAILED:
            title = getString(R.string.ids_err_msg_not_get_printer_info);
            break;
        default:
            title = getString(R.string.ids_err_msg_setting_failed);
            break;
        }

        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogManager.resultCode == 3) {
                    finishSetup();
                }
            }
        };
        dialogManager.infoDialog.setOnDismissListener(
                new DismissForwarder(dialogManager, listener));
        dialogManager.showNotice(title);
    }

    /**
     * Static and given the activity explicitly, so the handler can call it through its weak
     * reference. A missing bundle drops the message, and a missing status reads as 0, meaning OK.
     * Each OK reply queues the next task under the next message code: connect, then
     * DetectVersionTask, then PrinterApInfoTask. STATUS_CANCEL at the first two steps finishes the
     * activity.
     */
    public static void dispatchMessage(IJPrinterSetupNetworkSettingActivity thiz, Message msg) {
        Bundle bundle = (msg != null) ? msg.getData() : null;
        if (bundle == null) {
            return;
        }

        int result = bundle.getInt("msg_status", 0);
        switch (msg.what) {
        case MSG_CONNECTED:
            switch (result) {
            case STATUS_OK:
                thiz.dialogManager.reset();
                thiz.dialogManager.showProgressDefault(thiz.getString(R.string.ids_lbl_processing), false);
                thiz.setupTask.enqueue(MSG_DETECT_VERSION,
                        false, new DetectVersionTask(thiz.setupTask));
                break;
            case STATUS_CANCEL:
                thiz.finish();
                break;
            // The printer doesn't support the setting
            default:
                // Any status other than OK or cancel means the printer does not support the
                // setting; the OK button is handled by NetworkSettingFinishListener.
                AlertDialog.Builder builder = new AlertDialogBuilder(thiz);
                builder.setMessage(R.string.ids_err_msg_device_does_not_support_setting)
                        .setPositiveButton(R.string.ids_btn_ok, new NetworkSettingFinishListener(thiz));
                builder.create().show();
                break;
            }
            break;
        case MSG_DETECT_VERSION:
            switch (result) {
            case STATUS_OK:
                thiz.setupTask.enqueue(MSG_OBTAINED_PRINTER, false, new PrinterApInfoTask(thiz.setupTask));
                break;
            case STATUS_CANCEL:
                thiz.finish();
                break;
            default:
                thiz.showErrorDialog(result);
                break;
            }
            break;
        case MSG_OBTAINED_PRINTER:
            // apInfo is replaced even on failure, so a failed read can leave it null and block
            // later name entry.
            PrinterAp ap = bundle.getParcelable("msg_printerap");
            thiz.apInfo = ap;

            if (result == STATUS_OK && ap != null) {
                // Static default that the name-entry dialog presumably shows as its starting text.
                RestoreNetworkStateFragment.defaultMessage = ap.printerName;

                thiz.dialogManager.hasCustomValue = ap.hasCustomName;

                ((TextView) thiz.findViewById(R.id.txt_model)).setText(thiz.apInfo.printerName);
                TextView txtAPName = thiz.findViewById(R.id.txt_ap_name);
                // A custom name is shown and made copyable; otherwise the field is blank and copy
                // is disabled.
                if (thiz.apInfo.hasCustomName) {
                    txtAPName.setText(thiz.apInfo.ssid);
                    thiz.copyButton.setEnabled(true);
                } else {
                    txtAPName.setText("");
                    thiz.copyButton.setEnabled(false);
                }

                new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter();

                SettingsStore showSettings = SettingsStore.getInstance();
                // Stores 1 under this key in the shared settings store, then calls initStorage.
                showSettings.putInt("SettingEditShowSetting", 1);
                showSettings.initStorage();

                thiz.dialogManager.reset();
                break;
            }
            thiz.showErrorDialog(result);
            break;

        case MSG_SENT_PRINTER_NAME:
            // These steps run whether or not the send succeeded.
            new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter();

            SettingsStore settings = SettingsStore.getInstance();
            settings.putInt("SettingEditSendSetting", 1);
            settings.initStorage();

            if (result == STATUS_OK) {
                // On success the completion notice's close is handled by
                // IJPrinterSetupDismissListener.
                IJPrinterSetupDismissListener listener = new IJPrinterSetupDismissListener(thiz);
                thiz.dialogManager.infoDialog.setOnDismissListener(
                        new DismissForwarder(thiz.dialogManager, listener));
                thiz.dialogManager.showNotice(thiz.getString(R.string.ids_succ_msg_setting_completed));
                break;
            }
            thiz.showErrorDialog(result);
            break;
        case MSG_CANCELLED:
            thiz.dialogManager.reset();
            break;

        case MSG_REQUEST_CONNECTION:
            // msg.obj carries the SSID; the fragment gets it in its arguments and is shown with
            // the tag "dialog".
            String ssid = (String) msg.obj;
            IJPrinterSetupNetworkSettingActivity.RequestWifiConnectionDialogFragment dialog = new IJPrinterSetupNetworkSettingActivity.RequestWifiConnectionDialogFragment();
            Bundle args = new Bundle();
            args.putString("ssid", ssid);
            dialog.setArguments(args);

            dialog.positiveListener = new NetworkSettingClickListener(thiz);
            dialog.show(thiz.getSupportFragmentManager(), "dialog");

            break;

        case MSG_SHOW_GUIDE:
            // Same pattern as above, but the guide fragment sets its own positive-button handler.
            String guideSsid = (String) msg.obj;
            GuideWiFiSettingDialogFragment guideDialog = new IJPrinterSetupNetworkSettingActivity.GuideWiFiSettingDialogFragment();
            Bundle guideArgs = new Bundle();
            guideArgs.putString("ssid", guideSsid);
            guideDialog.setArguments(guideArgs);

            guideDialog.show(thiz.getSupportFragmentManager(), "dialog");
            break;

        default:
            break;
        }
    }

    /**
     * Holds the activity weakly so pending worker messages do not keep a destroyed activity alive.
     * Messages are dropped, not queued, when the activity is gone, not in the foreground or
     * finishing, so a result that arrives while the activity is paused is lost.
     */
    public static class ActivityHandler extends Handler {

        public WeakReference<IJPrinterSetupNetworkSettingActivity> activityRef;

        public ActivityHandler(IJPrinterSetupNetworkSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IJPrinterSetupNetworkSettingActivity thiz = activityRef.get();

            if (thiz == null || !thiz.isForeground || thiz.isFinishing()) {
                return;
            }

            IJPrinterSetupNetworkSettingActivity.dispatchMessage(thiz, msg);
        }
    }

}
