/*
 * LiveData Observer that hands each InkSets value to the fragment's bindPagerSteps, together with
 * the binding it was built with. A value of another type throws ClassCastException.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import app.domain.velvanex.model.InkSets;
import app.brarizo.databinding.SmartBrariZoBinding;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class InkSetObserver implements Observer {
    public final SmartBrariZoFragment fragment;
    /**
     * The binding is fixed at construction, so every change is applied to this same binding.
     */
    public final SmartBrariZoBinding pageSet;

    public InkSetObserver(SmartBrariZoFragment fragment, SmartBrariZoBinding pageSet) {
        this.fragment = fragment;
        this.pageSet = pageSet;
    }

    @Override
    public final void onChanged(Object result) {
        fragment.bindPagerSteps(pageSet, (InkSets) result);
    }
}
