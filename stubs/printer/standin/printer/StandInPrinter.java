/*
 * Simulates a networked inkjet printer on loopback. listen() binds each service to the port
 * already held in ports (as another() arranges for a second printer) or else to a free one,
 * records it in ports, and starts a daemon thread per socket and per accepted connection. BJNP,
 * raw and CHMP connections each pass their bytes to a Channel, which splits them into CLSS XML
 * requests ending in </cmd>, scanner commands for ScanUnit, and page bytes counted down from the
 * dataSize of SendData. Replies wait in the channel until the connection sends them back. answer()
 * and pageDone() change the shared job, status, ink and settings state under the printer's lock,
 * and isOpenJob matches only the job id, so a job started on one connection can be fed and ended
 * from another. stop() sets stopped and closes every socket it registered, which ends the serving
 * threads through their IOException.
 */
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;

import standin.sdk.ClssXml;

/**
 * Stand-in for an inkjet printer on the network: one program on loopback that answers what the
 * app sends, from its own state, and records what it received.
 * <ul>
 * <li>BJNP discovery on UDP 8611: discover (01 01, answered 81 01 with MAC and IPv4 address) and
 * device ID (01 30 / 02 30, answered 81 30 / 82 30: big-endian length at bytes 12-15, the IEEE
 * 1284 ID from byte 18); keep-alive (01 11) ends a job that got no data.</li>
 * <li>BJNP sessions on TCP 8611 (printer) and 8612 (scanner), raw TCP 9100, CHMP frames on TCP
 * 8614: CLSS requests in the layout of {@link ClssXml} (GetCapability 0/1/10, GetConfiguration
 * 0/1, SetConfiguration, StartJob, EndJob, SendData, GetStatus 0/1, CancelJob, ResumeError,
 * PowerOff, ModeShift, SetJobConfiguration); the bytes announced by SendData are a page, kept in
 * {@link #pages}; scanner commands go to {@link ScanUnit}.</li>
 * <li>SNMPv1 GetRequest on UDP 161 for the device ID and the MAC address.</li>
 * <li>ICP printing, when {@link IcpUnit#on}: UDP 8609 and a TCP port it names ({@link IcpUnit});
 * images go to {@link #pages}.</li>
 * <li>The print log (PLI) on HTTP 80: /pli/capability ("agreement,questionnaire,record"),
 * /pli/log (one line a job), /pli/questionnaire (POST, kept in {@link #questionnaires}).</li>
 * <li>The remote copy CGIs ({@link RemoteCopyCgi}), the status page (remote UI part 8: status
 * and ink levels) and the other remote UI pages on HTTPS 443; those pages also on HTTP 80.</li>
 * </ul>
 * Each of those ports is a free one picked at start; {@link #ports} maps the fixed port to it
 * and {@link #pointAppAtThis()} sets the app's settings ("printer.port.&lt;port&gt;", the
 * broadcast address "printer.broadcast") to this printer.
 */
public class StandInPrinter {
    public static final String HOST = "127.0.0.1";
    /** Loopback's broadcast address: a search aimed at it reaches every printer that hears it ({@link #another}). */
    public static final String BROADCAST = "127.255.255.255";
    /** The loopback address this printer is on. */
    public String host = HOST;

    public String modelName = "Stand-in IJ-100 series";
    public String macAddress = "02-00-5E-10-00-01";
    public String serialNumber = "SI0000001";
    /** The IEEE 1284 device ID; "PSE:" carries the 9-character serial. */
    public String deviceId;

    /** Ink tanks: model, colour, level in percent; each page takes one percent of each. */
    public final List<Ink> inks = new ArrayList<>();
    /** Print settings last set by SetConfiguration (field name to value). */
    public final Map<String, String> printSettings = new LinkedHashMap<>();
    /** Device settings (agreements) last set by SetConfiguration. */
    public final Map<String, String> deviceSettings = new LinkedHashMap<>();
    /** Every CLSS request received, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    /** Every page received (the SendData bytes), in order. */
    public final List<byte[]> pages = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Questionnaire answers posted to the printer. */
    public final List<byte[]> questionnaires = Collections.synchronizedList(new ArrayList<byte[]>());
    /** PLI types the printer reports: agreement, questionnaire, questionnaire record. */
    public int[] pliTypes = {1, 1, 1};
    /** The sales region (PDR) the device capability reports. */
    public String pdrId = "5";
    /**
     * Whether the printer lets a phone in without its password through Wi-Fi pairing
     * ({@link WifiPairingCgi}): the device capability then reports flg_password_skip_wifi and the
     * remote UI pages reached with the pairing's auth code (remoteui_link_typeb).
     */
    public boolean wifiPairing;
    public final ScanUnit scanner = new ScanUnit();
    public final IcpUnit icp = new IcpUnit(this);
    public RemoteCopyCgi copy;
    public NccSetup setup;
    public WifiPairingCgi pairing;
    /** The guided setup the printer asks for; null: none. */
    public SetupGuide setupGuide;

