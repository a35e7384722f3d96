/*
 * Holds the output sheet for N-up layout: the paper and printable-area rectangles, a flag for
 * swapped paper dimensions, the output orientation, the N-up count, the feed direction and the
 * N-up orientation. The constructor falls back to a default for each invalid argument instead of
 * throwing. The nested value classes define the allowed sets, and both this constructor and
 * CNMLTransformCoordinater check against them, so changing a set changes what both accept. The
 * edge getters expose both rectangles as doubles.
 */
package jp.co.fenrovex.android.cnml.image.transform;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * 出力ページ情報クラス.
 */
public class CNMLTransformOutputPageInfo {
    /** ページサイズのRect定義 */
    @NonNull
    public final Rect mPaperSizeRect;
    /** 印字可能サイズのRect定義 */
    @NonNull
    public final Rect mPrintAreaRect;
    /** 用紙サイズが縦、横が逆転している場合、true、そうでない場合false */
    public final boolean mIsReversRotate;
    /** 出力ページの向き */
    public final int mOrientation;
    /** Nup数 */
    public final int mNupNum;
    /** 送り方向 */
    public final int mFeedDirection;
    /** NUP 方向 */
    public final int mNupOrientation;

    /**
     * コンストラクタ.
     *
     * @param paperRect ページサイズ
     * @param areaRect 印字領域サイズ
     * @param reversRotate 用紙サイズが縦、横が逆転している場合、true、そうでない場合false
     * @param nPageOrientation 出力ページの向き
     * @param nupNum Nup数
     * @param feedDir Nup送り方向
     * @param nupRotation Nup方向
     */
    public CNMLTransformOutputPageInfo(@Nullable Rect paperRect, @Nullable Rect areaRect, boolean reversRotate, int nPageOrientation, int nupNum, int feedDir, int nupRotation) {
        // Both rectangles are stored by reference, so later changes made by the caller are visible
        // through these fields.
        if (paperRect != null) {
            mPaperSizeRect = paperRect;
        } else {
            mPaperSizeRect = new Rect(0, 0, 0, 0);
        }
        if (areaRect != null) {
            mPrintAreaRect = areaRect;
        } else {
            mPrintAreaRect = new Rect(0, 0, 0, 0);
        }
        // Taken as given, because a boolean needs no check.
        mIsReversRotate = reversRotate;
        // Keeps -1, 0 or 1; any other value becomes 0.
        if (OutputOrientationValues.isValidOrientation(nPageOrientation)) {
            mOrientation = nPageOrientation;
        } else {
            mOrientation = 0;
        }
        // An unsupported count such as 3 or 5 becomes 1, meaning one page per sheet.
        if (NupNumValues.isValidNupNum(nupNum)) {
            mNupNum = nupNum;
        } else {
            mNupNum = 1;
        }
        // Feed direction and N-up orientation each accept only 0 or 1 and otherwise fall back to
        // 0.
        if (FeedDirectionValues.isValidFeedDirection(feedDir)) {
            mFeedDirection = feedDir;
        } else {
            mFeedDirection = 0;
        }
        if (NupOrientationValues.isValidNupOrientation(nupRotation)) {
            mNupOrientation = nupRotation;
        } else {
            mNupOrientation = 0;
        }
    }

    /**
     * NUP送り方向を取得.
     *
     * @return 送り方向
     */
    public int getFeedDirection() {
        return mFeedDirection;
    }

    /**
     * Nup数を取得.
     *
     * @return Nup数
     */
    public int getNupNum() {
        return mNupNum;
    }

    /**
     * NUP方向を取得.
     *
     * @return NUP方向
     */
    public int getNupOrientation() {
        return mNupOrientation;
    }

    /**
     * 出力ページの向きを取得.
     *
     * @return 出力ページの向き
     */
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * ページサイズのTOPを取得.
     *
     * @return TOP（Y）
     */
    public double getPageSize_dTop() {
        // The paper-size getters read mPaperSizeRect, while the print-area getters below read
        // mPrintAreaRect; both widen int to double exactly.
        return mPaperSizeRect.top;
    }

    /**
     * ページサイズのLEFTを取得.
     *
     * @return LEFT（X）
     */
    public double getPageSize_dLeft() {
        return mPaperSizeRect.left;
    }

    /**
     * ページサイズのRIGHTを取得.
     *
     * @return RIGHT（X）
     */
    public double getPageSize_dRight() {
        return mPaperSizeRect.right;
    }

    /**
     * ページサイズのBOTTOMを取得.
     *
     * @return BOTTOM（Y）
     */
    public double getPageSize_dBottom() {
        return mPaperSizeRect.bottom;
    }

