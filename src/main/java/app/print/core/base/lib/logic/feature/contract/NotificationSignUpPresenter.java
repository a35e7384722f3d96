package app.print.core.base.lib.logic.feature.contract;

import app.presenter.BasePresenter;

/**
 * Presenter of the printer notification sign-up; kept in ItemRegistry across recreation.
 */
public abstract class NotificationSignUpPresenter extends BasePresenter<NotificationSignUpView> {
    public abstract void onResume();

    public abstract void onCameraPermissionGranted();
}
