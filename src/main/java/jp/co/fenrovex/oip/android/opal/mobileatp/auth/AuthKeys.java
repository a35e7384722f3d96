package jp.co.fenrovex.oip.android.opal.mobileatp.auth;

import android.content.Context;

import java.util.ArrayList;

/**
 * CLIENT_KEYの取得を行います。
 */
public class AuthKeys {

    /**
     * AuthKeysを作成します。<br>
     */
    public AuthKeys() {
    }

    /**
     * 認証処理に必要なクライアント鍵を返します。<br>
     *
     * @param context 動作環境
     * @return クライアント鍵
     */
    public static String getClientKey(Context context) {
        // The context is not read; every caller gets the same constant key.
        return "YOUR_CLIENT_KEY";
    }

    /**
     * 認証処理に必要なバージョンコードを返します。<br>
     *
     * @param context 動作環境
     * @param receiveParams パラメータ（未使用）
     * @return バージョンコード
     */
    public static String getVersionCode(Context context, ArrayList<Object> receiveParams) {
        // Both arguments are ignored, so every call returns the same fixed version code string.
        return "22";
    }

}
