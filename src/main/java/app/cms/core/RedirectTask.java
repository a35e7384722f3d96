/*
 * Finds where a URL redirects to without following the redirect. A per-call OkHttp client has a
 * network interceptor that records the Location header of a 302 and rewrites the status to 999.
 * getRedirectUrl sends the request with the engine's user agent and DataTask's auth header through
 * the inherited execute, then maps each outcome to a CcsException or to the captured URL.
 * needsRetry, the retry hook overridden from RetryableTask, retries only HTTP 500 responses whose
 * JSON body has a code from 1000 to 1999. The client sits in a static field so that onCancel can
 * cancel its requests by tag.
 */
package app.cms.core;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class RedirectTask extends RetryableTask {
    public static OkHttpClient httpClient;

    public String redirectUrl;

    @Override
    public void onCancel() {
        cancelByTag(httpClient, "cmsLibRedirectTask");
    }

    @Override
    public boolean needsRetry(Response response, int retryCount, int attempt) {
        boolean shouldRetry;

        int responseStatus = response.code();

        // This check runs before the body is read, so once retries are used up the result is false
        // even for a retryable 500.
        if (!hasRetriesLeft(retryCount, attempt)) return false;

        if (responseStatus == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            int errorCode;
            try {
                // peekBody reads at most 1024 bytes without consuming the response. A longer body,
                // which gets truncated, a non-JSON body or a missing code field makes parsing
                // fail, and then no retry happens.
                JSONObject responseBody = new JSONObject(response.peekBody(1024L).string());
                errorCode = responseBody.getInt("code");
            } catch (Exception ex) {
                CcsLog.errorWithException("needsRetry get error response body failed. ", ex);
                return false;
            }

            // Example: error code 1004 retries, while 999 or 2000 does not.
            shouldRetry = errorCode >= 1000 && errorCode < 2000;
        } else {
            shouldRetry = false;
        }

        return shouldRetry;
    }

    public String getRedirectUrl(String url) throws CcsException {
        // Captures the redirect target instead of following it; status 999 marks a caught redirect.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                RealInterceptorChain realChain = (RealInterceptorChain) chain;
                // As a network interceptor it sees the raw 302 before any redirect is followed.
                // The returned 999 is not a redirect status, so the redirect is not followed.
                Response originalResponse = realChain.proceed(realChain.request());
                int status = originalResponse.code();
                if (status != 302) {
                    return originalResponse;
                }

                // Saved on the task instance and read back after execute returns.
                redirectUrl = originalResponse.headers().get("Location");
                Response.Builder builder =  originalResponse.newBuilder();
                builder.code(999);
                return builder.build();
            }
        };
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addNetworkInterceptor(interceptor);
        // Replaces the shared static client on every call, so onCancel acts on the most recently
        // built client.
        httpClient = builder.build();
        DownloadEngine engine = DownloadEngine.getInstance();
        String userAgent = ((CloudService) engine).userAgent;
        String authHeader = DataTask.buildAuthHeader();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("User-Agent", userAgent);
        requestBuilder.header("Authorization", authHeader);
        // Same tag that onCancel cancels by.
        requestBuilder.tag("cmsLibRedirectTask");
        Request request = requestBuilder.build();

        String retUrl;
        Response response = null;
        try {
            response = execute(httpClient, request);
        } catch (IOException e) {
            CcsLog.errorWithException("RedirectTask getRedirectUrl failed", e);
            throw new CcsException(e);
        } catch (CancelException e) {
            throw new CcsException(1003, "Canceled");
        }

        // A 200 means the URL did not redirect, and 999 is the interceptor's marker for a captured
        // redirect. Any other status becomes error 1099 with that status in the description, and
        // the response is closed on every path.
        switch (response.code()) {
            case 200:
                response.close();
                throw new CcsException(1005, "Service Provider's Token Already Taken.");
            case 999:
                response.close();
                retUrl = redirectUrl;
                break;
            default:
                StringBuilder errDesc = new StringBuilder("RedirectTask get invalid status=");
                errDesc.append(response.code());
                response.close();
                throw new CcsException(1099, errDesc.toString());
        }

        return retUrl;
    }
}
