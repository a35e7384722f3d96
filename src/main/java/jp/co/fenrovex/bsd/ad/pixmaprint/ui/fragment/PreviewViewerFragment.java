/*
 * Shows one image inside an ImageSurfaceView and lets the user pan and zoom it, while keeping the
 * visible crop frame in the source image's pixel coordinates so that it can be saved and restored.
 * Image data comes from the arguments or the saved state and passes through setImageData. Once the
 * view has been laid out, the LayoutWatcher callback starts an ImageLoadTask on the background
 * HandlerThread; the task decodes a bitmap scaled to the view and posts the result runnables back
 * to the main looper. When the bitmap is present and the layout is valid, captureFrameRects must
 * run before applyFrameRect or a reset, because both read viewFrameRect. The matrix helpers and
 * the gesture listeners share imageMatrix, viewFrameRect, originalImageRect and imageBounds, and
 * every matrix change goes through setImageMatrix.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.gallery.bitmap.ImageItem;
import app.print.context.PrinterHelper;
import app.ui.viewer.listeners.PreviewGestureListener;
import app.ui.viewer.listeners.PreviewLoadErrorRunnable;
import app.ui.viewer.listeners.PreviewLoadRunnable;
import app.ui.viewer.listeners.PreviewScaleListener;
import app.ui.viewer.listeners.PreviewTouchListener;
import bitmap.decode.UriBitmapLoader;

import java.io.IOException;
import java.io.InputStream;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ImageSurfaceView;

/**
 *   プレビュービューアフラグメント
 *  {@link ImageSurfaceView}を使用し、画像のプレビューや拡縮・移動操作を制御する。
 */
public class PreviewViewerFragment extends Fragment {

    //---------------------------------- フィールド ----------------------------------//

    //--- LayoutWatcher ---//
    public boolean           attached = false;               // アタッチ完了フラグ
    /**
     * Created in onCreateView; its hasValidLayout flag gates captureFrameRects, applyFrameRect,
     * the restore step in onResume and the recapture done after a fit-mode or aspect change.
     */
    public LayoutWatcher layoutWatcher = null;   // Surfaceのレイアウト監視クラス

    //--- Views ---//
    public ImageSurfaceView imageView     = null; // ImageSurfaceView
    public ProgressBar    progressBar   = null; // プログレスバー

    //--- ImageItem ---//
    public Uri    imageUri        = null; // 表示する画像データURI
    /**
     * The fragment's own bitmap reference, copied into imageView.bitmap in onCreateView and
     * recycled in onDestroy; isReady checks imageView.bitmap, not this field.
     */
    public Bitmap bitmap = null; // ビットマップ

    //--- FrameRect ---//
    public RectF pendingFrameRect = null; // 適用待ちの画像枠RectF
    /**
     * The full source size, read by a bounds-only decode; its ratio to originalImageRect converts
     * between bitmap and source-pixel coordinates.
     */
    public RectF imageBounds = null; // 画像の元サイズ
    /**
     * The bitmap's own rectangle; imageMatrix maps it to the on-screen image rectangle used for
     * clamping.
     */
    public RectF originalImageRect = null;// ビットマップの枠RectF
    /**
     * The visible frame in view coordinates, refreshed from transformProvider; every clamp and
     * snap keeps the image against this rectangle.
     */
    public RectF viewFrameRect = null; // ViewFrameの枠RectF
    public RectF initialFrameRect = null; // 表示枠RectFの控え
    public RectF initialFrameRectCopy = null; // 表示枠RectFの控え

    //--- Matrix ---//
    public Matrix imageMatrix = null;    // ImageMatrix

    //--- Animation ---//
    public ValueAnimator animator = null; // アニメーション

    //--- ジェスチャ定数 ---//
    public int  fitMode   = -1;                          // ImageSurfaceViewに指定する切り抜き指定
    /**
     * Reset to 1 by both reset methods; applyFrameRect sets it to source pixels per frame pixel.
     */
    public float scale       =  0;   // 現在の拡大率
    /**
     * The initial 0xffff matches neither SCALE_MODE_INSIDE (2) nor SCALE_MODE_CLIP (1), so
     * applyFrameRect leaves scale unchanged and getInitialMatrix takes its fit-inside branch.
     */
    public int   scaleMode = 0xffff; // 拡大縮小モード(SCALE_MODE_...)
    /**
     * Stored after updateAspectRatio has adjusted it to fitMode; onCreateView applies it to a
     * newly created view.
     */
    public float aspectRatio = 0;    // ImageSurfaceViewに指定するアスペクト比

    //--- 画像読み込み用 ---//
    public int           pendingLoads = 0;    // 読み込み要求の同期用カウンタ
    /**
     * Started in onCreate and quit in onDetach; each startImageLoad posts a new task to its
     * looper, so loads run one after another.
     */
    public HandlerThread loaderThread = null; // 画像処理スレッド

