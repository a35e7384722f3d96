/*
 * Runs a network scan on a background ScanWorker thread, which opens a Transport to job.address
 * and then waits until cancelRequested turns true before running one scan. A scan goes through
 * switchMode(-1), GETSTATUS until the device is IDLE, startJob for a job ID, switchMode(jobID),
 * then runJob and finally endJob. runJob drives the ScanProtocol command sequence and streams each
 * page's image bytes through scanPage into a temporary file from ScanFileWriter. Failures travel
 * as ScanException messages, which run maps to onUpdate codes. In BOOK mode a broken page transfer
 * is retried by restartJob, which rebuilds the connection and protocol and repeats the setup. The
 * worker and onUpdate share the cancelled, finished, cancelRequested and mode fields.
 */
package app.scan.job;

import android.net.Uri;

import app.print.image.ImageUtil;
import app.print.status.FeedType;
import app.print.status.ScanException;
import app.print.status.ScanProtocol;
import app.print.status.StatusParser;
import app.device.socket.BjnpSession;
import app.device.socket.Transport;
import app.gallery.ConverterSession;
import app.device.util.Deadline;
import app.storage.AppPaths;
import app.lib.common.mobile.core.feature.printer.scan.settings.PrintSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;

/**
 * Holds the worker thread and the flags it shares with onUpdate; the constructor accepts only
 * protocol values 0 and 2.
 */
public class ScanJob extends PrintTask {
    /**
     * Receives each saved page from runJob through onPageScanned, and status changes from onUpdate
     * through onStatusChanged.
     */
    public JobCallback listener;
    public ScanWorker worker;
    /**
     * Set by buildScanParams at the start of runJob and in restartJob; BOOK ends runJob after one
     * page and lets a failed page transfer trigger restartJob.
     */
    public FeedType mode;
    /**
     * The run loop waits for this to become true and then performs one scan; run sets it back to
     * false when that scan is over.
     */
    public AtomicBoolean cancelRequested = new AtomicBoolean();
    /**
     * Polled by connect, scanPage, restartJob and run so a scan stops early, and read by onUpdate
     * to rewrite statuses; run clears it after each scan.
     */
    public boolean cancelled;
    /**
     * Ends the run loop; with protocol 2 the long-lived connection is closed first.
     */
    public boolean finished;

    /**
     * Runs the whole request loop on its own thread; its connection and protocol fields are
     * replaced by restartJob and, for protocol 0, by each scan in run.
     */
    public class ScanWorker extends Thread {
        public Transport connection;
        public ScanProtocol protocol;
        public ScanFileWriter fileWriter;
        public CLSSMakeCommand commandFactory;
        /**
         * Single byte that run writes every 15 seconds while idle on protocol 2; the reply is read
         * and discarded.
         */
        public final byte[] pingData = {(byte) 0x00};
        /**
         * Job ID currently open on the device, -1 before any job starts; restartJob overwrites it
         * with the new ID so run can end the right job afterwards.
         */
        private int activeJobID = -1;

        public ScanWorker() {
            protocol = new ScanProtocol();
            fileWriter = new ScanFileWriter();
            commandFactory = new CLSSMakeCommand();
        }

