/*
 * Describes the segment between two points by its displacement, length and unit direction, and
 * gives the 2D cross product whose sign tells which way one segment turns into the next.
 */
package app.gst.correction.quad;

import android.graphics.PointF;

import androidx.annotation.NonNull;

public class Edge {

    public final float dx;
    public final float dy;
    public final double length;
    public final double unitX;
    public final double unitY;

    public Edge(@NonNull PointF point0, @NonNull PointF point1) {
        dx = point1.x - point0.x;
        dy = point1.y - point0.y;
        length = Math.sqrt((dx * dx) + (dy * dy));
        // a zero-length edge gets the unit vector (1, 0)
        unitX = (length > 0) ? (dx / length) : (1);
        unitY = (length > 0) ? (dy / length) : (0);
    }

    /**
     * Zero when the edges are parallel or either has zero length.
     */
    static public float crossProduct(@NonNull Edge edge1, @NonNull Edge edge2) {
        return (edge1.dx * edge2.dy) - (edge1.dy * edge2.dx);
    }
}
