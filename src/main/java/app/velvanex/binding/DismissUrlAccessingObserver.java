/*
 * LiveData Observer that calls dismissUrlAccessing on the fragment for each change. The value is
 * cast to Void, so only a null value passes the cast.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class DismissUrlAccessingObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public DismissUrlAccessingObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.dismissUrlAccessing((Void) result);
    }
}
