/*
 * Abstract presenter for RemoteView; subclasses react to resume, dialog actions, mode and
 * connection-type changes, password and Wi-Fi step results, the wireless connect button, and
 * remote mode and range result codes.
 */
package app.ui.contract;

import app.presenter.BasePresenter;

public abstract class RemotePresenter extends BasePresenter<RemoteView> {
    public abstract void onResume(boolean returnedFromSettings);

    public abstract void onDialogAction(int action);

    public abstract void onModeChanged(boolean auto, int connType);

    public abstract void onPasswordResult(int result, String password);

    public abstract void onWifiStep(int result);

    public abstract void onWirelessConnectButton(boolean usePrinter);

    public abstract void setRemoteMode(int resultCode);

    public abstract void setRemoteRange(int resultCode, int data);
}
