/*
 * Shows the printers that the presenter finds and sends the user's choice back to that presenter.
 * It also opens setup, Wi-Fi settings, a browser or several dialogs when the presenter asks. The
 * presenter is kept in ItemRegistry under a key saved in the instance state, so a recreated
 * activity picks up the same presenter, and the entry is removed only when the activity is
 * finishing. The presenter drives the screen through the MenuView callbacks. addPrinterEntry and
 * showMenuMessage post their work to the UI thread, and the nested dialog fragments call back into
 * the host activity's presenter. Most dialogs share the fragment tag "dialog", so dismissDialogs
 * can close the current one before another is shown. onPause also writes counters to SettingsStore
 * that record which kind of connection was active.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;
import app.ui.common.dialog.listener.TaskBase;
import app.printer.address.AddressPrefixes;
import printer.wifi.setup.WifiNetwork;
import app.wifi.p2p.WifiP2pState;
import app.device.network.ConnectionTypeHelper;
import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.notice.SettingsStore;
import app.di2.RepositoryComponent;
import app.print.context.PrinterHelper;
import app.presenter.BasePresenter;
import app.ui.contract.MenuPresenter;
import app.ui.contract.MenuView;
import app.ui.listener.SearchPrinterObserver;
import app.printer.setup.ListResultCallback;
import app.printer.setup.PrinterSelectPresenter;
import app.print.image.ImageUtil;
import app.print.image.ItemFlags;
import app.print.image.ItemRegistry;
import app.ui.dialog.EventViewModel;
import app.campaign.CampaignNotifier;
import app.printer.search.SearchErrorLog;
import printer.device.DeviceInfo;
import app.util.EventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.WebBrariZoNavigateDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;

/**
 * Implements MenuView so that the presenter can add list rows, set the status line, open dialogs
 * and start other activities without holding view references of its own.
 */
