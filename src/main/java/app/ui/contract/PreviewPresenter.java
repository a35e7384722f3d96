/*
 * Abstract presenter for PreviewView that declares no operations of its own.
 */
package app.ui.contract;

import app.presenter.BasePresenter;

public abstract class PreviewPresenter extends BasePresenter<PreviewView> {
}
