/*
 * Lists stored notifications and lets the user open, delete or add them. loadNotifications reads
 * the date in each numbered "notificationData" preferences slot and wraps each date in a
 * NotificationItem, which looks up the title and a one-line summary. showList builds a new adapter
 * from that list on each call, so it also works as the refresh after a deletion. Row taps open the
 * detail screen. Delete-icon taps reach the same listener through performItemClick and ask for
 * confirmation before removal. A receiver for "NOTIFICATION_ACTION" is registered in onCreate and
 * unregistered in onDestroy. A launch whose data is "notification_intent" is forwarded to the
 * detail screen or reports an error.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.notice.AnalyticsTracker;
import app.notice.NotificationHelper;
import app.printer.dialog.AlertDialogBuilder;
import app.ui.listener.NotificationReceiver;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationListActivity extends ToolbarActivity {
    /**
     * Set only while registered; the null checks in onCreate and onDestroy keep registration and
     * unregistration paired.
     */
    public BroadcastReceiver receiver;
    public ListView listView;

    public final void showList() {
        List notifications = loadNotifications();
        if (notifications == null) {
            return;
        }
        TextView emptyText = (TextView) findViewById(R.id.empty);
        if (notifications.size() == 0) {
            // An empty list still gets an empty adapter below, with the no_notification text shown
            // in its place.
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_notification);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        this.listView = (ListView) findViewById(R.id.list);
        this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.listView.setAdapter(new NotificationAdapter(this, notifications));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final NotificationItem notificationItem = (NotificationItem) NotificationListActivity.this.listView.getAdapter().getItem(position);
                // If the adapter returns no item for the position, the list is simply rebuilt from
                // storage.
                if (notificationItem == null) {
                    showList();
                } else if (view.getId() == R.id.delete) {
                    new AlertDialogBuilder(NotificationListActivity.this).setTitle(null).setMessage(getString(R.string.del_message)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Removal is keyed by date, and showList then rereads the slots so the
                            // list matches storage.
                            NotificationHelper.removeNotification(NotificationListActivity.this, notificationItem.date);
                            NotificationListActivity.this.showList();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).create().show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NotificationListActivity.this, NotificationDetailActivity.class);
                    // Only the date is passed; the detail screen loads the record itself by this
                    // key.
                    intent.putExtra("notification_data_key", notificationItem.date);
                    NotificationListActivity.this.startActivity(intent);
                }
            }
        });
    }

    public final List loadNotifications() {
        int i = 0;
        ArrayList notifications = new ArrayList();
        NotificationHelper.sortNotifications(this);
        NotificationHelper.sortNotifications(this);
        // Count the stored notifications: slots are filled from 0 up to the first empty one
        int count = 0;
        while (true) {
            // At most 10 slots are read, and a date of 0 (the default when the key is missing)
            // ends the scan. For example, slots 0 to 2 holding dates and slot 3 empty give count
            // 3.
            if (count >= 10) {
                count = 10;
                break;
            } else if (getSharedPreferences("notificationData" + count, 0).getLong("date_key", 0) == 0) {
                break;
            } else {
                count++;
            }
        }
        long[] dates = new long[count];
        for (int slot = 0; slot < count; slot++) {
            // A second pass reads the same count of slots again to collect their dates in slot
            // order.
            dates[slot] = getSharedPreferences("notificationData" + slot, 0).getLong("date_key", 0);
        }
        while (i < count) {
            notifications.add(new NotificationItem(dates[i]));
            i++;
        }
        return notifications;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notification_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.notification_list);
        setSupportActionBar(toolbar);
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign-up screen gets an intent built from this activity's launch intent by
                // copyIntentParams; the zero animations suppress the transition.
                Intent intent = copyIntentParams(NotificationListActivity.this.getIntent());
                intent.setClass(NotificationListActivity.this, NotificationSignUpActivity.class);
                NotificationListActivity.this.startActivity(intent);
                NotificationListActivity.this.overridePendingTransition(0, 0);
            }
        });
        if (this.receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("NOTIFICATION_ACTION");
            this.receiver = new NotificationReceiver(this);
            registerReceiver(this.receiver, intentFilter);
        }
        // String.valueOf turns missing data into "null", so a normal launch skips this branch
        // without a null check.
        if (String.valueOf(getIntent().getData()).equals("notification_intent")) {
            Intent intent = getIntent();
            // A date with no stored record gets the server_connect_error dialog; otherwise the
            // same intent, extras included, is redirected to the detail screen.
            if (NotificationHelper.findNotificationData(this, intent.getLongExtra("notification_data_key", -1)) == null) {
                new AlertDialogBuilder(this).setTitle(null).setMessage(getString(R.string.server_connect_error)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create().show();
            } else {
                intent.setClass(this, NotificationDetailActivity.class);
                startActivity(intent);
            }
        }
        showList();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("NotificationList");
    }

    @Override
    public void onDestroy() {
        // The receiver is nulled after unregistering so a repeated destroy path cannot unregister
        // it twice.
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        super.onDestroy();
    }

    public static class NotificationAdapter extends BaseAdapter {
        /**
         * Held by reference; positions index straight into the list that showList built.
         */
        public List<NotificationItem> items;
        public LayoutInflater inflater = null;

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int i) {
            return this.items.get(i);
        }

        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        public NotificationAdapter(Context context, List<NotificationItem> list) {
            this.items = list;
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }

        public View getView(int position, View view, final ViewGroup viewGroup) {
            NotificationItem notificationItem = this.items.get(position);
            // Each call inflates a new row instead of reusing the passed view, so the delete
            // listener below is always bound to this call's position.
            View row = this.inflater.inflate(R.layout.notification_list_row, (ViewGroup) null);
            TextView titleView = (TextView) row.findViewById(R.id.info1);
            TextView summaryView = (TextView) row.findViewById(R.id.info2);
            titleView.setText(notificationItem.title);
            summaryView.setText(notificationItem.summary);
            ((ImageView) row.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forward the delete tap to the list's item click listener, marked by the button id
                    ((ListView) viewGroup).performItemClick(view, position, R.id.delete);
                }
            });
            return row;
        }
    }

    /**
     * Snapshot of one notification taken when the list loads: the title is the formatted date, and
     * the summary uses the same language rule as the detail screen.
     */
    public class NotificationItem {
        public long date;
        public String summary;
        public String title;

        public NotificationItem(long date) {
            this.title = NotificationHelper.formatDate(date);
            this.date = date;
            NotificationHelper.NotificationData notificationData = NotificationHelper.findNotificationData(NotificationListActivity.this, date);
            // With no stored record for the date, the summary falls back to an empty string.
            String message = "";
            if (notificationData != null) {
                String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
                message = notificationData.messageOrg;
                if (language.equals(notificationData.language)) {
                    message = notificationData.message;
                }
            }
            // Each CR and LF becomes one space, so "Line1\r\nLine2" turns into "Line1  Line2" with
            // two spaces, keeping the summary on one row.
            this.summary = message.replaceAll("[\r\n]", " ");
        }
    }
}
