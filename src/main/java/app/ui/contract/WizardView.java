package app.ui.contract;

import androidx.annotation.NonNull;

import app.presenter.PresenterView;

import java.util.List;

public interface WizardView extends PresenterView {
    void setStepEnabled(String str, boolean z);

    void showWizardStep(String str);

    void showStepDetails(boolean z, String str, String str2);

    void setStepVisible(String str, boolean z);

    void showProgress();

    void hideProgress();

    void showNext();

    void showBack();

    void finishWizard();

    void showStepTitle(String str, String str2);

    /**
     * The list must never be null, as annotated; use an empty list when there are no steps.
     */
    void showStepList(@NonNull List<String> list, String str);

    void showHelp();

    void showStepIndex(int i);

    void showCancel();

    void showDone();
}
