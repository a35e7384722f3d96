/*
 * LiveData Observer that passes each changed value, cast to Double, to the fragment's
 * showDownloadConfirm. A value of any other type throws ClassCastException.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class DoubleValueObserver implements Observer {
    public final SmartBrariZoFragment fragment;

    public DoubleValueObserver(SmartBrariZoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.showDownloadConfirm((Double) result);
    }
}
