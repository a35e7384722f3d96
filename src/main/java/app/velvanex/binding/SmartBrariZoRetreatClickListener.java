package app.velvanex.binding;

import android.view.View;

import app.brarizo.databinding.SmartBrariZoBinding;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

/**
 * A click calls SmartBrariZoFragment.retreatPage with the binding given at construction and
 * the clicked view.
 */
public final class SmartBrariZoRetreatClickListener implements View.OnClickListener {
    public final SmartBrariZoBinding item;

    public SmartBrariZoRetreatClickListener(SmartBrariZoBinding item) {
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        SmartBrariZoFragment.retreatPage(item, view);
    }
}
