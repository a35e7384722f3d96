package app.connection;

import app.domain.velvanex.model.SetupGuideUrl;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Emits an opened HTTPS connection to a setup guide URL.
 */
public final class ConnectionSource implements SingleOnSubscribe {
    public final SetupGuideUrl url;

    public ConnectionSource(SetupGuideUrl url) {
        this.url = url;
    }

    /**
     * Opens a new connection for each subscription. An IOException becomes onError unless the
     * stream is already disposed.
     */
    @Override
    public final void subscribe(SingleEmitter emitter) { HttpConnector.openConnection(this.url, emitter); }
}
