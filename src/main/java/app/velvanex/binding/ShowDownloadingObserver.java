/*
 * LiveData observer that casts each value to Long and passes it to the fragment's showDownloading;
 * a value of another type throws ClassCastException.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class ShowDownloadingObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public ShowDownloadingObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        fragment.showDownloading((Long) obj);
    }
}
