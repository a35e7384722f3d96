/*
 * Turns touches on a figure view into edits of the four-corner quad held in its FigureState. A
 * down event picks a handle (a center dot 4..7 or a corner 0..3), and move, up, cancel and outside
 * events drag it. Touches arrive in UI space; fitMatrix maps points and lengths into image space,
 * where the quad and all limits live. The view's fields carry state between events: movingTracker
 * (grabbed handle, -1 for none), touchPoint (finger-to-handle offset) and figureStatus (bit 0 not
 * convex, bit 1 margin over). A down event must come first, because later events do nothing while
 * movingTracker is -1.
 */
package app.capture.touch;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.capture.preview.ButtonStateRunnable;
import app.capture.preview.SelectResetRunnable;
import app.gst.correction.quad.Edge;
import app.gst.correction.quad.Line;
import app.gst.correction.quad.Quad;
import app.gst.correction.transform.FitMatrix;
import app.gst.correction.transform.FigureState;
import app.support.util.AppHelper;

import java.util.List;

import jp.co.fenrovex.oip.android.cms.capture.CNMLGSTFigureView;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;

/**
 * Holds no state of its own: every value that must survive between events is read from and written
 * to the public fields of the view it was built with.
 */
public class FigureTouchListener implements View.OnTouchListener {

    /**
     * The view whose quad, flags and tracker this listener edits and redraws.
     */
    public final CNMLGSTFigureView figureView;

    /**
     * The view is not checked here, so a null view fails with a NullPointerException on the first
     * non-null event.
     */
    public FigureTouchListener(CNMLGSTFigureView view) {
        this.figureView = view;
    }

