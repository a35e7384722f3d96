/*
 * Renders one page of a print layout into a single spool file, assembled from vertical strips.
 * createPrintData drives the work. It appends white space above the image, then the image as one
 * strip or as a series of region-decoded bands, then white space below. Each strip becomes a spool
 * part added to tempFiles in page order, and createSpoolFile concatenates the parts.
 * sequenceNumber tracks the rows already emitted and names the cache files. The caller sets
 * imagePath, imageWidth, imageHeight, matrix, fileType and alternatePath before calling
 * createPrintData, then reads the result through getSourcePath. Intermediate cache files go to the
 * session's list, while spool parts stay on this paper and are deleted by clearCreatedFiles.
 */
package app.print.layout.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.file.util.FileUtils;
import app.log.Log2;
import app.memory.MemoryReporter;
import app.print.PrintUtils;
import app.support.util.AppHelper;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;

/**
 * Exposes the finished page to the layout through the LayoutPageSource methods: the concatenated
 * spool path and the paper dimensions.
 */
public class LogicalPaper implements LayoutPageSource
{
    /**
     * Compared with the first PNG_SIGNATURE_LENGTH bytes read from the image file during the alpha
     * check; a mismatch or a short read skips all chunk parsing.
     */
    @NonNull
    public static final byte[] PNG_SIGNATURE = new byte[]
            {
                    (byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
            };
    public static final int PNG_SIGNATURE_LENGTH = PNG_SIGNATURE.length;
    /**
     * Compared with bytes 4 to 7 of the first chunk read after the signature; only when they match
     * is the colour-type byte trusted.
     */
    @NonNull
    public static final byte[] IHDR_TYPE = new byte[]{ 0x49, 0x48, 0x44, 0x52 };
    /**
     * Chunk type whose payload is scanned byte by byte; any value other than 0xFF marks the image
     * as having transparency.
     */
    @NonNull
    public static final byte[] TRNS_TYPE = new byte[]{ 0x74, 0x52, 0x4E, 0x53 };
    /**
     * Chunk type that ends the chunk walk, because the transparency chunk is only looked for
     * before the image data.
     */
    @NonNull
    public static final byte[] IDAT_TYPE = new byte[]{ 0x49, 0x44, 0x41, 0x54 };

    /**
     * Source image size in pixels, in the coordinate space that matrix maps onto the paper.
     * Negative values make createPrintData return 2, and zero produces a blank page.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Only 100 and 102 allow the band-by-band region-decoder path, and only 102 triggers the
     * transparency scan of the file header.
     */
    public int fileType;
    /**
     * Maps source image pixels onto paper pixels. Its scale, sign pattern and mapped bounds give
     * createPrintData the rotation, flip, scale, top margin, left margin and image height. A null
     * value yields a blank page.
     */
    @Nullable
    public Matrix matrix;
    /**
     * Passed alongside imagePath to every CNMLUtil decode call.
     */
    @Nullable
    public String alternatePath;
    @Nullable
    public String imagePath;
    /**
     * Every white-space part and every image strip is this wide. paperHeight is the total number
     * of rows the parts must add up to, counted by sequenceNumber.
     */
    public final int paperWidth;
    public final int paperHeight;
    public final int pageIndex;
    /**
     * Cache directory for strips and the spool file. When it is null, both createPrintData and
     * createSpoolFile fail with 2.
     */
    @Nullable
    public final String basePath;
    /**
     * Set only after a successful concatenation in createSpoolFile; clearCreatedFiles deletes the
     * file and resets this to null.
     */
    @Nullable
    public String spoolFilePath; //スプールファイルの実体パス
    /**
     * Spool parts in the order they are stacked down the page; createSpoolFile concatenates them
     * in list order, so insertion order is page order.
     */
    @NonNull
    public final ArrayList<String> tempFiles; //作成された一時ファイル群の絶対パス
    /**
     * addTemporaryFile casts this to NupLayouter and appends to its tempFiles, so it must be that
     * type whenever a temporary file is registered.
     */
    @NonNull
    public final LayoutMarker session; // レイアウトセッション

    /**
     * Fixes the paper geometry, page index, cache directory and session. The image fields start
     * empty, so createPrintData produces a blank page unless the caller assigns imagePath, the
     * sizes and matrix first.
     */
    public LogicalPaper(final int width, final int height, final int index, @Nullable final String dir, @NonNull final LayoutMarker p)
    {
        this.imagePath = null;
        this.imageWidth = 0;
        this.imageHeight = 0;
        this.fileType = 0;
        this.matrix = null;
        this.alternatePath = null;
        this.paperWidth = width;
        this.paperHeight = height;
        this.pageIndex = index;
        this.basePath = dir;
        this.spoolFilePath = null;
        this.tempFiles = new ArrayList< >();
        this.session = p;
        Log2.logCall(3, this, "CNMLPrintLogicalPaper", new StringBuilder().append("[new Logical Paper]").append(this.pageIndex).toString());

    }

    /**
     * Applies rotation, optional vertical flip and uniform scale to a whole bitmap and returns a
     * new bitmap, or null when src is null or creation fails. OutOfMemoryError propagates; any
     * other failure is logged and yields null.
     */
    @Nullable
    public static Bitmap transformBitmap(@Nullable Bitmap src, float scale, int rotate, boolean isMirror)
    {
        Log2.logStaticCall(2, LogicalPaper.class, "afine",
              "srcBmp = " + src + ", scale = " + scale + ", rotate =" + rotate + ", isMirror =" + isMirror);
        Bitmap ret = null;
        if (src != null) {
            int imageWidth = src.getWidth();
            int imageHeight = src.getHeight();
            Matrix matrix = new Matrix();
            // Post-concatenation applies the steps in order: rotate first, then flip in y, then
            // scale. A 90-degree band is therefore turned before it is mirrored, which matches how
            // createPrintData derives rotation and flip from the page matrix.
            matrix.postRotate(rotate);
            if (isMirror) {
                matrix.postScale(1.f, -1.f);
            }
            matrix.postScale(scale, scale);
            try {
                // The full source rectangle is passed, so the result covers the entire transformed
                // bitmap.
                ret = CNMLUtil.createAffineBitmap(src, 0, 0, imageWidth, imageHeight, matrix, true, false);
                if (ret == null) {
                    Log2.logClassCall(2, LogicalPaper.class, "afine", "createBitmap() is null");
                }
            } catch (OutOfMemoryError e) {
                // Rethrown so that the band loop in createPrintData can report 5 for out-of-memory
                // rather than the generic 2.
                throw e;
            } catch (Throwable e) {
                Log2.printTrace(e);
            }
        }
        if (ret == null) {
            Log2.logClassCall(2, LogicalPaper.class, "afine", "bmp is null");
        }
        return ret;
    }

    /** バイト列比較
     *
     * @param	source	検索元
     * @param	pos	検索開始位置
     * @param	target	検索対象
     * @param	tpos	比較対象位置
     * @param	size	有効なサイズ
     * @return	検索対象があればtrue、なければfalse */
    public static boolean matchBytes(@NonNull byte[] source, int pos, @NonNull byte[] target, int tpos, int size)
    {
        boolean ret = false;
        // Returns false unless pos, tpos and size are non-negative and both arrays hold size bytes
        // from their offsets. With size 0 the loop never runs and the result is true. For example,
        // matchBytes(buffer, 4, IHDR_TYPE, 0, 4) compares buffer[4..7] with IHDR_TYPE[0..3].
        if ((pos >= 0)
                && (tpos >= 0)
                && (size >= 0)
                && (source.length >= pos + size)) {
            if (target.length < tpos + size) {
                return false;
            }
            int i;
            for (i = 0; i < size; i++) {
                if (source[pos + i] != target[tpos + i]) break;
            }
            // True only when the loop ran through all size bytes without hitting a mismatch.
            ret = i == size;
        }
        return ret;
    }

    /**
     * Returns a width × height bitmap filled with white, or null when either dimension is not
     * positive or creation fails. OutOfMemoryError is rethrown and other failures are logged.
     */
    @Nullable
    public static Bitmap createWhiteBitmap(final int width, final int height)
    {
        Log2.logStaticCall(3, NupLayouter.class, "createWhiteBitmap",
               "width = " + width + ", height = " + height);
        Bitmap bmp = null;
        if ((width > 0) && (height > 0)) {
            try {
                bmp = CNMLUtil.createBlankBitmap(width, height, false);
                if (bmp == null) {
                    Log2.logClassCall(2, NupLayouter.class, "createWhiteBitmap", "createBitmap() is null");
                }
            } catch (OutOfMemoryError e) {
                throw e;
            } catch (Throwable e) {
                Log2.printTrace(e);
            }
            if (bmp != null) {
                Canvas canvas = new Canvas(bmp);
                // Painting white explicitly gives the full-image path an opaque white ground, so
                // areas the image does not cover print as paper.
                canvas.drawColor(Color.WHITE);
            }
        }
        if (bmp == null) {
            Log2.logClassCall(2, NupLayouter.class, "createWhiteBitmap", "bmp is null");
        }
        return bmp;
    }

    /**
     * Decodes the source rectangle [left, top, right, bottom) from the region decoder. A null
     * decoder fails inside the try and ends in the catch-all, so the method returns null.
     * OutOfMemoryError still propagates.
     */
    @Nullable
    public static Bitmap decodeRegion(@Nullable final BitmapRegionDecoder decoder,
                                       final int left, final int top, final int right, final int bottom)
    {
        Log2.logStaticCall(2, LogicalPaper.class, "decode",
              "left = " + left + ", top = " + top + ", right = " + right + ", bottom = " + bottom);
        final Rect rect = new Rect(left, top, right, bottom);
        Bitmap bmp = null;
        try {
            bmp = decoder.decodeRegion(rect, null);
            if (bmp == null) {
                Log2.logClassCall(2, LogicalPaper.class, "decode", "decoder.decodeRegion() is null");
            }
        } catch (OutOfMemoryError e) {
            throw e;
        } catch (Throwable e) {
            Log2.printTrace(e);
        }
        if (bmp == null) {
            Log2.logClassCall(2, LogicalPaper.class, "decode", "bmp is null");
        }
        return bmp;
    }

    /**
     * Decodes the image subsampled so that its short and long sides are at least roughly the
     * requested sizes. It returns null when either size is not positive or decoding fails.
     */
    @Nullable
    public static Bitmap decodeScaled(@Nullable final String imagePath, @Nullable final String alternatePath,
                                       final int needShortSize, final int needLongSize)
    {
        Log2.logStaticCall(2, LogicalPaper.class, "decode",
              "imagePath = " + imagePath + ", needShortSize = " + needShortSize + ", needLongSize = " + needLongSize);
        Bitmap bmp = null;
        if ((needShortSize > 0) && (needLongSize > 0)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only outWidth and outHeight, which the inSampleSize calculation
            // needs before any pixel memory is allocated.
            options.inJustDecodeBounds = true;
            CNMLUtil.decodeImage(imagePath, options, false, alternatePath);
            final int oriWidth = options.outWidth;
            final int oriHeight = options.outHeight;
            // The requested short and long sizes are handed over in the image's own orientation.
            // For a 3000 × 2000 landscape source the long size is matched against the width; for a
            // portrait source the short size is.
            if (oriWidth > oriHeight) {
                options.inSampleSize = CNMLUtil.calcInSampleSize(oriWidth, oriHeight, needLongSize, needShortSize);
            } else {
                options.inSampleSize = CNMLUtil.calcInSampleSize(oriWidth, oriHeight, needShortSize, needLongSize);
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // 等倍でデコードする場合は画質を優先する
            if ( ( options.inSampleSize == 1 ) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) ) {
                // Applied only when no subsampling happens, and only below API level N, where this
                // option still has an effect.
                options.inPreferQualityOverSpeed = true;
                Log2.logClassCall(0, LogicalPaper.class, "decode",
                       new StringBuilder().append("inPreferQualityOverSpeed = ").append(options.inPreferQualityOverSpeed).toString());
            }

            try {
                // Second pass decodes the pixels as ARGB_8888 with the sample size chosen above.
                bmp = CNMLUtil.decodeImage(imagePath, options, false, alternatePath);
                if (bmp == null) {
                    Log2.logClassCall(2, LogicalPaper.class, "decode", "decodeFile() is null");
                }
            } catch (OutOfMemoryError e) {
                throw e;
            } catch (Throwable e) {
                Log2.printTrace(e);
            }
        }
        if (bmp == null) {
            Log2.logStaticCall(9, LogicalPaper.class, "decode", "bmp is null");
        }
        return bmp;
    }

    /**
     * Widens a strip to the paper width by drawing it at leftMargin on a new white bitmap of the
     * same height. When the width already equals the paper width, the source object itself is
     * returned. Null input, a non-positive width or a negative margin returns null.
     */
    @Nullable
    public static Bitmap drawPaper(@Nullable Bitmap srcBmp, final int peparWidth, final int leftMargin)
    {
        Log2.logStaticCall(3, LogicalPaper.class, "draw", "srcBmp = " + srcBmp + ", peparWidth = " + peparWidth + ", leftMargin = " + leftMargin);
        if ((srcBmp == null) || (peparWidth <= 0)) {
            return null;
        }
        if (leftMargin < 0) {
            return null;
        }
        final int width = srcBmp.getWidth();
        final int height = srcBmp.getHeight();
        Bitmap bmp = srcBmp;
        // A new bitmap is created only when widths differ; the caller then holds two bitmaps and
        // must release both.
        if (width != peparWidth) {
            bmp = null;
            try {
                bmp = CNMLUtil.createBlankBitmap(peparWidth, height, false);
                if (bmp == null) {
                    Log2.logClassCall(2, LogicalPaper.class, "draw", "createBitmap() is null");
                }
            } catch (OutOfMemoryError e) {
                throw e;
            } catch (Throwable e) {
                Log2.printTrace(e);
            }
            if (bmp != null) {
                final Canvas canvas = new Canvas(bmp);
                canvas.drawColor(Color.WHITE);
                // The destination rectangle has the source's own size, so the strip is placed
                // unscaled. Any part past paperWidth is clipped by the canvas.
                final Rect dst = new Rect(leftMargin, 0, leftMargin + width, height);
                try {
                    canvas.drawBitmap(srcBmp, null, dst, null);
                } catch (OutOfMemoryError e) {
                    throw e;
                } catch (Throwable e) {
                    Log2.printTrace(e);
                }
            }
        }
        if (bmp == null) {
            Log2.logClassCall(2, LogicalPaper.class, "draw", "bmp is null");
        }
        return bmp;
    }

    /**
     * Draws the whole image through matrix onto canvas from a subsampled decode and returns 0 on
     * success or 2 on invalid input or decode failure. matrix is modified in place, so callers
     * pass a copy.
     */
    public static int drawScaledImage(@Nullable final String imagePath, @Nullable final String alternatePath,
                                       final int imageWidth, final int imageHeight, @Nullable final Matrix matrix,
                                       @Nullable final Canvas canvas)
    {
        if ((imagePath == null) || (imageWidth <= 0) || (imageHeight <= 0)) {
            return 2;
        }
        float imageScale = AppHelper.getMatrixScale(matrix);
        if (imageScale <= 0.f) {
            return 2;
        }
        int ret = 2;
        // Target size of the image on the page. For example, a 1000 × 2000 image at scale 0.5
        // needs 500 and 1000, swapped if necessary so the short side comes first.
        int needShortSize = (int)((float)imageWidth * imageScale);
        int needLongSize = (int)((float)imageHeight * imageScale);
        if (needShortSize > needLongSize) {
            final int tmp = needShortSize;
            needShortSize = needLongSize;
            needLongSize = tmp;
        }
        Bitmap bmp = null;
        try {
            // The decoded bitmap may be smaller than imageWidth × imageHeight because of
            // subsampling.
            bmp = decodeScaled(imagePath, alternatePath, needShortSize, needLongSize);
            if (bmp != null) {
                float scaleWidth = (float)bmp.getWidth() / (float)imageWidth;
                float scaleHeight = (float)bmp.getHeight() / (float)imageHeight;
                // The smaller of the two ratios between the decoded and nominal sizes is taken as
                // the decode scale, so rounding in either dimension cannot overshoot.
                if (scaleWidth > scaleHeight) {
                    imageScale = scaleHeight; // 小さい方
                } else {
                    imageScale = scaleWidth;  // 小さい方
                }
                if (imageScale <= 0.f) {
                    return 2;
                }
                ret = 0;
                final float inverseScale = 1.f / imageScale;
                // Pre-scaling by the inverse restores the nominal size before the page transform.
                // For example, a 4000-pixel-wide image decoded to 1000 pixels gives a ratio of
                // 0.25, a prescale of 4, and lands where the full-size image would.
                matrix.preScale(inverseScale, inverseScale);
                canvas.drawBitmap(bmp, matrix, null);
            }
        } finally {
            // The decoded bitmap is released whether or not drawing succeeded, and also on an
            // early return.
            if (bmp != null) {
                bmp.recycle();
            }
        }
        return ret;
    }

    /**
     * Null until createSpoolFile succeeds, and null again after clearCreatedFiles.
     */
    @Override
    @Nullable
    public String getSourcePath()
    {
        Log2.logCall(3, this, "getSpoolFilePath", spoolFilePath);
        return spoolFilePath;
    }

    @Override
    public int getPageWidth()
    {
        return paperWidth;
    }

    @Override
    public int getPageHeight()
    {
        return paperHeight;
    }

    /**
     * Registers a spool part for this page. Null paths are dropped, so a failed part creation
     * simply leaves no entry.
     */
    public final void addCreatedFile(@Nullable final String path)
    {
        if (path != null) {
            tempFiles.add(path);
        }
    }

    /**
     * Registers an intermediate cache file on the session's list instead of this page's list, so
     * clearCreatedFiles here does not delete it.
     */
    public final void addTemporaryFile(@Nullable final String path)
    {
        if (path != null) {
            NupLayouter p = (NupLayouter)session;
            Log2.logCall(3, p, "addTemporaryFile", "[add TemporaryFile]" + path);
            p.tempFiles.add(path);
        }
    }

    /**
     * Deletes this page's spool parts and its concatenated spool file, leaving session-owned
     * temporary files alone. Paths that no longer exist or are not regular files are skipped.
     */
    public final void clearCreatedFiles()
    {
        Log2.logCall(3, this, "clearCreatedFiles", "clear CreatedFiles");
        if (!tempFiles.isEmpty()) {
            for (final String item : tempFiles) {
                if (item == null) continue;
                final File file = new File(item);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
            tempFiles.clear();
        }
        // The spool file is also on the session list through addTemporaryFile, but it is deleted
        // here as well so that a rebuilt page never reuses it.
        if (spoolFilePath != null) {
            new File(spoolFilePath).delete();
            spoolFilePath = null;
        }
    }

    /**
     * Builds the page spool and returns 0 on success, 2 on failure, or 5 when a bitmap step runs
     * out of memory. On any non-zero result every part created so far is removed.
     */
    public int createPrintData() {
        Log2.logCall(3, this, "createPrintData", new StringBuilder().append("[").append(pageIndex).append("]start").toString());

        // Earlier parts are discarded first, so repeated calls rebuild the page from scratch
        // instead of appending to old strips.
        clearCreatedFiles();
        int ret = 0;
        // Only negative sizes are rejected here; zero sizes fall through to the blank-page branch
        // below.
        if ((basePath == null) || (imageWidth < 0) || (imageHeight < 0) || (pageIndex < 0)) {
            Log2.logCall(3, this, "createPrintData", "private member error!");
            return 2;
        }

        // Requests a collection before large bitmap allocations and logs memory use.
        System.gc();
        MemoryReporter.logMemory();

        final Matrix _matrix = matrix;
        // Without a path, a non-zero size and a matrix, the image cannot be placed, so the page
        // becomes one white part of paperWidth × paperHeight.
        final boolean isValidMatrix = (imagePath != null)
                && (imageWidth != 0) && (imageHeight != 0)
                && (_matrix != null);
        if (!isValidMatrix) {
            Log2.logCall(3, this, "createPrintData", "create white logical paper!");
            ret = createWhiteSpace(paperWidth, paperHeight);
            if (ret == 0) {
                ret = createSpoolFile();
            }
            if (ret != 0) {
                clearCreatedFiles();
            }
            Log2.logCall(3, this, "createPrintData", "ret = " + ret);
            return ret;
        }

        int sequenceNumber = 0;

        // Overall scale of the page matrix, later divided into the per-band scale and used to size
        // bands.
        float imageScale = AppHelper.getMatrixScale(_matrix);
        int imageRotate = 0;
        float[] values = new float[9];
        _matrix.getValues(values);
        // Rotation is read from the sign pattern: a positive x scale gives 0, a negative one gives
        // 180, and a zero x scale falls back to the x skew, negative for 90 and positive for 270.
        // A standard 90-degree rotation has skew x -1 and skew y 1.
        if (values[Matrix.MSCALE_X] > 0.f)
            imageRotate = 0;
        else if (values[Matrix.MSCALE_X] < 0.f)
            imageRotate = 180;
        else if (values[Matrix.MSKEW_X] < 0.f)
            imageRotate = 90;
        else if (values[Matrix.MSKEW_X] > 0.f)
            imageRotate = 270;

        // A flip is detected when the pair that defines the rotation breaks its usual sign
        // relation. Scale x and y should share a sign, and skew x and y should have opposite
        // signs. For example, setScale(s, -s) gives rotation 0 with a flip, while setScale(-s, -s)
        // gives rotation 180 without one.
        boolean isMirror = false;
        float[] valuesY = new float[9];
        _matrix.getValues(valuesY);
        if(valuesY[Matrix.MSCALE_X] > 0.f) {
            if (valuesY[Matrix.MSCALE_Y] < 0.f) {
                isMirror = true;
            }
        }
        else if(valuesY[Matrix.MSCALE_X] < 0.f)
        {
            if(valuesY[Matrix.MSCALE_Y] > 0.f)
            {
                isMirror = true;
            }
        }
        // SKEWは90° 270°の時
        else if(valuesY[Matrix.MSKEW_X] < 0.f)
        {
            if(valuesY[Matrix.MSKEW_Y] < 0.f)
            {
                isMirror = true;
            }
        }
        else if(valuesY[Matrix.MSKEW_X] > 0.f)
        {
            if(valuesY[Matrix.MSKEW_Y] > 0.f)
            {
                isMirror = true;
            }
        }

        // The mapped bounds of the image give the top margin, left margin and on-page height, each
        // truncated to int. A negative top makes the first createWhiteSpace call fail with 2.
        int top = 0;
        {
            RectF rect = AppHelper.mapToRect(_matrix, imageWidth, imageHeight);
            if(rect != null) {
                top = (int) rect.top;
            }
        }
        int left = 0;
        {
            RectF rect = AppHelper.mapToRect(_matrix, imageWidth, imageHeight);
            if(rect != null) {
                left = (int) rect.left;
            }
        }
        int height = 0;
        {
            RectF rect = AppHelper.mapToRect(_matrix, imageWidth, imageHeight);
            if(rect != null) {
                height = (int) rect.height();
            }
        }

        String retMessage =
            new StringBuilder().append("fileType = ").append(fileType).append(", pepar = (").append(paperWidth).append(", ").append(paperHeight).append(")")
                               .append(", image = (").append(imageWidth).append(", ").append(imageHeight).append(")")
                               .append(", rotate = ").append(imageRotate).append(", isMirror = ").append(isMirror)
                               .append(", scale = ").append(imageScale)
                               .append(", height = ").append(height)
                               .append(", topMargin = ").append(top)
                               .append(", leftMargin = ").append(left).toString();
        Log2.logCall(2, this, "createPrintData", retMessage);

        // topまでの隙間は白紙にする
        ret = createWhiteSpace(paperWidth, top);
        // sequenceNumber counts the page rows already covered by parts; it also feeds the cache
        // file names and the final white-space height.
        if (ret == 0) {
            sequenceNumber += top;
        }

        {
            // First attempt: render the whole image in one paperWidth × height strip. If this
            // fails and sequenceNumber is still equal to top, the band decoder below may take
            // over.
            if (ret == 0) {
                Log2.logCall(3, this, "createPrintDataUnusedDecoder", "unused decoder");

                if ((top >= 0) && (height >= 0) && (basePath != null)) {
                    // The row offset in the name keeps each strip's cache file distinct within the
                    // page.
                    final String tempPath = PrintUtils.buildCachePath(basePath, null, "logical",
                                                                               pageIndex, sequenceNumber);
                    Bitmap srcBmp = null;
                    try {
                        srcBmp = createWhiteBitmap(paperWidth, height);
                        if (srcBmp != null) {
                            Matrix copyMatrix = new Matrix(_matrix);
                            // Shifting the matrix up by top makes the image's top edge land on row
                            // 0 of the strip. The x offset is kept, so the left margin stays
                            // inside the strip.
                            copyMatrix.postTranslate(0.f, (float)top * -1.f); // 上限の隙間分ずらす
                            final Canvas canvas = new Canvas(srcBmp);
                            ret = drawScaledImage(imagePath, alternatePath, imageWidth, imageHeight, copyMatrix, canvas);
                            if (ret == 0) {
                                ret = PrintUtils.writeBitmap(srcBmp, tempPath);
                            }
                            if (ret == 0) {
                                // Turns the written bitmap file into a spool part, and that part
                                // is what gets concatenated into the page.
                                final String srcSpoolFile = PrintUtils.createImageSpool(999,
                                                                                        srcBmp.getWidth(), srcBmp.getHeight(), 0, 0, tempPath);
                                sequenceNumber += srcBmp.getHeight();
                                addCreatedFile(srcSpoolFile);
                                addTemporaryFile(tempPath);
                            }
                        } else {
                            ret = 2;
                        }
                    } catch (OutOfMemoryError e) {
                        // An out-of-memory here only marks the result; the decoder path below can
                        // still replace it.
                        ret = 5;
                        Log2.printTrace(e);
                    } finally {
                        if (srcBmp != null) {
                            srcBmp.recycle();
                        }
                    }
                    Log2.logCall(3, this, "createPrintDataUnusedDecoder",
                              "ret = " + ret + ", topMargin = " + top + ", height = " + height + ", top = " + sequenceNumber);
                } else {
                    ret = 2;
                }

                // Entered only for file types 100 and 102 when the full-image strip added no rows.
                // The decoder path sets ret afresh, so an earlier 2 or 5 is overwritten by its own
                // outcome.
                if ((fileType == 100 || fileType == 102) && (sequenceNumber == top)) {
                    String FunctionName = "createPrintDataUsedDecoder";
                    Log2.logCall(3, this, FunctionName, "used decoder");

                    // A non-positive scale cannot size the bands, so it fails with 2.
                    if (imageScale <= 0.f || (imageRotate % 90) != 0) {
                        ret = 2;
                    } else if ((fileType == 100 || fileType == 102) && (basePath != null)) {
                        // 画像を帯状に分割してデコードし、それぞれの画像データを保存する
                        final String imagePath = this.imagePath; // ファイルパス
                        int needWidth = imageWidth; // ファイルの幅
                        int needHeight = imageHeight; // ファイルの高さ
                        final int pageIndex = this.pageIndex; // ページ数

                        // 変倍後の画像ファイル
                        String srcPath = PrintUtils.buildCachePath(basePath, "spread", "logical", pageIndex, 0);

                        // スケール値が8を超える場合は、元画像を拡大した画像を作成してから分割する
                        int spreadScale = 1;
                        // Above 8x, the source is first enlarged by a whole factor and the rest of
                        // the scale is applied per band. For example, scale 20 gives round(2.5) =
                        // 3 and a per-band scale of about 6.67, while scale 10 gives round(1.25) =
                        // 1 and no enlargement.
                        if (imageScale > 8.0f) {
                            spreadScale = Math.round(imageScale / 8.0f);
                        }

                        // 6) アルファありデータ処理
                        boolean hasAlpha = false; // アルファチャンネルが未定義、もしくは使用されていない場合
                        // Transparency is only checked for type 102 when no enlargement happens,
                        // because the enlargement step flattens onto white anyway.
                        if ((fileType == 102) && (spreadScale == 1)) {
                            Log2.logStaticCall(3, LogicalPaper.class, "hasAlpha", null);
                            if (imagePath != null){
                                byte[] buffer = new byte[256];
                                boolean isError = false; // エラーの場合

                                // 画像ファイル読み込み
                                FileInputStream fis = null;
                                try {

                                    File file = new File(imagePath);
                                    fis = new FileInputStream(file);

                                    // チェックする対象ファイルがpngかチェックするため、最初の8バイトを読み込む
                                    if (fis.read(buffer, 0, PNG_SIGNATURE_LENGTH) == PNG_SIGNATURE_LENGTH) {
                                        // PNGのシグネチャが含まれているか
                                        isError = !matchBytes(buffer, 0, PNG_SIGNATURE, 0, PNG_SIGNATURE_LENGTH);
                                    } else {
                                        // PNGでない場合エラー
                                        isError = true;
                                    }

                                    // Reached only when the file starts with the full signature;
                                    // otherwise hasAlpha stays false and the original file is
                                    // decoded directly.
                                    if (!isError) {

                                        boolean isAlpha = false; // 色タイプにアルファがあるか
                                        long chunkLength = -1;
                                        // IHDRは画像の構造を定義するので、他のチャンクより先に配置される
                                        // IHDRチャンクのデータ部
                                        //
                                        //      ビットマップ幅           4バイト
                                        //      ビットマップ高さ         4バイト
                                        //      ビットの深さ             1バイト
                                        //      色タイプ                 1バイト
                                        //      圧縮方式                 1バイト
                                        //      フィルター方式           1バイト
                                        //      インターレース方式       1バイト
                                        //

                                        // IHDRチャンク(長さ、型、データ、CRC32)を読み込む
                                        boolean keywordNotFound = (fis.read(buffer, 0, 25) != 25);
                                        // 25 bytes make up the first chunk in full: a 4-byte
                                        // length, a 4-byte type, 13 data bytes and a 4-byte CRC.
                                        if (!keywordNotFound){
                                            // チャンクの型がIHDRか
                                            keywordNotFound = !matchBytes(buffer, 4, IHDR_TYPE, 0, 4);
                                        }
                                        if (!keywordNotFound) {
                                            // buffer[17]は色タイプ。ビット2がアルファの有無を表す
                                            final int flag = buffer[17] & (byte)0x04;
                                            if (flag > 0) {
                                                // include alpha
                                                isAlpha = true;
                                            }
                                        }

                                        // With no alpha channel, a transparency chunk before the
                                        // image data can still make pixels non-opaque, so the
                                        // chunks are walked until one of those two types is found.
                                        if (isAlpha) {
                                            hasAlpha = true;

                                        } else if (!keywordNotFound) {
                                            // IDATまでのチャンクを順に調べ、tRNSチャンクに不透明以外の値があるかを確認する
                                            // PNGチャンク
                                            //      チャンクの長さ          4バイト
                                            //      チャンクの型            4バイト
                                            //      データ                 [チャンクの長さ]
                                            //      CRC32                 4バイト
                                            boolean isEnd = false;
                                            // Each pass reads an 8-byte length-and-type header. A
                                            // short read means the end of the file or a truncated
                                            // file and stops the walk.
                                            while(!isEnd){
                                                // チャンクの長さ及びチャンクの型を読み込む
                                                int iReaded = fis.read(buffer, 0, 8);
                                                if (iReaded != 8) {
                                                    isEnd = true;
                                                    break;
                                                }

                                                // チャンクの長さ4バイトをlong値に変換
                                                chunkLength = (buffer[0] & 0x00000000000000ff) * 256 * 256 * 256
                                                        + (buffer[1] & 0x00000000000000ff) * 256 * 256
                                                        + (buffer[2] & 0x00000000000000ff) * 256
                                                        + (buffer[3] & 0x00000000000000ff);
                                                // chunkLength is assembled big-endian from the four
                                                // length bytes; for example, bytes 00 00 01 00 give
                                                // 256.
                                                long skiplength = 0;
                                                // The chunk payload is read in blocks of up to 256
                                                // bytes. Only bytes within chunkLength are
                                                // inspected, even if a block reads past them into
                                                // the CRC.
                                                if (matchBytes(buffer, 4, TRNS_TYPE, 0, 4)) {
                                                    // 透過色データ
                                                    while (skiplength < chunkLength && iReaded > 0 && !hasAlpha) {
                                                        iReaded = fis.read(buffer, 0, 256);
                                                        if (iReaded > 0) {
                                                            for (int i = 0; i + skiplength < chunkLength && i < iReaded; i++) {
                                                                // Bytes are signed, so -1 is 0xFF, the fully opaque
                                                                // value; any other byte means some pixel is at least
                                                                // partly transparent.
                                                                if (buffer[i] != -1) {
                                                                    hasAlpha = true;
                                                                    break;
                                                                }
                                                            }
                                                            skiplength += iReaded;
                                                        }
                                                    }
                                                    // The walk stops after the transparency chunk
                                                    // whether or not a non-opaque value turned up.
                                                    break;
                                                } else if (matchBytes(buffer, 4, IDAT_TYPE, 0, 4)) {
                                                    // 画像データ
                                                    break;
                                                } else {
                                                    // データとCRC32を読み飛ばす
                                                    skiplength = fis.skip(chunkLength + 4);
                                                    // A short skip means the file ended inside the
                                                    // chunk, so the walk stops.
                                                    if (skiplength != chunkLength + 4) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                    }
                                } catch (Throwable e) {
                                    // Parsing errors leave hasAlpha as it is, so the image is then
                                    // banded without flattening.
                                    e.printStackTrace();
                                    Log2.logStaticCall(9, LogicalPaper.class, "hasAlpha", e.getLocalizedMessage());
                                } finally {
                                    if (fis != null) {
                                        try {
                                            fis.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Log2.logStaticCall(9, LogicalPaper.class, "hasAlpha", e.getLocalizedMessage());
                                        }
                                    }
                                }
                            }
                        }

                        // Defaults when no preprocessing is needed: bands come from the original
                        // file at the full page scale.
                        String targetPath = imagePath;
                        float targetScale = imageScale;
                        // Enlargement or transparency both require a flattened, possibly enlarged
                        // copy written to srcPath. ret starts at 2 so that any failure in this
                        // block skips the decoder.
                        if ((spreadScale > 1) || (hasAlpha == true) ){
                            Log2.logCall(3, this, "spreadImage", "spreadScale = " + spreadScale + ", tempPath = " + srcPath);
                            ret = 2;
                            if (spreadScale > 0 && (srcPath != null)) {
                                Bitmap outBmp = null;
                                final String alternatePath = this.alternatePath;
                                Log2.logStaticCall(3, LogicalPaper.class, "removeAlphaAndSpred", null);
                                if (imagePath != null && (spreadScale > 0)) {
                                    Bitmap srcBmp = null;
                                    try {
                                        // The whole image is decoded at full size without options.
                                        srcBmp = CNMLUtil.decodeImage(imagePath, null, false, alternatePath);
                                        if (srcBmp != null) {
                                            final int srcWidth = srcBmp.getWidth();
                                            final int srcHeight = srcBmp.getHeight();
                                            Matrix mtx = new Matrix();
                                            mtx.postScale(spreadScale, spreadScale);

                                            // 白地に元画像を描画してアルファを取り除く
                                            outBmp = CNMLUtil.createBlankBitmap(srcWidth, srcHeight, false);
                                            if (outBmp != null) {
                                                final Canvas canvas = new Canvas(outBmp);
                                                canvas.drawColor(Color.WHITE);
                                                // Drawing onto a white bitmap replaces transparent
                                                // pixels with white over the whole image.
                                                canvas.drawBitmap(srcBmp, 0, 0, null);
                                            }
                                            if (spreadScale >= 1) {
                                                // spreadScale is at least 1 here, so this scaling
                                                // always runs; a factor of 1 leaves the size
                                                // unchanged.
                                                outBmp = CNMLUtil.createAffineBitmap(outBmp, 0, 0, srcWidth, srcHeight, mtx, false, false);
                                            }
                                            srcBmp.recycle();
                                        }
                                    } catch (Throwable e) {
                                        Log2.printTrace(e);
                                        if (outBmp != null) {
                                            outBmp.recycle();
                                            outBmp = null;
                                        }
                                    }
                                }
                                if (outBmp != null) {
                                    // ret becomes 0 only when the flattened bitmap is written
                                    // successfully.
                                    ret = PrintUtils.writeBitmap(outBmp, srcPath);
                                    outBmp.recycle();
                                }
                                Log2.logCall(3, this, "spreadImage", "ret = " + ret);
                            }
                            // The source is now the enlarged file. Its pixel sizes grow by
                            // spreadScale and the per-band scale shrinks by it, so the page size
                            // stays the same.
                            if (ret == 0) {
                                targetScale = imageScale / (float)spreadScale;
                                // 変倍後の画像サイズ
                                needWidth = needWidth * spreadScale;
                                needHeight = needHeight * spreadScale;
                                addTemporaryFile(srcPath);
                                targetPath = srcPath;
                            }
                        } else {
                            ret = 0;
                        }

                        // 7) デコーダ作成
                        if (ret == 0) {
                            // Region decoding reads one band at a time from targetPath, so the
                            // full scaled image is never held in memory.
                            final BitmapRegionDecoder decoder = CNMLUtil.createBitmapRegionDecoder(targetPath, false, null);
                            final int scanWidth;
                            final int scanEnd;
                            // scanWidth is the source extent across a band and scanEnd the extent
                            // along the direction bands advance. For 90 or 270 degrees the bands
                            // are columns, so width and height swap.
                            if((imageRotate % 180) == 0)
                            {
                                scanWidth = needWidth;
                                scanEnd = needHeight;
                            } else
                            {
                                scanWidth = needHeight;
                                scanEnd = needWidth;
                            }
                            // 帯の高さ
                            final int scanStep;
                            // Band size in source pixels. Below 1x it is 256 rows, or about
                            // 2,048,000 pixels per band for sources 8000 or more wide; 10000 wide
                            // gives 204 rows. At 1x or more a band is 256/scale rows, so scale 2
                            // gives 128 source rows and 256 output rows.
                            if (targetScale < 1.f) {
                                if (scanWidth >= 8000) {
                                    scanStep = Math.max(2048000 / scanWidth, 1);
                                } else {
                                    scanStep = 256;
                                }
                            } else {
                                scanStep = Math.max((int)(256.f / targetScale), 1);
                            }
                            Log2.logCall(3, this, FunctionName,
                                    "[Used Decoder]:targetPath = " + targetPath + ", targetScale = " + targetScale
                                            + ", targetWidth = " + needWidth + ", targetHeight = " + needHeight
                                            + ", bandWidth = " + scanWidth + ", bandHeight = " + scanStep
                                            + ", bandEnd = " + scanEnd);

                            // If one band would scale to less than one output row, no band is
                            // decoded; ret stays 0 and the rest of the page is filled with white.
                            if ((decoder != null) && ((int)(scanStep * targetScale) > 0)) {
                                ArrayList<String> srcFileList = new ArrayList<String>();
                                ArrayList<String> dstFileList = new ArrayList<String>();
                                // bandSum counts output rows written by bands so far, so each
                                // band's cache name follows on from the previous one.
                                int bandSum = 0;
                                int regionLeft = 0;
                                int regionTop = 0;
                                int regionRight = needWidth;
                                int regionBottom = needHeight;

                                // Bands are cut starting from the source edge that lands at the
                                // top of the paper after rotation and flip, so writing them in
                                // order stacks the page top-down. For example, a height of 1000
                                // with a step of 256 gives 0–256 … 768–1000, or with a flip
                                // 744–1000 … 0–232.
                                for (int xyStep = 0; xyStep < scanEnd; xyStep += scanStep) {
                                    // 回転・反転に応じて帯の切り出し位置を決める
                                    if (imageRotate == 0) {
                                        if (isMirror) {
                                            regionBottom = needHeight - xyStep;
                                            regionTop = Math.max(0, regionBottom - scanStep);
                                        } else {
                                            regionTop = xyStep;
                                            regionBottom = Math.min(needHeight, xyStep + scanStep);
                                        }
                                    } else if (imageRotate == 90) {
                                        // At 90 degrees the left column reaches the top first, and
                                        // with a flip the right column does.
                                        if (isMirror) {
                                            regionRight = needWidth - xyStep;
                                            regionLeft = Math.max(0, regionRight - scanStep);
                                        } else {
                                            regionLeft = xyStep;
                                            regionRight = Math.min(needWidth, xyStep + scanStep);
                                        }
                                    } else if (imageRotate == 180) {
                                        // At 180 degrees the bottom rows come first, while a flip
                                        // cancels that and starts from row 0.
                                        if (isMirror) {
                                            regionTop = xyStep;
                                            regionBottom = Math.min(needHeight, xyStep + scanStep);
                                        } else {
                                            regionBottom = needHeight - xyStep;
                                            regionTop = Math.max(0, regionBottom - scanStep);
                                        }
                                    } else {
                                        // The remaining case, 270 degrees, starts from the right
                                        // column, or from the left one when flipped.
                                        if (isMirror) {
                                            regionLeft = xyStep;
                                            regionRight = Math.min(needWidth, xyStep + scanStep);
                                        } else {
                                            regionRight = needWidth - xyStep;
                                            regionLeft = Math.max(0, regionRight - scanStep);
                                        }
                                    }

                                    // Named by the page row where the band starts, so file names
                                    // follow page order.
                                    final String decodePath = PrintUtils.buildCachePath(basePath,
                                            null, "logical", pageIndex, sequenceNumber + bandSum);
                                    Bitmap outBitmap = null;
                                    try {
                                        try {
                                            // Each band is decoded, rotated, flipped and scaled,
                                            // then padded to paperWidth at the left margin. A null
                                            // at any stage reaches drawPaper and becomes ret 2.
                                            outBitmap = drawPaper(
                                                    transformBitmap(
                                                            decodeRegion(decoder, regionLeft, regionTop, regionRight, regionBottom),
                                                            targetScale, imageRotate, isMirror),
                                                    paperWidth, left);
                                        } catch (Throwable e) {
                                            Log2.printTrace(e);
                                            // Rethrown after logging so that the outer handlers
                                            // below can map out-of-memory to 5 and everything else
                                            // to 2.
                                            throw e;
                                        }
                                        if (outBitmap != null) {
                                            ret = PrintUtils.writeBitmap(outBitmap, decodePath);
                                            if (ret == 0) {
                                                final int w = outBitmap.getWidth();
                                                final int h = outBitmap.getHeight();
                                                final String imageFile = PrintUtils.createImageSpool(
                                                        999, w, h, 0, 0, decodePath);
                                                dstFileList.add(imageFile);
                                                srcFileList.add(decodePath);
                                                // The output height, not scanStep, is added, so
                                                // truncation in scaling cannot leave gaps or
                                                // overlaps in the row count.
                                                bandSum = bandSum + outBitmap.getHeight();
                                            }
                                        } else {
                                            ret = 2;
                                        }
                                    } catch (OutOfMemoryError e) {
                                        Log2.printTrace(e);
                                        ret = 5;
                                    } catch (Throwable e) {
                                        Log2.printTrace(e);
                                        ret = 2;
                                    } finally {
                                        if (outBitmap != null) {
                                            outBitmap.recycle();
                                        }
                                    }
                                    // The first failing band stops the loop; the parts already
                                    // written are then discarded below.
                                    if (ret != 0) {
                                        break;
                                    }
                                }
                                // Bands are registered only after all of them succeed: cache
                                // bitmaps go to the session and spool parts to this page in band
                                // order.
                                if (ret == 0) {
                                    for (final String item : srcFileList) {
                                        addTemporaryFile(item);
                                    }
                                    for (final String item : dstFileList) {
                                        addCreatedFile(item);
                                    }
                                    sequenceNumber += bandSum;
                                } else {
                                    // On failure the band bitmap files are deleted directly,
                                    // because they were never registered with the session.
                                    for (final String item : srcFileList) {
                                        if (item == null) continue;
                                        final File file = new File(item);
                                        file.delete();
                                    }
                                }
                            }
                            if (decoder != null) {
                                decoder.recycle();
                            } else {
                                // A decoder that could not be created counts as failure.
                                ret = 2;
                            }
                            Log2.logCall(3, this, FunctionName, "ret = " + ret + ", scale = " + imageScale + ", rotate = " + imageRotate + ", isMirror = " + isMirror + ", top = " + sequenceNumber);
                        }
                    } else {
                        ret = 2;
                    }
                }
            }
        }

        // The white part below fills the rows not yet covered. If the image extends past
        // paperHeight, the height is negative and createWhiteSpace returns 2.
        if (ret == 0) {
            ret = createWhiteSpace(paperWidth, paperHeight - sequenceNumber);
        }
        if (ret == 0) {
            // Concatenation runs only after every part exists, so the spool is a full-height page.
            ret = createSpoolFile();
        }
        if (ret != 0) {
            clearCreatedFiles();
        }
        Log2.logCall(3, this, "createPrintData", new StringBuilder().append("[").append(pageIndex).append("]ret = ").append(ret).toString());
        return ret;
    }

    /**
     * Concatenates the parts in list order into one spool file per page and records its path. It
     * returns 2 when there are no parts, basePath is null or concatenation fails.
     */
    public final int createSpoolFile()
    {
        Log2.logCall(3, this, "createSpoolFile", "files = " + tempFiles.size());
        int ret = 0;
        final String result = basePath;
        if ((tempFiles.isEmpty()) || (result == null)) {
            ret = 2;
        } else {
            final String spoolFile = PrintUtils.buildCachePath(result, "spool", "logical", pageIndex, 0);
            if (FileUtils.concatFiles(tempFiles, spoolFile, false)) {
                // The spool file is also put on the session's list, so the session can remove it
                // later along with other intermediates.
                addTemporaryFile(spoolFile);
                spoolFilePath = spoolFile;
            } else {
                ret = 2;
            }
        }
        Log2.logCall(3, this, "createSpoolFile", "ret = " + ret);
        return ret;
    }

    /**
     * Appends a white part of width × height. Negative sizes return 2, and a zero size succeeds
     * without adding a part, for example when the image starts at row 0.
     */
    public final int createWhiteSpace(final int width, final int height)
    {
        Log2.logCall(3, this, "createWhiteSpace", "width = " + width + ", height = " + height);
        int ret = 2;
        if ((width >= 0) && (height >= 0)) {
            ret = 0;
            if ((width == 0) || (height == 0)) {
                return ret;
            }
            // If no file is created, the null path is ignored and the result is still 0.
            addCreatedFile(PrintUtils.createWhiteSpaceFile(width, height));
        }
        return ret;
    }

}
