/*
 * Implements CloudServiceClient.ServiceListCallback around a SessionHandleAdapter, which it keeps
 * in a final field.
 */
package wifi.pairing.session;

import cloud.valvolia.ccs.CloudServiceClient;

public class SessionListenerAdapter implements CloudServiceClient.ServiceListCallback {
    public final SessionHandleAdapter wrapped;

    public SessionListenerAdapter(SessionHandleAdapter sessionHandleAdapter) {
        this.wrapped = sessionHandleAdapter;
    }
}
