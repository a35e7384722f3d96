/*
 * Runs one print job and shows its progress on a full-screen status page. onCreate reads the items
 * and the printer from the launching intent and opens each item URI to check that it can be read.
 * It then takes the ExclusiveFlag and starts and binds PrintService. The connection callback
 * builds printUris from the item URIs, the copy count and an optional leading entry, then starts
 * PrintThread, which calls startPrint off the main thread. The service reports back through local
 * broadcasts; updateStatus turns them into status text, a help link, the progress bar, the page
 * counter, the preview and usage counters in the SettingsStore. finish is overridden to run
 * cleanupPrinting, and the screen really closes through super.finish in onDialogClick, or in
 * checkGooglePlay when the success counter cannot be updated.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.campaign.CampaignNotifier;
import app.cache.config.CloudConfigSource;
import app.domain.appinfo.model.AppInfoCloud;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.di2.RepositoryComponent;
import app.di2.ServiceComponent;
import app.gallery.bitmap.GalleryLoader;
import app.gallery.bitmap.ImageItem;
import app.menu.LayoutSizeHelper;
import app.menu.ParcelableItem;
import app.menu.PrinterSettings;
import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.notice.ExclusiveFlag;
import app.notice.PliManager;
import app.notice.SettingsStore;
import app.print.context.PrinterHelper;
import app.print.image.ImageUtil;
import app.print.image.ItemFlags;
import app.print.settings.PrintSettings;
import app.printer.core.PrinterRegistry;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.model.EventNames;
import app.printer.model.PrinterRegistration;
import app.printer.network.NetworkBinder;
import app.printing.observers.MaxResolutionRunnable;
import app.printing.observers.CloudVersionObserver;
import app.printing.observers.NotifyActivityObserver;
import app.printing.observers.PrintingActivityClickListener;
import app.printing.observers.PrintingViewModel;
import app.printing.observers.RatingLaterObserver;
import app.printing.observers.RatingReviewObserver;
import app.printing.observers.ShowRatingObserver;
import app.velvanex.AppInfoCloudSettings;
import app.device.network.ConnectionTypeHelper;
import app.rating.ui.RatingViewModel;
import print.settings2.IjPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.print.PrintService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ProgressIndicator;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * Reads networkComponents, fromExternalApp, skipPrinterCheck, setupMode and optionEnabled from
 * ToolbarActivity. There is no layout until updateViews first runs, after the service connects, so
 * view fields stay null until then.
 */
public class IJPrintingActivity extends ToolbarActivity {
    /**
     * Dialog ids passed to showDialog and built in onCreateDialog. For every id except
     * DIALOG_LAUNCH_BROWSER_FAILED, onCreateDialog also unregisters the status receiver, so the
     * job's broadcasts stop reaching the screen.
     */
    private static final int DIALOG_PRINT_SUCCESSFUL = 4;
    private static final int DIALOG_PRINT_FAILED = 6;
    private static final int DIALOG_CANCELLED = 8;
    private static final int DIALOG_PRINT_SERVICE_ERROR = 11;
    private static final int DIALOG_LAUNCH_BROWSER_FAILED = 12;

    /**
     * Last status and support code passed to updateStatus. isDifferentStatus compares each new
     * broadcast against them, and the sheet broadcast and the progress timer reuse them.
     */
    public String lastSupportCode = null;
    public int lastStatus = 1;
    /**
     * Progress on the same 0 to 10000 scale as progressIndicator's max. updateProgress keeps it at
     * 9999 or below, and only status 4 sets the full 10000.
     */
    public int progressValue = 0;
    /**
     * Sheet count from the service's sheet broadcast, or read straight from the service in
     * onResume. It drives the progress slices, the page counter, the preview index and the
     * per-sheet usage counters.
     */
    public int printedSheets;
    /**
     * The printedSheets value last handled by updateStatus. -1 means none yet, so refreshViews
     * does nothing until the first status has been processed.
     */
    public int lastPageIndex = -1;
    /**
     * Number of printUris entries, so copies and any leading entry are counted. It stays -1 until
     * updateViews or updateStatus fills it.
     */
    public int totalPages = -1;
    public List<ImageItem> printItems;
    /**
     * True only while this activity holds ExclusiveFlag. Every release site clears it, so a later
     * release path skips the call.
     */
    public boolean exclusiveHeld = false;
    /**
     * Item URIs that opened successfully, filled by onCreate from the last item to the first, so
     * they are in reverse item order.
     */
    public final ArrayList<Uri> loadedUris = new ArrayList<>();
    public boolean connectionRegistered;
    /**
     * What is actually sent, rebuilt on each connection. Example: 3 loaded URIs, duplex on and 2
     * copies gives the leading entry plus 3 URIs, repeated twice, for 8 entries.
     */
    public final ArrayList<Uri> printUris = new ArrayList<>();
    public Timer progressTimer = null;
    /**
     * loadedUris reversed back into item order. Its index is passed to galleryLoader, which was
     * loaded with printItems in the same order.
     */
    public final ArrayList<Uri> reversedUris = new ArrayList<>();
    public Handler callbackHandler = null;
    public PrinterRegistry printerRegistry;
    public CampaignNotifier campaignNotifier;
    public PrinterDevice printer;
    public CloudConfigSource cloudConfigSource;
    /**
     * Fresh copy of the current printer from PrinterManager, set on completion. Its copy count is
     * reset alongside the live printer before the two are saved or handed over.
     */
    public PrinterDevice copyPrinter;
    /**
     * First non-empty support code of the job. It is kept even when later broadcasts bring other
     * codes or none, and it is reported as ErrorCode in the printEnd campaign.
     */
    public String firstSupportCode = null;
    public int printMode;
    public RatingViewModel ratingViewModel;
    public String jobName;
    public PrintingViewModel printingViewModel;
    public String jobLabel;
    /**
     * Set at the very start of cleanupPrinting. After that, showDialogOnce and the loader handler
     * open no dialogs, and onResume no longer registers the receiver or resyncs state.
     */
    public boolean finishing = false;
    public boolean fromPhotoNav;
    public boolean fromApricot;
    public boolean optionFlag;
    public boolean optionMode;
    public int copies = 1;
    /**
     * Set only by a help-link click made after the phone left the original network. It makes
     * status 12 call cleanupPrinting directly.
     */
    public Uri browserUri = null;
    public SettingsStore settingsStore;
    /**
     * Guards the job's single PrintError or PrintCancel usage counter, so repeated failure
     * broadcasts add to the count only once.
     */
    public boolean errorLogged;
    /**
     * printFailed and userCancelled decide the result code in cleanupPrinting. printFailed wins
     * when both are set.
     */
    public boolean printFailed = false;
    public boolean userCancelled = false;
    public GalleryLoader galleryLoader = null;
    /**
     * Created while the activity is constructed, so it posts to the main thread. The progress
     * timer uses it to get back onto that thread.
     */
    public Handler uiHandler = new Handler();
    public Uri itemUri;
    public int priority;
    public int itemIndex;

