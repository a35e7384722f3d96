/*
 * Shows the device's images as a grid of selectable thumbnails and passes the chosen ones on to
 * printing or preview. loadImages fills the shared FileList on a background thread, filtered by
 * the saved date range and, before Marshmallow, by folder. The result is posted back to the UI
 * thread, which rebinds a fresh ThumbnailAdapter and restarts a ThumbnailLoadTask. The scroll
 * listener and the adapter share mScrolling, so redraws are held back during a fling and the
 * task's load window follows the visible rows. Selection, per-image data and the trimming size
 * survive pauses, instance-state saves and returns from the print screen, and are re-applied after
 * each reload.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import app.di2.RepositoryComponent;
import app.print.context.PrinterHelper;
import app.printer.model.EventNames;
import app.menu.CategoryMenu;
import app.menu.ParcelableItem;
import app.menu.PrinterSettings;
import app.menu.ShareParcelable;
import app.campaign.CampaignNotifier;
import app.print.core.base.lib.main.ui.listener.MediaStateReceiver;
import app.ui.listener.SearchPrinterDialogListener;
import app.print.core.base.lib.main.ui.util.DeviceUtil;
import app.ui.common.dialog.listener.TaskBase;
import app.printer.core.PrinterRegistry;
import app.printer.dialog.AlertDialogBuilder;
import app.device.file.FileList;
import app.gallery.bitmap.GalleryItem;
import app.gallery.bitmap.ImageItem;
import app.gallery.bitmap.ImageUtils;
import app.gallery.bitmap.ThumbnailLoadTask;
import printer.device.DeviceInfo;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import print.settings2.IjPrinter;
import print.settings2.IjPrinterStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class ImageSelectActivity extends ToolbarActivity {
    /**
     * True while at least one thumbnail is selected. It gates the Next button and the confirm
     * dialog before opening the filter screen.
     */
    public boolean mHasSelection = false;
    /**
     * Background loader whose bitmap cache getView reads. It is replaced on every reload, after
     * the previous one is cancelled.
     */
    public ThumbnailLoadTask mThumbnailLoadTask = null;
    public GridView mGridview;
    /**
     * Shared list of loaded images with a selected flag per position. It is filled by the loader
     * thread and read by the adapter and the click handlers.
     */
    public FileList mSelection = new FileList();
    public ImageView mSelectionIcon;
    public TextView mSelectionCountText;
    public LinearLayout mNextBar;
    public View mNextButton;
    public TextView mFilterText;
    public TextView mFilterDateText;

    public BroadcastReceiver mMediaReceiver = null;

    public TextView mEmptyMessage;
    /**
     * Running count of selected positions, kept in step with mSelection by the click handler,
     * clearSelection and the reload's reselection pass.
     */
    public int mSelectedCount;

    /* Load Information */
    public int mFirstVisibleIndex;
    /**
     * Index of the last grid cell on screen, derived in onScroll as first + visibleCount - 1.
     */
    public int mLastVisibleIndex;
    /**
     * Set once a reload has bound the adapter, so the next onScroll seeds the load window even
     * while a fling is in progress.
     */
    public boolean mInitialScrollPending = false;
    /**
     * True during a fling. While set, ThumbnailAdapter.notifyDataSetChanged does nothing, so
     * redraws are deferred until the scroll settles or the window regains focus.
     */
    public boolean mScrolling = false;
    public boolean mSkipNext = true;

    public ThumbnailAdapter mAdapter;
    /**
     * First and last positions last handed to the thumbnail task as its load window. onPause also
     * saves the first one as the position to scroll back to.
     */
    public int mFirstLoadedIndex;
    public int mLastLoadedIndex;

    /* Result Information */
    public ArrayList<ImageItem> mImageData = new ArrayList<>();
    /**
     * 65535 means no trimming size is set. clearTrimmingSizes and the return from the print screen
     * write it back.
     */
    public int mTrimmingSizeId = 65535;
    /**
     * Grid position to scroll to after the next reload. -1 or any out-of-range value makes the
     * reload scroll to the last image instead.
     */
    public int mCurrentSelectedId = -1;

    private static final int REQUEST_PRINTER_MAIN = 2;
    private final static String KEY_SELECTED_URI_LIST = "ImageSelectActivity.KEY_SELECTED_URI_LIST";
    private final static String KEY_CURRENT_SELECTED_ID = "ImageSelectActivity.KEY_CURRENT_SELECTED_ID";
    private final static String KEY_IMAGE_DATA = "ImageSelectActivity.KEY_IMAGE_DATA";
    private final static String KEY_TRIMMING_SIZE_ID = "ImageSelectActivity.KEY_TRIMMING_SIZE_ID";

    /**
     * URIs to mark as selected after the next reload. The reload consumes this list and then sets
     * it to null.
     */
    public List<Uri> mSelectedUriList = null;

    public CampaignNotifier mCampaignNotifier;

    /**
     * Set from the print screen's result. While true, the next reload skips reselection; the
     * reload then clears the flag.
     */
    public boolean mPrintResult = false;

    public AlertDialog mProgressDialog = null;
    /**
     * Covers the time from loadImages starting its thread until the posted result runs. It still
     * blocks a second load after onPause has dismissed and nulled the progress dialog.
     */
    private boolean mLoadInFlight = false;
    public AlertDialog mPendingDialog = null;
    public AlertDialog mErrorDialog = null;
    public AlertDialog mInfoDialog = null;

    /**
     * Optional one-shot callback. When present, onResume runs it instead of refreshing the screen,
     * then clears it.
     */
    public ResumeAction mResumeAction = null;

    public ImageSelectActivity() {
        // A handler is created on construction but not kept
        new Handler();
    }

    // Resume action interface
    public interface ResumeAction {
        void run(Context context);
    }

    public static class ThumbnailHolder {
        public ImageView thumbnail;
        public ImageView selectIcon;
        public ImageView checkMark;
        public ProgressBar progressBar;
    }

    /**
     * Binds each grid cell from mSelection by position. Images come from the thumbnail task's
     * cache, and a progress spinner shows until a bitmap is available.
     */
    public class ThumbnailAdapter extends BaseAdapter {
        public LayoutInflater mInflater = null;
        public Context context;

        public ThumbnailAdapter(Context context) {
            this.context = context;
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The cell count follows the loaded file list, and the adapter holds no data of its
            // own.
            return (mSelection != null) ? mSelection.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            //
            // create view
            //
            ThumbnailHolder holder;
            if (view == null) {
                // A new cell gets a holder with its four child views cached as the tag, so
                // recycled cells skip the lookups.
                view = mInflater.inflate(R.layout.select_image_thumb, null);
                holder = new ThumbnailHolder();
                holder.thumbnail = view.findViewById(R.id.thumb);
                holder.selectIcon = view.findViewById(R.id.select_icon);
                holder.checkMark = view.findViewById(R.id.thumb_checkmark);
                holder.progressBar = view.findViewById(R.id.progressbar);
                view.setTag(holder);
            } else if (!mSkipNext) {
                mSkipNext = true;
                return view;
            } else {
                holder = (ThumbnailHolder) view.getTag();
            }

            //
            // load bitmap
            //
            try {
                // The checkbox icon and check mark are reset on every bind, so a recycled cell
                // never keeps the state of the position it last showed.
                if (mSelection.isSelected(position)) {
                    holder.selectIcon.setImageResource(R.drawable.ic_checkbox_green);
                    holder.checkMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectIcon.setImageResource(R.drawable.ic_checkbox);
                    holder.checkMark.setVisibility(View.GONE);
                }
                // get Bitmap from cache
                Bitmap bp = null;
                if (null != mThumbnailLoadTask) {
                    // Normally only the cache is read, so binding never blocks. In out-of-memory
                    // mode the thumbnail is loaded directly instead, but only when the position
                    // lies within the task's item list (for example position 4 needs at least 5
                    // items).
                    if (!mThumbnailLoadTask.outOfMemory) {
                        bp = mThumbnailLoadTask.getCachedBitmap(position);
                    } else if (mThumbnailLoadTask.items.size() >= position + 1) {
                        bp = mThumbnailLoadTask.loadThumbnail(position, true);
                    }
                }

                // With no bitmap yet, the image is cleared and the spinner is shown. A later
                // refresh from the load task then binds the real bitmap.
                if (null == bp) {
                    holder.thumbnail.setImageBitmap(null);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.thumbnail.setImageBitmap(bp);
                    holder.progressBar.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.toString();
            }
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // While a fling is running the refresh is dropped, not queued. The scroll listener and
            // onWindowFocusChanged each issue one catch-up refresh once mScrolling goes false.
            if (!mScrolling)
                super.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCampaignNotifier = new RepositoryComponent(getApplication()).createCampaignNotifier();

        // State saved in onSaveInstanceState is restored here. The selected URI list is re-applied
        // by the first reload, and the scroll index is only taken when the key was written.
        if (savedInstanceState != null) {
            mSelectedUriList = savedInstanceState
                    .getParcelableArrayList(KEY_SELECTED_URI_LIST);
            if (savedInstanceState.containsKey(KEY_CURRENT_SELECTED_ID)) {
                mCurrentSelectedId = savedInstanceState
                        .getInt(KEY_CURRENT_SELECTED_ID, -1);
            }
            mImageData = savedInstanceState
                    .getParcelableArrayList(KEY_IMAGE_DATA);
            mTrimmingSizeId = savedInstanceState.getInt(
                    KEY_TRIMMING_SIZE_ID, 65535);

        }

        setContentView(R.layout.activity_select_image);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle(R.string.ar_1);
        setSupportActionBar(toolbar);

        //region GridView
        // load GridView
        mGridview = findViewById(R.id.grid_view);
        mEmptyMessage = findViewById(R.id.empty_message);
        mSelectionCountText = findViewById(R.id.select_count);
        mSelectionIcon = findViewById(R.id.select_count_icon);

        mFilterText = findViewById(R.id.filter_text);
        mNextBar = findViewById(R.id.nextBar);
        mNextButton = mNextBar.findViewById(R.id.nextButton);
        mFilterDateText = findViewById(R.id.filter_text_date);

        mGridview.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // register listener
        mGridview
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // A fling suppresses adapter refreshes. When the state changes to idle or
                        // touch-scroll after a fling, one refresh shows thumbnails that finished
                        // loading in the meantime.
                        switch (scrollState) {
                            case OnScrollListener.SCROLL_STATE_FLING:
                                mScrolling = true;
                                break;

                            case OnScrollListener.SCROLL_STATE_IDLE:
                            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                if (mScrolling) {
                                    mScrolling = false;
                                    mAdapter.notifyDataSetChanged();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        mFirstVisibleIndex = firstVisibleItem;
                        mLastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                        // The first scroll callback after a reload always sets the load window,
                        // whatever the scroll state. It then returns so the comparison below is
                        // not run twice.
                        if (mInitialScrollPending) {
                            mFirstLoadedIndex = firstVisibleItem;
                            mLastLoadedIndex = firstVisibleItem
                                    + visibleItemCount - 1;
                            if (mThumbnailLoadTask != null
                                    && mThumbnailLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                                mThumbnailLoadTask.setWindow(mFirstLoadedIndex, mLastLoadedIndex);

                            }
                            mInitialScrollPending = false;
                            return;
                        }

                        // Later callbacks move the window only when not flinging and only if the
                        // visible range changed. For example, moving from cells 0–11 to 3–14 sends
                        // setWindow(3, 14), but only while the task is still running.
                        if (!mScrolling) {
                            if (mFirstLoadedIndex != firstVisibleItem
                                    || mLastLoadedIndex != firstVisibleItem
                                    + visibleItemCount - 1) {
                                mFirstLoadedIndex = mFirstVisibleIndex;
                                mLastLoadedIndex = mLastVisibleIndex;
                                if (mThumbnailLoadTask != null
                                        && mThumbnailLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                                    mThumbnailLoadTask.setWindow(mFirstLoadedIndex, mLastLoadedIndex);

                                }
                            }
                        }
                    }
                });

        // Open the viewer on long click
        mGridview.setOnItemLongClickListener(
                new OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                        // Long press opens the viewer on that single image and does not change the
                        // selection.
                        Uri uri = mSelection.getUri(pos);
                        int width = ImageUtils.readWidth(
                                getContentResolver(), uri);
                        int height = ImageUtils.readHeight(
                                getContentResolver(), uri);
                        String description = getString(R.string.ml_15) + ": ";
                        // The caption gets "width x height" only when both dimensions were read as
                        // positive. Otherwise it keeps just the label and colon.
                        if (width > 0 && height > 0) {
                            description = description + String.valueOf(width)
                                    + " x " + String.valueOf(height);
                        }

                        Intent viewer = copyIntentParams(getIntent());
                        viewer.setClass(ImageSelectActivity.this,
                                ViewerActivity.class);

                        // The state is built in a temporary ShareState, then copied field by field
                        // into the parcelable that is sent. Fields not set above keep their
                        // defaults.
                        ShareParcelable.ShareState shareCache = new ShareParcelable.ShareState();
                        shareCache.secondaryUris = new ArrayList<>(Collections.singletonList(uri));
                        shareCache.uris = new ArrayList<>(Collections.singletonList(uri));
                        shareCache.text = description;
                        shareCache.browserEnabled = true;

                        ShareParcelable viewerParams = new ShareParcelable();
                        ShareParcelable.ShareState state = viewerParams.state;
                        state.uris = shareCache.uris;
                        state.secondaryUris = shareCache.secondaryUris;
                        state.text = shareCache.text;
                        state.wifiSetupEnabled = shareCache.wifiSetupEnabled;
                        state.remoteUiEnabled = shareCache.remoteUiEnabled;
                        state.browserEnabled = shareCache.browserEnabled;
                        state.loggingEnabled = shareCache.loggingEnabled;

                        viewer.putExtra("params.VIEWER", viewerParams);
                        // Misc params sent to the viewer carry print mode 0 and the current
                        // connection mode.
                        PrinterSettings miscParams = getMiscParams(viewer);
                        miscParams.printMode = 0;
                        miscParams.connectionMode = connectionMode;
                        viewer.putExtra("params.MISC", miscParams);
                        startActivity(viewer);

                        return true;
                    }
                });

        mGridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImageView selectedIcon = view.findViewById(R.id.select_icon);
                ImageView checkMark = view.findViewById(R.id.thumb_checkmark);

                // A tap toggles the selection. The cell's icons are updated directly so the change
                // shows at once, even if a fling is deferring the adapter refresh.
                if (mSelection.isSelected(position)) {
                    mSelection.setSelected(position, false);
                    selectedIcon.setImageResource(R.drawable.ic_checkbox);
                    checkMark.setVisibility(View.GONE);
                    mSelectedCount--;

                    // Remove selected from image data list
                    if (mImageData != null) {
                        int k;
                        for (k = 0; k < mImageData.size(); k++) {
                            if (mImageData.get(k).uri.equals(mSelection.getUri(position))) {
                                mImageData.remove(k);
                                break;
                            }
                        }
                    }
                } else {
                    mSelection.setSelected(position, true);
                    selectedIcon.setImageResource(R.drawable.ic_checkbox_green);
                    checkMark.setVisibility(View.VISIBLE);
                    mSelectedCount++;
                }
                mAdapter.notifyDataSetChanged();

                int visibility;
                mHasSelection = false;
                // Check selection list
                if (mSelectedCount > 0) {
                    mHasSelection = true;
                    visibility = View.VISIBLE;
                    mSelectionCountText.setText(String.format(
                            getString(R.string.dl_1), mSelectedCount));

                    connectionMode = 1;
                } else {
                    visibility = View.INVISIBLE;
                    connectionMode = 0;
                }
                // Enable next button only with a selection
                mNextButton.setEnabled(mHasSelection);

                // Update selection count
                mSelectionCountText.setVisibility(visibility);
                if (mSelectionIcon != null) {
                    mSelectionIcon.setVisibility(visibility);
                }
            }
        });
        //endregion

        SettingsStore.getInstance();
    }

    /**
     * Handles the Next button. It records analytics for the date filter, requires a current
     * printer, then sends the selected images in grid order to the preview or printer screen for a
     * result.
     */
    public void onClickNextButton(View v) {
        //
        // update date filter preference for analytics
        //
        CategoryMenu categoryMenu = new CategoryMenu(0);

        SettingsStore settings = SettingsStore.getInstance();

        // Only one counter is written: the off counter when neither start nor end date is saved,
        // otherwise the on counter.
        if ((categoryMenu.getEndDate() == null) && (categoryMenu.getStartDate() == null)) {
            settings.putInt("DateFilterOff", 1);
        } else {
            settings.putInt("DateFilterOn", 1);
        }
        settings.initStorage();

        //
        // activity transition
        //
        Intent intent = copyIntentParams(getIntent());

        // Get printer information
        PrinterManager printerManager = new PrinterManager(MyApplication.getAppContext());
        DeviceInfo printer = printerManager.getCurrentPrinter();
        // Without a current printer, a dialog is shown whose positive button goes to printer
        // search, and nothing is started.
        if (printer == null) {
            int titleId = R.string.ap_1;
            Dialog dialog = null;
            int msgId = R.string.ap_2;
            dialog = new AlertDialogBuilder(this)
                    .setTitle(titleId)
                    .setMessage(msgId)
                    .setPositiveButton(
                            R.string.du_3,
                            new SearchPrinterDialogListener(
                                    ImageSelectActivity.this))
                    .setNegativeButton(R.string.du_4, null).create();
            if (dialog != null) {
                dialog.show();
            }
            return;
        }

        //region Set intent data
        if ((printer instanceof PrinterDevice)) {
            intent.setClass(this, PrintPreviewActivity.class);
        } else {
            intent.setClass(this, PrinterMainActivity.class);
        }

        // Create combined image data
        if (mImageData == null) {
            mImageData = new ArrayList<>();
        }

        ArrayList<ImageItem> data = new ArrayList<>();

        // Each selected URI reuses a matching ImageItem from mImageData, so settings from an
        // earlier visit to the print screen are kept. The loop has no break, so the last match
        // wins. URIs with no match get a new ImageItem.
        for (int i = 0; i < mSelection.size(); i++) {
            // If selected
            if (mSelection.isSelected(i)) {
                // Get Uri
                Uri uri = mSelection.getUri(i);

                // Search ImageItem by uri
                ImageItem item = null;
                for (ImageItem entry : mImageData) {
                    if (entry.uri.equals(uri)) {
                        item = entry;
                    }
                }
                // If there is no item for uri, create new one
                if (item == null) {
                    item = new ImageItem(uri);
                }

                data.add(item);
            }
        }
        ParcelableItem params = getPrintParams(intent);
        params.items = data;
        intent.putExtra("params.PRINT", params);

        // Set selected images
        PrinterSettings params2 = getMiscParams(intent);
        params2.printMode = 0;
        intent.putExtra("params.MISC", params2);

        // Set connectionMode
        PrinterSettings params3 = getMiscParams(intent);
        params3.connectionMode = connectionMode;
        intent.putExtra("params.MISC", params3);

        // The result comes back to onActivityResult under REQUEST_PRINTER_MAIN.
        startActivityForResult(intent, REQUEST_PRINTER_MAIN);
        //endregion
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dlg = super.onCreateDialog(id);
        // Ids 4 and 5 come from loadImages' result handling and close the screen when dismissed.
        // Id 2 only shows the message.
        switch (id) {
            case 2: {
                dlg = PrinterHelper.createMessageDialog(this, getString(R.string.splash_ErrorTitle), getString(R.string.ml_22));
                break;
            }
            case 4: {
                dlg = PrinterHelper.createMessageDialog(this, getString(R.string.splash_ErrorTitle), getString(R.string.ml_22));
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                break;
            }
            case 5: {
                dlg = PrinterHelper.createMessageDialog(this, getString(2131820882), getString(R.string.ml_14));
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                break;
            }
        }
        return dlg;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        getMenuInflater().inflate(R.menu.add_printer_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The filter item records an analytics counter and opens the filter screen. If images are
        // selected, the user must first confirm, and the selection is then cleared.
        if (id == R.id.actionbar_filter) {
            //
            // update format menu preference for analytics
            //
            {
                SettingsStore settings = SettingsStore.getInstance();
                settings.putInt("TapDateFilterInThumbnailView", 1);
                settings.initStorage();
            }

            final Intent filterIntent = copyIntentParams(getIntent());
            filterIntent.setClass(ImageSelectActivity.this, FilterActivity.class);
            PrinterSettings miscData = this.getMiscParams(filterIntent);
            miscData.printMode = 0;
            miscData.connectionMode = 0;
            filterIntent.putExtra("params.MISC", miscData);

            if (mHasSelection) {
                PrinterHelper
                        .showConfirmDialog(ImageSelectActivity.this, R.string.ml_18, new TaskBase() {
                            @Override
                            public void execute() {

                                // Unselect all images before go to filter screen
                                connectionMode = 0;
                                resetSelection(ImageSelectActivity.this);

                                startActivity(filterIntent);
                            }
                        });
                return true;
            }
            startActivity(filterIntent);
            return true;

        } else if (id == R.id.actionbar_add_printer) {
            //
            // update cloud format menu preference for analytics
            //
            {
                SettingsStore settings = SettingsStore.getInstance();
                settings.putInt("PhotoCloudServiceSelect", 1);
                settings.initStorage();
            }

            Application app = this.getApplication();
            Intent cloudIntent = new Intent(app, CloudServiceListActivity.class);
            cloudIntent.putExtra("target", 0);
            startActivity(cloudIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Background thumbnail loading stops whenever the screen leaves the foreground.
        if (mThumbnailLoadTask != null) {
            mThumbnailLoadTask.cancelLoading();
        }
        // A non-null progress dialog means a load is still running. Dismissing and nulling it
        // makes the posted result skip its result-code checks, and the selection is not
        // snapshotted.
        if (mProgressDialog != null) {
            PrinterHelper.dismissDialogSafely(mProgressDialog);
            mProgressDialog = null;
        } else {
            // Otherwise, the scroll position and the selected URIs are saved so the reload in
            // onResume restores both.
            mCurrentSelectedId = mFirstLoadedIndex;
            saveSelectedUris();
        }
        // The media receiver is registered only by onResume's refresh branch, so it is
        // unregistered and nulled here to keep register/unregister paired.
        if (mMediaReceiver != null) {
            this.unregisterReceiver(mMediaReceiver);
            mMediaReceiver = null;
        }
        if ((mErrorDialog != null) && mErrorDialog.isShowing()) {
            mErrorDialog.cancel();
        }
        if ((mPendingDialog != null) && mPendingDialog.isShowing()) {
            mPendingDialog.cancel();
        }
        if ((mInfoDialog != null) && mInfoDialog.isShowing()) {
            mInfoDialog.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //
        // tracking
        //
        AnalyticsTracker.trackScreen("Photos");

        // A pending resume action replaces the whole refresh, so no reload happens and no media
        // receiver is registered on this resume.
        if (mResumeAction != null) {
            mResumeAction.run(this);
            mResumeAction = null;
        } else {
            mNextButton.setEnabled(mHasSelection);

            // Update filtering information
            CategoryMenu categoryMenu = new CategoryMenu(0);

            // The folder filter label is shown only before Marshmallow, matching the loader, which
            // applies the folder only on those versions.
            if (!DeviceUtil.isMarshmallowOrLater()) {
                mFilterText.setVisibility(View.VISIBLE);
                mFilterText.setText(categoryMenu.getSavedPath());
            } else {
                mFilterText.setVisibility(View.GONE);
            }

            Calendar from = categoryMenu.getStartDate();
            Calendar to = categoryMenu.getEndDate();

            // The date label is hidden when neither bound is saved. A missing bound shows as an
            // empty string, for example "Jan 1, 2020 - " for an open end.
            if (from == null && to == null) {
                mFilterDateText.setVisibility(View.GONE);
            } else {
                mFilterDateText.setVisibility(View.VISIBLE);
                String fromDate = "";
                String toDate = "";

                java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());

                if (from != null) {
                    fromDate = dateFormat.format(from.getTime());
                }
                if (to != null) {
                    toDate = dateFormat.format(to.getTime());
                }

                mFilterDateText.setText(String.format("%s - %s", fromDate, toDate));
            }

            // A reload is started on every refresh, but loadImages returns at once while another
            // load is still pending.
            loadImages();

            if (mNextBar != null) {
                new PrinterManager(this).getCurrentPrinter();
            }
            // Register media listener to listen sd card state changed
            mMediaReceiver = new MediaStateReceiver(this);

            // register receiver
            IntentFilter iFilter = new IntentFilter();
            // The receiver listens for media scanner finished and unmount events on file URIs.
            iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            iFilter.addDataScheme("file");
            this.registerReceiver(mMediaReceiver, iFilter);

            // Apply the trimming size to the current printer, or drop it
            PrinterManager printerManager = new PrinterManager(this);
            // The saved trimming size is offered to the current printer through the apply call for
            // its type. If a PrinterDevice of either type rejects it, or there is no
            // PrinterDevice, the marks and the size are cleared.
            if (printerManager.getCurrentPrinter() instanceof PrinterDevice) {
                PrinterDevice device = (PrinterDevice) printerManager.getCurrentPrinter();
                if ((device instanceof IjCsPrinterExtension
                        && !IjCsPrinterExtension.applyTrimmingSize(this,
                        (IjCsPrinterExtension) device,
                        mTrimmingSizeId))
                        || (device instanceof IjPrinter
                        && !IjPrinter.applyPaperSize(this,
                        (IjPrinter) device,
                        mTrimmingSizeId))) {
                    clearTrimmingSizes();
                }
            } else {
                clearTrimmingSizes();
            }
        }

        // The campaign event fires on every resume, including the resume-action path.
        mCampaignNotifier.triggerCampaign(EventNames.selectImagesOpen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save selected items to bundle
        if (mSelectedCount > 0) {
            List<Uri> uriList = new ArrayList<>();
            List<Uri> selectedList = new ArrayList<>();
            uriList.clear();
            selectedList.clear();
            for (int i = 0; i < mSelection.size(); i++) {
                if (mSelection.isSelected(i)) {
                    selectedList.add(mSelection.getUri(i));
                }
            }
            outState.putParcelableArrayList(KEY_SELECTED_URI_LIST,
                    (ArrayList<Uri>) selectedList);
        }
        outState.putInt(KEY_CURRENT_SELECTED_ID, mFirstLoadedIndex);
        outState.putParcelableArrayList(KEY_IMAGE_DATA,
                (ArrayList<ImageItem>) mImageData);
        outState.putInt(KEY_TRIMMING_SIZE_ID, mTrimmingSizeId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // A fling that lost focus before settling leaves mScrolling set. Regaining focus clears it
        // and issues the deferred refresh.
        if (mScrolling && hasFocus) {
            ThumbnailAdapter adapter = mAdapter;
            if (adapter != null) {
                mScrolling = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from the print screen, the trimming size is reset first. The returned image
        // list then replaces mImageData and becomes the set of URIs to reselect on the next
        // reload.
        if (requestCode == REQUEST_PRINTER_MAIN) {
            // Set invalid id if paper size set from printer itself
            mTrimmingSizeId = 65535;

            // Get image data from intent
            if (data != null) {
                ArrayList<ImageItem> dataList = data
                        .getParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA");
                mImageData = dataList;

                if (dataList != null) {
                    boolean trimmed = false;

                    mSelectedUriList = new ArrayList<>();
                    for (ImageItem itemParc : mImageData) {
                        mSelectedUriList.add(itemParc.uri);

                        // An item with its selected flag set counts as trimmed. In that case the
                        // trimming size is read from the current printer's stored image paper
                        // size, using the store that matches the printer type.
                        if (itemParc.selected) {
                            trimmed = true;
                        }
                    }

                    if (trimmed) {
                        PrinterManager printerManager = new PrinterManager(this);
                        DeviceInfo printer = printerManager.getCurrentPrinter();
                        if (printer instanceof IjCsPrinterExtension) {
                            mTrimmingSizeId = new PrinterRegistry(this).getCurrentPrinter().getImgPrintPaperSize();
                        } else if (printer instanceof IjPrinter) {
                            mTrimmingSizeId = new IjPrinterStore(this).getCurrentPrinter().imgSettings.paperSize;
                        }
                    } else {
                        mTrimmingSizeId = 65535;
                    }
                }
            }
        }
        if (data != null) {
            mPrintResult = data.getBooleanExtra("printing.result", false);
        }
        // After a successful print, the campaign is dismissed and the selection cleared.
        // mPrintResult also stops the next reload from reselecting the returned URIs.
        if (resultCode == RESULT_OK && mPrintResult) {
            mCampaignNotifier.dismissCampaign();
            clearSelection();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // The window is switched to a 32-bit RGBA format once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * @brief リスト状に表示された画像群から写真の選択をすべて解除
     */
    public static void resetSelection(ImageSelectActivity activity) {
        // remove all mark
        activity.clearSelection();
    }

    /**
     * @brief リスト状に表示された画像群から写真の選択をすべて解除
     */
    public final void clearSelection() {
        // remove all selected
        final int count = mSelection.size();
        // The FileList flags are cleared first, so cells bound later by getView show as
        // unselected.
        for (int i = 0; i < count; i++) {
            if (mSelection.isSelected(i)) {
                mSelection.setSelected(i, false);
            }
        }

        // remove all mark
        final int n = mGridview.getChildCount();
        // Only cells currently on screen have their checkbox icon reset here. Off-screen cells
        // pick up the cleared state when next bound.
        for (int i = 0; i < n; i++) {
            final View view = mGridview.getChildAt(i);
            final ImageView selectedIcon = view.findViewById(R.id.select_icon);
            selectedIcon.setImageResource(R.drawable.ic_checkbox);
        }

        // disable button
        mNextButton.setEnabled(false);

        mSelectionCountText.setVisibility(View.INVISIBLE);
        if (mSelectionIcon != null) {
            mSelectionIcon.setVisibility(View.INVISIBLE);
        }

        mSelectedCount = 0;
        mHasSelection = false;
    }

    /**
     * Unmarks the trimmed images and resets the trimming size.
     */
    public final void clearTrimmingSizes() {
        if (mImageData != null) {
            // Each ImageItem's selected flag, which onActivityResult reads as "trimmed", is
            // cleared, and the size returns to 65535.
            for (ImageItem itemParc : mImageData) {
                itemParc.setSelected(false);
            }
        }

        mTrimmingSizeId = 65535;
    }

    /**
     * Loads the image list in the background and rebinds the grid.
     */
    public final void loadImages() {
        // A non-null progress dialog or a running load thread marks a load in flight, so a second
        // call while loading does nothing.
        if (mProgressDialog != null || mLoadInFlight)
            return;
        mLoadInFlight = true;

        // unbinding adapter from grid view to prevent exceptions during loading
        if (mGridview != null) {
            // The adapter is detached before the thread starts, so the grid does not read the list
            // while the loader changes it.
            mGridview.setAdapter(null);
        }

        mProgressDialog = PrinterHelper.createProgressDialog(this, getString(R.string.ap_5), true);
        // Cancelling the progress dialog sets the FileList's cancelled flag.
        mProgressDialog.setOnCancelListener(dialog -> mSelection.cancelled = true);
        mProgressDialog.show();
        new Thread(
                new Runnable() {
                    private int resultCode = -1;
                    // The field initializer runs when this Runnable is constructed on the calling
                    // thread, so the handler posts results back to that thread's looper.
                    private Handler handler = new Handler();

                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                        // The filter and load parameters are applied to mSelection on the
                        // background thread before load() is called.
                        CategoryMenu filter = new CategoryMenu(0);
                        try {
                            FileList selection = mSelection;
                            // The lower bound of the range is the start date and the upper the
                            // end date, the same pairing onResume uses for its display.
                            Calendar from = filter.getStartDate();
                            selection.timeFrom = (from == null) ? 0L : from.getTimeInMillis();
                            Calendar to = filter.getEndDate();
                            // The end bound is pushed forward by one day minus one millisecond, so
                            // the whole end day is included. For example, an end date at 00:00
                            // becomes 23:59:59.999 of that day. A missing bound becomes 0 or
                            // Long.MAX_VALUE.
                            selection.timeTo = (to == null) ? Long.MAX_VALUE : to.getTimeInMillis() + 24 * 60 * 60 * 1000 - 1;
                            selection.loadedCount = 0;
                            selection.contentResolver = getContentResolver();
                            // Folder path and folder label are applied only before Marshmallow.
                            // Later versions leave them unset.
                            if (!DeviceUtil.isMarshmallowOrLater()) {
                                FileList target = mSelection;
                                String folderPath = filter.getSavedPath();
                                String folderName = null;
                                if (DeviceUtil.isMarshmallowOrLater()) {
                                    throw new IllegalArgumentException("");
                                }
                                target.folderPath = folderPath;
                                CategoryMenu.Category folder = filter.createCategory(filter.getSavedCategory());
                                if (folder != null) {
                                    folderName = folder.label;
                                }
                                if (DeviceUtil.isMarshmallowOrLater()) {
                                    throw new IllegalArgumentException("");
                                }
                                target.folderName = folderName;
                            }

                            // resultCode starts at -1 and keeps that value if anything above
                            // throws. The result handler then treats it as an error and shows
                            // dialog 5.
                            this.resultCode = mSelection.load();
                        } catch (Exception e) {
                            e.toString();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is cleared on the UI thread, so a load that onPause
                                // abandoned still unblocks the next one.
                                mLoadInFlight = false;
                                try {
                                    // The result-code checks run only if the progress dialog is
                                    // still open. After onPause nulled it, the grid is rebuilt
                                    // without them.
                                    if (mProgressDialog != null) {
                                        PrinterHelper.dismissDialogSafely(mProgressDialog);
                                        mProgressDialog = null;

                                        // -2 leads to dialog 4 and any code other than 0 or -3 to
                                        // dialog 5; both close the screen. With 0 or -3 the grid
                                        // is rebuilt, but the empty-folder message is shown only
                                        // for 0 with no images.
                                        if (resultCode == -2) {
                                            showDialog(4);
                                            return;
                                        }
                                        if (resultCode != -3 && resultCode != 0) {
                                            showDialog(5);
                                            return;
                                        }
                                        mEmptyMessage.setText("");
                                        if (mSelection.size() == 0
                                                && resultCode != -3) {
                                            // empty directory
                                            mEmptyMessage.setText(ImageSelectActivity.this.getString(R.string.ml_21));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.toString();
                                }

                                // stop loading
                                ThumbnailLoadTask threadTask = mThumbnailLoadTask;
                                if (threadTask != null) {
                                    threadTask.cancelLoading();
                                }

                                mAdapter = null;
                                mAdapter = new ThumbnailAdapter(ImageSelectActivity.this);
                                // bind Adapter
                                mGridview
                                        .setAdapter(mAdapter);

                                // call start Loading
                                final ArrayList<GalleryItem> thumbList = new ArrayList<>();
                                for (int i = 0; i < mSelection.size(); i++) {
                                    Uri uri = mSelection.getUri(i);
                                    long time;
                                    // dateAdded is read while holding the FileList's lock. Any
                                    // failure records 0 for that item.
                                    synchronized (mSelection) {
                                        try {
                                            time = mSelection.items.get(i).dateAdded;
                                        } catch (Exception e) {
                                            time = 0L;
                                        }
                                    }
                                    thumbList.add(new GalleryItem(uri, time, false));
                                }
                                mThumbnailLoadTask = new ThumbnailLoadTask();
                                mThumbnailLoadTask
                                        .startLoading(ImageSelectActivity.this.getContentResolver(), mAdapter, thumbList);

                                // Scroll grid view to recent pic
                                if (mSelection.size() > 0) {
                                    // The saved index is used once and then cleared. Otherwise the
                                    // grid jumps to the last image, for example position 9 of 10
                                    // when the saved index is 12.
                                    if (mCurrentSelectedId >= 0
                                            && mCurrentSelectedId <= mSelection.size() - 1) {
                                        mGridview.setSelection(mCurrentSelectedId);
                                        mCurrentSelectedId = -1;
                                    } else {
                                        mGridview.setSelection(mSelection.size() - 1);
                                    }
                                }

                                // Reset count
                                mSelectedCount = 0;

                                // Saved URIs are re-marked by value, so the selection survives
                                // reordering and new files. The list is consumed; after a
                                // successful print it is kept for a later reload and only
                                // mPrintResult is cleared.
                                if (mSelectedUriList != null && !mPrintResult) {
                                    int i;
                                    for (i = 0; i < mSelection.size(); i++) {
                                        if (mSelectedUriList.contains(mSelection
                                                .getUri(i))) {
                                            mSelection.setSelected(i, true);
                                            mSelectedCount++;
                                        }
                                    }
                                    mSelectedUriList = null;
                                }

                                mPrintResult = false;

                                // update count indicator
                                int visibility;
                                // The count label, icon, connectionMode and Next button are
                                // derived from the rebuilt count, the same way a tap sets them.
                                if (mSelectedCount == 0) {
                                    connectionMode = 0;
                                    visibility = View.INVISIBLE;
                                } else {
                                    visibility = View.VISIBLE;
                                    connectionMode = 1;
                                }
                                mSelectionCountText.setVisibility(visibility);
                                if (mSelectionIcon != null) {
                                    mSelectionIcon.setVisibility(visibility);
                                }
                                mSelectionCountText.setText(String.format(
                                        getString(R.string.dl_1),
                                        mSelectedCount));
                                mNextButton.setEnabled(mSelectedCount != 0);

                                // The next onScroll will seed the thumbnail task's window with the
                                // visible range.
                                mInitialScrollPending = true;
                                mScrolling = false;
                            }

                        });
                    }

                }).start();
    }

    /**
     * Snapshots the URIs of the current selection for the next reload to re-apply. The existing
     * list is reused if there is one.
     */
    public final void saveSelectedUris() {
        if (mSelectedUriList == null) {
            mSelectedUriList = new ArrayList<>();
        } else {
            mSelectedUriList.clear();
        }

        for (int i = 0; i < mSelection.size(); i++) {
            if (mSelection.isSelected(i)) {
                mSelectedUriList.add(mSelection.getUri(i));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean stop = false;

        // Back is handled on key release. With a selection, a confirm dialog is shown and the
        // event is consumed, and finish runs only if the user accepts. Without a selection, the
        // event goes to the default handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {

                    case KeyEvent.KEYCODE_BACK:
                        if (mSelectedCount > 0) {
                            PrinterHelper
                                    .showConfirmDialog(ImageSelectActivity.this, R.string.ml_18, new TaskBase() {
                                        @Override
                                        public void execute() {
                                            // Leave the screen, discarding the selection
                                            finish();
                                        }
                                    });
                            stop = true;
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

        return stop ? true : super.dispatchKeyEvent(event);
    }

}
