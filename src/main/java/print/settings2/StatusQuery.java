package print.settings2;

import app.device.charset.Encodings;
import app.device.printer.PrinterStatus;
import app.device.socket.BjnpSession;
import app.device.socket.Transport;
import app.device.util.Deadline;

import java.util.Locale;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;

/**
 * Query print status from a printer.
 *
 * <p/>
 * The class is responsible to open a socket to communicate with the printer, send a command
 * to the printer, and parse the printer status, then return a status result.
 * <p/>
 * The status command is not retried. Call again if you want to retry.
 * <p/>
 * Note: Opening the socket is retried until a deadline (2000) has passed.
 */
public class StatusQuery {
    public String ipAddress;
    public int protocol;
    public int jobId;
    public CLSSStatusResponsePrint lastResponse;

    public StatusQuery(String ipAddress, int protocol, int jobId) {
        if( ipAddress == null )
            throw new IllegalArgumentException("ipAddress cannot be null");
        // Only protocols 0 and 2 are accepted; queryStatus relies on this and throws
        // IllegalStateException for any other value.
        if (protocol != 0 && protocol != 2)
            throw new IllegalArgumentException("invalid protocol");

        this.ipAddress = ipAddress;
        this.protocol = protocol;
        this.jobId = jobId;
        this.lastResponse = null;
    }

    /**
     * Query device status
     *
     * @return Device status, or null if there has some unknown problem occurred.
     */
    public PrinterStatus queryStatus() {
        // open a socket
        Transport transport;
        switch(protocol) {
            case 0: // BJNP
                transport = new BjnpSession();
                break;
            case 2: // CHMP
                transport = new ChmpSocket(0);
                break;
            default:
                throw new IllegalStateException();
        }

        // Opening is retried only while open returns -1 and the deadline has not expired; any
        // other nonzero result stops at once.
        Deadline deadline = new Deadline(2000);
        int result;
        do {
            result = transport.open(ipAddress);
            if( result == 0 )
                break;
        } while( result == -1 && !deadline.isExpired() );

        // A -1 still left after the deadline is reported as PrinterStatus(4, 1), the same result
        // as printer status 5; other open errors give null.
        if( result == -1 )
            return new PrinterStatus(4, 1);
        else if( result != 0 )
            return null;

        PrinterStatus status = null;

        // do/while(false) lets each failed step break to the single close below, so the transport
        // is closed on every path after a successful open.
        do {
            // generate status command
            CLSSMakeCommand makeCommand = new CLSSMakeCommand();
            String text;
            try {
                CLSSGetStatusParam param = new CLSSGetStatusParam();
                param.setServiceType(0);
                // A negative jobId sends no job ID; otherwise it is zero-padded to eight digits,
                // e.g. 42 becomes "00000042". Locale.ENGLISH keeps the digits ASCII.
                param.setJobID(jobId < 0 ? null : String.format(Locale.ENGLISH, "%1$08d", jobId));
                text = makeCommand.getGetStatus(param);
            } catch (CLSS_Exception e) {
                status = null;
                break;
            }
            byte[] data = text.getBytes(Encodings.CHARSET);

            // send command to printer
            int n = transport.write(data, 0, data.length);
            // A short write counts as failure; nothing is resent.
            if( n != data.length ) {
                status = null;
                break;
            }

            // receive response from printer
            byte[] response = transport.read();
            if( response == null ) {
                status = null;
                break;
            }

            // parse response to device status
            text = new String(response, 0, response.length, Encodings.CHARSET);
            CLSSStatusResponsePrint statusResponse;
            try {
                statusResponse = new CLSSStatusResponsePrint(text, 2);
                // Replaced only when parsing succeeds, so after a failed parse it still holds the
                // previous response.
                lastResponse = statusResponse;
            } catch (CLSS_Exception e) {
                status = null;
                break;
            }

            int _status = statusResponse.status;
            int _statusDetail = statusResponse.statusDetail;
            String _codeID = statusResponse.support_codeID;

            switch( _status ) {
                case 1:
                    status = new PrinterStatus(1);
                    break;

                case 2:
                    status = new PrinterStatus(2);
                    break;

                case 5:
                    status = new PrinterStatus(4, 1, _codeID);
                    break;

                case 6:
                    status = new PrinterStatus(3);
                    break;

                default:
                    // any other status is resolved by its detail
                    switch( _statusDetail ) {
                        case 1:
                            status = new PrinterStatus(4, 7, _codeID);
                            break;

                        case 2:
                            status = new PrinterStatus(5, 3, _codeID);
                            break;

                        case 3:
                            status = new PrinterStatus(4, 4, _codeID);
                            break;

                        case 4:
                            status = new PrinterStatus(4, 2, _codeID);
                            break;

                        case 6:
                            status = new PrinterStatus(4, 1, _codeID);
                            break;

                        case 7:
                            status = new PrinterStatus(5, 5, _codeID);
                            break;

                        case 65535:
                            status = new PrinterStatus(2);
                            break;

                        default:
                            status = new PrinterStatus(4, 7, _codeID);
                            break;
                    }
                    break;
            }
        } while( false );

        // close the socket
        transport.close();

        // null means the command could not be built, sent, read or parsed.
        return status;
    }
}
