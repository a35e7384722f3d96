package standin.snmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.fenrovex.bsd.ad.SnmpCommLib.SnmpCommunication.SnmpCommunicator;

import static standin.printer.StandInPrinter.Ber.concat;
import static standin.printer.StandInPrinter.Ber.decodeOid;
import static standin.printer.StandInPrinter.Ber.expect;
import static standin.printer.StandInPrinter.Ber.tlv;
import static standin.printer.StandInPrinter.Ber.value;
import static standin.printer.StandInPrinter.Ber.write;

/**
 * Stand-in for the maker's SnmpCommLib natives (SnmpCommunicator). The request is carried to UDP
 * 161 of the printer ("printer.port.161" points it elsewhere) as an SNMPv1 message with the
 * community "public": the library's SNMPv3 security (engine discovery, authentication, privacy)
 * is not reproduced, so discoveryV3 has nothing to do. Results go back through the static
 * setOut* setters, as the library reports them.
 */
@Implements(SnmpCommunicator.class)
public class ShadowSnmpCommunicator {
    private int command;
    private int msgId;
    private final List<String> oids = new ArrayList<>();
    private final List<byte[]> values = new ArrayList<>();
    private final List<String> setValues = new ArrayList<>();
    private final List<String> replyOids = new ArrayList<>();
    private final List<Integer> replyTags = new ArrayList<>();
    private final List<byte[]> replyValues = new ArrayList<>();
    private int errorStatus;
    private int errorIndex;
    private int replyMsgId;
    private int selected = -1;
    private InetAddress target;

    @Implementation
    protected void createPacket(int protocolVersion) {
        oids.clear();
        setValues.clear();
        values.clear();
        replyOids.clear();
        replyTags.clear();
        replyValues.clear();
        selected = -1;
    }

    @Implementation
    protected int setMsgId(int id) {
        msgId = id;
        return 0;
    }

    @Implementation
    protected int getMsgId() {
        SnmpCommunicator.setOutMsgId(replyMsgId);
        return 0;
    }

    @Implementation
    protected int enableReportableFlag(boolean enable) {
        return 0;
    }

    @Implementation
    protected int setCommand(int cmd) {
        if (cmd != 0xA0 && cmd != 0xA3) {
            return -1;
        }
        command = cmd;
        return 0;
    }

    @Implementation
    protected int addOid(String oid, int type, String value, int length) {
        oids.add(oid);
        setValues.add(value);
        return 0;
    }

    @Implementation
    protected int getNicIndex() {
        return 0;
    }

    @Implementation
    protected boolean createCommInstance(String sendIp, String hostIp, int nicIndex) {
        try {
            target = InetAddress.getByName(sendIp);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected int discoveryV3() {
        return 0;
    }

    @Implementation
    protected int comm() {
        if (target == null) {
            return -1;
        }
        try (DatagramSocket sock = new DatagramSocket()) {
            sock.setSoTimeout(2000);
            byte[] request = request();
            sock.send(new DatagramPacket(request, request.length, target, Integer.getInteger("printer.port.161", 161)));
            byte[] buffer = new byte[4096];
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            sock.receive(reply);
            return parse(reply.getData(), reply.getLength()) ? 0 : -1;
        } catch (SocketTimeoutException e) {
            return -1;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    @Implementation
    protected int getErrorStatus() {
        SnmpCommunicator.setOutErrorStatus(errorStatus);
        return 0;
    }

    @Implementation
    protected int getErrorIndex() {
        SnmpCommunicator.setOutErrorIndex(errorIndex);
        return 0;
    }

    @Implementation
    protected int getOidCount() {
        return replyOids.size();
    }

    @Implementation
    protected int getOid(int idx) {
        if (idx < 0 || idx >= replyOids.size()) {
            return -1;
        }
        selected = idx;
        return 0;
    }

    @Implementation
    protected String getOidStr() {
        return selected < 0 ? null : replyOids.get(selected);
    }

    /** The BER tag of the selected value: 2 integer, 4 octet string, 128/129 no such object/instance. */
    @Implementation
    protected int getOidSyntax() {
        return selected < 0 ? -1 : replyTags.get(selected);
    }

    @Implementation
    protected String getOidValue() {
        return selected < 0 ? null : new String(replyValues.get(selected), StandardCharsets.UTF_8);
    }

    @Implementation
    protected int octetsToInt() {
        if (selected < 0) {
            return -1;
        }
        SnmpCommunicator.setOutIntValue(toInt(replyValues.get(selected)));
        return 0;
    }

    private byte[] request() {
        ByteArrayOutputStream bindings = new ByteArrayOutputStream();
        for (int i = 0; i < oids.size(); i++) {
            String value = setValues.get(i);
            byte[] v = command == 0xA3 && value != null ? tlv(0x04, value.getBytes(StandardCharsets.UTF_8)) : new byte[]{0x05, 0x00};
            write(bindings, tlv(0x30, concat(tlv(0x06, encodeOid(oids.get(i))), v)));
        }
        byte[] pdu = concat(tlv(0x02, new byte[]{(byte) msgId}), tlv(0x02, new byte[]{0}), tlv(0x02, new byte[]{0}),
                tlv(0x30, bindings.toByteArray()));
        return tlv(0x30, concat(tlv(0x02, new byte[]{0}), tlv(0x04, "public".getBytes(StandardCharsets.US_ASCII)),
                tlv(command, pdu)));
    }

    private boolean parse(byte[] d, int length) {
        int[] pos = {0};
        expect(d, pos, 0x30);
        value(d, pos);
        value(d, pos);
        expect(d, pos, 0xA2);
        replyMsgId = toInt(value(d, pos));
        errorStatus = toInt(value(d, pos));
        errorIndex = toInt(value(d, pos));
        expect(d, pos, 0x30);
        while (pos[0] < length) {
            expect(d, pos, 0x30);
            replyOids.add(decodeOid(value(d, pos)));
            replyTags.add(d[pos[0]] & 0xFF);
            replyValues.add(value(d, pos));
        }
        return true;
    }

    private static int toInt(byte[] v) {
        int r = 0;
        for (byte b : v) {
            r = (r << 8) | (b & 0xFF);
        }
        return r;
    }

    private static byte[] encodeOid(String oid) {
        String[] parts = oid.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            long v = Long.parseLong(parts[i]);
            boolean started = false;
            for (int shift = 28; shift > 0; shift -= 7) {
                int b = (int) ((v >> shift) & 0x7F);
                if (b != 0 || started) {
                    out.write(b | 0x80);
                    started = true;
                }
            }
            out.write((int) (v & 0x7F));
        }
        return out.toByteArray();
    }
}
