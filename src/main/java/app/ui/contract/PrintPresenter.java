/*
 * Abstract presenter for PrintView; subclasses implement reload.
 */
package app.ui.contract;

import app.presenter.BasePresenter;

public abstract class PrintPresenter extends BasePresenter<PrintView> {
    public abstract void reload();
}
