package jp.co.fenrovex.android.cnml.util.pdf.operation;

import app.log.Log2;
import app.task.CancelableTask;

import jp.co.fenrovex.android.cnml.util.pdf.CNMLPDFCreator;

/**
 * Class for ending PDF generation.
 */
public class CNMLEndPDFDocumentOperation extends CancelableTask {

    //-----------------------------------------------------------------------------
    // Constant definitions
    //-----------------------------------------------------------------------------
    //-------------------------------------------------------
    // Callback listener
    //-------------------------------------------------------
    /**
     * Listener interface for getting notified during PDF creation. (Ending PDF creation)
     *
     */
    public interface EndDocumentListener {
    }

    /** Callback listener. */
    public EndDocumentListener listener = null;


    //-------------------------------------------------------
    // Instance variable
    //-------------------------------------------------------
    /** PDF process file. */
    public final Object document;

    static {
        // The static block loads the native library for the end and close methods.
        System.loadLibrary("mscan");
    }


    /**
     * Constructor.
     *
     * @param document PDF process file.
     */
    public CNMLEndPDFDocumentOperation(Object document) {
        this.document = document;
    }


    //-----------------------------------------------------------------------------
    // Method
    //-----------------------------------------------------------------------------
    //-------------------------------------------------------
    // Public Method
    //-------------------------------------------------------
    @Override
    public void run() {
        int errorCode = 0;

        if (!super.isCanceled()) {
            errorCode = CNMLPDFCreator.toErrorCode(this.nativeCnmlPDFEndDoc(this.document));
            // Close runs only after the document ends successfully and no cancel has arrived;
            // otherwise the handle is left unclosed.
            if ((!super.isCanceled()) && (errorCode == 0)) {
                this.nativeCnmlPDFClose(this.document);
            }
            // This logs on every run that was not cancelled first, including success.
            StringBuilder sb = new StringBuilder();
            sb.append("native error errorCode:");
            sb.append(errorCode);
            Log2.logError(this, "run", sb.toString());
        }

        // A cancel overrides the code even if end and close have already run.
        if (super.isCanceled()) {
            errorCode = 2;
        }

        EndDocumentListener listener = this.listener;
        if (listener != null) {
            CNMLPDFCreator creator = (CNMLPDFCreator) listener;
            // Clearing document makes isOpen false whatever the result, so a new document must be
            // opened before ending again. The reset happens before onDocumentEnd, so the callback
            // already sees the closed state.
            creator.lastResult = errorCode;
            creator.document = null;
            creator.pageCount = 0;
            CNMLPDFCreator.Callback callback = creator.listener;
            if (callback != null) {
                callback.onDocumentEnd(creator, errorCode);
            }
        }
    }


    //-------------------------------------------------------
    // JNI Method
    //-------------------------------------------------------
    /**
     * Ending PDF generation.
     *
     * @param handle Handle for PDF generation.
     * @return Error code.
     */
    public native int nativeCnmlPDFEndDoc(Object handle);

    /**
     * Close PDF file (Generate output file).
     *
     * @param handle Handle for PDF generation.
     */
    public native void nativeCnmlPDFClose(Object handle);

}
