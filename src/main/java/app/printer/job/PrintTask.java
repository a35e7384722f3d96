/*
 * Sends the page files of one job to a printer from a background thread. The Worker opens a
 * transport for the job's protocol, starts a printer job and reads its ID. Then, for each page, it
 * sends a SendData command followed by the bytes read from the page's content URI. The cancel and
 * stop flags are checked before each page. The finally block ends a started job, closes the
 * transport, reports the final state and clears running.
 */
package app.printer.job;

import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.device.socket.Transport;
import app.printer.core.ClssJobHelper;
import job.JobHandle;
import job.JobRequest;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;

/**
 * Prints the pages of one PrintJob on its own thread (Worker) over the printing protocol of the
 * printer (0 BJNP, 2 CHMP): StartJob, then for each request a SendData command followed by the
 * page data, then EndJob. Only one task prints at a time (running).
 * States given to the handle: 2 printing, 3 done, 4 cancelled, 7 failed.
 */
public class PrintTask {
    /**
     * Static, so one flag serves every task; the worker sets it false on exit whatever the
     * outcome.
     */
    public static final AtomicBoolean running = new AtomicBoolean(false);

    public final PrintJob job;
    /**
     * This must be set before the worker runs. Each request's uri holds the data of one page.
     */
    public List<JobRequest> entries;
    /**
     * May be null; state and sheet reports are then skipped.
     */
    public JobHandle handle;
    public String name = "Print";
    /**
     * Either flag stops the job before the next page, while a page already being written is
     * finished.
     */
    public volatile boolean cancelRequested;
    public volatile boolean stopRequested;
    public final Object lock = new Object();

    public PrintTask(PrintJob job) {
        this.job = job;
    }

    public int getKind() {
        return job.kind;
    }

    /**
     * One task sends one job.
     */
    public int getCount() {
        return 1;
    }

    /**
     * The handle is read once into a local, so a concurrent change cannot null it between the
     * check and the call.
     */
    public final void setState(int state) {
        JobHandle h = handle;
        if (h != null) {
            h.onStatusChanged(state);
        }
    }

    public class Worker extends Thread {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Starting at 7 makes every early return report failed.
            int state = 7;
            Transport transport = null;
            boolean started = false;
            int jobId = -1;
            try {
                setState(2);
                if (job.ipAddress == null) {
                    return;
                }
                transport = ClssJobHelper.createTransport(job.printProtocol);
                if (transport.open(job.ipAddress) != 0) {
                    return;
                }
                String start = ClssJobHelper.startJob(0);
                if (start == null || !ClssJobHelper.writeCommand(transport, start)) {
                    return;
                }
                // Set as soon as StartJob is written, so finally sends EndJob even if no response
                // comes; jobId then stays -1.
                started = true;
                String response = ClssJobHelper.readResponse(transport, 7, 0);
                if (response == null) {
                    return;
                }
                // A job ID that is not numeric throws NumberFormatException and the job is
                // reported as failed.
                jobId = Integer.parseInt(new CLSSResponseCommon(response).jobID);

                for (int i = 0; i < entries.size(); i++) {
                    if (cancelRequested || stopRequested) {
                        state = 4;
                        return;
                    }
                    byte[] page = readPage(entries.get(i));
                    CLSSSendDataParam param = new CLSSSendDataParam();
                    // The job ID is padded to 8 digits, so 42 becomes "00000042". The last
                    // argument is 1 for every page but the last: with 3 pages, i 0 and 1 send 1
                    // and i 2 sends 0.
                    param.set(String.format(Locale.ENGLISH, "%1$08d", jobId), 3, page.length,
                            4294967295L, 4294967295L, i < entries.size() - 1 ? 1 : 0);
                    String command = ClssJobHelper.command.getSendData(param);
                    // A short write of the page counts as a failure.
                    if (!ClssJobHelper.writeCommand(transport, command)
                            || transport.write(page, 0, page.length) != page.length) {
                        return;
                    }
                    // The count is 1-based, the number of pages sent so far.
                    if (handle != null) {
                        handle.onSheetsPrinted(i + 1);
                    }
                }
                // Reached only when every page was sent.
                state = 3;
            } catch (InterruptedException e) {
                // An interrupt counts as a cancel, not a failure.
                state = 4;
            } catch (CLSS_Exception | IOException | NumberFormatException e) {
                state = 7;
            } finally {
                // EndJob is sent even after a failure or a cancel, so the printer's job is closed.
                if (started) {
                    ClssJobHelper.endJob(transport, jobId, 0);
                }
                if (transport != null) {
                    transport.close();
                }
                setState(state);
                running.set(false);
            }
        }
    }

    /**
     * The whole page is held in memory. A null stream becomes an IOException, so the worker
     * reports failed.
     */
    public final byte[] readPage(JobRequest request) throws IOException {
        InputStream in = job.context.getContentResolver().openInputStream(request.uri);
        if (in == null) {
            throw new IOException("no data: " + request.uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends at end of stream (-1), and also on a read of 0 bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
