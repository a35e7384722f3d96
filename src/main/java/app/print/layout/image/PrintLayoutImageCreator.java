/*
 * Decodes request code 2 as a one-image layout preview and passes every other request code to
 * BitmapDecoder unchanged. The static page size, orientation and scale are shared by all
 * instances. They are read at decode time, both for the key returned by getFilePath and for the
 * page geometry in decodeBitmap. For code 2, decodeBitmap builds a one-page NupLayouter, gets the
 * image's transform matrix from it and asks it to draw the thumbnail. For that code, cache reads
 * and writes, the thumbnail rect and the bitmap transform are all bypassed.
 */
package app.print.layout.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import app.bitmap.BitmapDecoder;
import app.log.Log2;
import app.memory.MemoryReporter;
import app.printer.support.settings.values.OrientationValues;
import app.print.layout.transform.NupLayouter;
import app.storage.DeviceInfo;
import app.support.util.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingPageSizeType;
import jp.co.fenrovex.android.cnml.print.util.CNMLPrintLayoutInfo;

public class PrintLayoutImageCreator extends BitmapDecoder {
    @Nullable
    public static String pageSize = CNMLPrintSettingPageSizeType.getDefault();
    @Nullable
    public static String orientation;
    /**
     * Fraction of the selected paper's rendering size used for the preview; decodeBitmap lowers it
     * locally when the selected paper is larger than the default paper.
     */
    public static float thumbnailScale;

    static {
        OrientationValues.getDefault();
        orientation = "Auto";
        thumbnailScale = 0.5f;
    }

    /**
     * Null is ignored, so through this method a page size can only be replaced, never cleared.
     */
    public static void setPageSize(@Nullable String pageSize) {
        if (pageSize != null) {
            if (!pageSize.equals(PrintLayoutImageCreator.pageSize)) {
                PrintLayoutImageCreator.pageSize = pageSize;
            }
        }
    }

