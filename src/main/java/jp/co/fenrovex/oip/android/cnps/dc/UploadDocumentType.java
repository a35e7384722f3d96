package jp.co.fenrovex.oip.android.cnps.dc;

/**
 * This class defines a value of document type.
 */
public class UploadDocumentType {
    /**
     * Minimum value of document type.
     */
    public static final int DOCUMENT_TYPE_MIN_VALUE = 1;
    /**
     * Maximum value of document type.
     */
    public static final int DOCUMENT_TYPE_MAX_VALUE = 7;
    /**
     * Constant to show that upload print document type is PDF.
     */
    public static final int DOCUMENT_TYPE_PDF = 1;
    /**
     * Constant to show that upload print document type is Word 97-2003.
     */
    public static final int DOCUMENT_TYPE_DOC = 2;
    /**
     * Constant to show that upload print document type is Word.
     */
    public static final int DOCUMENT_TYPE_DOCX = 3;
    /**
     * Constant to show that upload print document type is PowerPoint 97-2003.
     */
    public static final int DOCUMENT_TYPE_PPT = 4;
    /**
     * Constant to show that upload print document type is PowerPoint.
     */
    public static final int DOCUMENT_TYPE_PPTX = 5;
    /**
     * Constant to show that upload print document type is Excel 97-2003.
     */
    public static final int DOCUMENT_TYPE_XLS = 6;
    /**
     * Constant to show that upload print document type is Excel.
     */
    public static final int DOCUMENT_TYPE_XLSX = 7;

    /**
     * Acquires Text corresponding to document type.
     *
     * @param documentType Document type
     * @return DocumentType text
     */
    public static String getDocumentTypeText(int documentType) {
        // Each case maps one constant to its file extension, without the dot. The seven cases
        // cover exactly DOCUMENT_TYPE_MIN_VALUE to DOCUMENT_TYPE_MAX_VALUE, so a new type needs
        // its own case here and a raised maximum.
        switch (documentType) {
            case DOCUMENT_TYPE_PDF:
                return "pdf";
            case DOCUMENT_TYPE_DOC:
                return "doc";
            case DOCUMENT_TYPE_DOCX:
                return "docx";
            case DOCUMENT_TYPE_PPT:
                return "ppt";
            case DOCUMENT_TYPE_PPTX:
                return "pptx";
            case DOCUMENT_TYPE_XLS:
                return "xls";
            case DOCUMENT_TYPE_XLSX:
                return "xlsx";
            // Any value outside 1 to 7 lands here, including 0 and negative numbers, and gets an
            // empty string rather than an exception.
            default:
                // Should not arrive here.
                return "";
        }
    }

}
