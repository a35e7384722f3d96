package jp.co.fenrovex.oip.android.cnps.dc.thread.listener;

import jp.co.fenrovex.oip.android.cnps.dc.event.HttpGetEvent;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener.CbioListenerBase;

/**
 * HttpGetListener.<br>
 * <br>
 */
public interface HttpGetListener extends CbioListenerBase {
    /**
     * do notify.<br>
     * @param httpGetEvent HttpGetEvent.
     */
    void getNotify(HttpGetEvent httpGetEvent);
}
