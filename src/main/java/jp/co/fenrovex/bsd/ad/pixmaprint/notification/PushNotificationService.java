/*
 * Receives Firebase push messages, passes Leanplum ones to the base service, and turns the rest
 * into a local notification that opens EulaActivity. The "canonij1" payload is parsed into
 * NotificationHelper data. The notification is posted under a rotating id kept in
 * SharedPreferences. The data is then saved with the post time, a NOTIFICATION_ACTION broadcast is
 * sent, and receipt counters are written to SettingsStore. A parse failure or a null parse result
 * drops the message without any notification.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.LeanplumPushFirebaseMessagingService;

import app.notice.NotificationHelper;
import app.notice.SettingsStore;

import java.util.Map;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import org.json.JSONObject;

public class PushNotificationService extends LeanplumPushFirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data == null) {
            throw new IllegalArgumentException();
        }
        // Leanplum messages are handled by the base service
        if (data.containsKey("lp_version")) {
            super.onMessageReceived(message);
            return;
        }
        // Copies the data map into a Bundle so values can be read by key; if "canonij1" is absent,
        // the parse below fails and the message is dropped.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        Context applicationContext = getApplicationContext();
        if (applicationContext == null) {
            return;
        }
        JSONObject bodyJson;
        NotificationHelper.NotificationData notificationData;
        try {
            JSONObject messageJson = new JSONObject(bundle.getString("canonij1"));
            // The value is discarded, but getString throws when "type" is missing, so such a
            // message ends in the catch block and is not shown.
            messageJson.getString("type");
            String body = messageJson.getString("body");
            // The body string is parsed twice: once here, to read the optional "test" flag after
            // posting, and once by the helper into the notification data.
            bodyJson = new JSONObject(body);
            notificationData = NotificationHelper.parseNotification(body);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("json err");
            sb.append(e);
            sb.toString();
            return;
        }
        if (notificationData == null) {
            return;
        }
        // Picks the localized text only when the device language equals the payload's language,
        // for example "ja" against "ja"; any other language, such as "en", gets messageOrg.
        String language = applicationContext.getResources().getConfiguration().locale.getLanguage();
        String localizedMessage = notificationData.messageOrg;
        if (language.equals(notificationData.language)) {
            localizedMessage = notificationData.message;
        }
        // Notification ids cycle from 0 to 9
        int id = 0;
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("PREFERENCES_NOTIFICATION_PROC", 0);
        // Traced: with nothing stored the id is 0 + 1 = 1; a stored 3 gives 4; a stored 9 gives
        // 10, which fails the test, so id stays 0. The sequence runs 1..9, 0, 1.
        int nextId = sharedPreferences.getInt("PREFERENCES_NOTIFICATION_ID_PROC", 0) + 1;
        if (nextId < 10) {
            id = nextId;
        }
        // The chosen id is stored so the next message continues the cycle from it.
        sharedPreferences.edit().putInt("PREFERENCES_NOTIFICATION_ID_PROC", id).apply();
        Intent intent = new Intent(applicationContext, EulaActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setFlags(335544320);
        long currentTimeMillis = System.currentTimeMillis();
        intent.setData(Uri.parse("notification_intent"));
        // The same timestamp is passed to saveNotification below, so the intent extra and the
        // saved entry carry one value.
        intent.putExtra("notification_data_key", currentTimeMillis);
        // Using the id as request code gives each of the ten slots its own PendingIntent;
        // FLAG_CANCEL_CURRENT replaces the one left in that slot ten messages earlier.
        PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String title = applicationContext.getResources().getString(R.string.text_title);
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, "channel-01").setSmallIcon(R.drawable.ic_launcher).setContentText(localizedMessage).setTicker(title).setContentIntent(pendingIntent).setStyle(new NotificationCompat.BigTextStyle().bigText(localizedMessage));
        builder.setAutoCancel(true);
        builder.setDefaults(7);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Notifying with a reused id replaces the notification posted ten messages earlier, so at
        // most ten from this service stay visible.
        notificationManager.notify(id, builder.build());
        NotificationHelper.saveNotification(applicationContext, currentTimeMillis, notificationData);
        applicationContext.sendBroadcast(new Intent("NOTIFICATION_ACTION"));
        // Errors while reading the flag are swallowed so the link or message-only counter below is
        // still recorded.
        try {
            if (!bodyJson.isNull("test")) {
                // Only the decoded values "1" and "0" set a counter; any other value is ignored.
                String testFlag = NotificationHelper.base64Decode(bodyJson.getString("test"));
                if ("1".equals(testFlag)) {
                    SettingsStore settingsStore = SettingsStore.getInstance();
                    settingsStore.putInt("LfpNotificationRecieveTest", 1);
                    settingsStore.initStorage();
                } else if ("0".equals(testFlag)) {
                    SettingsStore settingsStore = SettingsStore.getInstance();
                    settingsStore.putInt("LfpNotificationRecieve", 1);
                    settingsStore.initStorage();
                }
            }
        } catch (Exception unused) {
        }
        // Exactly one of these two counters is set for every message that reached this point.
        SettingsStore settingsStore = SettingsStore.getInstance();
        if (notificationData.hasUrl) {
            settingsStore.putInt("LfpNotificationReceiveWithLink", 1);
        } else {
            settingsStore.putInt("LfpNotificationReceiveMessageOnly", 1);
        }
        settingsStore.initStorage();
    }
}
