/*
 * Shows a captured document image with and without brightness correction, lets the user choose
 * one, rotate it in quarter steps and save it as a one-page PDF that is then handed to the print
 * converter screen. Views, the chosen mode, the rotation state and the bitmaps live in fields
 * shared by the click handler, the lifecycle callbacks and two nested listener classes. Pressing
 * save shows a progress dialog. Its listener starts a CaptureSaveTask, and onSaveResult builds the
 * PDF with convertToPdf. Dismissing the dialog launches LocalFileConverterActivity with the PDF
 * path and a layout code. The inProgress flag gates clicks while any of this is running.
 */
package jp.co.fenrovex.oip.android.cms.ui.fragment.capture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.log.Log2;
import app.document.session.DocumentSession;
import app.file.util.FileUtils;
import app.gst.correction.CorrectionService;
import app.printer.paper.PaperSize;
import app.file.validate.Credentials;
import app.file.validate.FileValidator;
import app.storage.DeviceInfo;
import app.storage.StorageDirs;
import app.config.StandardSizeLookup;
import app.task.TaskExecutor;
import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import app.menu.ParcelableItem;
import app.menu.PrinterSettings;
import app.context.AppContextHolder;
import app.picker.FileHolder;
import app.settings.SettingsCache;
import app.model.ScanParams;
import app.parcel.EmptyParcelable;
import app.navigation.FragmentNavigator;
import app.capture.preview.CaptureData;
import capture.image.CaptureSaveTask;
import drawable.loader.ViewDrawableUtil;
import app.support.util.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.CNMLLocale;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.util.pdf.CNMLPDFCreator;
import jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLAddPDFPageOperation;
import jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLBeginPDFDocumentOperation;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import jp.co.fenrovex.oip.android.cms.ui.dialog.CNDEAlertDialog;
import jp.co.fenrovex.oip.android.cms.ui.dialog.CNDEProgressDialog;
import jp.co.fenrovex.oip.android.cms.ui.fragment.base.CNDEBaseFragment;

/**
 * Acts as its own click listener, correction service listener and save-task listener. The save
 * task and CorrectionService hold references back to this fragment until onDestroy or the dialog
 * callbacks clear them.
 */
