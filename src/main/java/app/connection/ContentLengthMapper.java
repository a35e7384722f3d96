package app.connection;

import io.reactivex.functions.Function;

import javax.net.ssl.HttpsURLConnection;

/**
 * Maps a connection to an observable of its content length in megabytes.
 */
public final class ContentLengthMapper implements Function {
    public static final ContentLengthMapper instance = new ContentLengthMapper();

    private ContentLengthMapper() {
    }

    /**
     * Fails when the Content-Length header is missing or is not a number.
     */
    @Override
    public final Object apply(Object t) { return HttpConnector.contentLengthMb((HttpsURLConnection)t); }
}
