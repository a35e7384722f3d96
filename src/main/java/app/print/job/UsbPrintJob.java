/*
 * Runs one print job over a ContentSocket on a background PrintThread that execute starts. The
 * thread opens the channel with retries, may send a ModeShift sequence, then prints either as one
 * StartJob/EndJob session tagged with a random UUID (printPages, protocolPrinting 3) or as one
 * session per sheet (printAllPages). Each command method writes its bytes, then polls responses
 * until its own reply arrives; status replies (operation 14) go through handleStatus and
 * applyStatus, which set state and result and may set cancelled. The cancelled, finished,
 * completedCount and listener fields are shared between the thread and cancel(), and the static
 * running flag stops a second job from starting while one runs.
 */
package app.print.job;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.device.charset.Encodings;
import app.device.socket.ContentSocket;
import app.gallery.ConverterSession;
import app.device.util.Deadline;
import app.print.image.ImageUtil;
import job.JobHandle;
import job.JobRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.CipherInputStream;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetPageConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;

@RequiresApi(api = 21)
public class UsbPrintJob extends ProtocolJob {
    /**
     * Shared by every instance: execute flips it from false to true with compareAndSet, and
     * PrintThread clears it on each exit path (the early return for a null address and the finally
     * block), so at most one print thread runs in the process.
     */
    public static AtomicBoolean running = new AtomicBoolean();

    /**
     * Polled at every step and in every wait loop; set by cancel(), by the thread's error
     * handlers, and whenever a printer status leaves the state at 7, so the next check throws
     * CancelledException.
     */
    public boolean cancelled;
    /**
     * Sheets reported to the listener so far; it only ever climbs one at a time, each step
     * followed by onSheetsPrinted.
     */
    public int completedCount;
    /**
     * Set only by cancel() and by printer status 6; once true, setStateAndResult rewrites every
     * later state to 4 or 5, and the thread ends in state 5.
     */
    public boolean finished;
    /**
     * Stored by execute before the thread starts; it receives state changes and sheet counts.
     */
    public JobHandle listener;
    public final CLSSMakeCommand commandBuilder = new CLSSMakeCommand();
    /**
     * Last support code taken from a printer status by applyStatus and returned by
     * getErrorMessage; empty until a status arrives.
     */
    public String supportCode = "";

    /**
     * Thrown from any loop that sees cancelled; the thread records it as state 4, result 0.
     */
    public static class CancelledException extends Exception {
    }

    /**
     * Raised when a socket write returns a negative count, a read yields no data, or sendImage
     * cannot open or size the source; the thread records state 7, result 6.
     */
    public static class CommunicationException extends Exception {
        public CommunicationException() {
        }

        public CommunicationException(String msg) {
            super(msg);
        }
    }

    /**
     * The private constructor means only execute creates this thread.
     */
    public class PrintThread extends Thread {
        private PrintThread() {
        }

        @Override
        @SuppressLint({"NewApi"})
        public void run() {
            // Lowers the thread to background priority so printing does not compete with the UI
            // thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            String address = job.ipAddress;
            // With no address nothing is opened: the job fails as state 7, result 6, and running
            // is cleared here because the finally block below is never reached.
            if (address == null) {
                setStateAndResult(7, 6);
                running.set(false);
                return;
            }

            // begin here is paired with end in the finally block, which runs on every outcome once
            // the try is entered.
            ConverterSession converterSession = ConverterSession.getInstance(job.context.getApplicationContext());
            converterSession.begin();

            ContentSocket socket = null;

            try {
                // A null socket means openChannel already set the state (cancelled during a retry
                // or a non-retryable open error), so no printing happens and only the finally
                // block runs.
                socket = openChannel(UsbPrintJob.this, job.context, address);

                if (socket != null) {
                    // When the device supports SetTime, the date is sent later through
                    // setJobConfiguration instead; otherwise the ModeShift sequence here carries
                    // it.
                    if (!job.setTimeSupported && !cancelled) {
                        runModeShift(UsbPrintJob.this, socket);
                    }

                    if (cancelled) {
                        throw new CancelledException();
                    }

                    // Protocol 3 prints everything in one session tagged with a fresh UUID; any
                    // other value sends one StartJob/EndJob session per sheet.
                    if (job.protocolPrinting == 3) {
                        printPages(UsbPrintJob.this, socket, UUID.randomUUID().toString());
                    } else {
                        printAllPages(UsbPrintJob.this, socket);
                    }
                }
            } catch (CancelledException e) {
                e.toString();
                setStateAndResult(4, 0);
            } catch (CLSS_Exception e) {
                e.toString();
                setStateAndResult(7, 8);
                cancelled = true;
            } catch (IOException e) {
                e.toString();
                setStateAndResult(7, 8);
                cancelled = true;
            } catch (CommunicationException e) {
                e.toString();
                // A result of 5 was set by applyStatus (status detail 7) before the failure, so it
                // is kept rather than overwritten with 6.
                if (getResult() != 5) {
                    setStateAndResult(7, 6);
                }
                cancelled = true;
            } catch (IllegalArgumentException e) {
                e.toString();
                setStateAndResult(7, 5);
                cancelled = true;
            } finally {
                if (socket != null) {
                    // When the job was cancelled and the socket is still open, it waits 500 ms
                    // before closing.
                    if (cancelled && socket.isOpen()) {
                        ImageUtil.sleepMillis(500);
                    }
                    socket.close();
                }
                converterSession.end();
                // setState forces the result to 0. Example after cancel(): the catch records 4,
                // the remap in setStateAndResult keeps it at 4, then this branch sets 5, giving
                // 5/0. A normal run with finished false ends as 3/0, while an error state 7 is
                // left untouched so its result survives.
                if (finished) {
                    setState(5);
                } else {
                    if (UsbPrintJob.this.getState() != 7) {
                        setState(3);
                    }
                }
                running.set(false);
            }
        }
    }

