/*
 * Computes N-up page geometry at print size and at a scaled thumbnail size, gives the matrix that
 * places one image on a given sheet cell, and draws images through those matrices onto a white
 * thumbnail bitmap. The constructor reads the path and size of the image described by its
 * parameter array to settle output and N-up orientation, and later calls reuse the two page infos
 * it builds. Callers get one matrix per image from getTransformMatrix, in 1-based sheet order,
 * then pass images and matrices as parallel lists to createThumbnailBitmap. deleteTemporaryFiles
 * removes every non-null path held in tempFiles.
 */
package app.print.layout.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Log2;
import app.storage.DeviceInfo;
import app.util.EventLogger;
import app.support.util.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.image.transform.CNMLTransformCoordinater;
import jp.co.fenrovex.android.cnml.image.transform.CNMLTransformInputPageInfo;
import jp.co.fenrovex.android.cnml.image.transform.CNMLTransformOutputPageInfo;

public class NupLayouter implements LayoutMarker {
    public final int width;
    public final int height;
    public final int margin;
    /**
     * Applied to print output only; the thumbnail page info is always built with false.
     */
    public final boolean duplexReverse;
    public final int feedDirection;
    /**
     * Scale from print-size pixels to thumbnail pixels, applied to the page and margin rects of
     * thumbnailPageInfo and to the bitmap size in createThumbnailBitmap.
     */
    public final float thumbnailScale;
    public final @Nullable String directory;
    /**
     * Grid size of the N-up layout, derived in the constructor from output orientation, N-up
     * count, feed direction and N-up orientation.
     */
    public final int nupRow;
    public final int nupColumn;
    public final @NonNull CNMLTransformOutputPageInfo printPageInfo;
    public final @NonNull CNMLTransformOutputPageInfo thumbnailPageInfo;
    /**
     * Paths deleted from disk and then cleared by deleteTemporaryFiles; null entries are skipped.
     */
    public final @NonNull ArrayList<String> tempFiles = new ArrayList<>();

    /**
     * Keys 8, 5 and 6 of param give the image path, width and height; without a path the EXIF
     * orientation is taken as 1. The printable rect is the page inset by margin on every side, so
     * 1000x1400 with margin 50 gives 50,50,950,1350.
     */
    public NupLayouter(int width, int height
            , int margin, boolean duplexReverse, int feedDirection, int nup, int orientation
            , @NonNull SparseArray<Object> param
            , float thumbnailScale, @Nullable String directory) {
        this.width = width;
        this.height = height;
        this.margin = margin;
        this.duplexReverse = duplexReverse;
        this.feedDirection = feedDirection;
        this.thumbnailScale = thumbnailScale;
        this.directory = directory;
        String path = AppHelper.getStringOrDefault(param, 8, null);
        int exifOrientation = path != null ? DeviceInfo.getExifOrientation(path)
                : 1;
        int imageWidth = AppHelper.getIntOrDecodeSize(param, 5, 0);
        int imageHeight = AppHelper.getIntOrDecodeSize(param, 6, 0);
        int outputOrientation = CNMLTransformCoordinater.getOutputPageInfoOrientation(
                imageWidth, imageHeight, exifOrientation, nup, orientation);
        int nupOrientation = CNMLTransformCoordinater.getNupOrientation(
                imageWidth, imageHeight, exifOrientation);

        printPageInfo = new CNMLTransformOutputPageInfo(
                new Rect(0, 0, width, height)
                , new Rect(margin, margin, width - margin, height - margin)
                , this.duplexReverse, outputOrientation, nup, this.feedDirection, nupOrientation);
        // Every edge is scaled and truncated to int: at 0.5 the same page becomes 0,0,500,700 with
        // printable rect 25,25,475,675.
        thumbnailPageInfo = new CNMLTransformOutputPageInfo(
                new Rect(0, 0, (int) ((float) width * thumbnailScale), (int) ((float) height * thumbnailScale))
                , new Rect((int) ((float) margin * thumbnailScale), (int) ((float) margin * thumbnailScale)
                , (int) ((float) (width - margin) * thumbnailScale), (int) ((float) (height - margin) * thumbnailScale))
                , false, outputOrientation, nup, this.feedDirection, nupOrientation);
        nupRow = CNMLTransformCoordinater.getNupRow(outputOrientation, nup, this.feedDirection, nupOrientation);
        nupColumn = CNMLTransformCoordinater.getNupColumn(outputOrientation, nup, this.feedDirection, nupOrientation);

        Log2.logCall(3, this
                , "CNMLPrintLayouter"
                , EventLogger.createBuilder("[new]:width =")
                    .append(this.width)
                    .append(", height = ").append(this.height)
                    .append(", margin = ").append(this.margin)
                    .append(", isDuplexReverse = ").append(this.duplexReverse)
                    .append(", feedDirection = ").append(this.feedDirection)
                    .append(", thumbnailScale = ").append(this.thumbnailScale)
                    .append(", directory = ").append(this.directory)
                    .append(", NupRow = ").append(this.nupRow)
                    .append(", NupColumn = ").append(nupColumn)
                    .append(", printDataOutputPageInfo = ").append(printPageInfo)
                    .append(", thumbnailOutputPageInfo = ").append(thumbnailPageInfo)
                    .toString());
    }

