/*
 * Opens HTTPS connections for a SetupGuideUrl and supplies the steps applied to them.
 * openConnection and probeConnection feed Single emitters through ConnectionSource and HeadSource.
 * hasOkResponse and isResponseOk back the response-code filters, and contentLengthMb and readBody
 * back the mappers. Both openers use a 3000 ms connect timeout.
 */
package app.connection;

import app.domain.velvanex.model.SetupGuideUrl;
import app.domain.velvanex.model.StreamHolder;

import io.reactivex.Observable;
import io.reactivex.SingleEmitter;
import io.reactivex.ObservableSource;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens HTTPS connections to setup guide URLs and maps their responses.
 */
public class HttpConnector implements ConnectionTarget {

    /**
     * Creates the instance lazily under the class lock; every later call returns that same object.
     */
    public static ConnectionTarget getInstance() {
        synchronized (HttpConnector.class) {
            if (instance == null) {
                instance = new HttpConnector();
            }
            return instance;
        }
    }

    public static ConnectionTarget instance = null;

    public static void openConnection(SetupGuideUrl url, SingleEmitter emitter) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url.buildUrl()).openConnection();
            connection.setConnectTimeout(3000);
            connection.connect();
            // If the subscriber disposed while connect() was blocking, the connection is closed
            // here rather than emitted, since no one would release it.
            if (emitter.isDisposed()) {
                connection.disconnect();
            } else {
                emitter.onSuccess(connection);
            }
        } catch (IOException e) {
            // An error after disposal is dropped instead of emitted.
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }

    public static boolean hasOkResponse(HttpsURLConnection urlConnection) throws IOException {
        return urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK;
    }

    public static Double contentLengthMb(HttpsURLConnection httpsUrlConnection) {
        // For example, 1,500,000 bytes gives 1.4305 MB; times 10 is 14.305, which rounds to 14, so
        // 1.4 is returned. A missing header makes parseLong throw NumberFormatException.
        double lengthInBytes = Long.parseLong(httpsUrlConnection.getHeaderField("Content-Length"));
        double lengthInMegaBytes = lengthInBytes / 1024.0 / 1024.0;
        return Math.round(lengthInMegaBytes * 10) / 10.0d;
    }

    public static void probeConnection(SetupGuideUrl url, SingleEmitter emitter) {
        HttpsURLConnection uc = null;
        try {
            uc = (HttpsURLConnection) new URL(url.buildUrl()).openConnection();
            uc.setConnectTimeout(3000);
            uc.connect();
            if (emitter.isDisposed()) {
                uc.disconnect();
            } else {
                emitter.onSuccess(uc);
            }
        } catch (IOException e) {
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }

    public static boolean isResponseOk(HttpsURLConnection httpsURLConnection) throws IOException {
        return httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK;
    }

    public static StreamHolder readBody(HttpsURLConnection urlConnection) {
        try {
            return new StreamHolder(urlConnection.getInputStream());
        } catch (Throwable e) {
            // Any failure from getInputStream, including a checked IOException, is rethrown
            // unchanged through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased, so the
        // original throwable propagates; the declared RuntimeException return only lets callers
        // write throw.
        throw (T) thrown;
    }
}
