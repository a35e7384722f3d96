package jp.co.fenrovex.android.genie;

import java.util.ArrayList;
import java.util.List;

/**
 * The data class specified PrintSize when the information of the printing/area of a ink discharge etc.
 */
public class PrintSize {
    /** Minimum valid value of MediaShortEdge.   */
    public static final int MEDIA_SHORT_EDGE_MIN = 1;
    /** Maximum valid value of MediaShortEdge.   */
    public static final int MEDIA_SHORT_EDGE_MAX = Integer.MAX_VALUE;

    /** Maximum valid value of MediaLongEdge.   */
    public static final int MEDIA_LONG_EDGE_MAX = Integer.MAX_VALUE;

    /** Minimum valid value of RollPaperWidthPixel.  */
    public static final int ROLL_PAPER_WIDTH_PIXEL_MIN = 1;
    /** Maximum valid value of RollPaperWidthPixel.  */
    public static final int ROLL_PAPER_WIDTH_PIXEL_MAX = Integer.MAX_VALUE;

    /** List of valid value of Dpi of PrintSize.   */
    public static final List<Integer> validListDpiOfPrintSize_ = new ArrayList<Integer>(7) {
        {
            // Only these exact values pass the contains() checks in loadDpiOfPrintSize and the
            // roll-paper constructor. RenderSettings keeps an identical list, so change both
            // together.
            add(72);
            add(80);
            add(96);
            add(150);
            add(300);
            add(600);
            add(1200);
        }
    };

    /** The dpi information of the print size. */
    public int dpiOfPrintSize_;
    /** The minor side information of the media. */
    public int mediaShortEdge_;
    /** The major side information of the media. */
    public int mediaLongEdge_;
    /** The print orientation information. */
    public GenieDefine.OutputOrientation orientation_;
    /** The printing necessity information of the auto-rotate function. */
    public boolean autoRotate_;
    /** The roll paper width information of the pixel. */
    public int rollPaperWidthPixel_;
    /** The Aspect Preservation Printing. */
    public boolean paperFitting_;
    /** The Paper Saving. */
    public boolean paperSaving_;
    /** The N-Up layout informatiom. */
    public NupLayout nupLayout_;
    /** The enlargement printing information through the partly area. */
    public TrimmingBox trimmingBox_;

    /**
     * It is a public constructor that creates an instance of PrintSize.
     */
    public PrintSize() {
        // Zero edges mean no media size was given; the six-argument constructor skips all edge,
        // box and orientation checks when both edges are 0.
        mediaShortEdge_ = 0;
        mediaLongEdge_ = 0;
        orientation_ = GenieDefine.OutputOrientation.ORIENTATION_PORTRAIT;
        autoRotate_ = false;
        rollPaperWidthPixel_ = 0;
        dpiOfPrintSize_ = 0;
        paperFitting_ = false;
        paperSaving_ = false;
        nupLayout_ = null;
        trimmingBox_ = null;
    }


    /**
     * It is a public constructor that creates an instance of PrintSize.
     * Specify "dpiOfPrintSize" in this constructor ("rollPaperWidthPixel" is set to 0).
     * same as PrintSize(0, 0, new TrimmingBox(0, 0, 0, 0), GenieDefine.OutputOrientation.ORIENTATION_SAME_AS_INPUT, false, null).
     * @param dpiOfPrintSize dpi.
     */
    public PrintSize(int dpiOfPrintSize) {
        // Passing 0 for both edges skips the media checks, so only the dpi check below can reject.
        // That path also sets paperFitting_ to true and orientation to ORIENTATION_SAME_AS_INPUT.
        this(0, 0, new TrimmingBox(0, 0, 0, 0), GenieDefine.OutputOrientation.ORIENTATION_SAME_AS_INPUT, false, null);

        loadDpiOfPrintSize(dpiOfPrintSize);
    }

