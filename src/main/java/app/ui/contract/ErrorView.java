package app.ui.contract;

import androidx.annotation.NonNull;

import app.presenter.PresenterView;

import java.util.List;

public interface ErrorView extends PresenterView {
    void showErrorDialog();

    void hideErrorDialog();

    void setRetryEnabled(boolean z);

    void showRetry();

    void showProgress();

    void hideProgress();

    void showDetails();

    void hideDetails();

    void clearErrors();

    void dismissDialog();

    void showHelp();

    void showClose();

    void showErrorTitle();

    /**
     * The list must not be null, as annotated; pass an empty list when there are no errors to
     * show.
     */
    void showErrorList(@NonNull List<String> list, String str);

    void showErrorCode(int i);

    void showAction();

    void hideAction();

    void showNotice();

    void showAlert();
}
