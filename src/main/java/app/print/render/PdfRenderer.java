/*
 * Copies a PDF from a content URI into the app cache, opens it with the Genie library and renders
 * it through GenieRender, which reports back through renderNotifyCallback. An open method must run
 * first, because it sets the document and render target that both render methods read.
 * openPdfWithTrimming also stores the trimming box that renderSinglePage sizes its output from.
 * Each rendered page arrives as a byte buffer and is written as a uniquely named JPEG in the
 * output directory, with its URI appended to resultUris. Progress, page and finish events go to
 * the RenderCallback, and setting cancelled makes the callback return false.
 */
package app.print.render;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.storage.AppPaths;
import app.print.image.ImageUtil;
import jp.co.fenrovex.android.genie.GenieDefine;
import jp.co.fenrovex.android.genie.GenieRender;
import jp.co.fenrovex.android.genie.MediaInchBox;
import jp.co.fenrovex.android.genie.NotifyCallback;
import jp.co.fenrovex.android.genie.PrintSize;
import jp.co.fenrovex.android.genie.RenderSettings;
import jp.co.fenrovex.android.genie.RenderTarget;
import jp.co.fenrovex.android.genie.ResourceInAssets;
import jp.co.fenrovex.android.genie.TrimmingBox;
import jp.co.fenrovex.android.genie.pdf.PDFDocument;
import jp.co.fenrovex.android.genie.pdf.PDFException;

/**
 * Renders the pages of a PDF document to JPEG files.
 * <p/>
 * The source PDF is copied into the cache directory before it is opened.
 */
public class PdfRenderer implements NotifyCallback {
    /**
     * Font resources used for rendering.
     */
    public static final String[] FONT_PATHS = {
            "fonts/DroidSansFallbackFull.ttf",
            "fonts/MTLmr3m.ttf"
    };

    /**
     * Callback for PDF rendering operate.
     */
    public interface RenderCallback {
        /**
         * Called with the two arguments of a progress notification, passed through unchanged.
         */
        void onRenderProgress(int currentPage, int totalPages);
        /**
         * Called before each rendered page is written, with the notification's two arguments.
         */
        void onPageRendered(int page, int totalOutput);
        /**
         * Called when rendering reports finish or when a page cannot be written.
         */
        void onRenderFinished();
    }

    // Contents to render
    public String sourcePath;
    /**
     * Set by an open method; renderAllPages reads its page count and page boxes from it.
     */
    public PDFDocument pdfDocument;
    public RenderTarget renderTarget;
    /**
     * Only openPdfWithTrimming sets this; when it is non-null, renderSinglePage derives its
     * PrintSize from it instead of the fixed one.
     */
    public TrimmingBox trimmingBox = null;

    // Current state contents
    public boolean cancelled;

    // Call back to caller.
    public RenderCallback callback;

    // Output image URI list
    public ArrayList<Uri> resultUris = null;
    /**
     * Directory the callback writes each JPEG into; each render method sets it after its argument
     * checks pass.
     */
    public String outputDir = null;

    /**
     * Constructor
     *
     * @param callback Will be called while rendering completed or progress update
     */
    public PdfRenderer(RenderCallback callback) {
        this.callback = callback;
        // The list is created here so the callback can append to it; nothing in this class clears
        // it, so URIs accumulate across render calls.
        this.resultUris = new ArrayList<>();
    }


    /**
     * Copies the given content into the cache directory.
     *
     * @return Path of the copied file, or null on failure
     */
    public final String copyToCache(@NonNull ContentResolver contentResolver, @NonNull Uri originalFile) {
        // Both null checks return null, the same value as a failed copy, so callers have one
        // failure value to test.
        if (originalFile == null) {
            return null;
        }
        if (contentResolver == null) {
            return null;
        }

        // The cache name joins a temp file name with the extension for the source's MIME type, so
        // the copy keeps a matching suffix.
        String fileName = AppPaths.CACHE_DIR + "/" +
                ImageUtil.createTempFileName() + ImageUtil.getExtensionForMime(ImageUtil.getMimeTypeOfUri(contentResolver, originalFile));

        Uri localFile = Uri.fromFile(new File(fileName));
        // If the stream copy fails, null is returned and the open methods report -1.
        if (! ImageUtil.copyStream(contentResolver, originalFile, localFile)) {
            return null;
        }
        return fileName;
    }


