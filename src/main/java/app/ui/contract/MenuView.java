/*
 * Declares what a presenter calls on a screen that lists printer entries by connection method and
 * confirms trimming for a DeviceInfo. It also offers setup, guide and error dialogs, launches
 * intents or Wi-Fi settings, and finishes with a result code and an Intent.
 */
package app.ui.contract;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.presenter.PresenterView;
import printer.device.DeviceInfo;
import printer.wifi.setup.WifiNetwork;

/**
 * The printer search screen as its presenter (PrinterSelectPresenter) drives it.
 */
public interface MenuView extends PresenterView {
    void showTrimmingConfirmationDialog(DeviceInfo deviceInfo);

    void onDialogDismissed();

    void showSetupConfirmationDialog();

    void showGuideDialog();

    void finishWithResult(int result, Intent extra);

    void startActivityFromIntent(Intent intent);

    void initViews();

    void hideDialogs();

    void showMenuMessage(int messageId, String messageText);

    void showCapabilitiesDialog();

    void restartActivity();

    /**
     * connectedSsid is annotated nullable and may be passed as null.
     */
    void startSetupActivity(int page, @Nullable WifiNetwork connectedSsid);

    void showErrorAndFinish();

    void showPrinterNotFoundDialog(String ssid);

    void showWifiP2pConnectionDialog();

    void showNotSupportedDialog();

    void showOipAppNavigationDialog(boolean triggeredByMenu);

    void showNoAppsDialog();

    void launchCpbApp(Intent intent);

    void launchWifiSettings();

    void showWebBrariZoDialog();

    /**
     * label must not be null, while detail may be; connectionMethod is a plain int code.
     */
    void addPrinterEntry(int connectionMethod, @NonNull String label, @Nullable String detail);
}
