package app.device.socket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * A BJNP session with the printer over TCP: port 8611 for the printer, 8612 for the scanner.
 * Every packet starts with a 16-byte header ("BJNP", device type, command, error code,
 * sequence number, session ID, big-endian payload length). write() sends data packets
 * (command 0x21); read() asks the printer for what it has to send (command 0x20) and returns
 * null when that is nothing.
 */
public class BjnpSession implements Transport {
    public static final int HEADER_LENGTH = 16;
    public static final int TYPE_PRINTER = 1;
    public static final int TYPE_SCANNER = 2;

    public static final int CMD_READ = 0x20;
    public static final int CMD_WRITE = 0x21;
    public static final int CMD_KEEP_ALIVE = 0x11;

    /** Ends the printer side of a job that was started but got no job ID back. */
    public static final byte[] KEEP_ALIVE_REQUEST = {
            0x42, 0x4a, 0x4e, 0x50, 0x01, CMD_KEEP_ALIVE, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /** Set to stop the session from another thread; reads and writes then fail. */
    public volatile boolean closed;

    public final int deviceType;
    public Socket socket;
    public InputStream in;
    public OutputStream out;
    public int sequence;
    public int sessionId;

    public BjnpSession() {
        this(TYPE_PRINTER);
    }

    public BjnpSession(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The port the printer answers a fixed BJNP port on; the system property
     * "printer.port.&lt;port&gt;" points it elsewhere (tests, the start harness).
     */
    public static int port(int port) {
        return Integer.getInteger("printer.port." + port, port);
    }

    @Override
    public int open(String address) {
        return connect(address, deviceType == TYPE_SCANNER ? 8612 : 8611);
    }

    public int openPort(String address, int port) {
        return connect(address, port);
    }

    /**
     * @return 0 when connected, -1 when the printer did not answer, -2 for an unknown host
     */
    public synchronized int connect(String address, int port) {
        disconnect(false);
        closed = false;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(address, port(port)), 3000);
            s.setSoTimeout(5000);
            s.setTcpNoDelay(true);
        } catch (UnknownHostException e) {
            close(s);
            return -2;
        } catch (IOException e) {
            close(s);
            return -1;
        }
        try {
            socket = s;
            in = s.getInputStream();
            out = s.getOutputStream();
        } catch (IOException e) {
            disconnect(false);
            return -1;
        }
        return 0;
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * @param keepAlive true to end the printer side of the session before closing
     */
    public synchronized void disconnect(boolean keepAlive) {
        if (socket == null) {
            return;
        }
        if (keepAlive) {
            sendKeepAlive();
        }
        close(socket);
        socket = null;
        in = null;
        out = null;
    }

    @Override
    public void close() {
        disconnect(false);
    }

    public synchronized boolean sendKeepAlive() {
        byte[] reply = exchange(CMD_KEEP_ALIVE, null, 0, 0);
        return reply != null;
    }

    @Override
    public synchronized int write(byte[] buffer, int offset, int count) {
        if (count < 0 || offset < 0 || offset + count > buffer.length) {
            return -1;
        }
        byte[] reply = exchange(CMD_WRITE, buffer, offset, count);
        return reply == null ? -1 : count;
    }

    @Override
    public synchronized byte[] read() {
        byte[] reply = exchange(CMD_READ, null, 0, 0);
        if (reply == null || reply.length == 0) {
            return null;
        }
        return reply;
    }

    /**
     * Sends one packet and returns the payload of the printer's answer, or null on failure.
     */
    public byte[] exchange(int command, byte[] data, int offset, int count) {
        if (closed || out == null) {
            return null;
        }
        try {
            byte[] header = header(deviceType, command, ++sequence, sessionId, count);
            out.write(header);
            if (count > 0) {
                out.write(data, offset, count);
            }
            out.flush();

            DataInputStream din = new DataInputStream(in);
            byte[] replyHeader = new byte[HEADER_LENGTH];
            din.readFully(replyHeader);
            if (replyHeader[0] != 'B' || replyHeader[1] != 'J' || replyHeader[2] != 'N' || replyHeader[3] != 'P'
                    || (replyHeader[5] & 0xFF) != command) {
                return null;
            }
            sessionId = ((replyHeader[10] & 0xFF) << 8) | (replyHeader[11] & 0xFF);
            int error = ((replyHeader[6] & 0xFF) << 8) | (replyHeader[7] & 0xFF);
            int length = ((replyHeader[12] & 0xFF) << 24) | ((replyHeader[13] & 0xFF) << 16)
                    | ((replyHeader[14] & 0xFF) << 8) | (replyHeader[15] & 0xFF);
            if (length < 0) {
                return null;
            }
            byte[] payload = new byte[length];
            din.readFully(payload);
            return error == 0 ? payload : null;
        } catch (SocketTimeoutException e) {
            close(socket);
            return null;
        } catch (IOException e) {
            close(socket);
            return null;
        }
    }

    public static byte[] header(int deviceType, int command, int sequence, int sessionId, int length) {
        return new byte[]{
                0x42, 0x4a, 0x4e, 0x50, (byte) deviceType, (byte) command, 0x00, 0x00,
                (byte) (sequence >> 8), (byte) sequence, (byte) (sessionId >> 8), (byte) sessionId,
                (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length
        };
    }

    private static void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
