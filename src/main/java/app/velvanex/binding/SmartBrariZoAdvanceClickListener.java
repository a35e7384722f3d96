package app.velvanex.binding;

import android.view.View;

import app.brarizo.databinding.SmartBrariZoBinding;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

/**
 * A click calls SmartBrariZoFragment.advancePage with the binding given at construction and
 * the clicked view.
 */
public final class SmartBrariZoAdvanceClickListener implements View.OnClickListener {
    public final SmartBrariZoBinding item;

    public SmartBrariZoAdvanceClickListener(SmartBrariZoBinding item) {
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        SmartBrariZoFragment.advancePage(item, view);
    }
}
