/*
 * Shows a set of pages or photos in a swipeable gallery and lets the user zoom, choose a print
 * range, share to other apps, save, or send the file on for conversion before printing. onCreate
 * reads viewer and print parameters from the launching intent, picks the title and starts an
 * AsyncBitmapLoader that reports to messageHandler. Each onResume rebuilds the whole layout
 * through buildViews and registers two broadcast receivers, which onPause unregisters again.
 * GalleryPane owns the gallery widgets; its ZoomControlsPanel switches between the control bar and
 * the zoom buttons, and each ZoomableImageView draws one page. Drawing runs from displayRect, the
 * full scaled image placed on screen, through updateRects, which clips it into srcRect and
 * dstRect, to drawFrame. When the activity finishes with deleteOnExit set, onDestroy removes
 * temporary input and output files.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import app.ui.dialog.DismissListenerWrapper;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.appcompat.widget.Toolbar;

import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.notice.SettingsStore;
import app.di2.RepositoryComponent;
import app.campaign.CampaignNotifier;
import app.device.printer.PrinterManager;
import app.print.context.PrinterHelper;
import app.printer.dialog.AlertDialogBuilder;
import print.settings2.IjPrinter;
import app.gallery.bitmap.AsyncBitmapLoader;
import app.gallery.bitmap.ImageItem;
import app.menu.ParcelableItem;
import app.menu.ShareParcelable;
import app.print.image.ActivityItemClickListener;
import app.print.image.AppInfoAdapter;
import app.print.image.GalleryGestureHandler;
import app.print.image.ImageUtil;
import app.print.image.ItemFlags;
import app.print.image.PinchZoomHandler;
import app.print.image.ShareIntentHelper;
import app.storage.AppPaths;
import app.ui.listener.ViewerMessageCallback;
import app.ui.listener.ViewerDismissListener;
import app.ui.listener.GallerySelectionListener;
import app.ui.listener.GalleryItemClickListener;
import app.ui.listener.GalleryTouchListener;
import app.ui.listener.ViewerPageRangeDismissListener;
import app.ui.dialog.RangeCancelListener;
import app.ui.dialog.RangeCheckListener;
import app.ui.dialog.CheckedChangeListener;
import app.ui.dialog.SelectAllOnFocusListener;
import app.ui.dialog.NumberRangeTextWatcher;
import app.ui.dialog.IncrementKeyListener;
import app.ui.dialog.RangeTextWatcher;
import app.ui.dialog.StepDownKeyListener;
import app.ui.dialog.CheckedValueListener;
import app.ui.dialog.RestoreNetworkStateFragment;
import app.ui.dialog.ResetRangeListener;
import app.ui.dialog.RangeInputListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.DeleteFileService;

public class ViewerActivity extends ToolbarActivity {
    /**
     * Print mode from the misc params. Value 0 closes the viewer after the print screen is
     * launched and can swap the print buttons with the control bar. Value 1 asks for confirmation
     * on back when deleteOnExit is set, shows a placeholder page while loading and deletes the
     * input folder on exit. Any value other than 0 or 1 (without a caller type of 1 or a document
     * set) stops onCreate early.
     */
    public int sourceMode;
    /**
     * Secondary URIs from the viewer parcel. The first entry is the file that is shared, saved or
     * converted, and it becomes the print params uri. onOptionsItemSelected reads entry 0 without
     * a null check, so these menu items need this list to be non-empty.
     */
    public ArrayList<Uri> outputUris;
    /**
     * Pages shown in the gallery. A gallery position is also the index passed to imageLoader and
     * the page number used for the print range (position + 1).
     */
    public ArrayList<Uri> imageUris;
    public GalleryPane galleryPane = new GalleryPane();
    public ShareIntentHelper shareBuilder;
    /**
     * Taken from the print params "selected" flag. It drives the file cleanup in onDestroy and the
     * back-key confirmation in mode 1. It is cleared just before a temporary output file is handed
     * to the converter, so that the file is not deleted under it.
     */
    public boolean deleteOnExit;
    /**
     * Set to "" when the parcel gives null, because buildViews only builds the gallery when this
     * is non-null.
     */
    public String folderPath;
    public Handler messageHandler;
    /**
     * Starts true and is then replaced by the parcel's browserEnabled flag. The zoom panel uses it
     * to decide whether the print range view appears and disappears with the control bar.
     */
    public boolean showControlsInitially;
    /**
     * Visibility of the printer menu item. onPrepareOptionsMenu forces it to false once the
     * current printer is an IjPrinter, and only onCreate sets it again.
     */
    public boolean canSave;
    /**
     * Visibility of the share item and, when scoped storage is off, of the save item.
     */
    public boolean canPrint;
    public String titleText;
    /**
     * When true, the superclass options menu is not added, and in mode 0 the settings and print
     * buttons are hidden and shown together with the control bar.
     */
    public boolean hideToolbarOptions;
    /**
     * Registered in onResume and unregistered and set to null in onPause, so at most one instance
     * is registered at a time.
     */
    public PrintProcReceiver printProcReceiver;
    public BroadcastReceiver mediaReceiver;
    public AsyncBitmapLoader imageLoader;
    /**
     * The parcel's wifiSetupEnabled flag. It selects the finished-output title and makes onDestroy
     * delete the input URIs one by one instead of removing a folder.
     */
    public boolean isDocumentSet;
    public AlertDialog progressDialog;
    public RestoreNetworkStateFragment dialogHelper;
    public CampaignNotifier deviceRefresher;

    /**
     * Most of these fields are reset again in onCreate. The Handler built here is not kept.
     */
    public ViewerActivity() {
        this.deleteOnExit = false;
        this.hasMissingFile = false;
        this.messageHandler = null;
        this.printProcReceiver = null;
        this.mediaReceiver = null;
        new Handler();
    }

    /**
     * Wraps each non-null URI in an ImageItem and puts the list, the printer label and name, the
     * first output URI and the range into the print params of the target intent, then starts it
     * for a result. For example [a, null, b] gives two items. If all entries are null, a download
     * error notice is shown and nothing is launched.
     */
    public final void launchWithParams(ArrayList<Uri> uris, Intent intent, int requestCode, int rangeStart, int rangeEnd) {
        ArrayList items = new ArrayList();
        Iterator<Uri> it = uris.iterator();
        while (it.hasNext()) {
            Uri uri = it.next();
            if (uri != null) {
                items.add(new ImageItem(uri, false, null, 0));
            }
        }
        if (items.size() <= 0) {
            this.dialogHelper.showNotice(getString(R.string.msg_142_download_file_error));
            return;
        }
        // getPrintParams reads the parcel already in the target intent, so existing settings are
        // kept and only the fields below are overwritten before it is stored back under the same
        // key.
        ParcelableItem parcelableItem = getPrintParams(intent);
        parcelableItem.items = items;
        parcelableItem.label = this.printerName;
        parcelableItem.name = this.printerId;
        if (this.outputUris != null) {
            parcelableItem.uri = this.outputUris.get(0);
        }
        // The range ends travel in the priority and index fields. startActivityWithDefaults passes
        // -1 for both, which leaves the range unset.
        parcelableItem.priority = rangeStart;
        parcelableItem.index = rangeEnd;
        intent.putExtra("params.PRINT", parcelableItem);
        startActivityForResult(intent, requestCode);
        // In photo mode the viewer closes as soon as the print screen starts, so back from that
        // screen does not return here.
        if (this.sourceMode == 0) {
            finish();
        }
    }

    /**
     * Convenience entry with no range (-1, -1). The zoom panel uses it when there is only one page
     * to print.
     */
    public static void startActivityWithDefaults(ViewerActivity activity, ArrayList<Uri> uris, Intent intent, int requestCode) {
        activity.launchWithParams(uris, intent, requestCode, -1, -1);
    }

    public static void startActivityWithParams(ViewerActivity activity, ArrayList<Uri> uris, Intent intent, int requestCode, int rangeStart, int rangeEnd) {
        activity.launchWithParams(uris, intent, requestCode, rangeStart, rangeEnd);
    }

    /**
     * Inflates a new layout on every call (each onResume and each media broadcast), so every view
     * reference in galleryPane is replaced. A flagged missing file or any unreadable input or
     * output URI shows the load error dialog, which finishes the activity when dismissed, and
     * setup stops before the toolbar.
     */
    public final void buildViews() {
        View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.viewer_gallery, null);
        setContentView(layout);
        if (this.hasMissingFile) {
            showDialog(ID_FILE_LOAD_ERROR);
            return;
        }
        // Every URI in both lists must open through the content resolver. One bad entry is enough
        // to abort the viewer.
        if (this.imageUris != null) {
            for (int i = 0; i < this.imageUris.size(); i++) {
                if (!ImageUtil.isUriReadable(getContentResolver(), this.imageUris.get(i))) {
                    showDialog(ID_FILE_LOAD_ERROR);
                    return;
                }
            }
        }
        if (this.outputUris != null) {
            for (int i = 0; i < this.outputUris.size(); i++) {
                if (!ImageUtil.isUriReadable(getContentResolver(), this.outputUris.get(i))) {
                    showDialog(ID_FILE_LOAD_ERROR);
                    return;
                }
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_custom);
        toolbar.setTitle(this.titleText);
        setSupportActionBar(toolbar);
        GalleryPane pane = this.galleryPane;
        ArrayList uris = this.imageUris;
        String folder = this.folderPath;
        boolean showInitially = this.showControlsInitially;
        if (pane == null) {
            throw null;
        }
        // Gallery setup needs the URIs, a folder and the layout. When onCreate returned early for
        // an unknown mode, folderPath is still null, so no gallery or controls are created and the
        // key and trackball handlers fall back to their defaults.
        if (!(uris == null || folder == null || layout == null)) {
            pane.uris = uris;
            pane.folder = folder;
            pane.selectedIndex = 0;
            pane.gallery = (Gallery) layout.findViewById(R.id.image_gallery);
            pane.gallery.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // GalleryAdapter is an inner class of the pane, so the adapter is bound to this pane
            // instance and reads pane.uris for its count.
            pane.adapter = pane.new GalleryAdapter();
            pane.gallery.setAdapter(pane.adapter);
            pane.gallery.setAnimationDuration(500);
            pane.progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
            pane.topBar = (LinearLayout) findViewById(R.id.topbar);
            pane.bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
            pane.printButton = (Button) findViewById(R.id.btn_print);
            pane.settingsButton = (Button) findViewById(R.id.btn_settings);
            pane.gallery.setOnItemSelectedListener(new GallerySelectionListener(pane));
            pane.gallery.setOnItemClickListener(new GalleryItemClickListener(pane));
            pane.pageSettings = null;
            pane.previewLoader = null;
            // pageSettings is set to null and previewLoader gets a new PinchZoomHandler on every
            // rebuild, so no gesture state survives a resume.
            pane.previewLoader = new PinchZoomHandler();
            pane.gallery.setOnTouchListener(new GalleryTouchListener(pane));
            // The panel constructor also calls updateState(2). This second call starts from a
            // lastFrameTime of zero, so it gets full-length fades: show from 0 to 1 and hide from
            // 1 to 0.
            pane.controls = pane.new ZoomControlsPanel(layout, showInitially);
            pane.controls.updateState(2);
        }
        this.focusPending = false;
    }

    /**
     * Set when a D-pad press moves focus or selection, and cleared by any non-DOWN key event.
     * While it is set, further DOWN events, such as key repeats, go to the default handling.
     * Holding right therefore moves one page until the key is released.
     */
    public boolean focusPending = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Backing out of a document preview whose files will be deleted first asks whether to
        // cancel printing. Yes finishes the activity, which runs the cleanup in onDestroy.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP
                && this.deleteOnExit && this.sourceMode == 1) {
            showDialog(ID_PRINTING);
            return true;
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (this.focusPending) {
                return super.dispatchKeyEvent(keyEvent);
            }
            View view = null;
            GalleryPane galleryPane = this.galleryPane;
            Gallery gallery = galleryPane.gallery;
            GalleryPane.ZoomControlsPanel zoomControlsPanel = galleryPane.controls;
            if (zoomControlsPanel != null) {
                view = zoomControlsPanel.printRangeView;
            }
            // Without both the gallery and the print range view, D-pad keys get the framework's
            // default handling.
            if (gallery == null || view == null) {
                return super.dispatchKeyEvent(keyEvent);
            }
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    this.focusPending = true;
                    gallery.requestFocus();
                    return true;
                // DOWN is consumed even when the print range view is hidden, so focus never leaves
                // the gallery by default navigation.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (view.getVisibility() == View.VISIBLE) {
                        this.focusPending = true;
                        view.requestFocus();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // LEFT moves back one page and RIGHT forward one, and the selection only
                    // changes inside 0..count-1. With 3 pages and page 2 selected, RIGHT gives 3,
                    // and 3 + 1 <= 3 is false, so the selection stays.
                    int step = keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
                    this.focusPending = true;
                    int position = gallery.getSelectedItemPosition() + step;
                    if (position + 1 <= gallery.getCount() && position >= 0) {
                        gallery.setSelection(position);
                    }
                    return true;
                }
                default:
                    break;
            }
        } else {
            this.focusPending = false;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any child activity that returns RESULT_OK dismisses the campaign notice, whatever the
        // request code.
        if (resultCode == RESULT_OK) {
            this.deviceRefresher.dismissCampaign();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(1);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Stops a running zoom-out animation when the configuration changes. If the selected view
        // is missing or is not a ZoomableImageView, the exception is ignored.
        try {
            ((GalleryPane.ZoomableImageView) this.galleryPane.gallery.getSelectedView()).stopZoomAnimation();
        } catch (Exception e) {
        }
    }

    /**
     * Dialog helpers and the share helper are created before the intent is parsed, because an
     * early return for an unknown mode must still leave dialogHelper and progressDialog usable by
     * later callbacks.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.deviceRefresher = new RepositoryComponent(getApplication()).createCampaignNotifier();
        RestoreNetworkStateFragment dialogManager = new RestoreNetworkStateFragment(this);
        this.dialogHelper = dialogManager;
        ViewerDismissListener dismissListener = new ViewerDismissListener(this);
        // Dismissing the helper's info dialog goes through DismissListenerWrapper to a
        // ViewerDismissListener bound to this activity.
        dialogManager.infoDialog.setOnDismissListener(new DismissListenerWrapper(dialogManager, dismissListener));
        AlertDialog createProgressDialog = PrinterHelper.createProgressDialog(this, getString(R.string.msg_common_dl_photo), false);
        this.progressDialog = createProgressDialog;
        this.shareBuilder = new ShareIntentHelper();
        Intent intent = getIntent();
        this.showControlsInitially = true;
        this.canPrint = true;
        this.outputUris = null;
        this.imageUris = null;
        this.hasMissingFile = false;
        ShareParcelable shareParcelable;
        // A missing parcel, or one of another type, falls back to a default ShareParcelable, so
        // the state fields below are read from its defaults.
        Parcelable viewerParcel = intent.getParcelableExtra("params.VIEWER");
        if (viewerParcel instanceof ShareParcelable) {
            shareParcelable = (ShareParcelable) viewerParcel;
        } else {
            shareParcelable = new ShareParcelable();
        }
        this.outputUris = shareParcelable.state.secondaryUris;
        this.imageUris = shareParcelable.state.uris;
        this.isDocumentSet = shareParcelable.state.wifiSetupEnabled;
        int x = getMiscParams(intent).callerType;
        this.sourceMode = getMiscParams(intent).printMode;
        this.hideToolbarOptions = getMiscParams(intent).hideToolbarOptions;
        // Title priority: caller type 1 (scan result) wins, then a document set, then mode 1, then
        // mode 0. Any other mode only keeps the settings store and returns, leaving printer names,
        // loader, handler and folderPath unset.
        if (x == 1) {
            AnalyticsTracker.trackScreen("ScanResult");
            this.titleText = getString(R.string.general_scan_result);
        } else if (this.isDocumentSet) {
            this.titleText = getString(R.string.msg_300_scan_setting_out_file_finished);
        } else if (this.sourceMode == 1) {
            this.titleText = getString(R.string.titlebar_document_preview);
            AnalyticsTracker.trackScreen("DocumentPreview");
        } else if (this.sourceMode == 0) {
            this.titleText = getString(R.string.general_confirm_photo);
            AnalyticsTracker.trackScreen("ConfirmPhoto");
        } else {
            this.tracker = SettingsStore.getInstance();
            return;
        }
        // The printer label and name are kept, passed to the loader and copied into the print
        // params in launchWithParams.
        this.printerName = getPrintParams(intent).label;
        this.printerId = getPrintParams(intent).name;
        // Created only once, so loader messages keep reaching the same ViewerMessageCallback.
        if (this.messageHandler == null) {
            this.messageHandler = new Handler(new ViewerMessageCallback(this));
        }
        AsyncBitmapLoader loader = new AsyncBitmapLoader(this.printerName);
        this.imageLoader = loader;
        // Loading of imageUris starts here, before any view exists. Pages look up finished bitmaps
        // through imageLoader.getBitmap when their surfaces are ready.
        loader.start(this, this.messageHandler, this.imageUris);

        String folderPath = shareParcelable.state.text;
        this.folderPath = folderPath;

        if (folderPath == null) {
            this.folderPath = "";
        }
        // These parcel flags override the defaults of true set above for showControlsInitially and
        // canPrint.
        this.showControlsInitially = shareParcelable.state.browserEnabled;
        this.canSave = shareParcelable.state.remoteUiEnabled;
        this.canPrint = shareParcelable.state.loggingEnabled;
        this.deleteOnExit = getPrintParams(intent).selected;
        boolean g = getPrintParams(intent).flagged;
        x = getPrintParams(intent).state;
        this.skipPrinterCheck = getMiscParams(intent).skipPrinterCheck;
        this.tracker = SettingsStore.getInstance();
    }

    /**
     * Dialog ids for showDialog. The load error finishes the viewer when dismissed, the save error
     * is a plain message, and the printing prompt finishes the viewer on Yes.
     */
    private static final int ID_FILE_LOAD_ERROR = 0;
    private static final int ID_FILE_SAVE_ERROR = 1;
    private static final int ID_PRINTING = 2;
    /**
     * When true, buildViews shows the load error dialog at once instead of building the gallery.
     */
    public boolean hasMissingFile;
    public String printerName = null;
    public String printerId = null;
    /**
     * Settings store used to record that a scan result was shared.
     */
    public SettingsStore tracker = null;

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            case ID_FILE_LOAD_ERROR: {
                Dialog errorDialog = PrinterHelper.createSimpleDialog(this, getString(R.string.msg_050_file_download_error));
                // With a file that cannot be read there is nothing to show, so closing the message
                // also closes the viewer.
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                return errorDialog;
            }
            case ID_FILE_SAVE_ERROR:
                return PrinterHelper.createMessageDialog(this, getString(R.string.general_warning), getString(R.string.msg_142_download_file_error));
            case ID_PRINTING:
                // Yes ends the viewer, which runs the onDestroy cleanup. No only closes the
                // prompt.
                return new AlertDialogBuilder(this)
                        .setMessage(R.string.msg_088_cancel_printing).
                        setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                finish();
                            }
                        }).
                        setNegativeButton(R.string.general_no, null).create();
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The viewer menu is inflated first, and superclass items are appended only when toolbar
        // options are not hidden. Returning true keeps the menu displayable in both cases.
        getMenuInflater().inflate(R.menu.viewer_optionmenu, menu);
        if (!this.hideToolbarOptions) {
            super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.imageLoader != null) {
            this.imageLoader.stop(null);
        }
        if (isFinishing()) {
            // Document sets delete each input URI through the resolver. In mode 1 the parent
            // folder of the first path is removed instead: "/a/b/p1.jpg" gives "/a/b", a path with
            // no slash is used whole, and a null path passes null.
            if (this.imageUris != null && this.deleteOnExit && this.imageUris.size() > 0) {
                if (this.isDocumentSet) {
                    try {
                        ImageUtil.deleteUris(this.imageUris, getContentResolver());
                    } catch (Exception e) {
                        e.toString();
                    }
                } else if (this.sourceMode == 1) {
                    try {
                        String directory = null;
                        String path = this.imageUris.get(0).getPath();
                        if (path != null) {
                            int slash = path.lastIndexOf("/");
                            if (slash < 0) {
                                directory = path;
                            } else {
                                directory = path.substring(0, slash);
                            }
                        }
                        ImageUtil.deleteStorageDirectory(directory);
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            }
            // Output files are deleted only when the first one lies under the temporary folder
            // marker, so outputs saved elsewhere are left alone.
            if (this.deleteOnExit && this.outputUris != null && this.outputUris.size() > 0) {
                if (this.outputUris.get(0).getPath().contains(AppPaths.tempDirMarker)) {
                    try {
                        ImageUtil.deleteUris(this.outputUris, getContentResolver());
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_other || itemId == R.id.menu_save || itemId == R.id.menu_printer) {
            AlertDialog confirmDialog;
            String mimeType = ImageUtil.getMimeTypeOfUri(getContentResolver(), this.outputUris.get(0));
            boolean multiple = this.outputUris.size() > 1;
            if (this.shareBuilder != null) {
                confirmDialog = null;
                switch (itemId) {
                    // The share helper is reset before targets are collected. Multiple files query
                    // ACTION_SEND_MULTIPLE only, while a single file merges the ACTION_SEND,
                    // ACTION_VIEW and ACTION_EDIT handlers. An empty or missing MIME type does
                    // nothing, and a null resolveInfos afterwards means no app matched, so a
                    // no-apps message is shown.
                    case R.id.menu_other:
                        PackageManager pm = getPackageManager();
                        if (pm != null) {
                            if (mimeType == null || mimeType.equals("")) {
                                return true;
                            }
                            this.shareBuilder.mimeType = mimeType;
                            this.shareBuilder.targetPackage = "";
                            this.shareBuilder.shareIntent = null;
                            this.shareBuilder.chooserDialog = null;
                            this.shareBuilder.packageNames.clear();
                            if (this.shareBuilder.resolveInfos != null) {
                                this.shareBuilder.resolveInfos.clear();
                            }
                            this.shareBuilder.resolveInfos = null;
                            if (multiple) {
                                this.shareBuilder.collectTargets(pm, Intent.ACTION_SEND_MULTIPLE, mimeType);
                            } else {
                                this.shareBuilder.collectTargets(pm, Intent.ACTION_SEND, mimeType);
                                this.shareBuilder.collectTargets(pm, Intent.ACTION_VIEW, mimeType);
                                this.shareBuilder.collectTargets(pm, Intent.ACTION_EDIT, mimeType);
                            }
                            if (this.shareBuilder.resolveInfos == null) {
                                PrinterHelper.createSimpleDialog(this, getString(R.string.msg_226_app_list_none)).show();
                                return true;
                            }

                            // The app list becomes the body of a chooser dialog. A tap is recorded
                            // in shareBuilder by ActivityItemClickListener, and the share itself
                            // happens in the dismiss listener further down, using whatever the
                            // builder holds by then.
                            ListView listView = new ListView(this);
                            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            listView.setOnItemClickListener(new ActivityItemClickListener(this.shareBuilder));
                            listView.setScrollingCacheEnabled(false);
                            listView.setSelector(android.R.color.transparent);
                            listView.setAdapter(new AppInfoAdapter(this, this.shareBuilder.resolveInfos));
                            AlertDialogBuilder builder = new AlertDialogBuilder(this);
                            builder.setTitle(R.string.msg_225_app_list_title);
                            AlertDialog dialog = builder.setNegativeButton(R.string.general_close, null).create();
                            this.shareBuilder.chooserDialog = dialog;
                            this.shareBuilder.chooserDialog.setView(listView, 0, 0, 0, 0);
                            confirmDialog = this.shareBuilder.chooserDialog;
                        }
                        break;
                    case R.id.menu_save:
                        // The pattern needs at least one character after "image/": "image/png"
                        // gets the save-cancel prompt, while "image/", "application/pdf" or a null
                        // type get the scan-cancel prompt.
                        if (mimeType == null || !mimeType.matches("image/..*")) {
                            confirmDialog = PrinterHelper.createConfirmDialog(this, R.string.msg_088_cancel_scan);
                        } else {
                            confirmDialog = PrinterHelper.createConfirmDialog(this, R.string.msg_145_save_cancel);
                        }
                        break;
                    case R.id.menu_printer:
                        // With no MIME type the printer item does nothing. Otherwise a file-format
                        // confirmation is prepared, and its buttons are wired in the show listener
                        // below.
                        if (mimeType == null) {
                            confirmDialog = null;
                            break;
                        } else {
                            confirmDialog = ((AlertDialog.Builder) new AlertDialogBuilder(this)).setMessage(R.string.msg_561_file_format).setPositiveButton(R.string.general_yes, null).setNegativeButton(R.string.general_no, null).create();
                        }
                }
                // No dialog means nothing to confirm, but the item still counts as handled.
                if (confirmDialog == null) {
                    return true;
                }
                if (itemId == R.id.menu_other) {
                    // After the chooser closes, a share intent is built for all output URIs. A
                    // null intent means no app was picked. Shares from a scan result are recorded
                    // as ScanResultShare = 1 before launch, and any failure shows the save error
                    // dialog.
                    confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            try {
                                if (outputUris.size() != 1) {
                                    galleryPane.gallery.getSelectedItemPosition();
                                }
                                Intent intent = shareBuilder.buildShareIntent(outputUris);
                                if (intent == null) {
                                    return;
                                }
                                if (getMiscParams(getIntent()).callerType == 1) {
                                    SettingsStore store = tracker;
                                    store.putInt("ScanResultShare", 1);
                                    store.initStorage();
                                }
                                ItemFlags options = new ItemFlags();
                                options.checked = true;
                                options.expanded = true;
                                launchIntentWithOptions(intent, options, "LaunchOtherApp");
                            } catch (Exception e) {
                                e.toString();
                                showDialog(ID_FILE_SAVE_ERROR);
                            }
                        }
                    });
                } else if (itemId == R.id.menu_save) {
                    // The delete service only runs when the static dialogCancelled flag was set by
                    // the confirmation. It gets the full output list and the package name.
                    confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (PrinterHelper.dialogCancelled) {
                                Intent intent = new Intent(ViewerActivity.this, DeleteFileService.class);
                                intent.putExtra("params.PARAMS_URI_LIST", outputUris);
                                intent.putExtra("params.PACKAGE_NAME", AppConfig.getPackageName());
                                startService(intent);
                            }
                        }
                    });
                } else {
                    // The button listeners are set in onShow because the dialog buttons exist only
                    // after it is shown. Replacing them removes the automatic dismiss, so each
                    // handler dismisses the dialog itself.
                    final AlertDialog shownDialog = confirmDialog;
                    confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            shownDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    shownDialog.dismiss();
                                    // A copy of this activity's intent, with all its params, is
                                    // sent to the converter. The print params uri is the file
                                    // whose size is checked.
                                    Intent intent = copyIntentParams(getIntent());
                                    intent.setClass(ViewerActivity.this, RemoteFileConverterActivity.class);
                                    Uri uri = getPrintParams(intent).uri;
                                    if (uri != null) {
                                        InputStream stream = null;
                                        try {
                                            stream = getContentResolver().openInputStream(uri);
                                            // Files larger than 20 MB are not converted
                                            if (RemoteFileConverterActivity.exceedsSize(stream, 20971520L)) {
                                                // The limit constant is 20 × 1024 × 1024 bytes, and
                                                // 20 is passed as the format argument. Returning
                                                // keeps the viewer open and deleteOnExit unchanged.
                                                // If the stream cannot be opened, the error is
                                                // ignored and conversion goes ahead.
                                                new AlertDialogBuilder(ViewerActivity.this)
                                                        .setMessage(getString(2131821110, 20L))
                                                        .setPositiveButton(R.string.general_ok, null)
                                                        .show();
                                                return;
                                            }
                                        } catch (Exception e) {
                                            e.toString();
                                        } finally {
                                            if (stream != null) {
                                                try {
                                                    stream.close();
                                                } catch (IOException e) {
                                                    e.toString();
                                                }
                                            }
                                        }
                                    }
                                    // The converter still needs a temporary output file, so
                                    // deleteOnExit is cleared before finish() to keep onDestroy
                                    // from deleting it.
                                    ArrayList list = outputUris;
                                    if (list != null && list.size() > 0
                                            && outputUris.get(0).getPath().contains(AppPaths.tempDirMarker)) {
                                        deleteOnExit = false;
                                    }
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            shownDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    shownDialog.dismiss();
                                }
                            });
                        }
                    });
                }
                confirmDialog.show();
                return true;
            } else {
                throw null;
            }
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.printProcReceiver != null) {
            unregisterReceiver(this.printProcReceiver);
            this.printProcReceiver = null;
        }
        if (this.mediaReceiver != null) {
            unregisterReceiver(this.mediaReceiver);
            this.mediaReceiver = null;
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem findItem = menu.findItem(R.id.menu_other);
        if (findItem != null) {
            findItem.setVisible(this.canPrint);
        }
        MenuItem findItem2 = menu.findItem(R.id.menu_save);
        if (findItem2 != null) {
            findItem2.setVisible(ImageUtil.isScopedStorageEnabled() ? false : this.canPrint);
        }
        if (new PrinterManager(this).getCurrentPrinter() instanceof IjPrinter) {
            this.canSave = false;
        }
        MenuItem findItem3 = menu.findItem(R.id.menu_printer);
        if (findItem3 != null) {
            findItem3.setVisible(this.canSave);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        buildViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.co.fenrovex.bsd.android.pps.intent.START_PROC");
        intentFilter.addAction("jp.co.fenrovex.bsd.android.pps.intent.FAILED");
        intentFilter.addAction("jp.co.fenrovex.bsd.android.pps.intent.END_PROC");
        this.printProcReceiver = new PrintProcReceiver(null);
        registerReceiver(this.printProcReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        intentFilter2.addAction("android.intent.action.MEDIA_UNMOUNTED");
        // Media broadcasts carry a file URI as data, and a filter with no data scheme matches only
        // intents without data, so the "file" scheme is needed for these actions to arrive.
        intentFilter2.addDataScheme("file");
        this.mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("android.intent.action.MEDIA_SCANNER_FINISHED") || action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
                    ViewerActivity.refreshViewer(ViewerActivity.this);
                }
            }
        };
        registerReceiver(this.mediaReceiver, intentFilter2);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionEvent) {
        View view = null;
        GalleryPane galleryPane = this.galleryPane;
        Gallery gallery = galleryPane.gallery;
        GalleryPane.ZoomControlsPanel zoomControlsPanel = galleryPane.controls;
        if (zoomControlsPanel != null) {
            view = zoomControlsPanel.printRangeView;
        }
        if (gallery == null || view == null) {
            return false;
        }
        if (motionEvent.getAction() == 2) {
            if (Math.abs(motionEvent.getX()) > Math.abs(motionEvent.getY()) * 1.1d) {
                gallery.requestFocus();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                float flingFactor = 2.0f / displayMetrics.scaledDensity;
                if (motionEvent.getX() < 0.0f) {
                    flingFactor *= -1.0f;
                }
                gallery.onFling(null, null, ((float) displayMetrics.widthPixels) * flingFactor, 0.0f);
            } else if (motionEvent.getY() < 0.0f) {
                gallery.requestFocus();
            } else if (view.getVisibility() == View.VISIBLE) {
                view.requestFocus();
            }
            return true;
        }
        return false;
    }

    /**
     * Static entry used by the media receiver to rebuild all views after a scan finishes or
     * storage is unmounted.
     */
    public static void refreshViewer(ViewerActivity activity) {
        activity.buildViews();
    }

    /**
     * Tracks the external print process. START shows the progress dialog, and FAILED or END closes
     * it if showing and finishes the viewer. Only END shows the completion toast.
     */
    public class PrintProcReceiver extends BroadcastReceiver {
        public PrintProcReceiver(ViewerMessageCallback callback) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("jp.co.fenrovex.bsd.android.pps.intent.START_PROC")) {
                ViewerActivity.this.progressDialog.show();
            } else {
                if (action.equals("jp.co.fenrovex.bsd.android.pps.intent.FAILED") || action.equals("jp.co.fenrovex.bsd.android.pps.intent.END_PROC")) {
                    if (action.equals("jp.co.fenrovex.bsd.android.pps.intent.END_PROC")) {
                        ImageUtil.showToast(ViewerActivity.this, R.string.msg_213_imageprint_end);
                    }
                    if (ViewerActivity.this.progressDialog.isShowing()) {
                        PrinterHelper.dismissDialogSafely(ViewerActivity.this.progressDialog);
                    }
                    ViewerActivity.this.finish();
                }
            }
        }
    }

    /**
     * Holds the widgets built by buildViews. All of them stay null until gallery setup succeeds,
     * which is why the key and trackball handlers check gallery and controls first.
     */
    public class GalleryPane {
        public final ViewerActivity activity = ViewerActivity.this;
        public ArrayList<Uri> uris;
        public String folder;
        public PinchZoomHandler previewLoader;
        public GalleryGestureHandler pageSettings;
        public int selectedIndex;
        public Gallery gallery;
        public GalleryAdapter adapter;
        public ProgressBar progressBar;
        public ZoomControlsPanel controls;
        public LinearLayout topBar;
        public LinearLayout bottomBar;
        public Button printButton;
        public Button settingsButton;

        /**
         * Switches between two modes. In one the print settings container is visible and the zoom
         * buttons are hidden (hidden = true); in the other the container is hidden and the zoom
         * buttons are visible (hidden = false).
         */
        public class ZoomControlsPanel {
            public boolean hidden;
            public double lastFrameTime;
            public Animation hideAnimation;
            public Animation showAnimation;
            public LinearLayout controlLayout;
            public LinearLayout container;
            public ZoomControls zoomControls;
            public TextView zoomLabel;
            public View printRangeView;
            public boolean visibleOnStart;
            public final GalleryPane pane;

            public ZoomControlsPanel(View view, boolean visibleOnStart) {
                this.pane = GalleryPane.this;
                this.visibleOnStart = visibleOnStart;
                this.container = (LinearLayout) view.findViewById(R.id.viewer_zoomlayout_controls);
                // The settings layout is found on the activity, not on the passed view, and the
                // print range view is looked up inside it. A missing layout would fail right here.
                this.controlLayout = (LinearLayout) findViewById(R.id.printersettings);
                this.printRangeView = (View) this.controlLayout.findViewById(R.id.print_range);
                PrinterManager printerManager = new PrinterManager(ViewerActivity.this);
                printerManager.getCurrentPrinter();
                if (!this.visibleOnStart) {
                    setViewShown(this.printRangeView, false);
                } else {
                    setViewShown(this.printRangeView, true);
                }
                // Shared by the print range view and the print button. Taps are ignored while the
                // page is zooming. The dialog is built only when the 1-based selected page is
                // within 1..size: with 5 pages and position 2 selected, selectedItemPosition is 3
                // and is passed to the current-page radio.
                View.OnClickListener print = new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        if (((ZoomableImageView) ZoomControlsPanel.this.pane.gallery.getSelectedView()).isZooming()) {
                            return;
                        }
                        GalleryPane galleryPane = ZoomControlsPanel.this.pane;
                        Activity activity = ViewerActivity.this;
                        int size = galleryPane.uris.size();
                        int selectedItemPosition = ZoomControlsPanel.this.pane.gallery.getSelectedItemPosition() + 1;
                        AlertDialog rangeDialog = null;
                        if (size > 0 && selectedItemPosition > 0 && size >= selectedItemPosition && activity != null) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                            View rangeView = ((LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_settings2_range, null);
                            ScrollView scrollView = (ScrollView) rangeView.findViewById(R.id.dlg_settings2_range_scrollview);
                            EditText fromField = (EditText) rangeView.findViewById(R.id.dlg_settings2_range_from);
                            // Both fields start as the full range, "1" to size, and are disabled
                            // and unfocusable until a radio listener changes them.
                            fromField.setText("1");
                            fromField.setEnabled(false);
                            fromField.setFocusable(false);
                            fromField.setFocusableInTouchMode(false);
                            EditText toField = (EditText) rangeView.findViewById(R.id.dlg_settings2_range_to);
                            toField.setText(Integer.toString(size));
                            toField.setEnabled(false);
                            toField.setFocusable(false);
                            toField.setFocusableInTouchMode(false);
                            ((RadioButton) rangeView.findViewById(R.id.dlg_settings2_range_radio_all)).setOnCheckedChangeListener(new CheckedChangeListener(fromField, toField, size));
                            ((RadioButton) rangeView.findViewById(R.id.dlg_settings2_range_radio_current)).setOnCheckedChangeListener(new CheckedValueListener(fromField, selectedItemPosition, toField));
                            ((RadioButton) rangeView.findViewById(R.id.dlg_settings2_range_radio_range)).setOnCheckedChangeListener(new RangeCheckListener(fromField, toField, size, scrollView));
                            fromField.setOnClickListener(new SelectAllOnFocusListener(fromField));
                            fromField.addTextChangedListener(new NumberRangeTextWatcher(size, fromField, toField));
                            fromField.setOnKeyListener(new IncrementKeyListener(fromField, toField, size));
                            toField.addTextChangedListener(new RangeTextWatcher(size, toField, fromField));
                            toField.setOnKeyListener(new StepDownKeyListener(fromField, toField, size));
                            toField.setOnClickListener(new SelectAllOnFocusListener(toField));
                            builder.setPositiveButton(R.string.general_ok, new RangeInputListener(size, fromField, toField)).setNegativeButton(R.string.general_close, new ResetRangeListener());
                            builder.setTitle(activity.getString(R.string.msg_026_print_range_error1));
                            AlertDialog created = builder.create();
                            // The dialog is also stored in the static PrinterHelper.activeDialog,
                            // where the range listeners and cancel listener can reach it.
                            PrinterHelper.activeDialog = created;
                            created.setView(rangeView, 0, 0, 0, 0);
                            PrinterHelper.activeDialog.setOnCancelListener(new RangeCancelListener());
                            rangeDialog = PrinterHelper.activeDialog;
                        }
                        if (rangeDialog == null) {
                            return;
                        }
                        rangeDialog.setOnDismissListener(new ViewerPageRangeDismissListener(ZoomControlsPanel.this));
                        // With more than one page the range dialog is shown. With exactly one page
                        // it is skipped, and the print screen opens directly with no range and
                        // request code 0.
                        if (ZoomControlsPanel.this.pane.uris.size() != 1) {
                            AnalyticsTracker.trackScreen("PrintSettingsPrintRange");
                            rangeDialog.show();
                            return;
                        }
                        ViewerActivity viewerActivity = ViewerActivity.this;
                        Intent copy = viewerActivity.copyIntentParams(viewerActivity.getIntent());
                        copy.setClass(ViewerActivity.this, PrinterMainActivity.class);
                        ViewerActivity.startActivityWithDefaults(ViewerActivity.this, ZoomControlsPanel.this.pane.uris, copy, 0);
                    }
                };
                this.printRangeView.setOnClickListener(print);
                this.pane.printButton.setOnClickListener(print);
                this.zoomControls = (ZoomControls) view.findViewById(R.id.viewer_zoomcontrols);
                // Zoom buttons start hidden and disabled. updateState below enables them only in
                // zoom mode.
                this.zoomControls.setVisibility(View.GONE);
                this.zoomControls.setEnabled(false);
                this.zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ZoomControlsPanel.this.pane.gallery != null && ZoomControlsPanel.this.zoomControls.getVisibility() != View.GONE) {
                            ZoomableImageView zoomableImageView = (ZoomableImageView) ZoomControlsPanel.this.pane.gallery.getSelectedView();
                            if (!zoomableImageView.isZooming()) {
                                if (zoomableImageView.bitmap == null) {
                                    return;
                                }
                                // Zooming in is ignored while a zoom runs, with no bitmap, while
                                // loading, or at the cap. Each tap adds 1 up to 4 (1 → 2 → 3 → 4),
                                // and centerRect resizes the image around its current centre.
                                if (!zoomableImageView.loading && zoomableImageView.zoomLevel < 4.0f) {
                                    zoomableImageView.zoomLevel += 1.0f;
                                    if (zoomableImageView.zoomLevel >= 4.0f) {
                                        zoomableImageView.zoomLevel = 4.0f;
                                    }
                                    zoomableImageView.centerRect();
                                }
                            }
                        }
                    }
                });
                this.zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ZoomControlsPanel.this.pane.gallery != null && ZoomControlsPanel.this.zoomControls.getVisibility() != View.GONE) {
                            ZoomableImageView zoomableImageView = (ZoomableImageView) ZoomControlsPanel.this.pane.gallery.getSelectedView();
                            if (!zoomableImageView.isZooming()) {
                                // Zooming out removes one level per tap. zoomBy stops at 1, where
                                // the image fits the view.
                                zoomableImageView.zoomBy(1.0f);
                            }
                        }
                    }
                });
                this.zoomLabel = (TextView) view.findViewById(R.id.viewer_zoomlayout_zoom);
                this.zoomLabel.setGravity(visibleOnStart ? 19 : 17);
                updateState(2);
                // Resetting to zero makes the next updateState see more than a second since the
                // last change.
                this.lastFrameTime = 0.0d;
            }

            /**
             * The container gets the hide fade and is removed. The print range view goes with it
             * only when it is shown at start, and the settings and print buttons go with it only
             * in mode 0 with toolbar options hidden.
             */
            public final void hideControls() {
                this.container.setAnimation(this.hideAnimation);
                this.container.setVisibility(View.GONE);
                if (this.visibleOnStart) {
                    setViewShown(this.printRangeView, false);
                }
                if (ViewerActivity.this.hideToolbarOptions && ViewerActivity.this.sourceMode == 0) {
                    setViewShown(this.pane.settingsButton, false);
                    setViewShown(this.pane.printButton, false);
                }
            }

            /**
             * A null view throws. Visibility and enabled state change together, so a hidden view
             * also stops taking clicks.
             */
            public final void setViewShown(View view, boolean enabled) {
                if (view == null) {
                    throw new IllegalArgumentException("");
                }
                view.setVisibility(enabled ? View.VISIBLE : View.GONE);
                view.setEnabled(enabled);
            }

            /**
             * State 2 forces the control bar, state 3 forces the zoom buttons, and any other value
             * toggles based on the container's visibility. Fades pick up from the time since the
             * last change: 0.3 s later the show fade runs 0.7 → 1 and the hide fade 0.3 → 0. After
             * 1 s or more they are 0 → 1 and 1 → 0.
             */
            public void updateState(int state) {
                // Fade alpha depends on the time since the previous state change
                float elapsedSeconds = (float) ((System.currentTimeMillis() - this.lastFrameTime) / 1000.0d);
                float from;
                if (elapsedSeconds > 1.0f) {
                    from = 0.0f;
                } else {
                    from = 1.0f - elapsedSeconds;
                }
                this.showAnimation = new AlphaAnimation(from, 1.0f);
                this.showAnimation.setDuration(1000);
                this.showAnimation.setFillAfter(true);
                elapsedSeconds = (float) ((System.currentTimeMillis() - this.lastFrameTime) / 1000.0d);
                if (elapsedSeconds > 1.0f) {
                    elapsedSeconds = 1.0f;
                }
                this.hideAnimation = new AlphaAnimation(elapsedSeconds, 0.0f);
                this.hideAnimation.setDuration(1000);
                this.hideAnimation.setFillAfter(true);
                if (state == 2) {
                    showControls();
                    this.zoomControls.setAnimation(this.hideAnimation);
                    this.zoomControls.setVisibility(View.GONE);
                    this.zoomControls.setEnabled(false);
                    this.hidden = true;
                } else if (state == 3) {
                    hideControls();
                    this.zoomControls.setAnimation(this.showAnimation);
                    this.zoomControls.setVisibility(View.VISIBLE);
                    this.zoomControls.setEnabled(true);
                    this.hidden = false;
                } else if (this.container.getVisibility() == View.GONE) {
                    showControls();
                    this.zoomControls.setAnimation(this.hideAnimation);
                    this.zoomControls.setVisibility(View.GONE);
                    this.zoomControls.setEnabled(false);
                    this.hidden = true;
                } else {
                    hideControls();
                    this.zoomControls.setAnimation(this.showAnimation);
                    this.zoomControls.setVisibility(View.VISIBLE);
                    this.zoomControls.setEnabled(true);
                    this.hidden = false;
                }
                this.lastFrameTime = System.currentTimeMillis();
            }

            /**
             * Mirror of hideControls: the container fades in, and the print range view and buttons
             * return under the same conditions.
             */
            public final void showControls() {
                this.container.setAnimation(this.showAnimation);
                this.container.setVisibility(View.VISIBLE);
                if (this.visibleOnStart) {
                    setViewShown(this.printRangeView, true);
                }
                if (ViewerActivity.this.hideToolbarOptions && ViewerActivity.this.sourceMode == 0) {
                    setViewShown(this.pane.settingsButton, true);
                    setViewShown(this.pane.printButton, true);
                }
            }
        }

        /**
         * Each position is its own item and id. getView creates a ZoomableImageView for that page
         * only when no view is passed in, and a passed view is returned as it is.
         */
        public class GalleryAdapter extends BaseAdapter {
            public final GalleryPane pane = GalleryPane.this;
            public GalleryAdapter() {
            }

            @Override
            public int getCount() {
                return GalleryPane.this.uris.size();
            }

            @Override
            public Object getItem(int position) {
                return Integer.valueOf(position);
            }

            @Override
            public long getItemId(int position) {
                return (long) position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    return GalleryPane.this.new ZoomableImageView(ViewerActivity.this, position);
                }
                return view;
            }
        }

        /**
         * Draws one page on its own surface. displayRect is where the whole scaled image lies,
         * possibly off screen, and lastRect is its copy taken when a pan starts. bitmapScale fits
         * the bitmap into the view, and get_Scale (zoomLevel × fitScale) scales it further.
         */
        public class ZoomableImageView extends SurfaceView implements Callback {
            public final GalleryPane pane = GalleryPane.this;
            public SurfaceHolder surfaceHolder;
            public int pageIndex;
            public Bitmap bitmap;
            public float bitmapScale;
            public float zoomLevel;
            public float fitScale;
            public Rect srcRect;
            public Rect dstRect;
            public int viewHeight;
            public int viewWidth;
            public Rect displayRect;
            public Rect lastRect;
            public int scrollX;
            public int scrollY;
            public float panFractionX;
            public float panFractionY;
            /**
             * True until the loader has the real bitmap. Zooming, centring and panning are ignored
             * while it is set.
             */
            public boolean loading = true;
            public Handler zoomHandler;
            public float zoomStep;
            public Offset pendingOffset;
            public boolean zooming = false;
            public boolean zoomAnimRunning = false;
            public int flags;

            public ZoomableImageView(Activity activity, int pageIndex) {
                super(activity);
                getHolder().addCallback(this);
                this.pageIndex = pageIndex;
                this.surfaceHolder = null;
                this.viewHeight = 0;
                this.viewWidth = 0;
                // Size and holder stay empty until surfaceChanged, so loadBitmap does nothing
                // before the surface exists.
                this.loading = true;
                resetState();
            }

            public final void resetState() {
                this.displayRect = null;
                this.lastRect = null;
                this.dstRect = null;
                this.srcRect = null;
                this.scrollY = 0;
                this.scrollX = 0;
                this.bitmapScale = 1.0f;
                this.fitScale = 1.0f;
                this.zoomLevel = 1.0f;
            }

            /**
             * Combined zoom on top of the fit scale. For example, zoomLevel 2 with fitScale 1
             * gives 2.
             */
            public float get_Scale() {
                return this.zoomLevel * this.fitScale;
            }

            public int get_ScreenWidth() {
                return this.viewWidth;
            }

            public int get_ScreenHeight() {
                return this.viewHeight;
            }

            public void loadBitmap() {
                if (this.surfaceHolder == null) {
                    return;
                }
                int i = this.pageIndex;
                this.loading = true;
                Bitmap uriBitmap;
                if (ViewerActivity.this.imageLoader != null) {
                    uriBitmap = ViewerActivity.this.imageLoader.getBitmap(i);
                    if (uriBitmap != null) {
                        this.loading = false;
                    } else {
                        ViewerActivity.this.imageLoader.enqueue(i, this.viewWidth, this.viewHeight, 3, false);
                        ViewerActivity activity = ViewerActivity.this;
                        if (activity.sourceMode == 1) {
                            // Placeholder page while a document is being prepared
                            uriBitmap = Bitmap.createBitmap(200, 287, Config.RGB_565);
                            uriBitmap.eraseColor(Color.argb(60, 255, 255, 255));
                        } else {
                            ArrayList loaderUris = activity.imageLoader.uris;
                            int count = loaderUris == null ? 0 : loaderUris.size();
                            if (count > 1) {
                                AsyncBitmapLoader asyncBitmapLoader = ViewerActivity.this.imageLoader;
                                // A 1080 × 1920 view asks for a thumbnail of at most 216 × 384.
                                int screenWidth = this.viewWidth / 5;
                                int screenHeight = this.viewHeight / 5;
                                if (asyncBitmapLoader.uris != null && asyncBitmapLoader.activity != null && asyncBitmapLoader.uris.size() > i) {
                                    try {
                                        Bitmap cached;
                                        SoftReference softReference = asyncBitmapLoader.thumbnailCache.get(i);
                                        if (softReference != null) {
                                            cached = (Bitmap) softReference.get();
                                        } else {
                                            cached = null;
                                        }
                                        if (cached != null) {
                                            uriBitmap = cached;
                                        } else {
                                            uriBitmap = asyncBitmapLoader.loadThumbnail(i, screenWidth, screenHeight);
                                        }
                                    } catch (Exception exception) {
                                        exception.toString();
                                        uriBitmap = null;
                                    } catch (OutOfMemoryError e) {
                                        e.toString();
                                        System.gc();
                                        uriBitmap = BitmapFactory.decodeResource(asyncBitmapLoader.activity.getResources(), 17301533);
                                    }
                                } else {
                                    uriBitmap = null;
                                }
                            }
                        }
                    }
                } else {
                    uriBitmap = null;
                }
                if (uriBitmap == null) {
                    GalleryPane.this.progressBar.setVisibility(View.VISIBLE);
                } else {
                    GalleryPane.this.progressBar.setVisibility(View.GONE);
                }
                this.bitmap = uriBitmap;
                if (uriBitmap == null || this.viewWidth <= 0 || this.viewHeight <= 0) {
                    this.bitmapScale = 1.0f;
                } else {
                    // The fit scale is the smaller of the width and height ratios. With a 1080 ×
                    // 1920 view and a 2000 × 3000 bitmap, 0.54 and 0.64 give 0.54.
                    double oldScale = this.bitmapScale;
                    this.bitmapScale = ((float) this.viewWidth) / ((float) uriBitmap.getWidth());
                    float height = ((float) this.viewHeight) / ((float) this.bitmap.getHeight());
                    if (this.bitmapScale > height) {
                        this.bitmapScale = height;
                    }
                    // When a page already has a position, for example a thumbnail being replaced
                    // by the full bitmap, displayRect is scaled by new/old scale so zoom and pan
                    // carry over. A 0.5 → 0.25 change halves every edge. applyOffset draws, so the
                    // early return skips drawFrame.
                    if (this.displayRect != null) {
                        double scaleRatio = this.bitmapScale / oldScale;
                        this.displayRect = new Rect((int) (((double) this.displayRect.left) * scaleRatio), (int) (((double) this.displayRect.top) * scaleRatio), (int) (((double) this.displayRect.right) * scaleRatio), (int) (((double) this.displayRect.bottom) * scaleRatio));
                        updateRects();
                        applyOffset();
                        return;
                    }
                    // With no previous position, the image starts fitted and centred.
                    this.dstRect = computeFitRect();
                    if (this.dstRect == null) {
                        this.displayRect = null;
                        return;
                    }
                    this.displayRect = new Rect(this.dstRect.left, this.dstRect.top, this.dstRect.right, this.dstRect.bottom);
                }
                drawFrame();
            }

            /**
             * Centres the fitted bitmap in the view. A 2000 × 3000 bitmap at 0.54 is 1080 × 1620,
             * and in a 1080 × 1920 view this gives (0, 150, 1080, 1770). With no bitmap both rects
             * are cleared and null is returned.
             */
            public final Rect computeFitRect() {
                if (this.bitmap == null) {
                    this.srcRect = null;
                    this.dstRect = null;
                    return null;
                }
                this.srcRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
                int width = (int) (((float) this.srcRect.width()) * this.bitmapScale);
                int height = (int) (((float) this.srcRect.height()) * this.bitmapScale);
                int screenWidth = (get_ScreenWidth() - width) / 2;
                int screenHeight = (get_ScreenHeight() - height) / 2;
                this.dstRect = new Rect(screenWidth, screenHeight, width + screenWidth, height + screenHeight);
                return this.dstRect;
            }

            public void drawFrame() {
                // Every input must be ready, so frames requested before the surface or bitmap
                // exists are skipped. The canvas is filled with a solid colour first, so parts
                // outside dstRect do not keep the previous frame.
                if (this.surfaceHolder != null && this.bitmap != null && this.bitmap.getWidth() > 0 && this.bitmap.getHeight() > 0 && this.srcRect != null && this.dstRect != null && this.viewWidth > 0 && this.viewHeight > 0) {
                    Canvas lockCanvas = this.surfaceHolder.lockCanvas();
                    if (lockCanvas != null) {
                        lockCanvas.drawColor(-16777216);
                        lockCanvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, null);
                        this.surfaceHolder.unlockCanvasAndPost(lockCanvas);
                        setFocusable(false);
                    }
                }
            }

            /**
             * The holder is stored before loadBitmap because loading needs it, and the size comes
             * from the locked canvas. If the canvas cannot be locked, the size stays as it was and
             * nothing is loaded.
             */
            public void surfaceChanged(SurfaceHolder holder, int format, int surfaceWidth, int surfaceHeight) {
                this.surfaceHolder = holder;
                Canvas lockCanvas = holder.lockCanvas();
                if (lockCanvas != null) {
                    this.viewWidth = lockCanvas.getWidth();
                    this.viewHeight = lockCanvas.getHeight();
                    this.surfaceHolder.unlockCanvasAndPost(lockCanvas);
                    loadBitmap();
                }
            }

            /**
             * The bitmap is dropped whenever the surface is created or destroyed. The next
             * surfaceChanged loads it again.
             */
            public void surfaceCreated(SurfaceHolder surfaceHolder2) {
                this.bitmap = null;
            }

            public void surfaceDestroyed(SurfaceHolder surfaceHolder2) {
                this.bitmap = null;
            }

            /**
             * Subtracts step from the zoom and never goes below 1.0 (fit).
             */
            public void zoomBy(float step) {
                // Nothing changes at the fit level, without a bitmap, or while loading. From zoom
                // 3 a step of 1 gives 2, and from 1.5 it gives 1.
                if (this.bitmap != null && !this.loading && this.zoomLevel > 1.0f) {
                    this.zoomLevel -= step;
                    if (this.zoomLevel <= 1.0f) {
                        this.zoomLevel = 1.0f;
                    }
                    centerRect();
                }
            }

            /**
             * Resizes displayRect to the current scale while keeping its centre. A 1080-wide rect
             * at left 0 zoomed to 2 becomes 2160 wide at left -540. applyOffset then pulls the
             * edges back inside the screen.
             */
            public final void centerRect() {
                if (this.bitmap != null && this.displayRect != null && !this.loading) {
                    float width = get_Scale() * (((float) this.bitmap.getWidth()) * this.bitmapScale);
                    float height = get_Scale() * (((float) this.bitmap.getHeight()) * this.bitmapScale);
                    float left = ((float) this.displayRect.left) - ((width - ((float) this.displayRect.width())) / 2.0f);
                    float top = ((float) this.displayRect.top) - ((height - ((float) this.displayRect.height())) / 2.0f);
                    this.displayRect = new Rect((int) left, (int) top, (int) (left + width), (int) (top + height));
                    updateRects();
                    applyOffset();
                }
            }

            /**
             * Records where the touch falls inside the image as fractions from 0 to 1, and keeps
             * lastRect as the base for updateDisplayRect. With left 100 and width 800, a touch at
             * 500 gives 0.5, and touches outside give 0 or 1. Returns false when there is nothing
             * to pan.
             */
            public boolean computePan(int touchX, int touchY) {
                if (this.bitmap != null && this.displayRect != null && this.dstRect != null && !this.loading) {
                    // Clamp the touch point into the displayed image
                    int imageLeft = this.displayRect.left;
                    int clampedX = this.displayRect.left;
                    if (clampedX <= touchX) {
                        clampedX = this.displayRect.right < touchX ? this.displayRect.right : touchX;
                    }
                    int imageTop = this.displayRect.top;
                    int clampedY = this.displayRect.top;
                    if (clampedY <= touchY) {
                        clampedY = this.displayRect.bottom < touchY ? this.displayRect.bottom : touchY;
                    }
                    this.panFractionX = ((float) (clampedX - imageLeft)) / ((float) this.displayRect.width());
                    this.panFractionY = ((float) (clampedY - imageTop)) / ((float) this.displayRect.height());
                    this.lastRect = new Rect(this.displayRect.left, this.displayRect.top, this.displayRect.right, this.displayRect.bottom);
                    return true;
                }
                return false;
            }

            /**
             * Builds displayRect from lastRect with the current scaled size, moved by (fitScale -
             * 1) × width × fraction. With fitScale 1.5, width 800 and fraction 0.5, the left edge
             * moves 200 pixels left. It draws without the edge correction of applyOffset.
             */
            public final void updateDisplayRect() {
                if (this.bitmap != null && this.lastRect != null && !this.loading) {
                    float width = (int) (get_Scale() * (((float) this.bitmap.getWidth()) * this.bitmapScale));
                    float height = (int) (get_Scale() * (((float) this.bitmap.getHeight()) * this.bitmapScale));
                    float newLeft = ((float) this.lastRect.left) - (this.fitScale - 1.0f) * ((float) this.lastRect.width()) * this.panFractionX;
                    float newTop = ((float) this.lastRect.top) - (this.fitScale - 1.0f) * ((float) this.lastRect.height()) * this.panFractionY;
                    this.displayRect = new Rect((int) newLeft, (int) newTop, (int) (width + newLeft), (int) (height + newTop));
                    updateRects();
                    drawFrame();
                }
            }

            /**
             * Clips displayRect to the screen: dstRect is the visible part, and srcRect is the
             * matching bitmap area, found by dividing by get_Scale × bitmapScale. Example: (-540,
             * -200, 1620, 3040) on 1080 × 1920 at zoom 2 and scale 0.54 gives dst (0, 0, 1080,
             * 1920) and src from (500, 185), 1000 wide.
             */
            public final void updateRects() {
                if (this.displayRect != null) {
                    float width = (float) this.displayRect.width();
                    float height = (float) this.displayRect.height();
                    float hiddenTop = 0.0f;
                    float hiddenLeft = 0.0f;
                    float dstLeft = (float) this.displayRect.left;
                    float dstTop = (float) this.displayRect.top;
                    if (dstLeft < 0.0f) {
                        hiddenLeft = -1.0f * dstLeft;
                        width = width >= (float) get_ScreenWidth() ? (float) get_ScreenWidth() : width + dstLeft;
                        dstLeft = 0.0f;
                    }
                    if (this.displayRect.width() > get_ScreenWidth()) {
                        width = (float) get_ScreenWidth();
                    }
                    if (dstTop < 0.0f) {
                        height = height >= (float) get_ScreenHeight() ? (float) get_ScreenHeight() : height + dstTop;
                        hiddenTop = -1.0f * dstTop;
                        dstTop = 0.0f;
                    }
                    if (this.displayRect.height() > get_ScreenHeight()) {
                        height = (float) get_ScreenHeight();
                    }
                    this.dstRect = new Rect((int) dstLeft, (int) dstTop, (int) (dstLeft + width), (int) (dstTop + height));
                    float pixelScale = 1.0f / (get_Scale() * this.bitmapScale);
                    float srcLeft = hiddenLeft * pixelScale;
                    float srcTop = hiddenTop * pixelScale;
                    this.srcRect = new Rect((int) srcLeft, (int) srcTop, (int) (width * pixelScale + srcLeft), (int) (height * pixelScale + srcTop));
                }
            }

            /**
             * Corrects displayRect by computeOffset, then clips and draws. A zero offset only
             * redraws, and the offset is also kept in pendingOffset.
             */
            public void applyOffset() {
                if (this.displayRect != null) {
                    Offset computeOffset = computeOffset();
                    this.pendingOffset = computeOffset;
                    if (computeOffset != null) {
                        if (((float) computeOffset.offsetX) == 0.0f && ((float) computeOffset.offsetY) == 0.0f) {
                            drawFrame();
                            return;
                        }
                        this.displayRect = new Rect(this.displayRect.left + computeOffset.offsetX, this.displayRect.top + computeOffset.offsetY, this.displayRect.right + computeOffset.offsetX, this.displayRect.bottom + computeOffset.offsetY);
                        updateRects();
                        drawFrame();
                    }
                }
            }

            /**
             * Per axis: an image smaller than the screen is centred, an edge inside the screen is
             * pulled back to it, and an image covering the screen is left alone. A 2160-wide rect
             * at left -1200 ends at 960, short of 1080, so it moves 120 right.
             */
            public final Offset computeOffset() {
                int offsetX;
                int offsetY = 0;
                if (this.displayRect == null) {
                    return null;
                }
                if (this.displayRect.width() < get_ScreenWidth()) {
                    offsetX = ((get_ScreenWidth() - this.displayRect.width()) / 2) - this.displayRect.left;
                } else if (this.displayRect.left >= 0) {
                    offsetX = (-1) * this.displayRect.left;
                } else {
                    int right = this.displayRect.width() + this.displayRect.left;
                    int screenWidth = get_ScreenWidth();
                    offsetX = screenWidth < right ? 0 : screenWidth - right;
                }
                if (this.displayRect.height() < get_ScreenHeight()) {
                    return new Offset(offsetX, ((get_ScreenHeight() - this.displayRect.height()) / 2) - this.displayRect.top);
                }
                if (this.displayRect.top < 0) {
                    int height = this.displayRect.height() + this.displayRect.top;
                    int screenHeight = get_ScreenHeight();
                    if (screenHeight >= height) {
                        offsetY = screenHeight - height;
                    }
                } else {
                    offsetY = (-1) * this.displayRect.top;
                }
                return new Offset(offsetX, offsetY);
            }

            /**
             * True when the mask shares any bit with flags and the result is positive.
             */
            public boolean hasFlag(int mask) {
                return (mask & this.flags) > 0;
            }

            public boolean isZooming() {
                return this.zoomAnimRunning || this.zooming;
            }

            /**
             * Does nothing until an animation has created zoomHandler. Otherwise it clears both
             * flags and drops pending step messages, and the handler also ignores any message once
             * zooming is false.
             */
            public void stopZoomAnimation() {
                if (this.zoomHandler != null) {
                    this.zooming = false;
                    this.zoomAnimRunning = false;
                    this.zoomHandler.removeMessages(1);
                    this.zoomHandler.removeMessages(2);
                }
            }

            /**
             * Starts only when no zoom runs. The distance above fit is split into sixths: from
             * scale 3 each message removes 1/3. Message 1 repeats six times, then message 2 makes
             * a last zoomBy call, which zoomBy clamps at 1, and clears zooming. The handler uses
             * the calling thread's looper.
             */
            public void animateZoom() {
                if (!isZooming()) {
                    this.zoomStep = get_Scale() - 1.0f;
                    stopZoomAnimation();
                    // Zooms back out in six steps, 13 ms apart
                    Handler handler = new Handler() {
                        private int step = 0;
                        private float stepSize = ZoomableImageView.this.zoomStep / 6.0f;

                        @Override
                        public void dispatchMessage(Message message) {
                            if (ZoomableImageView.this.zooming) {
                                switch (message.what) {
                                    case 1:
                                        if (this.step >= 6) {
                                            ZoomableImageView.this.zoomHandler.sendEmptyMessageDelayed(2, 13);
                                            return;
                                        }
                                        ZoomableImageView.this.zoomBy(this.stepSize);
                                        ZoomableImageView.this.zoomHandler.sendEmptyMessageDelayed(1, 13);
                                        this.step++;
                                        return;
                                    case 2:
                                        ZoomableImageView.this.zoomBy(this.stepSize);
                                        ZoomableImageView.this.zooming = false;
                                        return;
                                    default:
                                        super.dispatchMessage(message);
                                        return;
                                }
                            }
                        }
                    };
                    this.zoomHandler = handler;
                    this.zooming = true;
                    handler.sendEmptyMessage(1);
                }
            }

            /**
             * Splits each offset into whole 12-pixel units plus a remainder using Java truncation:
             * 130 gives 10 and 10, -30 gives -2 and -6.
             */
            public class Offset {
                public int offsetX;
                public int offsetY;
                public int cols;
                public int rows;
                public int remainderX;
                public int remainderY;

                public Offset(int horizontal, int vertical) {
                    this.offsetX = horizontal;
                    this.offsetY = vertical;
                    this.cols = horizontal / 12;
                    this.rows = vertical / 12;
                    this.remainderX = horizontal - (this.cols * 12);
                    this.remainderY = vertical - (this.rows * 12);
                }
            }
        }

        public GalleryPane() {
        }
    }
}
