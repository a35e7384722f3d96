/*
 * Fetches capability and configuration text from a printer over a Transport and keeps each answer
 * in its own field. connect must succeed first, or fetchCapability throws IllegalStateException.
 * connect picks the transport from kind and mode and retries opening it until a Deadline passes.
 * fetchCapability builds a request for one type bit and writes it. It then reads responses until
 * one arrives whose operation and service IDs map back to the same bit, and stores it in the
 * matching field. lastCommand and the stored strings persist between calls, and disconnect closes
 * the transport.
 */
package app.device.printer;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.socket.BjnpSession;
import app.device.socket.ContentSocket;
import app.device.socket.Transport;
import app.device.util.Deadline;
import app.print.image.ImageUtil;

import java.io.UnsupportedEncodingException;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;

public class CapabilityClient {
    public final int kind;
    public final int mode;
    /**
     * Command builder from the latest fetchCapability call, replaced on each call.
     */
    public @Nullable CLSSMakeCommand lastCommand;

    public @Nullable Transport transport;
    /**
     * Set by a successful open and cleared by disconnect. While it is true, connect returns 0 at
     * once.
     */
    public boolean connected;

    public @Nullable String capabilityGeneral;
    public @Nullable String capabilityFeatures;
    public @Nullable String capabilityStatus;
    public @Nullable String configurationBasic;
    public @Nullable String configurationExtended;

    /**
     * kind 0 accepts only mode 0 or 2, kind 1 accepts any mode, and any other kind throws
     * IllegalArgumentException.
     */
    public CapabilityClient(final int kind, final int mode) {
        switch ( kind ) {
        case 0 :
            switch ( mode ) {
            case 2:
            case 0:
                break;
            default:
                throw new IllegalArgumentException();
            }
            break;
        case 1:
            break;
        default:
            throw new IllegalArgumentException();
        }

        this.kind = kind;
        this.mode = mode;
    }

    public void disconnect() {
        // Before the first connect there is no transport to close.
        if ( transport != null ) {
            transport.close();
            connected = false;
        }
    }

    /*
     * opens the transport, retrying until it succeeds or the time runs out
     */
    @SuppressLint("NewApi")
    public int connect(@Nullable Context context, @NonNull String macAddr) {
        if ( connected ) {
            return 0;
        }

        // kind 1 uses a ContentSocket on the given context. kind 0 uses ChmpSocket for mode 2 and
        // BjnpSession for mode 0.
        if ( kind == 1 ) {
            transport = new ContentSocket(context);
        } else if ( mode == 2 ) {
            transport = new ChmpSocket(0);
        } else {
            transport = new BjnpSession();
        }

        Deadline deadline = new Deadline( 6000 );
        // Each failed open waits 200 and retries with the same transport. If the deadline built
        // from 6000 passes first, connect returns -1 and connected stays false.
        while ( !deadline.isTimedOut() ) {
            if ( transport.open( macAddr ) == 0 ) {
                connected = true;
                return 0;
            }

            ImageUtil.sleepMillis( 200 );
        }

        return -1;
    }