    public UsbPrintJob(DevicePrintJob job) {
        super(job);
    }

    /**
     * Returns the support code of the most recent printer status, not a message text.
     */
    @Override
    public String getErrorMessage() {
        return supportCode;
    }

    /**
     * Always clears the result to 0 along with the new state.
     */
    @Override
    public void setState(int state) {
        synchronized (this) {
            setStateAndResult(state, 0);
        }
    }

    /**
     * Runs under the instance lock so the thread and cancel-driven updates do not interleave.
     * Example after cancel(): a call with 6/7 is stored as 5/0, and one with 2/x is stored as 4/0.
     * The listener hears only the new state, and only when state or result actually changed.
     */
    @Override
    public void setStateAndResult(int state, int result) {
        synchronized (this) {
            int prevState = getState();
            int prevResult = getResult();

            int newState = state;
            int newResult = result;

            // Once cancelled by the user, every state change is mapped to a final state
            if (finished) {
                if (state == 1 || state == 3 || state == 5 || state == 6 || state == 7) {
                    newState = 5;
                } else {
                    newState = 4;
                }
                newResult = 0;
            }

            super.setStateAndResult(newState, newResult);

            if (this.listener != null && (newState != prevState || newResult != prevResult)) {
                this.listener.onStatusChanged(newState);
            }
        }
    }

    /**
     * Retries without limit while open returns -1: each round reports state 6, result 1, then
     * waits five 100 ms slices, returning null as soon as cancelled is seen. Any other non-zero
     * code fails the job as 7/6 and returns null; 0 returns the open socket.
     */
    public static ContentSocket openChannel(UsbPrintJob printJob, Context context, String address) {
        ContentSocket socket = new ContentSocket(context);
        while (true) {
            int result = socket.open(address);
            if (result != 0) {
                switch (result) {
                    case -1:
                        printJob.setStateAndResult(6, 1);
                        for (int i = 0; i < 5; i++) {
                            if (printJob.cancelled) {
                                return null;
                            }
                            ImageUtil.sleepMillis(100);
                        }
                        continue;
                    default:
                        printJob.setStateAndResult(7, 6);
                        return null;
                }
            } else {
                return socket;
            }
        }
    }

    /**
     * Returns -1 without starting anything if this job has left state 1 or another job holds the
     * running flag; otherwise it returns 0 at once while printing continues on the new thread.
     */
    @Override
    public int execute(@NonNull JobHandle listener) {
        if (getState() != 1) {
            return -1;
        }
        if (!running.compareAndSet(false, true)) {
            return -1;
        }
        this.listener = listener;
        new PrintThread().start();
        return 0;
    }

    /**
     * Only raises the flags; the thread notices at its next check, and because finished is set,
     * all later states are remapped to final ones. Always returns 0.
     */
    @Override
    public int cancel() {
        cancelled = true;
        finished = true;
        return 0;
    }

    /**
     * Returns false only for media 1 or 65535. A true value pads odd file lists with a blank page,
     * makes printAllPages send two files per session, and halves impression counts.
     */
    public final boolean isDoubleSided() {
        int type = job.settings.media;
        return (type == 1 || type == 65535) ? false : true;
    }

