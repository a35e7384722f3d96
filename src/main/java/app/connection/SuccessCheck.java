/*
 * Filter predicate delegating to HttpConnector.hasOkResponse; reading the response code may throw
 * IOException, which the predicate lets propagate to the stream.
 */
package app.connection;

import io.reactivex.functions.Predicate;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Passes connections whose response code is 200.
 */
public final class SuccessCheck implements Predicate {
    public static final SuccessCheck instance = new SuccessCheck();

    private SuccessCheck() {
    }

    @Override
    public final boolean test(Object t) throws IOException { return HttpConnector.hasOkResponse((HttpsURLConnection)t); }
}
