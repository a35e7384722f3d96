/*
 * Sends one HTTP/1.1 request over raw sockets and parses the reply into an HttpResponse. The
 * connection it opened, and for https through a proxy the tunnel socket under it, are kept in
 * public fields, and later calls reuse them. execute drives the flow: it calls sendRequest,
 * retries once with credentials on a 401 and follows redirect responses up to maxRedirects.
 * sendRequest builds the request line with buildRequestLine and opens a plain, proxied or TLS
 * connection, tunnelling with CONNECT for https via a proxy. It then writes the headers and the
 * body through writeBody and hands the input stream to readResponse. Callers set method, headers,
 * body and proxy fields before execute. Most response bodies are read straight from the still-open
 * socket.
 */
package net.jalvovia.client;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.http.transport.ChunkedInputStream;
import app.http.transport.HttpRequestBuilder;
import app.http.transport.LimitedInputStream;
import net.jalvovia.client2.AuthHeaderBuilder;

public class HttpConnection {

    /**
     * Connection kept after a request got a response; sendRequest reuses it when non-null instead
     * of opening a new one, and close() releases it.
     */
    public Socket socket = null;
    /**
     * Tunnel socket to the proxy for https through a proxy; the TLS socket is layered on it with
     * autoClose, so closing the TLS socket closes this too.
     */
    public Socket proxySocket = null;
    public int connectTimeout = 0;
    public int readTimeout = 0;
    /**
     * Buffered copy of the body; when set, execute and the plain-proxy path rebuild
     * requestBodyStream from it to resend after a 401 or 407, because the first send used the
     * stream up.
     */
    public ByteArrayOutputStream requestBody = null;
    /**
     * Body written by writeBody; a non-null value needs a numeric Content-Length entry in
     * requestHeaders, which writeBody parses for progress totals.
     */
    public InputStream requestBodyStream = null;
    /**
     * Null or empty lets sendRequest choose POST when a body stream is set, else GET; following a
     * redirect may overwrite it with GET.
     */
    public String method = null;
    public String username = null;
    public String password = null;
    public String proxyHost = null;
    public int proxyPort = 0;
    /**
     * Filled by selectProxy from the platform ProxySelector whenever no usable proxyHost/proxyPort
     * pair is configured.
     */
    public String systemProxyHost = null;
    public int systemProxyPort = 0;
    public String proxyUsername = null;
    public String proxyPassword = null;
    public HashMap<String,String> requestHeaders = null;
    public ProgressListener progressListener = null;
    public int progressId = 0;
    public CancelListener cancelListener = null;
    public HttpRequestBuilder requestBuilder = null;
    /**
     * Built from a 407 challenge; it stays set and is sent as Proxy-Authorization on every later
     * request made through this object.
     */
    public String proxyAuthorization = null;
    public boolean sniEnabled = true;
    public boolean allowCrossProtocolRedirects = false;
    /**
     * execute resets redirectCount and stops following once it reaches maxRedirects, so by default
     * at most 5 redirects are followed.
     */
    public int maxRedirects = 5;
    public int redirectCount = 0;
    /**
     * When set, replaces the socket's enabled TLS protocol list in disableSslv3, which still
     * removes SSLv3 from it.
     */
    public String[] customProtocols = null;
    /**
     * When set, only these suites are enabled on each new TLS socket.
     */
    public String[] cipherSuites = null;

    /**
     * Starts with an empty header map and an HTTP/1.1 request builder; every other setting is
     * assigned by the caller through the public fields.
     */
    public HttpConnection() {
        socket = null;
        requestHeaders = new HashMap<>(134);
        requestBuilder = new HttpRequestBuilder("HTTP/1.1");
    }

