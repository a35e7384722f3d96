/*
 * Declares the page moves, access-point list, password prompts, Wi-Fi and direct-connection
 * requests, progress dialogs, and success or failure results a presenter drives. Many calls take
 * an SSID, and finishWithResult reports the result code, setup type, auto-setup flag and SSID
 * together. startSearchPrinter takes the same setup type, auto flag and SSID, plus a flag for
 * being called on error.
 */
package app.ui.contract;

import androidx.annotation.NonNull;

import app.presenter.PresenterView;
import printer.wifi.setup.ApInfo;
import printer.wifi.setup.WifiNetwork;

/**
 * View contract the setup presenter drives: page moves, the setup dialogs and the results.
 */
public interface RemoteView extends PresenterView {
    void closeSetup();

    void markReturnFromWifiSettings();

    void pushPage(int index);

    void goToPage(int page);

    void showDirectSetupNavigation();

    /**
     * accessPoints arrives as an array, with a separate flag for the direct-setting menu.
     */
    void showAccessPoints(ApInfo[] accessPoints, boolean showsDirectSettingMenu);

    void showBusyDialog();

    void startSearchPrinter(boolean autoSetup, int setupType, String ssid, boolean calledOnError);

    void finishWithResult(int resultCode, int setupType, boolean autoSetup, String ssid);

    void dismissAllDialogs();

    void openWebBrowser();

    void showProcessingDialog(boolean cancelable, int phase);

    void showGuideToWifiSettingDialog(String ssid);

    void showWifiSettings(String ssid);

    void showSetupCanceling();

    void showAccessPointRecommendation(String ssid);

    void showEnterPassword(ApInfo accessPoint);

    void showInvalidPassword(int result);

    void showDirectConnectionFailure(String ssid);

    void showCommunicationDialog();

    /**
     * Varargs WifiNetwork items are annotated non-null; calling with no items is still legal Java
     * and passes an empty array.
     */
    void showRemoteItems(@NonNull WifiNetwork... items);

    void showRemoteName(@NonNull String remoteName);

    void showSetupSuccess(int method, int result, int setResult);

    void showSetupFailure();

    void showErrorResult();

    void showSetupResultForCode(int supportStatusCode, int addrStatusCode);

    void showRequestWifiConnection(String ssid);

    void showToast();

    void showRequestDirectConnection(String ssid, String password);

    void showWifiNavigation();

    void showCellularSettingError();
}
