/*
 * Forwards each valueless LiveData event to the fragment's web guide request handler. It passes
 * along the payload it receives, which is always null because Observer<Void> values carry no data.
 */
package app.velvanex.binding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

/**
 * View model observer for web guide.
 */
public final class SmartStartEventObserver implements Observer<Void>
{
	@NonNull
	public final SmartBrariZoFragment fragment;

	public SmartStartEventObserver(@NonNull final SmartBrariZoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onChanged(@Nullable final Void unused)
	{
		this.fragment.onWebGuideRequested(unused);
	}
}
