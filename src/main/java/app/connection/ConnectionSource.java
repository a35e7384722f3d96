package app.connection;

import app.domain.velvanex.model.SetupGuideUrl;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Emits an opened HTTPS connection to a setup guide URL.
 */
public final class ConnectionSource implements ObservableOnSubscribe {
    public final SetupGuideUrl url;

    public ConnectionSource(SetupGuideUrl url) {
        this.url = url;
    }

    /**
     * Opens a new connection for each subscription. An IOException becomes onError unless the
     * stream is already disposed.
     */
    @Override
    public final void subscribe(ObservableEmitter emitter) { HttpConnector.openConnection2(this.url, emitter); }
}
