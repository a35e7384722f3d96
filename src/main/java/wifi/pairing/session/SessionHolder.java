/*
 * Pairs a cloud service client with a callback that receives an int result on error. The
 * constructor sets both, and they stay public for other classes to read.
 */
package wifi.pairing.session;

import cloud.valvolia.ccs.CloudServiceClient;

public class SessionHolder {
    public CloudServiceClient session;
    public SessionCallback callback;

    public SessionHolder(CloudServiceClient cloudServiceClient, SessionCallback sessionCallback) {
        this.callback = sessionCallback;
        this.session = cloudServiceClient;
    }

    public interface SessionCallback {
        void onError(int result);
    }
}
