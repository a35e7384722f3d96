/*
 * Each native opens the file again with PDFBox and closes it before returning. The two password
 * checks pass the page count, a print flag (not allowed, low quality only, or high quality),
 * AES-256 use and the need for a user password to setPdfInfoByNative. The size call passes each
 * page's media box in inches.
 */
package jp.co.fenrovex.android.genie.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;

import jp.co.fenrovex.android.genie.MediaInchBox;

/**
 * Stands in for the natives of the genie PDF library behind PDFDocument (password check, page
 * count, page sizes). The PDF given is opened with PDFBox; the results reach the document through
 * the same callbacks the native library calls (setPdfInfoByNative, setMediaInchBoxArrayNative).
 */
@Implements(PDFDocument.class)
public class ShadowPDFDocument {

    @RealObject
    private PDFDocument realObject;

    @Implementation
    protected boolean jniHasPasswordSecurity(String fileName) {
        try (PDDocument doc = PDDocument.load(new File(fileName))) {
            boolean notAllowed = doc.isEncrypted() && !doc.getCurrentAccessPermission().canPrint();
            setPdfInfo(doc, false);
            return notAllowed;
        } catch (InvalidPasswordException e) {
            // A user password is needed to open it.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected boolean jniIsCorrectPassword(String fileName, String password) {
        try (PDDocument doc = PDDocument.load(new File(fileName), password)) {
            setPdfInfo(doc, doc.isEncrypted() && !password.isEmpty());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected boolean jniCalcAllPageSize(String fileName, String password) {
        try (PDDocument doc = PDDocument.load(new File(fileName), password == null ? "" : password)) {
            MediaInchBox[] boxes = new MediaInchBox[doc.getNumberOfPages()];
            for (int i = 0; i < boxes.length; i++) {
                PDRectangle box = doc.getPage(i).getMediaBox();
                // PDF units are 1/72 inch.
                boxes[i] = new MediaInchBox(box.getLowerLeftX() / 72.0, box.getLowerLeftY() / 72.0,
                        box.getUpperRightX() / 72.0, box.getUpperRightY() / 72.0);
            }
            ReflectionHelpers.callInstanceMethod(realObject, "setMediaInchBoxArrayNative",
                    ClassParameter.from(MediaInchBox[].class, boxes));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void setPdfInfo(PDDocument doc, boolean needUserPassword) {
        AccessPermission permission = doc.getCurrentAccessPermission();
        int flag = PDFDocument.IDX_ENCRYPTION_HQ_OK;
        if (!permission.canPrint()) {
            flag = PDFDocument.IDX_ENCRYPTION_NOT_ALLOWED;
        } else if (!permission.canPrintFaithful()) {
            flag = PDFDocument.IDX_ENCRYPTION_LQ_LIMIT;
        }
        boolean aes256 = doc.isEncrypted() && doc.getEncryption().getLength() == 256;
        ReflectionHelpers.callInstanceMethod(realObject, "setPdfInfoByNative",
                ClassParameter.from(int.class, doc.getNumberOfPages()),
                ClassParameter.from(int.class, flag),
                ClassParameter.from(boolean.class, aes256),
                ClassParameter.from(boolean.class, needUserPassword));
    }
}
