package app.cms.core;

import j.f0;
import j.x;

/**
 * ProgressInterceptor，网络回调拦截
 */
public class ProgressInterceptor implements x {

    public final RetryableTask.ProgressListener callback;

    /**
     * Only a j.k0.h.f_2 chain is accepted; any other chain throws ClassCastException.
     */
    public ProgressInterceptor(DownloadTask task, RetryableTask.ProgressListener callback) {
        this.callback = callback;
    }

    @Override
    public f0 a(x.a_2 chain) {
        j.k0.h.f_2 realChain = (j.k0.h.f_2) chain;
        f0 originalResponse = realChain.a(realChain.e);
        f0.a_2 aVar = new f0.a_2(originalResponse);
        // Same response, with its body wrapped so that reads reach callback.
        aVar.g = new RetryableTask.ProgressResponseBody(originalResponse.g, callback);
        return aVar.b();
    }

}
