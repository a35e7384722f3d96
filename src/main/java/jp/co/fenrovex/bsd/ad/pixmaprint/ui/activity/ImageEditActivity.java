/*
 * Runs the rotate and trim screen for a list of images that arrive in the launch intent. onCreate
 * reads the list, start position and mask from the intent. It finds the current printer and
 * derives the trimming size ID from its paper settings. It then shows the current image in a
 * PreviewViewerFragment whose aspect ratio comes from computeTrimRatio. Selection changes, size
 * changes, trimming removal and state saves all go through saveCurrentPage. That method copies the
 * viewer's frame and orientation into imageDataList at currentPosition and then rebuilds the
 * result intent. onResume reapplies the size to the printer, then detaches the viewer, rebuilds
 * the layout and reattaches it.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.notice.AnalyticsTracker;
import app.ui.listener.ImageEditClickListener;
import app.ui.listener.ImageEditDoneClickListener;
import app.ui.listener.ImageEditDoneListener;
import app.print.image.ImageUtil;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.gallery.bitmap.ImageItem;
import print.settings2.IjPrinter;
import app.printer.dialog.AlertDialogBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.PreviewViewerFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.ThumbnailFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.TrimmingConfigFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * 画像の「回転・トリミングモード」
 */
public class ImageEditActivity extends ToolbarActivity implements 
                                    ThumbnailFragment.OnSelectionChangeListener,
                                    TrimmingConfigFragment.TrimmingConfigCallback {

    /**
     * Preview thumbnail from the current layout; onResume looks it up again after each
     * setContentView.
     */
    public ImageView previewImageView = null;
    /**
     * Images being edited; it is also the payload of every result intent, so edits made here reach
     * the caller.
     */
    public ArrayList<ImageItem> imageDataList = null;
    /**
     * Index into imageDataList; onCreate clamps it to 0 when it is negative or past the end.
     */
    public int currentPosition = -1;
    public PrinterDevice printerDevice = null;
    /**
     * Paper size choices for an IjPrinter; trimmingSizeId is read from the entry at its selected
     * index.
     */
    public IjPrinter.ChoiceOption printSettings = null;
    /**
     * Same role as printSettings, but used when the printer is an IjCsPrinterExtension.
     */
    public IjCsPrinterExtension.SettingOption extensionPrintSettings = null;
    // 65535 until a trimming size has been chosen
    public int trimmingSizeId = 65535;
    /**
     * Mask value from the launch intent; onResume hands it to the viewer fragment as its
     * scaleMode.
     */
    public int sourceTrimmingSize = 65535;
    /**
     * Crop and orientation of the starting item as it arrived from the intent; onBackPressed
     * writes them back so leaving with Back discards that item's edits.
     */
    public RectF originalCropRect;
    public int originalOrientation;
    
    /**
     * Tag under which the viewer fragment is added, so getPreviewViewerFragment can look it up
     * again.
     */
    private static final String TAG_VIEWER_FRAGMENT = "ImageEditActivity.TAG_VIEWER_FRAGMENT";
    
    /**
     * Bundle keys for the list, position and size that onSaveInstanceState writes and onCreate
     * reads back.
     */
    private static final String KEY_IMAGE_DATA = "ImageEditActivity.KEY_IMAGE_DATA";
    private static final String KEY_CURRENT_POSITION = "ImageEditActivity.KEY_CURRENT_POSITION";
    private static final String KEY_TRIMMING_SIZE_CLSS_ID = "ImageEditActivity.KEY_TRIMMING_SIZE_CLSS_ID";

    /**
     * Static entry point for listener objects that hold only a reference to the activity.
     */
    public static void requestSaveCurrentPage(ImageEditActivity activity) {
        activity.saveCurrentPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.connectionMode = 1;

        final Intent intent = getIntent();
        if (null != intent) {
            imageDataList = (ArrayList<ImageItem>) getPrintParams(intent).items;
            // getPrintParams is called once per field; each call reads the same intent.
            currentPosition = getPrintParams(intent).index;
            // Sets a result right away, so the caller gets the unedited list even if the screen
            // closes early.
            setResultIntent();
            sourceTrimmingSize = getPrintParams(intent).mask;
        }

        if (currentPosition < 0 || imageDataList.size() <= currentPosition) {
            currentPosition = 0;
        }

        // Copies the values into a new RectF, so later changes to the item's own rect do not alter
        // this snapshot.
        originalCropRect = new RectF(imageDataList.get(currentPosition).cropRect.left,
                imageDataList.get(currentPosition).cropRect.top,
                imageDataList.get(currentPosition).cropRect.right,
                imageDataList.get(currentPosition).cropRect.bottom);
        originalOrientation = imageDataList.get(currentPosition).orientation;

        // Restored state replaces the intent values. The snapshot above still comes from the
        // intent list, so Back after a recreation restores the values from the launch.
        if (savedInstanceState != null) {
            imageDataList = savedInstanceState.getParcelableArrayList(KEY_IMAGE_DATA);
            currentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION);
            trimmingSizeId = savedInstanceState.getInt(KEY_TRIMMING_SIZE_CLSS_ID);
        }

        final PrinterManager printerManager = new PrinterManager(this);
        final Object currentPrinter = printerManager.getCurrentPrinter();
        if (currentPrinter instanceof PrinterDevice) {
            printerDevice = (PrinterDevice) printerManager.getCurrentPrinter();

            if (printerDevice != null) {
                if (printerDevice instanceof IjCsPrinterExtension) {
                    extensionPrintSettings = ((IjCsPrinterExtension) printerDevice).getAvailablePrintSettings(this, 0,
                            true);
                    // 65535 means no size came from saved state, so the printer's currently
                    // selected paper size is used.
                    if (trimmingSizeId == 65535) {
                        trimmingSizeId = extensionPrintSettings.getValue(this);
                    }
                } else if (printerDevice instanceof IjPrinter) {
                    printSettings = ((IjPrinter) printerDevice).buildChoices(this, 0,
                            true);
                    if (trimmingSizeId == 65535) {
                        trimmingSizeId = printSettings.lookupCode(this, true);
                    }
                }
            }
            
            // Clamped again because savedInstanceState may have restored a different position.
            if (currentPosition < 0 || imageDataList.size() <= currentPosition) {
                currentPosition = 0;
            }

            if (getResources().getBoolean(R.bool.isFeatureTabletView)) {
                setContentView(R.layout.activity_image_edit_tablet);
            } else {
                setContentView(R.layout.activity_image_edit);
            }

            final Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.app_title_rotate_trim);
            setSupportActionBar(toolbar);

            previewImageView = findViewById(R.id.preview_thumbnail);
            previewImageView.setOnClickListener(new ImageEditClickListener(this));

            final ImageItem imageData = imageDataList.get(currentPosition);

            final PreviewViewerFragment viewerFragment = new PreviewViewerFragment();
            Bundle args = viewerFragment.getArguments();
            if (null == args) {
                args = new Bundle();
            }
            // The fragment reads the image under this key; any existing arguments are kept and
            // extended.
            args.putParcelable("ViewerFragment.ARGS_IMAGE_DATA", imageData);
            viewerFragment.setArguments(args);
            // Sets the frame ratio before the fragment is shown, so the first frame already has
            // the printer's paper shape.
            viewerFragment.updateAspectRatio(computeTrimRatio());

            // replace, not add, so only one viewer is ever registered under the tag.
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.visual_fragment_container, viewerFragment, TAG_VIEWER_FRAGMENT)
                .commit();
        }
        else {
            // No usable printer: deselect all images, return the result and close.
            deselectAll();
            setResultIntent();
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Moves the frame currently shown into the list first, so the parcelled list holds the
        // latest edit.
        saveCurrentPage();

        outState.putParcelableArrayList(KEY_IMAGE_DATA, imageDataList);
        outState.putInt(KEY_CURRENT_POSITION, currentPosition);
        outState.putInt(KEY_TRIMMING_SIZE_CLSS_ID, trimmingSizeId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the selected flag on every item; it does nothing when the list was never loaded.
     */
    public final void deselectAll() {
        if (imageDataList == null) {
            return;
        }
        
        for (ImageItem i: imageDataList) {
            i.setSelected(false);
        }        
    }
    
    // --------------------------------------------
    // ThumbnailFragment.OnSelectionChangeListener
    // -------------------------------------------
    @Override
    public void onSelectionChanged(int position) {
        // Saves first so the edit is stored at the old position before currentPosition moves.
        saveCurrentPage();
        currentPosition = position;

        final ImageItem imageData = imageDataList.get(currentPosition);
        getPreviewViewerFragment().setImageData(imageData);
    }

    /**
     * Returns null if no fragment is registered under the tag, for example after the no-printer
     * branch of onCreate.
     */
    public final PreviewViewerFragment getPreviewViewerFragment() {
        return (PreviewViewerFragment) getSupportFragmentManager().findFragmentByTag(TAG_VIEWER_FRAGMENT);
    }

    /**
     * Computes the paper's width divided by its usable height for trimmingSizeId. For example, a
     * width of 10000 and a height of 15000 give 0.667. When the IjPrinter setting read here has
     * code 0x25, 1700 is first taken off the height, giving 10000 / 13300 = 0.752. A
     * CLSS_Exception from the size lookup returns 0.
     */
    public final float computeTrimRatio() {
        try {

            float headPositionY = 0;
            if (printerDevice instanceof IjPrinter) {
                // Setting group 9 of the printer's choices, as opposed to group 0 used for paper
                // size.
                final IjPrinter.ChoiceOption generalSettings = ((IjPrinter) printerDevice).buildChoices(this,
                        9, true);
                if (generalSettings != null) {
                    final int code = generalSettings.lookupCode(this, true);
                    if (code == 0x25) {
                        // a fixed header height is deducted for this setting value
                        headPositionY = 1700;
                    }
                }
            }

            // Both lookups may throw CLSS_Exception, for example for the 65535 placeholder.
            final float width = CLSSUtility.getPaperOutwardSizeWidth(trimmingSizeId);

            final float outwardHeight = CLSSUtility.getPaperOutwardSizeHeight(trimmingSizeId);

            return width / (outwardHeight - headPositionY);
        } catch (final CLSS_Exception e) {
            e.toString();
            return 0;
        }
    }

    /**
     * 現在のImageDataをimageDataList.currentPositionへ保存する.
     */
    public final void saveCurrentPage() {
        // A null result from the fragment keeps the stored item unchanged; otherwise the item takes
        // the frame shown as its crop, and its orientation. The result intent is still refreshed,
        // so the caller always sees the latest list.
        final ImageItem imageData = getPreviewViewerFragment().buildImageData();
        if (null != imageData) {
            final ImageItem item = imageDataList.get(currentPosition);
            item.frameRect = imageData.frameRect;
            item.cropRect = imageData.frameRect;
            item.orientation = imageData.orientation;
            item.setSelected(true);
        }
        setResultIntent();
    }

    /**
     * Packs the current position and the whole list into a RESULT_OK intent. Every call replaces
     * the previous result.
     */
    public final void setResultIntent() {
        final Intent data = new Intent();
        data.putExtra("IMAGE_EDIT_CURRENT_PAGE", currentPosition);
        data.putParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA",
                imageDataList);
        setResult(RESULT_OK, data);
    }

    @Override
    public void onSizeSelected(int position) {
        if (printerDevice instanceof IjCsPrinterExtension) {
            if (extensionPrintSettings.selected == position) {
                // already selected
                return;
            }

            // The selection and trimmingSizeId are updated before the printer call, and they stay
            // updated when that call reports failure.
            extensionPrintSettings.selected = position;
            trimmingSizeId = extensionPrintSettings.getValue(this);
            final boolean paperApplied = IjCsPrinterExtension.applyTrimmingSize(
                    this, (IjCsPrinterExtension) printerDevice, trimmingSizeId);
            if (!paperApplied) {
                // failed to apply size
                return;
            }

            // All items except the current one lose their selection and crop, so they must be
            // framed again for the new paper shape.
            for (int i = 0; i < imageDataList.size(); i++) {
                if (i != currentPosition) {
                    imageDataList.get(i).setSelected(false);
                    imageDataList.get(i).cropRect = null;
                }
            }
            
            PreviewViewerFragment fragment =
                    getPreviewViewerFragment();
            // Ratio first, then the image, so the image is laid out with the new frame shape.
            fragment.updateAspectRatio(computeTrimRatio());
            fragment.setImageData(imageDataList.get(currentPosition));

            new AlertDialogBuilder(this)
            .setMessage(R.string.dialog_trimming_size_change_warning)
            .setPositiveButton(R.string.btn_ok, null)
            .create()
            .show();
        } else if (printerDevice instanceof IjPrinter) {
            if (printSettings.selected == position) {
                // already selected
                return;
            }

            // Same sequence as the IjCsPrinterExtension branch, using the IjPrinter settings and
            // applyPaperSize.
            printSettings.selected = position;
            trimmingSizeId = printSettings.lookupCode(this, true);
            final boolean paperApplied = IjPrinter.applyPaperSize(
                    this, (IjPrinter) printerDevice, trimmingSizeId);
            if (!paperApplied) {
                // failed to apply size
                return;
            }

            for (int i = 0; i < imageDataList.size(); i++) {
                if (i != currentPosition) {
                    imageDataList.get(i).setSelected(false);
                    imageDataList.get(i).cropRect = null;
                }
            }
            
            PreviewViewerFragment fragment =
                    getPreviewViewerFragment();
            fragment.updateAspectRatio(computeTrimRatio());
            fragment.setImageData(imageDataList.get(currentPosition));

            new AlertDialogBuilder(this)
            .setMessage(R.string.dialog_trimming_size_change_warning)
            .setPositiveButton(R.string.btn_ok, null)
            .create()
            .show();
        }
    }

    // ------------------------------------------
    // TrimmingConfigFragment.TrimmingConfigCallback
    // ------------------------------------------

    @Override
    public boolean needsCompressConfirm() {
        final ImageItem imageData = imageDataList.get(currentPosition);

        final ContentResolver cr = getContentResolver();
        final Uri uri = imageData.uri;

        InputStream fis = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeStream reads only the image header and fills outWidth and
        // outHeight without allocating pixel memory.
        opts.inJustDecodeBounds = true;

        try {
            fis = cr.openInputStream(uri);
            BitmapFactory.decodeStream(fis, null, opts);
        } catch (final Exception e) {
            e.toString();
            // A null opts marks that the image could not be opened or read.
            opts = null;
        } finally {
            // The stream is closed even if decoding failed; an error on close is ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (final IOException ignore) {
                }
            }
        }

        final int result = (opts != null) ? 1 : -1;

        if (result > 1) {
            return true;
        }

        return false;
    }

    @Override
    public void onTrimmingRemoved() {
        saveCurrentPage();

        if (getPreviewViewerFragment().fitMode == 0) {
            imageDataList.get(currentPosition).orientation = 1;
        } else {
            imageDataList.get(currentPosition).orientation = 0;
        }

        final ImageItem imageData = imageDataList.get(currentPosition);
        getPreviewViewerFragment().setImageData(imageData);
    }

    // ---------------------------
    // ToolbarActivity
    // ---------------------------

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
    	// Restores the crop and orientation recorded in onCreate onto the item at the current
    	// position; the frame shown in the viewer is not saved first.
    	imageDataList.get(currentPosition).cropRect = originalCropRect;
    	imageDataList.get(currentPosition).orientation = originalOrientation;
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not get the restored list.
        setResultIntent();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen("EditPhoto");

        final PrinterManager printerManager = new PrinterManager(this);

        final Object currentPrinter = printerManager.getCurrentPrinter();
        boolean paperApplied = false;
        // The printer may have been changed or removed while the screen was hidden; without a
        // PrinterDevice the screen closes.
        if (!(currentPrinter instanceof PrinterDevice)) {
            finish();
        } else {
            if (!printerManager.getCurrentPrinter().equals(printerDevice)) {
                printerDevice = (PrinterDevice) printerManager.getCurrentPrinter();
            }
            if (printerDevice instanceof IjCsPrinterExtension) {
                // Applies the stored size to the printer, rebuilds the choices, then reads the
                // size back from the device, so trimmingSizeId follows what the printer accepted.
                paperApplied = IjCsPrinterExtension.applyTrimmingSize(this,
                        (IjCsPrinterExtension) printerDevice, trimmingSizeId);

                extensionPrintSettings = ((IjCsPrinterExtension) printerDevice).getAvailablePrintSettings(this, 0,
                        true);
                trimmingSizeId = printerDevice.getImgPrintPaperSize();
            } else if (printerDevice instanceof IjPrinter) {
                paperApplied = IjPrinter.applyPaperSize(this,
                        (IjPrinter) printerDevice, trimmingSizeId);

                printSettings = ((IjPrinter) printerDevice).buildChoices(this, 0,
                        true);
                trimmingSizeId = printerDevice.getImgPrintPaperSize();

                // drop the first option whose value is 61438
                try {
                    for (int selectionCount = 0; selectionCount < printSettings.options.size(); selectionCount++) {
                        if (61438 == ImageUtil.getValueForLabel(this,
                                0, printSettings.options.get(selectionCount), true)) {
                            // Removing an option at or before the selected index moves the
                            // selection down by one. For example, with options A, B, C and C
                            // selected (index 2), removing index 0 leaves A gone and selected 1,
                            // which is still C. If the removed option was the selected one, the
                            // selection moves to the option before it.
                            printSettings.options.remove(selectionCount);
                            if (selectionCount <= printSettings.selected) {
                                printSettings.selected--;
                            }
                            break;
                        }
                    }
                } catch (final Exception e) {
                }
            }
        }

        // If the size could not be applied, every selection is cleared and the viewer redisplays
        // the current item, and the caller gets that state.
        if (!paperApplied) {
            deselectAll();
            getPreviewViewerFragment().setImageData(imageDataList.get(currentPosition));
            setResultIntent();
        }

        getPreviewViewerFragment().scaleMode = sourceTrimmingSize;
        // Stores the viewer's current frame before its view is torn down by the detach below.
        saveCurrentPage();
        final FragmentTransaction detachTransaction = getSupportFragmentManager().beginTransaction();
        detachTransaction.detach(getPreviewViewerFragment());
        // From Android O the detach runs at once with commitNow, so it finishes before
        // setContentView replaces the container; older versions queue it with commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            detachTransaction.commitNow();
        }else {
            detachTransaction.commit();
        }

        // Rebuilds the whole layout, so every view reference and listener below must be looked up
        // and set again.
        if (getResources().getBoolean(R.bool.isFeatureTabletView)) {
            setContentView(R.layout.activity_image_edit_tablet);
        } else {
            setContentView(R.layout.activity_image_edit);
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_title_rotate_trim);
        setSupportActionBar(toolbar);

        final TextView btnDone = findViewById(R.id.action_bar_done_btn);
        btnDone.setOnClickListener(new ImageEditDoneClickListener(this));

        final TextView titleText = findViewById(R.id.action_bar_title_text);
        titleText.setOnClickListener(new ImageEditDoneListener(this));

        previewImageView = findViewById(R.id.preview_thumbnail);
        previewImageView.setOnClickListener(new ImageEditClickListener(this));

        // Reattaching makes the fragment create its view again inside the new container; this
        // follows the same commitNow or commit choice as the detach.
        final FragmentTransaction attachTransaction = getSupportFragmentManager().beginTransaction();
        attachTransaction.attach(getPreviewViewerFragment());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            attachTransaction.commitNow();
        } else {
            attachTransaction.commit();
        }
    }
}