    /**
     * Opens a session with host environment 0 and no UUID, sends ModeShift, then reads responses
     * until one carries operation 22. Status replies received meanwhile are applied and other
     * replies are ignored, with 100 ms between reads. After operation 22 it sends the SetTime
     * command and ends the session with EndJob.
     */
    public static void runModeShift(UsbPrintJob printJob, ContentSocket socket) throws CancelledException, CommunicationException, CLSS_Exception {
        int jobId = printJob.startJob(socket, printJob.job.binInfoTable, 0, null);

        CLSSModeShiftParam param = new CLSSModeShiftParam();
        param.setServiceType(0);
        param.setJobID(String.format(Locale.ENGLISH, "", new Object[]{jobId}));
        param.setIjMode("1");

        byte[] command = printJob.commandBuilder.getModeShift(param).getBytes(Encodings.CHARSET);
        int offset = 0;

        while (true) {
            if (printJob.cancelled) {
                throw new CancelledException();
            }
            // Writes may be partial, so each pass sends what remains and then reads one response;
            // once the whole command is out, passes only read.
            if (offset < command.length) {
                int sent = socket.write(command, offset, command.length - offset);
                if (sent < 0) {
                    throw new CommunicationException("Failed to send ModeShift command");
                }
                offset += sent;
            }
            String response = printJob.readResponse(socket);
            if (response == null) {
                throw new CommunicationException();
            }
            int operationID = new CLSSResponseCommon(response).operationID;
            if (operationID == 22) {
                // BJL command: 16-byte header, parameters, 7-byte trailer
                StringBuilder paramBuilder = new StringBuilder("ControlMode=Common\n");
                paramBuilder.append("SetTime").append("=").append(new SimpleDateFormat("", Locale.ENGLISH).format(new Date())).append("\n");
                byte[] bjlParam = paramBuilder.toString().getBytes(StandardCharsets.US_ASCII);
                byte[] bjlCommand = new byte[(bjlParam.length + 16 + 7)];
                System.arraycopy(new byte[]{}, 0, bjlCommand, 0, 16);
                System.arraycopy(bjlParam, 0, bjlCommand, 16, bjlParam.length);
                System.arraycopy(new byte[]{}, 0, bjlCommand, bjlParam.length + 16, 7);

                // One response is read after each partial write. A status reply goes through
                // handleStatus, and state 7 sets cancelled so the following steps stop.
                offset = 0;
                while (offset < bjlCommand.length) {
                    int sent = socket.write(bjlCommand, offset, bjlCommand.length - offset);
                    if (sent < 0) {
                        throw new CommunicationException("Failed to send BJL SetTime command.");
                    }
                    offset += sent;
                    String bjlResponse = printJob.readResponse(socket);
                    if (bjlResponse == null) {
                        throw new CommunicationException();
                    } else if (new CLSSResponseCommon(bjlResponse).operationID == 14) {
                        printJob.handleStatus(bjlResponse, null);
                        if (printJob.getState() == 7) {
                            printJob.cancelled = true;
                        }
                    }
                    ImageUtil.sleepMillis(100);
                }
                // Closes the session opened by the startJob call at the top of this method, then
                // returns without waiting for more replies.
                printJob.endJob(socket, jobId, null);
                return;
            } else {
                if (operationID == 14) {
                    printJob.handleStatus(response, null);
                }
                ImageUtil.sleepMillis(100);
            }
        }
    }

    /**
     * Each StartJob/EndJob session holds one sheet: two files when double-sided, otherwise one.
     * Files are taken from the last index down. Example: three files, double-sided, become four;
     * each copy then runs sessions {3,2} and {1,0}, and completedCount rises by one per session.
     */
    public static void printAllPages(UsbPrintJob printJob, ContentSocket socket) throws CancelledException, CommunicationException, CLSS_Exception, IOException {
        DevicePrintJob job = printJob.job;
        List<JobRequest> files = job.files;
        // Padding with a request that has no URI, which sendImage prints as a blank page, keeps
        // pairs whole; without it, the second side of the last pair would index -1. The shared
        // files list itself grows.
        if (files.size() % 2 == 1 && printJob.isDoubleSided()) {
            files.add(new JobRequest(null));
        }
        for (int copy = job.settings.copies; copy > 0; copy--) {
            // Pages are consumed inside the side loop
            for (int i = files.size() - 1; i >= 0; ) {
                if (printJob.cancelled) {
                    throw new CancelledException();
                }

                // Waits in 200 ms steps until the current request reports isCancelled, still
                // checking for cancellation on each pass.
                while (!(files.get(i)).isCancelled()) {
                    ImageUtil.sleepMillis(200);

                    if (printJob.cancelled) {
                        throw new CancelledException();
                    }
                }

                // Sent without a UUID, so status replies in this path are parsed by handleStatus
                // without one and do not advance completedCount.
                int jobId = printJob.startJob(socket, job.binInfoTable, job.hostEnvironment, null);
                if (printJob.cancelled) {
                    throw new CancelledException();
                }
                // Only SetTime support triggers job configuration here; printPages also sends it
                // for disc guide trays.
                if (job.setTimeSupported) {
                    printJob.setJobConfiguration(socket, jobId, null);
                    if (printJob.cancelled) {
                        throw new CancelledException();
                    }
                }
                printJob.setConfiguration(socket, jobId, null);
                // Also the number of files sent in this session, since each side consumes one
                // file.
                int side = printJob.isDoubleSided() ? 2 : 1;

                while (side > 0) {
                    if (printJob.cancelled) {
                        throw new CancelledException();
                    }
                    // Computed before i is decremented, so it is false only for the file at index
                    // 0 in the last copy.
                    boolean hasNext = !(copy - 1 == 0 && i == 0);

                    // prepare is false here, so a page configuration is sent only when hasNext is
                    // true and nextPageCapability is non-zero.
                    printJob.setPageConfiguration(socket, jobId, false, hasNext, null);

                    printJob.sendImage(socket, jobId, files.get(i), null);

                    i--;
                    side--;

                    // Pauses up to ten 100 ms slices after each side, ending early when cancelled
                    // is set.
                    int j = 0;

                    while (true) {
                        if (j >= 10) {
                            break;
                        }
                        if (printJob.cancelled) {
                            break;
                        }
                        ImageUtil.sleepMillis(100);
                        j++;
                    }
                }

                if (printJob.cancelled) {
                    throw new CancelledException();
                }

                printJob.endJob(socket, jobId, null);
                // Counted per finished session, so one increment per sheet in this path.
                printJob.completedCount = printJob.completedCount + 1;
                if (printJob.listener != null) {
                    printJob.listener.onSheetsPrinted(printJob.completedCount);
                }
            }
        }
    }

