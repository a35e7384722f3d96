/*
 * Decides whether a TLS peer certificate is valid for a hostname by reading the certificate's
 * subject alternative name entries. verify hands the session's first peer certificate to
 * verifyHostname. verifyHostname checks IP literals, as recognised by NetUtil.IP_ADDRESS_PATTERN,
 * against IP address entries case-insensitively. It checks other hostnames against DNS entries,
 * with wildcard support for one left-most label. getSubjectAltNamesOfType yields an empty list
 * when the certificate has no such entries or they cannot be parsed, so a match then fails instead
 * of throwing. The class has no fields, so the shared INSTANCE can be reused across threads.
 */
package app.tls;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import net.core.NetUtil;

/*
 * Checks a hostname against the subject alternative names of the peer certificate.
 */
public final class OkHostnameVerifier implements HostnameVerifier {

    /*
     * Shared instance
     */
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    /*
     * IP address (type 7) names followed by DNS (type 2) names.
     */
    public static List<String> getSubjectAltNames(X509Certificate certificate) {
        List<String> ipAddresses=getSubjectAltNamesOfType(certificate, 7);
        List<String> dnsNames=getSubjectAltNamesOfType(certificate, 2);
        int ipCount=ipAddresses.size();
        // Capacity is the sum of both list sizes, so neither addAll has to grow the list.
        ArrayList result=new ArrayList(dnsNames.size()+ipCount);
        result.addAll(ipAddresses);
        result.addAll(dnsNames);
        return result;
    }

    /*
     * Subject alternative names of the given type, empty if they cannot be read.
     */
    public static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
        ArrayList names=new ArrayList();
        try{
            Collection<List<?>> subjectAlternativeNames=certificate.getSubjectAlternativeNames();
            if(subjectAlternativeNames==null){
                return Collections.emptyList();
            }
            for(List<?> list : subjectAlternativeNames){
                // Each entry is a list whose first element is the Integer name type and whose
                // second is the value; shorter or null entries are skipped.
                if(list!=null&&list.size()>=2){
                    Integer altNameType=(Integer)list.get(0);
                    if(altNameType==null||altNameType.intValue()!=type){
                        continue;
                    }
                    String altName=(String)list.get(1);
                    if(altName!=null){
                        names.add(altName);
                    }
                }
            }
            return names;
        } catch (CertificateParsingException unused){
            return Collections.emptyList();
        }
    }

    /*
     * IP addresses are compared with the IP address names, other hostnames with the DNS names.
     */
    public boolean verifyHostname(String hostname, X509Certificate certificate) {
        String altNameLower;
        boolean matches;
        // An IP literal is never compared with DNS entries, so an address listed only as a DNS
        // name does not match.
        if(NetUtil.IP_ADDRESS_PATTERN.matcher(hostname).matches()){
            List<String> subjectAltNamesOfType=getSubjectAltNamesOfType(certificate,7);
            int count=subjectAltNamesOfType.size();
            for(int i=0; i<count; i++){
                if(hostname.equalsIgnoreCase(subjectAltNamesOfType.get(i))){
                    return true;
                }
            }
            return false;
        }
        // Locale.US keeps lowercasing independent of the device locale; the lowered host is
        // computed once and reused for every alt name.
        String host=hostname.toLowerCase(Locale.US);
        Iterator<String> it=getSubjectAltNamesOfType(certificate,2).iterator();
        while(it.hasNext()){
            String altName=it.next();
            matches=false;
            // Empty names, names starting with a dot, or names ending in ".." never match.
            if(host!=null&&host.length()!=0&&!host.startsWith(".")&&!host.endsWith("..")&&altName!=null&&altName.length()!=0&&!altName.startsWith(".")&&!altName.endsWith("..")) {
                // Compare both names in absolute form, ending with a dot.
                if (!host.endsWith(".")) {
                    // The host keeps its added dot, so later iterations skip this step; for
                    // example "example.com" becomes "example.com.".
                    StringBuilder sb = new StringBuilder();
                    sb.append(host);
                    sb.append('.');
                    host = sb.toString();
                }
                if (!altName.endsWith(".")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(altName);
                    sb.append('.');
                    altName = sb.toString();
                }
                altNameLower = altName.toLowerCase(Locale.US);
                // Without a wildcard, names must be equal after lowercasing; for example a
                // certificate entry "Example.COM" becomes "example.com." and matches host
                // "example.com.".
                if (!altNameLower.contains("*")) {
                    matches = host.equals(altNameLower);
                } else if (altNameLower.startsWith("*.") && altNameLower.indexOf('*', 1) == -1 && host.length() >= altNameLower.length() && !"*.".equals(altNameLower)) {
                    // The wildcard only stands for the single left-most label.
                    String suffix = altNameLower.substring(1);
                    if (host.endsWith(suffix)) {
                        int prefixLength = host.length() - suffix.length();
                        if (prefixLength <= 0 || host.lastIndexOf('.', prefixLength - 1) == -1) {
                            matches = true;
                        }
                    }
                }
            }
            if(matches){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try{
            // Only the first peer certificate is checked; an SSLException from
            // getPeerCertificates, such as an unverified peer, yields false.
            return verifyHostname(hostname, (X509Certificate)session.getPeerCertificates()[0]);
        } catch(SSLException unused){
            return false;
        }
    }
}
