/*
 * Drives one print job over a Port9100Socket. execute claims a process-wide flag and starts a
 * JobRunner thread, which connects, starts a StatusPoller thread and calls runJob. runJob sends
 * start-job, then blocks in sendStartJob until the poller reads back a numeric job ID for this
 * run's UUID. It then sends configuration commands, each page's data header and bytes, and
 * end-job, and waits for the poller to see the job gone. The threads share the stopped,
 * statusPolling, cancelSent and socketError flags, jobId and two UUID-keyed maps, and hand off
 * through notify on statusLock.
 */
package app.print.job;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Process;

import androidx.annotation.NonNull;

import app.device.charset.Encodings;
import app.gallery.ConverterSession;
import app.device.util.Deadline;
import app.print.image.ImageUtil;
import job.JobHandle;
import job.JobRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCancelJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetPageConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import jp.co.fenrovex.bsd.ad.sdk.core.network.Port9100Socket;

public class PrintJob extends ProtocolJob {
    /**
     * One zero byte, written to the data socket as a probe while runJob waits for pages and while
     * it waits for the printer to drop the job.
     */
    public static final byte[] PROBE_BYTES = new byte[] { 0 };
    /**
     * Process-wide guard: execute sets it with compareAndSet, so a second job is refused with -1
     * until JobRunner's outer finally, or a failed execute, clears it.
     */
    public static AtomicBoolean sessionActive = new AtomicBoolean();

    /**
     * Background thread that polls printer status over its own ChmpSocket, learns the printer's
     * job ID for this run's UUID, maps status codes to state and result, and reports printed
     * sheets. It polls only while the outer statusPolling is true and exits once its own stopped
     * flag is set.
     */
    public class StatusPoller extends Thread {
        public String address;
        /**
         * Separate from the outer job's stopped flag; only this one ends run, and it is set by
         * stopStatusPolling.
         */
        public boolean stopped = false;
        /**
         * Milliseconds between polls, spent in 100 ms sleeps; handleStatus raises it to 1000 or
         * 4000, and it drops back to 100 while polling is off.
         */
        public int pollInterval = 100;

        // -----------------------------------------------------------------
        public StatusPoller(String addr) {
            address = addr;
        }

        // -----------------------------------------------------------------
        public final void handleStatus(CLSSStatusResponsePrint resp) {
            // A reply without a job ID changes nothing, not even supportCode.
            if (resp.jobID == null)
                return;
            supportCode = resp.support_codeID;
            switch (resp.status) // major status
            {
                // Major status 6 marks the job both stopped and cancelled, so runJob's loops
                // return, later setStateAndResult calls are folded, and the poller sends one
                // cancel-job command.
                case 6:
                    PrintJob.this.stopped = true;
                    cancelled = true;
                    setState(4);
                    break;

                // Statuses 3 and 4 slow polling to once a second and map the minor status to a
                // state and result. Minors 2 and 7 use state 7, and minor 2 also stops the job.
                // 65535 keeps state 2, and any unlisted minor falls back to (6, 7).
                case 3:
                case 4:
                    pollInterval = 1000;
                    switch (resp.statusDetail) // minor status
                    {
                        case 1:
                            setStateAndResult(6, 7);
                            break;

                        case 2:
                            setStateAndResult(7, 3);
                            PrintJob.this.stopped = true;
                            break;

                        case 3:
                            setStateAndResult(6, 4);
                            break;

                        case 4:
                            setStateAndResult(6, 2);
                            break;

                        case 6:
                            setStateAndResult(6, 1);
                            break;

                        case 7:
                            setStateAndResult(7, 5);
                            break;

                        case 65535:
                            setState(2);
                            break;

                        default:
                            setStateAndResult(6, 7);
                            break;
                    }
                    break;

                // Any other major status means printing goes on: polling slows to every 4 s, and
                // each sheet the printer reports done that the listener has not yet heard of is
                // announced in order.
                default:
                    setState(2);
                    pollInterval = 4000;
                    // With two-sided printing the impression count is halved, e.g. 7 impressions
                    // become 3 sheets, so pagesSent is compared against sheets.
                    int completeImpressions =
                            (isDetectionEnabled(PrintJob.this)
                                    ? resp.complete_impression / 2
                                    : resp.complete_impression);
                    // report every page printed so far
                    synchronized (statusLock) {
                        // If pagesSent is 1 and completeImpressions is 3, sheets 2 and 3 are
                        // reported; nextPageNumber advances pagesSent, so the loop ends.
                        while (pagesSent < completeImpressions) {
                            int page = nextPageNumber(PrintJob.this);
                            listener.onSheetsPrinted(page);
                        }
                    }
                    break;
            }
        }

