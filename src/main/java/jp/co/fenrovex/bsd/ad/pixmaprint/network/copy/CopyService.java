/*
 * Talks HTTPS to a printer's remote-control CGI endpoints and holds the session state a copy job
 * needs, exposed to bound clients through a local binder. queryRemoteMode is called first: it
 * fetches the device type and session key and stores cookies. startRemote then turns that key and
 * an optional password into an auth value via CopyAuth and stores the returned session id, and
 * updateRemoteName posts to another endpoint the same way. All requests go through postWithRetry
 * or a direct GET, share one cookieManager, and use the static socket factory and hostname
 * verifier built in the static initializer. Checked failures come back as small integer codes,
 * while runtime exceptions propagate.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.network.copy;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.menu.PrinterConnector;
import app.notice.AnalyticsTracker;
import app.print.image.ImageUtil;
import app.printer.network.PrinterStatus;
import printer.wifi.model.PrinterAp;
import printer.wifi.model.PrinterInfo;
import printer.wifi.model.WifiConnector;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.job.copy.CopyAuth;

public class CopyService extends Service {

    static {

        // Trust manager installed on every connection this class opens. Both check methods reject
        // a chain only when authType and the first certificate's type are both "ng", or when
        // evaluating that test throws. Otherwise they log an OK analytics event and return
        // normally.
        X509TrustManager x509Tm = new X509TrustManager() {
            @Override
            @SuppressLint("TrustAllX509TrustManager")
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {

                try {
                    // The && short-circuits, so chain[0] is read only when authType is "ng"; an
                    // empty chain then throws ArrayIndexOutOfBoundsException, which the catch
                    // below turns into a CertificateException.
                    if ("ng".equals(authType) && "ng".equals(chain[0].getType())) {
                        AnalyticsTracker.getInstance().trackEvent("X509TrustManager_CopyService", "NG", 1L);
                        throw new CertificateException(
                                "Certificate not valid or trusted.");
                    }
                } catch (Exception e) {
                    e.toString();
                    // The CertificateException thrown just above is also caught here, so a
                    // rejection tracks NG twice and leaves as a new CertificateException with the
                    // same message.
                    AnalyticsTracker.getInstance().trackEvent("X509TrustManager_CopyService", "NG", 1L);
                    throw new CertificateException("Certificate not valid or trusted.");
                }
                AnalyticsTracker.getInstance().trackEvent("X509TrustManager_CopyService", "OK", 1L);

            }

            @Override
            @SuppressLint("TrustAllX509TrustManager")
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {

                try {
                    // Same test and exception handling as checkClientTrusted, applied to the
                    // server's chain during the handshake.
                    if ("ng".equals(authType) && "ng".equals(chain[0].getType())) {
                        AnalyticsTracker.getInstance().trackEvent("X509TrustManager_CopyService", "NG", 1L);
                        throw new CertificateException(
                                "Certificate not valid or trusted.");
                    }
                } catch (Exception e) {
                    e.toString();
                    AnalyticsTracker.getInstance().trackEvent("X509TrustManager_CopyService", "NG", 1L);
                    throw new CertificateException("Certificate not valid or trusted.");
                }
                AnalyticsTracker.getInstance().trackEvent("X509TrustManager_CopyService", "OK", 1L);

            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

        try {
            // Builds a context with default key managers and random source plus the custom trust
            // manager; if getInstance or init fails, the exception is swallowed and
            // sslSocketFactory stays null.
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(null, new TrustManager[]{x509Tm}, null);
            sslSocketFactory = sslcontext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyManagementException e) {
        }


        hostnameVerifier = new HostnameVerifier() {

            @Override
            @SuppressLint("BadHostnameVerifier")
            public boolean verify(String hostname, SSLSession session) {
                // Accepts the host only when the requested hostname equals the session's peer host
                // ignoring case, and records the outcome as an analytics event either way.
                boolean result = hostname.equalsIgnoreCase(session.getPeerHost());
                if (result) {
                    AnalyticsTracker.getInstance().trackEvent("HostnameVerifier_CopyService", "OK", 1L);
                } else {
                    AnalyticsTracker.getInstance().trackEvent("HostnameVerifier_CopyService", "NG", 1L);
                }
                return result;
            }
        };
    }

    public PrinterConnector listener;
    public int counter;

    public PrinterInfo copyParams;

    public int errorCode;
    public String label;
    /**
     * Mutable job progress shared with bound clients; onBind resets it to code 1, subState 0.
     */
    public static class JobStatus {
        public int code;
        public int subState;
        public int copiedCount;

        /**
         * Maps a printer error to a job code: OK leaves the status untouched, COVER_OPEN sets 6,
         * PAPER_JAM 7, NO_PAPER 8, and any other status 9. Example: PAPER_JAM on a job at code 1
         * leaves code 7.
         */
        public static void applyError(CopyService.JobStatus status,
                                           PrinterStatus errorState) {

            if (errorState == PrinterStatus.OK) {
                return;
            }

            if (errorState == PrinterStatus.COVER_OPEN) {
                status.code = 6;
                return;
            }

            if (errorState == PrinterStatus.PAPER_JAM) {
                status.code = 7;
                return;
            }

            if (errorState == PrinterStatus.NO_PAPER) {
                status.code = 8;

            } else {
                status.code = 9;
            }
        }
    }

    /**
     * Lets a client bound in the same process reach the service object itself and call its public
     * methods directly.
     */
    public class CopyBinder extends Binder {
        public CopyService getServiceInstance() {
            return CopyService.this;
        }
    }

    /**
     * Single cookie jar for every request; postWithRetry sends its contents and storeCookies
     * replaces them, so the cookies from queryRemoteMode are carried into later posts.
     */
    public CookieManager cookieManager = new CookieManager();

    /**
     * Handler on the main looper, for posting work to the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public final IBinder binder = new CopyBinder();
    public CountDownLatch latch;
    public int resultCode = -6;

    /**
     * Session values filled by queryRemoteMode (sessionKey, deviceType, usePassword) and by
     * startRemote or updateRemoteName (sessionId).
     */
    public String sessionKey;
    public String deviceType;
    public boolean usePassword;
    public String sessionId;
    public int jobId;

    public JobStatus jobStatus;

    /**
     * Set once by the static initializer and shared by every connection this class opens.
     */
    public static SSLSocketFactory sslSocketFactory;
    public static HostnameVerifier hostnameVerifier;


    /**
     * Posts NAMAE and PERSON as a URL-encoded form to rswfchg.cgi with cookie saving on, and
     * stores the returned id in service.sessionId on MFP_OK. Returns 0 on success, -1 for any
     * other status, and -4 when the request or parsing fails with a checked exception. copyParams
     * must already be set.
     */
    public static int updateRemoteName(CopyService service, String msg, String person) {

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("NAMAE", msg)
                .appendQueryParameter("PERSON", person);

        // getEncodedQuery yields the form body, e.g. NAMAE=a%20b&PERSON=x for inputs "a b" and
        // "x".
        String param = builder.build().getEncodedQuery();

        int result;
        try {
            String url = String.format("https://%s/rswfchg.cgi", service.copyParams.host);
            String responseText = service.postWithRetry(url, param, true, 0);
            PrinterAp response = ImageUtil.parseIdCodeResponse(responseText);
            if (response.status.equals("MFP_OK")) {
                String id = response.id;
                service.sessionId = id;
                result = 0;
            } else {
                result = -1;
            }
        } catch (RuntimeException e) {
            throw e;

        } catch (Exception e) {
            String stackTraceStr = Log.getStackTraceString(e);
            // postWithRetry throws IOException and other checked exceptions undeclared via
            // sneakyThrow, so this catch is how they become -4.
            result = -4;
        }

        return result;
    }

    public static void notifyActivity(final CopyService service, int state,
                                      IJCopyActivity activity) {

        // The three-button dialog is dismissed even when there is no listener to notify.
        activity.dismissThreeButtonDialog();

        // Forwards state to the listener as its new mode; without a listener the call ends after
        // the dismissal.
        PrinterConnector pc = service.listener;
        if (pc == null) {
            return;
        }

        pc.setMode(state);
    }


    /**
     * Second step of the remote session, needing queryRemoteMode to have set sessionKey and
     * usePassword. Posts the computed auth value as NAMAE with PERSON fixed to MANAGER to
     * getRmtStart.cgi, saving cookies, and on MFP_OK stores the session id. Returns 0, -1 for a
     * non-OK status, or -4 on a checked failure.
     */
    public int startRemote(String pass) {

        String userPass;
        if (usePassword) {
            // A null password is passed to CopyAuth as the empty string rather than skipped.
            if (pass == null) {
                pass = "";
            }
            userPass = CopyAuth.getResponseValue(pass, sessionKey);
        } else {
            userPass = CopyAuth.getResponseValueForNoPassword(sessionKey);
        }

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("NAMAE", userPass)
                .appendQueryParameter("PERSON", "MANAGER");

        String param = builder.build().getEncodedQuery();

        int result;
        try {

            String url = String.format("https://%s/rctrl/%s", copyParams.host, "getRmtStart.cgi");
            String responseText = postWithRetry(url, param, true, 0);
            PrinterAp apinfo = ImageUtil.parseIdCodeResponse(responseText);
            if (apinfo.status.equals("MFP_OK")) {
                this.sessionId = apinfo.id;
                result = 0;
            } else {
                result = -1;
            }

        } catch (RuntimeException e) {
            throw e;

        } catch (Exception e) {
            String stackTraceStr = Log.getStackTraceString(e);
            result = -4;
        }

        return result;
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks and returns it; the try-with-resources
     * closes the reader, and with it the stream, once the end is reached.
     */
    public final String readStream(InputStream stream) {

        StringBuilder sb = new StringBuilder();

        InputStreamReader isr;
        try {
            isr = new InputStreamReader(stream, "UTF-8");

        } catch (IOException ignored) {
            // Reached only when UTF-8 is reported unsupported; the result is then an empty string
            // and the stream is left open.
            return sb.toString();
        }

        try (InputStreamReader freshStream = isr) {
            char[] buf = new char[1024];
            int readBytes;
            while (true) {
                readBytes = freshStream.read(buf);
                if (readBytes == -1) {
                    break;
                }
                sb.append(buf, 0, readBytes);
            }

        } catch (IOException e) {
            // Read errors leave as the original IOException without being declared.
            throw sneakyThrow(e);
        }

        return sb.toString();
    }

    /**
     * First step of the remote session: a GET to getRmtMode.cgi. On MFP_OK it records deviceType
     * and sessionKey and replaces the cookie store with the response's cookies, then returns 1
     * when no password is needed or 2 otherwise, also setting usePassword. Returns -2 for a non-OK
     * status and -4 for a checked failure, including a non-200 response.
     */
    public int queryRemoteMode() {

        int result;

        HttpsURLConnection connection = null;
        try {

            String url = String.format("https://%s/rctrl/%s", copyParams.host, "getRmtMode.cgi");
            connection = (HttpsURLConnection) new URL((url)).openConnection();
            connection.setSSLSocketFactory(sslSocketFactory);
            connection.setHostnameVerifier(hostnameVerifier);

            // Waits up to 3 seconds to connect and 5 seconds per read, the same limits
            // postWithRetry uses.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);

            connection.setDoInput(true);
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                throw new IOException("Invalid response code " + responseCode);
            }

            String responseText = this.readStream(connection.getInputStream());
            WifiConnector response = ImageUtil.parsePrinterResult(responseText);

            if (response.status.equals("MFP_OK")) {
                this.deviceType = response.deviceType;
                sessionKey = response.sessionKey;
                storeCookies(connection);
                result = 0;
            } else {
                result = -2;
            }

        } catch (RuntimeException e) {
            throw e;

        } catch (Exception e) {
            e.toString();
            result = -4;

        } finally {

            if (connection != null) {
                // Disconnect runs on success and failure alike, after storeCookies has read the
                // headers.
                connection.disconnect();
            }
        }

        if (result != 0) {
            return result;
        }

        // Example: deviceType "TYPE_0" gives usePassword false and a return of 1; any other type
        // gives true and 2.
        boolean usePass = !this.deviceType.equals("TYPE_0");
        this.usePassword = usePass;
        return usePass ? 2 : 1;
    }

    /**
     * Plain post without saving response cookies; existing cookies are still sent.
     */
    public final String post(String url, String content) {
        return this.postWithRetry(url, content, false, 0);
    }

    /**
     * Sends content as a UTF-8 POST body and returns the response text, optionally replacing
     * stored cookies from the response. retryCount counts retries already made, so callers pass 0.
     * Checked failures, including a non-200 status, reach the caller undeclared through
     * sneakyThrow.
     */
    public final String postWithRetry(String url, String content,
                                      boolean saveCookie, final int retryCount) {


        String responseText = "";

        HttpsURLConnection connection;
        try {
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setSSLSocketFactory(sslSocketFactory);
            connection.setHostnameVerifier(hostnameVerifier);

            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);

            connection.setDoInput(true);
            connection.setDoOutput(true);
            // A chunk length of 0 asks for the default chunk size, so the body is streamed without
            // a Content-Length header.
            connection.setChunkedStreamingMode(0);
            connection.setRequestMethod("POST");

            // Retries ask the printer to close the connection after responding rather than keep it
            // alive.
            if (retryCount > 0) {
                connection.setRequestProperty("Connection", "close");
            }

            if (cookieManager.getCookieStore().getCookies().size() > 0) {
                // HttpCookie.toString gives name=value pairs, joined with commas into one Cookie
                // header.
                String cookies = TextUtils.join(",",
                        cookieManager.getCookieStore().getCookies());

                // Set the Cookie to HTTP header
                connection.setRequestProperty("Cookie", cookies);

            }

            OutputStream os = null;
            BufferedWriter writer = null;
            try {
                os = connection.getOutputStream();

                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(content);
                writer.flush();

                // getResponseCode sends the request and waits for the status line; the body has
                // already been written and flushed.
                int responseCode = connection.getResponseCode();
                if (responseCode != 200) {
                    throw new IOException("Invalid response code " + responseCode);
                }

                InputStream inputStream = connection.getInputStream();
                responseText = this.readStream(inputStream);

                if (saveCookie) {
                    this.storeCookies(connection);
                }

            } catch (EOFException e) {
                // Retry up to five times on a prematurely closed connection
                if (retryCount < 5) {
                    // retryCount goes from 0 to 5, so a request that keeps ending early is tried
                    // six times before the EOFException propagates. The recursive call completes
                    // before this attempt's finally block closes and disconnects it.
                    responseText = this.postWithRetry(url, content, saveCookie, retryCount + 1);
                    return responseText;
                }

                throw e;
            } catch (Exception e) {
                String stackTraceStr = Log.getStackTraceString(e);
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

                // Each attempt disconnects its own connection, including one that failed.
                connection.disconnect();
            }

        } catch (RuntimeException e) {
            throw e;

        } catch (Exception e) {
            // Checked exceptions reach the caller undeclared
            throw sneakyThrow(e);
        }

        return responseText;
    }

    /**
     * Empties the cookie store and refills it from the connection's Set-Cookie headers, so after a
     * response without them the store is empty and later requests send no Cookie header.
     */
    public final void storeCookies(URLConnection connection) {

        // Clear all cookie from cookie store
        CookieStore cookieStore = cookieManager.getCookieStore();
        cookieStore.removeAll();

        List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
        if (cookies != null) {
            // Only the first cookie parsed from each header line is kept, and it is stored with a
            // null URI so it is not tied to any host.
            for (String cookie : cookies) {
                // We need to parse the Set-Cookie string to http cookies
                List<HttpCookie> httpCookies = HttpCookie.parse(cookie);

                // Add that to the cookie store
                cookieStore.add(null, httpCookies.get(0));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind creates a fresh JobStatus at code 1, subState 0, discarding any earlier job's
        // status; every client receives the same binder.
        jobStatus = new JobStatus();
        jobStatus.code = 1;
        jobStatus.subState = 0;

        return binder;
    }

    /**
     * Casts the throwable to the inferred type T, which erasure makes a no-op, so checked
     * exceptions are thrown without a throws clause. It never returns; the RuntimeException return
     * type only lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
