/*
 * Callers parse a challenge into an options map, check and narrow it with applyChallengeOptions,
 * add the request fields and a fresh cnonce, then pass the same map to buildAuthHeader. The header
 * is built only from that map, so every value the response hash needs must be put there first.
 */
package app.net.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

/**
 * HTTP Digest authentication (RFC 2617, MD5) for HttpUrlTransport: parses the challenge, then
 * builds the Authorization value from the options (username, password, method, uri, realm, nonce,
 * qop, nc, cnonce, opaque).
 */
public class DigestAuthenticator {
    public final String username;
    public final String password;

    public DigestAuthenticator(String username, String password) {
        this.username = username == null ? "" : username;
        this.password = password == null ? "" : password;
    }

    /**
     * Splits the challenge after "Digest" into its key=value pairs; quoted values lose their
     * quotes, keys are lower-cased.
     */
    public HashMap<String, String> parseChallenge(String challenge) {
        HashMap<String, String> options = new HashMap<>();
        // Splits only on commas followed by an even number of quotes, that is outside quoted
        // values: realm="a,b", nonce="x" yields two parts, not three.
        for (String part : challenge.trim().split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
            int eq = part.indexOf('=');
            // Parts with no '=' or with an empty key are skipped; a repeated key keeps its last
            // value.
            if (eq <= 0) {
                continue;
            }
            String value = part.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            options.put(part.substring(0, eq).trim().toLowerCase(Locale.ROOT), value);
        }
        return options;
    }

    /**
     * Checks the challenge can be answered: realm and nonce present (else IllegalArgumentException),
     * MD5 as the algorithm (else IllegalStateException). A qop list is narrowed to "auth".
     */
    public void applyChallengeOptions(HashMap<String, String> options, boolean isProxy) {
        if (options.get("realm") == null || options.get("nonce") == null) {
            throw new IllegalArgumentException((isProxy ? "Proxy" : "WWW") + " challenge without realm or nonce");
        }
        String algorithm = options.get("algorithm");
        if (algorithm != null && !"MD5".equalsIgnoreCase(algorithm)) {
            throw new IllegalStateException("Unsupported digest algorithm: " + algorithm);
        }
        String qop = options.get("qop");
        if (qop != null) {
            // Any qop value containing auth, such as "auth,auth-int", becomes the single token
            // auth; a list without it drops qop, so buildAuthHeader uses the form without nc and
            // cnonce.
            if (qop.toLowerCase(Locale.ROOT).contains("auth")) {
                options.put("qop", "auth");
            } else {
                options.remove("qop");
            }
        }
    }

    /**
     * The digest-uri of the request: its path with the query, "/" for an empty one.
     */
    public String digestUri(String path, String realm) {
        return path == null || path.isEmpty() ? "/" : path;
    }

    public String newCnonce() {
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        // Eight random bytes give a 16-character hex cnonce.
        return hex(random);
    }

    public String buildAuthHeader(HashMap<String, String> options) throws NoSuchAlgorithmException {
        String realm = options.get("realm");
        String nonce = options.get("nonce");
        String uri = options.get("uri");
        String qop = options.get("qop");
        // HA1 is MD5 of username:realm:password and HA2 of method:uri; a key missing from the map
        // is concatenated as the text null.
        String ha1 = md5(options.get("username") + ":" + realm + ":" + options.get("password"));
        String ha2 = md5(options.get("method") + ":" + uri);
        StringBuilder sb = new StringBuilder("Digest username=\"").append(options.get("username"))
                .append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce)
                .append("\", uri=\"").append(uri).append("\"");
        // With qop the response is MD5(HA1:nonce:nc:cnonce:qop:HA2), so nc and cnonce must be in
        // the map; without it the response is MD5(HA1:nonce:HA2).
        if (qop != null) {
            String nc = options.get("nc");
            String cnonce = options.get("cnonce");
            sb.append(", qop=").append(qop).append(", nc=").append(nc)
                    .append(", cnonce=\"").append(cnonce).append("\", response=\"")
                    .append(md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2))
                    .append("\"");
        } else {
            sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append("\"");
        }
        if (options.get("opaque") != null) {
            sb.append(", opaque=\"").append(options.get("opaque")).append("\"");
        }
        return sb.toString();
    }

    private static String md5(String s) throws NoSuchAlgorithmException {
        // Each digest is 16 bytes, written as 32 lowercase hex characters;
        // NoSuchAlgorithmException reaches the caller when MD5 is not available.
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes from sign-extending, so -1 becomes ff rather
            // than ffffffff.
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
