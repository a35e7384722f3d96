package app.ui.contract;

import androidx.annotation.NonNull;

import java.util.List;

import app.presenter.PresenterView;

/**
 * View contract of the printer-side network restore.
 */
public interface WizardView extends PresenterView {
    void closeScreen();

    void showDetailDialog(String sub1, String sub2);

    /**
     * The list must never be null, as annotated; use an empty list when there are no printers.
     */
    void showPrinterList(@NonNull List<String> printerList, String selectedName);

    void showWaitDialog();

    void showConfirmDialog();

    void showRetryError(String sub1, boolean isFirstDownload);

    void showRestoreError(String sub1, boolean isFirstDownload);

    void showRestoreResult(boolean isSuccess, String sub1, String sub2);

    void dismissAllDialogs();

    void dismissWaitDialog();

    void showWizardStep(String sub1);

    void launchForResult(int nextType);

    void runWifiCheck();

    void showCheckboxDialog();

    void openPhoneRestore();
}
