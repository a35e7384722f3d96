package app.tls;

import java.security.cert.X509Certificate;

/**
 * Trusted root certificates looked up by the certificate they signed.
 */
public interface TrustRootIndex {
    /**
     * Returns the trusted certificate that signed the given one, or null if none did.
     */
    X509Certificate findIssuer(X509Certificate cert);
}
