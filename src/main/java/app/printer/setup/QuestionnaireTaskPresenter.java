package app.printer.setup;

import androidx.annotation.NonNull;

import app.device.printer.PrinterDevice;
import app.printer.handover.HandoverController;
import app.ui.contract.WizardPresenter;
import app.ui.contract.WizardView;
import network.restore.RestoreNetworkStateSelectPrinterUseCase;

public class QuestionnaireTaskPresenter extends WizardPresenter implements RestoreNetworkStateSelectPrinterUseCase.Listener {
    public WizardView view;
    public PrinterDevice printer;
    public String ssid;
    public RestoreNetworkStateSelectPrinterUseCase controller;
    public boolean restartFlag;
    public HandoverController config;

    /**
     * An SSID leaves restartFlag false and makes attach use startWithName.
     */
    public QuestionnaireTaskPresenter(@NonNull PrinterDevice printer, @NonNull String ssid, @NonNull HandoverController config) {
        this.printer = printer;
        restartFlag = false;
        this.ssid = ssid;
        controller = new RestoreNetworkStateSelectPrinterUseCase();
        this.config = config;
    }

    /**
     * ssid stays null so that attach uses startWithFlag with the restart flag.
     */
    public QuestionnaireTaskPresenter(@NonNull PrinterDevice printer, boolean restartFlag, @NonNull HandoverController config) {
        this.printer = printer;
        this.restartFlag = restartFlag;
        ssid = null;
        controller = new RestoreNetworkStateSelectPrinterUseCase();
        this.config = config;
    }

    @Override
    public void attachView(@NonNull WizardView view) {
        this.view = view;
        // A null ssid is the only thing that selects the flag-based start.
        if (ssid == null) {
            controller.startWithFlag(printer, restartFlag, this, config);
        } else {
            controller.startWithName(printer, ssid, this, config);
        }
    }

    @Override
    public void onPause() {
        // Relies on attach having set the view and started the controller.
        view.dismissAllDialogs();
        controller.cancelTask();
    }

    @Override
    public void reload() {
        // The dialogs' Cancel: state 1 (cancelled) is set first, so the interrupted worker closes
        // the screen as cancelled.
        controller.setState(1);
        controller.cancelTask();
    }
}
