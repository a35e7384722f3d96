/*
 * Gathers static helpers around the native mprint library and bitmap handling. Initializing the
 * class loads the native library, and the native wrappers here depend on that load. terminate,
 * getAbiName and getNativeInfo catch Throwable and turn a link failure into a logged trace or the
 * NATIVE_METHOD_LINKED_ERROR text. The bitmap helpers share one retry scheme for OutOfMemoryError,
 * driven by RETRY_COUNT. The path overloads open a FileInputStream and delegate to the stream
 * overloads, and getDecodeSampleSizeOptions reads only the image bounds to feed calcInSampleSize,
 * returning options for a later full decode.
 */
package jp.co.fenrovex.android.cnml.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Log2;
import app.storage.StorageDirs;
import app.support.util.AppHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <pre>
 * 共通ユーティリティクラス。
 * </pre>
 */
public final class CNMLUtil {
    /** 日付フォーマット */
    @NonNull
    public static final String DATE_FORMAT = "yyyyMMddHHmmss";

    /** ライブラリ名。 */
    @NonNull
    public static final String LIBRARY_NAME = "mprint";

    /** ネットワークタイムアウト値 */
    public static final long C_NETWORK_TIMEOUT = 100;

    /** OutOfMemoryError発生時のリトライ回数 */
    public static final int RETRY_COUNT = 2;

    /** ネイティブメソッドが正常にリンクされていない場合に返すエラーメッセージ */
    @NonNull
    public static final String NATIVE_METHOD_LINKED_ERROR = "native method linked error";

    static {
        // Runs once at class initialization, and a load failure is thrown from there before any
        // method below can run.
        System.loadLibrary(LIBRARY_NAME);
    }

    /**
     * <pre>
     * ネイティブメソッド実装。
     * 実行モード取得
     * </pre>
     *
     * @return 実行モード
     */
    public static native int nativeCnmlCommonGetExecMode();

    /**
     * <pre>
     * ネイティブメソッド実装。
     * データパス設定
     * </pre>
     *
     * @param driverResource ドライバリソースパス
     * @param caches         キャッシュパス
     * @param temp           テンポラリパス
     */
    public static native void nativeCnmlCommonSetDataPath(@NonNull String driverResource, @NonNull String caches, @NonNull String temp);

    /**
     * ネイティブメソッド実装。
     * 終了
     */
    public static native void nativeCnmlCommonTerminate();

    /**
     * ネイティブメソッド実装。
     * ABI情報取得
     *
     * @return ABI情報
     */
    @Nullable
    public static native String nativeGetABIName();

    /**
     * ネイティブメソッド実装。
     * ビットモード取得
     *
     * @return ビットモード
     */
    @Nullable
    public static native String nativeGetBitMode();

    /**
     * ネイティブメソッド実装。
     * ビルドAPIレベル取得
     *
     * @return ビルドAPIレベル
     */
    public static native int nativeGetBuildAPILevel();

    /**
     * <pre>
     * 実行モード取得。
     * </pre>
     *
     * @return 実行モード
     */
    public static int getNativeExecMode() {
        // Calls straight through with no catch, so a link failure reaches the caller, unlike
        // terminate, getAbiName and getNativeInfo.
        return nativeCnmlCommonGetExecMode();
    }

    /**
     * <pre>
     * ネイティブに対してデータパスを設定する。
     * </pre>
     */
    public static void setDataPathToNative() {
        // Each of the three StorageDirs lookups falls back to an empty string when it returns
        // null, because the native setter declares non-null parameters; the native side then
        // receives "" for a missing directory.
        String driverResource_path = StorageDirs.getPath(0);
        if (driverResource_path == null) {
            driverResource_path = "";
        }
        String caches_path = StorageDirs.getPath(3);
        if (caches_path == null) {
            caches_path = "";
        }
        String temp_path = StorageDirs.getPath(4);
        if (temp_path == null) {
            temp_path = "";
        }
        // Logs the three resolved paths before handing them over, so an empty value in the log
        // shows which lookup returned null.
        Log2.logStaticCall(3, CNMLUtil.class, "setDataPathToNative()", "driverResource = "
                + driverResource_path + ", caches = " + caches_path + ", temp = " + temp_path);
        nativeCnmlCommonSetDataPath(driverResource_path, caches_path, temp_path);
    }

