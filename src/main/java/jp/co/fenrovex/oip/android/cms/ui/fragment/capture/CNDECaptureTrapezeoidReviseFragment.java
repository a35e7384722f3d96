/*
 * Lets the user adjust the four corners of a captured photo before perspective correction, then
 * either corrects it or hands the whole image to the revise screen. Arguments come either as a
 * path pair from the camera screen or as a CaptureData returned by the revise screen. onCreateView
 * binds the views, selects the mode icons and registers the fragment as CorrectionService's
 * handler and callback. onActivityCreated decodes the image, sets the preview once the view has a
 * size and starts quad and line detection. onClick and the dialog listeners share the inProgress
 * flag, which blocks further clicks until each action finishes.
 */
package jp.co.fenrovex.oip.android.cms.ui.fragment.capture;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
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

import app.gst.correction.CorrectionService;
import app.printer.paper.PaperSize;
import app.gst.correction.quad.Line;
import app.gst.correction.quad.Quad;
import app.log.Log2;
import app.storage.DeviceInfo;
import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import app.context.AppContextHolder;
import drawable.loader.ViewDrawableUtil;
import app.navigation.FragmentNavigator;
import app.capture.preview.CaptureData;
import app.capture.preview.InfoButtonClickListener;
import app.capture.preview.PairParcelable;
import app.parcel.EmptyParcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.oip.android.cms.R;
import jp.co.fenrovex.oip.android.cms.capture.CNMLGSTFigureView;
import jp.co.fenrovex.oip.android.cms.ui.dialog.CNDEAlertDialog;
import jp.co.fenrovex.oip.android.cms.ui.dialog.CNDEListDialog;
import jp.co.fenrovex.oip.android.cms.ui.fragment.base.CNDEBaseFragment;

/**
 * Fragment that gives options to adjust the trapezoid of capture image.
 */
