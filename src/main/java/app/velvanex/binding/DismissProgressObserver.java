/*
 * LiveData Observer that calls dismissProgress on the fragment for each change. The value is cast
 * to Void, so only a null value passes the cast.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class DismissProgressObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public DismissProgressObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.dismissProgress((Void) result);
    }
}
