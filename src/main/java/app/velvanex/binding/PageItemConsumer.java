/*
 * Acts as an RxJava success callback that passes each emitted setup guide value straight to the
 * setup guide view model's postSetupGuide method, with no filtering or transformation.
 */
package app.velvanex.binding;

import androidx.annotation.NonNull;

import app.domain.velvanex.model.SetupGuideType;
import io.reactivex.functions.Consumer;

/**
 * Consumer that forwards setup guide values to the view model.
 */
public final class PageItemConsumer implements Consumer<SetupGuideType>
{
	@NonNull
	public final SetupGuideViewModel handler;

	public PageItemConsumer(@NonNull final SetupGuideViewModel handler)
	{
		this.handler = handler;
	}

	@Override
	public final void accept(final SetupGuideType setupGuide)
	{
		this.handler.postSetupGuide(setupGuide);
	}
}
