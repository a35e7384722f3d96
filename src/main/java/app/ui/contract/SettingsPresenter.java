/*
 * Abstract presenter for SettingsView that declares no operations of its own.
 */
package app.ui.contract;

import app.presenter.BasePresenter;

public abstract class SettingsPresenter extends BasePresenter<SettingsView> {
}
