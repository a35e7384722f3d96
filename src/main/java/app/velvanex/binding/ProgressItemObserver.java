/*
 * LiveData Observer that hands each ProgressItem value to the fragment's bindDetailState, together
 * with the binding it was built with. A value of another type throws ClassCastException.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import app.domain.velvanex.model.ProgressItem;
import app.brarizo.databinding.SmartBrariZoBinding;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class ProgressItemObserver implements Observer {
    public final SmartBrariZoFragment fragment;
    /**
     * The binding is fixed at construction, so every change is applied to this same binding.
     */
    public final SmartBrariZoBinding pageSet;

    public ProgressItemObserver(SmartBrariZoFragment fragment, SmartBrariZoBinding pageSet) {
        this.fragment = fragment;
        this.pageSet = pageSet;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.bindDetailState(pageSet, (ProgressItem) result);
    }
}