        /**
         * Writes the command, waits 200 ms, reads one reply and parses it, returning only on OK.
         * It resends only on BUSY while printerState is PC_SCANNING or RETRY, after a 500 ms
         * pause. Every other outcome throws, and the message names the cause.
         */
        public final void sendCommand(ScanProtocol.ScanCommand command) throws ScanException {
            StatusParser.ResponseCode error;
            int ret;
            final byte[] buffer = protocol.getCommandBytes(command);

            // A command that cannot be encoded throws "fatal" before anything is sent.
            if (buffer == null) {
                throw new ScanException("fatal");
            }
            while (true) {
                ret = connection.write(buffer, 0, buffer.length);
                // Both a negative write result and a null read are reported as "network".
                if (ret < 0) {
                    throw new ScanException("network");
                }
                ImageUtil.sleepMillis(200);
                final byte[] reply = connection.read();
                if (reply == null) {
                    throw new ScanException("network");
                }
                error = protocol.parseResponse(command, reply, reply.length);
                if (error == StatusParser.ResponseCode.OK) {
                    break;
                }
                // A failing GETERROR throws here, so the recursive GETERROR call below never nests
                // more than one level.
                if (command == ScanProtocol.ScanCommand.GETERROR) {
                    throw new ScanException("fatal");
                }
                if (error == StatusParser.ResponseCode.ERROR) {
                    throw new ScanException("fatal");
                }
                if (error == StatusParser.ResponseCode.NG) {
                    // GETERROR is sent before getErrorCategory is read, so the category comes from
                    // that reply; if GETERROR itself fails, "fatal" is thrown instead.
                    sendCommand(ScanProtocol.ScanCommand.GETERROR);
                    throw new ScanException(protocol.getErrorCategory());
                }
                if (error == StatusParser.ResponseCode.BUSY) {
                    StatusParser.PrinterState state = protocol.printerState;
                    // The device is still working on a scan, so the same command is retried; any
                    // other busy state is reported as "busy".
                    if (state == StatusParser.PrinterState.PC_SCANNING || state == StatusParser.PrinterState.RETRY) {
                        ImageUtil.sleepMillis(500);
                    } else {
                        throw new ScanException("busy");
                    }
                } else {
                    throw new ScanException("fatal");
                }
            }
            return;
        }

        // Returns -1 on a transfer failure; once status bit 0x08 is set, 1 if bit 0x10 is also set, else 0.
        public final int scanPage(OutputStream output) throws ScanException {
            int length;
            int size;
            boolean scanComplete;
            boolean pageComplete;

            // The RID request is built once and resent on every poll. Each OK reply gives a data
            // size in ridReply and status bits in ridFlag.
            final byte[] buffer = protocol.getCommandBytes(ScanProtocol.ScanCommand.RID);
            if (buffer == null) {
                throw new ScanException("fatal");
            }
            // Polling stops once cancelled is set, and "cancel" is thrown. Worked example: flag
            // 0x18 with size 4096 reads until the reply holds 4112 bytes, writes 4096 bytes from
            // offset 16, and returns 1.
            while (!cancelled) {
                if (connection.write(buffer, 0, buffer.length) < 0) {
                    return -1;
                }
                byte[] reply = connection.read();
                if (reply == null) {
                    return -1;
                }
                length = reply.length;
                StatusParser.ResponseCode response = protocol.parseResponse(ScanProtocol.ScanCommand.RID, reply, reply.length);

                // BUSY with PC_SCANNING or RETRY waits 500 ms and polls again. NG throws the
                // device's error category. Every other non-OK reply, and BUSY in another state,
                // returns -1 so the caller can decide whether to restart.
                if (response != StatusParser.ResponseCode.OK) {
                    if (response == StatusParser.ResponseCode.BUSY) {
                        StatusParser.PrinterState state = protocol.printerState;
                        if (state == StatusParser.PrinterState.PC_SCANNING || state == StatusParser.PrinterState.RETRY) {
                            ImageUtil.sleepMillis(500);
                            continue;
                        }
                        return -1;
                    } else if (response == StatusParser.ResponseCode.NG) {
                        sendCommand(ScanProtocol.ScanCommand.GETERROR);
                        throw new ScanException(protocol.getErrorCategory());
                    }
                    return -1;
                }
                // ridReply is narrowed to int and used both as the loop target and as the byte
                // count written.
                size = (int) protocol.ridReply;
                byte scanState = protocol.ridFlag;
                scanComplete = (scanState & 8) == 8;
                pageComplete = (scanState & 16) == 16;
                // When data is present, further reads are appended until the buffer holds the
                // header plus size bytes. A null read part-way returns -1 without writing
                // anything.
                if (size != 0) {
                    boolean shouldStop = false;
                    // The 16-byte header is followed by the image data of the given size
                    while (length < size + 16) {
                        byte[] chunk = connection.read();
                        if (chunk == null) {
                            shouldStop = true;
                            break;
                        }
                        reply = ImageUtil.appendBytes(reply, chunk, chunk.length);
                        length += chunk.length;
                    }
                    if (shouldStop) {
                        return -1;
                    }
                    if (reply != null) {
                        try {
                            output.write(reply, 16, size);
                        } catch (IOException e) {
                            return -1;
                        }
                    }
                    // After a chunk arrives, the next poll follows at once while bit 0x08 is
                    // clear. With no data and the bit clear, the loop waits 50 ms before polling
                    // again.
                    if (!scanComplete) {
                        continue;
                    }
                } else if (!scanComplete) {
                    ImageUtil.sleepMillis(50);
                    continue;
                }
                if (pageComplete) {
                    return 1;
                }
                return 0;
            }
            throw new ScanException("cancel");
        }

