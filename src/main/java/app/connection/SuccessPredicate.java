/*
 * Same test as SuccessCheck but through HttpConnector.isResponseOk; only status 200 passes, and an
 * IOException from getResponseCode propagates out of test.
 */
package app.connection;

import io.reactivex.functions.Predicate;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Passes connections whose response code is 200.
 */
public final class SuccessPredicate implements Predicate {
    public static final SuccessPredicate instance = new SuccessPredicate();

    private SuccessPredicate() {
    }

    @Override
    public final boolean test(Object t) throws IOException { return HttpConnector.isResponseOk((HttpsURLConnection)t); }
}
