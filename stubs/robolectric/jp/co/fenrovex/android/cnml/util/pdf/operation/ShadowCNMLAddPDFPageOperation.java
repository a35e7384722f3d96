/*
 * Each page takes three calls on a Writer handle from ShadowCNMLPDFCreator: start stores the
 * geometry and marks the page open, write adds one PDF page with the JPEG drawn on it, and end
 * clears the open mark. When either paper dimension is zero or less, the page size is used as the
 * paper size.
 */
package jp.co.fenrovex.android.cnml.util.pdf.operation;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.fenrovex.android.cnml.util.pdf.ShadowCNMLPDFCreator;

/**
 * Stands in for libmscan's page writing (see ShadowCNMLPDFCreator): a page of the paper size given
 * (or of the image's size without one) with the JPEG file drawn at the offset and size given, in
 * points; rotate 1 turns the page by 90 degrees.
 */
@Implements(className = "jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLAddPDFPageOperation")
public class ShadowCNMLAddPDFPageOperation {

    @Implementation
    protected int nativeCnmlPDFStartPage(Object handle, int src_w, int src_h, double page_w, double page_h,
            double offset_x, double offset_y, double paper_w, double paper_h,
            int res_x, int rotate, int jpg_quality, int size_type, int option) {
        if (!(handle instanceof ShadowCNMLPDFCreator.Writer) || page_w <= 0 || page_h <= 0) {
            return -1;
        }
        ShadowCNMLPDFCreator.Writer writer = (ShadowCNMLPDFCreator.Writer) handle;
        writer.pageWidth = page_w;
        writer.pageHeight = page_h;
        writer.offsetX = offset_x;
        writer.offsetY = offset_y;
        writer.paperWidth = (paper_w > 0 && paper_h > 0) ? paper_w : page_w;
        writer.paperHeight = (paper_w > 0 && paper_h > 0) ? paper_h : page_h;
        writer.rotate = rotate;
        writer.pageOpen = true;
        return 0;
    }

    @Implementation
    protected int nativeCnmlWriteJpegData(Object handle, String src_jpg) {
        if (!(handle instanceof ShadowCNMLPDFCreator.Writer) || src_jpg == null) {
            return -1;
        }
        ShadowCNMLPDFCreator.Writer writer = (ShadowCNMLPDFCreator.Writer) handle;
        if (!writer.pageOpen) {
            return -1;
        }
        PDPage page = new PDPage(new PDRectangle((float) writer.paperWidth, (float) writer.paperHeight));
        if (writer.rotate == 1) {
            page.setRotation(90);
        }
        try (InputStream in = new FileInputStream(src_jpg)) {
            PDImageXObject image = JPEGFactory.createFromStream(writer.document, in);
            writer.document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(writer.document, page)) {
                // The offset is from the top-left corner; PDF measures from the bottom-left.
                float y = (float) (writer.paperHeight - writer.offsetY - writer.pageHeight);
                content.drawImage(image, (float) writer.offsetX, y, (float) writer.pageWidth, (float) writer.pageHeight);
            }
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    @Implementation
    protected int nativeCnmlPDFEndPage(Object handle) {
        if (!(handle instanceof ShadowCNMLPDFCreator.Writer)) {
            return -1;
        }
        ((ShadowCNMLPDFCreator.Writer) handle).pageOpen = false;
        return 0;
    }
}