    /**
     * Uses one session for all copies and pages, identified by uuid. After EndJob it keeps reading
     * status until a result is non-zero, counting sheets from the printer's impression count, and
     * a cancellation while waiting ends in CancelledException. With a null uuid it returns right
     * after EndJob.
     */
    public static void printPages(UsbPrintJob printJob, ContentSocket socket, String uuid) throws CancelledException, CommunicationException, CLSS_Exception, IOException {
        DevicePrintJob job = printJob.job;
        List<JobRequest> files = job.files;
        if (files.size() % 2 == 1 && printJob.isDoubleSided()) {
            files.add(new JobRequest(null));
        }
        int jobId = printJob.startJob(socket, job.binInfoTable, job.hostEnvironment, uuid);
        if (printJob.cancelled) {
            throw new CancelledException();
        }
        // Settings are snapshotted through toSettingsInfo; trays 1 to 3 switch every page to
        // preparation mode and, together with a non-zero discGuideCapability, force a job
        // configuration.
        int tray = CLSSUtility.getTray(job.toSettingsInfo());
        boolean isFileSrcType = tray == 1 || tray == 2 || tray == 3;

        boolean setDiscGuideCapability = isFileSrcType && job.discGuideCapability != 0;

        if (job.setTimeSupported || setDiscGuideCapability) {
            printJob.setJobConfiguration(socket, jobId, uuid);
            if (printJob.cancelled) {
                throw new CancelledException();
            }
        }

        // Sent once for the whole session, before any page.
        printJob.setConfiguration(socket, jobId, uuid);

        for (int copy = job.settings.copies; copy > 0; copy--) {
            for (int i = files.size() - 1; i >= 0; i--) {
                if (printJob.cancelled) {
                    throw new CancelledException();
                }
                while (!(files.get(i)).isCancelled()) {
                    ImageUtil.sleepMillis(200);
                    if (printJob.cancelled) {
                        throw new CancelledException();
                    }
                }

                // False only for the final page of the last copy. Example with two copies of two
                // files: (copy 2, i 1) true, (2, 0) true, (1, 1) true, (1, 0) false.
                boolean hasNext = !(copy - 1 == 0 && i == 0);

                // With isFileSrcType true, the next-page value is always 0 and only
                // discPrepCapability can cause a command to be sent.
                printJob.setPageConfiguration(socket, jobId, isFileSrcType, hasNext, uuid);

                printJob.sendImage(socket, jobId, files.get(i), uuid);
                if (printJob.cancelled) {
                    throw new CancelledException();
                }
            }
        }

        printJob.endJob(socket, jobId, uuid);
        if (uuid == null) {
            return;
        }

        // Keep polling the job status until the printer reports a non-zero result
        while (true) {
            if (printJob.cancelled) {
                break;
            }
            String response = printJob.readResponse(socket);
            if (response == null) {
                throw new CommunicationException();
            }
            if (new CLSSResponseCommon(response).operationID == 14) {
                // A non-zero result means the printer has finished with this UUID, so the method
                // returns before applying that status.
                CLSSStatusResponsePrint statusResponse = new CLSSStatusResponsePrint(response, uuid, 1);
                if (statusResponse.result != 0) {
                    return;
                }
                printJob.applyStatus(statusResponse);

                int completeImpression = statusResponse.complete_impression;

                // Each sheet holds two impressions when double-sided: for example,
                // complete_impression 5 becomes 2, and the loop below reports sheets 1 and 2 if
                // none were reported yet.
                if (printJob.isDoubleSided()) {
                    completeImpression /= 2;
                }
                while (printJob.completedCount < completeImpression) {
                    printJob.completedCount++;
                    printJob.listener.onSheetsPrinted(printJob.completedCount);
                }
            }
            ImageUtil.sleepMillis(100);
        }
        throw new CancelledException();
    }

    /**
     * Returns null when the socket yields no data; every caller turns that into
     * CommunicationException. Bytes are decoded with the same charset used to encode commands.
     */
    public final String readResponse(ContentSocket socket) {
        byte[] data = socket.read();
        if (data == null) {
            return null;
        }
        return new String(data, 0, data.length, Encodings.CHARSET);
    }