    /**
     * 印字領域のTOPを取得.
     *
     * @return TOP（Y）
     */
    public double getPrintArea_dTop() {
        // Printable area, which is kept apart from the paper size so both can be read separately.
        return mPrintAreaRect.top;
    }

    /**
     * 印字領域のLEFTを取得.
     *
     * @return LEFT（X）
     */
    public double getPrintArea_dLeft() {
        return mPrintAreaRect.left;
    }

    /**
     * 印字領域のRIGHTを取得.
     *
     * @return RIGHT（X）
     */
    public double getPrintArea_dRight() {
        return mPrintAreaRect.right;
    }

    /**
     * 印字領域のBOTTOMを取得.
     *
     * @return BOTTOM（Y）
     */
    public double getPrintArea_dBottom() {
        return mPrintAreaRect.bottom;
    }

    /**
     * 用紙サイズ情報の縦横が逆転しているかを取得.
     *
     * @return 用紙サイズ情報の縦横が逆転しているフラグ
     */
    public boolean isReversRotate() {
        // Returned exactly as passed to the constructor.
        return mIsReversRotate;
    }

    /** ページの向きの有効値 */
    public static final class PageOrientationValues {
        /** 正しいページの向き値のリスト */
        @NonNull
        public static final ArrayList<Integer> validPageOrientations;
        static {
            // Holds the same three values as OutputOrientationValues but is a separate list
            // without a helper; getOutputPageInfoOrientation checks its pageOrientation argument
            // against this list.
            validPageOrientations = new ArrayList<>();
            validPageOrientations.add(-1);
            validPageOrientations.add(0);
            validPageOrientations.add(1);
        }
    }

    /** 出力ページの向きの確認メソッド群 */
    public static final class OutputOrientationValues {
        /** 正しい出力ページの向き値のリスト */
        @NonNull
        public static final ArrayList<Integer> validOrientations;
        static {
            validOrientations = new ArrayList<>();
            validOrientations.add(-1);
            validOrientations.add(0);
            validOrientations.add(1);
        }

        /**
         * 正しい出力ページの向き値の判別
         *
         * @return true:正しい出力ページの向き値, false:それ以外の値
         */
        public static boolean isValidOrientation(int orientation) {
            // A linear search over three boxed values; for example, 2 returns false.
            return validOrientations.contains(orientation);
        }
    }

    /** Nup数の確認メソッド群 */
    public static final class NupNumValues {
        /** 正しいNup数の値のリスト */
        @NonNull
        public static final ArrayList<Integer> validNupNums;

        static {
            // 1UP = 1, 2UP = 2, 4UP = 4, 6UP = 6, 8UP = 8, 9UP = 9, 16UP = 16
            validNupNums = new ArrayList<>();
            // Only these seven counts are accepted. For nupNum 3, the constructor stores 1 and the
            // row/column wrappers in CNMLTransformCoordinater return 0.
            validNupNums.add(1);
            validNupNums.add(2);
            validNupNums.add(4);
            validNupNums.add(6);
            validNupNums.add(8);
            validNupNums.add(9);
            validNupNums.add(16);
        }

        /**
         * 正しいNup数の値の判別
         *
         * @return true:正しいNup数の値, false:それ以外の値
         */
        public static boolean isValidNupNum(int nupNum) {
            // contains autoboxes the int and compares with Integer.equals, so the match is by
            // value.
            return validNupNums.contains(nupNum);
        }
    }

    /** 送り方向の確認メソッド群 */
    public static final class FeedDirectionValues {
        /** 正しい送り方向の値のリスト */
        @NonNull
        public static final ArrayList<Integer> validFeedDirections;
        static {
            validFeedDirections = new ArrayList<>();
            // Only 0 and 1 are valid feed directions.
            validFeedDirections.add(0);
            validFeedDirections.add(1);

        }

        /**
         * 正しい送り方向の値の判別
         *
         * @return true:正しい送り方向の値, false:それ以外の値
         */
        public static boolean isValidFeedDirection(int feedDir) {
            return validFeedDirections.contains(feedDir);
        }
    }

    /** NUP方向の確認メソッド群 */
    public static final class NupOrientationValues {
        /** 正しいNup方向の値のリスト */
        @NonNull
        public static final ArrayList<Integer> validNupOrientations;
        static {
            validNupOrientations = new ArrayList<>();
            // Only 0 and 1 are valid N-up orientations; the constructor and the coordinator's
            // row/column checks both rely on this list.
            validNupOrientations.add(0);
            validNupOrientations.add(1);
        }
        /**
         * 正しいNup方向の値の判別
         *
         * @return true:正しいNup方向の値, false:それ以外の値
         */
        public static boolean isValidNupOrientation(int nupOrientation) {
            return validNupOrientations.contains(nupOrientation);
        }
    }
}