    public boolean serviceBound;
    public PrintService printService;
    /**
     * Started and bound from onCreate. The connection is what actually starts the job.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
            // The binder is cast to PrintService.LocalBinder, so the service must run in this
            // process.
            printService = ((PrintService.LocalBinder) service).getService();

            // Resets the status state so the first broadcast is compared against a clean start,
            // not against a previous binding.
            lastStatus = 1;
            lastSupportCode = null;
            progressValue = 0;

            if (printer == null) {
                showDialogOnce(DIALOG_PRINT_SERVICE_ERROR);
                return;
            }
            printFailed = false;
            userCancelled = false;

            // Works on a copy so the extra leading entry never reaches loadedUris, which
            // reversedUris and onResume depend on.
            ArrayList<Uri> photoUris = new ArrayList<Uri>(loadedUris);
            if ((printer instanceof IjCsPrinterExtension)) {
                PrintSettings printSettings = getAppPrintSettings();
                // Duplex printing of an odd page count gets a leading blank page
                if (photoUris.size() % 2 == 1) {
                    if (printSettings.duplex != 1
                            && printSettings.duplex != 65535) {
                        // Inserted at index 0, making the count even: 3 photos become 4 entries
                        // before the copies are applied.
                        photoUris.add(0, Uri.parse(""));
                    }
                }
            } else if ((printer instanceof IjPrinter)) {
                // For IjPrinter, marks usage counters from the chosen paper size and input bin.
                // Each pair of checks records at most one key.
                print.settings2.PrintSettings printSettings = getIjPrintSettings();
                if (printSettings.paperSize == 61439) {
                    settingsStore.putTypedString("ActualSizePrint",
                            SettingsStore.getPrinterDisplayName(printer), 1);
                } else if (printSettings.paperSize == 61438) {
                    settingsStore.putTypedString("RollFitPrint",
                            SettingsStore.getPrinterDisplayName(printer), 1);
                }
                if (printSettings.inputBin == 39) {
                    settingsStore.putTypedString("Roll1Select",
                            SettingsStore.getPrinterDisplayName(printer), 1);
                } else if (printSettings.inputBin == 37) {
                    settingsStore.putTypedString("CutSelect",
                            SettingsStore.getPrinterDisplayName(printer), 1);
                }
            }
            // Repeats the whole list once per copy. With entries A and B and copies = 3, the
            // result is A, B, A, B, A, B.
            printUris.clear();
            for (int i = 0; i < copies; i++) {
                printUris.addAll(photoUris);
            }

            // The thread does the blocking network acquisition and startPrint. updateViews then
            // inflates the layout and draws the current status for the first time.
            new PrintThread().start();
            updateViews();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; printService keeps its reference. Code that checks
            // serviceBound treats the service as gone.
            serviceBound = false;
        }

    };

    public LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in onResume. It is unregistered in onPause and when most dialogs are created, so
     * broadcasts only reach a visible, running screen.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action.print_service.notify_status":
                    int status = intent.getIntExtra("extra.status", 0);
                    String supportCode = intent.getStringExtra("extra.support_code");
                    // Text and views are redrawn only when the status or support code changed, but
                    // the progress bar and counters are still updated.
                    updateStatus(status, supportCode,
                            isDifferentStatus(status, supportCode));
                    break;
                case "action.print_service.notify_sheets":
                    printedSheets = intent.getIntExtra("extra.num_printed_sheets", 0);
                    // A new sheet count forces a redraw under the unchanged status, so the page
                    // counter and preview move forward.
                    updateStatus(lastStatus, lastSupportCode, true);
                    break;
                case "action.print_service.notify_ip_resolved":
                    // Comes once the service has resolved the printer's address. registerPrinter
                    // records the printer at most once per activity.
                    registerPrinter();
                    break;
            }
        }

    };

    public boolean receiverRegistered;

    public TextView statusTitle = null;
    public TextView pageCountView = null;
    public TextView messageView = null;
    public LinearLayout detailLayout = null;
    public TextView paperSizeView = null;
    public TextView mediaTypeView = null;
    public View previewContainer;
    public ImageView previewImage = null;
    public ImageView errorImage = null;
    public ProgressBar loadingIndicator = null;
    public ProgressIndicator progressIndicator = null;
    public TextView helpLinkView = null;
    public TextView cancelButton = null;
    public String modelName = null;
    public String pdrId = null;

    /**
     * Replaces the normal finish. It stops and unbinds the service, releases the exclusive flag,
     * deletes temporary item files and records the connection type. It then updates the success
     * counter and may post a rating or review request. It only calls super.finish when the success
     * counter update fails.
     */
    public void cleanupPrinting() {
        // Set before anything else so that dialogs triggered during cleanup are suppressed.
        finishing = true;
        if (serviceBound) {
            // stopSelf comes before unbinding, because the service was started as well as bound
            // and would otherwise keep running.
            printService.stopSelf();
            unbindService(serviceConnection);
            serviceBound = false;
        }

        if (exclusiveHeld) {
            ExclusiveFlag.release();
            exclusiveHeld = false;
        }

        // Removes each item's temporary copy if it still exists. Delete failures are ignored so
        // cleanup carries on.
        if (printItems != null) {
            final ContentResolver resolver = IJPrintingActivity.this.getContentResolver();
            for (ImageItem imageItem : printItems) {
                Uri uri = imageItem.tempUri;
                if (uri != null) {
                    if (ImageUtil.exists(resolver, uri)) {
                        try {
                            ImageUtil.delete(uri, IJPrintingActivity.this.getContentResolver());
                        } catch (Exception e) {
                            e.toString();
                        }
                    }

                }

            }
        }

        // Wi-Fi Direct is recorded as 3, the same access point as 2 and any other connection as 1.
        // A null printer leaves the stored value untouched.
        if (printer != null && printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
            settingsStore.storeInt("LatestPrintConType", 3);
        } else if (printer != null && printer.isSameAsConnectedAP(this)) {
            settingsStore.storeInt("LatestPrintConType", 2);
        } else if (printer != null) {
            settingsStore.storeInt("LatestPrintConType", 1);
        }
        settingsStore.initStorage();

        if (exclusiveHeld) {
            ExclusiveFlag.release();
            exclusiveHeld = false;
        }

        // Failure takes precedence over cancel. For example, printFailed and userCancelled both
        // true gives 1, and neither set gives 0.
        int ret_value;
        if (printFailed) {
            ret_value = 1;
        } else if (userCancelled) {
            ret_value = 2;
        } else {
            ret_value = 0;
        }

        // When the counter update throws, the screen has already been closed there, and no rating
        // request is made.
        if (!checkGooglePlay(ret_value)) {
            return;
        }

        // Decide whether to ask for a store rating after this print
        CloudConfigSource configSource = this.printingViewModel.repository;
        // The view model's repository must exist here; a missing one throws at once instead of
        // failing on the cast below.
        if (configSource == null) {
            throw new NullPointerException();
        }
        boolean requestRating = false;
        // Cancelled jobs and printers that are not IjCsPrinterExtension never ask for a rating.
        if (printer instanceof IjCsPrinterExtension && ret_value != 2) {
            AppInfoCloudSettings repository = (AppInfoCloudSettings) configSource.storage;
            AppInfoCloud.ShowCondition ratingSetting = repository.getShowInfo();
            if (ratingSetting.state != 0) {
                int appVersion;
                // With no cached version code and no application instance, 0 is used. Otherwise
                // the package info is loaded the first time it is needed.
                if (AppConfig.versionCode == 0 && MyApplication.getInstance() == null) {
                    appVersion = 0;
                } else {
                    if (AppConfig.versionCode == 0) {
                        AppConfig.loadPackageInfo();
                    }
                    appVersion = AppConfig.versionCode;
                }
                // All four must hold. Example: show version 50, app version 52, last rated version
                // 48, 3 successful prints and the app not disabled gives true. The same case with
                // only 2 successful prints gives false.
                requestRating = ratingSetting.version <= appVersion
                        && (!repository.hasRatedVersion()
                                || ratingSetting.version != repository.getRatedVersion())
                        && repository.getSuccessPrint() >= 3
                        && !ImageUtil.isRatingDisabled(String.valueOf(((AppInfoCloudSettings) configSource.storage).getShowApp()));
            }
        }
        // Both outcomes set a view model value and return without closing the screen here.
        if (!requestRating) {
            this.printingViewModel.ratingRequest.setValue(null);
            return;
        }
        AppInfoCloudSettings repository = (AppInfoCloudSettings) this.printingViewModel.repository.storage;
        AppInfoCloud.ShowCondition ratingSetting = repository.getShowInfo();
        // Reached only when a rating is due. If a different version was rated before, the counter
        // restarts at 1 with version-checked off and the plain rating request is posted. Never
        // having rated leads to the review request.
        if (repository.hasRatedVersion() && ratingSetting.version != repository.getRatedVersion()) {
            AppInfoCloudSettings resetRepository =
                    (AppInfoCloudSettings) this.printingViewModel.repository.storage;
            resetRepository.preferences.setVersionChecked(false);
            resetRepository.preferences.setSuccessPrint(1);
            this.printingViewModel.ratingRequest.setValue(null);
            return;
        }
        this.printingViewModel.reviewRequest.setValue(null);
    }

