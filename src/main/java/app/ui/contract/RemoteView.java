package app.ui.contract;

import androidx.annotation.NonNull;

import app.presenter.PresenterView;
import printer.wifi.setup.ApInfo;
import printer.wifi.setup.WifiNetwork;

/**
 * View contract the remote presenter drives. It declares show and hide pairs that callers must
 * keep balanced.
 */
public interface RemoteView extends PresenterView {
    void showRemoteName(String str);

    void hideRemote();

    void showRemoteLoading();

    void showRemoteError(String str);

    void setRemoteRange(int i, int i2);

    void showRemoteHint(String str);

    void hideRemoteHint();

    void showRemoteStatus(boolean z, int i, String str, boolean z2);

    void hideRemoteStatus();

    /**
     * With no arguments the array is empty rather than null, in line with the NonNull annotation.
     */
    void showRemoteItems(@NonNull WifiNetwork... wifiNetworkArr);

    void setRemoteMode(int i);

    void clearRemote();

    void showRemoteTitle(String str);

    void showRemoteList();

    void hideRemoteList();

    /**
     * Takes a plain array of access points plus a flag; no nullness is declared for the array.
     */
    void showApList(ApInfo[] apInfoArr, boolean z);

    void setRemoteIndex(int i);

    void setRemoteColors(int i, int i2, int i3);

    void showRemoteConnect();

    void hideRemoteConnect();

    void showRemotePassword(String str, String str2);

    void showRemoteDialog();

    void showRemoteAddress(String str);

    void setRemoteCount(int i);

    void selectAp(ApInfo apInfo);

    void showRemoteEmpty();

    void setRemoteVisibleFlag(boolean z, int i);

    void showRemoteBack();

    void hideRemoteBack();

    void showRemoteMessage(String str);

    void showRemoteDetail(int i, int i2, boolean z, String str);
}
