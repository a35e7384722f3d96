/*
 * Abstract presenter bound to CopyView; subclasses must supply reload.
 */
package app.ui.contract;

import app.presenter.BasePresenter;

public abstract class CopyPresenter extends BasePresenter<CopyView> {
    public abstract void reload();
}
