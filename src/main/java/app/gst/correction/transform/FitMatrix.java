/*
 * Builds a uniform scale-and-centre transform from destination coordinates into source
 * coordinates, its inverse, and the source-space rectangle the destination covers. The point
 * methods map either way, while the length methods keep only the scale.
 */
package app.gst.correction.transform;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FitMatrix {

    @NonNull
    public final Matrix forward;
    @NonNull
    public final Matrix inverse;

    @NonNull
    public final RectF bounds;

    public FitMatrix(
            int sourceWidth, int sourceHeight,
            int destinationWidth, int destinationHeight) {

        // both scales fall back to 1 if either destination dimension is zero
        final float xScale;
        final float yScale;
        if ((destinationWidth != 0) && (destinationHeight != 0)) {
            xScale = (float) sourceWidth / (float) destinationWidth;
            yScale = (float) sourceHeight / (float) destinationHeight;
        } else {
            xScale = 1f;
            yScale = 1f;
        }

        // The smaller ratio fits the whole destination inside the source, centred by dx and dy;
        // source 1000×500 and destination 200×200 give ratios 5 and 2.5, scale 2.5, dx 250, dy 0
        // and bounds (250, 0, 750, 500).
        final float scale = Math.min(xScale, yScale);

        final float dx = (sourceWidth - (destinationWidth * scale)) / 2f;
        final float dy = (sourceHeight - (destinationHeight * scale)) / 2f;

        this.forward = new Matrix();
        this.forward.postScale(scale, scale);
        this.forward.postTranslate(dx, dy);

        // Matrix.invert leaves its argument untouched when the matrix is singular, as with scale 0
        // from a zero source dimension, so inverse then stays a copy of forward.
        this.inverse = new Matrix(this.forward);
        this.forward.invert(this.inverse);

        this.bounds = new RectF(
                dx,
                dy,
                sourceWidth -dx,
                sourceHeight -dy);
    }

    /**
     * Maps (length, 0) and the origin and measures their distance, so the translation cancels; the
     * input's sign is restored, so with scale 2.5 a length of -4 becomes -10.
     */
    public float mapLengthForward(float length) {
        float[] coordinates = new float[] { length, 0, 0, 0 };
        forward.mapPoints(coordinates);
        final float deltaX = coordinates[0] - coordinates[2];
        final float deltaY = coordinates[1] - coordinates[3];
        float transformedLength = (float) Math.sqrt(deltaY * deltaY + deltaX * deltaX);
        transformedLength = (length < 0) ? (transformedLength * -1) : (transformedLength);
        return(transformedLength);
    }

    public float mapLengthInverse(float length) {
        float[] coordinates = new float[] { length, 0, 0, 0 };
        inverse.mapPoints(coordinates);
        final float deltaX = coordinates[0] - coordinates[2];
        final float deltaY = coordinates[1] - coordinates[3];
        float transformedLength = (float) Math.sqrt(deltaY * deltaY + deltaX * deltaX);
        transformedLength = (length < 0) ? (transformedLength * -1) : (transformedLength);
        return(transformedLength);
    }

    @Nullable
    public PointF mapPoint(@Nullable PointF source) {
        if (source == null) {
            return null;
        }
        final float[] coordinates = new float[]{source.x, source.y};
        this.forward.mapPoints(coordinates);
        return new PointF(coordinates[0], coordinates[1]);
    }

    @NonNull
    public PointF mapPointInverse(@NonNull PointF source) {
        final float[] coordinates = new float[]{source.x, source.y};
        this.inverse.mapPoints(coordinates);
        return new PointF(coordinates[0], coordinates[1]);
    }
}
