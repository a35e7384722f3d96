/*
 * Wraps a PDF file for print checks. The constructors validate the file and then, through native
 * calls, either refuse a password-secured file or check a given password before keeping the file
 * and password. Document facts such as page count, printable flag, AES-256 use and whether a user
 * password is needed are held in public fields, filled through private setters that no Java method
 * here calls. Per-page media boxes are computed lazily by a native call and cached in a list. Page
 * numbers are 1-based and checked against numPages_, so the box getters depend on numPages_ having
 * been set.
 */
package jp.co.fenrovex.android.genie.pdf;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import jp.co.fenrovex.android.genie.MediaInchBox;

public class PDFDocument {

    static {
        // Loads the native library once when the class initializes, before any instance can call
        // its jni methods.
        System.loadLibrary("genie");
    }
    /**
     * Leaves every field at its default, so numPages_ is 0 and getMediaInchBox rejects every page
     * number.
     */
    public PDFDocument() {
    }
    /**
     * A file that is null, not a regular file, empty or unreadable is rejected before any native
     * call; a file reported as password-secured is refused with one of two error codes.
     */
    public PDFDocument(File file) throws PDFException {
        if (file == null || !file.isFile() || file.length() <= 0 || !file.canRead()) {
            throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_INVALID_ARGUMENT, "Invalid file.");
        }
        numPages_ = 0;
        try {
            if (jniHasPasswordSecurity(file.getAbsolutePath())) {
                // printableFlag_ starts null, so this branch is taken only if it already holds
                // ENCRYPTION_NOT_ALLOWED at this point; otherwise the secured file is reported as
                // needing a user password.
                if (isPrintNotAllowed()) {
                    throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_PRINT_NOT_ALLOWED, "Print not allowed without owner password.");
                }
                throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_OPEN_PASSWORD_NEEDED, "need user password for open.");
            }
        } catch (PDFException ex) {
            throw ex;
        }
        // The file and a null password are stored only after every check has passed.
        file_ = file;
        password_ = null;
    }
    /**
     * Runs the same file checks, but instead of refusing secured files it asks the native side
     * whether the password is accepted, and keeps it for the later page-size computation.
     */
    public PDFDocument(File file, String password) throws PDFException {
        if (file == null || !file.isFile() || file.length() <= 0 || !file.canRead()) {
            throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_INVALID_ARGUMENT, "Invalid file.");
        }
        // A null password is rejected as an invalid argument rather than treated as having no
        // password.
        if (password == null) {
            throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_INVALID_ARGUMENT, "Invalid password.");
        }
        numPages_ = 0;
        try {
            if (!jniIsCorrectPassword(file.getAbsolutePath(), password)) {
                throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_PASSWORD_WRONG, "Wrong password.");
            }
        } catch (PDFException ex) {
            throw ex;
        }

        file_ = file;
        password_ = password;
    }
    /**
     * Print permission levels; PrintableFlagUtil ties each one to one of the IDX_ENCRYPTION_
     * integer codes.
     */
    public enum PrintableFlag {
        ENCRYPTION_HQ_OK,
        ENCRYPTION_LQ_LIMIT,
        ENCRYPTION_NOT_ALLOWED
    }
    public static class PrintableFlagUtil {
        /**
         * Public and mutable; enumOf and containsValue read whatever it holds at call time, so 1
         * maps back to ENCRYPTION_LQ_LIMIT.
         */
        public static EnumMap<PrintableFlag, Integer> PrintableFlagMap = new EnumMap<PrintableFlag, Integer>(PrintableFlag.class);
        static {
            PrintableFlagMap.put(PrintableFlag.ENCRYPTION_HQ_OK,        IDX_ENCRYPTION_HQ_OK);
            PrintableFlagMap.put(PrintableFlag.ENCRYPTION_LQ_LIMIT,     IDX_ENCRYPTION_LQ_LIMIT);
            PrintableFlagMap.put(PrintableFlag.ENCRYPTION_NOT_ALLOWED,  IDX_ENCRYPTION_NOT_ALLOWED);
        }
        /**
         * Reverse lookup by scanning every constant: a null or unmapped value such as -1 matches
         * nothing and throws IllegalArgumentException.
         */
        public static PrintableFlag enumOf(Integer value) {
            for (PrintableFlag printableFlag : PrintableFlag.values()) {
                if (PrintableFlagMap.get(printableFlag).equals(value)){
                    return printableFlag;
                }
            }
            throw new IllegalArgumentException("Input Value not found in PrintableFlag.");
        }
        public static boolean containsValue(Integer value) {
            return PrintableFlagMap.containsValue(value);
        }
    }

    public File getFile() {
        return file_;
    }

    /**
     * numPage is 1-based: with numPages_ of 3, page 3 reads list index 2, and page 0 or 4 is
     * rejected before any box is computed.
     */
    public MediaInchBox getMediaInchBox(int numPage) throws PDFException {
        if (numPage <= 0 || numPages_ < numPage) {
            throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_INVALID_ARGUMENT, "Invalid page num.");
        }
        calcMediaInchBox();
        return mediaInchBoxArray_.get(numPage - 1);
    }

    /**
     * Returns the cached list itself, so changes a caller makes to it are seen by later calls.
     */
    public List<MediaInchBox> getMediaInchBoxAllPages() throws PDFException {
        calcMediaInchBox();
        return mediaInchBoxArray_;
    }

    public int getNumPages() {
        return numPages_;
    }

    public String getPassword() {
        return password_;
    }

    public PrintableFlag getPrintableFlag() {
        return printableFlag_;
    }

    public boolean isNeedUserPassword() {
        return needUserPassword_;
    }
    public boolean isPrintNotAllowed() {
        return (printableFlag_ == PDFDocument.PrintableFlag.ENCRYPTION_NOT_ALLOWED);
    }
    /**
     * Once mediaInchBoxArray_ is non-null this returns at once, so the native computation is not
     * repeated; a false native result becomes a CNPL_ERROR_GENERAL exception and leaves the list
     * unchanged.
     */
    private void calcMediaInchBox() throws PDFException {
        if (mediaInchBoxArray_ != null) {
            return;
        }
        try {
            // Passes the stored password, which is null for a document opened with the
            // one-argument constructor.
            if (!jniCalcAllPageSize(file_.getAbsolutePath(), password_)) {
                throw new PDFException(PDFException.ErrorCode.CNPL_ERROR_GENERAL, "Can't get page info");
            }
        } catch (PDFException ex) {
            throw ex;
        }
    }

    private boolean isAes256() {
        return aes256_;
    }
    private void setAes256(boolean aes256) {
        aes256_ = aes256;
    }
    private native boolean jniCalcAllPageSize(String fileName, String password);
    private native boolean jniHasPasswordSecurity(String fileName);
    private native boolean jniIsCorrectPassword(String fileName, String password);
    /**
     * Replaces any earlier list with a new one holding the array's boxes in order; adding at index
     * i appends, because i always equals the list's current size.
     */
    private void setMediaInchBoxArrayNative(MediaInchBox[] newArrayObject) {
        mediaInchBoxArray_ = new ArrayList<MediaInchBox>(newArrayObject.length);
        for (int i = 0; i < newArrayObject.length; i++) {
            mediaInchBoxArray_.add(i, newArrayObject[i]);
        }
    }
    private void setNeedUserPassword(boolean needUserPassword) {
        needUserPassword_ = needUserPassword;
    }
    private void setNumPages(int numPages) {
        numPages_ = numPages;
    }
    /**
     * Sets the fields in this order, so an invalid printableFlag throws after numPages_ is updated
     * but before aes256_ and needUserPassword_ change.
     */
    private void setPdfInfoByNative(int numPages, int printableFlag, boolean aes256, boolean needUserPassword) {
        setNumPages(numPages);
        setPrintableFlag(printableFlag);
        setAes256(aes256);
        setNeedUserPassword(needUserPassword);
    }
    /**
     * Only 0, 1 and 2 are accepted; any other code, including IDX_ENCRYPTION_UNDEFINED, throws
     * IllegalArgumentException and leaves printableFlag_ unchanged.
     */
    private void setPrintableFlag(int printableFlag) {
        if (!PrintableFlagUtil.containsValue(printableFlag)) {
            throw new IllegalArgumentException("Invalid printableFlag");
        }
        printableFlag_ = PrintableFlagUtil.enumOf(printableFlag);
    }
    public static final int IDX_ENCRYPTION_HQ_OK = 0;
    public static final int IDX_ENCRYPTION_LQ_LIMIT = 1;
    public static final int IDX_ENCRYPTION_NOT_ALLOWED = 2;
    /**
     * Absent from PrintableFlagMap, so both setPrintableFlag and enumOf reject it.
     */
    public static final int IDX_ENCRYPTION_UNDEFINED = -1;

    public File file_;
    public String password_;
    public int numPages_;
    public PrintableFlag printableFlag_;
    public boolean aes256_;
    public boolean needUserPassword_;
    /**
     * Null until first filled; calcMediaInchBox treats any non-null value as already computed.
     */
    public List<MediaInchBox> mediaInchBoxArray_;
};
