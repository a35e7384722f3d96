package app.cms.core;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

/**
 * ProgressInterceptor，网络回调拦截
 */
public class ProgressInterceptor implements Interceptor {

    public final RetryableTask.ProgressListener callback;

    /**
     * Only a RealInterceptorChain chain is accepted; any other chain throws ClassCastException.
     */
    public ProgressInterceptor(DownloadTask task, RetryableTask.ProgressListener callback) {
        this.callback = callback;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Response originalResponse = realChain.proceed(realChain.request());
        Response.Builder builder = originalResponse.newBuilder();
        // Same response, with its body wrapped so that reads reach the listener of the task
        // whose request this is.
        builder.body(new RetryableTask.ProgressResponseBody(originalResponse.body(),
                realChain.request().tag(RetryableTask.ProgressListener.class)));
        return builder.build();
    }

}