    //--- ジェスチャコントローラ ---//
    public ScaleGestureDetector scaleDetector  = null; // ScaleGestureDetector
    public GestureDetector      gestureDetector = null; // GestureDetector

    // 読み込み状態フラグ
    public boolean isScaling = false;

    // その他フィールド
    public Integer paddingColor  = null; // パディングの描画色
    /**
     * Read only in onCreateView, so it takes effect only when set before the view is created.
     */
    public boolean zOrderOnTop   = false;// ZOrder=Topにするかのフラグ

    // マッピングクラス
    public TransformProvider transformProvider = new InitialTransformProvider(); // 変換マトリクスの計算方法を抽象化

    //---------------------------------- フィールド ----------------------------------//


    //---------------------------------- overrides ----------------------------------//

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Once this is true, setImageData applies data directly instead of storing it in the
        // arguments.
        attached = true;
    }

    /**
     *   Fragment生成
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // onAttach has already run, so setImageData takes its live path here; with no view yet,
        // the startImageLoad inside it returns early and loading waits for onReady or onResume.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            Parcelable data = arguments.getParcelable(ARGS_IMAGE_DATA);
            if (data instanceof ImageItem) {
                setImageData((ImageItem) data);
            }
        }

        // Applied after the arguments, so the saved item and its captured frame rect take over
        // from the argument data.
        if (savedInstanceState != null) {
            Parcelable data = savedInstanceState.getParcelable(KEY_IMAGE_DATA);
            if (data instanceof ImageItem) {
                setImageData((ImageItem) data);
            }
        }

        // 読み込み処理スレッドを生成
        loaderThread = new HandlerThread("ImageLoadThread", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be running before startImageLoad asks for its looper; getLooper returns
        // null for a thread that is not alive.
        loaderThread.start();

        // アニメーション生成
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // The one animator is shared by every animateToMatrix call, which cancels it and replaces
        // its update listener each time.
        animator.setDuration(ANIMATION_DURATION);
    }

    /**
     *   ImageSurfaceView生成
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View resultView;
        // 縦横判定
        if (getResources().getBoolean(R.bool.is_portrait)) {
            // The layout resource is chosen from a boolean resource, so the screen orientation
            // decides between the two layouts.
            resultView = inflater.inflate(R.layout.preview_viewer_port, container, false);
        } else {
            resultView = inflater.inflate(R.layout.preview_viewer, container, false);
        }

        // ImageSurfaceViewインスタンス取得
        imageView = (ImageSurfaceView) resultView.findViewById(R.id.viewer_image_view);

        // 各フィールドをImageSurfaceViewに適用
        imageView.bitmap = bitmap;                 // ビットマップ
        // This shares the fragment's matrix reference, which is still null before the first reset
        // or frame apply.
        imageView.matrix = this.imageMatrix;  // 画像マトリクス
        imageView.setAspectRatio(aspectRatio);      // アスペクト比を指定
        // With the default provider always set, trimming is always enabled here.
        imageView.setTrimmingEnabled(transformProvider != null);        // 切り抜きモード/全体表示モード
        // The return value is ignored here; setFitMode uses it to decide whether a reset is
        // needed.
        imageView.rotateToOrientation(fitMode);      // 切り抜き範囲指定
        imageView.setZOrderOnTop(zOrderOnTop);
        if (paddingColor != null) {
            imageView.setPaddingColor(paddingColor);                // パディング色
        }

        // プログレスバー
        progressBar = (ProgressBar) resultView.findViewById(R.id.viewer_progress_bar);
        // Hidden until startImageLoad shows it for a load.
        progressBar.setVisibility(View.GONE);

        // LayoutListener生成
        layoutWatcher = new LayoutWatcher(new ViewerCallback()
        {
            @Override
            public void onReady()
            {
                // With a bitmap present, the frames are refreshed first and then the saved frame
                // or the default fit is restored; without one, the layout being ready is the
                // moment to load.
                if (isReady()) {
                    captureFrameRects();
                    // A saved frame takes priority over the default fit, so the crop the user had
                    // survives a reload.
                    if (pendingFrameRect != null) {
                        applyFrameRect(pendingFrameRect);
                        return;
                    }
                    resetViewImmediately();
                    return;
                }
                // 画像が未読み込みであれば読み込み処理開始
                startImageLoad();
            }
        });

        // GestureDetector生成
        gestureDetector = new GestureDetector(getActivity(),
                new PreviewGestureListener(this));

        // ScaleGestureDetector生成
        scaleDetector = new ScaleGestureDetector(getActivity(), new PreviewScaleListener(this));
        // Turns off the double-tap-and-drag zoom gesture, so that only two-finger scaling reaches
        // the scale listener.
        scaleDetector.setQuickScaleEnabled(false);

        // ジェスチャリスナをセット
        resultView.setOnTouchListener(new PreviewTouchListener(this));

        // All touches on the root view go to PreviewTouchListener, which receives the fragment
        // and, through it, these detectors.
        return resultView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Only the superclass behavior runs.
        super.onActivityCreated(savedInstanceState);

    }

    /**
     *   Fragment Viewの破棄
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     *   Fragment破棄
     */
    @Override
    public void onDestroy()
    {
        // Frees the pixel memory of the bitmap held in this field when the fragment is destroyed.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    /**
     *   Fragment一時停止
     */
    @Override
    public void onPause() {
        // Records the current crop in source-pixel coordinates, so that onResume or onReady can
        // restore the same view.
        if (isReady()) {
            // 表示状態の枠情報をpendingFrameRectに記録
            pendingFrameRect = getImageFrameRect();
        }
        super.onPause();
    }

    /**
     *   Fragment再開
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // 画像の未設定(未復帰・保持データなし)
        if (imageUri == null) {
            // No image has been set yet, so there is nothing to restore or load.
            return;
        }

        // 画像は設定されているが、ビットマップが無い(再読み込みが必要)
        if (imageView.bitmap == null) {
            // The bitmap was dropped, so it is reloaded; the onReady path then restores
            // pendingFrameRect.
            startImageLoad();
            return;
        }

        // レイアウト済みであれば枠情報を再取得して表示を復元する
        if (isReady() && layoutWatcher.hasValidLayout) {
            // Refreshes viewFrameRect, because the surface may have a new size after resuming.
            captureFrameRects();

            // 保存された画像枠があれば適用し、なければ初期表示にする
            if (this.pendingFrameRect != null) {
                applyFrameRect(pendingFrameRect);
            } else {
                resetViewImmediately();
            }
        }
    }

    /**
     *   画像・画像枠情報を保存する
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // buildImageData returns null while not ready; onCreate's instanceof check then rejects
        // the null, and the argument data stays in effect.
        outState.putParcelable(KEY_IMAGE_DATA, buildImageData());
        super.onSaveInstanceState(outState);
    }

    /**
     *   Fragment切断
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        if (loaderThread != null) {
            loaderThread.quit();
        }
    }

    //---------------------------------- overrides ----------------------------------//


    //---------------------------------- methods ----------------------------------//

    /**
     *   Matrixセット
     *  画像移動・伸縮・サイズ変更時に使用
     */
    public final void setImageMatrix(Matrix newMatrix)
    {
        // 内部Matrixを更新
        this.imageMatrix = new Matrix(newMatrix);

        // Matrixをセット
        imageView.matrix = imageMatrix;

        // Surface内容を更新
        imageView.drawFrame();
    }

    /**
     *   画像情報をParcelable化する
     */
    public ImageItem buildImageData()
    {
        // While a load is pending or no bitmap is shown, no frame can be computed.
        if (!isReady()) {
            return null;
        }
        RectF imageFrameRect = getImageFrameRect();
        return new ImageItem(imageUri, true, imageFrameRect, fitMode);
    }

    /**
     *   画像のアスペクト比をImageSurfaceViewに適用する
     */
    public void updateAspectRatio(float newRatio)
    {
        // Keeps the ratio on the side fitMode needs: mode 0 with 1.5 becomes 1/1.5 ≈ 0.667, mode 1
        // with 0.5 becomes 2, and other modes pass the value through.
        float modified = newRatio;
        //向きに応じたアスペクト比の設定
        if(fitMode == 0 && newRatio > 1.0f){
            modified = 1 / modified;
        }else if(fitMode == 1 && newRatio < 1.0f){
            modified = 1 / modified;
        }

        aspectRatio = modified;
        if (imageView != null) {
            // ImageSurfaceViewにアスペクト比を適用
            imageView.setAspectRatio(modified);
            imageView.rotateToOrientation(fitMode);
            // When ready, the frame is recaptured and the view animates back to the default;
            // otherwise the old pending frame no longer fits the new shape, so it is dropped and
            // the next onReady resets.
            if (isReady() && layoutWatcher.hasValidLayout) {
                captureFrameRects();
                resetView();
            } else {
                pendingFrameRect = null;
            }
        }
    }

    /**
     *   画像枠情報を設定する
     */
    public void setImageData(@NonNull ImageItem itemData)
    {
        // fragment未生成(setArgument)の場合
        if (!attached) {
            // Fragment Argumentsの場合
            Bundle bundle = getArguments();
            // The first call creates the bundle; later calls add to the existing one.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putParcelable(ARGS_IMAGE_DATA, itemData);
            // The item is stored under ARGS_IMAGE_DATA, which onCreate reads back once the
            // fragment is created.
            setArguments(bundle);
        } else {

            // 初回読み込みか、別画像に変更(差し替え読み込み)の場合
            if (imageUri == null || imageUri != itemData.uri) {

                // 新規設定
                imageUri = itemData.uri;
                // Clearing both bitmap references makes isReady false until the new load finishes.
                bitmap = null;
                if (imageView != null) {
                    imageView.bitmap = null;
                }
                // setFitMode may reset the view or clear pendingFrameRect, so the incoming frame
                // is assigned afterwards to keep it.
                setFitMode(itemData.orientation);
                pendingFrameRect = itemData.frameRect;

                // 新規画像の設定
                startImageLoad();
            } else {
                // 同じ画像の場合(更新のみ行う)
                setFitMode(itemData.orientation);
                // Same order as above: the mode first, then the frame, so the frame is not
                // cleared.
                pendingFrameRect = itemData.frameRect;
            }
        }
    }

    /**
     *   画像枠情報の取得
     */
    public RectF getImageFrameRect()
    {
        // Returns null when there is no view, matrix or frame, which also covers the time before
        // the first reset.
        if (imageView == null || imageMatrix == null || imageView.getFrameRect() == null) {
            return null;
        }
        // フレームを取得
        RectF modifiedRect = new RectF();

        // View座標系のRectFを画像のサイズに変換
        Matrix reversedMatrix = new Matrix();
        // The inverse maps the on-screen frame back into bitmap coordinates.
        imageMatrix.invert(reversedMatrix);
        reversedMatrix.mapRect(modifiedRect, imageView.getFrameRect());

        // Scales bitmap coordinates up to source pixels: with a 4000-wide source and a 1000-wide
        // bitmap the factor is 4, so bitmap x 250 becomes source x 1000.
        modifiedRect.right *= imageBounds.width() / originalImageRect.width();
        modifiedRect.left *= imageBounds.width() / originalImageRect.width();
        modifiedRect.top *= imageBounds.height() / originalImageRect.height();
        modifiedRect.bottom *= imageBounds.height() / originalImageRect.height();

        return modifiedRect;
    }

    /**
     *   ImageSurfaceViewに指定する切り抜き指定を変更する。
     */
    public void setFitMode(int mode)
    {
        // Stored even without a view, so that onCreateView can apply it later.
        this.fitMode = mode;
        if (imageView != null) {
            // The recapture and reset run only when the view reports that the orientation actually
            // changed.
            if (imageView.rotateToOrientation(fitMode)){
                if (isReady() && layoutWatcher.hasValidLayout) {
                    captureFrameRects();
                    resetView();
                } else {
                    pendingFrameRect = null;
                }
            }
        }
    }

    /**
     *   imageViewが画像処理済みかどうかを返す
     */
    public boolean isReady()
    {
        // Ready means no load is outstanding and the view already holds a bitmap.
        return pendingLoads == 0 && (imageView != null && imageView.bitmap != null);
    }

    /**
     *   Surfaceの指定領域に画像を読み込む
     */
    public final void startImageLoad()
    {
        // Without a view, the call returns before counting, so calls made before onCreateView do
        // nothing.
        if (getView() == null) {
            return;
        }
        if (loaderThread == null) {
            return;
        }

        // 読み込み要求数を加算
        synchronized (this) {
            // Synchronized with the task's check and decrement on the loader thread.
            pendingLoads++;
        }

        // プログレスバー表示
        progressBar.setVisibility(View.VISIBLE);
        // Clearing the view's bitmap makes isReady false for the whole load.
        imageView.bitmap = null;

        // 非表示
        imageView.setVisibility(View.INVISIBLE);

        // 画像処理ハンドラ生成
        final Looper looper = loaderThread.getLooper();
        // getLooper returns null once the thread has ended, and then no task is posted.
        if (looper != null) {
            Handler      loaderHandler = new Handler(looper);
            ImageLoadTask loadTask   = new ImageLoadTask();
            // Each call posts its own task; the pendingLoads counter lets all but the last one
            // drop out early.
            loaderHandler.post(loadTask);
        }
    }

    /**
     * アニメーション付きで変更後Matrixを適用
     * @param TargetMatrix 変換先のMatrix
     */
    public final void animateToMatrix(final Matrix TargetMatrix)
    {
        // Each of the nine matrix values is interpolated linearly; imageMatrix must already be
        // set.
        final float[] startValues = new float[9];
        final float[] endValues   = new float[9];

        imageMatrix.getValues(startValues);
        TargetMatrix.getValues(endValues);

        // アニメーションセット
        if (animator.isRunning()) {
            // Cancels any running animation and removes its listener, so that only the newest
            // target is animated.
            animator.cancel();
        }
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // alpha runs from 0 to 1; for example, with a start translateX of 0 and an end of
                // 100, the value at 0.25 is 25.
                float alpha  = (Float) animation.getAnimatedValue();
                float[] mat = new float[9];
                for (int i = 0; i < 9; i++) {
                    mat[i] = endValues[i]   * alpha +
                            startValues[i] * (1 - alpha);
                }

                Matrix animatedMatrix = new Matrix();
                animatedMatrix.setValues(mat);
                // Each frame goes through setImageMatrix, which stores a copy and redraws the
                // surface.
                PreviewViewerFragment.this.setImageMatrix(animatedMatrix);
            }
        });

        // アニメーション再生
        animator.start();
    }

    /**
     *  imageViewの枠RectFを取得する。
     */
    public final void captureFrameRects()
    {
        // Does nothing until a bitmap is shown and the layout is valid, so viewFrameRect keeps its
        // earlier value until then.
        if (!isReady() || !layoutWatcher.hasValidLayout) {
            return;
        }

        // ImageSurfaceViewの枠をコピー
        viewFrameRect = transformProvider.getFrameRect();
        // Each provider call returns a new RectF, so these fields never share an object.
        initialFrameRect = transformProvider.getFrameRect();
        initialFrameRectCopy = transformProvider.getFrameRect();
    }

    /**
     *   変更したMatrixを矯正する。
     */
    public static void snapToBounds(PreviewViewerFragment fragment)
    {
        // 現在の画像枠(座標変換済み)を取得
        RectF imageRect = new RectF();
        // Maps the bitmap rectangle through the current matrix, giving the image's position on
        // screen.
        fragment.imageMatrix.mapRect(imageRect, fragment.originalImageRect);

        // 補正量の定義
        float deltaX = 0;
        float deltaY = 0;

        // 画像枠がViewFrame枠に収まっている必要がある
        if (fragment.viewFrameRect.left < imageRect.left) {
            // Example: a frame left of 100 and an image left of 130 give a deltaX of -30, shifting
            // the image left to close the gap.
            deltaX += fragment.viewFrameRect.left - imageRect.left;
        }
        if (fragment.viewFrameRect.top < imageRect.top) {
            deltaY += fragment.viewFrameRect.top - imageRect.top;
        }
        // Example: an image right of 380 against a frame right of 400 gives a deltaX of 20.
        if (imageRect.right < fragment.viewFrameRect.right) {
            deltaX = fragment.viewFrameRect.right - imageRect.right;
        }
        if (imageRect.bottom < fragment.viewFrameRect.bottom) {
            deltaY = fragment.viewFrameRect.bottom - imageRect.bottom;
        }

        // 必要であれば画像を戻すアニメーションを行う
        if (deltaX != 0 || deltaY != 0) {

            // 変更後のMatrixを定義
            Matrix newMatrix = new Matrix(fragment.imageMatrix);
            // The correction is a post-translation, so it is applied in view coordinates after the
            // existing transform.
            newMatrix.postTranslate(deltaX, deltaY);

            // The correction is animated, not applied at once.
            fragment.animateToMatrix(newMatrix);
        }
    }
    /**
     *   移動量を表示枠に合わせて補正して適用する
     */
    public static void clampTranslation(PreviewViewerFragment it, float dx, float dy) {
        // A null fragment fails at once, before any field is read.
        if (null == it) throw new NullPointerException();

        // 移動後のMatrixと画像枠を求める
        Matrix gestureMatrix = new Matrix(it.imageMatrix);
        // The proposed move is applied first and then measured, so the correction is relative to
        // where the drag would land.
        gestureMatrix.postTranslate(dx, dy);
        RectF gestureFrame = new RectF();
        gestureMatrix.mapRect(gestureFrame, it.originalImageRect);

        // 表示枠に対する補正量
        float correctionX = 0;
        float correctionY = 0;
        float insideX = 0;
        float insideY = 0;

        // insideX and insideY are how much narrower or shorter the moved image is than the frame.
        if (it.viewFrameRect.width() > gestureFrame.width()) {
            insideX = it.viewFrameRect.width() - gestureFrame.width();
        }
        if (it.viewFrameRect.height() > gestureFrame.height()) {
            insideY = it.viewFrameRect.height() - gestureFrame.height();
        }

        // In INSIDE mode each edge is pulled flush with the frame when it leaves a gap, so the
        // image keeps covering the frame.
        if (it.scaleMode == SCALE_MODE_INSIDE) {

            if (it.viewFrameRect.left < gestureFrame.left) {
                correctionX += it.viewFrameRect.left - gestureFrame.left;
            }
            if (it.viewFrameRect.top < gestureFrame.top) {
                correctionY += it.viewFrameRect.top - gestureFrame.top;
            }
            if (gestureFrame.right < it.viewFrameRect.right) {
                correctionX += it.viewFrameRect.right - gestureFrame.right;
            }
            if (gestureFrame.bottom < it.viewFrameRect.bottom) {
                correctionY += it.viewFrameRect.bottom - gestureFrame.bottom;
            }

        } else if (it.viewFrameRect.width() < gestureFrame.width()
                && it.viewFrameRect.height() < gestureFrame.height()) {
            // 画像枠が縦横とも表示枠より大きい場合は表示枠を覆うように補正

            if (it.viewFrameRect.top < gestureFrame.top) {
                // Here the image is larger on both axes, so any gap at an edge is closed by moving
                // the image toward it.
                correctionY += it.viewFrameRect.top - gestureFrame.top;
            }
            if (it.viewFrameRect.bottom > gestureFrame.bottom) {
                correctionY += it.viewFrameRect.bottom - gestureFrame.bottom;
            }
            if (it.viewFrameRect.left < gestureFrame.left) {
                correctionX += it.viewFrameRect.left - gestureFrame.left;
            }
            if (it.viewFrameRect.right > gestureFrame.right) {
                correctionX += it.viewFrameRect.right - gestureFrame.right;
            }

        } else {
            // 横方向が表示枠より小さい場合
            if (insideX > 1) {
                // When the image is more than 1 pixel narrower, it must still cover the frame
                // vertically but is kept inside the frame horizontally.
                if (it.viewFrameRect.top < gestureFrame.top) {
                    correctionY += it.viewFrameRect.top - gestureFrame.top;
                }
                if (gestureFrame.bottom < it.viewFrameRect.bottom) {
                    correctionY += it.viewFrameRect.bottom - gestureFrame.bottom;
                }
                if (it.viewFrameRect.left > gestureFrame.left) {
                    correctionX += it.viewFrameRect.left - gestureFrame.left;
                }
                if (gestureFrame.right > it.viewFrameRect.right) {
                    correctionX += it.viewFrameRect.right - gestureFrame.right;
                }
            }

            // 縦方向が表示枠より小さい場合
            if (insideY > 1) {
                // The mirror case: a shorter image covers the frame horizontally and is kept
                // inside it vertically.
                if (it.viewFrameRect.left < gestureFrame.left) {
                    correctionX += it.viewFrameRect.left - gestureFrame.left;
                }
                if (gestureFrame.right < it.viewFrameRect.right) {
                    correctionX += it.viewFrameRect.right - gestureFrame.right;
                }
                if (it.viewFrameRect.top > gestureFrame.top) {
                    correctionY += it.viewFrameRect.top - gestureFrame.top;
                }
                if (gestureFrame.bottom > it.viewFrameRect.bottom) {
                    correctionY += it.viewFrameRect.bottom - gestureFrame.bottom;
                }
            }
        }

        // 補正量を適用
        gestureMatrix.postTranslate(correctionX, correctionY);

        // Applied at once without animation, so drags follow the finger.
        it.setImageMatrix(gestureMatrix);
    }

    /**
     *   画像データの枠情報を元に変換マトリックスを設定する。(直接表示更新)
     */
    public final void applyFrameRect(RectF frameRect)
    {
        // Until ready, the frame is kept and applied later by onReady or onResume.
        if (!isReady() || !layoutWatcher.hasValidLayout) {
            this.pendingFrameRect = frameRect;
            return;
        }

        // 倍率を設定
        if (scaleMode == SCALE_MODE_INSIDE) {
            // Picks the limiting axis: a 4000x3000 source in an 800x800 frame gives a height ratio
            // of 3.75 and a width ratio of 5, so INSIDE uses height, and a 1500-high frame gives a
            // scale of 2.
            if (imageBounds.height() / viewFrameRect.height() > imageBounds.width() / viewFrameRect.width() ){
                scale = imageBounds.width() / frameRect.width();
            }
            else {
                scale = imageBounds.height() / frameRect.height();
            }
        }
        else if (scaleMode == SCALE_MODE_CLIP) {
            if (imageBounds.height() / viewFrameRect.height() > imageBounds.width() / viewFrameRect.width() ){
                scale = imageBounds.height() / frameRect.height();
            }
            else {
                scale = imageBounds.width() / frameRect.width();
            }
        }

        // 画像サイズ基準の枠をビットマップの座標系に変換
        frameRect = new RectF(frameRect);
        // 枠X座標
        frameRect.right   /= imageBounds.width()  / originalImageRect.width();
        // The inverse of the conversion in getImageFrameRect, turning source pixels back into
        // bitmap coordinates.
        frameRect.left /= imageBounds.width()  / originalImageRect.width();
        // 枠Y座標
        frameRect.top /= imageBounds.height()  / originalImageRect.height();
        frameRect.bottom   /= imageBounds.height()  / originalImageRect.height();

        // ビューポートに対して枠を適用
        Matrix imageMatrix = new Matrix();
        // Builds a map from the view frame onto the saved bitmap frame, centered while keeping the
        // aspect ratio.
        imageMatrix.setRectToRect(this.viewFrameRect, frameRect, Matrix.ScaleToFit.CENTER);

        // 逆行列を画像Matrixとして設定
        Matrix reversedMatrix = new Matrix();
        // Inverting it maps the bitmap into the view, so that the saved frame fills viewFrameRect.
        imageMatrix.invert(reversedMatrix);

        setImageMatrix(reversedMatrix);
    }

    /**
     *   リセットアニメーションを行う
     */
    public final void resetView() {
        // Reset without an existing matrix goes through the immediate path.
        if (imageMatrix == null) {
            resetViewImmediately();
        }

        // 表示枠の更新
        viewFrameRect = transformProvider.getFrameRect();

        // 初期Matrixを取得
        Matrix imageMatrix = this.transformProvider.getInitialMatrix();

        animateToMatrix(imageMatrix);

        // scale is set at once, although the animation continues for ANIMATION_DURATION ms.
        scale = 1.0f;
    }

    /**
     * 画像View初期化
     */
    public final void resetViewImmediately()
    {
        // 表示枠の更新
        viewFrameRect = transformProvider.getFrameRect();

        // 初期Matrixを取得
        Matrix imageMatrix = this.transformProvider.getInitialMatrix();

        // Applied without animation, for the first display and for restores.
        setImageMatrix(imageMatrix);

        scale = 1.0f;
    }

    //---------------------------------- methods ----------------------------------//


    //------------------------------------ Callbacks　------------------------------------//

    /**
     *   ImageSurfaceViewのレイアウトを監視するクラス
     *  レイアウト変更のタイミングでイベントを発行する
     */
    public class LayoutWatcher
    {
        //--- Fields ---//
        public boolean                     hasValidLayout = false;
        /**
         * Registered on imageView in the constructor and kept so it can be referenced later.
         */
        public View.OnLayoutChangeListener layoutListener = null;
        /**
         * Receives onReady each time a real bounds change leaves the view laid out.
         */
        public ViewerCallback              callback;

        public LayoutWatcher(ViewerCallback callback)
        {
            this.callback = callback;

            this.layoutListener = new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom)
                {
                    // Layout passes that leave the bounds unchanged are ignored, so onReady does
                    // not repeat for them.
                    if (left != oldLeft || right != oldRight || top != oldTop
                            || bottom != oldBottom) {
                        // The flag is recomputed on every bounds change, and onReady fires only
                        // when it comes out true.
                        hasValidLayout = isViewLaidOut(imageView);
                        if (hasValidLayout) {
                            LayoutWatcher.this.callback.onReady();
                        }
                    }
                }
            };

            // 初回判定
            hasValidLayout = isViewLaidOut(imageView);

            // リスナー登録
            if (imageView != null) {
                // The watcher is built after imageView is found, so the listener is attached to
                // the current view.
                imageView.addOnLayoutChangeListener(layoutListener);
            }
        }

        /**
         * viewの必須サイズが取得できているかを判定する
         */
        public final boolean isViewLaidOut(View view)
        {
            // No view means no layout.
            if (view == null) {
                return false;
            }
            if (view.getVisibility() != View.VISIBLE) {
                // A view that is not VISIBLE counts as laid out.
                return true;
            }
            // A visible view needs a nonzero width and height.
            return view.getWidth() != 0 && view.getHeight() != 0;
        }
    }

    /**
     *   外部イベント発行用コールバックインターフェース
     */
    public interface ViewerCallback
    {
        /**
         * レイアウトが確定した時の処理
         */
        void onReady();
    }

    /**
     *   バックグラウンドで画像を読み込むタスク
     */
    public class ImageLoadTask implements Runnable
    {
        public final PreviewViewerFragment owner = PreviewViewerFragment.this;
        /**
         * Created in run for the activity's main looper; the load and error runnables are posted
         * through it.
         */
        public Handler mainHandler;
        /**
         * Stays null when there is no view, which makes run post the error runnable.
         */
        public Bitmap  loadedBitmap = null;

        /**
         * 画像の元サイズを取得してimageBoundsにセットする
         */
        public final void loadImageBounds() throws IOException
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode reads the header dimensions into opts without allocating
            // pixels.
            opts.inJustDecodeBounds = true;
            try {
                InputStream in = getActivity().getContentResolver().openInputStream(imageUri);
                BitmapFactory.decodeStream(in, null, opts);
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                throw e;
            }
            // imageBoundsをセット(RectF型)
            imageBounds = new RectF(0, 0, opts.outWidth, opts.outHeight);
        }

        /**
         * 前提：バックグランドスレッド上での実行
         */
        @Override
        public void run()
        {
            // 現在のImageSurfaceView上の描画サイズを取得
            int width  = imageView != null ? imageView.getWidth()  : 0;
            // The view size is read on the loader thread and passed to the scaled decode as its
            // target.
            int height = imageView != null ? imageView.getHeight() : 0;

            // The fragment's lock keeps this check and the decrement in step with the increments
            // in startImageLoad.
            synchronized (PreviewViewerFragment.this) {
                // 読み込み要求が重なっている、もしくは表示エリアのサイズがまだ確定していないなら画像処理を行わない
                if (pendingLoads >= 2 || width < 1 || height < 1) {
                    // Example: two loads are queued, so the first task sees 2, drops the count to
                    // 1 and quits, and the second sees 1 and loads.
                    pendingLoads--;
                    return;
                }
            }

            // メインスレッドのハンドラ
            mainHandler = new Handler(getActivity().getMainLooper());

            // Any exception from either decode goes to the error runnable.
            try {
                // Bounds算出
                loadImageBounds();

                // ImageSurfaceViewが存在する場合のみビットマップを生成
                if (imageView != null) {
                    // Decodes from the same URI, with ScaledBitmapTask given the view's width and
                    // height.
                    UriBitmapLoader loader = new UriBitmapLoader(
                            getActivity().getContentResolver(), imageUri);
                    loadedBitmap = loader.produceSynchronously(
                            new bitmap.decode.ScaledBitmapTask(
                                    loader,
                                    width,
                                    height));
                }
            } catch (Exception e) {
                // ビットマップ生成が失敗した場合
                mainHandler.post(new PreviewLoadErrorRunnable(this));
                // The error runnable is posted to the main thread, and the task ends without a
                // bitmap.
                return;
            }

            // A null result from the loader counts as a failure, the same as an exception.
            if (loadedBitmap != null) {

                synchronized (PreviewViewerFragment.this) {
                    pendingLoads--;
                }

                // 他の読み込み要求が無ければビットマップを設定
                if (pendingLoads == 0) {
                    // The result is posted only when no newer request was made while decoding.
                    mainHandler.post(new PreviewLoadRunnable(this));
                }
            } else {
                // ビットマップ生成が失敗した場合
                mainHandler.post(new PreviewLoadErrorRunnable(this));
            }
        }
    }

    /**
     *   変換マトリクスの計算方法
     */
    public interface TransformProvider
    {
        /**
         * Returns the matrix that both reset methods apply or animate to.
         */
        Matrix getInitialMatrix();

        /**
         * Returns the frame that becomes viewFrameRect.
         */
        RectF getFrameRect();
    }

    /**
     * 初期Matrixを生成するクラス
     */
    public class InitialTransformProvider implements TransformProvider
    {
        @Override
        public Matrix getInitialMatrix()
        {
            // Example with a 1000x500 bitmap and a 400x400 frame: INSIDE maps the frame into the
            // bitmap at 1.25, and inverting gives 0.8, so the image is 800x400 and covers the
            // frame.
            Matrix gestureMatrix = new Matrix();
            if (scaleMode == SCALE_MODE_INSIDE) {
                Matrix reversedFrame = new Matrix();
                reversedFrame.setRectToRect(viewFrameRect, originalImageRect, Matrix.ScaleToFit.CENTER);
                reversedFrame.invert(gestureMatrix);
            }
            else {
                // The same example here gives a scale of 0.4, so a 400x200 image is centered
                // inside the frame.
                gestureMatrix.setRectToRect(originalImageRect, viewFrameRect, Matrix.ScaleToFit.CENTER);
            }
            return gestureMatrix;
        }

        @Override
        public RectF getFrameRect()
        {
            // Returns a copy of the view's frame each time, so callers can change it freely.
            return new RectF(imageView.getFrameRect());
        }
    }

    //------------------------------------ Callbacks　------------------------------------//


    //------------------------------------ static定数 ------------------------------------//

    // Argumentsのキー
    public static final String ARGS_IMAGE_DATA = "ViewerFragment.ARGS_IMAGE_DATA";

    // 保存データのキー
    public static final String KEY_IMAGE_DATA = "ViewerFragment.KEY_IMAGE_DATA";

    // 拡大・縮小モード
    private static final int SCALE_MODE_INSIDE = 2;
    /**
     * These values are compared with scaleMode in clampTranslation, applyFrameRect and
     * getInitialMatrix.
     */
    private static final int SCALE_MODE_CLIP   = 1;

    // アニメーション持続時間
    private static final int ANIMATION_DURATION = 300;

    /**
     * 画像読み込みエラー時に表示させるダイアログフラグメント
     */
    public static class LoadErrorDialogFragment extends DialogFragment{

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The dialog text comes from a string resource.
            return PrinterHelper.createSimpleDialog(getActivity(),
                    getString(R.string.sdPB008));
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            super.onDismiss(dialog);
            // Closing the error dialog finishes the host activity, if the dialog is still attached
            // to one.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

    }

    //------------------------------------ static定数 ------------------------------------//
}
