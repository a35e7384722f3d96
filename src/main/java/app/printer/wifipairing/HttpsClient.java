/*
 * Sends HTTPS POST requests to a printer and returns the response body as a string. The
 * constructor builds a TLS socket factory and a hostname verifier and stores them in static
 * fields, so all instances share the pair built most recently. postWithRetry opens a connection on
 * the printer's port and attaches any stored cookies. It then writes the optional body, requires
 * status 200, reads the body through readStream and, when asked, replaces the cookie jar through
 * storeCookies. An EOFException starts a fresh attempt with a "Connection: close" header, until
 * maxRetries is used up.
 */
package app.printer.wifipairing;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.notice.AnalyticsTracker;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpsClient {
    /**
     * Static, so each constructor call overwrites it for every instance; postWithRetry reads it
     * when it sets up each connection.
     */
    public static SSLSocketFactory socketFactory;
    public static HostnameVerifier hostnameVerifier;

    /**
     * Holds the cookies that go out as a single Cookie header on later requests; only storeCookies
     * fills it.
     */
    public CookieManager cookieManager = new CookieManager();
    /**
     * Timeouts are in milliseconds and apply to each connection. maxRetries caps the EOF retries:
     * with 5, one request is tried at most six times, with retryCount running from 0 through 5.
     */
    public int connectTimeoutMs = 3000;
    public int maxRetries = 5;
    public int readTimeoutMs = 5000;

    /**
     * Holds the last connection opened by postWithRetry; each attempt replaces it, retries
     * included.
     */
    public HttpsURLConnection connection;

    public HttpsClient() {
        X509TrustManager trustManager = new X509TrustManager() {
            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    if ("ng".equals(authType) && "ng".equals(chain[0].getType())) {
                        AnalyticsTracker.getInstance().trackEvent("X509TrustManager_HttpsUseCase", "NG", 1L);
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                } catch (Exception exception) {
                    new StringBuilder().append("").append(exception);
                    AnalyticsTracker.getInstance().trackEvent("X509TrustManager_HttpsUseCase", "NG", 1L);
                    throw new CertificateException("Certificate not valid or trusted.");
                }
                AnalyticsTracker.getInstance().trackEvent("X509TrustManager_HttpsUseCase", "OK", 1L);
            }

            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    if ("ng".equals(authType) && "ng".equals(chain[0].getType())) {
                        AnalyticsTracker.getInstance().trackEvent("X509TrustManager_HttpsUseCase", "NG", 1L);
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                } catch (Exception exception) {
                    new StringBuilder().append("").append(exception);
                    AnalyticsTracker.getInstance().trackEvent("X509TrustManager_HttpsUseCase", "NG", 1L);
                    throw new CertificateException("Certificate not valid or trusted.");
                }
                AnalyticsTracker.getInstance().trackEvent("X509TrustManager_HttpsUseCase", "OK", 1L);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            // If getInstance or init throws, socketFactory keeps its earlier value, which is null
            // before any construction has succeeded.
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException ignored) {
        } catch (KeyManagementException ignored) {
        }

        hostnameVerifier = new HostnameVerifier() {
            @SuppressLint("BadHostnameVerifier")
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Accepts the session only when the requested host name matches the peer host
                // recorded in the SSL session, ignoring case. Each outcome is counted as an
                // analytics event.
                boolean verified = hostname.equalsIgnoreCase(session.getPeerHost());
                if (verified) {
                    AnalyticsTracker.getInstance().trackEvent("HostnameVerifier_HttpsUseCase", "OK", 1L);
                } else {
                    AnalyticsTracker.getInstance().trackEvent("HostnameVerifier_HttpsUseCase", "NG", 1L);
                }
                return verified;
            }
        };
    }

    /**
     * Decodes the whole stream as UTF-8 in chunks of 1024 chars and returns the text. It returns
     * an empty string if the reader cannot be created, and closes the reader on every exit path.
     */
    public final String readStream(InputStream inputStream) {
        char[] buffer = new char[1024];
        InputStreamReader reader;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new InputStreamReader(inputStream, "UTF-8");
        } catch (IOException e) {
            return builder.toString();
        }

        int readCount;
        try {
            while ((readCount = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, readCount);
            }
        } catch (IOException readExc) {
            // A failure on close is attached to the read error as suppressed, so the read error is
            // the one the caller sees.
            try {
                reader.close();
            } catch (Throwable closeExc) {
                readExc.addSuppressed(closeExc);
            }
            // A failed read is passed on to the caller
            throw HttpsClient.<RuntimeException>rethrow(readExc);
        } catch (RuntimeException | Error readExc) {
            try {
                reader.close();
            } catch (Throwable closeExc) {
                readExc.addSuppressed(closeExc);
            }
            throw readExc;
        }

        try {
            reader.close();
        } catch (IOException ignored) {
        }
        return builder.toString();
    }

    /**
     * Relies on erasure: the cast to T is unchecked, so any Throwable, checked or not, propagates
     * unchanged. The RuntimeException return type exists only so callers can write "throw
     * rethrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public String post(String url, String body, boolean storeCookies) throws IOException {
        // Every request starts with retry count zero.
        return postWithRetry(url, body, storeCookies, 0);
    }

    /**
     * retryCount counts earlier EOF failures of this same request. A null body sends the POST
     * without writing any body.
     */
    public final String postWithRetry(String url, @Nullable String body, boolean storeCookies, int retryCount) throws IOException {
        String response = null;
        OutputStream os = null;
        BufferedWriter writer = null;

        URL target = new URL(url);
        if (target.getPort() < 0) {
            // The setting "printer.port.443" points the printer's HTTPS port elsewhere (tests, the start harness).
            target = new URL(target.getProtocol(), target.getHost(), Integer.getInteger("printer.port.443", 443), target.getFile());
        }
        HttpsURLConnection connection = (HttpsURLConnection) target.openConnection();
        this.connection = connection;
        connection.setSSLSocketFactory(socketFactory);
        this.connection.setHostnameVerifier(hostnameVerifier);
        this.connection.setConnectTimeout(this.connectTimeoutMs);
        this.connection.setReadTimeout(this.readTimeoutMs);
        this.connection.setDoInput(true);
        this.connection.setDoOutput(true);
        // A chunk length of 0 selects the platform's default chunk size, so the body is streamed
        // without a Content-Length header.
        this.connection.setChunkedStreamingMode(0);
        this.connection.setRequestMethod("POST");
        // Only retries send "Connection: close"; the first attempt uses the default connection
        // handling.
        if (retryCount > 0) {
            this.connection.setRequestProperty("Connection", "close");
        }

        if (this.cookieManager.getCookieStore().getCookies().size() > 0) {
            // All stored cookies are joined with commas into one header value, using each cookie's
            // string form.
            this.connection.setRequestProperty("Cookie", TextUtils.join(",", this.cookieManager.getCookieStore().getCookies()));
        }

        try {
            if (body != null) {
                os = this.connection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(body);
                writer.flush();
            }

            int responseCode = this.connection.getResponseCode();
            // Any status other than 200, other 2xx codes included, becomes an IOException. It is
            // not retried, because only EOFException reaches the retry branch.
            if (responseCode != 200) {
                throw new IOException("Invalid response code " + responseCode);
            }

            response = this.readStream(this.connection.getInputStream());
            if (storeCookies) {
                this.storeCookies(this.connection);
            }
        } catch (EOFException eofException) {
            // The nested attempt's result is returned directly. The finally block below still runs
            // and disconnects this attempt's connection.
            if (retryCount < this.maxRetries) {
                return this.postWithRetry(url, body, storeCookies, retryCount + 1);
            }

            throw eofException;
        } catch (Exception e) {
            // The string returned by getStackTraceString is discarded; the exception is rethrown
            // unchanged.
            Log.getStackTraceString(e);
            throw e;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }

            // Disconnects the local variable rather than the field. A nested retry may already
            // have replaced the field, but this attempt still closes its own connection.
            connection.disconnect();
        }

        return response;
    }

    public final void storeCookies(URLConnection connection) {
        // Clears the jar first, so cookies from earlier responses are dropped even when this
        // response sets none.
        this.cookieManager.getCookieStore().removeAll();
        List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
        if (setCookies != null) {
            for (String cookie : setCookies) {
                // HttpCookie.parse can return several cookies for one header, but only the first
                // is kept. The null URI stores the cookie without an associated host.
                this.cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
            }
        }
    }
}
