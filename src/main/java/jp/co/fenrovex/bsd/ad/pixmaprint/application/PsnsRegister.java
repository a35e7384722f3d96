/*
 * Registers this device's Firebase push token with a notification server for a given dcmId.
 * RegisterService takes each intent's "dcmId" extra and, guarded by the shared lock and running
 * flag, lets only one RegisterTask run at a time. RegisterTask.register first tells the presenter
 * that registration has started, then checks the network and notification permission and installs
 * the security provider. It then polls for the device token, builds a GMT timestamp and a random
 * nonce, requests an access token, and PUTs the Base64-encoded token JSON to a URL ending in the
 * dcmId. Outcomes go through the static registerInfo cast to RegisterResultHandler, and the static
 * cancelled flag is polled between retries.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.application;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.iid.FirebaseInstanceId;

import app.notice.NotificationHelper;
import app.notice.PsnsTokenClient;
import app.notice.PsnsUrls;
import app.printer.setup.PsnsRegisterPresenter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Treats a process of printer device about push notification.
 */
public class PsnsRegister {

    /**
     * Holds the registration information.
     */
    public static RegisterInfo registerInfo;
    /**
     * Holds the pending intent.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static Intent pendingIntent;

    /**
     * Monitor for every read and write of running, shared by all service instances.
     */
    public static final Object lock = new Object();
    /**
     * True while a registration is in progress; an intent handled meanwhile returns at once
     * without running a task or reporting a result.
     */
    public static boolean running;

    /**
     * Runs the registration as an IntentService.
     */
    public static class RegisterService extends IntentService {
        /**
         * The string passed to IntentService names its worker thread, here the nested class's full
         * name.
         */
        public RegisterService() {
            super(RegisterService.class.getName());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onHandleIntent(@Nullable Intent intent) {
            // CAUTION: only one registration can run
            synchronized (lock) {
                // The check and the set happen under the same lock, so of two callers only the
                // first sees false and proceeds.
                if (running) {
                    return;
                } else {
                    running = true;
                }
            }

            // A null intent or missing extra fails here or inside the task, and the exception is
            // reported below as result 1.
            try {
                //noinspection ConstantConditions
                new RegisterTask(this, intent.getStringExtra("dcmId")).register();
            } catch (Exception e) {
                ((RegisterResultHandler) registerInfo).onResult(1);
                e.toString();
            }

            // Cleared after the task has returned or failed, so a later intent can start a new
            // registration.
            synchronized (lock) {
                running = false;
            }
        }
    }

    /**
     * Receiver of the registration result.
     */
    public interface RegisterInfo {}

    /**
     * Receiver of the result code of a registration (0 success, 1 error, 2 no network, 3
     * cancelled, 4 notifications disabled).
     */
    public abstract static class RegisterResultHandler implements RegisterInfo {
        /** The sign-up presenter that is told when the registration starts. */
        public PsnsRegisterPresenter controller;

        /**
         * Called exactly once per register() run that returns normally; codes follow the list in
         * the class comment.
         */
        public abstract void onResult(int code);
    }

    @VisibleForTesting
    @SuppressWarnings("NullableProblems")
    public static class RegisterTask {

        /**
         * Static, so setting it cancels whatever task is running; it is read only between attempts
         * and after each stage, so a network call already in progress still completes.
         */
        public static boolean cancelled = false;

        public Context context;
        /**
         * Holds the DCM-ID
         */
        @NonNull
        public final String dcmId;

        /**
         * Stores both values as given; neither is checked here.
         */
        @WorkerThread
        public RegisterTask(@NonNull Context context, @NonNull String dcmId) {
            this.dcmId = dcmId;
            this.context = context;
        }

