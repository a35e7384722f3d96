/*
 * Holds one parsed HTTP response: request details, status, body stream and headers. Header keys
 * are stored upper-cased, so getHeader finds them whatever case the caller uses.
 */
package net.jalvovia.client2;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class HttpResponse {
    public URL requestUrl;
    public String requestMethod;
    public boolean secure;
    public int statusCode = 0;
    public InputStream body;
    public String contentEncoding;
    public String contentType;
    public int contentLength;

    public HashMap<String, String> headers = null;

    public HttpResponse() {
        headers = new HashMap<>(134);
    }

    public final String getHeader(String headerName) {

        // Upper-casing with Locale.ROOT matches the keys that readResponse stores.
        headerName = headerName.toUpperCase(Locale.ROOT);

        return headers.get(headerName);

    }
}
