package jp.co.fenrovex.android.cnml.util.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for libmscan's JPEG-to-PDF writer behind CNMLPDFCreator and its operations
 * (ShadowCNMLBeginPDFDocumentOperation, ShadowCNMLAddPDFPageOperation,
 * ShadowCNMLEndPDFDocumentOperation): the handle is a Writer holding a PDFBox document that the
 * operations fill page by page with the JPEG files given and save to the path given. Native
 * results: 0 success, -1 failure.
 */
@Implements(className = "jp.co.fenrovex.android.cnml.util.pdf.CNMLPDFCreator")
public class ShadowCNMLPDFCreator {

    /** Result of the last open. */
    static int lastResult = 0;

    /** One PDF being written. */
    public static class Writer {
        public final File file;
        public final PDDocument document = new PDDocument();
        public String ownerPassword;
        public String userPassword;
        /** Page in progress: image and paper geometry in points, rotation, resolution. */
        public double pageWidth, pageHeight, offsetX, offsetY, paperWidth, paperHeight;
        public int rotate;
        public boolean pageOpen;

        Writer(File file) {
            this.file = file;
        }
    }

    @Implementation
    protected Object nativeCnmlPDFOpen(String path) {
        if (path == null) {
            lastResult = -1;
            return null;
        }
        File file = new File(path);
        // The file must be creatable where the PDF will be written.
        try (FileOutputStream probe = new FileOutputStream(file)) {
            probe.flush();
        } catch (IOException e) {
            lastResult = -1;
            return null;
        }
        lastResult = 0;
        return new Writer(file);
    }

    @Implementation
    protected int nativeCnmlJPEGToPDFGetLastResult() {
        return lastResult;
    }
}
