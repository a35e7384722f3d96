/*
 * Runs the home screen. It shows the registered printer, a grid of function buttons and first-use
 * prompts, and it steps the user through printer setup over Wi-Fi when that is needed. onCreate
 * wires the view models, records one-time device statistics and builds the views. Each onResume
 * calls refreshOnResume, which closes stale dialogs and, once the network is usable, calls
 * handlePrinterState. That method picks a setup case, sends usage logs, reloads app info, starts
 * the setup-guide stream and starts status polling, whose results come back through
 * showPreviewResult. One-shot pending flags carry state across trips to other screens, and
 * releaseResources undoes the background work on pause and destroy.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.leanplum.LeanplumPushService;

import app.banner.BannerController;
import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.notice.RecentPrinterLoader;
import app.util.EventLogger;
import app.notice.PliManager;
import app.notice.SettingsStore;
import app.print.image.ImageUtil;
import app.print.context.PrinterHelper;
import app.di2.RepositoryComponent;
import app.di2.ServiceComponent;
import app.contents.ContentsLoader;
import app.di.AppHolder;
import app.prefs.EasyConnectPrefs;
import app.prefs.PrefsStore;
import app.prefs.WifiFrequencyPrefs;
import app.cache.StoreHolder;
import app.appinfo.AppInfoFetchTask;
import app.appinfo.AppInfoJsonFetcher;
import app.connection.PrinterConnector;
import app.velvanex.AppInfoSource;
import app.velvanex.AppInfoCloudSettings;
import app.velvanex.BrariZoUiMapper;
import app.velvanex.UiStateMapping;
import app.velvanex.DeviceStatusConverter;
import app.velvanex.VelvaNexStatusHandler;
import app.printer.model.EventNames;
import app.printer.model.PrinterRegistration;
import app.cache.config.model.ConfigJson;
import app.cache.config.CloudConfigApplier;
import app.cache.config.CloudConfigSource;
import velvanex.setup.actions.SetupStateMapper;
import velvanex.setup.actions.SetupFlowHelper;
import app.domain.velvanex.model.SetupGuideType;
import app.menu.CommandDispatcher;
import app.menu.PrinterSearchFlow;
import app.menu.ThreadedTask;
import app.campaign.CampaignNotifier;
import h.a.a.b.a.c.y.printerregistration.IpResolver;
import h.a.a.b.a.c.y.printerregistration.ResolveIpThread;
import app.print.task.PrintAsyncTask;
import app.ui.listener.BatterySaverSettingsCallback;
import app.ui.listener.EasyPrintInfraGuideListener;
import app.ui.listener.SelectListObserver;
import app.ui.listener.SelectClearObserver;
import app.ui.listener.InfraSetupYesListener;
import app.ui.listener.SelectLocationDeclineListener;
import app.ui.listener.PowerGuideClickListener;
import app.ui.listener.SelectSetupSsidObserver;
import app.ui.listener.PrinterSearchRunnable;
import app.ui.listener.PrinterSearchStartListener;
import app.ui.listener.SelectDialogClickListener;
import app.ui.listener.SearchPrinterRetryListener;
import app.ui.listener.SelectActivityDialogListener;
import app.ui.listener.SelectActivityObserver;
import app.ui.listener.SelectActivityRunnable;
import app.ui.listener.SelectDiscardAccountObserver;
import app.ui.listener.SelectConfirmListener;
import app.ui.listener.SelectErrorObserver;
import app.ui.listener.SelectMessageObserver;
import app.ui.listener.SelectResetObserver;
import app.ui.listener.SelectResultObserver;
import app.ui.listener.SelectStringObserver;
import app.ui.listener.SelectVoidObserver;
import app.ui.listener.SettingsIntentClickListener;
import app.ui.listener.SetupSsidDialogClickListener;
import app.ui.listener.SsidSearchDialogListener;
import app.ui.listener.SelectNoopClickListener;
import app.ui.listener.OpenEasyPhotoPrinterEditorListener;
import app.ui.contract.PreviewPresenter;
import app.ui.contract.PreviewView;
import app.ui.dialog.EventViewModel;
import app.print.image.ItemFlags;
import app.printer.setup.DeviceConnectionPresenter;
import app.velvanex.binding.ThrowableLogConsumer;
import app.velvanex.binding.PageItemConsumer;
import app.velvanex.binding.SetupGuideViewModel;
import app.ui.viewmodel.ActionSignalsViewModel;
import app.ui.viewmodel.EmptyAction;
import app.ui.viewmodel.ConfirmSignalsViewModel;
import app.ui.viewmodel.DisposableViewModel;
import app.ui.viewmodel.ErrorLogConsumer;
import app.ui.viewmodel.SetupGuideViewModelFactory;
import app.ui.viewmodel.TextStateViewModel;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.gallery.ConverterSession;
import app.device.network.ConnectionTypeHelper;
import app.storage.AppPaths;
import app.ui.common.dialog.listener.TaskBase;
import printer.wifi.setup.WifiNetwork;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;
import app.network.wifi.WifiAutoConnector;
import app.network.wifi.WifiNetworkConnector;
import app.text.edit.DateUtils;
import app.capability.CapabilityDbHelper;
import printer.device.DeviceInfo;
import printer.PrinterSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.AlmSendIntentService;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.WebBrariZoNavigateDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.CanonIdRegisterNavigationFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.PhotoPrintNavigationFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.DeleteFileService;
import jp.co.fenrovex.oip.android.opal.ui.activity.MainActivity;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.operators.completable.CompletableEmpty;
import io.reactivex.internal.operators.completable.CompletableError;
import io.reactivex.schedulers.Schedulers;

@SuppressLint("SetJavaScriptEnabled")
public class SelectActivity extends ToolbarActivity implements PreviewView {

    /**
     * Shared by all instances. When it is set, releaseResources cancels both its
     * printSearchManager and connectionManager tasks.
     */
    public static PrinterSearchFlow searchFlow;
    /**
     * Static so the nested dialog fragments' cancel handlers can reach it without an activity
     * reference. Cancelling the SSID search stops settingsSender, cancelling the connect stops
     * sender, and releaseResources stops both.
     */
    public static CommandDispatcher printSessionHolder;
    public CanonIdRegisterNavigationFragment accountRegisterFragment;
    /**
     * Activity-scoped. The nested dialog fragments get this same instance through
     * ViewModelProvider(requireActivity()) and post to its LiveData fields, which the observers
     * registered in onCreate receive.
     */
    public TextStateViewModel textState;
    public EventViewModel printerViewModel;
    public DisposableViewModel downloadViewModel;
    public WebBrariZoNavigateDialogFragment webBrariZoDialog;
    public View.OnClickListener photoPrintClickListener;
    public PrinterManager printerRepository;
    public View.OnClickListener documentPrintClickListener;
    /**
     * Snapshot of the registered printer, taken by reloadCurrentPrinter and null when none is
     * registered. Most decisions in this class branch on its runtime type (PrinterDevice,
     * IjCsPrinterExtension, PrinterSettings).
     */
    public DeviceInfo currentPrinter;
    public View.OnClickListener smartphoneCopyClickListener;
    /**
     * Set when the no-printer prompt is touched, keyed or trackballed away. onResume clears it, so
     * the prompt returns on the next resume while no printer is registered.
     */
    public boolean emptyPrompterDismissed = false;
    public View.OnClickListener eppEditorClickListener;
    /**
     * The per-resume counterpart of the persisted printer_icon_tap preference. It hides the icon
     * tip only until the next onResume.
     */
    public boolean printerIconTipDismissed = false;
    public View.OnClickListener photoLayoutClickListener;
    public Group emptyPrinterGroup;
    public View.OnClickListener scanClickListener;
    public Group printerIconTipGroup;
    public View.OnClickListener remoteCopyClickListener;
    /**
     * True when the usage-log agreement screen was already shown, either through the launch extra
     * or a request code 102 result. While it is true, handlePrinterState sends no usage logs.
     */
    public boolean almAgreementShown;
    public View.OnClickListener moreClickListener;
    /**
     * Set only on a creation without saved state, and cleared by releaseResources. Usage-log
     * sending is therefore considered only until the first pause after a fresh creation.
     */
    public boolean firstLaunchCheck;
    public Dialog manualSetupDialog;
    /**
     * Read through readSetupFlag in onCreate. handlePrinterState consumes it and then chooses case
     * 3, skipping every setup branch once.
     */
    public boolean fromWelcome = false;
    public Dialog setupWarningDialog;
    /**
     * Set by onConnectSetupSsidClicked before the system connection request. The next
     * handlePrinterState clears it and compares the joined SSID with selectedSsid: a match gives
     * case 0, otherwise case 1.
     */
    public boolean pendingOsWifiSetup = false;
    public Dialog osWifiDialog;
    /**
     * Checked by handlePrinterState in the same way as pendingOsWifiSetup, but it logs the
     * via-Wi-Fi-setting events and maps a mismatch to case 2 instead of case 1.
     */
    public boolean pendingWifiSettingReturn = false;
    public Dialog infraGuideDialog;
    /**
     * Set when the finish-setup dialog opens the Wi-Fi settings. refreshOnResume clears it on
     * return and rechecks the joined SSID.
     */
    public boolean pendingNetworkCheck = false;
    public Dialog photoPrintGuideDialog;
    /**
     * Set just before a setup screen opens (case 0 and onInfraSetupClicked). On the way back,
     * handlePrinterState picks case 3 if a printer is now registered and case 2 otherwise.
     */
    public boolean pendingSsidSetup = false;
    public SetupSsidFoundDialogFragment ssidFoundFragment;
    /**
     * The setup SSID chosen on API 29 and later. After the system connect request,
     * handlePrinterState compares it with the network actually joined.
     */
    public String selectedSsid;
    public Dialog unsupportedDialog;
    /**
     * The network joined before setup started, with its quotes stripped. launchSetupActivity
     * forwards it to SetupActivity when it is not null.
     */
    public String ssidBeforeSetup;
    public Dialog finishSetupDialog;
    /**
     * Thread started by refreshOnResume to re-run the printer search after a Wi-Fi settings trip.
     * releaseResources interrupts it.
     */
    public Thread wifiThread;
    public LinearLayout overlayLayout;
    public ImageView areaOneIcon;
    public boolean overlayVisible;
    public TextView areaOneText;
    /**
     * Created in onCreate. Its storage is cast to AppInfoCloudSettings, whose store is the
     * AppInfoJsonFetcher: handlePrinterState starts that fetcher's thread and releaseResources
     * stops it.
     */
    public CloudConfigSource cloudConfig;
    public ImageView areaTwoIcon;
    public NonCancelableProgressDialog progressDialog;
    public TextView areaTwoText;
    /**
     * Listener handed to the printer search flow. A reported state change turns into the
     * search-failure dialog.
     */
    public PrinterSearchListener statusListener;
    public ImageView areaThreeIcon;
    public TextView areaThreeText;
    public ImageView areaFourIcon;
    public TextView areaFourText;
    public ImageView areaFiveIcon;
    public TextView areaFiveText;
    public ImageView areaSixIcon;
    public TextView areaSixText;
    public ImageView areaSevenIcon;
    public TextView areaSevenText;
    public BannerController webBanner;
    public Timer timer = null;
    /**
     * While true, handlePrinterState returns before the power-save check and status polling.
     * onCreate and onActivityResult clear it.
     */
    public boolean resultPending = false;
    /**
     * The latest status code from showPreviewResult. It is reset to 0 at each handlePrinterState,
     * and the values 2 and 3 additionally log an error event when the printer icon is tapped.
     */
    public int printerErrorCode = 0;
    public String printerSupportCode = null;
    public AlertDialog powerSaveDialog;
    public AlertDialog wifiCheckDialog;
    /**
     * At most one DeviceConnectionPresenter at a time. The old presenter's helper task is
     * cancelled before a new one attaches, and again in releaseResources.
     */
    public PreviewPresenter printerStatusPoller;
    /**
     * True after a creation without saved state. It forces the app-info reload in
     * handlePrinterState and is cleared by releaseResources.
     */
    public boolean initialLaunch;
    /**
     * Limits the InkLow campaign to one scheduling per resume. onResume and releaseResources clear
     * it.
     */
    public boolean inkLowSent;
    /**
     * Set while the location prompt from onCreate is open. refreshOnResume stops after closing
     * dialogs until onPermissionDialogClosed clears it.
     */
    public boolean permissionDialogShown;
    public SetupGuideViewModel printerSetupViewModel;
    public CampaignNotifier campaignNotifier;
    public ConfirmSignalsViewModel confirmSignals;
    public PhotoPrintNavigationFragment photoPrintFragment;
    public ActionSignalsViewModel actionSignals;

    /**
     * Builds every function button's click listener once. updateFunctionButtons only chooses which
     * of them are bound to visible slots.
     */
    public SelectActivity() {
        new Handler();
        this.powerSaveDialog = null;
        this.wifiCheckDialog = null;
        this.printerStatusPoller = null;
        this.initialLaunch = false;
        this.inkLowSent = false;
        this.permissionDialogShown = false;
        this.photoPrintClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The printer name for the event comes from a fresh PrinterManager lookup rather
                // than currentPrinter. Image selection then opens with the extras inherited from
                // this screen's intent.
                String device = EventLogger.getPrinterName(new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter());
                EventLogger logger = EventLogger.getInstance();
                logger.countEvent("ShowTopPhotoPrint", device, 1);
                logger.save();
                Intent intent = SelectActivity.this.inheritIntent(SelectActivity.this.getIntent());
                intent.setClass(SelectActivity.this, ImageSelectActivity.class);
                SelectActivity.this.startActivity(intent);
            }
        };
        this.documentPrintClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String device = EventLogger.getPrinterName(new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter());
                EventLogger logger = EventLogger.getInstance();
                logger.countEvent("ShowTopDocPrint", device, 1);
                logger.save();
                // Under scoped storage the document picker starts from a fresh intent. The
                // inherited extras and the DocumentGroups screen event therefore apply only to the
                // file-based picker.
                if (ImageUtil.isScopedStorage()) {
                    Intent intent = new Intent(SelectActivity.this, DocumentSelectActivity.class);
                    SelectActivity.this.startActivity(intent);
                    return;
                }
                Intent intent = SelectActivity.this.inheritIntent(SelectActivity.this.getIntent());
                intent.setClass(SelectActivity.this, FileSelectActivity.class);
                AnalyticsTracker.sendScreen("DocumentGroups");
                SelectActivity.this.startActivity(intent);
            }
        };
        this.smartphoneCopyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger logger = EventLogger.getInstance();
                logger.countEvent("ShowTopSmartphoneCopy", EventLogger.getPrinterName(SelectActivity.this.currentPrinter), 1);
                logger.save();
                AnalyticsTracker.sendScreen("SmartphoneCopyCapture");
                // A true result means the camera permission is still being requested, so the copy
                // waits. onPermissionResult with request code 1 resumes it.
                if (SelectActivity.this.checkAndRequestPermissions(1, new String[]{"android.permission.CAMERA"}, true, false)) {
                    return;
                }
                SelectActivity.this.startSmartphoneCopy();
            }
        };
        this.eppEditorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This listener is bound only when EPP_EDITOR is true, which requires an
                // PrinterDevice. The throw below is reached only if currentPrinter changed type
                // after the buttons were bound.
                DeviceInfo deviceInfo = SelectActivity.this.currentPrinter;
                if (deviceInfo instanceof PrinterDevice) {
                    // runWithPrinterCheck calls onComplete once its check passes. The editor is
                    // launched with a SEND intent to a custom scheme, so a missing handler
                    // surfaces as ActivityNotFoundException and leads to the store prompt.
                    SelectActivity.this.runWithPrinterCheck((PrinterDevice) deviceInfo, new ToolbarActivity.NavigationCallback() {
                        @Override
                        public void onComplete() {
                            SelectActivity.this.campaignNotifier.triggerCampaign(EventNames.eppePortalTap);
                            try {
                                SelectActivity.this.startExternalActivity(new Intent("android.intent.action.SEND",
                                        Uri.parse("canonijeppeditor://eppeditor?version=133")),
                                        new ItemFlags(), "LaunchEPPE");
                                EventLogger logger = EventLogger.getInstance();
                                logger.countEvent("ShowTopEPPEditorInstalled", EventLogger.getPrinterName(SelectActivity.this.currentPrinter), 1);
                                logger.save();
                            } catch (ActivityNotFoundException unused) {
                                // Not installed: the user is asked whether to visit the store. Yes
                                // goes through OpenEasyPhotoPrinterEditorListener and No closes
                                // the dialog.
                                Dialog dialog = new AlertDialogBuilder(SelectActivity.this).setTitle(null)
                                        .setMessage(SelectActivity.this.getString(R.string.msg_ms_store_is_not_found))
                                        .setPositiveButton(R.string.label_ms_store_yes, new OpenEasyPhotoPrinterEditorListener(SelectActivity.this))
                                        .setNegativeButton(R.string.label_ms_store_no, new SelectNoopClickListener(SelectActivity.this)).create();
                                EventLogger logger = EventLogger.getInstance();
                                logger.countEvent("ShowTopEPPEditorNotInstall", EventLogger.getPrinterName(SelectActivity.this.currentPrinter), 1);
                                logger.save();
                                dialog.show();
                            }
                        }
                    }, 3, false, false);
                    return;
                }
                throw new IllegalStateException("Illegal printer state");
            }
        };
        this.photoLayoutClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The launch itself serves as the installed check. ActivityNotFoundException
                    // counts as not installed, logs ShowTopSPLNotInstall and offers the store
                    // page.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("jp.co.fenrovex.ic.photolayout://"));
                    SelectActivity.this.startActivity(intent);
                    EventLogger logger = EventLogger.getInstance();
                    logger.countEvent("ShowTopSPLInstalled", EventLogger.getPrinterName(SelectActivity.this.currentPrinter), 1);
                    logger.save();
                } catch (ActivityNotFoundException unused) {
                    EventLogger logger = EventLogger.getInstance();
                    logger.countEvent("ShowTopSPLNotInstall", EventLogger.getPrinterName(SelectActivity.this.currentPrinter), 1);
                    logger.save();
                    new AlertDialogBuilder(SelectActivity.this).setTitle(null)
                            .setMessage(SelectActivity.this.getString(R.string.msg_ms_store_is_not_found))
                            .setPositiveButton(R.string.label_ms_store_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            EventLogger storeLogger = EventLogger.getInstance();
                            // Yes logs StoreNavigationSPLYes and opens the store listing. If the
                            // store cannot open either, showInstallDialog explains the failure.
                            EventLogger.logEvent(SelectActivity.this.currentPrinter, SettingsStore.getInstance(), "StoreNavigationSPLYes", 1);
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=jp.co.fenrovex.ic.photolayout"));
                                SelectActivity.this.startExternalActivity(intent, new ItemFlags(), "LaunchSPL");
                            } catch (ActivityNotFoundException unused2) {
                                SelectActivity.showInstallDialog(SelectActivity.this);
                            }
                        }
                    }).setNegativeButton(R.string.label_ms_store_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Closing the dialog is enough.
                        }
                    }).create().show();
                }
            }
        };
        this.scanClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan screen opens unconditionally. updateFunctionButtons binds this listener
                // only when the printer reports supports(3).
                String device = EventLogger.getPrinterName(new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter());
                EventLogger logger = EventLogger.getInstance();
                logger.countEvent("ShowTopScan", device, 1);
                logger.save();
                Intent intent = SelectActivity.this.inheritIntent(SelectActivity.this.getIntent());
                intent.setClass(SelectActivity.this, ScannerMainActivity.class);
                SelectActivity.this.startActivity(intent);
            }
        };
        this.remoteCopyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bound only when REMOTE_COPY is true, which requires an IjCsPrinterExtension. The
                // copy screen opens through openCopyActivity after runWithPrinterCheck passes;
                // unlike the editor path, this passes true as the last argument.
                if (SelectActivity.this.currentPrinter instanceof IjCsPrinterExtension) {
                    EventLogger logger = EventLogger.getInstance();
                    EventLogger.logEvent(SelectActivity.this.currentPrinter, SettingsStore.getInstance(), "ShowTopRemoteCopy", 1);
                    SelectActivity.this.runWithPrinterCheck((IjCsPrinterExtension) SelectActivity.this.currentPrinter, new ToolbarActivity.NavigationCallback() {
                        @Override
                        public void onComplete() {
                            SelectActivity.openCopyActivity(SelectActivity.this);
                        }
                    }, 3, false, true);
                    return;
                }
                throw new IllegalStateException("Illegal printer state");
            }
        };
        // Logs ShowTopMore and opens the More screen with the inherited extras. MORE is always
        // enabled, so this listener is bound on every update.
        this.moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger logger = EventLogger.getInstance();
                EventLogger.logEvent(SelectActivity.this.currentPrinter, SettingsStore.getInstance(), "ShowTopMore", 1);
                Intent intent = SelectActivity.this.inheritIntent(SelectActivity.this.getIntent());
                intent.setClass(SelectActivity.this, MoreSelectActivity.class);
                SelectActivity.this.startActivity(intent);
            }
        };
        this.manualSetupDialog = null;
        this.setupWarningDialog = null;
        this.osWifiDialog = null;
        this.infraGuideDialog = null;
        this.photoPrintGuideDialog = null;
        this.ssidFoundFragment = null;
        this.unsupportedDialog = null;
        this.finishSetupDialog = null;
        // On a state change from the search flow, the fetch progress dialog closes and a
        // search-failure message appears. The dialog is built on first use and shown again
        // afterwards, with SelectDialogClickListener on OK.
        this.statusListener = new PrinterSearchListener() {
            @Override
            public void onStateChanged() {
                SelectActivity.hideFetchDialog(SelectActivity.this);
                Dialog dialog = SelectActivity.this.unsupportedDialog;
                if (dialog != null && dialog.isShowing()) {
                    SelectActivity.this.unsupportedDialog.dismiss();
                }
                if (SelectActivity.this.unsupportedDialog == null) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(SelectActivity.this);
                    alertDialogBuilder.setMessage(R.string.msg_select_search_failure_setup);
                    alertDialogBuilder.setPositiveButton(R.string.label_ok_y, new SelectDialogClickListener(SelectActivity.this));
                    SelectActivity.this.unsupportedDialog = alertDialogBuilder.create();
                }
                SelectActivity.this.unsupportedDialog.show();
            }
        };
    }

    /**
     * Shown when neither the target app nor its store page could be opened. Because it is static,
     * any Context can raise it.
     */
    public static void showInstallDialog(Context context) {
        new AlertDialogBuilder(context).setMessage(R.string.msg_error_launch_store)
                .setPositiveButton(R.string.label_ok_y, null).show();
    }

    /**
     * Creates the non-cancelable progress dialog once and reuses it. dismissProgressDialog and
     * refreshOnResume close it.
     */
    public static void showProgressDialog(SelectActivity selectActivity) {
        if (selectActivity.progressDialog == null) {
            selectActivity.progressDialog = new NonCancelableProgressDialog(selectActivity);
        }
        selectActivity.progressDialog.setMessage(selectActivity.getString(R.string.msg_progress));
        selectActivity.progressDialog.show();
    }

    public static void dismissProgressDialog(SelectActivity selectActivity) {
        ProgressDialog progressDialog = selectActivity.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            selectActivity.progressDialog.dismiss();
        }
    }

    /**
     * Closes any earlier fetch dialog first, so at most one "dialog_fetch" fragment is on screen.
     * dismissFetchDialog later finds it by that tag.
     */
    public static void showCapabilitiesDialog(SelectActivity selectActivity) {
        selectActivity.dismissFetchDialog();
        new CapabilitiesAcquisitionDialogFragment().show(selectActivity.getSupportFragmentManager(), "dialog_fetch");
    }

    public static void hideFetchDialog(SelectActivity selectActivity) {
        selectActivity.dismissFetchDialog();
    }

    public static void hideSearchingSsidDialog(SelectActivity selectActivity) {
        selectActivity.dismissSearchingSsidDialog();
    }

    public static void hideConnectingDialog(SelectActivity selectActivity) {
        selectActivity.dismissConnectingDialog();
    }

    /**
     * Opens the remote-copy screen with the extras inherited from this screen's intent.
     */
    public static void openCopyActivity(SelectActivity selectActivity) {
        Intent intent = selectActivity.inheritIntent(selectActivity.getIntent());
        intent.setClass(selectActivity, IJCopyActivity.class);
        selectActivity.startActivity(intent);
    }

    /**
     * Handles Cancel on the photo-print guide. It marks the guide done and saves the printer so
     * the guide is not offered again, then moves on. A printer still due for easy-registration
     * infra setup gets that prompt; otherwise the accountRegisterFragment guide follows when
     * needsAccountNavigation allows.
     */
    public final void cancelPhotoPrintNavigation() {
        removePhotoPrintFragment();
        DeviceInfo deviceInfo = this.currentPrinter;
        if (deviceInfo instanceof PrinterDevice) {
            PrinterDevice inkjetPrinter = (PrinterDevice) deviceInfo;
            inkjetPrinter.setPhotoPrintNavigated(true);
            this.networkComponents.save(inkjetPrinter);
            EventLogger logger = EventLogger.getInstance();
            EventLogger.logEvent(this.currentPrinter, SettingsStore.getInstance(), "PhotoPrintNavigationSelectCancel", 1);
            if (needsEasyRegistration(this.currentPrinter)) {
                IjCsPrinterExtension ijCsPrinterExtension = (IjCsPrinterExtension) this.currentPrinter;
                Dialog dialog = this.infraGuideDialog;
                if (dialog != null && dialog.isShowing()) {
                    this.infraGuideDialog.dismiss();
                }
                // The infra prompt is built once and shown again on later calls.
                // navigateToPhotoPrintGuide, navigateToAccountRegistration and releaseResources
                // drop it, so the next call rebuilds it.
                if (this.infraGuideDialog == null) {
                    String message = getString(R.string.msg_canon_cloud_confirmation_dialog_without_blue_tooth);
                    this.infraGuideDialog = new AlertDialogBuilder(this).setTitle(null).setMessage(message)
                            .setPositiveButton(R.string.label_infra_setup_yes, new InfraSetupYesListener(this, ijCsPrinterExtension))
                            .setNegativeButton(R.string.label_infra_setup_no, new EasyPrintInfraGuideListener(this, ijCsPrinterExtension)).create();
                }
                this.infraGuideDialog.show();
                return;
            }
            if (needsAccountNavigation(inkjetPrinter)) {
                navigateToAccountRegistration();
            }
        }
    }

    /**
     * Handles OK on the photo-print guide. It marks the guide done, saves the printer and opens
     * image selection with the misc params carrying fromPhotoNav set to true.
     */
    public final void confirmPhotoPrintNavigation() {
        removePhotoPrintFragment();
        DeviceInfo deviceInfo = this.currentPrinter;
        if (deviceInfo instanceof PrinterDevice) {
            PrinterDevice inkjetPrinter = (PrinterDevice) deviceInfo;
            EventLogger logger = EventLogger.getInstance();
            logger.countEvent("PhotoPrintNavigationSelectOK", EventLogger.getPrinterName(this.currentPrinter), 1);
            logger.save();
            inkjetPrinter.setPhotoPrintNavigated(true);
            this.networkComponents.save(inkjetPrinter);
            Intent intent = inheritIntent(getIntent());
            app.menu.PrinterSettings miscParams = getMiscParams(intent);
            miscParams.fromPhotoNav = true;
            intent.putExtra("params.MISC", miscParams);
            intent.setClass(this, ImageSelectActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Refreshes currentPrinter from the repository. SelectActivityRunnable is posted to the main
     * looper, so it runs after the current call returns even when this is already the main thread.
     */
    public final void reloadCurrentPrinter() {
        this.currentPrinter = this.printerRepository.getCurrentPrinter();
        new Handler(Looper.getMainLooper()).post(new SelectActivityRunnable(this));
    }

    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] permissions) {
        if (requestCode != 1) {
            return;
        }
        if (permissions == null) {
            startSmartphoneCopy();
            return;
        }
        checkAndRequestPermissions(1, permissions, true, false);
    }

    /**
     * Below API 29 nothing happens here. Those versions send the SSID through printSessionHolder
     * in onSetupSsidSelected instead.
     */
    public final void startSetupWifiScan(String ssid) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        WifiNetworkConnector.connect(this, ssid, null, 0, 30000);
    }

    /**
     * INVISIBLE (4) rather than GONE, so the areas keep their space. showPreviewResult shows one of
     * them again.
     */
    /**
     * The home screen's banner listener; BannerController reaches this activity through it.
     */
    public abstract class SelectBannerListener implements BannerController.BannerListener {
        public final SelectActivity activity = SelectActivity.this;
    }

    /**
     * The printer-search listener of the home screen; PrinterSearchFlow reaches this activity
     * through it.
     */
    public abstract class PrinterSearchListener implements PrinterSearchFlow.SearchListener {
        public final SelectActivity activity = SelectActivity.this;
    }

    public final void hideBannerViews() {
        findViewById(R.id.select_first_touch_button_area).setVisibility(View.INVISIBLE);
        findViewById(R.id.bottom_help_message_area).setVisibility(View.INVISIBLE);
        findViewById(R.id.select_first_setup_area).setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the icon, label and click target of one slot and makes both views visible.
     * updateFunctionButtons hides every slot first, so only the slots bound in that pass stay
     * visible.
     */
    public final void bindTopArea(ImageView imageView, TextView textView, int iconResId, int labelResId, View.OnClickListener onClickListener) {
        imageView.setImageResource(iconResId);
        textView.setText(labelResId);
        imageView.setOnClickListener(onClickListener);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
    }

    public final void bindBottomArea(ImageView imageView, TextView textView, int iconResId, int labelResId, View.OnClickListener onClickListener) {
        imageView.setImageResource(iconResId);
        textView.setText(labelResId);
        imageView.setOnClickListener(onClickListener);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        setContentView(R.layout.activity_select);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(null);
        }
        this.areaOneIcon = (ImageView) findViewById(R.id.select_function_top_icon_text_layer_1_1);
        this.areaOneText = (TextView) findViewById(R.id.select_function_top_icon_text_layer_2_1);
        this.areaTwoIcon = (ImageView) findViewById(R.id.select_function_top_icon_text_layer_1_2);
        this.areaTwoText = (TextView) findViewById(R.id.select_function_top_icon_text_layer_2_2);
        this.areaThreeIcon = (ImageView) findViewById(R.id.select_function_top_icon_text_layer_1_3);
        this.areaThreeText = (TextView) findViewById(R.id.select_function_top_icon_text_layer_2_3);
        this.areaFourIcon = (ImageView) findViewById(R.id.select_function_top_icon_text_layer_1_4);
        this.areaFourText = (TextView) findViewById(R.id.select_function_top_icon_text_layer_2_4);
        this.areaFiveIcon = (ImageView) findViewById(R.id.select_function_bottom_icon_text_layer_1_1);
        this.areaFiveText = (TextView) findViewById(R.id.select_function_bottom_icon_text_layer_2_1);
        this.areaSixIcon = (ImageView) findViewById(R.id.select_function_bottom_icon_text_layer_1_2);
        this.areaSixText = (TextView) findViewById(R.id.select_function_bottom_icon_text_layer_2_2);
        this.areaSevenIcon = (ImageView) findViewById(R.id.select_function_bottom_icon_text_layer_1_3);
        this.areaSevenText = (TextView) findViewById(R.id.select_function_bottom_icon_text_layer_2_3);
        ImageView controlButton = (ImageView) findViewById(R.id.bottom_help_control_button);
        WebView webView = (WebView) findViewById(R.id.bottom_help_message_web);
        webView.setLayerType(1, null);
        // Banner link taps go through a confirmation dialog. Yes launches the link as a VIEW
        // intent logged as LaunchOtherAppFromBanner, and a missing handler falls back to
        // showInstallDialog.
        this.webBanner = new BannerController(this, webView, controlButton, new SelectBannerListener() {
            @Override
            public void onUrlClicked(final Uri uri) {
                SelectActivity.this.campaignNotifier.triggerCampaign(EventNames.bannerTap);
                new AlertDialogBuilder(SelectActivity.this).setTitle(null)
                        .setMessage(SelectActivity.this.getString(R.string.msg_ms_store_is_not_found))
                        .setPositiveButton(R.string.label_ms_store_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            SelectActivity.this.startExternalActivity(intent, new ItemFlags(), "LaunchOtherAppFromBanner");
                        } catch (ActivityNotFoundException unused) {
                            SelectActivity.showInstallDialog(SelectActivity.this);
                        }
                    }
                }).setNegativeButton(R.string.label_ms_store_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Closing the dialog is enough.
                    }
                }).create().show();
            }
        });
        // The overlay starts hidden and disabled. dispatchKeyEvent hides and disables it again
        // whenever overlayVisible is true.
        LinearLayout layout = (LinearLayout) findViewById(R.id.select_overlay_area);
        this.overlayLayout = layout;
        layout.setVisibility(View.GONE);
        this.overlayLayout.setEnabled(false);
        // The overlay swallows every touch while it is shown.
        this.overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * True only for an IjCsPrinterExtension that uses easy registration and has not yet been taken
     * through infra setup. Every other device type returns false.
     */
    public final boolean needsEasyRegistration(DeviceInfo deviceInfo) {
        if (!(deviceInfo instanceof IjCsPrinterExtension)) {
            return false;
        }
        IjCsPrinterExtension ijCsPrinterExtension = (IjCsPrinterExtension) deviceInfo;
        return ijCsPrinterExtension.isEasyRegistration() && !ijCsPrinterExtension.hasNavigatedInfraSetup();
    }

    /**
     * The accountRegisterFragment guide is due only when all of these hold: the device is an
     * IjCsPrinterExtension; the photo guide was shown or a print ran; infra setup is not pending;
     * CLSSUtility accepts the model; and the guide was not shown before. A CLSS_Exception from the
     * model check counts as unsupported.
     */
    public final boolean needsAccountNavigation(DeviceInfo deviceInfo) {
        if (!(deviceInfo instanceof IjCsPrinterExtension)) {
            return false;
        }
        if (!((PrinterDevice) this.currentPrinter).isPhotoPrintNavigated() && !((PrinterDevice) this.currentPrinter).isPrintExecuted()) {
            return false;
        }
        if (needsEasyRegistration(deviceInfo)) {
            return false;
        }
        boolean supported;
        try {
            supported = CLSSUtility.IsCanonIdNavigationSupportPrinter(deviceInfo.getModelName());
        } catch (CLSS_Exception e) {
            new StringBuilder().append("").append(e).toString();
            supported = false;
        }
        return supported && !((PrinterDevice) deviceInfo).hasNavigatedToCanonIdRegistration();
    }

    /**
     * The back arrow appears only while a printer is registered, and its listener is attached only
     * when no icon is present yet. With no printer the icon is removed, so the next registration
     * attaches it again.
     */
    public final void setupNavigationIcon() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (this.printerRepository.getCurrentPrinter() != null) {
            if (toolbar.getNavigationIcon() == null) {
                toolbar.setNavigationIcon(R.drawable.ic_header_arw_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a connection the search screen does not open, and
                        // showWifiDisabledDialog appears instead.
                        if (!ConnectionTypeHelper.isConnected(SelectActivity.this)) {
                            SelectActivity.this.showWifiDisabledDialog();
                            return;
                        }
                        Intent intent = SelectActivity.this.inheritIntent(SelectActivity.this.getIntent());
                        intent.setClass(SelectActivity.this, SearchPrinterActivity.class);
                        SelectActivity.this.startActivity(intent);
                    }
                });
            }
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Shown on API 29 and later after a setup SSID is chosen. Its only button hands the SSID to
     * SelectConfirmListener.
     */
    public final void showSetupWarningDialog(String ssid) {
        Dialog dialog = this.setupWarningDialog;
        if (dialog != null && dialog.isShowing()) {
            this.setupWarningDialog.dismiss();
        }
        if (this.setupWarningDialog == null) {
            String message = getString(R.string.msg_easy_setting_printer_ssid);
            this.setupWarningDialog = new AlertDialogBuilder(this).setTitle(null).setMessage(message)
                    .setPositiveButton(R.string.label_connect_ssid, new SelectConfirmListener(this, ssid)).create();
        }
        this.setupWarningDialog.show();
    }

    /**
     * Removes any earlier "dialog_connecting" fragment first, so only one connecting dialog is on
     * screen.
     */
    public final void showConnectingDialog() {
        dismissConnectingDialog();
        new ConnectingToSetupSsidDialogFragment().show(getSupportFragmentManager(), "dialog_connecting");
    }

    /**
     * Runs on each resume and again after the location prompt closes. It closes all transient
     * dialogs, then, unless the location prompt is still open, checks the network. Outside a
     * settings return, no connection shows the finish-setup dialog. After a settings return with
     * no joined SSID, a PrinterSearchRunnable thread takes over. handlePrinterState runs only when
     * neither of these waits.
     */
    public final void refreshOnResume() {
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        dismissFetchDialog();
        dismissSearchingSsidDialog();
        dismissConnectingDialog();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog_web_gs_navigate");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
        // The SSID-found fragment and the Wi-Fi and finish-setup dialogs are closed even if not
        // showing, so no stale prompt outlives the resume.
        DialogFragment dialogFragment = this.ssidFoundFragment;
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        Dialog dialog = this.osWifiDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (this.finishSetupDialog != null) {
            this.finishSetupDialog.dismiss();
        }
        if (this.permissionDialogShown) {
            return;
        }
        boolean waiting = true;
        if (!this.pendingNetworkCheck) {
            if (!ConnectionTypeHelper.isConnected(this)) {
                showFinishSetupDialog();
            } else {
                waiting = false;
            }
        } else {
            this.pendingNetworkCheck = false;
            // Example: the user comes back from Wi-Fi settings still unjoined. getConnectedSsid
            // returns null, so the search runnable's thread runs and handlePrinterState is
            // skipped.
            if (ConnectionTypeHelper.getConnectedSsid(MyApplication.getAppContext()) == null) {
                Thread thread = new Thread(new PrinterSearchRunnable(this, new Handler()));
                this.wifiThread = thread;
                thread.start();
            } else {
                waiting = false;
            }
        }
        if (waiting) {
            return;
        }
        handlePrinterState();
    }

    /**
     * Works out which functions suit currentPrinter and packs the enabled ones into top slots 1 to
     * 4 and bottom slots 1 to 3 in map insertion order, so a disabled entry leaves no gap.
     * Example: for a device that is neither PrinterDevice nor PrinterSettings, on a phone with a
     * camera, photo print takes slot 1, document print slot 2 and smartphone copy slot 3.
     */
    public final void updateFunctionButtons() {
        DeviceInfo deviceInfo = this.currentPrinter;
        LinkedHashMap<String, Boolean> topFunctions = new LinkedHashMap<>();
        topFunctions.put("PHOTO_PRINT", Boolean.TRUE);
        topFunctions.put("DOCUMENT_PRINT", Boolean.TRUE);
        boolean eppEditor;
        if (deviceInfo instanceof PrinterDevice) {
            boolean supportEppE;
            try {
                supportEppE = CLSSUtility.isSupportEppE(deviceInfo.getModelName());
            } catch (CLSS_Exception unused) {
                supportEppE = false;
            }
            // The editor needs CLSSUtility model support plus either a printer that is not
            // limited-function or an IjCsPrinterExtension using easy registration. A
            // CLSS_Exception counts as no support.
            eppEditor = supportEppE && (!ImageUtil.isLimitedFunctionPrinter((PrinterDevice) deviceInfo)
                    || deviceInfo instanceof IjCsPrinterExtension && ((IjCsPrinterExtension) deviceInfo).isEasyRegistration());
        } else {
            eppEditor = false;
        }
        topFunctions.put("EPP_EDITOR", eppEditor);
        topFunctions.put("SELPHY_PHOTO_LAYOUT", deviceInfo instanceof PrinterSettings);
        // Any camera count above zero enables smartphone copy. Because this entry is inserted
        // after EPP_EDITOR and SELPHY_PHOTO_LAYOUT, it always takes the last enabled top slot.
        topFunctions.put("SMART_PHONE_COPY", Camera.getNumberOfCameras() > 0);
        DeviceInfo printer = this.currentPrinter;
        LinkedHashMap<String, Boolean> bottomFunctions = new LinkedHashMap<>();
        // Scan needs a printer reporting supports(3), and remote copy needs an
        // IjCsPrinterExtension whose model CLSSGetCopySettings accepts. MORE is always true, so at
        // least one bottom slot is bound.
        bottomFunctions.put("SCAN", printer != null && printer.supports(3));
        bottomFunctions.put("REMOTE_COPY", printer instanceof IjCsPrinterExtension && CLSSGetCopySettings.supportCopy(printer.getModelName()));
        bottomFunctions.put("MORE", Boolean.TRUE);
        // Every slot is hidden before binding, so a function that became unavailable since the
        // last update disappears.
        this.areaOneIcon.setVisibility(View.GONE);
        this.areaTwoIcon.setVisibility(View.GONE);
        this.areaThreeIcon.setVisibility(View.GONE);
        this.areaFourIcon.setVisibility(View.GONE);
        this.areaOneText.setVisibility(View.GONE);
        this.areaTwoText.setVisibility(View.GONE);
        this.areaThreeText.setVisibility(View.GONE);
        this.areaFourText.setVisibility(View.GONE);
        this.areaFiveIcon.setVisibility(View.GONE);
        this.areaSixIcon.setVisibility(View.GONE);
        this.areaSevenIcon.setVisibility(View.GONE);
        this.areaFiveText.setVisibility(View.GONE);
        this.areaSixText.setVisibility(View.GONE);
        this.areaSevenText.setVisibility(View.GONE);
        int topSlot = 0;
        for (Map.Entry<String, Boolean> entry : topFunctions.entrySet()) {
            if (entry.getValue()) {
                topSlot++;
                switch (entry.getKey()) {
                    case "PHOTO_PRINT":
                        bindFunctionSlot(topSlot, R.drawable.ic_top_btn_photo_print, R.string.label_drawer_menu9, this.photoPrintClickListener);
                        break;
                    case "DOCUMENT_PRINT":
                        bindFunctionSlot(topSlot, R.drawable.ic_top_btn_doc_print, R.string.label_drawer_menu54, this.documentPrintClickListener);
                        break;
                    case "SMART_PHONE_COPY":
                        bindFunctionSlot(topSlot, R.drawable.ic_top_btn_smartphone_copy, R.string.label_smartphone_copy, this.smartphoneCopyClickListener);
                        break;
                    case "EPP_EDITOR":
                        bindFunctionSlot(topSlot, R.drawable.ic_top_btn_easy_photoprinter, R.string.label_drawer_menu96, this.eppEditorClickListener);
                        break;
                    case "SELPHY_PHOTO_LAYOUT":
                        bindFunctionSlot(topSlot, R.drawable.ic_top_share_splapp, R.string.label_printer_selphy_app, this.photoLayoutClickListener);
                        break;
                    // Only the keys put into the map above can appear. Adding a function needs
                    // both a map entry and a case here, or this throws.
                    default:
                        throw new IllegalStateException("Illegal function state.");
                }
            }
        }
        int bottomSlot = 0;
        for (Map.Entry<String, Boolean> entry : bottomFunctions.entrySet()) {
            if (entry.getValue()) {
                bottomSlot++;
                switch (entry.getKey()) {
                    case "REMOTE_COPY":
                        bindSecondaryFunctionSlot(bottomSlot, R.drawable.ic_top_btn_remote_copy, R.string.label_drawer_menu20, this.remoteCopyClickListener);
                        break;
                    case "SCAN":
                        bindSecondaryFunctionSlot(bottomSlot, R.drawable.ic_top_btn_scan, R.string.label_drawer_menu41, this.scanClickListener);
                        break;
                    case "MORE":
                        bindSecondaryFunctionSlot(bottomSlot, R.drawable.ic_top_btn_more, R.string.label_drawer_menu21, this.moreClickListener);
                        break;
                    default:
                        throw new IllegalStateException("Illegal function state.");
                }
            }
        }
        // The number of bound bottom slots decides which extra layers stay visible. Example: a
        // scan-capable printer without remote copy binds SCAN and MORE, bottomSlot is 2, layer 2
        // shows and layer 3 is hidden.
        switch (bottomSlot) {
            case 0:
            case 1:
                findViewById(R.id.select_function_bottom_icon_text_layer_2).setVisibility(View.GONE);
                findViewById(R.id.select_function_bottom_icon_text_layer_3).setVisibility(View.GONE);
                return;
            case 2:
                findViewById(R.id.select_function_bottom_icon_text_layer_2).setVisibility(View.VISIBLE);
                findViewById(R.id.select_function_bottom_icon_text_layer_3).setVisibility(View.GONE);
                return;
            default:
                findViewById(R.id.select_function_bottom_icon_text_layer_2).setVisibility(View.VISIBLE);
                findViewById(R.id.select_function_bottom_icon_text_layer_3).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports a failed Wi-Fi search; onSsidSearchCancelled leads here. The dialog is built once
     * with SearchPrinterRetryListener on OK and shown again on later calls.
     */
    public final void showSearchCancelDialog() {
        Dialog dialog = this.osWifiDialog;
        if (dialog != null && dialog.isShowing()) {
            this.osWifiDialog.dismiss();
        }
        if (this.osWifiDialog == null) {
            this.osWifiDialog = new AlertDialogBuilder(this).setMessage(R.string.msg_select_search_failure_wifi)
                    .setPositiveButton(R.string.label_ok_y, new SearchPrinterRetryListener(this)).create();
        }
        this.osWifiDialog.show();
    }

    /**
     * Builds a fresh dialog each time. OK sets pendingNetworkCheck and opens the Wi-Fi settings so
     * the next refreshOnResume rechecks the SSID; if ImageUtil finds no settings intent, the
     * activity finishes.
     */
    public final void showFinishSetupDialog() {
        Dialog dialog = this.finishSetupDialog;
        if (dialog != null && dialog.isShowing()) {
            this.finishSetupDialog.dismiss();
        }
        Dialog create = new AlertDialogBuilder(this).setMessage(R.string.msg_enable_wifi)
                .setPositiveButton(R.string.label_ok_y, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = ImageUtil.getWifiSettingsIntent(SelectActivity.this.getApplicationContext());
                if (intent != null) {
                    SelectActivity.this.pendingNetworkCheck = true;
                    SelectActivity.this.startActivity(intent);
                    return;
                }
                SelectActivity.this.finish();
            }
        }).create();
        this.finishSetupDialog = create;
        create.show();
    }

    /**
     * Offers at most one guide: the photo-print guide if it is still due. Failing that, and only
     * when no photo guide fragment is attached, it offers the accountRegisterFragment guide if
     * needsAccountNavigation allows.
     */
    public final void navigateToPhotoPrintIfNeeded() {
        if (!navigateToPhotoPrintGuide() && this.photoPrintFragment == null && needsAccountNavigation(this.currentPrinter)) {
            navigateToAccountRegistration();
        }
    }

    /**
     * Shows the printer's nickname (PrinterDevice, PrinterSettings), model name (other devices) or
     * a placeholder label (no printer). The icon tap then goes to the printer menu, or to the
     * printer search when nothing is registered.
     */
    public final void updatePrinterInfo() {
        TextView textView = (TextView) findViewById(R.id.select_printer_name);
        DeviceInfo deviceInfo = this.currentPrinter;
        if (deviceInfo == null) {
            textView.setText(getString(R.string.label_drawer_menu0));
        } else if (deviceInfo instanceof PrinterDevice) {
            textView.setText(((PrinterDevice) deviceInfo).getNickname());
        } else if (deviceInfo instanceof PrinterSettings) {
            textView.setText(((PrinterSettings) deviceInfo).nickname);
        } else {
            textView.setText(deviceInfo.getModelName());
        }
        ImageView imageView = (ImageView) findViewById(R.id.select_printer_image);
        imageView.setImageResource(PrinterHelper.getPrinterIconResId(this.currentPrinter));
        View.OnClickListener printerMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing this key hides the icon tip from now on, because updateIconTipOverlay
                // checks it for any registered printer.
                SharedPreferences.Editor editor = SelectActivity.this.getSharedPreferences("printer_icon_tap", 0).edit();
                editor.putBoolean("key_printer_icon_tap", true);
                editor.apply();
                EventLogger logger = EventLogger.getInstance();
                EventLogger.logEvent(SelectActivity.this.currentPrinter, SettingsStore.getInstance(), "ShowTopPrinterSetting", 1);
                int errorCode = SelectActivity.this.printerErrorCode;
                // Error codes 2 and 3 from showPreviewResult also log
                // BLEShowPrinterSettingWithError. The code and support code travel as extras, so
                // the menu screen gets the same status.
                if (errorCode == 2 || errorCode == 3) {
                    EventLogger errorLogger = EventLogger.getInstance();
                    EventLogger.logEvent(SelectActivity.this.currentPrinter, SettingsStore.getInstance(), "BLEShowPrinterSettingWithError", 1);
                }
                Intent intent = SelectActivity.this.inheritIntent(SelectActivity.this.getIntent());
                intent.setClass(SelectActivity.this, PrinterFunctionMenuActivity.class);
                intent.putExtra("extra.isPrinterErrorWarning", SelectActivity.this.printerErrorCode);
                intent.putExtra("extra.PrinterSupportCode", SelectActivity.this.printerSupportCode);
                SelectActivity.this.startActivity(intent);
            }
        };
        View.OnClickListener searchPrinterListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger logger = EventLogger.getInstance();
                logger.countEvent("ShowTopPrinterSetting", "None", 1);
                logger.save();
                Intent intent = SelectActivity.this.inheritIntent(SelectActivity.this.getIntent());
                intent.setClass(SelectActivity.this, SearchPrinterActivity.class);
                SelectActivity.this.startActivity(intent);
            }
        };
        if (this.currentPrinter != null) {
            imageView.setOnClickListener(printerMenuListener);
            return;
        }
        imageView.setOnClickListener(searchPrinterListener);
    }

    /**
     * The icon tip shows only when a printer is registered, the icon was never tapped (a persisted
     * setting) and the tip was not dismissed since the last resume.
     */
    public final void updateIconTipOverlay() {
        Group group = (Group) findViewById(R.id.select_step_icon_tap_area);
        this.printerIconTipGroup = group;
        if (this.currentPrinter == null) {
            group.setVisibility(View.GONE);
        } else if (getSharedPreferences("printer_icon_tap", 0).getBoolean("key_printer_icon_tap", false)) {
            this.printerIconTipGroup.setVisibility(View.GONE);
        } else if (!this.printerIconTipDismissed) {
            this.printerIconTipGroup.setVisibility(View.VISIBLE);
            findViewById(R.id.select_first_show_backkey).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Dismissal happens on ACTION_DOWN. performClick is still called for the
                    // accessibility rule on touch listeners, and returning true consumes the whole
                    // gesture.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        SelectActivity.this.printerIconTipDismissed = true;
                        SelectActivity.this.printerIconTipGroup.setVisibility(View.GONE);
                    }
                    view.performClick();
                    return true;
                }
            });
        } else {
            this.printerIconTipGroup.setVisibility(View.GONE);
        }
    }

    public final void dismissFetchDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog_fetch");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * The empty-printer prompt shows only when no printer is registered and the prompt was not
     * dismissed since the last resume. A touch on the top area dismisses it the same way as the
     * icon tip.
     */
    public final void updateSetupTipOverlay() {
        Group group = (Group) findViewById(R.id.select_step_empty_area);
        this.emptyPrinterGroup = group;
        if (this.currentPrinter == null && !this.emptyPrompterDismissed) {
            group.setVisibility(View.VISIBLE);
            findViewById(R.id.select_ascii_string_top_area).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        SelectActivity.this.emptyPrompterDismissed = true;
                        SelectActivity.this.emptyPrinterGroup.setVisibility(View.GONE);
                    }
                    view.performClick();
                    return true;
                }
            });
            return;
        }
        this.emptyPrinterGroup.setVisibility(View.GONE);
    }

    /**
     * Replaces any earlier SSID-found dialog. The SSID and whichCase go into fragment arguments,
     * which the framework restores with the fragment. On OK, case 0 posts the SSID to
     * textState.title and case 1 posts textState.message.
     */
    public final void showSsidFoundDialog(String ssid, int whichCase) {
        DialogFragment dialogFragment = this.ssidFoundFragment;
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        SetupSsidFoundDialogFragment fragment = new SetupSsidFoundDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_args_setup_ssid", ssid);
        bundle.putInt("key_args_which_case", whichCase);
        fragment.setArguments(bundle);
        this.ssidFoundFragment = fragment;
        fragment.show(getSupportFragmentManager(), "dialog_setup_ssid_list");
    }

    /**
     * Both this and showWebBrariZo use the "dialog_web_gs_navigate" tag, so refreshOnResume
     * dismisses either kind.
     */
    public final void showWebBrariZoDialog(int messageResId) {
        WebBrariZoNavigateDialogFragment fragment = WebBrariZoNavigateDialogFragment.newInstance(messageResId);
        this.webBrariZoDialog = fragment;
        fragment.show(getSupportFragmentManager(), "dialog_web_gs_navigate");
    }

    /**
     * Shows the accountRegisterFragment guide at most once per printer: the navigated flag is set
     * before the fragment is added. It returns false when the flag is already set or the device is
     * not a PrinterDevice. The transaction goes on the back stack, which removeAccountFragment
     * pops, and any open infra prompt is dropped.
     */
    public final boolean navigateToAccountRegistration() {
        DeviceInfo deviceInfo = this.currentPrinter;
        if (deviceInfo instanceof PrinterDevice) {
            PrinterDevice inkjetPrinter = (PrinterDevice) deviceInfo;
            if (!inkjetPrinter.hasNavigatedToCanonIdRegistration()) {
                inkjetPrinter.setHasNavigatedToCanonIdRegistration(true);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                if (this.accountRegisterFragment == null) {
                    this.accountRegisterFragment = new CanonIdRegisterNavigationFragment();
                }
                transaction.replace(R.id.select_guide_container, this.accountRegisterFragment);
                transaction.commit();
                AnalyticsTracker.sendScreen("CanonIdNavigation");
                Dialog dialog = this.infraGuideDialog;
                if (dialog != null && dialog.isShowing()) {
                    this.infraGuideDialog.dismiss();
                }
                this.infraGuideDialog = null;
                AnalyticsTracker.getInstance().logEventValue("ShowCanonIDGuideDialog", this.currentPrinter.getModelName(), 1L);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the photo-print guide only when it was never shown and no print has run. The flag set
     * here is saved later by confirmPhotoPrintNavigation or cancelPhotoPrintNavigation. The infra
     * prompt and photo-print guide dialog are dropped, so later calls rebuild them.
     */
    public final boolean navigateToPhotoPrintGuide() {
        DeviceInfo deviceInfo = this.currentPrinter;
        if (deviceInfo instanceof PrinterDevice) {
            PrinterDevice inkjetPrinter = (PrinterDevice) deviceInfo;
            if (!inkjetPrinter.isPhotoPrintNavigated() && !inkjetPrinter.isPrintExecuted()) {
                inkjetPrinter.setPhotoPrintNavigated(true);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                if (this.photoPrintFragment == null) {
                    this.photoPrintFragment = new PhotoPrintNavigationFragment();
                }
                transaction.replace(R.id.select_guide_container, this.photoPrintFragment);
                transaction.commit();
                AnalyticsTracker.sendScreen("GuidePhotoPrint");
                Dialog dialog = this.infraGuideDialog;
                if (dialog != null && dialog.isShowing()) {
                    this.infraGuideDialog.dismiss();
                }
                this.infraGuideDialog = null;
                if (this.photoPrintGuideDialog != null && this.photoPrintGuideDialog.isShowing()) {
                    this.photoPrintGuideDialog.dismiss();
                }
                this.photoPrintGuideDialog = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a 1-based top slot to its view pair. Only slots 1 to 4 exist; any other value throws
     * IllegalArgumentException.
     */
    public final void bindFunctionSlot(int slot, int iconResId, int labelResId, View.OnClickListener onClickListener) {
        if (slot == 1) {
            bindTopArea(this.areaOneIcon, this.areaOneText, iconResId, labelResId, onClickListener);
        } else if (slot == 2) {
            bindTopArea(this.areaTwoIcon, this.areaTwoText, iconResId, labelResId, onClickListener);
        } else if (slot == 3) {
            bindTopArea(this.areaThreeIcon, this.areaThreeText, iconResId, labelResId, onClickListener);
        } else if (slot == 4) {
            bindTopArea(this.areaFourIcon, this.areaFourText, iconResId, labelResId, onClickListener);
        } else {
            throw new IllegalArgumentException("Area Number is illegal value.");
        }
    }

    /**
     * Stops everything a resume may have started and resets per-resume state; both onPause and
     * onDestroy call it. Clearing initialLaunch and firstLaunchCheck means the forced app-info
     * reload and usage-log sending apply only until the first pause after creation.
     */
    public final void releaseResources() {
        this.initialLaunch = false;
        this.inkLowSent = false;
        AppInfoJsonFetcher appInfoLoader = (AppInfoJsonFetcher) ((AppInfoCloudSettings) this.cloudConfig.storage).store;
        Thread loaderThread = appInfoLoader.thread;
        if (loaderThread != null) {
            // Sets cancelled as well as interrupting, then clears the thread reference, so a
            // second call skips this block.
            appInfoLoader.cancelled = true;
            loaderThread.interrupt();
            appInfoLoader.thread = null;
        }
        Thread thread = this.wifiThread;
        if (thread != null) {
            thread.interrupt();
        }
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        AlertDialog alertDialog = this.powerSaveDialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            this.powerSaveDialog.dismiss();
        }
        this.powerSaveDialog = null;
        if (this.wifiCheckDialog != null && this.wifiCheckDialog.isShowing()) {
            this.wifiCheckDialog.dismiss();
        }
        this.wifiCheckDialog = null;
        this.almAgreementShown = false;
        this.firstLaunchCheck = false;
        // The status poller's helper task is cancelled, but the poller object stays in the field.
        // handlePrinterState cancels it once more before replacing it.
        PreviewPresenter presenter = this.printerStatusPoller;
        if (presenter != null) {
            ((DeviceConnectionPresenter) presenter).helper.cancelTask();
        }
        Dialog dialog = this.infraGuideDialog;
        if (dialog != null && dialog.isShowing()) {
            this.infraGuideDialog.dismiss();
        }
        this.infraGuideDialog = null;
        if (this.photoPrintGuideDialog != null && this.photoPrintGuideDialog.isShowing()) {
            this.photoPrintGuideDialog.dismiss();
        }
        this.photoPrintGuideDialog = null;
        AlmSendIntentService.executeSendTask();
        // The static search flow and command tasks are cancelled here as well, so a search or
        // connect started from this screen stops at pause.
        PrinterSearchFlow printerSearchFlow = searchFlow;
        if (printerSearchFlow != null) {
            printerSearchFlow.printSearchManager.cancelTask();
            printerSearchFlow.connectionManager.cancelTask();
        }
        CommandDispatcher commandDispatcher = printSessionHolder;
        if (commandDispatcher != null) {
            ThreadedTask searchTask = commandDispatcher.settingsSender;
            if (searchTask != null) {
                searchTask.cancelTask();
            }
            ThreadedTask connectTask = printSessionHolder.sender;
            if (connectTask != null) {
                connectTask.cancelTask();
            }
        }
        dismissSearchingSsidDialog();
        dismissConnectingDialog();
        if (this.unsupportedDialog != null && this.unsupportedDialog.isShowing()) {
            this.unsupportedDialog.dismiss();
        }
    }

    /**
     * Same mapping as bindFunctionSlot for bottom slots 1 to 3. Any other value throws
     * IllegalArgumentException.
     */
    public final void bindSecondaryFunctionSlot(int slot, int iconResId, int labelResId, View.OnClickListener onClickListener) {
        if (slot == 1) {
            bindBottomArea(this.areaFiveIcon, this.areaFiveText, iconResId, labelResId, onClickListener);
        } else if (slot == 2) {
            bindBottomArea(this.areaSixIcon, this.areaSixText, iconResId, labelResId, onClickListener);
        } else if (slot == 3) {
            bindBottomArea(this.areaSevenIcon, this.areaSevenText, iconResId, labelResId, onClickListener);
        } else {
            throw new IllegalArgumentException("Area Number is illegal value.");
        }
    }

    /**
     * Removes the accountRegisterFragment guide and saves the printer. This persists the navigated
     * flag set in navigateToAccountRegistration, so the guide stays dismissed.
     */
    public final void discardAccountNavigation() {
        DeviceInfo deviceInfo = this.currentPrinter;
        if (deviceInfo instanceof PrinterDevice) {
            PrinterDevice printer = (PrinterDevice) deviceInfo;
            removeAccountFragment();
            this.networkComponents.save(printer);
        }
    }

    /**
     * Handles the affirmative choice on the accountRegisterFragment guide. It removes the guide,
     * saves the printer and opens a browser page whose query holds the OS version, the model name
     * with spaces as %20 ("AB 12" becomes "AB%2012"), the getPdrID value and the parsed serial
     * number. A missing browser leads to showInstallDialog.
     */
    public final void openAccountGuideWeb() {
        DeviceInfo deviceInfo = this.currentPrinter;
        boolean isClssPrinter = deviceInfo instanceof PrinterDevice;
        if (!isClssPrinter) {
            return;
        }
        if (isClssPrinter) {
            PrinterDevice printer = (PrinterDevice) deviceInfo;
            removeAccountFragment();
            this.networkComponents.save(printer);
        }
        try {
            PrinterDevice printer = (PrinterDevice) this.currentPrinter;
            String osVersion = AppConfig.osVersion();
            String model = printer.getModelName().replace(" ", "%20");
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(String.format("http://rs.manual.example/rd.cgi?FNC=CPIS_MANUAL&CHA=UF2&OSV=%s&DEV=%s&RES=%s&SNO=%s&CNM_SEP=1&OSV=%s&DEV=%s&CNM_SEP=0&OSV=%s&DEV=%s",
                    osVersion, model, printer.getPdrID(), new String(printer.parseSerialNumber()), osVersion, model, osVersion, model)));
            AnalyticsTracker.getInstance().logEventValue("ShowCanonIDGuideDialogYes", this.currentPrinter.getModelName(), 1L);
            this.networkComponents.save(printer);
            startExternalActivity(intent, new ItemFlags(), "LaunchBrowser");
        } catch (ActivityNotFoundException unused) {
            showInstallDialog(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (this.overlayVisible) {
            this.overlayLayout.setVisibility(View.GONE);
            this.overlayLayout.setEnabled(false);
            this.overlayVisible = false;
            return true;
        }
        Group group = this.emptyPrinterGroup;
        if (group != null && group.getVisibility() == View.VISIBLE) {
            this.emptyPrompterDismissed = true;
            this.emptyPrinterGroup.setVisibility(View.GONE);
            return true;
        }
        Group tipGroup = this.printerIconTipGroup;
        if (tipGroup != null && tipGroup.getVisibility() == View.VISIBLE) {
            this.printerIconTipDismissed = true;
            this.printerIconTipGroup.setVisibility(View.GONE);
            return true;
        }
        // Back is blocked while a guide fragment is on screen.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (this.photoPrintFragment != null) {
                return true;
            }
            if (this.accountRegisterFragment != null) {
                return true;
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Finds the fragment by tag rather than through a field, so a dialog fragment restored by the
     * FragmentManager is found as well.
     */
    public final void dismissConnectingDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog_connecting");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public final void dismissSearchingSsidDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog_searching_setup_ssid");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Opens SetupActivity at page 5 with setup type 0. The target is the network currently joined,
     * auto setup is on unless manual is true, and the setup screen is asked to open the printer
     * search afterwards. The result arrives under requestCode; handlePrinterState passes 3.
     */
    public final void launchSetupActivity(int requestCode, boolean manual) {
        String ssid = ConnectionTypeHelper.getConnectedSsid(MyApplication.getAppContext());
        Intent intent = inheritIntent(getIntent());
        intent.setClass(this, SetupActivity.class);
        intent.putExtra("SetupActivity.PARAMETER_PAGE", 5);
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TYPE", 0);
        intent.putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", !manual);
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", new WifiNetwork(ssid));
        intent.putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", true);
        String ssidBeforeSetup = this.ssidBeforeSetup;
        if (ssidBeforeSetup != null) {
            intent.putExtra("SetupActivity.PARAMETER_SSID_BEFORE_SETUP", ssidBeforeSetup);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Removes the fragment and pops the back-stack entry its navigation pushed. Clearing the field
     * lets Back through dispatchKeyEvent again.
     */
    public final void removeAccountFragment() {
        if (this.accountRegisterFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(this.accountRegisterFragment).commit();
            getSupportFragmentManager().popBackStack();
            this.accountRegisterFragment = null;
        }
    }

    public final void removePhotoPrintFragment() {
        if (this.photoPrintFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(this.photoPrintFragment).commit();
            getSupportFragmentManager().popBackStack();
            this.photoPrintFragment = null;
        }
    }

    /**
     * Runs after a resume once the network is usable. It picks one setup case from the one-shot
     * flags, each cleared here, and from the joined SSID, and acts on it. It then reloads the
     * printer, sends usage logs when due, reloads app info, starts the setup-guide stream and
     * syncs AppConfig's registries. Last, it starts status polling unless a pending result or a
     * power-save prompt stops it.
     */
    public final void handlePrinterState() {
        // 0: start setup, 1: setup SSID not joined, 2: setup failed, 3: nothing to do,
        // 4: no printer registered, 6: connected to a setup SSID.
        int setupCase;
        // Flag priority is fromWelcome, then pendingOsWifiSetup, then pendingWifiSettingReturn,
        // then pendingSsidSetup; with none set, the joined SSID decides. Example: after joining
        // the chosen SSID, case 0 sets pendingSsidSetup and opens setup. The return from setup
        // then yields case 3 if a printer got registered, otherwise case 2.
        if (!this.fromWelcome) {
            if (!this.pendingOsWifiSetup) {
                if (this.pendingWifiSettingReturn) {
                    this.pendingWifiSettingReturn = false;
                    String ssid = ConnectionTypeHelper.getConnectedSsid(MyApplication.getAppContext());
                    if (ConnectionTypeHelper.isSameSsid(this.selectedSsid, ssid)) {
                        AnalyticsTracker.getInstance().logEvent("SetupApConnectionSelectActivity", "ConnectSuccessViaWifiSetting", 1L);
                        setupCase = 0;
                    } else {
                        AnalyticsTracker.getInstance().logEvent("SetupApConnectionSelectActivity", "ConnectFailureViaWifiSetting", 1L);
                        setupCase = 2;
                    }
                } else if (!this.pendingSsidSetup) {
                    // With no flow pending, already being on a printer setup SSID gives case 6,
                    // the SSID-found dialog. Otherwise it is case 4 with no printer and case 3
                    // with one.
                    if (SetupUtil.isPrinterApSsid(ConnectionTypeHelper.getConnectedSsid(MyApplication.getAppContext()))) {
                        setupCase = 6;
                    } else if (this.printerRepository.getCurrentPrinter() == null) {
                        setupCase = 4;
                    } else {
                        setupCase = 3;
                    }
                } else {
                    this.pendingSsidSetup = false;
                    if (this.printerRepository.getCurrentPrinter() != null) {
                        setupCase = 3;
                    } else {
                        setupCase = 2;
                    }
                }
            } else {
                this.pendingOsWifiSetup = false;
                String ssid = ConnectionTypeHelper.getConnectedSsid(MyApplication.getAppContext());
                if (!ConnectionTypeHelper.isSameSsid(this.selectedSsid, ssid)) {
                    setupCase = 1;
                } else {
                    AnalyticsTracker.getInstance().logEvent("SetupApConnectionSelectActivity", "ConnectSuccessViaOsDialog", 1L);
                    setupCase = 0;
                }
            }
        } else {
            this.fromWelcome = false;
            setupCase = 3;
        }
        // Case 3 opens nothing. Every other case opens exactly one screen or dialog before the
        // shared steps below.
        if (setupCase == 0) {
            this.pendingSsidSetup = true;
            launchSetupActivity(3, false);
        } else if (setupCase == 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.msg_setting_complete));
            sb.append("\n\n");
            sb.append(getString(R.string.views_etc_ssid));
            sb.append("\n");
            sb.append(this.selectedSsid);
            String message = sb.toString();
            new AlertDialogBuilder(this).setMessage(message)
                    .setPositiveButton(R.string.label_search_printer, new SelectActivityDialogListener(this)).create().show();
        } else if (setupCase == 2) {
            showWebBrariZoDialog(R.string.msg_web_gs_setup_failure);
        } else if (setupCase == 4) {
            // The manual-setup dialog is built once. Its button listeners are attached after
            // show() because views from the layout given to setView are looked up only after the
            // dialog has been shown.
            Dialog dialog = this.manualSetupDialog;
            if (dialog != null && dialog.isShowing()) {
                this.manualSetupDialog.dismiss();
            }
            if (this.manualSetupDialog == null) {
                this.manualSetupDialog = new AlertDialogBuilder(this).setView(R.layout.dialog_setup_manual).create();
            }
            this.manualSetupDialog.show();
            this.manualSetupDialog.findViewById(R.id.manual_setup_for_ble).setOnClickListener(new PowerGuideClickListener(this));
            this.manualSetupDialog.findViewById(R.id.select_setup_retry).setOnClickListener(new PrinterSearchStartListener(this));
        } else if (setupCase == 6) {
            showSsidFoundDialog(ConnectionTypeHelper.getConnectedSsid(MyApplication.getAppContext()), 1);
        }
        reloadCurrentPrinter();
        // Beyond the agreement value of 1, the logs go out only while firstLaunchCheck holds and
        // almAgreementShown does not. With no printer both logs are due. With a printer, each one
        // compares its own stored date with today: 61 days sends it, 59 does not.
        if (EventLogger.getInstance().getAlmAgreement() == 1) {
            // Usage logs are sent at most once every 60 days.
            boolean sendEventLog;
            if (!this.almAgreementShown && this.firstLaunchCheck) {
                if (this.currentPrinter != null) {
                    EventLogger logger = EventLogger.getInstance();
                    String today = DateUtils.nowIsoTimestamp();
                    sendEventLog = DateUtils.daysBetween(SettingsStore.getInstance().dataPath, today) >= 60;
                } else {
                    sendEventLog = true;
                }
            } else {
                sendEventLog = false;
            }
            boolean sendPli;
            if (!this.almAgreementShown && this.firstLaunchCheck) {
                if (this.currentPrinter != null) {
                    PliManager pliManager = PliManager.getInstance();
                    String today = DateUtils.nowIsoTimestamp();
                    sendPli = DateUtils.daysBetween(pliManager.sendXmlPath, today) >= 60;
                } else {
                    sendPli = true;
                }
            } else {
                sendPli = false;
            }
            if (sendEventLog || sendPli) {
                // The recent printers are merged into the usage log before it is sent.
                ImageUtil.networkSettings = new RecentPrinterLoader(SettingsStore.getInstance());
                // Either log being due is enough to start the send, and both flags are passed on
                // to AlmSendIntentService.
                new PrintAsyncTask(null).execute();
                AlmSendIntentService.startSending(this, sendEventLog, sendPli);
            }
        }
        // The app info is reloaded on first launch or when no version is cached.
        ConfigJson config = this.cloudConfig.readCachedConfig();
        if (this.initialLaunch || config.json == null || config.json.isEmpty()) {
            AppInfoCloudSettings appInfoSourceImpl = (AppInfoCloudSettings) this.cloudConfig.storage;
            // The show conditions go back to their defaults (show 0, min version code
            // Integer.MAX_VALUE) until the reloaded info sets them.
            appInfoSourceImpl.preferences.setShow(0);
            appInfoSourceImpl.preferences.setMinVersionCode(Integer.MAX_VALUE);
            CloudConfigSource configSource = this.cloudConfig;
            AppInfoSource appInfoSource = configSource.storage;
            // The fetch runs on a plain thread whose handle is stored on the loader, which is how
            // releaseResources finds and stops it. CloudConfigApplier is handed to the task
            // together with the loader.
            CloudConfigApplier cloudConfigApplier = new CloudConfigApplier(configSource);
            AppInfoJsonFetcher appInfoLoader = (AppInfoJsonFetcher) ((AppInfoCloudSettings) appInfoSource).store;
            Thread thread = new Thread(new AppInfoFetchTask(appInfoLoader, cloudConfigApplier));
            appInfoLoader.thread = thread;
            thread.start();
        }
        // The setup-guide stream starts only for an IjCsPrinterExtension and only when none is
        // running. onPause disposes it, so the next resume starts a new one.
        if (this.currentPrinter instanceof IjCsPrinterExtension) {
            SetupGuideViewModel viewModel = this.printerSetupViewModel;
            if (viewModel.subscription == null) {
                SetupFlowHelper velvaNexFlow = viewModel.repository;
                SetupGuideType setupGuideType = SetupGuideType.SUCCESS_SETUP_GUIDE;
                DeviceInfo printer = new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter();
                Observable observable;
                if (!(printer instanceof PrinterDevice)) {
                    observable = Observable.just(setupGuideType);
                } else {
                    PrinterDevice inkjetPrinter = (PrinterDevice) printer;
                    // For a printer whose setup is complete, the downloaded contents directory is
                    // deleted right here, before any subscription, and the stream emits
                    // SUCCESS_SETUP_GUIDE. A deletion exception becomes a CompletableError, which
                    // ErrorLogConsumer receives.
                    if (inkjetPrinter.isSetUpCompleted()) {
                        DisposableViewModel download = this.downloadViewModel;
                        ContentsLoader fileStore = (ContentsLoader) ((BrariZoUiMapper) download.helper.connection).repository;
                        File file = new File(PrinterHelper.getContentsDir(fileStore.context));
                        Completable completable;
                        try {
                            if (file.exists()) {
                                fileStore.deleteRecursively(file);
                            }
                            completable = CompletableEmpty.INSTANCE;
                        } catch (Exception e) {
                            Throwable error = new Throwable("File Access Error!");
                            ObjectHelper.requireNonNull(error, "error is null");
                            completable = new CompletableError(error);
                        }
                        Disposable disposable = completable.subscribe(EmptyAction.INSTANCE, ErrorLogConsumer.INSTANCE);
                        download.subscription = disposable;
                        // Both kinds of Completable finish inside subscribe, so the observer
                        // already reports disposed and the stored subscription is cleared at once.
                        if (((CallbackCompletableObserver) disposable).isDisposed()) {
                            download.subscription.dispose();
                            download.subscription = null;
                        }
                        observable = Observable.just(setupGuideType);
                    } else {
                        // Otherwise the printer status is observed through PrinterConnector and
                        // mapped by DeviceStatusConverter, UiStateMapping and SetupStateMapper
                        // into guide types. The work runs on the io scheduler, and results reach
                        // PageItemConsumer on the main thread.
                        observable = ((PrinterConnector) ((VelvaNexStatusHandler) velvaNexFlow.service).cloudRequest)
                                .observeStatus(inkjetPrinter).map(DeviceStatusConverter.INSTANCE)
                                .map(new UiStateMapping(inkjetPrinter)).flatMap(SetupStateMapper.INSTANCE);
                    }
                }
                viewModel.subscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new PageItemConsumer(viewModel), ThrowableLogConsumer.INSTANCE);
            }
        }
        if (PrinterHelper.shouldShowNavigation(this.inSetupFlow, this.currentPrinter)) {
            this.campaignNotifier.triggerCampaign(EventNames.topWindowOpen);
        }
        // AppConfig's two static printer fields are kept only while they match currentPrinter. A
        // non-PrinterDevice clears both. A mismatching registry is cleared without
        // fallbackRegistry being checked in the same call.
        DeviceInfo deviceInfo = this.currentPrinter;
        if (!(deviceInfo instanceof PrinterDevice)) {
            AppConfig.registry = null;
            AppConfig.fallbackRegistry = null;
        } else {
            PrinterDevice selected = AppConfig.registry;
            if (selected != null && !selected.equals(deviceInfo)) {
                AppConfig.registry = null;
            } else {
                PrinterDevice registered = AppConfig.fallbackRegistry;
                if (registered != null && !registered.equals(this.currentPrinter)) {
                    AppConfig.fallbackRegistry = null;
                }
            }
        }
        // The error state is reset before polling starts, and showPreviewResult fills it in again.
        this.printerErrorCode = 0;
        this.printerSupportCode = null;
        if (this.resultPending) {
            return;
        }
        // A new power-save prompt replaces any earlier one. While the device is in power-save mode
        // the method returns here, so polling waits for a later handlePrinterState.
        AlertDialog alertDialog = this.powerSaveDialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            this.powerSaveDialog.dismiss();
        }
        if (((PowerManager) getSystemService("power")).isPowerSaveMode()) {
            AlertDialog dialog = PrinterHelper.createYesNoDialog(this, null,
                    String.format(getString(R.string.msg_power_save_mode), getString(R.string.label_battery_saver),
                    getString(R.string.label_settings), getString(R.string.label_battery_saver)), new BatterySaverSettingsCallback(this));
            this.powerSaveDialog = dialog;
            dialog.show();
            return;
        }
        // The previous poller's task is cancelled before a new DeviceConnectionPresenter attaches
        // this view. Only PrinterDevice printers are polled, so for other devices the error code
        // stays 0.
        PreviewPresenter presenter = this.printerStatusPoller;
        if (presenter != null) {
            ((DeviceConnectionPresenter) presenter).helper.cancelTask();
        }
        DeviceInfo current = this.printerRepository.getCurrentPrinter();
        if (current instanceof PrinterDevice) {
            DeviceConnectionPresenter statusPresenter = new DeviceConnectionPresenter((PrinterDevice) current);
            this.printerStatusPoller = statusPresenter;
            statusPresenter.attachView(this);
        }
        PrinterHelper.notifyMainMenuShown();
    }

    /**
     * Void-argument entry points that forward to the guide actions above; the argument is ignored.
     */
    public void showDeviceSetupDismissed(Void unused) {
        openAccountGuideWeb();
    }

    public void onDiscardAccountNavigation(Void unused) {
        discardAccountNavigation();
    }

    public void onPhotoPrintSelectConfirmed(Void unused) {
        confirmPhotoPrintNavigation();
    }

    public void onPhotoPrintSelectCancelled(Void unused) {
        cancelPhotoPrintNavigation();
    }

    @Override
    public void showPreviewResult(int errorCode, String supportCode) {
        this.printerErrorCode = errorCode;
        this.printerSupportCode = supportCode;
        View firstTouchArea = findViewById(R.id.select_first_touch_button_area);
        View helpMessageArea = findViewById(R.id.bottom_help_message_area);
        View firstSetupArea = findViewById(R.id.select_first_setup_area);
        int code = this.printerErrorCode;
        if (code != 0 && code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code == 4) {
                        firstTouchArea.setVisibility(View.INVISIBLE);
                        helpMessageArea.setVisibility(View.INVISIBLE);
                        firstSetupArea.setVisibility(View.VISIBLE);
                    }
                } else {
                    firstTouchArea.setVisibility(View.INVISIBLE);
                    firstSetupArea.setVisibility(View.INVISIBLE);
                    helpMessageArea.setVisibility(View.VISIBLE);
                }
            } else {
                helpMessageArea.setVisibility(View.INVISIBLE);
                firstSetupArea.setVisibility(View.INVISIBLE);
                firstTouchArea.setVisibility(View.VISIBLE);
            }
        } else {
            firstTouchArea.setVisibility(View.INVISIBLE);
            helpMessageArea.setVisibility(View.INVISIBLE);
            firstSetupArea.setVisibility(View.INVISIBLE);
        }
        // The InkLow campaign is scheduled once per resume. Code 1 sends false and codes 2 or 3
        // send true. Any other code schedules nothing and leaves inkLowSent false, so a later
        // report can still send it.
        if (this.campaignNotifier != null && !this.inkLowSent && PrinterHelper.shouldShowNavigation(this.inSetupFlow, this.currentPrinter)) {
            PrinterRegistration printerRegistration = new PrinterRegistration();
            int inkCode = this.printerErrorCode;
            if (inkCode != 1) {
                if (inkCode == 2 || inkCode == 3) {
                    printerRegistration.values.put("InkLow", Boolean.TRUE);
                    this.inkLowSent = true;
                }
            } else {
                printerRegistration.values.put("InkLow", Boolean.FALSE);
                this.inkLowSent = true;
            }
            if (this.inkLowSent) {
                this.campaignNotifier.scheduleCampaign(EventNames.topGetInk, printerRegistration);
            }
        }
    }

    /**
     * Same tag as showWebBrariZoDialog, but the fragment is built without a message argument.
     */
    public void showWebBrariZo(String unused) {
        WebBrariZoNavigateDialogFragment fragment = new WebBrariZoNavigateDialogFragment();
        this.webBrariZoDialog = fragment;
        fragment.show(getSupportFragmentManager(), "dialog_web_gs_navigate");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        this.resultPending = false;
        if (requestCode == 102) {
            this.almAgreementShown = true;
        }
        DeviceInfo printer = this.printerRepository.getCurrentPrinter();
        if (requestCode == 1 && resultCode == -1) {
            EventLogger.logEvent(printer, SettingsStore.getInstance(), "EasyPrintWiFiCLSOK", 1);
        }
        if (requestCode == 2 && resultCode == -1) {
            EventLogger.logEvent(printer, SettingsStore.getInstance(), "EasyPrintBLESetupOK", 1);
        }
        if (requestCode == 4 && resultCode == -1) {
            EventLogger.logEvent(printer, SettingsStore.getInstance(), "EasyPrintSetupSSIDFoundOK", 1);
        }
        if (requestCode == 3 && resultCode == -1) {
            EventLogger.logEvent(printer, SettingsStore.getInstance(), "InfraGuideOK", 1);
        }
        if (requestCode == 5 && resultCode == -1) {
            EventLogger.logEvent(printer, SettingsStore.getInstance(), "EasyPrintShowAddDialogWifiClsOK", 1);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        initViews();
        reloadCurrentPrinter();
        if (this.photoPrintFragment != null) {
            removePhotoPrintFragment();
            DeviceInfo deviceInfo = this.currentPrinter;
            if (deviceInfo instanceof PrinterDevice) {
                PrinterDevice inkjetPrinter = (PrinterDevice) deviceInfo;
                inkjetPrinter.setPhotoPrintNavigated(false);
                this.networkComponents.save(inkjetPrinter);
            }
            navigateToPhotoPrintGuide();
        }
        if (this.accountRegisterFragment != null) {
            removeAccountFragment();
            DeviceInfo deviceInfo = this.currentPrinter;
            if (deviceInfo instanceof PrinterDevice) {
                PrinterDevice inkjetPrinter = (PrinterDevice) deviceInfo;
                inkjetPrinter.setHasNavigatedToCanonIdRegistration(false);
                this.networkComponents.save(inkjetPrinter);
            }
            navigateToAccountRegistration();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.fromWelcome = readSetupFlag();
        ConfirmSignalsViewModel confirmSignalsViewModel = new ViewModelProvider(this).get(ConfirmSignalsViewModel.class);
        this.confirmSignals = confirmSignalsViewModel;
        // These observers receive the signals posted by the nested dialog fragments and the
        // guides. For example, SetupSsidFoundDialogFragment posts textState.title with the SSID
        // for case 0, and the connecting dialog's cancel posts textState.label.
        confirmSignalsViewModel.okSignal.observe(this, new SelectResultObserver(this));
        this.confirmSignals.dismissSignal.observe(this, new SelectClearObserver(this));
        ActionSignalsViewModel actionSignalsViewModel = new ViewModelProvider(this).get(ActionSignalsViewModel.class);
        this.actionSignals = actionSignalsViewModel;
        actionSignalsViewModel.saveSignal.observe(this, new SelectErrorObserver(this));
        this.actionSignals.cancelSignal.observe(this, new SelectDiscardAccountObserver(this));
        TextStateViewModel textStateViewModel = new ViewModelProvider(this).get(TextStateViewModel.class);
        this.textState = textStateViewModel;
        textStateViewModel.title.observe(this, new SelectSetupSsidObserver(this));
        this.textState.subtitle.observe(this, new SelectMessageObserver(this));
        this.textState.message.observe(this, new SelectStringObserver(this));
        this.textState.label.observe(this, new SelectActivityObserver(this));
        EventViewModel eventViewModel = new ViewModelProvider(this).get(EventViewModel.class);
        this.printerViewModel = eventViewModel;
        eventViewModel.startEvent.observe(this, new SelectResetObserver(this));
        this.printerViewModel.stopEvent.observe(this, new SelectVoidObserver(this));
        this.downloadViewModel = new ViewModelProvider(this).get(DisposableViewModel.class);
        try {
            // The capability database is deleted on every creation. Any failure is ignored, so a
            // missing file does not stop start-up.
            SQLiteDatabase.deleteDatabase(getDatabasePath(new CapabilityDbHelper(this).getDatabaseName()));
        } catch (Exception unused) {
        }
        boolean firstCreation;
        if (bundle == null) {
            firstCreation = true;
        } else {
            firstCreation = false;
        }
        this.initialLaunch = firstCreation;
        this.campaignNotifier = new RepositoryComponent(getApplication()).createCampaignNotifier();
        this.printerRepository = new PrinterManager(this);
        initViews();
        if (bundle == null) {
            this.almAgreementShown = getIntent().getBooleanExtra("extra.alm_agreement_shown", false);
            SharedPreferences sharedPreferences = getSharedPreferences("permission", 0);
            // The denied-permissions marker moves from 1 to 2, so DeniedNormalPermissions is
            // reported once.
            if (sharedPreferences.getInt("permission.hasDeniedNormalPermissions", 0) == 1) {
                sharedPreferences.edit().putInt("permission.hasDeniedNormalPermissions", 2).apply();
                AnalyticsTracker.sendScreen("DeniedNormalPermissions");
            }
            this.firstLaunchCheck = true;
            boolean locationOff;
            // The location check runs only on a fresh creation, outside the setup flow and on API
            // 23 or later. A location_mode of 0 or a missing setting counts as off.
            if (!this.inSetupFlow) {
                boolean supportsRuntimePermission;
                if (Build.VERSION.SDK_INT >= 23) {
                    supportsRuntimePermission = true;
                } else {
                    supportsRuntimePermission = false;
                }
                if (supportsRuntimePermission) {
                    boolean locationEnabled;
                    try {
                        locationEnabled = Settings.Secure.getInt(getContentResolver(), "location_mode") != 0;
                    } catch (Settings.SettingNotFoundException unused2) {
                        locationEnabled = false;
                    }
                    locationOff = !locationEnabled;
                } else {
                    locationOff = false;
                }
            } else {
                locationOff = false;
            }
            if (locationOff) {
                Intent locationIntent = ImageUtil.getLocationSettingsIntent(this);
                if (locationIntent != null) {
                    new AlertDialogBuilder(this).setMessage(R.string.msg_proposal_location)
                            .setPositiveButton(R.string.label_ms_store_yes, new SettingsIntentClickListener(this, locationIntent))
                            .setNegativeButton(R.string.label_ms_store_no, new SelectLocationDeclineListener(this)).show();
                } else {
                    new AlertDialogBuilder(this).setMessage(R.string.msg_location_disabled)
                            .setPositiveButton(R.string.label_ok_y, null).show();
                }
                // Holds back refreshOnResume's network handling while this prompt is open.
                // onPermissionDialogClosed releases it.
                this.permissionDialogShown = true;
            }
        } else {
            this.almAgreementShown = false;
            this.firstLaunchCheck = false;
        }
        this.resultPending = false;
        try {
            new WifiAutoConnector(this, false, 0);
        } catch (Exception unused3) {
        }
        Intent serviceIntent = new Intent(this, DeleteFileService.class);
        serviceIntent.putExtra("params.STORE_TIME_DEL", 86400000L);
        serviceIntent.putExtra("params.PACKAGE_NAME", AppConfig.getPackageName());
        startService(serviceIntent);
        DeviceInfo printer = this.printerRepository.getCurrentPrinter();
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            Uri data = launchIntent.getData();
            // A hierarchical data URI with the service-registration scheme is forwarded to the
            // printer function menu under request code 104, together with the ikkyu referrer and
            // query extras.
            if (data != null && data.isHierarchical() && "canonij1serviceregistration".equals(String.valueOf(data.getScheme()))) {
                int intExtra = launchIntent.getIntExtra("ikkyu.ikkyuReferrer", -1);
                String stringExtra = launchIntent.getStringExtra("ikkyu.ikkyuQuery");
                Intent menuIntent = new Intent(this, PrinterFunctionMenuActivity.class);
                menuIntent.putExtra("ikkyu.ikkyuReferrer", intExtra);
                menuIntent.putExtra("ikkyu.ikkyuQuery", stringExtra);
                menuIntent.setData(data);
                startActivityForResult(menuIntent, 104);
            }
            // String.valueOf turns a missing data URI into "null", so this comparison also works
            // when the intent has no data.
            if ("notification_intent".equals(String.valueOf(data))) {
                launchIntent.setClass(this, NotificationListActivity.class);
                startActivity(launchIntent);
            }
            // Push payloads marked "leanplum" are handed to LeanplumPushService, using the
            // application context reached through campaignNotifier. This happens only when bit
            // 0x100000 is clear in the launch flags and the intent has extras.
            if ((launchIntent.getFlags() & 0x100000) == 0 && "leanplum".equals(launchIntent.getStringExtra("notification"))
                    && launchIntent.getExtras() != null) {
                LeanplumPushService.postHandlePushNotification(((Application) ((AppHolder) this.campaignNotifier.campaignManager.applicationHolder).application)
                        .getApplicationContext(), launchIntent);
            }
        }
        this.overlayVisible = false;
        boolean isInkjetPrinter = printer instanceof PrinterDevice;
        if (isInkjetPrinter) {
            // IP resolution gets its own thread, and only for printers reporting communication-bar
            // support.
            IpResolver ipResolver = new IpResolver((PrinterDevice) printer);
            if (ipResolver.printerInfo.getCommunicationBarSupport()) {
                new ResolveIpThread(ipResolver).start();
            }
        }
        // Each registered printer's history name is added to RegPrinterHistory, except "None",
        // with one save for the whole batch.
        ArrayList printers = (ArrayList) this.printerRepository.getPrinters();
        if (printers.size() > 0) {
            EventLogger logger = EventLogger.getInstance();
            for (int i = 0; i < printers.size(); i++) {
                String name = logger.getPrinterHistoryName((DeviceInfo) printers.get(i));
                if (!"None".equals(name)) {
                    logger.addValue("RegPrinterHistory", name);
                }
            }
            logger.save();
        }
        this.cloudConfig = new ServiceComponent(getApplication()).getViewModelFactory();
        PrefsStore wifiFrequencyPrefs = new WifiFrequencyPrefs(this);
        recordWifiFrequency:
        {
            // Wi-Fi statistics are recorded once per install. Frequencies are in MHz: below 2400
            // nothing is logged and the flag stays unset, 2412 logs "2.4G" and 5180 logs "5G".
            // Being on a printer setup SSID leaves through the labeled break before the flag is
            // written, so the check repeats on the next creation.
            if (!wifiFrequencyPrefs.preferences.getBoolean("key_connect_wifi_frequency_recorded", false)) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService("wifi");
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (wifiManager.getWifiState() == 3 && connectionInfo != null) {
                    int frequency = connectionInfo.getFrequency();
                    if (frequency >= 2400) {
                        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                        try {
                            String connectedSsid = ConnectionTypeHelper.getConnectedSsid(getApplicationContext());
                            if (SetupUtil.isPrinterApSsid(connectedSsid)) {
                                break recordWifiFrequency;
                            }
                            wifiFrequencyPrefs.putValue("key_connect_wifi_frequency_recorded", Boolean.TRUE);
                            ScanResult match = null;
                            // The first scan result with the same SSID decides WPS support by
                            // looking for "[WPS]" in its capabilities; no match logs nothing. An
                            // exception here is swallowed, and the frequency is still logged.
                            Iterator<ScanResult> iterator = wifiManager.getScanResults().iterator();
                            while (iterator.hasNext()) {
                                ScanResult result = iterator.next();
                                if (result.SSID != null && ConnectionTypeHelper.isSameSsid(result.SSID, connectedSsid)) {
                                    match = result;
                                    break;
                                }
                            }
                            if (match != null) {
                                if (match.capabilities.contains("[WPS]")) {
                                    tracker.logEvent("WiFiWPSSupport", "Support", 1L);
                                } else {
                                    tracker.logEvent("WiFiWPSSupport", "NotSupport", 1L);
                                }
                            }
                        } catch (Exception e) {
                            new StringBuilder().append("").append(e).toString();
                        }
                        if (frequency < 5000) {
                            tracker.logEvent("WiFiFrequency", "2.4G", 1L);
                        } else {
                            tracker.logEvent("WiFiFrequency", "5G", 1L);
                        }
                    }
                }
            }
        }
        try {
            // On API 29 and later, Easy Connect support is logged once. The flag is written only
            // when a WifiManager was obtained, and any exception is ignored.
            if (Build.VERSION.SDK_INT >= 29) {
                PrefsStore easyConnectPrefs = new EasyConnectPrefs(this);
                if (!easyConnectPrefs.preferences.getBoolean("key_connect_wifi_easy_connect_recorded", false)) {
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService("wifi");
                    if (wifiManager != null) {
                        if (wifiManager.isEasyConnectSupported()) {
                            AnalyticsTracker.getInstance().logEvent("WifiEasyConnectSupported", "Support", 1L);
                        } else {
                            AnalyticsTracker.getInstance().logEvent("WifiEasyConnectSupported", "NotSupport", 1L);
                        }
                        easyConnectPrefs.putValue("key_connect_wifi_easy_connect_recorded", Boolean.TRUE);
                    }
                }
            }
        } catch (Exception unused4) {
        }
        VelvaNexStatusHandler velvaNexStatusHandler = new VelvaNexStatusHandler(StoreHolder.getInstance(), PrinterConnector.getInstance());
        new PrinterManager(MyApplication.getAppContext());
        // The factory wraps a SetupFlowHelper, which handlePrinterState later reads as
        // viewModel.repository to build the status stream. SelectListObserver receives guideState.
        SetupGuideViewModel velvaNexViewModel = new ViewModelProvider(this, new SetupGuideViewModelFactory(new SetupFlowHelper(velvaNexStatusHandler))).get(SetupGuideViewModel.class);
        this.printerSetupViewModel = velvaNexViewModel;
        velvaNexViewModel.guideState.observe(this, new SelectListObserver(this));
        // The current printer is saved through networkComponents when it is a PrinterDevice or
        // PrinterSettings; other devices are not saved here.
        if (isInkjetPrinter) {
            PrinterDevice inkjetPrinter = (PrinterDevice) printer;
            this.networkComponents.save(inkjetPrinter);
            return;
        }
        if (printer instanceof PrinterSettings) {
            PrinterSettings printerSettings = (PrinterSettings) printer;
            this.networkComponents.save(printerSettings);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        if (id != 7) {
            if (id != 8) {
                if (id != 10) {
                    if (id == 11) {
                        dialog = new AlertDialogBuilder(this).setMessage(R.string.msg_error_no_notification_log)
                                .setPositiveButton(R.string.label_ok_y, null).create();
                    }
                } else {
                    dialog = new AlertDialogBuilder(this).setMessage(R.string.msg_notice_rlu)
                            .setPositiveButton(R.string.label_ok_y, null).create();
                }
            } else {
                dialog = new AlertDialogBuilder(this).setMessage(R.string.msg_error_launch_store)
                        .setPositiveButton(R.string.label_ok_y, null).create();
            }
        } else {
            dialog = new AlertDialogBuilder(this).setMessage(R.string.msg_no_pixmapstore)
                    .setPositiveButton(R.string.label_ok_y, null).create();
        }
        // A dialog from the id checks above, or from the superclass, returns here with a no-op
        // dismiss listener. Only the store-prompt ids fall through to the code below.
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Nothing to clean up.
                }
            });
            return dialog;
        }
        String storeUrl;
        if (id != 3 && id != 4) {
            if (id != 5) {
                if (id != 6) {
                    if (id != 9) {
                        return null;
                    }
                    storeUrl = "market://details?id=jp.co.fenrovex.ic.photolayout";
                } else {
                    storeUrl = "market://details?id=jp.co.fenrovex_mj.pixushagaki";
                }
            } else {
                storeUrl = "market://details?id=jp.co.fenrovex.bsd.disclabelprint";
            }
        } else {
            storeUrl = "market://details?id=jp.co.fenrovex.bsd.ad.pixusatelier";
        }
        int messageResId;
        if (id != 3) {
            if (id == 4) {
                messageResId = R.string.msg_ms_store_alt_is_not_found;
            } else if (id != 5 && id != 6 && id != 9) {
                messageResId = -1;
            } else {
                messageResId = R.string.msg_ms_store_is_not_found;
            }
        } else {
            messageResId = R.string.msg_ms_store_is_not_found;
        }
        final Uri uri = Uri.parse(storeUrl);
        return PrinterHelper.createYesNoDialog(this, null, getString(messageResId), new TaskBase() {
            @Override
            public void execute() {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    SelectActivity.this.startExternalActivity(intent, new ItemFlags(), "LaunchSPL");
                } catch (ActivityNotFoundException unused) {
                    SelectActivity.this.showDialog(8);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search_printer item is made visible only when ImageUtil reports settings page 1 as
        // available; otherwise the menu resource's own visibility stands.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        if (menu != null) {
            MenuItem searchItem = menu.findItem(R.id.search_printer);
            if (searchItem != null && ImageUtil.isSettingsPageAvailable(this, 1)) {
                searchItem.setVisible(true);
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != R.id.action_settings) {
            if (itemId != R.id.action_notification) {
                if (itemId != R.id.search_printer) {
                    return super.onOptionsItemSelected(menuItem);
                }
                EventLogger logger = EventLogger.getInstance();
                logger.countEvent("ShowTopMobileDeviceSetting", EventLogger.getPrinterName(this.currentPrinter), 1);
                logger.save();
                Intent intent = inheritIntent(getIntent());
                intent.setClass(this, OSSettingActivity.class);
                startActivity(intent);
                return true;
            }
            if (AppConfig.hasNoNotification()) {
                showDialog(11);
                return true;
            }
            Intent intent = inheritIntent(getIntent());
            intent.setClass(this, NotificationListActivity.class);
            startActivity(intent);
            return true;
        }
        Intent intent = inheritIntent(getIntent());
        intent.setClass(this, AppVersionActivity.class);
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        ConverterSession.getInstance(this).pause();
        super.onPause();
        if (this.currentPrinter instanceof PrinterDevice) {
            SetupGuideViewModel viewModel = this.printerSetupViewModel;
            if (viewModel != null) {
                Disposable disposable = viewModel.subscription;
                if (disposable != null) {
                    disposable.dispose();
                    viewModel.subscription = null;
                }
            }
        }
        releaseResources();
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onResume() {
        ConverterSession.getInstance(this).resume();
        super.onResume();
        ImageUtil.onActivityResume(this);
        AnalyticsTracker.sendScreen("MainMenu");
        this.emptyPrompterDismissed = false;
        this.printerIconTipDismissed = false;
        this.inkLowSent = false;
        refreshOnResume();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionEvent) {
        Group group = this.emptyPrinterGroup;
        if (group != null && group.getVisibility() == View.VISIBLE) {
            this.emptyPrompterDismissed = true;
            this.emptyPrinterGroup.setVisibility(View.GONE);
            return true;
        }
        Group tipGroup = this.printerIconTipGroup;
        if (tipGroup != null && tipGroup.getVisibility() == View.VISIBLE) {
            this.printerIconTipDismissed = true;
            this.printerIconTipGroup.setVisibility(View.GONE);
            return true;
        }
        return super.onTrackballEvent(motionEvent);
    }

    /**
     * Remembers the network joined before setup, with quotes stripped ("\"Home\"" becomes Home).
     * On API 29 and later the warning dialog comes first, and the system connection is checked
     * later in handlePrinterState. Below API 29 the connecting dialog shows and printSessionHolder
     * receives the SSID directly.
     */
    public void onSetupSsidSelected(String ssid) {
        String connectedSsid = ConnectionTypeHelper.getConnectedSsid(MyApplication.getAppContext());
        this.ssidBeforeSetup = connectedSsid;
        if (connectedSsid != null) {
            this.ssidBeforeSetup = connectedSsid.replace("\"", "");
        }
        if (Build.VERSION.SDK_INT >= 29) {
            this.selectedSsid = ssid;
            showSetupWarningDialog(ssid);
            return;
        }
        showConnectingDialog();
        printSessionHolder.sendCommand(ssid);
    }

    /**
     * Logs the cancel, then shows the search-failure dialog, whose OK button offers a retry
     * through SearchPrinterRetryListener.
     */
    public void onSsidSearchCancelled(String unused) {
        AnalyticsTracker.getInstance().logEvent("SetupApConnectionSelectActivity", "SearchCancel", 1L);
        showSearchCancelDialog();
    }

    /**
     * The setup screen opens with request code 3, so its result is logged as InfraGuideOK in
     * onActivityResult when it returns -1.
     */
    public void onSetupRequested(String unused) {
        openSetupScreen(3, false);
    }

    public void onOpenHelpPage(Void unused) {
        startActivityWithLog(new Intent("android.intent.action.VIEW", Uri.parse(AppConfig.sgsFailedUrl)), "LaunchBrowser");
    }

    public void onNavigationClosed(Void unused) {
        navigateToPhotoPrintIfNeeded();
    }

    /**
     * The banner loads only when it is available. The banner areas are hidden here until
     * showPreviewResult reveals one.
     */
    public void updateViews() {
        if (this.webBanner.shouldShowBanner()) {
            this.webBanner.loadBanner(this.currentPrinter);
        }
        hideBannerViews();
        updateSetupTipOverlay();
        updateIconTipOverlay();
        updateFunctionButtons();
        updatePrinterInfo();
        setupNavigationIcon();
    }

    /**
     * Dispatches on the enum ordinal, so reordering SetupGuideType changes the behaviour. Ordinal
     * 0 opens SmartBrariZoActivity for result 105, 1 to 3 offer the next guide through
     * navigateToPhotoPrintIfNeeded, 5 shows the update dialog, and 4 or anything above 5 does
     * nothing.
     */
    public void onBrariZoCommand(SetupGuideType setupGuideType) {
        int ordinal = setupGuideType.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1 && ordinal != 2 && ordinal != 3) {
                if (ordinal != 5) {
                    return;
                }
                showWebBrariZoDialog(R.string.msg_smart_gs_update_version_web_gs_guide_dialog);
                return;
            }
            navigateToPhotoPrintIfNeeded();
            return;
        }
        startActivityForResult(new Intent(this, SmartBrariZoActivity.class), 105);
    }

    /**
     * pendingOsWifiSetup is set before the system connection request, so handlePrinterState
     * recognizes the return trip. The dialog and button arguments are unused.
     */
    public void onConnectSetupSsidClicked(String ssid, DialogInterface dialogInterface, int which) {
        this.pendingOsWifiSetup = true;
        startSetupWifiScan(ssid);
    }

    public void onPermissionDialogClosed(DialogInterface dialogInterface, int which) {
        this.permissionDialogShown = false;
        refreshOnResume();
    }

    /**
     * pendingSsidSetup is set first, so the return from infra setup maps to case 3 when a printer
     * got registered and case 2 otherwise.
     */
    public void onInfraSetupClicked(DialogInterface dialogInterface, int which) {
        this.pendingSsidSetup = true;
        openInfraSetupScreen(3, false);
    }

    /**
     * Builds the target PDF path from the current time in milliseconds. Normally it is captureDir
     * plus "/cs_", the time and ".pdf", e.g. time 12345 gives ".../cs_12345.pdf"; under scoped
     * storage it is documentDir plus "/12345.pdf". The path is appended as the last parameter of
     * the command string passed to MainActivity.
     */
    public final void startSmartphoneCopy() {
        StringBuilder sb = new StringBuilder();
        sb.append(AppPaths.captureDir);
        sb.append("/cs_");
        sb.append(System.currentTimeMillis());
        sb.append(".pdf");
        String documentPath = sb.toString();
        if (ImageUtil.isScopedStorage()) {
            StringBuilder scopedPath = new StringBuilder();
            scopedPath.append(AppPaths.documentDir);
            scopedPath.append("/");
            scopedPath.append(System.currentTimeMillis());
            scopedPath.append(".pdf");
            documentPath = scopedPath.toString();
        }
        Intent intent = inheritIntent(getIntent());
        intent.setClass(this, MainActivity.class);
        StringBuilder command = new StringBuilder();
        command.append("canonpb://?Version=1.0&Command=CaptureImage&SourcePackage=jp.co.fenrovex.bsd.ad.pixmaprint&SourceClass=jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity&DocumentPath=");
        command.append(documentPath);
        intent.putExtra("CanonPBusiness", command.toString());
        startActivity(intent);
        this.campaignNotifier.triggerCampaign(EventNames.smartPhoneCopyOpen);
    }

    /**
     * Non-cancelable progress dialog shown under the "dialog_fetch" tag. The GetPrinterInformation
     * screen event is sent each time the dialog is created, including after recreation.
     */
    public static class CapabilitiesAcquisitionDialogFragment extends MyDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            ProgressDialog progressDialog = new NonCancelableProgressDialog(getActivity());
            AnalyticsTracker.sendScreen("GetPrinterInformation");
            progressDialog.setMessage(getString(R.string.msg_get_printer_info));
            progressDialog.setProgressStyle(0);
            return progressDialog;
        }
    }

    public static class ConnectingToSetupSsidDialogFragment extends MyDialogFragment {
        /**
         * Cancels the in-app connect task if one exists, then posts label (connect cancelled). postValue
         * lets this run from any thread.
         */
        public static void onCancelClicked(TextStateViewModel viewModel, DialogInterface dialogInterface, int which) {
            CommandDispatcher commandDispatcher = SelectActivity.printSessionHolder;
            if (commandDispatcher != null) {
                ThreadedTask connectTask = commandDispatcher.sender;
                if (connectTask != null) {
                    connectTask.cancelTask();
                }
            }
            AnalyticsTracker.getInstance().logEvent("SetupApConnectionSelectActivity", "ConnectCancelInApp", 1L);
            viewModel.label.postValue(null);
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            try {
                ProgressDialog progressDialog = new NonCancelableProgressDialog(requireActivity());
                TextStateViewModel viewModel = new ViewModelProvider(requireActivity()).get(TextStateViewModel.class);
                progressDialog.setMessage(getString(R.string.msg_progress));
                progressDialog.setProgressStyle(0);
                progressDialog.setButton(-2, getString(R.string.label_cancel_y), new SetupSsidDialogClickListener(viewModel));
                return progressDialog;
            } catch (Exception unused) {
                dismiss();
                return super.onCreateDialog(bundle);
            }
        }
    }

    public static class SearchingSetupSsidDialogFragment extends MyDialogFragment {
        /**
         * Cancels the running SSID search if there is one, then posts subtitle (search cancelled), which leads
         * to the search-failure dialog.
         */
        public static void onCancelClicked(TextStateViewModel viewModel, DialogInterface dialogInterface, int which) {
            CommandDispatcher commandDispatcher = SelectActivity.printSessionHolder;
            if (commandDispatcher != null) {
                ThreadedTask searchTask = commandDispatcher.settingsSender;
                if (searchTask != null) {
                    searchTask.cancelTask();
                }
            }
            viewModel.subtitle.postValue(null);
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            setCancelable(false);
            try {
                TextStateViewModel viewModel = new ViewModelProvider(requireActivity()).get(TextStateViewModel.class);
                ProgressDialog progressDialog = new NonCancelableProgressDialog(requireContext());
                progressDialog.setMessage(getString(R.string.msg_gathering_ssid_list));
                progressDialog.setProgressStyle(0);
                progressDialog.setButton(-2, getString(R.string.label_cancel_y), new SsidSearchDialogListener(viewModel));
                return progressDialog;
            } catch (Exception unused) {
                dismiss();
                return super.onCreateDialog(bundle);
            }
        }
    }

    public static class SetupSsidFoundDialogFragment extends DialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(@Nullable Bundle bundle) {
            setCancelable(false);
            Bundle arguments = getArguments();
            if (arguments == null) {
                dismiss();
                return super.onCreateDialog(bundle);
            }
            final String ssid = arguments.getString("key_args_setup_ssid");
            final int whichCase = arguments.getInt("key_args_which_case");
            try {
                final TextStateViewModel viewModel = new ViewModelProvider(requireActivity()).get(TextStateViewModel.class);
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(requireContext());
                alertDialogBuilder.setTitle(null);
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.msg_find_setup_ssid));
                sb.append("\n\n");
                sb.append(ssid);
                alertDialogBuilder.setMessage(sb.toString());
                alertDialogBuilder.setPositiveButton(R.string.label_ok_y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        int selectedCase = whichCase;
                        if (selectedCase != 0) {
                            if (selectedCase != 1) {
                                return;
                            }
                            viewModel.message.postValue(null);
                            return;
                        }
                        viewModel.title.postValue(ssid);
                    }
                });
                return alertDialogBuilder.create();
            } catch (Exception unused) {
                dismiss();
                return super.onCreateDialog(bundle);
            }
        }
    }
}
