/*
 * Wraps routines from the native "mprint" library that work out N-up page placement: orientation
 * codes, a sheet's row and column, and a 3x3 render matrix. Each public wrapper logs its arguments
 * and checks them, either with range tests or against the value lists in
 * CNMLTransformOutputPageInfo. When a check fails, the wrapper skips the native call and returns a
 * fallback of 0 or null. getNupOrientation and getOutputPageInfoOrientation first turn width and
 * height into a portrait/landscape code with getInputOrientation, then pass that code with the
 * EXIF value to native code. getNupColumn and getNupRow make the same native call and read
 * different elements of its two-element result.
 */
package jp.co.fenrovex.android.cnml.image.transform;

import android.graphics.Matrix;

import androidx.annotation.Nullable;

import app.log.Log2;

/**
 * 座標変換クラス.<br>
 */
public class CNMLTransformCoordinater {
    /** 行目インデックス. */
    public static final int ROW_INDEX = 0;
    /** 列目インデックス. */
    public static final int COLUMN_INDEX = 1;
    /**
     * nup行列要素数. (mprint)<br>
     * マトリクスの内容を setValues(float[] values) で設定する場合のサイズ
     */
    public static final int MATRIX_SIZE = 9;
    /**
     * nup行列及び列インデックス情報サイズ. (mprint)<br>
     * {Row, Column} 2要素数
     */
    public static final int NUP_INFO_LENGTH = 2;

    static {
        // Runs during class initialization, so the native methods are bound before any static
        // method of this class can call them; if the library cannot be loaded, the error surfaces
        // the first time the class is used.
        System.loadLibrary("mprint");
    }

    /**
     * 入力画像の向き（回転方向）所得.<br>
     *
     * @param width 幅.
     * @param height 高さ.
     *
     * @return 入力画像向き（回転方向）.<br>
     * @retval 0 Portrait
     * @retval 1 Landscape
     */
    public static int getInputOrientation(final int width, final int height) {
        // Only a strictly greater width counts as landscape (1), so a square image is portrait
        // (0): 800x600 gives 1, while 600x600 and 600x800 give 0. No sign check is made here,
        // because the callers test for positive sizes first.
        int inputOrientation = 0;
        if (width > height) {
            inputOrientation = 1;
        }
        Log2.logStaticCall(2, CNMLTransformCoordinater.class, "getInputOrientation",
                "width = " + width + ", height = " + height + ", inputOrientation = " + inputOrientation);
        return inputOrientation;
    }

    /**
     * レンダートランスフォーム取得.<br>
     *
     * @param inputInfo 入力画像情報
     * @param outputInfo 出力情報
     *
     * @return nUP現在ページの変換情報.
     */
    @Nullable
    public static Matrix getNUpRenderTransform(@Nullable CNMLTransformInputPageInfo inputInfo,
                                               @Nullable CNMLTransformOutputPageInfo outputInfo) {
        Log2.logStaticCall(2, CNMLTransformCoordinater.class, "getNUpRenderTransform",
                "inputPageInfo = " + inputInfo + ", outputPageInfo = " + outputInfo);

        // Stays null when either info is null or the native result is unusable, so callers must
        // handle a null matrix.
        Matrix matrix = null;

        // The do/while(false) acts as a block that can be left with break: each failed check jumps
        // to the return with the default result still set, the same pattern as the other wrappers.
        do {
            if (inputInfo == null) {
                break;
            }
            if (outputInfo == null) {
                break;
            }

            // 入力情報、出力情報をもとに倍率、座標、反転を含めたマトリックスを取得する
            float[] pMatrix = nativeCnmlTransformGetNUpRenderTransform(inputInfo, outputInfo);
            // Matrix.setValues reads nine entries, so a shorter array would fail there; the
            // exact-length test also discards longer arrays instead of silently ignoring their
            // extra values.
            if ((pMatrix != null) && (pMatrix.length == MATRIX_SIZE)) {
                matrix = new Matrix();
                // The nine values are read row by row: entries 0-2 are scale X, skew X and
                // translate X, entries 3-5 are skew Y, scale Y and translate Y, and entries 6-8
                // form the perspective row.
                matrix.setValues(pMatrix);
            }
            Log2.logStaticCall(2, CNMLTransformCoordinater.class, "getNUpRenderTransform",
                    "matrix = " + matrix);
        } while (false);

        return matrix;
    }

