package standin.pli;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (named by class name: the pli classes may be left out of the build) for the PLI capability query of the maker's pli library: asks the printer
 * (GET /pli/capability, answered "agreement,questionnaire,record") on a thread of its own and
 * reports through onResult, or onError when the printer does not answer so.
 */
@Implements(className = "jp.co.fenrovex.bsd.ad.libpli.PliCapabilityFetcher")
public class ShadowPliCapabilityFetcher {

    @Implementation
    protected int fetchPliCapability(final String requestUrl, final String deviceId, final String jobId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] values;
                try {
                    String[] parts = PliHttp.text(PliHttp.exchange(requestUrl, "capability", deviceId, jobId, null)).trim().split(",");
                    values = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
                } catch (Exception e) {
                    PliHttp.callback("jp.co.fenrovex.bsd.ad.libpli.PliCapabilityFetcher", "onError");
                    return;
                }
                PliHttp.callback("jp.co.fenrovex.bsd.ad.libpli.PliCapabilityFetcher", "onResult", values[0], values[1], values[2]);
            }
        }, "fetchPliCapability").start();
        return 0;
    }
}