        /**
         * Runs every stage on the calling thread and returns true only on the path that reports 0;
         * each early return reports the matching code first.
         */
        @WorkerThread
        public boolean register() {
            // result codes: 0 success, 1 error, 2 no network, 3 cancelled, 4 notifications disabled
            ((RegisterResultHandler) registerInfo).controller.registrationStart.start();
            // The presenter is told that registration has started before these checks, so it also
            // hears a start for runs that stop at once with 2 or 4.
            if (!NotificationHelper.isNetworkConnected(context)) {
                ((RegisterResultHandler) registerInfo).onResult(2);
                return false;
            }
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                ((RegisterResultHandler) registerInfo).onResult(4);
                return false;
            }

            // Milliseconds slept between failed attempts and the attempt count for the access
            // token and PUT stages. The token poll uses 8 attempts instead, and it sleeps even
            // after its last miss, so it can wait up to 8 × 2000 = 16000 ms.
            final int wait = 2000;
            final int loop = 3;

            try {
                // Updates the platform security provider through Google Play services before any
                // HTTPS call; any failure ends the run with code 1.
                ProviderInstaller.installIfNeeded(context);
            } catch (Exception e) {
                e.toString();
                ((RegisterResultHandler) registerInfo).onResult(1);
                return false;
            }

            // the token may not be available yet, so it is retried
            String deviceToken = null;
            for (int i = 0; i < 8; i++) {
                deviceToken = getDeviceToken();
                if (deviceToken != null) {
                    break;
                } else if (cancelled) {
                    ((RegisterResultHandler) registerInfo).onResult(3);
                    return false;
                } else {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        ((RegisterResultHandler) registerInfo).onResult(1);
                        return false;
                    }
                }
            }

            // Still null after eight attempts means the token never arrived.
            if (deviceToken == null) {
                ((RegisterResultHandler) registerInfo).onResult(1);
                return false;
            }
            // Checked again because the last attempt can succeed after cancel was requested.
            if (cancelled) {
                ((RegisterResultHandler) registerInfo).onResult(3);
                return false;
            }

            String nonce = null;
            String timestamp = null;
            String accessToken = null;

            // English day and month names in GMT; the pattern ends with a space, so appending
            // "GMT" yields a form such as "Mon, 1 Jan 2001 10:00:00 GMT".
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss ", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = new Date();
            sdf.format(date);
            timestamp = sdf.format(date) + "GMT";

            // Draws 32 characters from NotificationHelper.ALPHANUMERIC_CHARS using SecureRandom;
            // the nonce and timestamp are made once and reused for every access token attempt.
            StringBuilder sb = new StringBuilder();
            Random random = new SecureRandom();
            for (int i = 0; i < 32; i++) {
                int idx = random.nextInt(NotificationHelper.ALPHANUMERIC_CHARS.length);
                sb.append(NotificationHelper.ALPHANUMERIC_CHARS[idx]);
            }
            nonce = sb.toString();

            if (nonce == null) {
                ((RegisterResultHandler) registerInfo).onResult(1);
                return false;
            }

            // Up to three attempts, with the same dcmId, nonce and timestamp each time; null means
            // that attempt failed.
            for (int i = 0; i < loop; i++) {
                accessToken = PsnsTokenClient.requestAccessToken(PsnsUrls.TOKEN_URL,
                        dcmId, nonce, timestamp, false);
                if (accessToken != null) {
                    break;
                } else if (cancelled) {
                    ((RegisterResultHandler) registerInfo).onResult(3);
                    return false;
                } else {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        ((RegisterResultHandler) registerInfo).onResult(1);
                        return false;
                    }
                }
            }

            if (accessToken == null) {
                ((RegisterResultHandler) registerInfo).onResult(1);
                return false;
            }
            if (cancelled) {
                ((RegisterResultHandler) registerInfo).onResult(3);
                return false;
            }

            String baseUrl = PsnsUrls.DMCAPP_URL;
            // The dcmId is appended directly to the base URL, with no separator added here.
            final String putUrl =  baseUrl + dcmId;