    /**
     * <pre>
     * 終了。
     * </pre>
     */
    public static void terminate() {
        try {
            // Any Throwable, including a link error, is logged and swallowed, so shutdown code can
            // call this even when the native library did not link.
            nativeCnmlCommonTerminate();
        } catch (Throwable e) {
            Log2.printTrace(e);
        }
    }

    /**
     * <pre>
     * ABI情報取得。
     * </pre>
     *
     * @return ABI情報
     */
    @Nullable
    public static String getAbiName() {
        String strAbiName;
        try {
            strAbiName = nativeGetABIName();
        } catch (Throwable e) {
            Log2.printTrace(e);
            // On failure the caller gets the NATIVE_METHOD_LINKED_ERROR text; null comes back only
            // if the native call itself returns null.
            strAbiName = NATIVE_METHOD_LINKED_ERROR;
        }
        return strAbiName;
    }

    /**
     * <pre>
     * ネイティブ情報取得。
     * </pre>
     *
     * @return ネイティブ情報
     */
    @NonNull
    public static String getNativeInfo() {
        String strInfo;
        try {
            // All three native calls sit in one try, so a failure in any of them replaces the
            // whole string with NATIVE_METHOD_LINKED_ERROR. ABI A, level N and bit mode B give
            // mprint(APP_ABI = A , APP_PLATFORM = Android-N , B).
            strInfo = LIBRARY_NAME + "(APP_ABI = " +
                    nativeGetABIName() + " , APP_PLATFORM = Android-" + nativeGetBuildAPILevel() +
                    " , " + nativeGetBitMode() + ")";
        } catch (Throwable e) {
            Log2.printTrace(e);
            strInfo = NATIVE_METHOD_LINKED_ERROR;
        }
        return strInfo;
    }


