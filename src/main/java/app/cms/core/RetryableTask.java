/*
 * Base for network tasks that run an OkHttp call with retries, cancellation and progress
 * reporting. execute makes up to retryCount + 1 attempts, asks needsRetry about each response,
 * splits IOExceptions into retried and fatal, and pauses retryInterval ms on the task's monitor
 * between attempts. cancelByTag cancels matching calls and sets cancelled, which execute checks
 * after each pause. parseErrorResponse turns a failed status and body into ErrorInfo, and
 * ProgressResponseBody routes body reads through ProgressSource.
 */
package app.cms.core;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RetryableTask {
    /**
     * Marker with no methods; TaskListenerWrapper implements it so a request tag can carry its
     * task.
     */
    public interface ProgressListener {
    }

    /**
     * The progress tracker, user can pass a callback to monitor task progress.
     */
    public DownloadEngine.CodeCallback progressTracker;

    /**
     * Set by cancelByTag and never reset here. execute checks it only after a pause, so a task
     * cancelled before execute still makes its first attempt.
     */
    public boolean cancelled = false;
    public abstract void onCancel();

    public Response execute(OkHttpClient client, Request request) throws CancelException, IOException {
        CloudService cloudService = (CloudService) DownloadEngine.getInstance();
        DownloadEngine.DownloadConfig config = cloudService.config;
        final int retryCount = config.retryCount;
        // retryInterval is the pause in milliseconds between attempts.
        final int intervalTime = config.retryInterval;

        // For example, retryCount 2 allows attempts 0, 1 and 2. On attempt 2 hasRetriesLeft is
        // false, so any response is returned and any IOException is thrown.
        for (int i = 0; i <= retryCount; i++) {
            if (i > 0) {
                CcsLog.info("Retry. retryCount=" + i);
            }
            try {
                // execute DataTask
                final Call call = client.newCall(request);
                final Response response = call.execute();
                final boolean needRetry = needsRetry(response, retryCount, i);
                // A response chosen for retry is closed so its connection is freed before the next
                // call.
                if (needRetry) {
                    // retry
                    response.close();
                } else {
                    // success
                    return response;
                }
            } catch (IOException e) {
                // interrupted, unknown host and SSL failures are not retried
                if (hasRetriesLeft(retryCount, i) &&
                    (e instanceof SocketTimeoutException || e instanceof ConnectException
                        || !(e instanceof InterruptedIOException
                        || e instanceof UnknownHostException
                        || e instanceof SSLHandshakeException
                        || e instanceof SSLPeerUnverifiedException))) {
                    // retry
                } else {
                    // SocketTimeoutException is a subclass of InterruptedIOException, so it is
                    // named first to be retried. ConnectException and other IOExceptions are
                    // retried too, while other InterruptedIOExceptions, unknown hosts and SSL
                    // failures are thrown at once.
                    throw e;
                }
            }

            // waiting
            long ms = intervalTime;
            // An interrupt during the pause is swallowed and only ends the pause early; the loop
            // then checks cancelled and goes on.
            synchronized (this) {
                try {
                    wait(ms);
                } catch (InterruptedException ignored) {
                }
            }
            if (cancelled) {
                throw new CancelException();
            }
        }
        // Reached only when retryCount is negative, since then the loop body never runs.
        throw new IllegalStateException("Reach Illegal Route.");
    }

    /**
     * The default never retries; DataTask overrides it.
     */
    public boolean needsRetry(Response response, int retryCount, int attempt) {
        return false;
    }

    /**
     * True while attempt is below retryCount; e.g. retryCount 3 allows retries after attempts 0, 1
     * and 2.
     */
    public boolean hasRetriesLeft(int retryCount, int attempt) {
        if (attempt >= retryCount) {
            return false;
        }
        return true;
    }

    /**
     * Matches on the request's untyped tag with equals, so every call sharing the tag string is
     * cancelled, whichever task issued it.
     */
    public void cancelByTag(OkHttpClient httpClient, String taskTag) {
        Dispatcher dispatcher = httpClient.dispatcher();
        // cancel queued calls
        // The dispatcher's lists are snapshotted under its lock, and calls are cancelled outside
        // it.
        List<Call> queuedCalls = dispatcher.queuedCalls();
        for (Call call : queuedCalls) {
            if (call.request().tag().equals(taskTag)) {
                call.cancel();
            }
        }
        // cancel running calls
        List<Call> runningCalls = dispatcher.runningCalls();
        for (Call call : runningCalls) {
            if (call.request().tag().equals(taskTag)) {
                call.cancel();
            }
        }

        cancelled = true;

    }

    /**
     * With a JSON body, the message lists code, fields and message, and missing keys give 0 and
     * empty strings; for example, status 500 with code 2401 becomes status 1401. A non-JSON body
     * keeps the original status with a generic message.
     */
    public DownloadEngine.ErrorInfo parseErrorResponse(int httpStatus, String responseBody) {
        if (responseBody == null) {
            return new DownloadEngine.ErrorInfo(httpStatus, "http status not success");
        }
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            int code = jsonObject.optInt("code");
            String fields = jsonObject.optString("fields");
            String message = jsonObject.optString("message");
            // replace custom response code 1401
            if (httpStatus == HttpURLConnection.HTTP_INTERNAL_ERROR && code == 2401) {
                httpStatus = 1401;
            }
            return new DownloadEngine.ErrorInfo(httpStatus, "Error Response. code=" + code + ", fields=" + fields + ", message=" + message);
        } catch (JSONException e) {
            CcsLog.errorWithException("JSON Parse Error", e);
            return new DownloadEngine.ErrorInfo(httpStatus, "http status not success");
        }
    }

    /**
     * Response body that reports read progress to a listener
     */
    public static class ProgressResponseBody extends ResponseBody {
        public final ResponseBody body;
        public final ProgressListener listener;
        /**
         * Created on the first source() call and reused, so all reads share one ProgressSource and
         * its running byte count.
         */
        public BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                //Wrap the original source with our own source
                bufferedSource = Okio.buffer(new ProgressSource(this, body.source()));
            }
            return bufferedSource;
        }

        @Override
        public long contentLength() {
            // OkHttp reports -1 when the length is unknown, and then ProgressSource reports no
            // progress.
            return body.contentLength();
        }
    }
}