    @Nullable
    public final Matrix getTransformMatrix(int imageWidth, int imageHeight, int exifOrientation, int sheet, boolean isPreview) {
        Matrix matrix = null;
        if (imageWidth > 0 && imageHeight > 0 && sheet > 0) {
            matrix = CNMLTransformCoordinater.getNUpRenderTransform(new CNMLTransformInputPageInfo(
                    new Rect(0, 0, imageWidth, imageHeight)
                    , CNMLTransformCoordinater.getInputOrientation(imageWidth, imageHeight), exifOrientation, sheet)
                    , isPreview ? thumbnailPageInfo : printPageInfo);
            Log2.logCall(3, this
                    , "getTransformMatrix"
                    , new StringBuilder("logicalPaperNum = ").append(sheet)
                        .append(", isPreview = ").append(isPreview)
                        .append(", matrix = ").append(matrix)
                        .toString());
        }
        return matrix;
    }

    @Nullable
    public final Bitmap createThumbnailBitmap(@NonNull List<SparseArray<Object>> sourceList
            , @NonNull ArrayList<Matrix> matrixList) {
        Log2.logCall(3, this, "createThumbnailBitmap", "start");
        boolean isSuccess = false;
        Bitmap thumbnail = null;
        if (sourceList.size() != matrixList.size()) {
            return null;
        }
        try {
            // The bitmap size uses the same truncated scaling as thumbnailPageInfo's page rect, so
            // matrices built with isPreview true map into its coordinates.
            thumbnail = LogicalPaper.createWhiteBitmap((int) ((float) width * thumbnailScale), (int) ((float) height * thumbnailScale));
            if (thumbnail != null) {
                Canvas canvas = new Canvas(thumbnail);
                isSuccess = true;
                int n = 0;
                // Drawing stops at the first null entry, null matrix or nonzero draw result; an
                // empty list leaves isSuccess true and returns the blank white bitmap.
                for (SparseArray<Object> media : sourceList) {
                    Matrix matrix = matrixList.get(n++);
                    do {
                        if (media == null) {
                            isSuccess = false;
                            break;
                        }
                        if (matrix == null) {
                            isSuccess = false;
                            break;
                        }
                        int imageWidth = AppHelper.getIntOrDecodeSize(media
                                , 5, 0);
                        int imageHeight = AppHelper.getIntOrDecodeSize(media
                                , 6, 0);
                        // drawing returns 0 on success
                        isSuccess = LogicalPaper.drawScaledImage(AppHelper.getStringOrDefault(media
                                , 8, null)
                                , AppHelper.getStringOrDefault(media
                                        , 3, null)
                                , imageWidth, imageHeight, matrix, canvas) == 0;
                    } while (false);
                    if (!isSuccess) {
                        break;
                    }
                }
            }
        } catch (OutOfMemoryError tr) {
            Log2.printTrace(tr);
            throw tr;
        }
        // A partly drawn bitmap is recycled before null is returned, releasing its pixel memory.
        if (!isSuccess && thumbnail != null) {
            thumbnail.recycle();
            thumbnail = null;
        }
        Log2.logCall(3, this, "createThumbnailBitmap", new StringBuilder("thumbnail = ").append(thumbnail).toString());
        return thumbnail;
    }

    /**
     * Delete results are ignored and the list is cleared afterwards, so a second call deletes
     * nothing.
     */
    public void deleteTemporaryFiles() {
        Log2.logCall(3, this, "deleteTemporaryFiles", "delete TemporaryFiles");
        if (!tempFiles.isEmpty()) {
            for (final String path : tempFiles) {
                if (path != null) {
                    new File(path).delete();
                }
            }
            tempFiles.clear();
        }
    }

}
