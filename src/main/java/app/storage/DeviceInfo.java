/*
 * Static helpers for device questions: whether external storage can be used, how to rotate or
 * mirror an image from its Exif orientation, and how large the usable display is.
 * getExifOrientation reads the tag from a file, getRotationDegrees maps it to an angle, and
 * getRotationMatrix combines that angle with a mirror flag into a Matrix. getDisplayWidth and
 * getDisplayHeight use getWindowSize on API level R and later, which subtracts navigation bar and
 * cutout insets, and getDisplayMetrics on older levels. A null Context yields zero sizes rather
 * than an exception.
 */
package app.storage;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.log.Log2;

import java.io.IOException;

/**
 * 端末に関する情報を提供するクラス。
 */
public final class DeviceInfo {
    /**
     * ExternalStorage が利用可能かを判定する。
     * @param readOnly 読み取り専用でマウントされている場合の判定結果
     */
    public static boolean isExternalStorageUsable(boolean readOnly) {
        final String state = Environment.getExternalStorageState();
        boolean result;
        // A null state is treated as unusable.
        if (state == null) {
            result = false;
        } else if (state.equals(Environment.MEDIA_MOUNTED)) {
            result = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            // The caller's flag decides only the read-only case.
            result = readOnly;
        } else {
            // Any other state, such as unmounted or removed, counts as usable only when the
            // primary storage is not removable.
            result = (!Environment.isExternalStorageRemovable());
        }
        Log2.logClassCall(Log.VERBOSE, DeviceInfo.class,"checkExternalStorage",
                "state=" + state +", result=" + result);
        return result;
    }

    /**
     * 画像方向に応じたマトリクスを取得する。
     * @param orientation 画像方向（ExifInterfaceの定数）
     * @return マトリクス
     */
    @NonNull
    public static Matrix getRotationMatrix(int orientation) {
        final Matrix matrix = new Matrix();
        final int degrees = getRotationDegrees(orientation);
        boolean flip = false;
        // The four mirrored orientations set flip, while their angle comes from
        // getRotationDegrees; TRANSPOSE, for example, becomes a 270-degree rotation followed by a
        // mirror.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            case ExifInterface.ORIENTATION_TRANSVERSE:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                flip = true;
                break;
            default:
                break;
        }
        matrix.postRotate(degrees);
        if (flip) {
            // postScale applies after the rotation and negates y. For FLIP_HORIZONTAL, a
            // 180-degree rotation maps (x, y) to (-x, -y), and the scale then gives (-x, y), which
            // is a horizontal mirror.
            matrix.postScale(1.0f, -1.0f);
        }
        return matrix;
    }

    /**
     * 画像のExif情報より画像方向を取得する。
     * @param path 画像パス
     * @return 画像方向（ExifInterfaceの定数）
     */
    public static int getExifOrientation(@Nullable String path) {
        // ORIENTATION_NORMAL is kept for a null path, a file that fails to open, or a missing tag.
        int result = ExifInterface.ORIENTATION_NORMAL;
        if (path != null) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(path);
            } catch (IOException e) {
                Log2.printTrace(e);
            }
            if (exif != null) {
                result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        }
        return result;
    }

    /**
     * 画像方向（ExifInterfaceの定数）から画像回転の角度を取得する。
     * @param orientation 画像方向
     * @return 回転角度
     */
    public static int getRotationDegrees(int orientation) {
        // The literal cases are the Exif codes named in the comments. Each mirrored code shares
        // its angle with a rotation, and getRotationMatrix adds the mirror. NORMAL, FLIP_VERTICAL
        // and unknown values fall to 0, so FLIP_VERTICAL's matrix is the mirror alone.
        switch (orientation) {
            case 2: // ExifInterface.ORIENTATION_FLIP_HORIZONTAL
            case 3: // ExifInterface.ORIENTATION_ROTATE_180
                return 180;

            case 8: // ExifInterface.ORIENTATION_ROTATE_270
            case 5: // ExifInterface.ORIENTATION_TRANSPOSE
                return 270;

            case 6: // ExifInterface.ORIENTATION_ROTATE_90
            case 7: // ExifInterface.ORIENTATION_TRANSVERSE
                return 90;

            default:
                return 0;
        }
    }

    /**
     * 表示領域の高さを取得する。
     * @param context コンテキスト
     * @return 表示領域の高さ
     */
    public static int getDisplayHeight(@Nullable Context context) {
        // WindowMetrics exists only from API level R, so older devices take the Display metrics
        // path, which does not subtract insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return getWindowSize(context).getHeight();
        }
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * 表示領域の幅を取得する。
     * @param context コンテキスト
     * @return 表示領域の幅
     */
    public static int getDisplayWidth(@Nullable Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return getWindowSize(context).getWidth();
        }
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * 画面（表示領域）の情報を取得する。
     * @param context コンテキスト
     * @return 画面の情報を取得
     */
    @NonNull
    public static DisplayMetrics getDisplayMetrics(@Nullable Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        if (context != null) {
            // getSystemService may return null or another type, so instanceof guards the cast; if
            // no display is found, the metrics keep their zero fields.
            final Object manager = context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = (manager instanceof WindowManager) ? ((WindowManager)manager).getDefaultDisplay() : null;
            if (display != null) {
                display.getMetrics(metrics);
            }
        }
        return metrics;
    }

    /**
     * 画面のサイズを取得する（Android 11 以上）。
     * @param context コンテキスト
     * @return ウィンドウのサイズ
     */
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static Size getWindowSize(@Nullable Context context) {
        // Starts at 0x0, which is returned unchanged for a null Context, a missing WindowManager
        // or a caught exception.
        Size displaySize = new Size(0, 0);
        if (context != null) {
            final WindowManager windowManager = context.getSystemService(WindowManager.class);
            if (windowManager != null) {
                try {
                    final WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
                    // Insets are taken regardless of visibility, so the size does not change as
                    // bars show and hide. Bounds of 1080x2400 with an 80-pixel top cutout and a
                    // 130-pixel bottom bar give 1080x2190.
                    final Insets insets = metrics.getWindowInsets()
                            .getInsetsIgnoringVisibility(
                                    WindowInsets.Type.navigationBars()
                                            | WindowInsets.Type.displayCutout());
                    final int insetsWidth = insets.right + insets.left;
                    final int insetsHeight = insets.top + insets.bottom;
                    final Rect bounds = metrics.getBounds();
                    displaySize = new Size(
                            bounds.width() - insetsWidth,
                            bounds.height() - insetsHeight
                    );
                } catch (UnsupportedOperationException | IllegalArgumentException e) {
                    Log2.printTrace(e);
                }
            }
        }
        return displaySize;
    }
}
