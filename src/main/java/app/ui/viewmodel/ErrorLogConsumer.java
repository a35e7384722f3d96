/*
 * A single shared RxJava consumer that casts its argument to Throwable and calls toString without
 * keeping the result; other input throws ClassCastException.
 */
package app.ui.viewmodel;

import io.reactivex.functions.Consumer;

public final class ErrorLogConsumer implements Consumer {
	public static final ErrorLogConsumer INSTANCE = new ErrorLogConsumer();

	private ErrorLogConsumer() {
	}

	@Override
	public final void accept(Object throwable) {
		((Throwable) throwable).toString();
	}
}
