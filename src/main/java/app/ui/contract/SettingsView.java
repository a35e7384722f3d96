package app.ui.contract;

import app.presenter.PresenterView;

public interface SettingsView extends PresenterView {
    void resetSettings();

    boolean isColorEnabled();

    void showProgress();

    void hideProgress();

    boolean isDuplexEnabled();

    /**
     * Paper sizes arrive as plain ints rather than a typed value.
     */
    void setPaperSizes(int[] iArr);

    void refreshSettings();
}
