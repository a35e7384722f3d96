/*
 * Abstract presenter for ScanView that declares no operations of its own.
 */
package app.ui.contract;

import app.presenter.BasePresenter;

public abstract class ScanPresenter extends BasePresenter<ScanView> {
}