    /**
     * Always returns true, so the view keeps receiving the rest of each gesture even when no
     * handle was grabbed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A null event is consumed without touching any state.
        if (event == null) return true;

        PointF touchPoint = new PointF(event.getX(), event.getY());
        // getAction returns the raw action, so secondary-pointer events carry pointer-index bits,
        // match none of the branches below and leave the state unchanged.
        int action = event.getAction();

        // ------------------------
        // ACTION_DOWN
        // ------------------------
        if (action == MotionEvent.ACTION_DOWN) {
            // Cleared before the search so that a touch which hits no handle leaves nothing
            // grabbed.
            figureView.movingTracker = -1;
            FigureState state = figureView.figureState;

            if (state != null) {
                // Flags left by the previous gesture; bit 0 set means the last quad was not
                // convex, which turns off the center-dot search below.
                int figureStatusFlags = figureView.figureStatus;

                // Pick the handle under the finger: center dots (4..7) first, then corners (0..3)
                int closestPointIndex;
                FitMatrix fit = state.fitMatrix;
                if (fit != null && state.quad != null) {
                    // 1) UI space -> Model space
                    PointF posInImage = fit.mapPointInverse(touchPoint);

                    // 2) Figure Thresholds
                    float cornerLimit = state.fitMatrix.mapLengthInverse(FigureState.cornerTouchRadius); // corner guide
                    // Both radii are converted from UI units into image units so they can be
                    // compared with distances measured against the quad's image-space points.
                    float sideLimit = state.fitMatrix.mapLengthInverse(FigureState.sideTouchRadius); // mid guide

                    // 3) Center dots, only while the quad is not flagged invalid
                    int centerIndex = -1;
                    Quad quad;
                    // Center dots are searched only when AppHelper.isFirstGroup(-1) is false and
                    // bit 0 of the stored flags is clear.
                    if (!AppHelper.isFirstGroup(-1) && (figureStatusFlags & 0b1) == 0 && (quad = state.quad) != null) {
                        double limit = sideLimit;
                        double nearest = Double.MAX_VALUE;
                        // Keeps the strictly nearest dot within sideLimit, and a tie keeps the
                        // lower index; for example, dots 5 and 6 at distances 3 and 5 with a limit
                        // of 20 select 5.
                        for (int i = 4; i <= 7; i++) {
                            double length = new Edge(AppHelper.pointFromRange(i, quad), posInImage).length;
                            if (length < nearest && length < limit) {
                                centerIndex = i;
                                nearest = length;
                            }
                        }
                    }
                    // Stays -1 when no dot lies within sideLimit.
                    closestPointIndex = centerIndex;

                    // 4) Corners
                    if (centerIndex == -1) {
                        Quad q = state.quad;
                        if (q != null) {
                            double limit = cornerLimit;
                            double nearest = Double.MAX_VALUE;
                            for (int i = 0; i <= 3; i++) {
                                double length = new Edge(AppHelper.pointOrZero(i, q), posInImage).length;
                                if (length < nearest && length < limit) {
                                    closestPointIndex = i;
                                    nearest = length;
                                }
                            }
                        }
                    }
                } else {
                    // Without a mapping or a quad there is nothing to grab.
                    closestPointIndex = -1;
                }
                figureView.movingTracker = closestPointIndex;

                // 5) Offset from the touch to the grabbed handle, in UI space
                int tracker = figureView.movingTracker;
                // The offset lets later events move the handle by the finger's motion instead of
                // snapping it under the finger.
                float offsetX;
                float offsetY;
                if (state.fitMatrix != null && state.quad != null) {
                    PointF posInImage = state.fitMatrix.mapPointInverse(touchPoint);
                    PointF handle;
                    float dx;
                    float dy;
                    // The offset is handle minus touch in image space, then scaled to UI units;
                    // for example, a handle at (100, 50) and a touch at (95, 52) give dx = 5 and
                    // dy = -2 before scaling. With no handle grabbed the offset is zero.
                    if (tracker != -1 && (handle = AppHelper.handlePoint(tracker, state.quad)) != null) {
                        dx = handle.x - posInImage.x;
                        dy = handle.y - posInImage.y;
                    } else {
                        dy = 0.0F;
                        dx = 0.0F;
                    }
                    offsetX = state.fitMatrix.mapLengthForward(dx);
                    offsetY = state.fitMatrix.mapLengthForward(dy);
                } else {
                    offsetY = 0.0F;
                    offsetX = 0.0F;
                }
                // touchPoint stores this offset, not a position; the move branch adds it to each
                // new finger position.
                figureView.touchPoint = new PointF(offsetX, offsetY);
            }

            // Notify the fragment that a handle was picked
            if (figureView.receiver != null && figureView.movingTracker != -1) {
                // The cast assumes the receiver is this fragment type and throws
                // ClassCastException for any other receiver.
                CNDECaptureTrapezeoidReviseFragment fragment = (CNDECaptureTrapezeoidReviseFragment) figureView.receiver;
                // Posted to the main looper, so the fragment runs it on the UI thread after this
                // event returns.
                new Handler(Looper.getMainLooper()).post(new SelectResetRunnable(fragment));
            }
            // Redraws after every down event, including one that grabbed nothing.
            figureView.invalidate();
        }

        // ------------------------
        // ACTION_UP, MOVE, CANCEL, OUTSIDE
        // ------------------------
        else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {

            // Events are ignored unless a down event grabbed a handle.
            if (figureView.figureState != null && figureView.movingTracker != -1) {
                PointF localPoint = new PointF(touchPoint.x, touchPoint.y);

                // Applies the offset saved on down, so the position below is where the handle
                // should go, not where the finger is.
                if (figureView.touchPoint != null) {
                    localPoint.x += figureView.touchPoint.x;
                    localPoint.y += figureView.touchPoint.y;
                }

                FigureState state = figureView.figureState;
                int tracker = figureView.movingTracker;
                // The image size is the rectangle that both the corner drag and the edge drag
                // clamp the quad to.
                int w = figureView.imageWidth;
                int h = figureView.imageHeight;

                // Bit 1 of figureStatus: the finger moved too far from the handle, which ends the
                // drag below.
                final int MARGIN_OVER = 0b10;

                // Stays 0 when there is no mapping or quad, so such an event clears both flags.
                int updatedFlags = 0;
                FitMatrix fit = state.fitMatrix;
                if (fit != null && state.quad != null) {
                    // (a) Convert UI coords -> Model coords
                    PointF posInImage = fit.mapPointInverse(localPoint);

                    // (b) prepare thresholds
                    float cornerLimit = state.fitMatrix.mapLengthInverse(FigureState.cornerTouchRadius);
                    float sideLimit = state.fitMatrix.mapLengthInverse(FigureState.sideTouchRadius);
                    // Snapping to a detected line is allowed only within 10 UI units, converted
                    // here into image units.
                    float snapDistance = state.fitMatrix.mapLengthInverse(10.0F);

                    // a) tracker == 0..3 case
                    if (AppHelper.isFirstGroup(tracker)) {

                        // (1) The corner must stay near its own position and away from the other corners
                        boolean canMove = false;
                        int marginFlags = 0;
                        Quad testQ = state.quad;
                        if (testQ != null) {
                            double limit = cornerLimit;
                            // Measures the jump from the corner's current position; the corner
                            // follows each accepted move, so this is the distance since the last
                            // accepted event. A jump of cornerLimit or more sets MARGIN_OVER and
                            // leaves the corner in place.
                            Edge e = new Edge(posInImage, AppHelper.pointOrZero(tracker, testQ));
                            if (e.length >= limit) {
                                marginFlags = MARGIN_OVER;
                            } else {
                                boolean hasNeighbors = false;
                                // The move is refused when the new position is within cornerLimit
                                // of any other corner, which keeps two corners from merging.
                                for (int checkIdx = 0; checkIdx < 4; checkIdx++) {
                                    if (checkIdx != tracker) {
                                        Quad q = state.quad;
                                        if (q != null && new Edge(posInImage, AppHelper.pointOrZero(checkIdx, q)).length < limit) {
                                            hasNeighbors = true;
                                            break;
                                        }
                                    }
                                }
                                canMove = !hasNeighbors;
                            }
                        }

                        // (2) If no neighbor is too close, place corner in new position
                        if (canMove) {
                            Quad q = state.quad;
                            if (q != null) {
                                PointF[] corners = q.corners;
                                if (corners != null && tracker >= 0 && tracker < corners.length) {
                                    // The quad's own PointF objects are changed in place rather
                                    // than replaced.
                                    corners[tracker].x = posInImage.x;
                                    corners[tracker].y = posInImage.y;

                                    // Update midpoints, lines, etc.
                                    q.edgeMidpoints = Quad.midpoints(corners);
                                    Quad.buildLines(q.corners);
                                }
                                // Clamps the quad to the image rectangle from (0, 0) to (w, h)
                                // after the move.
                                Quad.clampToBounds(state.quad, 0.0F, 0.0F, w, h);
                            }
                        }

                        // Convex check after trying to update corner position
                        Quad currentQuad = state.quad;
                        // Runs even when the corner did not move, so a refused move still reports
                        // the current convexity.
                        if (currentQuad != null && !Quad.isConvex(currentQuad)) {
                            // Not convex : 0th bit = 1
                            updatedFlags = marginFlags | 0b1;
                        } else {
                            updatedFlags = marginFlags;
                        }
                    }

                    // b) tracker == 4..7 case
                    else if (AppHelper.isInRange4To7(tracker)) {
                        // (A) Find the candidate line nearest to the touch.
                        int idx = tracker;
                        // Each center dot 4..7 has its own list of candidate lines held in the
                        // state.
                        List<Line> candidates;
                        if (idx == 4) {
                            candidates = state.firstLines;
                        } else if (idx == 5) {
                            candidates = state.secondLines;
                        } else if (idx == 6) {
                            candidates = state.thirdLines;
                        } else if (idx == 7) {
                            candidates = state.fourthLines;
                        } else {
                            candidates = null;
                        }

                        Line bestEdge = null;
                        float bestDist = Float.MAX_VALUE;
                        if (candidates != null) {
                            for (Line c : candidates) {
                                if (c != null) {
                                    // Distance from the touch to the line a*x + b*y + c = 0
                                    double norm = Math.sqrt(c.lineB * c.lineB + c.lineA * c.lineA);
                                    double distance = Math.abs(c.lineB * posInImage.y + c.lineA * posInImage.x + c.lineC);
                                    float lineDistance;
                                    // A near-zero numerator yields 0 even when the norm is zero;
                                    // otherwise a zero norm yields Float.MAX_VALUE, which never
                                    // beats the initial bestDist, so such a line is never chosen.
                                    if (Line.isNearZero(distance, 0.0)) {
                                        lineDistance = 0.0F;
                                    } else if (!Line.isNearZero(norm, 0.0)) {
                                        lineDistance = (float) (distance / norm);
                                    } else {
                                        lineDistance = Float.MAX_VALUE;
                                    }
                                    // Strict comparison: on equal distances the earlier candidate
                                    // in the list is kept.
                                    if (lineDistance < bestDist) {
                                        bestEdge = c;
                                        bestDist = lineDistance;
                                    }
                                }
                            }
                        }

                        // (B) If the closest line is too far, the edge follows the touch instead:
                        // a line parallel to the base edge, moved by the offset between the center dot and the touch.
                        Line newEdge;
                        int marginFlags;
                        // The "!(x < snapDistance)" form also falls back when no candidate gave a finite
                        // distance. snapDistance is 10 UI units mapped into image units, so snapping to a
                        // detected line happens only within that distance.
                        if (bestEdge == null || !(bestDist < snapDistance)) {
                            // When no detected line is close enough, the edge is shifted parallel
                            // to itself between base0 and base1, two points of the current quad.
                            PointF base0 = null;
                            if (state.quad != null) {
                                base0 = AppHelper.previousPoint(idx, state.quad);
                            }
                            PointF base1 = null;
                            if (state.quad != null) {
                                int center = 4;
                                if (AppHelper.isInRange4To7(idx)) {
                                    center = idx;
                                }
                                // Uses corner idx % 4 for a tracker in 4..7, so dot 5 uses corner
                                // 1, and falls back to corner 0 otherwise.
                                base1 = state.quad.getCorner(center % 4);
                            }

                            // The center dot in image coords.
                            PointF centerDot = null;
                            if (state.quad != null) {
                                centerDot = AppHelper.pointFromRange(idx, state.quad);
                            }
                            if (centerDot != null) {
                                Edge touchToDot = new Edge(posInImage, centerDot);
                                // A touch twice sideLimit or more away from the dot sets
                                // MARGIN_OVER and leaves the edge unchanged.
                                if (touchToDot.length >= sideLimit * 2.0F) { // Too far from the center dot
                                    marginFlags = MARGIN_OVER;
                                    newEdge = null;
                                } else {
                                    // Translate from centerDot to posInImage to create the parallel line.
                                    float dx = posInImage.x - centerDot.x;
                                    float dy = posInImage.y - centerDot.y;

                                    if (base0 != null && base1 != null) {
                                        PointF offsetB0 = new PointF(base0.x + dx, base0.y + dy);
                                        PointF offsetB1 = new PointF(base1.x + dx, base1.y + dy);
                                        newEdge = new Line(offsetB0, offsetB1);
                                        marginFlags = 0;
                                    } else {
                                        marginFlags = 0;
                                        newEdge = null;
                                    }
                                }
                            } else {
                                // Without a center dot the edge stays put and no margin flag is
                                // raised.
                                marginFlags = 0;
                                newEdge = null;
                            }
                        } else {
                            // Snaps the edge onto the detected line that is within snapDistance.
                            newEdge = bestEdge;
                            marginFlags = 0;
                        }

                        if (newEdge != null) {
                            Quad q = state.quad;
                            if (q != null) {
                                // Starts from the current four corners; only the two at the ends
                                // of the dragged edge are replaced below.
                                PointF[] newPoints = new PointF[4];
                                newPoints[0] = q.getCorner(0);
                                newPoints[1] = q.getCorner(1);
                                newPoints[2] = q.getCorner(2);
                                newPoints[3] = q.getCorner(3);

                                // Find intersections with the neighbor lines
                                int leftIdx = (tracker + 3) % 4;
                                Line neighbor0 = AppHelper.getPointPair(leftIdx + 4, q);
                                Line neighbor1 = AppHelper.getPointPair((tracker + 1) % 4 + 4, q);

                                // The two new corners are where the moved edge crosses the edges
                                // on either side of it.
                                PointF intersection0 = Line.intersect(newEdge, neighbor0);
                                PointF intersection1 = Line.intersect(newEdge, neighbor1);

                                // Move the two corners of the edge to those intersections
                                newPoints[leftIdx] = intersection0;
                                newPoints[tracker % 4] = intersection1;

                                // Build a new Quad and keep it only if no side got too short
                                Quad newQuad = new Quad(newPoints);
                                // Clamped before the side-length check, so the check sees the
                                // final corner positions.
                                Quad.clampToBounds(newQuad, 0.0F, 0.0F, w, h);
                                double limit = cornerLimit;
                                boolean isTooClose = false;
                                // Every side must be at least cornerLimit long; if any is shorter,
                                // the old quad is kept.
                                for (int i = 0; i < 4; i++) {
                                    PointF cp = newQuad.corners[i];
                                    PointF np = newQuad.corners[(i + 1) % 4];
                                    if (cp != null && np != null && new Edge(cp, np).length < limit) {
                                        isTooClose = true;
                                        break;
                                    }
                                }
                                if (!isTooClose) {
                                    // Replaces the quad object, whereas the corner drag edits the
                                    // existing one in place.
                                    state.quad = newQuad;
                                }
                            }
                        }

                        // Convexity is checked on whichever quad was kept, new or old.
                        Quad currentQuad = state.quad;
                        updatedFlags = marginFlags;
                        if (currentQuad != null && !Quad.isConvex(currentQuad)) {
                            int invalidFlag = 0b1;
                            updatedFlags = marginFlags | invalidFlag;
                        }
                    }
                }

                // Overwritten on every event, so flags from an earlier move do not carry over.
                figureView.figureStatus = updatedFlags;

                // Commit when the touch went out of margin or the gesture is no longer a move
                if ((figureView.figureStatus & MARGIN_OVER) != 0 || event.getAction() != MotionEvent.ACTION_MOVE) {
                    FigureState finalState = figureView.figureState;
                    int finalFlags = figureView.figureStatus;

                    Quad q = finalState.quad;
                    if (q != null) {
                        // A quad flagged as not convex is checked again by counting turn
                        // directions before the flag is kept or cleared.
                        if ((finalFlags & 0b1) != 0) { // Not convex
                            // Count the signs of the cross products of adjacent edges.
                            int signCountPositive = 0;
                            int signCountNegative = 0;

                            // create 4 edges for corners.
                            Edge[] edges = new Edge[4];

                            // The edges run 0-1, 1-2, 2-3 and 3-0; an edge with a null end stays
                            // null.
                            PointF p0 = q.corners[0];
                            PointF p1 = q.corners[1];
                            if (p0 != null && p1 != null) edges[0] = new Edge(p0, p1);

                            PointF p2 = q.corners[1];
                            PointF p3 = q.corners[2];
                            if (p2 != null && p3 != null) edges[1] = new Edge(p2, p3);

                            PointF p4 = q.corners[2];
                            PointF p5 = q.corners[3];
                            if (p4 != null && p5 != null) edges[2] = new Edge(p4, p5);

                            PointF p6 = q.corners[3];
                            PointF p7 = q.corners[0];
                            if (p6 != null && p7 != null) edges[3] = new Edge(p6, p7);

                            // count sign of cross products
                            for (int i = 0, n = edges.length; i < n; i++) {
                                Edge e1 = edges[i];
                                Edge e2 = edges[(i + 1) % n];
                                float cp = 0;
                                if (e1 != null && e2 != null) {
                                    cp = Edge.crossProduct(e1, e2);
                                }

                                if (cp > 0) {
                                    signCountPositive += 1;
                                } else if (cp < 0) {
                                    signCountNegative += 1;
                                }
                            }
                            // Only equal counts, such as 2 and 2, or 0 and 0 when the edges are
                            // missing, lead to copying the quad. Bit 0 is then cleared only if
                            // Quad.isConvex accepts the copy; otherwise the flag stays set.
                            if (signCountPositive == signCountNegative) {
                                Quad currentQuad = finalState.quad;
                                if (currentQuad != null) {
                                    finalState.quad = new Quad(currentQuad);
                                }
                                Quad copy = finalState.quad;
                                if (copy != null && Quad.isConvex(copy)) {
                                    int invalidFlag = 0b1;
                                    finalFlags &= ~invalidFlag;
                                }
                            }
                        } else {
                            // Commit all
                            finalState.quad = new Quad(q);
                        }
                    }

                    // Stores the flags with bit 0 possibly cleared by the check above.
                    figureView.figureStatus = finalFlags;

                    // A) Update status
                    figureView.movingTracker = -1; // Reset Status

                    // B) Update Buttons
                    if (figureView.receiver != null) {
                        // Same cast as on down; the final flags are sent so the fragment can
                        // update its buttons from them.
                        CNDECaptureTrapezeoidReviseFragment fragment = (CNDECaptureTrapezeoidReviseFragment) figureView.receiver;
                        new Handler(Looper.getMainLooper()).post(new ButtonStateRunnable(fragment, figureView.figureStatus));
                    }
                }

                // Redraws after every event while a handle is grabbed, whether or not it
                // committed.
                figureView.invalidate();
            }
        }

        // Consumes the event in every branch, including actions not handled above.
        return true;
    }
}
