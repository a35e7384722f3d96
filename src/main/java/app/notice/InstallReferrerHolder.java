/*
 * Pairs an install referrer client built from a context with the referrer string, which stays null
 * until InstallReferrerListener stores what it reads.
 */
package app.notice;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.installreferrer.api.InstallReferrerClient;

public class InstallReferrerHolder {
    /** Install Referrer 接続クライアント */
    public InstallReferrerClient referrerClient;
    /** 取得したReferrer情報 */
    public String installReferrer;

    public InstallReferrerHolder(@NonNull Context context){
        // The @NonNull hint is not enforced at runtime, so a null context is rejected here with
        // IllegalArgumentException.
        if (context != null) {
            //create referrer object
            this.referrerClient = InstallReferrerClient.newBuilder(context).build();
            this.installReferrer = null;
        } else {
            throw new IllegalArgumentException(
                    "Please provide a valid Context.");
        }
    }
}
