/*
 * Holds the source-page data that the native render-transform call reads: the page rectangle, a
 * portrait/landscape code, the EXIF orientation and the page number. The constructor replaces each
 * invalid argument with a default instead of throwing, so every int field holds a value from its
 * allowed set. The edge getters return the int Rect coordinates widened to double.
 */
package jp.co.fenrovex.android.cnml.image.transform;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * 入力ページ情報クラス.
 */
public class CNMLTransformInputPageInfo {
    /** ページサイズのRect定義 */
    @NonNull
    public final Rect mRect;
    /** 入力画像の向き */
    public final int mOrientation;
    /** 入力画像のEXIFの向き */
    public final int mExifOrientation;
    /** 現在のページ番号 */
    public final int mCurrentPage;

    /**
     * コンストラクタ.
     *
     * @param rect ページサイズ
     * @param oeientation 入力画像の向き
     * @param exifOrientation 入力画像のEXIFの向き
     * @param currentPage 現在のページ番号
     */
    public CNMLTransformInputPageInfo(@Nullable Rect rect, int oeientation, int exifOrientation, int currentPage) {
        // The caller's Rect is stored by reference, so later changes to it show through mRect even
        // though the field is final.
        if (rect != null) {
            mRect = rect;
        } else {
            // A null rectangle becomes an empty 0,0,0,0 Rect, so the getters never have to deal
            // with null.
            mRect = new Rect(0, 0, 0, 0);
        }
        // Only 0 or 1 is kept, the same coding that getInputOrientation produces; any other value,
        // for example 2, becomes 0.
        if (InputOrientationValues.validOrientations.contains(oeientation)) {
            mOrientation = oeientation;
        } else {
            mOrientation = 0;
        }
        // Values outside 1..8 fall back to 1; this includes 0, which matches the way the
        // coordinator wrappers send 0 as 1.
        if (ExifOrientationValues.validExifOrientations.contains(exifOrientation)) {
            mExifOrientation = exifOrientation;
        } else {
            mExifOrientation = 1;
        }
        // Page numbers start at 1, so 0 or any negative value becomes 1.
        if (currentPage > 0) {
            mCurrentPage  = currentPage;
        } else {
            mCurrentPage = 1;
        }
    }

    /**
     * 現在のページ番号を取得.
     *
     * @return ページ番号
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * 回転方向を取得.
     *
     * @return 回転方向
     */
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * EXIFの向きを取得.
     *
     * @return EXIFの向き
     */
    public int getExifOrientation() {
        return mExifOrientation;
    }

    /**
     * ページサイズのTOPを取得.
     *
     * @return TOP（Y）
     */
    public double getPageSize_dTop() {
        // An int edge widened to double, which keeps its exact value.
        return mRect.top;
    }

    /**
     * ページサイズのLEFTを取得.
     *
     * @return LEFT（X）
     */
    public double getPageSize_dLeft() {
        return mRect.left;
    }

    /**
     * ページサイズのRIGHTを取得.
     *
     * @return RIGHT（X）
     */
    public double getPageSize_dRight() {
        return mRect.right;
    }

    /**
     * ページサイズのBOTTOMを取得.
     *
     * @return BOTTOM（Y）
     */
    public double getPageSize_dBottom() {
        return mRect.bottom;
    }

    /** 回転方向の有効値 */
    public static final class InputOrientationValues {
        /** 正しい回転方向値のリスト */
        @NonNull
        public static final ArrayList<Integer> validOrientations;
        static {
            // PORTRAIT, LANDSCAPE
            validOrientations = new ArrayList<>();
            validOrientations.add(0);
            validOrientations.add(1);
        }
    }

    /** EXIFの向きの有効値 */
    public static final class ExifOrientationValues {
        /** 正しいEXIFの向き値のリスト */
        @NonNull
        public static final ArrayList<Integer> validExifOrientations;
        static {
            // Exif.TAG_ORIENTATION
            validExifOrientations = new ArrayList<>();
            // 0 is left out on purpose, so the constructor maps an EXIF value of 0 to 1.
            validExifOrientations.add(1);
            validExifOrientations.add(2);
            validExifOrientations.add(3);
            validExifOrientations.add(4);
            validExifOrientations.add(5);
            validExifOrientations.add(6);
            validExifOrientations.add(7);
            validExifOrientations.add(8);
        }
    }
}
