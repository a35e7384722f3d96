/*
 * Forwards each Integer emitted by a LiveData to the fragment's showWebGuide method without
 * checking or converting it, so the fragment alone decides what each state number means.
 */
package app.velvanex.binding;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

/**
 * View model observer forwarding integer values to the fragment.
 */
public final class SmartStartIntObserver implements Observer<Integer>
{
	@NonNull
	public final SmartBrariZoFragment fragment;

	public SmartStartIntObserver(@NonNull final SmartBrariZoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onChanged(final Integer state)
	{
		this.fragment.showWebGuide(state);
	}
}