        // -----------------------------------------------------------------
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            while (true) {
                // E.g. 4000 ms gives 40 sleeps of 100 ms, so a stop is noticed within about 100
                // ms.
                int sleepCount = pollInterval / 100;

                for (int i = 0; i < sleepCount; i++) {
                    ImageUtil.sleepMillis(100);
                    if (stopped)
                        return;
                    // Turning polling off cuts the current wait short.
                    if (!statusPolling)
                        break;
                }

                // While polling is off, the thread only idles in 100 ms steps and opens no socket.
                if (!statusPolling) {
                    pollInterval = 100;
                    continue;
                }

                // A new connection is opened for each poll; if open fails, the round is skipped
                // and retried after the next wait.
                ChmpSocket socket = new ChmpSocket(0);
                if (socket.open(address) != 0)
                    continue;

                // Every continue inside this try still runs the finally, so the poll socket is
                // closed each round.
                try {
                    int jobid = PrintJob.this.jobId.get();
                    int result;
                    CLSSGetStatusParam param;
                    String cmd;
                    String value;
                    CLSSStatusResponsePrint reply;

                    param = new CLSSGetStatusParam();
                    param.setServiceType(0);
                    // Before the printer has assigned an ID, jobId is -1 and the request carries
                    // no job ID. Otherwise the ID is zero-padded to eight digits, e.g. 42 becomes
                    // "00000042".
                    if (jobid < 0)
                        param.setJobID(null);
                    else
                        param.setJobID(String.format(
                                Locale.ENGLISH, "%1$08d", jobid));
                    cmd = PrintJob.this.commandBuilder.getGetStatus(param);
                    if (cmd == null)
                        continue;

                    byte[] reqBytes = cmd.getBytes(Encodings.CHARSET);
                    result = socket.write(
                            reqBytes, 0, reqBytes.length);
                    // A short write just retries next round. A negative write also sets
                    // socketError and wakes sendStartJob, so it stops waiting for a job ID.
                    if (result != reqBytes.length) {
                        if (result < 0) {
                            socketError = true;
                            synchronized (statusLock) {
                                statusLock.notify();
                            }
                        }
                        continue;
                    }

                    byte[] respBytes = socket.read();
                    if (respBytes == null)
                        continue;
                    value = new String(respBytes, 0, respBytes.length,
                            Encodings.CHARSET);

                    // Read once, so both parses below and the map updates use the same UUID even
                    // if runJob starts a new one meanwhile.
                    String uuid = jobUuid;

                    // first parse the reply as a status for the current job
                    reply = new CLSSStatusResponsePrint(value, uuid, 1);
                    // Result 0 means the reply parsed as a status for this UUID.
                    if (reply.result == 0) {
                        // Until registration, the reply is used only to learn the printer's job
                        // ID. A non-numeric ID counts as 0 and is ignored, so the wait in
                        // sendStartJob goes on.
                        if (!jobRegistered.get(uuid)) {
                            int newid;
                            try {
                                newid = Integer.valueOf(reply.jobID);
                            } catch (NumberFormatException e) {
                                newid = 0;
                            }
                            if (newid > 0) {
                                jobId.set(newid);
                                jobAccepted.put(uuid, true);
                                // mark job as registered
                                jobRegistered.put(uuid, true);
                                // Wakes sendStartJob, which returns the new jobId to runJob.
                                synchronized (statusLock) {
                                    statusLock.notify();
                                }
                            }
                        } else {
                            // After registration, each matching reply updates state, result,
                            // supportCode and the sheet count.
                            handleStatus(reply);

                            // if print in progress stopped, cancel the job
                            if (PrintJob.this.stopped && !cancelSent) {
                                // cancelSent makes sure the cancel-job command goes out only once;
                                // it uses the jobid read at the start of this round.
                                CLSSCancelJobParam cancelParam =
                                        new CLSSCancelJobParam();
                                cancelParam.setServiceType(0);
                                cancelParam.setJobID(String.format(
                                        Locale.ENGLISH, "%1$08d", jobid));
                                String cancelJob = commandBuilder
                                        .getCancelJob(cancelParam);
                                socket.write(cancelJob.getBytes(
                                        Encodings.CHARSET),
                                        0, cancelJob.length());
                                cancelSent = true;
                            }
                        }
                        continue;
                    }

                    // the reply does not belong to the current job
                    jobAccepted.put(uuid, false);

                    // A result of 1, and only before this job is registered, leads to the general
                    // status parse. jobAccepted has already been set false, which is what runJob's
                    // final wait looks for.
                    if (reply.result != 1 || jobRegistered.get(uuid))
                        continue;

                    // job not registered yet; parse as a general printer status
                    reply = new CLSSStatusResponsePrint(value, 1);
                    // Same minor-status mapping as handleStatus, except that 5 gives (6, 7) and
                    // unlisted values give (6, 1) instead of (6, 7).
                    if (reply.result == 0) {
                        switch (reply.statusDetail) {
                            case 1:
                                setStateAndResult(6, 7);
                                break;

                            case 2:
                                setStateAndResult(7, 3);
                                PrintJob.this.stopped = true;
                                break;

                            case 3:
                                setStateAndResult(6, 4);
                                break;

                            case 4:
                                setStateAndResult(6, 2);
                                break;

                            case 5:
                                setStateAndResult(6, 7);
                                break;

                            case 6:
                                setStateAndResult(6, 1);
                                break;

                            case 7:
                                setStateAndResult(7, 5);
                                break;

                            default:
                                setStateAndResult(6, 1);
                                break;
                        }
                    }

                } catch (CLSS_Exception e) {
                } finally {
                    socket.close();
                }
            }
        }
    }

    /**
     * Hands the printer job ID and socket errors from the poller to sendStartJob and is also
     * notified by cancel. It is held while pagesSent is advanced and reported.
     */
    public final Object statusLock = new Object();
    /**
     * runJob waits on this lock, with a 10 s timeout, for the page list to grow.
     */
    public final Object pageLock = new Object();
    public final CLSSMakeCommand commandBuilder = new CLSSMakeCommand();
    /**
     * Printer-assigned job ID, -1 until the poller learns it; runJob resets it for each run.
     */
    public AtomicInteger jobId = new AtomicInteger(-1);
    /**
     * Keyed by jobUuid. It turns true once the printer reports a job ID for the UUID and false
     * once a reply no longer matches it; runJob's final wait ends when it turns false.
     */
    public Map<String, Boolean> jobAccepted = new HashMap<String, Boolean>();
    /**
     * Keyed by jobUuid; it holds false from runJob's start until the poller stores the printer's
     * job ID.
     */
    public Map<String, Boolean> jobRegistered = new HashMap<String, Boolean>();
    /**
     * The same list object as the request's files, so padding pages added by runJob also show up
     * in job.files.
     */
    public List<JobRequest> pages;
    public String jobUuid;
    public JobHandle listener;
    /**
     * Number of sheets already reported to the listener; it changes only through nextPageNumber.
     */
    public int pagesSent;
    /**
     * Set by cancel, by failures and by some statuses; every send loop and wait checks it and
     * gives up.
     */
    public boolean stopped;
    /**
     * Gates the poller: set once start-job is written, cleared when the printer no longer reports
     * the job.
     */
    public boolean statusPolling;
    public boolean cancelled;
    public boolean socketError;
    /**
     * Ensures that only one cancel-job, from the poller, or one end-job, from JobRunner after a
     * failure, is sent.
     */
    public boolean cancelSent;
    /**
     * True when the tray from the settings is 1, 2 or 3; it chooses which page-configuration value
     * sendPageConfig sends.
     */
    public boolean trayStandard;
    public StatusPoller statusPoller;
    /**
     * Last support code from a status reply for this job, returned as the error message; null
     * until one arrives.
     */
    public String supportCode;

    // =====================================================================
    public PrintJob(DevicePrintJob job) {
        super(job);
    }

    // =====================================================================
    @Override
    public String getErrorMessage() {
        return supportCode;
    }

    // =====================================================================
    @Override
    public void setStateAndResult(int state, int result) {
        // Synchronized because both the poller and the job thread set state.
        synchronized (this) {
            int orgstate = getState();
            int orgresult = getResult();

            // Once cancelled, every requested state is folded: 1, 3, 5, 6 and 7 become 5, anything
            // else becomes 4, and the result is always 0. E.g. a later (7, 6) from a failed write
            // is recorded as (5, 0).
            if (cancelled) {
                switch (state) {
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                        state = 5;
                        break;

                    default:
                        state = 4;
                        break;
                }
                result = 0;
            }

            super.setStateAndResult(state, result);

            // The listener hears only of actual changes, compared using the values after folding.
            if ((listener != null)
                    && ((state != orgstate) || (result != orgresult)))
                listener.onStatusChanged(state);
        }
    }

    // =====================================================================
    @Override
    public int execute(@NonNull JobHandle handle) {
        // only one print job may be active at a time
        if (!sessionActive.compareAndSet(false, true))
            return -1;

        pages = job.files;

        // Only state 1 can start a run; otherwise the flag is released and -1 returned.
        if (getState() == 1) {
            this.listener = handle;

            // The runner clears sessionActive when it finishes, so execute returns at once.
            new JobRunner()
                    .start();

            return 0;
        }

        sessionActive.set(false);
        return -1;
    }

    // =====================================================================
    @Override
    public int cancel() {
        // Both flags are needed: stopped ends the loops and waits, while cancelled makes
        // setStateAndResult fold later states and makes JobRunner end in state 5.
        cancelled = true;
        stopped = true;

        // this is to unblock wait on jobid during early stage
        synchronized (statusLock) {
            statusLock.notify();
        }

        return 0;
    }

    // =====================================================================
    public final void sendPage(Port9100Socket socket, int jobID,
                               JobRequest pageInfo) {
        // The data header must state the size first, so the stream is read to its end once to
        // count bytes and then opened again to send them. Any failure sets (7, 6) and stops the
        // job; a normal end returns when the stream is exhausted.
        Uri uri = pageInfo.uri;
        InputStream unfiltered = null;
        InputStream filtered = null;
        byte[] buf = new byte[4096];
        int size;

        try {
            // A null URI is a padding page: a 100x100 ARGB_8888 bitmap cleared to opaque white.
            // Its raw pixels, 400 bytes per row times 100 rows = 40000 bytes, are sent as the page
            // data.
            if (uri == null) {
                // blank white page
                Bitmap blank = Bitmap.createBitmap(100, 100,
                        Bitmap.Config.ARGB_8888);
                blank.eraseColor(Color.argb(255, 255, 255, 255));
                ByteBuffer bb = ByteBuffer.allocate(
                        blank.getHeight() * blank.getRowBytes());
                blank.copyPixelsToBuffer(bb);
                unfiltered = new ByteArrayInputStream(bb.array());
                size = unfiltered.available();
            } else {
                // open source data stream
                ContentResolver resolver =
                        job.context.getContentResolver();
                unfiltered = resolver.openInputStream(uri);

                if (unfiltered == null)
                    throw new Exception("");

                // do we need to transform the stream?
                if (pageInfo.hasTag()) {
                    // get size of transformed bytestream
                    filtered = ((JobRequest.L3StreamProvider) pageInfo.listener)
                            .openDecryptedStream(unfiltered, pageInfo);
                    if (filtered == null)
                        throw new Exception("");

                    // read through bytestream to get size
                    size = 0;
                    // Counted one byte at a time because only the transformed length matters. Both
                    // streams are then closed and the transform is rebuilt on a fresh stream,
                    // since the first one is used up.
                    while (filtered.read() > -1)
                        ++size;
                    filtered.close();
                    unfiltered.close();

                    // open stream the second time to obtain transformed data
                    unfiltered = resolver.openInputStream(uri);
                    if (unfiltered == null)
                        throw new Exception("");
                    filtered = ((JobRequest.L3StreamProvider) pageInfo.listener)
                            .openDecryptedStream(unfiltered, pageInfo);

                    if (filtered == null)
                        throw new Exception("");
                } else {
                    // read through the stream to get its size, then open it the second time
                    size = 0;
                    int count;
                    // For an untransformed page, the size is summed over 4096-byte reads.
                    while ((count = unfiltered.read(buf)) > -1)
                        size += count;
                    unfiltered.close();
                    unfiltered = resolver.openInputStream(uri);
                    if (unfiltered == null)
                        throw new Exception("");
                }
            }
        } catch (Exception e) {
            // A page that cannot be opened or transformed ends the whole job with state 7 and
            // result 6, and both streams are closed.
            e.toString();
            setStateAndResult(7, 6);
            stopped = true;

            if (filtered != null) {
                try {
                    filtered.close();
                } catch (IOException e1) {
                    e1.toString();
                }
            }

            if (unfiltered != null) {
                try {
                    unfiltered.close();
                } catch (IOException e1) {
                    e1.toString();
                }
            }

            return;
        }

        try {
            // first send data request including job id and data size
            if (!sendDataHeader(socket, jobID, size, job.printFormat))
                throw new Exception();

            // send actual page data, ensuring transmit to sink
            int result;
            int offset = 0;
            int length = 0;
            // After the first second of sending, each 4096-byte chunk is preceded by a 200 ms
            // pause.
            Deadline deadline = new Deadline(1000);

            while (!stopped) {
                if (deadline.isExpired())
                    // scale back processor usage
                    ImageUtil.sleepMillis(200);

                length = ((filtered == null)
                        ? unfiltered.read(buf)
                        : filtered.read(buf));
                // End of stream is the normal finish; the finally still closes the streams.
                if (length <= 0)
                    return;

                offset = 0;
                // write may accept fewer bytes than asked, so the rest of the chunk is written
                // from offset until all length bytes are out.
                do {
                    result = socket.write(buf, offset, length - offset);
                    if (result < 0)
                        throw new Exception();

                    offset += result;
                } while (offset < length);
            }

            // transfer was stopped before all page data was sent
            stopped = true;

        } catch (Exception e) {
            setStateAndResult(7, 6);
            stopped = true;
        } finally {
            try {
                unfiltered.close();
                if (filtered != null)
                    filtered.close();
            } catch (IOException e) {
                e.toString();
            }
        }
    }

    // =====================================================================
    public final void sendCommand(Port9100Socket socket, int command, int jobID)
            throws CLSS_Exception {
        String cmd;

        // Command codes are 1 mode shift, 2 end job, 3 job configuration and 4 print settings; any
        // other code throws. Only a negative write result counts as failure.
        DevicePrintJob current = job;
        switch (command) {
            case 1: // Mode-Shift
                CLSSModeShiftParam shift = new CLSSModeShiftParam();
                shift.setServiceType(0);
                shift.setIjMode("1");
                shift.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
                cmd = commandBuilder.getModeShift(shift);
                break;

            case 2: // End-Job
                CLSSEndJobParam end = new CLSSEndJobParam();
                end.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
                end.setServiceType(0);
                cmd = commandBuilder.getEndJob(end);
                break;

            case 3: // Set-Job-Configuration (device side guide, media detection)
                int mediaDetect = 0;
                int deviceGuide = 0;
                // Stays null unless the printer supports setting the time; then it holds the local
                // time as 14 digits in yyyyMMddHHmmss form.
                String dateTime = null;

                if (current.setTimeSupported) {
                    Date now = new Date();
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyyMMddHHmmss", Locale.ENGLISH);
                    dateTime = format.format(now);
                }

                // Tray 1 sets device guide 2. Trays 2 and 3 set guide 3 and, when media is not 24
                // and media detection is supported, media detection 2. Other trays leave both
                // values 0.
                switch (CLSSUtility.getTray(current.toSettingsInfo())) {
                    case 1:
                        deviceGuide = 2;
                        break;

                    case 2:
                    case 3:
                        deviceGuide = 3;
                        if (current.settings.media != 24
                                && current.mediaDetectionSupported)
                            mediaDetect = 2;
                        break;

                    default:
                        break; // do nothing
                }

                CLSSSetJobConfigurationParam table =
                        new CLSSSetJobConfigurationParam();

                table.setjobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
                table.setDateTime(dateTime);
                table.setDeviceSideGuide(deviceGuide);
                table.setMediaDetec(mediaDetect);
                cmd = commandBuilder.getSetJobConfiguration(
                        table, current.xmlCapPrint);
                break;

            case 4: // Set-Configuration (print settings)
                CLSSSetConfigurationParam setparam =
                        new CLSSSetConfigurationParam();
                setparam.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
                setparam.setServiceType(0);
                setparam.setPrintSettings(current.toSettingsInfo());
                cmd = commandBuilder.getSetConfiguration(
                        setparam, 1, current.xmlCapPrint);
                break;

            default:
                throw new CLSS_Exception();
        }

        byte[] bytes = cmd.getBytes(Encodings.CHARSET);
        if (socket.write(bytes, 0, bytes.length) < 0)
            throw new CLSS_Exception();
    }

    // =====================================================================
    public final void sendEndJob(Port9100Socket socket, int jobID) {
        // Unlike sendCommand with code 2, this keeps writing until the whole end-job command is
        // out, and it reports failure as (7, 6) plus a stop instead of throwing.
        try {
            // construct end-job command and send
            CLSSEndJobParam endjob = new CLSSEndJobParam();

            endjob.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
            endjob.setServiceType(0);

            String xmlEndJob = commandBuilder.getEndJob(endjob);
            byte[] buffer = ImageUtil.getStringBytes(xmlEndJob);
            if (buffer == null)
                throw new Exception();

            int sent = 0;
            while (sent < buffer.length) {
                int result =
                        socket.write(buffer, sent, buffer.length - sent);
                if (result < 0)
                    throw new Exception();

                sent += result;
            }
        } catch (Exception e) {
            setStateAndResult(7, 6);
            stopped = true;
        }
    }

    // =====================================================================
    public final void sendPageConfig(Port9100Socket socket, int jobID,
                                     boolean feed) throws CLSS_Exception {
        DevicePrintJob current = job;
        // At most one value is nonzero: with a standard tray the preparation capability, otherwise
        // the next-page capability when feed is true. E.g. trayStandard false and feed false on
        // the last page give 0 and 0, so nothing is sent.
        int nextPage = (!trayStandard && feed) ? current.nextPageCapability : 0;
        int preparation = trayStandard ? current.discPrepCapability : 0;

        // the command is only sent when it carries a setting
        if (nextPage != 0 || preparation != 0) {
            CLSSSetPageConfigurationParam pageparam =
                    new CLSSSetPageConfigurationParam();
            pageparam.setjobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
            pageparam.setNextPage(nextPage);
            pageparam.setPreraration(preparation);
            byte[] bytes = commandBuilder.getSetPageConfiguration(pageparam)
                    .getBytes(Encodings.CHARSET);
            if (socket.write(bytes, 0, bytes.length) < 0)
                throw new CLSS_Exception();
        }
    }

    // =====================================================================
    public final int sendStartJob(Port9100Socket socket, int binInfo,
                                  int hostEnv, int hostApp) {
        // Returns the printer's job ID, or -1 when building or writing the command fails or the
        // job stops first. The result is also -1 if a socket error ends the wait.
        String cmdstr;

        try {
            CLSSStartJobParam startjob = new CLSSStartJobParam();

            startjob.setServiceType(0);
            startjob.setHostEnvID(hostEnv);
            // The start-job command always carries job ID 2 ("00000002"); the printer's own ID is
            // learned later through the UUID set below. JobRunner's cleanup sends end-job with the
            // same 2.
            startjob.setJobID(String.format(
                    Locale.ENGLISH, "%1$08d", 2));
            startjob.setBidi("1");
            // binInfo bit 0 gives 0 or 1, while bit 1 is passed unshifted as 0 or 2; e.g. binInfo
            // 3 gives 1 and 2.
            startjob.setKeyMisdetection(binInfo & 1);
            startjob.setForcepmdetection(binInfo & 2);
            startjob.setUuid(jobUuid);
            startjob.setApplicationID(hostApp);
            cmdstr = commandBuilder.getStartJob(startjob);
        } catch (CLSS_Exception e) {
            return -1;
        }

        byte[] buffer = cmdstr.getBytes(Encodings.CHARSET);
        // A short write is retried with the whole command every 100 ms until one write returns the
        // full length; a negative result or a stop ends with -1.
        while (true) {
            int result;

            result = socket.write(cmdstr.getBytes(Encodings.CHARSET),
                    0, buffer.length);
            if (result == buffer.length)
                    break;
            if (result < 0)
                    return -1;

            if (stopped)
                return -1;

            ImageUtil.sleepMillis(100);
        }

        // start status polling and wait until the printer assigns a job id
        statusPolling = true;
        // Polling starts only now, so the poller's first reply carrying this UUID is what
        // registers the job.
        synchronized (statusLock) {
            // This wait has no timeout. It ends only on a notify from the poller (a new job id or
            // a socket error) or from cancel. It returns jobId, which is still -1 if a stop
            // or an error ended the wait.
            while (!stopped && !socketError && (jobId.get() <= 0)) {
                try {
                    statusLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }

        return jobId.get();
    }

    // =====================================================================
    public final boolean sendDataHeader(Port9100Socket socket, int jobID, int size,
                                        int format) {
        // Format 2 stays 2 and any other value becomes 3. Returns false on a negative write or if
        // stopped is set, which is checked even after the last chunk, so a stop during the header
        // fails the page.
        try {
            // transmit data header with job id and data size
            CLSSSendDataParam senddata = new CLSSSendDataParam();

            senddata.setDataSize(size);
            senddata.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobID));

            if (format == 2)
                senddata.setFormat(2);
            else
                senddata.setFormat(3);

            String cmdString = commandBuilder.getSendData(senddata);
            byte[] request = cmdString.getBytes(Encodings.CHARSET);

            int total = 0;

            do {
                int result = socket.write(
                        request, total, request.length - total);
                if (result < 0)
                    throw new Exception();

                total += result;
                if (stopped)
                    throw new Exception();
            } while (total < request.length);

            return true;

        } catch (Exception e) {
            e.toString();
            return false;
        }
    }

    // =====================================================================
    public static boolean isDetectionEnabled(PrintJob job) {
        int duplex = job.job.settings.duplex;
        // Two pages a sheet unless duplex is off (1) or unset (65535).
        return duplex != 1 && duplex != 65535;
    }

    // =====================================================================
    public static int nextPageNumber(PrintJob job) {
        // Pre-increment returns the new count, so the first call reports sheet 1; callers hold
        // statusLock while looping on it.
        return ++job.pagesSent;
    }

    // =====================================================================
    public class JobRunner extends Thread {
        @Override
        public void run() {
            Port9100Socket socket = null;

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            DevicePrintJob current = job;
            boolean passSuccess = false;
            boolean wasCancelled;

            try {
                try {
                    // Acquired before any work and released in the finally, so every path,
                    // including failures, releases it.
                    ConverterSession.getInstance(
                            current.context.getApplicationContext()).acquire();

                    // A do-while(false) block, so each break jumps straight to the cleanup.
                    do {
                        if (current.ipAddress == null) {
                            PrintJob.this.setStateAndResult(7, 6);
                            break;
                        }

                        // keep trying to open the printer's socket until it
                        // succeeds or the job is stopped
                        Port9100Socket opening = new Port9100Socket();
                        Deadline deadline = new Deadline(60000);

                        connect:
                        while (true) {
                            // An open result of -1 keeps retrying and, after 60 s, reports (6, 1)
                            // on each attempt. Any other failure reports (7, 6) but also keeps
                            // retrying. Only success, or a stop checked every 100 ms over a 500 ms
                            // pause, leaves the loop.
                            int result = opening.open(current.ipAddress);
                            if (result == 0) {
                                socket = opening;
                                break;
                            }
                            if (result == -1) {
                                // report the printer as unreachable after a minute
                                if (deadline.isExpired())
                                    PrintJob.this.setStateAndResult(6, 1);
                            } else {
                                PrintJob.this.setStateAndResult(7, 6);
                            }

                            for (int i = 0; i < 5; i++)
                            {
                                if (stopped) break connect;
                                ImageUtil.sleepMillis(100);
                            }
                        }

                        // A stop before connecting leaves socket null.
                        if (socket == null) {
                            PrintJob.this.setStateAndResult(7, 6);
                            break;
                        }

                        // The poller needs only the address; it opens its own connections.
                        statusPoller = new StatusPoller(current.ipAddress);
                        statusPoller.start();

                        // fixedPageCount is passed as runJob's reverse flag.
                        if (PrintJob.runJob(PrintJob.this, socket,
                                current.fixedPageCount, current.pageCount) != 0) {
                            // the job failed; end it on the printer if it was
                            // never registered by status polling
                            deadline = new Deadline(5000);
                            // After a failure with polling still on, waits up to 5 s. If the
                            // printer never registered the job, one end-job with the start-job ID
                            // 2 is sent. The wait ends early once the job was registered and then
                            // no longer accepted, or once a cancel was already sent.
                            while (stopped && statusPolling && !cancelSent
                                    && !(jobRegistered.get(jobUuid)
                                            && !jobAccepted.get(jobUuid))) {
                                if (statusPolling && !jobRegistered.get(jobUuid)) {
                                    sendEndJob(socket, 2);
                                    cancelSent = true;
                                    break;
                                }
                                if (deadline.isExpired())
                                    break;

                                ImageUtil.sleepMillis(100);
                            }
                        } else {
                            passSuccess = true;
                        }
                    } while (false);
                } finally {
                    // close data connection socket
                    if (socket != null) {
                        // The poller is started only after a socket is open, so stopping it is
                        // tied to the same check.
                        PrintJob.stopStatusPolling(PrintJob.this);
                        socket.close();
                    }

                    ConverterSession.getInstance(
                            current.context.getApplicationContext()).release();

                    // cancelled wins over any other outcome: the final state becomes 5 and no
                    // sheet reporting happens.
                    wasCancelled = cancelled;
                    if (wasCancelled)
                        PrintJob.this.setState(5);
                }

                // Sheets are counted from job.files, which includes any blank padding page, times
                // copies, and halved for two-sided printing. E.g. 5 files padded to 6 with 2
                // copies give 12, then 6.
                if (!wasCancelled && passSuccess) {
                    // report all remaining pages as printed
                    int total = current.files.size() * current.settings.copies;
                    if (isDetectionEnabled(PrintJob.this))
                        total = total / 2;
                    synchronized (statusLock) {
                        while (pagesSent < total) {
                            int page = nextPageNumber(PrintJob.this);
                            listener.onSheetsPrinted(page);
                        }
                    }
                    // State 3 is set only after a successful run that was not cancelled.
                    PrintJob.this.setState(3);
                }
            } finally {
                // Cleared in the outermost finally, so even an exception during cleanup lets the
                // next job start.
                sessionActive.set(false);
            }
        }
    }

    // =====================================================================
    public static int runJob(PrintJob job, Port9100Socket socket,
                             boolean reverse, int pageCount) {
        // Returns 0 when all pages and end-job are sent and the printer stops reporting the job
        // without state 7, and -1 otherwise. A CLSS_Exception, including a missing job ID, sets
        // (7, 6) unless the result is already 5, and stops the job.
        DevicePrintJob jobinfo = job.job;
        int jobid = -1;

        try {
            // A fresh UUID per run ties status replies to this run; registered false and jobId -1
            // make the poller watch for the printer's new job ID.
            job.jobUuid = UUID.randomUUID().toString();
            job.jobRegistered.put(job.jobUuid, false);
            job.jobId.set(jobid);
            int binInfo = jobinfo.binInfoTable;
            int hostEnv = jobinfo.hostEnvironment;
            int hostApp = jobinfo.hostApplication;

            // begin job and retrieve ID
            jobid = job.sendStartJob(socket, binInfo, hostEnv, hostApp);

            if (jobid <= 0)
                throw new CLSS_Exception();
            if (job.stopped)
                return -1;

            job.setState(2);

            // determine if we will need to send media handling commands
            int newFormat = CLSSUtility.getTray(jobinfo.toSettingsInfo());

            job.trayStandard = false;
            if ((newFormat == 1)
                    || (newFormat == 2)
                    || (newFormat == 3))
                job.trayStandard = true;

            // Job configuration is sent when time setting is supported or when a standard tray has
            // disc guide capability; print settings are always sent.
            boolean jogOut = false;
            if (job.trayStandard && (jobinfo.discGuideCapability != 0))
                jogOut = true;

            // send job configuration command if needed
            if (jobinfo.setTimeSupported || jogOut) {
                job.sendCommand(socket, 3, jobid);
                if (job.stopped)
                    return -1;
            }

            // send configuration command (print settings)
            job.sendCommand(socket, 4, jobid);
            if (job.stopped)
                return -1;

            // pad an odd page count with a blank page for duplex
            if (pageCount % 2 == 1) {
                // Padding happens only with duplex on: 5 pages become 6, with the blank
                // page first when reverse is set and last otherwise.
                if (isDetectionEnabled(job)) {
                    if (reverse)
                        job.pages.add(0, new JobRequest(null));
                    else
                        job.pages.add(new JobRequest(null));
                    ++pageCount;
                }
            }

            // loop through required number of copies of job
            for (int copies = jobinfo.settings.copies;
                    copies > 0;
                    --copies)
            {
                int i;

                // reverse flag determines page order
                if (reverse) {
                    // forward
                    for (i = 0; i < pageCount; i++) {
                        if (job.stopped)
                            return -1;

                        // job.pages changes behind the curtain; wait until the
                        // size increases enough for us to proceed at this page
                        synchronized (job.pageLock) {
                            // Waits while page i has not yet been added, 10 s at a time, writing
                            // one probe byte after each wait. This wait exists only in this
                            // branch.
                            while ((job.pages.size() <= i) && !job.stopped) {
                                try {
                                job.pageLock.wait(10000);
                                socket.write(PROBE_BYTES, 0, PROBE_BYTES.length);
                                } catch (InterruptedException e) {}
                            }
                        }

                        if (job.stopped)
                            return -1;

                        // Polls page i every 200 ms until isCancelled returns true, then sends its
                        // page configuration and data once.
                        do {
                            JobRequest pageinfo = job.pages.get(i);
                            if (pageinfo.isCancelled()) {
                                // no next-page feed after the last page of the last copy
                                boolean feed = !((copies == 1)
                                        && (i == (pageCount - 1)));

                                // With 2 copies and 3 pages, every page feeds except index 2 of
                                // the final copy.
                                job.sendPageConfig(socket, jobid, feed);

                                // dispatch to method for transmission of data
                                job.sendPage(socket, jobid, pageinfo);

                                if (job.stopped)
                                    return -1;
                                break;
                            }

                            ImageUtil.sleepMillis(200);
                            if (job.stopped)
                                return -1;
                        } while (true);
                    }
                } else {
                    // reverse
                    for (i = pageCount - 1; i >= 0; --i) {
                        // This branch sends pages from the last index down and reads job.pages
                        // directly, without waiting for the list to grow. The page sent without
                        // feed is index 0 of the final copy.
                        if (job.stopped)
                            return -1;

                        do {
                            JobRequest pageinfo = job.pages.get(i);
                            if (pageinfo.isCancelled()) {
                                // no next-page feed after the last page of the last copy
                                boolean feed = !((copies == 1) && (i == 0));

                                job.sendPageConfig(socket, jobid, feed);

                                // dispatch to method for transmission of data
                                job.sendPage(socket, jobid, pageinfo);

                                if (job.stopped)
                                    return -1;
                                break;
                            }

                            ImageUtil.sleepMillis(200);
                            if (job.stopped)
                                return -1;
                        } while (true);
                    }
                }
            }

            // send end-job command to terminate job
            job.sendEndJob(socket, jobid);

            // wait until the printer no longer reports the job
            Deadline end = new Deadline(15000);
            // Ends when the poller marks the job not accepted, which also turns polling off. After
            // 15 s, a probe byte is written on each 200 ms round.
            while (true) {
                if (job.stopped)
                    return -1;
                if (!job.jobAccepted.get(job.jobUuid)) {
                    job.statusPolling = false;
                    break;
                }
                if (end.isExpired())
                    socket.write(PROBE_BYTES,
                            0, PROBE_BYTES.length);
                ImageUtil.sleepMillis(200);
            }

            // A page or end-job failure sets state 7 without throwing, so this check turns it into
            // -1.
            if (job.getState() != 7)
                return 0;
            return -1;
        } catch (CLSS_Exception ex) {
            // handled below
        }

        // A result already at 5 is kept as it is.
        if (job.getResult() != 5)
            job.setStateAndResult(7, 6);

        job.stopped = true;
        return -1;
    }

    // =====================================================================
    public static void stopStatusPolling(PrintJob job) {
        // Sets only the poller's own flag, so its run loop returns within about 100 ms.
        // statusPoller must already have been created.
        job.statusPoller.stopped = true;
    }
}
