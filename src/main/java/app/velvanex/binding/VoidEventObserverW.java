package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

/**
 * Forwards each emission to dismissUrlAccessing; the cast to Void accepts only null.
 */
public final class VoidEventObserverW implements Observer {
    public final SmartBrariZoFragment fragment;

    public VoidEventObserverW(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.dismissUrlAccessing((Void) result);
    }
}
