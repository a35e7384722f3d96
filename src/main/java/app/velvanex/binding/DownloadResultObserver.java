/*
 * LiveData Observer that passes each changed value, cast to Boolean, to the fragment's
 * logDownloadResult. A value of any other type throws ClassCastException.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class DownloadResultObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public DownloadResultObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.logDownloadResult((Boolean) result);
    }
}
