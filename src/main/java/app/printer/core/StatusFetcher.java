/*
 * Queries a device's status over CLSS and can start and end a short job first. getDeviceStatus and
 * getPrintStatus each pass a StatusProvider that builds the request and turns replies into typed
 * results. queryStatusInternal runs an initial query, may start a job with startJobWithRetry, and
 * then polls again. requestWithRetries opens a fresh transport for each attempt and exchanges the
 * command through ClssJobHelper. parseStatusCode reduces a reply to an internal code, which
 * toResult maps to the value handed to the provider.
 */
package app.printer.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import java.util.Locale;

import app.device.socket.Transport;
import app.device.util.Deadline;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import lombok.SneakyThrows;

public class StatusFetcher {
    /**
     * Pause in milliseconds between polls after a transient code, and before ending a job whose
     * reply gave no usable ID.
     */
    public final int timeoutMillis = 1000;
    /**
     * Pause in milliseconds before each start-job attempt.
     */
    public final int retryIntervalMillis = 200;

    public static abstract class StatusResult {
    }

    @NonNull
    public DeviceStatusResult getDeviceStatus(@NonNull String uri, int protocol, boolean startJob, boolean noRetry) throws InterruptedException {
        // isInit is true here, so the status is always queried once before any job start. This
        // anonymous provider repeats DeviceStatusProvider's logic.
        return (DeviceStatusResult) queryStatus(uri, protocol, true, new StatusProvider() {
            @Override // app.printer.core.StatusFetcher.StatusProvider
            public int getServiceType() {
                return 1;
            }

            @Override // app.printer.core.StatusFetcher.StatusProvider
            @NonNull
            public StatusResult errorResult(int code) {
                return new DeviceStatusResult(code, null);
            }

            @Override // app.printer.core.StatusFetcher.StatusProvider
            @Nullable
            public StatusResult parseResult(int code, @NonNull String line) {
                try {
                    CLSSStatusResponseDevice response = new CLSSStatusResponseDevice(line);
                    if (response.macAddressWired != null && response.macAddressWireless != null && response.macAddressAPmode != null) {
                        if (response.macAddressWFD != null) {
                            if (response.bluetoothAddress != null) {
                                return new DeviceStatusResult(code, response);
                            }
                        }
                    }
                    return null;
                } catch (CLSS_Exception e) {
                    e.toString();
                    return null;
                }
            }

            @Override // app.printer.core.StatusFetcher.StatusProvider
            public String buildRequest() {
                try {
                    CLSSGetStatusParam param = new CLSSGetStatusParam();
                    param.setServiceType(1);
                    return new CLSSMakeCommand().getGetStatus(param);
                } catch (CLSS_Exception e) {
                    e.toString();
                    return null;
                }
            }
        }, startJob, noRetry);
    }

    @NonNull
    public PrintStatusResult getPrintStatus(@NonNull String uri, int protocol, boolean startJob, boolean noRetry) throws InterruptedException {
        // isInit is false, so when startJob is true the first query is skipped and the job is
        // started before polling.
        return (PrintStatusResult) queryStatus(uri, protocol, false, new StatusProvider() {
            @Override // app.printer.core.StatusFetcher.StatusProvider
            public int getServiceType() {
                return 0;
            }

            @Override // app.printer.core.StatusFetcher.StatusProvider
            @NonNull
            public StatusResult errorResult(int code) {
                return new PrintStatusResult(code, null);
            }

            @Override // app.printer.core.StatusFetcher.StatusProvider
            @Nullable
            public StatusResult parseResult(int code, @NonNull String line) {
                try {
                    // Any parse failure returns null, which toResult reports as errorResult(-6).
                    return new PrintStatusResult(code, new CLSSStatusResponsePrint(line, 1));
                } catch (CLSS_Exception e) {
                    e.toString();
                    return null;
                }
            }

            @Override // app.printer.core.StatusFetcher.StatusProvider
            public String buildRequest() {
                try {
                    CLSSGetStatusParam param = new CLSSGetStatusParam();
                    param.setServiceType(0);
                    return new CLSSMakeCommand().getGetStatus(param);
                } catch (CLSS_Exception e) {
                    e.toString();
                    return null;
                }
            }
        }, startJob, noRetry);
    }

    @NonNull
    @VisibleForTesting
    public StatusResult queryStatus(@NonNull String uri, int protocol, boolean isInit, @NonNull StatusProvider provider, boolean startJob, boolean noRetry) throws InterruptedException {
        // Uses a retry budget of 5 and no CHMP no-content deadline.
        return queryStatusInternal(uri, protocol, isInit, provider, startJob, noRetry, 5, false);
    }

