/*
 * LiveData Observer that calls onSetupComplete on the fragment for each change. The value is cast
 * to Void, so only a null value passes the cast.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class SetupCompleteObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public SetupCompleteObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.onSetupComplete((Void) result);
    }
}
