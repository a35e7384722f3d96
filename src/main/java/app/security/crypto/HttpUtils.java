/*
 * Static HTTP helpers: an empty-string test, a body check by method name, and a path-plus-query
 * URL builder.
 */
package app.security.crypto;

import net.RequestTarget;

public class HttpUtils {
    public static boolean isNullOrEmpty(String str) {
        if (str == null || str.length() < 1)
            return true;
        return false;
    }

    /**
     * The comparison is exact and case-sensitive, so "get" counts as needing a body, and a null
     * method throws.
     */
    public static boolean requiresBody(String method) {
        if (method.equals("GET") || method.equals("HEAD"))
            return false;
        else
            return true;
    }

    public static String buildUrl(RequestTarget httpRequest) {
        String url = httpRequest.path();

        String queryString = httpRequest.query();
        if (queryString != null) {
            url = new StringBuilder().append(url).append('?')
                    .append(queryString).toString();
        }

        return url;
    }
}