    /**
     * Picks two values from the tray: tray 1 gives 2 and 0; trays 2 and 3 give 3, and 2 if media
     * detection is supported, else 0; any other tray gives 0 and 0. The first value is passed to
     * setDeviceSideGuide and the second to setMediaDetec.
     */
    public final void setJobConfiguration(ContentSocket socket, int jobId, String uuid) throws CancelledException, CommunicationException, CLSS_Exception {
        int feedMethod;
        int deviceSideGuide;
        int tray = CLSSUtility.getTray(job.toSettingsInfo());
        switch (tray) {
            case 1:
                feedMethod = 2;
                deviceSideGuide = 0;
                break;
            case 2:
            case 3:
                feedMethod = 3;
                deviceSideGuide = job.mediaDetectionSupported ? 2 : 0;
                break;
            default:
                feedMethod = 0;
                deviceSideGuide = 0;
                break;
        }
        CLSSSetJobConfigurationParam jobConfigParam = new CLSSSetJobConfigurationParam();
        jobConfigParam.setjobID(String.format(Locale.ENGLISH, "", new Object[]{jobId}));
        String dateTime = null;
        // The date is left null when the device lacks SetTime support, which happens when only the
        // disc guide condition in printPages caused this call.
        if (job.setTimeSupported) {
            dateTime = new SimpleDateFormat("", Locale.ENGLISH).format(new Date());
        }
        jobConfigParam.setDateTime(dateTime);
        jobConfigParam.setDeviceSideGuide(feedMethod);
        jobConfigParam.setMediaDetec(deviceSideGuide);

        byte[] command = this.commandBuilder.getSetJobConfiguration(jobConfigParam, job.xmlCapPrint).getBytes(Encodings.CHARSET);

        int offset = 0;

        while (true) {
            if (cancelled) {
                throw new CancelledException();
            }
            if (offset < command.length) {
                int sent = socket.write(command, offset, command.length - offset);
                if (sent < 0) {
                    throw new CommunicationException("Failed to send SetJobConfiguration command");
                }
                offset += sent;
            }

            String response = readResponse(socket);
            if (response == null) {
                throw new CommunicationException();
            }
            CLSSResponseInfo responseInfo = new CLSSResponseCommon(response);
            int operationID = responseInfo.operationID;
            // Operation 24 is the reply: response 1 succeeds and any other value raises
            // CLSS_Exception, which the thread records as 7/8.
            if (operationID == 24) {
                if (responseInfo.response == 1) {
                    return;
                }
                throw new CLSS_Exception("SetJobConfiguration error.");
            }
            // Status replies received while waiting are applied; if one leaves the state at 7,
            // cancelled is set and the next pass throws CancelledException.
            if (operationID == 14) {
                handleStatus(response, uuid);
                if (getState() == 7) {
                    cancelled = true;
                }
            }
            ImageUtil.sleepMillis(100);
        }
    }

    /**
     * Sends the print settings snapshot with the XML capability text, then waits for a reply with
     * operation 6. Status replies received meanwhile are applied as in the other command loops.
     */
    public final void setConfiguration(ContentSocket socket, int jobId, String uuid) throws CancelledException, CommunicationException, CLSS_Exception {
        CLSSSetConfigurationParam configParam = new CLSSSetConfigurationParam();
        configParam.setServiceType(0);
        configParam.setJobID(String.format(Locale.ENGLISH, "", new Object[]{jobId}));
        configParam.setPrintSettings(job.toSettingsInfo());

        byte[] command = commandBuilder.getSetConfiguration(configParam, 1, job.xmlCapPrint)
                .getBytes(Encodings.CHARSET);

        int offset = 0;

        while (true) {
            if (cancelled) {
                throw new CancelledException();
            }
            if (offset < command.length) {

                int sent = socket.write(command, offset, command.length - offset);
                if (sent < 0) {
                    throw new CommunicationException("Failed to send SetConfiguration command");
                }

                offset += sent;
            }

            String response = readResponse(socket);
            if (response == null) {

                throw new CommunicationException();
            }

            CLSSResponseInfo responseInfo = new CLSSResponseCommon(response);
            int operationID = responseInfo.operationID;
            if (operationID == 6) {
                try {
                    // Success needs response 1 and a job ID that parses to jobId. Example:
                    // response 1 with job ID "7" when jobId is 8 fails; response detail 2 then
                    // gives IllegalArgumentException (7/5 in the thread), otherwise
                    // CLSS_Exception. A non-numeric ID also becomes CLSS_Exception.
                    if (responseInfo.response != 1 || jobId != Integer.parseInt(responseInfo.jobID)) {
                        if (responseInfo.responseDetail == 2) {
                            throw new IllegalArgumentException("Parameter error.");
                        }
                        throw new CLSS_Exception("SetConfiguration error.");
                    }
                    return;
                } catch (NumberFormatException e) {
                    throw new CLSS_Exception("Unexpected response of SetConfiguration command.");
                }
            }
            if (operationID == 14) {
                handleStatus(response, uuid);
                if (getState() == 7) {
                    cancelled = true;
                }
            }
            ImageUtil.sleepMillis(100);
        }
    }

