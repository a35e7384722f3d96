/*
 * Draws an editable quadrilateral guide over an image: four edges, a filled dot on each edge, and
 * a dot inside a ring at each corner. setFigureData stores the image size and shapes in a new
 * FigureState, records whether the quad is convex in figureStatus and calls updateLayout.
 * updateLayout builds a FitMatrix from the view and image sizes and derives handle and touch sizes
 * from the display size. onDraw maps the eight handle points through that matrix and picks paints
 * from figureStatus and movingTracker. Handle sizes and density are static on FigureState, so
 * every instance shares the values set last.
 */
package jp.co.fenrovex.oip.android.cms.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context.AppContextHolder;
import app.gst.correction.quad.Line;
import app.gst.correction.quad.Quad;
import app.gst.correction.transform.FitMatrix;
import app.gst.correction.transform.FigureState;
import app.storage.DeviceInfo;
import app.capture.touch.FigureLayoutListener;
import app.capture.touch.FigureTouchListener;
import app.support.util.AppHelper;

import java.util.List;

import jp.co.fenrovex.oip.android.opal.ui.activity.MainActivity;

/**
 * movingTracker starts at -1, meaning no point is selected, and onDraw treats 4+i as the side
 * point of edge i. figureStatus is 1 after setFigureData receives a non-convex quad and 0
 * otherwise, a null quad included. onDraw tests only its lowest bit.
 */
public class CNMLGSTFigureView extends View {
    /**
     * GSTのLayoutReceiver。
     */
    public interface Receiver {
    }

    /** 図形. */
    public FigureState figureState;

    /** 対象の画像の幅. */
    public int imageWidth;
    /** 対象の画像の高さ. */
    public int imageHeight;

    /** 選択された編集ポイント: 0-3: a-d, 4-7: E-H, -1: 非選択状態. */
    public int movingTracker = -1;

    /** ガイドオブジェクトの形状の状態. */
    public int figureStatus = 0;

    /** タッチ操作用の座標ポイント. */
    public PointF touchPoint;

    /** 画面のレイアウト変化を監視するリスナー. */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    /** レシーバー. */
    public Receiver receiver;

    /**
     * コンストラクタ。
     *
     * @param context  context
     * @param attrs    attrs
     */
    public CNMLGSTFigureView(@NonNull final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Called from the constructor; since initListeners is final, a subclass cannot replace it
        // while the object is still being constructed.
        initListeners();
    }

