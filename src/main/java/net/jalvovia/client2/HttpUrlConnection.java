/*
 * Sends HTTP/1.1 requests over raw sockets and parses the replies into HttpResponse objects,
 * either directly, through an HTTP proxy, or through a CONNECT tunnel for HTTPS. execute is the
 * entry point: it calls sendRequest, may retry once with an Authorization header on a 401, and
 * follows up to maxRedirects redirects. sendRequest picks a proxy with selectProxy and builds the
 * request line with encodeRequest. It then opens or reuses a socket, writes headers and the body
 * through writeBody, and hands the input stream to readResponse. The socket, proxySocket and
 * proxyAuthorization fields persist between calls. Later requests therefore reuse the same
 * connection and proxy credentials until disconnect clears the socket.
 */
package net.jalvovia.client2;

import app.http.transport.ChunkedInputStream;
import app.http.transport.HttpRequestBuilder;
import app.http.transport.LimitedInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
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
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpUrlConnection {

    /**
     * Connection kept from the last successful sendRequest; when non-null, the next request is
     * written on it instead of opening a new one.
     */
    public Socket socket;
    /**
     * Timeouts in milliseconds, passed to Socket.connect and setSoTimeout; 0 means wait without
     * limit.
     */
    public int connectTimeout = 0;
    public int readTimeout = 0;

    /**
     * Buffered copy of the request body; when set, execute and sendRequest refill bodyStream from
     * it so the body can be sent again after a 401 or 407.
     */
    public ByteArrayOutputStream requestBody = null;
    /**
     * Body written by writeBody, which reads it to the end, so a second send needs it replaced; a
     * non-null value also makes a null method default to POST.
     */
    public InputStream bodyStream = null;
    /**
     * Null or empty becomes POST or GET on the first sendRequest; following a redirect may change
     * it to GET.
     */
    public String method = null;
    public String username = null;
    public String password = null;

    /**
     * Explicit proxy; when the host is non-empty and the port positive, it replaces the system
     * ProxySelector (see useProxy).
     */
    public String proxyHost = null;
    public int proxyPort = 0;
    /**
     * Proxy found through ProxySelector by selectProxy; used as the connect target only when no
     * explicit proxy is set.
     */
    public String resolvedProxyHost = null;
    public int resolvedProxyPort = 0;
    public String proxyUsername = null;
    public String proxyPassword = null;
    /**
     * Extra headers sent on every request after Host; being a HashMap, their order on the wire is
     * not fixed.
     */
    public HashMap<String, String> requestHeaders = null;

    /**
     * Optional hooks read by writeBody: progress reports tagged with progressId, and a cancel
     * check before each read of the body.
     */
    public UploadProgressListener uploadListener = null;
    public int progressId = 0;
    public Cancelable cancelable = null;
    public HttpRequestBuilder requestWriter = null;

    /**
     * CR LF CR LF, the blank line that ends an HTTP header block, matched by readResponse.
     */
    private static final byte[] HEADER_SEPARATOR = new byte[] { 13, 10, 13, 10 };

    /**
     * Once built from a 407, this is sent as Proxy-Authorization on every later request through
     * this object.
     */
    public String proxyAuthorization = null;
    public boolean sniEnabled = true;
    /**
     * When false, execute follows only redirects whose scheme matches the URL passed to execute.
     */
    public boolean allowCrossProtocolRedirects = false;

    /**
     * Redirect limit for execute; redirectCount is reset to 0 by each execute call and counts the
     * hops that were followed.
     */
    public int maxRedirects = 5;
    public int redirectCount = 0;

    /**
     * Null keeps the SSL socket's defaults; see limitProtocols and sendRequest.
     */
    public String[] enabledProtocols = null;
    public String[] cipherSuites = null;

    public HttpUrlConnection() {
        socket = null;
        requestHeaders = new HashMap<>(134);
        requestWriter = new HttpRequestBuilder("HTTP/1.1");
    }

    /**
     * Replaces a header case-insensitively: a key equal ignoring case is removed first, so setting
     * "Content-Type" after "content-type" leaves one entry with the new spelling. Breaking right
     * after the removal stops iterating a map that has just been changed.
     */
    public final void setHeader(String key, String value) {

        for (String k : this.requestHeaders.keySet()) {
            if (k.equalsIgnoreCase(key)) {
                this.requestHeaders.remove(k);
                break;
            }
        }

        this.requestHeaders.put(key, value);
    }

    /**
     * Closes the kept socket, ignoring close errors, and clears it so the next sendRequest opens a
     * new connection; proxySocket is left as it is.
     */
    public void disconnect() {

        if (this.socket != null && !this.socket.isClosed()) {
            try {
                this.socket.close();
            } catch (IOException e) {
            }
        }
        this.socket = null;
    }

    /**
     * Runs one request with an authentication retry and redirects. Throws IOException for a null
     * URL, or for a 407 when selectProxy finds no proxy. Otherwise returns the last response read,
     * which may still be a redirect if maxRedirects was reached or the redirect could not be
     * followed.
     */
    public HttpResponse execute(URL url) throws IOException {

        if (url == null) {
            throw new IOException("No URL provided");
        }
        this.redirectCount = 0;
        HttpResponse response = sendRequest(url, null);
        // Only whether this is null is used below, in the 407 case.
        Proxy proxy = selectProxy(url);

        // Authentication
        if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && this.requestBody != null) {
            // For a 401 with a buffered body, the first send consumed bodyStream, so it is rebuilt
            // from requestBody before resending with the Authorization value. An empty value from
            // AuthHeaderBuilder means no retry, and the 401 is returned.
            String authorization = new AuthHeaderBuilder(this.username, this.password)
                    .buildAuthHeader(response);
            if (!authorization.isEmpty()) {
                this.bodyStream = new ByteArrayInputStream(this.requestBody.toByteArray());
                response = sendRequest(url, authorization);
            }
        } else if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && this.bodyStream == null
                && (this.method.equals("GET") || this.method.equals("DELETE"))) {
            // Without any body stream, only GET and DELETE are retried; method is non-null here
            // because sendRequest fills in a default before sending.
            String authorization = new AuthHeaderBuilder(this.username, this.password)
                    .buildAuthHeader(response);
            if (!authorization.isEmpty()) {
                response = sendRequest(url, authorization);
            }
        } else if (response.statusCode == HttpURLConnection.HTTP_PROXY_AUTH) {
            // A 407 with no proxy found fails with a message-less IOException; with a proxy, the
            // 407 falls through and is returned as it is.
            if (proxy == null) {
                throw new IOException();
            }
        }

        // Redirects
        while (true) {
            // Only 300, 301, 302, 303 and 307 count as redirects. Any other status, or
            // redirectCount reaching maxRedirects, returns the current response. For example, with
            // the default 5, after five followed hops a sixth 302 is returned to the caller.
            boolean redirect = false;
            switch (response.statusCode) {
            case HttpURLConnection.HTTP_MOVED_TEMP:
                redirect = true;
                break;
            case HttpURLConnection.HTTP_MOVED_PERM:
                redirect = true;
                break;
            case HttpURLConnection.HTTP_MULT_CHOICE:
                redirect = true;
                break;
            case HttpURLConnection.HTTP_SEE_OTHER:
                redirect = true;
                break;
            case 307:
                redirect = true;
                break;
            }
            if (!redirect || this.redirectCount >= this.maxRedirects) {
                return response;
            }

            HttpResponse redirectResponse = null;
            // A 307 redirect is only followed for GET and HEAD requests
            if (response.statusCode != 307 || "GET".equals(this.method) || "HEAD".equals(this.method)) {
                String location = response.getHeader("Location");
                if (location != null) {
                    URL newUrl = new URL(url, location);

                    if (url.getProtocol().equals(newUrl.getProtocol()) || this.allowCrossProtocolRedirects) {
                        try {
                            // A Location equal to the current URL is not followed;
                            // redirectResponse stays null, and the loop ends with this redirect
                            // response.
                            if (!newUrl.toURI().equals(url.toURI())) {
                                // Close the old socket; the redirect body is left unread, so
                                // the new request needs a new connection
                                if (this.socket != null) {
                                    this.socket.close();
                                    this.socket = null;
                                }
                                if (this.proxySocket != null) {
                                    this.proxySocket.close();
                                    this.proxySocket = null;
                                }
                                // Reset the method
                                if (!("GET".equals(this.method) || "HEAD".equals(this.method))) {
                                    this.method = "GET";
                                    this.bodyStream = null;
                                    this.requestHeaders.remove("Content-Length");
                                    this.requestHeaders.remove("Content-Type");
                                    this.requestHeaders.remove("Content-Encoding");
                                    this.requestHeaders.remove("Transfer-Encoding");
                                }
                                // Request the new URL
                                redirectResponse = sendRequest(newUrl, null);

                                // The redirect target gets its own single 401 retry with the same
                                // credentials; no body is rebuilt, since the method is GET or HEAD
                                // at this point.
                                if (redirectResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    String authorization = new AuthHeaderBuilder(username, password)
                                            .buildAuthHeader(redirectResponse);
                                    if (!authorization.isEmpty()) {
                                        redirectResponse = sendRequest(newUrl, authorization);
                                    }
                                }
                            }
                        } catch (URISyntaxException e) {
                            // A Location that is not a valid URI stops the following, and the
                            // redirect response is returned.
                            redirectResponse = null;
                        }
                    }
                }
            }

            // Null means the redirect was not followed (a 307 for another method, no Location, a
            // scheme change, the same URL or a bad URI), so the redirect response itself is
            // returned.
            if (redirectResponse == null) {
                break;
            }
            response = redirectResponse;
            redirectCount++;
        }
        return response;
    }

    /*
     * Sets the Server Name Indication (SNI) host name of the socket; a null
     * host name disables it
     */
    public final void enableSni(SSLSocket socket, String hostname) {

        // From Android API level R, the standard SSLParameters call is used, and a null host name
        // leaves the server-name list empty. Earlier levels call a setHostname method by
        // reflection if the socket class has one. Any failure there is ignored, so the handshake
        // goes on without SNI.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            SSLParameters parameters = socket.getSSLParameters();
            ArrayList<SNIServerName> serverName = new ArrayList<SNIServerName>(1);
            if (hostname != null) {
                serverName.add((SNIServerName) new SNIHostName(hostname));
            }
            parameters.setServerNames(serverName);
            socket.setSSLParameters(parameters);
        } else {
            try {
                socket.getClass()
                        .getMethod("setHostname", String.class)
                        .invoke(socket, new Object[] { hostname });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Host and port for the TCP connection when a proxy is used: the one resolved from
     * ProxySelector by selectProxy, or the explicit proxyHost and proxyPort. The resolved values
     * are meaningful only after selectProxy has run for the URL.
     */
    public final String getConnectHost() {
        return this.useProxy() ? this.resolvedProxyHost : this.proxyHost;
    }

    public final int getConnectPort() {
        return this.useProxy() ? this.resolvedProxyPort : this.proxyPort;
    }

    /**
     * Returns an HTTP proxy for the URL, or null for a direct connection. It stores the resolved
     * host and port for getConnectHost and getConnectPort.
     */
    public final Proxy selectProxy(URL url) {

        if (this.useProxy()) {
            try {
                List<Proxy> proxies =
                        ProxySelector.getDefault().select(url.toURI());
                // Only the first selector entry is considered; an entry without an address, such
                // as Proxy.NO_PROXY, means a direct connection and clears the resolved fields.
                Proxy proxy = proxies.get(0);
                if (proxy != null && proxy.address() != null) {
                    // getHostString keeps the given name without a reverse lookup.
                    InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
                    this.resolvedProxyHost = proxyAddress.getHostString();
                    this.resolvedProxyPort = proxyAddress.getPort();
                    InetSocketAddress p = new InetSocketAddress(this.resolvedProxyHost, this.resolvedProxyPort);
                    return new Proxy(Proxy.Type.HTTP, p);
                } else {
                    this.resolvedProxyHost = null;
                    this.resolvedProxyPort = 0;
                    return null;
                }
            } catch (URISyntaxException e) {
                return null;
            }
        } else {
            // An explicit proxy is returned for every URL, including https ones, which then go
            // through a CONNECT tunnel.
            InetSocketAddress p = new InetSocketAddress(this.proxyHost, this.proxyPort);
            return new Proxy(Proxy.Type.HTTP, p);
        }
    }

    public final byte[] encodeRequest(URL url, Proxy proxy, boolean isSecure)
            throws UnsupportedEncodingException, MalformedURLException {

        // Percent-encodes the non-ASCII bytes and the spaces of the URL
        try {
            ByteArrayOutputStream requestUrl = new ByteArrayOutputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] input = url.toString().getBytes("UTF-8");
            byte[] space = "%20".getBytes("UTF-8");

            for (int index = 0; index < input.length; index++) {
                // Signed bytes are negative for values 128 to 255, the bytes of multi-byte UTF-8
                // characters; they are collected so a whole character is encoded at once.
                if (input[index] < 0) {
                    buffer.write(input[index]);
                } else {
                    // An ASCII byte ends a non-ASCII run, so the buffered run is written as
                    // encoded text before this byte.
                    if (buffer.size() > 0) {
                        byte[] b = URLEncoder.encode(buffer.toString(), "UTF-8").getBytes("UTF-8");
                        requestUrl.write(b, 0, b.length);
                        buffer.reset();
                    }
                    if (input[index] == 32) {
                        requestUrl.write(space, 0, space.length);
                    } else {
                        requestUrl.write(input[index]);
                    }
                }
            }
            // Flushes a non-ASCII run that reaches the end of the URL.
            if (buffer.size() > 0) {
                byte[] b = URLEncoder.encode(buffer.toString(), "UTF-8").getBytes("UTF-8");
                requestUrl.write(b, 0, b.length);
                buffer.reset();
            }
            URL pathUrl = new URL(requestUrl.toString("UTF-8"));

            if (isSecure || proxy == null) {
                if (pathUrl.getPath().isEmpty()) {
                    return this.requestWriter.requestLine(this.method, "/", pathUrl.getQuery());
                } else {
                    return this.requestWriter.requestLine(this.method, pathUrl.getPath(), pathUrl.getQuery());
                }
            } else {
                return this.requestWriter.requestLine(this.method, pathUrl.toExternalForm(), null);
            }
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (MalformedURLException e) {
            throw e;
        }
    }

    /**
     * Parses a status line and headers from the stream and attaches a body stream sized by the
     * headers. The header block is read one byte at a time, so nothing after the blank line is
     * consumed and the body stays on the source. A null source throws IOException.
     */
    public final HttpResponse readResponse(InputStream source) throws IOException {

        byte[] responseData = null;
        // Last four bytes read, compared with HEADER_SEPARATOR to find the end of the headers.
        int[] tokens = new int[4];
        ByteArrayOutputStream data = new ByteArrayOutputStream();

        if (source != null) {
            // Read the first four bytes of the response
            for (int i = 0; i < 4 && responseData == null; i++) {
                tokens[i] = source.read();
                // If the stream ends within the first four bytes, whatever was read is parsed as
                // it is, and the search loop below is skipped.
                if (tokens[i] != -1) {
                    data.write(tokens[i]);
                } else {
                    // Reached end of data stream
                    responseData = data.toByteArray();
                }
            }
            // Read byte by byte until the last four bytes are the header
            // separator; tokens is used as a ring buffer starting at j
            int j = 0;
            while (responseData == null) {
                boolean found = false;
                // found is set only if all four positions match, after which the loop ends with
                // the separator included in data.
                for (int b = 0; b < HEADER_SEPARATOR.length && HEADER_SEPARATOR[b] == tokens[(j + b) % 4]; b++) {
                    if (b == HEADER_SEPARATOR.length - 1) {
                        found = true;
                    }
                }
                if (!found) {
                    // Reading -1 ends the loop as well, so a stream that closes before a blank
                    // line yields just the bytes received.
                    tokens[j] = source.read();
                    if (tokens[j] != -1) {
                        data.write(tokens[j]);
                        j = (j + 1) % 4;
                        continue;
                    }
                }
                responseData = data.toByteArray();
            }

            byte[] resultData = new byte[responseData.length];
            // Start offset in resultData of each line: entry 0 is the status line, and entry n is
            // the line after the n-th LF. Only 134 entries are kept. Unfilled entries stay 0,
            // which the header loop uses as its end mark.
            int[] lineNumber = new int[134];
            int position = 0;
            int line = 1;
            lineNumber[0] = 0;

            // Looks for multi-line headers and collapses multiple lines into a
            // single line
            for (int i = 0; i < responseData.length; i++) {
                // The first two bytes cannot follow a CR LF, so the folding checks start at index
                // 2.
                if (i < 2) {
                    continue;
                }
                // Header folding: a CR LF followed by a tab or space continues the previous line.
                // Both line-break bytes are marked -1 to be dropped in the copy below, and a tab
                // becomes a space, so "A: x\r\n\ty" becomes "A: x y".
                if (responseData[i] == 9 && responseData[i - 2] == 13 && responseData[i - 1] == 10) {
                    responseData[i] = 32;
                    responseData[i - 2] = -1;
                    responseData[i - 1] = -1;
                    continue;
                }
                if (responseData[i] == 32 && responseData[i - 2] == 13 && responseData[i - 1] == 10) {
                    responseData[i - 2] = -1;
                    responseData[i - 1] = -1;
                }
            }

            // Find each of the lines of the response header data
            for (int i = 0; i < responseData.length; i++) {
                if (responseData[i] == -1) {
                    continue;
                }
                // Copies every byte not marked -1, recording the offset just after each LF as the
                // start of the next line.
                resultData[position++] = responseData[i];
                if (responseData[i] == 10 && line < lineNumber.length) {
                    lineNumber[line++] = position;
                }
            }

            HttpResponse newResponse = new HttpResponse();

            // The first line of response data is the Response code line
            String statusLine = new String(resultData, lineNumber[0],
                    lineNumber[1]);
            // The code is the first word after the first space: "HTTP/1.1 200 OK\r\n" trims to
            // "200 OK" and then gives "200", while "HTTP/1.1 204\r\n" gives "204". A line with no
            // space or no number ends in a runtime exception.
            String statusCode = statusLine.substring(statusLine.indexOf(" ")).trim();

            if (statusCode.contains(" ")) {
                statusCode = statusCode.substring(0, statusCode.indexOf(" "));
                newResponse.statusCode = Integer.parseInt(statusCode);
            } else {
                newResponse.statusCode = Integer.parseInt(statusCode);
            }

            // Parses headers into individual lines. Body data is the part
            // following the first blank line.
            // The start of each line is the responseHeader key.
            String header = null;
            // Stays 0 when Content-Length is absent, which makes the limited or buffered body
            // below empty.
            int contentLength = 0;
            // Line p-1 spans lineNumber[p-1] to lineNumber[p], so p = 2 is the first header line.
            // The loop stops at the first unset offset; the trailing blank line is read but
            // skipped as empty.
            pLoop: for (int p = 2; p < 133; p++) {
                if (lineNumber[p] == 0) {
                    break pLoop;
                }
                header = new String(resultData, lineNumber[p - 1],
                        lineNumber[p] - lineNumber[p - 1]);
                if (!header.trim().isEmpty()) {
                    // Key is the text before the first colon, so "Content-Length: 42\r\n" gives
                    // key "Content-Length" and value "42". A non-blank line without a colon
                    // throws.
                    String key = header.substring(0, header.indexOf(":")).trim();
                    String value = header.substring(key.length() + 1).trim();
                    if (key.equalsIgnoreCase("Content-Encoding")) {
                        newResponse.contentEncoding = value;
                    } else if (key.equalsIgnoreCase("Content-Type")) {
                        newResponse.contentType = value;
                    } else if (key.equalsIgnoreCase("Content-Length")) {
                        contentLength = Integer.parseInt(value);
                        newResponse.contentLength = contentLength;
                    }
                    // Keys are stored upper-cased for HttpResponse.getHeader; a repeated header
                    // keeps only its last value.
                    newResponse.headers.put(key.toUpperCase(Locale.ROOT), value);
                }
            }

            String transferEncoding = newResponse.getHeader("Transfer-Encoding");
            // Chunked bodies are decoded by ChunkedInputStream; for any status but 401 and 407,
            // the decoder is returned unread over the socket.
            if (transferEncoding != null && transferEncoding.equalsIgnoreCase("chunked")) {
                if (!statusCode.contentEquals(Integer.toString(HttpURLConnection.HTTP_UNAUTHORIZED))
                        && !statusCode.contentEquals(Integer.toString(HttpURLConnection.HTTP_PROXY_AUTH))) {
                    newResponse.body = new ChunkedInputStream(source);
                    return newResponse;
                } else {
                    // For 401 and 407, the whole body is read into memory so the stream sits after
                    // it, because execute and sendRequest may resend the authorized request on the
                    // same socket.
                    ByteArrayOutputStream completeBody = new ByteArrayOutputStream();
                    ChunkedInputStream sourceBody = new ChunkedInputStream(source);
                    int count = 0;
                    do {
                        byte[] tempData = new byte[16384];
                        // Reads in 16384-byte blocks until the decoder returns 0 or -1.
                        count = sourceBody.read(tempData, 0, 16384);
                        if (count > 0) {
                            completeBody.write(tempData, 0, count);
                        } else {
                            break;
                        }
                    } while (count > 0);

                    newResponse.body = new ByteArrayInputStream(completeBody.toByteArray());
                    return newResponse;
                }
            } else if (!statusCode.contentEquals(Integer.toString(HttpURLConnection.HTTP_UNAUTHORIZED))
                    && !statusCode.contentEquals(Integer.toString(HttpURLConnection.HTTP_PROXY_AUTH))) {
                // Without Content-Length, the body runs to the end of the stream, so source is
                // returned directly. With one, or for 204 and 304, which carry no body, the stream
                // is limited to contentLength bytes (0 when the header is absent).
                if (newResponse.getHeader("Content-Length") == null
                        && newResponse.statusCode != HttpURLConnection.HTTP_NO_CONTENT
                        && newResponse.statusCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    newResponse.body = source;
                } else {
                    newResponse.body = new LimitedInputStream(contentLength,
                            source);
                }
                return newResponse;
            } else {
                // For a 401 or 407 without chunking, exactly Content-Length bytes are read into
                // memory so a request can follow on the same connection. A missing length gives an
                // empty body, and the read stops early if the stream ends.
                ByteArrayOutputStream completeBody = new ByteArrayOutputStream();
                if (contentLength > 0) {
                    int length = 0;
                    // The buffer is min(length, 16384); a length of 20000, for example, is read as
                    // at most 16384 and then 3616 bytes.
                    byte[] tempData = new byte[Math.min(contentLength, 16384)];
                    do {
                        int count = source.read(tempData, 0,
                                Math.min(tempData.length, contentLength - length));
                        length += count;
                        if (count > 0) {
                            completeBody.write(tempData, 0, count);
                        } else {
                            break;
                        }
                    } while (length < contentLength);
                }
                newResponse.body = new ByteArrayInputStream(completeBody.toByteArray());
                return newResponse;
            }
        } else {
            throw new IOException("No Data Received.");
        }
    }

    /**
     * Plain socket carrying the CONNECT tunnel to the proxy under the current SSL socket; while
     * set, it is reused as the tunnel when a new SSL socket is needed.
     */
    public Socket proxySocket = null;

    /**
     * Sends one request to url and returns the parsed response. It reuses this.socket when set,
     * and otherwise connects directly, through a plain proxy, or through a CONNECT tunnel for
     * HTTPS. A non-null authorization goes out as the Authorization header. Only http and https
     * URLs are accepted.
     */
    public final HttpResponse sendRequest(URL url, String authorization) throws IOException {

        // Fields are read into locals once; the socket and writer are stored back only when a
        // request completes.
        Socket tmpProxySocket = this.proxySocket;
        Socket tmpSocket = this.socket;
        HttpRequestBuilder tmpWriter = this.requestWriter;
        boolean secure = false;

        // Determine requestUrl scheme
        if ("https".equals(url.getProtocol())) {
            secure = true;
        } else if ("http".equals(url.getProtocol())) {
            secure = false;
        } else {
            throw new IOException("Unsupported URL Protocol");
        }

        String requestHost = url.getHost();
        // Also refreshes the resolved system proxy host and port used by getConnectHost and
        // getConnectPort.
        Proxy proxy = this.selectProxy(url);

        Socket newSocket = tmpSocket;
        HttpResponse newResponse = null;
        try {
            // Unless a specific request method is set explicitly, default to
            // POST or GET depending on if there is body data or not.
            if (this.method == null || this.method.isEmpty()) {
                if (this.bodyStream != null) {
                    this.method = "POST";
                } else {
                    this.method = "GET";
                }
            }

            // Encode the Request-Line
            byte[] requestLine = this.encodeRequest(url, proxy, secure);

            // Initialize the socket
            if (tmpSocket == null) {
                // A new connection is opened only when no socket is kept; otherwise the request
                // goes straight to the write step below on the old one.
                if (secure) {
                    SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory
                            .getDefault();
                    SSLSocket sslsock = null;
                    if (proxy != null) {
                        Socket tunnelSocket = tmpProxySocket;
                        // With no tunnel yet, a plain socket to the proxy sends CONNECT for the
                        // target host and port (443 when the URL has none), followed by Host and a
                        // blank line.
                        if (tmpProxySocket == null) {

                            // Creates a proxy socket and then send a CONNECT
                            // message to create the tunnel
                            Socket tempSocket = new Socket();
                            newSocket = tempSocket;

                            tempSocket.connect(new InetSocketAddress(this.getConnectHost(),
                                            this.getConnectPort()),
                                    this.connectTimeout);
                            tempSocket.setSoTimeout(this.readTimeout);

                            OutputStream outputStream = tempSocket.getOutputStream();
                            outputStream.write(tmpWriter.connectRequest("CONNECT", requestHost,
                                    (url.getPort() > 0 ? url.getPort() : 443)));
                            outputStream.write(tmpWriter.hostHeader(requestHost));
                            outputStream.write(tmpWriter.crlf());
                            outputStream.flush();

                            newResponse = this.readResponse(tempSocket.getInputStream());
                            // The proxy's reply is marked as a CONNECT response, since it may be
                            // returned to the caller below.
                            newResponse.requestUrl = url;
                            newResponse.requestMethod = "CONNECT";
                            newResponse.secure = true;

                            // If authorization is required, ie 407, resend
                            // connect message
                            // with authorization header.
                            if (newResponse.statusCode == HttpURLConnection.HTTP_PROXY_AUTH) {
                                // On a 407, the proxy credentials become proxyAuthorization, the
                                // socket is closed, and a fresh one sends CONNECT again with that
                                // header; a second 407 is not retried.
                                this.proxyAuthorization = new AuthHeaderBuilder(
                                        this.proxyUsername, this.proxyPassword)
                                        .buildAuthHeader(newResponse);
                                outputStream.flush();
                                outputStream.close();
                                tempSocket.close();

                                tempSocket = new Socket();
                                newSocket = tempSocket;
                                tempSocket.connect(new InetSocketAddress(this.getConnectHost(),
                                                this.getConnectPort()),
                                        this.connectTimeout);
                                tempSocket.setSoTimeout(this.readTimeout);

                                outputStream = tempSocket.getOutputStream();
                                outputStream.write(tmpWriter.connectRequest("CONNECT", requestHost,
                                        (url.getPort() > 0 ? url.getPort() : 443)));
                                outputStream.write(tmpWriter.hostHeader(requestHost));
                                outputStream.write(tmpWriter
                                        .header("Proxy-Authorization", this.proxyAuthorization));
                                outputStream.write(tmpWriter.crlf());
                                outputStream.flush();

                                newResponse = this.readResponse(tempSocket.getInputStream());
                            }
                            // Any status other than 200 means no tunnel, so the socket is closed
                            // and the proxy's response is returned before any TLS starts.
                            if (newResponse.statusCode != HttpURLConnection.HTTP_OK) {
                                tempSocket.close();
                                this.proxySocket = null;
                                return newResponse;
                            }
                            tunnelSocket = tempSocket;
                        }
                        // Upgrade an existing clear socket to an SSL
                        // socket
                        sslsock = (SSLSocket) sslSocketFactory.createSocket(tunnelSocket,
                                requestHost, (url.getPort() > 0 ? url.getPort() : 443), true);
                        // The SSL socket was created with autoClose true, so closing it also
                        // closes this tunnel; the catch below then clears proxySocket.
                        this.proxySocket = tunnelSocket;
                    } else {
                        InetSocketAddress remoteAddress = new InetSocketAddress(requestHost,
                                (url.getPort() > 0 ? url.getPort() : 443));

                        // Direct HTTPS: the socket is created unconnected so that connect can
                        // apply connectTimeout.
                        sslsock = (SSLSocket) sslSocketFactory.createSocket();
                        sslsock.connect(remoteAddress, connectTimeout);
                    }

                    // SNI carries the URL host unless sniEnabled is false, in which case enableSni
                    // is given null.
                    if (this.sniEnabled && sslsock != null) {

                        this.enableSni(sslsock, url.getHost());

                    } else if (!this.sniEnabled && sslsock != null) {

                        this.enableSni(sslsock, null);
                    }

                    // Protocols and cipher suites are set before startHandshake, since they take
                    // effect during the handshake.
                    this.limitProtocols(sslsock);

                    newSocket = sslsock;
                    if (this.cipherSuites != null) {
                        sslsock.setEnabledCipherSuites(this.cipherSuites);
                    }
                    sslsock.setSoTimeout(this.readTimeout);
                    sslsock.startHandshake();
                    // After the handshake, the host name is checked against the session with the
                    // default verifier; a mismatch closes the socket and throws before any request
                    // data is written.
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(requestHost,
                            sslsock.getSession())) {
                        sslsock.close();
                        this.proxySocket = null;
                        throw new SSLPeerUnverifiedException("Hostname " + requestHost + " not verified");
                    }
                } else {
                    // Plain HTTP through a proxy: the first attempt writes the full request
                    // without Proxy-Authorization or Authorization headers, and its response
                    // decides whether the common write below runs.
                    if (proxy != null) {
                        Socket tempSocket = new Socket();
                        newSocket = tempSocket;

                        tempSocket.connect(new InetSocketAddress(this.getConnectHost(),
                                this.getConnectPort()), this.connectTimeout);
                        tempSocket.setSoTimeout(this.readTimeout);

                        OutputStream outputStream = tempSocket.getOutputStream();
                        outputStream.write(requestLine);
                        outputStream.write(tmpWriter.hostHeader(requestHost));

                        for (String key : this.requestHeaders.keySet()) {
                            outputStream
                                    .write(tmpWriter.header(key, this.requestHeaders.get(key)));
                        }

                        outputStream.write(tmpWriter.crlf());
                        this.writeBody(outputStream);

                        newResponse = this.readResponse(tempSocket.getInputStream());
                        newResponse.requestUrl = url;
                        newResponse.requestMethod = this.method;
                        newResponse.secure = false;
                        // A 407 is answered on the same socket when the body can be sent again,
                        // that is, when it is buffered in requestBody or absent. newSocket stays
                        // tempSocket, so execution falls through to the common write with the new
                        // proxyAuthorization.
                        if (newResponse.statusCode == HttpURLConnection.HTTP_PROXY_AUTH
                                && (this.requestBody != null || this.bodyStream == null)) {
                            // Resend the request on the same socket with proxy
                            // authorization
                            this.proxyAuthorization = new AuthHeaderBuilder(
                                    this.proxyUsername, this.proxyPassword)
                                    .buildAuthHeader(newResponse);
                            if (this.requestBody != null) {
                                this.bodyStream = new ByteArrayInputStream(this.requestBody.toByteArray());
                            }
                            newSocket = tempSocket;
                        } else {
                            // Any other response, or a 407 with a streamed body that cannot be
                            // replayed, keeps the socket for reuse and is returned as it is.
                            this.socket = tempSocket;
                            return newResponse;
                        }
                    } else {
                        // Direct HTTP uses port 80 when the URL has none.
                        newSocket = new Socket();
                        newSocket.connect(new InetSocketAddress(
                                        requestHost, (url.getPort() > 0 ? url.getPort() : 80)),
                                this.connectTimeout);
                    }
                }
            }

            // Set again here because a reused socket skipped the setup above.
            newSocket.setSoTimeout(this.readTimeout);
            // write outgoing message
            OutputStream outputStream = newSocket.getOutputStream();
            {
                // Order on the wire: request line, Host, requestHeaders, Proxy-Authorization,
                // Authorization, blank line, then the body.
                outputStream.write(requestLine);
                outputStream.write(tmpWriter.hostHeader(requestHost));

                for (String key : this.requestHeaders.keySet()) {
                    outputStream.write(tmpWriter.header(key, this.requestHeaders.get(key)));
                }

                if (this.proxyAuthorization != null && !this.proxyAuthorization.isEmpty()) {
                    outputStream.write(tmpWriter.header("Proxy-Authorization",
                            this.proxyAuthorization));
                }
                if (authorization != null && !authorization.isEmpty()) {
                    outputStream.write(tmpWriter.header("Authorization", authorization));
                }

                outputStream.write(tmpWriter.crlf());
                this.writeBody(outputStream);
                outputStream.flush();
            }

            // Get the response
            newResponse = this.readResponse(newSocket.getInputStream());
            // The socket is kept once the response headers are parsed; its body may still be
            // unread when the caller receives the response.
            newResponse.requestUrl = url;
            newResponse.requestMethod = this.method;
            newResponse.secure = secure;

            this.socket = newSocket;
            this.requestWriter = tmpWriter;
            return newResponse;
        } catch (MalformedURLException e) {
            throw e;
        } catch (IOException e) {
            // Close the socket this call opened and did not keep (a tunnel under it closes with it)
            if (newSocket != null && newSocket != this.socket) {
                try {
                    newSocket.close();
                } catch (IOException e2) {
                }
                // A tunnel closed along with the SSL socket is forgotten, so the next HTTPS
                // request builds a new one.
                if (this.proxySocket != null && this.proxySocket.isClosed()) {
                    this.proxySocket = null;
                }
            }
            throw e;
        }
    }

    /*
     * Enables the configured protocols, or the socket's default ones, with
     * SSLv3 removed
     */
    public final void limitProtocols(final SSLSocket socket) {
        String[] protocols = socket.getEnabledProtocols();
        if (this.enabledProtocols != null) {
            protocols = this.enabledProtocols;
        }

        // Arrays.asList is fixed-size, so it is copied into an ArrayList before removing; {SSLv3,
        // TLSv1.2} becomes {TLSv1.2}.
        List<String> list = new ArrayList<String>(Arrays.asList(protocols));
        if (list.contains("SSLv3")) {
            list.remove("SSLv3");
            protocols = list.toArray(new String[0]);
        }
        socket.setEnabledProtocols(protocols);
    }

    public final void setProgressId(int id) {
        this.progressId = id;
    }

    /*
     * True when no explicit proxy is configured, so the system proxy selector
     * is consulted
     */
    public final boolean useProxy() {

        // Both a non-empty host and a positive port are needed; a host with port 0 still counts as
        // no explicit proxy.
        if (this.proxyHost != null && !this.proxyHost.isEmpty() && this.proxyPort > 0) {
            return false;
        }
        return true;
    }

    /**
     * Copies bodyStream to the socket in reads of up to 128 KiB until read returns -1, reporting
     * the running total to uploadListener; nothing is written when bodyStream is null.
     */
    public final void writeBody(OutputStream socketOutputStream) throws IOException {
        if (this.bodyStream != null) {
            // Requires a "Content-Length" entry stored under that exact spelling; a missing or
            // non-numeric value makes parseLong throw NumberFormatException before any byte is
            // sent.
            long totalSize = Long.parseLong(this.requestHeaders.get("Content-Length"));
            byte[] buffer = new byte[128 * 1024];
            InputStream inputStream = this.bodyStream;
            UploadProgressListener listener = this.uploadListener;
            Cancelable cancelable = this.cancelable;
            int id = this.progressId;

            long totalCount = 0;
            int READ_IMEOUT = 1;
            int count = 0;

            // Each pass checks for cancel, reads, writes and reports, then sleeps 1 ms; a read of
            // 0 keeps looping, and only -1 ends it.
            do {
                // Cancelling calls interruptOperation and throws IOException, leaving whatever
                // part of the body was already written on the socket.
                if (cancelable != null && cancelable.isCancelled()) {
                    cancelable.interruptOperation();
                    throw new IOException("detect isCancelled");
                }
                count = inputStream.read(buffer);
                if (count > 0) {
                    socketOutputStream.write(buffer, 0, count);
                    totalCount = totalCount + count;
                    if (listener != null) {
                        // completeSize is cumulative: if reads return 131072, 131072 and 45056
                        // bytes of a 307200-byte body, the reports are 131072, 262144 and 307200
                        // of 307200.
                        listener.notifyUploadProgress(id, totalCount, totalSize);
                    }
                }
                // A thread interruption during the pause becomes interruptOperation plus an
                // IOException, stopping the upload mid-body.
                try {
                    Thread.sleep(READ_IMEOUT);
                } catch (InterruptedException e) {
                    if (cancelable != null) {
                        cancelable.interruptOperation();
                    }
                    throw new IOException("detect InterruptedException");
                }
            } while (count >= 0);
        }
    }
}