            String result = null;
            // Up to three attempts; doPut gives "success" or null, and a null from an exception,
            // timeout, non-200 status or other result value triggers a retry.
            for (int i = 0; i < loop; i++) {
                result = doPut(putUrl, deviceToken, accessToken);
                if (result != null) {
                    break;
                } else if (cancelled) {
                    ((RegisterResultHandler) registerInfo).onResult(3);
                    return false;
                } else {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        ((RegisterResultHandler) registerInfo).onResult(1);
                        return false;
                    }
                }
            }

            if (result == null) {
                ((RegisterResultHandler) registerInfo).onResult(1);
                return false;
            }
            if (cancelled) {
                ((RegisterResultHandler) registerInfo).onResult(3);
                return false;
            }
            ((RegisterResultHandler) registerInfo).onResult(0);
            return true;
        }

        @Nullable
        private String getDeviceToken() {
            // Null while Firebase has not yet issued a token, which the polling loop in register()
            // waits out.
            return FirebaseInstanceId.getInstance().getToken();
        }

        /**
         * Sends the device token to the given URL with a PUT request.
         *
         * @return "success" when the server accepted the token, otherwise null
         */
        private String doPut(String url, String deviceToken, String accessToken) {
            DataOutputStream wr = null;
            HttpsURLConnection urlConnection = null;
            // Stays null unless the server replies 200 with a "result" of "success".
            String result = null;
            try {
                StringBuilder sb = new StringBuilder();
                // Body is {"deviceToken":"<token>","os":"Android"} with the token inserted
                // unchanged.
                sb.append("{\"deviceToken\":\"")
                         .append(deviceToken)
                         .append("\",\"os\":\"Android\"}");
                byte[] buf = sb.toString().getBytes("UTF-8");
                // Base64.DEFAULT wraps lines and ends with a newline; the encoded text is what is
                // sent, hence the text/plain content type.
                buf = Base64.encode(buf, Base64.DEFAULT);

                // TLS 1.2 context created with null key managers, trust managers and random
                // source, so the provider defaults are used.
                final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();

                URL urltoRequest = new URL(url);
                urlConnection = (HttpsURLConnection) urltoRequest.openConnection();
                urlConnection.setSSLSocketFactory(socketFactory);
                urlConnection.setRequestMethod("PUT");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Fixed-length streaming needs the exact byte count of buf, which is the encoded
                // array written below.
                urlConnection.setFixedLengthStreamingMode(buf.length);
                urlConnection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
                // The access token is sent as the whole Authorization value, with no scheme
                // prefix.
                urlConnection.setRequestProperty("Authorization", accessToken);
                urlConnection.setRequestProperty("App-Id", "CPIS");
                // The connect and read phases are each bounded, at 5 s.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);

                urlConnection.connect();
                urlConnection.toString();
                urlConnection.getRequestProperty("Content-Type");
                urlConnection.getRequestProperty("Authorization");
                urlConnection.getRequestProperty("App-Id");

                // Writing the body after connect() sends the request; getResponseCode then waits
                // for the reply.
                wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(buf);
                wr.flush();

                int responseCode = urlConnection.getResponseCode();

                // Only a 200 reply is read. Its lines are joined without separators and parsed as
                // JSON; a missing "result" key makes getString throw, and the catch leaves result
                // null.
                if (HttpsURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                    StringBuffer buffer = new StringBuffer();
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String resData = null;
                    while ((resData = responseReader.readLine()) != null) {
                        buffer.append(resData);
                    }
                    JSONObject json = new JSONObject(String.valueOf(buffer));
                    String resultString = json.getString("result");
                    if ("success".equals(resultString)) {
                        result = resultString;
                    }
                }
            } catch (Exception e) {
                // the request failed, so no result is returned
            } finally {
                // A failure while closing the stream discards even a success result, which makes
                // register() retry.
                if (wr != null) {
                    try {
                        wr.close();
                    } catch (IOException e) {
                        result = null;
                    }
                }
                if (urlConnection != null) {
                    // Releases the connection on every path, including after exceptions.
                    urlConnection.disconnect();
                }
            }
            return result;
        }
    }
}
