package app.connection;

import io.reactivex.functions.Function;

import javax.net.ssl.HttpsURLConnection;

/**
 * Maps a connection to an observable of its response body.
 */
public final class ResponseBodyMapper implements Function {
    public static final ResponseBodyMapper instance = new ResponseBodyMapper();

    private ResponseBodyMapper() {
    }

    /**
     * A failure opening the body stream is rethrown unchecked and reaches the stream as an error.
     */
    @Override
    public final Object apply(Object t) { return HttpConnector.readBody((HttpsURLConnection)t); }
}
