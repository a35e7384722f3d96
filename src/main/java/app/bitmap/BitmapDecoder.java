package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import app.file.util.FileUtils;
import app.log.Log2;
import app.storage.DeviceInfo;
import app.support.util.AppHelper;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;

/**
 * 이미지 디코더
 */
public class BitmapDecoder {

    /**
     * Shared decoder; DecodeTask creates and stores it on first run while it is still null.
     */
    @Nullable
    public static BitmapDecoder instance;

    /**
     * 지원 여부 확인.
     *
     * @param params 열기 옵션.
     * @param mode 모드.
     * @return 결과.
     */
    public boolean isSupported(@Nullable SparseArray<Object> params, int mode) {
        // Decoding goes ahead only for types that FileUtils.isDecodableImageType accepts, read from
        // params key 7 with 0 as default.
        int decodeSize = AppHelper.getIntOrDecodeSize(params, 7, 0);
        return FileUtils.isDecodableImageType(decodeSize);
    }

    /**
     * Key is mode_position_documentId, plus "_" and a suffix when getFilePath returns one; e.g.
     * mode 0, position 3, id 12 gives "0_3_12". Null when params is null or position (key 1,
     * default -1) or document id (key 9) is negative.
     */
    @Nullable
    public final String createCacheKey(@Nullable SparseArray<Object> params, int mode) {
        if (params != null) {
            int position = AppHelper.getIntOrDecodeSize(params, 1, -1);
            int documentId = AppHelper.getIntValue(params, 9);
            String filePath = getFilePath(params, mode);
            if (position >= 0 && documentId >= 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(mode);
                builder.append("_");
                builder.append(position);
                builder.append("_");
                builder.append(documentId);
                if (filePath != null) {
                    builder.append("_");
                    builder.append(filePath);
                }
                return builder.toString();
            }
        }
        return null;
    }

