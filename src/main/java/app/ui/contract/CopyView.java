/*
 * Declares the copy screen calls a presenter drives: count text, start, done and error states, the
 * copy toggle, progress, help and settings.
 */
package app.ui.contract;

import app.presenter.PresenterView;

public interface CopyView extends PresenterView {
    void clearCopies();

    void showCopyCount(String count);

    void showCopyStart();

    void showCopyDone();

    void showCopyError();

    void enableCopy();

    void disableCopy();

    void hideProgress();

    void showProgress();

    void resetCopies();

    void showHelp();

    void showSettings();
}
