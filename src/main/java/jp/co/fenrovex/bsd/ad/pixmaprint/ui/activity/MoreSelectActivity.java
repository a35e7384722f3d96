/*
 * Builds and runs a secondary menu screen whose rows depend on the selected printer's type and
 * capabilities, its region, model lists delivered through cloud settings, the current month and
 * which companion apps are installed. onCreate resolves the current printer and the campaign and
 * config helpers, then onResume and onConfigurationChanged call populateMenu. populateMenu
 * computes a visibility flag per entry key and inflates one row per visible key, in a fixed order.
 * Each row's click listener logs usage and, for several rows, passes through navigateToInfraSetup
 * with a callback before opening a URL or launching another app by intent. When no app handles the
 * intent, a dialog offers a store page instead, and onPause dismisses and clears the dialog
 * fields.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.util.EventLogger;

import printer.device.DeviceInfo;

import app.ui.listener.CloudIntroDialogRunnable;
import app.ui.listener.ApricotLinkObserver;
import app.ui.listener.CloudSupportLinkListener;
import app.ui.listener.MoreSelectEmptyClickListener;
import app.ui.listener.MoreSelectMarketClickListener;
import app.ui.listener.OpenPrintAppListener;
import app.ui.listener.NoOpDialogListener;
import app.ui.listener.EasyPhotoMarketListener;
import app.ui.dialog.IntegerViewModel;
import app.print.image.ImageUtil;
import app.print.image.ItemFlags;
import app.notice.SettingsStore;
import app.notice.AppConfig;
import app.notice.AnalyticsTracker;
import app.velvanex.AppInfoCloudSettings;
import app.cache.config.CloudConfigSource;
import app.cache.config.model.NameList;
import app.cache.config.model.SupportModelsEntry;
import app.print.context.PrinterHelper;
import app.manual.url.ManualUrlBuilder;
import app.di2.RepositoryComponent;
import app.di2.ServiceComponent;
import app.printer.model.EventNames;
import app.campaign.CampaignNotifier;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.StoreGuideDialogFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class MoreSelectActivity extends ToolbarActivity {

    /**
     * Printer selected in onCreate through PrinterManager. populateMenu and the listeners branch
     * on its runtime type (PrinterDevice or IjCsPrinterExtension) and cast it on that basis.
     */
    public DeviceInfo printer = null;
    /**
     * Campaign notifier; listeners and launchers call triggerCampaign on it with an EventNames
     * constant when a row is tapped.
     */
    public CampaignNotifier eventLogger;
    /**
     * Config source whose storage populateMenu casts to AppInfoCloudSettings to read the
     * cloud-delivered supported-model lists.
     */
    public CloudConfigSource settings;
    /**
     * Activity-scoped view model; onCreate observes its counter with an ApricotLinkObserver bound
     * to this activity.
     */
    public IntegerViewModel viewModel;

    /**
     * Dialog references that onPause tears down. Each is dismissed only if it is showing and is
     * then set to null, so a second teardown does nothing.
     */
    public AlertDialog alertDialog;
    public Dialog dialog;
    public Dialog pendingDialog;
    public Dialog extraDialog;
    public NonCancelableProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The current printer is read once per activity instance here; later changes are not
        // picked up unless the activity is recreated.
        PrinterManager pMgr = new PrinterManager(this);
        this.printer = pMgr.getCurrentPrinter();

        final RepositoryComponent evtComp = new RepositoryComponent(this.getApplication());
        this.eventLogger = evtComp.createCampaignNotifier();
        final ServiceComponent settingsComp = new ServiceComponent(this.getApplication());
        this.settings = settingsComp.getViewModelFactory();

        // ViewModelProvider scoped to this activity returns the same IntegerViewModel instance
        // across configuration changes. Observing with this as lifecycle owner delivers counter
        // updates only while the activity is started.
        viewModel = new ViewModelProvider(this).get(IntegerViewModel.class);
        viewModel.counter.observe(this, new ApricotLinkObserver(this));

        // The layout must be set before findViewById can locate app_bar and, later, menu_list in
        // populateMenu.
        setContentView(R.layout.activity_toolbar);

        final Toolbar appBar = findViewById(R.id.app_bar);
        appBar.setTitle(R.string.title_more_select);
        setSupportActionBar(appBar);
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() only schedules the activity to close, so the menu is still rebuilt and the
        // screen still logged on this pass.
        if (this.isConnectionChanged()) {
            finish();
        }

        // The rows are rebuilt on every resume, so changes in installed apps, cloud lists or the
        // month show up after returning from another app.
        populateMenu();

        AnalyticsTracker.logScreen("SubMenu");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every dialog is cleared when the screen leaves the foreground, so none stays attached to
        // a paused window.
        dismissAlertDialog();
        dismissDialog();
        if (this.pendingDialog != null) {
            if (this.pendingDialog.isShowing()) {
                this.pendingDialog.dismiss();
            }
            this.pendingDialog = null;
        }
        // The early return skips only the extraDialog handling; the other dialogs are already
        // handled above.
        if (this.extraDialog == null) {
            return;
        }
        if (extraDialog.isShowing()) {
            extraDialog.dismiss();
        }
        this.extraDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the same integer the row listeners pass to navigateToInfraSetup. Only
        // a RESULT_OK return from that request records the "InfraGuideOK" event.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            final SettingsStore storage = SettingsStore.getInstance();
            EventLogger.logDeviceEvent(this.printer, storage, "InfraGuideOK", 1);
        }
    }

    /**
     * Reloads the layout when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-setting the content view replaces the whole view tree, so the toolbar has to be found
        // and installed again. populateMenu then refills the new, empty menu_list.
        setContentView(R.layout.activity_toolbar);

        final Toolbar appBar = findViewById(R.id.app_bar);
        appBar.setTitle(R.string.title_more_select);
        setSupportActionBar(appBar);

        populateMenu();
    }

    /**
     * Listener for the FAQ row, which populateMenu always adds.
     */
    public OnClickListener webManualListener =
            new OnClickListener() {
        @Override
        public void onClick(View v) {
            final SettingsStore storage = SettingsStore.getInstance();
            EventLogger.logDeviceEvent(MoreSelectActivity.this.printer, storage, "ShowMoreWebManual", 1);
            
            MoreSelectActivity.this.eventLogger.triggerCampaign(EventNames.faqTap);
            
            final String osv = AppConfig.osVersion();
            final String dev;
            final String res;
            // Printers that are not a PrinterDevice still get a working link, with "Unknown" sent
            // for both the model and the PdrID parameters.
            if (MoreSelectActivity.this.printer instanceof PrinterDevice) {
                final PrinterDevice pDevice = (PrinterDevice) MoreSelectActivity.this.printer;

                final String model = pDevice.getModelName();
                // String.format does no URL encoding, so spaces are escaped by hand; for example
                // "AB 12" becomes "AB%20AB12" is wrong, it becomes "AB%2012" with %20 in place of
                // the space.
                dev = model.replace(" ", "%20");
                res = pDevice.getPdrID();
            } else {
                dev = "Unknown";
                res = "Unknown";
            }

            // Each "%%" in the pattern produces a literal "%", so the already-escaped parameter
            // values reach the URL intact. osv and dev appear in three segments, which is why
            // seven arguments are passed.
            final String uri = String.format("http://rs.redirect.example/rd.cgi?FNC=PPS2_FAQ&OSV=%s&DEV=%s&RES=%s&CNM_SEP=1&OSV=%s&DEV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dcpis-faq-us&CNM_SEP=0&OSV=%s&DEV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dcpis-faq",
                    osv, dev, res, osv, dev, osv, dev);
            final Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

            try {
                // When no activity handles the VIEW intent, the alert below appears, with the same
                // message that showNoBrowserDialog uses.
                launchIntentWithOptions(launch, new ItemFlags(), "LaunchBrowser");
            } catch (ActivityNotFoundException e) {
                new AlertDialogBuilder(MoreSelectActivity.this)
                        .setMessage(R.string.msg_alert_no_support_application)
                        .setPositiveButton(R.string.dialog_btn_label_ok, null)
                        .show();
            }
        }
    };

    /**
     * Static so that the static launchers and other dialogs can show the "no supporting
     * application" alert from any Context. The OK button has no listener, so it only closes the
     * dialog.
     */
    public static void showNoBrowserDialog(final Context context) {
        new AlertDialogBuilder(context)
                .setMessage(R.string.msg_alert_no_support_application)
                .setPositiveButton(R.string.dialog_btn_label_ok, null)
                .show();
    }

    /**
     * Listener for the how-to manual row.
     */
    public View.OnClickListener howToManualListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final SettingsStore storage = SettingsStore.getInstance();
            EventLogger.logDeviceEvent(MoreSelectActivity.this.printer, storage, "ShowMoreHowToManual", 1);


            eventLogger.triggerCampaign(EventNames.ufTap);

            String osv = AppConfig.osVersion();
            String dev = printer.getModelName().replace(" ", "%20"); // replace space ("%20") due to URL.

            // The cast holds because populateMenu adds this row only for a PrinterDevice with web
            // manual support and a non-empty PdrID.
            final String uri = String.format("http://rs.redirect.example/rd.cgi?FNC=CPIS_MANUAL&CHA=UF&OSV=%s&DEV=%s&RES=%s&CNM_SEP=1&OSV=%s&DEV=%s&CNM_SEP=0&OSV=%s&DEV=%s",
                    osv, dev, ((PrinterDevice)printer).getPdrID(), osv, dev, osv, dev);

            // openUrl shows the no-browser alert if no app handles the URL.
            openUrl(MoreSelectActivity.this, uri);
        }
    };

    /**
     * Listener for the cloud row. The cast holds because populateMenu adds SSE_CLOUD only when the
     * printer is a PrinterDevice.
     */
    public OnClickListener cloudRegistrationListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            final PrinterDevice pDevice = (PrinterDevice) MoreSelectActivity.this.printer;
            // launchCloud runs only from the callback's onComplete, after navigateToInfraSetup
            // finishes. This is the only caller here that passes true as the fourth argument.
            navigateToInfraSetup(pDevice, new NavigationCallback() {
                @Override
                public void onComplete() {
                    launchCloud(MoreSelectActivity.this, pDevice);
                }
            }, 3, true, false);
        }
    };


    /**
     * Static so that callbacks and collaborators holding only a MoreSelectActivity can start the
     * cloud flow. It logs the tap, triggers the campaign, then hands the connection result to a
     * CloudSupportLinkListener through startConnectThread.
     */
    public static void launchCloud(final MoreSelectActivity base,
                                            final PrinterDevice pDevice) {
        // Log the use of the cloud menu
        final SettingsStore storage = SettingsStore.getInstance();
        EventLogger.logPrinterEvent(pDevice, storage, "ShowMoreCloud", 1);
        base.eventLogger.triggerCampaign(EventNames.cloudPortalTap);
        base.startConnectThread(pDevice, new CloudSupportLinkListener(base, pDevice));
    }

    /**
     * Returns false, and shows nothing, when the device has no remote UI URL parts for index 6 or
     * has already been navigated. Otherwise it sets the navigated flag and saves the device before
     * posting the intro dialog, so later calls for that device return false. Posting to the main
     * looper runs CloudIntroDialogRunnable on the UI thread whichever thread calls this.
     */
    public static boolean tryCloudRegistration(MoreSelectActivity base,
                                                PrinterDevice pDevice, ToolbarActivity ctx) {

        if (pDevice.getRemoteUiUrlParts(6) == null ||
                pDevice.getCloudRegNavigated()) {
            return false;
        }
        pDevice.setCloudRegNavigated(true);
        base.networkComponents.save(pDevice);

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(  new CloudIntroDialogRunnable(base, ctx, pDevice));

        return true;
    }

    /**
     * Listener for the creative-park print app row. The app launch is deferred to the callback,
     * which runs after navigateToInfraSetup completes.
     */
    public OnClickListener cpListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            final PrinterDevice pDevice = (PrinterDevice) MoreSelectActivity.this.printer;
            navigateToInfraSetup(pDevice, new NavigationCallback() {
                @Override
                public void onComplete() {
                    launchCanonPrintApp(MoreSelectActivity.this, pDevice);
                }
            }, 3, false, false);
        }
    };

    /**
     * Attached as the hint listener on the cloud row's accessory icon, so it opens the cloud
     * introduction page rather than starting registration. The cast relies on the row existing
     * only for a PrinterDevice.
     */
    public OnClickListener cloudIntroductionListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            final PrinterDevice pDevice = (PrinterDevice) MoreSelectActivity.this.printer;

            String osv = AppConfig.osVersion();
            String dev = pDevice.getModelName().replace(" ", "%20");
            final SettingsStore storage = SettingsStore.getInstance();
            EventLogger.logPrinterEvent(pDevice, storage, "ShowMoreCloudIntroduction", 1);

            final String uri = String.format("http://rs.redirect.example/rd2.cgi?FNC=PSO_CLOUD_LAT2_DEV&OSV=%s&DEV=%s",
                    osv, dev);
            openUrl(MoreSelectActivity.this, uri);
        }
    };

    public OnClickListener membershipServiceListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {

            // The analytics event is recorded before the type check, so a tap is logged even when
            // the printer is not a PrinterDevice and nothing opens.
            AnalyticsTracker.getInstance().logEvent("ShowMoreMemberService",
                    MoreSelectActivity.this.printer.getModelName(), 1L);

            if (!(MoreSelectActivity.this.printer instanceof PrinterDevice)) {
                return;
            }

            final PrinterDevice pDevice = (PrinterDevice) MoreSelectActivity.this.printer;
            final Activity activity = MoreSelectActivity.this;
            Context app = activity.getApplicationContext();

            String osv = AppConfig.osVersion();
            String dev = pDevice.getModelName().replace(" ", "%20");
            String res = pDevice.getPdrID();
            String ara;
            final Configuration config;
            // If reading the configuration throws NullPointerException, the country comes from the
            // JVM default locale and the same page opens from inside the catch block.
            try {
                config = app.getResources().getConfiguration();
            } catch (NullPointerException e) {
                ara = Locale.getDefault().getCountry();
                String uri =  String.format("https://rs.redirect.example/rd.cgi?FNC=PPS2_INFO&CHA=CPIS&OSV=%s&DEV=%s&RES=%s&ARA=%s",
                        osv, dev, res, ara);
                MoreSelectActivity.this.openWebPage(uri,
                        "MembershipServicePage", "LaunchIkkyu");
                return;
            }

            // From API 24 the configuration holds a locale list, and index 0 is the primary
            // locale; older releases expose a single locale field.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ara = config.getLocales().get(0).getCountry();
            } else {
                ara = config.locale.getCountry();
            }
            String uri = String.format("https://rs.redirect.example/rd.cgi?FNC=PPS2_INFO&CHA=CPIS&OSV=%s&DEV=%s&RES=%s&ARA=%s",
                    osv, dev, res, ara);
            MoreSelectActivity.this.openWebPage(uri,
                    "MembershipServicePage", "LaunchIkkyu");
        }
    };

    /**
     * Listener for the new year's card row. Printers that are not a PrinterDevice launch the card
     * app directly without the infra-setup step.
     */
    public OnClickListener newYearsCardListener =
            new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(MoreSelectActivity.this.printer instanceof PrinterDevice)) {
                MoreSelectActivity.launchNengajo(MoreSelectActivity.this);
                return;
            }
            final PrinterDevice pDevice = (PrinterDevice) MoreSelectActivity.this.printer;

            navigateToInfraSetup(pDevice, new NavigationCallback() {
                @Override
                public void onComplete() {
                    launchNengajo(MoreSelectActivity.this);
                }
            }, 3, false, false);
        }
    };


    /**
     * Launches the card app through its custom VIEW action. launchIntentWithOptions throws
     * ActivityNotFoundException when nothing handles the action, so the "Installed" record is
     * written only after a successful launch. Otherwise a "NotInstalled" record is written and a
     * dialog offers the store page.
     */
    public static void launchNengajo(final MoreSelectActivity base) {
        try {
            final Intent launchNengajo = new Intent("jp.co.fenrovex_mj.pixushagaki.VIEW");
            base.launchIntentWithOptions(launchNengajo, new ItemFlags(), "LaunchNenga");
            final SettingsStore storage = SettingsStore.getInstance();
            // Usage is recorded per printer display name, and each write is followed by
            // initStorage, as with the other launchers in this class.
            storage.putTypedString("ShowMoreNengajoInstalled",
                    SettingsStore.getPrinterDisplayName(base.printer), 1);
            storage.initStorage();
        } catch (final ActivityNotFoundException e) {
            final Dialog notFound = new AlertDialogBuilder(base).setTitle(null)
                    .setMessage(base.getString(R.string.campaign_msg_move_to_google_play))
                    .setPositiveButton(R.string.dialog_btn_label_moveto, new MoreSelectMarketClickListener(base))
                    .setNegativeButton(R.string.dialog_btn_label_cancel, new MoreSelectEmptyClickListener(base))
                    .create();
            final SettingsStore storage = SettingsStore.getInstance();
            storage.putTypedString("ShowMoreNengajoNotInstalled",
                    SettingsStore.getPrinterDisplayName(base.printer), 1);
            storage.initStorage();

            notFound.show();
        }
    }

    /**
     * Sends a custom-scheme SEND intent to the print app. On failure it records "NotInstalled" and
     * shows a move-to-store dialog. The campaign event fires after either path, because it follows
     * the try/catch.
     */
    public static void launchCanonPrintApp(final MoreSelectActivity base,
                                            final PrinterDevice pDevice) {
        try {
            final String uri = "canonij6://?version=100";
            Intent launchCpAnd = new Intent(Intent.ACTION_SEND, Uri.parse(uri));
            base.launchIntentWithOptions(launchCpAnd, new ItemFlags(), "LaunchCP");
            final SettingsStore storage = SettingsStore.getInstance();
            storage.putTypedString("ShowMoreCPInstalled",
                    SettingsStore.getPrinterDisplayName(pDevice), 1);
            storage.initStorage();
        } catch (final ActivityNotFoundException e) {
            final Dialog notFound = new AlertDialogBuilder(base).setTitle(null)
                    .setMessage(base.getString(R.string.campaign_msg_move_to_google_play))
                    .setPositiveButton(R.string.dialog_btn_label_moveto, new OpenPrintAppListener(base))
                    .setNegativeButton(R.string.dialog_btn_label_cancel, null)
                    .create();
            final SettingsStore storage = SettingsStore.getInstance();
            storage.putTypedString("ShowMoreCPNotInstalled",
                    SettingsStore.getPrinterDisplayName(pDevice), 1);
            storage.initStorage();
            notFound.show();
        }
        base.eventLogger.triggerCampaign(EventNames.cpTap);
    }

    /**
     * Listener for the disc label row. The cast holds because DISC_LABEL_PRINT is enabled only for
     * IjCsPrinterExtension printers.
     */
    public OnClickListener discLabelPrintListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            final IjCsPrinterExtension pDevice =
                    (IjCsPrinterExtension) MoreSelectActivity.this.printer;
            MoreSelectActivity.this.eventLogger.triggerCampaign(EventNames.discLabelPrintTap);
            navigateToInfraSetup(pDevice, new NavigationCallback() {
                @Override
                public void onComplete() {
                    launchDiscLabelPrint(MoreSelectActivity.this, pDevice);
                }
            }, 3, false, false);
        }
    };

    /**
     * Listener for the poster row. The URL comes from a ManualUrlBuilder built for the printer,
     * and any exception while building or opening it is swallowed, so the tap then does nothing
     * visible.
     */
    public final View.OnClickListener posterArtistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsTracker.getInstance().logEvent("ShowMorePosterArtistWeb",
                    MoreSelectActivity.this.printer.getModelName(), 1L);
            ManualUrlBuilder builder = null;
            try {
                builder = new ManualUrlBuilder(MoreSelectActivity.this.printer);
                openUrl(MoreSelectActivity.this, builder.url);
            } catch (Exception e) {
                return;
            }
        }
    };

    /**
     * Delegates to launchDiscLabelApp, which reads this activity's printer field rather than the
     * pDevice argument.
     */
    public static void launchDiscLabelPrint(final MoreSelectActivity base,
                                             final IjCsPrinterExtension pDevice) {
        base.launchDiscLabelApp();
    }

    /**
     * Tries launch targets in priority order. The disc label app is tried only if the model
     * supports it and the app is installed. Next comes the editor app if installed. If both are
     * unavailable or their launches fail, a move-to-store dialog is shown.
     */
    public final void launchDiscLabelApp() {
        boolean discLabelPrintSupport;
        try {
            // Check whether the printer supports the disc label print app
            discLabelPrintSupport = CLSSUtility.isSupportSupportDlp(this.printer.getModelName());
        } catch (final CLSS_Exception e) {
            // If an error occurred, treat it as unsupported.
            discLabelPrintSupport = false;
        }
        final PackageManager pm = getPackageManager();
        if (pm == null) {
            throw new RuntimeException();
        }
        // Installation is detected by resolving each app's custom-scheme intent with
        // MATCH_DEFAULT_ONLY; an empty result list counts as not installed.
        boolean dlpInstalled = (!pm.queryIntentActivities(
                        new Intent(Intent.ACTION_SEND, Uri.parse("canonij4://?version=100")),
                        PackageManager.MATCH_DEFAULT_ONLY)
                .isEmpty());
        Intent ijEppe = new Intent(Intent.ACTION_SEND, Uri.parse("canonijeppeditor://eppeditor?version=133"));
        boolean eppEditorInstalled = (!pm.queryIntentActivities(ijEppe,
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty());
        // A launch failure here is ignored on purpose so that control falls through to the editor
        // app and then to the store dialog.
        if (discLabelPrintSupport && dlpInstalled) {
            try {
                final Intent launchDLP = new Intent(Intent.ACTION_SEND,
                        Uri.parse("canonij4://?version=100"));
                launchIntentWithOptions(launchDLP, new ItemFlags(), "LaunchDLP");
                final SettingsStore storage = SettingsStore.getInstance();
                storage.putTypedString("ShowMoreDiscLabelPrintDLPInstalled",
                        SettingsStore.getPrinterDisplayName(this.printer), 1);
                storage.initStorage();
                return;
            } catch (final ActivityNotFoundException e) {
                // Ignore
            }
        }
        if (eppEditorInstalled) {
            try {
                final Intent launchJPP = ijEppe;
                launchIntentWithOptions(launchJPP, new ItemFlags(), "LaunchEPPE");
                final SettingsStore storage = SettingsStore.getInstance();
                storage.putTypedString("ShowMoreDiscLabelPrintEPPEditorInstalled",
                        SettingsStore.getPrinterDisplayName(this.printer), 1);
                storage.initStorage();
                return;
            } catch (final ActivityNotFoundException e) {
                // Ignore
            }
        }
        // Reached only when neither app was launched; this path records a "NotInstalled" event and
        // triggers the campaign before showing the dialog.
        final Dialog notFound = new AlertDialogBuilder(this).setTitle(null)
                .setMessage(getString(R.string.campaign_msg_move_to_google_play))
                .setPositiveButton(R.string.dialog_btn_label_moveto,
                        new EasyPhotoMarketListener(this))
                .setNegativeButton(R.string.dialog_btn_label_cancel, new NoOpDialogListener(this))
                .create();
        this.eventLogger.triggerCampaign(EventNames.discLabelPrintTap);
        final SettingsStore storage = SettingsStore.getInstance();
        storage.putTypedString("ShowMoreDiscLabelPrintNotInstalled",
                SettingsStore.getPrinterDisplayName(this.printer), 1);
        storage.initStorage();

        notFound.show();
    }

    /**
     * Listener for the Apricot row. It resolves the custom scheme first: if any activity handles
     * it, the app launches and an "Installed" event is logged. Otherwise a
     * StoreGuideDialogFragment is shown with app id 1 under the tag "store_guide_dialog".
     */
    public OnClickListener apricotListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            eventLogger.triggerCampaign(EventNames.photoJewelSTap);
            final String scheme = "canonijrpphotoservice://";
            Intent launchApricot = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            final PackageManager packMngr = getPackageManager();
            final List<ResolveInfo> activities = packMngr.queryIntentActivities(
                    launchApricot, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.size() != 0) {
                launchIntentWithOptions(launchApricot, new ItemFlags(), "LaunchApricot");
                final SettingsStore storage = SettingsStore.getInstance();
                EventLogger.logDeviceEvent(printer, storage, "ShowMoreApricotInstalled", 1);
                return;
            } else {
                final SettingsStore storage = SettingsStore.getInstance();
                EventLogger.logDeviceEvent(printer, storage, "ShowMoreApricotNotInstalled", 1);
                FragmentManager fragmentManager =
                        ((FragmentActivity) MoreSelectActivity.this)
                                .getSupportFragmentManager();
                StoreGuideDialogFragment newFragment = new StoreGuideDialogFragment();

                Bundle args = new Bundle();
                args.putInt("key_args_app_id", 1);
                newFragment.setArguments(args);

                newFragment.show(fragmentManager, "store_guide_dialog");
                return;
            }
        }
    };


    /**
     * getPackageInfo doubles as the installed check: NameNotFoundException records "NotInstalled"
     * and shows the install dialog. When the package is found, its versionCode is compared with
     * the version the printer requests before launching EulaActivity by explicit component.
     */
    public static void launchAtelier(final MoreSelectActivity base,
                                      final IjCsPrinterExtension pDevice) {
        Intent launchAtelier = null;
        final PackageManager pm = base.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo("jp.co.fenrovex.bsd.ad.pixusatelier",
                    PackageManager.GET_ACTIVITIES);
            final SettingsStore storage = SettingsStore.getInstance();
            storage.putTypedString("ShowMoreAtelierInstalled",
                    SettingsStore.getPrinterDisplayName(base.printer), 1);
            storage.initStorage();
        } catch (final NameNotFoundException nnfe) {
            final SettingsStore storage = SettingsStore.getInstance();
            storage.putTypedString("ShowMoreAtelierNotInstalled",
                    SettingsStore.getPrinterDisplayName(base.printer), 1);
            storage.initStorage();
            showAtelierInstallDialog(base);
            return;
        }

        int requestVersion = -1;

        launchAtelier = new Intent();
        launchAtelier.setClassName("jp.co.fenrovex.bsd.ad.pixusatelier",
                "jp.co.fenrovex.bsd.ad.pixusatelier.EulaActivity");
        // If CLSSUtility throws, requestVersion stays -1, which the switch sends to default and
        // returns without launching or showing a dialog.
        try {
            requestVersion = CLSSUtility.getAtelierRequestVersionInfo(pDevice.getModelName(),
                    Integer.valueOf(((IjCsPrinterExtension) base.printer).getPdrID()));
        } catch (final CLSS_Exception ex) {
            ex.toString();
        }

        // The installed app must be at least the version requested for the printer
        switch (requestVersion) {
            // Maps the request level to a minimum app version; level 0 accepts any installed
            // version and passes 100. For example, level 2 with an installed versionCode of 135
            // fails the 140 check and shows the install dialog, while 145 launches with 140 in the
            // extra.
            case 0:
                launchAtelier.putExtra("params.ATELIER_REQUEST_VERSION", 100);
                break;
            case 1:
                if (packageInfo.versionCode >= 130) {
                    launchAtelier.putExtra("params.ATELIER_REQUEST_VERSION", 130);
                } else {
                    showAtelierInstallDialog(base);
                    return;
                }
                break;
            case 2:
                if (packageInfo.versionCode >= 140) {
                    launchAtelier.putExtra("params.ATELIER_REQUEST_VERSION", 140);
                } else {
                    showAtelierInstallDialog(base);
                    return;
                }
                break;
            case 3:
                if (packageInfo.versionCode >= 150) {
                    launchAtelier.putExtra("params.ATELIER_REQUEST_VERSION", 150);
                } else {
                    showAtelierInstallDialog(base);
                    return;
                }
                break;
            // Any request level other than 0 to 3 ends the flow silently.
            default:
                return;
        }

        try {
            base.launchIntentWithOptions(launchAtelier, new ItemFlags(), "LaunchAtelier");
            return;
        } catch (final ActivityNotFoundException e) {
            e.toString();
        }
    }

    /**
     * The positive button casts the context to ToolbarActivity to use launchIntentWithOptions, so
     * this needs an activity of that type. If no app handles the market intent, the no-browser
     * alert is shown instead. The negative button's listener is empty, so it only closes the
     * dialog.
     */
    public static void showAtelierInstallDialog(final Context context) {
        new AlertDialogBuilder(context).setTitle(null)
                .setMessage(context.getString(R.string.campaign_msg_move_to_google_play))
                .setPositiveButton(R.string.dialog_btn_label_moveto, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            final Intent market = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=jp.co.fenrovex.bsd.ad.pixusatelier"));
                            ((ToolbarActivity) context).launchIntentWithOptions(market, new ItemFlags(),
                                    "LaunchAtelier");
                        } catch (ActivityNotFoundException e) {
                            MoreSelectActivity.showNoBrowserDialog(context);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_btn_label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Listener for the Atelier row. The cast holds because ATELIER is enabled only for
     * IjCsPrinterExtension printers, and the launch waits for navigateToInfraSetup to call
     * onComplete.
     */
    public OnClickListener atelierListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            final IjCsPrinterExtension pDevice =
                    (IjCsPrinterExtension) MoreSelectActivity.this.printer;
            eventLogger.triggerCampaign(EventNames.atelierTap);
            navigateToInfraSetup(pDevice, new NavigationCallback() {
                @Override
                public void onComplete() {
                    launchAtelier(MoreSelectActivity.this, pDevice);
                }
            }, 3, false, true);
        }
    };

    /**
     * Shared by the URL rows: opens the URL with a VIEW intent and shows the no-browser alert when
     * no app can handle it.
     */
    public static void openUrl(MoreSelectActivity base, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            base.launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            showNoBrowserDialog(base);
        }
    }

    /**
     * Inflates one two-line row (text plus hint) and appends it to menuList. An accessoryId below
     * zero hides the accessory icon. hintListener, when given, is attached only to the accessory,
     * while the main listener goes on menu_item_main rather than on the row root.
     */
    public final void addMenuItem(LinearLayout menuList, int iconId, int textId,
                                     int hintId, int accessoryId, OnClickListener listener,
                                     OnClickListener hintListener) {
        final ConstraintLayout view =
                (ConstraintLayout) getLayoutInflater().inflate(R.layout.menu_setting_item, null);
        ImageView iconView = view.findViewById(androidx.core.R.id.icon);
        if (iconView != null) {
            iconView.setImageResource(iconId);
        }
        TextView tv = view.findViewById(R.id.setting_text);
        if (tv != null) {
            tv.setText(textId);
        }
        TextView tvHint = view.findViewById(R.id.setting_hint);
        if (tvHint != null) {
            tvHint.setText(hintId);
        }
        ImageView accessoryView = view.findViewById(R.id.accessory);
        if (accessoryView != null) {
            if (accessoryId < 0) {
                accessoryView.setVisibility(View.GONE);
            } else {
                accessoryView.setVisibility(View.VISIBLE);
                accessoryView.setImageResource(accessoryId);
                if (hintListener != null) {
                    accessoryView.setOnClickListener(hintListener);
                }
            }
        }

        // Unlike the optional views above, menu_item_main is not null-checked, so the row layout
        // has to contain it.
        View menuItemView = view.findViewById(R.id.menu_item_main);
        menuItemView.setOnClickListener(listener);
        menuList.addView(view);

        view.setEnabled(true);
    }

    /**
     * Single-line variant of addMenuItem using menu_setting_item_simple. Its text view is looked
     * up by androidx.core.R.id.text, and there is no hint text.
     */
    public final void addSimpleMenuItem(LinearLayout menuList, int iconId, int textId, int accessoryId,
                                   OnClickListener listener, OnClickListener hintListener) {
        ConstraintLayout view =
                (ConstraintLayout) getLayoutInflater()
                        .inflate(R.layout.menu_setting_item_simple, null);
        ImageView iconView = view.findViewById(androidx.core.R.id.icon);
        if (iconView != null) {
            iconView.setImageResource(iconId);
        }
        TextView tv = view.findViewById(androidx.core.R.id.text);
        if (tv != null) {
            tv.setText(textId);
        }
        ImageView accessoryView = view.findViewById(R.id.accessory);
        if (accessoryView != null) {
            if (accessoryId < 0) {
                accessoryView.setVisibility(View.GONE);
            } else {
                accessoryView.setVisibility(View.VISIBLE);
                accessoryView.setImageResource(accessoryId);
            }
        }
        View menuItemView = view.findViewById(R.id.menu_item_main);
        menuItemView.setOnClickListener(listener);
        menuList.addView(view);

        view.setEnabled(true);
    }

    /**
     * Dismisses the tracked dialog if it is showing and clears the reference; calling this with no
     * dialog does nothing.
     */
    public void dismissDialog() {
        if (this.dialog == null) {
            return;
        }
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = null;
    }

    public void dismissAlertDialog() {
        if (this.alertDialog == null) {
            return;
        }
        if (this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        this.alertDialog = null;
    }

    /**
     * Rebuilds the menu. Each feature key gets a Boolean in a LinkedHashMap, whose insertion order
     * fixes the row order on screen: how-to manual, cloud, member service, new year's card,
     * creative park, disc label, poster, Apricot, Atelier, then FAQ. The switch order below has no
     * effect on that. Keys mapped to false produce no row.
     */
    public final void populateMenu() {

        final DeviceInfo device = printer;
        final CloudConfigSource cloudConfigViewModel = settings;

        final Map<String, Boolean> menuItemMap = new LinkedHashMap<>();

        if ((device instanceof PrinterDevice)) {

            PrinterDevice pDevice = (PrinterDevice) device;
            // The how-to manual row needs web manual support and a PdrID that is neither null nor
            // empty.
            boolean isShow = ((pDevice.getWebManualSupport())
                    && (pDevice.getPdrID() != null)
                    && (!pDevice.getPdrID().equals("")));
            menuItemMap.put("HOW_TO_MANUAL", isShow);
        } else {
            menuItemMap.put("HOW_TO_MANUAL", false);
        }

        // The cloud row is offered for every PrinterDevice and for no other printer type.
        menuItemMap.put("SSE_CLOUD", (device instanceof PrinterDevice));

        if (!(device instanceof IjCsPrinterExtension)) {
            menuItemMap.put("MEMBER_SERVICE", false);
        } else {
            // Casting to PrinterDevice is valid here because IjCsPrinterExtension is a
            // PrinterDevice subtype, as the assignment in the disc label check shows.
            PrinterDevice pDevice = (PrinterDevice) device;
            String resId = pDevice.getPdrID();
            boolean val = ((resId != null) && (!"".equals(resId)));
            menuItemMap.put("MEMBER_SERVICE", val);
        }

        // The new year's card app is offered from November to January for printers with the card size
        boolean isNewYearsCardSupport = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && device instanceof IjCsPrinterExtension) {
            final IjCsPrinterExtension ijPDevice = (IjCsPrinterExtension) device;
            String resId;
            try {
                resId = ijPDevice.getPdrID();
            } catch (Exception e) {
                resId = null;
            }
            // Only a PdrID of exactly "1" qualifies; if reading it throws, resId is null and the
            // row stays hidden.
            if ("1".equals(resId)) {
                final List<Integer> paperType = ijPDevice.getAvailablePrintSizeSettings();
                if (paperType != null && paperType.contains(16)) {
                    // Calendar.MONTH is zero-based, so 1 is added; for example, December gives 11
                    // + 1 = 12, which passes the check.
                    final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    if (month == 1 || month == 11 || month == 12) {
                        isNewYearsCardSupport = true;
                    }
                }
            }
        }
        menuItemMap.put("NEW_YEARS_CARD_APP", isNewYearsCardSupport);

        // Check if creative park is supported
        boolean isOSSuportCreativePark = false;

        if (device instanceof PrinterDevice) {
            // Printers matching the region lists passed to AppConfig.isInTargetRegion never get
            // the creative park row.
            if (AppConfig.isInTargetRegion(device, new ArrayList<>(Arrays.asList("7")),
                    new ArrayList<>(Arrays.asList("CN")))) {
                isOSSuportCreativePark = false;
            } else {
                // Dynamic Check
                final String modelName = device.getModelName();

                final AppInfoCloudSettings appInfoSettings =
                        (AppInfoCloudSettings) cloudConfigViewModel.storage;
                // Each stored version code string is parsed and paired with that code's supported
                // model list. PrinterHelper.filterByOsVersion then reduces the pairs to one name
                // list, and when no codes are stored the list of pairs is empty.
                final Set<String> versionCodes = appInfoSettings.preferences.preferences
                        .getStringSet("app_info_cloud_cp_min_version_code", null);
                final ArrayList<SupportModelsEntry> channelEntries = new ArrayList<>();
                if (versionCodes != null) {
                    for (String versionCode : versionCodes) {
                        final int code = Integer.parseInt(versionCode);
                        channelEntries.add(new SupportModelsEntry(code,
                                new ArrayList<>(appInfoSettings.preferences.getCpSupportModels(code))));
                    }
                }

                final NameList cpModelInfo = PrinterHelper.filterByOsVersion(channelEntries);

                if (!cpModelInfo.names.isEmpty()) {
                    //Models supporting Creative Park
                    isOSSuportCreativePark = cpModelInfo.names.contains(modelName);
                } else {
                    // A filtered cloud list that is not empty decides the result on its own. Only
                    // an empty list falls back to the static check in CLSSUtility, and an error
                    // there hides the row.
                    try {
                        isOSSuportCreativePark = CLSSUtility.isSupportCreativePark(device.getModelName());
                    } catch (CLSS_Exception e) {
                        isOSSuportCreativePark = false;
                    }
                }
                PrinterDevice printer = (PrinterDevice) device;
                // A printer that needs a Wi-Fi reconnect loses the row, unless it is an
                // IjCsPrinterExtension that reports easy registration.
                if (isOSSuportCreativePark && ImageUtil.needsWifiReconnect(printer)) {
                    isOSSuportCreativePark = false;
                    if (device instanceof IjCsPrinterExtension) {
                        final IjCsPrinterExtension easyPrinter = ((IjCsPrinterExtension) device);
                        if (easyPrinter.isEasyRegistration()) {
                            isOSSuportCreativePark = true;
                        }
                    }
                }
            }
        }
        menuItemMap.put("CREATIVE_PARK", isOSSuportCreativePark);

        // Check disc label print is available or not from printer capability

        boolean isDiscLabelPrintSupport = false;
        if (device instanceof IjCsPrinterExtension) {
            IjCsPrinterExtension extention = (IjCsPrinterExtension) device;
            // Disc label support comes from the printer's own capability flag, then goes through
            // the same Wi-Fi reconnect and easy-registration rule as creative park.
            isDiscLabelPrintSupport = extention.getSupportDiscLabelPrint();
            PrinterDevice printer = extention;
            if (isDiscLabelPrintSupport && ImageUtil.needsWifiReconnect(printer)) {
                isDiscLabelPrintSupport = false;
                if (device instanceof IjCsPrinterExtension) {
                    final IjCsPrinterExtension easyPrinter = ((IjCsPrinterExtension) device);
                    if (easyPrinter.isEasyRegistration()) {
                        isDiscLabelPrintSupport = true;
                    }
                }
            }
        }
        menuItemMap.put("DISC_LABEL_PRINT", isDiscLabelPrintSupport);

        // Check if PaWeb is supported

        boolean isPaWebSupport = false;

        // The poster row applies to any non-null printer outside the excluded region. There is no
        // static fallback, so an empty cloud list hides it.
        if (device != null) {
            if (AppConfig.isInTargetRegion(device, Collections.singletonList("7"), Collections.singletonList("CN"))) {
                isPaWebSupport = false;
            } else {
                // Dynamic Check
                final String modelName = device.getModelName();

                final AppInfoCloudSettings appInfoSettings =
                        (AppInfoCloudSettings) cloudConfigViewModel.storage;
                final Set<String> versionCodes = appInfoSettings.preferences.preferences
                        .getStringSet("app_info_cloud_paweb_min_version_code", null);
                final ArrayList<SupportModelsEntry> channelEntries = new ArrayList<>();
                if (versionCodes != null) {
                    for (String versionCode : versionCodes) {
                        final int code = Integer.parseInt(versionCode);
                        channelEntries.add(new SupportModelsEntry(code,
                                new ArrayList<>(appInfoSettings.preferences.getPaWebSupportModels(code))));
                    }
                }

                final NameList paWebModelInfo = PrinterHelper.filterByOsVersion(channelEntries);

                isPaWebSupport = paWebModelInfo.names.contains(modelName);
            }
        }
        menuItemMap.put("PA_WEB", isPaWebSupport);

        // Check if the printer is Apricot supported printer.
        if (!(device instanceof IjCsPrinterExtension)) {
            menuItemMap.put("APRICOT", false);
        } else {
            String resId = ((IjCsPrinterExtension) device).getPdrID();
            // Apricot is offered only for an IjCsPrinterExtension whose PdrID equals "1".
            menuItemMap.put("APRICOT", "1".equals(resId));
        }

        // Check if the printer is Atelier supported printer.
        if (device instanceof IjCsPrinterExtension) {
            boolean isAtelierSupport = false;
            try { // get model name from printer info
                String resId = ((IjCsPrinterExtension) device).getPdrID();
                // A PdrID that is not numeric makes Integer.valueOf throw NumberFormatException,
                // which is caught together with CLSS_Exception and hides the row.
                isAtelierSupport = CLSSUtility.isSupportAtelier(printer.getModelName(),Integer.valueOf(resId));
            } catch (CLSS_Exception | NumberFormatException e) {
                // If error occurred, disable atelier
                isAtelierSupport = false;
            }
                // The row also requires EulaActivity to resolve through the application's
                // PackageManager, so the row is hidden when the app is not installed.
                PackageManager pm = MyApplication.getAppContext().getPackageManager();
                Intent launchIntent = new Intent();
                launchIntent.setClassName("jp.co.fenrovex.bsd.ad.pixusatelier",
                        "jp.co.fenrovex.bsd.ad.pixusatelier.EulaActivity");
                boolean isInstallAtelier = pm.queryIntentActivities(launchIntent,
                        PackageManager.MATCH_DEFAULT_ONLY).size() != 0;
                menuItemMap.put("ATELIER", (isAtelierSupport && isInstallAtelier));
        } else {
            menuItemMap.put("ATELIER", false);
        }

        // FAQ is always present and, as the last key inserted, always appears as the final row.
        menuItemMap.put("FAQ_MANUAL", true);

        final LinearLayout menuList = findViewById(R.id.menu_list);
        // Clearing first keeps repeated calls from onResume and onConfigurationChanged from
        // stacking duplicate rows.
        menuList.removeAllViews();

        for (Map.Entry<String, Boolean> entry : menuItemMap.entrySet()) {
            if (!entry.getValue()) {
                continue; // Skip
            }

            switch (entry.getKey()) {
                case "FAQ_MANUAL" :
                    addSimpleMenuItem(menuList, R.drawable.ic_faq, R.string.setting_label_web_manual,
                            R.drawable.ic_forward_large, webManualListener, null);
                    break;
                case "HOW_TO_MANUAL" :
                    addSimpleMenuItem(menuList, R.drawable.ic_printer_book, R.string.msg_how_to_manual,
                            R.drawable.ic_forward_large, howToManualListener, null);
                    break;
                case "APRICOT" :
                    addMenuItem(menuList, R.drawable.ic_permission, R.string.label_apricot,
                            R.string.link_question_only_mj, R.drawable.ic_forward_large, apricotListener, null);
                    break;
                case "SSE_CLOUD" :
                    addMenuItem(menuList, R.drawable.ic_spread, R.string.menu_label_cloud, R.string.label_cloud_desc,
                            R.drawable.ic_info_button, cloudRegistrationListener, cloudIntroductionListener);
                    break;
                case "PA_WEB" :
                    addMenuItem(menuList, R.drawable.ic_poster, R.string.label_poster_artist_support,
                            R.string.label_poster_artist_support_url, R.drawable.ic_forward_large, posterArtistListener,
                            null);
                    break;
                case "DISC_LABEL_PRINT" :
                    addSimpleMenuItem(menuList, R.drawable.ic_disc, R.string.menu_label_disc_label_print,
                            R.drawable.ic_forward_large, discLabelPrintListener, null);
                    break;
                case "NEW_YEARS_CARD_APP" :
                    addSimpleMenuItem(menuList, R.drawable.ic_card, R.string.create_nengajo,
                            R.drawable.ic_forward_large, newYearsCardListener, null);
                    break;
                case "MEMBER_SERVICE" :
                    // The member-service label depends on the PdrID: "3" selects the alternate
                    // ikkyu_launcher_text_oya string. The instanceof check repeats the condition
                    // under which MEMBER_SERVICE can be true.
                    if (printer instanceof IjCsPrinterExtension) {
                        addSimpleMenuItem(menuList, R.drawable.ic_bookmark,
                                "3".equals(((IjCsPrinterExtension) printer).getPdrID()) ?
                                        R.string.ikkyu_launcher_text_oya :
                                        R.string.ikkyu_launcher_text,
                                R.drawable.ic_forward_large, membershipServiceListener, null);
                    } else {
                        throw new IllegalStateException("Illegal printer state.");
                    }
                    break;
                case "CREATIVE_PARK" :
                    addMenuItem(menuList, R.drawable.ic_canon_print_app_on_white, R.string.campaign_title_cp_chk, R.string.canonprint_appdescription,
                            R.drawable.ic_forward_large, cpListener, null);
                    break;
                case "ATELIER" :
                    addSimpleMenuItem(menuList, R.drawable.ic_atelier, R.string.link_pixus_atelier_top,
                            R.drawable.ic_forward_large, atelierListener, null);
                    break;
                default:
                    // Every key placed in the map has a case above, so this branch throws only if
                    // a key is added without a matching row.
                    throw new IllegalStateException("Illegal function state.");
            }
        }
    }
}
