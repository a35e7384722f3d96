/*
 * LiveData Observer that calls showConnectionError on the fragment for each change. The value is
 * cast to Void, so only null gets through the cast.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class ConnectionErrorObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public ConnectionErrorObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.showConnectionError((Void) result);
    }
}
