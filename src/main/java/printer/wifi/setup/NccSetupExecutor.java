/*
 * Runs the Ncc setup exchange as numbered HTTPS requests: sendRequest posts each
 * NccParserUtil-built body to a URI made from the request id and protocolLevel, and fails unless
 * NccReply.matches accepts the reply. initSession sends 1 and 2, listing networks adds 3 and 4, 5
 * reads the printer's network, 6 writes settings, 7 and 8 close, and 9 reports a status value.
 */
package printer.wifi.setup;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.NccParserUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupExecutor;

/**
 * Setup executor for Ncc protocol.
 */
public class NccSetupExecutor extends SetupExecutor {

    public final NccParserUtil parser;
    public final int protocolLevel;

    /**
     * Accepts only versions from 256 up: 272 and above use protocol level 1, 256 to 271 use level
     * 0, and lower values throw.
     */
    public NccSetupExecutor(int version) {
        super(version);

        if (272 <= version) {
            protocolLevel = 1;
        } else if (256 <= version) {
            protocolLevel = 0;
        } else {
            throw new IllegalArgumentException("invalid parameter");
        }
        parser = new NccParserUtil();
    }

    @Override
    public void sendApInfo(ApInfo apInfo) throws SetupException {

        PrinterAp printerAp;
        // Version exactly 256 gets a fixed PrinterAp built locally instead of request 5; every
        // other version reads it from the printer before request 6 is sent.
        if (256 == mVersion) {
            printerAp = new PrinterAp();
            printerAp.set("wireless0", "", "", "", 2, "");
        } else {
            printerAp = readPrinterResult();
        }
        sendRequest(6, parser.makeNccAPInfo(6, mVersion, apInfo, printerAp));
        sendCloseRequests();
        sendStatus(1);
    }

    @Override
    public void sendPrinterApInfo(PrinterAp printerAp) throws SetupException {
        // A null printerAp skips request 6 but still closes the exchange and sends status 4.
        if (printerAp != null) {
            sendRequest(6, parser.makeNccPrinterAP(6, mVersion, printerAp));
        }
        sendCloseRequests();
        sendStatus(4);
    }

    @VisibleForTesting
    public static int toProtocolAuth(int drvAuth) {
        switch (drvAuth) {
            case 16:
                return 1;
            case 32:
                return 2;
            case 64:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public ApInfo[] fetchApInfoList() throws SetupException {
        initSession();
        sendRequest(3, parser.makeNcc(3, mVersion));
        byte[] response = sendRequest(4, parser.makeNcc(4, mVersion));
        return parser.parserAPresult(4, response);
    }

    @Override
    public PrinterAp fetchPrinterApInfo() throws SetupException {
        // From version 512 up this call is refused with ERROR_OTHERWISE before any request is
        // sent.
        if (512 <= mVersion) {
            throw new SetupException(SetupException.ERROR_OTHERWISE);
        }
        initSession();
        return readPrinterResult();
    }

    @Override
    @Nullable
    public byte[] fetchSerialId() {
        return null;
    }

    public final void sendCloseRequests() throws SetupException {
        sendRequest(7, parser.makeNcc(7, mVersion));
        sendRequest(8, parser.makeNcc(8, mVersion));
    }

    public final PrinterAp readPrinterResult() throws SetupException {
        byte[] output = sendRequest(5, parser.makeNcc(5, mVersion));
        return parser.parserPrinterAPResult(mVersion, output);
    }

    public final void sendStatus(int status) throws SetupException {
        sendRequest(9, parser.makeData(9, mVersion, status));
    }

    public final byte[] sendRequest(int requestId, byte[] request) throws SetupException {
        String requestUrl = parser.makeUri(requestId, protocolLevel);
        byte[] response = SetupExecutor.sendHttps(requestUrl, request);
        NccReply reply = parser.parser(requestId, response);
        // Request ids here run from 1 to 9 and are never 0, so matches accepts only a reply whose
        // status is 0; a null parse or any other status becomes ERROR_TOO_OLD.
        if (reply == null || !reply.matches(requestId)) {
            throw new SetupException(SetupException.ERROR_TOO_OLD);
        }
        return response;
    }

    public final void initSession() throws SetupException {
        try {
            sendRequest(1, parser.makeNcc(1, mVersion));
            sendRequest(2, parser.makeNcc(2, mVersion));
        } catch (SetupException e) {
            int code = e.errorCode;
            // A rejected opening request is reported as ERROR_TOO_NEW instead of ERROR_TOO_OLD;
            // every other code passes through unchanged.
            if (code == SetupException.ERROR_TOO_OLD) {
                code = SetupException.ERROR_TOO_NEW;
            }
            throw new SetupException(code);
        }
    }

    @Override
    public PrinterAp executeDirectSetup(boolean initialized) throws SetupException {
        if (mVersion < 272) {
            throw new SetupException(SetupException.ERROR_OTHERWISE);
        }
        if (!initialized) {
            initSession();
        }
        PrinterAp output = readPrinterResult();
        sendCloseRequests();
        // The final status is 3 from version 512 up and 2 for versions 272 to 511.
        sendStatus(512 <= mVersion ? 3 : 2);
        return output;
    }

    @Override
    public void cancel(boolean forced) throws SetupException {
        // A forced cancel sends only status 0; otherwise the exchange is closed with 7 and 8
        // before status 4.
        if (forced) {
            sendStatus(0);
        } else {
            sendCloseRequests();
            sendStatus(4);
        }
    }
}