    /**
     * It is a public constructor that creates an instance of PrintSize.
     * same as PrintSize(mediaShortEdge, mediaLongEdge, new TrimmingBox(0, 0, 0, 0), orientation, autoRotate, null).
     * @param mediaShortEdge the minor side information of the media. This value should be 1 or more.
     * @param mediaLongEdge the major side information of the media. This value should be more than mediaShortEdge.
     * @param orientation print orientation information.
     * @param autoRotate printing necessity information of auto-rotate function.
     * @exception IllegalArgumentException Invalid mediashortedge or medialongedge or orientation.
     */
    public PrintSize(int mediaShortEdge, int mediaLongEdge, GenieDefine.OutputOrientation orientation, boolean autoRotate) {
       this(mediaShortEdge, mediaLongEdge, new TrimmingBox(0, 0, 0, 0), orientation, autoRotate, null);
    }

    /**
     * It is a public constructor that creates an instance of PrintSize.
     * same as PrintSize(mediaShortEdge, mediaLongEdge, new TrimmingBox(0, 0, 0, 0), orientation, autoRotate, nupLayout).
     * @param mediaShortEdge the minor side information of the media. This value should be 1 or more.
     * @param mediaLongEdge the major side information of the media. This value should be more than mediaShortEdge.
     * @param orientation print orientation information.
     * @param autoRotate printing necessity information of auto-rotate function.
     * @param layout the N-Up layout informatiom.
     * @exception IllegalArgumentException Invalid mediashortedge or medialongedge or orientation.
     */
    public PrintSize(int mediaShortEdge, int mediaLongEdge, GenieDefine.OutputOrientation orientation, boolean autoRotate, NupLayout layout) {
       this(mediaShortEdge, mediaLongEdge, new TrimmingBox(0, 0, 0, 0), orientation, autoRotate, layout);
    }

    /**
     * It is a public constructor that creates an instance of PrintSize.
     * same as PrintSize(mediaShortEdge, mediaLongEdge, trimmingBox, orientation, autoRotate, null).
     * @param mediaShortEdge the minor side information of the media. This value should be 1 or more.
     * @param mediaLongEdge the major side information of the media. This value should be more than mediaShortEdge.
     * @param trimmingBox the enlargement printing information through the partly area. The Drawing Area should surround mediashortedge and medialongedge.
     * @param orientation print orientation information.
     * @param autoRotate printing necessity information of auto-rotate function.
     * @exception IllegalArgumentException Invalid mediashortedge or medialongedge or drawingarea or orientation.
     */
    public PrintSize(int mediaShortEdge, int mediaLongEdge, TrimmingBox trimmingBox, GenieDefine.OutputOrientation orientation, boolean autoRotate) {
       this(mediaShortEdge, mediaLongEdge, trimmingBox, orientation, autoRotate, null);
    }


    /**
     * It is a public constructor that creates an instance of PrintSize.
     * @param mediaShortEdge the minor side information of the media. This value should be 1 or more.
     * @param mediaLongEdge the major side information of the media. This value should be more than mediaShortEdge.
     * @param trimmingBox the enlargement printing information through the partly area. The Drawing Area should surround mediashortedge and medialongedge.
     * @param orientation print orientation information.
     * @param autoRotate printing necessity information of auto-rotate function.
     * @param layout the N-Up layout informatiom.
     *               It may be omitted, null may be specified that N-up is not in use.
     * @exception IllegalArgumentException Invalid mediashortedge or medialongedge or drawingarea or orientation.
     */
    public PrintSize(int mediaShortEdge, int mediaLongEdge, TrimmingBox trimmingBox, GenieDefine.OutputOrientation orientation, boolean autoRotate, NupLayout layout) {

        // Sets defaults first. Fields not assigned below keep them: dpi 0, roll width 0,
        // paperSaving false.
        this();

        // Checks run only when at least one edge is nonzero. With 0/0, a null trimming box and a
        // null orientation are stored unchecked.
        if ((mediaShortEdge != 0) || (mediaLongEdge != 0)) {
            // The box is checked before the edge ranges, so a null or oversized box is reported
            // ahead of a bad edge.
            CheckTrimmingBoxInvalid(mediaShortEdge, mediaLongEdge, trimmingBox);
            if ((mediaShortEdge < MEDIA_SHORT_EDGE_MIN) || (mediaShortEdge > MEDIA_SHORT_EDGE_MAX)) {
                throw new IllegalArgumentException("Invalid media short edge");
            }
            // Equal edges pass, since only short > long is rejected; 100 x 100 is accepted, 200 x
            // 100 is not.
            if ((mediaShortEdge > mediaLongEdge) || (mediaLongEdge > MEDIA_LONG_EDGE_MAX)) {
                throw new IllegalArgumentException("Invalid media long edge");
            }
            if (orientation == null) {
                throw new IllegalArgumentException("Invalid orientation");
            }
        }

        mediaShortEdge_ = mediaShortEdge;
        mediaLongEdge_ = mediaLongEdge;
        orientation_ = orientation;
        autoRotate_ = autoRotate;
        nupLayout_ = layout;
        // Forced on for every media-size construction, unlike the roll-paper constructor, which
        // takes the caller's value.
        paperFitting_ = true;
        trimmingBox_ = trimmingBox;

        // The N-up check sees the orientation as passed and is skipped entirely when no layout is
        // given.
        if (layout != null) {
            layout.CheckNupConflict(orientation);
        }
    }

