/*
 * Holds a quadrilateral whose four corners are copied and put into a fixed cyclic order, plus the
 * midpoint of each side. Every constructor runs orderCorners and then, when that succeeds,
 * midpoints and buildLines on the result; clampToBounds edits corners in place and recomputes
 * midpoints the same way. The static helpers work on plain corner arrays, and in midpoints and
 * buildLines side i runs from corner i-1 to corner i.
 */
package app.gst.correction.quad;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Quad {

    /**
     * Null when orderCorners returns null, which also leaves edgeMidpoints null.
     */
    public final PointF[] corners;
    /**
     * edgeMidpoints[i] lies halfway between corners[i-1] and corners[i], wrapping so index 0 pairs
     * corner 3 with corner 0.
     */
    public PointF[] edgeMidpoints;

    public Quad(@NonNull PointF point0, @NonNull PointF point1, @NonNull PointF point2, @NonNull PointF point3) {
        corners = orderCorners(new PointF[]{point0, point1, point2, point3});
        if (corners != null) {
            edgeMidpoints = midpoints(corners);
        }
        if (corners != null) {
            buildLines(corners);
        }
    }

    /**
     * Takes copies through getCorner, so the new quad shares no PointF objects with other.
     */
    public Quad(@NonNull Quad other) {
        corners = orderCorners(new PointF[]{
                other.getCorner(0),
                other.getCorner(1),
                other.getCorner(2),
                other.getCorner(3)
        });
        if (corners != null) {
            edgeMidpoints = midpoints(corners);
        }
        if (corners != null) {
            buildLines(corners);
        }
    }

    public Quad(@NonNull PointF[] corners) {
        this.corners = orderCorners(corners);
        if (this.corners != null) {
            edgeMidpoints = midpoints(this.corners);
        }
        if (this.corners != null) {
            buildLines(this.corners);
        }
    }

    /**
     * Clamps each coordinate separately by mutating the corner objects, without re-running the
     * ordering; with bounds 0..40 on both axes, (-3, 50) becomes (0, 40).
     */
    static public void clampToBounds(@Nullable Quad quad, float minX, float minY, float maxX, float maxY) {
        if (quad == null) {
            return;
        }
        for (int i=0; i < 4; i++) {
            if (quad.corners[i].x < minX) {
                quad.corners[i].x = minX;
            }
            if (quad.corners[i].x > maxX) {
                quad.corners[i].x = maxX;
            }
            if (quad.corners[i].y < minY) {
                quad.corners[i].y = minY;
            }
            if (quad.corners[i].y > maxY) {
                quad.corners[i].y = maxY;
            }
        }
        if (quad.corners != null) {
            quad.edgeMidpoints = midpoints(quad.corners);
        }
        if (quad.corners != null) {
            buildLines(quad.corners);
        }
    }

    @Nullable
    static public PointF[] orderCorners(@NonNull PointF[] corners) {
        final PointF[] orderedCorners = new PointF[4];
        if (corners.length != 4) {
            return orderedCorners;
        }
        final PointF[] unorderedCorners = new PointF[]{
                new PointF(corners[0].x, corners[0].y),
                new PointF(corners[1].x, corners[1].y),
                new PointF(corners[2].x, corners[2].y),
                new PointF(corners[3].x, corners[3].y)
        };
        final Edge dxdy01;
        final Edge dxdy02;
        final Edge dxdy03;
        if ((unorderedCorners[0] != null) && (unorderedCorners[1] != null)) {
            dxdy01 = new Edge(unorderedCorners[0], unorderedCorners[1]);
        } else {
            dxdy01 = null;
        }
        if ((unorderedCorners[0] != null) && (unorderedCorners[2] != null)) {
            dxdy02 = new Edge(unorderedCorners[0], unorderedCorners[2]);
        } else {
            dxdy02 = null;
        }
        if ((unorderedCorners[0] != null) && (unorderedCorners[3] != null)) {
            dxdy03 = new Edge(unorderedCorners[0], unorderedCorners[3]);
        } else {
            dxdy03 = null;
        }
        if ((dxdy01 == null) || (dxdy02 == null) || (dxdy03 == null)) {
            return null;
        }
        // the smallest dot product between directions from corner 0 picks the diagonal
        final double res0102 = (dxdy01.unitX * dxdy02.unitX) + (dxdy01.unitY * dxdy02.unitY);
        final double res0203 = (dxdy02.unitX * dxdy03.unitX) + (dxdy02.unitY * dxdy03.unitY);
        final double res0301 = (dxdy03.unitX * dxdy01.unitX) + (dxdy03.unitY * dxdy01.unitY);
        // The pair with the smallest dot product are the two neighbours of corner 0, and each swap
        // moves the remaining opposite corner to index 2; in the example res0203 is 0 against
        // 0.707 for the others, so corners 1 and 2 swap.
        if ((res0102 <= res0203) && (res0102 <= res0301)) {
            final PointF swap = unorderedCorners[2];
            unorderedCorners[2] = unorderedCorners[3];
            unorderedCorners[3] = swap;
        } else if ((res0203 <= res0102) && (res0203 <= res0301)) {
            final PointF swap = unorderedCorners[1];
            unorderedCorners[1] = unorderedCorners[2];
            unorderedCorners[2] = swap;
        }
        final Edge dxdy1;
        final Edge dxdy2;
        if ((unorderedCorners[1] != null) && (unorderedCorners[0] != null)) {
            dxdy1 = new Edge(unorderedCorners[1], unorderedCorners[0]);
        } else {
            dxdy1 = null;
        }
        if ((unorderedCorners[0] != null) && (unorderedCorners[3] != null)) {
            dxdy2 = new Edge(unorderedCorners[0], unorderedCorners[3]);
        } else {
            dxdy2 = null;
        }
        // Swapping corners 1 and 3 flips the sign of this cross product, so afterwards it is zero
        // or negative whichever direction the input ran; the example gives -100 and keeps its
        // order.
        final float crossProduct = ((dxdy1 == null) || (dxdy2 == null)) ? (0) : ((Edge.crossProduct(dxdy1, dxdy2)));
        if (crossProduct > 0) {
            final PointF swap = unorderedCorners[3];
            unorderedCorners[3] = unorderedCorners[1];
            unorderedCorners[1] = swap;
        }
        // start from the edge whose direction has the greatest x component
        int greatestIndex = 0;
        double greatestUnitX = -1.0;
        for (int i = 0; i < 4; i++) {
            if ((unorderedCorners[i] == null) || (unorderedCorners[(i+1) % 4] == null)) {
                return null;
            }
            final Edge edge = new Edge(unorderedCorners[i], unorderedCorners[(i+1) % 4]);
            // The strict comparison keeps the first of equal candidates; in the example the side
            // (0,0)→(10,0) has unitX 1, so rotation starts at index 0.
            if (greatestUnitX < edge.unitX) {
                greatestUnitX = edge.unitX;
                greatestIndex = i;
            }
        }
        for (int i = 0; i < 4; i++) {
            orderedCorners[i] = unorderedCorners[(i + greatestIndex) % 4];
        }
        return orderedCorners;
    }

    @NonNull
    static public PointF[] midpoints(@NonNull PointF[] corners) {
        final PointF[] edgeMidpoints = new PointF[4];
        if (corners.length != 4) {
            return edgeMidpoints;
        }
        for (int i=0; i < 4; i++) {
            edgeMidpoints[i] = new PointF(
                    (corners[(i + 3) % 4].x + corners[i].x) / 2f,
                    (corners[(i + 3) % 4].y + corners[i].y) / 2f
            );
        }
        return edgeMidpoints;
    }

    @NonNull
    static public Line[] buildLines(@NonNull PointF[] corners) {
        final Line[] lines = new Line[4];
        if (corners.length != 4) {
            return lines;
        }
        for (int i=0; i < 4; i++) {
            if ((corners[(i + 3) % 4] != null) && (corners[i] != null)) {
                lines[i] = new Line(corners[(i + 3) % 4], corners[i]);
            }
        }
        return lines;
    }

    /**
     * Takes the turn at each corner from the cross product of consecutive sides; the quad counts
     * as convex only when all four turns have the same strict sign, so a collinear corner or a
     * missing side gives false.
     */
    static public boolean isConvex(@NonNull Quad quad) {
        final Edge[] dxdy = new Edge[4];
        if ((quad.corners[0] != null) && (quad.corners[1] != null)) {
            dxdy[0] = new Edge(quad.corners[0], quad.corners[1]);
        }
        if ((quad.corners[1] != null) && (quad.corners[2] != null)) {
            dxdy[1] = new Edge(quad.corners[1], quad.corners[2]);
        }
        if ((quad.corners[2] != null) && (quad.corners[3] != null)) {
            dxdy[2] = new Edge(quad.corners[2], quad.corners[3]);
        }
        if ((quad.corners[3] != null) && (quad.corners[0] != null)) {
            dxdy[3] = new Edge(quad.corners[3], quad.corners[0]);
        }
        int positiveVectors = 0;
        int negativeVectors = 0;
        for (int i=0; i < 4; i++) {
            final float crossProduct;
            if ((dxdy[i] != null) && (dxdy[(i+1) % 4] != null)) {
                crossProduct = Edge.crossProduct(dxdy[i], dxdy[(i+1) % 4]);
            } else {
                crossProduct = 0;
            }
            if (crossProduct > 0) {
                positiveVectors++;
            } else if (crossProduct < 0) {
                negativeVectors++;
            }
        }
        return(positiveVectors == 4) || (negativeVectors == 4);
    }

    @NonNull
    public PointF getCorner(int index) {
        final PointF corner;
        if ((index < 0) || (index >= corners.length)) {
            index = 0;
        }
        corner = new PointF(corners[index].x, corners[index].y);
        return corner;
    }
}
