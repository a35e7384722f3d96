/*
 * Builds CLSS start-job and end-job command strings, opens the transport that matches a protocol
 * number, and exchanges strings with a device over that transport. writeCommand encodes a request
 * with the shared charset and sends it. readResponse polls the transport until it sees a reply
 * whose operation pair and service type match the caller's. endJob either sends a keep-alive on a
 * BJNP session when no job ID is known, or writes an end-job command. startJob and endJob share
 * the one static CLSSMakeCommand instance.
 */
package app.printer.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import app.device.charset.Encodings;
import app.device.socket.BjnpSession;
import app.device.socket.Transport;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;

public class ClssJobHelper {
    /**
     * One builder instance, reused for every start-job and end-job command produced by this class.
     */
    public static final CLSSMakeCommand command = new CLSSMakeCommand();

    @NonNull
    public static Transport createTransport(int protocol) {
        // Protocol 0 selects a BJNP session and 2 a CHMP socket; any other value throws
        // IllegalStateException, so callers must pass one of these two values, as ClssSession's
        // constructor enforces.
        if (protocol == 0) {
            return new BjnpSession();
        }
        if (protocol == 2) {
            return new ChmpSocket(0);
        }
        throw new IllegalStateException();
    }

    @Nullable
    public static String startJob(int serviceType) {
        String s = null;
        try {
            CLSSStartJobParam param = new CLSSStartJobParam();
            param.setServiceType(serviceType);
            param.setHostEnvID(0);
            // The job ID is the constant 2 zero-padded to eight digits, giving "00000002" whatever
            // the service type.
            param.setJobID(String.format(Locale.ENGLISH, "%1$08d", 2));
            param.setBidi("1");
            // If building throws CLSS_Exception, s stays null and the method returns null.
            s = command.getStartJob(param);
        } catch (CLSS_Exception e) {
            e.toString();
        }
        return s;
    }

    public static boolean endJob(Transport transport, int jobID, int serviceType) {
        // A job ID of -1 means no job was obtained; a BJNP session then gets a keep-alive instead
        // of an end-job command.
        if (jobID == -1 && (transport instanceof BjnpSession)) {
            return ((BjnpSession) transport).sendKeepAlive();
        }
        String s = null;
        try {
            CLSSEndJobParam param = new CLSSEndJobParam();
            // Example: jobID 37 becomes "00000037", while -1 on a non-BJNP transport becomes
            // "-0000001" because the sign counts toward the width.
            param.setJobID(String.format(Locale.ENGLISH, "%1$08d", Integer.valueOf(jobID)));
            param.setServiceType(serviceType);
            s = command.getEndJob(param);
        } catch (CLSS_Exception e) {
            e.toString();
        }
        // A null command from a builder failure yields false and nothing is written.
        if (s != null) {
            return writeCommand(transport, s);
        }
        return false;
    }

    @Nullable
    public static String readResponse(Transport transport, int operation, int serType) throws InterruptedException {
        int i = 0;
        // Each pass sleeps 200 ms before reading, so five empty reads end the wait after about one
        // second; replies that fail to parse or don't match do not advance i.
        while (i < 5) {
            Thread.sleep(200L);
            byte[] bytes = transport.read();
            if (bytes == null) {
                // On a CHMP socket whose no-content deadline has passed, waiting stops at once
                // with null.
                if (transport instanceof ChmpSocket && ((ChmpSocket) transport).isTimeoutForNoContent()) {
                    return null;
                }
                // only empty reads count towards the attempt limit
                i++;
            } else {
                // Decoded with the same charset that writeCommand uses to encode.
                String response = new String(bytes, 0, bytes.length, Encodings.CHARSET);
                CLSSResponseCommon cLSSResponseCommon = null;
                try {
                    cLSSResponseCommon = new CLSSResponseCommon(response);
                } catch (CLSS_Exception e) {
                    e.toString();
                }
                // A reply is accepted only when it parses and both its operation pair and service
                // type equal the requested ones; for example, StatusFetcher waits for operation 13
                // with its provider's service type.
                if (!(cLSSResponseCommon == null || operation != cLSSResponseCommon.getOperationPair() || serType != cLSSResponseCommon.serviceType)) {
                    return response;
                }
            }
        }
        return null;
    }

    public static boolean writeCommand(Transport transport, @NonNull String request) {
        byte[] bytes = request.getBytes(Encodings.CHARSET);
        // Success requires that the transport reports every byte written; a partial count or a
        // negative result gives false.
        boolean result = transport.write(bytes, 0, bytes.length) == bytes.length;
        request.replace("><", ">\n<");
        return result;
    }
}
