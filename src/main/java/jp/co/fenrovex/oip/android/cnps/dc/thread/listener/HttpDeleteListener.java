package jp.co.fenrovex.oip.android.cnps.dc.thread.listener;

import jp.co.fenrovex.oip.android.cnps.dc.event.HttpDeleteEvent;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener.CbioListenerBase;

/**
 * HttpDeleteListener.<br>
 * <br>
 */
public interface HttpDeleteListener extends CbioListenerBase {
    /**
     * do notify.<br>
     * @param deleteEvent DeleteEvent.
     */
    void deleteNotify(HttpDeleteEvent deleteEvent);
}
