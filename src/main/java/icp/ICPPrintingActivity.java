/*
 * Runs one print job: onCreate checks that every selected image can be opened, records usage
 * counters, then starts and binds the print service. When the service connects, the connection
 * callback takes the exclusive flag, builds the print list (the sources repeated once per copy),
 * starts a PrintWorker thread and builds the views. The worker submits the job, polls the service
 * for status and sends progress arrays through PrintHandler to updateProgress on the main thread.
 * It then posts one final code, which handleStatus turns into usage logging and a dialog.
 * PrintHandler holds that code while the activity is paused, and onResume replays it.
 */
package icp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.printer.model.EventNames;
import app.printer.model.PrinterRegistration;
import app.di2.RepositoryComponent;
import app.print.context.PrinterHelper;
import app.printer.network.NetworkBinder;
import app.menu.ParcelableItem;
import app.campaign.CampaignNotifier;
import app.notice.AnalyticsTracker;
import app.notice.ExclusiveFlag;
import app.notice.SettingsStore;
import app.print.image.ImageUtil;
import app.device.printer.PrinterManager;
import app.device.util.Deadline;
import app.gallery.bitmap.AsyncBitmapLoader;
import app.gallery.bitmap.ExifWriter;
import app.gallery.bitmap.ImageItem;
import app.printer.dialog.AlertDialogBuilder;
import printer.device.DeviceInfo;
import printer.BackgroundTask;
import printer.FinishActivityTask;
import printer.PrintJobData;
import printer.IPrintService;
import printer.PrinterSettings;
import printer.PrinterStatus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ProgressIndicator;

/**
 * The fields are public and shared across threads: PrintWorker reads and writes connecting,
 * m_bCancelByPrinter and m_bOverIP directly, and reads the lists, mode and copy count set up on
 * the main thread.
 */
public class ICPPrintingActivity extends ToolbarActivity {
    /**
     * Filled in onCreate with each item URI in reverse item order, and only after that URI was
     * opened. If its size differs from the item count, dialog 11 is shown instead of printing.
     */
    public final ArrayList<Uri> m_oSrcUriList = new ArrayList<Uri>();
    /**
     * Rebuilt on each service connection as the source list repeated m_iPrintCount times; its size
     * is the page total used for progress. For example, 3 images and 2 copies give 6 entries.
     */
    public final ArrayList<Uri> m_oPrintList = new ArrayList<Uri>();
    /**
     * The source list reversed back into item order. Thumbnail indexes for the async loader are
     * positions in this list.
     */
    public final ArrayList<Uri> m_oViewList = new ArrayList<Uri>();
    public SettingsStore m_oUsageStats = null;
    /**
     * Ensures that at most one error or cancel counter is written per activity, whichever terminal
     * status arrives first.
     */
    public boolean m_bErrorLogged;
    /**
     * Set by updateProgress for statuses 8, 10, 13 and 14, and cleared for status 3 and on service
     * connect. handleStatus uses it to choose the counter key for codes 2 and 6.
     */
    public boolean m_bCancel = false;
    /**
     * Copied from the first cancel flag on every successful poll. It picks the title, message and
     * result code of the completion dialog.
     */
    public boolean m_bCancelByPrinter = false;
    public boolean m_bOverIP = false;
    public PrinterManager mPrinterManager;
    /**
     * Used only to post the finishing task for codes 2 and 6.
     */
    public Handler m_oHandler = new Handler();
    public Intent m_oServiceIntent = null;
    public IPrintService m_oPrintService = null;
    public PrinterSettings m_oPrinterNet;
    public AsyncBitmapLoader m_oAsyncLoader;
    public Handler m_oThumbnailHandler;
    /**
     * Mode 0 means photo behaviour: preview shown, image border and image copies. Any other value
     * uses the document settings and hides the preview.
     */
    public int m_iPrintMode;
    /**
     * Number of copies, taken from the printer settings in onCreate. Both the connection callback
     * and the worker multiply the URI list by it.
     */
    public int m_iPrintCount = 1;
    /**
     * Counts pages: it goes up when the reported page index advances to 1 or more, and once more
     * on completion. Every finishing path returns it as "parms.PRINT_SUCCESS_NUM".
     */
    public int m_iLogCount = 0;
    public CampaignNotifier mCampaignRepository;
    public TextView m_oText = null;
    public TextView m_oProgress = null;
    public TextView m_oError = null;
    public ImageView m_oImageView = null;
    public View m_oPreviewLayout;
    public ImageView m_oErrorView = null;
    public ProgressBar m_oLoading = null;
    public ProgressIndicator m_oProgressBar = null;
    public TextView m_oButtonDone = null;
    public TextView m_oButtonCancel = null;
    public FrameLayout m_oPreviewFrame = null;
    public List<ImageItem> mImageItemList;
    public String jobName;
    /**
     * Starts at -1 so the first status always counts as a change. setupViews resets it to -1 so
     * fresh views get their texts again.
     */
    public int m_iLastStatus = -1;
    /**
     * Progress on a 0..10000 scale, matching the bar maximum set in setupViews.
     */
    public int m_iProgress = 0;
    /**
     * Stays -1 until the first status array arrives; refreshPreview does nothing while it is
     * negative.
     */
    public int m_iCurrentPos = -1;
    public int m_iTotalCount = -1;
    /**
     * Last status array from the service: index 0 is the status, 1 the current page, 3 the
     * percent. updateProgress never reads index 2.
     */
    public int[] statusInfo = null;
    public int m_iLastProgress = 0;
    /**
     * Static, so it is shared by all instances. The cancel button sets it, the worker reads it
     * before submitting and on each poll, and the service connection clears it.
     */
    public static boolean userCancelled = false;
    public PrintHandler mHandler;
    public ContentResolver contentResolver;