    /**
     * Only applies to IjCsPrinterExtension. Success adds one to the stored success count, failure
     * resets it to 0 and cancel leaves it. Any exception, the cast included, closes the screen
     * through super.finish and returns false.
     */
    private boolean checkGooglePlay(int ret_value) {
        if ((printer instanceof IjCsPrinterExtension)) {
            try {
                AppInfoCloudSettings repository = (AppInfoCloudSettings) cloudConfigSource.storage;
                switch (ret_value) {
                    case 0:  // PRINT_SUCCESS
                        int successCount = repository.getSuccessPrint();
                        repository.preferences.setSuccessPrint(successCount + 1);
                        break;
                    case 1:  // PRINT_FAILED
                        repository.preferences.setSuccessPrint(0);
                        break;
                    case 2:  // PRINT_CANCEL
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
            } catch (Exception e) {
                super.finish();
                return false;
            }
        }
        return true;
    }

    /**
     * printMode 0 selects the image settings and any other value the document settings. A printer
     * that is not IjCsPrinterExtension fails on the cast.
     */
    public final PrintSettings getAppPrintSettings() {
        if (this.printer == null) {
            throw new IllegalArgumentException("mPrinter cannot be null");
        } else {
            boolean isPhoto = printMode == 0;
            if (isPhoto) {
                return ((IjCsPrinterExtension) this.printer).getImgPrintSettings();
            } else {
                return ((IjCsPrinterExtension) this.printer).getDocPrintSettings();
            }
        }
    }

    /**
     * The same choice as getAppPrintSettings for IjPrinter, but it reads the settings fields
     * directly.
     */
    public final print.settings2.PrintSettings getIjPrintSettings() {
        if (this.printer == null) {
            throw new IllegalArgumentException("mPrinter cannot be null");
        } else {
            boolean isPhoto = printMode == 0;
            if (isPhoto) {
                return ((IjPrinter) this.printer).imgSettings;
            } else {
                return ((IjPrinter) this.printer).docSettings;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event is reported as unhandled, not passed on to the superclass.
        if (event == null) {
            return false;
        }
        // The back key is swallowed while printing
        if (event.getKeyCode() == 4) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reports no change only when the status matches and both codes agree. Two nulls give false.
     * An incoming null with a stored "E1" still gives true, because the second check fails.
     */
    public final boolean isDifferentStatus(int status, String supportCode) {
        if (status == lastStatus
                && (supportCode == null || supportCode.equals(lastSupportCode))) {
            if (lastSupportCode == null || lastSupportCode.equals(supportCode)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls super.finish so the overridden finish, and with it cleanupPrinting, does not run a
     * second time.
     */
    public void onDialogClick(DialogInterface dialog, int which) {
        super.finish();
    }

    /**
     * The rating flow ended: no rating was asked for, or the prompt was answered. The screen
     * closes; cleanupPrinting has already run.
     */
    public static void onRatingFinished(IJPrintingActivity activity) {
        activity.onDialogClick(null, 0);
    }

    /**
     * Closes the screen the same way as onRatingFinished.
     */
    public static void onRatingLater(IJPrintingActivity activity) {
        activity.onDialogClick(null, 0);
    }

    /**
     * Closes the screen the same way as onRatingFinished.
     */
    public static void onReviewLaunchFailed(IJPrintingActivity activity) {
        activity.onDialogClick(null, 0);
    }

    /**
     * Each call returns a new helper, which reads the SSID at the moment needsRestore is called.
     */
    public final NetworkHelper getNetworkHelper() {
        return new NetworkHelper();
    }

    /**
     * The phone's network compared with the one it was on when this screen was created.
     */
    public class NetworkHelper {
        /**
         * The phone has left the network printing started on, so the network is offered for
         * restoring instead of the help page.
         */
        public boolean needsRestore() {
            String ssid = ConnectionTypeHelper.getConnectedSsid(IJPrintingActivity.this);
            // A null initialSsid never counts as leaving. A null current SSID with a known initial
            // one counts as having left.
            return initialSsid != null && !initialSsid.equals(ssid);
        }
    }

    /**
     * An easy-registered printer prints through the easy setup until its infra setup has been
     * guided.
     */
    public final boolean supportsEasyPrint(PrinterDevice printer) {
        return printer instanceof IjCsPrinterExtension
                && !((IjCsPrinterExtension) printer).hasNavigatedInfraSetup();
    }

    /**
     * Every finish() call in this class runs cleanupPrinting instead of closing directly.
     */
    @Override
    public void finish() {
        cleanupPrinting();
    }

    /**
     * Saves text and visibility from the current views, inflates the layout for the current
     * orientation and copies the saved values back. A rotation therefore keeps the status display.
     * On the first call every view is null, so empty text and GONE are used.
     */
    public final void updateViews() {
        CharSequence statusTitleText = statusTitle != null ? statusTitle.getText() : "";
        int detailVisibility = detailLayout != null ? detailLayout.getVisibility() : View.GONE;
        CharSequence paperSize = paperSizeView != null ? paperSizeView.getText() : "";
        CharSequence mediaType = mediaTypeView != null ? mediaTypeView.getText() : "";
        CharSequence pageCount = pageCountView != null ? pageCountView.getText() : "";
        int pageCountVisibility = pageCountView != null ? pageCountView.getVisibility() : View.GONE;
        CharSequence messageText = messageView != null ? messageView.getText() : "";
        int messageVisibility = messageView != null ? messageView.getVisibility() : View.GONE;
        int helpLinkVisibility =
                helpLinkView != null ? helpLinkView.getVisibility() : View.GONE;
        boolean helpLinkEnabled =
                helpLinkView != null && helpLinkView.isEnabled();

        // Landscape uses its own layout; every other orientation uses the portrait one.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_printing_land);
        } else {
            setContentView(R.layout.activity_printing);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_p_printing);
        setSupportActionBar(toolbar);

        statusTitle =  findViewById(R.id.status);
        statusTitle.setText(statusTitleText);

        detailLayout = (LinearLayout) findViewById(R.id.detail);
        detailLayout.setVisibility(detailVisibility);

        paperSizeView = (TextView) findViewById(R.id.paper_size);
        paperSizeView.setText(paperSize);

        mediaTypeView = (TextView) findViewById(R.id.media_type);
        // IjPrinter has no media type row, and its paper size label uses an IjPrinter-specific
        // string.
        if ((printer instanceof IjPrinter)) {
            findViewById(R.id.label_media_type).setVisibility(View.GONE);
            mediaTypeView.setVisibility(View.GONE);
        } else {
            mediaTypeView.setText(mediaType);
        }

        if ((printer instanceof IjPrinter)) {
            TextView paperSizeLabel = (TextView) findViewById(R.id.label_paper_size);
            paperSizeLabel.setText(R.string.printing_ij_paper_size_label);
        }

        FrameLayout previewLayout = (FrameLayout) findViewById(R.id.preview_layout);
        previewContainer = findViewById(R.id.preview_container);
        previewImage = (ImageView) findViewById(R.id.preview);
        errorImage = (ImageView) findViewById(R.id.error_image);
        loadingIndicator = (ProgressBar) findViewById(R.id.preview_loading);
        // Non-photo jobs have no preview. INVISIBLE keeps its space in the layout.
        if (printMode != 0) {
            previewLayout.setVisibility(View.INVISIBLE);
        }
        previewImage.setAdjustViewBounds(true);
        progressIndicator = (ProgressIndicator) findViewById(R.id.progress);
        // 10000 steps, matching the progressValue scale used by updateProgress.
        progressIndicator.setMax(10000);
        pageCountView = (TextView) findViewById(R.id.pages);
        pageCountView.setVisibility(pageCountVisibility);
        pageCountView.setText(pageCount);
        messageView = (TextView) findViewById(R.id.message);
        messageView.setVisibility(messageVisibility);
        messageView.setText(messageText);

        helpLinkView = (TextView) findViewById(R.id.help_link);
        helpLinkView.setVisibility(helpLinkVisibility);
        helpLinkView.setEnabled(helpLinkEnabled);
        cancelButton = (TextView) findViewById(R.id.stop);
        // The button is disabled after one press, so only one cancel request is sent. The result
        // arrives later as a status broadcast.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelButton.setEnabled(false);
                printService.cancelPrint();
            }
        });
        if (printer.getModelName() != null) {
            // Spaces are replaced with %20 because the name is placed in the help URL.
            this.modelName = printer.getModelName().replace(" ", "%20");
        }
        this.pdrId = printer.getPdrID();
        // Recounts pages after the list is rebuilt, then forces a full redraw on the new views.
        this.totalPages = printUris.size();
        updateStatus(lastStatus, lastSupportCode, true);
    }


    /**
     * When withoutPageData is true, the intent is returned as is, with no page data, and the service
     * need not be bound. Otherwise successful pages are worked out from the sheet count, and the
     * service must be bound for its list of completed indexes.
     */
    public final void setPrintResult(int resultCode, @NonNull Intent intent, boolean withoutPageData) {
        if (withoutPageData) {
            setResult(resultCode, intent);
        } else {
            if (this.printService == null || !this.serviceBound) {
                throw new IllegalStateException("the service must be bound");
            }
            int successfulPrintedSheets = this.printedSheets;
            if (printer instanceof IjCsPrinterExtension) {
                int duplex = getAppPrintSettings().duplex;
                if (duplex != 1 && duplex != 65535) {
                    successfulPrintedSheets = this.printedSheets * 2;
                }
            }

            // Only the first copy's worth of entries counts. Example: 8 entries, 2 copies and 5
            // sheets with duplex on gives 10 - (8 - 4) = 6, which is clamped to 3 items. Indexes 0
            // to 2 are then kept unless the service lists them in completedIndexes.
            successfulPrintedSheets = successfulPrintedSheets
                    - (printUris.size() - printUris.size() / copies);
            // No successful pages means the result goes out without any page extras.
            if (successfulPrintedSheets <= 0) {
                setResult(resultCode, intent);
                return;
            }
            if (successfulPrintedSheets > printItems.size()) {
                successfulPrintedSheets = printItems.size();
            }
            ArrayList<Integer> successfulPages = new ArrayList<Integer>();
            List<Integer> completedIndexes = this.printService.completedIndexes;
            for (int index = printItems.size() - successfulPrintedSheets; index < printItems.size(); index++) {
                if (!completedIndexes.contains(index)) {
                    successfulPages.add(index);
                }
            }
            intent.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", successfulPages);
            // The total and the per-source counters use the raw sheet count, not the doubled
            // duplex figure.
            intent.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", printedSheets);
            if (fromPhotoNav) {
                SettingsStore settingsStore = SettingsStore.getInstance();
                settingsStore.putTypedString("PhotoPrintByNavigation",
                        SettingsStore.getPrinterDisplayName(printer),
                        printedSheets);
                settingsStore.initStorage();
            }
            if (fromApricot) {
                SettingsStore settingsStore = SettingsStore.getInstance();
                settingsStore.putTypedString("PrintedNumFromApricot",
                        SettingsStore.getPrinterDisplayName(printer),
                        printedSheets);
                settingsStore.initStorage();
            }
            intent.putExtra("parms.PRINT_SUCCESS_NUM", printedSheets);
            setResult(resultCode, intent);
        }
    }

    /**
     * Only suppresses dialogs once cleanup has begun; it does not stop the same id from being
     * shown twice.
     */
    public final void showDialogOnce(int dialogId) {
        if (finishing) {
            return;
        }
        showDialog(dialogId);
    }

    /**
     * Runs at most once per activity. It updates the connected access-point name, then saves the
     * printer or hands it over depending on optionMode.
     */
    public final void registerPrinter() {
        if (!connectionRegistered) {
            connectionRegistered = true;

            printer.updateConnectedApparatusName(this);

            if ((printer instanceof IjCsPrinterExtension)) {
                if (optionMode) {
                    super.networkComponents.save(printer);
                } else {
                    super.networkComponents.prepareHandover(printer);
                }
            } else if ((printer instanceof IjPrinter)) {
                super.networkComponents.prepareHandover(printer);
            }
        }
    }

    /**
     * Stores the new state and returns early while no pages exist. When a refresh is needed, it
     * picks the message and side effects for the status and updates the help link. It always
     * updates progress, and it records counters and redraws the preview once per new sheet count.
     */
    public final void updateStatus(int status, String supportCode, boolean needsRefresh) {
        lastStatus = status;
        lastSupportCode = supportCode;
        if (firstSupportCode == null && !TextUtils.isEmpty(supportCode)) {
            firstSupportCode = supportCode;
        }
        // totalPages is filled lazily. With zero pages nothing is drawn and the progress bar is
        // not touched.
        if (totalPages < 0) {
            totalPages = printUris.size();
        }
        if (totalPages <= 0) {
            return;
        }
        // Without a refresh, the text and help link are skipped, but progress and per-sheet work
        // below still run.
        if (needsRefresh) {
            String errorEvent = "PrintError";
            String mediaName = "";
            String paperSizeName = "";
            int stringBaseId = R.string.toast_fail_printing;
            switch (status) {
                case 3:
                    // Names stay empty when the settings cannot be read
                    try {
                        if (printMode == 0) {
                            mediaName = ImageUtil.getOptionName(IJPrintingActivity.this, 1, printer.getImgPrintMedia());
                        } else {
                            mediaName = ImageUtil.getOptionName(IJPrintingActivity.this, 1, printer.getDocPrintMedia());
                        }
                        if ((printer instanceof IjCsPrinterExtension)) {
                            if (printMode == 0) {
                                paperSizeName = ImageUtil.getOptionName(IJPrintingActivity.this, 0, printer.getImgPrintPaperSize());
                            } else {
                                paperSizeName = ImageUtil.getOptionName(IJPrintingActivity.this, 0, printer.getDocPrintPaperSize());
                            }
                        } else if ((printer instanceof IjPrinter)) {
                            if (printMode == 0) {
                                paperSizeName = ImageUtil.getIjOptionName(IJPrintingActivity.this, 0, printer.getImgPrintPaperSize(), true);
                            } else {
                                paperSizeName = ImageUtil.getIjOptionName(IJPrintingActivity.this, 0, printer.getDocPrintPaperSize(), false);
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Status 3 clears any earlier failure flag, so a job that recovers ends as a
                    // success.
                    printFailed = false;
                    stringBaseId = R.string.msg_printing;
                    break;
                // Completion. It fills the bar, stops the timer, sends the PLI and resets the copy
                // count, then queues the printEnd campaign and shows the result.
                case 4:
                    if (progressIndicator != null) {
                        progressIndicator.setProgress(10000);
                    }
                    progressValue = 10000;
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer.purge();
                    }

                    // Resets the copy count to 1 on both the live printer and a fresh copy before
                    // they are saved or handed over, so the next job starts with a single copy.
                    PliManager.getInstance().sendPli(printer);
                    copyPrinter = (PrinterDevice) new PrinterManager(this).getCurrentPrinter();
                    if (printMode == 0) {
                        printer.setImgPrintCopies(1);
                        copyPrinter.setImgPrintCopies(1);
                    } else {
                        printer.setDocPrintCopies(1);
                        copyPrinter.setDocPrintCopies(1);
                    }

                    // Which object is saved and which is handed over swaps with optionMode.
                    if (printer instanceof IjCsPrinterExtension) {
                        if (optionMode) {
                            super.networkComponents.save(printer);
                            super.networkComponents.prepareHandover(copyPrinter);
                        } else {
                            super.networkComponents.prepareHandover(printer);
                            super.networkComponents.save(copyPrinter);
                        }
                    } else if (printer instanceof IjPrinter) {
                        super.networkComponents.prepareHandover(printer);
                    }

                    String name;
                    if (printMode == 0) {
                        name = "Photo";
                    } else {
                        name = "Document";
                    }
                    boolean easyPrint;
                    Object setting;
                    // Easy print is reported only for an easy-registered IjCsPrinterExtension
                    // whose infra setup has not yet been guided.
                    if (printer instanceof IjCsPrinterExtension) {
                        easyPrint = ((IjCsPrinterExtension) printer).isEasyRegistration()
                                && supportsEasyPrint(printer);
                        setting = getAppPrintSettings();
                    } else {
                        setting = getIjPrintSettings();
                        easyPrint = false;
                    }
                    PrinterRegistration printerRegistration = new PrinterRegistration();
                    String errorCode = firstSupportCode;
                    int copyCount = copies;

                    if (setting instanceof PrintSettings) {
                        PrintSettings printSettings = (PrintSettings) setting;

                        printerRegistration.values.put("Copies", copyCount);
                        printerRegistration.values.put("PaperSize", printSettings.paperSize);
                        printerRegistration.values.put("MediaType", printSettings.media);
                    } else if (setting instanceof print.settings2.PrintSettings) {
                        print.settings2.PrintSettings printSettings = (print.settings2.PrintSettings) setting;

                        printerRegistration.values.put("Copies", copyCount);
                        printerRegistration.values.put("PaperSize", printSettings.paperSize);
                        // IjPrinter reports a fixed media type value, since it has no media
                        // setting read here.
                        printerRegistration.values.put("MediaType", 27);
                    }
                    printerRegistration
                            .values
                            .put("Mode", name);
                    printerRegistration
                            .values
                            .put("EasyPrint", easyPrint);
                    printerRegistration
                            .values
                            .put("ErrorCode", errorCode == null ? "" : errorCode);
                    // Jobs launched from another app queue no campaign.
                    if (!super.fromExternalApp) {
                        campaignNotifier.addPendingCampaign(
                                EventNames.printEnd,
                                printerRegistration);
                    }
                    // IjPrinter skips the success dialog and returns the result at once.
                    if ((printer instanceof IjPrinter)) {
                        setPrintResult(Activity.RESULT_OK, new Intent(), false);
                        finish();
                        return;
                    }
                    // Returning here skips the status text and help link update below.
                    showDialogOnce(DIALOG_PRINT_SUCCESSFUL);
                    return;
                case 5:
                    stringBaseId = R.string.toast_printer_busy;
                    break;
                // Status 6 keeps the default failure message but does not set printFailed.
                case 6:
                    break;
                // Status 7 reads the same media and paper names as status 3, but puts them into
                // the paper check message.
                case 7:
                    // Names stay empty when the settings cannot be read
                    try {
                        if (printMode == 0) {
                            mediaName = ImageUtil.getOptionName(IJPrintingActivity.this, 1, printer.getImgPrintMedia());
                        } else {
                            mediaName = ImageUtil.getOptionName(IJPrintingActivity.this, 1, printer.getDocPrintMedia());
                        }
                        if ((printer instanceof IjCsPrinterExtension)) {
                            if (printMode == 0) {
                                paperSizeName = ImageUtil.getOptionName(IJPrintingActivity.this, 0, printer.getImgPrintPaperSize());
                            } else {
                                paperSizeName = ImageUtil.getOptionName(IJPrintingActivity.this, 0, printer.getDocPrintPaperSize());
                            }
                        } else if ((printer instanceof IjPrinter)) {
                            if (printMode == 0) {
                                paperSizeName = ImageUtil.getIjOptionName(IJPrintingActivity.this, 0, printer.getImgPrintPaperSize(), true);
                            } else {
                                paperSizeName = ImageUtil.getIjOptionName(IJPrintingActivity.this, 0, printer.getDocPrintPaperSize(), false);
                            }
                        }
                    } catch (Exception e) {
                    }
                    stringBaseId = R.string.check_paper_message;
                    break;
                // Statuses 8 and 13 hide the progress bar, turn the cancel button into a close
                // button and mark the job failed.
                case 8:
                    progressIndicator.setVisibility(false);
                    cancelButton.setText(R.string.text_close);

                    if (printer instanceof IjPrinter) {
                        stringBaseId = R.string.toast_fail_printing;
                    } else {
                        stringBaseId = R.string.toast_print_result_unknown;
                    }
                    printFailed = true;
                    break;
                // IjPrinter shows the generic failure message; other printers ask the user to
                // check the printer.
                case 9:
                    if (printer instanceof IjPrinter) {
                        stringBaseId = R.string.toast_fail_printing;
                        break;
                    }
                    stringBaseId = R.string.check_printer_status;
                    break;
                case 10:
                case 14:
                    printFailed = true;
                    stringBaseId = R.string.toast_fail_printing;
                    break;
                // Status 11 logs one PrintError counter and returns a cancelled result marked
                // NotCommunication, then runs cleanup through finish.
                case 11:
                    printFailed = true;
                    if (!this.errorLogged) {
                        this.settingsStore.putTypedString("PrintError",
                                SettingsStore.getPrinterDisplayName(printer), 1);
                        this.errorLogged = true;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("parms.NotCommunication", true);
                    setPrintResult(Activity.RESULT_CANCELED, intent, false);
                    finish();
                    return;
                // Status 12 marks the job cancelled. The single counter logged is PrintCancel,
                // unless the job had already failed, in which case PrintError is logged. Both
                // paths below end in cleanupPrinting.
                case 12:
                    this.userCancelled = true;
                    this.statusTitle.setText(getString(R.string.msg_print_canceled));
                    if (!this.errorLogged) {
                        SettingsStore settingsStore = this.settingsStore;
                        if (!this.printFailed) {
                            errorEvent = "PrintCancel";
                        }
                        settingsStore.putTypedString(errorEvent,
                                SettingsStore.getPrinterDisplayName(printer), 1);
                        this.errorLogged = true;
                    }
                    setPrintResult(Activity.RESULT_CANCELED, new Intent(), false);
                    if (this.browserUri != null) {
                        cleanupPrinting();
                        return;
                    }
                    finish();
                    return;
                case 13:
                    this.progressIndicator.setVisibility(false);
                    this.cancelButton.setText(R.string.text_close);
                    if (printer instanceof IjPrinter) {
                        stringBaseId = R.string.toast_fail_printing;
                    } else {
                        stringBaseId = R.string.msg_print_result_unknown;
                    }
                    printFailed = true;
                    break;
                case 15:
                    stringBaseId = R.string.toast_print_error;
                    printFailed = true;
                    break;
                // Status 16 shows its own dialog and falls through to the default message. The
                // status text block below skips 16, so the dialog is the only visible change.
                case 16:
                    printFailed = true;
                    String signatureMessage =
                            String.format(
                                    getString(R.string.text_signature_error),
                                    getString(R.string.printing_ij_paper_size_label),
                                    getString(R.string.main_page_google_play_reinstallation));
                    new AlertDialogBuilder(this)
                            .setMessage(signatureMessage)
                            .setPositiveButton(
                                    R.string.toast_button_ok,
                                    new PrintingActivityClickListener(this))
                            .show();
                    // fall through
                default:
                    stringBaseId = R.string.msg_printing;
                    break;
            }

            // Statuses 1 and 2 show the plain printing title. Status 3 shows the paper details,
            // status 7 the paper check text and other statuses the chosen message.
            if (status != 1 && status != 2) {
                if (status == 3) {
                    statusTitle.setText(R.string.msg_check_printer);
                    pageCountView.setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                    paperSizeView.setText(paperSizeName);
                    mediaTypeView.setText(mediaName);
                    AnalyticsTracker.trackScreen("Printing");
                } else if (status == 7) {
                    statusTitle.setText(R.string.msg_check_printer);
                    pageCountView.setVisibility(View.GONE);
                    messageView.setText(String.format(getString(R.string.check_paper_message), mediaName, paperSizeName));
                    messageView.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                } else if (status != 16) {
                    statusTitle.setText(R.string.msg_check_printer);
                    pageCountView.setVisibility(View.GONE);
                    messageView.setText(stringBaseId);
                    messageView.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                }
            } else {
                statusTitle.setText(R.string.msg_printing);
                pageCountView.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                detailLayout.setVisibility(View.GONE);
            }

            // The help link needs a non-empty support code, a model name and a PDR id, and the
            // printer must not be IjPrinter. For statuses 7 and 9 it is also hidden once the phone
            // has left its starting network.
            boolean hasCode = this.lastSupportCode != null && !this.lastSupportCode.equals("");
            if (this.lastStatus == 7 || this.lastStatus == 9) {
                if (getNetworkHelper().needsRestore()) {
                    hasCode = false;
                }
            }
            if (!hasCode || this.modelName == null || this.pdrId == null || this.pdrId.equals("") || (printer instanceof IjPrinter)) {
                this.helpLinkView.setEnabled(false);
                this.helpLinkView.setVisibility(View.INVISIBLE);
            } else {
                this.helpLinkView.setEnabled(true);
                this.helpLinkView.setVisibility(View.VISIBLE);
                this.helpLinkView.setText(String.format(getString(R.string.printing_help_text), this.lastSupportCode));
                this.helpLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The network is checked again at click time, because it may have changed
                        // since the link was shown.
                        boolean needsRestore = getNetworkHelper().needsRestore();
                        Uri uri = Uri.parse(String.format("http://redirect.example/rd.cgi?FNC=PPS_ERR&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&PDR=%s&ERR=%s", new Object[]{
                                AppConfig.osVersion(),
                                modelName.replace(" ", "%20"),
                                pdrId,
                                AppConfig.osVersion(),
                                modelName.replace(" ", "%20"),
                                pdrId,
                                lastSupportCode
                        }));
                        // The browser opens only after the print job is stopped
                        if (needsRestore) {
                            // These are set before cancelling, so the status 12 broadcast sees the
                            // cancel as the user's and finds browserUri set.
                            userCancelled = true;
                            browserUri = uri;
                            printService.cancelPrint();
                            return;
                        }
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        try {
                            // If no activity can handle the link, the browser-failed dialog is
                            // shown. That dialog leaves the status receiver registered.
                            launchIntentWithOptions(intent,
                                    new ItemFlags(),
                                    "LaunchBrowser");
                        } catch (ActivityNotFoundException exception) {
                            showDialog(DIALOG_LAUNCH_BROWSER_FAILED);
                        }
                    }
                });
            }
        }
        // Runs on every call, including ones that needed no redraw.
        updateProgress(lastStatus, printedSheets);

        // Usage counters are written once per new sheet count, and only in app mode 1 once at
        // least one sheet is done.
        if (printedSheets != lastPageIndex) {
            if (settingsStore.getAppMode() == 1 && 1 <= printedSheets) {
                IjCsPrinterExtension extension;
                if (printer instanceof IjCsPrinterExtension) {
                    extension = (IjCsPrinterExtension) printer;
                } else {
                    extension = null;
                }
                String displayName = SettingsStore.getPrinterDisplayName(printer);
                if (printMode == 0) {
                    settingsStore.putTypedString("PhotoPrint", displayName, 1);
                    if (extension != null) {
                        if (extension.getImgImagecorrection() == 2) {
                            settingsStore.putTypedString("ImageCorrectionON", displayName, 1);
                        }
                        if (extension.getImgSharpness() == 2) {
                            settingsStore.putTypedString("SharpnessON", displayName, 1);
                        }
                        if (extension.getImgBorderlessextension() == 3) {
                            settingsStore.putTypedString("BorderlessExtensionDefault", displayName, 1);
                        }
                    }
                    if (super.fromExternalApp) {
                        settingsStore.putTypedString("ExtPhotoPrint", displayName, 1);
                    }
                    String mediaTypeName = SettingsStore.mediaTypeName(printer.getImgPrintMedia());
                    if (mediaTypeName != null) {
                        settingsStore.putTypedString(mediaTypeName, displayName, 1);
                    }
                    String sizeCodeName = SettingsStore.sizeCodeName(printer.getImgPrintPaperSize());
                    if (sizeCodeName != null) {
                        settingsStore.putTypedString(sizeCodeName, displayName, 1);
                    }
                    // Picks the item for the latest sheet from the end of the list, wrapping for
                    // copies. With 4 items, sheet 1 gives index 2, sheet 4 gives index 3 and sheet
                    // 5 gives index 2.
                    ImageItem printedItem = printItems.get(printItems.size() - (printedSheets % printItems.size()) - 1);
                    if (printedItem != null && printedItem.trimmed) {
                        settingsStore.putTypedString("PrintCountTrimingOn", displayName, 1);
                    }
                } else if (printMode == 1) {
                    settingsStore.putTypedString("DocumentPrint", displayName, 1);
                    if (extension != null && extension.getDocPrintscaling() == 2) {
                        settingsStore.putTypedString("PrintScaling", displayName, 1);
                    }
                    if (super.fromExternalApp) {
                        settingsStore.putTypedString("ExtDocumentPrint", displayName, 1);
                    }
                    // Captured documents are counted through the analytics tracker, not the
                    // settings store.
                    if (super.skipPrinterCheck) {
                        AnalyticsTracker.getInstance().trackEvent("CapturePrint", displayName, 1L);
                    }
                    String mediaTypeName = SettingsStore.mediaTypeName(printer.getDocPrintMedia());
                    if (mediaTypeName != null) {
                        settingsStore.putTypedString(mediaTypeName, displayName, 1);
                    }
                    String sizeCodeName = SettingsStore.sizeCodeName(printer.getDocPrintPaperSize());
                    if (sizeCodeName != null) {
                        settingsStore.putTypedString(sizeCodeName, displayName, 1);
                    }
                }
                settingsStore.initStorage();
            }

            // Recorded before the redraw, so an exception in the preview does not make the
            // counters run again for this sheet.
            lastPageIndex = printedSheets;
            // Preview and page count failures are swallowed so status handling carries on.
            try {
                updatePreview();
                updatePageCount();
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    public void refreshViews() {
        // Waits until the views exist and at least one status has been handled.
        if (previewImage != null && this.loadingIndicator != null && errorImage != null && this.lastPageIndex >= 0) {
            if (totalPages < 0) {
                return;
            }
            this.updatePreview();
            this.updatePageCount();
        }
    }

    /**
     * Shows progress as sheet number over total. Duplex halves the total, rounding up: 5 entries
     * show as 3. The current sheet is lastPageIndex + 1, capped at that total, so 0 printed sheets
     * shows page 1.
     */
    public final void updatePageCount() {

        if (printer == null) {
            pageCountView.setText("error");
            return;
        }

        int displayTotal = this.totalPages;
        if (printer instanceof IjCsPrinterExtension) {
            PrintSettings printSettings = getAppPrintSettings();
            if (printSettings == null) {
                pageCountView.setText("error");
                return;
            }

            if (printSettings.duplex != 1 && printSettings.duplex != 65535) {
                displayTotal = (int) Math.ceil(((double) this.totalPages) / 2.0d);
            }
        }

        int displayPageIndex = Math.min(this.lastPageIndex + 1, displayTotal);
        pageCountView.setText(String.format(getString(R.string.text_page_count),
                new Object[]{Integer.valueOf(displayPageIndex), Integer.valueOf(displayTotal)}));
    }

    /**
     * Photo mode only, and not for IjPrinter. Nothing is drawn when there are no entries or when
     * lastPageIndex is past the end.
     */
    public final void updatePreview() {
        if (printMode != 0) {
            return;
        }
        if (printUris.size() == 0) {
            return;
        }
        if (reversedUris.size() == 0)
        {
            return;
        }

        if (lastPageIndex > printUris.size()) {
            return;
        }

        if ((printer instanceof IjPrinter)) {
            return;
        }

        Bitmap bitmap = null;
        int index = 0;
        boolean isError = false;
        // A finished job has lastPageIndex equal to the entry count, so the last entry is shown
        // instead.
        if (lastPageIndex == printUris.size()) {
            index = printUris.size() - 1;
        } else {
            index = lastPageIndex;
        }

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Requests a square bitmap the size of the shorter display side, for example 1080 on a
        // 1080 by 2340 display.
        int size = (width > height) ? height : width;

        if (galleryLoader != null) {
            Uri preview = printUris.get(index);
            // Converts a printUris position to the loader's item index through reversedUris.
            // Copies map back to the same item.
            int reverseIndex = reversedUris.indexOf(preview);
            bitmap = galleryLoader.getBitmap(reverseIndex);
            if (bitmap == null) {
                // A missing bitmap is queued. The loader's handler message 1 later calls
                // refreshViews to draw it.
                galleryLoader.enqueue(reverseIndex, size, size, 0, false);
            }
            isError = !galleryLoader.isLoaded(reverseIndex);
        }

        // No bitmap shows the spinner. A bitmap that the loader does not report as loaded shows
        // the error image. Otherwise the preview is shown.
        if (bitmap == null) {
            previewContainer.setVisibility(View.INVISIBLE);
            previewImage.setVisibility(View.INVISIBLE);
            loadingIndicator.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.INVISIBLE);
        } else if (isError) {
            errorImage.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.INVISIBLE);
            previewContainer.setVisibility(View.INVISIBLE);
            previewImage.setVisibility(View.INVISIBLE);
        } else {
            previewContainer.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.INVISIBLE);
            errorImage.setVisibility(View.INVISIBLE);
        }

        previewImage.setImageBitmap(bitmap);
    }

    /**
     * Statuses 1, 2 and 3 move the bar forward; any other status only redraws the current value.
     * The timer calls this every 2 seconds, so each step is per tick. The result is kept at 9999
     * or below.
     */
    public final void updateProgress(int status, int printedSheets) {
        if (status == 2 || status == 1 || status == 3) {

            // Status 2 adds 400 while at or below 1000: 0, 400, 800, 1200, then it stops.
            if (status == 2) {
                int progress = this.progressValue;
                if (progress <= 1000) {
                    this.progressValue = progress + 400;
                }
            } else if (this.totalPages == 1) {
                int progress = this.progressValue;
                if (progress < 1000) {
                    this.progressValue = 1000;
                } else if (progress <= 7000) {
                    this.progressValue = progress + 400;
                }
            } else if (this.totalPages < 10) {
                int progress = this.progressValue;
                if (progress < 1000) {
                    this.progressValue = 1000;
                } else {
                    // Each page gets 9000 / totalPages steps after the first 1000. With 4 pages,
                    // sheet 1 has a slice from 3250 to 5500; values below 3250 jump up to it, then
                    // grow by 200 until they pass 5500.
                    int pageSlice = 9000 / this.totalPages;
                    int sliceStart = (pageSlice * printedSheets) + 1000;
                    if (progress <= (pageSlice * (printedSheets + 1)) + 1000) {
                        if (progress < sliceStart) {
                            this.progressValue = sliceStart;
                        } else {
                            this.progressValue = progress + 200;
                        }
                    }
                }
            } else {
                // With 10 or more pages the value is set directly from the sheet count. With 20
                // pages and 3 sheets it is 450 * 4 + 1000 = 2800.
                int pageSlice = 9000 / this.totalPages;
                if (pageSlice < 1) {
                    pageSlice = 1;
                }
                this.progressValue = (pageSlice * (printedSheets + 1)) + 1000;
            }
        } else {
            progressIndicator.setProgress(progressValue);
            return;
        }

        if (progressValue >= 10000) {
            progressValue = 9999;
        }
        progressIndicator.setProgress(progressValue);
    }

    /**
     * Runs at background priority. It acquires Wi-Fi or the default network depending on the
     * connection type, then calls startPrint with the settings type that matches the printer
     * class.
     */
    public class PrintThread extends Thread {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            try {
                if (printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
                    NetworkBinder.acquireDefault("print_via_wifi_direct");
                } else {
                    NetworkBinder.acquireWifi("print_via_wifi");
                }
            } catch (InterruptedException e) {
                return;
            }
            if ((printer instanceof IjCsPrinterExtension)) {
                printService.startPrint(printer,
                        getAppPrintSettings(), printItems,
                        jobName,
                        false, itemUri,
                        priority, itemIndex, optionFlag,
                        jobLabel);
                return;
            }
            printService.startPrint(printer,
                    getIjPrintSettings(), printItems,
                    jobName,
                    false, itemUri,
                    priority, itemIndex, optionFlag,
                    jobLabel);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets a 32-bit window format for the preview bitmaps.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Rebuilds the layout for the new orientation, then redraws the preview and page count
        // onto the new views.
        updateViews();
        refreshViews();
    }

    /**
     * Sets up the view models and observers, then reads the job parameters and picks the printer.
     * It may compute a shared crop rectangle, checks that every item URI can be read, records
     * usage counters and finally takes the exclusive flag and starts the service. Any failure
     * shows a dialog instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.exclusiveHeld = false;
        this.browserUri = null;
        getContentResolver();
        this.settingsStore = SettingsStore.getInstance();
        this.errorLogged = false;

        this.campaignNotifier = new RepositoryComponent(getApplication()).createCampaignNotifier();
        // Records that the print screen opened.
        this.campaignNotifier.triggerCampaign(EventNames.printOpen);

        this.cloudConfigSource = new ServiceComponent(getApplication()).getViewModelFactory();


        this.ratingViewModel = new ViewModelProvider(this)
                .get(RatingViewModel.class);

        // The printing view model is built with the cloud config source through its factory.
        this.printingViewModel = new ViewModelProvider(this, new PrintingViewModel.PrintingViewModelFactory(
                this.cloudConfigSource))
                .get(PrintingViewModel.class);



        // Rating and review events from both view models are routed to these observers, which take
        // this activity.
        this.ratingViewModel.showRatingEvent
                .observe(this, new RatingReviewObserver(this));

        this.ratingViewModel.ratingLaterEvent
                .observe(this, new RatingLaterObserver(this));

        this.ratingViewModel.reviewEvent
                .observe(this, new CloudVersionObserver(this));

        this.printingViewModel.reviewRequestEvents
                .observe(this, new ShowRatingObserver(this));

        this.printingViewModel.ratingRequestEvents
                .observe(this, new NotifyActivityObserver(this));


        // The base activity's mode is replaced by the mode from the intent's misc parameters.
        this.printMode = super.setupMode;
        Intent intent = getIntent();
        PrinterSettings miscParams = getMiscParams(intent);
        ParcelableItem printParams = getPrintParams(intent);
        this.printMode = miscParams.printMode;
        List<ImageItem> list = printParams.items;
        this.printItems = list;
        // A parameter set with no item list ends in the IllegalStateException at the end of this
        // method.
        if (list != null) {
            this.jobName = printParams.label;
            this.jobLabel = printParams.name;
            this.itemUri = printParams.uri;
            this.priority = printParams.priority;
            this.itemIndex = printParams.index;
            super.skipPrinterCheck = miscParams.skipPrinterCheck;
            this.fromPhotoNav = miscParams.fromPhotoNav;
            this.fromApricot = miscParams.fromApricot;
            this.optionFlag = miscParams.optionFlag;
            this.optionMode = super.optionEnabled;
            this.printerRegistry = new PrinterRegistry(this);
            boolean useRegistry = optionMode;
            // With optionMode on, the printer comes from the registry; otherwise the current
            // printer comes from PrinterManager.
            if (useRegistry) {
                this.printer = this.printerRegistry.getPrinter(useRegistry);
            } else {
                this.printer = (PrinterDevice) new PrinterManager(this).getCurrentPrinter();
            }
            // Without a printer, only the error dialog is shown; nothing is bound or locked.
            if (this.printer == null) {
                showDialogOnce(DIALOG_PRINT_SERVICE_ERROR);
                return;
            }
            // Computes one crop rectangle in pixels from the paper's outer size and its margins,
            // then applies it to every item.
            if (super.skipPrinterCheck) {
                int layoutSize = miscParams.layoutSize;
                boolean twoSided = (this.printer instanceof IjCsPrinterExtension)
                        && getAppPrintSettings().duplex != 1
                        && getAppPrintSettings().duplex != 65535;
                LayoutSizeHelper layoutSizeHelper = new LayoutSizeHelper(this.printer, layoutSize, twoSided);
                int paperOutwardSize = layoutSizeHelper.getSizeFactor();
                try {
                    // A CLSS failure when reading the paper dimensions is rethrown as an unchecked
                    // error, ending onCreate.
                    layoutSizeHelper.layoutWidth = CLSSUtility.getPaperOutwardSizeWidth(paperOutwardSize);
                    layoutSizeHelper.layoutHeight = CLSSUtility.getPaperOutwardSizeHeight(paperOutwardSize);
                }
                catch (CLSS_Exception e) {
                    throw new IllegalStateException("An unexpected error.");
                }

                // Finds the paper info whose id matches the size factor; clssInfo stays null when
                // none matches.
                List<CLSSPaperSizeInfo> availablePrintSizeDetails = layoutSizeHelper.printer
                        .getAvailablePrintSizeDetails();
                int paperSize = layoutSizeHelper.getSizeFactor();
                CLSSPaperSizeInfo clssInfo = null;
                Iterator iterator = availablePrintSizeDetails.iterator();
                while (iterator.hasNext()) {
                    CLSSPaperSizeInfo paperSizeInfo = (CLSSPaperSizeInfo) iterator.next();
                    if (paperSizeInfo.papersizeID == paperSize) {
                        clssInfo = paperSizeInfo;
                        break;
                    }
                }

                // Margins come from the paper info when all four are set, else from the defaults
                boolean marginsFound = false;
                if (clssInfo != null) {
                    if (layoutSizeHelper.duplex) {
                        if (clssInfo.marginDuplex[0] != 0 && clssInfo.marginDuplex[1] != 0 &&
                                clssInfo.marginDuplex[2] != 0 && clssInfo.marginDuplex[3] != 0) {
                            marginsFound = true;
                        }
                    } else if (clssInfo.marginBorder[0] != 0 && clssInfo.marginBorder[1] != 0 &&
                            clssInfo.marginBorder[2] != 0 && clssInfo.marginBorder[3] != 0) {
                        marginsFound = true;
                    }
                    if (marginsFound) {
                        layoutSizeHelper.layoutSizes =
                                layoutSizeHelper.duplex ? clssInfo.marginDuplex : clssInfo.marginBorder;
                    }
                }

                // Fallback margins depend on orientation group and duplex mode. Any other sizeMode
                // throws.
                if (!marginsFound) {
                    switch (layoutSizeHelper.sizeMode) {
                        case 1:
                        case 2:
                            layoutSizeHelper.layoutSizes =
                                    layoutSizeHelper.duplex ? LayoutSizeHelper.BOX_SIZES_500 : LayoutSizeHelper.BOX_SIZES_300;
                            break;
                        case 3:
                        case 4:
                            layoutSizeHelper.layoutSizes =
                                    layoutSizeHelper.duplex ? LayoutSizeHelper.BOX_SIZES_500_TALL
                                            : LayoutSizeHelper.BOX_SIZES_300_TALL;
                            break;
                        default:
                            StringBuilder sb = new StringBuilder();
                            sb.append("Unexpected size value: ");
                            sb.append(layoutSizeHelper.sizeMode);
                            throw new IllegalStateException(sb.toString());
                    }
                }

                int[] margins = layoutSizeHelper.layoutSizes;
                int marginTop = margins[0];
                int marginLeft = margins[1];
                int marginBottom = margins[2];
                int marginRight = margins[3];
                // Modes 1 and 3 keep the axes. Modes 2 and 4 rotate the margins, so the rectangle
                // becomes top, right, height - bottom, width - left. Example: margins 3, 4, 5, 6
                // on a 100 by 150 sheet in mode 1 give 4, 3, 94, 145 before pixel conversion.
                boolean keepsAxes = layoutSizeHelper.sizeMode == 1 || layoutSizeHelper.sizeMode == 3;

                RectF rectF = new RectF(
                        keepsAxes ? layoutSizeHelper.toPixels(marginLeft) : layoutSizeHelper.toPixels(marginTop),
                        keepsAxes ? layoutSizeHelper.toPixels(marginTop) : layoutSizeHelper.toPixels(marginRight),
                        keepsAxes ? layoutSizeHelper.toPixels(layoutSizeHelper.layoutWidth - marginRight)
                                : layoutSizeHelper.toPixels(layoutSizeHelper.layoutHeight - marginBottom),
                        keepsAxes ? layoutSizeHelper.toPixels(layoutSizeHelper.layoutHeight - marginBottom)
                                : layoutSizeHelper.toPixels(layoutSizeHelper.layoutWidth - marginLeft)
                );
                // Every item is selected and gets the same RectF instance.
                ArrayList<ImageItem> arrayList = new ArrayList<>();
                for (ImageItem imageItem : this.printItems) {
                    imageItem.setSelected(true);
                    imageItem.cropRect = rectF;
                    arrayList.add(imageItem);
                }
                this.printItems = arrayList;
            }
            // The first print is flagged on the printer and saved or handed over once.
            if (!this.printer.isPrintExecuted()) {
                this.printer.setPrintExecuted(true);
                if (optionMode) {
                    super.networkComponents.save(this.printer);
                } else {
                    super.networkComponents.prepareHandover(this.printer);
                }
            }
            // Copies come from the printer's photo or document setting, matching printMode.
            if (this.printMode == 0) {
                this.copies = this.printer.getImgPrintCopies();
            } else {
                this.copies = this.printer.getDocPrintCopies();
            }
            if (this.printItems.size() != 0) {
                this.loadedUris.clear();
                int size = this.printItems.size();
                boolean readable;
                // Checks the items from last to first by opening and closing a stream. An
                // exception or OutOfMemoryError counts as unreadable, and the first unreadable or
                // null URI stops with the print failed dialog.
                for (int i = size; i > 0; i--) {
                    Uri uri = (this.printItems.get((i - 1))).uri;
                    try {
                        if (uri != null) {
                            readable = true;
                            InputStream inputStream = null;
                            try {
                                inputStream = getContentResolver().openInputStream(uri);
                            } catch (Exception e) {
                                e.toString();
                                readable = false;
                            } catch (OutOfMemoryError outOfMemoryError) {
                                outOfMemoryError.toString();
                                System.gc();
                                readable = false;
                            }
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException iOException) {
                                    iOException.toString();
                                }
                            }
                        } else {
                            readable = false;
                        }
                        if (!readable) {
                            showDialogOnce(DIALOG_PRINT_FAILED);
                            return;
                        }
                        this.loadedUris.add(uri);
                    } catch (Exception e) {
                        e.toString();
                        showDialogOnce(DIALOG_PRINT_FAILED);
                        return;
                    }
                }
                // Every item must have been added; a shortfall shows the service error dialog.
                if (size != this.loadedUris.size()) {
                    showDialogOnce(DIALOG_PRINT_SERVICE_ERROR);
                    return;
                }
                new Thread(new MaxResolutionRunnable(this)).start();
                this.reversedUris.clear();
                // Reverses loadedUris back into item order for the preview loader.
                for (int i = this.loadedUris.size() - 1; i >= 0; i--) {
                    this.reversedUris.add(this.loadedUris.get(i));
                }
                String printerName = SettingsStore.getPrinterDisplayName(this.printer);
                this.settingsStore.putTypedString("PrintTimes", printerName, 1);
                if (super.fromExternalApp) {
                    this.settingsStore.putTypedString("ExtPrintTimes", printerName, 1);
                }
                // Document source counters. Values of state other than 1 to 4 record nothing.
                switch (printParams.state) {
                    case 1:
                        SettingsStore settingsStore = this.settingsStore;
                        if (printParams.enabled) {
                            settingsStore.putTypedString("DocPrintLocalPDF", printerName, 1);
                        } else {
                            settingsStore.putTypedString("DocPrintServerPDF", printerName, 1);
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        this.settingsStore.putTypedString("DocPrintServerOffice", printerName, 1);
                        break;
                }
                if (this.printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
                    this.settingsStore.putTypedString("WifiDirectPrint", printerName, 1);
                } else if (this.printer.isSameAsConnectedAP(this)) {
                    this.settingsStore.putTypedString("APPrint", printerName, 1);
                }
                this.settingsStore.initStorage();
                // Only one print may run at a time. The service is started before binding so it
                // keeps running until stopSelf in cleanupPrinting. The flag value 1 is
                // Context.BIND_AUTO_CREATE.
                if (ExclusiveFlag.tryAcquire()) {
                    this.exclusiveHeld = true;
                    Intent serviceIntent = new Intent(this, PrintService.class);
                    try {
                        startService(serviceIntent);
                        bindService(serviceIntent, this.serviceConnection, 1);
                        return;
                    } catch (IllegalStateException e) {
                        showDialogOnce(DIALOG_PRINT_SERVICE_ERROR);
                        return;
                    }
                }
                // Another job holds the flag: the cancelled dialog is shown and one PrintError
                // counter is logged.
                showDialogOnce(DIALOG_CANCELLED);
                if (!this.errorLogged) {
                    this.settingsStore.putTypedString("PrintError",
                            SettingsStore.getPrinterDisplayName(this.printer), 1);
                    this.errorLogged = true;
                }
                return;
            }
            showDialogOnce(DIALOG_PRINT_FAILED);
            return;
        }
        throw new IllegalStateException();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        if (id != DIALOG_LAUNCH_BROWSER_FAILED) {
            if (receiverRegistered) {
                localBroadcastManager.unregisterReceiver(statusReceiver);
                receiverRegistered = false;
            }
            Dialog dialog = super.onCreateDialog(id);
            switch (id) {
                case DIALOG_PRINT_SUCCESSFUL:
                    return new AlertDialogBuilder(this).setTitle(R.string.text_print_complete)
                            .setMessage(
                                    printService.completedIndexes.size() > 0 ?
                                            R.string.msg_print_complete_with_skipped :
                                            R.string.msg_print_complete)
                            .setPositiveButton(R.string.toast_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setPrintResult(Activity.RESULT_OK, new Intent(), false);
                                    finish();
                                }
                            }).create();
                case DIALOG_PRINT_FAILED:
                    AlertDialog failedDialog = new AlertDialogBuilder(this).setMessage(R.string.toast_print_fail_unknown_status)
                            .setPositiveButton(R.string.toast_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Page data is only requested while bound; unbound, the result
                                    // is set without it, avoiding setPrintResult's bound-service
                                    // check.
                                    setPrintResult(Activity.RESULT_CANCELED, new Intent(), !serviceBound);
                                    finish();
                                }
                            })
                            .create();

                    failedDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {
                            // printFailed is set when the dialog appears, so cleanupPrinting
                            // reports failure even if the service never reported one.
                            printFailed = true;
                        }

                    });
                    return failedDialog;
                case DIALOG_CANCELLED:
                    AlertDialog cancelledDialog = new AlertDialogBuilder(this)
                            .setMessage(R.string.toast_print_nooofreexclusive)
                            .setPositiveButton(R.string.toast_button_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The service was never started here, so the result carries no
                                    // page data.
                                    setPrintResult(Activity.RESULT_CANCELED, new Intent(), true);
                                    finish();
                                }

                            })
                            .create();
                    cancelledDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {
                            // Marks the job as cancelled, so cleanupPrinting uses result code 2
                            // and leaves the success count unchanged.
                            userCancelled = true;
                        }

                    });
                    return cancelledDialog;
                case DIALOG_PRINT_SERVICE_ERROR:
                    AlertDialog serviceErrorDialog = PrinterHelper
                            .createMessageDialog(
                                    this,
                                    getString(R.string.text_error),
                                    getString(R.string.toast_print_error));
                    serviceErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // This dialog closes through cancel, not a button, and returns a
                            // cancelled result.
                            setPrintResult(Activity.RESULT_CANCELED, new Intent(), !serviceBound);
                            finish();
                        }

                    });
                    serviceErrorDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {
                            printFailed = true;
                        }

                    });
                    return serviceErrorDialog;
                default:
                    return dialog;
            }
        } else {
            // Browser failure only informs the user; the print continues and the receiver stays
            // registered.
            return new AlertDialogBuilder(this).setMessage(R.string.toast_launch_browser_failed)
                    .setPositiveButton(R.string.toast_button_ok, null)
                    .create();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public void onDestroy() {
        // Releases the same network that PrintThread acquired for this connection type, then the
        // flag and the binding. This path does not call stopSelf.
        if (printer != null && printer.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
            NetworkBinder.releaseDefault("print_via_wifi_direct");
        } else if (printer != null) {
            NetworkBinder.releaseWifi("print_via_wifi");
        }
        if (this.exclusiveHeld) {
            ExclusiveFlag.release();
            this.exclusiveHeld = false;
        }

        if (this.serviceBound) {
            this.serviceBound = false;
            unbindService(this.serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops broadcasts, discards the loader and cancels the timer while the screen is hidden;
        // onResume recreates all three.
        if (this.receiverRegistered) {
            this.localBroadcastManager.unregisterReceiver(this.statusReceiver);
            this.receiverRegistered = false;
        }

        if (this.galleryLoader != null) {
            this.galleryLoader.stop(null);
            this.galleryLoader = null;
        }
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer.purge();
        }
        getNetworkHelper();
    }


    @Override
    public void onResume() {
        super.onResume();
        // With no readable items, nothing is loaded, no timer runs and no receiver is registered.
        if (loadedUris.size() == 0) {
            return;
        }

        if (this.printMode == 0) {
            this.galleryLoader = new GalleryLoader();
            if (callbackHandler == null) {
                // Created once. Message 1 refreshes the preview; message 2 shows the service error
                // dialog unless cleanup has started.
                callbackHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                refreshViews();
                                break;
                            case 2:
                                if (!finishing) {
                                    showDialog(DIALOG_PRINT_SERVICE_ERROR);
                                }
                        }
                        return false;
                    }
                });
            }
            galleryLoader.loadItems(this, callbackHandler, this.printItems);
        }

        refreshViews();
        // Daemon timer that ticks every 2 seconds. Each tick updates progress on the main thread
        // only while the service is bound.
        this.progressTimer = new Timer(true);
        this.progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (serviceBound) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(lastStatus, printedSheets);
                        }
                    });
                }
            }
        }, 0L, 2000L);
        if (!finishing) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action.print_service.notify_status");
            filter.addAction("action.print_service.notify_sheets");
            filter.addAction("action.print_service.notify_ip_resolved");
            localBroadcastManager.registerReceiver(statusReceiver, filter);
            receiverRegistered = true;
            ImageUtil.onActivityResume(this);
            // Catches up on broadcasts missed while paused. Status and support code are read under
            // the service's monitor, and registerPrinter runs if the address was resolved in the
            // meantime.
            if (serviceBound) {
                printedSheets = printService.printedSheets;
                int status;
                synchronized (printService) {
                    status = printService.status;
                }
                String supportCode;
                synchronized (printService) {
                    supportCode = printService.supportCode;
                }
                updateStatus(status, supportCode, isDifferentStatus(status, supportCode));
                if (this.printService.ipResolved) {
                    registerPrinter();
                }
            }
        }
    }
}
