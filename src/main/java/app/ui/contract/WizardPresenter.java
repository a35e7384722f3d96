/*
 * Abstract presenter for WizardView; subclasses implement reload.
 */
package app.ui.contract;

import app.presenter.BasePresenter;

public abstract class WizardPresenter extends BasePresenter<WizardView> {
    public abstract void reload();
}
