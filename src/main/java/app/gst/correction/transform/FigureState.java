package app.gst.correction.transform;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.gst.correction.quad.Line;
import app.gst.correction.quad.Quad;

public class ScanResult2 {

    /**
     * These are static, so one set of values is shared by every instance.
     */
    public static float guideA;
    public static float guideB;
    public static float guideC;
    public static float guideD;
    public static float guideE;
    public static float guideF;
    public static float guideG;

    /**
     * Never null; starts as an empty Rect.
     */
    @NonNull
    public final Rect bounds = new Rect();

    public FitMatrix fitMatrix;
    @Nullable
    public Quad quad;
    @Nullable
    public List<Line> lineSetC;
    @Nullable
    public List<Line> lineSetD;
    @Nullable
    public List<Line> lineSetE;
    @Nullable
    public List<Line> lineSetF;
}
