/*
 * Printer settings menu for the printer that PrinterManager reports as current. refreshMenu works
 * out from the printer's type and capabilities which entries apply, fills up to three top areas
 * and a list of rows, and wires each one to a click listener. Most listeners first pass through
 * the inherited checkPrinterAndRun. They then open a remote UI page, a browser URL, an agreement
 * screen or the Connect ID flow. Connection checks started by reloadPrinter report back as
 * ResultHandler messages; results that arrive while paused are held and replayed in onResume. PLI
 * results return through PliResultListener and ResultRunnable, which read the flags and agreement
 * value set by requestPliAgreement.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.ui.listener.ClipboardCopyObserver;
import app.ui.listener.PrinterFunctionMenuAltListener;
import app.ui.listener.PrinterFunctionMenuCallback;
import app.ui.listener.PrinterFunctionMenuDialogRunnable;
import app.ui.listener.PrinterFunctionMenuListener;
import app.ui.listener.PrinterInfoNavigationCallback;
import app.ui.listener.PrinterFunctionMenuStringObserver;
import app.ui.listener.PrinterFunctionNavigationCallback;
import app.ui.listener.PrinterFunctionUriTask;
import app.ui.listener.PrinterMenuClickListener;
import app.ui.listener.PrinterMenuNoOpListener;
import app.ui.listener.RegistrationUrlTask;
import app.ui.listener.RemoteUiInkLowCallback;
import app.ui.listener.RemoteUiMtcCallback;
import app.ui.viewmodel.TextStateViewModel;
import app.print.image.ItemFlags;
import app.print.image.ImageUtil;
import app.print.image.RemoteUiLoader;
import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.notice.NotificationHelper;
import app.notice.PliManager;
import app.notice.SelfSignedCertificatePrefs;
import app.notice.SettingsStore;
import app.velvanex.CopySettingsReader;
import app.velvanex.RepositoryHolder;
import app.printer.model.EventNames;
import app.print.context.PrinterHelper;
import app.campaign.CampaignNotifier;
import app.menu.PliSettingLauncher;
import app.menu.QuestionnaireCallback;
import app.menu.QuestionnaireRejectThread;
import app.menu.RejectCallback;
import app.menu.SendQuestionnaireThread;
import h.a.a.b.a.c.y.printerregistration.IpResolver;
import h.a.a.b.a.c.y.printerregistration.ResolveIpThread;
import app.ui.viewmodel.OptionViewModel;
import app.ui.viewmodel.OptionViewModelFactory;
import app.manual.presenter.ManualPresenter;
import app.cache.CacheSettings;
import app.di2.RepositoryComponent;
import app.printer.core.StatusFetcher;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.util.EventLogger;
import printer.device.DeviceInfo;
import preferences.PaperSettingManualPreferences;
import print.settings2.IjPrinter;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.RemoteUiNavigator;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.ConnectIdErrorDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.ConnectIdSuccessDialogFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.ij.libeishelper.EisHelper;

/**
 * The fields below are public, and PliResultListener and ResultRunnable read and write them
 * directly, so renaming one or changing what it means also affects those classes.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PrinterFunctionMenuActivity extends ToolbarActivity {

    /**
     * Request code that every menu button going through checkPrinterAndRun passes; the service
     * registration started by URI scheme in onCreate passes 5 instead.
     */
    private static final int REQ_AGREE_SCREEN = 4;

    /**
     * Keys of the two LinkedHashMaps built in refreshMenu. Each enabled key needs a case in the
     * switch that walks its map, otherwise refreshMenu throws IllegalStateException.
     */
    private static final String ITEM_REMOTE_UI = "REMOTE_UI";
    private static final String ITEM_MAINTENANCE = "MAINTENANCE";
    private static final String ITEM_WEB_MANUAL = "WEB_MANUAL";
    private static final String ITEM_INK_INFO = "INK_INFO";
    private static final String ITEM_EID_LINK = "EID_LINK";
    private static final String ITEM_PRINTER_WIRELESS_SETTING = "PRINTER_WIRELESS_SETTING";
    private static final String ITEM_ROM_AGREE = "ROM_AGREE";
    private static final String ITEM_CLOUD_REGISTRATION = "CLOUD_REGISTRATION";
    private static final String ITEM_NETWORK_SETTING = "NETWORK_SETTING";
    private static final String ITEM_IKKYU = "IKKYU";
    private static final String ITEM_PAPER_SETTING_MANUAL = "PAPER_SETTING_MANUAL";
    private static final String ITEM_PAPER_SETTING_MANUAL_LF = "PAPER_SETTING_MANUAL_LF";
    private static final String ITEM_CONNECT_ID = "CONNECT_ID";

    /**
     * Container of the help web view; RemoteUiCallback.hideRemoteUi sets it to GONE.
     */
    public LinearLayout mWebContainer;

    /**
     * dismissProgressDialog closes this dialog if it is showing and sets the field to null;
     * onPause calls it.
     */
    public NonCancelableProgressDialog mProgressDialog;

    /**
     * Its message LiveData is observed with ClipboardCopyObserver from onCreate onward.
     */
    public TextStateViewModel mMessageViewModel;
    /**
     * Created in onCreate only when the scheme check does not return early, so onDestroy
     * null-checks it before resetting the manual state.
     */
    public OptionViewModel mOptionViewModel;
    /**
     * Current printer. It is reread from mPrinterManager in onCreate, onResume and reloadPrinter,
     * and a successful connection check replaces it with the device it reports.
     */
    public DeviceInfo mPrinter;

    /**
     * onPause closes each of these dialogs if showing and drops the references, so nothing is left
     * showing while the screen is in the background.
     */
    public AlertDialog mAlertDialog;
    public Dialog mErrorDialog;
    public Dialog mMonitorDialog;
    /**
     * Built lazily by the wireless setting listener and reused until onPause sets it back to null.
     */
    public Dialog mPrinterSettingsDialog = null;
    public Dialog mCapture;

    public ImageView mArea1Icon;
    public TextView mArea1Text;
    public ImageView mArea2Icon;
    public TextView mArea2Text;
    public ImageView mArea3Icon;
    public TextView mArea3Text;

    /**
     * Built in setupViews, so a configuration change replaces it. onConfigurationChanged and the
     * first online result with what 1 pass it the printer through onStatusResult.
     */
    public RemoteUiLoader mWebView;

    /**
     * Set by refreshMenu when the ink row is built; the ink info listener returns without opening
     * anything while it is null.
     */
    public Uri mInkUrl;
    /**
     * Set by refreshMenu when the web manual area is built; the help listener logs but opens
     * nothing while it is null.
     */
    public Uri mConnectedUrl;
    /**
     * Stays true until the first online what 1 result hands the current printer to mWebView; after
     * that, handleResult skips that step.
     */
    public boolean mProcess = true;
    /**
     * True only when onCreate ran without saved state. onResume reads and clears it, so the error
     * manual dialog can only follow a fresh start.
     */
    public boolean isStarted = false;
    /**
     * Set when the ink-low or MTC dialog is shown; while it is true, onResume does not start a
     * connection check.
     */
    public boolean mWarningDialogShown = false;
    /**
     * Guard for startAgreeRomActivity's onlyOnce flag: once set, later onlyOnce calls return
     * without opening the agreement screen.
     */
    public boolean mIsAgreeShow = false;
    /**
     * Set by requestPliAgreement. On success ResultRunnable clears it and reloads with what 5; on
     * failure it clears it and shows dialog 6.
     */
    public boolean mSendPliFromRegistration = false;
    /**
     * Set when onCreate starts service registration from the URI scheme; the next onResume clears
     * it and returns before any warning dialog or connection check.
     */
    public boolean mStartedFromScheme = false;
    /**
     * Set by startDeviceRegistration just before a PLI request; on success ResultRunnable clears
     * it and continues with startConnectIdRequest.
     */
    public boolean mPliInProgress = false;
    /**
     * Created during field initialisation, which runs on the thread constructing the activity, so
     * its messages are handled on that thread's looper.
     */
    public PrinterFunctionMenuActivity.ResultHandler mResultHandler = new PrinterFunctionMenuActivity.ResultHandler(this);
    public PrinterManager mPrinterManager;
    public CampaignNotifier mCampaignManager;
    /**
     * 3 for agree and 2 otherwise, as chosen in requestPliAgreement; ResultRunnable writes it to
     * the printer when the PLI send succeeds.
     */
    public int mPliAgreementValue;
    public final PliSettingLauncher mPliSettingLauncher = new PliSettingLauncher();
    /**
     * Passes this activity to the listener so that it can stop mPliSettingLauncher and reach the
     * state ResultRunnable updates.
     */
    public final PliSettingLauncher.ResultListener mPliResultListener = new PliResultListener(this);
    /**
     * 0 or 1 from the scheme extra, 100 from the service registration button; handleEisResult
     * picks openWebPage or launchIkkyu by this value.
     */
    public int mServiceRegReferrer;
    public String mServiceRegQuery;

    /**
     * Opens printer information. For a CONNECTION_TYPE_WFD printer, a true result from
     * requestPermissionIfNeeded(5500) ends the click, and onPermissionResult handles code 5500. A
     * DeviceInfo that is not a PrinterDevice skips checkPrinterAndRun and opens the page directly.
     */
    public View.OnClickListener mPrinterInfoClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            PrinterFunctionMenuActivity.this.mCampaignManager.triggerCampaign(EventNames.printerInformationTap);

            if ((mPrinter instanceof PrinterDevice)
                    && ((PrinterDevice) mPrinter).getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD
                    && PrinterFunctionMenuActivity.this.requestPermissionIfNeeded(5500)
                    ) {
                return;
            }

            if (mPrinter instanceof PrinterDevice)
                PrinterFunctionMenuActivity.this.checkPrinterAndRun((PrinterDevice) mPrinter, new PrinterInfoNavigationCallback(PrinterFunctionMenuActivity.this), REQ_AGREE_SCREEN, false, true);
            else
                PrinterFunctionMenuActivity.openPrinterInfoAction(PrinterFunctionMenuActivity.this);
        }
    };

    /**
     * The log entry and campaign trigger are recorded even when no manual URL was built and
     * nothing opens.
     */
    public View.OnClickListener mHelpButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            SettingsStore settingsStore = SettingsStore.getInstance();
            EventLogger.logEvent(mPrinter, settingsStore, "ShowPrinterSettingGuide", 1);
            mCampaignManager.triggerCampaign(EventNames.onlineManualTap);
            if (mConnectedUrl == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.VIEW", mConnectedUrl);
            ItemFlags flags = new ItemFlags();
            flags.checked = true;
            flags.expanded = true;
            PrinterFunctionMenuActivity.this.launchIntentWithOptions(intent, flags, "LaunchBrowser");
        }
    };

    /**
     * The log entry is written before the null check, but the campaign is triggered only when
     * there is a URL to open.
     */
    public View.OnClickListener mInkInfoClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            SettingsStore settingsStore = SettingsStore.getInstance();
            EventLogger.logEvent(PrinterFunctionMenuActivity.this.mPrinter, settingsStore, "ShowPrinterSettingInkInfo", 1);
            if (PrinterFunctionMenuActivity.this.mInkUrl == null) {
                return;
            }
            PrinterFunctionMenuActivity.this.mCampaignManager.triggerCampaign(EventNames.inkModelNumberTap);
            Intent intent = new Intent("android.intent.action.VIEW", mInkUrl);
            ItemFlags flags = new ItemFlags();
            flags.checked = true;
            flags.expanded = true;
            PrinterFunctionMenuActivity.this.launchIntentWithOptions(intent, flags, "LaunchBrowser");
        }
    };

    /**
     * Opens the ink ordering page for the EID row. refreshMenu only shows that row when the PDR id
     * is a key of AppConfig.countryCodes, which this listener reads the country code from.
     */
    public View.OnClickListener mEidLinkClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            DeviceInfo device = mPrinter;
            if (device instanceof app.print.settings.PrinterDevice) {
                app.print.settings.PrinterDevice printer = (app.print.settings.PrinterDevice) device;
                String modelName = printer.getModelName();
                String pdrID = printer.getPdrID();
                String hriID = printer.getHriID();
                String osVersion = AppConfig.osVersion();
                String encodedModel = AppConfig.urlEncode(modelName);
                String countryCode = AppConfig.countryCodes.get(pdrID);
                String hriParam = hriID;
                // The hri parameter falls back to "0" when the printer has no hri id.
                if (TextUtils.isEmpty(hriID)) {
                    hriParam = "0";
                }

                // Fixed redirect URI. The encoded model fills both model slots and the PDR id
                // fills the RES slot, followed by the country code and the hri value.
                Uri uri = Uri.parse(String.format("http://redirect.example/rd.cgi?FNC=_EID_PDR&CHA=CPIS&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&mdl=%s&low=0&out=0&ac=0&srcmdl=e&resid=%s&hriid=%s", osVersion, encodedModel, pdrID, encodedModel, countryCode, hriParam));
                mCampaignManager.triggerCampaign(EventNames.inkOrderGuideTap);
                AnalyticsTracker.getInstance().logEvent("ShowPrinterSettingEID", printer.getModelName(), 1L);
                // Protocol 0 opens the fixed URI straight away. Any other protocol hands it to
                // PrinterFunctionUriTask on a new thread, unless a cached status XML yields no EID
                // base URL, in which case the fixed URI opens directly.
                if (printer.getProtocolGettingStatus() == 0) {
                    PrinterFunctionMenuActivity.openInBrowser(PrinterFunctionMenuActivity.this, uri);
                } else {
                    String xmlStatusDevice = printer.getXmlStatusDevice();
                    if (xmlStatusDevice == null) {
                        PrinterFunctionMenuActivity.fetchEidAndOpen(PrinterFunctionMenuActivity.this, printer, uri);
                        return;
                    }

                    CLSSUtility.EidBaseUrlDataHolder holder = CLSSUtility.CLSSGetEidBaseUrl(xmlStatusDevice);
                    if (holder.getBaseUrl() != null) {
                        PrinterFunctionMenuActivity.fetchEidAndOpen(PrinterFunctionMenuActivity.this, printer, uri);
                    } else {
                        PrinterFunctionMenuActivity.openInBrowser(PrinterFunctionMenuActivity.this, uri);
                    }
                }
            }
        }
    };


    /**
     * PLI row. It has the same permission gate as printer info. A DeviceInfo that is not a
     * PrinterDevice opens the agreement screen with fromTouch set and no request code; a
     * PrinterDevice goes through checkPrinterAndRun first.
     */
    public View.OnClickListener mPliClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (
                    (mPrinter instanceof PrinterDevice)
                            && (((PrinterDevice) PrinterFunctionMenuActivity.this.mPrinter).getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD)
                            && PrinterFunctionMenuActivity.this.requestPermissionIfNeeded(5500)
                    ) {
                return;
            }

            SettingsStore settingsStore = SettingsStore.getInstance();
            EventLogger.logEvent(PrinterFunctionMenuActivity.this.mPrinter, settingsStore, "ShowPrinterSettingPLI", 1);

            if (!(mPrinter instanceof PrinterDevice))
                PrinterFunctionMenuActivity.this.startAgreeRomActivity(false, true, false, false, false, false);
            else
                PrinterFunctionMenuActivity.this.checkPrinterAndRun((PrinterDevice) mPrinter, new PrinterFunctionNavigationCallback(PrinterFunctionMenuActivity.this), REQ_AGREE_SCREEN, false, true);
        }
    };

    /**
     * Maintenance area. It only works for a PrinterDevice, and the campaign is triggered before
     * the permission gate, so it is recorded even when the permission request ends the click.
     */
    public View.OnClickListener mMaintenanceClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!(mPrinter instanceof PrinterDevice)) {
                return;
            } else {
                mCampaignManager.triggerCampaign(EventNames.utilitiesTap);

                if (((PrinterDevice) mPrinter).getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD
                        && PrinterFunctionMenuActivity.this.requestPermissionIfNeeded(5500))
                {
                    return;
                }
                PrinterFunctionMenuActivity.this.checkPrinterAndRun((PrinterDevice) mPrinter, new PrinterFunctionMenuAltListener(PrinterFunctionMenuActivity.this), REQ_AGREE_SCREEN, false, true);
            }

        }
    };

    /**
     * Cloud registration row. Like the service registration and Connect ID buttons, it passes
     * true, false as the last two checkPrinterAndRun flags, while the other buttons pass false,
     * true.
     */
    public View.OnClickListener mClicListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!(mPrinter instanceof PrinterDevice)) {
                return;
            }
            mCampaignManager.triggerCampaign(EventNames.registerWithCloudTap);
            PrinterFunctionMenuActivity.this.checkPrinterAndRun((PrinterDevice) mPrinter, new ToolbarActivity.NavigationCallback() {
                public void onComplete() {
                    PrinterFunctionMenuActivity.openCloudRegistration(PrinterFunctionMenuActivity.this);
                }
            }, REQ_AGREE_SCREEN, true, false);
        }
    };

    /**
     * Opens the network setting guide with the current intent's parameters, without any printer
     * check.
     */
    public View.OnClickListener mEditSettingsClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            SettingsStore settingsStore = SettingsStore.getInstance();
            EventLogger.logEvent(PrinterFunctionMenuActivity.this.mPrinter, settingsStore, "ShowPrinterSettingEdit", 1);
            Intent intent = PrinterFunctionMenuActivity.this.copyIntentParams(PrinterFunctionMenuActivity.this.getIntent());
            intent.setClass(PrinterFunctionMenuActivity.this, IJPrinterSetupNetworkSettingGuideActivity.class);
            PrinterFunctionMenuActivity.this.startActivity(intent);
        }
    };


    /**
     * Records the tap in SettingsStore and analytics for any printer. Only a PrinterDevice goes
     * on; the referrer is set to 100 inside the callback, just before startServiceRegistration.
     */
    public View.OnClickListener mServiceRegistrationClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            SettingsStore settingsStore = SettingsStore.getInstance();
            settingsStore.putTypedString("ShowPrinterSettingServiceRegistration", SettingsStore.getPrinterDisplayName(mPrinter), 1);
            settingsStore.initStorage();
            AnalyticsTracker.getInstance().logEvent("StartServiceRegistrationFromButton", mPrinter.getModelName(), 1L);
            mCampaignManager.triggerCampaign(EventNames.membershipRegistrationTap);

            if (PrinterFunctionMenuActivity.this.mPrinter instanceof PrinterDevice) {
                PrinterFunctionMenuActivity.this.checkPrinterAndRun((PrinterDevice) mPrinter, new NavigationCallback() {
                    public void onComplete() {
                        PrinterFunctionMenuActivity.this.mServiceRegReferrer = 100;
                        PrinterFunctionMenuActivity.this.startServiceRegistration((PrinterDevice) mPrinter);
                    }
                }, REQ_AGREE_SCREEN, true, false);
            }

        }
    };


    /**
     * Wireless setting row, only for an IjCsPrinterExtension. A dialog that is already showing is
     * dismissed and shown again. The cached dialog keeps the extension it was built with until
     * onPause sets it to null, so the next build uses the current printer.
     */
    public View.OnClickListener mPrinterSettingsClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!(mPrinter instanceof IjCsPrinterExtension)) {
                return;
            } else {
                SettingsStore settingsStore = SettingsStore.getInstance();
                EventLogger.logEvent(PrinterFunctionMenuActivity.this.mPrinter, settingsStore, "ShowPrinterSettingWirelessSetting", 1);
                IjCsPrinterExtension extension = (IjCsPrinterExtension) PrinterFunctionMenuActivity.this.mPrinter;
                if (PrinterFunctionMenuActivity.this.mPrinterSettingsDialog != null
                        && PrinterFunctionMenuActivity.this.mPrinterSettingsDialog.isShowing())
                    PrinterFunctionMenuActivity.this.mPrinterSettingsDialog.dismiss();

                if (PrinterFunctionMenuActivity.this.mPrinterSettingsDialog == null) {
                    String message = PrinterFunctionMenuActivity.this.getString(2131820853);
                    PrinterFunctionMenuActivity.this.mPrinterSettingsDialog = (new AlertDialogBuilder(PrinterFunctionMenuActivity.this)).setTitle((CharSequence) null).setMessage(message).setPositiveButton(2131820856, new PrinterFunctionMenuListener(PrinterFunctionMenuActivity.this, extension)).setNegativeButton(2131820857, new PrinterMenuNoOpListener(PrinterFunctionMenuActivity.this)).create();
                }

                PrinterFunctionMenuActivity.this.mPrinterSettingsDialog.show();
            }
        }
    };


    /**
     * Logs the tap for any printer, and then for a PrinterDevice runs the Connect ID flow through
     * startConnectId once the printer check completes.
     */
    public View.OnClickListener mConnectIdClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            AnalyticsTracker.getInstance().logEvent("ShowPrinterSettingConnectID", mPrinter.getModelName(), 1L);
            if (PrinterFunctionMenuActivity.this.mPrinter instanceof PrinterDevice) {
                PrinterFunctionMenuActivity.this.checkPrinterAndRun((PrinterDevice) mPrinter, new NavigationCallback() {
                    public void onComplete() {
                        PrinterFunctionMenuActivity.startConnectId(PrinterFunctionMenuActivity.this);
                    }
                }, REQ_AGREE_SCREEN, true, false);
            }

        }
    };

    /**
     * Large-format paper setting manual row. refreshMenu only adds it for an IjPrinter. Spaces in
     * the model name become %20 by replace, not by AppConfig.urlEncode.
     */
    public View.OnClickListener mMovieAssistClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            PrinterDevice printer = (PrinterDevice) mPrinter;
            EventLogger.logEventForPrinter(printer, SettingsStore.getInstance(), "ShowMoreMovieAssist", 1);
            String url = String.format("http://redirect.example/rd.cgi?FNC=CPIS_MANUAL&CHA=LOADPAPER&OSV=%s&DEV=%s&RES=%s&CNM_SEP=1&OSV=%s&DEV=%s&CNM_SEP=0&OSV=%s&DEV=%s"
                    , AppConfig.osVersion(), printer.getModelName().replace(" ", "%20"), printer.getPdrID(), AppConfig.osVersion(), printer.getModelName().replace(" ", "%20"), AppConfig.osVersion()
                    , printer.getModelName().replace(" ", "%20"));
            if (PrinterFunctionMenuActivity.this != null) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                PrinterFunctionMenuActivity.this.launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
            } else {
                throw null;
            }
        }
    };

    /**
     * Listener for the PAPER_SETTING_MANUAL row; it receives the activity.
     */
    public View.OnClickListener mReplacePaperClickListener = new PrinterMenuClickListener(this);

    /**
     * Returns at once when there is no dialog, so onPause can call it whatever state the dialog is
     * in; clearing the field means the next dialog is a new one.
     */
    public void dismissAlertDialog() {
        if (this.mAlertDialog == null) {
            return;
        } else {
            if (this.mAlertDialog.isShowing()) {
                this.mAlertDialog.dismiss();
            }
            this.mAlertDialog = null;
        }
    }

    public void dismissProgressDialog() {
        if (this.mProgressDialog == null) {
            return;
        } else {
            if (this.mProgressDialog.isShowing()) {
                this.mProgressDialog.dismiss();
            }
            this.mProgressDialog = null;
        }
    }

    public void dismissErrorDialog() {
        if (this.mErrorDialog == null) {
            return;
        } else {
            if (this.mErrorDialog.isShowing()) {
                this.mErrorDialog.dismiss();
            }
            this.mErrorDialog = null;
        }
    }

    /**
     * Replaces the exit transition with an animation resource; openSelectActivity applies the same
     * one.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 2130772011);
    }

    /**
     * Does nothing without a printer. Otherwise it observes fetchStatus for the lifetime of this
     * activity with PrinterFunctionMenuStringObserver.
     */
    public void observePrinterState(View view) {
        if (this.mPrinter == null)
            return;
        this.mOptionViewModel.fetchStatus(this.mPrinter).observe(this, new PrinterFunctionMenuStringObserver(this));
    }

    /**
     * Logs only when the model name is known, then opens the URL in any case.
     */
    public void openPaperReplacement(String url) {
        String modelName = this.mPrinter.getModelName();
        if (modelName != null)
            AnalyticsTracker.getInstance().logEvent("ShowPrinterSettingReplacePaper", modelName, 1L);

        this.openUrl(url);
    }

    /**
     * Rebuilds the whole menu in two phases: first it fills ordered flag maps, then it clears
     * every area and row and adds back the enabled ones. The insertion order of each LinkedHashMap
     * is the display order. Example: with remote UI off and maintenance and web manual on,
     * maintenance goes to area 1, the manual to area 2, and only the first divider is visible.
     */
    public final void refreshMenu() {
        ((ImageView) this.findViewById(R.id.printer_image)).setImageResource(PrinterHelper.getPrinterIconResId(this.mPrinter));
        TextView nameText = (TextView) this.findViewById(R.id.printer_name_text);
        if (nameText != null) {
            // Without a printer, the name shows a placeholder string resource instead.
            if (this.mPrinter != null)
                nameText.setText(this.mPrinter.getModelName());
            else
                nameText.setText(this.getString(2131821002));
        }

        String modelName = null;
        if (this.mPrinter != null) {
            modelName = this.mPrinter.getModelName();
        }

        String pdrID = null;
        String hriID = null;
        if (this.mPrinter instanceof PrinterDevice) {
            PrinterDevice current = (PrinterDevice) this.mPrinter;
            pdrID = current.getPdrID();
            hriID = current.getHriID();
        }

        DeviceInfo device = this.mPrinter;

        // Items shown in the three areas at the top
        LinkedHashMap<String, Boolean> areaItems = new LinkedHashMap<>();
        boolean isPrinterDevice = device instanceof PrinterDevice;

        // Remote UI needs both the capability flag and a non-null, non-empty IP address.
        boolean remoteUi = false;
        if (isPrinterDevice) {
            boolean hasRemoteUi = ((PrinterDevice) device).getHasRemoteUi();
            String ipAddress = device.getIpAddress();
            if (hasRemoteUi && ipAddress != null && !ipAddress.equals("")) {
                remoteUi = true;
            }
        }
        areaItems.put(ITEM_REMOTE_UI, remoteUi);

        // Maintenance needs remote UI URL part 1, the same page number that openMaintenance passes
        // to RemoteUiNavigator.
        boolean maintenance = isPrinterDevice && ((PrinterDevice) device).getRemoteUiUrlParts(1) != null;
        areaItems.put(ITEM_MAINTENANCE, maintenance);

        // The web manual needs a model name, web manual support and a non-empty PDR id, because
        // all three go into the manual URL.
        boolean webManual = false;
        if (isPrinterDevice) {
            PrinterDevice printer = (PrinterDevice) device;
            String printerModel = printer.getModelName();
            boolean webManualSupport = printer.getWebManualSupport();
            String printerPdrID = printer.getPdrID();
            if (printerModel != null && webManualSupport && printerPdrID != null && !printerPdrID.equals("")) {
                webManual = true;
            }
        }
        areaItems.put(ITEM_WEB_MANUAL, webManual);

        // Items listed below the areas
        LinkedHashMap<String, Boolean> menuItems = new LinkedHashMap<>();
        boolean isIjPrinter = device instanceof IjPrinter;

        // Same checks as the web manual, plus a non-null, non-empty hri id, because the ink URL
        // carries it as a parameter.
        boolean inkInfo = false;
        if (isIjPrinter) {
            PrinterDevice printer = (PrinterDevice) device;
            String printerModel = printer.getModelName();
            boolean webManualSupport = printer.getWebManualSupport();
            String printerPdrID = printer.getPdrID();
            String printerHriID = printer.getHriID();
            if (printerModel != null && webManualSupport && printerPdrID != null && printerHriID != null
                    && !printerPdrID.equals("") && !printerHriID.equals("")) {
                inkInfo = true;
            }
        }
        menuItems.put(ITEM_INK_INFO, inkInfo);

        boolean eidLink = false;
        if (device instanceof app.print.settings.PrinterDevice) {
            PrinterDevice printer = (PrinterDevice) device;
            String printerModel = printer.getModelName();
            String printerPdrID = printer.getPdrID();
            // The EID row is offered only when the PDR id is a key in AppConfig.countryCodes, the map
            // the EID click handler reads the country code from.
            boolean containsKey = AppConfig.countryCodes.containsKey(printerPdrID);
            if (printerModel != null && containsKey) {
                eidLink = true;
            }
        }
        menuItems.put(ITEM_EID_LINK, eidLink);

        boolean isIjCsPrinter = device instanceof IjCsPrinterExtension;
        // Shown only for an IjCsPrinterExtension that uses easy registration and for which
        // ImageUtil.needsWifiReconnect returns true.
        boolean wirelessSetting = isIjCsPrinter && ((IjCsPrinterExtension) device).isEasyRegistration()
                && ImageUtil.needsWifiReconnect((PrinterDevice) device);
        menuItems.put(ITEM_PRINTER_WIRELESS_SETTING, wirelessSetting);

        // Shown when the agreement type is non-zero or the stored agreement is not 65535. Example:
        // type 0 with agreement 65535 hides the row, while type 0 with agreement 1 shows it.
        boolean romAgree = false;
        if (isPrinterDevice) {
            PrinterDevice printer = (PrinterDevice) device;
            String printerModel = printer.getModelName();
            int pliAgreement = printer.getPliAgreement();
            int pliAgreementType = printer.getPliAgreementType();
            if (printerModel != null && (pliAgreementType != 0 || pliAgreement != 65535)) {
                romAgree = true;
            }
        }
        menuItems.put(ITEM_ROM_AGREE, romAgree);

        // An exception while reading the capability XML leaves the row hidden. Otherwise both MQTT
        // connection values must differ from 65535 and the PDR id must not be "7".
        boolean connectId = false;
        if (isIjCsPrinter) {
            PrinterDevice printer = (IjCsPrinterExtension) device;
            int[] mqttConnection = null;
            boolean capabilityRead = true;
            try {
                mqttConnection = new CLSSCapabilityResponseDevice(printer.getXmlCapDevice()).mqtt_connection;
            } catch (Exception e) {
                capabilityRead = false;
            }
            if (capabilityRead && mqttConnection[0] != 65535 && mqttConnection[1] != 65535
                    && !"7".equals(printer.getPdrID())) {
                connectId = true;
            }
        }
        menuItems.put(ITEM_CONNECT_ID, connectId);

        // Cloud registration needs remote UI URL part 6, the page that openCloudRegistration
        // opens.
        boolean cloudRegistration = isPrinterDevice && ((PrinterDevice) device).getRemoteUiUrlParts(6) != null;
        menuItems.put(ITEM_CLOUD_REGISTRATION, cloudRegistration);

        boolean networkSettingsSupport = false;
        if (isPrinterDevice) {
            networkSettingsSupport = ((PrinterDevice) device).getNetworkSettingsSupport();
        }
        menuItems.put(ITEM_NETWORK_SETTING, networkSettingsSupport);
        // The IKKYU flag only checks the printer type; the switch below uses getMenuType to decide
        // whether a row is added at all and which label it gets.
        menuItems.put(ITEM_IKKYU, isPrinterDevice);

        boolean paperSettingManual = false;
        // Needs web manual support and a false result from isImagePrografPrinter.
        if (isIjCsPrinter) {
            PrinterDevice printer = IjCsPrinterExtension.cast(device);
            if (printer.getWebManualSupport() && !printer.isImagePrografPrinter()) {
                paperSettingManual = true;
            }
        }
        menuItems.put(ITEM_PAPER_SETTING_MANUAL, paperSettingManual);
        menuItems.put(ITEM_PAPER_SETTING_MANUAL_LF, isIjPrinter);

        // Every area view is hidden and every row is removed before rebuilding, so repeated calls
        // from onResume, configuration changes and the handler do not add duplicate entries.
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.controller_layout);
        this.mArea1Icon.setVisibility(View.GONE);
        this.mArea1Text.setVisibility(View.GONE);
        this.mArea2Icon.setVisibility(View.GONE);
        this.mArea2Text.setVisibility(View.GONE);
        this.mArea3Icon.setVisibility(View.GONE);
        this.mArea3Text.setVisibility(View.GONE);
        layout.removeAllViews();

        // areaCount counts only enabled items, so enabled areas fill slots 1, 2, 3 with no gaps;
        // three area keys keep it within addAreaItem's range.
        int areaCount = 0;
        Iterator<Map.Entry<String, Boolean>> areaIterator = areaItems.entrySet().iterator();
        while (areaIterator.hasNext()) {
            Map.Entry<String, Boolean> entry = areaIterator.next();
            if (!entry.getValue()) {
                continue;
            }
            areaCount++;
            switch (entry.getKey()) {
                case ITEM_REMOTE_UI:
                    this.addAreaItem(areaCount, 2131230923, 2131821045, this.mPrinterInfoClickListener);
                    break;
                case ITEM_MAINTENANCE:
                    this.addAreaItem(areaCount, 2131230914, 2131820653, this.mMaintenanceClickListener);
                    break;
                case ITEM_WEB_MANUAL: {
                    String osVersion = AppConfig.osVersion();
                    String encodedModel = AppConfig.urlEncode(modelName);
                    // The manual URI is built here, when the area is shown, and the help listener
                    // reads it later.
                    this.mConnectedUrl = Uri.parse(String.format("http://redirect.example/rd.cgi?FNC=PPS_HELP&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&CTN=CNT%%2FTop_s.html", osVersion, encodedModel, pdrID, osVersion, encodedModel));
                    this.addAreaItem(areaCount, 2131230941, 2131821050, this.mHelpButtonClickListener);
                    break;
                }
                default:
                    throw new IllegalStateException("Illegal function state.");
            }
        }

        // Dividers separate neighbouring areas: none for zero or one area, the first for two, both
        // for three.
        if (areaCount == 0 || areaCount == 1) {
            this.findViewById(R.id.divider_view1).setVisibility(View.GONE);
            this.findViewById(R.id.divider_view2).setVisibility(View.GONE);
        } else if (areaCount == 2) {
            this.findViewById(R.id.divider_view1).setVisibility(View.VISIBLE);
            this.findViewById(R.id.divider_view2).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.divider_view1).setVisibility(View.VISIBLE);
            this.findViewById(R.id.divider_view2).setVisibility(View.VISIBLE);
        }

        // Menu rows are appended to controller_layout in the map's insertion order.
        Iterator<Map.Entry<String, Boolean>> menuIterator = menuItems.entrySet().iterator();
        while (menuIterator.hasNext()) {
            Map.Entry<String, Boolean> entry = menuIterator.next();
            if (!entry.getValue()) {
                continue;
            }
            switch (entry.getKey()) {
                case ITEM_INK_INFO: {
                    String osVersion = AppConfig.osVersion();
                    String encodedModel = AppConfig.urlEncode(modelName);
                    // The ink URI takes the PDR and hri ids read at the top of this method; the
                    // enable check guarantees both are non-empty here.
                    this.mInkUrl = Uri.parse(String.format("http://redirect.example/rd.cgi?FNC=PPS_INK&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&HRI=%s", osVersion, encodedModel, pdrID, osVersion, encodedModel, hriID));
                    addMenuItem(layout, 2131231219, 2131821046, 2131231214, mInkInfoClickListener, (View.OnClickListener) null);
                    break;
                }
                case ITEM_EID_LINK:
                    addMenuItem(layout, 2131231218, 2131821052, 2131231214, mEidLinkClickListener, (View.OnClickListener) null);
                    break;
                case ITEM_ROM_AGREE: {
                    int iconResId;
                    int textResId;
                    // Agreement type 2 gets its own icon and label; every other type uses the
                    // default pair.
                    if (mPrinter instanceof PrinterDevice && ((PrinterDevice) mPrinter).getPliAgreementType() == 2) {
                        iconResId = 2131231222;
                        textResId = 2131820655;
                    } else {
                        iconResId = 2131231221;
                        textResId = 2131821047;
                    }
                    addMenuItem(layout, iconResId, textResId, 2131231213, mPliClickListener, (View.OnClickListener) null);
                    break;
                }
                case ITEM_CLOUD_REGISTRATION:
                    addMenuItem(layout, 2131231217, 2131820654, 2131231214, mClicListener, (View.OnClickListener) null);
                    break;
                case ITEM_NETWORK_SETTING:
                    addMenuItem(layout, 2131231216, 2131821124, 2131231213, mEditSettingsClickListener, (View.OnClickListener) null);
                    break;
                // getMenuType 1 chooses one label; 2 chooses a PDR "3" label or a general one; 0
                // leaves textResId at -1 and no row is added. Example: PDR "4" with PLI type 2
                // gives 2, so the general label is used.
                case ITEM_IKKYU: {
                    int textResId;
                    if (mPrinter instanceof PrinterDevice) {
                        PrinterDevice printer = (PrinterDevice) mPrinter;
                        int menuType = getMenuType(printer);
                        if (menuType == 1) {
                            textResId = 2131820661;
                        } else if (menuType == 2) {
                            if ("3".equals(printer.getPdrID()))
                                textResId = 2131820662;
                            else
                                textResId = 2131820660;
                        } else {
                            textResId = -1;
                        }
                    } else {
                        textResId = -1;
                    }

                    if (textResId != -1)
                        addMenuItem(layout, 2131231220, textResId, 2131231214, mServiceRegistrationClickListener, (View.OnClickListener) null);
                    break;
                }
                case ITEM_PRINTER_WIRELESS_SETTING:
                    addMenuItem(layout, 2131231223, 2131820855, 2131231213, mPrinterSettingsClickListener, (View.OnClickListener) null);
                    break;
                case ITEM_CONNECT_ID:
                    addMenuItem(layout, 2131231215, 2131821003, 2131231213, mConnectIdClickListener, (View.OnClickListener) null);
                    break;
                case ITEM_PAPER_SETTING_MANUAL_LF:
                    addMenuItem(layout, 2131231208, 2131821106, 2131231214, mMovieAssistClickListener, (View.OnClickListener) null);
                    break;
                case ITEM_PAPER_SETTING_MANUAL:
                    addMenuItem(layout, 2131231208, 2131820917, 2131231214, mReplacePaperClickListener, (View.OnClickListener) null);
                    break;
                default:
                    throw new IllegalStateException("Illegal function state.");
            }
        }
    }

    /**
     * Shows the Connect ID outcome. Result 10 is success only if the ID is exactly six ASCII
     * letters or digits; any other ID turns it into 100. 91 and 92 show error fragments with their
     * own messages, and every other code logs "Error" and shows dialog 6. Example: 10 with the ID
     * "AB12" becomes 100, then dialog 6.
     */
    public static void showConnectIdResult(PrinterFunctionMenuActivity activity, int result, String connectId) {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        int resultCode = result;
        if (result == 10) {
            resultCode = result;
            if (!connectId.matches("[a-zA-Z0-9]{6}")) {
                resultCode = 100;
            }
        }

        if (resultCode != 10) {
            Bundle arguments;
            if (resultCode != 91) {
                if (resultCode != 92) {
                    AnalyticsTracker.getInstance().logResult("ResultExecuteConnectID", "Error", 1L);
                    ((Activity) activity).showDialog(6);
                } else {
                    AnalyticsTracker.getInstance().logResult("ResultExecuteConnectID", "ServerDisconnected", 1L);
                    ConnectIdErrorDialogFragment disconnectedDialog = new ConnectIdErrorDialogFragment();
                    arguments = new Bundle();
                    arguments.putInt("key_args_message_id", 2131821005);
                    disconnectedDialog.setArguments(arguments);
                    disconnectedDialog.show(fragmentManager, "connect_id_error_dialog");
                }
            } else {
                AnalyticsTracker.getInstance().logResult("ResultExecuteConnectID", "ServerError", 1L);
                ConnectIdErrorDialogFragment serverErrorDialog = new ConnectIdErrorDialogFragment();
                arguments = new Bundle();
                arguments.putInt("key_args_message_id", 2131821006);
                serverErrorDialog.setArguments(arguments);
                serverErrorDialog.show(fragmentManager, "connect_id_error_dialog");
            }
        } else {
            AnalyticsTracker.getInstance().logResult("ResultExecuteConnectID", "OK", 1L);
            ConnectIdSuccessDialogFragment successDialog = new ConnectIdSuccessDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString("key_args_connect_id", connectId);
            successDialog.setArguments(arguments);
            successDialog.show(fragmentManager, "show_connect_id_dialog");
        }

    }

    /**
     * Maps slot 1, 2 or 3 to its icon and text views; any other number throws
     * IllegalArgumentException.
     */
    public final void addAreaItem(int areaNumber, int iconResId, int textResId, View.OnClickListener listener) {
        if (areaNumber != 1) {
            if (areaNumber != 2) {
                if (areaNumber != 3) {
                    throw new IllegalArgumentException("Area Number is illegal value.");
                }

                this.setupAreaItem(this.mArea3Icon, this.mArea3Text, iconResId, textResId, listener);
            } else {
                this.setupAreaItem(this.mArea2Icon, this.mArea2Text, iconResId, textResId, listener);
            }
        } else {
            this.setupAreaItem(this.mArea1Icon, this.mArea1Text, iconResId, textResId, listener);
        }

    }

    /**
     * Inflates one row and appends it to the layout. A negative icon or arrow resource hides that
     * view. The arrow's own listener is cleared, and the click listener goes on the child with the
     * row's id, not on the whole inflated item.
     */
    public final void addMenuItem(LinearLayout layout, int iconResId, int textResId, int arrowResId, View.OnClickListener listener, View.OnClickListener subListener) {
        ConstraintLayout item = (ConstraintLayout) this.getLayoutInflater().inflate(2131493056, null);
        ImageView icon = (ImageView) item.findViewById(androidx.core.R.id.icon);
        if (icon != null) {
            if (iconResId < 0) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(iconResId);
            }
        }

        TextView text = (TextView) item.findViewById(androidx.core.R.id.text);
        if (text != null) {
            text.setText(textResId);
        }

        ImageView arrow = (ImageView) item.findViewById(2131296610);
        if (arrow != null) {
            if (arrowResId < 0) {
                arrow.setVisibility(View.GONE);
            } else {
                arrow.setVisibility(View.VISIBLE);
                arrow.setImageResource(arrowResId);
                arrow.setOnClickListener((View.OnClickListener) null);
            }
        }

        item.findViewById(2131296711).setOnClickListener(listener);
        layout.addView(item);
        item.setEnabled(true);
    }

    /**
     * Runs PrinterFunctionUriTask on a new thread; the Handler is created on the calling thread so
     * that the task has that thread's looper to post to.
     */
    public static void fetchEidAndOpen(PrinterFunctionMenuActivity activity, app.print.settings.PrinterDevice printer, Uri uri) {
        if (activity != null) {
            (new Thread(new PrinterFunctionUriTask(activity, new Handler(), printer, uri))).start();
        } else {
            throw null;
        }
    }

    /**
     * Logs the tap, then opens remote UI page 6 only for a PrinterDevice.
     */
    public static void openCloudRegistration(PrinterFunctionMenuActivity activity) {
        if (activity != null) {
            SettingsStore settingsStore = SettingsStore.getInstance();
            EventLogger.logEvent(activity.mPrinter, settingsStore, "ShowPrinterSettingCloudRegister", 1);
            if (activity.mPrinter instanceof PrinterDevice)
                (new RemoteUiNavigator()).start(activity, 6, activity.networkComponents);

        } else {
            throw null;
        }
    }

    /**
     * Opens the URI with the checked and expanded flags set, the same way the help and ink
     * listeners do.
     */
    public static void openInBrowser(PrinterFunctionMenuActivity activity, Uri uri) {
        if (activity != null) {
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            ItemFlags flags = new ItemFlags();
            flags.checked = true;
            flags.expanded = true;
            activity.launchIntentWithOptions(intent, flags, "LaunchBrowser");
        } else {
            throw null;
        }
    }

    /**
     * Records the maintenance tap in SettingsStore and opens remote UI page 1.
     */
    public static void openMaintenance(PrinterFunctionMenuActivity activity) {
        if (activity != null) {
            SettingsStore settingsStore = SettingsStore.getInstance();
            settingsStore.putTypedString("ShowPrinterSettingMaintenance", SettingsStore.getPrinterDisplayName(activity.mPrinter), 1);
            settingsStore.initStorage();
            (new RemoteUiNavigator()).start(activity, 1, activity.networkComponents);
        } else {
            throw null;
        }
    }

    /**
     * Reacts only to request code 5500, the code the click listeners pass to
     * requestPermissionIfNeeded; a non-null permissions array shows the permission-denied dialog.
     */
    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] permissions) {
        if (requestCode != 5500) {
            return;
        }
        if (permissions != null)
            this.showPermissionDeniedDialog(true, false);
    }

    /**
     * Only the icon gets the click listener; the label is shown but not clickable.
     */
    public final void setupAreaItem(ImageView icon, TextView text, int iconResId, int textResId, View.OnClickListener listener) {
        icon.setImageResource(iconResId);
        text.setText(textResId);
        icon.setOnClickListener(listener);
        icon.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
    }

    /**
     * Request codes: 2 agreement with questionnaire, 3 agreement from the IKKYU button, 4 and 5
     * agreement screens from checkPrinterAndRun, 6 agreement from the Connect ID button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 2) {
            if (requestCode != 3) {
                if (requestCode != REQ_AGREE_SCREEN) {
                    // Code 6 re-enters the Connect ID flow when the agreement screen returns OK;
                    // codes 4 and 5 only log InfraGuideOK.
                    if (requestCode != 5) {
                        if (requestCode == 6) {
                            if (resultCode == Activity.RESULT_OK)
                                this.startDeviceRegistration();

                        }
                    } else if (resultCode == Activity.RESULT_OK) {
                        EventLogger.logEvent(this.mPrinter, SettingsStore.getInstance(), "InfraGuideOK", 1);
                    }
                } else if (resultCode == Activity.RESULT_OK) {
                    EventLogger.logEvent(this.mPrinter, SettingsStore.getInstance(), "InfraGuideOK", 1);
                }
            } else if (data != null) {
                // Returning from the agreement screen with the ikkyu flag reloads with what 5,
                // which starts the registration URL task once the printer is online.
                if (data.getBooleanExtra("from.ikkyu.button", false)) {
                    this.reloadPrinter(5);
                }
            }
        } else {
            if (data != null) {
                if (data.getBooleanExtra("show.questionnaire", false)) {
                    // Reads the current printer through a new PrinterManager; a failed
                    // configuration update with 16 returns without showing the questionnaire.
                    DeviceInfo device = new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter();

                    if (device instanceof PrinterDevice) {
                        PrinterDevice printer = (PrinterDevice) device;
                        if (!printer.updateConfigPrintDevice(16)) {
                            return;
                        }

                        if (PrinterFunctionMenuActivity.ResultHandler.resolveQuestionnaireResult(printer) == 2 && PrinterFunctionMenuActivity.ResultHandler.resolveQuestionnaireResult(printer) == 2) {
                            PrinterFunctionMenuActivity.ResultHandler.showQuestionnaire(device, this);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getWindow().setFormat(1);
    }

    /**
     * setupViews calls setContentView again and rebinds the area views, so refreshMenu has to run
     * after it; the new mWebView is given the printer right away.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.setupViews();
        this.refreshMenu();
        this.mWebView.onStatusResult(this.mPrinter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupViews and the campaign notifier are set up before super.onCreate.
        this.overridePendingTransition(2130772010, 2130772012);
        this.setupViews();
        this.mCampaignManager = (new RepositoryComponent(this.getApplication())).createCampaignNotifier();
        // Saved state is cleared before super.onCreate gets it; isStarted is set only on a fresh
        // start.
        if (savedInstanceState != null)
            savedInstanceState.clear();
        else
            this.isStarted = true;

        super.onCreate(savedInstanceState);
        this.mPrinterManager = new PrinterManager(this);
        this.mPrinter = this.mPrinterManager.getCurrentPrinter();

        Intent intent = this.getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // Service registration started from the URI scheme. A non-network printer or a
                // referrer other than 0 or 1 shows dialog 6. The non-network case also returns
                // before setResult and the view models are set up.
                if (data.isHierarchical() && "canonij1serviceregistration".equals(String.valueOf(data.getScheme()))) {
                    if (!EulaActivity.isNetworkPrinter(this.mPrinter)) {
                        this.showDialog(6);
                        return;
                    }

                    this.mServiceRegReferrer = intent.getIntExtra("ikkyu.ikkyuReferrer", -1);
                    this.mServiceRegQuery = intent.getStringExtra("ikkyu.ikkyuQuery");
                    if (this.mServiceRegReferrer != 0 && this.mServiceRegReferrer != 1) {
                        this.showDialog(6);
                    } else {
                        AnalyticsTracker.getInstance().logEvent("StartServiceRegistrationFromScheme", this.mPrinter.getModelName(), 1L);
                        this.checkPrinterAndRun((PrinterDevice) this.mPrinter, new PrinterFunctionMenuCallback(this), 5, true, false);
                        this.mStartedFromScheme = true;
                    }
                }
            }
        }

        // Sets RESULT_OK for the caller whenever onCreate gets this far.
        this.setResult(Activity.RESULT_OK);

        DeviceInfo device = this.mPrinter;
        if (device instanceof PrinterDevice) {
            IpResolver ipResolver = new IpResolver((PrinterDevice) device);
            // IP resolution runs in the background only for printers that support the
            // communication bar.
            if (ipResolver.printerInfo.getCommunicationBarSupport())
                (new ResolveIpThread(ipResolver)).start();

        }

        this.mCampaignManager.triggerCampaign(EventNames.printerSettingsOpen);
        this.mOptionViewModel = (new ViewModelProvider(this, new OptionViewModelFactory(
                new ManualPresenter(new RepositoryHolder(new PaperSettingManualPreferences(this)), new CopySettingsReader(new CacheSettings()))
        ))).get(OptionViewModel.class);

        TextStateViewModel messageViewModel = new ViewModelProvider(this).get(TextStateViewModel.class);
        this.mMessageViewModel = messageViewModel;
        messageViewModel.message.observe(this, new ClipboardCopyObserver(this));
    }

    /**
     * Id 1 is the progress dialog used by the Connect ID request. Ids 3 to 6 are alerts with one
     * button and no action. Any other id falls back to the superclass dialog.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        if (id != 1) {
            if (id != 3) {
                if (id != 4) {
                    if (id != 5) {
                        if (id != 6)
                            return dialog;
                        else
                            return (new AlertDialogBuilder(this)).setMessage(2131820659).setPositiveButton(2131821172, (DialogInterface.OnClickListener) null).create();
                    } else
                        return (new AlertDialogBuilder(this)).setMessage(2131820658).setPositiveButton(2131821172, (DialogInterface.OnClickListener) null).create();
                } else
                    return (new AlertDialogBuilder(this)).setMessage(2131820657).setPositiveButton(2131821172, (DialogInterface.OnClickListener) null).create();
            } else
                return (new AlertDialogBuilder(this)).setMessage(2131820950).setPositiveButton(2131821172, (DialogInterface.OnClickListener) null).create();
        } else {
            NonCancelableProgressDialog progressDialog = new NonCancelableProgressDialog(this);
            progressDialog.setMessage(getString(2131820756));
            progressDialog.setIndeterminate(false);
            return progressDialog;
        }
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mOptionViewModel != null)
            this.mOptionViewModel.repository.resetManualState();
    }

    /**
     * Closes every dialog this screen may be showing and marks the handler inactive, so that
     * connection results arriving while paused are held instead of touching the UI.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissAlertDialog();
        dismissErrorDialog();
        if (this.mCapture != null) {
            if (this.mCapture.isShowing()) {
                this.mCapture.dismiss();
            }

            this.mCapture = null;
        }

        if (this.mMonitorDialog != null) {
            if (this.mMonitorDialog.isShowing()) {
                this.mMonitorDialog.dismiss();
            }

            this.mMonitorDialog = null;
        }

        dismissProgressDialog();
        this.mResultHandler.active = false;
        if (this.mPrinterSettingsDialog != null) {
            if (this.mPrinterSettingsDialog.isShowing()) {
                this.mPrinterSettingsDialog.dismiss();
            }
        }

        // The wireless setting dialog reference is dropped even when it was not showing, so the
        // next tap rebuilds it.
        this.mPrinterSettingsDialog = null;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen("PrinterSettings");
        // When finishRequested is set, the screen closes before reading the printer.
        if (this.finishRequested) {
            this.finish();
            return;
        }

        this.mPrinter = this.mPrinterManager.getCurrentPrinter();
        this.refreshMenu();
        // The scheme-started registration is already under way, so this resume skips the warning
        // dialogs and the connection check.
        if (this.mStartedFromScheme) {
            this.mStartedFromScheme = false;
            return;
        }

        // Chooses one step in order: the error manual dialog on a fresh start with extra 2 and a
        // support code; otherwise the ink-low dialog for extra 3; otherwise the MTC dialog for
        // extra 4. When none of them applies, a connection check runs unless a warning dialog was
        // shown before.
        DeviceInfo device = this.mPrinter;
        if (device instanceof PrinterDevice) {
            String supportCode = this.getIntent().getStringExtra("extra.PrinterSupportCode");
            Intent intent = this.getIntent();
            PrinterDevice printer = (PrinterDevice) this.mPrinter;
            boolean started = this.isStarted;
            this.isStarted = false;
            boolean showErrorManual = false;
            if (printer != null && supportCode != null && !"".equals(supportCode)
                    && intent.getIntExtra("extra.isPrinterErrorWarning", 1) == 2 && started) {
                showErrorManual = true;
            }

            if (showErrorManual) {
                // The posted runnable only gets a weak reference, so a delayed post does not keep
                // the activity alive.
                WeakReference<PrinterFunctionMenuActivity> reference = new WeakReference<>(this);
                PrinterFunctionMenuActivity activity = reference.get();
                if (activity != null) {
                    String encodedModel = activity.mPrinter.getModelName().replace(" ", "%20");
                    String pdrID = ((PrinterDevice) activity.mPrinter).getPdrID();
                    Uri uri = Uri.parse(String.format("http://redirect.example/rd.cgi?FNC=CPIS_MANUAL&CHA=ERR&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&PDR=%s&ERR=%s"
                            , AppConfig.osVersion(), encodedModel, pdrID, AppConfig.osVersion(), encodedModel, pdrID, supportCode));
                    activity.mResultHandler.post(new PrinterFunctionMenuDialogRunnable(reference, supportCode, uri));
                }
            } else {
                Intent inkIntent = this.getIntent();
                PrinterDevice inkPrinter = (PrinterDevice) this.mPrinter;
                boolean showInkLow;
                if (inkPrinter == null) {
                    showInkLow = false;
                } else {
                    // AppConfig.registry is static. Once it holds a printer, later resumes in the
                    // process skip the ink-low dialog while it stays set.
                    showInkLow = inkIntent.getIntExtra("extra.isPrinterErrorWarning", 1) == 3 && AppConfig.registry == null;
                    if (showInkLow) {
                        AppConfig.registry = inkPrinter;
                    }
                }

                if (showInkLow) {
                    this.mWarningDialogShown = true;
                    SettingsStore settingsStore = SettingsStore.getInstance();
                    settingsStore.putTypedString("ShowDialogWithInkLow", SettingsStore.getPrinterDisplayName(this.mPrinter), 1);
                    settingsStore.initStorage();
                    PrinterHelper.createYesNoDialog(this, null, this.getString(2131820771), new RemoteUiInkLowCallback(this)).show();
                } else {
                    Intent mtcIntent = this.getIntent();
                    PrinterDevice mtcPrinter = (PrinterDevice) this.mPrinter;
                    boolean showMtcWarning = false;
                    // Same rule as the ink-low dialog, with AppConfig.fallbackRegistry as the
                    // static guard.
                    if (mtcIntent.getIntExtra("extra.isPrinterErrorWarning", 1) == 4 && AppConfig.fallbackRegistry == null)
                        showMtcWarning = true;

                    if (showMtcWarning)
                        AppConfig.fallbackRegistry = mtcPrinter;

                    if (showMtcWarning) {
                        this.mWarningDialogShown = true;
                        SettingsStore settingsStore = SettingsStore.getInstance();
                        settingsStore.putTypedString("ShowMTCWarningDialog", SettingsStore.getPrinterDisplayName(this.mPrinter), 1);
                        settingsStore.initStorage();
                        PrinterHelper.createYesNoDialog(this, null, this.getString(2131820774), new RemoteUiMtcCallback(this)).show();
                    } else if (!this.mWarningDialogShown && !this.checkPrinterState(this.mPrinter)) {
                        this.reloadPrinter(1);
                    }
                }
            }
        } else if (!this.mWarningDialogShown && !this.checkPrinterState(device)) {
            this.reloadPrinter(1);
        }

        // Deliver a result that arrived while the activity was paused
        PrinterFunctionMenuActivity.ResultHandler handler = this.mResultHandler;
        handler.active = true;
        int pendingWhat = handler.pendingWhat;
        // Only a what 1 result can be pending, because handleMessage stores nothing else while
        // inactive.
        if (pendingWhat != -1) {
            handler.handleResult(pendingWhat, handler.pendingOnline);
            handler.pendingWhat = -1;
            handler.pendingOnline = false;
        }

    }

    /**
     * Sets the layout, toolbar and the two navigation listeners, and rebinds the area views and
     * the status web loader; everything that refreshMenu touches is bound here.
     */
    public final void setupViews() {
        this.setContentView(2131492927);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle(2131821038);
        this.setSupportActionBar(toolbar);
        this.findViewById(com.leanplum.fcm.R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrinterFunctionMenuActivity.this.openSelectActivity();
            }
        });
        this.findViewById(R.id.printer_select_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SettingsStore settingsStore = SettingsStore.getInstance();
                EventLogger.logEvent(PrinterFunctionMenuActivity.this.mPrinter, settingsStore, "ShowPrinterSettingPrinterList", 1);
                Intent intent = PrinterFunctionMenuActivity.this.copyIntentParams(PrinterFunctionMenuActivity.this.getIntent());
                intent.setClass(PrinterFunctionMenuActivity.this, PrinterSelectActivity.class);
                PrinterFunctionMenuActivity.this.startActivity(intent);
            }
        });
        this.mArea1Icon = (ImageView) this.findViewById(R.id.area1_icon_view);
        this.mArea1Text = (TextView) this.findViewById(R.id.area1_text_view);
        this.mArea2Icon = (ImageView) this.findViewById(R.id.area2_icon_view);
        this.mArea2Text = (TextView) this.findViewById(R.id.area2_text_view);
        this.mArea3Icon = (ImageView) this.findViewById(R.id.area3_icon_view);
        this.mArea3Text = (TextView) this.findViewById(R.id.area3_text_view);
        this.mWebContainer = (LinearLayout) this.findViewById(R.id.layout_help_web);
        this.mWebView = new RemoteUiLoader((WebView) this.findViewById(R.id.help_web_view),
                new SelfSignedCertificatePrefs(MyApplication.getAppContext()), new RemoteUiCallback(this));
    }

    /**
     * The status page loader's callback: hides the help web container.
     */
    public static class RemoteUiCallback implements RemoteUiLoader.MenuCallback {
        public final PrinterFunctionMenuActivity activity;

        public RemoteUiCallback(PrinterFunctionMenuActivity activity) {
            this.activity = activity;
        }

        public void hideRemoteUi() {
            activity.mWebContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only agreement type 2 sends anything, and the type is read from mPrinter rather than from
     * the device argument. agree gives 3 and otherwise 2. Example: startDeviceRegistration passes
     * true and sends 3, while handleResult action 5 passes false and sends 2.
     */
    public final void requestPliAgreement(DeviceInfo device, boolean fromServiceRegistration, boolean agree) {
        if (device instanceof PrinterDevice) {
            int pliAgreementType = ((PrinterDevice) this.mPrinter).getPliAgreementType();
            int agreement = 2;
            if (pliAgreementType == 2) {
                this.mSendPliFromRegistration = fromServiceRegistration;
                if (agree)
                    agreement = 3;

                this.mPliAgreementValue = agreement;
                this.mPliSettingLauncher.start(agreement, (PrinterDevice) device, this.mPliResultListener);
            }
        }

    }

    /**
     * The request code follows flag priority: questionnaire 2, then ikkyu 3, then Connect ID 6.
     * With none of these flags set, the screen starts without a result.
     */
    public final void startAgreeRomActivity(boolean unknownAgreeInfo, boolean fromTouch, boolean showQuestionnaire, boolean onlyOnce, boolean fromIkkyuButton, boolean fromConnectIdButton) {
        if (onlyOnce) {
            if (this.mIsAgreeShow)
                return;

            this.mIsAgreeShow = true;
        }

        Intent intent = this.copyIntentParams(this.getIntent());
        intent.setClass(this, AgreeROMInfoActivity.class);
        intent.putExtra("unknown.agree.info", unknownAgreeInfo);
        intent.putExtra("from.touch", fromTouch);
        intent.putExtra("show.questionnaire", showQuestionnaire);
        intent.putExtra("from.ikkyu.button", fromIkkyuButton);
        intent.putExtra("from.connect.id.button", fromConnectIdButton);
        if (showQuestionnaire) {
            this.startActivityForResult(intent, 2);
        } else if (fromIkkyuButton) {
            this.startActivityForResult(intent, 3);
        } else if (fromConnectIdButton) {
            this.startActivityForResult(intent, 6);
        } else {
            this.startActivity(intent);
        }

    }

    /**
     * Without a network it shows dialog 5. Outside app mode 1 it opens the agreement screen with
     * the ikkyu flag, whose result reloads with what 5. In app mode 1 a type-2 printer whose web
     * service agreement is not 3 sends PLI first; every other case reloads straight away.
     */
    public final void startServiceRegistration(PrinterDevice printer) {
        if (!NotificationHelper.isNetworkConnected(this)) {
            this.showDialog(5);
        } else {
            int pliAgreementType = ((PrinterDevice) this.mPrinter).getPliAgreementType();
            if (SettingsStore.getInstance().getAppMode() != 1) {
                this.startAgreeRomActivity(false, true, false, false, true, false);
            } else {
                if (pliAgreementType == 2) {
                    if (printer.isWebserviceAgreement() == 3)
                        this.reloadPrinter(5);
                    else
                        this.requestPliAgreement(printer, true, true);
                } else
                    this.reloadPrinter(5);

            }
        }
    }

    /**
     * Opens the URL with default flags, unlike the browser opens that set checked and expanded.
     */
    public final void openUrl(@NonNull String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        this.launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
    }

    /**
     * Records the printer information tap and opens remote UI page 9.
     */
    public final void openPrinterInfo() {
        SettingsStore settingsStore = SettingsStore.getInstance();
        settingsStore.putTypedString("ShowPrinterSettingInfo", SettingsStore.getPrinterDisplayName(this.mPrinter), 1);
        settingsStore.initStorage();
        (new RemoteUiNavigator()).start(this, 9, super.networkComponents);
    }

    @Override
    public void openSelectActivity() {
        super.openSelectActivity();
        this.overridePendingTransition(0, 2130772011);
    }

    /**
     * Connect ID flow: network check, then the agreement screen outside app mode 1, then PLI if
     * the agreement type is 2 and the web service agreement is not 3, then the ID request.
     */
    public final void startDeviceRegistration() {
        if (this.mPrinter instanceof PrinterDevice) {
            PrinterDevice printer = (PrinterDevice) this.mPrinter;
            if (!NotificationHelper.isNetworkConnected(this)) {
                this.showDialog(5);
            } else {
                if (SettingsStore.getInstance().getAppMode() != 1) {
                    this.startAgreeRomActivity(false, true, false, false, false, true);
                } else {
                    if (printer.isWebserviceAgreement() == 3 || printer.getPliAgreementType() != 2) {
                        this.startConnectIdRequest();
                    } else {
                        this.mPliInProgress = true;
                        this.requestPliAgreement(printer, false, true);
                    }
                }
            }
        }
    }

    /**
     * Opens the registration URL; if no activity can handle the view intent, the browser-not-found
     * dialog is shown instead.
     */
    public final void launchIkkyu(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            this.launchIntentWithOptions(intent, new ItemFlags(), "LaunchIkkyu");
        } catch (ActivityNotFoundException e) {
            (new ToolbarActivity.WebBrowserNotFoundDialogFragment()).show(this.getSupportFragmentManager(), "dialog");
        }

    }

    /**
     * Rereads the printer and starts a connection check whose result comes back as message what. A
     * CONNECTION_TYPE_WFD printer without the required permission returns silently, with no
     * message and no refresh.
     */
    public final void reloadPrinter(int what) {
        this.mPrinter = this.mPrinterManager.getCurrentPrinter();
        if (this.mPrinter instanceof PrinterDevice
                && ((PrinterDevice) this.mPrinter).getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD
                && !this.hasRequiredPermission())
            return;

        ToolbarActivity.ConnectionCallback callback = new ToolbarActivity.ConnectionCallback() {
            public void onConnected(DeviceInfo device) {
                if (device != null)
                    PrinterFunctionMenuActivity.this.mPrinter = device;

                // online is true exactly when the check reported a device; handleMessage reads it
                // back under MESSAGE_KEY_IS_ONLINE.
                Message message = PrinterFunctionMenuActivity.this.mResultHandler.obtainMessage(what);
                Bundle bundle = new Bundle();
                boolean online = false;
                if (device != null)
                    online = true;

                bundle.putBoolean("MESSAGE_KEY_IS_ONLINE", online);
                message.setData(bundle);
                PrinterFunctionMenuActivity.this.mResultHandler.sendMessage(message);
            }
        };
        // When no connection check is started, the menu is refreshed at once, since no message
        // will arrive to do it.
        if (!this.startConnectionCheck(this.mPrinter, callback))
            this.refreshMenu();

    }

    /**
     * Asks for a Connect ID on a worker thread. Progress dialog 1 is posted first.
     * requestConnectID fills the buffer and returns a code. The dialog removal and
     * showConnectIdResult are then posted through a Handler created on the calling thread.
     */
    public final void startConnectIdRequest() {
        if (this.mPrinter instanceof PrinterDevice) {
            PrinterDevice printer = (PrinterDevice) this.mPrinter;
            Handler handler = new Handler();
            (new Thread(new Runnable() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            PrinterFunctionMenuActivity.this.showDialog(1);
                        }
                    });
                    String macAddress = printer.getMacAddress();
                    String serialNumber = printer.getProductSerialnumber();
                    String pdrID = printer.getPdrID();
                    StringBuffer connectId = new StringBuffer();
                    int result = EisHelper.requestConnectID(macAddress, serialNumber, pdrID, connectId);
                    handler.post(new Runnable() {
                        public void run() {
                            PrinterFunctionMenuActivity.this.removeDialog(1);
                            PrinterFunctionMenuActivity.showConnectIdResult(PrinterFunctionMenuActivity.this, result, connectId.toString());
                        }
                    });
                }
            })).start();
        }
    }

    /**
     * Returns 1 or 2 for the service registration labels and 0 for no row. A null pdrID matches no
     * region and gives 0.
     */
    public static int getMenuType(PrinterDevice printer) {
        String pdrID = printer.getPdrID();
        byte pliRequired;
        if (printer.getPliAgreementType() == 2)
            pliRequired = 1;
        else
            pliRequired = 0;

        boolean supportIkkyu = printer.isSupportIkkyu();
        byte region = -1;
        byte found;
        // A one-character string's hashCode is its char code, so 49, 51 and 52 pick "1", "3" and
        // "4", and equals confirms the match. A null pdrID switches on 0 and leaves region at -1.
        switch (pdrID == null ? 0 : pdrID.hashCode()) {
            case 49:
                if (pdrID.equals("1"))
                    region = 0;

                break;
            case 51:
                if (pdrID.equals("3"))
                    region = 1;

                break;
            case 52:
                if (pdrID.equals("4"))
                    region = 2;
        }

        // Region 0 counts only ikkyu support; region 1 counts only a required PLI; region 2
        // accepts either.
        switch (region) {
            case 0:
                if (supportIkkyu)
                    return 1;
                break;
            case 1:
                if (pliRequired != 0)
                    return 2;
                break;
            case 2:
                if (pliRequired != 0)
                    return 2;

                if (supportIkkyu)
                    return 2;
        }

        // Fallback: a model found in AppConfig.supportedModels gets type 1 for PDR "1" and 2 for
        // PDR "4". Example: PDR "3" without a PLI requirement has no fallback and returns 0.
        String modelName = printer.getModelName();
        String[] supportedModels = AppConfig.supportedModels;
        int length = supportedModels.length;

        byte index = 0;

        while (true) {
            found = 0;
            if (index >= length)
                break;

            if (supportedModels[index].equals(modelName)) {
                found = 1;
                break;
            }

            index += 1;
        }

        if (found != 0) {
            if ("1".equals(pdrID))
                return 1;

            if ("4".equals(pdrID))
                return 2;
        }

        return 0;
    }

    public static void startConnectId(PrinterFunctionMenuActivity activity) {
        activity.startDeviceRegistration();
    }

    /**
     * Fetches the device status from the printer's IP address and returns the EID base URL as a
     * URI. Any exception, a missing result or device, a null holder or a null base URL gives null.
     * A printer with no cached status XML gets the fetched XML stored and is saved through
     * networkComponents.
     */
    public static Uri resolveEidUri(PrinterFunctionMenuActivity activity, app.print.settings.PrinterDevice printer) {
        if (activity != null) {
            if (printer == null) {
                return null;
            } else {
                StatusFetcher fetcher = new StatusFetcher();

                StatusFetcher.DeviceStatusResult result;
                try {
                    result = fetcher.getDeviceStatus(printer.getIpAddress(), printer.getProtocolGettingStatus(), false, false);
                } catch (Exception e) {
                    return null;
                }

                Uri uri = null;
                if (result != null) {
                    CLSSStatusResponseDevice statusDevice = result.device;
                    if (statusDevice != null) {
                        String xml = statusDevice.xml;
                        if (printer.getXmlStatusDevice() == null) {
                            printer.setXmlStatusDevice(xml);
                            activity.networkComponents.save(printer);
                        }

                        CLSSUtility.EidBaseUrlDataHolder holder = CLSSUtility.CLSSGetEidBaseUrl(statusDevice.getEidInfo());
                        if (holder == null) {
                            return null;
                        }

                        String baseUrl = holder.getBaseUrl();
                        if (baseUrl == null) {
                            return null;
                        }

                        uri = Uri.parse(baseUrl);
                    }
                }

                return uri;
            }
        } else {
            throw null;
        }
    }

    public static void openPrinterInfoAction(PrinterFunctionMenuActivity activity) {
        activity.openPrinterInfo();
    }

    public static void refreshScreen(PrinterFunctionMenuActivity activity) {
        activity.refreshMenu();
    }

    /**
     * Both button flags are false, so the screen uses request code 2 when showQuestionnaire is set
     * and is otherwise started without a result.
     */
    public static void startAgreement(PrinterFunctionMenuActivity activity, boolean unknownAgreeInfo, boolean fromTouch, boolean showQuestionnaire, boolean onlyOnce) {
        activity.startAgreeRomActivity(unknownAgreeInfo, fromTouch, showQuestionnaire, onlyOnce, false, false);
    }

    /**
     * Code 20 opens the URL with launchIkkyu. 90 shows dialog 4. 91 and 101 show dialog 6. Other
     * non-10 codes do nothing. On 10 it logs by referrer: referrer 1 opens the membership page, 0
     * and 100 call launchIkkyu, and any other referrer stops after logging.
     */
    public static void handleEisResult(PrinterFunctionMenuActivity activity, EisHelper.EisResult result, String url) {
        if (activity != null) {
            int resultCode = result.getResultCode();
            if (resultCode != 10) {
                if (resultCode == 20) {
                    activity.launchIkkyu(url);
                    return;
                }

                if (resultCode != 101) {
                    if (resultCode == 90) {
                        ((Activity) activity).showDialog(4);
                        return;
                    }

                    if (resultCode != 91) {
                        return;
                    }
                }

                ((Activity) activity).showDialog(6);
            } else {
                if (activity.mServiceRegReferrer == 100)
                    EventLogger.logEvent(activity.mPrinter, SettingsStore.getInstance(), "ShowServiceRegistrationSuccess", 1);
                else
                    EventLogger.logEvent(activity.mPrinter, SettingsStore.getInstance(), "CallServiceRegistrationSuccess", 1);


                int referrer = activity.mServiceRegReferrer;
                if (referrer != 0) {
                    if (referrer == 1) {
                        activity.openWebPage(url, "MembershipServicePage", "LaunchIkkyu");
                        return;
                    }

                    if (referrer != 100) {
                        return;
                    }
                }

                activity.launchIkkyu(url);
            }

        } else {
            throw null;
        }
    }

    /**
     * Receives connection check results. The activity is held weakly. While active is false, a
     * what 1 result is stored in the single pending slot for onResume to replay; a later one
     * overwrites it.
     */
    public static class ResultHandler extends Handler {
        public WeakReference<PrinterFunctionMenuActivity> activityRef;
        public boolean active;
        public int pendingWhat;
        public boolean pendingOnline;

        public ResultHandler(PrinterFunctionMenuActivity activity) {
            super();
            this.active = true;
            this.pendingWhat = -1;
            this.pendingOnline = false;
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Returns 2 only when record type, questionnaire type and questionnaire state are 2, 2 and
         * 1; anything else returns 3. States 2 and 3 also clear the stored reject flag and answer
         * on the printer object. Example: record type 2, questionnaire type 2, state 3 clears both
         * and returns 3.
         */
        public static int resolveQuestionnaireResult(PrinterDevice printer) {
            int result;
            if (printer.getPliRecordType() != 2) {
                result = 3;
            } else if (printer.getPliQuestionnaireType() != 2) {
                result = 3;
            } else {
                int questionnaireState = printer.isQuestionnaireState();
                if (questionnaireState != 2 && questionnaireState != 3) {
                    if (questionnaireState == 1) {
                        result = 2;
                    } else {
                        result = 3;
                    }

                    return result;
                } else {
                    printer.setQuestionnaireReject(false);
                    printer.setQuestionnaireResult(null);
                    result = 3;
                    return result;
                }
            }
            return result;
        }

        /**
         * A stored rejection is sent on a reject thread, and a stored answer on a send thread; a
         * result code of 0 clears both so they are not sent again. With neither stored,
         * QuestionnaireActivity opens.
         */
        public static void showQuestionnaire(DeviceInfo device, PrinterFunctionMenuActivity activity) {
            PrinterDevice printer = (PrinterDevice) device;
            try {
                if (printer.isQuestionnaireRejected()) {
                    QuestionnaireRejectThread rejectThread = new QuestionnaireRejectThread(3, printer.getIpAddress(), printer.getProtocolGettingStatus(), printer.getConnectionType(), new RejectCallback() {
                        @Override
                        public void onResult(int resultCode) {
                            if (resultCode == 0) {
                                printer.setQuestionnaireReject(false);
                                printer.setQuestionnaireResult(null);
                            }
                        }
                    });
                    rejectThread.start();
                } else if (printer.getQuestionnaireResult() != null) {
                    String questionnaireResult = printer.getQuestionnaireResult();
                    SendQuestionnaireThread sendThread = new SendQuestionnaireThread(questionnaireResult, printer.getIpAddress(), PliManager.getDeviceMacAddress(printer), printer.getProtocolGettingStatus(), printer.getConnectionType(), new QuestionnaireCallback() {
                        @Override
                        public void onResult(int resultCode) {
                            if (resultCode == 0) {
                                printer.setQuestionnaireReject(false);
                                printer.setQuestionnaireResult(null);
                            }
                        }
                    });
                    sendThread.start();
                } else {
                    Intent intent = new Intent(activity, QuestionnaireActivity.class);
                    activity.startActivity(intent);
                }
            } catch (Throwable e) {
                throw e;
            }
        }

        /**
         * Handles only what 1 and what 5, refreshing the menu first in both cases. Offline, what 5
         * logs the failure and shows the connection error, while what 1 stops quietly. Online,
         * what 5 starts RegistrationUrlTask on a new thread, and what 1 goes on to decide the PLI
         * step.
         */
        public final void handleResult(int what, boolean online) {
            if (what != 1 && what != 5) {
                return;
            }

            PrinterFunctionMenuActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            PrinterFunctionMenuActivity.refreshScreen(activity);
            if (!online) {
                if (what == 5) {
                    AnalyticsTracker.getInstance().logEvent("FailedToResolveIp", activity.mPrinter.getModelName(), 1L);
                }

                if (what != 1) {
                    ((ToolbarActivity) activity).showConnectionError((new PrinterManager(activity)).getCurrentPrinter());
                }
                return;
            }

            if (what != 1) {
                (new Thread(new RegistrationUrlTask(activity, new Handler(), activity.mPrinter))).start();
                return;
            }

            DeviceInfo device = (new PrinterManager(MyApplication.getAppContext())).getCurrentPrinter();
            if (activity.mProcess) {
                activity.mWebView.onStatusResult(device);
                activity.mProcess = false;
            }

            // 0, 1: agreement screen, 2: questionnaire, 4, 5: PLI setting, 3: nothing
            int action = 3;
            if (device instanceof PrinterDevice) {
                PrinterDevice printer = (PrinterDevice) device;
                int pliAgreementType = printer.getPliAgreementType();
                if (pliAgreementType == 0 || pliAgreementType == 1) {
                    if (printer.getPliAgreement() == 1) {
                        action = 0;
                    }
                } else if (pliAgreementType == 2) {
                    if (printer.updateConfigPrintDevice(16)) {
                        int webserviceAgreement = printer.isWebserviceAgreement();
                        if (webserviceAgreement != 3 && SettingsStore.getInstance().getAppMode() == 1) {
                            SettingsStore.getInstance().getAppMode();
                            action = 4;
                        } else if (webserviceAgreement != 65535 && webserviceAgreement != 2 && webserviceAgreement != 3) {
                            if (webserviceAgreement == 1) {
                                if (SettingsStore.getInstance().getAppMode() == 2) {
                                    action = 5;
                                } else {
                                    action = 1;
                                }
                            }
                        } else {
                            action = resolveQuestionnaireResult(printer);
                        }
                    }
                }
            }

            switch (action) {
                case 0:
                    activity.startAgreeRomActivity(true, false, false, true, false, false);
                    break;
                case 1:
                    activity.startAgreeRomActivity(true, false, true, true, false, false);
                    break;
                case 2:
                    showQuestionnaire(device, activity);
                    break;
                case 4:
                    activity.requestPliAgreement(device, false, true);
                    break;
                case 5:
                    activity.requestPliAgreement(device, false, false);
                    break;
                default:
                    break;
            }
        }

        /**
         * Reads the online flag before checking active, so a stored result keeps the value it had
         * when it arrived.
         */
        @Override
        public void handleMessage(Message message) {
            boolean online = message.getData().getBoolean("MESSAGE_KEY_IS_ONLINE");
            if (this.active) {
                this.handleResult(message.what, online);
            } else {
                int what = message.what;
                if (what == 1) {
                    this.pendingWhat = what;
                    this.pendingOnline = online;
                }
            }

        }
    }
}
