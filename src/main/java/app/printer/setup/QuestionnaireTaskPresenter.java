package app.printer.setup;

import androidx.annotation.NonNull;

import app.device.printer.PrinterDevice;
import app.printer.handover.HandoverController;
import app.ui.contract.WizardPresenter;
import app.ui.contract.WizardView;
import network.restore.RestoreNetworkStateSelectPrinterUseCase;

public class QuestionnaireTaskPresenter extends WizardPresenter implements RestoreNetworkStateSelectPrinterUseCase.Listener {
    public WizardView view;
    public PrinterDevice questionnaireData;
    public String surveyId;
    public RestoreNetworkStateSelectPrinterUseCase controller;
    public boolean fromMenu;
    public HandoverController config;

    /**
     * A survey name leaves fromMenu false and makes attach use startWithName.
     */
    public QuestionnaireTaskPresenter(@NonNull PrinterDevice data, @NonNull String name, @NonNull HandoverController config) {
        questionnaireData = data;
        fromMenu = false;
        surveyId = name;
        controller = new RestoreNetworkStateSelectPrinterUseCase();
        this.config = config;
    }

    /**
     * surveyId stays null so that attach uses startWithFlag with the menu flag.
     */
    public QuestionnaireTaskPresenter(@NonNull PrinterDevice data, boolean menuFlag, @NonNull HandoverController config) {
        questionnaireData = data;
        fromMenu = menuFlag;
        surveyId = null;
        controller = new RestoreNetworkStateSelectPrinterUseCase();
        this.config = config;
    }

    @Override
    public void attachView(@NonNull WizardView view) {
        this.view = view;
        // A null surveyId is the only thing that selects the flag-based start.
        if (surveyId == null) {
            controller.startWithFlag(questionnaireData, fromMenu, this, config);
        } else {
            controller.startWithName(questionnaireData, surveyId, this, config);
        }
    }

    @Override
    public void onStart() {
        // Relies on attach having set the view and started the controller.
        view.dismissAllDialogs();
        controller.cancelTask();
    }

    @Override
    public void reload() {
        // State 1 is set before execute so the retry starts from that state.
        controller.setState(1);
        controller.cancelTask();
    }
}