    /**
     * 入力画像のEXIFの向き所得.<br>
     *
     * @param width 幅.
     * @param height 高さ.
     * @param exifOrientation EXIFの向き.
     *
     * @return 入力画像のEXIFの向き(NupDirの回転方向とnup方向で出力される向き)
     */
    public static int getNupOrientation(final int width, final int height, final int exifOrientation) {
        // The log entries use the tag "getImageOrientation", not this method's name, so log
        // searches must use that tag.
        Log2.logStaticCall(2, CNMLTransformCoordinater.class, "getImageOrientation",
                "width = " + width + ", height = " + height + ", exifOrientation = " + exifOrientation);
        // Fallback returned for non-positive sizes or for an EXIF value outside 0..8, without
        // calling native code.
        int nupOrientation = 0;
        do {
            if (width <= 0) {
                break;
            }
            if (height <= 0) {
                break;
            }
            if (exifOrientation < 0) {
                break;
            }
            // After these checks, 0 is sent to native code as 1. For example, 1200x800 with EXIF 0
            // reaches the native call as inputOrientation 1 and exifOrientation 1.
            if (exifOrientation > 8) { // EXIFの定義は1-8だが0も受入れる(1として扱う)
                break;
            }

            // 回転方向取得.
            int inputOrientation = CNMLTransformCoordinater.getInputOrientation(width, height);
            // 画像向き取得
            nupOrientation = nativeCnmlTransformGetNupOrientation(inputOrientation, (exifOrientation == 0) ? 1 : exifOrientation);

            Log2.logStaticCall(2, CNMLTransformCoordinater.class, "getImageOrientation",
                    "nupOrientation = " + nupOrientation);
        } while (false);

        return nupOrientation;
    }

    /**
     * 出力ページ列位置取得.<br>
     *
     * @param outputOrientation 出力ページの向き.
     * @param nupNum nup数.
     * @param feedDirection 送り方向.
     * @param nupOrientation nup方向.
     *
     * @retval 0以上 列位置
     */
    public static int getNupColumn(final int outputOrientation, final int nupNum, final int feedDirection, final int nupOrientation) {
        Log2.logStaticCall(2, CNMLTransformCoordinater.class, "getNupColumn",
                "outputOrientation = " + outputOrientation + ", nupNum = " + nupNum + ", feedDirection = " + feedDirection  + ", nupOrientation = " + nupOrientation);
        // Fallback column when any argument fails its check or the native result is unusable.
        int column = 0;

        do {
            // The four checks use the lists in CNMLTransformOutputPageInfo: orientation -1/0/1,
            // nupNum 1, 2, 4, 6, 8, 9 or 16, feed direction 0/1 and nupOrientation 0/1. For
            // example, nupNum 3 returns 0 at once.
            if (!CNMLTransformOutputPageInfo.OutputOrientationValues.isValidOrientation(outputOrientation)) {
                break;
            }
            if (!CNMLTransformOutputPageInfo.NupNumValues.isValidNupNum(nupNum)) {
                break;
            }
            if (!CNMLTransformOutputPageInfo.FeedDirectionValues.isValidFeedDirection(feedDirection)) {
                break;
            }
            if (!CNMLTransformOutputPageInfo.NupOrientationValues.isValidNupOrientation(nupOrientation)) {
                break;
            }

            // 列の位置の取得
            int[] nInfo = nativeCnmlTransformGetOutputPageNupInfoWithFeedDir(nupNum, outputOrientation, feedDirection, nupOrientation);
            // The native array is {row, column}; if it is null or not exactly two entries long,
            // the column stays 0.
            if ((nInfo != null) && (nInfo.length == NUP_INFO_LENGTH)) {
                column = nInfo[COLUMN_INDEX];
            }

            Log2.logStaticCall(2, CNMLTransformCoordinater.class, "getNupColumn",
                    "column = " + column);
        } while (false);

        return column;
    }

    /**
     * 出力ページ行位置取得.<br>
     *
     * @param outputOrientation 出力ページの向き.
     * @param nupNum nup数.
     * @param feedDirection 送り方向.
     * @param nupOrientation nup方向.
     *
     * @retval 0以上 行位置
     */
    public static int getNupRow(final int outputOrientation, final int nupNum, final int feedDirection, final int nupOrientation) {
        Log2.logStaticCall(2, CNMLTransformCoordinater.class, "getNupRow",
                "outputOrientation = " + outputOrientation + ", nupNum = " + nupNum + ", feedDirection = " + feedDirection  + ", nupOrientation = " + nupOrientation);
        int row = 0;

        // The checks are the same as in getNupColumn, so the two methods accept and reject the
        // same inputs.
        do {
            if (!CNMLTransformOutputPageInfo.OutputOrientationValues.isValidOrientation(outputOrientation)) {
                break;
            }
            if (!CNMLTransformOutputPageInfo.NupNumValues.isValidNupNum(nupNum)) {
                break;
            }
            if (!CNMLTransformOutputPageInfo.FeedDirectionValues.isValidFeedDirection(feedDirection)) {
                break;
            }
            if (!CNMLTransformOutputPageInfo.NupOrientationValues.isValidNupOrientation(nupOrientation)) {
                break;
            }

            // 行の位置の取得
            int[] nInfo = nativeCnmlTransformGetOutputPageNupInfoWithFeedDir(nupNum, outputOrientation, feedDirection, nupOrientation);
            // Uses the same native call and arguments as getNupColumn but reads element 0, so a
            // caller that needs both values makes two native calls.
            if ((nInfo != null) && (nInfo.length == NUP_INFO_LENGTH)) {
                row = nInfo[ROW_INDEX];
            }

            Log2.logStaticCall(2, CNMLTransformCoordinater.class, "getNupRow",
                    "row = " + row);
        } while (false);

        return row;
    }