    @NonNull
    @VisibleForTesting
    @SneakyThrows
    public StatusResult queryStatusInternal(@NonNull String uri, int protocol, boolean isInit, @NonNull StatusProvider provider, boolean startJob, boolean noRetry, int defaultBusy, boolean useTimeout) throws InterruptedException {
        // With noRetry false the first result is returned whatever its code. With noRetry true, a
        // code of -4, -3 or -2 instead sleeps timeoutMillis and falls through to the job start and
        // the polling loop.
        if (isInit || !startJob) {
            int retryCount = noRetry ? 0 : defaultBusy;
            String response = requestWithRetries(uri, protocol, provider, retryCount, useTimeout);
            // No reply, including one cut short by interruption, is reported as errorResult(-3).
            if (response == null) {
                return provider.errorResult(-3);
            }
            int code = parseStatusCode(response);
            StatusResult result = toResult(provider, code, response);
            if (!noRetry || !(code == -4 || code == -3 || code == -2)) {
                return result;
            }
            Thread.sleep(this.timeoutMillis);
        }
        if (startJob) {
            // noRetry true gives 0, which startJobWithRetry treats as unlimited attempts.
            int jobRetryCount = noRetry ? 0 : 5;
            int jobStartResult = startJobWithRetry(uri, protocol, jobRetryCount);
            // A non-zero start result is returned as the provider's error: -3 when the command
            // cannot be built, -4 when the attempts run out.
            if (jobStartResult != 0) {
                return provider.errorResult(jobStartResult);
            }
        }
        // With noRetry false the first reply is returned whatever its code, so only noRetry true
        // keeps polling on -4, -3 or -2, pausing timeoutMillis between polls.
        while (true) {
            int retryCount = noRetry ? 0 : defaultBusy;
            String response = requestWithRetries(uri, protocol, provider, retryCount, useTimeout);
            if (response == null) {
                return provider.errorResult(-3);
            }
            int code = parseStatusCode(response);
            if (code != -4 && code != -3 && code != -2) {
                return toResult(provider, code, response);
            }
            if (!noRetry) {
                return toResult(provider, code, response);
            }
            Thread.sleep(this.timeoutMillis);
        }
    }

    @Nullable
    @VisibleForTesting
    public String requestWithRetries(@NonNull String uri, int protocol, StatusProvider provider, int defaultBusy, boolean useTimeout) throws InterruptedException {
        String command = provider.buildRequest();
        if (command == null) {
            return null;
        }
        int i = 0;
        while (!Thread.currentThread().isInterrupted()) {
            if (defaultBusy > 0) {
                if (defaultBusy <= i) {
                    return null;
                }
                i++;
            }
            // Each attempt uses a new transport that the finally block closes, so no connection
            // outlives its attempt.
            Transport socket = ClssJobHelper.createTransport(protocol);
            if (socket.open(uri) == 0) {
                // With useTimeout, a CHMP socket gets a 20000 ms no-content deadline, which
                // readResponse checks so it can stop waiting early.
                if (useTimeout && (socket instanceof ChmpSocket)) {
                    Deadline deadline = new Deadline(20000);
                    ((ChmpSocket) socket).setTimeoutForNoContent(deadline);
                }
                try {
                    if (ClssJobHelper.writeCommand(socket, command)) {
                        // 13 is the operation pair expected for a status reply; a failed open,
                        // write or read just leads to the next attempt.
                        String resp = ClssJobHelper.readResponse(socket, 13, provider.getServiceType());
                        if (resp != null) {
                            return resp;
                        }
                    }
                } finally {
                    socket.close();
                }
            }
        }
        return null;
    }

    @NonNull
    public final StatusResult toResult(@NonNull StatusProvider provider, int code, String line) {
        // Busy (-5) returns errorResult(0) without parsing the reply.
        if (code == -5) {
            return provider.errorResult(0);
        }
        // -2 is passed on as -5, 0 stays 0, every other code becomes -3
        code = code == -2 ? -5 : (code == 0 ? 0 : -3);
        // A provider that rejects the reply returns null, which is reported as errorResult(-6).
        StatusResult r = provider.parseResult(code, line);
        if (r == null) {
            return provider.errorResult(-6);
        }
        return r;
    }