    /** Fixed port of each service to the port it listens on here. */
    public final Map<Integer, Integer> ports = new LinkedHashMap<>();

    /** 1 idle, 2 printing, 3 error (statusDetail, supportCode), 6 cancelled. */
    public int status = 1;
    public int statusDetail = 65535;
    public String supportCode = "0000";
    public boolean poweredOff;

    int nextJobId = 1;
    Job job;
    final List<Job> jobs = new ArrayList<>();
    final List<Thread> threads = new ArrayList<>();
    final List<java.io.Closeable> sockets = new ArrayList<>();
    volatile boolean stopped;

    public static class Ink {
        public final String model;
        public final String color;
        public int level;

        public Ink(String model, String color, int level) {
            this.model = model;
            this.color = color;
            this.level = level;
        }
    }

    static class Job {
        int id;
        String uuid;
        int impressions;
        boolean gotData;
        boolean open = true;
        /** The connection that started it; null when unknown. */
        Object owner;
    }

    public StandInPrinter() {
        deviceId = "MFG:Stand-in;CMD:IVEC,PLI,BJL;SCN:IVEC,ADF;MDL:" + modelName + ";CLS:PRINTER;DES:" + modelName
                + ";VER:1.000;STA:10;PDR:5;PSE:" + serialNumber + ";";
        inks.add(new Ink("SI-1BK", "BK", 80));
        inks.add(new Ink("SI-1C", "C", 70));
        inks.add(new Ink("SI-1M", "M", 60));
        inks.add(new Ink("SI-1Y", "Y", 50));
        printSettings.put("papersize", "4");
        printSettings.put("mediatype", "1");
        printSettings.put("borderlessprint", "1");
        printSettings.put("colormode", "1");
        printSettings.put("duplexprint", "1");
        printSettings.put("inputbin", "7");
        deviceSettings.put("pli_agreement", "1");
        deviceSettings.put("webservice_agreement", "1");
        deviceSettings.put("questionnaire_state", "1");
    }

    /** Starts a printer on free loopback ports. */
    public static StandInPrinter start() throws IOException {
        StandInPrinter printer = new StandInPrinter();
        printer.listen();
        return printer;
    }

    /** Points the app's addresses and ports at this printer (system properties). */
    public StandInPrinter pointAppAtThis() {
        System.setProperty("printer.broadcast", HOST);
        System.setProperty("printer.setup.address", HOST);
        for (Map.Entry<Integer, Integer> e : ports.entrySet()) {
            System.setProperty("printer.port." + e.getKey(), String.valueOf(e.getValue()));
        }
        return this;
    }

    /**
     * A second printer, of another model, MAC and serial, on the other loopback address given and
     * on this printer's ports (the app's settings name one port a service); the app's search is
     * pointed at {@link #BROADCAST}, which both printers hear.
     */
    public StandInPrinter another(String otherHost) throws IOException {
        StandInPrinter other = new StandInPrinter();
        other.host = otherHost;
        other.modelName = "Stand-in IJ-200 series";
        other.macAddress = "02-00-5E-10-00-02";
        other.serialNumber = "SI0000002";
        other.deviceId = deviceId.replace(modelName, other.modelName).replace(serialNumber, other.serialNumber);
        other.ports.putAll(ports);
        other.listen();
        hearBroadcasts();
        other.hearBroadcasts();
        System.setProperty("printer.broadcast", BROADCAST);
        return other;
    }

    /** Also answers the BJNP and SNMP searches sent to {@link #BROADCAST}, from its own address. */
    void hearBroadcasts() throws IOException {
        DatagramSocket bjnpHeard = heard(8611);
        DatagramSocket snmpHeard = heard(161);
        thread("bjnp-broadcast", () -> serveDiscovery(bjnpHeard, discovery));
        thread("snmp-broadcast", () -> serveSnmp(snmpHeard, snmp));
    }

    DatagramSocket heard(int fixed) throws IOException {
        DatagramSocket heard = new DatagramSocket(null);
        heard.setReuseAddress(true);
        heard.bind(new InetSocketAddress(BROADCAST, ports.get(fixed)));
        sockets.add(heard);
        return heard;
    }

    /** The port to listen on for a fixed port: the one given ({@link #another}), else a free one. */
    int port(int fixed) {
        return ports.getOrDefault(fixed, 0);
    }

    DatagramSocket discovery;
    DatagramSocket snmp;