    /**
     * NUP対応の出力情報Orientation取得.<br>
     *
     * @param width 幅.
     * @param height 高さ.
     * @param exifOrientation EXIFの向き.
     * @param nupNum Nupの値.
     * @param pageOrientation ページの向き.
     *
     * @return CNMLTransformOutputPageInfoで設定するOrientation値
     */
    public static int getOutputPageInfoOrientation(final int width, final int height, final int exifOrientation, final int nupNum, final int pageOrientation) {
        Log2.logStaticCall(2, CNMLTransformCoordinater.class, "getOutputPageInfoOrientation",
                "width = " + width + ", height = " + height + ", exifOrientation = " + exifOrientation + ", nupNum = " + nupNum + " pageOrientation = " + pageOrientation);
        // Fallback returned when any of the six checks below fails.
        int orientation = 0;
        do {
            if (width <= 0) {
                break;
            }
            if (height <= 0) {
                break;
            }
            if (exifOrientation < 0) {
                break;
            }
            // Uses the same EXIF range as getNupOrientation; an EXIF value of 0 is again sent to
            // native code as 1.
            if (exifOrientation > 8) {
                break;
            }
            if (!CNMLTransformOutputPageInfo.NupNumValues.isValidNupNum(nupNum)) {
                break;
            }
            // PageOrientationValues has no helper method, so its list is queried directly;
            // contains boxes the int and compares by equals, so -1, 0 and 1 match.
            if (!CNMLTransformOutputPageInfo.PageOrientationValues.validPageOrientations.contains(pageOrientation)) {
                break;
            }

            // 回転方向取得.
            int inputOrientation = CNMLTransformCoordinater.getInputOrientation(width, height);
            // 出力Orientationを算出.
            orientation = CNMLTransformCoordinater.nativeCnmlTransformGetOutputPageInfoOrientation(inputOrientation, (exifOrientation == 0) ? 1 : exifOrientation, nupNum, pageOrientation);

            Log2.logStaticCall(2, CNMLTransformCoordinater.class, "getOutputPageInfoOrientation",
                    "outputOrientation = " + orientation);
        } while (false);

        return orientation;
    }

    /**************************************************************
     * native メソッド.
     **************************************************************
     */
    /**
     * レンダートランスフォーム取得.<br>
     * CNMLTransformInputPageInfo と CNMLTransformOutputPageInfo をもとに
     * 座標、倍率、鏡像などの行列を獲得する<br>
     *
     * @param inputInfo 入力画像情報
     * @param outputInfo 出力情報
     *
     * @return nUP現在ページの変換情報.
     */
    @Nullable
    public static native float[] nativeCnmlTransformGetNUpRenderTransform(CNMLTransformInputPageInfo inputInfo, CNMLTransformOutputPageInfo outputInfo);

    /**
     * Nupの行・列位置取得.<br>
     *
     * @param nupNum nup数.
     * @param outputOrientation 出力ページの向き.
     * @param feedDirection 送り方向.
     * @param nupOrientation nup方向.
     *
     * @return {行, 列}の位置情報.<br>
     * @retval null 無し
     * @retval null以外 行・列位置
     */
    @Nullable
    public static native int[] nativeCnmlTransformGetOutputPageNupInfoWithFeedDir(int nupNum, int outputOrientation, int feedDirection, int nupOrientation);

    /**
     * 回転方向→画像向き変換.<br>
     * EXIF情報・回転方向から画像の向きを算出する
     *
     * @param inputOrientation 回転方向:Portrait, 回転方向:Landscape
     * @param exifOrientation EXIFの向き
     *
     * @return 入力画像のEXIFの向き(NupDirの回転方向とnup方向で出力される向き)
     */
    public static native int nativeCnmlTransformGetNupOrientation(int inputOrientation, int exifOrientation);


    /**
     * NUP対応の出力情報Orientation取得.<br>
     *
     * @param inputOrientation 入力情報Orientation.
     * @param exifOrientation EXIFの向き.
     * @param nupNum Nupの値.
     * @param pageOrientation ページの向き.
     *
     * @return CNMLTransformOutputPageInfoで設定するOrientation値
     */
    public static native int nativeCnmlTransformGetOutputPageInfoOrientation(int inputOrientation, int exifOrientation, int nupNum, int pageOrientation);
}
