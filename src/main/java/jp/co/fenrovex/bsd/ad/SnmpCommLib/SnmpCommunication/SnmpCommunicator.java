/*
 * Reads single values from a device over SNMP version 3 through native calls. Each public getter
 * names one OID and passes it to communicate, which builds the request, opens the connection, runs
 * v3 discovery, exchanges the packet and checks the reply step by step. Each native step returns a
 * status code, and any unexpected code ends the exchange through failed, which gives null for a
 * read and Boolean.FALSE for a write. The reply checks go through static fields shared by every
 * instance, and each field is reset before the native getter that comes before its check.
 */
package jp.co.fenrovex.bsd.ad.SnmpCommLib.SnmpCommunication;

import app.text.model.KeyValuePair;
import app.text.model.NamedEntry;

public class SnmpCommunicator {
    /**
     * The pair's key becomes the sending address and its value the host address; communicate
     * passes both to createCommInstance on every exchange.
     */
    public SnmpCommunicator(KeyValuePair values) {
        mSendIp = values.key;
        mHostIp = values.value;
    }


    public static final int INITIAL_VALUE        = 0;
    public static final int NIC_INDEX_UNDEFINED  = -1;
    /**
     * Maximum number of v3 discovery attempts in one exchange.
     */
    public static final int DISCOVERY_LIMIT      = 2;
    private static final int COMMAND_GET          = 0xA0;
    private static final int COMMAND_SET          = 0xA3;

    /**
     * Static, so these values are shared by every instance rather than kept per exchange.
     */
    public static int mOutErrorIndex  = INITIAL_VALUE;
    public static int mOutErrorStatus = INITIAL_VALUE;
    public static int mOutIntValue    = INITIAL_VALUE;
    public static int mOutMsgId       = INITIAL_VALUE;


    public String mHostIp   = null;
    public String mSendIp   = null;


    public String getDeviceId() {
        NamedEntry toBeSent = new NamedEntry(
                "1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1",
                5, null);
        // A failed exchange gives null here, because failed returns null for reads.
        return (String) communicate(COMMAND_GET, toBeSent);
    }


    public String getSerialNumber() {
        NamedEntry toBeSent = new NamedEntry(
                "1.3.6.1.4.1.1602.1.2.1.8.1.3.1.1",
                5, null);
        return (String) communicate(COMMAND_GET, toBeSent);
    }


    public static void setOutErrorIndex(int mOutErrorIndex) {
        SnmpCommunicator.mOutErrorIndex = mOutErrorIndex;
    }


    public static void setOutErrorStatus(int mOutErrorStatus) {
        SnmpCommunicator.mOutErrorStatus = mOutErrorStatus;
    }


    public static void setOutIntValue(int mOutIntValue) {
        SnmpCommunicator.mOutIntValue = mOutIntValue;
    }


    public static void setOutMsgId(int mOutMsgId) {
        SnmpCommunicator.mOutMsgId = mOutMsgId;
    }


    /**
     * Builds a v3 request with message id 1, the reportable flag, the command and one OID, then
     * picks a network interface, opens the connection, runs discovery, sends, and validates the
     * reply; each step runs only if the one before it succeeded.
     */
    private Object communicate(int command, NamedEntry givenEntry) {
        int result;
        Object rtv = null;
        // SNMP version 3 packet
        createPacket(3);

        result = setMsgId(1);
        if (result != 0) {
            return failed(command);
        }

        result = enableReportableFlag(true);
        if (result != 0) {
            return failed(command);
        }

        result = setCommand(command);
        if (result != 0) {
            return failed(command);
        }

        // The value's length is passed separately and is 0 when there is no value, as in both GET
        // requests here.
        result = addOid(
                givenEntry.name,
                givenEntry.type,
                givenEntry.extra,
                givenEntry.extra != null ? givenEntry.extra.length() : 0);
        if (result != 0) {
            return failed(command);
        }


        int netDevIndex = getNicIndex();
        if (netDevIndex == NIC_INDEX_UNDEFINED) {
            return failed(command);
        }

        boolean ret = createCommInstance(mSendIp, mHostIp, netDevIndex);
        if (!ret) {
            return failed(command);
        }


        // Up to two attempts: if the first returns nonzero and the second returns 0, the loop
        // stops and the exchange continues; if both are nonzero, result stays nonzero and the
        // check below fails the call.
        for (int count = 0; count < DISCOVERY_LIMIT; count++) {
            result = discoveryV3();
            if (result == 0) {
                break;
            }
        }
        if (result != 0) {
            return failed(command);
        }

        result = comm();
        if (result != 0) {
            return failed(command);
        }

        // Reset first, so that if nothing sets mOutMsgId during getMsgId, the comparison with the
        // request's id 1 sees INITIAL_VALUE rather than a value left over from an earlier
        // exchange.
        setOutMsgId(INITIAL_VALUE);
        result = getMsgId();
        if (result != 0) {
            return failed(command);
        }
        if (mOutMsgId != 1) {
            return failed(command);
        }

        setOutErrorStatus(INITIAL_VALUE);
        result = getErrorStatus();
        if (result != 0) {
            return failed(command);
        }
        // A nonzero error status fails the exchange whether or not fetching the error index
        // succeeds.
        if (mOutErrorStatus != 0) {
            setOutErrorIndex(INITIAL_VALUE);
            result = getErrorIndex();
            if (result != 0) {
                return failed(command);
            }
            return failed(command);
        }

        result = getOidCount();
        // Exactly one OID was requested, so a reply with any other count is a failure.
        if (result != 1) {
            return failed(command);
        }

        result = getOid(0);
        if (result != 0) {
            return failed(command);
        }

        int oidType = getOidSyntax();

        // For a set, syntax codes 128 and 129 count as failure and every other syntax as success,
        // so the result is always Boolean.TRUE or Boolean.FALSE.
        if (command == COMMAND_SET) {
            switch (oidType) {
            case 128:
            case 129:
                return failed(command);
            default:
                rtv = Boolean.TRUE;
                break;
            }
        } else {
            if (command == COMMAND_GET) {
                // For a get, syntax 2 is converted through octetsToInt and returned as an Integer,
                // and any other syntax returns getOidValue's string; a command other than get or
                // set fails.
                switch (oidType) {
                case 2:
                    setOutIntValue(INITIAL_VALUE);
                    result = octetsToInt();
                    if (result != 0) {
                        return failed(command);
                    }
                    rtv = mOutIntValue;
                    break;
                default:
                    rtv = getOidValue();
                    break;
                }
            } else {
                return failed(command);
            }
        }
        return rtv;
    }


    /**
     * The failure value depends on the command: Boolean.FALSE for COMMAND_SET, so a set always
     * yields a Boolean, and null for COMMAND_GET or any other command.
     */
    private Object failed(int command) {
        Object rtv = null;
        if (command == COMMAND_SET) {
            rtv = Boolean.FALSE;
        }
        return rtv;
    }


    private native void createPacket(int protocolVersion);
    private native String getOidStr();
    private native int addOid(String oid, int type, String value, int length);
    private native String getOidValue();
    private native int getOid(int idx);
    private native int getOidSyntax();
    private native int getOidCount();
    private native int enableReportableFlag(boolean enable);
    private native int setCommand(int command);
    private native int comm();
    private native int getErrorStatus();
    private native int getErrorIndex();
    private native int getMsgId();
    private native int setMsgId(int msgId);
    private native int octetsToInt();
    private native int discoveryV3();
    private native boolean createCommInstance(String sendIp, String hostIp, int nicIndex);
    private native int getNicIndex();
}
