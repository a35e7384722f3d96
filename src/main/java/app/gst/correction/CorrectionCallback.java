/*
 * Serves as the shared callback for brightness, perspective and quad-and-line operations;
 * CorrectionService points its listener field at its own singleton before each submission.
 */
package app.gst.correction;

import jp.co.fenrovex.android.cnml.gst.operation.CNMLGSTCorrectBrightnessOperation;
import jp.co.fenrovex.android.cnml.gst.operation.CNMLGSTCorrectPerspectiveOperation;
import jp.co.fenrovex.android.cnml.gst.operation.CNMLGSTDetectQuadAndLinesOperation;

public class CorrectionCallback implements
        CNMLGSTDetectQuadAndLinesOperation.Callback,
        CNMLGSTCorrectPerspectiveOperation.Callback,
        CNMLGSTCorrectBrightnessOperation.Callback {

    public ResultListener listener = null;

    public interface ResultListener {

    }
}
