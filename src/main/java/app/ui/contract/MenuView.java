package app.ui.contract;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.presenter.PresenterView;
import printer.device.DeviceInfo;
import printer.wifi.setup.WifiNetwork;

public interface MenuView extends PresenterView {
    void showDeviceInfo(DeviceInfo deviceInfo);

    void hideDeviceInfo();

    void showSetupGuide();

    void showHelpGuide();

    void handleResult(int i, Intent intent);

    void startActivityFromIntent(Intent intent);

    void showMenu();

    void hideMenu();

    void showMenuMessage(int i, String str);

    void showProgress();

    void hideProgress();

    /**
     * The network may be null, as annotated, so implementations must cope with a missing
     * WifiNetwork.
     */
    void showNetwork(int i, @Nullable WifiNetwork wifiNetwork);

    void showError();

    void showHeader(String str);

    void showFooter();

    void showNotice();

    void setMenuEnabled(boolean z);

    void showHome();

    void launchIntent(Intent intent);

    void clearMenu();

    void showSelected();

    /**
     * The first text must not be null and the second may be, per the annotations.
     */
    void showItemStatus(int i, @NonNull String str, @Nullable String str2);
}
