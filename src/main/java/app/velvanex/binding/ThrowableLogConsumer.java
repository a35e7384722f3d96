package app.velvanex.binding;

import g.a.v.e_2;

/**
 * Error consumer that discards the error.
 */
public final class ThrowableLogConsumer implements e_2<Throwable>
{
	public static final ThrowableLogConsumer INSTANCE = new ThrowableLogConsumer();

	private ThrowableLogConsumer()
	{

	}

	@Override
	public final void accept(final Throwable t)
	{
		// The error is turned into text and the result dropped.
		t.toString();
	}
}
