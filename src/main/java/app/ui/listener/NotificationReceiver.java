/*
 * Broadcast receiver bound to a NotificationListActivity: each broadcast it receives makes it call
 * showList, and the intent's action and extras are never read.
 */
package app.ui.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.NotificationListActivity;

public class NotificationReceiver extends BroadcastReceiver {
    public final NotificationListActivity activity;

    public NotificationReceiver(NotificationListActivity notificationListActivity) {
        this.activity = notificationListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.showList();
    }
}
