/*
 * Groups trusted root certificates by subject name when the index is built, then answers issuer
 * lookups for a certificate by matching its issuer name against those subjects. A name match only
 * picks candidates; the one returned is the first whose public key verifies the certificate's
 * signature. The linked map and sets keep insertion order, so candidates are tried in the order
 * they were passed to the constructor. equals and hashCode delegate to the map, so two indexes
 * built from equal certificates compare equal.
 */
package app.tls;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/*
 * Trusted root certificates indexed by their subject.
 */
public final class BasicTrustRootIndex implements TrustRootIndex {
    /**
     * Several roots can share one subject name, each with its own key, so each subject maps to a
     * set; an equal certificate passed twice is kept once.
     */
    public final Map<X500Principal, Set<X509Certificate>> subjectToCertificates = new LinkedHashMap();

    /**
     * Constructor
     *
     * @param certificates trust root certificates
     */
    public BasicTrustRootIndex(X509Certificate... certificates) {
        for (X509Certificate certificate : certificates) {
            X500Principal subjectX500Principal = certificate.getSubjectX500Principal();
            Set<X509Certificate> subjectCertificates = this.subjectToCertificates.get(subjectX500Principal);
            // A set is created the first time a subject appears, sized for a single certificate.
            if (subjectCertificates == null) {
                subjectCertificates = new LinkedHashSet<>(1);
                this.subjectToCertificates.put(subjectX500Principal, subjectCertificates);
            }
            subjectCertificates.add(certificate);
        }
    }

    @Override // app.tls.TrustRootIndex
    public X509Certificate findIssuer(X509Certificate certificate) {
        X500Principal issuerX500Principal = certificate.getIssuerX500Principal();
        Set<X509Certificate> candidates = this.subjectToCertificates.get(issuerX500Principal);
        // No trusted root carries the certificate's issuer name, so none can have signed it.
        if (candidates == null) {
            return null;
        }
        for (X509Certificate candidate : candidates) {
            PublicKey publicKey = candidate.getPublicKey();
            // Any exception, whether a wrong key or an unsupported algorithm, just moves on to the
            // next candidate with the same subject.
            try {
                certificate.verify(publicKey);
                return candidate;
            } catch (Exception unused) {
            }
        }
        return null;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof BasicTrustRootIndex) {
            return ((BasicTrustRootIndex) obj).subjectToCertificates.equals(this.subjectToCertificates);
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.subjectToCertificates.hashCode();
    }
}