    @VisibleForTesting
    public int parseStatusCode(@NonNull String response) {
        CLSSResponseInfo info = null;
        try {
            info = new CLSSResponseCommon(response);
        } catch (CLSS_Exception e) {
            e.toString();
        }
        if (info == null) {
            return -1;
        }
        if (info.responseDetail == 9) {
            return -4;
        }
        if (info.responseDetail == 10) {
            return -3;
        }
        int BUSY = -5;
        if (info.responseDetail != 3) {
            if (info.responseDetail != 4) {
                // Only a print-status reply (operation 14, service 0) is checked further. Status 3
                // or 4 gives -6 and status 5 gives -2, while, for example, status 2 with response
                // 1 falls through and yields 0.
                if (info.operationID == 14 && info.serviceType == 0) {
                    CLSSStatusInfo res = null;
                    try {
                        res = new CLSSStatusResponsePrint(response, 1);
                    } catch (CLSS_Exception e2) {
                        e2.toString();
                    }
                    if (res == null) {
                        return -1;
                    }
                    if (res.status == 3 || res.status == 4) {
                        return -6;
                    } else if (res.status == 5) {
                        return -2;
                    }
                }
                if (info.response == 1) {
                    return 0;
                }
                return -7;
            }
            return BUSY;
        }
        return BUSY;
    }

    @VisibleForTesting
    @WorkerThread
    public int startJobWithRetry(@NonNull String uri, int protocol, int defaultBusy) throws InterruptedException {
        CLSSMakeCommand makeCommand = new CLSSMakeCommand();
        String command = null;
        try {
            CLSSStartJobParam param = new CLSSStartJobParam();
            param.setServiceType(0);
            param.setHostEnvID(0);
            // The same fixed "00000002" job ID that ClssJobHelper.startJob uses.
            param.setJobID(String.format(Locale.ENGLISH, "%1$08d", 2));
            param.setBidi("1");
            command = makeCommand.getStartJob(param);
        } catch (CLSS_Exception e) {
            e.toString();
        }
        if (command == null) {
            return -3;
        }
        int i = 0;
        while (true) {
            if (defaultBusy > 0) {
                if (defaultBusy <= i) {
                    return -4;
                }
                i++;
            }
            Thread.sleep(this.retryIntervalMillis);
            Transport socket = ClssJobHelper.createTransport(protocol);
            if (socket.open(uri) == 0) {
                int jobId = -1;
                boolean written = false;
                try {
                    if (ClssJobHelper.writeCommand(socket, command)) {
                        written = true;
                        // 7 is the operation pair awaited for the start-job reply, for service
                        // type 0.
                        String resp = ClssJobHelper.readResponse(socket, 7, 0);
                        if (resp == null) {
                            // With no reply the job is ended with ID -1, which on a BJNP session
                            // sends a keep-alive, and the loop tries again.
                            ClssJobHelper.endJob(socket, -1, 0);
                        } else {
                            try {
                                // A reply whose jobID is missing or not an integer leaves jobId at
                                // -1.
                                jobId = Integer.parseInt(new CLSSResponseCommon(resp).jobID);
                            } catch (CLSS_Exception | NumberFormatException e2) {
                                jobId = -1;
                            }
                            // A valid ID ends that job at once and reports success; the status
                            // query then runs on new transports.
                            if (jobId != -1) {
                                ClssJobHelper.endJob(socket, jobId, 0);
                                return 0;
                            }
                            // With no usable ID, this waits timeoutMillis, ends the job with -1,
                            // and the loop tries again.
                            Thread.sleep(this.timeoutMillis);
                            ClssJobHelper.endJob(socket, jobId, 0);
                        }
                    }
                } catch (Throwable e) {
                    // once the start command went out, the job is ended before the error is passed on
                    if (written) {
                        ClssJobHelper.endJob(socket, jobId, 0);
                    }
                    throw e;
                } finally {
                    socket.close();
                }
            }
        }
    }

    public static class PrintStatusResult extends StatusResult {
        /**
         * Either a mapped code from toResult (0, -5 or -3) with parsed status, or a code from
         * errorResult with null printStatus; 0 with null printStatus comes from a busy reply.
         */
        public final int code;
        @Nullable
        public final CLSSStatusResponsePrint printStatus;

        public PrintStatusResult(int code, @Nullable CLSSStatusResponsePrint printStatus) {
            this.code = code;
            this.printStatus = printStatus;
        }
    }

    public static class DeviceStatusResult extends StatusResult {
        /**
         * Set the same way as PrintStatusResult.code; device is null on any errorResult.
         */
        public final int code;
        @Nullable
        public final CLSSStatusResponseDevice device;

        public DeviceStatusResult(int code, @Nullable CLSSStatusResponseDevice device) {
            this.code = code;
            this.device = device;
        }
    }

    @VisibleForTesting
    public interface StatusProvider {
        String buildRequest();

        @NonNull
        StatusResult errorResult(int code);

        int getServiceType();

        @Nullable
        StatusResult parseResult(int code, @NonNull String response);
    }
}
