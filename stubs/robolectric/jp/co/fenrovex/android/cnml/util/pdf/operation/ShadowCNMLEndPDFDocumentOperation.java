package jp.co.fenrovex.android.cnml.util.pdf.operation;

import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

import jp.co.fenrovex.android.cnml.util.pdf.ShadowCNMLPDFCreator;

/**
 * Stands in for libmscan's document end and close (see ShadowCNMLPDFCreator): saves the pages
 * written to the file given at open, protected by the passwords given at start (printing allowed),
 * then releases the document.
 */
@Implements(className = "jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLEndPDFDocumentOperation")
public class ShadowCNMLEndPDFDocumentOperation {

    @Implementation
    protected int nativeCnmlPDFEndDoc(Object handle) {
        if (!(handle instanceof ShadowCNMLPDFCreator.Writer)) {
            return -1;
        }
        ShadowCNMLPDFCreator.Writer writer = (ShadowCNMLPDFCreator.Writer) handle;
        if (writer.document.getNumberOfPages() == 0) {
            return -1;
        }
        try {
            if (writer.ownerPassword != null && !writer.ownerPassword.isEmpty()) {
                String user = (writer.userPassword != null) ? writer.userPassword : "";
                writer.document.protect(new StandardProtectionPolicy(writer.ownerPassword, user, new AccessPermission()));
            }
            writer.document.save(writer.file);
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    @Implementation
    protected void nativeCnmlPDFClose(Object handle) {
        if (handle instanceof ShadowCNMLPDFCreator.Writer) {
            try {
                ((ShadowCNMLPDFCreator.Writer) handle).document.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
    }
}
