/*
 * Declares a single call that shows a preview result from an error code and a support code.
 */
package app.ui.contract;

import app.presenter.PresenterView;

public interface PreviewView extends PresenterView {
    void showPreviewResult(int errorCode, String supportCode);
}
