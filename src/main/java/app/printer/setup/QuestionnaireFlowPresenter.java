package app.printer.setup;

import androidx.annotation.NonNull;

import app.device.printer.PrinterDevice;
import app.ui.contract.ErrorPresenter;
import app.ui.contract.ErrorView;
import network.restore.NetworkRestoreUseCase;

public class QuestionnaireFlowPresenter extends ErrorPresenter implements NetworkRestoreUseCase.RestoreCallback {
    public PrinterDevice questionnaireData;
    public NetworkRestoreUseCase questionnaireHelper;
    public boolean fromMenu = false;
    public ErrorView view;

    public QuestionnaireFlowPresenter(@NonNull PrinterDevice data, boolean menuFlag) {
        questionnaireData = data;
        questionnaireHelper= new NetworkRestoreUseCase();
        fromMenu = menuFlag;
    }

    @Override
    public void attachView(@NonNull ErrorView view) {
        this.view = view;
        // Must run before onStart, which executes the use case started here and uses the view set
        // above.
        questionnaireHelper.start(questionnaireData, this, fromMenu);
    }

    @Override
    public void onStart() {
        view.dismissAllDialogs();
        questionnaireHelper.cancelTask();
    }

    @Override
    public void reload() {
        // Phase 1 is set before execute so the retry runs from that phase.
        questionnaireHelper.setPhase(1);
        questionnaireHelper.cancelTask();
    }

    @Override
    public void dismissError() {
        // Only records result code 2; nothing is executed here.
        questionnaireHelper.setResultCode(2);
    }
}