    /**
     * It is a public constructor that creates an instance of PrintSize.
     * Specify "rollPaperWidthPixel" in this constructor ("mediaShortEdge", "mediaLongEdge", "orientation", and "autoRotate" are fixed to 0, ORIENTATION_PORTRAIT, and true respectively).
     * @param rollPaperWidthPixel the roll paper width about the pixel.
     * @param dpiOfPrintSize dpi.
     * @param paperFitting The aspect preservation print setting.
     * @param paperSaving The paper saving setting.
     */
    public PrintSize(int rollPaperWidthPixel, int dpiOfPrintSize, boolean paperFitting, boolean paperSaving) {

        // Roll-paper path: edges stay 0, orientation stays portrait, and N-up and trimming box
        // stay null from the defaults.
        this();

        // Width must be at least 1. The upper bound is Integer.MAX_VALUE, so any positive int is
        // accepted.
        if ((rollPaperWidthPixel < ROLL_PAPER_WIDTH_PIXEL_MIN) || (rollPaperWidthPixel > ROLL_PAPER_WIDTH_PIXEL_MAX)) {
            throw new IllegalArgumentException("Invalid roll paper width pixel");
        }
        if (!validListDpiOfPrintSize_.contains(dpiOfPrintSize)) {
            throw new IllegalArgumentException("Invalid dpi of print size");
        }

        // Always on here, whatever the caller wants.
        autoRotate_ = true;
        rollPaperWidthPixel_ = rollPaperWidthPixel;
        dpiOfPrintSize_ = dpiOfPrintSize;
        paperFitting_ = paperFitting;
        paperSaving_ = paperSaving;
    }

    /**
     * It is a public constructor that creates an instance of PrintSize.
     * Specify "dpiOfPrintSize" in this constructor ("rollPaperWidthPixel" is set to 0).
     * same as PrintSize(0, 0, trimmingBox, GenieDefine.OutputOrientation.ORIENTATION_SAME_AS_INPUT, false, null).
     * @param dpiOfPrintSize dpi.
     * @param trimmingBox the enlargement printing information through the partly area. The Drawing Area should surround mediashortedge and medialongedge.
     */
    public PrintSize(int dpiOfPrintSize, TrimmingBox trimmingBox) {
        // Edges are 0, so the box is stored without the drawing-area check and may be null. Only
        // the dpi is validated.
        this(0, 0, trimmingBox, GenieDefine.OutputOrientation.ORIENTATION_SAME_AS_INPUT, false, null);

        loadDpiOfPrintSize(dpiOfPrintSize);
    }

