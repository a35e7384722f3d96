package app.ui.viewmodel;

public final class ErrorLogConsumer implements g.a.v.e_2 {
	public static final ErrorLogConsumer INSTANCE = new ErrorLogConsumer();

	private ErrorLogConsumer() {
	}

	/**
	 * A non-Throwable argument throws ClassCastException; null throws NullPointerException.
	 */
	@Override
	public final void accept(Object throwable) {
		((Throwable) throwable).toString();
	}
}
