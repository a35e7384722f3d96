/*
 * LiveData observer that casts each value to String and passes it to the fragment's onSetupFailed;
 * a value of another type throws ClassCastException.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class SmartBrariZoStringObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public SmartBrariZoStringObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        fragment.onSetupFailed((String) obj);
    }
}
