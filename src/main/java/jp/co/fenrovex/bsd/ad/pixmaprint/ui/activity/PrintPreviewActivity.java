/*
 * Shows a paged preview of the images passed in by the launching intent, lets the user remove,
 * edit or crop them against the current printer's paper, then hands them to the settings or
 * printing screens and passes their result back to the caller. onCreate parses the intent into
 * imageItems, checks that the URIs can be opened, looks up the current printer and wires the view
 * models to observer objects built with this activity. onResume starts a GalleryLoader, rebuilds
 * the layout in setupViews and computes crop rectangles, in that order. PagerController owns the
 * ViewPager, whose adapter creates one PreviewSurfaceView per page; each view polls the loader for
 * its bitmap and draws it scaled to fit, with a white frame when the border setting is 1.
 * imageItems, currentPage, trimmingSizeId and the printer fields are shared by the activity, the
 * pager classes and the listeners, and onActivityResult maps printed pages back to positions in
 * the list as first received.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.printer.status.NetworkPrinterInfo;
import app.util.EventLogger;
import app.notice.AnalyticsTracker;
import app.notice.ExclusiveFlag;
import app.notice.SettingsStore;
import app.cache.CacheSettings;
import preferences.PaperSettingManualPreferences;
import app.velvanex.CopySettingsReader;
import app.velvanex.RepositoryHolder;
import app.print.context.PrinterHelper;
import app.checkbox.model.CheckBoxModel;
import app.manual.presenter.ManualPresenter;
import app.cache.panel.ImageSource;
import app.cache.panel.PanelState;
import app.menu.PrinterSettings;
import app.menu.ParcelableItem;
import app.ui.dialog.listeners.manual.PaperSettingManualViewModel;
import app.ui.listener.PrintPreviewErrorObserver;
import app.ui.listener.PrintPreviewMessageHandler;
import app.ui.listener.PrintPreviewJobObserver;
import app.ui.listener.PrintPreviewStringObserver;
import app.ui.listener.PrintPreviewNoticeResultObserver;
import app.ui.listener.PrintPreviewPreviewObserver;
import app.ui.listener.PrintPreviewResultObserver;
import app.ui.listener.PrintPreviewStatusObserver;
import app.print.image.ImageUtil;
import app.ui.viewmodel.SearchViewModel;
import app.ui.viewmodel.SearchViewModelFactory;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.device.network.ConnectionTypeHelper;
import app.gallery.bitmap.GalleryLoader;
import app.gallery.bitmap.ImageItem;
import print.settings2.IjPrinter;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.core.PrinterInfo;
import app.ui.common.dialog.listener.TaskBase;
import printer.device.DeviceInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.papersettingmanual.ChangeParameterPaperSettingManualDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.papersettingmanual.PaperSettingManualDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * Most state is kept in public fields, so the observer, handler and dialog objects built with this
 * activity in onCreate, startThumbnailLoading and setupViews can reach it; changing a field's type
 * or meaning affects all of them.
 */
public class PrintPreviewActivity extends ToolbarActivity {
    /**
     * The same three constants are used by onSaveInstanceState and onRestoreInstanceState, so each
     * key only needs to stay identical on both sides and unique within the bundle.
     */
    private static final String SAVE_KEY_IMAGE_DATA         = "PrintPreviewActivity.KEY_IMAGE_DATA";
    private static final String SAVE_KEY_VIEW_TOP           = "PrintPreviewActivity.view_top ";
    private static final String SAVE_KEY_TRIMMING_SIZE_ID   = "PrintPreviewActivity.KEY_TRIMMING_SIZE_ID";

    /**
     * Extra key for the image list: it is read from the image-edit screen's result, and written
     * into this activity's own result by onBackPressed and setResultWithImages.
     */
    private static final String extraImagesKey = "params.RESULT_PARAMS_IMAGE_DATA";

    /**
     * Request codes for startActivityForResult. onActivityResult handles REQ_CODE_PRINTING,
     * REQ_CODE_PRINT_SETTINGS and REQ_CODE_PRINT_RESULT on one shared result-forwarding path, and
     * it also handles the bare codes 2 and 10.
     */
    private static final int REQ_CODE_PAPER_LIST        = 1;
    private static final int REQ_CODE_IMAGE_EDIT        = 4;
    private static final int REQ_CODE_DOCUMENT_SETTINGS = 5;
    private static final int REQ_CODE_PRINTING          = 6;
    private static final int REQ_CODE_PRINT_SETTINGS    = 7;
    private static final int REQ_CODE_PRINT_RESULT      = 9;

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_NO_PRINTER     = 1;
    /**
     * Sentinel meaning that no trimming size applies. The same value is also passed as the size
     * arguments when building the settings-screen job in startPrintJob and when building the paper
     * labels in setupViews.
     */
    private static final int TRIMMING_SIZE_ID_NONE = 65535;

    /**
     * One flag per image, sized to imageItems in onCreate and set to false for every entry.
     */
    public boolean[] pageChecked = null;
    /**
     * The working image list. It is filled from the intent in onCreate and replaced by the saved
     * state, by the image-edit result or by the remove button. PagerController.pages refers to
     * this same object until the list is replaced.
     */
    public List<ImageItem> imageItems = null;
    /**
     * Maps each URI string to its position in the list as first received. It is built once in
     * onCreate and is never updated when items are removed, so onActivityResult can translate
     * positions in the current list back to the original ones. If the same URI appears twice, put
     * overwrites the earlier entry, so the later position wins.
     */
    public HashMap<String, Integer> uriIndexMap = new HashMap<>();
    /**
     * Paper size used for trimming.
     */
    public int trimmingSizeId = TRIMMING_SIZE_ID_NONE;

    /**
     * Current printer (null: no printer).
     */
    public DeviceInfo printerInfo;
    /**
     * Holds the same object as printerInfo when that is a PrinterDevice, and null otherwise.
     * onCreate and setupViews both reassign the pair together from PrinterManager.
     */
    public PrinterDevice printerDevice;

    /** 0: photo, 1: document */
    public int printType;
    /**
     * From enabled through index, these values are copied from the incoming print parameters in
     * onCreate and written back unchanged into the parameters launchPrintFunction sends to the
     * print screen.
     */
    public boolean enabled = false;
    public int state = 0;
    public String name = null;
    public String callerPackage;
    /**
     * Copied from the misc parameters in onCreate. A value of 0 or 1 makes the back key ask for
     * confirmation before finishing, and -1 is the default when nothing sets it.
     */
    public int launchMode = -1;

    /**
     * Current page.
     */
    public int currentPage;

    /**
     * Holds the image or document auto-setting value read in startPrintJob. A value of 1 sends the
     * job straight to launchPrintFunction; any other value goes through the print settings screen
     * first.
     */
    public int autoSettingMode = 1;

    /**
     * Shared store for the cloud-print counters and the event logging done in onActivityResult and
     * in the edit button's handler.
     */
    public SettingsStore settingsStore = null;
    /**
     * Was it already printed when returning result.
     */
    public boolean printSucceeded = false;
    public Uri sourceUri = null;
    public int priority = 0;
    public int index = 0;
    // cloud print setting
    public boolean isCloudPrint;
    /**
     * Set only when isCloudPrint is true, and used as the name for the cloud counters in
     * onPrintClicked and onActivityResult.
     */
    public String cloudName;
    /**
     * Created in startThumbnailLoading on every resume, then stopped and set to null in onPause.
     * PreviewSurfaceView.loadPage waits for a bitmap only while this is non-null.
     */
    public GalleryLoader galleryLoader = null;
    /**
     * validUris is filled from the last image to the first in onCreate, and selectedUris holds the
     * same URIs reversed back into list order.
     */
    public final ArrayList<Uri> selectedUris = new ArrayList<>();
    public final ArrayList<Uri> validUris = new ArrayList<>();
    /**
     * Created once and kept across resumes, so each new GalleryLoader posts its messages to the
     * same PrintPreviewMessageHandler.
     */
    public Handler handler = null;
    /** next button */
    public ImageView nextButton = null;
    /** previous button */
    public ImageView prevButton = null;
    /** controller for paging */
    public PagerController pagerController = new PagerController();

    public SearchViewModel searchViewModel;
    public PaperSettingManualViewModel paperSettingViewModel;

