/*
 * A single shared RxJava Action whose run does nothing, for use where a callback is required.
 */
package app.ui.viewmodel;

import io.reactivex.functions.Action;

public final class EmptyAction implements Action {
	public static final EmptyAction INSTANCE = new EmptyAction();

	private EmptyAction() {
	}

	@Override
	public final void run() {

	}
}