    /**
     * Handles a final code in two passes. The first pass writes an error or cancel counter at most
     * once, guarded by m_bErrorLogged. The second pass acts on the code: 2 and 6 set a cancelled
     * result and post a finish; 3 completes the bar, logs usage and a campaign event, then shows
     * dialog 4; 4, 5 and 7 show dialogs 8, 7 and 11. Any other code does nothing.
     */
    public static void handleStatus(ICPPrintingActivity activity, int iStatus) {
        String mName = SettingsStore.getPrinterDisplayName(activity.m_oPrinterNet);
        String typedString;
        switch (iStatus) {
            case 2:
            case 6:
                if (activity.m_bErrorLogged == false) {
                    // With m_bCancel true the key is "PrintError"; otherwise it is "PrintCancel".
                    if (activity.m_bCancel) {
                        typedString = "PrintError";
                    } else {
                        typedString = "PrintCancel";
                    }
                    SettingsStore usageStats = activity.m_oUsageStats;
                    usageStats.putTypedString(typedString, mName, 1);
                    // Every counter write in this file is followed by initStorage on the same
                    // store.
                    usageStats.initStorage();
                    activity.m_bErrorLogged = true;
                }
                break;
            case 4:
            case 5:
            case 7:
                typedString = "PrintError";

                if (activity.m_bErrorLogged == false) {
                    SettingsStore usageStats = activity.m_oUsageStats;
                    usageStats.putTypedString(typedString, mName, 1);
                    usageStats.initStorage();
                    activity.m_bErrorLogged = true;
                }
                break;
        }

        switch (iStatus) {
            case 2:
            case 6:
                Intent intent = new Intent();
                activity.setResult(RESULT_CANCELED, intent);
                intent.putExtra("parms.PRINT_SUCCESS_NUM", activity.m_iLogCount);
                // Finishing is posted to m_oHandler instead of being called inside the message
                // handling.
                activity.m_oHandler.post(new FinishActivityTask(activity));
                break;
            case 3:
                ProgressIndicator progressBar = activity.m_oProgressBar;
                if (progressBar != null)
                    progressBar.setProgress(10000);
                activity.recordPrintUsage();
                // The mode string is the only varying value in the registration; size and media
                // are reported as 0.
                String scheme = activity.m_iPrintMode == 0 ? "Photo" : "Document";
                PrinterRegistration oPrinterRegistration = new PrinterRegistration();
                oPrinterRegistration.values.put("Copies", Integer.valueOf(activity.m_iPrintCount));
                oPrinterRegistration.values.put("PaperSize", Integer.valueOf(0));
                oPrinterRegistration.values.put("MediaType", Integer.valueOf(0));
                oPrinterRegistration.values.put("Mode", scheme);
                oPrinterRegistration.values.put("EasyPrint", Boolean.valueOf(false));
                oPrinterRegistration.values.put("ErrorCode", "");
                // The campaign event is queued only outside the setup flow.
                if (!activity.inSetupFlow)
                    activity.mCampaignRepository.addPendingCampaign(EventNames.printEnd, oPrinterRegistration);
                // Completion adds one to the page count before the dialog reads it.
                ++activity.m_iLogCount;

                activity.showDialog(4);
                break;
            case 4:
                activity.showDialog(8);
                break;
            case 5:
                activity.showDialog(7);
                break;
            case 7:
                activity.showDialog(11);
                break;
        }
    }

    /**
     * Rebuilds the layout for the new orientation. setupViews reruns updateProgress with the
     * stored statusInfo, so texts and the bar come back, and then the preview is redrawn.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setupViews();
        this.refreshPreview();
    }

    /**
     * Main-thread receiver for worker bundles keyed "messenger": 1 means a progress array, and any
     * other value is a final code. The weak reference means the handler does not keep a destroyed
     * activity reachable.
     */
    public static class PrintHandler extends Handler {
        @NonNull
        public final WeakReference<ICPPrintingActivity> activityRef;
        /**
         * False between onPause and onResume; final codes are held instead of shown.
         */
        public boolean active = true;
        /**
         * Holds only the latest final code received while inactive; -1 means none.
         */
        public int pendingStatus = -1;

