/*
 * Handles the install referrer setup callback: on success it reads the referrer through the
 * holder's client, stores it in the holder and, when non-empty, in SettingsStore under
 * InstallReferrer, then closes the connection.
 */
package app.notice;

import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrerListener
        implements InstallReferrerStateListener {

    public final InstallReferrerHolder holder;

    public InstallReferrerListener(
            InstallReferrerHolder holder) {
        this.holder = holder;
    }

    /**
     * Google Play接続の完了処理。
     *
     * @param responseCode 0 の場合のみReferrer情報を取得する。
     * */
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Only response code 0 is handled; any other code does nothing, so installReferrer stays
        // null and endConnection is not called here.
        switch (responseCode) {
            case 0: {
                try {
                    //Referrer情報取得する。
                    ReferrerDetails
                            response =
                                holder.referrerClient.getInstallReferrer();
                    String referrerUrl =
                            response.getInstallReferrer();
                    // The holder gets the value even when it is empty or null; only the
                    // SettingsStore write is skipped then.
                    holder.installReferrer = referrerUrl;
                    SettingsStore tracker = SettingsStore.getInstance();
                    if (!TextUtils.isEmpty(referrerUrl)) {
                        tracker.putTypedString("InstallReferrer", referrerUrl, 1);
                    }
                } catch (RemoteException e) {
                    // Referrer情報なし。接続は下で閉じる
                } finally {
                    //接続閉じる
                    holder.referrerClient.endConnection();
                }
                break;
            }
        }
    }

    /**
     * The connection to Google Play dropped; nothing is pending, so nothing is done.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
    }
}
