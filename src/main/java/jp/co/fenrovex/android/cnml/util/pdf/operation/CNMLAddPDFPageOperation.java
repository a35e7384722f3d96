package jp.co.fenrovex.android.cnml.util.pdf.operation;

import android.graphics.BitmapFactory;

import app.file.validate.FileValidator;
import app.task.CancelableTask;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.util.pdf.CNMLPDFCreator;

import app.log.Log2;

/**
 * Class for adding a page to PDF.
 */
public class CNMLAddPDFPageOperation extends CancelableTask {

    //-----------------------------------------------------------------------------
    // Constant definitions
    //-----------------------------------------------------------------------------
    //-------------------------------------------------------
    // Callback listener
    //-------------------------------------------------------
    /**
     * Listener interface for getting notified during PDF creation.
     *
     */
    public interface AddPageListener {
    }

    /** Callback listener. */
    public AddPageListener listener = null;


    //-------------------------------------------------------
    // Instance variable
    //-------------------------------------------------------
    /** Page information. */
    public final FileValidator pageParams;
    /** PDF process file. */
    public final Object document;

    static {
        // The static block loads the native library for the page methods below.
        System.loadLibrary("mscan");
    }


    /**
     * Constructor.
     *
     * @param document PDF process file.
     * @param params Page information.
     */
    public CNMLAddPDFPageOperation(Object document, FileValidator params) {
        this.document = document;
        this.pageParams = params;
    }


    //-----------------------------------------------------------------------------
    // Method
    //-----------------------------------------------------------------------------
    //-------------------------------------------------------
    // Public Method
    //-------------------------------------------------------