    /**
     * nextPage is non-zero only when not preparing, more pages follow and nextPageCapability is
     * non-zero; preparation is non-zero only when preparing and discPrepCapability is non-zero. If
     * both are 0, nothing is sent. Example: prepare false, hasNext true, capability 0 returns at
     * once.
     */
    public final void setPageConfiguration(ContentSocket socket, int jobId, boolean prepare, boolean hasNext, String uuid) throws CancelledException, CommunicationException, CLSS_Exception {
        int nextPage;
        if (prepare || !hasNext) {
            nextPage = 0;
        } else {
            nextPage = job.nextPageCapability;
        }

        int preparation = 0;
        if (prepare) {
            preparation = job.discPrepCapability;
        }

        if (nextPage == 0 && preparation == 0) {
            return;
        }

        CLSSSetPageConfigurationParam pageConfigParam = new CLSSSetPageConfigurationParam();
        pageConfigParam.setjobID(String.format(Locale.ENGLISH, "", new Object[]{jobId}));
        pageConfigParam.setNextPage(nextPage);
        pageConfigParam.setPreraration(preparation);
        byte[] command = commandBuilder.getSetPageConfiguration(pageConfigParam).getBytes(Encodings.CHARSET);

        int offset = 0;
        while (true) {
            if (cancelled) {
                throw new CancelledException();
            }
            if (offset < command.length) {
                int sent = socket.write(command, offset, command.length - offset);

                if (sent < 0) {
                    throw new CommunicationException("Failed to send SetPageConfiguration command");
                }

                offset += sent;
            }

            String response = readResponse(socket);
            if (response == null) {
                throw new CommunicationException();
            }

            CLSSResponseInfo responseInfo = new CLSSResponseCommon(response);
            int operationID = responseInfo.operationID;
            // The reply is recognised only as operation 22 carrying ijoperationID 6; it then needs
            // response 1 and a matching job ID.
            if (operationID == 22 && responseInfo.ijoperationID == 6) {
                try {
                    if (responseInfo.response != 1 || jobId != Integer.parseInt(responseInfo.jobID)) {
                        throw new CLSS_Exception("SetPageConfiguration error.");
                    }
                    return;
                } catch (NumberFormatException e) {
                    throw new CLSS_Exception("Unexpected response of SetPageConfiguration command.");
                }
            }
            if (responseInfo.operationID == 14) {
                handleStatus(response, uuid);
                if (getState() == 7) {
                    cancelled = true;
                }
            }
            ImageUtil.sleepMillis(100);
        }
    }

    /**
     * Returns the job ID parsed from the first reply with operation 8, whatever its response field
     * holds. A non-numeric ID becomes CLSS_Exception, with the response and ID in the message.
     */
    public final int startJob(ContentSocket socket, int binInfoTable, int hostEnvId, String uuid) throws CancelledException, CommunicationException, CLSS_Exception {
        CLSSStartJobParam startJobParam = new CLSSStartJobParam();
        startJobParam.setServiceType(0);
        startJobParam.setJobID(String.format(Locale.ENGLISH, "", new Object[]{2}));
        startJobParam.setHostEnvID(hostEnvId);

        startJobParam.setBidi("1");
        // Bit 0 of binInfoTable gives 0 or 1; bit 1 is masked but not shifted, so it gives 0 or 2.
        // For example, binInfoTable 3 gives 1 and 2.
        startJobParam.setKeyMisdetection(binInfoTable & 1);
        startJobParam.setForcepmdetection(binInfoTable & 2);

        if (uuid != null) {
            startJobParam.setUuid(uuid);
        }

        byte[] command = commandBuilder.getStartJob(startJobParam)
                .getBytes(Encodings.CHARSET);

        int offset = 0;

        while (true) {
            if (cancelled) {
                throw new CancelledException();
            }
            if (offset < command.length) {
                int sent = socket.write(command, offset, command.length - offset);
                if (sent < 0) {
                    throw new CommunicationException("Failed to send StartJob command");
                }
                offset += sent;
            }

            String response = readResponse(socket);
            if (response == null) {
                throw new CommunicationException();
            }
            CLSSResponseInfo responseInfo = new CLSSResponseCommon(response);
            int operationID = responseInfo.operationID;
            if (operationID == 8) {
                try {
                    return Integer.parseInt(responseInfo.jobID);
                } catch (NumberFormatException e) {
                    StringBuilder errMsg = new StringBuilder("Unexpected response of StartJob command. response = ").append(responseInfo.response).append("jobId = ");
                    errMsg.append('\"').append(responseInfo.jobID).append('\"');

                    throw new CLSS_Exception(errMsg.toString());
                }
            }
            if (operationID == 14) {
                handleStatus(response, uuid);
                if (getState() == 7) {
                    cancelled = true;
                }
            }
            ImageUtil.sleepMillis(100);
        }
    }

    /**
     * Waits for the reply with operation 10. If a status reply meanwhile left the state at 7, the
     * EndJob reply is still awaited and only then does the method raise CancelledException, so the
     * session is closed on the printer before the job stops.
     */
    public final void endJob(ContentSocket socket, int jobId, String uuid) throws CancelledException, CommunicationException, CLSS_Exception {
        CLSSEndJobParam endJobParam = new CLSSEndJobParam();
        endJobParam.setServiceType(0);
        endJobParam.setJobID(String.format(Locale.ENGLISH, "", new Object[]{jobId}));

        byte[] command = commandBuilder.getEndJob(endJobParam).getBytes(Encodings.CHARSET);

        int offset = 0;
        boolean isHaveStatus = false;
        while (true) {
            if (cancelled) {
                throw new CancelledException();
            }
            if (offset < command.length) {
                int sent = socket.write(command, offset, command.length - offset);

                if (sent < 0) {
                    throw new CommunicationException("Failed to send EndJob command");
                }

                offset += sent;
            }

            String response = readResponse(socket);
            if (response == null) {
                throw new CommunicationException();
            }

            CLSSResponseInfo responseInfo = new CLSSResponseCommon(response);

            if (responseInfo.operationID == 10) {
                // Any response other than 1, or a job ID other than jobId, fails with
                // CLSS_Exception.
                if (responseInfo.response != 1 || jobId != Integer.parseInt(responseInfo.jobID)) {
                    throw new CLSS_Exception("EndJob error.");
                } else if (!isHaveStatus) {
                    return;
                } else {
                    cancelled = true;
                    throw new CancelledException();
                }
            } else {
                if (responseInfo.operationID == 14) {
                    handleStatus(response, uuid);
                    if (getState() == 7) {
                        isHaveStatus = true;
                    }
                }
                ImageUtil.sleepMillis(100);
            }
        }
    }

