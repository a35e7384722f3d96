package standin.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the printer's Wi-Fi setup service ("NCC", HTTPS POST /ncc/&lt;id&gt;) while the
 * printer is in setup mode with its own access point. Messages are the plain "key=value" lines of
 * the stand-in clsswrapper (standin.ext.ShadowNccParserUtil): request ids 0 version, 1-2 open the
 * session, 3-4 access point search and list, 5 read the printer's own AP, 6 set AP info, 7-8
 * close the session, 9 status. The reply echoes the id; its status is the protocol version for
 * id 0, 0 for a request taken and 1 for one refused (a session request with no session open).
 * When the status after a router's settings asks for the station mode (boot 1), the printer joins
 * that router ({@link #joinedSsid}) if the password is the router's; else it refuses that status
 * (1) and stays in setup mode.
 * <p>
 * Hooked into {@link StandInPrinter} by a field {@code public NccSetup setup;} and, after the
 * HTTPS 443 server of {@link RemoteCopyCgi} has started, {@code setup = new NccSetup(this);
 * setup.hook(copy.server);}.
 */
public class NccSetup {
    /** One access point the printer can see: its SSID, auth index (0 none, 1 WEP, 2 WPA, 3 WPA2) and password. */
    public static class AccessPoint {
        public final String ssid;
        public final int authIndex;
        public final String password;

        public AccessPoint(String ssid, int authIndex, String password) {
            this.ssid = ssid;
            this.authIndex = authIndex;
            this.password = password;
        }
    }

    /** Protocol version: 272-767 speak NCC over HTTP and take direct setup. */
    public int version = 272;
    public final List<AccessPoint> accessPoints = new ArrayList<>();
    /** The printer's own AP: its direct-mode name (empty for the default) and password. */
    public String directName = "";
    public String directPassword = "standin1";
    /** The router's settings received with request 6, and the router the printer joined. */
    public String routerSsid;
    public String routerPassword;
    public String joinedSsid;
    /** Every request: its id, then its keys. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    final StandInPrinter printer;
    boolean sessionOpen;

    public NccSetup(StandInPrinter printer) {
        this.printer = printer;
        accessPoints.add(new AccessPoint("StandinHome", 3, "home-pass1"));
        accessPoints.add(new AccessPoint("StandinGuest", 0, ""));
    }

    public void hook(HttpsServer server) {
        server.createContext("/ncc/", this::handle);
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> req = parse(readAll(ex.getRequestBody()));
        String path = ex.getRequestURI().getPath();
        int id;
        try {
            id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        requests.add(req);
        StringBuilder reply = new StringBuilder();
        synchronized (this) {
            int status = 0;
            switch (id) {
                case 0:
                    status = version;
                    break;
                case 1:
                case 2:
                    sessionOpen = true;
                    break;
                case 3:
                    status = sessionOpen ? 0 : 1;
                    break;
                case 4:
                    if (sessionOpen) {
                        for (AccessPoint ap : accessPoints) {
                            reply.append("ap=").append(ap.authIndex).append(",0,0,").append(ap.ssid).append('\n');
                        }
                    } else {
                        status = 1;
                    }
                    break;
                case 5:
                    if (sessionOpen) {
                        reply.append("ssid=").append(directName).append('\n')
                                .append("password=").append(directPassword).append('\n')
                                .append("ip=192.168.114.1\ngateway=192.168.114.1\nsecurity=2\n")
                                .append("mac=").append(printer.macAddress).append('\n')
                                .append("name=").append(printer.modelName).append('\n')
                                .append("custom=").append(directName.isEmpty() ? 0 : 1).append('\n');
                    } else {
                        status = 1;
                    }
                    break;
                case 6:
                    if (!sessionOpen) {
                        status = 1;
                    } else if (req.containsKey("ssid")) {
                        routerSsid = req.get("ssid");
                        routerPassword = req.get("password");
                    } else {
                        directName = req.getOrDefault("printer_ssid", "");
                    }
                    break;
                case 7:
                case 8:
                    // 7 and 8 together close the session
                    status = sessionOpen ? 0 : 1;
                    sessionOpen = id == 7;
                    break;
                case 9:
                    if ("1".equals(req.get("boot")) && routerSsid != null) {
                        status = 1;
                        for (AccessPoint ap : accessPoints) {
                            if (ap.ssid.equals(routerSsid) && ap.password.equals(routerPassword)) {
                                joinedSsid = routerSsid;
                                status = 0;
                            }
                        }
                    }
                    break;
                default:
                    status = 1;
                    break;
            }
            reply.insert(0, "id=" + id + "\nstatus=" + status + "\n");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The key=value lines of a setup message (also read by the app's parser stand-in). */
    public static Map<String, String> parse(byte[] data) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String l : new String(data, StandardCharsets.UTF_8).split("\n")) {
            int eq = l.indexOf('=');
            if (eq > 0) {
                m.putIfAbsent(l.substring(0, eq), l.substring(eq + 1));
            }
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