    /**
     * get CAPABILITY or CONFIGRATION from device
     * @param type target bit (1, 2, 4, 8 or 16)
     * @return 0 if success, otherwise a negative error code
     */
    public int fetchCapability(final int type) {
        if ( !connected || transport == null ) {
            throw new IllegalStateException("should open socket!");
        }

        int result = 0;
        StringBuffer buffer = new StringBuffer();
        StringBuffer responseBuffer = new StringBuffer();

        /*
         * create command
         */
        try {
            lastCommand = new CLSSMakeCommand();
            String command;
            // Type bits 1, 2 and 4 request capability services 0, 1 and 10, while 8 and 16 request
            // configuration 0 and 1. Any other value throws IllegalArgumentException, which the
            // CLSS_Exception handler does not catch.
            if ( type == 1 ) {
                command = lastCommand.getGetCapability( 0 );
            } else if ( type == 2 ) {
                command = lastCommand.getGetCapability( 1 );
            } else if ( type == 4 ) {
                command = lastCommand.getGetCapability( 10 );
            } else if ( type == 8 ) {
                command = lastCommand.getGetConfigration( 0 );
            } else if ( type == 16 ) {
                command = lastCommand.getGetConfigration( 1 );
            } else {
                throw new IllegalArgumentException("invalid target bit was specified.");
            }
            // A null command becomes an empty string. That skips the write below but still goes on
            // to the read loop.
            buffer.append(command != null ? command : "");
        } catch ( CLSS_Exception e ) {
            e.toString();
            result = -2;
        }

        /*
         * send command
         */
        if ( result == 0 ) {
            Transport s = transport;

            String command = buffer.toString();
            if ( !command.equals("") ) {
                byte[] param = ImageUtil.getStringBytes(command);
                // A short write counts as failure -2.
                if ( s.write(param, 0, param.length) < param.length ) {
                    result = -2;
                }
            }
        }

        /*
         * receive response
         */
        if ( result == 0 ) {
            Transport s = transport;
            Deadline deadline = new Deadline( 3000 );
            // Starting at -3 means that a deadline reached with no response read returns -3.
            result = -3;
            
            while ( !deadline.isExpired() ) {
                byte[] data = s.read();
                // A null read just retries until the deadline.
                if ( data == null ) {
                    continue;
                }
                
                try {
                    // UTF-8 is a charset every Java platform must support, so the encoding handler
                    // below is not expected to run.
                    String responseStr = new String(data, 0, data.length, "UTF-8");
                    int capabilityType = 0;
                    
                    try {
                        CLSSResponseInfo response = new CLSSResponseCommon(responseStr);
                        int operationId = response.operationID;
                        int serviceType = response.serviceType;

                        // Maps the response back to a type bit with the same table used to build
                        // the request. Operations 1 or 2 with service 0, 1 or 10 give 1, 2 or 4,
                        // and operations 3 or 4 with service 0 or 1 give 8 or 16. A response that
                        // fails to parse keeps 0.
                        if ((operationId == 1) || (operationId == 2)) {
                            if (serviceType == 0) {
                                capabilityType = 1;
                            } else if (serviceType == 1) {
                                capabilityType = 2;
                            } else if (serviceType == 10) {
                                capabilityType = 4;
                            }
                        } else if ((operationId == 3) || (operationId == 4)) {
                            if (serviceType == 0) {
                                capabilityType = 8;
                            } else if (serviceType == 1) {
                                capabilityType = 16;
                            }
                        }
                    } catch (CLSS_Exception e) {
                        e.toString();
                    }
                    
                    // A matching bit gives 0, another known bit gives -4, and no bit gives -2. A
                    // non-zero result keeps reading, so the last mismatch is what returns on
                    // timeout. For example, asking for 8 and receiving only operation 1 with
                    // service 0 ends with -4, not -3.
                    if (capabilityType != 0) {
                        if (type == capabilityType) {
                            result = 0;
                        } else {
                            result = -4;
                        }
                    } else {
                        result = -2;
                    }
                    
                    if (result != 0) {
                        continue;
                    }
                    
                    // Only the first matching response is kept.
                    responseBuffer.append(responseStr);
                    break;
                } catch (UnsupportedEncodingException e) {
                    e.toString();
                }
            }
        }

        if ( result == 0 ) {
            String parameters = responseBuffer.toString();
            // The default branch cannot be reached for a type that got this far, since an unknown
            // type already threw.
            switch ( type ) {
            case 1:
                capabilityGeneral = parameters;
                break;
            case 2:
                capabilityFeatures = parameters;
                break;
            case 4:
                capabilityStatus = parameters;
                break;
            case 8:
                configurationBasic = parameters;
                break;
            case 16:
                configurationExtended = parameters;
                break;
            default:
                throw new IllegalArgumentException("unsupported type of capability!");
            }
        }

        return result;
        }
}
