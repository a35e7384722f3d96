package jp.co.fenrovex.android.genie;

import jp.co.fenrovex.android.genie.pdf.PDFDocument;

/**
 * Holds the document to render. A target made with the no-argument constructor has no document and
 * is not a PDF target.
 */
public class RenderTarget {

    /** The pdf document information. */
    public PDFDocument pdfDocument_ = null;

    /**
     * It is a public constructor that creates an instance of RenderTarget.
     */
    public RenderTarget() {
    }

    /**
     * It is a public constructor that creates an instance of RenderTarget.
     * @param pdf_document the pdf document information.
     * @exception IllegalArgumentException Invalid pdf document.
     */
    public RenderTarget(PDFDocument pdf_document) {
        this();

        if (pdf_document == null)
            throw new IllegalArgumentException("Invalid pdf document");

        pdfDocument_ = pdf_document;
    }

    /**
     * Create PDF render target.
     * @param pdf_document the pdf document information.
     * @return created pdf render target, or null if the document is invalid.
     */
    public static RenderTarget createPDFTarget(PDFDocument pdf_document) {
        // Turns the constructor's rejection of a null document into a null return.
        RenderTarget render_target = null;

        try {
            render_target = new RenderTarget(pdf_document);
        } catch (IllegalArgumentException e) {
            // Invalid document: null is returned.
        }

        return render_target;
    }

    /**
     * Get pdf document information.
     * @return pdfDocument_ the pdf document information.
     */
    public PDFDocument getPdfDocument() {
        return pdfDocument_;
    }

    /**
     * Check whether pdf target.
     * @return whether pdf target.
     */
    public boolean isPDFTarget() {
        boolean is_pdf_target = false;

        // True exactly when a document was set.
        if (pdfDocument_ != null)
            is_pdf_target = true;

        return is_pdf_target;
    }

}
