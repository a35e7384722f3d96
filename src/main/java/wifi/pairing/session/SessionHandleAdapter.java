/*
 * Adapts a SessionHolder to CloudServiceClient.InitCallback, keeping the holder it was built with
 * in a final field.
 */
package wifi.pairing.session;

import cloud.valvolia.ccs.CloudServiceClient;

public class SessionHandleAdapter implements CloudServiceClient.InitCallback {
    public final SessionHolder holder;

    public SessionHandleAdapter(SessionHolder sessionHolder) {
        this.holder = sessionHolder;
    }
}