    /**
     * ビットマップ画像を生成する
     *
     * @param rawSrcBmp         元のビットマップ画像
     * @param x                 生成する座標開始X
     * @param y                 生成する座標開始Y
     * @param width             生成するビットマップの横幅
     * @param height            生成するビットマップの縦幅
     * @param m                 生成するビットマップに適用するマトリクス
     * @param filter            生成するビットマップにフィルタリングを行うかどうか
     * @param flg_out_of_memory OutOfMemoryError発生時にリトライするかどうか
     * <pre>
     *                          true  リトライ動作を行う
     *                          false リトライ動作を行わない
     *                          </pre>
     * @return 生成されたビットマップ画像
     * <pre>
     *                          エラー時はnullを返す。
     *                          </pre>
     */
    @Nullable
    public static Bitmap createAffineBitmap(@Nullable Bitmap rawSrcBmp, int x, int y, int width, int height,
                                             @Nullable Matrix m, boolean filter, boolean flg_out_of_memory) {
        Bitmap result_bmp = null;
        // A null source returns null before any allocation. Other invalid arguments reach
        // Bitmap.createBitmap, and its exceptions are not caught here.
        if (rawSrcBmp == null) {
            return null;
        }
        // A count of -1 means no retry. With retry on it starts at RETRY_COUNT (2), and each
        // OutOfMemoryError logs, runs System.gc() and decrements it. Failures at 2, 1 and 0 each
        // lead to another attempt, and a fourth failure, at -1, is rethrown, so at most four
        // attempts are made.
        int reloop_count = -1;
        if (flg_out_of_memory) {
            reloop_count = RETRY_COUNT;
        }
        while (true) {
            try {
                result_bmp = Bitmap.createBitmap(rawSrcBmp, x, y, width, height, m, filter);
                return result_bmp;
            } catch (OutOfMemoryError e) {
                // With retry off the count is already -1, so the first OutOfMemoryError is
                // rethrown rather than turned into null.
                if (reloop_count >= 0) {
                    Log2.printTrace(e);
                    System.gc();
                    if (reloop_count >= 0) {
                        reloop_count--;
                    }
                    if (!flg_out_of_memory) {
                        return result_bmp;
                    }
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * BitmapRegionDecoderを生成
     *
     * @param path
     *               画像ファイルへのパス
     * @param isShare
     *               入力データを共有するか
     * <pre>
     *               false: 共有しない
     *               true : 共有する
     *              </pre>
     * @param key
     *              暗号化キー情報、暗号化ファイルは渡す
     * @return 展開した画像
     */
    @Nullable
    public static BitmapRegionDecoder createBitmapRegionDecoder(@Nullable String path, boolean isShare, @Nullable String key) {
        BitmapRegionDecoder bmpRegion = null;
        // A null or empty path returns null without touching the file system.
        if (AppHelper.isEmptyString(path)) {
            return null;
        }
        FileInputStream fis = null;
        InputStream inputStream = null;

        try {
            fis = new FileInputStream(new File(path));
            // A non-null key selects AppHelper's decrypting stream; otherwise the raw file is only
            // buffered.
            if (key != null) {
                inputStream = AppHelper.createDecryptingStream(fis, key);
            } else {
                inputStream = new BufferedInputStream(fis);
            }
            bmpRegion = BitmapRegionDecoder.newInstance(inputStream, isShare);

        } catch (FileNotFoundException e) {
           Log2.printTrace(e);
        } catch (IOException e) {
            Log2.printTrace(e);
        } finally {
            // Closes the wrapper first and then the file stream, so the file is still released
            // when creating the wrapper failed and inputStream is null.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log2.printTrace(e);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log2.printTrace(e);
                }
            }
        }
        return bmpRegion;
    }
    /**
     * <pre>
     * サンプルサイズを取得。
     * </pre>
     *
     * @param width      画像の幅
     * @param height     画像の高さ
     * @param reqWidth   読み込み先の幅
     * @param reqHeight  読み込み先の高さ
     *
     * @return 変換後のサンプルサイズ
     */
    public static int calcInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        // Returns 1, meaning no subsampling, unless both requested sizes are positive and the
        // image exceeds them in at least one dimension.
        int ret = 1;
        if ((reqWidth > 0) && (reqHeight > 0)) {
            if ((width > reqWidth) || (height > reqHeight)) {
                // Divides along the shorter side of the image and truncates: 4000x3000 requested
                // at 1000x1000 takes 3000/1000 = 3. The quotient can drop below 1: 2000x500 at
                // 1000x1000 gives 500/1000, truncated to 0, which BitmapFactory treats like 1.
                if (width > height) {
                    ret = (int) ((float) height / (float) reqHeight);
                } else {
                    ret = (int) ((float) width / (float) reqWidth);
                }
            }
        }

        return ret;
   }

   /**
      * <pre>
     * 指定サイズの単色ビットマップを作成。
    * </pre>
    *
      * @param width              横サイズ
    * @param height             縦サイズ
    * @param flg_out_of_memory  OutOfMemoryError発生時にリトライするかどうか
    *  <pre>
    *                             true  リトライ動作を行う
    *                           false リトライ動作を行わない
     *                             </pre>
      * @return
     *<pre>
     *  作成したビットマップ
    *  作成失敗時は、nullを返す
    *                             </pre>
    */
    @Nullable
   public static Bitmap createBlankBitmap(int width, int height, boolean flg_out_of_memory) {
       Bitmap blank_bmp = null;
       // Uses the same retry scheme as createAffineBitmap: up to four attempts when retry is on,
       // and the first OutOfMemoryError rethrown when it is off.
       int reloop_count = -1;

       if (flg_out_of_memory) {
           reloop_count = RETRY_COUNT;
       }
       while (true) {
            try {
                // ARGB_8888 takes four bytes per pixel, so 1000x1000 needs 4,000,000 bytes. A
                // non-positive size makes createBitmap throw IllegalArgumentException, which is
                // not caught here.
                blank_bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
               return blank_bmp;
            } catch (OutOfMemoryError e) {
              if (reloop_count >= 0) {
                  Log2.printTrace(e);
                  System.gc();
                   if (reloop_count >= 0) {
                       reloop_count--;
                   }
                   if (!flg_out_of_memory) {
                       return blank_bmp;
                   }
               } else {
                    throw e;
               }
           }
      }
   }

    /**
     * <pre>
     * 日付の文字列を取得。
     * </pre>
     *
     * @return 日付
     */
    @Nullable
    public static String dateString() {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Locale.US keeps the 14 digits ASCII whatever the device locale, and the default time
        // zone applies.
        SimpleDateFormat dfDate = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Date dateNow = new Date();
        return dfDate.format(dateNow);
    }

    /**
     * <pre>
     * 画像ファイルを展開。
     * inDitherやinPreferredConfigなどの設定値を保持したい場合は、必ずこのメソッドを使用してください。
     * </pre>
     *
     * @param inputStream 画像ファイルを格納しているinputStream
     * @param opts              画像ファイルを展開する時の設定値がセットされたオプションクラス
     * @param flg_out_of_memory OutOfMemoryError発生時にリトライするかどうか
     * <pre>
     *                          true  リトライ動作を行う
     *                          false リトライ動作を行わない
     *                          </pre>
     * @param key               暗号化キー、暗号化ファイルは必ずセットしてください。
     * @return 展開した画像。開けない場合は{@code null}。
     */
    @Nullable
    public static Bitmap decodeImage(@Nullable InputStream inputStream, @Nullable BitmapFactory.Options opts,
                                     boolean flg_out_of_memory,
                                     @Nullable String key) {
        if (inputStream == null) {
            return null;
        }

        Bitmap bitmap = null;
        // reloop_count and exit_flag drive the loop below; with retry on, RETRY_COUNT 2 allows
        // four decode attempts.
        int reloop_count = -1;
        boolean exit_flag = false;
        if (flg_out_of_memory) {
            reloop_count = RETRY_COUNT;
        }

        InputStream is = null;
        // The key decides between decrypting and plain buffering. Neither the wrapper nor
        // inputStream is closed in this method, so the caller keeps ownership of its stream.
        if (key != null) {
            try {
                is = AppHelper.createDecryptingStream(inputStream, key);
            } catch (IOException e) {
                // A stream that cannot be decrypted cannot be opened.
                return null;
            }
        } else {
            is = new BufferedInputStream(inputStream);
        }
        // Only a decode that retries rereads the stream, so only then is it marked.
        if (flg_out_of_memory) {
            // reset() needs mark support, so a stream without it gets another buffer. The
            // Integer.MAX_VALUE limit keeps the mark valid however far decoding reads, but the
            // buffer may grow to hold everything read since the mark.
            if (!is.markSupported()) {
                is = new BufferedInputStream(is);
            }
            is.mark(Integer.MAX_VALUE);
        }
        while (!exit_flag) {
            try {
                // decodeStream returns null for data it cannot decode. With inJustDecodeBounds
                // set, it returns null and fills outWidth and outHeight in opts.
                bitmap = BitmapFactory.decodeStream(is, null, opts);
                exit_flag = true;
            } catch (OutOfMemoryError e) {
                if (reloop_count >= 0) {
                    Log2.printTrace(e);
                    System.gc();
                    if (reloop_count >= 0) {
                        // Each retry raises the caller's own opts.inSampleSize by one, so the
                        // caller's options stay changed afterwards: starting at 2, the retries
                        // decode at 3, 4 and 5. A value of 0 becomes 1 on the first retry, the
                        // same scale, and null opts retries at the same scale.
                        if (opts != null) {
                            opts.inSampleSize++;
                        }
                        reloop_count--;
                        try {
                            // Rewinds to the mark so the next attempt starts again at the image
                            // header; if the rewind fails, the method gives up with null.
                            is.reset();
                        } catch (IOException ioe) {
                            Log2.printTrace(ioe);
                            return null;
                        }
                    }
                    if (!flg_out_of_memory) {
                        return null;
                    }
                } else {
                    // An OutOfMemoryError after the retries, or with retry off, is rethrown; the
                    // following catch of Throwable does not see it.
                    throw e;
                }
            } catch (Throwable e) {
                // Any other error during decoding is logged and ends the loop with a null result.
                Log2.printTrace(e);
                exit_flag = true;
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * <pre>
     * 画像ファイルを展開。
     * inDitherやinPreferredConfigなどの設定値を保持したい場合は、必ずこのメソッドを使用してください。
     * </pre>
     *
     * @param path     画像ファイルへのパス
     * @param opts     画像ファイルを展開する時の設定値がセットされたオプションクラス
     * @param flg_out_of_memory OutOfMemoryError発生時にリトライするかどうか
     * <pre>
     *                          true  リトライ動作を行う
     *                         false リトライ動作を行わない
     *                          </pre>
     * @param key 暗号化キー
     * @return 展開した画像。開けない場合は{@code null}。
     */
    @Nullable
    public static Bitmap decodeImage(@Nullable String path, @Nullable BitmapFactory.Options opts, boolean flg_out_of_memory,
                                     @Nullable String key) {
        // A null or empty path gives null before any file is opened.
        if (AppHelper.isEmptyString(path)) {
            return null;
        }

        Bitmap bitmap = null;
        InputStream inputStream = null;

        try {
            // The file stream is owned here and closed in finally after the stream overload
            // returns, throws or yields null.
            inputStream = new FileInputStream(new File(path));
            bitmap = decodeImage(inputStream, opts, flg_out_of_memory, key);

        } catch (FileNotFoundException e) {
            // A missing file is logged and gives null.
            Log2.printTrace(e);

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log2.printTrace(e);
                }
            }
        }

        return bitmap;
    }

    /**
     * <pre>
     * 画像サイズから算出したサンプルサイズをセットしたオプションクラスを取得します。
     * </pre>
     *
     * @param inputStream 画像ファイルを格納しているinputStream
     * @param reqWidth    読み込み先の幅
     * @param reqHeight   読み込み先の高さ
     * @return 画像ファイルを展開する時の設定値がセットされたオプションクラス。 画像サイズを取得できない場合はnull。
     */
    @Nullable
    public static BitmapFactory.Options getDecodeSampleSizeOptions(@Nullable InputStream inputStream, int reqWidth, int reqHeight) {
        BitmapFactory.Options bitmapOptions = null;

        // A null stream or a non-positive requested size returns null without reading anything.
        if ((inputStream != null) && (reqWidth > 0) && (reqHeight > 0)) {
            bitmapOptions = new BitmapFactory.Options();

            // 画像のサイズを取得
            bitmapOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight. It reads
            // the stream as plain data with no key and no retry, and does not rewind it, so the
            // full decode needs a fresh stream.
            decodeImage(inputStream, bitmapOptions, false, null);

            int width = bitmapOptions.outWidth;
            int height = bitmapOptions.outHeight;

            // BitmapFactory sets both dimensions to -1 when it cannot read the header, so a
            // non-positive size means null is returned.
            if ((width > 0) && (height > 0)) {
                bitmapOptions.inSampleSize = calcInSampleSize(width, height, reqWidth, reqHeight);
                // Clearing inJustDecodeBounds makes the returned options perform a real decode at
                // the computed sample size, for example 3 for 4000x3000 requested at 1000x1000.
                bitmapOptions.inJustDecodeBounds = false;
            } else {
                bitmapOptions = null;
            }
        }
        return bitmapOptions;
    }

    /**
     * <pre>
     * 画像サイズから算出したサンプルサイズをセットしたオプションクラスを取得します。
     * </pre>
     *
     * @param path      画像ファイルへのパス
     * @param reqWidth  読み込み先の幅
     * @param reqHeight 読み込み先の高さ
     * @return 画像ファイルを展開する時の設定値がセットされたオプションクラス。 画像サイズを取得できない場合はnull。
     */
    @Nullable
    public static BitmapFactory.Options getDecodeSampleSizeOptions(@Nullable String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options bitmapOptions = null;
        // Only null is rejected here; an empty path reaches FileInputStream, and its
        // FileNotFoundException is logged and gives null.
        if (path != null) {
            if ((reqWidth > 0) && (reqHeight > 0)) {
                File file = new File(path);
                InputStream inputStream = null;

                try {
                    // The stream is opened and closed here, and the stream overload reads it only
                    // for the bounds.
                    inputStream = new FileInputStream(file);
                    bitmapOptions = getDecodeSampleSizeOptions(inputStream, reqWidth, reqHeight);
                } catch (FileNotFoundException e) {
                    Log2.printTrace(e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log2.printTrace(e);
                        }
                    }
                }
            }
        }
        return bitmapOptions;
    }
}
