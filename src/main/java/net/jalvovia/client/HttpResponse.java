/*
 * Holds one parsed reply: status, upper-cased headers and the body stream, plus request details
 * that HttpConnection fills in after parsing.
 */
package net.jalvovia.client;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class HttpResponse {
    public URL url;
    public int statusCode = 0;
    public String contentType;
    public String method;
    public boolean secure;
    public HashMap<String,String> headers = null;
    public InputStream body;

    public HttpResponse() {
        headers = new HashMap<>(134);
    }

    /**
     * Returns the text after "charset=" up to any ';', upper-cased, or UTF-8 when it is absent;
     * for example, "text/html; charset=utf-8" gives "UTF-8".
     */
    public final String getCharset(String contentType) {
        String charset = "UTF-8";
        if (contentType.contains("charset")) {
            String substr = contentType.substring(contentType.indexOf("=", contentType.indexOf("charset")) + 1);
            if (substr.contains(";")) {
                substr = substr.substring(0, substr.indexOf(";"));
            }
            charset = substr.trim();
        }
        return charset.toUpperCase(Locale.ROOT);
    }

    public final String getHeader(String key) {
        return headers.get(key.toUpperCase(Locale.ROOT));
    }
}
