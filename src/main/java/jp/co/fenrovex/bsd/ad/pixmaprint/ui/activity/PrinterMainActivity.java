/*
 * Runs the print preview screen. onCreate reads the image list and print/misc parameters from the
 * launching intent, checks that each image can be opened, resolves the current printer, and wires
 * view models whose LiveData feeds the observer classes. onResume rebuilds the layout through
 * setupViews, which uses a grid in landscape photo mode and a horizontal gallery otherwise, then
 * starts a ThumbnailLoadTask whose thumbnails both adapters draw through bindImageItem. The
 * settings, edit and print actions start other screens for a result, and onActivityResult folds
 * their answers back into imageData, trimmingSizeId and the result returned to the caller.
 * imageData, mode, printer, extensionPrinter and scrollPosition are state shared by almost every
 * method and by the nested dialog fragments.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.cache.CacheSettings;
import app.cache.panel.ImageSource;
import app.cache.panel.PanelState;
import app.checkbox.model.CheckBoxModel;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.device.network.ConnectionTypeHelper;
import app.gallery.bitmap.GalleryItem;
import app.gallery.bitmap.ImageItem;
import app.gallery.bitmap.ThumbnailLoadTask;
import app.manual.presenter.ManualPresenter;
import app.menu.ParcelableItem;
import app.notice.AnalyticsTracker;
import app.notice.ExclusiveFlag;
import app.notice.SettingsStore;
import app.print.context.PrinterHelper;
import app.print.image.ImageUtil;
import app.print.image.LabelListAdapter;
import app.printer.core.PrinterInfo;
import app.printer.dialog.AlertDialogBuilder;
import app.velvanex.CopySettingsReader;
import app.velvanex.RepositoryHolder;
import app.ui.common.dialog.listener.TaskBase;
import app.ui.dialog.listeners.manual.PaperSettingManualViewModel;
import app.ui.listener.PrinterMainErrorObserver;
import app.ui.listener.PrinterMainJobObserver;
import app.ui.listener.PrinterMainObserver;
import app.ui.listener.PrinterMainStateObserver;
import app.ui.listener.PrinterMainPaperSettingObserver;
import app.ui.listener.PrinterMainStatusObserver;
import app.ui.listener.PrinterMainVoidObserver;
import app.ui.viewmodel.PrintViewModel;
import app.ui.viewmodel.PrintViewModelFactory;
import app.util.EventLogger;
import preferences.PaperSettingManualPreferences;
import print.settings2.IjPrinter;
import printer.PrinterSettings;
import printer.device.DeviceInfo;
import printer.device.SettingEntry;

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
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.ViewerFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * MainScreen
 */
public class PrinterMainActivity extends ToolbarActivity {

    /**
     * Activity-scoped view model from the default factory. onCreate observes its settingsState,
     * pendingState and refreshSignal.
     */
    public PaperSettingManualViewModel eventViewModel;
    /**
     * Built in onCreate through PrintViewModelFactory. The observer callbacks and onActivityResult
     * read its source, so they depend on onCreate having reached the view model setup.
     */
    public PrintViewModel viewModel;


    /**
     * selectionFlag and the printSetting fields below are copied from the incoming print
     * parameters in onCreate and handed on unchanged to the function screen in
     * startFunctionScreen.
     */
    public boolean selectionFlag = false;
    public int printSettingCount = 0;
    /**
     * The images to print, in display order. Adapter positions index into this list. The image
     * editor result, restored instance state and the deselect dialog can each replace it or shrink
     * it.
     */
    public List<ImageItem> imageData = null;
    /**
     * Maps each image URI string to its index in the list as first received. It is filled only in
     * onCreate, so after images are removed or edited, onActivityResult can still translate
     * printed positions back to the caller's original indexes.
     */
    public HashMap<String, Integer> imageIndexByPath = new HashMap<String, Integer>();
    /**
     * One flag per image, all false after onCreate. reloadImageAdapter reads checkedStates[i] for
     * every current image, so the array must be at least as long as imageData.
     */
    public boolean[] checkedStates = null;
    public String callerPackage;
    /**
     * Launch mode from the misc parameters. The values 0 and 1 make the back key ask for
     * confirmation before finishing.
     */
    public int launchType = -1;
    public GridAdapter gridAdapter;
    public GalleryAdapter galleryAdapter;
    /**
     * The thumbnail loader now in use. reloadImageAdapter replaces it and onPause cancels it and
     * drops it. setupViews points a loader that is still running at the newly built adapter.
     */
    public ThumbnailLoadTask imageLoader = null;
    public boolean cloudPrint;
    public String cloudPrintId;
    public Gallery gallery;
    public GridView gridView;
    /**
     * 0 is treated as photo printing and 1 as document printing. The photo value alone enables the
     * gallery or grid, trimming checks, media reloads and the returned image list.
     */
    public int mode;
    /**
     * Position of the image in view. It is -1 after onCreate, which tells setupViews to centre the
     * first screenful of the gallery. It is saved and restored with instance state.
     */
    public int scrollPosition;
    public ListView settingsList;
    /**
     * Automatic-setting value read from the printer for the current mode. A value of 1 sends
     * printing straight to the function screen.
     */
    public int printAutoSetting = 1;
    /**
     * Registered in onResume in photo mode only, and unregistered and cleared in onPause, so at
     * most one is ever registered.
     */
    public BroadcastReceiver mediaReceiver = null;
    /**
     * 65535 is the value written whenever trimming is cleared or the printer gives no paper size.
     */
    public int trimmingSizeId = 65535;
    public ContentResolver contentResolver;
    /**
     * SettingsStore singleton assigned in onCreate. The edit-image click and the cloud result
     * counting write usage values through it.
     */
    public SettingsStore usageLogger = null;
    /**
     * Set when a print screen returns RESULT_OK. Once it is set, onActivityResult finishes this
     * screen.
     */
    public boolean printSucceeded = false;
    public Uri printSettingUri = null;
    public int printSettingCopies = 0;
    public String printSettingName = null;
    public String printSettingTitle;
    public int printSettingSides = 0;
    /**
     * The current printer from PrinterManager, read again in onCreate and in every setupViews.
     * Null means no printer is configured.
     */
    public DeviceInfo printer;
    /**
     * The same object as printer when that is a PrinterDevice, otherwise null. startPrint and
     * startPrintSettingScreen call it without a null check, so they rely on printer being a
     * PrinterDevice.
     */
    public PrinterDevice extensionPrinter;

    /**
     * Static entry point used by the media broadcast receiver registered in onResume.
     */
    public static void reloadImagesStatic(PrinterMainActivity activity) {
        activity.reloadImageAdapter();
    }

