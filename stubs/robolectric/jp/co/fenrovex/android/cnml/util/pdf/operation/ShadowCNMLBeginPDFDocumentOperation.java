package jp.co.fenrovex.android.cnml.util.pdf.operation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.fenrovex.android.cnml.util.pdf.ShadowCNMLPDFCreator;

/**
 * Stands in for libmscan's document start (see ShadowCNMLPDFCreator): records the passwords the
 * PDF is protected with when it is saved (owner password, and the user password needed to open
 * it; an empty one opens without).
 */
@Implements(className = "jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLBeginPDFDocumentOperation")
public class ShadowCNMLBeginPDFDocumentOperation {

    @Implementation
    protected int nativeCnmlPDFStartDoc(Object handle, String password, String user) {
        if (!(handle instanceof ShadowCNMLPDFCreator.Writer)) {
            return -1;
        }
        ShadowCNMLPDFCreator.Writer writer = (ShadowCNMLPDFCreator.Writer) handle;
        writer.ownerPassword = password;
        writer.userPassword = user;
        return 0;
    }
}
