package app.ui.viewmodel;

/**
 * Shared stateless no-op; run does nothing, so one instance serves everyone.
 */
public final class EmptyAction implements g.a.v.a_2 {
	public static final EmptyAction INSTANCE = new EmptyAction();

	private EmptyAction() {
	}

	@Override
	public final void run() {

	}
}