    /**
     * Reads both parameter objects from the intent and stops early with the no-image dialog when
     * nothing usable arrived. It then resolves the current printer, checks the URIs a second time
     * to build the URI lists, and only after that creates the view models and observers. Because
     * of the early returns, searchViewModel can remain null, which onDestroy checks for.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getContentResolver();

        Intent intent = getIntent();

        // invalidate member in case of revived.
        imageItems = null;
        // Cleared again here so that a recreated activity starts from the intent;
        // onRestoreInstanceState runs after onCreate and then replaces imageItems with the saved
        // copy.
        pageChecked = null;

        ParcelableItem printParams = getPrintParams(intent);
        PrinterSettings miscParams = getMiscParams(intent);
        // Parse arguments.
        imageItems = printParams.items;
        // A null item list is treated as a caller error and stops creation with an exception,
        // rather than showing the no-image dialog.
        if (imageItems == null) {
            throw new IllegalStateException();
        }
        // Example: items with URIs a, b, c produce the map {a:0, b:1, c:2}.
        for (int i = 0; i < imageItems.size(); i++) {
            uriIndexMap.put(imageItems.get(i).uri.toString(), i);
        }

        printType = miscParams.printMode;
        enabled = printParams.enabled;
        state = printParams.state;
        sourceUri = printParams.uri;
        priority = printParams.priority;
        index = printParams.index;
        name = printParams.name;

        // skipPrinterCheck is inherited from ToolbarActivity, and launchPrintFunction later copies
        // it back into the misc parameters.
        skipPrinterCheck = miscParams.skipPrinterCheck;
        callerPackage = miscParams.callerPackage;
        launchMode = miscParams.launchMode;
        isCloudPrint = miscParams.cloudPrint;
        if (isCloudPrint) {
            cloudName = miscParams.cloudServiceId;
        }

        // An empty list shows the dialog and returns before the printer and view models are set
        // up. onResume then finds the list still empty and shows the dialog again.
        if (imageItems.size() == 0) {
            // 呼び出し元に選択した画像が帰ってきていない。この場合プレビュー画面を表示しないようにする。
            showNoImageDialog();
            return;
        }

        // pageChecked was set to null above, so this branch always runs here.
        if (pageChecked == null) {
            pageChecked = new boolean[imageItems.size()];
            for (int i = 0; i < imageItems.size(); i++) {
                pageChecked[i] = false;
            }
        }

        // First readability pass: the first URI that cannot be opened shows the no-image dialog
        // and ends onCreate. If the check itself throws, the loop stops and creation carries on.
        for (int i = 0; i < imageItems.size(); ++i) {
            try {
                if (!canReadUri(imageItems.get(i).uri)) {
                    showNoImageDialog();
                    return;
                }
            } catch (Exception e) {
                e.toString();
                break;
            }
        }

        currentPage = 0;

        // Takes whichever printer PrinterManager reports as current. Only a PrinterDevice carries
        // image print settings, so for any other kind, or no printer, printerDevice stays null.
        PrinterManager printerManager = new PrinterManager(this);
        printerInfo = printerManager.getCurrentPrinter();
        if (printerInfo instanceof PrinterDevice) {
            printerDevice = (PrinterDevice)printerInfo;
            // The trimming size is recorded only when at least one item arrives already trimmed,
            // so untrimmed images keep the sentinel.
            if(hasTrimmedItems()) {
                trimmingSizeId = printerDevice.getImgPrintPaperSize();
            }
        } else {
            // プリンタが未登録などでnull、または非対応プリンタ。
            printerDevice = null;
        }

        // With no current printer, the dialog offers the printer search, which is started for
        // REQ_CODE_PAPER_LIST, or finishes the activity if the user declines.
        if (printerInfo == null) {
            // 未登録プリンタへの出力選択。
            showDialog(DIALOG_NO_PRINTER);
        }

        settingsStore = SettingsStore.getInstance();

        /* Collect readable uris from the last image to the first */
        validUris.clear();
        int size = imageItems.size();
        // Walks the list from the end. Any URI that cannot be read, or that throws, ends onCreate
        // at once, so the view models and observers below are not created in that case.
        for (int i = size - 1; i >= 0; i--) {
            Uri updatedUri = imageItems.get(i).uri;
            try {
                if (canReadUri(updatedUri)) {
                    validUris.add(updatedUri);
                } else {
                    return;
                }
            } catch (Exception e) {
                e.toString();
                return;
            }
        }
        // Returns early if not every URI made it into validUris.
        if (size != validUris.size()) {
            return;
        }

        selectedUris.clear();
        // Reverses validUris back into list order; for items a, b, c, validUris holds c, b, a and
        // selectedUris holds a, b, c.
        for (int from_list = validUris.size() - 1; from_list >= 0; from_list--) {
            selectedUris.add(validUris.get(from_list));
        }

        // The factory builds the presenter chain that SearchViewModel needs. ViewModelProvider
        // keyed on this activity returns the same instance after a configuration change, so the
        // view model's state survives recreation.
        this.searchViewModel = new ViewModelProvider(this, new SearchViewModelFactory(
                new ManualPresenter(new RepositoryHolder(new PaperSettingManualPreferences(this)),
                        new CopySettingsReader(new CacheSettings())))
        ).get(SearchViewModel.class);
        this.paperSettingViewModel = new ViewModelProvider(this).get(PaperSettingManualViewModel.class);
        // Puts the search source into photo mode for the current printer, which may be null.
        searchViewModel.source.setPrinterMode(printerInfo, ImageSource.PHOTO);

        // A new LiveData is created already holding the current dialog state. Its observer
        // receives that single value once this activity's lifecycle becomes active.
        new MutableLiveData<>(searchViewModel.source.getShownDialogState())
                .observe(this, new PrintPreviewPreviewObserver(this));

        // Each of the remaining view model streams has its own observer object, and each observer
        // is constructed with this activity.
        searchViewModel.result.observe(this, new PrintPreviewResultObserver(this));

        paperSettingViewModel.settingsState.observe(this, new PrintPreviewStatusObserver(this));

        paperSettingViewModel.pendingState.observe(this, new PrintPreviewNoticeResultObserver(this));

        paperSettingViewModel.refreshSignal.observe(this, new PrintPreviewErrorObserver(this));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();

        // Use a 32-bit pixel format for the window.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onResume() {
        // The analytics screen name depends on printType: 0 is tracked as photo printing, anything
        // else as document printing.
        super.onResume();

        // set print type event tag
        if (printType == 0) {
            AnalyticsTracker.trackScreen("PhotoPrint");
        } else {
            AnalyticsTracker.trackScreen("DocumentPrint");
        }

        // Makes sure the storage directories exist before thumbnails are loaded and before any
        // images are edited.
        ImageUtil.ensureStorageDirs(this);

        // Adjust if size has been changed.
        updateCenterIndex();

        // Stops here with the dialog when the list is empty, so the loader and views are never
        // built for zero images.
        if (imageItems.size() == 0) {
            showNoImageDialog();
            return;
        }

        getIntent();

        // The loader is started before setupViews creates the pager, so the pages it creates can
        // poll it for bitmaps.
        startThumbnailLoading();

        setupViews();

