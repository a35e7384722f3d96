package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

/**
 * LiveData Observer that calls showUrlAccessing on the fragment for each change. The value is cast
 * to Void, so only a null value passes the cast.
 */
public final class ShowUrlAccessingObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public ShowUrlAccessingObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.showUrlAccessing((Void) result);
    }
}
