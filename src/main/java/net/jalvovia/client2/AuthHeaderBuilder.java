/*
 * Turns the authentication challenge of a 401 or 407 response into a credentials header value.
 * Both entry points pick the challenge header by status code and hand it, with the request method
 * and URL, to build. build answers a Basic challenge with the Base64 of user:password, and a
 * Digest challenge with an MD5 response made from the parsed realm, nonce, optional qop and
 * opaque. username and password are read on each call.
 */
package net.jalvovia.client2;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

import android.util.Base64;

/**
 * Builds the Authorization (or Proxy-Authorization) value answering the challenge of a 401/407
 * response: Basic or Digest (RFC 2617). Gives "" when there is no usable challenge or no user.
 */
public class AuthHeaderBuilder {
    public String username;
    public String password;

    public AuthHeaderBuilder(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * The proxy challenge is read only for status 407; every other status uses WWW-Authenticate.
     */
    public String buildAuthHeader(HttpResponse response) {
        String challenge = response.statusCode == 407
                ? response.getHeader("Proxy-Authenticate") : response.getHeader("WWW-Authenticate");
        return build(challenge, response.requestMethod, response.requestUrl);
    }

    /**
     * Same as buildAuthHeader, for the other client's response type, whose method and URL fields
     * are named differently.
     */
    public String createAuthorization(net.jalvovia.client.HttpResponse response) {
        String challenge = response.statusCode == 407
                ? response.getHeader("Proxy-Authenticate") : response.getHeader("WWW-Authenticate");
        return build(challenge, response.method, response.url);
    }

    private String build(String challenge, String method, URL url) {
        if (challenge == null || username == null) {
            return "";
        }
        // A null password counts as empty, so user "u" encodes "u:".
        String pass = password == null ? "" : password;
        String lower = challenge.trim().toLowerCase(Locale.ROOT);
        // Only the scheme at the start of the trimmed challenge is matched, ignoring case.
        if (lower.startsWith("basic")) {
            byte[] raw = (username + ":" + pass).getBytes(StandardCharsets.UTF_8);
            return "Basic " + Base64.encodeToString(raw, Base64.NO_WRAP);
        }
        if (!lower.startsWith("digest")) {
            return "";
        }
        HashMap<String, String> params = new HashMap<>();
        // Skips the six letters of "digest" and splits only on commas outside quotes: realm="a,b",
        // nonce="x" gives realm and nonce. Keys are lowercased; a repeated key keeps its last
        // value.
        for (String part : challenge.trim().substring(6).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String value = part.substring(eq + 1).trim();
                // The length check keeps a lone quote character from being cut to an invalid
                // range.
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                params.put(part.substring(0, eq).trim().toLowerCase(Locale.ROOT), value);
            }
        }
        String realm = params.get("realm");
        String nonce = params.get("nonce");
        if (realm == null || nonce == null) {
            return "";
        }
        // getFile keeps the query, so /p?q=1 is hashed whole; an empty path becomes /.
        String uri = url == null ? "/" : (url.getFile().isEmpty() ? "/" : url.getFile());
        String qop = params.get("qop");
        String ha1 = md5(username + ":" + realm + ":" + pass);
        String ha2 = md5((method == null ? "GET" : method) + ":" + uri);
        StringBuilder sb = new StringBuilder("Digest username=\"").append(username)
                .append("\", realm=\"").append(realm).append("\", nonce=\"").append(nonce)
                .append("\", uri=\"").append(uri).append("\"");
        // Any qop value containing auth selects qop=auth, with nonce count always 00000001 and a
        // fresh 16-hex-digit cnonce.
        if (qop != null && qop.contains("auth")) {
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            String cnonce = hex(random);
            String nc = "00000001";
            sb.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce)
                    .append("\", response=\"")
                    .append(md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)).append("\"");
        } else {
            sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append("\"");
        }
        if (params.get("opaque") != null) {
            sb.append(", opaque=\"").append(params.get("opaque")).append("\"");
        }
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes byte -1 print as ff, not ffffffff.
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
