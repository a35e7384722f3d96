/*
 * Lists the actions the sign-up presenter drives on its screen: starting a QR scan, opening a page
 * in the browser, a dialog, success and error messages, a progress indicator, and closing.
 */
package app.print.core.base.lib.logic.feature.contract;

import app.presenter.PresenterView;

/**
 * Screen of the printer notification sign-up (NotificationSignUpActivity).
 */
public interface NotificationSignUpView extends PresenterView {
    void startQrScan();

    void openBrowser(String url);

    void showSignUpDialog();

    void close();

    void showRequireInternet();

    void showNotificationDisabled();

    void showCompleteSetting();

    void showQrFormatError();

    void showFailureSetting();

    void showQrVersionError();

    void showProgress();

    void dismissProgress();
}
