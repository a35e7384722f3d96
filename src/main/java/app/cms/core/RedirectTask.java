package app.cms.core;

import j.c0;
import j.f0;
import j.x;
import j.z;

import java.io.IOException;

import org.json.JSONObject;

public class RedirectTask extends RetryableTask {
    public static z httpClient;

    public String redirectUrl;

    @Override
    public void onCancel() {
        cancelByTag(httpClient, "cmsLibRedirectTask");
    }

    @Override
    public boolean needsRetry(f0 response, int retryCount, int maxRetry) {
        boolean ret;

        int responseStatus = response.c_4;

        // Once retries are exhausted, nothing retries, whatever the status.
        if (!hasRetriesLeft(retryCount, maxRetry)) return false;

        if (responseStatus == 500) {
            int errorCode;
            try {
                JSONObject responseBody = new JSONObject(response.h(1024L).x());
                errorCode = responseBody.getInt("code");
            } catch (Exception ex) {
                CcsLog.errorWithException("needsRetry get error response body failed. ", ex);
                // A body that cannot be parsed as JSON with a "code" means no retry.
                return false;
            }

            // Only a 500 whose body code is in [1000, 2000) is retried. For example, 1500 retries
            // and 2000 does not.
            ret = errorCode >= 1000 && errorCode < 2000;
        } else {
            ret = false;
        }

        return ret;
    }

    public String getRedirectUrl(String url) throws CcsException {
        // Captures the redirect target instead of following it; status 999 marks a caught redirect.
        x interceptor = new x() {
            @Override
            public f0 a(x.a_2 chain) throws IOException {
                j.k0.h.f_2 realChain = (j.k0.h.f_2) chain;
                f0 originalResponse = realChain.a(realChain.e);
                int status = originalResponse.c_4;
                if (status != 302) {
                    return originalResponse;
                }

                redirectUrl = originalResponse.f.c("Location");
                f0.a_2 builder =  new f0.a_2(originalResponse);
                // A 302 is rewritten to 999 so the caller's switch can tell a captured redirect
                // apart from any real status.
                builder.c_4 = 999;
                return builder.b();
            }
        };
        z.b_2 builder = new z.b_2();
        builder.a(interceptor);
        // The static client is replaced on each call, so onCancel only cancels requests made
        // through the most recent client.
        httpClient = new z(builder);
        DownloadEngine coreObj = DownloadEngine.getInstance();
        String ua = ((CloudService) coreObj).clientId;
        String authHeader = DataTask.buildAuthHeader();
        c0.a_2 requestBuilder = new c0.a_2();
        requestBuilder.e(url);
        requestBuilder.b("User-Agent", ua);
        requestBuilder.b("Authorization", authHeader);
        requestBuilder.d("cmsLibRedirectTask");
        c0 request = requestBuilder.a();

        String retUrl;
        f0 response = null;
        try {
            response = execute(httpClient, request);
        } catch (IOException e) {
            CcsLog.errorWithException("RedirectTask getRedirectUrl failed", e);
            throw new CcsException(e);
        } catch (CancelException e) {
            // Cancellation maps to error code 1003.
            throw new CcsException(1003, "Canceled");
        }

        switch (response.c_4) {
            case 200:
                // A 200 means the server answered without redirecting.
                throw new CcsException(1005, "Service Provider's Token Already Taken.");
            case 999:
                retUrl = redirectUrl;
                break;
            default:
                StringBuilder errDesc = new StringBuilder("RedirectTask get invalid status=");
                errDesc.append(response.c_4);
                throw new CcsException(1099, errDesc.toString());
        }

        return retUrl;
    }
}