    /**
     * A null url throws IOException. Example: a POST answered 401 with requestBody set is replayed
     * from requestBody with credentials. A GET answered 302 and then 200 returns the 200 response,
     * with redirectCount at 1.
     */
    public HttpResponse execute(URL url) throws IOException {
        if (url != null) {
            redirectCount = 0;
            HttpResponse response = sendRequest(url, null);

            // check for proxy first
            Proxy p = selectProxy(url);

            // check response for 401 authorization required
            if (response.statusCode == 401 && requestBody != null) {
                // retry with credentials, replaying the buffered request body
                String authorization = new AuthHeaderBuilder(username, password).createAuthorization(response);
                // An empty string from AuthHeaderBuilder means no retry is made, and the 401
                // response is returned as it is.
                if (!authorization.isEmpty()) {
                    // The first send consumed the body stream, so a fresh stream over the buffered
                    // bytes is needed before sending again.
                    requestBodyStream = new ByteArrayInputStream(requestBody.toByteArray());
                    response = sendRequest(url, authorization);
                }
            } else if (response.statusCode == 401 && requestBodyStream == null &&
                    (method.equals("GET") || method.equals("DELETE"))) {
                // retry with credentials
                String authorization = new AuthHeaderBuilder(username, password).createAuthorization(response);
                if (!authorization.isEmpty()) {
                    response = sendRequest(url, authorization);
                }
            } else if (response.statusCode == 407) {
                // check for 407 code and on this run if we have a proxy auth failure
                if (p == null) {
                    // the host caused auth problem
                    throw new IOException();
                }
            }

            // check response for redirect code
            boolean isHttpRedirect = false;
            // Only 300, 301, 302, 303 and 307 count as redirects; every other code, 304 included,
            // is returned without further requests.
            switch (response.statusCode) {
                case 301:
                case 300:
                case 303:
                case 302:
                case 307:
                    isHttpRedirect = true;
                    break;
            }

            // follow redirects
            while (isHttpRedirect && redirectCount < maxRedirects) {
                // Stays null whenever the redirect is not followed, which ends the loop with the
                // current response.
                HttpResponse redirected = null;

                // Redirection should only happen for "GET" and "HEAD" requests when the response is 307
                if (!(response.statusCode == 307 &&
                        !method.equals("GET") && !method.equals("HEAD"))) {
                    // Reading the Location header ...
                    String locationHeader = response.getHeader("Location");
                    if (locationHeader != null) {
                        URL newLocation = new URL(url, locationHeader);
                        // A change of scheme, such as http to https, is followed only when
                        // allowCrossProtocolRedirects is set.
                        if (url.getProtocol().equals(newLocation.getProtocol()) || allowCrossProtocolRedirects) {
                            try {
                                // A Location equal to the current URI is not followed, so the loop
                                // stops with the current response rather than requesting the same
                                // URL again.
                                if (!newLocation.toURI().equals(url.toURI())) {
                                    // the redirect body is left unread, so the new request needs new connections
                                    if (socket != null) {
                                        socket.close();
                                        socket = null;
                                    }
                                    if (proxySocket != null) {
                                        proxySocket.close();
                                        proxySocket = null;
                                    }

                                    // Any method other than GET or HEAD is turned into a bodyless
                                    // GET, so the headers that describe the old body are dropped
                                    // as well.
                                    if (!method.equals("GET") && !method.equals("HEAD")) {
                                        method = "GET";
                                        requestBodyStream = null;
                                        requestHeaders.remove("Content-Length");
                                        requestHeaders.remove("Content-Type");
                                        requestHeaders.remove("Content-Encoding");
                                        requestHeaders.remove("Transfer-Encoding");
                                    }

                                    // A 401 at the new location gets one retry with credentials,
                                    // the same as the first request.
                                    redirected = sendRequest(newLocation, null);
                                    if (redirected.statusCode == 401) {
                                        String authorization = new AuthHeaderBuilder(username, password).createAuthorization(redirected);
                                        if (!authorization.isEmpty()) {
                                            redirected = sendRequest(newLocation, authorization);
                                        }
                                    }
                                }
                            } catch (URISyntaxException e) {
                                // locations cannot be compared, stop following
                            }
                        }
                    }
                }

                if (redirected == null) {
                    // done, return the last response
                    break;
                }

                // continue with redirected response
                response = redirected;
                // Same set of redirect codes as the switch above; any other status ends the loop
                // on the next check.
                isHttpRedirect = (
                        response.statusCode == 301 ||
                                response.statusCode == 300 ||
                                response.statusCode == 303 ||
                                response.statusCode == 302 ||
                                response.statusCode == 307
                );
                redirectCount++;
            }

            return response;
        }
        throw new IOException("No URL provided");
    }