    public void listen() throws IOException {
        InetAddress host = InetAddress.getByName(this.host);
        ServerSocket bjnp = new ServerSocket(port(8611), 50, host);
        ports.put(8611, bjnp.getLocalPort());
        discovery = new DatagramSocket(new InetSocketAddress(host, bjnp.getLocalPort()));
        ServerSocket scan = new ServerSocket(port(8612), 50, host);
        ports.put(8612, scan.getLocalPort());
        ServerSocket raw = new ServerSocket(port(9100), 50, host);
        ports.put(9100, raw.getLocalPort());
        ServerSocket chmp = new ServerSocket(port(8614), 50, host);
        ports.put(8614, chmp.getLocalPort());
        snmp = new DatagramSocket(new InetSocketAddress(host, port(161)));
        ports.put(161, snmp.getLocalPort());
        sockets.add(bjnp);
        sockets.add(discovery);
        sockets.add(scan);
        sockets.add(raw);
        sockets.add(chmp);
        sockets.add(snmp);

        thread("bjnp-udp", () -> serveDiscovery(discovery, discovery));
        thread("snmp", () -> serveSnmp(snmp, snmp));
        accept(bjnp, this::serveBjnp);
        accept(scan, this::serveBjnp);
        accept(raw, this::serveRaw);
        accept(chmp, this::serveChmp);
        icp.listen(host);
        HttpServer http = HttpServer.create(new InetSocketAddress(host, port(80)), 0);
        http.createContext("/pli/", this::servePli);
        for (String page : REMOTE_UI_PAGES) {
            http.createContext("/" + page, this::serveRemoteUiPage);
        }
        http.start();
        ports.put(80, http.getAddress().getPort());
        sockets.add(() -> http.stop(0));
        try {
            copy = new RemoteCopyCgi(null);
            ServerSocket probe = new ServerSocket(port(443), 1, host);
            int port = probe.getLocalPort();
            probe.close();
            copy.start(this.host, port);
            ports.put(443, port);
            setup = new NccSetup(this);
            setup.hook(copy.server);
            pairing = new WifiPairingCgi();
            pairing.hook(copy.server);
            copy.server.createContext("/" + STATUS_PAGE, this::serveStatusPage);
            for (String page : REMOTE_UI_PAGES) {
                copy.server.createContext("/" + page, this::serveRemoteUiPage);
            }
        } catch (Exception e) {
            copy = null;
        }
    }

    public void stop() {
        stopped = true;
        for (java.io.Closeable c : sockets) {
            try {
                c.close();
            } catch (IOException e) {
                // closed already
            }
        }
        if (copy != null) {
            copy.stop();
        }
    }

    interface Connection {
        void serve(Socket s) throws IOException;
    }

    interface Loop {
        void run() throws IOException;
    }

    void thread(String name, Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (IOException e) {
                // socket closed by stop()
            }
        }, "stand-in printer " + name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    void accept(ServerSocket server, Connection connection) {
        thread("accept " + server.getLocalPort(), () -> {
            while (!stopped) {
                Socket s = server.accept();
                synchronized (sockets) {
                    sockets.add(s);
                }
                thread("connection", () -> {
                    try (Socket socket = s) {
                        connection.serve(socket);
                    }
                });
            }
        });
    }

    // ---------------------------------------------------------------- BJNP discovery (UDP)

    /** Answers the BJNP requests that reach the socket heard from the socket given to answer from. */
    void serveDiscovery(DatagramSocket heard, DatagramSocket sock) throws IOException {
        byte[] buffer = new byte[2048];
        while (!stopped) {
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            heard.receive(p);
            byte[] d = p.getData();
            if (p.getLength() < 16 || d[0] != 'B' || d[1] != 'J' || d[2] != 'N' || d[3] != 'P') {
                continue;
            }
            int type = d[4] & 0xFF;
            int cmd = d[5] & 0xFF;
            byte[] payload;
            if (cmd == 0x01) {
                payload = new byte[16];
                byte[] head = {0x00, 0x01, 0x08, 0x00, 0x06, 0x04};
                System.arraycopy(head, 0, payload, 0, 6);
                System.arraycopy(macBytes(), 0, payload, 6, 6);
                System.arraycopy(InetAddress.getByName(host).getAddress(), 0, payload, 12, 4);
            } else if (cmd == 0x30) {
                byte[] id = deviceId.getBytes(StandardCharsets.US_ASCII);
                payload = new byte[id.length + 2];
                payload[0] = (byte) (payload.length >> 8);
                payload[1] = (byte) payload.length;
                System.arraycopy(id, 0, payload, 2, id.length);
            } else if (cmd == 0x11) {
                keepAlive(null);
                payload = new byte[0];
            } else {
                continue;
            }
            byte[] reply = packet(0x80 | type, cmd, 0, payload);
            sock.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
        }
    }

    byte[] macBytes() {
        String[] parts = macAddress.split("[-:]");
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return mac;
    }

    static byte[] packet(int type, int cmd, int error, byte[] payload) {
        byte[] p = new byte[16 + payload.length];
        p[0] = 'B';
        p[1] = 'J';
        p[2] = 'N';
        p[3] = 'P';
        p[4] = (byte) type;
        p[5] = (byte) cmd;
        p[6] = (byte) (error >> 8);
        p[7] = (byte) error;
        p[12] = (byte) (payload.length >> 24);
        p[13] = (byte) (payload.length >> 16);
        p[14] = (byte) (payload.length >> 8);
        p[15] = (byte) payload.length;
        System.arraycopy(payload, 0, p, 16, payload.length);
        return p;
    }