    /**
     * Opening a PDF document that you want to render.
     *
     * @param contentResolver Resolver for rendering source
     * @param sourceUri       PDF content location
     * @param password        password of PDF
     * @return 0 on success, -1 on failure
     * @throws PDFException
     */
    public int openPdf(ContentResolver contentResolver, Uri sourceUri, String password) throws PDFException {
        // The document is opened from the cached copy, not from the URI; a failed copy returns -1
        // before any PDF work.
        sourcePath = copyToCache(contentResolver, sourceUri);
        if (sourcePath == null) {
            return -1;
        }
        File file = new File(sourcePath);
        // A null password selects the constructor without one; a PDFException from either
        // constructor propagates to the caller.
        if (password == null) {
            pdfDocument = new PDFDocument(file);
        } else {
            pdfDocument = new PDFDocument(file, password);
        }
        if (pdfDocument == null) {
            return -1;
        }
        // GenieRender draws from this target, so both render methods need it set.
        renderTarget = RenderTarget.createPDFTarget(pdfDocument);
        return 0;
    }

    /**
     * Same steps as openPdf, but it also stores the box that renderSinglePage later uses for
     * sizing.
     */
    public int openPdfWithTrimming(ContentResolver contentResolver, Uri sourceUri, String password, TrimmingBox box) throws PDFException {
        sourcePath = copyToCache(contentResolver, sourceUri);
        if (sourcePath == null) {
            return -1;
        }
        File file = new File(sourcePath);
        trimmingBox = box;

        if (password == null) {
            pdfDocument = new PDFDocument(file);
        } else {
            pdfDocument = new PDFDocument(file, password);
        }
        if (pdfDocument == null) {
            return -1;
        }
        renderTarget = RenderTarget.createPDFTarget(pdfDocument);
        return 0;
    }

    /**
     * Rendering PDF to JPEG.
     *
     * @param context Using for access resource.
     * @return 0 on success, otherwise an error code
     */
    public int renderSinglePage(@NonNull Context context, @NonNull String outputDir) {
        // Every invalid argument, including an output directory outside AppPaths.PATH_PREFIX,
        // returns the same code without rendering.
        if (context == null) {
            return 0x06000000;
        }
        if (outputDir == null) {
            return 0x06000000;
        }
        if (!outputDir.startsWith(AppPaths.PATH_PREFIX)) {
            return 0x06000000;
        }

        // Stored before rendering because the callback builds each output file path from it.
        this.outputDir = outputDir;

        String toFile = "";
        PrintSize size;
        // Without a trimming box a fixed PrintSize is used; with one, the size is built from the
        // box.
        if (trimmingBox == null) {
            size = new PrintSize(1, 300, false, false);
        } else {
            size = new PrintSize(300, trimmingBox);
        }
        RenderSettings renderSettings = new RenderSettings(size, toFile);

        // Fonts and two ICC profiles are loaded from the app assets for the renderer.
        ResourceInAssets resource = new ResourceInAssets(context.getAssets(),
                FONT_PATHS,
                "icc/CNZSRGBC.icc",
                "icc/CNZJPNA1.icc");
        // Passing this makes renderNotifyCallback receive the renderer's progress, page and finish
        // events.
        GenieRender render = new GenieRender(context, this, renderTarget, renderSettings, resource);
        int startRenderResult = render.startRender();

        if (startRenderResult != 0) {
            // On failure, the first error code from the renderer is returned, or 0x05000000 when
            // it reports none.
            int[] errors = render.getErrorCodes();
            if (errors != null && errors.length > 0) {
                return errors[0];
            }
            return 0x05000000;
        } else {
            try {
                // On success the cached PDF copy is deleted, and a failed delete is caught without
                // changing the result; renderAllPages does not delete the copy.
                ImageUtil.deleteUri(Uri.fromFile(new File(sourcePath)), context.getContentResolver());
            } catch (Exception ex) {
                ex.toString();
            }
            return 0;
        }
    }

