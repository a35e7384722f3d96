package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

/**
 * LiveData Observer that calls showProgress on the fragment for each change. The value is cast to
 * Void, so only a null value passes the cast.
 */
public final class ShowProgressObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public ShowProgressObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.showProgress((Void) result);
    }
}
