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
     * The map and sets keep insertion order, so roots that share a subject are tried in the order
     * passed to the constructor.
     */
    public final Map<X500Principal, Set<X509Certificate>> subjectToCertificates = new LinkedHashMap();

    /**
     * Constructor
     *
     * @param certificates trust root certificates
     */
    public BasicTrustRootIndex(X509Certificate... certificates) {
        for (X509Certificate x509Certificate : certificates) {
            X500Principal subjectX500Principal = x509Certificate.getSubjectX500Principal();
            Set<X509Certificate> hashSet = this.subjectToCertificates.get(subjectX500Principal);
            if (hashSet == null) {
                hashSet = new LinkedHashSet<>(1);
                this.subjectToCertificates.put(subjectX500Principal, hashSet);
            }
            // An equal certificate passed twice is stored once.
            hashSet.add(x509Certificate);
        }
    }

    @Override // app.tls.TrustRootIndex
    public X509Certificate findIssuer(X509Certificate x509Certificate) {
        // The issuer name only narrows the candidates. The first root whose key verifies the
        // signature wins, which tells apart roots with the same subject but different keys.
        X500Principal issuerX500Principal = x509Certificate.getIssuerX500Principal();
        Set<X509Certificate> set = this.subjectToCertificates.get(issuerX500Principal);
        if (set == null) {
            return null;
        }
        for (X509Certificate x509Certificate2 : set) {
            PublicKey publicKey = x509Certificate2.getPublicKey();
            try {
                x509Certificate.verify(publicKey);
                return x509Certificate2;
            } catch (Exception unused) {
            }
        }
        // Null both for an unknown issuer name and when no candidate key verifies.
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
