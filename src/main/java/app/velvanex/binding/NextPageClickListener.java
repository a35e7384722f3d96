/*
 * Click listener that calls the fragment class's static nextPageClick with the stored binding and
 * the clicked view. It holds no fragment instance.
 */
package app.velvanex.binding;

import android.view.View;

import app.brarizo.databinding.SmartBrariZoBinding;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class NextPageClickListener implements View.OnClickListener {
    public final SmartBrariZoBinding pageSet;

    public NextPageClickListener(SmartBrariZoBinding pageSet) {
        this.pageSet = pageSet;
    }

    @Override
    public final void onClick(View v) {
        SmartBrariZoFragment.nextPageClick(pageSet, v);
    }
}
