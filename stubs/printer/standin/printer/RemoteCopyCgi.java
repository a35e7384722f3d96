package standin.printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the remote-control web interface of a printer with a copier (HTTPS): getRmtMode.cgi,
 * getRmtStart.cgi (administrator password check), rswfchg.cgi, Execute.cgi, getPrinterStatus.cgi
 * and ResumeJob.cgi. It keeps one remote session (cookie and SBID), runs one copy job at a time
 * whose copied count grows by one on each status poll, and records the parameters of every
 * request in {@link #requests}. Replies are small XML documents of upper-case elements (RESULT,
 * DEVICE_TYPE, SESSION_KEY, ID, JOB_ID, ERROR_CODE, PRINTER_STATUS, JOB_STATE, COPIED_COUNT).
 * Its certificate is a self-signed one made with keytool at start.
 */
public class RemoteCopyCgi {
    /** The administrator password; null for a printer that asks for none (TYPE_0). */
    public String password;
    /** Support code the printer reports; 0 when there is no error. */
    public int errorCode;
    /** Each request: its path, then its parameters. */
    public final List<Map<String, String>> requests = new ArrayList<>();

    HttpsServer server;
    ServerSocket front;
    String sessionKey;
    String cookie;
    String sessionId;
    int nextJobId = 1;
    int jobId;
    int copies;
    int copied;
    boolean cancelled;

    public RemoteCopyCgi(String password) {
        this.password = password;
    }