        public PrintHandler(@NonNull ICPPrintingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int iStatus = msg.getData().getInt("messenger");
            // Progress arrays are applied even while inactive, so the stored statusInfo stays
            // current.
            if (iStatus == 1) {
                ICPPrintingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.updateProgress(msg.getData().getIntArray("stat"), msg.getData().getBoolean("ip_resolved"));
                }
            } else if (this.active) {
                ICPPrintingActivity activity = activityRef.get();
                if (activity != null) {
                    ICPPrintingActivity.handleStatus(activity, iStatus);
                }
            } else {
                pendingStatus = iStatus;
            }
        }
    }

    /**
     * Background thread that prepares URIs, submits the job, polls until it ends and posts exactly
     * one final code, unless it returns early.
     */
    public static class PrintWorker extends Thread {
        @NonNull
        public final WeakReference<ICPPrintingActivity> activityRef;

        public PrintWorker(@NonNull ICPPrintingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            ICPPrintingActivity activity = activityRef.get();
            // If the activity is already gone, the thread ends without posting anything.
            if (activity == null) {
                return;
            }

            List<ImageItem> imageItems = activity.mImageItemList;
            if (imageItems == null) {
                throw new IllegalStateException();
            }

            ImageItem imageItem;

            int parCount;
            ContentResolver oContentResolver;
            ArrayList<Uri> uriList = new ArrayList<>();
            Uri uri;

            ExifWriter oExifWriter = new ExifWriter(activity.getContentResolver());
            parCount = imageItems.size();

            oContentResolver = activity.getContentResolver();
            for (int i = 0; i < parCount; i++) {
                // Walks the items from last to first, so uriList lines up with m_oSrcUriList.
                imageItem = imageItems.get(parCount - (i + 1));
                imageItem.load(oContentResolver);
                // A rotated image is rewritten to a temporary URI only when there is no job name.
                // onDestroy deletes those URIs. If the save fails, the original URI goes into the
                // job list.
                if (imageItem.orientation != 0 && (activity.jobName == null || activity.jobName.equals(""))) {
                    if (oExifWriter.saveBitmap(imageItem)) {
                        uri = imageItem.tempUri;
                    } else {
                        uri = imageItem.uri;
                    }
                } else {
                    uri = imageItem.uri;
                }
                uriList.add(uri);
            }

            // Repeats the whole list per copy rather than each image: [a, b] with 2 copies gives
            // [a, b, a, b], the same order as m_oPrintList.
            ArrayList<Uri> copyList = new ArrayList<>();
            for (int idx = 0; idx < activity.m_iPrintCount; ++idx) {
                copyList.addAll(uriList);
            }

            // Stays 4 only when the service rejects the job; handleStatus then shows the busy
            // dialog 8.
            int finalRet = 4;

            try {
                NetworkBinder.acquireWifi("print_via_wifi");
            } catch (InterruptedException ignored) {
                // An interrupted wait returns without posting a code, so no dialog or finish
                // follows.
                return;
            }

            // Cancelled before submission: releases the flag and reports 2, the cancel path.
            if (userCancelled) {
                ExclusiveFlag.release();
                activity.connecting = false;
                finalRet = 2;
            } else {
                // Cleared only when the job is rejected, because that branch already released the
                // flag and clears the connecting state itself.
                boolean logConnection = true;
                try {
                    boolean jobAccepted;
                    try {
                        byte[] macAddress = activity.m_oPrinterNet.getMacAddressBinary();
                        String border;
                        // Mode 0 takes the image border setting; other modes take the document
                        // one.
                        if (activity.m_iPrintMode == 0) {
                            border = activity.m_oPrinterNet.imgPrintBorder;
                        } else {
                            border = activity.m_oPrinterNet.docPrintBorder;
                        }
                        PrintJobData jobData = new PrintJobData(macAddress, copyList, border, activity.jobName);
                        jobAccepted = activity.m_oPrintService.startPrint(jobData);
                    } catch (RemoteException e) {
                        e.toString();
                        jobAccepted = false;
                    }

                    if (jobAccepted) {
                        // Waits 100 ms, then loops every 200 ms. Status is fetched only once the
                        // 2000 ms deadline reports expired.
                        ImageUtil.sleepMillis(100);
                        Deadline timeout = new Deadline(2000);
                        int lastStatus = 0;
                        int[] statusCodes = null;
                        // 인쇄 완료(4), 중단(11, 12) 또는 사용자 취소까지 상태를 폴링
                        while (true) {
                            // A cancel asks the service to stop and leaves the loop without
                            // waiting for a terminal status.
                            if (userCancelled) {
                                try {
                                    activity.m_oPrintService.stop();
                                } catch (RemoteException e) {
                                    e.toString();
                                }
                                break;
                            }

                            // If getStatus fails or returns null, statusCodes keeps its previous
                            // array, so the last progress is sent again.
                            if (timeout.isExpired()) {
                                try {
                                    PrinterStatus printerStatus = activity.m_oPrintService.getStatus();
                                    if (printerStatus != null) {
                                        statusCodes = printerStatus.getStatusCodes();
                                        activity.m_bCancelByPrinter = printerStatus.cancelFlags[0];

                                        boolean ipResolved = printerStatus.ipFlags[0];
                                        printerStatus.ipFlags[0] = false;
                                        activity.m_bOverIP = ipResolved;
                                    }
                                } catch (RemoteException e) {
                                    e.toString();
                                }

                                // Nothing is sent until a first status array exists.
                                if (statusCodes != null && activity.mHandler != null) {
                                    lastStatus = statusCodes[0];
                                    // Terminal statuses break out before a message is built, so
                                    // updateProgress never receives them.
                                    if (lastStatus == 4 || lastStatus == 11 || lastStatus == 12) {
                                        break;
                                    }
                                    Message statusMessage = activity.mHandler.obtainMessage();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("messenger", 1);
                                    bundle.putIntArray("stat", statusCodes);
                                    bundle.putBoolean("ip_resolved", activity.m_bOverIP);
                                    statusMessage.setData(bundle);
                                    activity.mHandler.sendMessage(statusMessage);
                                }
                            }

                            ImageUtil.sleepMillis(200);
                        }

                        // Maps the outcome to a final code: cancel gives 2, status 11 gives 5
                        // (dialog 7), status 4 gives 3 (completion), and anything else, including
                        // 12, gives 6 (cancel path).
                        if (userCancelled) {
                            finalRet = 2;
                        } else if (lastStatus == 11) {
                            finalRet = 5;
                        } else if (lastStatus == 4) {
                            finalRet = 3;
                        } else {
                            finalRet = 6;
                        }
                    } else {
                        // Rejected job: the flag is released here and the final code stays 4.
                        ExclusiveFlag.release();
                        activity.connecting = false;
                        logConnection = false;
                    }
                } catch (Exception e) {
                    e.toString();
                    finalRet = 6;
                }

                if (logConnection) {
                    ExclusiveFlag.release();
                    activity.connecting = false;
                    SettingsStore usageStats = activity.m_oUsageStats;
                    int conType;
                    // Records connection type 2 when the printer matches the currently connected
                    // access point, and 1 otherwise.
                    if (activity.m_oPrinterNet.isSameAsConnectedAP(activity)) {
                        conType = 2;
                    } else {
                        conType = 1;
                    }
                    usageStats.putInt("LatestPrintConType", conType);
                    usageStats.initStorage();
                }
            }

            // The Wi-Fi hold taken above is released before the final code is posted for every
            // path that got past acquisition.
            NetworkBinder.releaseWifi("print_via_wifi");
            activity.postStatus(finalRet);
        }

    }


    /**
     * Redraws the preview and counter once views exist and a page position and total are known.
     * Errors are swallowed because it is also called from loader callbacks and layout changes.
     */
    public void refreshPreview() {

        if (m_oImageView == null || m_oLoading == null || m_oErrorView == null) {
            return;
        }

        if (m_iCurrentPos < 0) {
            return;
        }

        if (m_iTotalCount < 0) {
            return;
        }

        try {
            this.updatePreviewImage();
            this.updateCountText();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Writes per-page usage counters by mode; setup-flow runs also get the "Ext" variants. A mode
     * other than 0 or 1 writes no counter but still calls initStorage.
     */
    public final void recordPrintUsage() {
        String mName = SettingsStore.getPrinterDisplayName(this.m_oPrinterNet);
        if (this.m_iPrintMode == 0) {
            m_oUsageStats.putTypedString("PhotoPrint", mName, 1);
            if (this.inSetupFlow) {
                m_oUsageStats.putTypedString("ExtPhotoPrint", mName, 1);
            }
        } else if (this.m_iPrintMode == 1) {
            m_oUsageStats.putTypedString("DocumentPrint", mName, 1);
            if (this.inSetupFlow) {
                m_oUsageStats.putTypedString("ExtDocumentPrint", mName, 1);
            }
            // The CapturePrint analytics event is logged only in document mode with
            // skipPrinterCheck set.
            if (this.skipPrinterCheck) {
                AnalyticsTracker.getInstance().logEvent("CapturePrint", mName, 1L);
            }

        }

        m_oUsageStats.initStorage();
    }

    public final void setupViews() {
        // Orientation 2 is the landscape constant of Configuration, which selects the horizontal
        // layout.
        if (this.getResources().getConfiguration().orientation == 2) {
            this.setContentView(R.layout.layout_printing_h);
        } else {
            this.setContentView(R.layout.layout_printing_v);
        }

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.title_printing);
        setSupportActionBar(mToolbar);

        m_oText = findViewById(R.id.text_status);
        m_oText.setText("");
        m_oPreviewFrame = findViewById(R.id.preview_layout);
        m_oPreviewLayout = findViewById(R.id.preview_container);
        m_oImageView = findViewById(R.id.printing_photo);
        m_oErrorView = findViewById(R.id.printing_photo_load_error);
        m_oLoading = findViewById(R.id.loading);
        // Only photo mode shows the preview frame.
        if (this.m_iPrintMode != 0) {
            m_oPreviewFrame.setVisibility(View.INVISIBLE);
        }
        m_oProgressBar = findViewById(R.id.progress_bar);
        ProgressIndicator progressBar = this.m_oProgressBar;
        int max = 10000;
        progressBar.setMax(max);
        m_oProgress = findViewById(R.id.text_progress);
        m_oProgress.setVisibility(View.GONE);
        m_oProgress.setText("");
        m_oError = findViewById(R.id.text_error);
        m_oError.setVisibility(View.GONE);
        m_oError.setText("");
        m_oButtonDone = findViewById(R.id.button_done);

        this.m_oButtonDone.setVisibility(View.INVISIBLE);
        this.m_oButtonDone.setEnabled(false);
        this.m_oButtonCancel = findViewById(R.id.button_cancel);
        // The button only sets the flag and disables itself. The worker notices the flag before
        // submitting or on its next poll iteration, and its final code then closes the screen.
        this.m_oButtonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                userCancelled = true;
                m_oButtonCancel.setEnabled(false);
                m_oText.setText(getString(R.string.txt_printing_waitpls));
            }
        });
        String oPrinterName = this.m_oPrinterNet != null ? this.m_oPrinterNet.getModelName() : null;
        if (oPrinterName != null) {
            oPrinterName = oPrinterName.replace(" ", "%20");
        }

        // Called after the connection callback has rebuilt m_oPrintList, so the total includes
        // copies.
        this.m_iTotalCount = this.m_oPrintList.size();
        // The first array is status 2, page 0, total count and percent 0. It shows the waiting
        // text and starts the first 200-step increase.
        if (this.statusInfo == null) {
            int initialStatus[] = new int[4];
            initialStatus[0] = 2;
            initialStatus[1] = 0;

            initialStatus[2] = this.m_oPrintList.size();
            initialStatus[3] = 0;
            this.statusInfo = initialStatus;
        } else {
            // Forces updateProgress to treat the stored status as new, so the rebuilt views get
            // their texts.
            this.m_iLastStatus = -1;
        }

        this.updateProgress(this.statusInfo, false);
    }

    /**
     * Called from the worker thread as well as the main thread. The handler was created in
     * onCreate, so delivery happens on the main thread.
     */
    public final void postStatus(int iStatus) {
        Message msg = this.mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("messenger", iStatus);
        msg.setData(bundle);
        this.mHandler.sendMessage(msg);
    }

    /**
     * Applies one status array to texts, bar, counter and preview. The array is stored before
     * validation, so a null or short array replaces statusInfo but changes nothing on screen.
     */
    public void updateProgress(int[] statusCodes, boolean ipResolved) {
        int percent;
        int printerStatus;
        int currentPage;
        this.statusInfo = statusCodes;
        if (statusCodes == null) {
            return;
        }

        if (statusCodes.length < 4) {
            return;
        }

        if (this.m_iTotalCount < 0) {
            this.m_iTotalCount = this.m_oPrintList.size();
        }

        if (this.m_iTotalCount <= 0) {
            return;
        }

        printerStatus = statusCodes[0];
        currentPage = statusCodes[1];
        percent = statusCodes[3];

        // When the IP was reported resolved, the printer settings are refreshed and saved before
        // anything is drawn.
        if (ipResolved) {
            this.m_oPrinterNet.updateConnectedApparatusName(this);
            this.networkComponents.save(this.m_oPrinterNet);
        }

        // Texts and the done button change only when the status differs from the previous one.
        if (printerStatus != this.m_iLastStatus) {

            String errorText = this.getString(R.string.txt_printing_job_unknown_error);

            // Chooses the error text. Statuses not listed keep the unknown-error text. 8 and 13
            // also hide the bar and relabel the cancel button as done.
            switch (printerStatus) {
                case 3:
                    this.m_bCancel = false;
                    break;
                case 5:
                    errorText = this.getString(R.string.txt_printing_printer_canceled);
                    break;
                case 6:
                    errorText = this.getString(R.string.txt_printing_canceled);
                    break;
                case 7:
                    errorText = this.getString(R.string.txt_printing_canceled_command);
                    break;
                case 8:
                    errorText = this.getString(R.string.txt_printing_done);
                    this.m_bCancel = true;
                    this.m_oProgressBar.setVisibility(false);
                    this.m_oButtonCancel.setText(R.string.menu_done);
                    break;
                case 9:
                    errorText = this.getString(R.string.txt_printing_client_error);
                    break;
                case 10:
                    errorText = this.getString(R.string.txt_printing_canceled);
                    this.m_bCancel = true;
                    break;
                case 13:
                    errorText = this.getString(R.string.txt_printing_server_init_failure);
                    this.m_bCancel = true;
                    this.m_oProgressBar.setVisibility(false);
                    this.m_oButtonCancel.setText(R.string.menu_done);
                    break;
                case 14:
                    errorText = this.getString(R.string.txt_printing_canceled);
                    this.m_bCancel = true;
                    break;
            }

            this.m_iLastStatus = statusCodes[0];

            // Statuses 1 and 2 show the waiting text, 3 shows printing with the counter, and all
            // others show printing plus the error line.
            switch (printerStatus) {
                case 1:
                case 2:
                    this.m_oText.setText(R.string.txt_printing_waitpls);
                    this.m_oProgress.setVisibility(View.GONE);
                    this.m_oError.setVisibility(View.GONE);
                    break;
                case 3:
                    this.m_oText.setText(R.string.txt_printing_in_progress);
                    this.m_oProgress.setVisibility(View.VISIBLE);
                    this.m_oError.setVisibility(View.GONE);
                    break;
                default:
                    this.m_oText.setText(R.string.txt_printing_in_progress);
                    this.m_oProgress.setVisibility(View.GONE);
                    this.m_oError.setText(errorText);
                    this.m_oError.setVisibility(View.VISIBLE);
                    break;
            }

            this.m_oButtonDone.setEnabled(false);
            this.m_oButtonDone.setVisibility(View.INVISIBLE);
        }

        // The bar moves only for statuses 1, 2 and 3; any other status redraws the last value.
        if ((printerStatus == 3) || (printerStatus == 2) || (printerStatus == 1)) {
            if (printerStatus == 2) {
                // Rises by 200 per update while at or below 1000, so waiting tops out at 1200.
                if (this.m_iProgress <= 1000) {
                    this.m_iProgress = this.m_iProgress + 200;
                }
            } else if (this.m_iTotalCount == 1) {
                if (this.m_iProgress < 1000) {
                    this.m_iProgress = 1000;
                } else if (percent < 100) {
                    if (this.m_iProgress <= 7000) {
                        this.m_iProgress = this.m_iProgress + 200;
                    }
                } else if (this.m_iProgress < 7000) {
                    this.m_iProgress = 7000;
                } else if (this.m_iProgress < 10000) {
                    this.m_iProgress = this.m_iProgress + 200;
                }
            } else if (this.m_iTotalCount < 10) {
                if (this.m_iProgress < 1000) {
                    this.m_iProgress = 1000;
                } else {
                    // Fewer than ten pages: each page owns a 9000/total slice above 1000.
                    // upperThreshold is the start of the current page's slice and lowerThreshold
                    // its end. For a total of 3 at page 1: slice 3000, start 4000, end 7000, so
                    // 1000 jumps to 4000, then rises by 100 per update until above 7000.
                    int tmpProgress = 9000 / this.m_iTotalCount;
                    int upperThreshold = (tmpProgress * currentPage) + 1000;
                    int lowerThreshold = 1000 + (tmpProgress * (currentPage + 1));
                    if (this.m_iProgress <= lowerThreshold) {
                        if (this.m_iProgress < upperThreshold)
                            this.m_iProgress = upperThreshold;
                        else
                            this.m_iProgress += 100;
                    }
                }
            } else {
                // Ten or more pages: progress is set directly to 1000 + (page + 1) × step. For a
                // total of 20 at page 4: step 450, giving 3250.
                int step = 9000 / this.m_iTotalCount;
                if (step < 1) {
                    step = 1;
                }

                this.m_iProgress = 1000 + ((currentPage + 1) * step);
            }

            // 진행시 프로그래스가 10000을 넘지 않도록 보정
            if (this.m_iProgress >= 10000) {
                // 10000 is left for handleStatus on completion.
                this.m_iProgress = 9999;
            }

            this.m_iLastProgress = this.m_iProgress;
            this.m_oProgressBar.setProgress(this.m_iProgress);

        } else {
            // Redraws the stored value, which a rebuilt bar needs after setupViews.
            this.m_oProgressBar.setProgress(this.m_iLastProgress);
        }

        // A page change logs usage in app mode 1 and counts pages from index 1 up, so each advance
        // counts the previous page. It then moves the preview.
        if (currentPage != this.m_iCurrentPos) {
            if ((this.m_oUsageStats.getAppMode() == 1) && (1 <= currentPage)) {
                this.recordPrintUsage();
            }

            if (1 <= currentPage) {
                ++this.m_iLogCount;
            }

            this.m_iCurrentPos = currentPage;
            try {
                this.updatePreviewImage();
                this.updateCountText();
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * Shows a 1-based position: m_iCurrentPos 0 with a total of 6 formats as 1 and 6 in the
     * count_progress string.
     */
    public final void updateCountText() {
        if (this.m_oPrinterNet == null) {
            this.m_oProgress.setText("error");
            return;
        }

        int iCurrentPos = this.m_iCurrentPos + 1;
        int iTotalCount = this.m_iTotalCount;
        String progressCount = String.format(this.getString(R.string.count_progress), iCurrentPos, iTotalCount);
        this.m_oProgress.setText(progressCount);

    }

    /**
     * Photo mode only. Maps the print-list position to a thumbnail by URI, because the print list
     * repeats per copy: with [a, b] and 2 copies, position 3 is b, found at b's index in
     * m_oViewList. An out-of-range position throws, and callers catch it.
     */
    public final void updatePreviewImage() {

        if (this.m_iPrintMode != 0) {
            return;
        }

        if (this.m_oPrintList.size() == 0) {
            return;
        }

        if (this.m_oViewList.size() == 0) {
            return;
        }

        int index;
        Bitmap oBitmap = null;

        Display oDisplay;
        oDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int w = oDisplay.getWidth();
        int h = oDisplay.getHeight();

        // The thumbnail is requested as a square of the shorter screen side.
        w = w > h ? h : w;

        boolean loaded = true;
        if (this.m_oAsyncLoader != null) {
            index = m_oViewList.indexOf(m_oPrintList.get(m_iCurrentPos));
            oBitmap = this.m_oAsyncLoader.getBitmap(index);

            if (oBitmap == null) {
                // A missing bitmap is queued. The loader's callback message 1 calls
                // refreshPreview, which comes back here.
                this.m_oAsyncLoader.enqueue(index, w, w, 0, false);
            }
            loaded = this.m_oAsyncLoader.isLoaded(index);
        }

        // No bitmap shows the spinner; a bitmap whose load failed shows the error icon; otherwise
        // the image is shown.
        if (oBitmap == null) {
            this.m_oPreviewLayout.setVisibility(View.INVISIBLE);
            this.m_oImageView.setVisibility(View.INVISIBLE);
            this.m_oLoading.setVisibility(View.VISIBLE);
            this.m_oErrorView.setVisibility(View.INVISIBLE);
        } else if (!loaded) {
            this.m_oErrorView.setVisibility(View.VISIBLE);
            this.m_oLoading.setVisibility(View.INVISIBLE);
            this.m_oPreviewLayout.setVisibility(View.INVISIBLE);
            this.m_oImageView.setVisibility(View.INVISIBLE);
        } else {
            this.m_oPreviewLayout.setVisibility(View.VISIBLE);
            this.m_oImageView.setVisibility(View.VISIBLE);
            this.m_oLoading.setVisibility(View.INVISIBLE);
            this.m_oErrorView.setVisibility(View.INVISIBLE);
        }

        this.m_oImageView.setImageBitmap(oBitmap);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }

        // Back key prevent
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.getWindow().setFormat(1);
    }

    @Override
    public void onCreate(Bundle view) {
        super.onCreate(view);
        this.connecting = false;
        this.getContentResolver();
        this.m_oUsageStats = SettingsStore.getInstance();
        this.m_bErrorLogged = false;
        this.contentResolver = this.getContentResolver();
        this.mHandler = new PrintHandler(this);
        this.mCampaignRepository = new RepositoryComponent(this.getApplication()).createCampaignNotifier();
        this.mCampaignRepository.triggerCampaign(EventNames.printStart);
        this.m_iPrintMode = this.setupMode;
        Intent intent = this.getIntent();
        app.menu.PrinterSettings miscParams;
        miscParams = getMiscParams(intent);
        this.m_iPrintMode = miscParams.printMode;
        this.skipPrinterCheck = miscParams.skipPrinterCheck;
        ParcelableItem parcelableItem = this.getPrintParams(intent);
        jobName = parcelableItem.name;
        this.mImageItemList = parcelableItem.items;

        ImageItem imageItem;
        if (this.mImageItemList != null) {
            this.mPrinterManager = new PrinterManager(this);
            DeviceInfo oInfo = this.mPrinterManager.getCurrentPrinter();
            // Only a PrinterSettings printer is used; any other device info leads to dialog 11.
            if (oInfo != null && (oInfo instanceof PrinterSettings)) {
                this.m_oPrinterNet = (PrinterSettings) oInfo;

                if (this.m_iPrintMode == 0) {
                    this.m_iPrintCount = this.m_oPrinterNet.imgPrintCopies;
                } else {
                    this.m_iPrintCount = this.m_oPrinterNet.docPrintCopies;
                }

                if (this.mImageItemList.size() == 0) {
                    this.showDialog(6);
                    return;
                }

                this.m_oSrcUriList.clear();
                int itemCount = this.mImageItemList.size();
                int itemIdx = 0;

                while (itemIdx < itemCount) {
                    // Pre-increment makes the first index itemCount - 1. For 3 items the order is
                    // 2, 1, 0.
                    imageItem = this.mImageItemList.get((itemCount - (++itemIdx)));
                    Uri itemUri = imageItem.uri;
                    boolean isOpen = false;
                    if (itemUri != null) {

                        InputStream inputStream = null;
                        try {
                            // 파일을 열고 닫는 부분만 try-catch로 보호
                            // 파일을 열수 없거나 아래도록 필요한 데이터를 읽을 수 없는 상황에서는 사진 인쇄 중단 메세지를 보낸다.
                            inputStream = this.getContentResolver().openInputStream(itemUri);
                            isOpen = true;
                        } catch (FileNotFoundException e) {
                            e.toString();
                        } catch (java.lang.RuntimeException e) {
                            // 예상치 못한 오류 발생
                            e.toString();
                        } catch (OutOfMemoryError e) {
                            // OOM이 발생하면 GC를 호출
                            e.toString();
                            System.gc();
                        }
                        // The stream is opened only as a probe and closed at once.
                        if (isOpen && inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.toString();
                            } catch (java.lang.RuntimeException e) {
                                e.toString();
                                this.showDialog(6);
                                return;
                            }
                        }
                    }

                    // A null URI also leaves isOpen false and aborts with dialog 6.
                    if (!isOpen) {
                        try {
                            this.showDialog(6);
                            return;
                        } catch (java.lang.RuntimeException e) {
                            e.toString();
                            this.showDialog(6);
                            return;
                        }
                    }

                    try {
                        this.m_oSrcUriList.add(itemUri);
                    } catch (java.lang.RuntimeException e) {
                        e.toString();
                        this.showDialog(6);
                        return;
                    }
                }

                // m_oSrcUriList에 전부 복사가 안되었다면 예상치 못한 오류
                if (itemCount != this.m_oSrcUriList.size()) {
                    this.showDialog(11);
                    return;
                }

                // 리스트에 있는 모든 이미지가 정상적으로 열림
                new Thread(new BackgroundTask(this)).start();

                this.m_oViewList.clear();
                // Reversing the reversed source list restores item order for the thumbnail list.
                for (int idx = this.m_oSrcUriList.size() - 1; idx >= 0; idx--) {
                    this.m_oViewList.add(this.m_oSrcUriList.get(idx));
                }

                String typedString = SettingsStore.getPrinterDisplayName(this.m_oPrinterNet);

                this.m_oUsageStats.putTypedString("PrintTimes", typedString, 1);

                // 셋업중일 때 인쇄를 시도한 수 기록
                if (this.inSetupFlow) {
                    this.m_oUsageStats.putTypedString("ExtPrintTimes", typedString, 1);
                }

                // State 1 counts a PDF key chosen by enabled, states 2 to 4 count the office key,
                // and other states count nothing.
                int state = parcelableItem.state;
                if (state != 1) {
                    if (state == 2 || state == 3 || state == 4) {
                        this.m_oUsageStats.putTypedString("DocPrintServerOffice", typedString, 1);
                    }
                } else {
                    String pdfKey;
                    if (parcelableItem.enabled) {
                        pdfKey = "DocPrintLocalPDF";
                    } else {
                        pdfKey = "DocPrintServerPDF";
                    }
                    this.m_oUsageStats.putTypedString(pdfKey, typedString, 1);
                }

                if (this.m_oPrinterNet.isSameAsConnectedAP(this)) {
                    this.m_oUsageStats.putTypedString("APPrint", typedString, 1);
                }
                this.m_oUsageStats.initStorage();

                // The job continues in serviceConnection once the binding is delivered.
                this.m_oServiceIntent = new Intent(this, ICPService.class);
                this.startService(this.m_oServiceIntent);
                this.bindService(this.m_oServiceIntent, this.serviceConnection, BIND_AUTO_CREATE);
            } else {
                this.showDialog(11);
                return;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public Dialog onCreateDialog(int iReason) {
        AlertDialog.Builder tview;
        DialogInterface.OnClickListener titleId;
        DialogInterface.OnClickListener message;
        AlertDialog oListener;
        Dialog dialog = super.onCreateDialog(iReason);
        switch (iReason) {
            case 4:
                // Completion resets the stored copy count for the current mode to 1 and saves it.
                if (this.m_iPrintMode == 0) {
                    this.m_oPrinterNet.imgPrintCopies = 1;
                } else {
                    this.m_oPrinterNet.docPrintCopies = 1;
                }
                this.networkComponents.save(this.m_oPrinterNet);

                int dialogReason = this.m_bCancelByPrinter ? R.string.message_printing_printer_canceled : R.string.msg_print_complete;
                titleId = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        setResult(m_bCancelByPrinter ? RESULT_CANCELED : RESULT_OK, intent);
                        intent.putExtra("parms.PRINT_SUCCESS_NUM", m_iLogCount);
                        finish();
                    }
                };

                AlertDialog.Builder oBuilder = new AlertDialogBuilder(this);
                oBuilder.setTitle(this.m_bCancelByPrinter ? R.string.message_error : R.string.text_print_complete);
                oBuilder.setMessage(dialogReason);

                oBuilder.setPositiveButton(R.string.menu_ok, titleId);

                return oBuilder.create();
            case 6:
                tview = (new AlertDialogBuilder(this)).setMessage(R.string.message_loading_error);

                message = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface ignored, int which) {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        intent.putExtra("parms.PRINT_SUCCESS_NUM", m_iLogCount);
                        finish();
                    }
                };

                tview.setPositiveButton(R.string.menu_ok, message);

                return tview.create();
            case 11:
                oListener = PrinterHelper.createMessageDialog(this, this.getString(R.string.message_connection_error), this.getString(R.string.message_connection_error_detail));
                // This dialog finishes the activity from its cancel listener.
                oListener.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface ignored) {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        intent.putExtra("parms.PRINT_SUCCESS_NUM", m_iLogCount);
                        finish();
                    }
                });

                return oListener;
            case 7:
                AlertDialog oAlertDialog = this.createConnectionErrorDialog(this.m_oPrinterNet, this.getString(R.string.message_error), this.getString(R.string.txt_printing_printer_canceled));
                // Any dismissal of this dialog finishes the activity.
                oAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface ignored) {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        intent.putExtra("parms.PRINT_SUCCESS_NUM", m_iLogCount);
                        finish();
                    }
                });

                return oAlertDialog;
            case 8:
                tview = (new AlertDialogBuilder(this)).setMessage(R.string.message_printing_busy);

                message = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface ignored, int which) {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        intent.putExtra("parms.PRINT_SUCCESS_NUM", m_iLogCount);
                        finish();
                    }
                };

                tview.setPositiveButton(R.string.menu_ok, message);

                return tview.create();
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onDestroy() {
        // The service is unbound and stopped only when onCreate got far enough to start it.
        if (this.m_oServiceIntent != null) {
            this.unbindService(this.serviceConnection);
            this.stopService(this.m_oServiceIntent);
            this.m_oServiceIntent = null;
        }

        if (this.mImageItemList != null) {
            Uri oTempUri;
            ContentResolver oContentResolver;
            oContentResolver = getContentResolver();

            // Deletes the temporary rotated copies the worker wrote. Unreadable ones are skipped
            // and errors ignored.
            for (ImageItem oImageItem : this.mImageItemList) {

                oTempUri = oImageItem.tempUri;
                if (oTempUri != null) {
                    boolean bIsReadable = ImageUtil.isUriReadable(oContentResolver, oTempUri);

                    if (bIsReadable) {
                        try {
                            ImageUtil.deleteUri(oTempUri, getContentResolver());
                        } catch (Exception e) {
                            e.toString();
                        }

                    }

                }

            }

        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // From here on, final codes are held in pendingStatus instead of showing dialogs. The
        // loader is stopped and rebuilt in onResume.
        this.mHandler.active = false;
        if (this.m_oAsyncLoader != null) {
            this.m_oAsyncLoader.stop(null);
        }
        super.onPause();
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageUtil.ensureStorageDirs(this);
        PrintHandler handler = this.mHandler;
        handler.active = true;
        // Replays a final code received while paused, then clears it so it runs only once.
        if (handler.pendingStatus != -1) {
            ICPPrintingActivity activity = handler.activityRef.get();
            if (activity != null) {
                ICPPrintingActivity.handleStatus(activity, handler.pendingStatus);
            }
            handler.pendingStatus = -1;
        }

        int idx = 0;

        if (this.m_iPrintMode == 0) {
            // The loader gets its own copy of the thumbnail list.
            ArrayList<Uri> imageList = new ArrayList<>();
            imageList.clear();

            for (idx = 0; idx < this.m_oViewList.size(); idx++) {
                imageList.add(this.m_oViewList.get(idx));
            }

            if (this.m_oThumbnailHandler == null) {
                this.m_oThumbnailHandler = new Handler(new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        int i = msg.what;

                        // Loader message 1 refreshes the preview, 2 shows the connection error
                        // dialog, and other values are ignored.
                        if (i != 1) {
                            if (i == 2) {
                                showDialog(11);
                            }
                        } else {
                            refreshPreview();
                        }

                        return false;
                    }
                });
            }

            this.m_oAsyncLoader = new AsyncBitmapLoader();
            this.m_oAsyncLoader.start(this, this.m_oThumbnailHandler, imageList);
        }

        this.refreshPreview();
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        // Resets progress state on every connection, but the connecting guard stops a second
        // worker while one is active. A busy flag posts code 4, which logs an error and shows the
        // busy dialog.
        public void onServiceConnected(ComponentName className, IBinder service) {
            m_oPrintService = IPrintService.PrintServiceStub.asInterface(service);
            statusInfo = null;
            m_iLastProgress = 0;
            if (connecting) {
                return;
            }

            connecting = true;
            if (m_oPrinterNet == null) {
                showDialog(11);
                connecting = false;
                return;
            }

            if (ExclusiveFlag.tryAcquire() == false) {
                ICPPrintingActivity.this.postStatus(4);
                connecting = false;
                return;
            }

            userCancelled = false;
            m_bCancel = false;
            // The print list is rebuilt from a snapshot of the sources, repeated per copy.
            ArrayList<Uri> srcUriList = new ArrayList<>(m_oSrcUriList);
            m_oPrintList.clear();
            for (int idx = 0; idx < m_iPrintCount; idx++) {
                m_oPrintList.addAll(srcUriList);
            }

            PrintWorker worker = new PrintWorker(ICPPrintingActivity.this);
            worker.start();
            // Views are built after the list exists, so the total includes copies. statusInfo was
            // just cleared, so the initial waiting array is used.
            setupViews();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // If the worker calls the service after this, the NullPointerException lands in its
            // general catch and the job ends with 6.
            m_oPrintService = null;
        }
    };

    /**
     * True from flag acquisition until the worker or a failed check releases it. onCreate starts
     * it at false.
     */
    public boolean connecting = false;
}
