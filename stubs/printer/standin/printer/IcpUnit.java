package standin.printer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * The stand-in printer's side for the app's ICP ("CPNP") printing, as the app's printer package
 * speaks it: on UDP 8609 the search (01 30, answered 81 30 with the MAC at byte 16, then the model
 * name), the capability (01 51, answered 81 51 with a 512-byte block: status, image size limits)
 * and the session request (01 10, answered with a session id at bytes 10-11 and the TCP port at 20-21);
 * on that TCP port frames of a 16-byte header (command at byte 5, big-endian length at 12-15):
 * 52 (limit) and 14 (channel) acknowledged, 51 (status: 64 little-endian bytes, the data request
 * at 0x10 and the offset/length wanted at 0x18/0x1c) and 21 (data, answered with the count
 * taken). A job: print request (type 0) -> the image is asked for in pieces (type 1, its total
 * length at byte 20, its offset/length at 96/100) -> end (type 3); the image goes to
 * {@link StandInPrinter#pages}.
 */
public class IcpUnit {
    static final int CHUNK = 30000;

    /** Whether the printer answers ICP searches too (off: it is an inkjet printer only). */
    public boolean on;
    /** The name it answers the ICP search with, apart from the inkjet printer's. */
    public String modelName = "Stand-in Office 100";
    final StandInPrinter printer;
    int session = 0x2a;

    IcpUnit(StandInPrinter printer) {
        this.printer = printer;
    }

    void listen(InetAddress host) throws IOException {
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(host, printer.port(8609)));
        ServerSocket tcp = new ServerSocket(0, 50, host);
        printer.ports.put(8609, udp.getLocalPort());
        printer.sockets.add(udp);
        printer.sockets.add(tcp);
        printer.thread("icp-udp", () -> serveUdp(udp, tcp.getLocalPort()));
        printer.accept(tcp, this::serveSession);
    }

    static byte[] header(int command, int sequence, int session, int length) {
        byte[] h = {0x43, 0x50, 0x4e, 0x50, (byte) 0x81, (byte) command, 0, 0, (byte) (sequence >> 8), (byte) sequence,
                (byte) (session >> 8), (byte) session, (byte) (length >>> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length};
        return h;
    }

    void serveUdp(DatagramSocket udp, int tcpPort) throws IOException {
        byte[] in = new byte[4096];
        while (!printer.stopped) {
            DatagramPacket p = new DatagramPacket(in, in.length);
            udp.receive(p);
            if (p.getLength() < 16) {
                continue;
            }
            int command = in[5] & 0xff;
            int sequence = ((in[8] & 0xff) << 8) | (in[9] & 0xff);
            if (!on) {
                continue;
            }
            byte[] body;
            if (command == 0x30) {
                byte[] model = modelName.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
                body = Arrays.copyOf(new byte[6], 6 + model.length);
                System.arraycopy(model, 0, body, 6, model.length);
                String[] mac = printer.macAddress.split("-");
                for (int i = 0; i < 6; i++) {
                    body[i] = (byte) Integer.parseInt(mac[i], 16);
                }
            } else if (command == 0x51) {
                body = new byte[512];
                body[0] = 1; // idle
                body[2] = 1;
                le(body, 0x84, 2, 1);
                le(body, 0x86, 2, 1);
                le(body, 0x88, 2, 9000);
                le(body, 0x8a, 2, 9000);
                le(body, 0x90, 4, 1);
            } else if (command == 0x10) {
                body = new byte[8];
                body[4] = (byte) (tcpPort >> 8);
                body[5] = (byte) tcpPort;
            } else {
                body = new byte[0];
            }
            byte[] reply = concat(header(command, sequence, command == 0x10 ? session : 0, body.length), body);
            udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
        }
    }

    /** One TCP session: status polls and data frames, one image a job. */
    void serveSession(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        long request = 65536; // ready for a print request
        int asked = 0;
        int offset = 0;
        int total = 1;
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        byte[] h = new byte[16];
        while (true) {
            in.readFully(h);
            int command = h[5] & 0xff;
            int sequence = ((h[8] & 0xff) << 8) | (h[9] & 0xff);
            int length = ((h[12] & 0xff) << 24) | ((h[13] & 0xff) << 16) | ((h[14] & 0xff) << 8) | (h[15] & 0xff);
            byte[] body = new byte[length];
            in.readFully(body);
            byte[] reply = new byte[0];
            if (command == 0x51) {
                reply = new byte[64];
                le(reply, 0x08, 4, 1);
                le(reply, 0x10, 4, request);
                le(reply, 0x14, 4, asked);
                le(reply, 0x18, 4, offset);
                le(reply, 0x1c, 4, Math.min(CHUNK, total - offset));
            } else if (command == 0x21 && body.length >= 4) {
                int type = (body[2] & 0xff) | ((body[3] & 0xff) << 8);
                if (type == 0) {
                    request = 131072;
                    image.reset();
                    offset = 0;
                    total = 1;
                    asked++;
                } else if (type == 1 && body.length >= 104) {
                    total = (int) readLe(body, 20);
                    int size = (int) readLe(body, 100);
                    image.write(body, 104, size);
                    offset += size;
                    asked++;
                    if (offset >= total) {
                        request = 196608;
                    }
                } else if (type == 3) {
                    printer.pages.add(image.toByteArray());
                    request = 65536;
                }
                reply = new byte[4];
                reply[2] = (byte) (body.length >> 8);
                reply[3] = (byte) body.length;
                reply[1] = (byte) (body.length >> 16);
            }
            out.write(concat(header(command, sequence, session, reply.length), reply));
            out.flush();
        }
    }

    static void le(byte[] b, int at, int size, long value) {
        for (int i = 0; i < size; i++) {
            b[at + i] = (byte) (value >>> (8 * i));
        }
    }

    static long readLe(byte[] b, int at) {
        return (b[at] & 0xffL) | ((b[at + 1] & 0xffL) << 8) | ((b[at + 2] & 0xffL) << 16) | ((b[at + 3] & 0xffL) << 24);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