        // After the coordinates of the screen components are determined, setting the display area.
        if (isAutoSettingActive()) {
            // computeCropRects runs after setupViews because setupViews re-reads the printer and
            // may clear trimming. In auto mode every crop is overwritten; otherwise only items
            // that have no crop rectangle yet get one.
            computeCropRects(true);
        } else {
            computeCropRects(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves a copy of the list so that later changes to imageItems do not alter the saved
        // bundle.
        outState.putInt(SAVE_KEY_VIEW_TOP, currentPage);
        outState.putParcelableArrayList(SAVE_KEY_IMAGE_DATA, new ArrayList<>(imageItems));
        outState.putInt(SAVE_KEY_TRIMMING_SIZE_ID, trimmingSizeId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and before onResume, so the saved page, list and trimming size
        // replace the values taken from the intent. uriIndexMap and the URI lists still reflect
        // the intent.
        super.onRestoreInstanceState(savedInstanceState);

        currentPage = savedInstanceState.getInt(SAVE_KEY_VIEW_TOP);
        imageItems = savedInstanceState.getParcelableArrayList(SAVE_KEY_IMAGE_DATA);
        trimmingSizeId = savedInstanceState.getInt(SAVE_KEY_TRIMMING_SIZE_ID);
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Only DIALOG_NO_PRINTER is built here; any other id keeps whatever the superclass
        // returned.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
        case DIALOG_NO_PRINTER:
            {
                AlertDialog.Builder builder = new AlertDialogBuilder(this);
                builder.setTitle(R.string.menu_02_01_04_title_guide_show_result_fail)
                       .setMessage(R.string.menu_02_01_04_msg_guide_show_result_fail)
                       .setPositiveButton(R.string.pmpt_btn_yes, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                               openSearchPrinter(PrintPreviewActivity.this);
                           }
                       })
                       .setNegativeButton(R.string.pmpt_btn_no, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                               PrintPreviewActivity.this.finish();
                           }
                       });
                dialog = builder.create();
            }
            break;
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The layout resources can differ per configuration, so the whole view tree is inflated
        // again and the pager restarts at currentPage.
        setupViews();
        updateCenterIndex();
    }

    @Override
    public void onDestroy() {
        // Temporary files are removed only when the activity is really finishing, not when it is
        // recreated for a configuration change. The deletion runs on a background-priority thread
        // so it does not block the main thread during teardown.
        if (isFinishing()) {
            Thread tempDeletor = new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // The list contains the URI of every item, followed by every item's temp URI,
                    // and all of them are passed to ImageUtil.deleteTempUris together.
                    List<Uri> uriList = ImageItem.getUriList(imageItems);
                    for (ImageItem imageItem : imageItems) {
                        uriList.add(imageItem.tempUri);
                    }
                    try {
                        ImageUtil.deleteTempUris(uriList, getContentResolver());
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            });
            tempDeletor.start();
        }
        // searchViewModel is null when onCreate returned before creating it.
        if (searchViewModel != null) {
            searchViewModel.source.resetManualState();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops the thumbnail loader while the screen is not visible. onResume creates a new
        // loader, and PreviewSurfaceView.loadPage skips waiting for a bitmap while the field is
        // null.
        if (galleryLoader != null) {
            galleryLoader.stop(null);
            galleryLoader = null;
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // First applies any changes the returned screen made to the images or the trimming. After
        // that come the result forwarding for the print screens and the reconnection prompt.
        switch (requestCode) {
        case REQ_CODE_IMAGE_EDIT:
            if (data != null) {
                if (data.hasExtra(extraImagesKey)) {
                    // Setting has been changed or trimming has returned.
                    imageItems = data.getParcelableArrayListExtra(extraImagesKey);
                    if (printerDevice != null) {
                        trimmingSizeId = printerDevice.getImgPrintPaperSize();
                    } else {
                        trimmingSizeId = TRIMMING_SIZE_ID_NONE;
                    }
                }
                // Missing extra falls back to page 0.
                currentPage = data.getIntExtra("IMAGE_EDIT_CURRENT_PAGE", 0);
            }
            break;

        case REQ_CODE_DOCUMENT_SETTINGS:
            // 一括トリミングのクリアフラグ
            if (data != null && data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false)) {
                // The settings screen can request that all trimming be discarded.
                clearTrimming();
            }

            // Posting the current dialog state to mutableResult makes the result observer
            // re-evaluate after the settings screen closes.
            searchViewModel.mutableResult.postValue(searchViewModel.source.getDialogState());
            break;

        // Request code 2 is handled exactly like REQ_CODE_PRINTING.
        case 2:
        case REQ_CODE_PRINTING:
            if (data != null && data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false)) {
                clearTrimming();
            }
            break;

        default:
            break;
        }

        if (requestCode == REQ_CODE_PRINTING
            || requestCode == REQ_CODE_PRINT_SETTINGS
            || requestCode == REQ_CODE_PRINT_RESULT) {
            /* ALWAYS finish if printing succeed */
            if (resultCode == RESULT_OK) {
                printSucceeded = true;
            }

            // Default result: no success pages and a total of -1. It is used whenever the branches
            // below find nothing more specific.
            final Intent finishIntent = new Intent();
            finishIntent.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", null);
            finishIntent.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", -1);

            if (data == null) {
                setResult(resultCode, finishIntent);
            } else {

                if (printerInfo instanceof PrinterDevice) {

                    // The success pages are positions in the current imageItems. Each one is
                    // translated through uriIndexMap to its original position. Example: received
                    // a, b, c, d, the user removed b, so the current list is a, c, d; success
                    // pages 1 and 2 are c and d, which become original positions 2 and 3.
                    final ArrayList<Integer> successPages = data.getIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES");
                    // The translation runs only when the printer screen reported at least one page
                    // and no more pages than there are images; otherwise the default result is
                    // used.
                    if (successPages != null && successPages.size() != 0 && imageItems.size() >= successPages.size()) {

                        // Build the mapping from printed images to All images.
                        final ArrayList<Integer> successPagesAll = new ArrayList<>();
                        for (Integer index : successPages) {
                            ImageItem matchItem = imageItems.get(index);
                            final Integer matchIndex = uriIndexMap.get(matchItem.uri.toString());
                            // An item whose URI was not in the original list is left out of the
                            // translated pages.
                            if (matchIndex == null) {
                                continue;
                            }
                            successPagesAll.add(matchIndex);
                        }

                        // When at least one page translated, the result carries those pages, the
                        // printer screen's total count, and whether printing succeeded.
                        if (successPagesAll.size() > 0) {
                            finishIntent.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", successPagesAll);
                            finishIntent.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", data.getIntExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", -1));
                            finishIntent.putExtra("printing.result", printSucceeded);
                            setResult(resultCode, finishIntent);
                        }

                    } else {
                        setResult(resultCode, finishIntent);
                    }

                } else if (printerInfo instanceof NetworkPrinterInfo) {

                    // For a NetworkPrinterInfo, a result is set only on RESULT_OK and it carries
                    // only the success flag.
                    if (resultCode == RESULT_OK) {
                        finishIntent.putExtra("printing.result", printSucceeded);
                        setResult(resultCode, finishIntent);
                    }

                }

            }

            // Report the result to the photo layout app.
            if (callerPackage != null && callerPackage.equals("jp.co.fenrovex.ic.photolayout")) {
                // For this one caller package, a positive success count from the printer screen is
                // logged as an event.
                if (data != null) {
                    int succeedPageCount = data.getIntExtra("parms.PRINT_SUCCESS_NUM", 0);
                    if (succeedPageCount > 0) {
                        EventLogger.logPrinterEvent(printerInfo, settingsStore, "SPLPrint", succeedPageCount);
                    }
                }
            }
            // Cloud printing adds the success count to a per-service counter, with separate
            // counters for photo and document mode.
            if (isCloudPrint && data != null) {
                int succeedPageCount = data.getIntExtra("parms.PRINT_SUCCESS_NUM", 0);
                if (succeedPageCount > 0) {
                    if (printType == 0) {
                        settingsStore.putTypedString("PrintCloudPhoto", cloudName, succeedPageCount);
                        settingsStore.initStorage();
                    } else {
                        settingsStore.putTypedString("PrintCloudDocument", cloudName, succeedPageCount);
                        settingsStore.initStorage();
                    }
                }
            }

            // Finishes only after the result above has been set, so the caller receives it.
            if (printSucceeded) {
                finish();
                return;
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // Request 10 with RESULT_OK only logs an event against the current printer.
            final SettingsStore settingsStore = SettingsStore.getInstance();
            EventLogger.logPrinterEvent(printerInfo, settingsStore, "InfraGuideOK", 1);
        }

        // Any request that returns RESULT_CANCELED with the NotCommunication flag offers a
        // reconnection dialog for the current printer; nothing is shown when there is no printer.
        if ((resultCode == RESULT_CANCELED) && data != null &&
            data.getBooleanExtra("parms.NotCommunication", false)) {

            if (printerInfo != null) {
                final DeviceInfo dialogPrinterInfo = printerInfo;
                final String locationmsg =
                    getString(R.string.common_nww_still_wifidirect_again_guide);
                final String positiveLabel = getString(R.string.pmpt_btn_connect_again);

                createConnectionErrorDialog(dialogPrinterInfo, locationmsg, positiveLabel).show();
            }
        }
    }

    /**
     * Called when the print button is pressed.
     */
    public void onPrintClicked() {
        // Counts one print attempt for the cloud service, with separate counters for photo and
        // document mode.
        if (isCloudPrint && printType == 0) {
            SettingsStore settings = SettingsStore.getInstance();
            settings.putTypedString("PrintTimesCloudPhoto", cloudName, 1);
            settings.initStorage();
        }
        if (isCloudPrint && printType == 1) {
            SettingsStore settings = SettingsStore.getInstance();
            settings.putTypedString("PrintTimesCloudDocument", cloudName, 1);
            settings.initStorage();
        }
        // IjCs printers need a connection check first.
        if ((printerInfo instanceof IjCsPrinterExtension) && !ConnectionTypeHelper.isConnected(this)) {
            // Asks the user to connect first and does not start printing.
            promptWifiConnection();
            return;
        }
        // For a PrinterDevice using a Wi-Fi Direct connection, the connection is resolved first
        // and printing starts from the callback, only when the result is 0. Other connection types
        // go straight to startPrintJob.
        if (printerInfo instanceof PrinterDevice) {
            if (printerDevice.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
                startWifiDirectResolve((PrinterDevice)printerInfo, new ToolbarActivity.ProgressListener() {
                    @Override
                    public void onConnectResult(int result) {
                        if (result != 0) {
                            return;
                        }
                        startPrinting(PrintPreviewActivity.this);
                    }

                    @Override
                    public void onStart() {
                    }
                }, true);
                return;
            }
            startPrintJob();
            return;
        }
        if (printerInfo instanceof NetworkPrinterInfo) {
            // A NetworkPrinterInfo skips the auto-setting check and opens the print function
            // directly.
            launchPrintFunction();
        }
    }

    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] resultPermissions) {
        switch (requestCode) {
            // For request 5500, a null array retries the print button, and any non-null array
            // shows the permission-denied dialog.
            case 5500:
                if (resultPermissions == null) {
                    onPrintClicked();
                } else {
                    showPermissionDeniedDialog(true, false);
                }
                break;

            default:
                break;
        }
    }

    public void showPaperSettingForceDialog(PanelState event) {
        // Shown only when the panel state asks for it; the tag lets the fragment manager find this
        // dialog separately from the change dialog.
        if (event.visibility == PanelState.PanelVisibility.SHOW) {
            new PaperSettingManualDialogFragment().newInstance(event.details)
                    .show(getSupportFragmentManager(), "paper_setting_force_dialog");
        }
    }

    public void showPaperSettingChangeDialog(PanelState event) {
        // Like the force dialog, but it uses the change fragment under its own tag.
        if (event.visibility == PanelState.PanelVisibility.SHOW) {
            new ChangeParameterPaperSettingManualDialogFragment().newInstance(event.details)
                    .show(getSupportFragmentManager(), "paper_setting_change_dialog");
        }
    }

    public void openBrowser(String url) {
        // Opens the URL through a generic ACTION_VIEW intent, sent through the inherited
        // launchActivity with the "LaunchBrowser" label.
        launchActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)), "LaunchBrowser");
    }

    public void onNoticeEvent(CheckBoxModel event) {
        // Each call builds a new LiveData holding the paper URL, and PrintPreviewJobObserver
        // receives it once the lifecycle is active. A checked box also suppresses the dialog from
        // then on.
        new MutableLiveData<>(searchViewModel.source.buildLoadPaperUrl())
                .observe(this, new PrintPreviewJobObserver(this));
        if (event.getState() == CheckBoxModel.CheckState.CHECKED) {
            searchViewModel.source.suppressDialog();
        }
    }

    public void onNoticeResult(CheckBoxModel event) {
        // Unlike onNoticeEvent, this builds no URL and only applies the checkbox.
        if (event.getState() == CheckBoxModel.CheckState.CHECKED) {
            searchViewModel.source.suppressDialog();
        }
    }

    public void openBrowserWithUrl(String url) {
        launchActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)), "LaunchBrowser");
    }

    public void refreshNoticeState(Void unused) {
        // Same pattern as onNoticeEvent, but the URL goes to PrintPreviewStringObserver and no
        // checkbox is involved.
        new MutableLiveData<>(searchViewModel.source.buildLoadPaperUrl())
                .observe(this, new PrintPreviewStringObserver(this));
    }

    /**
     * Update Copies label.
     */
    public final void updateCopiesLabel() {

        // Does nothing when there are no items or no printer.
        if(imageItems == null || printerInfo == null) {
            return;
        }

        // The label shows the total prints followed by the breakdown. Example: 3 images at 2
        // copies reads as the photo-count text for 6, then "(3x" with the copies text for 2 and
        // ")".
        int copyNum = ((PrinterDevice)printerInfo).getImgPrintCopies();

        TextView copies = (TextView)findViewById(R.id.item_label_copies);

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(getString(R.string.common_image_01_03_selected_photo_count_alert_dialog));
        stringBuilder.append(String.format(
                getString(R.string.menu_01_01_photo_count), imageItems.size() * copyNum));
        stringBuilder.append(" (");
        stringBuilder.append(String.valueOf(imageItems.size()));
        stringBuilder.append("x");
        stringBuilder.append(String.format(
                getString(R.string.menu_03_02_copies), copyNum));
        stringBuilder.append(")");

        copies.setText(stringBuilder.toString());
    }

    /**
     * Update page index label.
     * @param position index (it begins with 0)
     */
    public final void updatePageLabel(int position) {
        TextView pageNumberLabel = (TextView)findViewById(R.id.print_preview_pagination_label);
        StringBuilder stringBuilder = new StringBuilder();
        // The position is 0-based and is shown plus one; for position 2 of 5 images the label
        // reads "3 / 5" with both arrows visible.
        stringBuilder.append(getString(R.string.image_05_01_preview_index_msg1, position + 1));
        stringBuilder.append(" / ");
        stringBuilder.append(getString(R.string.menu_01_01_photo_count, imageItems.size()));
        pageNumberLabel.setText(stringBuilder.toString());

        // prevButton control
        if (position == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else if ((position != 0) && (imageItems.size() != 1)) {
            prevButton.setVisibility(View.VISIBLE);
        }

        // nextButton control
        if (position + 1 == imageItems.size()) {
            nextButton.setVisibility(View.INVISIBLE);
        } else if ((position + 1 != imageItems.size()) && (imageItems.size() != 1)) {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start the print job specified in the print settings.
     */
    public final void startPrintJob() {
        // Photo mode reads the image auto setting and document mode reads the document auto
        // setting.
        autoSettingMode = (printType == 0)
                ? printerDevice.getImgPrintAutoSetting()
                : printerDevice.getDocPrintAutoSetting();

        if (autoSettingMode == 1) {
            launchPrintFunction();
        } else {
            // Any value other than 1 sends the user through IJPrintSettingActivity first; the
            // copied intent carries the current images and a fresh PrinterInfo whose first
            // argument is 2 for photo and 3 for document.
            Intent intent = copyIntentParams(getIntent());
            intent.setClass(this, IJPrintSettingActivity.class);

            PrinterInfo splpJobParams = new PrinterInfo((printType == 0) ? 2 : 3,
                   TRIMMING_SIZE_ID_NONE,
                   TRIMMING_SIZE_ID_NONE,
                   TRIMMING_SIZE_ID_NONE);
            ParcelableItem printParams = getPrintParams(intent);
            printParams.items = imageItems;
            printParams.info =  splpJobParams;

            intent.putExtra("params.PRINT", printParams);
            // update print setting
            if (printerDevice != null) {
                // Sets the printer's auto setting for this mode to 2 and hands the printer to the
                // manager's applyExtension before the settings screen starts.
                if (printType == 0) {
                    printerDevice.setImgPrintAutoSetting(2);
                } else {
                    printerDevice.setDocPrintAutoSetting(2);
                }
                networkComponents.printerManager.applyExtension(printerDevice);
            }

            PrinterSettings miscParams = getMiscParams(intent);
            // Passes disableAutoPrint and whether any image is trimmed to the settings screen,
            // which is started for REQ_CODE_PRINTING so its result comes back through
            // clearTrimming and the forwarding path.
            miscParams.disableAutoPrint = true;
            miscParams.hasTrimming = hasTrimmedItems();
            intent.putExtra("params.MISC", miscParams);

            startActivityForResult(intent, REQ_CODE_PRINTING);
        }
    }

    /**
     * Start the print job on the printer specified in the print settings.
     */
    public final void launchPrintFunction() {
        // Without a printer there is nothing to launch.
        if (printerInfo == null) {
            return;
        }

        // While ExclusiveFlag is active, the user only sees a message and no print screen opens.
        if (ExclusiveFlag.isActive()) {
            AlertDialog.Builder builder = new AlertDialogBuilder(this);
            builder.setMessage(R.string.occupied_info_msg_multi)
                   .setPositiveButton(R.string.pmpt_btn_close, null)
                   .show();
            return;
        }

        // The printer supplies the activity class for its print function: 1 is asked for in photo
        // mode and 2 in document mode.
        Class subActivityClass = printerInfo.getFunctionClass(printType == 0 ? 1 : 2);
        Intent intent = copyIntentParams(getIntent());
        intent.setClass(this, subActivityClass);

        // Every value copied from the intent in onCreate is written back unchanged, together with
        // the current, possibly edited, image list.
        ParcelableItem printParams = getPrintParams(intent);
        printParams.items = imageItems;
        printParams.enabled = enabled;
        printParams.state = state;
        printParams.name = name;
        printParams.uri = sourceUri;
        printParams.priority = priority;
        printParams.index = index;
        intent.putExtra("params.PRINT", printParams);

        PrinterSettings miscParams = getMiscParams(intent);
        // The misc parameters carry the print mode and the skip-printer-check flag.
        miscParams.printMode = printType;
        miscParams.skipPrinterCheck = skipPrinterCheck;
        intent.putExtra("params.MISC", miscParams);

        PrinterSettings printerSettings = getMiscParams(intent);
        intent.putExtra("params.MISC", printerSettings);

        // Media type 35 marks every image for special media handling.
        if (printerInfo instanceof IjCsPrinterExtension) {
            IjCsPrinterExtension csPrinterDevice = (IjCsPrinterExtension) printerInfo;
            // When the condition holds, the flag is set on every current image before the list
            // travels in the intent.
            if (csPrinterDevice.getImgPrintMedia() == 35) {
                for(int i = 0; i < imageItems.size(); ++i) {
                    ImageItem item = imageItems.get(i);
                    item.specialMedia = true;
                }
            }
        }

        // The printing screen, started for a result, prints with the printer handed on in the
        // temporary store, as the settings screen does.
        networkComponents.printerManager.applyExtension(printerInfo);
        // The result comes back as REQ_CODE_PRINT_SETTINGS and goes through the shared forwarding
        // path in onActivityResult.
        startActivityForResult(intent, REQ_CODE_PRINT_SETTINGS);
    }

    /**
     * Open the printer settings.
     */
    public static void openPrintSettings(PrintPreviewActivity activity) {
        DeviceInfo printerInfo = activity.printerInfo;
        if (printerInfo == null) {
            return;
        }

        // The printer chooses the settings activity class, with 1 for photo mode and 2 for
        // document mode.
        Class subActivityClass = printerInfo.getSettingClass(activity.printType == 0 ? 1 : 2);

        Intent intent = activity.copyIntentParams(activity.getIntent());
        intent.setClass(activity, subActivityClass);

        // Only IJPrintSettingActivity is started for a result, so only that screen can return the
        // clear-trimming flag as REQ_CODE_DOCUMENT_SETTINGS; any other class is started without
        // expecting a result.
        if (subActivityClass.equals(IJPrintSettingActivity.class)) {
            PrinterSettings miscParams = activity.getMiscParams(intent);
            miscParams.hasTrimming = activity.hasTrimmedItems();
            intent.putExtra("params.MISC", miscParams);
            // Started for a result, the settings screen edits the printer in the temporary store.
            activity.networkComponents.printerManager.applyExtension(printerInfo);
            activity.startActivityForResult(intent, REQ_CODE_DOCUMENT_SETTINGS);

        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Open the printer search.
     */
    public static void openSearchPrinter(PrintPreviewActivity activity) {
        Intent intent = activity.copyIntentParams(activity.getIntent());
        intent.setClass(activity, SearchPrinterActivity.class);
        // Started for REQ_CODE_PAPER_LIST.
        activity.startActivityForResult(intent, REQ_CODE_PAPER_LIST);
    }

    /**
     * discard image trimming areas.
     */
    public final void clearTrimming() {
        // Recomputes every crop, overwriting them, which also resets each item's trimmed flag. An
        // empty list skips that step, but the trimming size is still reset.
        if (imageItems.size() != 0) {
            computeCropRects(true);
        }
        trimmingSizeId = TRIMMING_SIZE_ID_NONE;
    }

    /**
     * Computes the crop rectangle of each image for the paper size of the current printer.
     */
    public final void computeCropRects(boolean overwriteAll) {
        // Does nothing without a printer. The method fits a crop to each image's default rectangle
        // using the paper's outward size. With the border setting 1, the rectangle is fitted so
        // the whole image stays inside it; otherwise it fills the paper so the rectangle stays
        // inside the image. orientation is 1 for a landscape image and 0 for a portrait or square
        // one.
        if(printerInfo == null) {
            return;
        }

        // Null entries in the list are skipped.
        for(int i = 0; i < imageItems.size(); ++i) {
            ImageItem item = imageItems.get(i);
            if(item == null) {
                continue;
            }
            // Without overwriteAll, any crop already set, such as one from the image-edit screen,
            // is kept.
            if (!overwriteAll && (item.cropRect != null)) {
                // Skip because the value is already set.
                continue;
            }

            RectF rect = item.getDefaultRect(this);
            item.setCropAvailable(true);
            // Every recomputed item counts as untrimmed again, which hasTrimmedItems then
            // reflects.
            item.trimmed = false;

            // Auto-matching mode does not need to do that.
            if (isAutoSettingActive()) {
                // In auto mode the crop is the whole default rect, and orientation keeps its previous
                // value.
                item.cropRect = rect;
                continue;
            }
            // Paper-size lookups below can throw CLSS_Exception; in that case the item is marked
            // as having no crop available.
            int paperSizeId = ((PrinterDevice)printerInfo).getImgPrintPaperSize();

            try {
                // Bordered example: image 6000x3000, paper outward size 4 by 6. Then 4/6 = 0.667
                // is greater than 3000/6000 = 0.5, so the crop is full width with height 6000/6*4
                // = 4000, centred on 1500. That gives top -500 and bottom 3500, so the rectangle
                // extends past the image and the whole image stays inside it.
                if (((PrinterDevice)printerInfo).getImgPrintBorder() == 1) {
                    // A landscape image gets orientation 1 and is matched against the paper turned
                    // sideways; a portrait or square image gets orientation 0.
                    if(rect.width() > rect.height()) {
                        item.orientation = 1;
                        // Each half-extent is truncated to int separately from the centre, so the
                        // result can be off by one pixel compared with the exact value.
                        if (((float)(CLSSUtility.getPaperOutwardSizeWidth(paperSizeId))) / CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) >
                            (rect.height()) / rect.width()) {
                            // Full width, centered vertically
                            item.cropRect = new RectF(rect.left,
                                               (int)(rect.bottom / 2) - (int)((rect.right / CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) * CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) / 2)),
                                               rect.right,
                                               (int)(rect.bottom / 2) + (int)((rect.right / CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) * CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) / 2)));
                        } else {
                            // Full height, centered horizontally
                            item.cropRect = new RectF((int)(rect.right / 2) - (int)((rect.bottom / CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) * CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) / 2)),
                                               rect.top,
                                               (int)(rect.right / 2) + (int)((rect.bottom / CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) * CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) / 2)),
                                               rect.bottom);
                            }
                    } else {
                        item.orientation = 0;
                        // Portrait images compare paper height to paper width against the image's
                        // height to width ratio, which matches the paper turned upright.
                        if (((float)(CLSSUtility.getPaperOutwardSizeHeight(paperSizeId))) / CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) >
                            (rect.height()) / rect.width()) {
                            // Full width, centered vertically
                            item.cropRect = new RectF(rect.left,
                                               (int)(rect.bottom / 2) - (int)((rect.right / CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) * CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) / 2)),
                                               rect.right,
                                               (int)(rect.bottom / 2) + (int)((rect.right / CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) * CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) / 2)));
                        } else {
                            // Full height, centered horizontally
                            item.cropRect = new RectF((int)(rect.right / 2) - (int)((rect.bottom / CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) * CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) / 2)),
                                               rect.top,
                                               (int)(rect.right / 2) + (int)((rect.bottom / CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) * CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) / 2)),
                                               rect.bottom);
                        }
                    }
                } else {
                    // No border processing.
                    if (rect.width()>rect.height()) {
                        item.orientation = 1;
                        // Borderless example with the same 6000x3000 image and 4 by 6 paper: 0.667
                        // is not less than 0.5, so the crop is full height with width 3000/4*6 =
                        // 4500, centred on 3000, giving 750 to 5250, inside the image.
                        if (((float)(CLSSUtility.getPaperOutwardSizeWidth(paperSizeId))) / CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) <
                            (rect.height()) / rect.width()) {
                            // Full width, centered vertically
                            item.cropRect = new RectF(rect.left,
                                               (int)(rect.bottom / 2) - (int)((rect.right / CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) * CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) / 2)),
                                               rect.right,
                                               (int)(rect.bottom / 2) + (int)((rect.right / CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) * CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) / 2)));
                        } else {
                            // Full height, centered horizontally
                            item.cropRect = new RectF((int)(rect.right / 2) - (int)((rect.bottom / CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) * CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) / 2)),
                                               rect.top,
                                               (int)(rect.right/2) + (int)((rect.bottom / CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) * CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) / 2)),
                                               rect.bottom);
                        }
                    } else {
                        item.orientation = 0;
                        // Portrait borderless example: a 3000x6000 image on 4 by 6 paper. 6/4 =
                        // 1.5 is not greater than 2, so the crop is full width with height
                        // 3000/4*6 = 4500, centred on 3000, giving 750 to 5250.
                        if (((float)(CLSSUtility.getPaperOutwardSizeHeight(paperSizeId))) / CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) > (rect.height()) / rect.width()) {
                            // Full height, centered horizontally
                            item.cropRect = new RectF((int)(rect.right / 2) - (int)((rect.bottom / CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) * CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) / 2)),
                                               rect.top,
                                               (int)(rect.right / 2) + (int)((rect.bottom / CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) * CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) / 2)),
                                               rect.bottom);
                        } else {
                            // Full width, centered vertically
                            item.cropRect = new RectF(rect.left,
                                               (int)(rect.bottom / 2) - (int)((rect.right / CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) * CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) / 2)),
                                               rect.right,
                                               (int)(rect.bottom / 2) + (int)((rect.right / CLSSUtility.getPaperOutwardSizeWidth(paperSizeId) * CLSSUtility.getPaperOutwardSizeHeight(paperSizeId) / 2)));
                        }
                    }
                }
            } catch (CLSS_Exception e) {
                // Failed to get the size of the sheet of paper.
                item.setCropAvailable(false);
            }
        }
    }

    /**
     * Whether the current printer matches the paper automatically.
     */
    public final boolean isAutoSettingActive() {
        // printerDevice is null for any printer that is not a PrinterDevice, so both checks fail
        // and such printers never count as auto. For an IjPrinter, only the paper-size id 61438
        // counts; for an IjCs extension, the auto setting 2 counts.
        if (printerDevice instanceof IjPrinter && printerDevice.getImgPrintPaperSize() == 61438) {
            return true;
        }
        if (printerDevice instanceof IjCsPrinterExtension && printerDevice.getImgPrintAutoSetting() == 2) {
            return true;
        }
        return false;
    }

    /**
     * whether have trimmed image or not.
     * @return Whether have trimmed image or not.
     */
    public final boolean hasTrimmedItems() {
        // Returns true as soon as one item has its trimmed flag set.
        if (imageItems.size() == 0) {
            return false;
        }

        for (ImageItem item : imageItems) {
            if (item.trimmed) {
                return true;
            }
        }
        return false;
    }

    /**
     * load Thumbnail.
     */
    public final void startThumbnailLoading() {
        // The handler is kept across resumes, while the loader is new each time because onPause
        // discards the old one.
        if(handler == null) {
            handler = new Handler(new PrintPreviewMessageHandler(this));
        }

        galleryLoader = new GalleryLoader();
        // The loader receives the current list object, so the pages it loads match the positions
        // the pager asks for.
        galleryLoader.loadItems(this, handler, imageItems);
    }

    /**
     * Builds the preview screen.
     */
    public final void setupViews() {
        // Set a view to screen.
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // The boolean resource chooses the landscape tablet layout or the portrait layout.
        // setContentView replaces the whole tree, so the button fields and listeners below are
        // bound again on every call.
        if (getResources().getBoolean(R.bool.print_preview_landscape_tablet)) {
            view = inflater.inflate(R.layout.print_preview_landscape, null);
        } else {
            view = inflater.inflate(R.layout.print_preview_portrait, null);
        }
        setContentView(view);

        Toolbar toolbar = (Toolbar)findViewById(R.id.appbar);

        toolbar.setTitle(R.string.slot_07_01_image_80_2_document_print_btn);
        setSupportActionBar(toolbar);

        // Re-reads the current printer so that one chosen on the search or settings screen takes
        // effect when this screen returns. With no PrinterDevice, every image loses its crop and
        // orientation.
        PrinterManager printerManager = new PrinterManager(this);
        printerInfo = printerManager.getCurrentPrinter();
        if(printerInfo instanceof PrinterDevice) {
            printerDevice = (PrinterDevice)printerInfo;
        } else {
            printerDevice = null;
            for (ImageItem item : imageItems) {
                item.cropEnabled = false;
                item.cropRect = null;
                item.orientation = 0;
            }
        }

        // The trimming is turned off if the condition is not satisfied.
        if (printType == 0 && hasTrimmedItems()) {
            // When an IjCs extension rejects the trimming size, or an IjPrinter rejects it as a
            // paper size, the trimming is cleared. Any other printer kind, or no device at all,
            // keeps it.
            if (!(printerDevice instanceof IjCsPrinterExtension)
                    || IjCsPrinterExtension.applyTrimmingSize(
                        this, (IjCsPrinterExtension)printerDevice, trimmingSizeId)) {
                if (printerDevice instanceof IjPrinter
                        && !IjPrinter.applyPaperSize(this, (IjPrinter)printerDevice, trimmingSizeId)) {
                    clearTrimming();
                }
            } else {
                clearTrimming();
            }
        }

        ImageView editImage = (ImageView)findViewById(R.id.print_preview_zoom_image_button_layout);
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logPrinterEvent(printerInfo, settingsStore, "ShowEditImg2", 1);

                // Editing needs a PrinterDevice: a null printer or a NetworkPrinterInfo only shows
                // a message.
                if (printerInfo == null) {
                    new AlertDialogBuilder(PrintPreviewActivity.this)
                            .setMessage(R.string.image_edit_option_not_print)
                            .setPositiveButton(R.string.pmpt_btn_close, null)
                            .create().show();
                    return;
                } else if (printerInfo instanceof NetworkPrinterInfo) {
                    new AlertDialogBuilder(PrintPreviewActivity.this)
                            .setMessage(R.string.image_edit_option_not_print2)
                            .setPositiveButton(R.string.pmpt_btn_close, null)
                            .create().show();
                    return;
                }

                Intent intent = copyIntentParams(getIntent());
                intent.setClass(PrintPreviewActivity.this, ImageEditActivity.class);

                // The editor receives the page currently shown and the border setting as the mask;
                // its result arrives as REQ_CODE_IMAGE_EDIT.
                ParcelableItem params = getPrintParams(intent);
                params.items = imageItems;
                params.index = pagerController.adapter.currentPosition;
                params.mask = ((PrinterDevice)printerInfo).getImgPrintBorder();
                intent.putExtra("params.PRINT", params);
                startActivityForResult(intent, REQ_CODE_IMAGE_EDIT);
            }
        });

        if (isAutoSettingActive()) {
            // Crops are not applied in auto mode, so the edit button is hidden there.
            editImage.setVisibility(View.INVISIBLE);
        }

        prevButton = (ImageView)findViewById(R.id.print_preview_pre_btn_layout);
        // The no-argument start moves back one page.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerController != null) {
                    pagerController.start();
                }
            }
        });
        // prevButton is ALWAYS invisible when launched (+depends on current page and size of images)
        prevButton.setVisibility(View.INVISIBLE);

        nextButton = (ImageView)findViewById(R.id.print_preview_next_btn_layout);
        // updatePage moves forward one page.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerController != null) {
                    pagerController.updatePage();
                }
            }
        });
        // nextButton is hidden when there is only one image
        if (imageItems.size() == 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        // Xボタンのイベントハンドラ設定
        TextView removeContent = (TextView)findViewById(R.id.print_preview_item_removal_layout);
        // Remove button. Example with 3 images: on the last page, position 2, the page to show
        // becomes 1 before index 2 is removed. On the middle page, position 1, the page stays 1,
        // which now holds the image that came after the removed one.
        removeContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerController != null) {
                    // This local shadows the currentPage field and is used only to pick the page
                    // shown after removal.
                    int currentPage = pagerController.adapter.currentPosition;

                    // 最終ページのときは、配列インデックスはサイズ-1
                    if (imageItems.size() == pagerController.adapter.currentPosition + 1) {
                        currentPage--;
                    }
                    if(imageItems.size() > 0) {
                        // Removing from imageItems also shrinks the adapter's list, because both
                        // refer to the same object.
                        imageItems.remove(pagerController.adapter.currentPosition);
                        // If no image remains, thumbnails no longer need loading.
                        if(imageItems.size() == 0 && galleryLoader != null) {
                            galleryLoader.stop(null);
                        }
                        // Reloads the visible surface at the new index and rebuilds the pages.
                        pagerController.updateContent(currentPage);
                    }
                    // When the last image is gone, the no-image dialog returns the empty list and
                    // finishes.
                    if(imageItems.size() <= 0) {
                        showNoImageDialog();
                    }
                }
            }
        });

        TextView settingPrintBtn = (TextView)findViewById(R.id.group_change_setting_btn);
        settingPrintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Transit to the print settings screen.
                if (printerInfo != null) {
                    openPrintSettings(PrintPreviewActivity.this);
                }
            }
        });

        TextView printBtn = (TextView)findViewById(R.id.print_preview_print_btn);
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrintClicked();
            }
        });

        // Paper setting label
        if (printerInfo instanceof PrinterDevice) {
            // With IjCs auto mode, the label shows fixed text. Otherwise it shows the printer's
            // selected paper option, followed by "/" and the photo or plain paper text when the
            // colour setting is 1 or 2.
            TextView paperSetting = (TextView)findViewById(R.id.paper_setting_text);
            if ((printerDevice instanceof IjCsPrinterExtension)
                    && (printerDevice.getImgPrintAutoSetting() == 2)) {
                paperSetting.setText(R.string.common_description_automatically_matches_paper);
            } else {
                String leadingString = "";
                if (((PrinterDevice)printerInfo).getImgPrintColor() == 1) {
                    StringBuilder strBld = new StringBuilder();
                    strBld.append("/");
                    strBld.append(getString(R.string.menu_02_02_paper_photo));
                    leadingString = strBld.toString();
                } else if (((PrinterDevice)printerInfo).getImgPrintColor() == 2) {
                    StringBuilder strBld = new StringBuilder();
                    strBld.append("/");
                    strBld.append(getString(R.string.menu_02_02_paper_plain));
                    leadingString = strBld.toString();
                }

                // The selected-option text comes from the option lists each printer class builds;
                // if a class returns null, the label keeps its layout text.
                if (printerInfo instanceof IjCsPrinterExtension) {

                    IjCsPrinterExtension.SettingOption choiceOption =
                        ((IjCsPrinterExtension) printerInfo).getAvailablePrintSettings(
                            this, 0, true, TRIMMING_SIZE_ID_NONE);
                    if (choiceOption != null) {
                        StringBuilder strBuider = new StringBuilder();
                        strBuider.append(choiceOption.getSelectedOption());
                        strBuider.append(leadingString);
                        paperSetting.setText(strBuider.toString());
                    }
                } else if (printerInfo instanceof IjPrinter) {
                    IjPrinter.ChoiceOption choiceOption =
                        ((IjPrinter) printerInfo).buildChoicesWithSelection(this, 0, true,
                            TRIMMING_SIZE_ID_NONE, false);
                    if (choiceOption != null) {
                        StringBuilder strBuider = new StringBuilder();
                        strBuider.append(choiceOption.getSelectedOption());
                        strBuider.append(leadingString);
                        paperSetting.setText(strBuider.toString());
                    }
                }
            }

            updateCopiesLabel();
        }

        // Optional button that also opens the print settings
        final View button = findViewById(R.id.print_just_run_print_btn);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (printerInfo != null) {
                        openPrintSettings(PrintPreviewActivity.this);
                    }
                }
            });
        }

        // The label starts at page 1; the pager then moves to currentPage and its setPrimaryItem
        // updates the label again.
        updatePageLabel(0);

        // start the pager at the current page
        pagerController.start(this, imageItems, currentPage);
    }

    /**
     * Returns true only when the stream opens. The finally block still runs after the return, so a
     * successfully opened stream is always closed. Any exception, or OutOfMemoryError, makes the
     * result false, and after OutOfMemoryError the garbage collector is asked to run.
     */
    public final boolean canReadUri(@Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            return true;
        } catch (FileNotFoundException e) {
            e.toString();
        } catch (Exception e) {
            e.toString();
        } catch (OutOfMemoryError e) {
            e.toString();
            System.gc();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.toString();
                }
            }
        }
        return false;
    }

    public final void showNoImageDialog() {
        // Dismisses any earlier fragment tagged "dialog" so the dialogs do not stack.
        // dismissAllowingStateLoss still works after the state has been saved.
        Fragment alertDialogFragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (alertDialogFragment instanceof DialogFragment) {
            ((DialogFragment)alertDialogFragment).dismissAllowingStateLoss();
        }
        DialogFragment dialog = new NoImageDialogFragment();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onBackPressed() {
        // Launch modes 0 and 1 ask for confirmation before finishing.
        if (launchMode == 0 || launchMode == 1) {
            PrinterHelper.showConfirmDialog(this, R.string.return_confirm_msg, new TaskBase() {
                @Override
                public void execute() {
                     finish();
                }
            });
        } else {
            // In the setup flow, trimmed images make back ask a yes/no question first.
            if(inSetupFlow && hasTrimmedItems()) {
                PrinterHelper.createYesNoDialog(this, null, getString(R.string.return_back_msg),
                        new TaskBase() {
                            @Override
                            public void execute() {
                                finish();
                            }

                        }
                ).show();
            } else {
                // In photo mode the current list, with any edits and removals, is returned as
                // RESULT_OK; document mode leaves the result as it was.
                if(printType == 0) {
                    final Intent result = new Intent();
                    result.putParcelableArrayListExtra(extraImagesKey,  new ArrayList<>(imageItems));
                    setResult(RESULT_OK, result);
                }
                super.onBackPressed();
            }
        }
    }

    public final void updateCenterIndex() {
        // Continues only when there are images, the mode is photo and currentPage is negative.
        if (imageItems.size() == 0 || printType != 0 ||
                currentPage >= 0) {
            return;
        }
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        int count = 0;

        if (windowManager != null) {
            // Collect size information of the screen.
            final Resources res = getResources();
            final int frameWidth = res.getInteger(R.integer.print_preview_frame_width_count);
            final int spanSize = res.getInteger(R.integer.print_preview_span_size_count);
            DisplayMetrics metrics = new DisplayMetrics();
            display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);
            // Calculate the number of horizontal elements displayed over the screen width.
            count = (int)((display.getWidth() - frameWidth * metrics.scaledDensity) / ((frameWidth + spanSize) * metrics.scaledDensity)) + 1;
        }
        // Keep the index left in the center as much as possible.
        currentPage = (count - 1) / 2;
    }

    /**
     * Created again by the fragment manager after recreation, so it reaches its activity through
     * getActivity and not through a stored field.
     */
    public static class NoImageDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
            AlertDialog dialog = (AlertDialog) builder.setMessage(R.string.common_error_no_image)
                    .setPositiveButton(R.string.pmpt_btn_close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Returns the current list as RESULT_OK and finishes, but only
                                    // when the host is this preview activity.
                                    Activity activity = getActivity();
                                    if (activity instanceof PrintPreviewActivity) {
                                        PrintPreviewActivity preview = (PrintPreviewActivity)activity;
                                        PrintPreviewActivity.setResultWithImages(preview);
                                        preview.finish();
                                    }
                                }
                            })
                    .create();
            return dialog;
        }
    }

    /**
     * Ties the ViewPager to a PreviewPagerAdapter. pages is the same list object as imageItems
     * when start is called, so removals in the activity change getCount directly.
     */
    public class PagerController {
        public ViewPager pager;
        public PagerController.PreviewPagerAdapter adapter;
        public List<ImageItem> pages;

        public PagerController() {
        }

        public void start(Activity activity, List<ImageItem> imageItems, int currentPageIndex) {

            // A null list leaves the pager untouched.
            if(imageItems == null) {
                return;
            }

            pages = imageItems;

            pager = findViewById(R.id.print_preview_image);
            adapter = new PagerController.PreviewPagerAdapter(activity, pages);

            // An off-screen limit of 1 keeps one surface on each side of the current page, so
            // neighbouring pages already exist when the user swipes.
            pager.setOffscreenPageLimit(1);

            pager.setAdapter(adapter);
            // A new adapter is made on every start, and its currentPosition begins at 0.
            pager.setCurrentItem(currentPageIndex, true);
        }

        // called when the previous button is clicked
        void start() {
            // Does nothing on the first page.
            if (adapter.currentPosition != 0) {
                if (pager != null) {
                    pager.setCurrentItem(adapter.currentPosition - 1, true);
                }
            }
        }

        // called when the next button is clicked
        void updatePage() {
            // If you are on the last page, nothing will happen.
            if(adapter.currentPosition != pages.size()) {
                // Moves to the position after the adapter's current one.
                int currentPage = adapter.currentPosition;
                if (pager != null) {
                    pager.setCurrentItem(currentPage + 1, true);
                }
            }
        }

        void updateContent(int newPage) {
            // The pager is hidden while the visible surface reloads at the new index.
            // POSITION_NONE then makes notifyDataSetChanged rebuild every page. The 500 ms sleep
            // runs on the calling thread before the pager is shown again.
            pager.setVisibility(View.GONE);
            try {
                adapter.currentView.resetAndLoad(newPage);
            } catch (Exception e) {
                e.toString();
            }
            adapter.notifyDataSetChanged();
            ImageUtil.sleepMillis(500);
            pager.setVisibility(View.VISIBLE);
        }

        /**
         * Draws one page's bitmap on its own surface. imageRect is the image's position in view
         * coordinates and may extend past the view, dstRect is that rectangle clipped to the view,
         * and srcRect is the matching part of the bitmap.
         */
        public class PreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
            /**
             * Page number of the target image.
             */
            public int pageIndex;

            /** width of view */
            public int viewWidth;
            /** height of view */
            public int viewHeight;

            /** Surface to display the image. */
            public SurfaceHolder holder;

            /** Bitmap loaded with GalleryLoader. */
            public Bitmap bitmap;

            /** Current scale */
            public float zoomScale;
            /** Base scale */
            public float baseScale;
            /** Scale at maximum fit */
            public float fitScale;

            /** Coordinate calculated backward from dstRect. */
            public Rect srcRect;
            /** Coordinate value adjusted to fit canvas coordinates. */
            public Rect dstRect;
            /** Current rect */
            public Rect imageRect;

            /* Offset holding X / Y coordinates. */
            public class PreviewOffset {
                public int x;
                public int y;
                public PreviewOffset(int x, int y) {
                    this.x = x;
                    this.y = y;
                }
            }

            /**
             * Shift applied to imageRect after a rescale so that it ends up centred or touching
             * the view edges.
             */
            public PreviewOffset offset;

            /**
             * The holder stays null until surfaceChanged, so loadPage and drawPage do nothing
             * before the surface has a size.
             */
            public PreviewSurfaceView(final Activity activity, int pageIndex) {
                super(activity);
                getHolder().addCallback(this);
                this.pageIndex = pageIndex;

                holder = null;
                viewHeight = 0;
                viewWidth = 0;

                // Place the surface on top of the window.
                setZOrderOnTop(true);
                // Set transparent as background.
                setBackgroundColor(getResources().getColor(R.color.transparent));
                getHolder().setFormat(PixelFormat.TRANSPARENT);

                resetState();
            }

            /**
             * Reset the state and load the given page.
             */
            public void resetAndLoad(int newPageIndex) {
                // Resetting first makes imageRect null, so loadPage takes the first-display path
                // and centres the new page.
                resetState();
                loadPage(newPageIndex);
            }

            /**
             * Reset state variables.
             */
            public final void resetState() {
                // A null imageRect makes updateRects return at once and makes loadPage treat the
                // next load as a first display.
                imageRect = null;
                dstRect = null;
                srcRect = null;
                fitScale = 1;
                zoomScale = 1;
                baseScale = 1;
            }

            /**
             * Update dstRect and srcRect from imageRect.
             */
            public final void updateRects() {
                // Clips imageRect to the view and maps the visible part back into the bitmap.
                // Example: view 1000x800, imageRect (-200,100,1300,700), scale 0.5. The overhang
                // 200 moves left to 0 and the width is clipped to 1000, giving dstRect
                // (0,100,1000,700). The overhang 200/0.5 = 400 starts the source, giving srcRect
                // (400,0,2400,1200).
                if (imageRect == null) {
                    return;
                }

                float width = imageRect.width();
                float height = imageRect.height();

                float left   = imageRect.left;
                float top    = imageRect.top;

                float jx = 0;
                float jy = 0;

                // The negative left becomes the amount to skip in the source, and the width is cut
                // to what remains on screen, never more than the view width.
                if (left < 0) {
                    jx = left * (-1);
                    width = (width >= (float)viewWidth) ? (float)viewWidth : (width + left);
                    left = 0;
                }

                width = (imageRect.width() > viewWidth) ? (float)viewWidth : width;

                // The vertical case is handled the same way as the horizontal one, using top and
                // viewHeight.
                if (top < 0) {
                    height = (height >= (float)viewHeight) ? (float)viewHeight : (height + top);
                    jy = top * (-1);
                    top = 0;
                }

                height = (imageRect.height() > viewHeight) ? (float)viewHeight : height;

                dstRect = new Rect((int)left, (int)top, (int)(left + width), (int)(top + height));

                /*
                 * Calculate parameters for blt.
                 */
                float scale = get_Scale() * fitScale; // scale
                float sjx = jx * (1 / scale);
                float sjy = jy * (1 / scale);

                srcRect = new Rect((int)sjx, (int)sjy, (int)(width * (1 / scale) + sjx), (int)(height * (1 / scale) + sjy));
            }

            /**
             * Draw the image on the view.
             */
            public void drawPage() {
                if (holder == null) {
                    return;
                }

                // Nothing is drawn until a bitmap, both rectangles and a view size are all
                // present.
                if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 ||
                    srcRect == null || dstRect == null || viewWidth <= 0 || viewHeight <= 0) {
                    return;
                }

                // lockCanvas can return null while the surface is not ready; in that case the
                // frame is skipped.
                Canvas canvas = holder.lockCanvas();
                if (canvas == null) {
                    return;
                }

                // With the border setting 1, srcRect grows by 20 bitmap pixels on each side and is
                // drawn into the same dstRect, which shrinks the image slightly on screen.
                boolean border = printerInfo != null && ((PrinterDevice)printerInfo).getImgPrintBorder() == 1;
                if (border) {
                    srcRect.top    -= 20;
                    srcRect.left   -= 20;
                    srcRect.bottom += 20;
                    srcRect.right  += 20;
                }

                // CLEAR mode erases the previous frame to transparent; a plain fill would leave
                // the old pixels visible behind the new bitmap.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                if (border) {
                    Paint paint = new Paint();

                    paint.setColor(Color.argb(255, 255, 255, 255));
                    paint.setStyle(Paint.Style.STROKE);

                    // The white frame follows the bitmap fitted into the canvas. Example: canvas
                    // 1000x800, bitmap 2000x1000, scale min(0.5, 0.8) = 0.5, so the fitted size is
                    // 1000x500 and the frame is drawn at (10,160,990,640). The 10 px inset keeps
                    // the 20 px stroke inside the fitted area.
                    double scale1 = (double)(canvas.getWidth() / (double)bitmap.getWidth());
                    double scale2 = (double)(canvas.getHeight() / (double)bitmap.getHeight());
                    double scale = scale1 > scale2 ? scale2 : scale1;
                    int tw = (int)(bitmap.getWidth() * scale);
                    int th = (int)(bitmap.getHeight() * scale);

                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(20);
                    canvas.drawRect(((canvas.getWidth() - tw) / 2) + 10,
                                    ((canvas.getHeight() - th) / 2) + 10,
                                    ((canvas.getWidth() - tw) / 2) + tw - 10,
                                    ((canvas.getHeight() - th) / 2) + th - 10, paint);
                }
                // Posting releases the canvas lock taken above, and the new frame becomes visible.
                holder.unlockCanvasAndPost(canvas);

                this.setFocusable(false);
            }

            /**
             * Read a new image and draw it.
             * @param newPageIndex -1 reloads the existing page
             */
            public void loadPage(int newPageIndex) {
                // Without a surface, the page index is not even updated.
                if (holder == null) {
                    return;
                }

                if(newPageIndex != -1) {
                    pageIndex = newPageIndex;
                }

                // Copied into a final local so the loader and the wait loop keep using the same
                // page even if pageIndex changes.
                final int requestPage = pageIndex;
                Bitmap bmp = null;
                if (galleryLoader != null) {

                    // Asks the loader for this page at the view size, then blocks this thread,
                    // polling every 50 ms, until getBitmap returns a non-null bitmap.
                    galleryLoader.enqueue(requestPage, viewWidth, viewHeight, 3, false);
                    // Wait until the loader delivers the bitmap.
                    while (bmp == null) {
                        bmp = galleryLoader.getBitmap(requestPage);
                        ImageUtil.sleepMillis(50);
                    }
                }
                // Without a loader, bmp stays null, so the method ends in the branch that resets
                // fitScale.
                bitmap = bmp;

                if (bitmap != null && viewWidth > 0 && viewHeight > 0) {
                    // Save the old scale to recalculate the position.
                    double oScale = fitScale;
                    // fitScale is the smaller of the width and height ratios, so the whole bitmap
                    // fits in the view. Example: view 1000x800, bitmap 2000x1000 gives 0.5 and
                    // 0.8, so 0.5.
                    fitScale = ((float)viewWidth / (float)bitmap.getWidth());
                    float tmp = ((float)viewHeight / (float)bitmap.getHeight());
                    fitScale = fitScale > tmp ? tmp : fitScale;

                    // A page that was already placed is rescaled by the ratio of the new fit to
                    // the old fit, then moved back into place.
                    if (imageRect != null) {
                        double nScale = fitScale / oScale;
                        imageRect = new Rect((int)(imageRect.left * nScale),
                                             (int)(imageRect.top * nScale),
                                             (int)(imageRect.right * nScale),
                                             (int)(imageRect.bottom * nScale));
                        updateRects();
                        if (imageRect == null) {
                            return;
                        }
                        int newLeft = 0;
                        int newTop = 0;
                        // A rectangle narrower than the view is centred. Example: width 600, left
                        // 100, view 1000 gives newLeft = 200-100 = 100, which moves left to 200. A
                        // wider rectangle is moved so that neither side shows a gap.
                        if (imageRect.width() < viewWidth) {
                            newLeft = ((viewWidth - imageRect.width()) / 2) - imageRect.left;
                        } else {
                            if (imageRect.left >= 0) {
                                newLeft = imageRect.left * (-1);
                            } else {
                                if (viewWidth < (imageRect.left + imageRect.width())) {
                                    newLeft = 0;
                                } else {
                                    newLeft = viewWidth - (imageRect.left + imageRect.width());
                                }
                            }
                        }
                        // The vertical rule matches the horizontal one: a shorter rectangle is
                        // centred, and a taller one is pinned so the view stays covered.
                        if (imageRect.height() < viewHeight) {
                            newTop = ((viewHeight - imageRect.height()) / 2) - imageRect.top;
                        } else {
                            if (imageRect.top < 0) {
                                if (viewHeight >= (imageRect.top + imageRect.height())) {
                                    newTop = viewHeight - (imageRect.top + imageRect.height());
                                } else {
                                    newTop = 0;
                                }
                            } else {
                                newTop = imageRect.top * (-1);
                            }
                        }
                        offset = new PreviewOffset(newLeft, newTop);
                        if (offset == null) {
                            return;
                        }
                        // If there is no shift, only a redraw is needed; otherwise the rectangles
                        // are recomputed from the moved imageRect before drawing.
                        if (!(offset.x == 0 && offset.y == 0)) {
                            // rect shift.
                            imageRect = new Rect(imageRect.left  + offset.x,
                                                 imageRect.top   + offset.y,
                                                 imageRect.right + offset.x,
                                                 imageRect.bottom + offset.y);
                            updateRects();
                            drawPage();
                        } else {
                            drawPage();
                        }
                    } else {
                        // The display is adjusted when it is first displayed.
                        if (bitmap == null) {
                            srcRect = null;
                            dstRect = null;
                        } else {
                            // First display: the whole bitmap is drawn, scaled by fitScale and
                            // centred. Example: view 1000x800, bitmap 2000x1000 at 0.5 gives
                            // 1000x500 at (0,150).
                            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                            // Initialize the display position.
                            int initWidth = (int)(srcRect.width() * fitScale);
                            int initHeight = (int)(srcRect.height() * fitScale);
                            int initX = (viewWidth - initWidth) / 2;
                            int initY = (viewHeight - initHeight) / 2;

                            dstRect = new Rect(initX, initY, initX + initWidth, initY + initHeight);
                        }
                        if (dstRect == null) {
                            imageRect = null;
                            return;
                        }
                        // imageRect starts as a copy of dstRect, and later rescales start from it.
                        imageRect = new Rect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
                        drawPage();
                    }
                } else {
                    // With no bitmap, the scale goes back to 1, and drawPage returns without
                    // drawing.
                    fitScale = 1.0f;
                    drawPage();
                }
            }

            /**
             * Returns the currently active scale.
             */
            public float get_Scale() {
                // zoomScale and baseScale are both set back to 1 by resetState.
                return (zoomScale * baseScale);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // The canvas size is read by locking the surface once. The page is then reloaded
                // at its current index, which is how each page is first drawn after creation.
                this.holder = holder;
                Canvas canvas = holder.lockCanvas();
                if (canvas == null) {
                    return;
                }
                viewWidth = canvas.getWidth();
                viewHeight = canvas.getHeight();

                this.holder.unlockCanvasAndPost(canvas);
                loadPage(-1);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Dropping the bitmap when the surface is created or destroyed means nothing is
                // drawn from a stale bitmap before the next load.
                bitmap = null;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                bitmap = null;
            }
        }

        /*
         * Pager adapter for the preview pages.
         */
        public class PreviewPagerAdapter extends PagerAdapter {
            /**
             * Starts at 0, so the first setPrimaryItem call at position 0 does not trigger a
             * second load.
             */
            public int currentPosition = 0;
            public List<ImageItem> pages;
            public PreviewSurfaceView currentView;

            public PreviewPagerAdapter(Context context, List<ImageItem> pages) {
                final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.pages = pages;
            }

            @Override
            public void finishUpdate(@NonNull ViewGroup container) {
                super.finishUpdate(container);
            }

            @Override
            public int getCount() {
                // Reads the live size of the shared list, so removals change the count after
                // notifyDataSetChanged.
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view.equals(object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Returning POSITION_NONE makes the pager discard every page on
                // notifyDataSetChanged and create them again through instantiateItem, which is how
                // removed images disappear.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int id =  position;
                PreviewSurfaceView view;
                // Each position gets a new surface. Its loadPage returns immediately because there
                // is no holder yet, and the real load happens in surfaceChanged.
                view =  new PreviewSurfaceView(PrintPreviewActivity.this, id);
                view.resetState();
                view.loadPage(-1);

                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager)container).removeView((PreviewSurfaceView)object);
            }

            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

                // The pager calls this often. A page is reloaded only when the primary position
                // changes, while the page label and the copies label are refreshed on every call.
                currentView = (PreviewSurfaceView)object;

                if (currentPosition != position) {
                    currentPosition = position;
                    try {
                        currentView.resetAndLoad(position);
                    } catch (Exception e) {
                        e.toString();
                    }

                }
                refreshPageIndicator(PrintPreviewActivity.this, currentPosition);

                updateCopiesLabel();

                super.setPrimaryItem(container, position, object);
            }
        }
    }

    public static void refreshPageIndicator(PrintPreviewActivity activityHandle, int newPosition) {
        // Static bridge used by the adapter to update the page label.
        activityHandle.updatePageLabel(newPosition);
    }

    public static void setResultWithImages(PrintPreviewActivity activityHandle) {
        // Returns a copy of the current list as RESULT_OK; the no-image dialog uses this before
        // finishing.
        final Intent result = new Intent();
        result.putParcelableArrayListExtra(extraImagesKey, new ArrayList<>(activityHandle.imageItems));
        activityHandle.setResult(RESULT_OK, result);
    }

    public static void startPrinting(PrintPreviewActivity activityHandle) {
        // Static bridge used by the Wi-Fi Direct callback in onPrintClicked once the connection
        // result is 0.
        activityHandle.startPrintJob();
    }
}
