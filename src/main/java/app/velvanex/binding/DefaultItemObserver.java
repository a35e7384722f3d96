package app.velvanex.binding;

import androidx.lifecycle.Observer;

import app.domain.velvanex.model.DefaultItem;
import app.brarizo.databinding.SmartBrariZoBinding;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

/**
 * Passes the binding and each value, cast to DefaultItem, to bindStatusCard. Any other type throws
 * ClassCastException.
 */
public final class DefaultItemObserver implements Observer {
	public final SmartBrariZoFragment fragment;
	public final SmartBrariZoBinding item;

	public DefaultItemObserver(SmartBrariZoFragment fragment, SmartBrariZoBinding item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public final void onChanged(Object obj) {
		fragment.bindStatusCard(this.item, (DefaultItem) obj);
	}
}