    @Override
    public boolean isSupported(@Nullable SparseArray<Object> values, int requestCode) {
        boolean result = super.isSupported(values, requestCode);
        if (!result && requestCode == 2) {
            String path = AppHelper.getStringValue(values, 8);
            if (path != null) {
                // Lowercasing with a fixed locale keeps the suffix match stable on devices whose
                // default locale, such as Turkish, would not map "I" to "i".
                path = path.toLowerCase(Locale.ENGLISH);
                if (path != null && path.endsWith(".dat")) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Nullable
    @Override
    public Bitmap loadCachedBitmap(@Nullable final String id, int requestCode) {
        if (requestCode != 2) {
            return super.loadCachedBitmap(id, requestCode);
        }
        return null;
    }

    /**
     * A non-null bitmap with a null id is dropped, and for code 2 nothing is stored, which matches
     * loadCachedBitmap never returning a cached preview.
     */
    @Override
    public void cacheBitmap(@Nullable final String id
            , @Nullable final Bitmap bitmap, int requestCode) {
        if (bitmap != null) {
            if (id == null) {
                return;
            }
        }
        if (requestCode != 2) {
            super.cacheBitmap(id, bitmap, requestCode);
        }
    }

    @Nullable
    @Override
    public Rect getThumbnailRect(@Nullable SparseArray<Object> values, int requestCode) {
        Rect rect;
        if (requestCode == 2) {
            rect = new Rect();
        } else {
            rect = super.getThumbnailRect(values, requestCode);
        }
        return rect;
    }

    @Nullable
    @Override
    public String getFilePath(@Nullable SparseArray<Object> values, int requestCode) {
        String filePath = null;
        if (requestCode == 2) {
            StringBuilder sb = new StringBuilder();
            sb.append(pageSize != null ? pageSize : "A4");
            sb.append(orientation != null ? orientation : "Auto");
            sb.append(thumbnailScale);
            filePath = sb.toString();
        }
        return filePath;
    }

    @Nullable
    @Override
    public Bitmap transformBitmap(@Nullable Bitmap source
            , int width, int height, int orientation, int requestCode) {
        Bitmap result;
        if (requestCode == 2) {
            result = source;
        } else {
            result = super.transformBitmap(source, width, height, orientation, requestCode);
        }
        return result;
    }

    @Nullable
    @Override
    public Bitmap decodeBitmap(@Nullable SparseArray<Object> values
            , int width, int height, int requestCode) {
        Bitmap thumbnail = null;
        if (requestCode == 2) {
            if (values != null) {
                // 0: success, 2: error, 5: out of memory
                int result = 2;

                // The default page size serves as a reference paper that bounds how large the
                // scaled preview may get.
                CNMLPrintLayoutInfo.Item paperCopy = CNMLPrintLayoutInfo.createPaperInfo(
                        CNMLPrintSettingPageSizeType.valueToNative(CNMLPrintSettingPageSizeType.getDefault()));
                String pageSizeString = pageSize != null
                        ? pageSize : "A4";
                CNMLPrintLayoutInfo.Item paperSelect = CNMLPrintLayoutInfo.createPaperInfo(
                        pageSizeString);
                String orientationString = orientation != null
                        ? orientation : "Auto";
                int paperOrientation = "Portrait".equals(orientationString)
                        ? 0 :
                        ("Landscape".equals(orientationString)
                                ? 1 : -1);

                NupLayouter layouter = null;
                if (paperCopy != null && paperSelect != null) {
                    int paperCopyWidth = paperCopy.getRenderingSizeWidth();
                    int paperCopyHeight = paperCopy.getRenderingSizeHeight();
                    int paperSelectWidth = paperSelect.getRenderingSizeWidth();
                    int paperSelectHeight = paperSelect.getRenderingSizeHeight();
                    // Any non-positive rendering dimension leaves layouter null, so the method
                    // returns null.
                    if (paperCopyWidth > 0 && paperCopyHeight > 0
                            && paperSelectWidth > 0 && paperSelectHeight > 0) {
                        int margin = paperSelect.getMargin();
                        float thumbnailScale = PrintLayoutImageCreator.thumbnailScale;
                        // For a positive scale this equals comparing raw sizes. Example: selected
                        // 3000x4000 against default 2000x3000 at 0.5 exceeds, so the scale becomes
                        // min(2000*0.5/3000, 3000*0.5/4000) = min(0.333, 0.375) = 0.333. That
                        // gives a 1000x1333 preview, which fits inside the default paper at 0.5
                        // (1000x1500).
                        if ((float) paperSelectWidth * thumbnailScale > (float) paperCopyWidth * thumbnailScale
                                || (float) paperSelectHeight * thumbnailScale > (float) paperCopyHeight * thumbnailScale) {
                            thumbnailScale = Math.min(
                                    (float) paperCopyWidth * thumbnailScale / (float) paperSelectWidth
                                    , (float) paperCopyHeight * PrintLayoutImageCreator.thumbnailScale / (float) paperSelectHeight);
                        }
                        int sheetWidth;
                        int sheetHeight;
                        int feedDirection;
                        // Landscape swaps the sheet's width and height and uses feed direction 1;
                        // portrait and auto keep the paper's own dimensions with feed direction 0.
                        if (paperOrientation == 1) {
                            sheetWidth = paperSelectHeight;
                            sheetHeight = paperSelectWidth;
                            feedDirection = 1;
                        } else {
                            sheetWidth = paperSelectWidth;
                            sheetHeight = paperSelectHeight;
                            feedDirection = 0;
                        }
                        // The layout is 1-up (the 1 argument), not duplex-reversed and with no
                        // directory; values supplies the image path and size the constructor uses
                        // to choose orientations.
                        layouter = new NupLayouter(sheetWidth, sheetHeight, margin, false
                                , feedDirection
                                , 1
                                , paperOrientation, values, thumbnailScale, null);
                    }
                }
                if (layouter != null) {
                    // The list holds exactly one entry, the request's own values, so the size
                    // check below fails only if the layouter reports no cells.
                    List<SparseArray<Object>> layoutImageInfo = new ArrayList<>();
                    SparseArray<Object> data = values;
                    layoutImageInfo.add(data);
                    Log2.logCall(3, layouter, "layoutToThumbnail", "[layout to PreviewImage]");
                    if (layouter.nupRow > 0 && layouter.nupColumn > 0
                            && layouter.width > 0 && layouter.height > 0) {
                        if (layouter.thumbnailScale > 0.0f) {
                            if (layoutImageInfo.size() > layouter.nupRow * layouter.nupColumn) {
                                Log2.logCall(3, layouter, "layoutToThumbnail", "argument error!");
                                return null;
                            }
                            // Requests a garbage collection and logs memory just before the
                            // thumbnail bitmap is allocated.
                            System.gc();
                            MemoryReporter.logMemory();
                            ArrayList<Matrix> matrixList = new ArrayList<>();
                            // i is the 1-based sheet number passed to getTransformMatrix, which
                            // returns null for values below 1.
                            int i = 0;
                            boolean isOk = true;
                            for (SparseArray<Object> media : layoutImageInfo) {
                                i++;
                                // The do-while(false) lets each failed check break out with isOk
                                // false, skipping the rest of this entry; the check after it then
                                // stops the outer loop.
                                do {
                                    if (media == null) {
                                        isOk = false;
                                        break;
                                    }
                                    String path = AppHelper.getStringOrDefault(media, 8
                                            , null);
                                    if (path == null) {
                                        isOk = false;
                                        break;
                                    }
                                    File imageFile = new File(path);
                                    // A missing or unreadable file fails the whole preview, not
                                    // just this entry.
                                    if (!imageFile.isFile() || !imageFile.canRead()) {
                                        isOk = false;
                                        break;
                                    }
                                    // Width and height are read for keys 5 and 6 with default 0; a
                                    // non-positive value makes getTransformMatrix return null,
                                    // which fails the entry.
                                    int imageWidth = AppHelper.getIntOrDecodeSize(media
                                            , 5, 0);
                                    int imageHeight = AppHelper.getIntOrDecodeSize(media
                                            , 6, 0);
                                    int scaleOrientation = DeviceInfo.getExifOrientation(path);
                                    Matrix nupMatrix = layouter.getTransformMatrix(imageWidth
                                            , imageHeight, scaleOrientation, i, true);
                                    if (nupMatrix == null) {
                                        isOk = false;
                                        break;
                                    }
                                    matrixList.add(nupMatrix);
                                } while (false);
                                if (!isOk) {
                                    break;
                                }
                            }
                            if (isOk) {
                                // An OutOfMemoryError rethrown by the layouter is logged and
                                // turned into code 5 here instead of propagating, so the method
                                // returns null.
                                try {
                                    Bitmap nupOutput = layouter.createThumbnailBitmap(layoutImageInfo, matrixList);
                                    if (nupOutput != null) {
                                        thumbnail = nupOutput;
                                        result = 0;
                                    } else {
                                        result = 2;
                                    }
                                } catch (OutOfMemoryError tr) {
                                    Log2.printTrace(tr);
                                    result = 5;
                                }
                            }
                            // The status code is only logged; the caller sees success only as a
                            // non-null bitmap.
                            StringBuilder sb = new StringBuilder();
                            sb.append("ret = ");
                            sb.append(result);
                            Log2.logCall(3, layouter, "layoutToThumbnail", sb.toString());
                        } else {
                            Log2.logCall(3, layouter, "layoutToThumbnail", "private member error!");
                        }
                    } else {
                        Log2.logCall(3, layouter, "layoutToThumbnail", "private member error!");
                    }
                }
            }
        } else {
            thumbnail = super.decodeBitmap(values, width, height, requestCode);
        }
        return thumbnail;
    }

}