    /**
     * リスナー初期化.
     */
    public final void initListeners() {
        // タッチ座標ポイント初期化
        touchPoint = new PointF(0f, 0f);

        // layoutListener
        if (layoutListener != null) {
            // Removing the earlier listener first keeps repeated calls from stacking layout
            // listeners on the tree observer.
            this.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        layoutListener = new FigureLayoutListener(this);
        this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // touchListener
        this.setOnTouchListener(new FigureTouchListener(this));
    }

    /**
     * GSTのガイドを描画する。
     *
     * @param intImageWidth  intImageWidth
     * @param intImageHeight intImageHeight
     * @param quad        quad
     * @param firstLines  firstLines
     */
    public void setFigureData(final int intImageWidth,
                              final int intImageHeight,
                              @Nullable final Quad quad,
                              @Nullable final List<Line> firstLines,
                              @Nullable final List<Line> secondLines,
                              @Nullable final List<Line> thirdLines,
                              @Nullable final List<Line> fourthLines) {
        // Sizes are in image pixels; updateLayout does nothing while either one is 0 or less.
        imageWidth = intImageWidth;
        imageHeight = intImageHeight;

        // 図形の再描画
        figureState = new FigureState();

        // ガイドオブジェクトの初期幅設定
        final float density = ((float) this.getResources().getDisplayMetrics().densityDpi
                / (float) DisplayMetrics.DENSITY_DEFAULT);
        figureState.quad = quad;
        figureState.firstLines = firstLines;
        figureState.secondLines = secondLines;
        figureState.thirdLines = thirdLines;
        figureState.fourthLines = fourthLines;
        // density is densityDpi / 160, for example 420 dpi gives 2.625. It is static on
        // FigureState, so every view shares the value last set.
        FigureState.density = density;
        // 図形が不正な場合は状態を1にする
        figureStatus = (quad != null && !Quad.isConvex(quad)) ? 1 : 0;

        // 座標の再計算
        this.updateLayout();
    }

    /**
     * 変更された領域を通知する。
     *
     * @return 変更された領域。
     */
    @Nullable
    public Quad getFigure() {
        // Returns null for a missing or non-convex quad, and otherwise a new Quad built from the
        // state's quad, so callers never receive the state's own instance.
        if ((figureState == null)
                || (figureState.quad == null)
                || !Quad.isConvex(figureState.quad)) {
            return null;
        } else {
            return (figureState.quad != null) ? new Quad(figureState.quad) : null;
        }
    }


    /**
     * 四角形や線が重なっていないかの状態を通知する．
     *
     * @return 状態．
     */
    public int getFigureStatus() {
        return figureStatus;
    }

    /**
     * レイアウト変化時にガイドの座標を再計算する.
     */
    public static void relayout(final CNMLGSTFigureView view) {
        // Static entry point that takes the view explicitly and does the same as calling
        // updateLayout on it.
        view.updateLayout();
    }

    /**
     * ガイドの描画更新.
     */
    public final void updateLayout() {
        // 大きさが変化した可能性があるため座標は再計算させる
        if (figureState == null) {
            return;
        }

        final int w = this.getWidth();
        final int h = this.getHeight();
        final FigureState state = figureState;
        final int imageW = imageWidth;
        final int imageH = imageHeight;
        final boolean isTablet = MainActivity.isTabletLayout();

        // Until the view is measured its width and height are 0, so no matrix or sizes are
        // computed and a later updateLayout call must supply them.
        if (w <= 0 || h <= 0 || imageW <= 0 || imageH <= 0) {
            return;
        }

        final FitMatrix fitMatrix = new FitMatrix(w, h, imageW, imageH);
        state.fitMatrix = fitMatrix;
        final RectF displayRect = new RectF(fitMatrix.bounds);
        // Rounding left and top down and right and bottom up keeps the whole fractional rectangle
        // inside the integer one; for example, 12.4 to 300.2 becomes 12 to 301.
        state.bounds.set((int) Math.floor(displayRect.left), (int) Math.floor(displayRect.top),
                (int) Math.ceil(displayRect.right), (int) Math.ceil(displayRect.bottom));

        // 画面サイズからガイドの大きさを決める
        final int displayWidth = DeviceInfo.getDisplayWidth(AppContextHolder.context);
        final int displayHeight = DeviceInfo.getDisplayHeight(AppContextHolder.context);
        // Tablets size handles from the shorter display side at 10 percent, phones from the
        // display width at 25 percent. The ring radius places the outer edge of the stroke at half
        // the handle size. For a phone 1080 wide: handle 270, ring width 51.3, ring radius 135 −
        // 25.65 = 109.35, dot radius 10.8, side dot radius 32.4.
        if (isTablet) {
            final float base = Math.min(displayWidth, displayHeight);
            final float handleSize = 0.1f * base;
            final float ringWidth = 0.19f * handleSize;
            FigureState.ringWidth = ringWidth;
            FigureState.ringRadius = handleSize / 2f - ringWidth / 2f;
            FigureState.dotRadius = 0.01f * base / 2f;
            FigureState.sideDotRadius = base * 0.03f / 2f;
        } else {
            final float base = displayWidth;
            final float handleSize = 0.25f * base;
            final float ringWidth = 0.19f * handleSize;
            FigureState.ringWidth = ringWidth;
            FigureState.ringRadius = handleSize / 2f - ringWidth / 2f;
            FigureState.dotRadius = 0.02f * base / 2f;
            FigureState.sideDotRadius = base * 0.06f / 2f;
        }
        // Touch radii follow from the ring and side sizes; in the phone example the corner touch
        // radius is 2 × 51.3 + 109.35 = 211.95 and the side touch radius is 64.8.
        FigureState.cornerTouchRadius = FigureState.ringWidth * 2f + FigureState.ringRadius;
        FigureState.sideTouchRadius = FigureState.sideDotRadius * 2f;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }

        // 枠線をキャンバスに描画
        canvas.drawColor(Color.TRANSPARENT);

        final FigureState state = figureState;
        if (state == null) {
            return;
        }
        final int tracker = movingTracker;
        final int status = figureStatus;
        // An empty bounds rectangle, a missing matrix or a missing quad all leave nothing to draw.
        if (state.bounds.isEmpty()) {
            return;
        }
        final FitMatrix fitMatrix = state.fitMatrix;
        if (fitMatrix == null) {
            return;
        }
        final Quad quad = state.quad;
        if (quad == null) {
            return;
        }

        // 0-3: 頂点, 4-7: 辺の編集ポイント
        final PointF pointA = fitMatrix.mapPoint(AppHelper.handlePoint(0, quad));
        final PointF pointB = fitMatrix.mapPoint(AppHelper.handlePoint(1, quad));
        final PointF pointC = fitMatrix.mapPoint(AppHelper.handlePoint(2, quad));
        final PointF pointD = fitMatrix.mapPoint(AppHelper.handlePoint(3, quad));
        final PointF pointE = fitMatrix.mapPoint(AppHelper.handlePoint(4, quad));
        final PointF pointF = fitMatrix.mapPoint(AppHelper.handlePoint(5, quad));
        final PointF pointG = fitMatrix.mapPoint(AppHelper.handlePoint(6, quad));
        final PointF pointH = fitMatrix.mapPoint(AppHelper.handlePoint(7, quad));
        if (pointA == null || pointB == null || pointC == null || pointD == null
                || pointE == null || pointF == null || pointG == null || pointH == null) {
            return;
        }

        final Paint basePaint = new Paint();
        basePaint.setAntiAlias(true);
        // The same value is the default paint for edges and dots in both loops below.
        basePaint.setColor(-15816627);
        final Paint linePaint = new Paint(basePaint);
        final Paint sidePaint = new Paint(basePaint);
        // Edge i runs from previousCorners[i] to corners[i], so edges 0-3 are D→A, A→B, B→C and
        // C→D, and the side dot drawn with edge i uses the same index.
        final PointF[] corners = new PointF[]{pointA, pointB, pointC, pointD};
        final PointF[] sides = new PointF[]{pointE, pointF, pointG, pointH};
        // 各辺の始点（一つ前の頂点）
        final PointF[] previousCorners = new PointF[]{pointD, pointA, pointB, pointC};

        // 辺と辺の編集ポイントを描画
        for (int i = 0; i < 4; i++) {
            // A set status bit paints every edge and side dot with one value, and this takes
            // precedence over any selection.
            if ((status & 1) != 0) {
                linePaint.setColor(-1755860);
                sidePaint.setColor(-1755860);
            } else if (AppHelper.isFirstGroup(tracker) && (tracker == i || (tracker + 1) % 4 == i)) {
                // A selected corner t lights the two edges that meet at it, t and (t+1)%4; for
                // tracker 1 (B) these are edge 1 (A→B) and edge 2 (B→C).
                linePaint.setColor(-13312);
                sidePaint.setColor(-13312);
            } else if (AppHelper.isInRange4To7(tracker) && tracker - 4 == i) {
                // A selected side point 4+i lights only edge i and its own dot.
                linePaint.setColor(-13312);
                sidePaint.setColor(-13312);
            } else {
                linePaint.setColor(-15816627);
                sidePaint.setColor(-15816627);
            }
            final PointF start = previousCorners[i];
            final PointF end = corners[i];
            if (start != null && end != null) {
                // Edge width is three density-independent pixels rounded to the nearest pixel; at
                // density 2.625 it is (int)(7.875 + 0.5) = 8.
                linePaint.setStrokeWidth((int) (FigureState.density * 3.0f + 0.5f));
                linePaint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(start.x, start.y, end.x, end.y, linePaint);
            }
            final PointF sidePoint = sides[i];
            if (sidePoint != null) {
                sidePaint.setStrokeWidth(2.0f);
                sidePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(sidePoint.x, sidePoint.y, FigureState.sideDotRadius, sidePaint);
            }
        }

        // 頂点の編集ポイントを描画
        final Paint dotPaint = new Paint(basePaint);
        final Paint ringPaint = new Paint(basePaint);
        for (int i = 0; i < 4; i++) {
            if ((status & 1) != 0) {
                dotPaint.setColor(-50384);
                ringPaint.setColor(2147433264);
            } else if (AppHelper.isFirstGroup(tracker) && tracker == i) {
                // A selected corner highlights only its own dot and ring.
                dotPaint.setColor(-13312);
                ringPaint.setColor(2147470336);
            } else if (AppHelper.isInRange4To7(tracker) && (tracker - 4 == i || (tracker - 1) % 4 == i)) {
                // A selected side point lights the corners at both ends of its edge: tracker 5
                // gives corners 1 (B) and 0 (A), the ends of A→B, and tracker 4 gives corners 0
                // and 3, the ends of D→A.
                dotPaint.setColor(-13312);
                ringPaint.setColor(2147470336);
            } else {
                dotPaint.setColor(-15816627);
                ringPaint.setColor(2131667021);
            }
            final PointF corner = corners[i];
            if (corner != null) {
                dotPaint.setStrokeWidth(2.0f);
                dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                ringPaint.setStrokeWidth(FigureState.ringWidth);
                ringPaint.setStyle(Paint.Style.STROKE);
                // The small dot is drawn first and the ring over it, both centred on the corner.
                canvas.drawCircle(corner.x, corner.y, FigureState.dotRadius, dotPaint);
                canvas.drawCircle(corner.x, corner.y, FigureState.ringRadius, ringPaint);
            }
        }
    }

    /**
     * 移動状態を通知する．
     *
     * @return 移動状態
     */
    public int getMovingTracker() {
        return movingTracker;
    }

    /**
     * @param receiver GSTのlisiner。
     */
    public void setReceiver(final Receiver receiver) {
        this.receiver = receiver;
    }

}