    /**
     * Reuses socket and proxySocket when they are set and opens connections otherwise; after a
     * response is read the used connection is stored in socket. It returns the proxy's answer
     * early when a CONNECT tunnel is refused. It also returns the first response when a plain
     * proxy replies with anything but a 407 it can retry. Any other IOException closes sockets
     * opened here that were not stored, then is rethrown.
     */
    public final HttpResponse sendRequest(URL url, String authorization) throws IOException {
        // Local copies let the error handler tell sockets opened in this call from those already
        // kept in the fields.
        Socket sockProxy = proxySocket;
        Socket sockHttp = socket;
        HttpRequestBuilder request = requestBuilder;
        SSLSocket sockHttps = null;
        boolean isSecure = false;
        byte[] httpQuery = null;
        HttpResponse response = null;
        OutputStream out = null;
        InputStream in = null;

        // Only http and https are accepted; any other scheme fails before any socket is opened.
        if ("https".equals(url.getProtocol())) {
            isSecure = true;
        } else if (!"http".equals(url.getProtocol())) {
            throw new IOException("Unsupported URL Protocol");
        }

        String host = url.getHost();
        // A non-null result means the request goes through the proxy at
        // getProxyHost():getProxyPort(), which this call also refreshes for the platform proxy.
        Proxy p = selectProxy(url);

        try {
            if (method == null || method.isEmpty()) {
                // Default to POST when a request body is set, else GET.
                if (requestBodyStream != null) {
                    method = "POST";
                } else {
                    method = "GET";
                }
            }

            // Step 1 - create request
            httpQuery = buildRequestLine(url, p, isSecure);

            // Step 2 - open
            if (sockHttp == null) {
                // For https the TLS socket is either layered over a CONNECT tunnel through the
                // proxy or connected directly; the port defaults to 443.
                if (isSecure) {
                    SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

                    InetSocketAddress address = null;
                    // An existing proxySocket is reused as an open tunnel; only a missing one
                    // leads to a new CONNECT exchange.
                    if (p != null) {
                        // check for proxy socket
                        if (sockProxy == null) {
                            sockProxy = new Socket();
                            sockProxy.connect(new InetSocketAddress(getProxyHost(), getProxyPort()), connectTimeout);
                            sockProxy.setSoTimeout(readTimeout);

                            out = sockProxy.getOutputStream();
                            // CONNECT names the target host and port; the real request line,
                            // headers and body are sent only later, inside TLS.
                            out.write(request.connectRequest("CONNECT", host, (url.getPort() > 0 ? url.getPort() : 443)));
                            out.write(request.hostHeader(host));
                            out.write(request.crlf());
                            out.flush();

                            in = sockProxy.getInputStream();
                            // The proxy's reply to CONNECT is parsed like any response; 200 means
                            // the tunnel is open.
                            response = readResponse(in);
                            response.url = url;
                            response.method = "CONNECT";
                            response.secure = true;

                            // resubmit with user authorization
                            if (response.statusCode == 407) {
                                // The CONNECT is repeated on a new socket with Proxy-Authorization
                                // added, and the old connection is closed instead of reused.
                                proxyAuthorization = new AuthHeaderBuilder(proxyUsername, proxyPassword).createAuthorization(response);

                                out.flush();
                                out.close();
                                sockProxy.close();
                                sockProxy = new Socket();
                                sockProxy.connect(new InetSocketAddress(getProxyHost(), getProxyPort()), connectTimeout);
                                sockProxy.setSoTimeout(readTimeout);

                                out = sockProxy.getOutputStream();
                                out.write(request.connectRequest("CONNECT", host, (url.getPort() > 0 ? url.getPort() : 443)));
                                out.write(request.hostHeader(host));
                                out.write(request.header("Proxy-Authorization", proxyAuthorization));
                                out.write(request.crlf());
                                out.flush();

                                in = sockProxy.getInputStream();
                                response = readResponse(in);
                            }

                            // check for authorization failed again
                            if (response.statusCode != 200) {
                                // A refused tunnel is closed and the proxy's response becomes the
                                // result; nothing is sent to the target host.
                                sockProxy.close();
                                proxySocket = null;
                                return response;
                            }

                        }
                        // autoClose true makes closing the TLS socket also close the tunnel socket
                        // beneath it.
                        sockHttps = (SSLSocket) factory.createSocket(sockProxy, host, (url.getPort() > 0 ? url.getPort() : 443), true);
                        // The tunnel is stored so a later call with no kept socket can layer a new
                        // TLS socket on it.
                        proxySocket = sockProxy;
                    } else {
                        // Direct TLS connection to the target, with 443 when the URL gives no
                        // port.
                        address = new InetSocketAddress(host, (url.getPort() > 0 ? url.getPort() : 443));

                        sockHttps = (SSLSocket) factory.createSocket();
                        sockHttps.connect(address, connectTimeout);
                    }

                    // set the hostname to include in the TLS negotiation
                    if (sniEnabled && sockHttps != null) {
                        setSniHostname(sockHttps, url.getHost());
                    } else if (!sniEnabled && sockHttps != null) {
                        // force the setting to null/empty
                        setSniHostname(sockHttps, null);
                    }

                    // remove SSLv3
                    disableSslv3(sockHttps);

                    // Without cipherSuites the socket's default suites stay enabled.
                    if (cipherSuites != null) {
                        sockHttps.setEnabledCipherSuites(cipherSuites);
                    }

                    // check the server certificate against the requested host
                    sockHttps.setSoTimeout(readTimeout);
                    // The handshake runs before the hostname check so that a session exists to
                    // check; a handshake failure surfaces as an IOException.
                    sockHttps.startHandshake();
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sockHttps.getSession())) {
                        throw new IOException("Hostname does not match certificate");
                    }

                    // From here on the TLS socket is written to like a plain one.
                    sockHttp = sockHttps;

                } else if (p != null) {
                    // Plain http through a proxy: buildRequestLine gave the absolute URL, and this
                    // first attempt carries neither Proxy-Authorization nor the authorization
                    // argument.
                    sockHttp = new Socket();
                    sockHttp.connect(new InetSocketAddress(getProxyHost(), getProxyPort()), connectTimeout);
                    sockHttp.setSoTimeout(readTimeout);

                    out = sockHttp.getOutputStream();
                    out.write(httpQuery);
                    out.write(request.hostHeader(host));
                    for (String key : requestHeaders.keySet()) {
                        out.write(request.header(key, requestHeaders.get(key)));
                    }

                    // submit with attempt without password
                    out.write(request.crlf());
                    // The body goes out with this first attempt too, so resending after a 407
                    // depends on requestBody holding a copy.
                    writeBody(out);

                    in = sockHttp.getInputStream();
                    response = readResponse(in);
                    response.url = url;
                    response.method = method;
                    response.secure = isSecure;

                    // resubmit with user authorization
                    if (response.statusCode == 407 && (requestBody != null || requestBodyStream == null)) {
                        proxyAuthorization = new AuthHeaderBuilder(proxyUsername, proxyPassword).createAuthorization(response);
                        if (requestBody != null) {
                            requestBodyStream = new ByteArrayInputStream(requestBody.toByteArray());
                        }
                    } else {
                        // done
                        socket = sockHttp;
                        return response;
                    }
                } else {
                    // Direct plain http, with port 80 when the URL gives none.
                    sockHttp = new Socket();
                    sockHttp.connect(new InetSocketAddress(host, (url.getPort() > 0 ? url.getPort() : 80)), connectTimeout);
                }
            }

