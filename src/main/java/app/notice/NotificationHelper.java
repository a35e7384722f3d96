/*
 * Turns incoming notification payloads into NotificationData and keeps up to ten of them in the
 * SharedPreferences files notificationData0 to notificationData9. A payload is JSON whose msg,
 * msg_org, lang and optional link fields are Base64: parseNotification checks it with
 * isValidPayload, decodes it with base64Decode and rejects link URLs that are not http or https.
 * Each slot is keyed by date_key, where 0 marks it empty; saveNotification and removeNotification
 * call sortNotifications so slots stay newest first with empty ones last, which
 * findNotificationData and AppConfig.hasNoNotification rely on. Nothing here synchronizes the slot
 * methods, so callers must not run them concurrently.
 */
package app.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class NotificationHelper {

    /**
     * Decoded fields of one notification; without a link, hasUrl is false and url, linkName and
     * linkNameOrg are null.
     */
    public static class NotificationData{
        public String message = null;
        public String messageOrg = null;
        public String language = null;
        public boolean hasUrl = false;
        public String url = null;
        public String linkName = null;
        public String linkNameOrg = null;
        public boolean hasTapped = false;
    }

    /** 固定値: アルファベット、数字 */
    public final static char[] ALPHANUMERIC_CHARS = {
            0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6A, // a-j
            0x6B, 0x6C, 0x6D, 0x6E, 0x6F, 0x70, 0x71, 0x72, 0x73, 0x74, // k-t
            0x75, 0x76, 0x77, 0x78, 0x79, 0x7A,                         // u-z
            0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39  // 0-9
    };

    /**
     * Signs message with HMAC-SHA256 keyed by the secret's bytes and returns the MAC as Base64;
     * DEFAULT flags end the text with a newline. Returns null when the algorithm is missing or the
     * key is rejected.
     */
    public static String hmacSha256(@NonNull String secret, @NonNull String message) {
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec key = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            sha256Hmac.init(key);
            byte[] bytes = sha256Hmac.doFinal(message.getBytes());
            String encode = new String(Base64.encode(bytes, Base64.DEFAULT));
            return encode;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            return null;
        }
    }

    /**
     * Stores a registration status of 1, 2 or 3 without ever lowering it: a stored value among 1
     * to 3 that is at least the requested one wins, and other requested values are ignored.
     * Returns true only when a new value was written, first to SettingsStore under
     * LfpNotificationRegistStatus and then to DMC_REGIST in dmcSpTag.
     */
    public static boolean saveRegistrationStatus(@NonNull Context context, int status){
        if(status == 3
                || status == 2
                || status == 1){
            SharedPreferences sp = context.getSharedPreferences(
                    "dmcSpTag",
                    Context.MODE_PRIVATE);
            boolean isReplace = false;
            int oldPrefsStatus = sp.getInt("DMC_REGIST", -1);
            // Keep the stored status when it is at least the requested one
            if(status == 3){
                if(oldPrefsStatus == 3){
                    status = oldPrefsStatus;
                }
            } else if(status == 2){
                if(oldPrefsStatus == 3
                        || oldPrefsStatus == 2){
                    status = oldPrefsStatus;
                }
            } else {
                if(oldPrefsStatus == 3
                        || oldPrefsStatus == 2
                        || oldPrefsStatus == 1) {
                    status = oldPrefsStatus;
                }
            }
            // Example: stored 3 and request 2 keeps status 3, equal to the stored value, so
            // nothing is written and false is returned; stored 1 or nothing (-1) and request 2
            // writes 2 and returns true.
            isReplace = status != oldPrefsStatus;

            if(isReplace) {
                SettingsStore settingsStore = SettingsStore.getInstance();
                settingsStore.storeInt("LfpNotificationRegistStatus", status);
                settingsStore.initStorage();

                sp.edit().putInt("DMC_REGIST", status).apply();
                return true;
            }
        }
        return false;
    }

    public static boolean isValidPayload(String payload, int type){
        /*
         * type 1: msg, msg_org, lang
         * type 2: link の有無
         * type 3: link の url, name, name_org
         */
        JSONObject json;
        // payload is JSON text whose values are still Base64; nothing is decoded here. A missing key
        // makes getString or getJSONObject throw, and malformed or null payload fails in the
        // constructor. Both are caught below and give false. Type 2 therefore reports whether a
        // "link" object exists. Types other than 1 to 3 give false.
        String wkStr = null;
        try {
            json = new JSONObject(payload);
            switch (type){
                case 1:
                    wkStr = json.getString("msg");
                    String wkStrOrg = json.getString("msg_org");
                    String wkLang = json.getString("lang");
                    /* 必須 */
                    if(wkStr == null || wkStrOrg == null){
                        return false;
                    }
                    if(wkLang == null){
                        return false;
                    }
                    /* 必須 Empty */
                    if("".equals(wkStr) || "".equals(wkStrOrg)){
                        return false;
                    }
                    if("".equals(wkLang)){
                        return false;
                    }
                    return true;
                case 2:
                    /* 必須 */
                    if(json.getJSONObject("link") == null){
                        return false;
                    }
                    return true;
                case 3:
                    JSONObject wkLink = json.getJSONObject("link");
                    String wkUrl = wkLink.getString("url");
                    String wkName = wkLink.getString("name");
                    String wkNameOrg = wkLink.getString("name_org");
                    /* 必須 */
                    if(wkUrl == null || wkName == null){
                        return false;
                    }
                    if(wkNameOrg == null){
                        return false;
                    }
                    /* 必須 Empty */
                    if("".equals(wkUrl) || "".equals(wkName)){
                        return false;
                    }
                    if("".equals(wkNameOrg)){
                        return false;
                    }
                    return true;
                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decodes Base64 with DEFAULT flags and builds a String from the bytes in the platform default
     * charset. Malformed input makes Base64.decode throw IllegalArgumentException, caught here, so
     * null means the input was not valid Base64.
     */
    public static String base64Decode(@NonNull String element){
        String retStr = null;
        try {
            byte[] decodedBytes =
                    Base64.decode(element.getBytes(), Base64.DEFAULT);
            retStr = new String(decodedBytes);
            return retStr;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reports the format of an &-separated key=value string: 0 when fmtver starts with 1,
     * appending value to retStr; 1 for any other fmtver, appending nothing; -1 when fmtver or
     * value is missing or a field cannot be split. Examples: fmtver=1&value=abc gives 0 and
     * appends abc, fmtver=12&value=x also gives 0, fmtver=2&value=x gives 1.
     */
    public static int parseFormatVersion(
            @NonNull final String element, StringBuffer retStr){
        Map<String, String> query_pairs = new HashMap<String, String>();

        // 「&」でフィールドを区切る。
        String[] pairs = element.split("&");
        for (String pair : pairs) {
            try {
                // A field with no = or an empty value, e.g. fmtver=, splits to one element, so
                // query[1] throws and -1 is returned at once. Only the text between the first and
                // second = is kept, so value=a=b stores a; a repeated key keeps its last value.
                String[] query = pair.split("=");
                query_pairs.put(query[0], query[1]);
            } catch (Exception e) {
                return -1;
            }
        }

        try {
            if(query_pairs.containsKey("fmtver") == false ||
                    query_pairs.containsKey("value") == false){
                retStr.append("");
                return -1;
            }
            if((query_pairs.get("fmtver")).charAt(0) == '1'){
                //バージョン1のお知らせ表示
                retStr.append(query_pairs.get("value"));
                return 0;
            } else {
                //未サポートのお知らせ表示
                retStr.append("");
                return 1;
            }
        } catch (Exception e) {
            retStr.append("");
            return -1;
        }
    }

    /**
     * 保存されているnotificationを日付キーで取得する。
     * 見つからない場合はnullを返す。
     */
    public static NotificationData findNotificationData(Context context, long key){
        NotificationData retData = null;
        // Returns the first slot whose date_key equals key, or null. A key of 0 matches the first
        // empty slot and yields an object with null strings and false flags instead of null.
        for(int i = 0; i < 10; i++) {
            SharedPreferences sh = context.getSharedPreferences(
                    "notificationData" + i,
                    Context.MODE_PRIVATE);
            long data_key = sh.getLong("date_key", 0);
            /* 比較し、同一と見なされたら抜ける */
            if(data_key == key){
                retData = new NotificationData();
                retData.message = sh.getString("msg", null);
                String msg = sh.getString("msg", null);
                String msg_org = sh.getString("msg_org", null);
                String lang = sh.getString("lang", null);
                String url = sh.getString("url", null);
                String name = sh.getString("name", null);
                String name_org = sh.getString("name_org", null);
                boolean hasurl = sh.getBoolean("hasURL", false);
                boolean hastapped = sh.getBoolean("hasTapped", false);

                retData.message = msg;
                retData.messageOrg = msg_org;
                retData.language = lang;
                retData.url = url;
                retData.linkName = name;
                retData.linkNameOrg = name_org;
                retData.hasUrl = hasurl;
                retData.hasTapped = hastapped;
                break;
            }
        }
        return retData;
    }

    /**
     * 表示用に日付をフォーマットする。
     */
    public static String formatDate(long date){
        String strDate = null;
        Date dateObj = new Date(date);
        // Formats epoch milliseconds in the device's default time zone; the English locale keeps
        // the digits ASCII. Example: 0 in a UTC zone gives 1970/01/01 00:00.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        strDate = dateFormat.format(dateObj);
        return strDate;
    }

    /**
     * アプリがネットワークに接続されているかを調べます。
     * @param ctx Context.
     * @return bool
     *  true:Network is connected.
     *  false:Network is disconnected.
     */
    public static boolean isNetworkConnected(Context ctx){
        ConnectivityManager cm =
                (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null info and a false result.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info != null) {
            return info.isConnected();
        }
        else{
            return false;
        }
    }

    /**
     * 実行中アプリのNotification(Json)を解析。
     * Base64デコード、パラメータ確認。
     * OKなら、messageオブジェクトを返す。
     */
    public static NotificationData parseNotification(String strBase64encode){
        NotificationData retData = null;

        //payload 検証 msg表示
        if(!isValidPayload(strBase64encode,  1)){
            return null;
        }

        //payload 検証 urlリンク
        if(isValidPayload(strBase64encode,  2)){
            //payload 検証 urlリンク name指定
            if(!isValidPayload(strBase64encode,  3)) {
                return null;
            }
        }

        retData = new NotificationData();
        String strDecode = null, strDecode_org = null,
                strDecode_json = null;
        JSONObject json = null;
        try {
            // The JSON is parsed again and each Base64 field decoded; a null from base64Decode
            // below means invalid Base64 and rejects the payload.
            json = new JSONObject(strBase64encode);
            strDecode = base64Decode(json.getString("msg"));
            strDecode_org = base64Decode(json.getString("msg_org"));
            strDecode_json = base64Decode(json.getString("lang"));

            retData.message = strDecode;
            retData.messageOrg = strDecode_org;
            retData.language = strDecode_json;
            /* 念のためにnullチェック */
            /* base64decodeでエラー発生 */
            if(retData.message == null){
                return null;
            }
            if(retData.messageOrg == null){
                return null;
            }
            if(retData.language == null){
                return null;
            }

            // link exists
            if(isValidPayload(strBase64encode,  2)){
                String wkUrl = null;
                String wkName = null;
                String wkNameOrg = null;
                retData.hasUrl = true;

                try {
                    JSONObject wkJson = new JSONObject(strBase64encode);
                    wkJson = wkJson.getJSONObject("link");

                    retData.hasUrl = true;
                    wkUrl = wkJson.getString("url");
                    wkName = wkJson.getString("name");
                    wkNameOrg = wkJson.getString("name_org");
                    retData.url = base64Decode(wkUrl);
                    retData.linkName = base64Decode(wkName);
                    retData.linkNameOrg = base64Decode(wkNameOrg);
                    /* 念のためにnullチェック */
                    /* base64decodeでエラー発生 */
                    if (retData.url == null) {
                        return null;
                    }
                    if (retData.linkName == null) {
                        return null;
                    }
                    if (retData.linkNameOrg == null) {
                        return null;
                    }

                    //urlが、 正しい形式かチェック
                    String headerUrl = retData.url.substring(0, 5);
                    String headerUrlsecond = retData.url.substring(0, 6);
                    if(!("http:".equalsIgnoreCase(headerUrl) ||
                            "https:".equalsIgnoreCase(headerUrlsecond))){
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }

            } else {
                retData.hasUrl = false;
                retData.url = null;
                retData.linkName = null;
                retData.linkNameOrg = null;
                retData.hasUrl = false;
            }
            // A freshly parsed notification always starts untapped.
            retData.hasTapped = false;
        } catch (Exception e) {
            return null;
        }
        return retData;
    }

    /**
     * 保存データ削除。
     * 後ろの要素から追い上げる。
     */
    public static void removeNotification(Context context, long date){
        // Empties the first slot whose date_key equals date; putString with null removes that key,
        // and date_key 0 marks the slot free. A date matching nothing clears nothing, but the
        // slots are still sorted, which moves a cleared slot to the end.
        for(int i = 0; i < 10; i++) {
            SharedPreferences sh = context.getSharedPreferences(
                    "notificationData" + i,
                    Context.MODE_PRIVATE);
            long date_tmp = sh.getLong("date_key", 0);
            if(date_tmp == date){
                sh.edit().
                        putLong("date_key", 0).
                        putString("msg", null).
                        putString("msg_org", null).
                        putString("lang", null).
                        putString("url", null).
                        putString("name", null).
                        putString("name_org", null).
                        putBoolean("hasURL", false).
                        putBoolean("hasTapped", false).
                        apply();
                break;
            }
        }

        //データ追い上げ
        sortNotifications(context);
    }

    /**
     * 保存
     * 後ろの要素から追い上げて、先頭に格納する。
     */
    public static void saveNotification(Context context, long date, NotificationData data){
        // Sorting first puts every empty slot after the used ones, so the loop writes into the
        // first free slot after all stored entries.
        sortNotifications(context);
        int i = 0;
        for(i = 0; i < 10; i++) {
            SharedPreferences sh = context.getSharedPreferences(
                    "notificationData" + i,
                    Context.MODE_PRIVATE);
            long date_tmp = sh.getLong("date_key", 0);
            if(date_tmp == 0){
                sh.edit().
                        putLong("date_key", date).
                        putString("msg", data.message).
                        putString("msg_org", data.messageOrg).
                        putString("lang", data.language).
                        putBoolean("hasURL", data.hasUrl).
                        putString("url", data.url).
                        putString("name", data.linkName).
                        putString("name_org", data.linkNameOrg).
                        putBoolean("hasTapped", data.hasTapped).
                        apply();
                break;
            }
        }
        // All ten slots were in use: slot 9, holding the oldest date after the sort, is
        // overwritten even when the new date is older still. Dates are not checked for duplicates,
        // so saving one date twice stores two entries.
        if(i == 10){
            SharedPreferences sh = context.getSharedPreferences(
                    "notificationData" + (i - 1),
                    Context.MODE_PRIVATE);
            sh.edit().
                    putLong("date_key", date).
                    putString("msg", data.message).
                    putString("msg_org", data.messageOrg).
                    putString("lang", data.language).
                    putBoolean("hasURL", data.hasUrl).
                    putString("url", data.url).
                    putString("name", data.linkName).
                    putString("name_org", data.linkNameOrg).
                    putBoolean("hasTapped", data.hasTapped).
                    apply();
        }
        // Moves the new entry to its place by date; e.g. with ten stored entries and a newest
        // date, it replaces slot 9 and then moves up to slot 0.
        sortNotifications(context);
    }

    /**
     * データ整理。
     * 後ろの要素から追い上げる。
     */
    public static void sortNotifications(Context context){
        // Exchange sort of the ten slots by date_key, largest first: for each i, any later slot
        // with a larger key is swapped into i, so after pass i slot i holds the largest key of
        // slots i to 9 and empty slots (0) gather at the end. Example keys [0,5,9]: i=0 swaps with
        // 1 giving [5,0,9], then with 2 giving [9,0,5]; i=1 swaps with 2 giving [9,5,0].
        int compCount = 10;
        SharedPreferences sh[] = null;
        sh = new SharedPreferences[compCount];
        for(int i = 0; i < compCount; i++) {
            sh[i] = context.getSharedPreferences(
                    "notificationData" + i,
                    Context.MODE_PRIVATE);
        }
        for(int i = 0; i < compCount; i++) {
            for(int j = i; j < compCount; j++){
                // Keys are reread on each comparison because an earlier swap in this pass may have
                // changed slot i; apply updates the in-memory values at once, so these reads see
                // it before the disk write finishes.
                long date_key = sh[i].getLong("date_key", 0);
                long date_key_comp = sh[j].getLong("date_key", 0);
                if(date_key < date_key_comp){
                    // swap entry i with entry j
                    long date_l = 0;
                    String msg = null, msg_org = null,
                            lang = null, url = null,
                            name = null, name_org = null;
                    boolean hasURL = false, hasTapped = false;
                    date_l = sh[i].getLong("date_key", 0);

                    msg = sh[i].getString("msg", null);
                    msg_org = sh[i].getString("msg_org", null);
                    lang = sh[i].getString("lang", null);
                    url = sh[i].getString("url", null);
                    name = sh[i].getString("name", null);
                    name_org = sh[i].getString("name_org", null);
                    hasURL = sh[i].getBoolean("hasURL", false);
                    hasTapped = sh[i].getBoolean("hasTapped", false);

                    // copy entry j into entry i
                    sh[i].edit().
                            putLong("date_key", sh[j].getLong("date_key", 0)).
                            putString("msg", sh[j].getString("msg", null)).
                            putString("msg_org", sh[j].getString("msg_org", null)).
                            putString("lang", sh[j].getString("lang", null)).
                            putString("url", sh[j].getString("url", null)).
                            putString("name", sh[j].getString("name", null)).
                            putString("name_org", sh[j].getString("name_org", null)).
                            putBoolean("hasURL", sh[j].getBoolean("hasURL", false)).
                            putBoolean("hasTapped", sh[j].getBoolean("hasTapped", false)).
                            apply();

                    // write the saved entry i into entry j
                    sh[j].edit().
                        putLong("date_key", date_l).
                        putString("msg", msg).
                        putString("msg_org", msg_org).
                        putString("lang", lang).
                        putString("url", url).
                        putString("name", name).
                        putString("name_org", name_org).
                        putBoolean("hasURL", hasURL).
                        putBoolean("hasTapped", hasTapped).
                        apply();
                }
            }
        }

    }
}
