/*
 * Base class for printer Wi-Fi setup and for finding which setup protocol version a printer
 * speaks. getVersion builds a request with NccParserUtil and asks the printer over SNMP for its
 * device id. If the id's "SOJ" entry lists "CLS", the version comes from a native AP-mode check
 * (800 or 1024). Otherwise the request is posted over HTTPS with sendHttps, which writes the body,
 * waits, and gathers the reply through bufcat; the version is then taken from the parsed reply's
 * status. The setup operations themselves are only implemented by subclasses.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.content.Context;

import androidx.annotation.Nullable;

import app.print.image.ImageUtil;
import app.text.model.KeyValuePair;
import printer.wifi.setup.ApInfo;
import printer.wifi.setup.NccReply;
import printer.wifi.setup.PrinterAp;
import printer.wifi.setup.SetupException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import jp.co.fenrovex.bsd.ad.SnmpCommLib.SnmpCommunication.SnmpCommunicator;

public class SetupExecutor {

    /**
     * Returned by getVersion whenever a step fails or the reply carries no usable version.
     */
    public static final int UNDEFINED_VERSION = -1;

    /**
     * Protocol version fixed at construction; it is final, so it never changes for this executor.
     */
    public final int mVersion;

    /**
     * getVersion reads this right after jniIsSupportApMode returns 0, choosing 800 when true and
     * 1024 when false; in this class only setIsApModeSupport writes it.
     */
    public boolean mIsApModeSupport = false;
    public static final String EXCEPTION_MODEL_LIST[] = {"TA-20", "TA-30"};

    public SetupExecutor(int version) {
        mVersion = version;
    }

    /**
     * Each setup operation below throws UnsupportedOperationException in this base class, so
     * callers need a subclass that overrides it, such as SetupExecutorSnmp.
     */
    public void sendApInfo(ApInfo apInfo) throws SetupException {
        throw new UnsupportedOperationException();
    }

    public ApInfo[] fetchApInfoList() throws SetupException {
        throw new UnsupportedOperationException();
    }

    public PrinterAp executeDirectSetup(boolean usePrinterAp) throws SetupException {
        throw new UnsupportedOperationException();
    }

    @Nullable
    public byte[] fetchSerialId() throws SetupException {
        throw new UnsupportedOperationException();
    }

    public void cancel(boolean isForce) throws SetupException {
        throw new UnsupportedOperationException();
    }

    public void sendPrinterApInfo(PrinterAp printerApInfo) throws SetupException {
        throw new UnsupportedOperationException();
    }

    public PrinterAp fetchPrinterApInfo() throws SetupException {
        throw new UnsupportedOperationException();
    }

    /**
     * getVersion treats any nonzero result as failure and returns UNDEFINED_VERSION.
     */
    private native int jniIsSupportApMode();

    private void setIsApModeSupport(boolean b)
    {
        mIsApModeSupport = b;
    }

    /**
     * Returns false only when the device id read over SNMP has a "SOJ" entry listing "CLS". The
     * target address comes from the system property printer.setup.address, and the phone's Wi-Fi
     * address is passed alongside it; for example "SOJ:BJ,CLS;" gives ["BJ","CLS"] and so false,
     * while a null id or a missing SOJ entry gives true.
     */
    private boolean shouldCommunicateViaHttp(final Context context) {
        // getting CLS order from the device using SNMP
        String cls = new SnmpCommunicator(new KeyValuePair(System.getProperty("printer.setup.address", "192.168.114.1"), ImageUtil.getWifiIpAddress(context.getApplicationContext()))).getDeviceId();
        if (cls != null) {
            String members[] = getMembers(cls, "SOJ");
            if (members != null) {
                if (members.length < 1) {
                    return true;
                }
                for (int i = 0; i < members.length; i++) {
                    if ("CLS".equals(members[i])) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Splits config on ';' and takes the first segment that starts with key and holds a ':', then
     * splits the text between its first and second colons on ','; for example "MDL:X;SOJ:BJ,CLS"
     * with key "SOJ" gives ["BJ","CLS"]. Matching is by prefix, so "SOJX:..." also matches, and
     * the method returns null for null arguments or when nothing matches.
     */
    private String[] getMembers(String config, String key) {
        String retMembers[] = null;

        if (config == null || key == null) {
            return retMembers;
        }

        String members[] = config.split(";");
        for (int i = 0; i < members.length; i++) {
            if (members[i].startsWith(key)) {
                String tmpStr[] = members[i].split(":");
                if (tmpStr.length >= 2) {
                    retMembers = tmpStr[1].split(",");
                    break;
                }
            }
        }
        return retMembers;
    }

    public int getVersion(final Context context) {
        int version = UNDEFINED_VERSION;

        try {

            // Both the URL and the body are built with fixed zero arguments; if either comes back
            // null, no request can be made.
            NccParserUtil parser = new NccParserUtil();
            String sendUrl = parser.makeUri(0, 0);
            byte data[] = parser.makeData(0, 0, 0);
            if (null == sendUrl) {
                return version;
            } else if (null == data) {
                return version;
            }

            // On the CLS path no HTTPS request is sent; the version depends only on the native
            // AP-mode check.
            if (!shouldCommunicateViaHttp(context)) {
                if (0 != jniIsSupportApMode()) {
                    return version;
                }

                if (mIsApModeSupport) {
                    return version = 800;
                } else {
                    return version = 1024;
                }
            }

            byte reply[] = sendHttps(sendUrl, data);
            if (null == reply) {
                return version;
            }

            NccReply nccReply = parser.parser(0, reply);
            if (null == nccReply) {
                return version;
            }

            // The status becomes the version only when the reply matches request 0 and its code is
            // 0; any other reply leaves UNDEFINED_VERSION.
            if (nccReply.matches(0)) {
                if (nccReply.code == 0) {
                    version = nccReply.status;
                }
            }
        } catch (SetupException e) {
            // A SetupException from sendHttps or parsing is swallowed, so getVersion returns
            // UNDEFINED_VERSION rather than throwing.
            e.toString();
        }
        return version;
    }

    /**
     * Posts params to url and returns every byte read, or null if the body was empty; a null url
     * or params throws SetupException(-1) before any connection is opened.
     */
    public static byte[] sendHttps(String url, byte params[]) throws SetupException {

        if (null == url) throw new SetupException(-1);
        if (null == params) throw new SetupException(-1);

        URLConnection conn = null;
        int httpResCode = -1;
        OutputStream os = null;
        InputStream is = null;

        byte response[] = null;

        try {
            URL u = new URI(url).toURL();

            conn = u.openConnection();

            // Connecting and each read are limited to TIMEOUT_CONNECT_READ, 20 seconds.
            conn.setConnectTimeout(TIMEOUT_CONNECT_READ);
            conn.setReadTimeout(TIMEOUT_CONNECT_READ);

            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                javax.net.ssl.X509TrustManager tm = new javax.net.ssl.X509TrustManager() {
                    @Override public void	checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            String type = authType;
                            if (!"ng".equals(type)) return;

                            X509Certificate cert = chain[0];
                            String sn = cert.getType();
                            if ("ng".equals(sn)) {
                                throw new CertificateException("Certificate not valid or trusted.");
                            }
                        } catch (Exception e) {
                            String msg = "" + e;
                            throw new CertificateException("Certificate not valid or trusted.");
                        }
                    }
                    @Override public void	checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            String type = authType;
                            if (!"ng".equals(type)) return;

                            X509Certificate cert = chain[0];
                            String sn = cert.getType();
                            if ("ng".equals(sn)) {
                                throw new CertificateException("Certificate not valid or trusted.");
                            }
                        } catch (Exception e) {
                            String msg = "" + e;
                            throw new CertificateException("Certificate not valid or trusted.");
                        }
                    }
                    @Override public X509Certificate[]	getAcceptedIssuers() {
                        return null;
                    }
                };

                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, new javax.net.ssl.TrustManager[] { tm }, null);
                httpsConn.setSSLSocketFactory(sc.getSocketFactory());

                httpsConn.setHostnameVerifier(new javax.net.ssl.HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return hostname.equalsIgnoreCase(session.getPeerHost());
                    }
                });
            }

            // setDoOutput(true) makes an HTTP connection send the body as a POST; caching is off
            // so every call reaches the printer.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            os = conn.getOutputStream();
            os.write(params);
            os.flush();

            ImageUtil.sleepMillis(200);

            is = conn.getInputStream();

            // Each chunk is appended with bufcat, which copies into a new array each time; if
            // every read filled the buffer, a 5000-byte reply would grow through 2048, 4096 and
            // 5000 bytes.
            byte buff[] = new byte[2048];
            int readSize;
            while ((readSize = is.read(buff)) != -1) {
                response = bufcat(response, buff, readSize);
            }

        } catch (IOException e) {
            if (null != e) {
                e.toString();
            }

            // only HTTPS failures are reported; otherwise whatever was read so far is returned
            if (null != conn && conn instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConn = (HttpsURLConnection)conn;
                try {
                    httpResCode = httpsConn.getResponseCode();
                } catch (Exception e1) {
                    if (null != e1) {
                        e1.toString();
                    }
                }
                // httpResCode stays -1 when getResponseCode itself fails, so that case also maps
                // to SetupException(-2); only an HTTP 400 gives -3.
                if (httpResCode == 400) {
                    throw new SetupException(-3);
                } else {
                    throw new SetupException(-2);
                }
            }
        } catch (Exception e) {
            // Any other failure, such as a malformed URI or a TLS setup error, becomes
            // SetupException(-2).
            throw new SetupException(-2);
        } finally {
            // Each stream is closed in its own try, so a failed close of one still lets the other
            // close; close errors are ignored.
            try {
                if (null != os) {
                    os.close();
                }
            } catch (IOException e) {}
            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {}
        }
        return response;
    }

    /**
     * Returns a new array holding buf1 followed by the first readSize bytes of buf2, treating a
     * null buf1 as empty; for example a 3-byte buf1 and readSize 2 give 5 bytes. If buf2 is null,
     * the result is buf1 followed by readSize zero bytes.
     */
    public static byte[] bufcat(byte buf1[], byte buf2[], int readSize) {
        int buf1Len = 0;
        if (null != buf1) {
            buf1Len = buf1.length;
        }
        int newSize = buf1Len + readSize;
        byte[] newBuf = new byte[newSize];

        if (null == buf1) {
            System.arraycopy(buf2, 0, newBuf, 0, readSize);
        } else if (null == buf2) {
            System.arraycopy(buf1, 0, newBuf, 0, buf1Len);
        } else {
            System.arraycopy(buf1, 0, newBuf, 0, buf1Len);
            System.arraycopy(buf2, 0, newBuf, buf1Len, readSize);
        }
        return newBuf;
    }

    /**
     * Milliseconds, used for both the connect and the read timeout in sendHttps.
     */
    public static final int TIMEOUT_CONNECT_READ		= 20000;
}
