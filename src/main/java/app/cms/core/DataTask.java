/*
 * Sends authenticated GET and DELETE requests to the cloud service and turns a 200 response into a
 * JSONObject; other statuses raise CcsException with an ErrorInfo. Each request takes its
 * User-Agent and bearer token from the CloudService singleton and carries two tags: a fixed string
 * used by onCancel and a TaskListenerWrapper used for progress. Requests run through the inherited
 * execute loop, which asks needsRetry here whether to repeat 504s and some 500s. One lazily built
 * OkHttpClient, shared by every instance, rewrites 202 to 1202 so getWithRetry can poll.
 */
package app.cms.core;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okhttp3.internal.http.RealInterceptorChain;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DataTask extends RetryableTask {
    /**
     * Static and shared by every DataTask instance. It stays null until the first buildClient
     * call, and onCancel reads its dispatcher, so a client must be built before a cancel.
     */
    public static OkHttpClient httpClient;

    /**
     * The token is read from CloudService on every call, so a token replaced there applies to the
     * next request. For example, a token abc yields the header value Bearer abc.
     */
    public static String buildAuthHeader() {
        CloudService cloudService = (CloudService) DownloadEngine.getInstance();
        String clientToken = cloudService.accessToken;
        return "Bearer " + clientToken;
    }

    @Override
    public void onCancel() {
        // Cancels every call on the shared client whose tag equals this string. get and delete set
        // it on all DataTask requests, so calls of other DataTask instances are cancelled too, but
        // only this task's cancelled flag is set.
        cancelByTag(httpClient, "cmsLibDataTask");
    }

    @Override
    public boolean needsRetry(Response response, int maxRetry, int currentRetry) {
        int statusCode = response.code();
        // hasRetriesLeft is checked first, so on the final attempt the response is returned
        // whatever its status.
        boolean hasNext = hasRetriesLeft(maxRetry, currentRetry);
        if (!hasNext) {
            return false;
        }

        switch (statusCode) {
            case 504:
                return true;
            // A 500 is retried only when its JSON body has a code from 1000 to 1999; for example,
            // code 1500 retries and code 2401 does not. peekBody copies at most 1024 bytes without
            // consuming the body, so the caller can still read it. A cut or non-JSON body is
            // logged and not retried.
            case 500:
                try {
                    int internalStatusCode = new JSONObject(response.peekBody(1024).string()).optInt("code", 0);
                    if (internalStatusCode >= 1000 && internalStatusCode < 2000) {
                        return true;
                    }
                } catch (Exception e) {
                    CcsLog.errorWithException("needsRetry get error response body failed. ", e);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * With retryAccepted false a 1202 is not polled. Because it is not 200, it ends as a
     * CcsException built by parseErrorResponse with status 1202.
     */
    public JSONObject get(String url) throws CcsException {
        return getWithRetry(url, false);
    }

    public JSONObject getWithRetry(String url, boolean retryAccepted) throws CcsException {
        CcsLog.info("DataTask get. url=" + url);
        String userAgent = ((CloudService) DownloadEngine.getInstance()).userAgent;
        String authHeader = buildAuthHeader();
        OkHttpClient networkClient = buildClient();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("User-Agent", userAgent);
        builder.header("Authorization", authHeader);
        builder.tag("cmsLibDataTask");
        // The network interceptor reads this tag to find the task whose progressTracker receives
        // read progress.
        builder.tag(ProgressListener.class, new TaskListenerWrapper(this));
        Request httpRequest = builder.build();

        Response response;
        try {
            // execute request
            response = execute(networkClient, httpRequest);
        } catch (IOException e) {
            CcsLog.errorWithException("DataTask get failed", e);
            throw new CcsException(e);
        } catch (CancelException e) {
            // A cancel seen by execute after a retry pause surfaces as CcsException code 1003.
            throw new CcsException(1003, "Canceled");
        }
        int httpStatus = response.code();

        // 1202 is the replaced 202 status set by the network interceptor
        if (1202 == httpStatus && retryAccepted) {
            CcsLog.info("DataTask get. 202 retry.");
            final int intervalTime = ((CloudService) DownloadEngine.getInstance()).config.retryInterval;
            // Polls after retryInterval ms until the status is no longer 1202, with no attempt
            // limit; each poll runs the full retry loop of execute.
            do {
                // waiting
                response.close();
                long ms = intervalTime;
                // Each 1202 response is closed before the pause so its connection is released. The
                // pause waits on this task's monitor, and a retryInterval of 0 makes wait block
                // until notified or interrupted.
                synchronized (this) {
                    try {
                        wait(ms);
                    } catch (InterruptedException ignored) {
                        // Restoring the interrupt flag keeps the interruption visible to the
                        // caller after it is reported as cancellation code 1003.
                        Thread.currentThread().interrupt();
                        throw new CcsException(1003, "Canceled");
                    }
                }

                try {
                    // execute request again.
                    response = execute(networkClient, httpRequest);
                    httpStatus = response.code();
                } catch (IOException e) {
                    CcsLog.errorWithException("DataTask get failed", e);
                    throw new CcsException(e);
                } catch (CancelException e) {
                    throw new CcsException(1003, "Canceled");
                }
            } while (1202 == httpStatus);
            CcsLog.info("DataTask get. 202 retry end.");
        }

        // string() reads the whole body into memory and closes it. With a null body, body stays
        // null.
        String body = null;
        try {
            final ResponseBody responseBody = response.body();
            if (responseBody != null) {
                body = responseBody.string();
            }
        } catch (IOException e) {
            CcsLog.errorWithException("DataTask get failed", e);
            throw new CcsException(e);
        }

        // Only 200 counts as success; another 2xx such as 201 or 204 goes to parseErrorResponse
        // and is thrown.
        if (HttpURLConnection.HTTP_OK == httpStatus) {
            if (body != null) {
                try {
                    return new JSONObject(body);
                } catch (JSONException e) {
                    CcsLog.errorWithException("DataTask get json parse failed", e);
                    throw new CcsException(e);
                }
            } else {
                CcsLog.error("DataTask get json body is null");
                throw new CcsException(1099, "DataTask get failed");
            }
        } else {
            throw new CcsException(parseErrorResponse(httpStatus, body));
        }

    }

    /**
     * Works like get without the 202 polling, sending DELETE with an empty body. Unlike get, a 200
     * whose body is null or not valid JSON yields an empty JSONObject instead of an exception.
     */
    public JSONObject delete(String url) throws CcsException {
        CcsLog.info("DataTask delete. url=" + url);
        String userAgent = ((CloudService) DownloadEngine.getInstance()).userAgent;
        String authHeader = buildAuthHeader();
        OkHttpClient networkClient = buildClient();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("User-Agent", userAgent);
        builder.header("Authorization", authHeader);
        builder.method("DELETE", Util.EMPTY_REQUEST);
        builder.tag("cmsLibDataTask");
        builder.tag(ProgressListener.class, new TaskListenerWrapper(this));
        Request httpRequest = builder.build();

        Response response;
        try {
            // execute request
            response = execute(networkClient, httpRequest);
        } catch (IOException e) {
            CcsLog.errorWithException("DataTask delete failed", e);
            throw new CcsException(e);
        } catch (CancelException e) {
            throw new CcsException(1003, "Canceled");
        }
        int httpStatus = response.code();

        String body = null;
        try {
            final ResponseBody responseBody = response.body();
            if (responseBody != null) {
                body = responseBody.string();
            }
        } catch (IOException e) {
            CcsLog.errorWithException("DataTask post failed", e);
            throw new CcsException(e);
        }
        if (HttpURLConnection.HTTP_OK == httpStatus) {
            if (body != null) {
                try {
                    return new JSONObject(body);
                } catch (JSONException e) {
                    CcsLog.errorWithException("DataTask get json parse failed", e);
                }
            }
        } else {
            throw new CcsException(parseErrorResponse(httpStatus, body));
        }
        return new JSONObject();
    }

    /**
     * Returns the shared client if one exists; otherwise it builds the client from the current
     * config. Later changes to connectTimeout therefore do not reach an already built client.
     */
    public final OkHttpClient buildClient() {
        if (httpClient != null) {
            return httpClient;
        }

        CloudService cloudService = (CloudService) DownloadEngine.getInstance();
        final DownloadEngine.DownloadConfig config = cloudService.config;

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // set network timeout
        clientBuilder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        // One timeout is fixed at 60000 ms; the other comes from config.connectTimeout.
        clientBuilder.connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS);
        // network interceptor: replaces status 202 with 1202, otherwise tracks body read progress
        clientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                final RealInterceptorChain realChain = (RealInterceptorChain) chain;
                final Response originalResponse = realChain.proceed(realChain.request());

                if (originalResponse.code() == HttpURLConnection.HTTP_ACCEPTED) {
                    CcsLog.debug("DataTask. addNetworkInterceptor. replace http status code 202");
                    Response.Builder builder = originalResponse.newBuilder();
                    // 1202 is not a standard HTTP status, so callers can tell a rewritten 202
                    // apart. Its body is not wrapped, so a 202 reports no progress.
                    builder.code(1202);
                    return builder.build();
                } else {
                    Response.Builder builder = originalResponse.newBuilder();
                    // Wraps the body so reads report percent progress to the progressTracker
                    // of the task whose request this is.
                    builder.body(new ProgressResponseBody(originalResponse.body(),
                            realChain.request().tag(ProgressListener.class)));
                    return builder.build();
                }
            }
        });
        // create http client
        httpClient = clientBuilder.build();
        CcsLog.debug("DataTask default timeout=" + httpClient.readTimeoutMillis());
        return httpClient;
    }

}
