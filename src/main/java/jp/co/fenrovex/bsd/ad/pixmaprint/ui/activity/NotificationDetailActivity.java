/*
 * Shows one stored notification, picked by the date value passed in the "notification_data_key"
 * extra, with the formatted date as the toolbar title. Each onResume reloads the record from
 * NotificationHelper and closes the screen if the record is gone. It then shows localized or
 * original text, depending on the device language, and either wires up the link or hides it. The
 * first tap on a link logs an event and stores the record again with its tapped flag set, and
 * every tap then opens the URL through openUrl.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.notice.AnalyticsTracker;
import app.notice.NotificationHelper;
import app.ui.browser.BrowserLaunchCallback;
import app.util.EventLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class NotificationDetailActivity extends ToolbarActivity {
    /**
     * Date key of the shown notification, or -1 when the extra is absent; it is kept as a field
     * because onResume and the link handler look the record up by it after onCreate has returned.
     */
    public long notificationDate;

    /** Opens the URL in a browser, or shows a dialog when no browser is available. */
    public static void openUrl(NotificationDetailActivity activity, String url) {
        try {
            // When no installed activity can handle ACTION_VIEW for the URI, the platform throws
            // ActivityNotFoundException, and the catch below shows the browser-not-found dialog
            // instead of letting the exception escape.
            activity.startActivityWithCallback(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new BrowserLaunchCallback(), "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            new ToolbarActivity.WebBrowserNotFoundDialogFragment().show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notification_detail);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        this.notificationDate = intent.getLongExtra("notification_data_key", -1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(NotificationHelper.formatDate(this.notificationDate));
        setSupportActionBar(toolbar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("NotificationDetail");
        // The lookup runs on every resume, so a record removed while this screen was in the
        // background closes the screen on return.
        NotificationHelper.NotificationData notificationData = NotificationHelper.findNotificationData(this, this.notificationDate);
        if (notificationData == null) {
            finish();
            return;
        }
        String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        String message = notificationData.messageOrg;
        String linkName = notificationData.linkNameOrg;
        // Localized fields are used only when the device language code matches the record's
        // language, for example "ja" and "ja"; any mismatch keeps the original-language message
        // and link name.
        if (language.equals(notificationData.language)) {
            message = notificationData.message;
            linkName = notificationData.linkName;
        }
        ((TextView) findViewById(R.id.message)).setText(message);
        TextView textView = (TextView) findViewById(R.id.link);
        if (notificationData.hasUrl) {
            final String url = notificationData.url;
            textView.setText(linkName);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Because of the hasTapped guard, the event count and the storage rewrite
                    // happen only on the first tap of this record, while the URL opens on every
                    // tap.
                    if (!notificationData.hasTapped) {
                        // Count the first tap and store the notification with its tapped flag set
                        EventLogger.incrementEventCount("LfpNotificationLinkTapped", 1);
                        notificationData.hasTapped = true;
                        NotificationDetailActivity notificationDetailActivity = NotificationDetailActivity.this;
                        long date = notificationDetailActivity.notificationDate;
                        // The record is removed and then saved again under the same date, so the
                        // stored copy carries hasTapped = true.
                        NotificationHelper.removeNotification(notificationDetailActivity, date);
                        NotificationHelper.saveNotification(notificationDetailActivity, date, notificationData);
                    }
                    openUrl(NotificationDetailActivity.this, url);
                }
            });
            // Returning here skips the hide below, so the link row stays visible only when the
            // record has a URL.
            return;
        }
        textView.setVisibility(View.GONE);
    }
}