    @Override
    public void run() {
        // The listener is cast to CNMLPDFCreator, so any other AddPageListener implementation
        // throws ClassCastException here and at the end of run.
        if (!super.isCanceled()) {
            AddPageListener listener = this.listener;
            if (listener != null) {
                CNMLPDFCreator creator = (CNMLPDFCreator) listener;
                creator.lastResult = 0;
                // Incremented before onPageStart, so page numbers start at 1. A task cancelled
                // before this point never increments the count but still reports the current count
                // in onPageEnd.
                creator.pageCount++;
                CNMLPDFCreator.Callback callback = creator.listener;
                if (callback != null) {
                    callback.onPageStart(creator, creator.pageCount, 0);
                }
            }
        }

        int errorCode = 0;
        if (!super.isCanceled()) {
            double pagew = 0;
            double pageh = 0;
            double offsetx = 0;
            double offsety = 0;
            double paperw;
            double paperh;
            int srcWidth = 0;
            int srcHeight = 0;
            // count serves as the image resolution in dots per inch.
            int dpi = this.pageParams.count;
            int rotate = 0;
            // Only type 1 turns rotation on; every other value leaves it at 0.
            if (this.pageParams.type != 0) {
                if (this.pageParams.type == 1) {
                    rotate = 1;
                }
            }
            int quality = 8;
            int sizeType = 0;
            int option = 0;
            // Status 1 to 3 pass through as the size type, and any other value gives 0.
            switch(this.pageParams.status) {
                case 1:
                    sizeType = 1;
                    break;

                case 2:
                    sizeType = 2;
                    break;

                case 3:
                    sizeType = 3;
                    break;

                default:
                    // no action
                    break;
            }

            BitmapFactory.Options opts;
            try {
                opts = new BitmapFactory.Options();
                // A bounds-only decode reads the dimensions without allocating pixels. The
                // OutOfMemoryError catch still covers the helper.
                opts.inJustDecodeBounds = true;
                CNMLUtil.decodeImage(this.pageParams.filePath, opts, false, null);
                srcWidth = opts.outWidth;
                srcHeight = opts.outHeight;
                // This rejects an unreadable image as well as a zero or negative resolution. Code
                // 1 is not passed through toErrorCode, so it reaches the listener as-is.
                if ((srcWidth <= 0) || (srcHeight <= 0) || (dpi <= 0)) {
                    // invalid image size or resolution
                    errorCode = 1;
                } else {
                    // Pixels become points at 72 per inch: 2480 px at 300 dpi gives 595.2 pt.
                    pagew = srcWidth / (double) dpi * 72;
                    pageh = srcHeight / (double) dpi * 72;
                }
            } catch (OutOfMemoryError e) {
                StringBuilder sb = new StringBuilder();
                sb.append("BitmapFactory.Options decodeImage Memory full error errorCode:");
                sb.append(33956096);
                Log2.logError(this, "run", sb.toString());
                errorCode = 33956096;
            }

            if ((!super.isCanceled()) && (errorCode == 0)) {
                paperw = this.pageParams.minSize;
                paperh = this.pageParams.maxSize;
                // minSize and maxSize are used as paper width and height in the same point units
                // as the page.
                if ((paperw > 0) && (paperh > 0)) {
                    // Scaling only ever shrinks, and the smaller ratio keeps the aspect. For
                    // example, a 612x792 page on 595x842 paper gives scale = min(0.972, 1.063), so
                    // the page becomes about 595x770.
                    if (((paperw < pagew) || (paperh < pageh))) {
                        double scale = Math.min(paperw / pagew, paperh / pageh);
                        pagew = pagew * scale;
                        pageh = pageh * scale;
                    }
                    // This centres the page on the paper: with the figures above, the offsets are
                    // 0 and about 36.
                    offsetx = (paperw - pagew) / 2.f;
                    offsety = (paperh - pageh) / 2.f;
                } else {
                    // without a paper size the paper takes the page's size in points
                    paperw = pagew;
                    // In this branch the offsets stay 0.
                    paperh = pageh;
                }

                // The page must start successfully before image data is written; native results 0,
                // -1 and -2 are mapped to framework codes.
                errorCode = CNMLPDFCreator.toErrorCode(this.nativeCnmlPDFStartPage(this.document,
                                               srcWidth, srcHeight,
                                               pagew, pageh, offsetx, offsety, paperw, paperh,
                                               dpi, rotate, quality, sizeType, option));
                if ((!super.isCanceled()) && (errorCode == 0)) {
                    int result = this.nativeCnmlWriteJpegData(this.document, this.pageParams.filePath);
                    errorCode = CNMLPDFCreator.toErrorCode(result);
                    // End page is skipped after a write failure or a cancel, and its own return
                    // value is not checked.
                    if ((!super.isCanceled()) && (errorCode == 0)) {
                        this.nativeCnmlPDFEndPage(this.document);
                    }
                    // This logs on every path that reached the write, including success with
                    // result 0.
                    StringBuilder sb = new StringBuilder();
                    sb.append("native error errorCode:");
                    sb.append(result);
                    Log2.logError(this, "run", sb.toString());
                }
            }
        }

        // A cancel overrides any earlier code, success included, so a cancelled task always
        // reports the cancel code.
        if (super.isCanceled()) {
            errorCode = 33948416;
        }

        // The result is stored and reported even when the page never started, so every run ends
        // with exactly one onPageEnd if a listener is set.
        AddPageListener listener = this.listener;
        if (listener != null) {
            CNMLPDFCreator creator = (CNMLPDFCreator) listener;
            creator.lastResult = errorCode;
            CNMLPDFCreator.Callback callback = creator.listener;
            if (callback != null) {
                callback.onPageEnd(creator, creator.pageCount, errorCode, this.pageParams);
            }
        }
    }


    //-------------------------------------------------------
    // JNI Method
    //-------------------------------------------------------
    /**
     * Start generating page.
     *
     * @param handle Handle for generating PDF.
     * @param src_w Width of source decoded image.
     * @param src_h Height of source decoded image.
     * @param page_w Width of page.
     * @param page_h Height of page.
     * @param offset_x X offset of drawing source decoded image to PDF page.
     * @param offset_y Y offset of drawing source decoded image to PDF page.
     * @param paper_w Width of paper.
     * @param paper_h Height of paper.
     * @param res_x Resolution of source decoded image.
     * @param rotate Rotation.
     * @param jpg_quality Quality.
     * @param size_type Page size.
     * @param option Option.
     * @return Error code.
     */
    public native int nativeCnmlPDFStartPage(Object handle,
                                              int src_w, int src_h,
                                              double page_w, double page_h,
                                              double offset_x, double offset_y,
                                              double paper_w, double paper_h,
                                              int res_x, int rotate, int jpg_quality, int size_type, int option);

    /**
     * Write decoded image.
     *
     * @param handle Handle for generating PDF.
     * @param src_jpg Source filename.
     * @return Error code.
     */
    public native int nativeCnmlWriteJpegData(Object handle, String src_jpg);

    /**
     * End generating page.
     *
     * @param handle Handle for generating PDF.
     * @return Error code.
     */
    public native int nativeCnmlPDFEndPage(Object handle);

}