    /**
     * Renders each page with its own trimming box, built from the four crop values and reordered
     * for landscape pages.
     */
    public int renderAllPages(@NonNull Context context, @NonNull String outputDir, @NonNull int[] crops) {
        if (crops == null) {
            return 0x06000000;
        }
        // Exactly four crop values are required; any other length returns the invalid-argument
        // code.
        if (crops.length != 4) {
            return 0x06000000;
        }

        if (context == null) {
            return 0x06000000;
        }
        if (outputDir == null) {
            return 0x06000000;
        }
        if (!outputDir.startsWith(AppPaths.PATH_PREFIX)) {
            return 0x06000000;
        }

        this.outputDir = outputDir;

        TrimmingBox box;
        PrintSize size;

        // Requires a prior open call, since pdfDocument is read here.
        int pageCount = pdfDocument.getNumPages();
        List<MediaInchBox> all;
        try {
            // If the page boxes cannot be read, -1 is returned before any page is rendered.
            all = pdfDocument.getMediaInchBoxAllPages();
        } catch (PDFException ignore) {
            return -1;
        }

        for (int pageIndex = 0; pageIndex < pageCount; pageIndex ++) {
            // Landscape pages use the crop values rotated
            if (all.get(pageIndex).getHeight() < all.get(pageIndex).getWidth()) {
                // A page counts as landscape when its height is less than its width. Crops
                // {10,20,30,40} give the box (40,20,10,30) here and (10,30,20,40) for a portrait
                // page.
                box = new TrimmingBox(crops[3], crops[1], crops[0], crops[2]);
            } else {
                box = new TrimmingBox(crops[0], crops[2], crops[1], crops[3]);
            }
            size = new PrintSize(300, box);

            // The one-based page number is passed where renderSinglePage passes an empty string.
            RenderSettings renderSettings = new RenderSettings(size, String.valueOf(pageIndex + 1));

            ResourceInAssets resource = new ResourceInAssets(context.getAssets(),
                    FONT_PATHS,
                    "icc/CNZSRGBC.icc",
                    "icc/CNZJPNA1.icc"
            );
            GenieRender render = new GenieRender(context, this, renderTarget, renderSettings, resource);
            int startRenderResult = render.startRender();

            // The first failing page ends the loop, so later pages are not rendered.
            if (startRenderResult != 0) {
                int[] errors = render.getErrorCodes();
                if (errors != null && errors.length > 0) {
                    return errors[0];
                }
                return 0x05000000;
            }
        }
        return 0;
    }

    /**
     * Returns false to stop on finish or on a write error, and whenever cancelled is set;
     * otherwise it returns true.
     */
    @Override
    public Boolean renderNotifyCallback(int msg, int arg1, int arg2, ByteBuffer ptr, Object obj) {
        FileOutputStream outputStream = null;
        switch (msg) {
            // Progress notification
            case 32:
                // Progress is forwarded only while not cancelled.
                if (!cancelled && callback != null) {
                    callback.onRenderProgress(arg1, arg2);
                }
                break;

            // Rendered page image: notify and write it out as JPEG
            case 48:
                if (!cancelled) {
                    if (callback != null) {
                        callback.onPageRendered(arg1, arg2);
                    }
                }
                // The page is written even after cancellation; only the notification above is
                // skipped.
                try {
                    // Write file
                    long stamp = System.currentTimeMillis();
                    // The name starts from the current time in milliseconds and is bumped until it
                    // is unused: if 1000.jpg exists, 1001.jpg is tried next.
                    String filename = outputDir + "/" + stamp + ".jpg";
                    while (new File(filename).exists()) {
                        stamp++;
                        filename = outputDir + "/" + stamp + ".jpg";
                    }
                    outputStream = new FileOutputStream(filename);
                    // The buffer's bytes become the file contents, and the new file's URI is
                    // recorded.
                    outputStream.getChannel().write(ptr);
                    resultUris.add(Uri.fromFile(new File(filename)));

                } catch (IOException ex) {
                    // Stop rendering
                    if (callback != null) {
                        // A write failure reports finish and stops rendering.
                        callback.onRenderFinished();
                    }
                    return false;

                } finally {
                    try {
                        // The stream is closed whether or not the write succeeded.
                        if (outputStream != null)
                            outputStream.close();
                    } catch (IOException ioex) {
                        ioex.toString();
                    }
                }
                break;

            // Warning notification
            case 0xD0000000: {
                // Warning notifications change no state and do not affect the return value.
                GenieDefine.Warning warning = (GenieDefine.Warning) obj;
                break;
            }

            // Finish notification
            case 0xE0000000: {
                // Stop rendering
                if (callback != null) {
                    // Finish is reported to the callback even when cancelled, and rendering stops.
                    callback.onRenderFinished();
                }
                return false;
            }
        }
        if (cancelled) {
            return false;
        } else {
            return true;
        }
    }
}
