/*
 * Runs a scan on the selected printer through a bound ScanService and turns the pages into JPEG
 * files or one PDF. onCreate takes ExclusiveFlag, then starts and binds the service; once it is
 * connected, startScan launches ScanStarterThread, which acquires the network and starts or
 * resumes the service scan. Service broadcasts update the shared scannedUris, status and
 * subStatus, and each screen change is a message handled by scanHandler on the main thread.
 * MSG_CONVERT starts ScanThread, which writes the output and answers with MSG_CONVERTED; the
 * handler then returns the result to a calling app or offers it to ViewerActivity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import app.ui.dialog.DismissForwarder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.device.network.ConnectionTypeHelper;
import app.di2.RepositoryComponent;
import app.print.context.PrinterHelper;
import app.printer.model.EventNames;
import app.printer.model.PrinterRegistration;
import app.printer.network.NetworkBinder;
import app.menu.PrinterSettings;
import app.menu.ShareParcelable;
import app.campaign.CampaignNotifier;
import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.notice.ExclusiveFlag;
import app.notice.PliManager;
import app.notice.SettingsStore;
import app.ui.dialog.RestoreNetworkStateFragment;
import app.ui.dialog.SecondDismissForwarder;
import app.ui.listener.IJScanningDismissListener;
import app.print.image.ImageUtil;
import bitmap.decode.UriBitmapLoader;
import app.storage.AppPaths;
import app.scan.job.ScanSession;
import app.scan.job.PdfWriter;
import app.scan.job.ScanJob;
import app.print.status.Coordinate;
import app.print.status.FeedType;
import app.print.status.ScanException;
import app.printer.core.PrinterRegistry;
import app.printer.core.PrintSettings;
import app.lib.common.mobile.core.feature.printer.scan.settings.PrintSettings.DuplexMode;
import app.printer.dialog.AlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.DeleteFileService;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.ScanService;

@SuppressLint("NewApi")
public class IJScanningActivity extends ToolbarActivity {

    /**
     * Printer chosen in onCreate by PrinterRegistry. It stays null when onCreate returns at the
     * storage check or the registry finds none, which is why onDestroy tests it before releasing
     * the network. Scan settings, format and connection type are read from it throughout.
     */
    public IjCsPrinterExtension printer;
    /**
     * Page URIs received from the service, in arrival order. onPageScanned rejects a URI that is
     * already present, so replaying the service's list in onResume adds nothing twice. startScan
     * clears the list only for a fresh scan, and ScanThread works on its own copy.
     */
    public List<Uri> scannedUris = new ArrayList<>();
    /**
     * Output of a finished conversion, copied from ScanThread.outputUri. ScanThread sets that only
     * when it builds a PDF, so a non-null value here means the result is one PDF. The viewer
     * branch uses this to pick the PDF folder or the image folder for its message and to pass a
     * single URI.
     */
    public Uri resultUri;
    /**
     * Set by the Cancel button, by onPause, and by an error that carries sub-status 104 or
     * SUB_STATUS_CHECK_CONNECTION; startScan clears it. When paused is false, MSG_SCAN_FINISHED
     * reads it as "show the pages collected so far" instead of the cancelled notice.
     */
    public boolean stopRequested;
    /**
     * Set only in onPause and never cleared. After that, startScan posts MSG_SCAN_FINISHED instead
     * of starting another starter thread, and MSG_SCAN_FINISHED shows the cancelled notice.
     */
    public boolean paused;
    /**
     * Last status and sub-status seen from the service. onScanStatus ignores a report equal to
     * both, so startScan resets them to keep the next terminal status from being dropped as a
     * repeat. MSG_SCAN_ERROR, MSG_SHOW_SCANNED and MSG_SCAN_FINISHED branch on this pair.
     */
    public int status = STATUS_IDLE;
    public int subStatus = SUB_STATUS_NONE;
    /**
     * Number of pages behind the preview text. MSG_SHOW_SCANNED sets it to the list size, and
     * MSG_SCANNING sets it to the count before the page now being read.
     */
    public int pageCount;
    /**
     * Feed reported by the service. It is refreshed in onPageScanned and on MSG_SCAN_FINISHED, and
     * stays null until the service reports one; the ScanThread constructor does not check it.
     */
    @Nullable
    public FeedType scanSource;
    /**
     * Copied from easyModeEnabled in onCreate. It selects the registry entry and decides which
     * networkComponents call onIpResolved makes.
     */
    public boolean useEasyMode;
    /**
     * Read from the caller's intent only in the setup flow: allowMultiple from
     * EXTRA_ALLOW_MULTIPLE, openable from CATEGORY_OPENABLE. Together they decide whether results
     * go back as ClipData or as one data URI, and whether file URIs are rewritten through
     * FileProvider with a read grant.
     */
    public boolean allowMultiple;
    public boolean openable;
    /**
     * Non-null while a start is in flight, and startScan ignores calls while it is set.
     * unregisterScanReceiver clears the reference without stopping the thread, which lets the
     * Start button begin the next round. onPause tests it to choose between cancelling the service
     * scan and finishing at once.
     */
    public ScanStarterThread starterThread;
    /**
     * Conversion worker created on MSG_CONVERT. The handler reads its uris, outputUri and flags
     * after MSG_CONVERTED; the progress dialog's cancel and onDestroy set its cancelled flag.
     */
    public ScanThread scanThread;

    /**
     * Bottom buttons; updateButtons decides which are visible and enabled. Start continues
     * scanning, Stop converts, Cancel stops the service scan, and Done converts unless the
     * cancelled notice is showing.
     */
    public TextView startButton;
    public TextView stopButton;
    public TextView cancelButton;
    public TextView doneButton;

    /**
     * Counter store. Each event calls putTypedString with a key, the printer display name and a
     * count, then calls initStorage.
     */
    public SettingsStore analytics = null;

    /**
     * Guards the ScanError and ScanCancel counters so that at most one of them is recorded per
     * activity instance, by whichever path reaches it first.
     */
    public boolean errorReported;
    /**
     * True while the cancelled notice shown by MSG_SHOW_SCANNED or MSG_SCAN_FINISHED is up. The
     * handler clears it at the start of every message, and the Done button uses it to return to
     * the page preview instead of converting.
     */
    public boolean messageShown;

    /**
     * progressDialog carries the scanning, converting and result notices; secondaryDialog carries
     * the connection-check prompts. onCreate may return before creating them, hence the null
     * checks in onPause and onResume.
     */
    public RestoreNetworkStateFragment progressDialog;
    public RestoreNetworkStateFragment secondaryDialog;
    /**
     * Screen to open when the user accepts a connection-check prompt. handleConnectionCheck sets
     * it, and secondaryDialog's titled-dialog dismiss listener launches it.
     */
    public Intent restoreIntent;

    /**
     * Makes onIpResolved act once, even though it is reached both from the broadcast and from the
     * replay in onResume.
     */
    public boolean apparatusNameUpdated;

    /**
     * True while this instance holds ExclusiveFlag. Whichever of finishWithIntent and onDestroy
     * runs first releases the flag and clears this field, so the release happens once.
     */
    public boolean serviceStarted = false;

    public LocalBroadcastManager localBroadcastManager;

    /**
     * Receives the service's local broadcasts and hands each one to the matching method;
     * registerScanReceiver registers all three actions together.
     */
    public final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops an intent delivered while the flag is false, so nothing is handled between an
            // unregister and the next registerScanReceiver; onResume replays the service's state
            // instead.
            if (!receiverRegistered) {
                return;
            }

            final String action = intent.getAction();
            switch (action) {
            case "action.scan_service.notify_ip_resolved":
                onIpResolved();
                break;

            case "action.scan_service.notify_status":
                {
                    // Missing extras read as 0. The pair is still stored by onScanStatus, but its
                    // switch takes no action on that status.
                    final int status = intent.getIntExtra("extra.status", 0);
                    final int errorCode = intent.getIntExtra("extra.error", 0);
                    onScanStatus(status, errorCode);
                }
                break;

            case "action.scan_service.notify_pages":
                {
                    final Uri uri = intent.getParcelableExtra("extra.file_uri");
                    intent.getIntExtra("extra.num_scanned_pages", 0);
                    // lastPage keeps onPageScanned from posting MSG_SCANNING for the final page,
                    // because the completion status drives the next screen.
                    final boolean lastPage = intent.getBooleanExtra("extra.is_last_page", false);
                    onPageScanned(uri, lastPage);
                }
                break;
            }
        }
    };
    public boolean receiverRegistered;

    public CampaignNotifier eventBus;

    public boolean serviceBound;
    private boolean bindRequested;
    public ScanService scanService;

    /**
     * Once connected, the service is usable and the first scan starts immediately. startScan with
     * false clears any earlier pages and makes ScanStarterThread start a new service scan rather
     * than resume one.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
            scanService = ((ScanService.ScanBinder) service).getService();
            startScan(IJScanningActivity.this, false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here; scanService keeps its last value.
            serviceBound = false;
        }
    };

    /**
     * Created with the activity on the main thread, so every message runs there and may touch
     * views, including messages sent from ScanStarterThread and ScanThread. It overrides
     * dispatchMessage, so ids not listed fall back to the normal Handler path.
     */
    public Handler scanHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Cleared first, so only the branches that show the cancelled notice leave it set.
            messageShown = false;
            switch (msg.what) {
            case MSG_SHOW_SCANNED: {
                final int count = scannedUris.size();
                // A lost-connection error opens the connection prompt. With no pages there is
                // nothing to preview; otherwise the preview below is still updated.
                if (status == STATUS_ERROR && subStatus == SUB_STATUS_CHECK_CONNECTION) {
                    handleConnectionCheck(IJScanningActivity.this);
                    if (count == 0) {
                        return;
                    }
                } else if (count == 0) {
                    // Zero pages without a connection error means nothing arrived before the scan
                    // ended, so only the cancelled notice is shown.
                    final String message = getString(R.string.msg_scan_cancelled);
                    messageShown = true;
                    progressDialog.showNotice(message);
                    return;
                }
                // Example: three pages set pageCount to 3 and preview scannedUris.get(2), the
                // newest page.
                pageCount = count;
                String pageFormat = String.format(
                        getString(R.string.msg_scan_scanned_pages), pageCount);
                // Below the 100-page cap, both Start (scan more) and Stop (convert) are offered.
                // At the cap, which matches the page budget ScanStarterThread gives the service,
                // only Stop remains and the title carries the limit warning.
                if (pageCount < 100) {
                    AnalyticsTracker.logScreen("ScanPreview");
                    final String title = getString(R.string.ttl_scan_page_scanned);
                    showPreview(IJScanningActivity.this, title, pageFormat,
                            scannedUris.get(pageCount - 1), false);
                    updateButtons(BT_PREVIEW);
                    return;
                }
                String tooMany = String.format(
                        getString(R.string.msg_scan_page_limit), 100);
                showPreview(IJScanningActivity.this, tooMany, pageFormat,
                        scannedUris.get(pageCount - 1), false);
                updateButtons(BT_STOP_ONLY);
                break;
            }
            // Conversion entry point, posted by Stop, Done, the dialogs' OK paths and by
            // completion in onScanStatus. With no pages there is nothing to convert, so the
            // activity finishes.
            case MSG_CONVERT: {
                if (scannedUris.size() == 0) {
                    finish();
                    return;
                }
                // Counts the pages of this session under ScanTimesContinuous.
                analytics.putTypedString("ScanTimesContinuous",
                        SettingsStore.getPrinterDisplayName(printer), scannedUris.size());
                analytics.initStorage();
                // Replaces the listener set in onCreate. From here on, dismissing the info dialog
                // ends the activity instead of posting MSG_CONVERT again.
                progressDialog.infoDialog.setOnDismissListener(new DismissForwarder(
                        progressDialog, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        }));
                // Passing -1 and -1 gives the message without a page line until the first
                // MSG_CONVERT_PROGRESS arrives.
                progressDialog.showProgressBar(buildProgressMessage(IJScanningActivity.this, -1, -1), true, -1);
                // The list holds at least one page here, which the ScanThread constructor
                // requires. The thread copies the list, so later changes to scannedUris do not
                // reach it.
                scanThread = new ScanThread(IJScanningActivity.this, scannedUris,
                        printer.getScanSettings(), scanHandler, printer.getScanFormat(), scanSource);
                scanThread.start();
                return;
            }
            case MSG_SHOW_WAIT:
                progressDialog.showSpinner(getString(R.string.msg_common_converting));
                return;
            // Error notice. When status is STATUS_ERROR the text is chosen by subStatus, with one
            // default text for unlisted sub-statuses and for other states. Sub-status 101 fills in
            // the same 100-page limit used above.
            case MSG_SCAN_ERROR: {
                if (!errorReported) {
                    analytics.putTypedString("ScanError", SettingsStore.getPrinterDisplayName(printer), 1);
                    analytics.initStorage();
                    errorReported = true;
                }
                String resultText;
                if (status == STATUS_ERROR) {
                    switch (subStatus) {
                    case 1:
                        resultText = getString(2131820961);
                        break;
                    case 7:
                        resultText = getString(2131820880);
                        break;
                    case 105:
                        resultText = getString(2131820981);
                        break;
                    case 101:
                        resultText = String.format(getString(2131820974), 100);
                        break;
                    case 102:
                        resultText = getString(2131820962);
                        break;
                    default:
                        resultText = getString(2131820969);
                        break;
                    }
                } else {
                    resultText = getString(2131820969);
                }
                progressDialog.showNotice(resultText);
                return;
            }
            // Shown while a page is being read: with two pages received, the text names page 3. No
            // preview URI is passed, so the last image stays and the spinner is shown.
            case MSG_SCANNING: {
                AnalyticsTracker.logScreen("Scanning");
                pageCount = scannedUris.size();
                final String title = getString(R.string.ttl_scan_scanning);
                showPreview(IJScanningActivity.this, title,
                        String.format(getString(R.string.msg_scan_scanned_pages),
                                pageCount + 1), null, true);
                return;
            }
            // ScanThread posts this both on success and from deleteTempFiles. finished is set only
            // in deleteTempFiles, so it marks a failed or cancelled conversion: a cancelled one
            // just finishes, and a failed one shows an error notice.
            case MSG_CONVERTED: {
                final ScanThread thread = scanThread;
                if (thread.finished) {
                    if (thread.cancelled) {
                        finish();
                    } else {
                        progressDialog.showNotice(getString(2131820867));
                    }
                } else {
                    // Success path: resultUri becomes the PDF, or null for JPEG, and the
                    // completion counters are recorded before the result is handed on.
                    resultUri = thread.outputUri;
                    progressDialog.reset();
                    PliManager.getInstance().sendPli(printer);
                    analytics.putTypedString("ScanTimesFinish", SettingsStore.getPrinterDisplayName(printer), 1);
                    analytics.initStorage();
                    // In the setup flow another app started this screen, so the result goes back
                    // through setResult in a form chosen by the intent's action.
                    if (inSetupFlow) {
                        final String action = getIntent().getAction();
                        ResultCode result;
                        if (action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK)) {
                            ArrayList<Uri> resultUris = new ArrayList<>();
                            ArrayList<Uri> sourceUris = null;
                            // JPEG hands back each converted page; PDF hands back only the single
                            // file in resultUri.
                            if (printer.getScanFormat() == FORMAT_JPEG) {
                                sourceUris = scanThread.uris;
                            } else if (resultUri != null) {
                                sourceUris = new ArrayList<>();
                                sourceUris.add(resultUri);
                            }
                            if (sourceUris != null) {
                                for (Uri uri : sourceUris) {
                                    if (uri == null) {
                                        continue;
                                    }
                                    // A file URI is rewritten to a FileProvider content URI only
                                    // when the caller asked for openable content; other URIs are
                                    // returned unchanged.
                                    if ("file".equals(uri.getScheme())) {
                                        File file = new File(uri.getPath());
                                        if (openable) {
                                            uri = FileProvider.getUriForFile(IJScanningActivity.this,
                                                    "jp.co.fenrovex.bsd.ad.pixmaprint.fileprovider", file);
                                        }
                                    }
                                    resultUris.add(uri);
                                }
                            }
                            if (resultUris.size() == 0) {
                                result = ResultCode.ERROR;
                            } else {
                                Intent intent = new Intent();
                                // When multiple results are allowed, every URI goes into one
                                // ClipData: the first item is given at construction and the rest
                                // are appended.
                                if (allowMultiple) {
                                    ClipData.Item item = new ClipData.Item(resultUris.get(0));
                                    ClipData clipData = new ClipData("uri", new String[]{"text/uri-list"}, item);
                                    for (int i = 1; i < resultUris.size(); i++) {
                                        clipData.addItem(new ClipData.Item(resultUris.get(i)));
                                    }
                                    intent.setClipData(clipData);
                                    result = ResultCode.OK;
                                } else {
                                    // Single result: the first URI is returned. For JPEG the other
                                    // pages are deleted and the user is told only one file came
                                    // back; for example, three pages keep page 1 and delete pages
                                    // 2 and 3. For PDF, the page work files in uris are deleted
                                    // because only the PDF goes back. Deletion errors are ignored.
                                    intent.setData(resultUris.get(0));
                                    ArrayList<Uri> convertedUris = scanThread.uris;
                                    if (printer.getScanFormat() == FORMAT_JPEG) {
                                        if (convertedUris.size() > 1) {
                                            for (int i = 1; i < convertedUris.size(); i++) {
                                                try {
                                                    ImageUtil.deleteUri(convertedUris.get(i), getContentResolver());
                                                } catch (Exception e) {
                                                    e.toString();
                                                }
                                            }
                                            result = ResultCode.WARNING_RETURN_ONLY_ONE_FILE;
                                        } else {
                                            result = ResultCode.OK;
                                        }
                                    } else {
                                        for (Uri uri : convertedUris) {
                                            try {
                                                ImageUtil.deleteUri(uri, getContentResolver());
                                            } catch (Exception e) {
                                                e.toString();
                                            }
                                        }
                                        result = ResultCode.OK;
                                    }
                                }
                                // setFlags replaces any earlier flags; the grant lets the caller
                                // read the FileProvider URIs.
                                if (openable) {
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                setResult(RESULT_OK, intent);
                            }
                        } else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                            List<Uri> convertedUris = scanThread.uris;
                            Uri capturedUri = convertedUris.get(0);
                            Intent intent = getIntent();
                            Intent resultIntent = null;
                            try {
                                boolean saved;
                                if (intent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
                                    Uri outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                                    saved = outputUri != null
                                            && ImageUtil.copyUri(getContentResolver(), capturedUri, outputUri);
                                } else {
                                    Bitmap bitmap = new UriBitmapLoader(getContentResolver(), capturedUri)
                                            .decodeThumbnail(3, 100, 100);
                                    resultIntent = new Intent();
                                    resultIntent.putExtra("data", bitmap);
                                    ImageUtil.deleteUri(capturedUri, getContentResolver());
                                    saved = true;
                                }
                                // A failed copy, or a null EXTRA_OUTPUT, is an error. More than
                                // one page keeps the first, deletes the rest and gives the
                                // one-file warning.
                                if (!saved) {
                                    result = ResultCode.ERROR;
                                } else if (convertedUris.size() <= 1) {
                                    result = ResultCode.OK;
                                } else {
                                    for (int i = 1; i < convertedUris.size(); i++) {
                                        ImageUtil.deleteUri(convertedUris.get(i), getContentResolver());
                                    }
                                    result = ResultCode.WARNING_RETURN_ONLY_ONE_FILE;
                                }
                            } catch (Exception e) {
                                e.toString();
                                result = ResultCode.ERROR;
                            } catch (OutOfMemoryError e) {
                                e.toString();
                                System.gc();
                                result = ResultCode.ERROR;
                            }
                            // On success scanThread.uris is emptied after use. resultIntent stays
                            // null when EXTRA_OUTPUT was given, because the image went to the
                            // caller's URI.
                            if (result != ResultCode.ERROR) {
                                scanThread.uris.clear();
                                setResult(RESULT_OK, resultIntent);
                            }
                        } else {
                            // Other setup-flow actions get the error dialog, which finishes on
                            // dismiss; returning here also skips the scanEnd event.
                            showDialog(DLG_ERROR);
                            return;
                        }
                        // OK finishes now. The warning and error dialogs built in onCreateDialog
                        // finish when they are dismissed.
                        if (result == ResultCode.OK) {
                            finish();
                        } else if (result == ResultCode.WARNING_RETURN_ONLY_ONE_FILE) {
                            showDialog(DLG_ONLY_ONE_FILE);
                        } else {
                            showDialog(DLG_ERROR);
                        }
                    } else {
                        // Outside the setup flow the result is offered to ViewerActivity. The
                        // intent is kept in viewerIntent rather than started here; the titled
                        // dialog's dismiss is forwarded to an IJScanningDismissListener that is
                        // given this activity.
                        viewerIntent = null;
                        if (scannedUris.size() != 0) {
                            viewerIntent = createForwardIntent(getIntent());
                            viewerIntent.setClass(IJScanningActivity.this, ViewerActivity.class);
                            PrinterSettings miscParams = getMiscParams(viewerIntent);
                            miscParams.callerType = 1;
                            viewerIntent.putExtra("params.MISC", miscParams);
                            String message;
                            // On API 28 and lower, convertFiles writes to fixed folders, so the
                            // message adds the PDF or image folder path. Later versions write into
                            // a folder tree taken from preferences and use a different text.
                            if (Build.VERSION.SDK_INT <= 28) {
                                String savedText = getString(2131820965);
                                if (resultUri != null) {
                                    message = savedText + "\n(" + AppPaths.pdfDir + ")";
                                } else {
                                    message = savedText + "\n(" + AppPaths.imageDir + ")";
                                }
                            } else {
                                message = getString(2131821080);
                            }
                            ArrayList<Uri> displayUris;
                            // secondaryUris holds what is shown (the PDF alone, or the pages),
                            // while uris carries the converted page list in both cases.
                            if (resultUri != null) {
                                displayUris = new ArrayList<>(Collections.singletonList(resultUri));
                            } else {
                                displayUris = scanThread.uris;
                            }
                            ShareParcelable viewerParams = new ShareParcelable();
                            ShareParcelable.ShareState data = viewerParams.state;
                            data.uris = scanThread.uris;
                            data.secondaryUris = displayUris;
                            data.text = null;
                            data.wifiSetupEnabled = false;
                            data.remoteUiEnabled = false;
                            data.browserEnabled = true;
                            data.loggingEnabled = false;
                            viewerIntent.putExtra("params.VIEWER", viewerParams);
                            progressDialog.titleMessageDialog.setOnDismissListener(new SecondDismissForwarder(
                                    progressDialog, new IJScanningDismissListener(IJScanningActivity.this)));
                            progressDialog.showTitled(null, message,
                                    progressDialog.context.getString(R.string.ttl_common_ok), null);
                        }
                    }
                }
                // Reached after success and after a failed or cancelled conversion; only the
                // unsupported-action branch returns earlier. EasyScan is true when
                // isEasyRegistration is true and hasNavigatedInfraSetup is false.
                boolean easyScan = false;
                if (printer.isEasyRegistration() && !printer.hasNavigatedInfraSetup()) {
                    easyScan = true;
                }
                PrinterRegistration params = new PrinterRegistration();
                params.values.put("EasyScan", easyScan);
                eventBus.scheduleCampaign(EventNames.scanEnd, params);
                return;
            }
            // Reads currentIndex and pageCountFinal, which ScanThread updates after each PDF page.
            case MSG_CONVERT_PROGRESS:
                progressDialog.showProgressBar(buildProgressMessage(IJScanningActivity.this,
                        scanThread.currentIndex, scanThread.pageCountFinal), true, -1);
                return;
            // The scan ended without completing: a cancel, a pause, or an error treated as a stop.
            // The source is refreshed from the service first.
            case MSG_SCAN_FINISHED: {
                if (serviceBound) {
                    scanSource = scanService.getScanSource();
                }
                final FeedType source = scanSource;
                // Any known source other than BOOK: a lost connection opens the connection prompt,
                // and any other ending shows the continuous-scan error.
                if (source != null && source != FeedType.BOOK) {
                    if (status == STATUS_ERROR && subStatus == SUB_STATUS_CHECK_CONNECTION) {
                        handleConnectionCheck(IJScanningActivity.this);
                    } else {
                        final String errorText = getString(R.string.msg_scan_continuous_error);
                        progressDialog.showNotice(errorText);
                    }
                } else {
                    // Book or unknown source. A stop that did not come from onPause shows the
                    // pages collected so far through MSG_SHOW_SCANNED. A pause, or no stop
                    // request, shows the cancelled notice, which Done turns back into the preview.
                    if (stopRequested && !paused) {
                        progressDialog.reset();
                        sendEmptyMessage(MSG_SHOW_SCANNED);
                    } else {
                        String notice = getString(R.string.msg_scan_cancelled);
                        messageShown = true;
                        progressDialog.showNotice(notice);
                    }
                }
                // A cancelled status also records ScanCancel once; return and break end this
                // message the same way.
                if (status == STATUS_CANCELED && !errorReported) {
                    analytics.putTypedString("ScanCancel", SettingsStore.getPrinterDisplayName(printer), 1);
                    analytics.initStorage();
                    errorReported = true;
                    return;
                }
                break;
            }
            // Posted by ScanStarterThread when the service did not bind in time or no printer is
            // set.
            case MSG_SERVICE_ERROR:
                progressDialog.showNotice(getString(2131820867));
                return;
            // Posted by onPageScanned after it rejects a duplex ADF scan to JPEG and deletes the
            // pages.
            case MSG_DUPLEX_JPEG_ERROR:
                if (!errorReported) {
                    analytics.putTypedString("ScanError", SettingsStore.getPrinterDisplayName(printer), 1);
                    analytics.initStorage();
                    errorReported = true;
                }
                progressDialog.showNotice(getString(2131820964));
                return;
            default:
                super.dispatchMessage(msg);
                return;
            }
        }
    };

    public Intent viewerIntent = null;
    public boolean finishing = false;

    /**
     * Updates the scanning screen. With a URI, the page is decoded to fit the screen width and the
     * preview container's current height; if decoding fails or throws, a platform drawable is
     * shown. Without a URI the previous image stays. The method ends by applying the BT_SCANNING
     * button set, so callers that need another set call updateButtons afterwards.
     */
    public static void showPreview(IJScanningActivity activity, String title,
            String text, Uri previewUri, boolean showProgress) {
        ((TextView) activity.findViewById(R.id.txt_scan_title)).setText(title);
        ((TextView) activity.findViewById(R.id.txt_scan_progress)).setText(text);
        if (previewUri != null) {
            Display defaultDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            FrameLayout previewContainer = (FrameLayout) activity.findViewById(R.id.img_scan_preview);
            Point size = new Point();
            defaultDisplay.getSize(size);
            int horizontalSpace = size.x;
            int verticalSpace = previewContainer.getHeight();
            defaultDisplay.getWidth();
            defaultDisplay.getWidth();
            Bitmap bm = null;
            try {
                bm = new UriBitmapLoader(activity.getContentResolver(), previewUri)
                .decodeScaled(horizontalSpace, verticalSpace);
            } catch (Exception e) {
                e.toString();
            }
            if (bm == null) {
                bm = BitmapFactory.decodeResource(activity.getResources(), 17301533);
            }
            if (bm != null) {
                ImageView img = (ImageView) activity.findViewById(R.id.img_scan_image);
                img.setVisibility(View.VISIBLE);
                img.setImageBitmap(bm);
            }
        }
        ProgressBar progress = ((ProgressBar) activity.findViewById(R.id.pb_scan));
        if (showProgress) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
        activity.updateButtons(BT_SCANNING);
    }

    /**
     * 0 while this device is still on the Wi-Fi network the printer was reached through (ssid),
     * so a failed scan lies elsewhere; 1 once it has left that network.
     */
    public int checkConnectionStatus(Context context, String ssid, int connectionType) {
        if (ConnectionTypeHelper.isWifiConnected(context)
                && ConnectionTypeHelper.isSameSsid(ssid, ConnectionTypeHelper.getCurrentSsid(context))) {
            return 0;
        }
        return 1;
    }

    /**
     * Chooses the connection prompt. While the device is still on the printer's network,
     * restoreIntent becomes ImageUtil's data-usage intent, which may be null, and the prompt text
     * depends on whether it is. Off that network, the CommunicationError screen is logged and
     * restoreIntent opens RestoreNetworkStatePhoneActivity. In both cases secondaryDialog's
     * dismiss listener launches restoreIntent on OK.
     */
    public static void handleConnectionCheck(IJScanningActivity activity) {
        final String ssid = activity.printer.getConnectedApparatusName();
        final int connectionType = activity.printer.getConnectionType();
        if (activity.checkConnectionStatus(activity, ssid, connectionType) == 0) {
            activity.restoreIntent = ImageUtil.getDataUsageIntent(activity);
            final int msgId = (activity.restoreIntent != null) ? 2131820876 : 2131820875;
            activity.secondaryDialog.showTitled(null, activity.getString(msgId),
                    activity.secondaryDialog.context.getString(2131821149),
                    activity.secondaryDialog.context.getString(2131821150));
            return;
        }

        AnalyticsTracker.logScreen("CommunicationError");
        activity.restoreIntent = new Intent(activity, RestoreNetworkStatePhoneActivity.class);
        activity.secondaryDialog.showTitled(null,
                activity.getString(2131820963),
                activity.getString(2131820786),
                activity.getString(R.string.ttl_common_ok));
    }

    /**
     * Callers pass -1, -1 before conversion starts, and currentIndex with pageCountFinal
     * afterwards.
     */
    public static String buildProgressMessage(IJScanningActivity activity, int index, int countFinal) {
        String message = activity.getString(R.string.msg_common_scaning_now);

        // The page line appears only when index is not negative and countFinal is positive; -1
        // gives the plain message. index is the zero-based page just written, so index
        // 2 of 5 shows 3 and 5.
        if (0 <= index && 0 < countFinal) {
            String progress = String.format(activity.getString(R.string.msg_common_page_scaning_now_2), index + 1, countFinal);
            message = message + "\n" + progress;
        }
        return message;
    }

    /**
     * Static wrapper used by the Start button, so the receiver dropped at the end of the last
     * round is back before the scan resumes.
     */
    public static void startReceiving(IJScanningActivity activity) {
        activity.registerScanReceiver();
    }

    /**
     * Same as sendHandlerMessage but callable from static code and worker threads; sends nothing
     * when the handler is null.
     */
    public static void postMessage(IJScanningActivity activity, int msg) {
        Handler handler = activity.scanHandler;
        if (handler != null) {
            handler.sendEmptyMessage(msg);
        }
    }

    /**
     * Begins one scan round. resetStatus false (service connection) clears pages and makes
     * ScanStarterThread start a new service scan; true (Start button) keeps the pages and makes it
     * resume. After onPause no round starts and MSG_SCAN_FINISHED reports the end instead. While a
     * starter thread is set, the call does nothing.
     */
    public static void startScan(IJScanningActivity activity, boolean resetStatus) {
        if (activity.paused) {
            activity.sendHandlerMessage(MSG_SCAN_FINISHED);
        } else if (activity.starterThread == null) {
            // Status returns to idle so that a repeat of the previous terminal status from the
            // service is not dropped by onScanStatus.
            activity.status = STATUS_IDLE;
            activity.subStatus = SUB_STATUS_NONE;
            activity.stopRequested = false;

            if (!resetStatus) {
                activity.scannedUris.clear();
                activity.resultUri = null;
                activity.pageCount = 0;
            }

            activity.starterThread = activity.new ScanStarterThread(!resetStatus);
            activity.starterThread.start();
            // The scanning screen appears at once, before the starter thread reaches the service.
            activity.sendHandlerMessage(MSG_SCANNING);
        }
    }

    /**
     * All finishing goes through here, because finish() delegates to it. Setting finishing makes
     * later calls no-ops and makes onResume skip its replay.
     */
    public void finishWithIntent(Intent intent) {
        if (finishing) {
            return;
        }
        finishing = true;

        // Marks the service's running job finished before leaving, through the ScanJob held in the
        // service's session.
        if (serviceBound) {
            final ScanSession scanTask = scanService.scanTask;
            if (scanTask != null && scanTask.task != null) {
                ((ScanJob) scanTask.task).finished = true;
            }
        }

        TextView progress = (TextView) findViewById(R.id.txt_scan_title);
        progress.setText(getString(R.string.msg_common_scaning_now));

        // Releases the exclusive flag now instead of waiting for onDestroy, which then finds
        // serviceStarted false.
        if (serviceStarted) {
            ExclusiveFlag.release();
            serviceStarted = false;
        }

        // The intent is started before super.finish, so the next screen opens as this one closes.
        if (intent != null) {
            startActivity(intent);
        }
        super.finish();
    }

    /**
     * Called when a scan reaches a terminal status and from the duplex JPEG rejection. Clearing
     * starterThread lets the next startScan create a new thread.
     */
    public final void unregisterScanReceiver() {
        if (receiverRegistered) {
            localBroadcastManager.unregisterReceiver(scanReceiver);
            receiverRegistered = false;
        }
        if (starterThread != null) {
            starterThread = null;
        }
    }

    /**
     * BT_INITIALIZE shows a disabled Cancel, BT_SCANNING enables it, BT_PREVIEW shows Start and
     * Stop, BT_STOP_ONLY shows only Stop for the page limit, and both DONE ids show only Done. An
     * unknown id changes nothing.
     */
    public final void updateButtons(int id) {
        switch (id) {
        case BT_INITIALIZE:
            startButton.setVisibility(View.GONE);
            startButton.setEnabled(false);
            stopButton.setVisibility(View.GONE);
            stopButton.setEnabled(false);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setEnabled(false);
            doneButton.setVisibility(View.GONE);
            doneButton.setEnabled(false);
            break;

        case BT_SCANNING:
            startButton.setVisibility(View.GONE);
            startButton.setEnabled(false);
            stopButton.setVisibility(View.GONE);
            stopButton.setEnabled(false);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setEnabled(true);
            doneButton.setVisibility(View.GONE);
            doneButton.setEnabled(false);
            break;

        case BT_PREVIEW:
            startButton.setVisibility(View.VISIBLE);
            startButton.setEnabled(true);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setEnabled(true);
            cancelButton.setVisibility(View.GONE);
            cancelButton.setEnabled(false);
            doneButton.setVisibility(View.GONE);
            doneButton.setEnabled(false);
            break;

        case BT_STOP_ONLY:
            startButton.setVisibility(View.GONE);
            startButton.setEnabled(false);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setEnabled(true);
            cancelButton.setVisibility(View.GONE);
            cancelButton.setEnabled(false);
            doneButton.setVisibility(View.GONE);
            doneButton.setEnabled(false);
            break;

        case BT_DONE_ONLY:
        case BT_DONE_ONLY2:
            startButton.setVisibility(View.GONE);
            startButton.setEnabled(false);
            stopButton.setVisibility(View.GONE);
            stopButton.setEnabled(false);
            cancelButton.setVisibility(View.GONE);
            cancelButton.setEnabled(false);
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setEnabled(true);
            break;
        }
    }

    /**
     * Acts once per activity. It stores the connected name on the printer, then passes the printer
     * to networkComponents: saveAndResetPaperSettingManualDialog in easy mode, prepareHandover
     * otherwise.
     */
    public final void onIpResolved() {
        if (apparatusNameUpdated) {
            return;
        }

        apparatusNameUpdated = true;
        printer.updateConnectedApparatusName(this);
        if (useEasyMode) {
            networkComponents.saveAndResetPaperSettingManualDialog(printer);
        } else {
            networkComponents.prepareHandover(printer);
        }
    }

    /**
     * Adds one page reported by the service. onResume replays the service's whole list, so a URI
     * already held is ignored.
     */
    public final void onPageScanned(Uri pageUri, boolean lastPage) {
        if (scannedUris.contains(pageUri)) {
            return;
        }

        scannedUris.add(pageUri);

        // The source is read from the service on each page; a null source throws
        // IllegalStateException.
        scanSource = scanService.getScanSource();
        if (scanSource == null) {
            throw new IllegalStateException();
        }

        // Duplex ADF with JPEG output is rejected. The scan is cancelled, the receiver dropped,
        // every page so far deleted (deletion errors ignored), and the error message posted.
        if (scanSource == FeedType.BOTH_ADF && printer.getScanFormat() == FORMAT_JPEG) {
            scanService.cancelScan();
            unregisterScanReceiver();

            while (scannedUris.size() > 0) {
                try {
                    ImageUtil.deleteUri(scannedUris.remove(0), getContentResolver());
                } catch (Exception ignored) {
                }
            }

            sendHandlerMessage(MSG_DUPLEX_JPEG_ERROR);
            return;
        }

        // Feeder pages that are not last advance the "scanning page N" text. Book pages and the
        // last page wait for the completion status instead.
        if (scanSource != FeedType.BOOK && !lastPage) {
            sendHandlerMessage(MSG_SCANNING);
        }
    }

    /**
     * Back is consumed on both key down and key up, so the screen is left only through its
     * buttons, dialogs and finish paths. A null event returns false.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if (ev == null) {
            return false;
        } else if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(ev);
        }
    }

    /**
     * Handles a status report from the broadcast or from onResume's replay. An exact repeat of the
     * stored pair returns at once, so a replayed terminal status does not act twice.
     */
    public final void onScanStatus(int scanStatus, int errorCode) {
        if (scanStatus == status && errorCode == subStatus) {
            return;
        }

        status = scanStatus;
        subStatus = errorCode;

        switch (scanStatus) {
        // Completion: records one counter each for colour, scan type, format and paper size, then
        // moves on. A value outside the listed cases gives a null key.
        case STATUS_COMPLETED: {
            final FeedType source = scanSource;
            final String printerName = SettingsStore.getPrinterDisplayName(printer);

            String colorKey;
            switch (printer.getScanColor()) {
                case 0:
                    colorKey = "ScanColor";
                    break;
                case 1:
                    colorKey = "ScanMono";
                    break;
                default:
                    colorKey = null;
                    break;
            }
            analytics.putTypedString(colorKey, printerName, 1);

            String typeKey;
            switch (printer.getScanType()) {
                case 0:
                    typeKey = "ScanDocument";
                    break;
                case 1:
                    typeKey = "ScanPhoto";
                    break;
                default:
                    typeKey = null;
                    break;
            }
            analytics.putTypedString(typeKey, printerName, 1);

            String formatKey;
            switch (printer.getScanFormat()) {
                case FORMAT_JPEG:
                    formatKey = "ScanJPEG";
                    break;
                case FORMAT_PDF:
                    formatKey = "ScanPDF";
                    break;
                default:
                    formatKey = null;
                    break;
            }
            analytics.putTypedString(formatKey, printerName, 1);

            String sizeKey;
            // Book scans take the paper size key from the book table, other sources from the ADF
            // table. For example, ADF size 1 records ScanSizeLetter and book size 9 records
            // ScanSizeA5.
            if (source == FeedType.BOOK) {
                switch (printer.getScanPaperSizeForBook()) {
                    case 0:
                        sizeKey = "ScanSizeCard";
                        break;
                    case 1:
                        sizeKey = "ScanSizeLLand";
                        break;
                    case 2:
                        sizeKey = "ScanSizeLPort";
                        break;
                    case 3:
                        sizeKey = "ScanSizeKGLand";
                        break;
                    case 4:
                        sizeKey = "ScanSizeKGPort";
                        break;
                    case 5:
                        sizeKey = "ScanSizeHLand";
                        break;
                    case 6:
                        sizeKey = "ScanSizeHPort";
                        break;
                    case 7:
                        sizeKey = "ScanSize2LLand";
                        break;
                    case 8:
                        sizeKey = "ScanSize2LPort";
                        break;
                    case 9:
                        sizeKey = "ScanSizeA5";
                        break;
                    case 10:
                        sizeKey = "ScanSizeB5";
                        break;
                    case 11:
                        sizeKey = "ScanSizeA4";
                        break;
                    case 12:
                        sizeKey = "ScanSizeLetter";
                        break;
                    default:
                        sizeKey = null;
                        break;
                }
            } else {
                switch (printer.getScanPaperSizeForAdf()) {
                    case 0:
                        sizeKey = "ScanSizeA4";
                        break;
                    case 1:
                        sizeKey = "ScanSizeLetter";
                        break;
                    default:
                        sizeKey = null;
                        break;
                }
            }
            analytics.putTypedString(sizeKey, printerName, 1);

            analytics.initStorage();

            // A book scan goes to the preview so the user can add pages. The exception is the
            // setup flow with JPEG and no multiple results allowed: only one file can go back
            // there, so conversion starts at once. Feeder scans always convert directly.
            if (scanSource == FeedType.BOOK) {
                if (inSetupFlow && printer.getScanFormat() == FORMAT_JPEG && !allowMultiple) {
                    sendHandlerMessage(MSG_CONVERT);
                } else {
                    sendHandlerMessage(MSG_SHOW_SCANNED);
                }
            } else {
                sendHandlerMessage(MSG_CONVERT);
            }
            // The round is over, so the receiver and the starterThread reference are dropped; the
            // Start button registers again.
            unregisterScanReceiver();
            break;
        }

        case STATUS_CANCELED:
            sendHandlerMessage(MSG_SCAN_FINISHED);
            unregisterScanReceiver();
            break;

        // Sub-status 104 and SUB_STATUS_CHECK_CONNECTION count as a stop, so MSG_SCAN_FINISHED can
        // keep the pages already scanned or open the connection prompt. Any other sub-status goes
        // to the error notice.
        case STATUS_ERROR:
            if (errorCode != 104 && errorCode != SUB_STATUS_CHECK_CONNECTION) {
                sendHandlerMessage(MSG_SCAN_ERROR);
            } else {
                stopRequested = true;
                sendHandlerMessage(MSG_SCAN_FINISHED);
            }
            unregisterScanReceiver();
            break;

        default:
            break;
        }
    }

    /**
     * Registers the three actions only when not already registered. Called from onResume and,
     * through startReceiving, by the Start button.
     */
    public final void registerScanReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action.scan_service.notify_status");
            filter.addAction("action.scan_service.notify_pages");
            filter.addAction("action.scan_service.notify_ip_resolved");
            localBroadcastManager.registerReceiver(scanReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    public void finish() {
        finishWithIntent(null);
    }

    public final void sendHandlerMessage(int what) {
        Handler handler = scanHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Sets the window surface format to RGBA_8888 once the window exists.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Both dialogs are refreshed to match the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        progressDialog.refresh();
        secondaryDialog.refresh();
    }

    /**
     * Sets up the screen and bottom buttons first. It then stops early with a dialog when the
     * storage folders cannot be prepared or no suitable printer is found, so the dialogs'
     * listeners, the service and the exclusive flag are set up only past those checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorReported = false;

        setContentView(R.layout.activity_ijscanning);
        eventBus = new RepositoryComponent(getApplication()).createCampaignNotifier();

        /* set Toolbar */
        Toolbar toolBar = (Toolbar) this.findViewById(R.id.toolbar);
        toolBar.setTitle(R.string.ServiceFunctionCellTitle);
        this.setSupportActionBar(toolBar);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        analytics = SettingsStore.getInstance();

        useEasyMode = easyModeEnabled;

        getMiscParams(getIntent());
        // Only a setup-flow caller's multiple-selection and openable requests are read, once,
        // here.
        if (inSetupFlow) {
            getIntent();
            allowMultiple = getIntent().getBooleanExtra(
                    Intent.EXTRA_ALLOW_MULTIPLE, false);
            openable = getIntent().hasCategory(Intent.CATEGORY_OPENABLE);
        }

        startButton = (TextView) findViewById(R.id.txt_start);
        stopButton = (TextView) findViewById(R.id.txt_stop);
        cancelButton = (TextView) findViewById(R.id.txt_cancel);
        doneButton = (TextView) findViewById(R.id.txt_done);
        updateButtons(BT_INITIALIZE);

        // On a storage failure onCreate stops here, before the printer, dialogs and service are
        // set up; the dialog's OK button finishes the activity.
        if (!ImageUtil.ensureStorageDirs(this)) {
            showDialog(DLG_STORAGE_ERROR);
            return;
        }

        PrinterRegistry registry = new PrinterRegistry(this);
        printer = registry.getPrinter(useEasyMode);
        // A null printer, or one failing supports(3), shows the general error dialog, which
        // finishes the activity on dismiss.
        if (printer == null || !printer.supports(3)) {
            showDialog(DLG_ERROR);
            return;
        }

        String modelName = SettingsStore.getPrinterDisplayName(printer);
        // ExtScanTimes counts scans requested by another app.
        if (inSetupFlow) {
            analytics.putTypedString("ExtScanTimes", modelName, 1);
        }
        analytics.initStorage();

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-registers the receiver dropped when the last round ended, then resumes with
                // the pages kept.
                IJScanningActivity.startReceiving(IJScanningActivity.this);
                IJScanningActivity.startScan(IJScanningActivity.this, true);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop converts the pages collected so far.
                sendHandlerMessage(MSG_CONVERT);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps do nothing. The wait spinner stays until the
                // service reports the cancel and MSG_SCAN_FINISHED replaces it.
                cancelButton.setEnabled(false);
                postMessage(IJScanningActivity.this, MSG_SHOW_WAIT);
                stopRequested = true;
                if (serviceBound) {
                    scanService.cancelScan();
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the cancelled notice is up, Done returns to the page preview; otherwise it
                // converts.
                if (messageShown) {
                    postMessage(IJScanningActivity.this, MSG_SHOW_SCANNED);
                    messageShown = false;
                    return;
                }
                sendHandlerMessage(MSG_CONVERT);
            }
        });

        progressDialog = new RestoreNetworkStateFragment(this);
        // Before conversion, OK on the info dialog converts the pages. MSG_CONVERT later swaps
        // this listener for one that finishes the activity.
        progressDialog.infoDialog.setOnDismissListener(new DismissForwarder(progressDialog,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (progressDialog.resultCode == DIALOG_RESULT_OK) {
                            sendHandlerMessage(MSG_CONVERT);
                        }
                    }
                }));

        // Cancelling the progress bar stops a running conversion: the wait spinner shows and
        // cancelled is set. createPdf checks the flag before each page, and the thread reports
        // back with MSG_CONVERTED in either case.
        progressDialog.barDismissListener = new SecondDismissForwarder(progressDialog,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (progressDialog.resultCode == DIALOG_RESULT_CANCEL) {
                            Thread thread = scanThread;
                            // Only a thread that is still alive is flagged; a TERMINATED one has
                            // already posted its result.
                            if (thread != null && Thread.State.TERMINATED != thread.getState()) {
                                postMessage(IJScanningActivity.this, MSG_SHOW_WAIT);
                                scanThread.cancelled = true;
                            }
                        }
                    }
                });

        // OK on a connection-check notice. If there are pages and the source is neither ADF nor
        // BOTH_ADF, the user stays on the preview. Otherwise one ScanError is recorded and
        // MSG_CONVERT converts the feeder pages or, with none, finishes.
        secondaryDialog = new RestoreNetworkStateFragment(this);
        secondaryDialog.infoDialog.setOnDismissListener(new DismissForwarder(secondaryDialog,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (secondaryDialog.resultCode == DIALOG_RESULT_OK) {
                            if (scannedUris.size() != 0
                                    && scanSource != FeedType.ADF
                                    && scanSource != FeedType.BOTH_ADF) {
                                return;
                            }
                            if (!errorReported) {
                                analytics.putTypedString("ScanError",
                                        SettingsStore.getPrinterDisplayName(printer), 1);
                                analytics.initStorage();
                                errorReported = true;
                            }
                            sendHandlerMessage(MSG_CONVERT);
                        }
                    }
                }));

        secondaryDialog.titleMessageDialog.setOnDismissListener(new SecondDismissForwarder(secondaryDialog,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // OK with a restore screen: a RestoreNetworkStatePhoneActivity target is
                        // also logged as NWRestoreStart, the screen opens with no transition
                        // animation, and the same keep-or-convert rule follows.
                        if (restoreIntent != null && secondaryDialog.resultCode == DIALOG_RESULT_OK) {
                            if (RestoreNetworkStatePhoneActivity.class.getName().equals(
                                    restoreIntent.getComponent().getClassName())) {
                                AnalyticsTracker.logScreen("NWRestoreStart");
                            }

                            startActivity(restoreIntent);
                            overridePendingTransition(0, 0);

                            if (scannedUris.size() != 0
                                    && scanSource != FeedType.ADF
                                    && scanSource != FeedType.BOTH_ADF) {
                                return;
                            }

                            if (!errorReported) {
                                analytics.putTypedString("ScanError",
                                        SettingsStore.getPrinterDisplayName(printer), 1);
                                analytics.initStorage();
                                errorReported = true;
                            }
                            sendHandlerMessage(MSG_CONVERT);
                            return;
                        }
                        // Cancel applies the same keep-or-convert rule without opening any screen.
                        if (secondaryDialog.resultCode == DIALOG_RESULT_CANCEL) {
                            if (scannedUris.size() != 0
                                    && scanSource != FeedType.ADF
                                    && scanSource != FeedType.BOTH_ADF) {
                                return;
                            }

                            if (!errorReported) {
                                analytics.putTypedString("ScanError",
                                        SettingsStore.getPrinterDisplayName(printer), 1);
                                analytics.initStorage();
                                errorReported = true;
                            }
                            sendHandlerMessage(MSG_CONVERT);
                        }
                    }
                }));

        // ExclusiveFlag lets only one holder run a scan at a time. The service is both started and
        // bound, so it outlives the binding until onDestroy stops it; bindRequested records that
        // unbindService is owed.
        if (ExclusiveFlag.tryAcquire()) {
            serviceStarted = true;

            Intent serviceIntent = new Intent(this, ScanService.class);
            startService(serviceIntent);
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
            bindRequested = true;
        } else {
            // Another holder has the flag: the exclusion dialog finishes the activity on OK, and
            // one ScanError is recorded.
            showDialog(DLG_EXCLUSION_ERROR);
            if (!errorReported) {
                analytics.putTypedString("ScanError", SettingsStore.getPrinterDisplayName(printer), 1);
                analytics.initStorage();
                errorReported = true;
            }
        }

        // Default result for a calling app; only the setup-flow success paths replace it with
        // RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    /**
     * Builds the dialogs requested through showDialog. Each one finishes the activity through its
     * OK button or on dismissal; other ids fall back to the superclass dialog.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        final Dialog dialog = super.onCreateDialog(id);
        switch (id) {
        case DLG_STORAGE_ERROR:
            return new AlertDialogBuilder(this)
                    .setTitle(2131820979)
                    .setMessage(2131820981)
                    .setPositiveButton(R.string.ttl_common_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create();
        case DLG_ERROR:
            Dialog dialogError = PrinterHelper.createMessageDialog(this,
                    this.getString(2131820882),
                    this.getString(2131820867));
            dialogError.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return dialogError;
        case DLG_ONLY_ONE_FILE:
            Dialog dialogOneFile = PrinterHelper.createSimpleDialog(this,
                    this.getString(2131820703));
            dialogOneFile.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return dialogOneFile;
        case DLG_EXCLUSION_ERROR:
            AlertDialog.Builder exclusionBuilder = new AlertDialogBuilder(this).setMessage(2131820866);
            return exclusionBuilder.setPositiveButton(R.string.ttl_common_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
        default:
            break;
        }
        return dialog;
    }

    /**
     * This screen has no options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Teardown: stops and unbinds the service, flags a running conversion to stop, releases the
     * network request that ScanStarterThread acquired under the same tag, and gives back the
     * exclusive flag if finishWithIntent did not.
     */
    @Override
    public void onDestroy() {
        if (serviceBound) {
            scanService.stopSelf();
        }
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
        }

        if (scanThread != null) {
            scanThread.cancelled = true;
        }

        if (printer != null) {
            if (printer.getConnectionType() == CONNECTION_TYPE_WIFI_DIRECT) {
                NetworkBinder.releaseDefault("scan_via_wifi_direct");
            } else {
                NetworkBinder.releaseWifi("scan_via_wifi");
            }
        }

        if (serviceStarted) {
            ExclusiveFlag.release();
            serviceStarted = false;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen drops the receiver and resets both dialogs; onResume re-registers,
        // replays the service's state and redisplays them.
        if (receiverRegistered) {
            localBroadcastManager.unregisterReceiver(scanReceiver);
            receiverRegistered = false;
        }

        if (progressDialog != null) {
            progressDialog.reset();
        }

        if (secondaryDialog != null) {
            secondaryDialog.reset();
        }

        try {
            // The stop logic below runs only when a network is connected, no activity was started
            // from here, and the activity is not already finishing.
            if (!ConnectionTypeHelper.isConnected(this) || startedActivity || isFinishing()) {
                return;
            }
            ImageUtil.showToastOnMainThread(this, getString(2131821084));

            if (!errorReported) {
                analytics.putTypedString("ScanCancel", SettingsStore.getPrinterDisplayName(printer), 1);
                analytics.initStorage();
                errorReported = true;
            }
            // Marks the stop as a pause. With a start in flight, the service scan is cancelled and
            // its outcome is picked up by onResume's replay; with none, the activity finishes now.
            // Exceptions in this block are swallowed.
            stopRequested = true;
            paused = true;

            if (starterThread != null) {
                if (serviceBound) {
                    scanService.cancelScan();
                }
                return;
            }
            finishWithIntent(null);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing is replayed once finishing has begun.
        if (finishing) {
            return;
        }

        registerScanReceiver();

        if (serviceBound) {
            final ScanService service = scanService;
            final List<Uri> uris = service.scannedUris;
            final boolean completed = service.status == STATUS_COMPLETED;

            // Replays every page the service holds, flagging as last only the final page of a
            // completed scan. For example, three pages with status completed give lastPage false,
            // false, true. onPageScanned ignores pages already held.
            for (int i = 0; i < uris.size(); i++) {
                final boolean isLastPage = completed && i == uris.size() - 1;
                final Uri uri = uris.get(i);
                onPageScanned(uri, isLastPage);
            }

            // The status is replayed after the pages so completion sees the full list;
            // onScanStatus ignores it if unchanged.
            onScanStatus(scanService.status, scanService.errorCode);

            if (scanService.ipResolved) {
                onIpResolved();
            }
        }

        if (progressDialog != null) {
            progressDialog.redisplay();
        }

        if (secondaryDialog != null) {
            secondaryDialog.redisplay();
        }
    }

    /**
     * Outcome of handing results to a setup-flow caller; it selects finishing, the one-file dialog
     * or the error dialog.
     */
    public enum ResultCode {
        OK, ERROR, WARNING_RETURN_ONLY_ONE_FILE
    }

    /*========================================================
      < class: ScanThread                                >
    ========================================================*/
    public static class ScanThread extends Thread {
        /**
         * Page count at construction, used as the denominator of the progress text.
         */
        public final int pageCountFinal;
        public Activity activity;
        public ContentResolver contentResolver;
        /**
         * Own copy of the page list. convertFiles replaces each entry with the page's final or
         * work-file URI, and the handler reads it after MSG_CONVERTED.
         */
        public ArrayList<Uri> uris;
        /**
         * The temporary PDF after createPdf, then its final location after convertFiles; stays
         * null for JPEG.
         */
        public Uri outputUri;
        /**
         * Zero-based index of the last PDF page written; -1 before the first.
         */
        public int currentIndex = -1;
        /**
         * Set from the main thread (progress cancel, onDestroy) and checked by createPdf before
         * each page.
         */
        public boolean cancelled;
        /**
         * Set only by deleteTempFiles, so when MSG_CONVERTED arrives it tells failure or cancel
         * apart from success.
         */
        public boolean finished;
        /**
         * Final files created by convertFiles, handed to DeleteFileService if the conversion later
         * fails.
         */
        public ArrayList<Uri> tempUris = new ArrayList<>();
        public PrintSettings scanSettings;
        public Handler handler;
        public int outputFormat;
        public FeedType scanSource;

        /**
         * Rejects a null activity, settings or handler and an empty page list; outputSource may be
         * null.
         */
        public ScanThread(Activity activity, List<Uri> uris, PrintSettings scanSettings,
                Handler handler, int outputFormat, FeedType outputSource) {
            if (activity == null || uris == null || uris.size() == 0
                    || scanSettings == null || handler == null) {
                throw new IllegalArgumentException("there is invalid argument(s)");
            }

            this.activity = activity;
            this.contentResolver = activity.getContentResolver();
            this.uris = new ArrayList<Uri>(uris);
            this.pageCountFinal = uris.size();
            this.scanSettings = scanSettings;
            this.handler = handler;
            this.outputFormat = outputFormat;
            this.scanSource = outputSource;
        }

        /**
         * For PDF output the pages are first assembled into a temporary PDF, then convertFiles
         * moves the pages and the output into place; JPEG skips the first step. Each failure, and
         * any exception, runs deleteTempFiles, which posts MSG_CONVERTED with finished set;
         * success posts it with finished false.
         */
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            try {
                if (outputFormat == FORMAT_PDF && !createPdf()) {
                    deleteTempFiles();
                    return;
                }

                // Cleared so that only files created by convertFiles are listed for deletion.
                tempUris.clear();
                String mimeType = (outputFormat == FORMAT_PDF) ? "application/pdf" : "image/jpeg";

                if (!convertFiles(mimeType)) {
                    deleteTempFiles();
                    return;
                }

                if (handler == null) {
                    return;
                }
                handler.sendEmptyMessage(MSG_CONVERTED);
            } catch (Exception e) {
                e.toString();
                deleteTempFiles();
            }
        }

        /**
         * Writes every page into a new temporary PDF and reports progress after each. On a setup
         * failure, a page failure or cancellation it calls writer.finish(false) and returns false.
         */
        public final boolean createPdf() {
            boolean isOk = true;

            final PdfWriter writer = new PdfWriter();

            final FeedType source = scanSource;
            final app.lib.common.mobile.core.feature.printer.scan.settings.PrintSettings parameters = new app.lib.common.mobile.core.feature.printer.scan.settings.PrintSettings(scanSettings, 0);
            try {

               writer.dpi = parameters.getDpi();
               writer.imageWidth = parameters.getPixelSize(source, Coordinate.X);
               writer.imageHeight = parameters.getPixelSize(source, Coordinate.Y);
               writer.rotated = false;

               // For duplex scans flipped on the long edge, rotated makes writePage alternate its
               // orientation argument by page parity: pages 0, 1, 2 get 0, 1, 0. Otherwise every
               // page gets 0.
               if (source == FeedType.BOTH_ADF) {
                   // prepare for duplex scan
                   final int duplexMode = parameters.duplexToValue(parameters.getDuplexMode());

                   final int flipLongValue = parameters
                           .duplexToValue(DuplexMode.ENABLE_LONG);

                   if (duplexMode == flipLongValue) {
                       writer.rotated = true;
                   }
               }

               //init
               writer.objectCount = 3;
               writer.pageCount = 0;
               writer.offsets = new long[4];
               writer.pages.clear();
               writer.tempUris.clear();

                // The name has one-second resolution. createNewFile returns false when the file
                // already exists, and the IOException turns that into a failure.
                final File tempFile = new File(AppPaths.tempDir + "/" + "__Pdf-"
                        + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date()));
                writer.tempFile = tempFile;
                writer.imageUri = Uri.fromFile(tempFile);
                if (!writer.tempFile.createNewFile()) {
                    throw new IOException();
                }
                writer.output = new RandomAccessFile(writer.tempFile, "rw");
                writer.output.writeBytes("%PDF-1.3\n");
            } catch (Exception e) {
                isOk = false;
            }

            if (!isOk) {
                writer.finish(false);
            }

            if (!isOk) {
                return false;
            }

            // cancelled is checked before each page, so a cancel takes effect between pages.
            final int countOfUris = uris.size();
            for (int i = 0; i < countOfUris; i++) {
                if (cancelled) {
                    writer.finish(false);
                    return false;
                }

                final ContentResolver resolver = contentResolver;
                final Uri uri = uris.get(i);
                try {
                    final int pageIndex = writer.pages.size();
                    final PdfWriter.PdfPage page = new PdfWriter.PdfPage();
                    if (writer.rotated) {
                        writer.writePage(writer.output, page, pageIndex % 2);
                    } else {
                        writer.writePage(writer.output, page, 0);
                    }
                    writer.copyImage(resolver, writer.output, page, uri);
                    writer.endImage(writer.output, page);
                    writer.pages.add(page);
                    writer.tempUris.add(uri);
                } catch (IOException | ScanException e) {
                    isOk = false;
                }

                if (!isOk) {
                    writer.finish(false);
                    return false;
                }

                // Progress is reported only after the page is complete, so currentIndex never
                // points at a half-written page.
                currentIndex = i;
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_CONVERT_PROGRESS);
                }
            }

            // outputUri is set only when the writer finishes successfully.
            isOk = writer.finish(true);
            if (isOk) {
                outputUri = writer.imageUri;
            }
            return isOk;
        }

        /**
         * Failure cleanup: any created files go to DeleteFileService together with the package
         * name, then finished is set and MSG_CONVERTED posted so the handler shows the outcome.
         */
        public final void deleteTempFiles() {
            Intent intent;
            if (tempUris.size() == 0) {
                intent = new Intent(activity, DeleteFileService.class);
            } else {
                intent = new Intent(activity, DeleteFileService.class);
                intent.putParcelableArrayListExtra(
                        "params.PARAMS_URI_LIST", this.tempUris);
            }

            intent.putExtra("params.PACKAGE_NAME", AppConfig.getPackageName());
            activity.startService(intent);

            finished = true;

            if (handler != null) {
                handler.sendEmptyMessage(MSG_CONVERTED);
            }
        }

        /**
         * Moves the results into their final places, named by a millisecond timestamp. Returns
         * false on the first failed rename, media insert or copy; exceptions from other steps
         * reach run().
         */
        public final boolean convertFiles(String mimeType) {
            final Calendar cal = Calendar.getInstance();
            final DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
            final String dateStr = df.format(cal.getTime());

            // PDF case: each page is renamed to a work file in tempDir (index 0 becomes
            // <stamp>_0.wrk), and only the PDF itself moves to the output location.
            if (mimeType.equals("application/pdf")) {
                // rename temporary files
                for (int i = 0; i < uris.size(); i++) {
                    final Uri newUri = Uri.fromFile(new File(AppPaths.tempDir + "/"
                            + String.format("%s_%d", dateStr, i) + ".wrk"));
                    final boolean isOk;
                    try {
                        isOk = ImageUtil.renameFile(uris.get(i), newUri);
                    } catch (Exception e) {
                        return false;
                    }

                    if (!isOk) {
                        return false;
                    }
                    uris.set(i, newUri);
                }

                // API 28 and lower rename the PDF into pdfDir as <stamp>.pdf. Later versions copy
                // it into the folder tree whose URI is stored in the directory_for_scan
                // preferences.
                if (Build.VERSION.SDK_INT <= 28) {
                    Uri newUri = Uri.fromFile(new File(AppPaths.pdfDir + "/" + String.format("%s.pdf", dateStr)));
                    final boolean isOk;
                    try {
                        isOk = ImageUtil.renameFile(outputUri, newUri);
                    } catch (Exception e) {
                        return false;
                    }

                    if (!isOk) {
                        return false;
                    }

                    outputUri = newUri;
                    tempUris.add(newUri);
                } else {
                    final String outputFileName = String.format("%s.pdf", dateStr);
                    final SharedPreferences sharePreferences = activity.getSharedPreferences("directory_for_scan", Context.MODE_PRIVATE);
                    final Uri treeUri = Uri.parse(sharePreferences.getString("directory_for_scan.uri", null));
                    final DocumentFile targetFile = DocumentFile.fromSingleUri(activity, outputUri);
                    final DocumentFile result = DocumentFile.fromTreeUri(activity, treeUri).createFile("application/pdf", outputFileName);

                    if (!copyDocument(targetFile, result)) {
                        return false;
                    }

                    outputUri = result.getUri();
                    tempUris.add(result.getUri());
                }
            } else if (mimeType.equals("image/jpeg")) {
                for (int i = 0; i < uris.size(); i++) {

                    if (Build.VERSION.SDK_INT <= 28) {
                        // Page names are one-based and zero-padded, so index 0 becomes
                        // <stamp>_001.jpg. Any media record for the path is removed first, then
                        // the file is renamed and a new record inserted; Uri.EMPTY from the insert
                        // counts as failure.
                        final String fileName = String.format("%s_%03d.jpg", dateStr, i + 1);
                        final String path = AppPaths.imageDir + "/" + fileName;
                        Uri newUri = Uri.fromFile(new File(path));
                        ImageUtil.deleteMediaByPath(contentResolver, path);
                        final boolean isOk;

                        try {
                            isOk = ImageUtil.renameFile(uris.get(i), newUri);
                        } catch (Exception e) {
                            return false;
                        }

                        if (!isOk) {
                            return false;
                        }
                        try {
                            newUri = ImageUtil.insertMediaRecord(contentResolver, AppPaths.imageDir, fileName);
                        } catch (IllegalAccessException e) {
                            return false;
                        }

                        if (newUri == Uri.EMPTY) {
                            return false;
                        }
                        tempUris.add(newUri);
                        uris.set(i, newUri);
                    } else {
                        // Later versions copy each page into the chosen folder tree under the same
                        // name pattern, and the copy's URI replaces the page URI.
                        String outputFileName = String.format("%s_%03d.jpg", dateStr, i + 1);
                        SharedPreferences sharePreferences = activity.getSharedPreferences("directory_for_scan", Context.MODE_PRIVATE);
                        Uri treeUri = Uri.parse(sharePreferences.getString("directory_for_scan.uri", null));
                        DocumentFile targetFile = DocumentFile.fromSingleUri(activity, uris.get(i));
                        DocumentFile result = DocumentFile.fromTreeUri(activity, treeUri).createFile("image/jpeg", outputFileName);

                        if (!copyDocument(targetFile, result)) {
                            return false;
                        }

                        tempUris.add(result.getUri());
                        uris.set(i, result.getUri());
                    }
                }
            }

            return true;
        }

        /**
         * Copies src to dst through the content resolver in 1024-byte chunks. Any exception
         * returns false; both streams are closed in finally, with close errors ignored.
         */
        public final boolean copyDocument(DocumentFile src, DocumentFile dst) {
            InputStream in = null;
            OutputStream out = null;

            try {
                in = contentResolver.openInputStream(src.getUri());
                out = contentResolver.openOutputStream(dst.getUri());
                final byte[] buf = new byte[1024];
                int bytesRead;
                while (-1 != (bytesRead = in.read(buf))) {
                    out.write(buf, 0, bytesRead);
                }
                return true;

            } catch (Exception e) {
                return false;
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }

                if (null != out) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /*========================================================
      < class: ScanStarterThread                              >
    ========================================================*/
    public class ScanStarterThread extends Thread {
        /**
         * true makes run start a new service scan. false makes it set the session's paused flag to
         * whether the source is a book, then resume.
         */
        public boolean waitForConnection;

        public ScanStarterThread(boolean waitForConnection) {
            this.waitForConnection = waitForConnection;
        }

        /**
         * Waits up to 10 × 200 ms (about two seconds) for the binding and posts MSG_SERVICE_ERROR
         * if it is still missing or no printer is set. It then acquires the network request
         * matching the connection type, which onDestroy releases under the same tag; an interrupt
         * ends the thread silently.
         */
        @Override
        public void run() {
            synchronized (this) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // wait to bind service
                for (int i = 0; i < 10 && !serviceBound; i++) {
                    ImageUtil.sleepMillis(200);
                }

                if (!serviceBound || printer == null) {
                    postMessage(IJScanningActivity.this, MSG_SERVICE_ERROR);
                    return;
                }

                try {
                    if (printer.getConnectionType() == CONNECTION_TYPE_WIFI_DIRECT) {
                        NetworkBinder.acquireDefault("scan_via_wifi_direct");
                    } else {
                        NetworkBinder.acquireWifi("scan_via_wifi");
                    }
                } catch (InterruptedException ignored) {
                    return;
                }

                // The new scan is capped at the remaining page budget, 100 minus the pages held,
                // so a fresh scan asks for 100. A non-zero result returns without resuming.
                if (waitForConnection) {
                    int result = scanService.startScan(printer, printer.getScanSettings(),
                            100 - scannedUris.size(), false, false);
                    if (result != 0) {
                        return;
                    }
                } else {
                    FeedType type = scanService.getScanSource();
                    boolean isBook = (type != null) && (type == FeedType.BOOK);

                    ScanSession task = scanService.scanTask;
                    if (task != null) {
                        task.paused = isBook;
                    }
                }
                scanService.resumeScan();
            }
        }
    }

    /**
     * Button-set ids for updateButtons.
     */
    private static final int BT_INITIALIZE = 0;
    private static final int BT_SCANNING = 1;
    private static final int BT_PREVIEW = 2;
    private static final int BT_STOP_ONLY = 3;
    private static final int BT_DONE_ONLY = 4;
    private static final int BT_DONE_ONLY2 = 5;

    /**
     * Message ids for scanHandler, posted from the buttons, the dialog listeners, the receiver
     * callbacks and both worker threads.
     */
    private static final int MSG_SHOW_SCANNED = 1;
    private static final int MSG_CONVERT = 2;
    private static final int MSG_SHOW_WAIT = 3;
    private static final int MSG_SCAN_ERROR = 5;
    private static final int MSG_SCANNING = 6;
    private static final int MSG_CONVERTED = 7;
    private static final int MSG_CONVERT_PROGRESS = 9;
    private static final int MSG_SCAN_FINISHED = 12;
    private static final int MSG_SERVICE_ERROR = 13;
    private static final int MSG_DUPLEX_JPEG_ERROR = 14;

    /**
     * Dialog ids for showDialog and onCreateDialog.
     */
    private static final int DLG_STORAGE_ERROR = 0;
    private static final int DLG_ERROR = 1;
    private static final int DLG_ONLY_ONE_FILE = 2;
    private static final int DLG_EXCLUSION_ERROR = 3;

    // scan status reported by ScanService
    private static final int STATUS_IDLE = 1;
    private static final int STATUS_COMPLETED = 3;
    private static final int STATUS_CANCELED = 5;
    private static final int STATUS_ERROR = 7;

    private static final int SUB_STATUS_NONE = 0;
    /**
     * Error sub-status that leads to the connection prompt instead of the plain error notice.
     */
    private static final int SUB_STATUS_CHECK_CONNECTION = 6;

    /**
     * Values of printer.getScanFormat() and ScanThread.outputFormat.
     */
    private static final int FORMAT_JPEG = 0;
    private static final int FORMAT_PDF = 1;

    /**
     * getConnectionType() value that selects the default-network binding instead of the Wi-Fi one.
     */
    private static final int CONNECTION_TYPE_WIFI_DIRECT = 2;

    /**
     * Compared against RestoreNetworkStateFragment.resultCode in the dismiss listeners.
     */
    private static final int DIALOG_RESULT_OK = 3;
    private static final int DIALOG_RESULT_CANCEL = 8;
}