    // ---------------------------------------------------------------- sessions

    /** One connection: what it has to send back, and the page it is receiving. */
    class Channel {
        final boolean scanner;
        final Deque<byte[]> out = new ArrayDeque<>();
        ByteArrayOutputStream page;
        long pageRemaining;
        final StringBuilder text = new StringBuilder();

        Channel(boolean scanner) {
            this.scanner = scanner;
        }

        /** Takes what the app wrote: page bytes, CLSS requests or scanner commands. */
        void received(byte[] data, int offset, int length) throws IOException {
            while (length > 0) {
                if (pageRemaining > 0) {
                    int n = (int) Math.min(pageRemaining, length);
                    page.write(data, offset, n);
                    pageRemaining -= n;
                    offset += n;
                    length -= n;
                    if (pageRemaining == 0) {
                        pageDone(page.toByteArray());
                        page = null;
                    }
                    continue;
                }
                if (scanner && text.length() == 0 && data[offset] != '<') {
                    byte[] cmd = new byte[length];
                    System.arraycopy(data, offset, cmd, 0, length);
                    out.add(scanner().answer(cmd));
                    return;
                }
                // CLSS requests end with </cmd>; page data may follow in the same write
                String chunk = new String(data, offset, length, StandardCharsets.ISO_8859_1);
                int end = (text.toString() + chunk).indexOf("</cmd>");
                if (end < 0) {
                    text.append(chunk);
                    return;
                }
                int used = end + "</cmd>".length() - text.length();
                text.append(chunk, 0, used);
                String request = new String(text.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                text.setLength(0);
                offset += used;
                length -= used;
                out.add(answer(request, this).getBytes(StandardCharsets.UTF_8));
            }
        }

        byte[] next() {
            byte[] b = out.poll();
            return b == null ? new byte[0] : b;
        }
    }

    ScanUnit scanner() {
        return scanner;
    }

    void serveBjnp(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        Channel channel = null;
        byte[] header = new byte[16];
        while (!stopped) {
            in.readFully(header);
            int type = header[4] & 0xFF;
            int cmd = header[5] & 0xFF;
            int length = ((header[12] & 0xFF) << 24) | ((header[13] & 0xFF) << 16) | ((header[14] & 0xFF) << 8) | (header[15] & 0xFF);
            byte[] payload = new byte[length];
            in.readFully(payload);
            if (channel == null) {
                channel = new Channel(type == 2);
            }
            byte[] reply;
            synchronized (this) {
                if (cmd == 0x21) {
                    channel.received(payload, 0, length);
                    reply = new byte[0];
                } else if (cmd == 0x20) {
                    reply = channel.next();
                } else if (cmd == 0x11) {
                    keepAlive(channel);
                    reply = new byte[0];
                } else {
                    reply = null;
                }
            }
            byte[] packet = reply == null ? packet(0x80 | type, cmd, 1, new byte[0]) : packet(0x80 | type, cmd, 0, reply);
            packet[8] = header[8];
            packet[9] = header[9];
            packet[11] = 1;
            out.write(packet);
            out.flush();
        }
    }

    void serveRaw(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        Channel channel = new Channel(false);
        byte[] buffer = new byte[16384];
        int n;
        while (!stopped && (n = in.read(buffer)) > 0) {
            synchronized (this) {
                channel.received(buffer, 0, n);
                for (byte[] b = channel.out.poll(); b != null; b = channel.out.poll()) {
                    out.write(b);
                }
            }
            out.flush();
        }
    }

    void serveChmp(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        Channel channel = new Channel(in.readByte() == 'S');
        out.writeInt(0);
        out.flush();
        while (!stopped) {
            int frame = in.readByte();
            synchronized (this) {
                if (frame == 'W') {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    channel.received(data, 0, data.length);
                    out.writeInt(0);
                } else {
                    byte[] data = channel.next();
                    out.writeInt(data.length);
                    out.write(data);
                }
            }
            out.flush();
        }
    }

    /**
     * Ends a job that was started but got no data: the one the session started, or over UDP
     * (session null) any such job.
     */
    synchronized void keepAlive(Channel session) {
        if (job != null && !job.gotData && (session == null || job.owner == session)) {
            job.open = false;
            job = null;
        }
    }

    synchronized void pageDone(byte[] data) {
        pages.add(data);
        if (job != null) {
            job.gotData = true;
            job.impressions++;
        }
        for (Ink ink : inks) {
            ink.level = Math.max(0, ink.level - 1);
        }
    }

    // ---------------------------------------------------------------- CLSS