public class CNDECaptureTrapezeoidReviseFragment extends CNDEBaseFragment
        implements View.OnClickListener, CorrectionService.ServiceCallback, CorrectionService.ServiceHandler,
        CNMLGSTFigureView.Receiver {

    /**
     * Backward layout.
     */
    public LinearLayout backLayout = null;

    /**
     * Help icon image.
     */
    public ImageView helpImage = null;

    /**
     * Title Text.
     */
    public TextView titleText = null;

    /**
     * Preview Image.
     */
    public ImageView previewImage = null;

    /**
     * All Select Icon.
     */
    public ImageView allSelectButton = null;

    /**
     * Re-select Icon.
     */
    public ImageView reselectButton = null;

    /**
     * Aspect Text.
     */
    public TextView aspectText = null;

    /**
     * Apply Text.
     */
    public TextView applyText = null;

    /**
     * Progress Layout.
     */
    public LinearLayout progressLayout = null;

    /**
     * List of aspect labels.
     */
    public final ArrayList<Integer> aspectLabelIds = new ArrayList<>();

    /**
     * Enum used to indicate what kind of content is displayed in the figure view.
     */
    public enum FigureSelectMode {
        /**
         * The figure view shows the detected quad and lines, fed from quadPoints, and the
         * all-select icon is visible.
         */
        ALL_SELECT,
        /**
         * The figure view shows a rectangle covering the whole image, and the re-select icon is
         * visible.
         */
        RESELECT,
    }

    /**
     * Capture file path.
     */
    public String imagePath = null;

    /**
     * Original file path.
     */
    public String originalPath = null;

    /**
     * Figure select mode.
     */
    public FigureSelectMode selectMode = FigureSelectMode.ALL_SELECT;

    /**
     * FigureView handle.
     */
    public CNMLGSTFigureView figureView = null;

    /**
     * Aspect ratio
     */
    public PaperSize aspectRatio = PaperSize.AUTO;

    /**
     * Image width, in pixels.
     */
    public int imageWidth;
    /**
     * Image height, in pixels.
     */
    public int imageHeight;
    /**
     * Coordinates of perspective quad corners, in pixels.
     */
    public PointF[] quadPoints;
    /**
     * Line information for the top figure.
     */
    public List<Line> topLines;
    /**
     * Line information for the bottom figure.
     */
    public List<Line> bottomLines;
    /**
     * Line information for the left figure.
     */
    public List<Line> leftLines;
    /**
     * Line information for the right figure.
     */
    public List<Line> rightLines;
    /**
     * Handler to access main thread
     */
    public Handler handler = new Handler();

    /**
     * Runs after onCreateView in the Fragment lifecycle, so the view fields are already bound when
     * arguments are read and the preview is scheduled.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            // The camera key carries a pair whose first value is the working image path and whose
            // second is the original path.
            final PairParcelable pair =
                    args.getParcelable("CNDECaptureToCaptureTrapezeoidReviseBundle");
            if (pair != null) {
                imagePath = pair.first;
                originalPath = pair.second;
            } else {
                // Coming back from the revise screen restores the whole previous state, including
                // mode, aspect and detected lines, and relabels the aspect text that onCreateView
                // set from the default ratio.
                CaptureData data =
                        args.getParcelable("CNDECaptureReviseToCaptureTrapezeoidReviseBundle");
                if (data != null) {
                    aspectRatio = data.detectMode;
                    selectMode = data.cropMode;
                    imagePath = data.name;
                    imageWidth = data.sampleWidth;
                    imageHeight = data.sampleHeight;
                    topLines = data.topLines;
                    bottomLines = data.bottomLines;
                    leftLines = data.leftLines;
                    rightLines = data.rightLines;
                    originalPath = data.imagePath;
                    if (aspectText != null) {
                        aspectText.setText(AppContextHolder.context.getString(
                                getAspectLabelId(aspectToIndex(aspectRatio))));
                    }
                }
            }
        }

        // Decodes at full resolution and rotates by EXIF, so detection and the figure coordinates
        // work in the upright orientation the user sees.
        Bitmap bitmap = null;
        if (imagePath != null) {
            try {
                Bitmap tmp = CNMLUtil.decodeImage(imagePath, null, true, null);
                if (tmp != null) {
                    bitmap = rotateBitmapByExif(tmp, imagePath);
                }
            } catch (OutOfMemoryError e) {
                // Show picture is too large popup.
                Log2.printTrace(e);
                // Dismissing this dialog makes ErrorDialogListener navigate to the top screen.
                showErrorDialog("CAPTURE_MEMORY_ERROR_TAG", R.string.p2mb00209);
            }
        }
        if (previewImage != null && bitmap != null) {
            // The preview has zero size until layout, so decoding waits for a pre-draw pass with a
            // nonzero size; the listener removes itself only after a bitmap is set, so a failed
            // attempt is retried on the next frame, and returning true never cancels drawing.
            previewImage.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (previewImage != null && imagePath != null
                                    && previewImage.getWidth() > 0 && previewImage.getHeight() > 0) {
                                Bitmap bitmap = null;
                                try {
                                    // Decodes a subsampled bitmap sized to the preview's smaller
                                    // side, then fitBitmap rotates and scales it to the view.
                                    Bitmap tmp = decodeScaledBitmap(previewImage, imagePath);
                                    if (tmp != null) {
                                        // Rotate.
                                        int orientation = DeviceInfo.getExifOrientation(imagePath);
                                        bitmap = fitBitmap(tmp, orientation,
                                                previewImage.getWidth(), previewImage.getHeight());
                                    }
                                } catch (OutOfMemoryError e) {
                                    // Show picture is too large popup.
                                    Log2.printTrace(e);
                                    showErrorDialog("CAPTURE_MEMORY_ERROR_TAG", R.string.p2mb00209);
                                } catch (IllegalArgumentException e) {
                                    // Only logged; the listener stays registered and tries again
                                    // on the next pre-draw.
                                    Log2.printTrace(e);
                                }

                                if (bitmap != null) {
                                    previewImage.setImageBitmap(bitmap);
                                    previewImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                            }
                            return true;
                        }
                    });
            // Width and height come from the full rotated bitmap, not the preview, so corner
            // coordinates are in full-image pixels; this overwrites the sample size restored from
            // CaptureData.
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();

            // Forces all-select mode before detection starts; while quadPoints is still null, the
            // figure view is left unchanged here.
            setSelectMode(FigureSelectMode.ALL_SELECT);
            // Detect lines and quad.
            CorrectionService.detectQuadAndLines(bitmap);
        }
    }

    /**
     * Guards run in order: null view, a pending action, then an active corner drag. The back
     * layout is handled before inProgress is set because onBackKey returns early while it is set.
     */
    @Override
    public void onClick(final View v) {
        Log2.logMethod(Log.DEBUG, this, "onClick", null);

        if (v == null) {
            return;
        }

        if (inProgress) {
            // Avoid multi click.
            return;
        }

        // The code treats -1 as no corner being dragged; any other value means a drag is under
        // way.
        if (figureView != null && figureView.getMovingTracker() != -1) {
            // Don't click during corner point dragging.
            return;
        }

        if (v.getId() == R.id.capture_back_layout) {
            // Handle as the back key.
            onBackKey();
            return;
        }

        // Set before the switch; the mode branches clear it at once, the aspect branch clears it
        // when its dialog is dismissed, and the apply branch leaves it to the progress layout and
        // later callbacks.
        inProgress = true;

        switch (v.getId()) {
            // The visible icon shows the current mode, so tapping it switches to the other mode.
            case R.id.capture_all_select_icon:
                setSelectMode(FigureSelectMode.RESELECT);
                inProgress = false;
                break;
            case R.id.capture_reselect_icon:
                setSelectMode(FigureSelectMode.ALL_SELECT);
                inProgress = false;
                break;
            case R.id.capture_aspect_text:
                // The tag check stops a second dialog from opening; when one is already showing,
                // the flag is cleared so later clicks still work.
                if (getFragmentManager().findFragmentByTag("CAPTURE_ASPECT_SETTING_TAG") == null) {
                    AnalyticsTracker.sendEvent("SmartphoneCopySelectAspectRatio");

                    AspectRatioListener aspectRatioListener = new AspectRatioListener();

                    // Get aspect ratio label list.
                    String[] aspectRatioLabels = null;
                    // Labels follow aspectLabelIds order, so list positions match the indices from
                    // aspectToIndex: 0 auto, 1 A4, 2 letter.
                    if (aspectLabelIds != null) {
                        ArrayList<String> list = new ArrayList<String>();
                        Iterator<Integer> iter = aspectLabelIds.iterator();
                        while (iter.hasNext()) {
                            list.add(AppContextHolder.context.getString(iter.next()));
                        }
                        aspectRatioLabels = list.toArray(new String[list.size()]);
                    }

                    // Create aspect ratio dialog.
                    int defaultSelected = CNDECaptureTrapezeoidReviseFragment.aspectToIndex(aspectRatio);
                    CNDEListDialog dialog = new CNDEListDialog();
                    Bundle dialogArgs = new Bundle();
                    dialogArgs.putParcelable("Listener", aspectRatioListener);
                    dialogArgs.putInt("TitleID", R.string.p2mb00201);
                    dialogArgs.putInt("NegativeButtonTitleID", R.string.ids_lbl_cancel);
                    if (aspectRatioLabels != null) {
                        dialogArgs.putStringArray("ListStrings", aspectRatioLabels);
                    }
                    // Index 0 is left out, so for auto the dialog falls back to its own default
                    // selection.
                    if (defaultSelected != 0) {
                        dialogArgs.putInt("DefaultSelectNum", defaultSelected);
                    }
                    dialogArgs.putInt("ListStyle", 1);
                    dialog.setArguments(dialogArgs);
                    dialog.show(getFragmentManager(), "CAPTURE_ASPECT_SETTING_TAG");
                } else {
                    inProgress = false;
                }
                break;
            case R.id.capture_apply_text:
                // Showing the progress layout also sets inProgress to true through
                // setLayoutVisibility.
                setLayoutVisibility(View.VISIBLE);

                // The full image is decoded and rotated again at apply time; no full-resolution
                // bitmap is kept in a field between calls.
                Bitmap bitmap = null;
                try {
                    if (imagePath != null) {
                        Bitmap tmp = CNMLUtil.decodeImage(imagePath, null, true, null);
                        if (tmp != null) {
                            bitmap = rotateBitmapByExif(tmp, imagePath);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // Show picture is too large popup.
                    Log2.printTrace(e);
                    showErrorDialog("CAPTURE_MEMORY_ERROR_TAG", R.string.p2mb00209);
                }

                if (bitmap != null && figureView != null) {
                    Quad quad = figureView.getFigure();
                    if (quad != null) {
                        // In re-select mode, check whether every corner lies on or outside the image border.
                        if (selectMode == FigureSelectMode.RESELECT) {
                            // A corner counts as inside when either coordinate lies strictly
                            // within the image. For a 1000x750 image, corner (0,0) passes, but
                            // (500,0) has x strictly inside and fails, so correction runs instead.
                            boolean allSelected = true;
                            for (int i = 0; i < 4; i++) {
                                PointF point = quad.getCorner(i);
                                if ((point.x > 0 && point.x < imageWidth)
                                        || (point.y > 0 && point.y < imageHeight)) {
                                    allSelected = false;
                                    break;
                                }
                            }

                            // When the whole image is selected, no correction runs here; the
                            // current state, including detected lines, goes to the revise screen
                            // so that returning can restore it.
                            if (allSelected) {

                                // Records the chosen aspect before the hand-off.
                                saveCaptureSize();

                                CaptureData data =
                                        new CaptureData(imagePath, bitmap, aspectRatio, selectMode, imageWidth,
                                                imageHeight, quadPoints, topLines, bottomLines, leftLines, rightLines,
                                                toPointArray(figureView.getFigure()), originalPath);

                                if (activityListener != null) {
                                    activityListener
                                            .onResult(FragmentNavigator.Screen.SET_CAPTURE_REVISE_SETTING,
                                                    "CNDECaptureReviseToCaptureTrapezeoidReviseBundle",
                                                    data);
                                }
                                // Returns without hiding the progress layout, because the screen
                                // is being left.
                                return;
                            }
                        }

                        // Correct perspective.
                        CorrectionService.correctPerspective(bitmap, quad, aspectRatio);
                    }
                } else {
                    // Decoding failed or no figure view exists, so the progress layout is hidden,
                    // which also clears inProgress.
                    setLayoutVisibility(View.GONE);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Binds views and listeners, sets labels and applies the stored selectMode to the icons. The
     * aspect label list must be filled before getAspectLabelId is used for the aspect text.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cmslp_rp_capture_trapezoidrevise_lip, container, false);
        if (view == null) {
            setLayoutVisibility(View.VISIBLE);
            return view;
        }

        // Initialize the correction service and register this fragment for its callbacks.
        CorrectionService.ensureInitialized();
        // These are static fields, so detection and correction results go to the fragment that
        // registered most recently.
        CorrectionService.serviceHandler = this;
        CorrectionService.serviceCallback = this;

        figureView = view.findViewById(R.id.capture_figureview);

        backLayout = view.findViewById(R.id.capture_back_layout);
        helpImage = view.findViewById(R.id.capture_help_image);
        titleText = view.findViewById(R.id.capture_title_text);
        previewImage = view.findViewById(R.id.capture_preview_image);
        allSelectButton = view.findViewById(R.id.capture_all_select_icon);
        reselectButton = view.findViewById(R.id.capture_reselect_icon);
        aspectText = view.findViewById(R.id.capture_aspect_text);
        applyText = view.findViewById(R.id.capture_apply_text);
        progressLayout = view.findViewById(R.id.progress_layout);

        ViewDrawableUtil.setDrawableResource(helpImage, R.drawable.cmss_cm_help_hover_img);
        ViewDrawableUtil.setDrawableResource(allSelectButton, R.drawable.cmse_cm_corner_img);
        ViewDrawableUtil.setDrawableResource(reselectButton, R.drawable.cmse_cm_corner2_img);

        // Update the icon visibility appropriately.
        setSelectMode(selectMode);

        // The order here defines the dialog list positions and must match aspectToIndex and the
        // switch in AspectRatioListener.
        if (aspectLabelIds != null) {
            aspectLabelIds.clear();
            aspectLabelIds.add(R.string.ids_lbl_auto);
            aspectLabelIds.add(R.string.ids_lbl_a4);
            aspectLabelIds.add(R.string.ids_lbl_alphabet);
        }

        if (titleText != null) {
            titleText.setText(AppContextHolder.context.getString(R.string.p2ma00076));
        }

        if (aspectText != null) {
            aspectText.setText(AppContextHolder.context.getString(getAspectLabelId(aspectToIndex(aspectRatio))));
        }

        if (applyText != null) {
            applyText.setText(AppContextHolder.context.getString(R.string.ids_lbl_apply));
        }

        if (backLayout != null) {
            backLayout.setOnClickListener(this);
        }
        if (allSelectButton != null) {
            allSelectButton.setOnClickListener(this);
        }
        if (reselectButton != null) {
            reselectButton.setOnClickListener(this);
        }
        if (aspectText != null) {
            aspectText.setOnClickListener(this);
        }
        if (applyText != null) {
            applyText.setOnClickListener(this);
        }

        if (figureView != null) {
            figureView.setReceiver(this);
        }

        AnalyticsTracker.sendEvent("SmartphoneCopyPerspectiveCorrection");

        // Info button
        View infoButton = view.findViewById(R.id.capture_info_button);
        infoButton.setOnClickListener(new InfoButtonClickListener(this));
        // Shows the progress layout, and so sets inProgress, until a later step hides it.
        setLayoutVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Clears bitmaps and drawables held by the views. Nulling the fields afterwards makes the null
     * checks in setSelectMode, setLayoutVisibility and the pre-draw listener skip their work if
     * they run late.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (previewImage != null) {
            previewImage.setImageBitmap(null);
        }
        if (allSelectButton != null) {
            ViewDrawableUtil.clearDrawables(allSelectButton);
        }
        if (helpImage != null) {
            ViewDrawableUtil.clearDrawables(helpImage);
        }
        if (reselectButton != null) {
            ViewDrawableUtil.clearDrawables(reselectButton);
        }

        if (progressLayout != null) {
            ViewDrawableUtil.clearDrawables(progressLayout);
        }

        previewImage = null;
        allSelectButton = null;
        helpImage = null;
        reselectButton = null;
        progressLayout = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Consumes the key in every case; while an action is in progress it does nothing else.
     */
    @Override
    public boolean onBackKey() {
        if (inProgress) {
            return true;
        }

        // Default result built from the current fields, which matters when the fragment was opened
        // from the revise screen.
        PairParcelable pair = new PairParcelable(imagePath, originalPath);

        final Bundle args = getArguments();
        // When the arguments hold a pair under the camera key, it is passed back instead of the
        // one built from the fields.
        if (args != null && args.getParcelable("CNDECaptureToCaptureTrapezeoidReviseBundle") != null) {
            // When the arguments hold a camera pair, it is returned as received.
            pair = args.getParcelable("CNDECaptureToCaptureTrapezeoidReviseBundle");
        }

        // Return to camera.
        if (activityListener != null) {
            // Returns to the camera screen under the same key that the camera uses to open this
            // fragment.
            activityListener.onResult(FragmentNavigator.Screen.CAMERA_APP,
                    "CNDECaptureToCaptureTrapezeoidReviseBundle", pair);
        }

        return true;
    }

    /**
     * <P>Implementation of listener dealing with the aspect ratio.</P>
     */
    public class AspectRatioListener extends EmptyParcelable implements CNDEListDialog.ListListener {

        @Override
        public void onDialogShown(String dialogTag, AlertDialog dialog) {
        }

        /**
         * A result of 2 is treated as no selection; any other result maps selectedId through the
         * label list, so position 1 gives the A4 label and sets AB.
         */
        @Override
        public void onDialogDismissed(String dialogTag, int result, int selectedId) {
            if (result != 2) {
                switch (getAspectLabelId(selectedId)) {
                    case R.string.ids_lbl_a4:
                        aspectRatio = PaperSize.AB;
                        break;
                    case R.string.ids_lbl_auto:
                        aspectRatio = PaperSize.AUTO;
                        break;
                    case R.string.ids_lbl_alphabet:
                        aspectRatio = PaperSize.LETTER;
                        break;
                    default:
                        break;
                }

                if (aspectText != null) {
                    aspectText.setText(AppContextHolder.context.getString(getAspectLabelId(selectedId)));
                }
            }
            // Cleared for every result, releasing the lock set in onClick.
            inProgress = false;
        }
    };

    /**
     * Listener of the error dialogs.
     */
    public class ErrorDialogListener extends EmptyParcelable implements CNDEAlertDialog.AlertListener {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
        }

        /**
         * Both known error tags lead to the top screen, since the image cannot be used; a null or
         * unknown tag only clears the lock.
         */
        @Override
        public void onDialogDismissed(String tag, int result) {
            if (tag == null) {
                inProgress = false;
                return;
            }

            if (tag.equals("CAPTURE_MEMORY_ERROR_TAG")) {
                if (activityListener != null) {
                    activityListener.onStateChanged(FragmentNavigator.Screen.TOP001_TOP);
                }
            } else if (tag.equals("CAPTURE_DETECT_QUAD_AND_LINES_ERROR_TAG")) {
                if (activityListener != null) {
                    activityListener.onStateChanged(FragmentNavigator.Screen.TOP001_TOP);
                }
            }
            inProgress = false;
        }
    }

    /**
     * Enables or disables the mode icons and the aspect and apply texts.
     *
     * @param fragment The fragment holding the views
     * @param enabled true to enable, false to disable
     */
    public static void setButtonsEnabled(CNDECaptureTrapezeoidReviseFragment fragment, boolean enabled) {
        // Changes nothing unless all four views are bound, so the controls are never left partly
        // enabled.
        if (fragment.allSelectButton != null && fragment.reselectButton != null
                && fragment.aspectText != null && fragment.applyText != null) {
            fragment.allSelectButton.setEnabled(enabled);
            fragment.reselectButton.setEnabled(enabled);
            fragment.aspectText.setEnabled(enabled);
            fragment.applyText.setEnabled(enabled);
        }
    }

    /**
     * Returns the resource ID of the label for the paper size enum
     *
     * @param index The index of the label
     * @return The label for the corresponding PaperSize
     */
    public final int getAspectLabelId(final int index) {
        // Maps a list position to a label ID, so index 2 gives the letter label. It falls back to
        // the auto label when the list is null or the index exceeds the list size.
        if (aspectLabelIds != null) {
            if (aspectLabelIds.size() >= index) {
                return aspectLabelIds.get(index);
            }
        }

        return R.string.ids_lbl_auto;
    }

    /**
     * Returns the array index of the resource of the specified aspect.
     *
     * @param paperSize Paper size type.
     * @return Array index of the resource of the specified aspect.
     */
    public static int aspectToIndex(final PaperSize paperSize) {
        // Any PaperSize other than AB and LETTER maps to 0, the same as AUTO.
        int index = 0;
        if (paperSize == PaperSize.AUTO) {
            index = 0;
        } else if (paperSize == PaperSize.AB) {
            index = 1;
        } else if (paperSize == PaperSize.LETTER) {
            index = 2;
        }
        return index;
    }

    /**
     * Save capture size.
     */
    public final void saveCaptureSize() {
        // Writes 1 under the key for the current ratio only; keys for other ratios are left
        // unchanged. initStorage is called after the write.
        SettingsStore settingsStore = SettingsStore.getInstance();

        switch (aspectRatio) {
            case LETTER:
                settingsStore.putInt("CaptureSizeLTR", 1);
                break;
            case AB:
                settingsStore.putInt("CaptureSizeA4", 1);
                break;
            case AUTO:
                settingsStore.putInt("CaptureSizeAuto", 1);
                break;
            default:
                break;
        }

        settingsStore.initStorage();
    }

    /**
     * Update selection mode and figure icons.
     *
     * @param figureSelectMode FigureSelectMode enum, may be null.
     */
    public final void setSelectMode(@Nullable final FigureSelectMode figureSelectMode) {
        // The mode is stored before the null check, so a mode set before the views are bound is
        // kept and applied when onCreateView calls this again.
        selectMode = figureSelectMode;
        if (allSelectButton == null || reselectButton == null || applyText == null) {
            return;
        }

        // Enable the apply button.
        applyText.setEnabled(true);
        // Update the modeIcon
        if (selectMode == FigureSelectMode.ALL_SELECT) {
            // In all-Select mode
            allSelectButton.setVisibility(View.VISIBLE);
            reselectButton.setVisibility(View.INVISIBLE);
            // All-select pushes figure data only once quadPoints exists; before that, the figure
            // view keeps what it had.
            if (figureView != null && quadPoints != null) {
                figureView.setFigureData(imageWidth, imageHeight,
                        new Quad(quadPoints), topLines, bottomLines, leftLines, rightLines);
                figureView.invalidate();
            }
        } else if (selectMode == FigureSelectMode.RESELECT) {
            // In Re-Select mode
            allSelectButton.setVisibility(View.INVISIBLE);
            reselectButton.setVisibility(View.VISIBLE);
            // Corners run clockwise from top-left; for 1000x750 they are (0,0), (1000,0),
            // (1000,750), (0,750). These lie on the image corners, so applying without moving them
            // passes the check in onClick.
            PointF[] reselcetQuadPoints = new PointF[4];
            reselcetQuadPoints[0] = new PointF();
            reselcetQuadPoints[0].x = 0;
            reselcetQuadPoints[0].y = 0;
            reselcetQuadPoints[1] = new PointF();
            reselcetQuadPoints[1].x = imageWidth;
            reselcetQuadPoints[1].y = 0;
            reselcetQuadPoints[2] = new PointF();
            reselcetQuadPoints[2].x = imageWidth;
            reselcetQuadPoints[2].y = imageHeight;
            reselcetQuadPoints[3] = new PointF();
            reselcetQuadPoints[3].x = 0;
            reselcetQuadPoints[3].y = imageHeight;
            if (figureView != null) {
                figureView.setFigureData(imageWidth, imageHeight,
                        new Quad(reselcetQuadPoints), topLines, bottomLines, leftLines, rightLines);
                figureView.invalidate();
            }
        }
    }

    /**
     * Update the visibility of the progress bar.
     *
     * @param visibility View.VISIBLE for visible, View.GONE for invisible.
     */
    public final void setLayoutVisibility(final int visibility) {
        // inProgress follows visibility only while progressLayout is bound; after onDestroy
        // neither changes.
        if (progressLayout != null) {
            if (visibility == View.VISIBLE) {
                inProgress = true;
            } else {
                inProgress = false;
            }
            progressLayout.setVisibility(visibility);
        }
    }

    /**
     * Shows an error dialog unless a dialog with the same tag is already shown.
     *
     * @param tag Tag of the error message
     * @param msgId Message ID of the error message
     */
    public final void showErrorDialog(final String tag, final int msgId) {
        // If a dialog with this tag is already showing, no second one opens and the lock is
        // released instead.
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            CNDEAlertDialog.newInstance(new ErrorDialogListener(), msgId,
                    R.string.ids_lbl_ok, 0, true)
                        .show(getFragmentManager(), tag);
        } else {
            inProgress = false;
        }
    }

    /**
     * Rotates the bitmap according to the EXIF orientation of the file.
     *
     * @param bitmap : Bitmap
     * @param path : Path
     * @return Bitmap Bitmap, or null if the path is null or the file does not exist.
     */
    @Nullable
    public static Bitmap rotateBitmapByExif(@Nullable final Bitmap bitmap, @Nullable final String path) {
        // Returns null for a null path or a missing file; otherwise the EXIF orientation of the
        // file gives the rotation in degrees.
        if (path == null) {
            return null;
        }

        // Check file exists.
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int orientation = DeviceInfo.getExifOrientation(path);
        int degrees = DeviceInfo.getRotationDegrees(orientation);

        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(degrees);
        // Rotates over the full bitmap extent; width and height swap in the result for 90 and 270
        // degrees.
        return CNMLUtil.createAffineBitmap(bitmap, 0, 0, width, height,
                rotationMatrix, true, true);
    }

    /**
     * Decode bitmap file by ImageView size.
     *
     * @param imageView ImageView
     * @param path File Path
     * @return Bitmap
     */
    public static Bitmap decodeScaledBitmap(final ImageView imageView, final String path) {
        // Returns null for a null path, a null view, a missing file or unreadable bounds. The
        // target is the view's smaller side, capped by the image's longer side: a 1080x1400 view
        // gives 1080, so a 4000x3000 image targets 1080 and an 800x600 image targets 800.
        if (path == null) {
            return null;
        }

        Bitmap bitmap = null;
        File imageFile = new File(path);
        if (imageView != null && imageFile.exists()) {
            // Check size.
            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();
            int decodeSize = Math.min(viewWidth, viewHeight);

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A bounds-only pass reads the image size without allocating pixels, so the sample
            // size can be chosen before the real decode.
            opt.inJustDecodeBounds = true;
            CNMLUtil.decodeImage(path, opt, false, null);
            int width = opt.outWidth;
            int height = opt.outHeight;
            if (width > 0 && height > 0) {
                int displaySize = decodeSize;
                if (width >= height) {
                    if (width <= decodeSize) {
                        displaySize = width;
                    }
                } else if (height <= decodeSize) {
                    displaySize = height;
                }

                opt.inJustDecodeBounds = false;
                opt.inSampleSize = CNMLUtil.calcInSampleSize(width, height, displaySize, displaySize);

                bitmap = CNMLUtil.decodeImage(path, opt, true, null);
            }
        }
        return bitmap;
    }

    /**
     * Rotates the bitmap by the orientation and scales it to fit the given size.
     *
     * @param bitmap Bitmap
     * @param orientation orientation
     * @param w target width
     * @param h target height
     * @return Bitmap Bitmap
     */
    public static Bitmap fitBitmap(final Bitmap bitmap, final int orientation, final int w, final int h) {
        // Returns the input unchanged when it has no area.
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return bitmap;
        }

        int tempWidth = bitmap.getWidth();
        int tempHeight = bitmap.getHeight();

        // Get rotation matrix.
        Matrix rotationMatrix = DeviceInfo.getRotationMatrix(orientation);

        // Scales when the size differs from the target or the EXIF orientation is 2 to 8, any
        // value other than normal. The scale uses the unrotated size, so 2000x1500 into 1000x1000
        // gives min(0.5, 0.667) = 0.5.
        if ((w > 0 && bitmap.getWidth() != w)
                || (h > 0 && bitmap.getHeight() != h)
                || (orientation >= 2 && orientation <= 8)) {

            float scaleWidth = (float) w / bitmap.getWidth();
            float scaleHeight = (float) h / bitmap.getHeight();

            float scale = Math.min(scaleWidth, scaleHeight);
            rotationMatrix.postScale(scale, scale);
        }

        // An identity matrix means neither rotation nor scaling is needed, so the same bitmap
        // instance is returned.
        if (!rotationMatrix.isIdentity()) {
            return CNMLUtil.createAffineBitmap(bitmap, 0, 0, tempWidth, tempHeight,
                    rotationMatrix, true, true);
        }
        return bitmap;
    }

    /**
     * Convert the quad (may be null) into an array of 4 PointF corners.
     *
     * @param quad The quad to analyze
     * @return An array of 4 PointF corners.
     */
    @NonNull
    public static PointF[] toPointArray(@Nullable final Quad quad) {
        // A null quad yields four null entries, not null.
        PointF[] pointArray = new PointF[4];
        if (quad != null) {
            for (int i = 0; i < 4; i++) {
                pointArray[i] = quad.getCorner(i);
            }
        }
        return pointArray;
    }

    /**
     * Returns a (possibly empty) deep copy of a figure list.
     * @param figureList  the figure list to copy (can be null)
     * @return  a list containing deep copies of all items in figureList
     */
    public static List<Line> copyFigureList(final List<Line> figureList) {
        // Null entries are dropped, and each remaining Line is copied through its copy
        // constructor, so edits to the copy do not touch the source list.
        ArrayList<Line> copy = new ArrayList<>();
        if (figureList != null) {
            for (int i = 0; i < figureList.size(); i++) {
                Line figure = figureList.get(i);
                if (figure != null) {
                    copy.add(new Line(figure));
                }
            }
        }
        return copy;
    }
}
