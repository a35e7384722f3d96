/*
 * Declares what a presenter drives here: Wi-Fi settings and panel, printer selection, a set of
 * confirm, restore, retry, warning and notice dialogs, an error list or code, and closing the
 * screen.
 */
package app.ui.contract;

import androidx.annotation.NonNull;

import java.util.List;

import app.presenter.PresenterView;

/**
 * View contract of the phone-side network restore: its questions, guides and results.
 */
public interface ErrorView extends PresenterView {
    void openWifiSettings();

    void openSelectPrinter();

    void onResult(boolean isSuccess);

    void showConfirmDialog();

    void dismissAllDialogs();

    void closeScreen();

    void openWifiPanel();

    void showConnectInfoDialog();

    void checkWifiDirect();

    void showRestoreDialog();

    void showSkipInfoDialog();

    void showRetryDialog();

    void showFailureResult();

    void showWarningDialog();

    void showProgressDialog();

    /**
     * names is annotated non-null, so pass an empty list rather than null.
     */
    void showErrorList(@NonNull List<String> names, String message);

    void dismissErrorDialog();

    void showNoticeDialog();

    void showErrorCode(int cls);
}
