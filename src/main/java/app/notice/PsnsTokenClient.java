/*
 * Obtains a PSNS access token by HTTPS POST on a TLS 1.2 context. The request is authenticated by
 * an HMAC-SHA256 signature over the PSNS string plus a date, keyed by psnsKey. Both the key and
 * the signature go in the Authorization header, and the date goes in Psns-Date. The body is JSON
 * with dmcid and grant_type, Base64-encoded. A 200 response is parsed as JSON, and a token is
 * returned only when result is "success".
 */
package app.notice;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.util.GetPsns;

import org.json.JSONObject;

/**
 * Requests access tokens from the PSNS token endpoint over HTTPS.
 */
public class PsnsTokenClient {

    /**
     * POSTs to {@code url} and returns the access_token on success, otherwise null.
     * A non-200 response carrying a Date header is retried once with that date.
     *
     * @param retryAttempted {@code true} on the retry, to prevent infinite recursion.
     */
    public static String requestAccessToken(
            @NonNull String url,
            @NonNull String dmcId,
            @NonNull String psnsKey,
            @NonNull String date_str,
            boolean retryAttempted) {

        String psk;
        try {
            // A failure to get the PSNS string returns null before any network access.
            psk = GetPsns.getPsnString(0);
        } catch (CLSS_Exception e) {
            e.toString();
            return null;
        }

        // On the retry, date_str is the server's Date header, so the signature is recomputed
        // against the server clock.
        String dataHex = psk + date_str;
        String signature = NotificationHelper.hmacSha256(dataHex, psnsKey);
        if (signature == null) {
            return null;
        }

        DataOutputStream os = null;
        HttpsURLConnection connection = null;
        try {
            String strBody = "{\"dmcid\":\"" + dmcId + "\",\"grant_type\":\"access_token\"}";
            // Base64.DEFAULT adds line feeds; body.length counts them, which keeps the
            // fixed-length mode consistent.
            byte[] body = Base64.encode(strBody.getBytes("UTF-8"), Base64.DEFAULT);
            SSLContext sslctx = SSLContext.getInstance("TLSv1.2");
            // Null arguments select the platform's default key managers, trust managers and random
            // source.
            sslctx.init(null, null, null);
            SSLSocketFactory factory = sslctx.getSocketFactory();

            URL url_ini = new URL(url);
            URLConnection urlConnection = url_ini.openConnection();
            connection = (HttpsURLConnection) urlConnection;
            connection.setSSLSocketFactory(factory);

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The declared length must equal the bytes written below, or the stream fails.
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            connection.setRequestProperty("Authorization", "Data=" + psnsKey + ",Signature=" + signature);
            connection.setRequestProperty("Psns-Date", date_str);
            connection.setRequestProperty("App-Id", "YOUR_APP_ID");
            connection.setConnectTimeout(5000);

            connection.connect();
            connection.toString();
            connection.getRequestProperty("Content-Type");
            connection.getRequestProperty("Authorization");
            connection.getRequestProperty("Psns-Date");
            connection.getRequestProperty("App-Id");

            os = new DataOutputStream(connection.getOutputStream());
            os.write(body);
            os.flush();

            connection.getResponseCode();

            String access_token = null;
            int statusCode = connection.getResponseCode();
            if (statusCode != 200) {
                String date = connection.getHeaderField("Date");
                // retryAttempted stops a second retry, so two non-200 replies in a row return
                // null. The current connection is disconnected by finally after the recursive call
                // returns.
                if (date != null && !retryAttempted) {
                    return requestAccessToken(url, dmcId, psnsKey, date, true);
                }
            } else {
                StringBuffer sb = new StringBuffer();
                BufferedReader inbf = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String readLine;
                // Lines are joined without separators before JSON parsing.
                while ((readLine = inbf.readLine()) != null) {
                    sb.append(readLine);
                }
                StringBuilder logBuf = new StringBuilder();
                logBuf.append("doPost success : ");
                logBuf.append(sb);
                logBuf.toString();
                JSONObject json = new JSONObject(String.valueOf(sb));
                // A missing result or access_token key throws JSONException, which the catch turns
                // into null.
                String result = json.getString("result");
                if ("success".equals(result)) {
                    access_token = json.getString("access_token");
                    json.getString("refresh_token");
                }
            }
            connection.getHeaderField("Date");
            // A failed close discards the token.
            try {
                os.close();
            } catch (IOException e) {
                access_token = null;
            }
            // Nulled so finally does not close the stream a second time.
            os = null;
            return access_token;
        } catch (Exception e) {
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