    /**
     * Returns a copy of the current image list as RESULT_OK so the caller sees any deselections.
     * It is used when the no-image dialog closes, so the list may be empty.
     */
    public static void returnImageResult(PrinterMainActivity activity) {
        if (activity != null) {
            Intent i = new Intent();
            i.putParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA", new ArrayList<>(activity.imageData));
            activity.setResult(AppCompatActivity.RESULT_OK, i);
        } else {
            throw null;
        }
    }

    /**
     * The tag lookup keeps a second tap from stacking another dialog while one is showing. The
     * index travels in the fragment arguments so the dialog can still read it after recreation.
     */
    public static void showDeselectDialog(PrinterMainActivity activity, int index) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("PrinterMainActivity.TAG_DIALOG_DESELECT");

        if (fragment == null) {
            ImageDeselectDialogFragment newFragment = new ImageDeselectDialogFragment();
            Bundle args = new Bundle();
            args.putInt(ImageDeselectDialogFragment.KEY_INDEX, index);
            newFragment.setArguments(args);

            newFragment.show(fm, "PrinterMainActivity.TAG_DIALOG_DESELECT");
        }
    }

    /**
     * Does nothing without a printer. Otherwise it asks the printer for its settings screen class,
     * passing type 1 in photo mode and 2 otherwise, and launches that screen with the incoming
     * extras copied.
     */
    public static void openPrintSettings(PrinterMainActivity activity) {
        if (activity.printer != null) {
            // load printer settings
            int type;
            if (activity.mode == 0) {
                type = 1;
            } else {
                type = 2;
            }
            Class<?> cls = activity.printer.getSettingClass(type);

            // open settings
            Intent i = activity.copyIntentParams(activity.getIntent());
            i.setClass(activity, cls);
            // Only IJPrintSettingActivity is started for a result, as request 5, and given misc
            // parameters. paperLocked is true when any image is selected. Any other settings class
            // is started without a result.
            if (cls.equals(IJPrintSettingActivity.class)) {
                app.menu.PrinterSettings misc = activity.getMiscParams(i);
                misc.paperLocked = activity.hasSelectedImage();
                i.putExtra("params.MISC", misc);
                // Started for a result, the settings screen edits the printer in the temporary store.
                activity.networkComponents.printerManager.applyExtension(activity.printer);
                activity.startActivityForResult(i, 5);
            } else {
                activity.startActivity(i);
            }
        }
    }

    public static void startPrintSettingActivity(PrinterMainActivity activity) {
        activity.startPrintSettingScreen();
    }

    /**
     * Opens printer search as request 1 with the incoming extras copied.
     */
    public static void openPrinterSearch(PrinterMainActivity activity) {
        Intent i = activity.copyIntentParams(activity.getIntent());
        i.setClass(activity, SearchPrinterActivity.class);
        activity.startActivityForResult(i, 1);
    }

    /**
     * Fills one cell of either adapter. An image URI that can no longer be read gets a bitmap
     * decoded from a resource, a cached thumbnail is shown directly, and otherwise the loader is
     * asked for that position while a spinner shows. A position beyond the list leaves the bitmap
     * null. A null image list throws, and the adapters catch anything thrown here.
     */
    public static void bindImageItem(PrinterMainActivity activity, View view, int position) {
        if (activity != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
            LinearLayout loadingView = (LinearLayout) view.findViewById(R.id.progress);

            Bitmap bitmap = null;
            if (activity.imageData != null) {
                if (activity.imageData.size() > position) {
                    if (!ImageUtil.isUriReadable(activity.contentResolver, activity.imageData.get(position).uri)) {
                        // when target photo deleted
                        bitmap = BitmapFactory.decodeResource(((AppCompatActivity) activity).getResources(), 17301533);
                        loadingView.setVisibility(View.INVISIBLE);
                    } else {
                        // With no loader the bitmap stays null, so the cell shows only the spinner
                        // until reloadImageAdapter creates a loader.
                        if (activity.imageLoader != null) {
                            bitmap = activity.imageLoader.getCachedBitmap(position);
                            if (bitmap == null) {
                                // request loading of the thumbnail
                                activity.imageLoader.requestPosition(position);
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            } else {
                throw new RuntimeException("mImages cannot be null");
            }

            // Every branch above ends here. A null bitmap hides the image and forces the spinner,
            // even in the unreadable-URI branch if its resource decode returned null.
            if (bitmap == null) {
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
        } else {
            throw null;
        }
    }

    /**
     * Rebuilds the whole layout. onResume, configuration changes and the deselect dialog all call
     * it, so each run inflates the content again, reads the printer again and wires every listener
     * afresh.
     */
    public final void setupViews() {
        boolean landscapePhoto = false;
        int orientation = super.getResources().getConfiguration().orientation;
        // Only photo mode in landscape uses the grid layout. Document mode always inflates the
        // portrait layout, where the gallery is then hidden.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && mode == 0) {
            landscapePhoto = true;
        }

        setContentView(landscapePhoto ? R.layout.printer_main_2 : R.layout.printer_main);
        // setup toolbar
        Toolbar toolbar = (Toolbar) super.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        // update printer
        printer = new PrinterManager(this).getCurrentPrinter();
        if (printer instanceof PrinterDevice) {
            extensionPrinter = (PrinterDevice) printer;
        } else {
            // Without a PrinterDevice, every image loses its selection, pending value and order.
            // That makes hasSelectedImage false, so the trimming block below is skipped.
            extensionPrinter = null;
            for (ImageItem img : imageData) {
                img.selected = false;
                img.pending = null;
                img.order = 0;
            }
        }

        // reset trimming when it cannot be applied
        if (mode == 0 && hasSelectedImage()) {
            // An IjCsPrinterExtension must accept trimmingSizeId through applyTrimmingSize, or
            // trimming is cleared. Next, an IjPrinter must also accept it through applyPaperSize.
            // A printer that is neither type passes both checks and keeps its trimming.
            if (!(extensionPrinter instanceof IjCsPrinterExtension) || IjCsPrinterExtension.applyTrimmingSize(this, (IjCsPrinterExtension) extensionPrinter, trimmingSizeId)) {
                if (extensionPrinter instanceof IjPrinter) {
                    if (!IjPrinter.applyPaperSize(this, (IjPrinter) extensionPrinter, trimmingSizeId)) {
                        clearTrimming();
                    }
                }
            } else {
                clearTrimming();
            }
        }

        // setup edit image button
        if (extensionPrinter instanceof IjPrinter) {
            View editImage = findViewById(R.id.edit_image);

            // A photo paper size of 61438 hides the button, and any other value shows it. Printers
            // that are not IjPrinter leave the button as inflated.
            if (extensionPrinter.getImgPrintPaperSize() == 61438) {
                editImage.setVisibility(View.INVISIBLE);
            } else {
                editImage.setVisibility(View.VISIBLE);
            }
        }

        // setup image list
        if (imageData.size() != 0) {
            if (landscapePhoto) {
                // setup grid view
                gridView = (GridView) super.findViewById(R.id.gridview);
                gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                gridAdapter = new GridAdapter(this);
                gridView.setAdapter(gridAdapter);
                // A loader that survived the rebuild would otherwise still hold the adapter of the
                // discarded layout.
                if (imageLoader != null && imageLoader.running) {
                    imageLoader.adapter = gridAdapter;
                }
                // A tap and a long press both open the deselect dialog for the touched position.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showDeselectDialog(PrinterMainActivity.this, position);
                    }
                });
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        showDeselectDialog(PrinterMainActivity.this, position);
                        return true;
                    }
                });
                // Records the first visible item only while the user drags or flings. Scroll
                // callbacks in the idle state, such as those caused by setSelection, do not
                // overwrite scrollPosition.
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public int scrollState = SCROLL_STATE_IDLE;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        this.scrollState = scrollState;
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (visibleItemCount == 0) return;
                        switch (scrollState) {
                            case SCROLL_STATE_IDLE:
                                break;
                            case SCROLL_STATE_TOUCH_SCROLL:
                            case SCROLL_STATE_FLING:
                                scrollPosition = firstVisibleItem;
                        }
                    }
                });
                gridView.requestFocusFromTouch();
                // An out-of-range position falls back to the first cell. Examples are -1 on first
                // display, or a position now past the end after a removal.
                if (scrollPosition < 0 || scrollPosition > imageData.size()-1) {
                    gridView.setSelection(0);
                } else {
                    gridView.setSelection(scrollPosition);
                }

            } else {
                // setup gallery
                gallery = (Gallery) super.findViewById(R.id.gallery);
                gallery.setOverScrollMode(View.OVER_SCROLL_NEVER);
                if (mode == 0) {
                    galleryAdapter = new GalleryAdapter(this);
                    gallery.setAdapter(galleryAdapter);
                    if (imageLoader != null && imageLoader.running) {
                        imageLoader.adapter = galleryAdapter;
                    }
                    gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            showDeselectDialog(PrinterMainActivity.this, position);
                        }
                    });
                    gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            showDeselectDialog(PrinterMainActivity.this, position);
                            return true;
                        }
                    });
                    // In the gallery, the centred item becomes scrollPosition, and that value is
                    // saved across recreation.
                    gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            scrollPosition = position;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // first time only
                    if (scrollPosition < 0) {
                        int page = 0;
                        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                        if (windowManager != null) {
                            Resources r = this.getResources();
                            int galleryBmpSize = r.getInteger(R.integer.thumbnail_size);
                            int galleryBmpMargin = r.getInteger(R.integer.thumbnail_margin);
                            DisplayMetrics outMetrics = new DisplayMetrics();
                            Display display = windowManager.getDefaultDisplay();
                            display.getMetrics(outMetrics);
                            float displayWidth = display.getWidth();
                            float displayDensity = outMetrics.scaledDensity;
                            // page is the number of thumbnails that fit across the screen. For
                            // example, a width of 1080, size 100, margin 20 and density 3 give
                            // (1080-300)/(120*3)=2.16, which truncates to 2, plus 1 makes 3.
                            // scrollPosition then becomes (3-1)/2=1, the middle of the first
                            // screenful. Without a window manager, page stays 0 and (0-1)/2
                            // truncates to 0.
                            page = (int) ((displayWidth - galleryBmpSize * displayDensity) / ((galleryBmpSize + galleryBmpMargin) * displayDensity)) + 1;
                        }
                        scrollPosition = (page - 1) / 2;
                    }
                    gallery.requestFocusFromTouch();
                    // Unlike the grid, an out-of-range position here selects the last image.
                    if (scrollPosition < 0 || scrollPosition > imageData.size()-1) {
                        gallery.setSelection(imageData.size() - 1, true);
                    } else {
                        gallery.setSelection(scrollPosition, true);
                    }
                } else {
                    // In document mode the gallery is hidden and disabled, so there are no
                    // thumbnails and no deselect dialog.
                    gallery.setVisibility(View.GONE);
                    gallery.setEnabled(false);
                }
            }
        }

        // setup settings of printing
        View selectMode = findViewById(R.id.select_mode);
        // The select-mode row appears only in photo mode.
        selectMode.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        settingsList = (ListView) super.findViewById(R.id.settings_list);
        settingsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        settingsList.requestFocus();
        LabelListAdapter listAdapter = new LabelListAdapter(this, true);
        List<SettingEntry> settings = null;
        if (printer != null) {
            Intent intent = getIntent();
            // When the incoming print parameters carry state 1 and the printer is a PrinterDevice,
            // the settings come from the PrinterDevice variant with type 2 and the extra flag,
            // whatever the mode.
            boolean isScanData = getPrintParams(intent).state == 1;
            if (isScanData && printer instanceof PrinterDevice) {
                settings = ((PrinterDevice)printer).getSettings(this, 2, true);
            } else {
                settings = printer.getSettings(this, mode == 0 ? 1 : 2);
            }
            // The trimming-size entry is listed only when the intent needs paper size setup. Its
            // label is then taken from createPrinterExtensionInfo options indexed by the printer's
            // doc same-size value, not from the entry's own value. All other entries are listed
            // with the name and value as given.
            boolean fitoutSize = requiresPaperSizeSetup(intent);
            for (SettingEntry setting : settings) {
                if (getString(R.string.ids_act_li_trimming_size).equals(setting.name)) {
                    if (fitoutSize) {
                        listAdapter.addEntry(setting.name, createPrinterExtensionInfo(this).options.get(((IjCsPrinterExtension) printer).getDocSameSize()));
                    }
                } else {
                    listAdapter.addEntry(setting.name, setting.value);
                }
            }
        }
        settingsList.setAdapter(listAdapter);
        // Any row in the settings list opens the print settings screen.
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPrintSettings(PrinterMainActivity.this);
            }
        });

        TextView imgCounter = (TextView) super.findViewById(R.id.txt_img_cnt);
        // The counter shows the image count with a photo wording or a selected-count wording,
        // depending on mode.
        imgCounter.setText(mode == 0
            ? getString(R.string.ids_act_li_number_of_images, imageData.size())
            : getString(R.string.selected_num, imageData.size()));

        // setup edit image button
        View editImage = findViewById(R.id.edit_image);
        editImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // logging.
                usageLogger.putInt("ShowEditImg", 1);
                usageLogger.initStorage();

                // With no printer, a close-only alert asks for printer setup. A PrinterSettings
                // printer gets a not-supported alert. Any other printer opens the image editor as
                // request 4 with the current image list.
                if (printer == null) {
                    new AlertDialogBuilder(PrinterMainActivity.this).setMessage(R.string.ids_err_msg_selfunction_without_setting_printer).setPositiveButton(R.string.ids_lbl_close, null).create().show();
                    return;
                }
                if (printer instanceof PrinterSettings) {
                    AlertDialog dialog = new AlertDialogBuilder(PrinterMainActivity.this).setMessage(R.string.ids_inf_msg_func_notsupported_by_connectiontype).setPositiveButton(R.string.ids_lbl_close, null).create();
                    dialog.show();
                } else {
                    Intent i = copyIntentParams(getIntent());
                    i.setClass(PrinterMainActivity.this, ImageEditActivity.class);
                    ParcelableItem stuff = getPrintParams(i);
                    stuff.items = imageData;
                    i.putExtra("params.PRINT", stuff);
                    startActivityForResult(i, 4);
                }
            }
        });

        // The print option block is shown only in photo mode.
        findViewById(R.id.layout_print_option).setVisibility(mode == 0 ? View.VISIBLE : View.GONE);

        // setup print settings item
        LinearLayout selfFunctionItem = (LinearLayout) findViewById(R.id.self_function_list);
        // The print settings row opens the same settings screen as the list and appears only when
        // a printer exists.
        ImageUtil.bindListItem(selfFunctionItem, R.drawable.ic_settings, R.drawable.ic_settings_disabled, R.string.ids_lbl_print_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrintSettings(PrinterMainActivity.this);
            }
        });
        selfFunctionItem.setVisibility(printer != null ? View.VISIBLE : View.GONE);

        // setup menu
        LinearLayout menuContainer = (LinearLayout) findViewById(R.id.sub_menu_container);
        LinearLayout menuList = (LinearLayout) findViewById(R.id.sub_menu_list);
        View printSettings = menuList.findViewById(R.id.print_settings);
        menuContainer.setVisibility(View.VISIBLE);
        // The print_settings menu entry is enabled exactly when a printer exists.
        if (printer == null) {
            printSettings.setEnabled(false);
        } else {
            printSettings.setEnabled(true);
        }
    }

    /**
     * Only request 5500 is handled. A null permissions array counts as granted and starts
     * printing. Any array shows the permission-denied dialog.
     */
    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] permissions) {
        if (requestCode == 5500) {
            if (permissions == null) {
                startPrint();
            } else {
                showPermissionDeniedDialog(true, false);
            }
        }
    }

    /**
     * clear trimming.
     */
    public final void clearTrimming() {
        // Deselects every image and writes 65535 to trimmingSizeId. Callers use it when the
        // printer rejects the trimming size, or when a settings screen returns the clear-trimming
        // flag.
        if (imageData.size() != 0) {
            for (ImageItem img : imageData) {
                img.setSelected(false);
            }
        }
        trimmingSizeId = 65535;
    }

    /**
     *
     * @return true when any image is selected
     */
    public final boolean hasSelectedImage() {
        // Stops at the first selected image. An empty list gives false.
        if (imageData.size() == 0) {
            return false;
        }
        for (ImageItem img : imageData) {
            if (img.selected) {
                return true;
            }
        }
        return false;
    }

    public void showPaperSettingForceDialog(PanelState state) {
        // Shows the forced paper-setting dialog only for the SHOW visibility. Other states do
        // nothing.
        if (state.visibility == PanelState.PanelVisibility.SHOW) {
            new PaperSettingManualDialogFragment().newInstance(state.details).show(getSupportFragmentManager(), "paper_setting_force_dialog");
        }
    }

    public void showPaperSettingChangeDialog(PanelState state) {
        // Same rule as the forced dialog, but it opens the change-parameter dialog under its own
        // tag.
        if (state.visibility == PanelState.PanelVisibility.SHOW) {
            new ChangeParameterPaperSettingManualDialogFragment().newInstance(state.details).show(getSupportFragmentManager(), "paper_setting_change_dialog");
        }
    }

    /**
     * Wraps the URL in an ACTION_VIEW intent and starts it through launchIntent with the
     * LaunchBrowser label. openBrowser does exactly the same.
     */
    public void launchBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        launchIntent(intent, "LaunchBrowser");
    }

    /**
     * Each call wraps the source's load-paper URL in a new MutableLiveData and attaches a status
     * observer to it, so the observer gets that one value. A CHECKED box also suppresses the
     * dialog in the source. A null viewModel throws.
     */
    public void observeCheckState(CheckBoxModel it) {
        PrintViewModel printViewModel = viewModel;
        if (printViewModel != null) {
            new MutableLiveData<>(printViewModel.source.buildLoadPaperUrl()).observe(this, new PrinterMainStatusObserver(this));
            if (it.getState() == CheckBoxModel.CheckState.CHECKED) {
                viewModel.source.suppressDialog();
            }
        } else {
            throw null;
        }
    }

    /**
     * Only the CHECKED state has an effect. Unchecking leaves the suppression as it was.
     */
    public void onCheckStateChanged(CheckBoxModel it) {
        if (it.getState() == CheckBoxModel.CheckState.CHECKED) {
            viewModel.source.suppressDialog();
        }
    }

    public void openBrowser(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        launchIntent(intent, "LaunchBrowser");
    }

    /**
     * Like observeCheckState, but the load-paper URL is delivered to a PrinterMainObserver and
     * nothing is suppressed.
     */
    public void observeSettingUpdates(Void it) {
        PrintViewModel printViewModel = viewModel;
        if (printViewModel != null) {
            new MutableLiveData<>(printViewModel.source.buildLoadPaperUrl()).observe(this, new PrinterMainObserver(this));
        } else {
            throw null;
        }
    }

    /**
     * Start Print
     */
    public void onClickStart(View v) {
        // Click handler bound from the layout. It goes through the same path as a permission grant
        // for request 5500.
        startPrint();
    }

    /**
     * check the printer connection before print
     */
    public final void startPrint() {
        // For a cloud launch, one print attempt is counted per service id before the printer
        // check, under the photo key or the document key depending on mode.
        if (cloudPrint && mode == 0) {
            SettingsStore store = SettingsStore.getInstance();
            store.putTypedString("PrintTimesCloudPhoto", cloudPrintId, 1);
            store.initStorage();
        }
        if (cloudPrint && mode == 1) {
            SettingsStore store = SettingsStore.getInstance();
            store.putTypedString("PrintTimesCloudDocument", cloudPrintId, 1);
            store.initStorage();
        }
        // Check order: an unconnected IjCsPrinterExtension prompts for Wi-Fi. A PrinterDevice goes
        // to the settings screen, resolving Wi-Fi Direct first when that is its connection type. A
        // PrinterSettings printer goes to the function screen. Any other printer, including null,
        // gets no action.
        if (printer instanceof IjCsPrinterExtension
                && !ConnectionTypeHelper.isConnected(this)) {
            promptWifiConnection();
        } else if (printer instanceof PrinterDevice) {
            if (extensionPrinter.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
                startWifiDirectResolve((PrinterDevice)printer, new ProgressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onConnectResult(int result) {
                        // Only result 0 continues to the settings screen. Any other result leaves
                        // the user on this screen.
                        if (result != 0) {
                            return;
                        }
                        startPrintSettingScreen();
                    }

                }, true);
            } else {
                startPrintSettingScreen();
            }
         } else if (printer instanceof PrinterSettings) {
            startFunctionScreen();
        }
    }

    /**
     * Finds each duplex id in duplex_list_id to get its position, then uses those positions to
     * pick display labels from duplex_list. If an id is not listed, its raw value is used as the
     * position. The message is built with both labels and shown as a toast on the main thread.
     */
    public final void showDuplexWarning(int changedDuplexMode, int trimmingId) {
        Resources res = this.getResources();
        String[] val = res.getStringArray(R.array.duplex_list);
        int[] list = res.getIntArray(R.array.duplex_list_id);

        int pos = changedDuplexMode;
        for (int i = 0; i < list.length; i++) {
            if (list[i] == changedDuplexMode) {
                pos = i;
                break;
            }
        }

        int trimmingPos = trimmingId;
        for (int i = 0; i < list.length; i++) {
            if (list[i] == trimmingId) {
                trimmingPos = i;
                break;
            }
        }

        StringBuilder log = new StringBuilder();
        String message = EventLogger.formatMessage(getString(R.string.ids_inf_msg_changed_to_match_with_direct), new Object[] { val[pos], val[trimmingPos] }, log, "\n");
        ImageUtil.showToastOnMainThread(getApplicationContext(), message);
    }

    /**
     * Dismisses any dialog fragment already tagged dialog before showing a new one. Repeated calls
     * from onCreate, onResume and the deselect dialog therefore leave a single dialog.
     */
    public final void showNoImageDialog() {
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = fm.findFragmentByTag("dialog");
        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }

        NoImageDialogFragment dialogFragment = new NoImageDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    public final void startPrintSettingScreen() {
        // Reads the automatic setting for the current mode from extensionPrinter, so printer must
        // be a PrinterDevice. A value of 1 goes straight to the function screen.
        printAutoSetting = mode == 0 ? extensionPrinter.getImgPrintAutoSetting() : extensionPrinter.getDocPrintAutoSetting();
        if (printAutoSetting == 1) {
            startFunctionScreen();
        } else {
            Intent i = copyIntentParams(getIntent());
            i.setClass(this, IJPrintSettingActivity.class);
            // Photo mode passes type 2 and document mode type 3, with 65535 in the three remaining
            // fields.
            PrinterInfo info = new PrinterInfo(
                    mode == 0 ? 2 : 3,
                    65535,
                    65535,
                    65535);
            ParcelableItem stuff = getPrintParams(i);
            stuff.items = imageData;
            stuff.info = info;
            i.putExtra("params.PRINT", stuff);
            // Before the settings screen opens, the printer's automatic setting for this mode is
            // set to 2 and saved.
            if (extensionPrinter != null) {
                if (mode == 0) {
                    extensionPrinter.setImgPrintAutoSetting(2);
                } else {
                    extensionPrinter.setDocPrintAutoSetting(2);
                }
                networkComponents.save(extensionPrinter);
            }
            // disableAutoPrint is always set on this path. paperLocked follows the image
            // selection, as in openPrintSettings. The result arrives as request 6.
            app.menu.PrinterSettings misc = getMiscParams(i);
            misc.disableAutoPrint = true;
            misc.paperLocked = hasSelectedImage();
            i.putExtra("params.MISC", misc);
            startActivityForResult(i, 6);
        }
    }

    public final void startFunctionScreen() {
        // While ExclusiveFlag is active, only an alert appears and nothing is started.
        if (ExclusiveFlag.isActive()) {
            new AlertDialogBuilder(this).setMessage(R.string.ids_err_msg_mykiosks_cannot_print).setPositiveButton(R.string.ids_lbl_close, null).show();
        } else {
            // The printer supplies the printing screen class for the mode, 1 for photo and 2
            // otherwise. The images and every pass-through value from onCreate go to that screen.
            Class<?> cls = printer.getFunctionClass(mode == 0 ? 1 : 2);

            Intent i = copyIntentParams(getIntent());
            i.setClass(this, cls);
            ParcelableItem stuff = getPrintParams(i);
            stuff.items = imageData;
            stuff.enabled = selectionFlag;
            stuff.state = printSettingCount;
            stuff.name = printSettingName;
            stuff.label = printSettingTitle;
            stuff.uri = printSettingUri;
            stuff.priority = printSettingCopies;
            stuff.index = printSettingSides;
            i.putExtra("params.PRINT", stuff);
            app.menu.PrinterSettings misc = getMiscParams(i);
            misc.printMode = mode;
            misc.skipPrinterCheck = skipPrinterCheck;
            i.putExtra("params.MISC", misc);
            i.putExtra("params.MISC", getMiscParams(i));
            // mark all images as edited for print media 35
            if (printer instanceof IjCsPrinterExtension && ((IjCsPrinterExtension) printer).getDocPrintMedia() == 35) {
                // Sets edited on every image in the list.
                for(int index =0 ; index < imageData.size(); index++) {
                    ImageItem img = imageData.get(index);
                    img.edited = true;
                }
            }
            // The printing screen, started for a result, prints with the printer handed on in the
            // temporary store, as the settings screen does. The result arrives as request 7.
            networkComponents.printerManager.applyExtension(printer);
            startActivityForResult(i, 7);
        }
    }

    /**
     * Cancels any running loader, then starts a new one over GalleryItems built from each image's
     * URI, last-modified time and checkedStates flag. Orientation alone decides whether the grid
     * or the gallery adapter is fed. Callers run this only in photo mode, where the layout from
     * setupViews matches that choice.
     */
    public final void reloadImageAdapter() {

        if (imageLoader != null) {
            imageLoader.cancelLoading();
            imageLoader = null;
        }
        imageLoader = new ThumbnailLoadTask();

        final ArrayList<GalleryItem> list = new ArrayList<GalleryItem>();
        for (int i = 0; i < imageData.size(); i++) {
            Uri uri = imageData.get(i).uri;
            GalleryItem item = new GalleryItem(uri, ImageUtil.getLastModified(getContentResolver(), uri), checkedStates[i]);
            list.add(item);
        }

        // Selection is restored as in setupViews: an invalid position falls back to the first cell
        // in the grid and to the last image in the gallery. An empty adapter is left unpositioned.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageLoader.startLoading(getContentResolver(), gridAdapter, list);
            if (gridView != null) {
                gridView.setAdapter(gridAdapter);
                int count = gridAdapter.getCount();
                if (count > 0) {
                    if (scrollPosition >= 0 && scrollPosition < count) {
                        gridView.setSelection(scrollPosition);
                    } else {
                        gridView.setSelection(0);
                    }
                }
            }
        } else {
            imageLoader.startLoading(getContentResolver(), galleryAdapter, list);
            if (gallery != null) {
                gallery.setAdapter(galleryAdapter);
                int count = galleryAdapter.getCount();
                if (count > 0) {
                    if (scrollPosition >= 0 && scrollPosition < count) {
                        gallery.setSelection(scrollPosition, true);
                    } else {
                        gallery.setSelection(count - 1, true);
                    }
                }
            }
        }
    }

    /**
     * Request-specific handling comes first. Shared handling follows for print results (6, 7, 9)
     * and the guide result (11). Last, for any request, a cancel carrying parms.NotCommunication
     * shows the connection error dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
            case 6:
                if (data != null) {
                    // A settings screen can return the clear-trimming flag, which deselects all
                    // images.
                    if (data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false)) {
                        clearTrimming();
                    }
                }
                break;
            case 5: {
                if (data != null) {
                    if (data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false)) {
                        clearTrimming();
                    }
                }
                // After the IJ settings screen, the source's current dialog state is posted to
                // mutableResult.
                PrintViewModel it = this.viewModel;
                it.mutableResult.postValue(it.source.getDialogState());
                break;
            }
            case 4:
                if (data != null && data.hasExtra("params.RESULT_PARAMS_IMAGE_DATA")) {
                    // The image editor returns the whole edited list, which replaces imageData.
                    // The trimming id is then taken from the printer's photo paper size, or set to
                    // 65535 without a PrinterDevice.
                    imageData = data.getParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA");
                    if (extensionPrinter != null) {
                        trimmingSizeId = extensionPrinter.getImgPrintPaperSize();
                    } else {
                        trimmingSizeId = 65535;
                    }
                }
                break;
        }
        if (requestCode == 6 || requestCode == 7 || requestCode == 9) {
            if (resultCode == RESULT_OK) {
                // print success
                printSucceeded = true;
            }
            // Default result: success pages are null and the total is -1. It is used when the
            // print screen returns no data or an unusable page list.
            Intent result = new Intent();
            result.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", null);
            result.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", -1);
            if (data == null) {
                setResult(resultCode, result);
            } else {
                if (printer instanceof PrinterDevice) {
                    ArrayList<Integer> successNumberList = data.getIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES");
                    // A page list that is empty or longer than the current image list falls back
                    // to the default result.
                    if (successNumberList == null || successNumberList.size() == 0 || imageData.size() < successNumberList.size()) {
                        setResult(resultCode, result);
                    } else {
                        ArrayList<Integer> successPages = new ArrayList<Integer>();
                        for (Integer pageNumber : successNumberList) {
                            // Each printed index into the current list is mapped by URI to the
                            // caller's original index. For example, with caller images [a,b,c] and
                            // b removed, printed index 1 is c, which reports 2. URIs not in the
                            // map are dropped, and if none remain, no result is set here.
                            Integer realPage = imageIndexByPath.get(imageData.get(pageNumber).uri.toString());
                            if (realPage != null) {
                                successPages.add(realPage);
                            }
                        }
                        if (successPages.size() > 0) {
                            result.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", successPages);
                            result.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", data.getIntExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", -1));
                            result.putExtra("printing.result", this.printSucceeded);
                            setResult(resultCode, result);
                        }
                    }
                } else if (printer instanceof PrinterSettings) {
                    // For a PrinterSettings printer, a result is set only on RESULT_OK, and it
                    // carries the success flag.
                    if (resultCode == RESULT_OK) {
                        result.putExtra("printing.result", this.printSucceeded);
                        setResult(resultCode, result);
                    }
                }
            }
            // For one fixed caller package, a positive success count is logged as a usage event.
            if (callerPackage != null && callerPackage.equals("jp.co.fenrovex.ic.photolayout")) {
                if (data != null) {
                    int numPhotolayout = data.getIntExtra("parms.PRINT_SUCCESS_NUM", 0);
                    if (numPhotolayout > 0) {
                        EventLogger.logEvent(printer, this.usageLogger, "SPLPrint", numPhotolayout);
                    }
                }
            }

            // For cloud launches, a positive success count is stored under the photo key or the
            // document key for the service id.
            if (cloudPrint && data != null) {
                int cloudUsage = data.getIntExtra("parms.PRINT_SUCCESS_NUM", 0);
                if (cloudUsage > 0) {
                    if (mode == 0) {
                        SettingsStore store = this.usageLogger;
                        store.putTypedString("PrintCloudPhoto", cloudPrintId, cloudUsage);
                        store.initStorage();
                    } else {
                        SettingsStore store = this.usageLogger;
                        store.putTypedString("PrintCloudDocument", cloudPrintId, cloudUsage);
                        store.initStorage();
                    }
                }
            }
            // Any successful print ends this screen, so the caller receives whichever result was
            // set above.
            if (printSucceeded) {
                finish();
                return;
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                SettingsStore store = SettingsStore.getInstance();
                // A successful guide result is logged once as a usage event.
                EventLogger.logEvent(printer, store, "InfraGuideOK", 1);
            }
        }
        if (resultCode == RESULT_CANCELED && data != null) {
            if (data.getBooleanExtra("parms.NotCommunication", false)) {
                createConnectionErrorDialog(printer,
                        getString(R.string.ids_err_msg_identify_failure_printer_try_again),
                        getString(R.string.ids_err_msg_communication_error_try_again)).show();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit RGBA window surface.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onBackPressed() {
        // Launch types 0 and 1 always ask for confirmation before finishing. Otherwise, in the
        // setup flow with selected images, a yes/no dialog asks about discarding photos. Failing
        // both, photo mode returns the current image list as RESULT_OK before the normal back
        // handling.
        if (launchType == 0 || launchType == 1) {
            PrinterHelper.showConfirmDialog(this, R.string.printer_selection, new TaskBase() {
                @Override
                public void execute() {
                    finish();
                }
            });
        } else {
            if (inSetupFlow && hasSelectedImage()) {
                Dialog confirmDialog = PrinterHelper.createYesNoDialog(
                        this, null, getString(R.string.ids_lbl_want_to_discard_photos), new TaskBase() {
                        @Override
                        public void execute() {
                            finish();
                        }
                    });
                confirmDialog.show();
            } else {
                if (mode == 0) {
                    Intent i = new Intent();
                    i.putParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA", new ArrayList<>(imageData));
                    setResult(AppCompatActivity.RESULT_OK, i);
                }
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout for the new configuration. A loader that is still running is pointed
        // at the new adapter inside setupViews.
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. The image list and mode come from the intent before anything
        // reads them, and a missing list throws IllegalStateException. An empty list or any
        // unreadable URI shows the no-image dialog and returns before the printer and view models
        // are set up.
        super.onCreate(savedInstanceState);

        contentResolver = getContentResolver();

        Intent intent = this.getIntent();

        imageData = null;
        checkedStates = null;

        ParcelableItem stuff = getPrintParams(intent);
        app.menu.PrinterSettings misc = getMiscParams(intent);
        imageData = stuff.items;
        if (imageData == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < imageData.size(); i++) {
            // Records each URI's original index, which is later used to report printed pages in
            // the caller's numbering.
            imageIndexByPath.put(imageData.get(i).uri.toString(), i);
        }
        mode = misc.printMode;

        // apply document print settings to the current printer
        if (savedInstanceState == null) {
            PrinterManager printerManager = new PrinterManager(this);
            DeviceInfo _printer = printerManager.getCurrentPrinter();
            if (_printer instanceof IjCsPrinterExtension) {
                try {
                    IjCsPrinterExtension printer = (IjCsPrinterExtension) _printer;
                    // When paper size setup is needed, same-size is set to 1 and the paper size
                    // comes from the print parameters' mask. If duplex settings exist but option
                    // set 4 has none available for the mode, duplex is forced to 1 and a toast
                    // names the old and new values.
                    if (requiresPaperSizeSetup(intent)) {
                        // set same size and paper size
                        printer.setDocSameSize(1);
                        printer.setDocPrintPaperSize(stuff.mask);
                        if (printer.getAvailablePrintDuplexSettings() != null) {
                            int paperDuplex = 1;
                            if (printer.getAvailablePrintSettings(this, 4, mode == 0) == null) {
                                // force the duplex setting to 1
                                showDuplexWarning(printer.getDocPrintDuplex(), paperDuplex);
                                printer.setDocPrintDuplex(paperDuplex);
                            }
                        }
                    } else {
                        printer.setDocSameSize(0);
                    }
                    networkComponents.prepareHandover(printer);
                } catch (Exception e) {
                    e.toString();
                }
            }
        }

        selectionFlag = stuff.enabled;
        printSettingCount = stuff.state;
        printSettingUri = stuff.uri;
        printSettingCopies = stuff.priority;
        printSettingSides = stuff.index;
        printSettingName = stuff.name;
        printSettingTitle = stuff.label;
        skipPrinterCheck = misc.skipPrinterCheck;
        callerPackage = misc.callerPackage;
        launchType = misc.launchMode;
        cloudPrint = misc.cloudPrint;
        if (cloudPrint) {
            cloudPrintId = misc.cloudServiceId;
        }

        // check image exist
        if (imageData.size() == 0) {
            showNoImageDialog();
            return;
        }

        // Always true here, because the array was cleared above, so every image starts unchecked.
        if (checkedStates == null) {
            checkedStates = new boolean[imageData.size()];
            for (int i = 0; i < imageData.size(); i++) {
                checkedStates[i] = false;
            }
        }

        // Each URI is opened and closed only to prove it is readable. A null URI, a missing file,
        // any other exception or running out of memory counts as unreadable, and the first such
        // image stops onCreate with the no-image dialog.
        try {
            for (int i = 0; i < imageData.size(); i++) {
                Uri uri = imageData.get(i).uri;
                boolean opened = false;
                if (uri != null) {
                    InputStream in = null;
                    try {
                        in = getContentResolver().openInputStream(uri);
                        opened = true;
                    } catch (FileNotFoundException e) {
                        e.toString();
                    } catch (Exception e) {
                        e.toString();
                    } catch (OutOfMemoryError e) {
                        e.toString();
                        System.gc();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.toString();
                            }
                        }
                    }
                }
                if (!opened) {
                    showNoImageDialog();
                    return;
                }
            }
        } catch (Exception e) {
            e.toString();
        }

        // -1 marks the gallery as not yet positioned, so setupViews centres the first screenful.
        scrollPosition = -1;
        PrinterManager printerManager = new PrinterManager(this);
        printer = printerManager.getCurrentPrinter();
        if (printer instanceof PrinterDevice) {
            extensionPrinter = (PrinterDevice) printer;
            // Selections that arrive with the intent take the printer's current photo paper size
            // as the trimming id.
            if (hasSelectedImage()) {
                trimmingSizeId = extensionPrinter.getImgPrintPaperSize();
            }
        } else {
            extensionPrinter = null;
        }
        if (printer == null) {
            // Shows dialog 1 from onCreateDialog, which offers printer search or leaving the
            // screen.
            showDialog(1);
        }

        usageLogger = SettingsStore.getInstance();

        // viewModel
        viewModel = new ViewModelProvider(this, new PrintViewModelFactory(new ManualPresenter(new RepositoryHolder(new PaperSettingManualPreferences(this)), new CopySettingsReader(new CacheSettings())))).get(PrintViewModel.class);
        eventViewModel = new ViewModelProvider(this).get(PaperSettingManualViewModel.class);

        // data
        viewModel.source.setPrinterMode(printer, mode == 0 ? ImageSource.PHOTO : (mode == 1 ? ImageSource.DOCUMENT : ImageSource.NONE));

        // observe
        if (viewModel != null) {
            // The shown-dialog state is wrapped in a new MutableLiveData, so the job observer
            // receives that one value rather than later changes in the source.
            new MutableLiveData<>(this.viewModel.source.getShownDialogState()).observe(this, new PrinterMainJobObserver(this));
            viewModel.result.observe(this, new PrinterMainPaperSettingObserver(this));
            eventViewModel.settingsState.observe(this, new PrinterMainErrorObserver(this));
            eventViewModel.pendingState.observe(this, new PrinterMainStateObserver(this));
            eventViewModel.refreshSignal.observe(this, new PrinterMainVoidObserver(this));
        } else {
            throw null;
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        // Id 1 is the no-printer prompt. Yes finishes and opens printer search, No only finishes.
        // Other ids return the superclass dialog.
        switch (id) {
            case 1: {
                return new AlertDialogBuilder(this)
                    .setTitle(R.string.ids_lbl_connecting)
                    .setMessage(R.string.ids_inf_msg_check_printer_setting)
                    .setPositiveButton(R.string.ids_lbl_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            openPrinterSearch(PrinterMainActivity.this);
                        }
                    })
                    .setNegativeButton(R.string.ids_lbl_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            }
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Only when the screen is finishing, a background-priority thread deletes temporary files:
        // the URIs from ImageItem.copyItems plus each image's tempUri. Deletion failures are
        // swallowed.
        if (isFinishing()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                    ArrayList<Uri> tempUris = ImageItem.copyItems(imageData);
                    // add temp files
                    for (ImageItem image : imageData) {
                        tempUris.add(image.tempUri);
                    }
                    try {
                        ImageUtil.deleteTempUris(tempUris, PrinterMainActivity.this.getContentResolver());
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            }).start();
        }
        // The manual paper-setting state in the source is reset on every destroy where a view
        // model exists.
        if (viewModel != null) {
            viewModel.source.resetManualState();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cancels thumbnail loading, unregisters the media receiver and empties whichever list
        // view matches the orientation. onResume creates all of these again.
        if (imageLoader != null) {
            imageLoader.cancelLoading();
            imageLoader = null;
        }
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (gridView != null) {
                gridView.setVisibility(View.INVISIBLE);
                gridView.removeAllViewsInLayout();
            }
        } else {
            if (gallery != null) {
                gallery.setVisibility(View.INVISIBLE);
                gallery.removeAllViewsInLayout();
            }
        }

        super.onPause();
    }

    @Override
    public void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the position, image list and trimming id. The key strings must match
        // onSaveInstanceState exactly, including the trailing space in the position key.
        scrollPosition = savedInstanceState.getInt("PrinterMainActivity.view_top ");
        imageData = savedInstanceState.getParcelableArrayList("PrinterMainActivity.KEY_IMAGE_DATA");
        trimmingSizeId = savedInstanceState.getInt("PrinterMainActivity.KEY_TRIMMING_SIZE_ID");
    }

    @Override
    public void onResume() {
        // Tracks the screen name for the mode, makes sure storage folders exist, then rebuilds the
        // layout.
        super.onResume();
        // set screen
        if (mode == 0) {
            AnalyticsTracker.trackScreen("PhotoPrint");
        } else {
            AnalyticsTracker.trackScreen("DocumentPrint");
        }

        ImageUtil.ensureStorageDirs(this);

        setupViews();

        // With no images left, only the no-image dialog shows, and no loading or receiver starts.
        if (imageData.size() == 0) {
            showNoImageDialog();
            return;
        }

        if (mode == 0) {
            this.reloadImageAdapter();
            // In photo mode, thumbnails load now and reload when the media scanner finishes or
            // storage is unmounted. The filter only matches file-scheme data.
            mediaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                        PrinterMainActivity.reloadImagesStatic(PrinterMainActivity.this);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addDataScheme("file");
            registerReceiver(mediaReceiver, filter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PrinterMainActivity.view_top ", scrollPosition);
        outState.putParcelableArrayList("PrinterMainActivity.KEY_IMAGE_DATA", new ArrayList<>(imageData));
        outState.putInt("PrinterMainActivity.KEY_TRIMMING_SIZE_ID", trimmingSizeId);
    }

    /**
     * Close returns the current image list as RESULT_OK and finishes the host. This only applies
     * when the host is a PrinterMainActivity.
     */
    public static class NoImageDialogFragment extends MyDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog dialog = new AlertDialogBuilder(NoImageDialogFragment.this.getActivity()).setMessage(R.string.msg_should_close_app).setPositiveButton(R.string.ids_lbl_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof PrinterMainActivity) {
                        PrinterMainActivity act = (PrinterMainActivity) activity;
                        PrinterMainActivity.returnImageResult(act);
                        act.finish();
                    }
                }
            }).create();
            return dialog;
        }

    }

    /**
     * Previews one image in the ViewerFragment from the dialog layout and asks whether to remove
     * it from the print list.
     */
    public static class ImageDeselectDialogFragment extends DialogFragment {
        private static final String KEY_INDEX = "ImageDeselectDialogFragment.KEY_INDEX";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Not cancelable, so only the Yes or No buttons close the dialog.
            this.setCancelable(false);

            AlertDialog.Builder builder = new AlertDialogBuilder(this.getActivity());
            final PrinterMainActivity host = (PrinterMainActivity) this.getActivity();
            final int position = this.getArguments().getInt(KEY_INDEX);

            View view = View.inflate(this.getActivity(), R.layout.dialog_image_preview, null);
            AnalyticsTracker.trackScreen("RemovePhoto");
            // The preview fragment is looked up by id after the layout is inflated. onDismiss
            // removes it again.
            ViewerFragment viewer = (ViewerFragment) getFragmentManager().findFragmentById(R.id.preview);
            // A new unselected ImageItem with the same URI is previewed, so the list entry's own
            // selection is not shown or changed.
            ImageItem img = new ImageItem(host.imageData.get(position).uri);
            img.setSelected(false);
            viewer.setImageData(img);
            // Both values are stored on the viewer and also applied directly when its image view
            // already exists.
            viewer.zOrderOnTop = true;
            if (viewer.imageView != null) {
                viewer.imageView.setZOrderOnTop(true);
            }
            viewer.paddingColor = Color.TRANSPARENT;
            if (viewer.imageView != null) {
                viewer.imageView.setPaddingColor(Color.TRANSPARENT);
            }

            builder
                .setView(view)
                .setPositiveButton(R.string.ids_lbl_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the image and moves scrollPosition back one, never below 0, so
                        // position 0 stays 0. It then reloads thumbnails and rebuilds the views.
                        // If the list is now empty, the no-image dialog also opens.
                        host.imageData.remove(position);
                        host.scrollPosition = host.scrollPosition - 1;
                        if (host.scrollPosition < 0) {
                            host.scrollPosition = 0;
                        }
                        boolean haveImage = host.imageData.size() > 0;
                        if (!haveImage) {
                            host.showNoImageDialog();
                        }
                        host.reloadImageAdapter();
                        host.setupViews();
                        ImageDeselectDialogFragment.this.dismiss();
                    }

                })
                .setNegativeButton(R.string.ids_lbl_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ImageDeselectDialogFragment.this.dismiss();
                    }

                });

            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Removes the preview fragment so no stale instance stays in the fragment manager.
            if (getFragmentManager() != null) {
                Fragment fragment = getFragmentManager().findFragmentById(R.id.preview);
                getFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * grid view adapter
     */
    public class GridAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater = null;

        public GridAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imageData.size() == 0 ? 0 : imageData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells and inflates gallery_item only when none is given.
            // bindImageItem fills the cell, and its exceptions are swallowed so one failing cell
            // does not break the grid.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gallery_item, null);
            }
            try {
                PrinterMainActivity.bindImageItem(PrinterMainActivity.this, convertView, position);
            } catch (Exception e) {
                e.toString();
            }
            return convertView;
        }
    }

    /**
     * Gallery
     */
    public class GalleryAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater = null;

        public GalleryAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imageData.size() == 0 ? 0 : imageData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles cells like the grid. Binding errors are swallowed, leaving the cell as it
            // was.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gallery_item, null);
            }
            try {
                PrinterMainActivity.bindImageItem(PrinterMainActivity.this, convertView, position);
            } catch (Exception e) {
                e.toString();
            }
            return convertView;
        }
    }
}
