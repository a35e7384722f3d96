package standin.pli;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (named by class name: the pli classes may be left out of the build) for the PLI log download of the maker's pli library: fetches the printer's print log
 * (GET /pli/log) and hands it to onReceive, or reports onError.
 */
@Implements(className = "jp.co.fenrovex.bsd.ad.libpli.PliReceiver")
public class ShadowPliReceiver {

    @Implementation
    protected int ReceivePli(String requestUrl, String deviceId, String jobId) {
        byte[] log;
        try {
            log = PliHttp.exchange(requestUrl, "log", deviceId, jobId, null);
        } catch (Exception e) {
            PliHttp.callback("jp.co.fenrovex.bsd.ad.libpli.PliReceiver", "onError");
            return -1;
        }
        PliHttp.callback("jp.co.fenrovex.bsd.ad.libpli.PliReceiver", "onReceive", log, false);
        return 0;
    }
}