public class SearchPrinterActivity extends ToolbarActivity
        implements MenuView {

    /**
     * Used both as the Bundle key for stateKey and as the prefix of every generated stateKey.
     */
    public static final String TAG = SearchPrinterActivity.class.getCanonicalName();
    /**
     * Much of this class casts the field to PrinterSelectPresenter, so any presenter stored under
     * stateKey has to be that concrete class, even though the field is typed as MenuPresenter.
     */
    public MenuPresenter presenter;
    /**
     * The key of this screen's presenter in ItemRegistry: TAG followed by a random UUID. It is
     * saved in onSaveInstanceState, read back in onCreate, and removed from the registry in
     * onDestroy only when the activity is finishing.
     */
    public String stateKey;

    /**
     * Holds the most recent navigate dialog. It is replaced on each back press in the error case
     * and on each showWebBrariZoDialog call.
     */
    public WebBrariZoNavigateDialogFragment webBrariZoDialog;

    /**
     * Created anew in initViews. addPrinterEntry appends to its two parallel lists.
     */
    public PrinterListAdapter printerAdapter;
    public TextView statusText;
    /**
     * Tracks whether the list container has been made visible yet. initViews resets it, so the
     * first entry added after that call sets the container visible again.
     */
    public boolean listVisible;

    public EventViewModel viewModel;

    /**
     * Read from the launching intent. When true, the back key and the setup button show the
     * navigate dialog instead of leaving the screen or starting setup.
     */
    public boolean calledOnErrorCase;

    /**
     * Builds the toolbar, reads the setup details from the intent, wires the event observer, and
     * then creates or recovers the presenter before attaching this view to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_printer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ID_SELECT_PRINTER_TITLE);
        setSupportActionBar(toolbar);

        // Starts with a cancelled result, so leaving by back or by finish() reports
        // RESULT_CANCELED unless finishWithResult or the request-code 0 result replaces it.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        // The hasTrimming flag from the intent's misc params becomes the presenter's first
        // constructor argument.
        boolean selectOnly = getMiscParams(intent).hasTrimming;

        // Each extra falls back to a default when missing: false for the flags, -1 for the setup
        // type and null for the SSID.
        boolean triggeredBySetup = intent.getBooleanExtra("pref_triggered_by_setup_success", false);
        int connectionMode = intent.getIntExtra("pref_setup_type", -1);
        boolean autoSetup = intent.getBooleanExtra("pref_is_auto_setup", false);
        String setupSsid = intent.getStringExtra("pref_printer_connected_ssid");
        calledOnErrorCase = intent.getBooleanExtra("called_on_error_case", false);

        // The observer is bound to this activity's lifecycle, so it stops receiving startEvent
        // updates once the activity is destroyed.
        viewModel = new ViewModelProvider(this).get(EventViewModel.class);
        viewModel.startEvent.observe(this, new SearchPrinterObserver(this));

        CampaignNotifier campaignNotifier = new RepositoryComponent(getApplication()).createCampaignNotifier();
        // On a fresh start a new presenter is registered under a new key. On recreation the saved
        // key is looked up instead, so the presenter and its search state carry over a
        // configuration change.
        if (savedInstanceState == null) {
            presenter = new PrinterSelectPresenter(selectOnly,
                    triggeredBySetup, connectionMode, autoSetup, setupSsid,
                    campaignNotifier,
                    super.networkComponents);
            // The random UUID keeps two live instances of this activity from sharing a registry
            // slot.
            stateKey = TAG + UUID.randomUUID();
            ItemRegistry.instance.items.put(stateKey, presenter);
        } else {
            stateKey = savedInstanceState.getString(TAG);
            BasePresenter oldPresenter = ItemRegistry.instance.findItem(stateKey);
            // If the registry no longer holds a MenuPresenter under the saved key (for example,
            // nothing is found for it), a fresh presenter is built from the same intent values.
            // This replacement is not stored under stateKey.
            if (!(oldPresenter instanceof MenuPresenter)) {
                oldPresenter = new PrinterSelectPresenter(selectOnly,
                        triggeredBySetup, connectionMode, autoSetup, setupSsid,
                        campaignNotifier,
                        super.networkComponents);
            }
            presenter = (MenuPresenter) oldPresenter;
        }
        // Attached only after presenter has been assigned on both paths, so callbacks from the
        // presenter see this activity's fields already set.
        presenter.attachView(this);
    }

    /**
     * Forces a 32-bit RGBA surface for this window once it is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Saves the registry key so that onCreate can find the same presenter after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TAG, stateKey);
    }

    /**
     * In the error case, back does not leave the screen. It shows the navigate dialog under its
     * own tag, so dismissDialogs does not close it.
     */
    @Override
    public void onBackPressed() {
        if(!calledOnErrorCase) {
            super.onBackPressed();
        } else {
            webBrariZoDialog = WebBrariZoNavigateDialogFragment.newInstance(R.string.ID_WEB_GS_NAV_CANCEL);
            webBrariZoDialog.show(getSupportFragmentManager(), "dialog_web_gs_navigate");
        }
    }

    /**
     * The view is always detached so the presenter stops calling into a destroyed activity. The
     * registry entry is dropped only when finishing; otherwise the next instance reuses it through
     * stateKey.
     */
    @Override
    public void onDestroy() {
        presenter.detachView();
        if (isFinishing()) {
            ItemRegistry.instance.items.remove(stateKey);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view each time the screen comes to the foreground.
        AnalyticsTracker.trackScreen("RegisterPrinter");
        presenter.onStop();

        // active is an inherited flag. Clearing it before the request means the location
        // permission is asked for once, until something sets active again.
        if (!hasLocationPermission() && active) {
            active = false;
            requestLocationPermission(1, false, 5500);
        }
    }

    /**
     * When the presenter has started a search session, records one usage counter per connection
     * kind before pausing, then clears started so that later pauses do not count again.
     */
    @Override
    public void onPause() {
        PrinterSelectPresenter p = (PrinterSelectPresenter) presenter;
        if (p.started){
            SettingsStore settingsStore = SettingsStore.getInstance();
            settingsStore.putInt("ShowPSelect", 1);

            // Bits: 2 = network connected, 4 = SSID of a known access point, 8 = Wi-Fi Direct
            byte connectionFlags = 0;
            Context context = MyApplication.getAppContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Plain assignment gives the same result as OR here because connectionFlags is
                // still 0 at this point.
                if (WifiP2pState.INSTANCE.isConnected()) {
                    connectionFlags = 8;
                }
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    connectionFlags |= 2;
                    String ssid = ImageUtil.getCurrentSsid(context);
                    // A null SSID leaves bit 4 clear. The loop stops at the first prefix that
                    // matches, so bit 4 is set at most once.
                    if (ssid != null) {
                        for (String prefix : AddressPrefixes.ipPrefixes) {
                            if (ssid.startsWith(prefix)) {
                                connectionFlags |= 4;
                                break;
                            }
                        }
                    }
                }
            }

            // The mask 0xe covers bits 2, 4 and 8, so zero means no connection was found and only
            // the mobile counter is written. Example: Wi-Fi Direct connected and an active network
            // whose SSID matches a prefix gives 8|2|4 = 14, which writes PSelectDirect and
            // PSelectAP but not PSelectWifi. A plain active network gives 2, which writes only
            // PSelectWifi.
            if ((connectionFlags & 0xe) == 0) {
                settingsStore.putInt("PSelectMobile", 1);
            } else {
                if ((connectionFlags & 8) > 0) {
                    settingsStore.putInt("PSelectDirect", 1);
                }
                // The access-point counter takes precedence over the general Wi-Fi counter,
                // because bit 2 is always set whenever bit 4 is.
                if ((connectionFlags & 4) > 0) {
                    settingsStore.putInt("PSelectAP", 1);
                } else if ((connectionFlags & 2) > 0) {
                    settingsStore.putInt("PSelectWifi", 1);
                }
            }
            settingsStore.initStorage();

            p.started = false;
        }
        // After the presenter has been paused, any "dialog"-tagged fragment is closed so that it
        // does not stay on screen across the pause.
        super.onPause();
        presenter.onPause();
        dismissDialogs();
    }

    /**
     * Request code 1 comes from startSetupActivity. For codes 1 and 2, RESULT_OK moves on to the
     * select activity. A result code of 1 (RESULT_FIRST_USER) with data puts the presenter into
     * cableless mode, using the setup type, auto-setup flag and SSID sent back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1:
            case 2: {
                if (resultCode == RESULT_OK) {
                    openSelectActivity();
                } else if (resultCode == 1 && intent != null) {
                    boolean autoSetup = intent.getBooleanExtra("pref_is_auto_setup", false);
                    int connectionMode = intent.getIntExtra("pref_setup_type", -1);
                    String setupSsid = intent.getStringExtra("pref_printer_connected_ssid");

                    PrinterSelectPresenter p = (PrinterSelectPresenter) presenter;
                    p.cablelessMode = true;
                    p.connectionMode = connectionMode;
                    p.autoConnect = autoSetup;
                    p.setupSsid = setupSsid;
                }
                break;
            }
            // For request code 0, success is passed to this activity's caller and the screen
            // closes. Any other result code is ignored.
            case 0: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, null);
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Binds the status line, the FAQ link, the printer list and the setup button. It also closes
     * any open tagged dialog and resets list visibility.
     */
    @Override
    public void initViews() {
        dismissDialogs();
        statusText = findViewById(R.id.text_connectiondevice);

        // The FAQ guide is shown with KEY_IS_AFTER_SETUP false, so its OK button does not go on to
        // the printer-not-found dialog.
        findViewById(R.id.text_faq).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("PSelectShowFAQ", 1);
                // FragmentManager throws IllegalStateException when a dialog is shown after the
                // state has been saved. That case is swallowed here and in the other show calls,
                // so the dialog is simply not shown.
                try {
                    GuideDialogFragment f = new GuideDialogFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("KEY_IS_AFTER_SETUP", false);
                    f.setArguments(args);
                    f.show(getSupportFragmentManager(), "dialog");
                } catch (IllegalStateException e) {
                    // do nothing
                }
            }
        });

        // A new adapter discards any rows from an earlier initViews call.
        printerAdapter = new PrinterListAdapter(this);
        ListView list = findViewById(R.id.printerlist);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setAdapter(printerAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // List positions match the order of addPrinterEntry calls, and that position is what the
        // presenter receives to pick a device.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrinterSelectPresenter p = (PrinterSelectPresenter) presenter;
                // Clicks are ignored while the presenter has no view attached.
                if (p.view == null) {
                    return;
                }

                // The error flags and lists in SearchErrorLog are cleared before each new choice,
                // so errors from an earlier attempt do not carry over to this one.
                SearchErrorLog.ipError = false;
                SearchErrorLog.busyError = false;
                SearchErrorLog.capError = false;
                SearchErrorLog.bjnpErrors.clear();
                SearchErrorLog.chmpErrors.clear();
                p.trimmingPending = false;
                // A cached device list is used directly. Without one, the loader fetches the list
                // and ListResultCallback passes the same position on afterwards.
                List deviceList = p.foundDevices;
                if (deviceList != null) {
                    p.onPrinterChosen(position, deviceList);
                } else {
                    p.deviceListLoader.requestPrinters(new ListResultCallback(p, position));
                }
            }
        });
        // Tapping the status line opens the Wi-Fi settings through the presenter's view. It
        // returns quietly when no settings intent can be built or when the view is detached.
        findViewById(R.id.text_connectiondevice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrinterSelectPresenter p = (PrinterSelectPresenter) presenter;
                if (p == null) {
                    throw new NullPointerException();
                }
                Intent intent = ImageUtil.getWifiSettingsIntent(MyApplication.getAppContext());
                if (intent == null) {
                    return;
                }
                MenuView menuView = p.view;
                if (menuView == null) {
                    return;
                }
                menuView.startActivityFromIntent(intent);
            }
        });
        // The setup button's label is set on the inner text view reached through androidx.core's
        // text id.
        LinearLayout secondButton = findViewById(R.id.setup_second_button);
        ((TextView) secondButton.findViewById(androidx.core.R.id.text)).setText(R.string.ID_SETUP_TEXT);
        secondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PrinterSelectPresenter p = (PrinterSelectPresenter) presenter;
                    if (p.view == null) {
                        return;
                    }

                    // The running device search is cancelled before leaving for setup or the
                    // navigate dialog, so the search does not keep running behind it.
                    p.deviceSearcher.cancelTask();

                    if (calledOnErrorCase) {
                        p.view.showWebBrariZoDialog();
                    } else {
                        // Page 0 with no target network. The confirmation dialog instead starts
                        // setup at page 5 with the current SSID.
                        p.view.startSetupActivity(0, null);
                    }
                } catch (IllegalStateException e) {
                    // do nothing
                }
            }
        });
        // Cleared so that the first row added after this rebuild shows the list container.
        listVisible = false;
    }

    /**
     * Used by the presenter to end the screen with a chosen result, which overrides the
     * RESULT_CANCELED set in onCreate.
     */
    @Override
    public void finishWithResult(int result, Intent extra) {
        setResult(result, extra);
        finish();
    }

    @Override
    public void startActivityFromIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Uses its own tag instead of "dialog", so dismissDialogs leaves this dialog open.
     */
    @Override
    public void showWebBrariZoDialog() {
        webBrariZoDialog = WebBrariZoNavigateDialogFragment.newInstance(R.string.ID_WEB_GS_NAV_CANCEL);
        webBrariZoDialog.show(getSupportFragmentManager(), "dialog_web_gs_navigate");
    }

    /**
     * This callback, hideDialogs and restartActivity all only close the current "dialog"-tagged
     * fragment.
     */
    @Override
    public void onDialogDismissed() {
        dismissDialogs();
    }

    @Override
    public void hideDialogs() {
        dismissDialogs();
    }

    /**
     * Only closes the current dialog; the activity itself keeps running.
     */
    @Override
    public void restartActivity() {
        dismissDialogs();
    }

    /**
     * Like most show methods here, closes the current tagged dialog first, so at most one fragment
     * holds the "dialog" tag at a time.
     */
    @Override
    public void showWifiP2pConnectionDialog() {
        try {
            dismissDialogs();
            final DialogFragment d = new WifiP2pConnectionDialogFragment();
            d.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // do nothing
        }
    }

    @Override
    public void showNoAppsDialog() {
        try {
            dismissDialogs();
            final DialogFragment d = new NoAppsDialogFragment();
            d.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // do nothing
        }
    }

    @Override
    public void showCapabilitiesDialog() {
        try {
            dismissDialogs();
            final DialogFragment d = new CapabilitiesAcquisitionDialogFragment();
            d.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // do nothing
        }
    }

    @Override
    public void launchWifiSettings() {
        startActivity(ImageUtil.getWifiSettingsIntent(SearchPrinterActivity.this));
    }

    /**
     * The setup activity receives a copy of this screen's intent parameters plus the start page
     * and an optional target network. Request code 1 routes its answer to the first case in
     * onActivityResult.
     */
    @Override
    public void startSetupActivity(int page, @Nullable WifiNetwork connectedSsid) {
        //Clone intent params
        Intent intent = copyIntentParams(getIntent());
        intent.putExtra("SetupActivity.PARAMETER_PAGE", page);
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", connectedSsid);
        intent.setClass(SearchPrinterActivity.this, SetupActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * When no activity can handle the intent, an explanatory OK dialog is shown instead. If even
     * that cannot be shown because the state is already saved, nothing happens.
     */
    @Override
    public void launchCpbApp(Intent intent) {
        try {
            launchIntentWithOptions(intent, new ItemFlags(), "LaunchCPB");
        } catch (ActivityNotFoundException e) {
            try {
                dismissDialogs();
                final DialogFragment d = new CouldNotStartAppDialogFragment();
                d.show(getSupportFragmentManager(), "dialog");
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * The Wi-Fi connection dialog's button finishes this screen. No second listener is passed.
     */
    @Override
    public void showErrorAndFinish() {
        dismissDialogs();
        showWifiConnectionDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, null);
    }

    /**
     * Whether the Wi-Fi settings intent could be built decides the dialog's wording and buttons.
     * That flag and the SSID travel in the fragment arguments, so the dialog can be rebuilt after
     * recreation.
     */
    @Override
    public void showPrinterNotFoundDialog(String ssid) {
        Intent intent = ImageUtil.getWifiSettingsIntent(SearchPrinterActivity.this);
        try {
            dismissDialogs();
            final boolean canOpenWifi = intent != null;
            final DialogFragment d = new PrinterNotFoundAfterSetupDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("KEY_CAN_OPEN_WIFI_SETTING", canOpenWifi);
            args.putString("KEY_PRINTER_CONNECTED_SSID", ssid);
            d.setArguments(args);
            d.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // do nothing
        }
    }

    @Override
    public void showNotSupportedDialog() {
        try {
            dismissDialogs();
            final DialogFragment d = new NotSupportedDialogFragment();
            d.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // do nothing
        }
    }

    @Override
    public void showSetupConfirmationDialog() {
        try {
            dismissDialogs();
            final DialogFragment d = new SetupConfirmationDialogFragment();
            d.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // do nothing
        }
    }

    /**
     * KEY_IS_AFTER_SETUP is true here, so pressing OK on the guide opens the printer-not-found
     * dialog with the presenter's setup SSID. Unlike the other show methods, this one does not
     * close the current dialog first.
     */
    @Override
    public void showGuideDialog() {
        try {
            GuideDialogFragment f = new GuideDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("KEY_IS_AFTER_SETUP", true);
            f.setArguments(args);
            f.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // do nothing
        }
    }

    /**
     * The prefix is built on the calling thread. The text and icon are then set on the UI thread,
     * because the presenter may call from elsewhere.
     */
    @Override
    public void showMenuMessage(int messageId, String messageText) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.ID_NOTIFICATION_TITLE));
        sb.append(" ");

        final String prefix = sb.toString();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String s;
                // Given text is shown with the info icon. Without text, the manual-search notice
                // is shown, with the info icon only when messageId is 1 and the error icon
                // otherwise. For example, messageId 0 with null text shows the error icon.
                if (messageText != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(prefix);
                    sb.append(messageText);
                    s = sb.toString();
                    statusText.setText(s);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_color_18dp, 0, 0, 0);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(prefix);
                    sb.append(getString(R.string.ID_MENU_NOTIFY_MANUAL_SEARCH));
                    s = sb.toString();
                    statusText.setText(s);
                    if (messageId == 1) {
                        statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_color_18dp, 0, 0, 0);
                    } else {
                        statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_error_color_18dp, 0, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * Adds one row on the UI thread and makes the list container visible on the first row.
     */
    @Override
    public void addPrinterEntry(final int connectionMethod, @NonNull final String label, @Nullable final String detail) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!listVisible) {
                    listVisible = true;
                    findViewById(R.id.linear_printerlist).setVisibility(View.VISIBLE);
                }
                int resId;
                // Connection method 1 maps to the Wi-Fi icon and 2 to the mobile icon. Every other
                // value, including 0 or negative values, gets the USB icon.
                if (connectionMethod == 1) {
                    resId = R.drawable.ic_wifi_color_24dp;
                } else if (connectionMethod == 2) {
                    resId = R.drawable.ic_mobile_color_24dp;
                } else {
                    resId = R.drawable.ic_usb_color_24dp;
                }
                String text;
                // With a detail, the row text is the label followed by " (", with
                // EventLogger.appendSuffix adding the detail and ")". Without one, the label alone
                // is used.
                if (detail != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(label);
                    sb.append(" (");
                    text = EventLogger.appendSuffix(sb, detail, ")");
                } else {
                    text = label;
                }
                // Both lists grow together, so index i in labels always pairs with index i in
                // iconResIds when getView reads them.
                printerAdapter.labels.add(text);
                printerAdapter.iconResIds.add(resId);
                printerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The menu-trigger flag is passed through the fragment arguments. It selects which message the
     * navigation dialog shows.
     */
    @Override
    public void showOipAppNavigationDialog(boolean triggeredByMenu) {
        dismissDialogs();

        DialogFragment dialog = new OipAppNavigationDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("", triggeredByMenu);
        dialog.setArguments(args);
        try {
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // do nothing
        }
    }

    /**
     * Shows the yes/no confirmation whose answer goes back to the presenter through
     * onTrimmingConfirmResult.
     */
    @Override
    public void showTrimmingConfirmationDialog(DeviceInfo deviceInfo) {
        try {
            dismissDialogs();
            DialogFragment d = new TrimmingConfirmationDialogFragment();
            d.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // do nothing
        }
    }

    /**
     * Only a fragment tagged "dialog" is closed. dismissAllowingStateLoss lets this run after the
     * state has been saved, as happens from onPause, without throwing.
     */
    public final void dismissDialogs() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("dialog");
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    /**
     * Opens the configured failure URL through the inherited launchIntent, labelled
     * "LaunchBrowser".
     */
    public void openBrowser(Void v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.clsFailedUrl));
        launchIntent(intent, "LaunchBrowser");
    }

    /**
     * OK-only message with no action, shown when launchCpbApp finds no activity to handle its
     * intent.
     */
    public static class CouldNotStartAppDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.ID_TERMINAL_FOUND_TEXT)
                    .setPositiveButton(R.string.ID_DIALOG_OK_BUTTON, null)
                    .create();
        }
    }

    /**
     * Built by PrinterHelper from the generic error message text.
     */
    public static class NoAppsDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return PrinterHelper.createSimpleDialog(getActivity(), getActivity().getString(R.string.ID_ERROR_ETC_MESSAGE));
        }
    }

    /**
     * Non-cancelable spinner shown while a Wi-Fi Direct connection is in progress. Its only button
     * cancels the search task, flushes the logged errors for the selected device and marks
     * trimming as pending, the same steps as the capabilities dialog.
     */
    public static class WifiP2pConnectionDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ProgressDialog d = new NonCancelableProgressDialog(getActivity());
            d.setMessage(getString(R.string.ID_MENU_NOTIFY_NO_PRINTER));
            d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            d.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ID_WIFI_DISCONNECT_BUTTON),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Assumes the host activity is a SearchPrinterActivity and that
                            // presenter is a PrinterSelectPresenter.
                            PrinterSelectPresenter p = (PrinterSelectPresenter) ((SearchPrinterActivity) getActivity()).presenter;
                            p.searchTrigger.cancelTask();
                            SearchErrorLog.flushErrors(p.selectedDevice);
                            p.trimmingPending = true;
                        }
                    });
            return d;
        }
    }

    /**
     * OK-only message with no follow-up action.
     */
    public static class NotSupportedDialogFragment extends MyDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.ID_PRINTING_ERROR_TEXT)
                    .setPositiveButton(R.string.ID_DIALOG_OK_BUTTON, null)
                    .create();
        }
    }

    /**
     * On OK, and only when hosted by this activity with a view attached, setup starts at page 5
     * with the SSID currently connected, wrapped as a WifiNetwork.
     */
    public static class SetupConfirmationDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.ID_SETUP_CONFIRMATION_MSG)
                    .setPositiveButton(R.string.ID_DIALOG_OK_BUTTON, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            FragmentActivity activity = getActivity();
                            if (activity instanceof SearchPrinterActivity) {
                                PrinterSelectPresenter p = (PrinterSelectPresenter) ((SearchPrinterActivity) activity).presenter;
                                if (p.view == null) {
                                    return;
                                }

                                String ssid = ConnectionTypeHelper.getConnectedSsid(MyApplication.getAppContext());
                                WifiNetwork network = new WifiNetwork(ssid);
                                p.view.startSetupActivity(5, network);
                            }
                        }
                    })
                    .create();
        }
    }

    /**
     * Not cancelable, so the user has to choose a button, and each button reports a menu index to
     * the presenter before closing. The first button always sends 3. The second sends 0 when Wi-Fi
     * settings can be opened and 2 otherwise. The third exists only when settings can be opened
     * and sends 1. For example, with canOpenWifi false the dialog shows two buttons, and the
     * second sends 2.
     */
    public static class PrinterNotFoundAfterSetupDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Both values come from the arguments set in showPrinterNotFoundDialog; this code
            // expects them to be present.
            final boolean canOpenWifi = getArguments().getBoolean("KEY_CAN_OPEN_WIFI_SETTING");
            String ssid = getArguments().getString("KEY_PRINTER_CONNECTED_SSID");

            Context c = getContext();
            AlertDialog.Builder b = new AlertDialog.Builder(c);
            LayoutInflater i = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = i.inflate(R.layout.dialog_multi_button, null);

            final TextView messageText = layout.findViewById(com.leanplum.fcm.R.id.message);

            // The chosen message string is used as a format pattern with the SSID as its single
            // argument.
            messageText.setText(String.format(getString(canOpenWifi ? R.string.ID_DIALOG_RETRY_SETUP_2_MESSAGE :
                                                                    R.string.ID_DIALOG_RETRY_SETUP_3_MESSAGE), ssid));

            final TextView firstButton = layout.findViewById(R.id.text_box1);
            firstButton.setText(R.string.ID_RETRY_SETUP_MSG);
            firstButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchPrinterActivity a = (SearchPrinterActivity) getActivity();
                    if (a != null) {
                        a.presenter.selectMenuItem(3);
                    }
                    dismiss();
                }
            });
            final TextView secondButton = layout.findViewById(R.id.text_box2);
            secondButton.setText(canOpenWifi ? R.string.ID_OIP_NAVIGATION_2_APP_BUTTON : R.string.ID_DIALOG_OK_BUTTON);
            secondButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchPrinterActivity a = (SearchPrinterActivity) getActivity();
                    if (a != null) {
                        a.presenter.selectMenuItem(canOpenWifi ? 0 : 2);
                    }
                    dismiss();
                }
            });

            final TextView thirdButton = layout.findViewById(R.id.text_box3);
            if (canOpenWifi) {
                thirdButton.setText(R.string.ID_OIP_NAVIGATION_2_BROWSER_BUTTON);
                thirdButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchPrinterActivity a = (SearchPrinterActivity) getActivity();
                        if (a != null) {
                            a.presenter.selectMenuItem(1);
                        }
                        dismiss();
                    }
                });
            } else {
                thirdButton.setVisibility(View.GONE);
            }

            b.setView(layout);
            b.setTitle(null);
            // Together with the button handlers, this keeps back presses and outside taps from
            // closing the dialog without a choice.
            b.setCancelable(false);
            return b.create();
        }
    }

    /**
     * The listener's prepare callback reports -2 and its execute callback reports -1 through
     * onTrimmingConfirmResult. Each callback reports only when the host is a
     * SearchPrinterActivity.
     */
    public static class TrimmingConfirmationDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Context c = getActivity();
            TaskBase listener = new TaskBase() {
                @Override
                public void prepare() {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof SearchPrinterActivity) {
                        ((SearchPrinterActivity) activity).presenter.onTrimmingConfirmResult(-2);
                    }
                }

                @Override
                public void execute() {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof SearchPrinterActivity) {
                        ((SearchPrinterActivity) activity).presenter.onTrimmingConfirmResult(-1);
                    }
                }
            };
            return PrinterHelper.createYesNoDialog(c, null, c.getResources().getString(R.string.ID_MSG_PRINT_CONFIRM), listener);
        }
    }

    /**
     * Extends DialogFragment directly rather than MyDialogFragment. It expects arguments carrying
     * KEY_IS_AFTER_SETUP, which both callers in this class set.
     */
    public static class GuideDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            final boolean afterSetup = args.getBoolean("KEY_IS_AFTER_SETUP");

            return new AlertDialogBuilder(getContext())
                    .setMessage(R.string.ID_DIALOG_SEARCH_INFO_MSG)
                    .setPositiveButton(R.string.ID_DIALOG_OK_BUTTON, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Assumes the host activity is a SearchPrinterActivity. The chained
                            // dialog is skipped when the presenter has no view.
                            SearchPrinterActivity a = (SearchPrinterActivity) getActivity();
                            PrinterSelectPresenter psp = (PrinterSelectPresenter) a.presenter;
                            MenuView menuView = psp.view;
                            if (menuView == null) {
                                return;
                            }

                            if (afterSetup) {
                                menuView.showPrinterNotFoundDialog(psp.setupSsid);
                            }
                        }
                    }).create();
        }
    }

    /**
     * Logs a screen view each time the dialog is created, including when it is rebuilt. Its cancel
     * button behaves like the one in the Wi-Fi Direct dialog.
     */
    public static class CapabilitiesAcquisitionDialogFragment extends MyDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ProgressDialog d = new NonCancelableProgressDialog(getActivity());
            AnalyticsTracker.trackScreen("GetPrinterInformation");
            d.setMessage(getString(R.string.ID_INFORMATION_ACQUISITION_TEXT));
            d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            d.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ID_WIFI_DISCONNECT_BUTTON),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            PrinterSelectPresenter p = (PrinterSelectPresenter) ((SearchPrinterActivity) getActivity()).presenter;
                            p.searchTrigger.cancelTask();
                            SearchErrorLog.flushErrors(p.selectedDevice);
                            p.trimmingPending = true;
                        }
                    });
            return d;
        }
    }

    /**
     * Missing arguments count as not triggered by the menu. The flag selects the message and is
     * passed on to openOipApp. Both variants offer the same two buttons, and the negative button
     * only closes the dialog.
     */
    public static class OipAppNavigationDialogFragment extends MyDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Bundle args = getArguments() != null ? getArguments() : null;
            final boolean triggeredByMenu = args != null && args.getBoolean("");

            AnalyticsTracker.trackScreen("UnsupportedPrinter");

            return triggeredByMenu ? new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.ID_OIP_NAVIGATION_2_APP_MESSAGE)
                    .setPositiveButton(R.string.ID_OIP_NAVIGATION_2_APP_BUTTON,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    FragmentActivity activity = getActivity();
                                    if (activity instanceof SearchPrinterActivity) {
                                        ((SearchPrinterActivity) activity).presenter
                                                .openOipApp(triggeredByMenu);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.ID_OIP_NAVIGATION_2_BROWSER_BUTTON, null)
                    .create()
                    : new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.ID_OIP_NAVIGATION_MESSAGE)
                    .setPositiveButton(R.string.ID_OIP_NAVIGATION_2_APP_BUTTON,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    FragmentActivity activity = getActivity();
                                    if (activity instanceof SearchPrinterActivity) {
                                        ((SearchPrinterActivity) activity).presenter
                                                .openOipApp(triggeredByMenu);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.ID_OIP_NAVIGATION_2_BROWSER_BUTTON, null)
                    .create();
        }
    }

    /**
     * Holds two parallel lists, one of row text and one of icon resource ids. The count is taken
     * from labels, so both lists must stay the same length.
     */
    public static class PrinterListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return labels.size();
        }

        /**
         * Returns the position itself, since callers work with positions rather than objects.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when there is no view to recycle, and caches the two child lookups
         * in a ViewHolder stored as the row's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_printer, null);

                holder = new ViewHolder();
                holder.label = convertView.findViewById(R.id.listitem_printer_view_name);
                holder.icon = convertView.findViewById(R.id.listitem_printer_view_connectiontypeicon);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(labels.get(position));
            holder.icon.setImageResource(iconResIds.get(position));

            return convertView;
        }

        /**
         * Taken from the context passed to the constructor and used to inflate each new row.
         */
        public LayoutInflater inflater;
        /**
         * Display text for each row, in the order rows were added.
         */
        public ArrayList<String> labels;
        /**
         * Drawable resource ids for the icons, at the same index as their labels.
         */
        public ArrayList<Integer> iconResIds;

        /**
         * Holds the row's text and icon views, so that a recycled row skips findViewById.
         */
        public static class ViewHolder {
            public TextView label;
            public ImageView icon;
        }

        /**
         * Both lists start empty, so the list shows no rows until addPrinterEntry runs.
         */
        public PrinterListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            labels = new ArrayList<String>();
            iconResIds = new ArrayList<Integer>();
        }
    }
}
