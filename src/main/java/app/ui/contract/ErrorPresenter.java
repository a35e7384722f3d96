/*
 * Abstract presenter for ErrorView; subclasses implement dismissing the error and reloading.
 */
package app.ui.contract;

import app.presenter.BasePresenter;

public abstract class ErrorPresenter extends BasePresenter<ErrorView> {
    public abstract void dismissError();

    public abstract void reload();
}
