/*
 * Holds the target of a CLSS session (protocol, host, URI) plus a last-status field, and runs a
 * command-and-reply exchange with a scanner. sendAndWait writes a command's bytes, waits, reads
 * one reply, and maps the parsed response code either to a normal return or to a ScanException
 * carrying a category string. A BUSY reply while the device is PC-scanning or retrying is resent
 * up to twice. An NG reply triggers a nested GETERROR exchange, after which the exception carries
 * the protocol's error category.
 */
package app.printer.core;

import androidx.annotation.NonNull;

import app.device.socket.Transport;
import app.print.image.ImageUtil;
import app.print.status.ScanException;
import app.print.status.ScanProtocol;
import app.print.status.StatusParser;

public class ClssSession {
    /**
     * Starts at -1 and is not changed by code in this class.
     */
    public int lastStatus = -1;
    @NonNull
    public final String host;
    public final int protocol;
    @NonNull
    public final String uri;

    public ClssSession(int protocol, @NonNull String host, @NonNull String uri) {
        // Only protocols 0 and 2 are accepted, matching the two transports
        // ClssJobHelper.createTransport can build; any other value throws
        // IllegalArgumentException.
        if (protocol == 0 || protocol == 2) {
            this.protocol = protocol;
            this.host = host;
            this.uri = uri;
            return;
        }
        throw new IllegalArgumentException();
    }

    public final void sendAndWait(Transport socket, ScanProtocol scanProtocol, ScanProtocol.ScanCommand command) throws ScanException {
        ScanProtocol.ScanCommand errorCommand = ScanProtocol.ScanCommand.GETERROR;
        byte[] streamResetCommand = scanProtocol.getCommandBytes(command);
        // A command the protocol cannot encode ends the call with a "network" ScanException.
        if (streamResetCommand != null) {
            int i = 0;
            // The loop goes on only while the write reports a non-negative count, and a negative
            // count ends in "network". An OK reply is the only way out without an exception.
            while (socket.write(streamResetCommand, 0, streamResetCommand.length) >= 0) {
                ImageUtil.sleepMillis(200);
                byte[] rcvBuf = socket.read();
                if (rcvBuf != null) {
                    StatusParser.ResponseCode code = scanProtocol.parseResponse(command, rcvBuf, rcvBuf.length);
                    if (code == StatusParser.ResponseCode.OK) {
                        return;
                    }
                    // A failed GETERROR is neither retried nor followed by another GETERROR, which
                    // limits the NG recursion to one level.
                    if (command == errorCommand) {
                        throw new ScanException("fatal");
                    }
                    if (code == StatusParser.ResponseCode.ERROR) {
                        throw new ScanException("fatal");
                    }
                    if (code != StatusParser.ResponseCode.NG) {
                        if (code == StatusParser.ResponseCode.BUSY) {
                            StatusParser.PrinterState ps = scanProtocol.printerState;
                            // Example: i counts BUSY replies in these two states; the first and
                            // second sleep 500 ms and resend, and the third throws "network". BUSY
                            // in any other state throws "busy".
                            if (ps == StatusParser.PrinterState.PC_SCANNING || ps == StatusParser.PrinterState.RETRY) {
                                i++;
                                if (i < 3) {
                                    ImageUtil.sleepMillis(500);
                                } else {
                                    throw new ScanException("network");
                                }
                            } else {
                                throw new ScanException("busy");
                            }
                        } else {
                            throw new ScanException("fatal");
                        }
                    } else {
                        // The nested call sends GETERROR and lets its own exception through
                        // unchanged; if it returns OK, the message is taken from
                        // scanProtocol.getErrorCategory().
                        try {
                            sendAndWait(socket, scanProtocol, errorCommand);
                        } catch (ScanException sub) {
                            throw sub;
                        }
                        throw new ScanException(scanProtocol.getErrorCategory());
                    }
                } else {
                    // A missing reply is treated as a network failure and is not retried.
                    throw new ScanException("network");
                }
            }
            throw new ScanException("network");
        }
        throw new ScanException("network");
    }
}
