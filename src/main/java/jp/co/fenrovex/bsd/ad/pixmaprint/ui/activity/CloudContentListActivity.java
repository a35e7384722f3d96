/*
 * Lists the entries of one folder of a cloud service and lets the user open subfolders, download
 * and view files, select them and send the selection to printing. The activity is the view of a
 * PrinterSetupPresenter kept in ItemRegistry under a per-instance key, so the presenter outlives
 * recreation. List taps, scrolling, Back and the print button work directly on that presenter's
 * fields, and the presenter calls back through the PrintView methods. Each subfolder opens a new
 * instance of this activity, and child screens report back through onActivityResult, keyed by
 * request codes and the remembered list position. Sign-in runs through a browser:
 * startAuthorization stores the service and target in shared preferences, and onResume handles the
 * redirect intent that onNewIntent stores.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import app.gallery.bitmap.ImageItem;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.printer.dialog.AlertDialogBuilder;
import app.notice.AnalyticsTracker;
import app.util.EventLogger;
import app.di2.RepositoryComponent;
import app.print.context.PrinterHelper;
import app.printer.model.EventNames;
import app.printer.model.PrinterRegistration;
import app.menu.ShareInfo;
import app.menu.ParcelableItem;
import app.menu.PrinterSettings;
import app.menu.ShareParcelable;
import app.campaign.CampaignNotifier;
import app.presenter.BasePresenter;
import app.print.image.FileListAdapter;
import app.print.image.ImageUtil;
import app.print.image.ItemFlags;
import app.print.image.ItemRegistry;
import app.ui.contract.PrintPresenter;
import app.ui.contract.PrintView;
import app.printer.setup.PrinterSetupPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

/**
 * Listeners and callbacks here read and write PrinterSetupPresenter fields (view, fileList,
 * devices, state) through a cast of mPresenter, so view and presenter share that state directly
 * rather than passing it in calls.
 */
public class CloudContentListActivity extends ToolbarActivity implements PrintView {

    /**
     * Bundle key for the presenter's registry key, and also that key's prefix; a random UUID is
     * appended per instance so that nested folder screens of this same class never share a
     * presenter.
     */
    public static final String SAVED_STATE_KEY =
            CloudContentListActivity.class.getCanonicalName();

    /**
     * Set in onCreate before attachView; its view reference is cleared in onDestroy.
     */
    public PrintPresenter mPresenter;
    /**
     * Key under which mPresenter is stored in ItemRegistry; saved in onSaveInstanceState and
     * removed from the registry only when the activity is finishing.
     */
    public String mPresenterKey;

    public ListView mListView;
    public FileListAdapter mAdapter;
    public ImageView mEmptyIcon;
    public View mPrintButton;

    public TextView mSelectedCountText;
    public TextView mEmptyText;

    /**
     * Print target from the intent or, during sign-in, from preferences. Target 0 is logged as
     * CloudEnterServicePhoto and gets the print bar and selection counter; any other value hides
     * them and is logged as CloudEnterServiceDocument.
     */
    public int mTarget = 0;
    /**
     * Selected-file count, kept in step with the presenter by updateSelectionCount and the
     * increment and decrement callbacks; onSaveInstanceState saves the selection only while this
     * is above zero.
     */
    public int mItemCount;

    public String mServiceId;
    public String mEntryId;
    public CharSequence mServiceName;
    public LinearLayout mLoadingBar;
    public LinearLayout mBottomBar;
    public LinearLayout mSelectBar;
    /**
     * Adapter position of the entry last handed to the download screen, viewer or converter.
     * onActivityResult applies request 1 and 2 results to this position, and while it is -1 those
     * results are ignored.
     */
    public int mListPosition = -1;
    /**
     * Last printing.result extra returned by the print flow (request 9).
     */
    public boolean mResPrinting = false;

