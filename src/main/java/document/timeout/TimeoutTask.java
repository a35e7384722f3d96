/*
 * Fires when a document conversion step times out. It cancels the pending delete future, or the
 * Post or Get operations, and reports status 204 through the converter's upload or download end.
 * In every branch it clears the converter's timer reference.
 */
package document.timeout;

import java.util.TimerTask;

import jp.co.fenrovex.oip.android.cnps.dc.common.DocumentConverter;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperationManager;

public class TimeoutTask extends TimerTask {

    public final DocumentConverter.TimeoutTimer mTimer;

    /**
     * Attaches the converter to the timer object, so run reaches all converter state through
     * mTimer.
     */
    public TimeoutTask(DocumentConverter.TimeoutTimer timer, DocumentConverter documentConverter) {
        this.mTimer = timer;
        timer.converter = documentConverter;
    }

    @Override
    public void run() {
        CbioLog.outObjectMethod(3, this, "TimeoutTimer", "タイムアウト！！！");
        if (this.mTimer.isDelete) {
            // Cancels only a future that is still pending, then drops it.
            if (!(this.mTimer.converter.mDeleteFuture == null || this.mTimer.converter.mDeleteFuture.isCancelled() || this.mTimer.converter.mDeleteFuture.isDone())) {
                this.mTimer.converter.mDeleteFuture.cancel(true);
                this.mTimer.converter.mDeleteFuture = null;
            }
        } else if (this.mTimer.converter.mPostStatus == 1) {
            CbioOperationManager.cancelOperations("Post", false);
            this.mTimer.converter.uploadEnd(0, 204);
        } else {
            CbioOperationManager.cancelOperations("Get", false);
            this.mTimer.converter.downloadEndNotify(0, null, 204);
        }
        this.mTimer.converter.mTimeoutTimer = null;
    }
}
