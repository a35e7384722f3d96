/*
 * Plain data holder with no behaviour: the static fields hold sizes shared by every instance,
 * while each instance carries its own bounds rectangle, FitMatrix, optional Quad and four optional
 * lists of Line.
 */
package app.gst.correction.transform;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.gst.correction.quad.Line;
import app.gst.correction.quad.Quad;

public class FigureState {

    public static float cornerTouchRadius;
    public static float sideTouchRadius;
    public static float density;
    public static float ringWidth;
    public static float ringRadius;
    public static float dotRadius;
    public static float sideDotRadius;

    @NonNull
    public final Rect bounds = new Rect();

    public FitMatrix fitMatrix;
    @Nullable
    public Quad quad;
    @Nullable
    public List<Line> firstLines;
    @Nullable
    public List<Line> secondLines;
    @Nullable
    public List<Line> thirdLines;
    @Nullable
    public List<Line> fourthLines;
}