    /**
     * Check whether invalid TrimmingBox.
     * @param mediaShortEdge the minor side information of the media.
     * @param mediaLongEdge the major side information of the media.
     * @param trimmingBox the enlargement printing information through the partly area.
     * @exception IllegalArgumentException Invalid TrimmingBox.
     */
    private void CheckTrimmingBoxInvalid(int mediaShortEdge, int mediaLongEdge, TrimmingBox trimmingBox) {
        // The box is required whenever this runs, which happens only when a media edge is nonzero.
        if (trimmingBox != null) {
            // Margins are summed per axis: top+bottom against height and left+right against width.
            int portraitDrawingAreaHeight = trimmingBox.getOffsetTop() + trimmingBox.getOffsetBottom();
            int portraitDrawingAreaWidth = trimmingBox.getOffsetLeft() + trimmingBox.getOffsetRight();

            // The larger sum is matched to the long edge. With box (10,10,5,5), height 20 and
            // width 10 are compared with long and short. On 100 x 200 media, 20 < 200 and 10 < 100
            // pass.
            if (portraitDrawingAreaHeight >= portraitDrawingAreaWidth) {
                // Each sum must be strictly smaller than its edge; a sum equal to the edge is
                // rejected.
                if ((portraitDrawingAreaHeight >= mediaLongEdge) || (portraitDrawingAreaWidth >= mediaShortEdge)) {
                    throw new IllegalArgumentException("Invalid Drawing Area");
                }
            } else {
                if ((portraitDrawingAreaHeight >= mediaShortEdge) || (portraitDrawingAreaWidth >= mediaLongEdge)) {
                    throw new IllegalArgumentException("Invalid Drawing Area");
                }
            }
        } else {
            throw new IllegalArgumentException("TrimmingBox is null");
        }
    }

    /**
     * The method specified "dpiOfPrintSize" of the print size.
     * @param dpiOfPrintSize dpi.
     * @exception IllegalArgumentException Invalid dpi of print size.
     */
    private void loadDpiOfPrintSize(int dpiOfPrintSize) {
        // dpiOfPrintSize_ is written only after the check, so a rejected value leaves it
        // unchanged.
        if (!validListDpiOfPrintSize_.contains(dpiOfPrintSize)) {
            throw new IllegalArgumentException("Invalid dpi of print size");
        }

        dpiOfPrintSize_ = dpiOfPrintSize;
    }

    /**
     * Get dpiOfPrintSize.
     * @return dpiOfPrintSize_ dpi.
     */
    public int getDpiOfPrintSize() {
        return dpiOfPrintSize_;
    }

    /**
     * Get MediaLongEdge (major side information).
     * @return mediaLongEdge - the major side information of media.
     */
    public int getMediaLongEdge() {
        return mediaLongEdge_;
    }

    /**
     * Get MediaShortEdge (minor side information).
     * @return mediaShortEdge - the minor side information of media.
     */
    public int getMediaShortEdge() {
        return mediaShortEdge_;
    }

    /**
     * Get the N-Up layout informatiom.
     * @return nupLayout - the N-Up layout informatiom.
     */
    public NupLayout getNupLayout() {
        return nupLayout_;
    }

    /**
     * Get print orientation information.
     * @return  print orientation information.
     */
    public GenieDefine.OutputOrientation getOrientation() {
        return orientation_;
    }

    /**
     * Get whether to print the of auto-rotation function.
     * @return to print the of auto-rotation function.
     */
    public boolean isAutoRotate() {
        return autoRotate_;
    }

    /**
     * Get The aspect preservation print setting.
     * @return The aspect preservation print setting.
     */
    public boolean isPaperFitting() {
        return paperFitting_;
    }

    /**
     * Get the paper saving setting.
     * @return the paper saving setting.
     */
    public boolean isPaperSaving() {
        return paperSaving_;
    }

    /**
     * Get the roll paper width about the pixel.
     * @return the roll paper width about the pixel.
     */
    public int getRollPaperWidthPixel() {
        return rollPaperWidthPixel_;
    }

    /**
     * Get the drawing area.
     * @return trimmingBox the enlargement printing information through the partly area.
     */
    public TrimmingBox getTrimmingBox() {
        return trimmingBox_;
    }

}
