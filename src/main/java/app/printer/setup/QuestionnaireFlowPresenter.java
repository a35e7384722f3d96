/*
 * Connects an error screen to a NetworkRestoreUseCase for one printer. attachView stores the view
 * and starts the restore with the retry flag, passing this presenter as the restore callback.
 * onPause closes every dialog and cancels the task. reload and dismissError only push a phase or
 * result code into the use case, and reload also cancels the running task.
 */
package app.printer.setup;

import androidx.annotation.NonNull;

import app.device.printer.PrinterDevice;
import app.ui.contract.ErrorPresenter;
import app.ui.contract.ErrorView;
import network.restore.NetworkRestoreUseCase;

public class QuestionnaireFlowPresenter extends ErrorPresenter implements NetworkRestoreUseCase.RestoreCallback {
    public PrinterDevice printer;
    public NetworkRestoreUseCase restoreUseCase;
    public boolean retry = false;
    public ErrorView view;

    public QuestionnaireFlowPresenter(@NonNull PrinterDevice printer, boolean retry) {
        this.printer = printer;
        restoreUseCase= new NetworkRestoreUseCase();
        this.retry = retry;
    }

    @Override
    public void attachView(@NonNull ErrorView view) {
        this.view = view;
        // Must run before onPause, which cancels the use case started here and uses the view set
        // above.
        restoreUseCase.start(printer, this, retry);
    }

    @Override
    public void onPause() {
        view.dismissAllDialogs();
        restoreUseCase.cancelTask();
    }

    @Override
    public void reload() {
        // The phase is set before cancelTask, so it is already in place when the running task is
        // interrupted.
        restoreUseCase.setPhase(1);
        restoreUseCase.cancelTask();
    }

    @Override
    public void dismissError() {
        restoreUseCase.setResultCode(2);
    }
}
