/*
 * LiveData Observer that calls startSetup on the fragment for each change. The value is cast to
 * Void, so only a null value passes the cast.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class StartSetupObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public StartSetupObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.startSetup((Void) result);
    }
}
