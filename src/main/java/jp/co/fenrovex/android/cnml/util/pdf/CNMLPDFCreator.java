package jp.co.fenrovex.android.cnml.util.pdf;

import app.file.validate.FileValidator;
import app.log.Log2;
import app.task.TaskExecutor;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLAddPDFPageOperation;
import jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLBeginPDFDocumentOperation;
import jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLEndPDFDocumentOperation;

/**
 * Generate PDF class from JPEG files.
 */
public class CNMLPDFCreator
        implements CNMLBeginPDFDocumentOperation.BeginDocumentListener,
        CNMLAddPDFPageOperation.AddPageListener, CNMLEndPDFDocumentOperation.EndDocumentListener {

    //-----------------------------------------------------------------------------
    // Constant definitions
    //-----------------------------------------------------------------------------
    //-------------------------------------------------------
    // Callback listener
    //-------------------------------------------------------
    /**
     * Listener interface for getting notified during PDF generation.
     *
     */
    public interface Callback {
        /**
         * Calls to Start the document.
         *
         * @param creator Creator class.
         * @param errorCode Error code.
         */
        void onDocumentStart(CNMLPDFCreator creator, int errorCode);
        /**
         * Calls to Start the page.
         *
         * @param creator Creator class.
         * @param currentPageNumber Current page number.
         * @param errorCode Error code.
         */
        void onPageStart(CNMLPDFCreator creator, int currentPageNumber, int errorCode);
        /**
         * Calls to End the page.
         *
         * @param creator Creator class.
         * @param currentPageNumber Current page number.
         * @param errorCode Error code.
         * @param pageParams Page information.
         */
        void onPageEnd(CNMLPDFCreator creator, int currentPageNumber, int errorCode, FileValidator pageParams);
        /**
         * Calls to End the document.
         *
         * @param creator Creator class.
         * @param errorCode Error code.
         */
        void onDocumentEnd(CNMLPDFCreator creator, int errorCode);
    }

    /** Callback listener. */
    public Callback listener = null;


    //-------------------------------------------------------
    // Instance variable
    //-------------------------------------------------------
    /** Instance for acquiring the handle of the PDF file. */
    public Object document = null;
    /** Variable for acquiring the number of PDF pages. */
    public int pageCount = 0;
    /** Submitted operations. */
    public ArrayList<Future<?>> futures = new ArrayList<>();
    /** Final processing result. */
    public int lastResult = 0;

    static {
        // The static block loads the native library used by the PDF native methods.
        System.loadLibrary("mscan");
    }


    /**
     * Default constructor.
     */
    public CNMLPDFCreator() {
    }


    //-----------------------------------------------------------------------------
    // Method
    //-----------------------------------------------------------------------------
    //-------------------------------------------------------
    // Public Method
    //-------------------------------------------------------
    /**
     * End the document.
     *
     * @param block If true, don't return immediately, call when the process ends.
     * @return Error code.
     */
    public int endDocument(boolean block) {
        int errorCode = 0;

        // With block true, the lock stays held while waiting on the future. The end operation
        // writes document, pageCount and lastResult without taking this lock, so it can finish
        // during the wait.
        synchronized (this) {
            // document is cleared only by the end operation, so calling again after it completes
            // fails with the not-open code.
            if (!this.isOpen()) {
                errorCode = 33960197;
                Log2.logError(this, "closeDocument", "this.isOpen() is false");
            }

            if (errorCode == 0) {
                // Reset before submitting so a blocking caller reads the end operation's own
                // result rather than an earlier one.
                this.lastResult = 0;
                CNMLEndPDFDocumentOperation op = new CNMLEndPDFDocumentOperation(this.document);
                op.listener = this;
                Future<?> future = TaskExecutor.submit("PDFCreatorOperation", op);
                if (future != null) {
                    this.futures.add(future);
                    if (block) {
                        try {
                            // After an interrupt or execution failure the code is still read from
                            // lastResult, which holds 0 unless the operation has already stored
                            // its result.
                            future.get();
                        } catch (InterruptedException e) {
                            // interrupted by cancel
                        } catch (ExecutionException e) {
                            Log2.printTrace(e);
                        }

                        // Without block, a queued end returns 0 at once; the outcome arrives later
                        // through onDocumentEnd and lastResult.
                        errorCode = this.lastResult;
                    }
                } else {
                    // the operation could not be queued
                    errorCode = 33960198;
                    // Stored so lastResult matches the returned code even though no operation ran.
                    this.lastResult = 33960198;
                }
            }
        }

        return errorCode;
    }

    /**
     * Cancel the pending operations and end the document.
     *
     * @param block If true, don't return immediately, call when the process ends.
     * @return Error code.
     */
    public int closeDocument(boolean block) {
        int errorCode = 0;

        synchronized (this) {
            if (!this.isOpen()) {
                errorCode = 33960197;
                Log2.logError(this, "closeDocument", "this.isOpen() is false");
            }

            if (errorCode == 0) {
                // cancel(true) also interrupts a running operation; operations check isCanceled
                // between steps and then report their cancel code.
                for (Future<?> future : this.futures) {
                    if (!future.isCancelled()) {
                        future.cancel(true);
                    }
                }

                // endDocument enters the same monitor again, which Java allows for the owning
                // thread. Its future is added after the loop, so it is not cancelled here.
                errorCode = this.endDocument(block);

                // Cleared after endDocument so the end future is dropped too; only this method
                // empties the list.
                this.futures.clear();
            }
        }

        return errorCode;
    }

    /**
     * Whether the document is open (Start the document and creating the document are included.)
     *
     * @return Open status.
     */
    public final boolean isOpen() {
        return this.document != null;
    }

    /**
     * Native method to get the last error code from the last operation.
     *
     * @return Last error code.
     */
    public native int nativeCnmlJPEGToPDFGetLastResult();

    //-------------------------------------------------------
    // JNI Method
    //-------------------------------------------------------
    /**
     * Native method for creating PDF files.
     *
     * @param path Path information.
     * @return Handle of the created PDF file.
     */
    public native Object nativeCnmlPDFOpen(String path);


    //-------------------------------------------------------
    // Static Method
    //-------------------------------------------------------
    /**
     * Convert native error codes (0, -1, -2) to framework error codes.
     *
     * @param errorCode Error code.
     * @return Error code.
     */
    public static int toErrorCode(int errorCode) {
        // Any native value other than 0, -1 or -2 maps to this default code. For example,
        // toErrorCode(-5) returns 33960198.
        int result = 33960198;
        switch (errorCode) {
            case 0:
                result = 0;
                break;
            case -1:
                result = 33956096;
                break;
            case -2:
                result = 33960199;
                break;
            default:
                break;
        }
        return result;
    }
}