    /** Answers one CLSS request. */
    public synchronized String answer(String request, Channel channel) {
        commands.add(request);
        Element cmd;
        try {
            cmd = ClssXml.parse(request);
        } catch (IllegalArgumentException e) {
            return response(0, 0, 2, 2, null, "");
        }
        int op = ClssXml.intAttr(cmd, "operationID", 0);
        int service = ClssXml.intAttr(cmd, "serviceType", 0);
        String jobID = ClssXml.text(cmd, "jobID");
        if (poweredOff) {
            return response(op + 1, service, 2, 9, jobID, "");
        }
        if (service == 2) {
            return answerScanner(op, jobID, cmd);
        }
        switch (op) {
            case 1:
                return service == 0 ? capabilityPrint() : service == 1 ? capabilityDevice() : capabilityEis(service);
            case 3:
                return configuration(service);
            case 5: {
                Element settings = ClssXml.child(cmd, "settings");
                if (service == 1 && settings == null && setupGuide != null && ClssXml.child(cmd, "contentID") != null) {
                    return response(6, service, setupGuide.command(ClssXml.text(cmd, "contentID"), ClssXml.text(cmd, "contentName"),
                            ClssXml.text(cmd, "contentDescription")) ? 1 : 2, 0, null, "");
                }
                if (jobID != null && !isOpenJob(jobID)) {
                    return response(6, service, 2, 2, jobID, "");
                }
                if (settings != null) {
                    for (Element e : ClssXml.children(settings, null)) {
                        (service == 0 ? printSettings : deviceSettings).put(e.getNodeName(), e.getTextContent());
                    }
                }
                return response(6, service, 1, 0, jobID, "");
            }
            case 7: {
                if (job != null && job.open) {
                    return response(8, service, 2, 3, null, "");
                }
                job = new Job();
                job.id = nextJobId++;
                job.uuid = ClssXml.text(cmd, "uuid");
                job.owner = channel;
                jobs.add(job);
                return response(8, service, 1, 0, id(job.id), "");
            }
            case 9: {
                if (!isOpenJob(jobID)) {
                    return response(10, service, 2, 2, jobID, "");
                }
                job.open = false;
                job = null;
                status = status == 2 ? 1 : status;
                return response(10, service, 1, 0, jobID, "");
            }
            case 11: {
                if (!isOpenJob(jobID)) {
                    return response(12, service, 2, 2, jobID, "");
                }
                channel.page = new ByteArrayOutputStream();
                channel.pageRemaining = Long.parseLong(ClssXml.text(cmd, "dataSize").trim());
                status = 2;
                return response(12, service, 1, 0, jobID, "");
            }
            case 13:
                return service == 0 ? printStatus() : deviceStatus();
            case 15: {
                if (!isOpenJob(jobID)) {
                    return response(16, service, 2, 2, jobID, "");
                }
                job.open = false;
                job = null;
                status = 6;
                return response(16, service, 1, 0, jobID, "");
            }
            case 17:
                status = 1;
                statusDetail = 65535;
                supportCode = "0000";
                return response(18, service, 1, 0, null, "");
            case 19:
                poweredOff = true;
                return response(20, service, 1, 0, null, "");
            case 21: {
                int ijMode = Integer.parseInt(ClssXml.text(cmd, "ijMode") == null || ClssXml.text(cmd, "ijMode").trim().isEmpty()
                        ? "1" : ClssXml.text(cmd, "ijMode").trim());
                boolean ok = jobID == null || jobID.trim().isEmpty() || isOpenJob(jobID);
                return "<res operationID=\"22\" serviceType=\"" + service + "\" response=\"" + (ok ? 1 : 2)
                        + "\" responseDetail=\"0\" ijoperationID=\"" + (ijMode + 1) + "\" ijresponse=\"" + (ok ? 1 : 2) + "\">"
                        + (jobID == null ? "" : "<jobID>" + jobID + "</jobID>") + "</res>";
            }
            case 23:
                return response(24, service, isOpenJob(jobID) ? 1 : 2, 0, jobID, "");
            default:
                return response(op + 1, service, 2, 2, jobID, "");
        }
    }

    String answerScanner(int op, String jobID, Element cmd) {
        switch (op) {
            case 7: {
                int id = scanner.startJob();
                return id == 0 ? response(8, 2, 2, 3, null, "") : response(8, 2, 1, 0, id(id), "");
            }
            case 9: {
                boolean ok = scanner.endJob(jobID == null ? "0" : jobID);
                return response(10, 2, ok ? 1 : 2, 0, jobID, "");
            }
            case 21: {
                boolean ok = scanner.modeShift(jobID == null ? " " : jobID);
                return "<res operationID=\"22\" serviceType=\"2\" response=\"" + (ok ? 1 : 2)
                        + "\" responseDetail=\"0\" ijoperationID=\"2\" ijresponse=\"" + (ok ? 1 : 2) + "\">"
                        + (jobID == null ? "" : "<jobID>" + jobID + "</jobID>") + "</res>";
            }
            default:
                return response(op + 1, 2, 2, 2, jobID, "");
        }
    }