    /**
     * Dialog from showProgressDialog; null whenever none is showing, which dismissProgressDialog
     * and finishWithResult rely on.
     */
    public AlertDialog mProgressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_content_list);
        mBottomBar = findViewById(R.id.bottom_bar);
        mPrintButton = findViewById(R.id.print_button);
        mSelectBar = findViewById(R.id.select_bar);
        mEmptyText = findViewById(R.id.empty_text);
        mLoadingBar = findViewById(R.id.loading_bar);
        // Print stays disabled until updateSelectionCount reports at least one selected file.
        mPrintButton.setEnabled(false);
        mEmptyText.setVisibility(View.INVISIBLE);
        Intent i = getIntent();

        // On return from browser sign-in the intent carries no folder extras, so target and
        // service come from the preferences startAuthorization wrote, and the entry id is empty,
        // which selects the service's root folder.
        if (isAuthorizing()) {
            mTarget = getApplicationContext().getSharedPreferences
                    ("authorizingCondition", MODE_PRIVATE).getInt("printTarget", 0);
            mServiceId = getSavedServiceId();
            mEntryId = "";
        } else {
            mTarget = i.getIntExtra("target", 0);
            mServiceId = i.getStringExtra("selected.service.id");
            mEntryId = i.getStringExtra("selected.entry.id");
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);

        // During sign-in the title is read from the separate serviceName preferences file instead
        // of the intent.
        if (isAuthorizing()) {
            mServiceName = getApplicationContext().getSharedPreferences("serviceName",
                    MODE_PRIVATE).getString("keyServiceName", null);
        } else {
            mServiceName = i.getStringExtra("selected.name");
        }
        toolbar.setTitle(mServiceName);
        setSupportActionBar(toolbar);

        mListView = findViewById(R.id.file_list);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Tap routing: folders open a new screen, selected files are deselected, files with a
        // local uri open in a viewer or converter, and files without one go to the download screen
        // first.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
                ShareInfo entry = presenter.fileList.items.get(position);
                // Folder entries are marked by the subject "text/directory"; their id is read from
                // title and their display name from mimeType.
                if ("text/directory".equals(entry.subject)) {
                    String folderId = entry.title;
                    String folderName = entry.mimeType;
                    if (presenter.view == null) {
                        return;
                    }
                    // Ask before leaving the folder while files are selected
                    if (presenter.fileList.getSelectedCount() > 0) {
                        presenter.view.showItemActionDialog(2, folderId, folderName);
                        return;
                    }
                    // Disabling the presenter stops onScroll paging on this screen, since the
                    // paging check requires enabled.
                    presenter.enabled = false;
                    presenter.view.hideLoading();
                    presenter.view.openFolder(folderId, folderName);
                    return;
                }
                // hasThumbnail serves as the selection flag of an entry throughout this class;
                // tapping a selected file only deselects it and never opens it.
                if (entry.hasThumbnail) {
                    // Deselect the file and drop it from the selected images
                    presenter.fileList.items.get(position).hasThumbnail = false;
                    if (presenter.devices != null) {
                        // Only the first image item with the same uri path is removed, keeping
                        // devices in step with the deselection.
                        for (int index = 0; index < presenter.devices.size(); index++) {
                            if (presenter.devices.get(index).uri.getPath().equals(
                                    presenter.fileList.items.get(position).uri.getPath())) {
                                presenter.devices.remove(index);
                                break;
                            }
                        }
                    }
                    // When the view is detached the entry stays deselected but the counter is not
                    // updated.
                    if (presenter.view == null) {
                        return;
                    }
                    presenter.view.decrementSelectedCount();
                    presenter.view.updateSelectionCount(presenter.fileList.getSelectedCount());
                    return;
                }
                // A non-null uri means the file is already local, for example set by
                // onActivityResult after a download; mode 0 opens it in the viewer, any other mode
                // sends it through showImage to a converter.
                Uri localUri = entry.uri;
                if (localUri != null) {
                    if (presenter.mode == 0) {
                        if (presenter.view == null) {
                            return;
                        }
                        presenter.view.hideLoading();
                        presenter.view.openLocalViewer(localUri, position);
                    } else {
                        if (presenter.view == null) {
                            return;
                        }
                        presenter.view.hideLoading();
                        presenter.view.showImage(localUri, position);
                    }
                } else {
                    if (presenter.view == null) {
                        return;
                    }
                    presenter.view.hideLoading();
                    // openDownloadScreen receives the entry's title as the entry id and its
                    // filePath as the display name, and remembers the position for the result.
                    presenter.view.openDownloadScreen(entry.title, entry.filePath, position);
                }
                // Mode 1 taps are reported as selectFilesCloudTap with the presenter's printerId
                // as CloudId, after the next screen has been started.
                if (presenter.mode == 1) {
                    PrinterRegistration eventParams = new PrinterRegistration();
                    eventParams.values.put("CloudId", presenter.printerId);
                    presenter.reporter.scheduleCampaign(EventNames.selectFilesCloudTap, eventParams);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible: with 20 rows, first visible 12 and 8
                // visible, 12 + 8 = 20 triggers a page load; an empty list (total 0) never does.
                if (totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Load the next page when the end of the list is reached
                    PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
                    PrinterSetupPresenter.State state = presenter.state;
                    // onScroll keeps firing while the list sits at the bottom, so the state is set
                    // to RUNNING before the request starts and later callbacks fail this check
                    // until the presenter leaves RUNNING. CANCELED, busy or disabled presenters
                    // also skip paging.
                    if (state != PrinterSetupPresenter.State.RUNNING
                            && state != PrinterSetupPresenter.State.CANCELED
                            && !presenter.busy && presenter.enabled) {
                        if (presenter.view == null) {
                            return;
                        }
                        presenter.state = PrinterSetupPresenter.State.RUNNING;
                        presenter.cloudSession.startRequest(presenter.printerId, presenter.printerAddress,
                                presenter.attempts, presenter.mode);
                        presenter.view.showLoading();
                    }
                }
            }
        });

        mAdapter = new FileListAdapter(this);
        mListView.setAdapter(mAdapter);
        mEmptyIcon = findViewById(R.id.empty_icon);
        mSelectedCountText = findViewById(R.id.selected_count);
        // Target 0 keeps the counter and icon in the layout but hidden until a selection exists;
        // other targets remove them from the layout.
        if (mTarget == 0) {
            mSelectedCountText.setVisibility(View.INVISIBLE);
            mEmptyIcon.setVisibility(View.INVISIBLE);
        } else {
            mSelectedCountText.setVisibility(View.GONE);
            mEmptyIcon.setVisibility(View.GONE);
        }

        if (mTarget == 0) {
            mPrintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
                    if (presenter.view == null) {
                        return;
                    }
                    // devices holds image items returned by the print flow; an empty list is
                    // created so the lookup below can run before any have come back.
                    if (presenter.devices == null) {
                        presenter.devices = new ArrayList<>();
                    }
                    ArrayList<ImageItem> images = new ArrayList<>();
                    FileListAdapter adapter = presenter.fileList;
                    ArrayList<ShareInfo> selectedEntries = new ArrayList<>();
                    // Selected entries are collected in adapter order, so images reach startPrint
                    // in list order.
                    for (ShareInfo entry : adapter.items) {
                        if (entry.hasThumbnail) {
                            selectedEntries.add(entry);
                        }
                    }
                    // Reuse the already known image item of each selected file
                    for (ShareInfo entry : selectedEntries) {
                        ImageItem found = null;
                        // With no break the last matching item wins; entries without a match get a
                        // new ImageItem from their uri, and getPath here needs that uri to be
                        // non-null.
                        for (ImageItem image : presenter.devices) {
                            if (image.uri.getPath().equals(entry.uri.getPath())) {
                                found = image;
                            }
                        }
                        ImageItem image = found;
                        if (found == null) {
                            image = new ImageItem(entry.uri);
                        }
                        images.add(image);
                    }
                    // startPrint launches the print or preview screen with request 9, whose result
                    // onActivityResult uses to clear or restore the selection.
                    presenter.view.hideLoading();
                    presenter.view.startPrint(images);
                    PrinterRegistration eventParams = new PrinterRegistration();
                    eventParams.values.put("CloudId", presenter.printerId);
                    presenter.reporter.scheduleCampaign(EventNames.selectFilesCloudTap, eventParams);
                }
            });
        } else {
            // Non-zero targets have no multi-file print bar, so the bar, button and selection bar
            // are removed entirely.
            mBottomBar.setVisibility(View.GONE);
            mPrintButton.setVisibility(View.GONE);
            mSelectBar.setVisibility(View.GONE);
        }


        // The campaign notifier is built on every creation but only used when a new presenter is
        // constructed.
        final CampaignNotifier provider = new RepositoryComponent(getApplication()).createCampaignNotifier();
        // First creation makes a presenter and registers it under a new key; recreation looks the
        // saved key up so the running presenter, its file list and its request state carry over.
        if (savedInstanceState == null) {
            mPresenter = new PrinterSetupPresenter(getApplicationContext(), mAdapter, mTarget,
                    mServiceId, mEntryId, provider);
            mPresenterKey = SAVED_STATE_KEY + UUID.randomUUID();
            ItemRegistry.instance.items.put(mPresenterKey, mPresenter);
        } else {
            mPresenterKey = savedInstanceState.getString(SAVED_STATE_KEY);
            BasePresenter presenter = ItemRegistry.instance.findItem(mPresenterKey);
            if (presenter instanceof PrintPresenter) {
                mPresenter = (PrintPresenter) presenter;
            } else {
                mPresenter = new PrinterSetupPresenter(getApplicationContext(), mAdapter, mTarget,
                        mServiceId, mEntryId, provider);
            }
            final ArrayList<Uri> selectedItems = savedInstanceState.getParcelableArrayList(
                    "CloudContentListActivity.KEY_SELECTED_URI_LIST");
            if (selectedItems != null) {
                ((PrinterSetupPresenter) mPresenter).updateSelection(selectedItems);
            }
        }

        // Attaching last means the presenter only calls back once all views and listeners exist.
        mPresenter.attachView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause is forwarded to the presenter after the framework's own onPause.
        mPresenter.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key release and always consumed here, so the default back handling
        // never runs. With files selected a confirmation (mode 1) comes before leaving, otherwise
        // the screen finishes at once; with no view attached the key is swallowed.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
            if (presenter.view == null) {
                return true;
            }
            // Ask before leaving while files are selected
            if (presenter.fileList.getSelectedCount() > 0) {
                presenter.view.showItemActionDialog(1, null, null);
                return true;
            }
            presenter.view.finishWithResult();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is tracked on every resume.
        AnalyticsTracker.track("CloudContentsList");
        if (isAuthorizing()) {
            // The flag is cleared first, so any later resume takes the normal path whatever
            // happens below.
            setAuthorizing(false);
            mTarget = getApplicationContext().getSharedPreferences("authorizingCondition",
                    MODE_PRIVATE).getInt("printTarget", 0);
            mServiceId = getSavedServiceId();
            mEntryId = "";

            Intent i = getIntent();
            // Resuming without a VIEW intent means the user came back without the browser
            // redirect, so the screen closes.
            if (!Intent.ACTION_VIEW.equals(i.getAction())) {
                finishWithResult();
            } else {
                // Clearing the action keeps this intent from being read as a redirect again.
                i.setAction(null);
                Uri redirectUri = i.getData();
                if (redirectUri == null) {
                    PrintView view = ((PrinterSetupPresenter) mPresenter).view;
                    if (view != null) {
                        view.showImageSourceDialog2();
                    }
                } else {
                    // The outcome is read from the status query parameter, falling back to code;
                    // only the exact string "200" counts as success, and anything else, including
                    // a missing parameter, shows the file-source dialog.
                    String code = redirectUri.getQueryParameter("status");
                    if (code == null) {
                        code = redirectUri.getQueryParameter("code");
                    }
                    if ("200".equals(code)) {
                        String serviceId = mServiceId;
                        int target = mTarget;
                        PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
                        // Success is counted per service id in the event log, under a name chosen
                        // by target, and saved immediately.
                        if (target == 0) {
                            EventLogger logger = EventLogger.getInstance();
                            logger.countEvent("CloudEnterServicePhoto", serviceId, 1);
                            logger.save();
                        } else {
                            EventLogger logger = EventLogger.getInstance();
                            logger.countEvent("CloudEnterServiceDocument", serviceId, 1);
                            logger.save();
                        }
                        // Start loading the root folder of the authorized service
                        if (presenter.state != PrinterSetupPresenter.State.RUNNING) {
                            presenter.printerId = serviceId;
                            presenter.mode = target;
                            presenter.printerAddress = "";
                            presenter.attempts = 1;
                            presenter.state = PrinterSetupPresenter.State.RUNNING;
                            presenter.cloudSession.startRequest(serviceId, "", 1, target);
                            PrintView view = presenter.view;
                            if (view != null) {
                                view.showLoading();
                            }
                        }
                    } else {
                        PrintView view = ((PrinterSetupPresenter) mPresenter).view;
                        if (view != null) {
                            view.showImageSourceDialog2();
                        }
                    }
                }
            }
        } else {
            mPresenter.onStop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        ((PrinterSetupPresenter) mPresenter).view = null;
        // The registry entry survives configuration changes so the next instance finds the
        // presenter by its saved key; it is dropped only when the screen is finishing.
        if (isFinishing()) {
            ItemRegistry.instance.items.remove(mPresenterKey);
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the redirect intent so that onResume reads its action and data instead of those
        // of the original launch intent.
        setIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the key is saved; the presenter itself stays in ItemRegistry.
        outState.putString(SAVED_STATE_KEY, mPresenterKey);

        // Selected entries are saved as their uris; with nothing selected no list is written and
        // onCreate skips updateSelection.
        if (mItemCount > 0) {
            final ArrayList<Uri> selectedItems = new ArrayList<Uri>();
            final ArrayList<ImageItem> items = new ArrayList<ImageItem>();
            selectedItems.clear();
            items.clear();
            for (ShareInfo entry : ((PrinterSetupPresenter) mPresenter).fileList.items) {
                if (entry.hasThumbnail) {
                    selectedItems.add(entry.uri);
                }
            }

            outState.putParcelableArrayList("CloudContentListActivity.KEY_SELECTED_URI_LIST",
                    selectedItems);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the download screen from openDownloadScreen. The returned path replaces the
        // entry's uri so later taps open the file directly, and result code 3 also selects it and
        // raises the counter.
        if (requestCode == 1 && data != null && mListPosition >= 0) {
            final Uri path = data.getParcelableExtra("downloaded.file.path");

            if (path != null) {
                PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
                int position = mListPosition;
                presenter.fileList.items.get(position).uri = path;
                if (resultCode == 3) {
                    presenter.fileList.items.get(position).hasThumbnail = true;
                    PrintView view = presenter.view;
                    if (view != null) {
                        view.incrementSelectedCount();
                        presenter.view.updateSelectionCount(presenter.fileList.getSelectedCount());
                    }
                }
            }
        }

        // Request 2 is the viewer from openLocalViewer; result code 3 selects the viewed entry.
        if (requestCode == 2 && mListPosition >= 0) {
            PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
            int position = mListPosition;
            if (resultCode == 3) {
                presenter.fileList.items.get(position).hasThumbnail = true;
                PrintView view = presenter.view;
                if (view != null) {
                    view.incrementSelectedCount();
                    presenter.view.updateSelectionCount(presenter.fileList.getSelectedCount());
                }
            }
        }

        // Request 9 is the print flow from startPrint. A finished print (RESULT_OK with
        // printing.result true) clears the selection and dismisses the campaign; any other result
        // restores the selection from the returned image list.
        if (requestCode == 9 && data != null) {
            mResPrinting = data.getBooleanExtra("printing.result", false);

            if (resultCode == Activity.RESULT_OK && mResPrinting) {
                mItemCount = 0;
                PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
                presenter.fileList.clearSelection();
                presenter.reporter.dismissCampaign();
            } else {
                ArrayList<ImageItem> items = data.getParcelableArrayListExtra(
                        "params.RESULT_PARAMS_IMAGE_DATA");
                ArrayList<Uri> selectedUris = null;
                if (items != null) {
                    selectedUris = new ArrayList<>();
                    for (ImageItem item : items) {
                        selectedUris.add(item.uri);
                    }
                }
                // Without a returned image list the current selection is left as it is.
                if (selectedUris == null) {
                    return;
                }
                PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
                // Returned items replace devices, so the print button reuses them for the same
                // paths next time.
                presenter.devices = items;
                presenter.updateSelection(selectedUris);
            }
        }
    }

    @Override
    public void populateMenu(Menu menu) {
        if (menu != null) {
            MenuItem logoutBtn = menu.findItem(R.id.action_signout);
            if (logoutBtn != null) {
                logoutBtn.setIcon(R.drawable.ic_signout_off);
                logoutBtn.setEnabled(true);
            }
        }
    }

    @Override
    public void updateSelectionCount(int count) {
        // Target 1 returns without touching mItemCount or the views.
        if (mTarget == 1) {
            return;
        }
        mItemCount = count;
        // connectionMode on the base activity follows the selection, 0 for none and 1 otherwise,
        // and goes into the MISC params of the viewer and print intents.
        if (count == 0) {
            mPrintButton.setEnabled(false);
            mSelectedCountText.setVisibility(View.INVISIBLE);
            mEmptyIcon.setVisibility(View.INVISIBLE);
            super.connectionMode = 0;
        } else {
            mPrintButton.setEnabled(true);
            // Example: a count of 3 is formatted into the selected_count string and both counter
            // and icon become visible.
            mSelectedCountText.setText(String.format(getString(R.string.selected_count), count));
            mSelectedCountText.setVisibility(View.VISIBLE);
            mEmptyIcon.setVisibility(View.VISIBLE);
            super.connectionMode = 1;
        }
    }

    @Override
    public void refreshList() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showCloudErrorAndExit() {
        // Logs CloudConnectionError, then finishes the screen when the user confirms.
        AnalyticsTracker.track("CloudConnectionError");
        new AlertDialogBuilder(this).setTitle(null).setMessage(R.string.cloud_connection_error)
                .setPositiveButton(R.string.access_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).create().show();
    }

    @Override
    public void showCloudErrorAndExit2() {
        // Same dialog and behaviour as showCloudErrorAndExit.
        AnalyticsTracker.track("CloudConnectionError");
        new AlertDialogBuilder(this).setTitle(null).setMessage(R.string.cloud_connection_error)
                .setPositiveButton(R.string.access_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).create().show();
    }

    @Override
    public void showCloudErrorAndExit3() {
        // Same dialog and behaviour as showCloudErrorAndExit.
        AnalyticsTracker.track("CloudConnectionError");
        new AlertDialogBuilder(this).setTitle(null).setMessage(R.string.cloud_connection_error)
                .setPositiveButton(R.string.access_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).create().show();
    }

    @Override
    public void showProgressDialog() {
        // Each call creates a new dialog and overwrites mProgressDialog.
        mProgressDialog = PrinterHelper.createProgressDialog(this,
                getString(R.string.common_loading), true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling stops the presenter's client request only while a view is attached;
                // the dialog itself is cancelled either way.
                PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
                PrintView view = presenter.view;
                if (view != null) {
                    view.dismissProgressDialog();
                    presenter.client.cancel();
                }
                dialog.cancel();
            }
        });
        mProgressDialog.show();
    }

    @Override
    public void inflateOptionsMenu(Menu menu) {
        // Called from onCreateOptionsMenu only on the root folder.
        getMenuInflater().inflate(R.menu.cloud_content_list, menu);
    }

    @Override
    public void prepareMenu(Menu menu) {
        if (menu != null) {
            MenuItem logoutBtn = menu.findItem(R.id.action_signout);
            if (logoutBtn != null) {
                // Sign-out starts disabled; populateMenu enables it once the list has entries.
                logoutBtn.setIcon(R.drawable.ic_signout_on);
                logoutBtn.setEnabled(false);
            }
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Nulling the field makes repeated calls no-ops and lets finishWithResult skip an already
        // dismissed dialog.
        if (mProgressDialog != null) {
            PrinterHelper.dismissDialogSafely(mProgressDialog);
            mProgressDialog = null;
        }
    }

    @Override
    public void showSignOutDialog() {
        // Confirming asks the presenter to reload; cancel only closes the dialog.
        new AlertDialogBuilder(this).setTitle(null).setMessage(R.string.sign_out_message)
                .setPositiveButton(R.string.signoutOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mPresenter.reload();
                    }
                })
                .setNegativeButton(R.string.access_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    @Override
    public void showImageSourceDialog2() {
        new AlertDialogBuilder(this).setTitle(null).setMessage(R.string.select_file_message)
                .setPositiveButton(R.string.access_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mTarget == 0) {
                    Intent intentSelect = new Intent(new Intent(CloudContentListActivity.this,
                            ImageSelectActivity.class));
                    intentSelect.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentSelect);
                } else {
                    Intent intent = new Intent();
                    if (ImageUtil.isScopedStorageEnabled()) {
                        intent.setClass(CloudContentListActivity.this,
                                DocumentSelectActivity.class);
                    } else {
                        intent.setClass(CloudContentListActivity.this, FileSelectActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        }).create().show();
    }

    @Override
    public void openFolder(String subFolderId, String subFolderName) {
        // Each subfolder is a new instance of this activity with its own presenter, carrying the
        // same target and service id; the folder id becomes its entry id.
        Intent intent = new Intent(this, CloudContentListActivity.class);
        intent.putExtra("target", mTarget);
        intent.putExtra("selected.name", subFolderName);
        intent.putExtra("selected.entry.id", subFolderId);
        intent.putExtra("selected.service.id", mServiceId);
        startActivity(intent);
    }

    @Override
    public void openDownloadScreen(String url, String name, int position) {
        // Remembers the position for the request 1 result.
        mListPosition = position;
        Intent intent = new Intent(this, CloudContentDownloadActivity.class);
        intent.putExtra("target", mTarget);
        intent.putExtra("selected.service.id", mServiceId);
        intent.putExtra("selected.entry.id", url);
        intent.putExtra("selected.name", name);
        startActivityForResult(intent, 1);
    }

    @Override
    public void showItemActionDialog(int mode, String url, String name) {
        new AlertDialogBuilder(this).setTitle(null).setMessage(R.string.action_message)
                .setPositiveButton(R.string.signoutOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
                        PrintView view = presenter.view;
                        if (view == null) {
                            return;
                        }
                        if (mode == 0) {
                            presenter.startSearch();
                        } else if (mode == 1) {
                            view.finishWithResult();
                        } else if (mode == 2) {
                            // Drop the selection and open the folder
                            presenter.fileList.clearSelection();
                            PrintView currentView = presenter.view;
                            if (currentView == null) {
                                return;
                            }
                            // Same steps as the folder tap without a selection in onItemClick.
                            presenter.enabled = false;
                            currentView.hideLoading();
                            presenter.view.openFolder(url, name);
                        }
                    }
                })
                .setNegativeButton(R.string.access_cancel, null).create().show();
    }

    @Override
    public void finishWithResult() {
        // The progress dialog is dismissed before finish so it is not left attached to the
        // finishing activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        finish();
    }

    @Override
    public void showEntryInfoDialog(String serviceName, String message) {
        // Builds a custom view with the service name in the title and the message below; OK
        // reloads through the presenter.
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_entry_info, null);
        TextView title = v.findViewById(R.id.title);
        title.setText(String.format(getString(R.string.entry_info_dialog_title), serviceName));
        TextView infoText = v.findViewById(R.id.message);
        infoText.setText(message);
        new AlertDialogBuilder(this).setTitle(null).setView(v)
                .setPositiveButton(R.string.signoutOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mPresenter.reload();
                    }
                })
                .setNegativeButton(R.string.access_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    @Override
    public void showImage(Uri path, int position) {
        // Remembers the position, then routes by extension: paths ending in .pdf, compared
        // case-insensitively with an English locale (for example "Scan.PDF" becomes "scan.pdf"),
        // go to LocalFileConverterActivity, all others to RemoteFileConverterActivity, started
        // with request 4.
        mListPosition = position;
        String filePath = path.getPath();
        Intent intent = copyIntentParams(getIntent());
        if (filePath.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
            intent.setClass(this, LocalFileConverterActivity.class);
        } else {
            intent.setClass(this, RemoteFileConverterActivity.class);
        }
        intent.putExtra("is.cloud.print", true);
        intent.putExtra("selected.service.id", mServiceId);

        ParcelableItem printParams = getPrintParams(intent);
        printParams.uri = path;

        intent.putExtra("params.PRINT", printParams);
        startActivityForResult(intent, 4);
    }

    @Override
    public void openLocalViewer(Uri path, int position) {
        // Opens one local file in ViewerActivity with request 2, passing it as both the main and
        // secondary uri list, with text, Wi-Fi setup, remote UI, browser and logging switched off,
        // and MISC params marking a cloud print in print mode 0.
        mListPosition = position;
        Intent intent = copyIntentParams(getIntent());
        intent.setClass(this, ViewerActivity.class);

        final ArrayList<Uri> secondaryUris = new ArrayList<>(Collections.singletonList(path));
        ShareParcelable share = new ShareParcelable();
        share.state.uris = new ArrayList<>(Collections.singletonList(path));
        share.state.secondaryUris = secondaryUris;
        share.state.text = null;
        share.state.wifiSetupEnabled = false;
        share.state.remoteUiEnabled = false;
        share.state.browserEnabled = false;
        share.state.loggingEnabled = false;
        intent.putExtra("params.VIEWER", share);

        final PrinterSettings miscParams = getMiscParams(intent);
        miscParams.printMode = 0;
        miscParams.cloudPrint = true;
        miscParams.cloudServiceId = mServiceId;
        miscParams.connectionMode = super.connectionMode;
        intent.putExtra("params.MISC", miscParams);
        startActivityForResult(intent, 2);
    }

    @Override
    public void startPrint(ArrayList<ImageItem> images) {
        Intent intent = copyIntentParams(getIntent());
        // Target 0 with a current printer that is a PrinterDevice goes to the preview; every other
        // case goes to PrinterMainActivity. Request 9 brings the result back.
        if (mTarget == 0 && new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter()
                instanceof PrinterDevice) {
            intent.setClass(this, PrintPreviewActivity.class);
        } else {
            intent.setClass(this, PrinterMainActivity.class);
        }
        ParcelableItem printParams = getPrintParams(intent);
        printParams.items = images;
        intent.putExtra("params.PRINT", printParams);
        final PrinterSettings miscParams = getMiscParams(intent);
        miscParams.printMode = mTarget;
        miscParams.cloudServiceId = mServiceId;
        miscParams.cloudPrint = true;
        miscParams.connectionMode = super.connectionMode;
        intent.putExtra("params.MISC", miscParams);
        startActivityForResult(intent, 9);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
        // Returning false when no view is attached or the folder is not the root leaves the screen
        // without an options menu.
        if (presenter.view != null) {
            String entryId = presenter.printerAddress;
            // The menu is only shown in the root folder of the service
            if (entryId != null && entryId.equals("")) {
                presenter.view.inflateOptionsMenu(menu);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        int seq = item.getItemId();
        PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;

        switch (seq) {
            case R.id.action_signout:
                if (presenter.view != null) {
                    AnalyticsTracker.track("CloudSignOut");
                    // The sign-out dialog's OK signs out (presenter.reload, then startSearch).
                    presenter.view.showSignOutDialog();
                    isHandled = true;
                }
                break;
            default:
                break;
        }
        if (isHandled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        PrinterSetupPresenter presenter = (PrinterSetupPresenter) mPresenter;
        // The menu is also kept on the presenter, which can then update it outside this callback.
        presenter.menu = menu;
        PrintView view = presenter.view;
        if (view != null) {
            view.prepareMenu(menu);
            // Sign-out waits for the root list's answer; one already in (loaded before the menu was
            // built, or kept across a recreation) enables it now, as ReloadTask would.
            if (presenter.fileList.getCount() > 0) {
                view.populateMenu(menu);
            }
        }
        return true;
    }

    @Override
    public void showLoading() {
        // Shown while a page request runs; onScroll and onResume call it right after starting a
        // request.
        if (mLoadingBar != null) {
            mLoadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingBar != null) {
            mLoadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyMessage() {
        // Replaces the list with the not-found message; no method here makes the list visible
        // again.
        mEmptyText.setVisibility(View.VISIBLE);
        mEmptyText.setText(R.string.entry_not_found_message);
        mListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNoticeDialog() {
        // Informational only: OK just closes it.
        new AlertDialogBuilder(this).setTitle(null)
                .setMessage(R.string.select_file_message)
                .setPositiveButton(R.string.access_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .create().show();
    }

    @Override
    public void incrementSelectedCount() {
        // Only the counter and list redraw here; the count-dependent views change in
        // updateSelectionCount, which the callers invoke right after.
        mItemCount++;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void decrementSelectedCount() {
        mItemCount--;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showImageSourceDialog() {
        // Same flow as showImageSourceDialog2.
        new AlertDialogBuilder(this).setTitle(null).setMessage(R.string.select_file_message)
                .setPositiveButton(R.string.access_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mTarget == 0) {
                    Intent intentSelect = new Intent(new Intent(
                            CloudContentListActivity.this, ImageSelectActivity.class));
                    intentSelect.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentSelect);
                } else {
                    Intent intent = new Intent();
                    if (ImageUtil.isScopedStorageEnabled()) {
                        intent.setClass(CloudContentListActivity.this,
                                DocumentSelectActivity.class);
                    } else {
                        intent.setClass(CloudContentListActivity.this, FileSelectActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        }).create().show();
    }

    @Override
    public void openBrowser(String url) {
        // Tries a Chrome Custom Tab, then any VIEW handler, and finishes after either one starts;
        // if neither exists, the no-browser dialog closes the screen on OK.
        try {
            openInChromeTab(url);
            finishWithResult();
        } catch (ActivityNotFoundException anfe) {
            try {
                launchIntentWithOptions(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                        new ItemFlags(), "LaunchBrowser");
                finishWithResult();
            } catch (ActivityNotFoundException anfe2) {
                showConnectionRetryDialog();
            }
        }
    }

    @Override
    public void startAuthorization(String url) {
        // Marks sign-in as in progress and saves the service id and target so onResume can
        // continue after the browser redirects back. Unlike openBrowser, a successful Custom Tab
        // launch keeps this screen open to receive that redirect; the plain-browser fallback
        // finishes it.
        setAuthorizing(true);
        String serviceId = mServiceId;
        SharedPreferences servicePreferences = getApplicationContext().getSharedPreferences
                ("authorizingCondition", MODE_PRIVATE);
        SharedPreferences.Editor serviceEditor = servicePreferences.edit();
        serviceEditor.putString("serviceId", serviceId);
        serviceEditor.apply();
        int printTarget = mTarget;
        SharedPreferences targetPreferences = getApplicationContext().getSharedPreferences
                ("authorizingCondition", MODE_PRIVATE);
        SharedPreferences.Editor targetEditor = targetPreferences.edit();
        targetEditor.putInt("printTarget", printTarget);
        targetEditor.apply();
        try {
            // Chrome Custom Tabsを開く
            openInChromeTab(url);
        } catch (ActivityNotFoundException anfe) {
            try {
                // Chrome Custom Tabsが利用できない場合はデフォルトのブラウザを使う
                launchIntentWithOptions(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                        new ItemFlags(), "LaunchBrowser");
                finishWithResult();
            } catch (ActivityNotFoundException anfe2) {
                showConnectionRetryDialog();
            }
        }
    }

    private void openInChromeTab(@NonNull String URL) {
        final CustomTabsIntent customTabsIntent =
                new CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .setToolbarColor(ContextCompat.getColor(getApplicationContext(),
                                R.color.color_primary))
                        .build();
        // Pinning the package makes launchUrl throw ActivityNotFoundException when Chrome is
        // missing, which both callers catch to fall back to a plain VIEW intent.
        customTabsIntent.intent.setPackage("com.android.chrome"); // Chrome CustomTabsを使う
        customTabsIntent.launchUrl(this, Uri.parse(URL));
    }

    public final void showConnectionRetryDialog() {
        // Confirming finishes the screen.
        new AlertDialogBuilder(this).setMessage(R.string.no_browser_message)
                .setPositiveButton(R.string.access_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finishWithResult();
                    }
                })
                .create().show();
    }

    /**
     * The sign-in flag is kept in shared preferences rather than a field, so whichever instance
     * receives the redirect can read it; apply writes to disk asynchronously, but the in-memory
     * value is visible at once.
     */
    public final void setAuthorizing(boolean flag) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences
                ("authorizingCondition", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("onAuthorizing", flag);
        edit.apply();
    }

    public final boolean isAuthorizing() {
        return getApplicationContext().getSharedPreferences("authorizingCondition",
                MODE_PRIVATE).getBoolean("onAuthorizing", false);
    }

    /**
     * Null if startAuthorization has not stored a service id.
     */
    public final String getSavedServiceId() {
        return getApplicationContext().getSharedPreferences("authorizingCondition",
                MODE_PRIVATE).getString("serviceId", null);
    }
}