    /**
     * Called as sendData(socket, jobId, imageSize, printFormat, uuid): the second argument becomes
     * the job ID, the third the data size, and format is 2 when the fourth is 2, otherwise 3.
     */
    public final void sendData(ContentSocket socket, int totalSize, int pageNum, int monochrome, String uuid) throws CancelledException, CommunicationException, CLSS_Exception {
        CLSSSendDataParam sendDataParam = new CLSSSendDataParam();
        sendDataParam.setJobID(String.format(Locale.ENGLISH, "", new Object[]{totalSize}));
        sendDataParam.setDataSize(pageNum);

        int format;
        if (monochrome == 2) {
            format = 2;
        } else {
            format = 3;
        }
        sendDataParam.setFormat(format);

        byte[] command = commandBuilder.getSendData(sendDataParam).getBytes(Encodings.CHARSET);

        int offset = 0;
        // Unlike the other commands, this loop ends once all bytes are written: it reads one
        // response per write but never waits for a specific reply.
        while (offset < command.length) {
            if (cancelled) {
                throw new CancelledException();
            }

            int sent = socket.write(command, offset, command.length - offset);
            if (sent < 0) {
                throw new CommunicationException("Failed to send SendData command");
            }

            offset += sent;

            String response = readResponse(socket);
            if (response == null) {
                throw new CommunicationException();
            }

            if (new CLSSResponseCommon(response).operationID == 14) {
                handleStatus(response, uuid);
                if (getState() == 7) {
                    cancelled = true;
                }
            }
            ImageUtil.sleepMillis(100);
        }
    }

    /**
     * First resolves the source and its byte size, since the SendData header must carry the size
     * before the body; then streams the body in 512-byte chunks. Any failure while opening or
     * sizing closes what was opened and becomes CommunicationException.
     */
    public final void sendImage(ContentSocket socket, int jobId, JobRequest request, String uuid) throws CancelledException, CommunicationException, CLSS_Exception, IOException {
        InputStream stream = null;
        CipherInputStream cipherStream = null;
        int imageSize = 0;

        try {
            Uri uri = request.uri;

            if (uri == null) {
                // No source image: send a blank white page
                Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

                int backgroundColor = Color.argb(255, 255, 255, 255);

                bitmap.eraseColor(backgroundColor);
                // ARGB_8888 uses 4 bytes per pixel, so the buffer holds 100 rows of at least 400
                // bytes each; available() then reports that full length as the size.
                ByteBuffer imageBuffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());

                bitmap.copyPixelsToBuffer(imageBuffer);

                stream = new ByteArrayInputStream(imageBuffer.array());

                imageSize = stream.available();
            } else {
                ContentResolver resolver = job.context.getContentResolver();

                stream = resolver.openInputStream(uri);

                if (stream != null) {
                    // Tagged requests are read through the decrypting stream supplied by the
                    // request's listener, so the size counted is the decrypted length, which can
                    // differ from the stored one.
                    if (request.hasTag()) {
                        cipherStream = ((JobRequest.L3StreamProvider) request.listener).openDecryptedStream(stream, request);
                        if (cipherStream == null) {
                            throw new IOException();
                        }

                        // Count the decrypted size, then reopen the source for sending
                        int totalBytes = 0;

                        while (cipherStream.read() > -1) {
                            totalBytes++;
                        }
                        cipherStream.close();
                        cipherStream = null;
                        stream.close();
                        stream = null;

                        // The first pass consumed the stream, so the source is opened and wrapped
                        // again for sending.
                        stream = resolver.openInputStream(uri);

                        if (stream != null) {
                            cipherStream = ((JobRequest.L3StreamProvider) request.listener).openDecryptedStream(stream, request);
                            if (cipherStream == null) {
                                throw new IOException();
                            }
                        } else {
                            throw new IOException();
                        }
                        imageSize = totalBytes;
                    } else {
                        // Count the size, then reopen the source for sending
                        byte[] countBuffer = new byte[4096];
                        int count;
                        while ((count = stream.read(countBuffer)) > -1) {
                            imageSize += count;
                        }
                        stream.close();
                        stream = resolver.openInputStream(uri);
                        if (stream == null) {
                            throw new IOException();
                        }
                    }
                } else {
                    throw new IOException();
                }
            }
        } catch (Exception e) {
            e.toString();
            if (cipherStream != null) {
                try {
                    cipherStream.close();
                } catch (IOException e1) {
                    e1.toString();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    e1.toString();
                }
            }
            throw new CommunicationException();
        }

