/*
 * Abstract MenuView presenter: subclasses handle menu item ids, trimming-confirm result codes and
 * openOipApp.
 */
package app.ui.contract;

import app.presenter.BasePresenter;

public abstract class MenuPresenter extends BasePresenter<MenuView> {
    public abstract void selectMenuItem(int itemId);

    public abstract void onTrimmingConfirmResult(int resultCode);

    public abstract void openOipApp(boolean opalFlag);
}
