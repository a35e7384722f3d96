/*
 * Represents a straight line as lineA·x + lineB·y + lineC = 0, built from two points or copied,
 * and parcels its three coefficients. intersect solves two such lines by Cramer's rule, using
 * isNearZero to pick out the degenerate cases.
 */
package app.gst.correction.quad;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class Line implements Parcelable {

    public final float lineA;
    public final float lineB;
    public final float lineC;

    /**
     * Both points satisfy the equation; for (0,0) and (10,0) the coefficients are 0, -10 and 0,
     * which is the line y = 0.
     */
    public Line(@NonNull PointF pointA, @NonNull PointF pointB) {
        lineA = pointB.y - pointA.y;
        lineB = - pointB.x + pointA.x;
        lineC = (pointB.x * pointA.y) - (pointA.x * pointB.y);
    }

    public Line(@NonNull Line other) {
        lineA = other.lineA;
        lineB = other.lineB;
        lineC = other.lineC;
    }

    /**
     * Reads the coefficients in the same order writeToParcel writes them.
     */
    protected Line(Parcel in) {
        lineA = in.readFloat();
        lineB = in.readFloat();
        lineC = in.readFloat();
    }

    public static final Creator<Line> CREATOR = new Creator<Line>() {
        @Override
        public Line createFromParcel(Parcel in) {
            return new Line(in);
        }

        @Override
        public Line[] newArray(int size) {
            return new Line[size];
        }
    };

    @NonNull
    public static PointF intersect(@NonNull Line line1, @NonNull Line line2) {

        // Example: y = 0 (0, -10, 0) and the line through (5,-5) and (5,5) (10, 0, -50) give det
        // 100, dx 500 and dy 0, so the result is (5, 0).
        final float det = (line1.lineA * line2.lineB) - (line2.lineA * line1.lineB);
        final float dx = -1 * ((line2.lineB * line1.lineC) - (line1.lineB * line2.lineC));
        final float dy = (line1.lineC * line2.lineA) - (line2.lineC * line1.lineA);

        final float intersectionX;
        final float intersectionY;

        // Both numerators near zero yields the origin, covering lines that meet at (0,0) as well
        // as coincident lines; otherwise a near-zero det means parallel lines, reported as
        // Float.MAX_VALUE in both coordinates.
        if (isNearZero(dx, 0) && isNearZero(dy, 0)) {
            intersectionX = 0;
            intersectionY = 0;

        } else if (!isNearZero(det, 0)) {
            intersectionX = dx / det;
            intersectionY = dy / det;

        } else {
            intersectionX = Float.MAX_VALUE;
            intersectionY = Float.MAX_VALUE;
        }

        return new PointF(intersectionX, intersectionY);
    }

    public static boolean isNearZero(double x, double target) {
        final double marginOfError = 1.0e-15;
        return Math.abs(x - target) <= marginOfError;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(lineA);
        dest.writeFloat(lineB);
        dest.writeFloat(lineC);
    }
}
