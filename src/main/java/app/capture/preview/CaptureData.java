/*
 * Parcelable record of one capture: its image, detection and crop settings, and the detected
 * corners, side lines and quad, which NavigateRunnable passes to the activity listener.
 * Unparcelling reads by position, so writeToParcel and the private Parcel constructor must keep
 * the same field order and use matching write and read calls. toPointArray covers the one case
 * where they differ, turning the Parcelable[] that readValue returns into a PointF[].
 */
package app.capture.preview;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gst.correction.quad.Line;
import app.printer.paper.PaperSize;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

public class CaptureData implements Parcelable {
    /**
     * The static CREATOR that the Parcelable contract requires; it rebuilds instances through the
     * private Parcel constructor.
     */
    public static final Creator<CaptureData> CREATOR = new Creator<CaptureData>() {
        @Override
        public CaptureData createFromParcel(Parcel in) {
            return new CaptureData(in);
        }

        @Override
        public CaptureData[] newArray(int size) {
            return new CaptureData[size];
        }
    };
    /**
     * Both constructors overwrite every field initializer here, so passing null to the public
     * constructor replaces the AUTO and ALL_SELECT defaults with null.
     */
    public String name = "";
    public Bitmap bitmap = null;
    public PaperSize detectMode = PaperSize.AUTO;
    public CNDECaptureTrapezeoidReviseFragment.FigureSelectMode cropMode =
            CNDECaptureTrapezeoidReviseFragment.FigureSelectMode.ALL_SELECT;
    public int sampleWidth;
    public int sampleHeight;
    public PointF[] corners = new PointF[4];
    public List<Line> topLines;
    public List<Line> leftLines;
    public List<Line> bottomLines;
    public List<Line> rightLines;
    public PointF[] quad = new PointF[4];
    public String imagePath;

    /**
     * Reads in exactly the order writeToParcel writes; moving one read shifts every later field
     * onto the wrong data.
     */
    private CaptureData(Parcel in) {
        name = in.readString();
        bitmap = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
        detectMode = (PaperSize) in.readValue(PaperSize.class.getClassLoader());
        cropMode = (CNDECaptureTrapezeoidReviseFragment.FigureSelectMode) in.readValue(
                CNDECaptureTrapezeoidReviseFragment.FigureSelectMode.class.getClassLoader());
        sampleWidth = in.readInt();
        sampleHeight = in.readInt();
        corners = toPointArray(in.readValue(PointF.class.getClassLoader()));
        // The lists are created before readList fills them, so after unparcelling these four
        // fields are non-null even when they are empty.
        topLines = new ArrayList<>();
        leftLines = new ArrayList<>();
        bottomLines = new ArrayList<>();
        rightLines = new ArrayList<>();
        in.readList(topLines, Line.class.getClassLoader());
        in.readList(leftLines, Line.class.getClassLoader());
        in.readList(bottomLines, Line.class.getClassLoader());
        in.readList(rightLines, Line.class.getClassLoader());
        quad = toPointArray(in.readValue(PointF.class.getClassLoader()));
        imagePath = in.readString();
    }

    /**
     * Stores every argument as given, without copying.
     */
    public CaptureData(@Nullable String name,
                       @Nullable Bitmap bitmap,
                       @Nullable PaperSize detectMode,
                       @Nullable CNDECaptureTrapezeoidReviseFragment.FigureSelectMode mode,
                       int sampleWidth,
                       int sampleHeight,
                       @Nullable PointF[] corners,
                       @Nullable List<Line> topLines,
                       @Nullable List<Line> leftLines,
                       @Nullable List<Line> bottomLines,
                       @Nullable List<Line> rightLines,
                       @Nullable PointF[] quad,
                       @Nullable String imagePath) {
        this.name = name;
        this.bitmap = bitmap;
        this.detectMode = detectMode;
        cropMode = mode;
        this.sampleWidth = sampleWidth;
        this.sampleHeight = sampleHeight;
        this.corners = corners;
        this.topLines = topLines;
        this.leftLines = leftLines;
        this.bottomLines = bottomLines;
        this.rightLines = rightLines;
        this.quad = quad;
        this.imagePath = imagePath;
    }

    /**
     * readValue gives back a written PointF[] as a Parcelable[], so a direct cast to PointF[]
     * would throw. Arrays.copyOf with PointF[].class makes a typed array of the same length, so
     * four Parcelable items become a PointF[4]. A null value stays null.
     */
    @Nullable
    private static PointF[] toPointArray(@Nullable Object value) {
        if (value == null) {
            return null;
        }
        Parcelable[] items = (Parcelable[]) value;
        return Arrays.copyOf(items, items.length, PointF[].class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * corners and quad go through writeValue, which also accepts null arrays, while the line lists
     * use writeList to pair with readList on the reading side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeValue(bitmap);
        dest.writeValue(detectMode);
        dest.writeValue(cropMode);
        dest.writeInt(sampleWidth);
        dest.writeInt(sampleHeight);
        dest.writeValue(corners);
        dest.writeList(topLines);
        dest.writeList(leftLines);
        dest.writeList(bottomLines);
        dest.writeList(rightLines);
        dest.writeValue(quad);
        dest.writeString(imagePath);
    }
}
