/*
 * LiveData Observer that calls onDownloadDenied on the fragment for each change. The value is cast
 * to Void, so only a null value passes the cast.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class DownloadDeniedObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public DownloadDeniedObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.onDownloadDenied((Void) result);
    }
}
