package jp.co.fenrovex.oip.android.cnps.dc.thread.listener;

import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener.CbioListenerBase;

/**
 * HttpPostListener.<br>
 * <br>
 */
public interface HttpPostListener extends CbioListenerBase {
    /**
     * do notify.<br>
     * @param httpPostEvent HttpPostEvent.
     */
    void postNotify(HttpPostEvent httpPostEvent);
}