        /**
         * Sends a mode-shift command with service type 2 and IJ mode "1". For jobID 0 or below the
         * job ID is a single space; otherwise it is eight zero-padded digits, so 7 becomes
         * "00000007". Returns true only when the reply has operationID 22, response 1,
         * ijoperationID 2 and ijresponse 1. Any thrown exception, including the ones raised here
         * for write, read or encoding failures, yields false.
         */
        public final boolean switchMode(int jobID) {
            CLSSModeShiftParam params;
            byte[] data;
            byte[] response;
            CLSSResponseInfo parsed;
            String payload;
            try {
                params = new CLSSModeShiftParam();
                params.setServiceType(2);
                params.setIjMode("1");
                if (jobID <= 0) {
                    params.setJobID(" ");
                } else {
                    params.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
                }
                payload = commandFactory.getModeShift(params);
                data = ImageUtil.getStringBytes(payload);
                if (data == null) {
                    throw new Exception();
                }
                if (connection.write(data, 0, data.length) < 0) {
                    throw new Exception();
                }
                ImageUtil.sleepMillis(200);
                response = connection.read();
                if (response == null) {
                    throw new Exception();
                }
                // The reply bytes are decoded as UTF-8 text before CLSSResponseCommon parses them.
                parsed = new CLSSResponseCommon(new String(response, 0, response.length, "UTF-8"));
                if (parsed.operationID != 22) {
                    throw new Exception();
                }
                if (parsed.response != 1 || parsed.ijoperationID != 2 || parsed.ijresponse != 1) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Requests a job with ID "00000002", with key misdetection set to 1 when job.duplex is
         * true. Returns the device's jobID when the reply's operationID is 8, and -1 otherwise. A
         * jobID that does not parse as an integer also ends in -1 through the catch, and callers
         * treat any result below 1 as failure.
         */
        public final int startJob() {
            CLSSStartJobParam params;
            byte[] data;
            byte[] response;
            CLSSResponseInfo parsed;
            try {
                params = new CLSSStartJobParam();
                params.setServiceType(2);
                params.setHostEnvID(0);
                params.setJobID(String.format(Locale.ENGLISH, "%1$08d", 2));
                params.setBidi("1");
                if (job.duplex) {
                    params.setKeyMisdetection(1);
                } else {
                    params.setKeyMisdetection(0);
                }
                data = ImageUtil.getStringBytes(commandFactory.getStartJob(params));
                if (data == null) {
                    throw new Exception();
                }
                if (connection.write(data, 0, data.length) < 0) {
                    throw new Exception();
                }
                ImageUtil.sleepMillis(200);
                response = connection.read();
                if (response == null) {
                    throw new Exception();
                }
                parsed = new CLSSResponseCommon(new String(response, 0, response.length, "UTF-8"));
                if (parsed.operationID == 8) {
                    return Integer.valueOf(parsed.jobID);
                }
                return -1;
            } catch (Exception e) {
                return -1;
            }
        }

        /**
         * Ends the given job. It succeeds only if the reply has operationID 10, echoes the same
         * numeric jobID, and has response 1. Every caller in this class ignores the result.
         */
        public final boolean endJob(int jobID) {
            CLSSEndJobParam params;
            byte[] data;
            byte[] response;
            CLSSResponseInfo parsed;
            try {
                params = new CLSSEndJobParam();
                params.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
                params.setServiceType(2);
                data = ImageUtil.getStringBytes(commandFactory.getEndJob(params));
                if (data == null) {
                    throw new Exception();
                }
                if (connection.write(data, 0, data.length) < 0) {
                    throw new Exception();
                }
                ImageUtil.sleepMillis(200);
                response = connection.read();
                if (response == null) {
                    throw new Exception();
                }
                parsed = new CLSSResponseCommon(new String(response, 0, response.length, "UTF-8"));
                if (parsed.operationID != 10 || Integer.valueOf(parsed.jobID).intValue() != jobID || parsed.response != 1) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Retries opening until it succeeds, returning 0, or until cancelled is set, returning -1.
         * BjnpSession is opened with openPort on port 8612, and other transports use open. Between
         * attempts it waits five 100 ms steps and checks cancelled before each one, so a cancel is
         * seen within about 100 ms.
         */
        public final int connect(Transport socket, String hostname) {
            while (!cancelled) {
                int result;
                if (socket instanceof BjnpSession) {
                    result = ((BjnpSession) socket).openPort(hostname, 8612);
                } else {
                    result = socket.open(hostname);
                }
                if (result == 0) {
                    return 0;
                }
                for (int i = 0; i < 5; i++) {
                    if (cancelled) {
                        return -1;
                    }
                    ImageUtil.sleepMillis(100);
                }
            }
            return -1;
        }

        public final boolean restartJob(int jobID) {
            try {
                // STOP and endJob are best effort on a possibly broken link, so a failure here
                // does not stop the reconnect.
                sendCommand(ScanProtocol.ScanCommand.STOP);
                endJob(jobID);
            } catch (ScanException e) {
            }
            // Protocol 2 closes its socket, and protocol 0 disconnects with true. The field is
            // then cleared before a fresh transport of the same kind is opened.
            if (connection != null && job.protocol == 2) {
                connection.close();
            } else if (connection != null && job.protocol == 0) {
                ((BjnpSession) connection).disconnect(true);
            }
            connection = null;

            ImageUtil.sleepMillis(1000);
            // The new ScanProtocol carries no state from the broken session, so device
            // is set on it again.
            protocol = new ScanProtocol();
            protocol.device = new PrintSettings(job.settings, job.scannerType);
            if (job.protocol == 0) {
                connection = new BjnpSession(2);
                if (connect(connection, job.address) != 0) {
                    return false;
                }
            } else if (job.protocol == 2) {
                connection = new ChmpSocket(1);
                if (connect(connection, job.address) != 0) {
                    return false;
                }
            }
            ImageUtil.sleepMillis(1000);
            // -1 makes switchMode send a blank job ID, the same first step run uses before a job
            // exists.
            if (!switchMode(-1)) {
                return false;
            }
            try {
                sendCommand(ScanProtocol.ScanCommand.GETSTATUS);
            } catch (Exception e) {
                return false;
            }

            // Polls GETSTATUS once a second until the device is IDLE, returning false on cancel or
            // command failure. Once IDLE it repeats run's and runJob's setup up to GETSCANLINE, so
            // scanPage can read the page again.
            while (true) {
                if (protocol.getDeviceStatus() == StatusParser.PrinterState.IDLE) {
                    jobID = startJob();
                    // activeJobID is updated before the check, so a failed start leaves a value
                    // below 1; run copies that value back and then skips endJob.
                    activeJobID = jobID;
                    if (jobID < 1) {
                        return false;
                    }
                    if (!switchMode(jobID)) {
                        return false;
                    }
                    try {
                        sendCommand(ScanProtocol.ScanCommand.S2H);
                        sendCommand(ScanProtocol.ScanCommand.GETSTATUS);
                        mode = protocol.buildScanParams(job.paused);
                        sendCommand(ScanProtocol.ScanCommand.SETPARAMS);
                        sendCommand(ScanProtocol.ScanCommand.STARTSCAN);
                        // GETCALIBRATION is polled every 100 ms until the scan state reaches
                        // SCANNING, and only then is GETSCANLINE sent.
                        while (true) {
                            sendCommand(ScanProtocol.ScanCommand.GETCALIBRATION);
                            if (protocol.getScanState() == ScanProtocol.ScanState.SCANNING) {
                                sendCommand(ScanProtocol.ScanCommand.GETSCANLINE);
                                break;
                            } else {
                                ImageUtil.sleepMillis(100);
                            }
                        }
                        break;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return false;
                    }
                } else {
                    if (cancelled) {
                        return false;
                    }
                    ImageUtil.sleepMillis(1000);
                    try {
                        sendCommand(ScanProtocol.ScanCommand.GETSTATUS);
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
            // scanPage needs an encodable RID command; checking it here turns a failure into false
            // instead of a "fatal" exception later.
            if (protocol.getCommandBytes(ScanProtocol.ScanCommand.RID) == null) {
                return false;
            }
            if (cancelled) {
                return false;
            }
            return true;
        }

        /**
         * Sends S2H and GETSTATUS, builds the scan parameters, then for each sheet below
         * job.sheets starts a scan and reads one page into a new file. It returns normally only
         * after a BOOK page or when scanPage reports 1. Otherwise it throws "overcount" once
         * job.sheets pages have each returned 0: with sheets 3 and three such pages, count reaches
         * 3 and the loop exits.
         */
        public final void runJob(int jobID) throws ScanException {
            int count = 0;
            boolean networkError = false;
            OutputStream output = null;
            boolean more = false;
            try {
                sendCommand(ScanProtocol.ScanCommand.S2H);
                sendCommand(ScanProtocol.ScanCommand.GETSTATUS);
                mode = protocol.buildScanParams(job.paused);

                while (count < job.sheets) {
                    sendCommand(ScanProtocol.ScanCommand.SETPARAMS);
                    sendCommand(ScanProtocol.ScanCommand.STARTSCAN);
                    while (true) {
                        sendCommand(ScanProtocol.ScanCommand.GETCALIBRATION);
                        if (protocol.getScanState() == ScanProtocol.ScanState.SCANNING) {
                            sendCommand(ScanProtocol.ScanCommand.GETSCANLINE);
                            output = fileWriter.open();
                            int ret = scanPage(output);
                            // In BOOK mode the partial file is deleted and the job is restarted,
                            // then the page is read again into a new file, as many times as
                            // needed. In other modes the first failure throws the device's error
                            // category.
                            while (ret == -1) {
                                if (mode == FeedType.BOOK) {
                                    fileWriter.finish(output, false);
                                    boolean restartOk = restartJob(activeJobID);
                                    if (cancelled) {
                                        throw new ScanException("cancel");
                                    }
                                    if (!restartOk) {
                                        throw new ScanException("fatal");
                                    }
                                    output = fileWriter.open();
                                    ret = scanPage(output);
                                } else {
                                    throw new ScanException(protocol.getErrorCategory());
                                }
                            }
                            // Saving closes the stream and keeps the file; output is cleared so
                            // the catch blocks below do not finish the same stream twice.
                            Uri scanFile = fileWriter.finish(output, true);
                            output = null;
                            if (ret == 1) {
                                more = true;
                            }
                            JobCallback callback = listener;
                            // isLast is true when the device flagged bit 0x10 or the mode is BOOK,
                            // the same condition that ends the job just below.
                            boolean isLast = more || mode == FeedType.BOOK;
                            callback.onPageScanned(scanFile, count + 1, isLast);
                            // STOP is sent to end the scan, and its failure is ignored because the
                            // page is already saved.
                            if (mode == FeedType.BOOK || more) {
                                try {
                                    sendCommand(ScanProtocol.ScanCommand.STOP);
                                } catch (ScanException e2) {
                                }
                                return;
                            }
                            count++;
                            break;
                        } else {
                            ImageUtil.sleepMillis(100);
                        }
                    }
                }
                throw new ScanException("overcount");
            } catch (IOException e3) {
                if (output != null) {
                    fileWriter.finish(output, false);
                }
                try {
                    sendCommand(ScanProtocol.ScanCommand.STOP);
                } catch (ScanException e5) {
                }
                throw new ScanException("storage");
            } catch (ScanException e4) {
                // After a "network" error the connection has already failed, so STOP is not sent.
                // Every other ScanException sends STOP before being rethrown unchanged.
                networkError = e4.getMessage().equals("network");
                if (output != null) {
                    fileWriter.finish(output, false);
                }
                if (!networkError) {
                    try {
                        sendCommand(ScanProtocol.ScanCommand.STOP);
                    } catch (ScanException e5) {
                    }
                }
                throw e4;
            } catch (Throwable th) {
                if (output != null) {
                    fileWriter.finish(output, false);
                }
                if (!networkError) {
                    try {
                        sendCommand(ScanProtocol.ScanCommand.STOP);
                    } catch (ScanException e5) {
                    }
                }
                throw th;
            }
        }

        @Override
        public void run() {
            // Runs at background priority. Protocol 2 connects once for the worker's lifetime,
            // while protocol 0 connects anew inside each scan.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            int bitmapMode = job.protocol;
            if (bitmapMode == 2) {
                connection = new ChmpSocket(1);
                if (connect(connection, job.address) != 0) {
                    if (cancelled) {
                        setStatus(5);
                        return;
                    }
                    // A failed first connect reports the same onUpdate(7, 6) that a "network"
                    // failure reports later, or status 5 when cancelled.
                    onUpdate(7, 6);
                    return;
                }
            }
            // Each pass waits until cancelRequested or finished becomes true, polling every 200
            // ms. finished takes priority over a pending request.
            while (true) {
                if (bitmapMode == 0) {
                    while (!cancelRequested.get() && !finished) {
                        ImageUtil.sleepMillis(200);
                    }
                } else if (bitmapMode == 2) {
                    // Keep the connection alive while waiting for a request
                    Deadline deadline = new Deadline(15000);
                    while (!cancelRequested.get() && !finished) {
                        if (deadline.isExpired()) {
                            connection.write(pingData, 0, pingData.length);
                            connection.read();
                            deadline = new Deadline(15000);
                        }
                        ImageUtil.sleepMillis(200);
                    }
                } else {
                    // Only protocols 0 and 2 have a wait loop; any other value stops the thread
                    // with an exception.
                    throw new IllegalStateException("invalid protocol " + bitmapMode);
                }
                if (finished) {
                    if (job.protocol == 2) {
                        connection.close();
                        connection = null;
                    }
                    return;
                }
                if (cancelRequested.get()) {
                    // Device settings exist only for the duration of one scan; they are set here
                    // and cleared at the end of the pass.
                    protocol.device = new PrintSettings(job.settings, job.scannerType);
                    // begin and end bracket each scan on the shared ConverterSession. end runs
                    // after the catch blocks, but not when an Error is rethrown.
                    ConverterSession converterSession = ConverterSession.getInstance(job.context.getApplicationContext());
                    converterSession.begin();
                    int jobID = -1;
                    boolean sessionOpened = false;
                    boolean networkError = false;
                    try {
                        setStatus(2);
                        if (job.protocol == 0) {
                            connection = new BjnpSession(2);
                            if (connect(connection, job.address) != 0) {
                                if (cancelled) {
                                    throw new ScanException("cancel");
                                }
                                throw new ScanException("network");
                            }
                            sessionOpened = true;
                        }
                        // Each try re-enters the mode, reads status and starts a job only when
                        // IDLE. Otherwise it waits 500 ms in five steps, checking cancelled at
                        // each step.
                        while (true) {
                            if (cancelled) {
                                throw new ScanException("cancel");
                            }
                            if (!switchMode(-1)) {
                                throw new ScanException("network");
                            }
                            sendCommand(ScanProtocol.ScanCommand.GETSTATUS);
                            if (protocol.getDeviceStatus() == StatusParser.PrinterState.IDLE) {
                                jobID = startJob();
                                if (jobID < 1) {
                                    throw new ScanException("network");
                                }
                                if (!switchMode(jobID)) {
                                    throw new ScanException("network");
                                }
                                activeJobID = jobID;
                                try {
                                    runJob(jobID);
                                } finally {
                                    // restartJob may have opened a new job during runJob, so the
                                    // latest ID is copied back even when runJob throws, and endJob
                                    // targets that job.
                                    jobID = activeJobID;
                                }
                                setStatus(3);
                                break;
                            }
                            for (int i = 0; i < 5; i++) {
                                if (cancelled) {
                                    throw new ScanException("cancel");
                                }
                                ImageUtil.sleepMillis(100);
                            }
                        }
                        endJob(jobID);
                    } catch (ScanException e) {
                        // Known ScanException messages map to fixed onUpdate codes, and any other
                        // message, such as a device error category, maps to 8. A "network" failure
                        // skips endJob and disconnects BjnpSession with true.
                        switch (e.getMessage()) {
                            case "printercancel":
                                onUpdate(7, 104);
                                break;
                            case "cancel":
                                setStatus(5);
                                break;
                            case "overcount":
                                onUpdate(7, 101);
                                break;
                            case "adf":
                                onUpdate(7, 102);
                                break;
                            case "network":
                                onUpdate(7, 6);
                                networkError = true;
                                break;
                            case "storage":
                                onUpdate(7, 105);
                                break;
                            case "busy":
                                onUpdate(7, 1);
                                break;
                            case "checkprinter":
                                onUpdate(7, 7);
                                break;
                            default:
                                onUpdate(7, 8);
                                break;
                        }
                        if (!networkError && jobID > 0) {
                            endJob(jobID);
                        }
                    } catch (Exception e) {
                        e.toString();
                        onUpdate(7, 8);
                        if (jobID > 0) {
                            endJob(jobID);
                        }
                    } catch (Throwable th) {
                        if (jobID > 0) {
                            endJob(jobID);
                        }
                        throw th;
                    }
                    // Only a BjnpSession opened during this scan is disconnected; the protocol 2
                    // socket stays open for the next request.
                    if (sessionOpened && (connection instanceof BjnpSession)) {
                        ((BjnpSession) connection).disconnect(networkError);
                        this.connection = null;
                    }
                    ConverterSession.getInstance(job.context.getApplicationContext()).end();
                    protocol.device = null;
                    // Both flags are cleared so the next pass waits for a fresh request.
                    cancelled = false;
                    cancelRequested.set(false);
                }
            }
        }
    }

    /**
     * Only protocols 0 and 2 are accepted; any other value throws IllegalArgumentException.
     */
    public ScanJob(ScanSession job) {
        super(job);
        int protocol = job.protocol;
        if (protocol == 0) {
            return;
        }
        if (protocol != 2) {
            throw new IllegalArgumentException("Invalid protocol " + protocol);
        }
    }

    /**
     * Tracks one file at a time; each open overwrites path and file, and finish acts on whichever
     * file was opened last.
     */
    public static class ScanFileWriter {
        public String path;
        public File file;
        public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);

        private ScanFileWriter() {

        }

        /**
         * Names have one-second resolution. A second open within the same second finds the file
         * already present, so createNewFile returns false and IOException is thrown, which runJob
         * reports as "storage".
         */
        public OutputStream open() throws IOException {
            String name = "SCN-" + timestampFormat.format(new Date());
            path = AppPaths.scanDirectory + "/" + name + ".tmp";
            file = new File(path);
            if (file.createNewFile()) {
                return new FileOutputStream(file);
            } else {
                throw new IOException();
            }
        }

        /**
         * With save false, the file is deleted before the stream is closed, yet a Uri for the path
         * is still returned. Returns null only if close throws.
         */
        public Uri finish(OutputStream output, boolean save) {
            if (!save && file != null) {
                file.delete();
            }
            try {
                output.close();
            } catch (IOException e) {
                return null;
            }
            final File file = new File(path);
            return Uri.fromFile(file);
        }
    }

    /**
     * Records the status and progress under the job's lock. While cancelled is set, statuses 1, 3,
     * 5, 6 and 7 become 5 and all others become 4, with progress 0. Worked example: onUpdate(7, 6)
     * during cancellation stores 5 and 0. The listener is told only when the stored pair changes.
     */
    @Override
    public void onUpdate(int status, int progress) {
        synchronized (this) {
            int oldStatus = this.status;
            int oldProgress = this.progress;
            if (cancelled) {
                status = (status == 1 || status == 3 || status == 5 || status == 6 || status == 7) ? 5 : 4;
                progress = 0;
            }
            this.status = status;
            this.progress = progress;
            if (listener != null && (status != oldStatus || progress != oldProgress)) {
                listener.onStatusChanged(status);
            }
        }
    }
}
