/*
 * Initializes the cloud service engine as a Runnable and then branches on the result. If an access
 * token is present, it fetches the service list through the session's client. Otherwise it reports
 * error 1099 to the callback.
 */
package app.cms.core;

import cloud.valvolia.ccs.CloudServiceClient;
import cloud.valvolia.ccs.InitErrorHandler;
import cloud.valvolia.ccs.ServiceListHandler;
import wifi.pairing.session.SessionHandleAdapter;
import wifi.pairing.session.SessionListenerAdapter;

public class CcbTokenTask implements Runnable {

    public final CloudService engine;
    public final DownloadEngine.CompleteCallback callback;

    public CcbTokenTask(CloudService engine, DownloadEngine.CompleteCallback callback) {
        this.engine = engine;
        this.callback = callback;
    }

    @Override
    public void run() {
        CloudService.initialize(this.engine, this.engine.context);
        if (this.engine.accessToken != null) {
            // The callback must be an InitErrorHandler whose callback field holds a
            // SessionHandleAdapter, or this cast throws ClassCastException.
            SessionHandleAdapter session = (SessionHandleAdapter) ((InitErrorHandler) callback).callback;
            CloudServiceClient client = session.holder.session;
            SessionListenerAdapter listener = new SessionListenerAdapter(session);
            client.cancelled = false;
            CloudServiceClient.ccsLibrary.fetchServiceList(new ServiceListHandler(client, listener));
        } else {
            // Within run, a null access token after initialization is the only case reported as an
            // error.
            CloudService.notifyError(this.engine, 1099, "get ccb token failed.", this.callback);
        }
    }

}
