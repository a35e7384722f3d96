/*
 * Serves as a shared, stateless RxJava error callback. accept only calls toString on the throwable
 * and discards the result, so errors are swallowed, and the private constructor leaves INSTANCE as
 * the sole instance.
 */
package app.velvanex.binding;

import io.reactivex.functions.Consumer;


/**
 * Error consumer that discards the error.
 */
public final class ThrowableLogConsumer implements Consumer<Throwable>
{
	public static final ThrowableLogConsumer INSTANCE = new ThrowableLogConsumer();

	private ThrowableLogConsumer()
	{

	}

	@Override
	public final void accept(final Throwable t)
	{
		t.toString();
	}
}