    /**
     * Listens on host:port (HTTPS) until {@link #stop()}. The JDK's HTTP server writes every header
     * name as "Set-cookie", and the JDK's client (unlike Android's) looks header names up by exact
     * case, so the server answers on a free port behind a relay on host:port that writes the
     * cookie header as a printer does: "Set-Cookie".
     */
    public void start(String host, int port) throws Exception {
        SSLContext ssl = selfSigned();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        front = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(host));
        int backend = server.getAddress().getPort();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket app = front.accept();
                    Socket inner = ssl.getSocketFactory().createSocket(host, backend);
                    pump(app.getInputStream(), inner.getOutputStream(), inner);
                    pump(inner.getInputStream(), app.getOutputStream(), app);
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }, "remote-copy-relay");
        accept.setDaemon(true);
        accept.start();
    }

    /** Copies in to out until either ends, with "Set-cookie:" written as "Set-Cookie:". */
    static void pump(InputStream in, OutputStream out, Socket closeAtEnd) {
        Thread t = new Thread(() -> {
            byte[] name = "Set-cookie:".getBytes(StandardCharsets.US_ASCII);
            byte[] buf = new byte[16384];
            int held = 0;
            try {
                int n;
                while ((n = in.read(buf, held, buf.length - held)) > 0) {
                    int end = held + n;
                    for (int i = 0; i + name.length <= end; i++) {
                        if (Arrays.equals(buf, i, i + name.length, name, 0, name.length)) {
                            buf[i + 4] = 'C';
                        }
                    }
                    // a tail that may begin the name waits for the next read
                    held = 0;
                    for (int k = Math.min(name.length - 1, end); k > 0 && held == 0; k--) {
                        if (Arrays.equals(buf, end - k, end, name, 0, k)) {
                            held = k;
                        }
                    }
                    out.write(buf, 0, end - held);
                    out.flush();
                    System.arraycopy(buf, end - held, buf, 0, held);
                }
            } catch (IOException e) {
                // the other side closed
            }
            try {
                closeAtEnd.close();
            } catch (IOException e) {
                // closed already
            }
        }, "remote-copy-pump");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (front != null) {
            try {
                front.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new LinkedHashMap<>();
        p.put("path", path);
        p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        String body;
        synchronized (this) {
            requests.add(p);
            boolean inSession = cookie != null && cookie.equals(ex.getRequestHeaders().getFirst("Cookie"));
            switch (path) {
                case "/rctrl/getRmtMode.cgi":
                    sessionKey = hex(random(8));
                    cookie = "RCSESSION=" + hex(random(8));
                    ex.getResponseHeaders().add("Set-Cookie", cookie + "; path=/");
                    body = "<RESULT>MFP_OK</RESULT><DEVICE_TYPE>" + (password == null ? "TYPE_0" : "TYPE_1")
                            + "</DEVICE_TYPE><SESSION_KEY>" + sessionKey + "</SESSION_KEY>";
                    break;
                case "/rctrl/getRmtStart.cgi":
                case "/rswfchg.cgi":
                    // the session cookie is sent again: the app keeps only the cookies of the last reply
                    if (cookie != null) {
                        ex.getResponseHeaders().add("Set-Cookie", cookie + "; path=/");
                    }
                    if (inSession && sessionKey != null && answer(password == null ? "" : password).equals(p.get("NAMAE"))) {
                        sessionId = hex(random(6));
                        body = "<RESULT>MFP_OK</RESULT><ID>" + sessionId + "</ID>";
                    } else {
                        body = "<RESULT>NG_PASSWORD</RESULT>";
                    }
                    break;
                case "/rctrl/Execute.cgi":
                    if (!inSession || sessionId == null || !sessionId.equals(p.get("SBID")) || jobId != 0
                            || !"COPY".equals(p.get("TYPE")) || errorCode != 0) {
                        body = "<JOB_ID>0</JOB_ID><ERROR_CODE>" + errorCode + "</ERROR_CODE>";
                    } else {
                        jobId = nextJobId++;
                        copies = Integer.parseInt(p.getOrDefault("COPIES", "1"));
                        copied = 0;
                        cancelled = false;
                        body = "<JOB_ID>" + jobId + "</JOB_ID><ERROR_CODE>0</ERROR_CODE>";
                    }
                    break;
                case "/rctrl/getPrinterStatus.cgi":
                    body = status(inSession && sessionId != null && sessionId.equals(p.get("SBID")));
                    break;
                case "/rctrl/ResumeJob.cgi":
                    if (inSession && jobId != 0 && String.valueOf(jobId).equals(p.get("JOB_ID"))
                            && "CANCEL".equals(p.get("TYPE"))) {
                        cancelled = true;
                        body = "<RESULT>MFP_OK</RESULT>";
                    } else {
                        body = "<RESULT>NG</RESULT>";
                    }
                    break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
            }
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE>" + body + "</RESPONSE>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    String status(boolean valid) {
        String state;
        String printer = "COPYING";
        if (!valid) {
            state = "JOB_UNKNOWN";
            printer = "IDLE";
        } else if (jobId == 0) {
            state = "JOB_NONE";
            printer = "IDLE";
        } else if (cancelled) {
            state = "JOB_END_CANCEL";
            jobId = 0;
            printer = "IDLE";
        } else if (errorCode != 0) {
            state = "JOB_PROGRESS";
            printer = "ERROR";
        } else if (copied < copies) {
            copied++;
            state = "JOB_PROGRESS";
        } else {
            state = "JOB_END_OK";
            jobId = 0;
            printer = "IDLE";
        }
        return "<ERROR_CODE>" + errorCode + "</ERROR_CODE><PRINTER_STATUS>" + printer + "</PRINTER_STATUS><JOB_STATE>"
                + state + "</JOB_STATE><COPIED_COUNT>" + copied + "</COPIED_COUNT>";
    }

    /** What the app must send for the password: HMAC-SHA1 (key: session key) of the SHA-1 hex of it. */
    String answer(String pass) {
        try {
            String hash = hex(MessageDigest.getInstance("SHA-1").digest(pass.getBytes(StandardCharsets.UTF_8)));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(sessionKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(hash.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ENGLISH, "%02x", x & 0xff));
        }
        return sb.toString();
    }

    static SSLContext selfSigned() throws Exception {
        File dir = Files.createTempDirectory("standin-printer").toFile();
        File store = new File(dir, "printer.p12");
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "standin", "-keypass", "standin", "-alias", "printer", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=127.0.0.1", "-validity", "2").redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }
}