    boolean isOpenJob(String jobID) {
        try {
            return job != null && job.open && jobID != null && Integer.parseInt(jobID.trim()) == job.id;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static String id(int id) {
        return String.format("%08d", id);
    }

    static String response(int op, int service, int response, int detail, String jobID, String body) {
        return "<res operationID=\"" + op + "\" serviceType=\"" + service + "\" response=\"" + response
                + "\" responseDetail=\"" + detail + "\">" + (jobID == null ? "" : "<jobID>" + jobID + "</jobID>")
                + body + "</res>";
    }

    String printStatus() {
        StringBuilder b = new StringBuilder();
        b.append("<status>").append(status).append("</status><statusDetail>").append(statusDetail)
                .append("</statusDetail><support_codeID>").append(supportCode).append("</support_codeID>");
        // only open jobs are reported: a job the app ended no longer shows its uuid
        for (Job j : jobs) {
            if (j.open) {
                b.append("<job jobID=\"").append(id(j.id)).append('"')
                        .append(j.uuid == null ? "" : " uuid=\"" + ClssXml.escape(j.uuid) + "\"")
                        .append(" complete_impression=\"").append(j.impressions).append('"')
                        .append(j == job ? " current=\"true\"" : "").append("/>");
            }
        }
        int order = 1;
        for (Ink ink : inks) {
            b.append("<ink model=\"").append(ink.model).append("\" color=\"").append(ink.color)
                    .append("\" inkstatus=\"").append(ink.level < 10 ? 1 : 0).append("\" level=\"").append(ink.level)
                    .append("\" order=\"").append(order++).append("\"/>");
        }
        b.append("<bin number=\"1\" papersizeID=\"").append(printSettings.get("papersize"))
                .append("\" papertypeID=\"").append(printSettings.get("mediatype")).append("\" width=\"21000\" confirm=\"1\"/>");
        return response(14, 0, 1, 0, job == null ? null : id(job.id), b.toString());
    }

    String deviceStatus() {
        StringBuilder b = new StringBuilder();
        ClssXml.element(b, "macAddressWired", "");
        ClssXml.element(b, "macAddressWireless", macAddress);
        ClssXml.element(b, "macAddressAPmode", "");
        ClssXml.element(b, "macAddressWFD", "");
        ClssXml.element(b, "bluetoothAddress", "");
        if (setupGuide != null) {
            b.append(setupGuide.statusXml(inks));
        }
        return response(14, 1, 1, 0, null, b.toString());
    }

    String capabilityPrint() {
        String b = "<format>2,3</format><nextpage>2</nextpage><support_datetime>2</support_datetime>"
                + "<availableSizeSettings>4,1</availableSizeSettings><availableMediaSettings>1,2</availableMediaSettings>"
                + "<availableBorderSettings>1,2</availableBorderSettings><availableColorSettings>1,2</availableColorSettings>"
                + "<availableDuplexSettings>1,2</availableDuplexSettings><availableQualitySettings>1,2</availableQualitySettings>"
                + "<availableInputBinSettings>7</availableInputBinSettings>"
                + "<availablePhotoImagecorrectionSettings>1,2</availablePhotoImagecorrectionSettings>"
                + "<availablePhotoSharpnessSettings>1,2</availablePhotoSharpnessSettings>"
                + "<size papersizeID=\"4\" width=\"21000\" height=\"29700\" borderprintWidth=\"20340\" borderprintLength=\"28700\""
                + " borderlessprintWidth=\"21000\" borderlessprintLength=\"29700\" duplexprintWidth=\"20340\" duplexprintLength=\"28700\""
                + " marginBorder=\"300,340,500,340\" marginDuplex=\"300,340,500,340\" availableinputbin=\"0\"/>"
                + "<size papersizeID=\"1\" width=\"21590\" height=\"27940\" borderprintWidth=\"20930\" borderprintLength=\"26940\""
                + " borderlessprintWidth=\"21590\" borderlessprintLength=\"27940\" duplexprintWidth=\"20930\" duplexprintLength=\"26940\""
                + " marginBorder=\"300,340,500,340\" marginDuplex=\"300,340,500,340\" availableinputbin=\"0\"/>"
                + "<media papertypeID=\"1\" borderprintAvailable=\"true\" borderlessprintAvailable=\"false\" colormodeID=\"1,2\" duplexID=\"1,2\"/>"
                + "<media papertypeID=\"2\" borderprintAvailable=\"true\" borderlessprintAvailable=\"true\" colormodeID=\"1\" duplexID=\"1\"/>"
                + "<inputbin inputbinid=\"7\" inputbin=\"1\" margin_borderless=\"0,0,0,0\"/>"
                + "<mediamap papertypeID=\"1\" papertypeID_front=\"1\" papertypeID_back=\"1\"/>"
                + "<startjob bidi=\"2\" uuid=\"2\"/><setjob jobcopies=\"65535\"/><senddata jpeg=\"2\" jpegpage=\"2\"/>"
                + "<imageprocess imagecorrection=\"1,2\" sharpness=\"1,2\"/><border extension=\"65535\"/>";
        return response(2, 0, 1, 0, null, b);
    }

    String capabilityDevice() {
        StringBuilder b = new StringBuilder();
        ClssXml.element(b, "services", "1,2,10");
        ClssXml.element(b, "flg_network_settings", "true");
        ClssXml.element(b, "flg_web_manual", "true");
        ClssXml.element(b, "flg_remote_ui", "true");
        ClssXml.element(b, "flg_showable_webview", "true");
        ClssXml.element(b, "pdrID", pdrId);
        ClssXml.element(b, "hriID", "0");
        // remote UI pages by part: 0 top, 1 maintenance, 6 cloud registration, 7 settings, 8 status and ink
        ClssXml.element(b, "remoteui_link", "index.html,maintenance.html,,,,,cloud.html,settings.html," + STATUS_PAGE);
        if (wifiPairing) {
            ClssXml.element(b, "flg_password_skip_wifi", "true");
            ClssXml.element(b, "password_skip_wifi_type", "1");
            // the same parts as remoteui_link, and 9 the printer information (the top page)
            ClssXml.element(b, "remoteui_link_typeb", "index.html?AUTHCODE=,maintenance.html?AUTHCODE=,,,,,"
                    + "cloud.html?AUTHCODE=,settings.html?AUTHCODE=," + STATUS_PAGE + "?AUTHCODE=,index.html?AUTHCODE=");
        }
        ClssXml.element(b, "questionnaire_state", "1,2");
        ClssXml.element(b, "pli_agreementID", "1");
        ClssXml.element(b, "webservice_agreement", "1,2");
        ClssXml.element(b, "mqtt_connection", "1,1");
        ClssXml.element(b, "product_serialnumber", serialNumber);
        return response(2, 1, 1, 0, null, b.toString());
    }

    String capabilityEis(int service) {
        return response(2, service, 1, 0, null, "<services>1</services>");
    }

    String configuration(int service) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : (service == 0 ? printSettings : deviceSettings).entrySet()) {
            ClssXml.element(b, e.getKey(), e.getValue());
        }
        return response(4, service, 1, 0, null, b.toString());
    }

