package app.notice;

import android.content.Context;

import androidx.annotation.NonNull;

import c.a.a.a.a_2;
import c.a.a.a.b_2;

public class InstallReferrerHolder {
    /** Install Referrer 接続クライアント */
    public a_2 referrerClient;
    /** 取得したReferrer情報 */
    public String installReferrer;

    public InstallReferrerHolder(@NonNull Context context){
        // @NonNull is only an annotation, so null is still checked at runtime and rejected.
        // installReferrer stays null until the listener stores a value.
        if (context != null) {
            //create referrer object
            this.referrerClient = new b_2(context);
            this.installReferrer = null;
        } else {
            throw new IllegalArgumentException(
                    "Please provide a valid Context.");
        }
    }
}
