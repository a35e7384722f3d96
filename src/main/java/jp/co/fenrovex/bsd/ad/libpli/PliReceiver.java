/*
 * Receives PLI data through a native call and stores each non-empty chunk on disk in encrypted
 * form. receivePli saves the key and callback in static fields. onReceive decodes each chunk as
 * UTF-8, RC4-encrypts it with sKey and hex-encodes it, then writes it under PliManager.lock to a
 * file named from the callback's manager state. The sendState counter advances on continued
 * chunks, and PliManager.sending is cleared on the last chunk or in onError.
 */
package jp.co.fenrovex.bsd.ad.libpli;

import android.util.Log;

import app.notice.PliManager;
import app.notice.PliManager.PliReceiveCallbackImpl;
import app.support.util.AppHelper;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PliReceiver {

    //取得完了時のコールバック
    public interface ReceiveCallback {};
    public static ReceiveCallback sCallback;

    /**
     * RC4 key used by onReceive for every chunk of the current request.
     */
    public static byte[] sKey;

    //シングルトンインスタンス
    public static final PliReceiver sSingleton= new PliReceiver();

    private native int ReceivePli(String requestUrl, String deviceId, String jobId);

    public static PliReceiver getInstance() {
        synchronized (PliReceiver.class) {
            return sSingleton;
        }
    }

    public void receivePli(String requestUrl, String deviceId, byte[] key, ReceiveCallback cb) {
        if (requestUrl == null || deviceId == null || key == null || cb == null) {
            throw new IllegalArgumentException("there is null argument(s)");
        }

        // コールバック注意
        sKey = key;
        sCallback = cb;
        // Both statics are set before the native call and replace any earlier request's values.
        ReceivePli(requestUrl, deviceId, UUID.randomUUID().toString());
    }

    @SuppressWarnings("unused")
    public static void onError() {
        // Throws NullPointerException when no callback is registered; otherwise it clears the
        // sending flag.
        PliReceiveCallbackImpl castCb = (PliReceiveCallbackImpl) sCallback;
        if (castCb == null) {
            throw new NullPointerException();
        }

        // 送信状態を解除
        synchronized (PliManager.lock) {
            PliManager.sending = false;
        }
    }

    @SuppressWarnings("unused")
    public static void onDebug(String message) {
        // ログデバッグ用
    }

    public static void onReceive(byte[] data, boolean isContinued) {
        String value = new String(data, Charset.forName("UTF-8"));
        String encrypted;

        // Listenerに取得成功とレスポンスを返す
        ReceiveCallback castCb = sCallback;
        // This is built outside the try, so a null or empty sKey throws IllegalArgumentException
        // instead of leaving encrypted null.
        SecretKeySpec skeySpec = new SecretKeySpec(sKey, "RC4");
        encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // RC4 is a stream cipher, so enc has as many bytes as the UTF-8 form of value.
            byte[] enc = cipher.doFinal(value.getBytes("UTF-8"));

            StringBuilder encDataStrBuilder = new StringBuilder();
            for (byte bData : enc) {
                // Masking with 0xff maps each signed byte to 0..255, and one-digit results get a
                // leading zero. For example, bytes 0x0A and -1 become "0a" and "ff", which is
                // "0AFF" after upper-casing.
                String hexStrBuff = Integer.toHexString(bData & 0xff);
                if (hexStrBuff.length() == 1) {
                    encDataStrBuilder.append('0').append(hexStrBuff);
                } else {
                    encDataStrBuilder.append(hexStrBuff);
                }
            }
            encrypted = encDataStrBuilder.toString().toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The null check comes first, so a missing callback throws NullPointerException even when
        // encryption failed.
        PliReceiveCallbackImpl returnData = (PliReceiveCallbackImpl) castCb;
        if (returnData != null) {

            if (encrypted == null) {
                // A failed encryption drops the chunk and changes neither sendState nor the
                // sending flag.
                return;
            }
            // レスポンスのレコード数が空の場合はレコードが無いのと同じ
            if (encrypted.length() < 1) {
                // Only empty data yields an empty hex string; if it is the last chunk, the sending
                // flag is still cleared.
                if (!isContinued) {
                    synchronized (PliManager.lock) {
                        PliManager.sending = false;
                    }
                }
                return;
            }

            synchronized (PliManager.lock) {

                // ファイルに書き込み
                String filePath = PliManager.buildFilePath(returnData.manager.infoDir, returnData.name, returnData.suffix, returnData.manager.sendState);
                if (filePath != null) {
                    String deviceId = returnData.deviceId;
                    String printerModel = returnData.printerModel;
                    Integer.toString(AppHelper.writeXorEncodedFile(filePath, AppHelper.buildPliRootElement(2, encrypted, deviceId, printerModel, "3103.0")));
                }

                // 次回のファイル名のためにカウントアップ
                if (isContinued) {
                    returnData.manager.sendState++;
                } else {
                    PliManager.sending = false;
                }
            }
        } else {
            throw new NullPointerException();
        }

    }


    /**
     * SHA256のハッシュを作成する.
     * @param data ダイジェスト作成対象のデータ
     * @return ダイジェスト
     */
    public static byte[] hash(byte[] data){

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // Returns 32 bytes; null only when SHA-256 is unavailable.
            return messageDigest.digest(data);

        } catch (NoSuchAlgorithmException e){
            return null;
        }

    }


    /**
     * AESの復号化を行う.
     * @param target 復号化対象のデータ
     * @param key 共通鍵
     * @param iv 初期ベクトル
     * @return 復号されたデータ
     */
    public static byte[] decryptAES(byte[] target, byte[] key, byte[] iv) {

        try {
            // 復号化
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key must be 16, 24 or 32 bytes and the IV 16 bytes; target must be a whole
            // number of 16 byte blocks, or IllegalBlockSizeException leads to null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] result = cipher.doFinal(target);
            return result;

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e){

            // Each listed failure, including a failed padding check, is logged here and ends in
            // the null return.
            Log.e("PliReceiver", Log.getStackTraceString(e));
        }

        // 例外発生時はnullを返す
        return null;
    }




}