    /** The remote UI page with the printer's status and ink levels (remote UI part 8). */
    static final String STATUS_PAGE = "status.html";

    void serveStatusPage(HttpExchange ex) throws IOException {
        StringBuilder b = new StringBuilder("<html><body><p id=\"status\">");
        synchronized (this) {
            b.append(status == 3 ? "Error " + supportCode : status == 2 ? "Printing" : "Ready").append("</p><ul>");
            for (Ink ink : inks) {
                b.append("<li>").append(ink.model).append(' ').append(ink.color).append(": ").append(ink.level).append("%</li>");
            }
        }
        sendHtml(ex, b.append("</ul></body></html>").toString());
    }

    /** The other remote UI pages (parts 0, 1, 6 and 7), on HTTPS 443 and HTTP 80. */
    static final String[] REMOTE_UI_PAGES = {"index.html", "maintenance.html", "cloud.html", "settings.html"};

    void serveRemoteUiPage(HttpExchange ex) throws IOException {
        sendHtml(ex, "<html><body><h1>" + modelName + "</h1><p id=\"page\">" + ex.getRequestURI().getPath() + "</p></body></html>");
    }

    static void sendHtml(HttpExchange ex, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // ---------------------------------------------------------------- PLI (HTTP)

    void servePli(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        synchronized (this) {
            if (path.equals("/pli/capability")) {
                body = (pliTypes[0] + "," + pliTypes[1] + "," + pliTypes[2]).getBytes(StandardCharsets.US_ASCII);
            } else if (path.equals("/pli/log")) {
                StringBuilder b = new StringBuilder();
                for (Job j : jobs) {
                    b.append("job=").append(id(j.id)).append(";impressions=").append(j.impressions).append('\n');
                }
                body = b.toString().getBytes(StandardCharsets.US_ASCII);
            } else if (path.equals("/pli/questionnaire") && "POST".equals(ex.getRequestMethod())) {
                questionnaires.add(ex.getRequestBody().readAllBytes());
                body = new byte[0];
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        }
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    // ---------------------------------------------------------------- SNMP

    static final String OID_DEVICE_ID = "1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1";
    static final String OID_MAC_ADDRESS = "1.3.6.1.2.1.2.2.1.6.1";
    static final String OID_SERIAL = "1.3.6.1.4.1.1602.1.2.1.8.1.3.1.1";

    /** SNMPv1 GetRequest (community "public") for the device ID, MAC and serial number. */
    void serveSnmp(DatagramSocket heard, DatagramSocket sock) throws IOException {
        byte[] buffer = new byte[2048];
        while (!stopped) {
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            heard.receive(p);
            byte[] reply;
            try {
                reply = Ber.answer(p.getData(), p.getLength(), this);
            } catch (RuntimeException e) {
                continue;
            }
            if (reply != null) {
                sock.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            }
        }
    }

    byte[] snmpValue(String oid) {
        switch (oid) {
            case OID_DEVICE_ID:
                return deviceId.getBytes(StandardCharsets.US_ASCII);
            case OID_MAC_ADDRESS:
                return macBytes();
            case OID_SERIAL:
                return serialNumber.getBytes(StandardCharsets.US_ASCII);
            default:
                return null;
        }
    }

    /** Minimal BER for SNMPv1 Get, for this printer's agent and the SNMP library's stand-in. */
    public static class Ber {
        static byte[] answer(byte[] d, int length, StandInPrinter printer) {
            int[] pos = {0};
            expect(d, pos, 0x30);
            byte[] version = value(d, pos, 0x02);
            byte[] community = value(d, pos, 0x04);
            if (!"public".equals(new String(community, StandardCharsets.US_ASCII))) {
                return null;
            }
            // Only a GetRequest PDU (0xA0) passes this check; a GetNextRequest or SetRequest
            // throws here and serveSnmp drops the packet without a reply, whereas an SNMP agent as
            // the standard describes answers those PDUs too.
            expect(d, pos, 0xA0);
            byte[] requestId = value(d, pos, 0x02);
            value(d, pos, 0x02);
            value(d, pos, 0x02);
            expect(d, pos, 0x30);
            ByteArrayOutputStream bindings = new ByteArrayOutputStream();
            while (pos[0] < length) {
                expect(d, pos, 0x30);
                byte[] oid = value(d, pos, 0x06);
                value(d, pos, 0x05);
                byte[] v = printer.snmpValue(decodeOid(oid));
                // An OID that snmpValue does not know gets tag 0x80 with an empty value inside an
                // otherwise successful reply; that tag is the SNMPv2 noSuchObject exception, while
                // an SNMPv1 agent as the standard describes it answers with error-status
                // noSuchName and the index of the binding.
                byte[] encoded = v == null ? new byte[]{(byte) 0x80, 0} : tlv(0x04, v);
                write(bindings, tlv(0x30, concat(tlv(0x06, oid), encoded)));
            }
            // error-status and error-index are always 0 here, whatever the bindings held.
            byte[] pdu = concat(tlv(0x02, requestId), tlv(0x02, new byte[]{0}), tlv(0x02, new byte[]{0}),
                    tlv(0x30, bindings.toByteArray()));
            return tlv(0x30, concat(tlv(0x02, version), tlv(0x04, community), tlv(0xA2, pdu)));
        }

        public static void expect(byte[] d, int[] pos, int tag) {
            if ((d[pos[0]++] & 0xFF) != tag) {
                throw new IllegalArgumentException();
            }
            length(d, pos);
        }

        static byte[] value(byte[] d, int[] pos, int tag) {
            if ((d[pos[0]] & 0xFF) != tag) {
                throw new IllegalArgumentException();
            }
            return value(d, pos);
        }

        /** The value of the element at pos, of any tag. */
        public static byte[] value(byte[] d, int[] pos) {
            pos[0]++;
            int len = length(d, pos);
            byte[] v = new byte[len];
            System.arraycopy(d, pos[0], v, 0, len);
            pos[0] += len;
            return v;
        }

        static int length(byte[] d, int[] pos) {
            int len = d[pos[0]++] & 0xFF;
            if (len < 0x80) {
                return len;
            }
            int n = len & 0x7F;
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (d[pos[0]++] & 0xFF);
            }
            return len;
        }

        public static String decodeOid(byte[] oid) {
            StringBuilder b = new StringBuilder();
            b.append(oid[0] / 40).append('.').append(oid[0] % 40);
            long v = 0;
            for (int i = 1; i < oid.length; i++) {
                v = (v << 7) | (oid[i] & 0x7F);
                if ((oid[i] & 0x80) == 0) {
                    b.append('.').append(v);
                    v = 0;
                }
            }
            return b.toString();
        }

        public static byte[] tlv(int tag, byte[] value) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(tag);
            if (value.length < 0x80) {
                out.write(value.length);
            } else {
                out.write(0x82);
                out.write(value.length >> 8);
                out.write(value.length);
            }
            write(out, value);
            return out.toByteArray();
        }

        public static byte[] concat(byte[]... parts) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] p : parts) {
                write(out, p);
            }
            return out.toByteArray();
        }

        public static void write(ByteArrayOutputStream out, byte[] b) {
            out.write(b, 0, b.length);
        }
    }

    /** Runs a printer until killed; prints its ports. */
    public static void main(String[] args) throws Exception {
        StandInPrinter printer = start();
        System.out.println("stand-in printer " + printer.modelName + " " + printer.macAddress + " ports " + printer.ports);
        Thread.currentThread().join();
    }
}