    /**
     * 비트맵 디코딩.<br>
     *
     * @param params 파라메터.
     * @param reqWidth 요청된 너비.
     * @param reqHeight 요청된 높이.
     * @param mode 모드.
     * @return 디코딩된 비트맵.
     */
    @Nullable
    public Bitmap decodeBitmap(@Nullable SparseArray<Object> params, int reqWidth, int reqHeight, int mode) {
        // Null unless params, a path (key 8) and positive requested and source sizes (keys 5, 6)
        // are all present.
        if (params != null) {
            if (reqWidth > 0 && reqHeight > 0) {
                String filePath = AppHelper.getStringValue(params, 8);
                int width = AppHelper.getIntValue(params, 5);
                int height = AppHelper.getIntValue(params, 6);
                int decodeSize = AppHelper.getIntOrDecodeSize(params, 7, 0);
                if (filePath != null && width > 0 && height > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Full decode rather than bounds only; inSampleSize, computed from the source
                    // and requested sizes, reduces the decoded pixel count.
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = CNMLUtil.calcInSampleSize(width, height, reqWidth, reqHeight);
                    try {
                        // 타입에 따라 디코딩에 넘길 추가 설정 문자열을 고른다.
                        String cmsConfig = null;
                        // Type 100 takes the config from key 3 and type 201 from key 2; other
                        // types pass null.
                        if (decodeSize == 100) {
                            cmsConfig = AppHelper.getStringValue(params, 3);
                        } else if (decodeSize == 201) {
                            cmsConfig = AppHelper.getStringValue(params, 2);
                        }
                        return CNMLUtil.decodeImage(filePath, options, true, cmsConfig);
                    } catch (OutOfMemoryError e) {
                        // Out of memory is logged and counts as a failed decode, returning null.
                        Log2.printTrace(e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 캐시 키에 덧붙일 문자열을 반환하는 함수. 기본 구현은 null 을 반환한다.
     *
     * @param params
     *            파라메터
     * @param mode
     *            모드 타입
     */
    @Nullable
    public String getFilePath(@Nullable SparseArray<Object> params, int mode) {
        return null;
    }

    /**
     * 캐시에서 비트맵 읽기.
     *
     * @param key 식별키.
     * @param mode 모드.
     * @return 비트맵.
     */
    @Nullable
    public Bitmap loadCachedBitmap(@Nullable String key, int mode) {
        Bitmap bitmap = null;
        if (key != null) {
            if (mode == 0) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * 썸네일을 표시하기 위한 영역을 제공하는 함수.
     *
     * @param params
     *            파라메터
     * @param mode
     *            모드 타입
     *
     * @return 모드별 출력영역 정보.
     */
    @Nullable
    public Rect getThumbnailRect(@Nullable SparseArray<Object> params, int mode) {

        Rect rect = new Rect();
        // Mode 0 gives a 96 by 96 square; any other mode ends with a 0 by 0 rect.
        if (mode == 0) {
            int size = 96;
            rect.set(0, 0, size, size);
        } else if (mode == 1) {
            int size = 0;
            float ratio = 0.67f;
            size = (int) (size * ratio);
            rect.set(0, 0, size, size);
        }
        return rect;
    }

    /**
     * 비트맵 캐시.
     *
     * @param key 식별키.
     * @param bitmap 비트맵.
     * @param mode 모드.
     */
    public void cacheBitmap(@Nullable String key, @Nullable Bitmap bitmap, int mode) {
        if (bitmap != null) {
            if (key == null) {
                return;
            }
            if (mode == 0) {
                return;
            }
        }
    }

    /**
     * 비트맵 변환.<br>
     * <p>
     *     1. 방향 변환<br>
     *     2. 스케일 조정<br>
     * </p>
     *
     * @param bitmap 비트맵.
     * @param exifOrientation 이미지 방향.
     * @param reqWidth 요청된 너비.
     * @param reqHeight 요청된 높이.
     * @param mode 모드.
     * @return 변환된 비트맵.
     */
    @Nullable
    public Bitmap transformBitmap(@Nullable Bitmap bitmap, int exifOrientation, int reqWidth, int reqHeight, int mode) {
        // Null input or a non-positive request gives null; a zero-sized bitmap is returned
        // unchanged.
        if (bitmap != null && reqWidth > 0 && reqHeight > 0) {
            if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                int srcWidth = bitmap.getWidth();
                int srcHeight = bitmap.getHeight();
                Matrix matrix = DeviceInfo.getRotationMatrix(exifOrientation);
                int x = 0;
                int y = 0;
                int width = srcWidth;
                int height = srcHeight;
                // Work is needed when the size differs from the request or when EXIF orientation 2
                // to 8 asks for a flip or rotation; 1 means upright.
                if ((reqWidth > 0 && bitmap.getWidth() != reqWidth) || (reqHeight > 0 && bitmap.getHeight() != reqHeight)
                        || (exifOrientation >= 2 && exifOrientation <= 8)) {
                    float scaleX = ((float)reqWidth) / bitmap.getWidth();
                    float scaleY = ((float)reqHeight) / bitmap.getHeight();
                    if (mode == 0) {
                        // Mode 0 fills: the larger scale covers the request and the source is
                        // center-cropped to the region that maps onto it. E.g. 400x200 to 96x96
                        // gives scale 0.48 and a 200x200 region at x 100, y 0.
                        float scaleNormal = Math.max(scaleX, scaleY);
                        if (scaleNormal > 0 && scaleNormal < 1) { // 이미지 축소만 처리한다.
                            width = Math.round(reqWidth / scaleNormal);
                            height = Math.round(reqHeight / scaleNormal);
                            x = (srcWidth - width) / 2;
                            y = (srcHeight - height) / 2;
                            matrix.postScale(scaleNormal, scaleNormal);
                        }
                    } else if (mode == 1) {
                        // Mode 1 fits: the smaller scale keeps the whole image inside the request,
                        // and values above 1 enlarge it.
                        float scaleShrink = Math.min(scaleX, scaleY);
                        matrix.postScale(scaleShrink, scaleShrink);
                    }
                }
                // An identity matrix means nothing to do, so the input bitmap is returned as is;
                // the same happens after an out-of-memory failure.
                if (!matrix.isIdentity()) {
                    try {
                        return CNMLUtil.createAffineBitmap(bitmap, x, y, width, height, matrix, true, true);
                    } catch (OutOfMemoryError e) {
                        Log2.printTrace(e);
                    }
                }
            }
        } else {
            return null;
        }
        return bitmap;
    }
}
