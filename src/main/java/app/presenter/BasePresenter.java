package app.presenter;

import androidx.annotation.NonNull;

/**
 * Base presenter class.
 *
 * @param <V> View class type.
 */
public abstract class BasePresenter<V extends PresenterView> {
    /**
     * Defines actions while attaching the view.
     *
     * @param view View.
     */
    public void attachView(@NonNull V view) {
    }

    /**
     * Defines actions while detaching the view.
     */
    public void detachView() {
    }

    /**
     * Lifecycle hooks that do nothing by default, so a subclass overrides only the ones it needs.
     */
    public void onPause() {
    }

    public void onStop() {
    }
}
