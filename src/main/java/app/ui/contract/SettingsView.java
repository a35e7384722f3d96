package app.ui.contract;

import app.presenter.PresenterView;

public interface SettingsView extends PresenterView {
    void showRejectingDialog();

    boolean dismissShownDialog();

    void showSendingDialog();

    void closeQuestionnaire();

    boolean showCompleteDialog();

    /**
     * Answers arrive as plain ints rather than a typed value.
     */
    void showAnswers(int[] answers);

    void showQuestions();
}
