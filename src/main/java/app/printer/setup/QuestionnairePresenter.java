/*
 * Runs a four-question questionnaire for the current printer and records the outcome on that
 * printer. The constructor loads the current printer through PrinterManager, marks every answer as
 * unanswered and builds two callbacks. The reject callback clears the result and sets the reject
 * flag. The answer callback stores either null or the XML from buildResultXml. Both callbacks pass
 * the printer to the handover controller only on a nonzero choice. attachView redraws the screen
 * for the current state and retries a completion dialog that could not be shown earlier.
 */
package app.printer.setup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.menu.QuestionnaireCallback;
import app.menu.RejectCallback;
import app.presenter.PresenterView;
import app.printer.handover.HandoverController;
import app.ui.contract.SettingsPresenter;
import app.ui.contract.SettingsView;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class QuestionnairePresenter extends SettingsPresenter {
    @Nullable public SettingsView view;
    public PrinterDevice questionnaireData;
    public QuestionnaireCallback answerListener;
    public RejectCallback rejectListener;
    /**
     * 0 shows the questions and 1 shows the answers; any other value makes attachView throw.
     */
    public int state = 0;
    /**
     * One slot per question, filled with -1 until it is answered.
     */
    public int[] answers = new int[4];
    public boolean resultPending;

    public QuestionnairePresenter(@NonNull HandoverController handoverController) {
        PrinterManager helper = new PrinterManager(MyApplication.getAppContext());
        questionnaireData = (PrinterDevice) helper.getCurrentPrinter();
        Arrays.fill(answers, -1);

        rejectListener = new RejectCallback() {
            @Override
            public void onResult(int selectedItem) {
                // Choice 0 clears the reject flag without a handover; any other choice marks the
                // printer as rejecting and starts the handover.
                if (selectedItem == 0) {
                    questionnaireData.setQuestionnaireResult(null);
                    questionnaireData.setQuestionnaireReject(false);
                } else {
                    questionnaireData.setQuestionnaireResult(null);
                    questionnaireData.setQuestionnaireReject(true);
                    handoverController.prepareHandover(questionnaireData);
                }
                // The printer is updated even when no view is attached; only the dialog and screen
                // steps are skipped.
                if (view == null) {
                    return;
                }
                view.dismissShownDialog();
                view.closeQuestionnaire();
            }
        };

        answerListener = new QuestionnaireCallback() {
            @Override
            public void onResult(int selectedItem) {
                // If there is no view, or the dialog cannot be shown, the flag records that
                // completion is still owed.
                if (view == null || !view.showCompleteDialog()) {
                    // Stays set until a later attach shows the complete dialog.
                    resultPending = true;
                }
                if (selectedItem == 0) {
                    // Do not respond to questionnaire.
                    questionnaireData.setQuestionnaireResult(null);
                    questionnaireData.setQuestionnaireReject(false);
                } else {
                    // Respond to questionnaire.
                    questionnaireData.setQuestionnaireResult(buildResultXml());
                    questionnaireData.setQuestionnaireReject(false);
                    handoverController.prepareHandover(questionnaireData);
                }
            }
        };
    }

    @Override
    public void attachView(@NonNull SettingsView view) {
        this.view = view;
        if (state == 0) {
            this.view.showQuestions();
        } else if (state == 1) {
            this.view.showAnswers(answers);
        } else {
            throw new IllegalStateException();
        }

        // The flag is cleared only when the dialog is actually shown, so a failed attempt carries
        // over to the next attach.
        if (resultPending && this.view.showCompleteDialog()) {
            resultPending = false;
        }
    }

    /**
     * Detach view from presenter.
     */
    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Each answer is shifted by one and wrapped by its option count: answers[1] = 4 gives (4 + 1)
     * % 5 = 0, and an unanswered -1 also gives 0.
     */
    public final String buildResultXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<application_data>");
        xml.append("<IBA>").append((answers[0] + 1) % 4).append("</IBA>");
        xml.append("<IBB>").append((answers[1] + 1) % 5).append("</IBB>");
        xml.append("<IBC>").append((answers[2] + 1) % 4).append("</IBC>");
        xml.append("<IBD>").append((answers[3] + 1) % 3).append("</IBD>");
        xml.append("</application_data>");
        return xml.toString();
    }
}
