/*
 * Reorders and trims the certificates a peer presented into a chain running from the leaf up to a
 * trusted root found through the TrustRootIndex. Each round of clean starts from the last
 * certificate added and first asks the index for a trusted issuer. If there is none, it searches
 * the peer's remaining certificates with verifySignature, which needs both a name match and a
 * valid signature. Peer certificates that sign nothing in the path are left out. The walk ends
 * once a self-signed trusted certificate is added and is capped at nine rounds. equals and
 * hashCode depend only on the index.
 */
package app.tls;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/*
 * Builds a chain from the peer certificate up to a trusted root certificate.
 */
public final class TrustedChainCleaner extends CertificateChainCleaner {
    public final TrustRootIndex trustRootIndex;

    /**
     * Constructor
     *
     * @param trustRootIndex index of trusted root certificates
     */
    public TrustedChainCleaner(TrustRootIndex trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }

    @Override // app.tls.CertificateChainCleaner
    public List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
        boolean foundSigner;
        // The input list is copied and left unchanged; the leaf is taken first, and an empty chain
        // makes removeFirst throw NoSuchElementException.
        ArrayDeque<Certificate> queue = new ArrayDeque<>(chain);
        ArrayList result = new ArrayList();
        result.add(queue.removeFirst());
        // Nonzero once a trusted issuer has been added, so that a later dead end returns the chain
        // built so far instead of throwing.
        int foundTrustedCertificate = 0;
        // Follow the signers of the last certificate, at most 9 steps.
        for (int attempt = 0; attempt < 9; attempt++) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
            X509Certificate trustedCertificate = this.trustRootIndex.findIssuer(toVerify);
            if (trustedCertificate != null) {
                // Keeps a trusted leaf from being listed twice; for example, if the peer sends
                // only a trusted self-signed root R, findIssuer(R) returns R, the result stays [R]
                // and is returned.
                if (result.size() > 1 || !toVerify.equals(trustedCertificate)) {
                    result.add(trustedCertificate);
                }
                // A self-signed trusted certificate ends the chain.
                if (verifySignature(trustedCertificate, trustedCertificate)) {
                    return result;
                }
                // A trusted certificate that is not self-signed lets the walk continue upward from
                // it.
                foundTrustedCertificate = 1;
            } else {
                // Look for the signer among the remaining certificates sent by the peer.
                Iterator it = queue.iterator();
                while (true) {
                    if (it.hasNext()) {
                        X509Certificate signingCert = (X509Certificate) it.next();
                        if (verifySignature(toVerify, signingCert)) {
                            // The signer is removed from the queue so it cannot be matched again
                            // in a later round.
                            it.remove();
                            result.add(signingCert);
                            foundSigner = true;
                            break;
                        }
                    } else {
                        foundSigner = false;
                        break;
                    }
                }
                if (!foundSigner) {
                    if (foundTrustedCertificate != 0) {
                        return result;
                    }
                    throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
                }
            }
        }
        // Each round adds at most one certificate, so the result reaching this point holds at most
        // ten.
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    /*
     * Whether the first certificate was issued and signed by the second one.
     */
    public final boolean verifySignature(X509Certificate toVerify, X509Certificate signingCert) {
        // Comparing the issuer and subject names first skips signature checks on certificates
        // whose names differ.
        if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
            return false;
        }
        try {
            toVerify.verify(signingCert.getPublicKey());
            return true;
        } catch (GeneralSecurityException unused) {
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TrustedChainCleaner) || !((TrustedChainCleaner) obj).trustRootIndex.equals(this.trustRootIndex)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.trustRootIndex.hashCode();
    }
}
