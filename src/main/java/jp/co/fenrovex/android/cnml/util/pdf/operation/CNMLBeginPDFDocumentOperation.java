package jp.co.fenrovex.android.cnml.util.pdf.operation;

import app.file.validate.Credentials;
import app.task.CancelableTask;

import jp.co.fenrovex.android.cnml.util.pdf.CNMLPDFCreator;

/**
 * Class for generating starting PDF.
 */
public class CNMLBeginPDFDocumentOperation extends CancelableTask {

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
    public interface BeginDocumentListener {
    }

    /** Callback listener. */
    public BeginDocumentListener listener = null;


    //-------------------------------------------------------
    // Instance variable
    //-------------------------------------------------------
    /** PDF process file. */
    public final Object document;
    /** PDF file parameter. */
    public final Credentials docParams;

    static {
        // The static block loads the native library for the start method.
        System.loadLibrary("mscan");
    }

    /**
     * Constructor.
     *
     * @param document PDF process file.
     * @param credentials PDF file parameter.
     */
    public CNMLBeginPDFDocumentOperation(Object document, Credentials credentials) {
        this.document = document;
        this.docParams = credentials;
    }


    //-----------------------------------------------------------------------------
    // Method
    //-----------------------------------------------------------------------------
    //-------------------------------------------------------
    // Public Method
    //-------------------------------------------------------
    @Override
    public void run() {
        // The initial -1 never reaches the listener; either the mapped native result or the cancel
        // code replaces it.
        int errorCode = -1;
        if (!super.isCanceled()) {
            String password = this.docParams.password;
            // The domain field is passed as the user argument.
            String user = this.docParams.domain;
            errorCode = CNMLPDFCreator.toErrorCode(this.nativeCnmlPDFStartDoc(this.document, password, user));
        }

        if (super.isCanceled()) {
            // Cancellation reports 2 here, a different value from the page operation's cancel
            // code, and it overrides a successful start.
            errorCode = 2;
        }

        BeginDocumentListener listener = this.listener;
        if (listener != null) {
            CNMLPDFCreator creator = (CNMLPDFCreator) listener;
            // Unlike the end operation, this leaves creator.document untouched; the handle comes
            // from the constructor.
            creator.lastResult = errorCode;
            CNMLPDFCreator.Callback callback = creator.listener;
            if (callback != null) {
                callback.onDocumentStart(creator, errorCode);
            }
        }
    }


    //-------------------------------------------------------
    // JNI Method
    //-------------------------------------------------------
    /**
     * Native method to start generating PDF.
     *
     * @param handle Handle for generating PDF.
     * @param password Auth password.
     * @param user Auth user.
     * @return Error code.
     */
    public native int nativeCnmlPDFStartDoc(Object handle, String password, String user);

}
