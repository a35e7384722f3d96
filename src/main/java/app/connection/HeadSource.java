package app.connection;

import app.domain.velvanex.model.SetupGuideUrl;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Emits an opened HTTPS connection to a setup guide URL.
 */
public final class HeadSource implements SingleOnSubscribe {
    public final SetupGuideUrl url;

    public HeadSource(SetupGuideUrl url) {
        this.url = url;
    }

    /**
     * No request method is set here, so the connection uses the default GET.
     */
    @Override
    public final void subscribe(SingleEmitter emitter) { HttpConnector.probeConnection(this.url, emitter); }
}