        // The body is sent from the decrypting stream when there is one, otherwise from the plain
        // stream. The finally block closes both on every outcome.
        try {
            // Send header
            sendData(socket, jobId, imageSize, job.printFormat, uuid);

            // Send body
            final int PAGE_BUF_SIZE = 512;
            int bufferUsedIndex = 0;
            int bufferAvailableIndex = 0;
            Deadline updateDeadline = new Deadline(1000L);
            Deadline writeDeadline = new Deadline(2000L);

            byte[] buffer = new byte[PAGE_BUF_SIZE];

            while (true) {
                if (cancelled) {
                    throw new CancelledException();
                }
                // updateDeadline is never renewed, so once it reports expired, every later chunk
                // read is preceded by a 200 ms pause.
                if (updateDeadline.isExpired()) {
                    ImageUtil.sleepMillis(200);
                }
                if (cipherStream == null) {
                    bufferAvailableIndex = stream.read(buffer);
                } else {
                    bufferAvailableIndex = cipherStream.read(buffer);
                }
                // A read returning 0 or -1 ends the body.
                if (bufferAvailableIndex <= 0) {
                    break;
                }
                // A chunk is written in as many partial writes as the socket needs, and
                // bufferUsedIndex is reset only after the whole chunk is out.
                while (bufferUsedIndex < bufferAvailableIndex) {
                    if (cancelled) {
                        throw new CancelledException();
                    }

                    int sent = socket.write(buffer, bufferUsedIndex, bufferAvailableIndex - bufferUsedIndex);

                    if (sent < 0) {
                        throw new CommunicationException();
                    }

                    bufferUsedIndex += sent;

                    // Each time writeDeadline expires, sending pauses until a status reply
                    // arrives; other replies are skipped at 100 ms intervals, and the deadline is
                    // renewed afterwards.
                    if (writeDeadline.isExpired()) {
                        // Wait for a status response before continuing to send
                        while (!cancelled) {
                            String response = readResponse(socket);
                            if (response == null) {
                                throw new CommunicationException();
                            }
                            if (new CLSSResponseCommon(response).operationID != 14) {
                                ImageUtil.sleepMillis(100);
                                continue;
                            }
                            handleStatus(response, uuid);
                            if (getState() == 7) {
                                cancelled = true;
                            }
                            break;
                        }

                        writeDeadline = new Deadline(2000L);
                    }
                }
                bufferUsedIndex = 0;
            }
        } finally {
            try {
                stream.close();
                if (cipherStream != null) {
                    cipherStream.close();
                }
            } catch (IOException e) {
                e.toString();
            }
        }
    }

    /**
     * Parses with the UUID when one is given, applies the status, and in that case also advances
     * completedCount from the impression count, halved when double-sided. Without a UUID only
     * state and result change, and sheets are counted by printAllPages.
     */
    public final void handleStatus(String response, String uuid) throws CLSS_Exception {
        CLSSStatusResponsePrint statusResponse;
        if (uuid != null) {
            statusResponse = new CLSSStatusResponsePrint(response, uuid, 1);
        } else {
            statusResponse = new CLSSStatusResponsePrint(response, 1);
        }

        applyStatus(statusResponse);

        if (uuid != null) {
            int completeImpression = statusResponse.complete_impression;

            if (isDoubleSided()) {
                completeImpression /= 2;
            }

            while (this.completedCount < completeImpression) {
                this.completedCount++;
                this.listener.onSheetsPrinted(this.completedCount);
            }
        }
    }

    public final void applyStatus(@NonNull CLSSStatusResponsePrint statusResponse) {
        // Stored before any state change, so a listener reacting to onStatusChanged already sees
        // the new code through getErrorMessage.
        supportCode = statusResponse.support_codeID;

        // For status 3 or 4 the detail selects the state and result; details 2 and 7 end the job
        // (7/3 and 7/5) and set cancelled. Example: detail 4 gives 6/2, and detail 65535 gives
        // 2/0. Status 5 and any unlisted status give 2/0.
        switch (statusResponse.status) {
            case 3:
            case 4:
                switch (statusResponse.statusDetail) {
                    case 1:
                        setStateAndResult(6, 7);
                        break;
                    case 2:
                        setStateAndResult(7, 3);
                        cancelled = true;
                        break;
                    case 3:
                        setStateAndResult(6, 4);
                        break;
                    case 4:
                        setStateAndResult(6, 2);
                        break;
                    case 5:
                    default:
                        setStateAndResult(6, 7);
                        break;
                    case 6:
                        setStateAndResult(6, 1);
                        break;
                    case 7:
                        setStateAndResult(7, 5);
                        cancelled = true;
                        break;
                    case 65535:
                        setState(2);
                        break;
                }
                break;
            case 5:
            default:
                setState(2);
                break;
            // Treated like a user cancel: finished is set before setState, so state 4 passes
            // through the remap unchanged, and the thread later ends the job in state 5.
            case 6:
                cancelled = true;
                finished = true;
                setState(4);
                break;
        }
    }
}