public class CNDECaptureReviseFragment extends CNDEBaseFragment
        implements

        View.OnClickListener,

        CorrectionService.ServiceListener,

        CaptureSaveTask.ReviseListener {

    /**
     * Maximum passed to the progress dialog, which is shown in indeterminate style, so the value
     * only fills the "Max" argument.
     */
    private static final int MAX_PROGRESS = 100;

    /** Maps PDF creator error codes to the result codes handled by this screen. */
    public static int mapErrorCode(int errorCode) {
        // Only two creator codes are translated, 33956096 to 1 and 33960199 to 4, and every other
        // value, including 0, is returned unchanged. Mapping is therefore idempotent: 33960199
        // becomes 4, and mapping 4 again still gives 4. onSaveResult relies on 4 to pick the
        // storage message.
        switch (errorCode) {
            default:
                break;
            case 33956096:
                return 1;
            case 33960199:
                return 4;
        }

        return errorCode;
    }

    /**
     * ON shows the corrected image view and OFF shows the uncorrected preview. The value also
     * picks which bitmap is saved and which settings counter is recorded.
     */
    public enum CorrectionMode { ON, OFF }

    public LinearLayout reviseButtonLayout;

    public ImageView captureIcon;

    public TextView descriptionText;

    public ImageView imageViewOn;

    public ImageView imageViewOff;

    public ImageView rotateButton;

    public ImageView onIcon;

    public ImageView offIcon;

    /**
     * Starts as ON, and updateModeButtons stores every non-null mode here even before the views
     * exist.
     */
    public CorrectionMode correctionMode = CorrectionMode.ON;

    public TextView saveButton;

    /**
     * Set only while the save progress dialog is showing. The success path and
     * dismissProgressDialog both clear it, so a null value means no save dialog is owned.
     */
    public CNDEProgressDialog progressDialog = null;

    /**
     * Read from the fragment arguments in onActivityCreated. Its bitmap is recycled in onPause and
     * onDestroy, and its detectMode later selects the PDF page size.
     */
    public CaptureData reviseParams = null;

    public Bitmap sourceBitmap;

    /**
     * ARGB_8888 immutable copy of the incoming capture bitmap, kept separate so the argument
     * bitmap can be recycled in onPause without affecting the preview.
     */
    public Bitmap previewBitmap;

    /**
     * Opaque rotation code handed to DeviceInfo.getRotationDegrees and CaptureSaveTask. The rotate
     * button cycles it through 1, 5, 2 and 7.
     */
    public int rotation = 1;

    public LinearLayout panelLayout;

    /**
     * Non-null only while convertToPdf or a cancel is working with a document. Failure paths close
     * the document and reset the field to null.
     */
    public CNMLPDFCreator pdfCreator = null;

    /**
     * Path of the captured image. onSaveResult derives the PDF destination from it, and onBackKey
     * returns it to the previous screen.
     */
    public String inputPath = null;

    public String outputPath = null;

    /**
     * Layout code from 1 to 4 chosen in convertToPdf from the final page size and orientation, and
     * later passed as PrinterSettings.layoutSize.
     */
    public int copies = 1;

    /**
     * Called by CaptureSaveTask once the bitmap has been written to filePath with the given pixel
     * size. A task error of 0 continues into PDF conversion. Task errors 4 and 1 show the storage
     * and memory dialogs. Any other task error leaves this method without closing the progress
     * dialog.
     */
    @Override
    public void onSaveResult(@NonNull CaptureSaveTask task,
            int errorCode, @Nullable String filePath, int width, int height) {
        if (errorCode == 0) {

            // Revision 3 writes the PDF over the input path itself. Any other revision asks
            // FileUtils for a unique path derived from inputPath, so the source file is kept.
            if (SettingsCache.getInstance().revision == 3) {
                outputPath = inputPath;
            } else {
                outputPath = FileUtils.createUniqueFilePath(inputPath);
            }

            // Both paths are needed to convert. A missing one is reported as error 1, which falls
            // through to the memory dialog below.
            if (outputPath != null && filePath != null) {
                errorCode = convertToPdf(outputPath, filePath, width, height);
            } else {
                errorCode = 1;
            }

            // convertToPdf has already passed its result through mapErrorCode, so 4 here is the
            // mapped storage failure and any other nonzero value gets the out-of-memory
            // destination message.
            if (errorCode == 0) {

                // Success dismisses the dialog, while the error paths cancel it through
                // dismissProgressDialog. The field is cleared so a later dismissProgressDialog
                // does nothing.
                if (progressDialog != null) {
                    Dialog dialog = progressDialog.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    progressDialog = null;
                }
            } else if (errorCode == 4) {
                dismissProgressDialog();
                showErrorDialog(
                        "CAPTURE_SAVE_ERROR_TAG",
                        R.string.STRID_NCMS_IG_FILEPICKER_STORAGE_ERROR_MSG
                );
            } else {
                dismissProgressDialog();
                showErrorDialog(
                        "CAPTURE_SAVE_MEMORY_ERROR_TAG",
                        R.string.STRID_NCMS_IG_EXEC_MSG_OOM_DESTINATION
                );
            }
        } else if (errorCode == 4) {
            dismissProgressDialog();
            showErrorDialog(
                    "CAPTURE_SAVE_ERROR_TAG",
                    R.string.STRID_NCMS_IG_FILEPICKER_STORAGE_ERROR_MSG
            );
        } else if (errorCode == 1) {
            dismissProgressDialog();
            showErrorDialog(
                    "CAPTURE_SAVE_MEMORY_ERROR_TAG",
                    R.string.STRID_NCMS_IG_DEVICE_MEM_FAIL_MSG
            );
        }
    }

    /**
     * Always returns true, so the back key counts as consumed even while a save is running or when
     * there is nothing to return.
     */
    @Override
    public boolean onBackKey() {
        boolean result = true;
        if (inProgress) {
        } else if (activityListener != null && reviseParams != null) {
            // Rebuilds the capture data from reviseParams with the second constructor argument
            // left null and the current inputPath appended. It is sent under the same bundle key
            // that onActivityCreated reads, so the trapezoid screen receives the crop state it
            // produced.
            CaptureData data = new CaptureData(
                    reviseParams.name,
                    null,
                    reviseParams.detectMode,
                    reviseParams.cropMode,
                    reviseParams.sampleWidth,
                    reviseParams.sampleHeight,
                    reviseParams.corners,
                    reviseParams.topLines,
                    reviseParams.leftLines,
                    reviseParams.bottomLines,
                    reviseParams.rightLines,
                    reviseParams.quad,
                    inputPath
            );
            activityListener.onResult(
                    FragmentNavigator.Screen.SET_CAPTURE_TRAPEZOID_REVISE_SETTING,
                    "CNDECaptureReviseToCaptureTrapezeoidReviseBundle",
                    data);
        }
        return result;
    }

    @Override
    public void onClick(View view) {

        // Null views and clicks during an active operation are ignored before any state changes.
        Log2.logMethod(Log.DEBUG, this, "onClick", null);

        if (view != null) {
        } else {
            return;
        }
        if (inProgress) {
            return;
        }
        // The revise button leaves inProgress untouched and returns the capture data to the
        // trapezoid screen through onBackKey().
        if (view.getId() == R.id.capture_revise_button_layout) {

            onBackKey();
            return;
        }
        // Set before the switch so that re-entrant clicks are ignored. Each branch that finishes
        // synchronously resets it. The accept branch leaves it set because the save continues in
        // the dialog listener.
        inProgress = true;
        switch (view.getId()) {
            // Tapping the visible OFF icon switches to ON and tapping the ON icon switches to OFF,
            // so the pair acts as one toggle.
            case R.id.capture_revise_off_icon:

                updateModeButtons(CorrectionMode.ON);
                inProgress = false; break;
            case R.id.capture_revise_on_icon:

                updateModeButtons(CorrectionMode.OFF);
                inProgress = false; break;
            case R.id.capture_revise_rotate_button:

                // Cycle through the four rotation states
                switch (rotation) {
                    case 1:
                        rotation = 5; break;
                    case 5:
                        rotation = 2; break;
                    case 2:
                        rotation = 7; break;
                    case 7:
                        rotation = 1; break;
                    default:
                        break;
                }
                // Both image views get the same rotation so that switching modes afterwards shows
                // the image turned the same way.
                rotateImageView(imageViewOff, rotation);
                rotateImageView(imageViewOn, rotation);
                inProgress = false; break;
            case R.id.capture_revise_accept_button:

                FragmentManager manager = getFragmentManager();
                // The tag lookup keeps a second tap from stacking another progress dialog while
                // one is already attached.
                if (manager.findFragmentByTag("CAPTURE_SAVE_TAG") == null) {
                    String message = AppContextHolder.context.
                            getString(R.string.STRID_FPF_MSG_PROGRESS_CONVERSION);
                    String negativeButtonTitle = AppContextHolder.context.
                            getString(R.string.STRID_FPF_BUTTON_CANCEL);
                    int max = MAX_PROGRESS;
                    boolean isIndeterminate = true;

                    // Passed to the dialog as a Parcelable argument. Its onDialogShown starts the
                    // actual save, so nothing is written until the dialog has appeared.
                    SaveProgressListener progressListener = new SaveProgressListener();

                    CNDEProgressDialog fragment = new CNDEProgressDialog();
                    Bundle args = new Bundle();
                    args.putParcelable("Listener", progressListener);
                    if (message != null) {
                        args.putString("Message", message);
                    }
                    if (negativeButtonTitle != null) {
                        args.putString("NegativeButtonTitle",
                                negativeButtonTitle);
                    }
                    args.putInt("Max", max);
                    args.putBoolean("ProgressStyle", isIndeterminate);
                    // Not cancelable by back or outside touch, so the save can only be stopped
                    // through the dialog's negative button and the listener's cancel handling.
                    fragment.setCancelable(false);
                    fragment.setArguments(args);
                    progressDialog = fragment;

                    progressDialog.show(manager, "CAPTURE_SAVE_TAG");

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments are read here instead of in onCreateView because the views must already
        // exist for the pre-draw listener below.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            reviseParams = bundle.getParcelable(
                    "CNDECaptureReviseToCaptureTrapezeoidReviseBundle");
        }

        if (reviseParams != null) {
            try {
                // Copying can run out of memory on large captures. On failure previewBitmap stays
                // null, the memory dialog appears, and the rest of setup still runs with a null
                // preview.
                previewBitmap =
                        reviseParams.bitmap.copy(Bitmap.Config.ARGB_8888, false);
            } catch (Exception | OutOfMemoryError e) {
                dismissProgressDialog();
                showErrorDialog(
                        "CAPTURE_SAVE_MEMORY_ERROR_TAG",
                        R.string.STRID_NCMS_IG_DEVICE_MEM_FAIL_MSG
                );
            }

            inputPath = reviseParams.imagePath;

            if (imageViewOff != null) {
                // Before layout the view reports zero size, so fitting is deferred to the first
                // pre-draw. The listener removes itself only once createFittedBitmap returns a
                // bitmap, which means it retries on later frames otherwise. It always returns true
                // so the frame is drawn.
                imageViewOff.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                if (imageViewOff != null
                                        && previewBitmap != null) {
                                    Bitmap fittedBitmap =
                                            CNDECaptureReviseFragment.
                                                    createFittedBitmap(
                                                            imageViewOff,
                                                            previewBitmap
                                                    );
                                    if (fittedBitmap != null) {
                                        imageViewOff.setImageBitmap(fittedBitmap);
                                        imageViewOff.getViewTreeObserver().
                                                removeOnPreDrawListener(this);
                                    }
                                    // The fitted bitmap replaces the drawable, so the rotation
                                    // matrix has to be applied again to the new bitmap.
                                    rotateImageView(imageViewOff, rotation);
                                }
                                return true;
                            }
                        }
                );
                imageViewOff.setVisibility(View.VISIBLE);
                imageViewOn.setVisibility(View.INVISIBLE);
                // Runs after the OFF view has been given its listener. The uncorrected view is
                // shown first while correction of previewBitmap is requested from
                // CorrectionService.
                CorrectionService.correctBrightness(previewBitmap);
            }
        }
    }

    /**
     * View sizes change after a configuration change, and the rotation matrix depends on them. A
     * pre-draw listener re-applies the rotation to each view on every frame from then on.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (imageViewOff != null) {
            imageViewOff.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            rotateImageView(imageViewOff, rotation);
                            return true;
                        }
                    }
            );
        }
        if (imageViewOn != null) {
            imageViewOn.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            rotateImageView(imageViewOn, rotation);
                            return true;
                        }
                    }
            );
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When inflation yields no root, only setPanelVisible still runs, and it does nothing
        // because panelLayout is then null.
        View root = inflater.inflate(R.layout.fragment_cnde_crop_revise_info, container, false);

        if (root != null) {

            // The service is initialised and this fragment is registered as its single static
            // listener. onDestroy removes the registration only if it still points here.
            CorrectionService.ensureInitialized();
            CorrectionService.serviceListener = this;

            reviseButtonLayout = root.findViewById(R.id.capture_revise_button_layout);
            captureIcon = root.findViewById(R.id.capture_revise_accept_icon);
            descriptionText = root.findViewById(R.id.capture_revise_description_text);
            imageViewOn = root.findViewById(R.id.capture_revise_on_image);
            imageViewOff = root.findViewById(R.id.capture_revise_off_image);
            rotateButton = root.findViewById(R.id.capture_revise_rotate_button);
            onIcon = root.findViewById(R.id.capture_revise_on_icon);
            offIcon = root.findViewById(R.id.capture_revise_off_icon);
            saveButton = root.findViewById(R.id.capture_revise_accept_button);
            panelLayout = root.findViewById(R.id.panel_layout);

            ViewDrawableUtil.setDrawableResource(
                    captureIcon, R.drawable.ico_cmn_ok);
            ViewDrawableUtil.setDrawableResource(
                    rotateButton, R.drawable.btn_main_rotate);
            ViewDrawableUtil.setDrawableResource(
                    onIcon, R.drawable.btn_setup_open_on);
            ViewDrawableUtil.setDrawableResource(
                    offIcon, R.drawable.btn_setup_open_off);

            // Applies the stored mode now that the four views exist. The earlier field value alone
            // does not set any visibility.
            updateModeButtons(correctionMode);

            if (saveButton != null) {
                saveButton.setText(
                        AppContextHolder.context.getString(
                                R.string.STRID_NCMS_IG_CAPTURE_RETOUCH_SAVE_BTN
                        )
                );
            }
            if (descriptionText != null) {
                descriptionText.setText(
                        AppContextHolder.context.getString(
                                R.string.STRID_NCMS_IG_CAPTURE_RETOUCH_MSG
                        )
                );
            }

            if (reviseButtonLayout != null) {
                reviseButtonLayout.setOnClickListener(this);
            }
            if (rotateButton != null) {
                rotateButton.setOnClickListener(this);
            }
            if (onIcon != null) {
                onIcon.setOnClickListener(this);
            }
            if (offIcon != null) {
                offIcon.setOnClickListener(this);
            }
            if (saveButton != null) {
                saveButton.setOnClickListener(this);
            }

            AnalyticsTracker.trackScreen("SmartphoneCopyImageCorrection");

        }
        // Showing the panel also sets inProgress to true inside setPanelVisible, because the flag
        // is tied to the panel's visibility.
        setPanelVisible(View.VISIBLE);
        return root;
    }

    /**
     * Releases everything the fragment allocated, in this order: the static listener registration,
     * the icon drawables, the bitmaps shown in both image views, the panel drawables, the view
     * references, then previewBitmap, sourceBitmap and the argument bitmap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only this fragment's own registration is cleared, so a newer fragment that registered
        // itself is left alone.
        if (CorrectionService.serviceListener == this) {
            CorrectionService.serviceListener = null;
        }

        if (captureIcon != null) {
            ViewDrawableUtil.clearDrawables(captureIcon);
        }
        if (rotateButton != null) {
            ViewDrawableUtil.clearDrawables(rotateButton);
        }
        if (onIcon != null) {
            ViewDrawableUtil.clearDrawables(onIcon);
        }
        if (offIcon != null) {
            ViewDrawableUtil.clearDrawables(offIcon);
        }
        if (imageViewOn != null) {
            // Whatever bitmap the view displays, such as the fitted copy from createFittedBitmap,
            // is recycled before the drawable is detached. The recycle is wrapped so one failure
            // does not stop the remaining cleanup.
            if (((BitmapDrawable) imageViewOn.getDrawable()) != null) {
                Bitmap bitmap = ((BitmapDrawable) imageViewOn.getDrawable()).getBitmap();
                if (bitmap != null && bitmap.isRecycled() == false) {
                    try {
                        bitmap.recycle();
                    } catch (Throwable r) {
                        r.printStackTrace();
                    }
                }
            }
            imageViewOn.setImageBitmap(null);
        }
        if (imageViewOff != null) {
            if (((BitmapDrawable) imageViewOff.getDrawable()) != null) {
                Bitmap bitmap = ((BitmapDrawable) imageViewOff.getDrawable()).getBitmap();
                if (bitmap != null && bitmap.isRecycled() == false) {
                    try {
                        bitmap.recycle();
                    } catch (Throwable r) {
                        r.printStackTrace();
                    }
                }
            }
            imageViewOff.setImageBitmap(null);
        }
        if (panelLayout != null) {
            ViewDrawableUtil.clearDrawables(panelLayout);
        }

        captureIcon = null;
        rotateButton = null;
        onIcon = null;
        offIcon = null;
        imageViewOn = null;
        imageViewOff = null;
        panelLayout = null;

        // isRecycled is checked first so that a bitmap already recycled above is not recycled a
        // second time.
        if (previewBitmap != null && previewBitmap.isRecycled() == false) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
        if (sourceBitmap != null && sourceBitmap.isRecycled() == false) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;

        if (reviseParams != null) {
            if (reviseParams.bitmap != null) {
                if (reviseParams.bitmap.isRecycled() == false) {
                    reviseParams.bitmap.recycle();
                }
                reviseParams.bitmap = null;
            }
            reviseParams = null;
        }
    }

    /**
     * The argument bitmap is only needed to create previewBitmap in onActivityCreated, so it is
     * freed as soon as the fragment is no longer in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (reviseParams != null) {
            if (reviseParams.bitmap != null) {
                if (reviseParams.bitmap.isRecycled() == false) {
                    reviseParams.bitmap.recycle();
                }
                reviseParams.bitmap = null;
            }
            reviseParams.bitmap = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the mode first and only then checks the views, so a call made before onCreateView
     * still takes effect when onCreateView calls it again. A null mode changes nothing.
     */
    public final void updateModeButtons(@Nullable CorrectionMode mode) {
        if (mode != null) {
            correctionMode = mode;
        } else {
            return;
        }
        if (onIcon != null && offIcon != null
                && imageViewOn != null && imageViewOff != null) {
        } else {
            return;
        }
        if (mode == CorrectionMode.ON) {
            onIcon.setVisibility(View.VISIBLE);
            offIcon.setVisibility(View.INVISIBLE);
            imageViewOn.setVisibility(View.VISIBLE);
            imageViewOff.setVisibility(View.INVISIBLE);
        } else if (mode == CorrectionMode.OFF) {
            onIcon.setVisibility(View.INVISIBLE);
            offIcon.setVisibility(View.VISIBLE);
            imageViewOn.setVisibility(View.INVISIBLE);
            imageViewOff.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the image matrix in two passes. The first centres the bitmap on the origin, rotates
     * it and moves it to the view centre. The second scales it about the view centre to fit the
     * rotated size. For a 1000 by 500 bitmap at 90 degrees in a 400 by 800 view, the rotated size
     * is 500 by 1000, and the scale is min(400/500, 800/1000) = 0.8.
     */
    public static void rotateImageView(@Nullable ImageView imageView, int rotation) {
        if (imageView != null) {
        } else {
            return; }
        Matrix matrix = new Matrix();
        int degrees = DeviceInfo.getRotationDegrees(rotation);
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bmDraw = (BitmapDrawable) imageView.getDrawable();
            Bitmap bitmap = bmDraw.getBitmap();
            if (bitmap != null) {
            } else {
                // Without a bitmap there is nothing to transform, and the view is only redrawn.
                imageView.invalidate();
                return;
            }
            int bmWidth = bitmap.getWidth();
            int bmHeight = bitmap.getHeight();
            int vwWidth = imageView.getWidth();
            int vwHeight = imageView.getHeight();
            // Integer halves are used, so an odd dimension is off by half a pixel. For example, a
            // width of 501 moves by 250.
            matrix.postTranslate((float) -(bmWidth / 2), (float)-(bmHeight / 2));
            matrix.postRotate(degrees);
            matrix.postTranslate((float) (vwWidth / 2), (float)(vwHeight / 2));
            imageView.setImageMatrix(matrix);
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                bmDraw = (BitmapDrawable) imageView.getDrawable();
                bitmap = bmDraw.getBitmap();
                if (bitmap != null) {
                    vwWidth = imageView.getWidth();
                    vwHeight = imageView.getHeight();
                    bmWidth = bitmap.getWidth();
                    bmHeight = bitmap.getHeight();
                    // A quarter turn swaps the visible width and height, so the fit is computed
                    // against the swapped pair.
                    if (degrees == 90 || degrees == 270) {
                        bmWidth = bitmap.getHeight();
                        bmHeight = bitmap.getWidth();
                    }
                    // Scale the rotated image to fit the view
                    if (bmWidth > 0 && bmHeight > 0
                            && ((vwWidth > 0 && bmWidth != vwWidth)
                            || (vwHeight > 0 && bmHeight != vwHeight))) {
                        // Continues from the matrix the view now reports, so the fit scale is
                        // added after the rotation already set above.
                        matrix = imageView.getImageMatrix();
                        float scaleFactor = Math.min(
                                vwWidth / (float) bmWidth, vwHeight / (float) bmHeight);
                        matrix.postTranslate((float) -(vwWidth / 2), (float) -(vwHeight / 2));
                        matrix.postScale(scaleFactor, scaleFactor);
                        matrix.postTranslate((float) (vwWidth / 2), (float) (vwHeight / 2));
                        imageView.setImageMatrix(matrix);
                    }
                }
            }
        }
        imageView.invalidate();
    }

    /**
     * Couples the panel to the busy flag: VISIBLE marks the screen busy and any other visibility
     * marks it idle. Nothing changes when the panel view is missing.
     */
    public final void setPanelVisible(int visible) {
        if (panelLayout != null) {
            inProgress = (visible == View.VISIBLE) ?
                    true : false;
            panelLayout.setVisibility(visible);
        }
    }

    /**
     * When a dialog with this tag is already showing, no second one is created and inProgress is
     * released right away. Otherwise ErrorDialogListener releases it when the new dialog closes.
     */
    public final void showErrorDialog(String tag, int messageId) {
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            CNDEAlertDialog.newInstance(new ErrorDialogListener(), messageId,
                    R.string.STRID_FPF_BUTTON_OK, 0, true)
                    .show(getFragmentManager(), tag);
            return;
        }
        inProgress = false;
    }

    /**
     * Uses cancel rather than dismiss, so the error paths close the progress dialog differently
     * from the success path in onSaveResult.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null) {

            Dialog dialog = progressDialog.getDialog();
            if (dialog != null) {
                dialog.cancel();
            }
            progressDialog = null;
        }
    }

    /**
     * Returns a new bitmap scaled to fit the view, or null when the view or bitmap is null or a
     * bitmap side is not positive. The caller keeps ownership of the input bitmap.
     */
    public static Bitmap createFittedBitmap(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
        } else {
            return null;
        }
        if (bitmap != null) {
        } else {
            return null;
        }
        int vwWidth = imageView.getWidth();
        int vwHeight = imageView.getHeight();

        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();

        Bitmap retBitmap = null;

        if (bmWidth <= 0) {
        } else if (bmHeight <= 0) {
        } else {

            // A bitmap whose longer side already fits is treated as fitting a square of that side.
            // For example, 400 by 300 in an 800 by 600 view gives a 400 by 400 target and a scale
            // of min(400/400, 400/300) = 1.0. A 2000 by 1000 bitmap in the same view keeps 800 by
            // 600 and gets a scale of min(0.4, 0.6) = 0.4.
            if (bmWidth >= bmHeight) {
                if (bmWidth <= vwWidth) {
                    vwWidth = vwHeight = bmWidth;
                }
            } else {
                if (bmHeight <= vwHeight) {
                    vwWidth = vwHeight = bmHeight;
                }
            }

            // Only when the target size differs from the bitmap is an affine copy made. Otherwise
            // the bitmap is copied unchanged as a mutable bitmap.
            if ((vwWidth > 0 && bmWidth != vwWidth)
                    || (vwHeight > 0 && bmHeight != vwHeight)) {

                Matrix matrix = new Matrix();

                float scale = Math.min(vwWidth / (float) bmWidth, vwHeight / (float) bmHeight);

                matrix.postTranslate((float) -(vwWidth / 2), (float) -(vwHeight / 2));
                matrix.postScale(scale, scale);
                matrix.postTranslate((float) (vwWidth / 2), (float) (vwHeight / 2));

                retBitmap = CNMLUtil.createAffineBitmap(bitmap, 0, 0, bmWidth, bmHeight,
                        matrix, true, true);
            } else {
                // Retry the copy a few times after freeing memory
                for (int count = 2; ; count--) {
                    try {
                        retBitmap = bitmap.copy(bitmap.getConfig(), true);
                        break;
                    } catch (OutOfMemoryError e) {
                        if (count >= 0) {
                            Log2.printTrace(e);
                            System.gc();
                        } else {
                            throw e;
                        }
                    }
                }
            }
        }
        return retBitmap;
    }

    /**
     * Writes the image at sourcePath as a single-page PDF at dstPath in three blocking stages:
     * open the document, add the page, and end the document. Each stage's failure closes the
     * creator and clears pdfCreator. The result is passed through mapErrorCode, so 0 means success
     * and 1 or 4 select the dialogs in onSaveResult.
     */
    private int convertToPdf(String dstPath, String sourcePath, int width, int height) {

        pdfCreator = new CNMLPDFCreator();

        // The credentials carry the destination path as user, plus a fixed string and a resource
        // string. All three must be non-null for the open checks below to pass.
        Credentials pref = new Credentials();
        Context context = AppContextHolder.context;
        String password = "ExampleVendor";
        String domain = context.getString(R.string.STRID_FPF_PDF_PASSWORD);
        pref.user = dstPath;
        pref.password = password;
        pref.domain = domain;

        CNMLPDFCreator creator = pdfCreator;
        int openResult;
        // The open step runs under the creator's lock so that its open state and futures list are
        // not changed concurrently by its operations.
        synchronized (creator) {
            int checkResult;
            // An already open creator is reported as 33960196. That code is excluded from the
            // forced end in the cleanup below, so a document this call did not open is not ended
            // there.
            if (creator.isOpen()) {
                Log2.logError(creator, "openDocument", "this.isOpen() == true errorCode:33960196");
                checkResult = 33960196;
            } else {
                checkResult = 0;
            }

            if (checkResult == 0) {
                // The output folder must exist and be writable
                if (pref.user == null) {
                    checkResult = 33952000;
                } else {
                    // The parent folder is created if needed. A SecurityException is only logged,
                    // and the isDirectory, exists, canWrite and canExecute checks that follow
                    // decide the result.
                    File parentFile = new File(pref.user).getParentFile();
                    try {
                        parentFile.mkdirs();
                    } catch (SecurityException e) {
                        Log2.printTrace(e);
                    }
                    boolean isDirectory = parentFile.isDirectory();
                    boolean exists = parentFile.exists();
                    boolean canWrite = parentFile.canWrite();
                    boolean canExecute = parentFile.canExecute();
                    if (isDirectory && exists) {
                        if (canWrite && canExecute) {
                            checkResult = 0;
                        } else {
                            checkResult = 33960193;
                        }
                    } else {
                        checkResult = 33960192;
                    }
                }
                if (checkResult == 0 && pref.password == null) {
                    checkResult = 33952000;
                }
                if (checkResult == 0 && pref.domain == null) {
                    checkResult = 33952000;
                }
            }

            if (checkResult == 0) {
                // The native open result is read back through the last-result call and converted
                // with toErrorCode, and that value replaces the check result.
                creator.document = creator.nativeCnmlPDFOpen(pref.user);
                int nativeResult = creator.nativeCnmlJPEGToPDFGetLastResult();
                checkResult = CNMLPDFCreator.toErrorCode(nativeResult);
                Log2.logError(creator, "openDocument",
                        "nativeCnmlPDFOpen error errorCode:" + nativeResult);
            }

            openResult = checkResult;
            if (checkResult == 0) {
                // Resets the creator's page count, futures and last result before the begin
                // operation, which reports its outcome by setting lastResult through the listener.
                creator.pageCount = 0;
                creator.futures.clear();
                creator.lastResult = 0;
                TaskExecutor.initialize();
                // Registers the value 1 for the PDFCreatorOperation queue in
                // TaskExecutor.priorities before anything is submitted there, when that map
                // exists.
                HashMap threadLimits = TaskExecutor.priorities;
                if (threadLimits != null) {
                    threadLimits.put("PDFCreatorOperation", 1);
                }
                CNMLBeginPDFDocumentOperation operation =
                        new CNMLBeginPDFDocumentOperation(creator.document, pref);
                operation.listener = creator;
                Future<?> future = TaskExecutor.submit("PDFCreatorOperation", operation);
                if (future != null) {
                    creator.futures.add(future);
                    try {
                        // Blocks until the begin operation finishes. An interruption or execution
                        // failure is not turned into an error, so the outcome comes only from
                        // lastResult.
                        future.get();
                    } catch (InterruptedException e) {
                        // the result recorded by the operation is used as is
                    } catch (ExecutionException e) {
                        Log2.printTrace(e);
                    }
                    openResult = creator.lastResult;
                } else {
                    // A null future means nothing was queued, and this is reported as 33960198.
                    creator.lastResult = 33960198;
                    openResult = 33960198;
                }
            }

            // A failed open that still left a native document open is ended here, still under the
            // lock. Closing then happens outside the lock.
            if (openResult != 0 && openResult != 33960196 && creator.isOpen()) {
                creator.endDocument(true);
            }
        }
        if (openResult != 0) {
            pdfCreator.closeDocument(true);
            pdfCreator = null;
        }
        int errorCode = mapErrorCode(openResult);

        if (errorCode == 0) {
            if(pdfCreator != null) {
                FileValidator validator = new FileValidator();
                validator.locked = 0;
                validator.filePath = sourcePath;
                validator.status = 0;
                validator.type = 0;
                validator.count = 72;

                // Defaults to A4 portrait when reviseParams or its detectMode is null. LETTER
                // selects letter, AUTO decides by the configured locale's country, and any other
                // mode keeps A4.
                String pageSizeKey = "SIZE_A4_PORTRAIT";
                PaperSize paperSize = null;
                if (reviseParams != null) {
                    paperSize = reviseParams.detectMode;
                }
                if (paperSize != null) {
                    switch (paperSize) {
                        case LETTER:
                            pageSizeKey = "SIZE_LETTER_PORTRAIT";
                            break;
                        case AUTO:
                            Locale locale = Locale.getDefault();
                            try {
                                // The first configured locale is used on Android N and later, and
                                // the older single locale field before that. If the resources
                                // lookup throws a NullPointerException, the JVM default locale is
                                // kept.
                                Configuration config = context.getResources().getConfiguration();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    locale = config.getLocales().get(0);
                                } else {
                                    locale = config.locale;
                                }
                            } catch (NullPointerException e) {
                                // fall back to the default locale
                            }
                            boolean isLoadSizeLetter = false;
                            if (CNMLLocale.getDestinationType(locale.getCountry()) == 1) {
                                isLoadSizeLetter = true;
                            }
                            if (isLoadSizeLetter) {
                                pageSizeKey = "SIZE_LETTER_PORTRAIT";
                            } else {
                                pageSizeKey = "SIZE_A4_PORTRAIT";
                            }
                            break;
                        default:
                            pageSizeKey = "SIZE_A4_PORTRAIT";
                            break;
                    }
                }
                // A capture that is wider than tall switches to landscape. Any key other than A4
                // portrait becomes letter landscape, which here can only come from letter
                // portrait.
                if (height < width) {
                    if ("SIZE_A4_PORTRAIT".equals(pageSizeKey)) {
                        pageSizeKey = "SIZE_A4_LANDSCAPE";
                    } else {
                        pageSizeKey = "SIZE_LETTER_LANDSCAPE";
                    }
                }
                // Turns the final key into the layout code 1 to 4 stored in copies. The exception
                // is unreachable with the four keys produced above.
                switch (pageSizeKey) {
                    case "SIZE_A4_PORTRAIT":
                        copies = 1;
                        break;
                    case "SIZE_A4_LANDSCAPE":
                        copies = 2;
                        break;
                    case "SIZE_LETTER_PORTRAIT":
                        copies = 3;
                        break;
                    case "SIZE_LETTER_LANDSCAPE":
                        copies = 4;
                        break;
                    default:
                        throw new IllegalStateException("Unexpected copy size value.");
                }

                // Candidate size keys whose properties are looked up below. Only the entry whose
                // name matches the chosen page size is used for the page dimensions.
                String[] paramPageSizeKeys = {
                        "SIZE_BUSINESSCARD_PORTRAIT",
                        "SIZE_L_PORTRAIT",
                        "SIZE_2L_PORTRAIT",
                        "SIZE_4X6_PORTRAIT",
                        "SIZE_POSTCARD_PORTRAIT",
                        "SIZE_A5_PORTRAIT",
                        "SIZE_16K_PORTRAIT",
                        "SIZE_8K_PORTRAIT",
                        "SIZE_STATEMENT_PORTRAIT",
                        "SIZE_B5_PORTRAIT",
                        "SIZE_A4_PORTRAIT",
                        "SIZE_A4_LANDSCAPE",
                        "SIZE_A3_PORTRAIT",
                        "SIZE_LETTER_PORTRAIT",
                        "SIZE_LETTER_LANDSCAPE",
                        "SIZE_LEGAL_PORTRAIT",
                        "SIZE_B4_PORTRAIT",
                        "SIZE_11X17_PORTRAIT",
                        "SIZE_128X128",
                        "SIZE_640X480",
                        "SIZE_800X600",
                        "SIZE_1024X768",
                        "SIZE_1280X1024",
                        "SIZE_1600X1200",
                        "SIZE_2048X1536",
                        "SIZE_2272X1704",
                        "SIZE_2592X1944",
                };

                String name;
                ArrayList<ScanParams> pageSizeParams = new ArrayList<ScanParams>();
                ScanParams pageSizeParam;
                // Every non-null key adds a ScanParams. An entry whose name lookup fails still
                // gets added with no label, and the empty-label check below skips it. A
                // non-numeric width, height or resolution string would throw
                // NumberFormatException.
                for (String pageSizeKeys : paramPageSizeKeys) {
                    pageSizeParam = null;
                    if (pageSizeKeys != null) {
                        pageSizeParam = new ScanParams();
                        name = StandardSizeLookup.lookupStandardSize(
                                pageSizeKeys, "name");
                        if (name != null) {
                            pageSizeParam.label = name;
                            name = StandardSizeLookup.lookupStandardSize(
                                    pageSizeKeys, "type");
                            if (name != null) {
                                pageSizeParam.mode = name;
                            }
                            name = StandardSizeLookup.lookupStandardSize(
                                    pageSizeKeys, "width");
                            if (name != null) {
                                pageSizeParam.scaleX = Double.parseDouble(name);
                            }
                            name = StandardSizeLookup.lookupStandardSize(
                                    pageSizeKeys, "height");
                            if (name != null) {
                                pageSizeParam.scaleY = Double.parseDouble(name);
                            }
                            name = StandardSizeLookup.lookupStandardSize(
                                    pageSizeKeys, "resolutionX");
                            if (name != null) {
                                pageSizeParam.width = Integer.parseInt(name);
                            }
                            name = StandardSizeLookup.lookupStandardSize(
                                    pageSizeKeys, "resolutionY");
                            if (name != null) {
                                pageSizeParam.height = Integer.parseInt(name);
                            }
                        }
                    }
                    if (pageSizeParam != null) {
                        pageSizeParams.add(pageSizeParam);
                    }
                }

                // Page width in points
                String pageMode = StandardSizeLookup.lookupStandardSize(
                        pageSizeKey, "name");
                String scanMode;
                double pageXSize = 0.0;
                // Finds the first entry labelled with the chosen size's name and converts its
                // width to points by its unit. For example, 210 mm gives 210 / 25.4 * 72 = 595.3
                // and 8.5 inch gives 612. A pixel value is divided by its resolution and then
                // multiplied by 72. With no match, or a null unit, the width stays 0.
                if (AppHelper.isListEmpty(pageSizeParams)) {
                } else {
                    for (ScanParams param : pageSizeParams) {
                        if (!AppHelper.isEmptyString(param.label)) {
                        } else {
                            continue;
                        }
                        if (!param.label.equals(pageMode)) {
                            continue;
                        }
                        scanMode = param.mode;
                        if (scanMode != null) {
                        } else {
                            break;
                        }
                        switch (scanMode) {
                            case "mm":
                                pageXSize = param.scaleX / 25.4 * 72.0;
                                break;
                            case "inch":
                                pageXSize = 72.0 * param.scaleX;
                                break;
                            case "point":
                                pageXSize = param.scaleX;
                                break;
                            case "pixel":
                                if (param.width > 0) {
                                    pageXSize = param.scaleX / param.width * 72.0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                }
                // Page height in points
                pageMode = StandardSizeLookup.lookupStandardSize(
                        pageSizeKey, "name");
                double pageYSize = 0.0;
                // Same search as for the width, applied to the height. A 297 mm height gives about
                // 841.9 points.
                if (AppHelper.isListEmpty(pageSizeParams)) {
                } else {
                    for (ScanParams param : pageSizeParams) {
                        if (!AppHelper.isEmptyString(param.label)) {
                        } else {
                            continue;
                        }
                        if (!param.label.equals(pageMode)) {
                            continue;
                        }
                        scanMode = param.mode;
                        if (scanMode != null) {
                        } else {
                            break;
                        }
                        switch (scanMode) {
                            case "mm":
                                pageYSize = param.scaleY / 25.4 * 72.0;
                                break;
                            case "inch":
                                pageYSize = 72.0 * param.scaleY;
                                break;
                            case "point":
                                pageYSize = param.scaleY;
                                break;
                            case "pixel":
                                if (param.height > 0) {
                                    pageYSize = param.scaleY / param.height * 72.0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                }
                // The page width and height in points go into the validator's minSize and maxSize
                // fields before validation. The validator was given a value of 72 for its count
                // field above.
                validator.minSize = pageXSize;
                validator.maxSize = pageYSize;

                creator = pdfCreator;
                int addResult;
                // The add-page step takes the creator's lock as well. A closed document gives
                // 33960197, and a validator failure passes its own code through unchanged.
                synchronized (creator) {
                    int openCheck;
                    if (!creator.isOpen()) {
                        openCheck = 33960197;
                        Log2.logError(creator, "addPage", "this.isOpen() is false");
                    } else {
                        openCheck = 0;
                    }
                    addResult = openCheck;
                    if (openCheck == 0) {
                        int validateResult = validator.validate();
                        addResult = validateResult;
                        if (validateResult == 0) {
                            creator.lastResult = 0;
                            CNMLAddPDFPageOperation operation =
                                    new CNMLAddPDFPageOperation(creator.document, validator);
                            operation.listener = creator;
                            Future<?> future = TaskExecutor.submit("PDFCreatorOperation", operation);
                            if (future != null) {
                                creator.futures.add(future);
                                try {
                                    // Waits for the page to be added. As in the open step, only
                                    // lastResult decides success.
                                    future.get();
                                } catch (InterruptedException e) {
                                    // the result recorded by the operation is used as is
                                } catch (ExecutionException e) {
                                    Log2.printTrace(e);
                                }
                                addResult = creator.lastResult;
                            } else {
                                creator.lastResult = 33960198;
                                addResult = 33960198;
                            }
                        }
                    }
                }
                if (addResult != 0) {
                    pdfCreator.closeDocument(true);
                    pdfCreator = null;
                }
                errorCode = mapErrorCode(addResult);
            } else {
                errorCode = 0;
            }
        }

        if (errorCode == 0) {
            // Ending the document returns the final status, and the creator is released whether or
            // not that status is 0.
            errorCode = pdfCreator.endDocument(true);
            pdfCreator = null;
        }

        return mapErrorCode(errorCode);
    }

    /**
     * Handles both save error dialogs. Closing either one clears storage directory 8 and finishes
     * the activity, so a failed save leaves the capture flow.
     */
    public class ErrorDialogListener extends EmptyParcelable
            implements CNDEAlertDialog.AlertListener {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
        }

        @Override
        public void onDialogDismissed(String tag, int which) {

            if (tag != null && tag.equals("CAPTURE_SAVE_ERROR_TAG")
                    || tag != null && tag.equals("CAPTURE_SAVE_MEMORY_ERROR_TAG")) {
                StorageDirs.clearDirectory(8, true);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
            // Runs for every tag, so any dialog created with this listener releases the busy flag
            // when it closes.
            inProgress = false;
        }
    }

    /**
     * Parcelled into the progress dialog's arguments. It drives the save from the moment the
     * dialog is shown, until the result is handed on or the save is cancelled.
     */
    public class SaveProgressListener extends EmptyParcelable
            implements CNDEProgressDialog.ProgressListener {

        /**
         * Kept so that dismissal or cancellation can detach this fragment from the task, and a
         * late result then no longer reaches onSaveResult.
         */
        public CaptureSaveTask captureTask = null;

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            Bitmap bitmap = null;
            // ON saves sourceBitmap and OFF saves previewBitmap. When the matching view or bitmap
            // is missing, the task receives null.
            if (correctionMode == CorrectionMode.ON) {
                if (imageViewOn != null && sourceBitmap != null) {
                    bitmap = sourceBitmap;
                }
            } else if (correctionMode == CorrectionMode.OFF) {
                if (imageViewOff != null && previewBitmap != null) {
                    bitmap = previewBitmap;
                }
            }

            captureTask = new CaptureSaveTask(bitmap, rotation);
            captureTask.listener = CNDECaptureReviseFragment.this;
            // Runs on the CaptureSaveBitmap queue. The task reports back through onSaveResult
            // because its listener was set first.
            TaskExecutor.submit("CaptureSaveBitmap", captureTask);
        }

        @Override
        public void onDialogDismissed(String tag, int which) {

            // The task is detached first, so a result arriving after the dialog closes does not
            // trigger a second conversion.
            if (captureTask != null) {
                captureTask.listener = null;
                captureTask = null;
            }

            // For any dismissal other than code 2, the PDF at outputPath is handed on. Without an
            // activity listener or an output path, nothing further happens.
            if (which != 2) {
                FileHolder fileHolder = new FileHolder();
                if (activityListener != null && outputPath != null) {
                } else {
                    return;
                }
                boolean isSuccessful = false;
                Log2.logMethod(Log.DEBUG, fileHolder, "createCaptureImageDocument", null);
                try {
                    File refFile = new File(outputPath);
                    // Only continues when outputPath exists as a file or directory, so a missing
                    // PDF ends the flow silently with the screen left open.
                    if (refFile.isDirectory() || refFile.isFile()) {
                        fileHolder.file = refFile;
                        DocumentSession session = new DocumentSession(refFile);
                        ArrayList<DocumentSession> list = new ArrayList<DocumentSession>(1);
                        list.add(session);
                        isSuccessful = true;
                    }
                } catch (NullPointerException e) {
                    Log2.printTrace(e);
                }
                if (isSuccessful) {
                } else {
                    return;
                }
                // Counts which mode was chosen under a per-mode settings key. The storage is then
                // reinitialised and working directory 8 cleared before leaving the screen.
                SettingsStore settingsStore = SettingsStore.getInstance();
                switch (correctionMode) {
                    case ON:
                        settingsStore.putInt("CaptureBrightCorrectOn", 1);
                        break;
                    case OFF:
                        settingsStore.putInt("CaptureBrightCorrectOff", 1);
                        break;
                    default:
                        break;
                }
                settingsStore.initStorage();
                StorageDirs.clearDirectory(8, true);

                if (getActivity() instanceof ToolbarActivity) {

                    // Read here without a null check. reviseParams is set in onActivityCreated and
                    // cleared only in onDestroy.
                    PaperSize paperSize = reviseParams.detectMode;

                    ToolbarActivity toolbarActivity = (ToolbarActivity) getActivity();

                    String filePath = outputPath;
                    int numOfCopies = copies;

                    // Copies the current intent's parameters and retargets them at
                    // LocalFileConverterActivity. The print parameters get the PDF file URI, and
                    // the misc parameters skip the printer check and carry the layout code in
                    // layoutSize.
                    Intent intent = toolbarActivity.copyIntentParams(toolbarActivity.getIntent());
                    intent.setClass(toolbarActivity, LocalFileConverterActivity.class);

                    ParcelableItem printParams = toolbarActivity.getPrintParams(intent);
                    Uri uri = Uri.fromFile(new File(filePath));
                    printParams.uri = uri;
                    intent.putExtra("params.PRINT", printParams);

                    PrinterSettings miscParams = toolbarActivity.getMiscParams(intent);
                    miscParams.skipPrinterCheck = true;
                    miscParams.layoutSize = numOfCopies;
                    intent.putExtra("params.MISC", miscParams);

                    toolbarActivity.startActivity(intent);
                    // The current activity is finished right after the converter starts, so back
                    // navigation does not return to this screen.
                    getActivity().finish();
                }
            }
        }

        /**
         * Undoes a running save: it releases the busy flag, detaches and drops the task, cancels
         * work on the CaptureSaveBitmap queue, and closes any PDF document still open.
         */
        @Override
        public void onDialogCancelled(String tag) {
            inProgress = false;

            if (captureTask != null) {
                captureTask.listener = null;
                captureTask = null;
            }

            TaskExecutor.cancelOperations("CaptureSaveBitmap", false);

            if (pdfCreator != null) {
                pdfCreator.closeDocument(true);
                pdfCreator = null;
            }
        }
    }

}
