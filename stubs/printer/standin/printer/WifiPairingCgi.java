package standin.printer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the printer's Wi-Fi pairing CGIs (HTTPS): /special/option/requestwifi.cgi hands out
 * a new pairing key (PKEY) when the printer accepts the request ({@link #answer}: MFP_OK, or
 * NG_REJECT, NG_TIMEOUT, NG_SETTING_OFF, NG_SETTING_NOT_ADD as the panel would answer),
 * /special/option/checkwifi.cgi tells whether the PKEY hash posted (hex SHA-256 of the key, as
 * the stand-in pairing natives make it) is the one of the key handed out, and /rqwfchg.cgi gives
 * a fresh challenge code (MFPRCODE). Replies are small XML documents, a RESPONSE root holding
 * upper-case elements; the request paths are kept in {@link #requests}.
 * <p>
 * Hooked into {@link StandInPrinter} by a field {@code public WifiPairingCgi pairing;} and, after
 * the HTTPS 443 server of {@link RemoteCopyCgi} has started, {@code pairing = new
 * WifiPairingCgi(); pairing.hook(copy.server);}.
 */
public class WifiPairingCgi {
    public String answer = "MFP_OK";
    /** The pairing key handed out last, null before the first accepted request. */
    public String pairingKey;
    public String challenge;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    final SecureRandom random = new SecureRandom();

    public void hook(HttpsServer server) {
        server.createContext("/special/option/", this::handle);
        server.createContext("/rqwfchg.cgi", this::handle);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String form = new String(NccSetup.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(path);
        String body;
        synchronized (this) {
            switch (path) {
                case "/special/option/requestwifi.cgi":
                    if ("MFP_OK".equals(answer)) {
                        pairingKey = hex(bytes(16));
                        body = "<RESULT>MFP_OK</RESULT><PKEY>" + pairingKey + "</PKEY>";
                    } else {
                        body = "<RESULT>" + answer + "</RESULT>";
                    }
                    break;
                case "/special/option/checkwifi.cgi":
                    String posted = null;
                    for (String kv : form.split("&")) {
                        if (kv.startsWith("PKEY=")) {
                            posted = java.net.URLDecoder.decode(kv.substring(5), "UTF-8");
                        }
                    }
                    body = "<RESULT>" + (pairingKey != null && sha256(pairingKey).equals(posted) ? "MFP_OK" : "MFP_NG") + "</RESULT>";
                    break;
                case "/rqwfchg.cgi":
                    challenge = hex(bytes(8));
                    body = "<MFPRCODE>" + challenge + "</MFPRCODE>";
                    break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
            }
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE>" + body + "</RESPONSE>").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] data) {
        StringBuilder b = new StringBuilder();
        for (byte d : data) {
            b.append(String.format("%02x", d & 0xFF));
        }
        return b.toString();
    }
}