            // Common send path for new and reused connections; a reused socket also picks up the
            // current readTimeout.
            sockHttp.setSoTimeout(readTimeout);

            out = sockHttp.getOutputStream();
            out.write(httpQuery);
            out.write(request.hostHeader(host));
            for (String key : requestHeaders.keySet()) {
                out.write(request.header(key, requestHeaders.get(key)));
            }

            // include proxy authorization from a 407 response
            if (proxyAuthorization != null && !proxyAuthorization.isEmpty()) {
                out.write(request.header("Proxy-Authorization", proxyAuthorization));
            }

            // include authorization when given
            if (authorization != null && !authorization.isEmpty()) {
                out.write(request.header("Authorization", authorization));
            }

            // The blank line ends the header block, and the body, if any, follows it.
            out.write(request.crlf());
            writeBody(out);
            out.flush();

            in = sockHttp.getInputStream();
            response = readResponse(in);
            response.url = url;
            response.method = method;
            response.secure = isSecure;
            // Stored only after a response header was read, so a request that fails before that
            // leaves the field as it was.
            socket = sockHttp;

            requestBuilder = request;

            return response;
        } catch (MalformedURLException e1) {
            throw e1;
        } catch (IOException e2) {
            // release sockets opened by this call that were not kept
            if (sockHttp != socket) closeQuietly(sockHttp);
            if (sockHttps != null && sockHttps != socket) {
                closeQuietly(sockHttps);
                // A TLS socket layered on the tunnel closes it too, so proxySocket is cleared if
                // it still refers to that tunnel.
                if (proxySocket == sockProxy) proxySocket = null;
            }
            if (sockProxy != proxySocket) closeQuietly(sockProxy);
            throw e2;
        }
    }

    /**
     * Releases the kept connection and tunnel, and the next sendRequest opens new ones; calling it
     * again finds both fields null and does nothing.
     */
    public void close() {
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) { }
        }
        socket = null;
        closeQuietly(proxySocket);
        proxySocket = null;
    }

    /**
     * Accepts null and ignores errors from close.
     */
    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) { }
        }
    }

    /**
     * Copies requestBodyStream to out in 128 KiB reads until end of stream, reporting the running
     * total against Content-Length after each read. It does nothing when no body stream is set. A
     * missing or non-numeric Content-Length makes Long.parseLong throw NumberFormatException.
     */
    public final void writeBody(OutputStream out) throws IOException {
        if (requestBodyStream != null) {
            long length = Long.parseLong(requestHeaders.get("Content-Length"));

            int bytesRead;
            long totalRead = 0L;
            byte[] buffer = new byte[131072];
            InputStream input = requestBodyStream;

            ProgressListener pListener = progressListener;
            CancelListener cListener = cancelListener;
            int id = progressId;
            do {
                // Cancellation is checked before each read, so a cancel stops the upload within
                // one buffer; onCancel runs before the IOException aborts the send.
                if (cListener != null && cListener.isCancelled()) {
                    cListener.onCancel();
                    throw new IOException("detect isCancelled");
                }

                bytesRead = input.read(buffer);
                // Zero-byte reads write nothing; only -1 ends the loop.
                if (bytesRead > 0) {
                    out.write(buffer, 0, bytesRead);
                    totalRead += bytesRead;
                    if (pListener != null) {
                        // track progress due to progress listener
                        pListener.onProgress(id, totalRead, length);
                    }
                }

                // Thread.sleep throws when the thread is interrupted, so an interrupt during the
                // upload calls onCancel and aborts it with an IOException.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    if (cListener != null) {
                        cListener.onCancel();
                    }
                    throw new IOException("detect InterruptedException");
                }
            } while (bytesRead >= 0);
        }
    }

    /**
     * Names are matched case-insensitively, so setting "content-length" replaces an existing
     * "Content-Length" instead of sending both; the case of the new name is kept.
     */
    public final void setHeader(String header, String value) {
        // need to remove case sensitive header for replacing
        for (String key : requestHeaders.keySet()) {
            if (key.equalsIgnoreCase(header)) {
                requestHeaders.remove(key);
                break;
            }
        }
        requestHeaders.put(header, value);
    }

    /**
     * Starts from customProtocols when set, otherwise from the socket's enabled protocols, and
     * enables that list without SSLv3. For example, {TLSv1.2, SSLv3} becomes {TLSv1.2}.
     */
    public final void disableSslv3(SSLSocket sockHttps) {
        String[] tmp = sockHttps.getEnabledProtocols();
        if (customProtocols != null) {
            tmp = customProtocols;
        }
        ArrayList<String> protocols = new ArrayList<>(Arrays.asList(tmp));
        if (protocols.contains("SSLv3")) {
            protocols.remove("SSLv3");
            tmp = protocols.toArray(new String[0]);
        }
        sockHttps.setEnabledProtocols(tmp);
    }

    /**
     * On API 30 and later the SNI name is set through SSLParameters, where null leaves an empty
     * list that turns SNI off. Older versions call a setHostname method found by reflection, and
     * any failure there is ignored.
     */
    public final void setSniHostname(SSLSocket sockHttps, String hostname) {
        if (Build.VERSION.SDK_INT >= 30) {
            SSLParameters params = sockHttps.getSSLParameters();

            // an empty list disables SNI
            ArrayList<SNIServerName> list = new ArrayList<>(1);
            if (hostname != null) {
                list.add(new SNIHostName(hostname));
            }
            params.setServerNames(list);

            sockHttps.setSSLParameters(params);
        } else {
            try {
                sockHttps.getClass().getMethod("setHostname", String.class).invoke(sockHttps, hostname);
            } catch (Exception e) { }
        }
    }

    /**
     * Percent-encodes non-ASCII bytes and spaces in the URL, reparses it and builds the request
     * line. Plain http via a proxy sends the absolute URL; all other requests send the path, "/"
     * when it is empty, and the query.
     */
    public final byte[] buildRequestLine(URL url, Proxy p, boolean isSecure) throws UnsupportedEncodingException, MalformedURLException {
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            ByteArrayOutputStream nonAscii = new ByteArrayOutputStream();

            byte[] urlBytes = url.toString().getBytes("UTF-8");
            byte[] encodedSpace = "%20".getBytes("UTF-8");

            for (int i = 0; i < urlBytes.length; i++) {
                // Bytes with the high bit set are negative as Java bytes; each run of them is
                // collected and handed to URLEncoder together, so multi-byte characters stay
                // whole.
                if (urlBytes[i] < 0) {
                    nonAscii.write(urlBytes[i]);
                } else {
                    // add to output where non-ascii chars were pending
                    if (nonAscii.size() > 0) {
                        byte[] encoded = URLEncoder.encode(nonAscii.toString(), "UTF-8").getBytes("UTF-8");
                        bytesOut.write(encoded, 0, encoded.length);
                        nonAscii.reset();
                    }

                    // Spaces, byte 32, are written as %20 so the request line stays a single
                    // token.
                    if (urlBytes[i] == 32) {
                        bytesOut.write(encodedSpace, 0, encodedSpace.length);
                    } else {
                        bytesOut.write(urlBytes[i]);
                    }
                }
            }

            // add non-ascii chars still pending at the end
            if (nonAscii.size() > 0) {
                byte[] encoded = URLEncoder.encode(nonAscii.toString(), "UTF-8").getBytes("UTF-8");
                bytesOut.write(encoded, 0, encoded.length);
                nonAscii.reset();
            }

            // create a new URL, a new path/query is required of only ASCII supported characters
            URL parsed = new URL(bytesOut.toString("UTF-8"));

            // A plain-http proxy needs the absolute URL to know the target; https via a proxy uses
            // the tunnel and sends only the path.
            if (!isSecure && p != null) {
                return requestBuilder.requestLine(method, parsed.toExternalForm(), null);
            } else if (parsed.getPath().isEmpty()) {
                return requestBuilder.requestLine(method, "/", parsed.getQuery());
            } else {
                return requestBuilder.requestLine(method, parsed.getPath(), parsed.getQuery());
            }
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (MalformedURLException e) {
            throw e;
        }
    }

    /**
     * Reads bytes up to the first CRLF CRLF, or end of stream, as the header block, unfolds
     * continuation lines, and parses the status code and headers. It then attaches a body stream
     * chosen by Transfer-Encoding, status and Content-Length. Header names are stored upper-cased,
     * so a repeated header keeps only its last value.
     */
    public final HttpResponse readResponse(InputStream in) throws IOException {

        byte[] headerBytes = null;
        // The last four bytes read, used as a circular window to spot the blank line that ends the
        // headers.
        int[] ring;
        // lineOffsets[n] is where line n starts in clean, so line n spans lineOffsets[n] to
        // lineOffsets[n+1]; unused entries stay 0 and mark the end.
        int[] lineOffsets = new int[134];

        // A null stream throws IOException instead of producing a response.
        if (in != null) {
            ring = new int[4];
            ByteArrayOutputStream headerOut = new ByteArrayOutputStream();
            byte[] seperator = new byte[]{13,10,13,10}; // CR, LF, CR, LF

            int i = 0;

            // preload the ring with 4 bytes from input stream
            do {
                // A stream that ends within four bytes yields whatever was read as the header
                // block.
                ring[i] = in.read();

                // exit out if we hit the end
                if (ring[i] == -1) {
                    headerBytes = headerOut.toByteArray();
                    break;
                }

                headerOut.write(ring[i]);
                i++;
            } while (i < 4);

            i = 0;
            // i always indexes the oldest byte, so the ring read from i onward is the last four
            // bytes in arrival order. Reading stops right after the separator, leaving the body in
            // the stream, and the header block keeps the blank line.
            while (headerBytes == null) {
                // check for seperator
                boolean found = true;
                for (int j = 0; j < 4; j++) {
                    if (seperator[j] != ring[(i + j) % 4]) {
                        found = false;
                        break;
                    }
                }

                if (found) {
                    headerBytes = headerOut.toByteArray();
                    break;
                }

                ring[i] = in.read();
                if (ring[i] == -1) {
                    headerBytes = headerOut.toByteArray();
                    break;
                }

                headerOut.write(ring[i]);
                i = (i + 1) % 4;
            }

            // check for unfolding of lines, folded line breaks are marked with -1
            int len = headerBytes.length;
            byte[] clean = new byte[len];

            int offset = 0;
            lineOffsets[offset] = 0;
            // A CRLF followed by a tab or space marks a folded line; the CRLF is marked -1 so the
            // copy below drops it. For example, "X: a\r\n\tb" becomes "X: a b".
            for (int k = 0; k < len; k++) {
                if (headerBytes[k] == '\t' && k >= 2) {
                    if (headerBytes[k - 2] == '\r' && headerBytes[k - 1] == '\n') {
                        headerBytes[k] = ' ';
                        headerBytes[k - 2] = -1;
                        headerBytes[k - 1] = -1;
                    }
                }

                if (headerBytes[k] == ' ' && k >= 2) {
                    if (headerBytes[k - 2] == '\r' && headerBytes[k - 1] == '\n') {
                        headerBytes[k - 2] = -1;
                        headerBytes[k - 1] = -1;
                    }
                }
            }

            int z = 0;
            // Copies every unmarked byte and records where the next line starts after each LF, as
            // long as lineOffsets has room.
            for (int k = 0; k < len; k++) {
                if (headerBytes[k] != -1) {
                    clean[z++] = headerBytes[k];

                    if (headerBytes[k] == '\n' && offset + 1 < lineOffsets.length) {
                        lineOffsets[++offset] = z;
                    }
                }
            }

            HttpResponse response = new HttpResponse();

            String line = new String(clean, lineOffsets[0], lineOffsets[1]);
            // Drops the protocol before the first space; for example, "HTTP/1.1 404 Not Found\r\n"
            // leaves "404 Not Found".
            line = line.substring(line.substring(0, line.indexOf(" ")).length()).trim();

            // line keeps the status code
            String text = line;
            // A reason phrase after the code is cut off, so line ends up holding just the code,
            // 404 in the example.
            if (text.contains(" ")) {
                line = text.substring(0, text.indexOf(" "));
                response.statusCode = Integer.parseInt(line);
                text = text.substring(line.length()).trim();
            } else {
                response.statusCode = Integer.parseInt(line);
            }

            int length = 0;
            // Lines from index 1 on are headers; the empty line that ends the block is skipped,
            // and the first zero offset stops the loop.
            for (i = 2; i < 133; i++) {
                if (lineOffsets[i] == 0) {
                    break;
                }

                String header = new String(clean, lineOffsets[i - 1], lineOffsets[i] - lineOffsets[i - 1]);

                if (header.trim().isEmpty()) {
                    continue;
                }

                // The name is everything before the first colon and the value everything after it;
                // a line with no colon makes substring throw StringIndexOutOfBoundsException.
                int colon = header.indexOf(":");
                String name = header.substring(0, colon).trim();
                String value = header.substring(name.length() + 1).trim();

                // Content-Type and Content-Length are also copied out; a non-numeric
                // Content-Length throws NumberFormatException.
                if (!name.equalsIgnoreCase("Content-Encoding")) {
                    if (name.equalsIgnoreCase("Content-Type")) {
                        response.contentType = value;
                    } else if (name.equalsIgnoreCase("Content-Length")) {
                        length = Integer.parseInt(value);
                    }
                }
                // Upper-casing matches getHeader, which upper-cases its key before the lookup.
                response.headers.put(name.toUpperCase(Locale.ROOT), value);
            }

            // Chunked check. If chunked, this will return an input stream that will give the body in a non-chunked format
            String xfer = response.getHeader("Transfer-Encoding");
            if (xfer != null && xfer.equalsIgnoreCase("chunked")) {
                // line holds only the status code here, so this matches exactly 401 or 407;
                // reading the whole body moves the connection past it for the retried request.
                if (line.contentEquals(Integer.toString(401)) ||
                        line.contentEquals(Integer.toString(407))) {
                    // in order to reuse, need to capture entire body at once for easier header manupulation
                    ByteArrayOutputStream outBytes = new ByteArrayOutputStream();

                    ChunkedInputStream chunkIn = new ChunkedInputStream(in);

                    // Keeps reading until the chunked stream returns 0 or -1.
                    int nRecv = 0;
                    do {
                        byte[] recvBuffer = new byte[16384];
                        nRecv = chunkIn.read(recvBuffer, 0, 16384);
                        if (nRecv > 0) {
                            outBytes.write(recvBuffer, 0, nRecv);
                        }
                    } while (nRecv > 0);

                    response.body = new ByteArrayInputStream(outBytes.toByteArray());
                } else {
                    // wrap raw input stream in chunked input stream
                    response.body = new ChunkedInputStream(in);
                }
            } else if (line.contentEquals(Integer.toString(401)) ||
                    line.contentEquals(Integer.toString(407))) {
                // in order to reuse, need to capture entire body at once for easier header manupulation
                ByteArrayOutputStream outBytes = new ByteArrayOutputStream();

                // Reads at most Content-Length bytes and stops early if the stream ends; with no
                // length header nothing is read and the body is empty.
                if (length > 0) {
                    byte[] recvBuffer = new byte[Math.min(length, 16384)];
                    int total = 0;
                    int nRecv;
                    do {
                        nRecv = in.read(recvBuffer, 0, Math.min(recvBuffer.length, length - total));
                        if (nRecv <= 0) {
                            break;
                        }
                        outBytes.write(recvBuffer, 0, nRecv);
                        total += nRecv;
                    } while (total < length);
                }

                response.body = new ByteArrayInputStream(outBytes.toByteArray());
            } else if (response.getHeader("Content-Length") == null
                    && response.statusCode != 204 && response.statusCode != 304) {
                // no length given, the body ends when the connection closes
                response.body = in;
            } else {
                // wrap raw input stream in content length
                response.body = new LimitedInputStream(length, in);
            }

            return response;
        } else {
            throw new IOException("No Data Received.");
        }
    }

    /**
     * Returns the value that selectProxy stored from the platform selector whenever no usable
     * manual proxy is set, so selectProxy must run first for it to be current.
     */
    public final String getProxyHost() {
        if (useSystemProxy()) {
            return systemProxyHost;
        }

        return proxyHost;
    }

    /**
     * With a manual proxy configured it always returns an HTTP proxy for it. Otherwise it asks the
     * default ProxySelector, stores the first entry's host and port, and returns null for an entry
     * without an address, such as Proxy.NO_PROXY. A failed URI conversion also gives null.
     */
    public final Proxy selectProxy(URL url) {
        if (useSystemProxy()) {
            // attempt to get the default proxy
            try {
                ProxySelector selector = ProxySelector.getDefault();
                List<Proxy> proxies = selector.select(url.toURI());
                Proxy proxy = proxies.get(0);

                if (proxy != null && proxy.address() != null) {
                    InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
                    systemProxyHost = proxyAddress.getHostString();
                    systemProxyPort = proxyAddress.getPort();
                } else {
                    systemProxyHost = null;
                    systemProxyPort = 0;
                    return null;
                }

                return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(systemProxyHost, systemProxyPort));
            } catch (URISyntaxException e) { }
        } else {
            // use the supplied proxy information
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
        }

        return null;
    }

    public final int getProxyPort() {
        if (useSystemProxy()) {
            return systemProxyPort;
        }

        return proxyPort;
    }

    /**
     * A manual proxy counts only with a non-empty host and a positive port; for example, a host
     * with port 0 falls back to the platform selector.
     */
    public final boolean useSystemProxy() {
        return (proxyHost == null || proxyHost.isEmpty() || proxyPort <= 0);
    }
}
