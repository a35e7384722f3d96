/*
 * Declares calls for a screen that shows EULA and privacy text, opens a chosen service by name and
 * id, shows empty and loading states, and exits on errors.
 */
package app.ui.contract;

import app.presenter.PresenterView;

public interface ScanView extends PresenterView {
    void showAgreement(String eulaText, String privacyText);

    void openServiceContents(String selectedName, String selectedServiceId);

    void showErrorAndExit();

    void showEmptyState();

    void hideEmptyMessage();

    void showCloudErrorAndExit();

    void showImageSourceDialog();

    void showLoading();

    void hideLoading();
}
