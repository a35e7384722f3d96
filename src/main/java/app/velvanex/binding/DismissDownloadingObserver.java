/*
 * LiveData Observer that passes each changed value, cast to Long, to the fragment's
 * dismissDownloading. A value of any other type throws ClassCastException.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class DismissDownloadingObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public DismissDownloadingObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.dismissDownloading((Long) result);
    }
}
