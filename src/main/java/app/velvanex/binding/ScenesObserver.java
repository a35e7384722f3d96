/*
 * LiveData observer that passes each value, cast to Scenes, to the fragment's bindPagerState
 * together with the binding given at construction. A value of any other type throws
 * ClassCastException.
 */
package app.velvanex.binding;

import androidx.lifecycle.Observer;

import app.domain.velvanex.model.Scenes;
import app.brarizo.databinding.SmartBrariZoBinding;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public final class ScenesObserver implements Observer {
	public final SmartBrariZoFragment fragment;
	public final SmartBrariZoBinding viewItem;

	public ScenesObserver(SmartBrariZoFragment fragment, SmartBrariZoBinding viewItem) {
		this.fragment = fragment;
		this.viewItem = viewItem;
	}

	@Override
	public final void onChanged(Object obj) {
		this.fragment.bindPagerState(this.viewItem, (Scenes) obj);
	}
}
