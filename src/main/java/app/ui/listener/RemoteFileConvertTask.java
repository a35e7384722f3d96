/*
 * Runnable that shows a conversion-status dialog through the activity's lifecycleHelper: a
 * progress bar, a titled message with a browser action, or a plain notice. Each branch installs a
 * dismiss listener, wrapped in a helper forwarder, before it shows its dialog, so the listener is
 * already set when that dialog closes. The listeners read lifecycleHelper.resultCode on dismiss to
 * decide whether to finish the activity or open a status page. run() wraps the work and finishes
 * the activity if any exception escapes.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.ui.dialog.DismissListenerWrapper;
import app.ui.dialog.DismissForwarder;
import app.ui.dialog.SecondDismissForwarder;
import app.print.image.ItemFlags;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteFileConverterActivity;

/**
 * Shows the dialog for a conversion result. A non-empty message is shown in the dialog, and an
 * empty message selects the progress-bar branch.
 */
public class RemoteFileConvertTask implements Runnable {
    public final RemoteFileConverterActivity activity;
    /**
     * A null message takes the non-empty branch, because "".equals(null) is false.
     */
    public final String message;
    /**
     * Read only when the message is not empty; it picks the titled dialog over the plain notice.
     */
    public final boolean openBrowser;
    /**
     * Passed to showProgressBar; a value of 0 also makes the bar show when no type 3 dialog is
     * showing.
     */
    public final int progress;

    public RemoteFileConvertTask(RemoteFileConverterActivity activity, String message, int progress, boolean openBrowser) {
        this.activity = activity;
        this.message = message;
        this.progress = progress;
        this.openBrowser = openBrowser;
    }

    public final void showStatusDialog() {
        // With an empty message, the progress bar is shown only when a type 3 dialog is already
        // showing or progress is 0. Otherwise nothing is shown.
        if ("".equals(message)) {
            if (activity.lifecycleHelper.isShowingType(3) || progress == 0) {
                // The listener is stored in the helper's barDismissListener field rather than set
                // on a dialog, and it is assigned before showProgressBar is called.
                activity.lifecycleHelper.barDismissListener = new SecondDismissForwarder(
                    activity.lifecycleHelper, new
                    DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Only resultCode 8 finishes the activity when the bar is dismissed;
                            // any other code leaves the screen open.
                            if (activity.lifecycleHelper.resultCode == 8) {
                                activity.finish();
                            }
                        }
                    });
                // Passes text from a string resource, true, and the progress value.
                activity.lifecycleHelper.showProgressBar(
                    activity.getString(2131821088), true, progress);
            }
        } else {
            // With a non-empty message, nothing happens while a type 1 dialog is showing.
            if (!activity.lifecycleHelper.isShowingType(1)) {
                if (openBrowser) {
                    // Uses titleMessageDialog wrapped in a DismissForwarder; showTitled below is
                    // called only after the listener is in place.
                    activity.lifecycleHelper.titleMessageDialog.setOnDismissListener(
                        new DismissForwarder(
                        activity.lifecycleHelper,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                int resultCode = activity.lifecycleHelper.resultCode;
                                // 3 opens the status page in a browser, 8 closes the screen
                                if (resultCode == 3) {
                                    Intent intent = new Intent("android.intent.action.VIEW",
                                        Uri.parse("http://status.service.example/info/"));
                                    try {
                                        // All three flags are set to true for this launch, which
                                        // is tagged "LaunchBrowser".
                                        ItemFlags itemFlags = new ItemFlags();
                                        itemFlags.enabled = true;
                                        itemFlags.visible = true;
                                        itemFlags.checked = true;
                                        activity.launchIntentWithOptions(intent,
                                            itemFlags, "LaunchBrowser");
                                    } catch (ActivityNotFoundException unused) {
                                        // If nothing can handle the VIEW intent, dialog 5 is shown
                                        // instead of the page.
                                        activity.showDialog(5);
                                    }
                                } else if (resultCode == 8) {
                                    activity.finish();
                                }
                            }
                        }));
                    // Passes a null title, the message and two strings from resources.
                    activity.lifecycleHelper.showTitled(null, message,
                        activity.getString(2131821085),
                        activity.getString(2131821172));
                } else {
                    // The plain notice uses infoDialog with a DismissListenerWrapper. Here
                    // resultCode 3 finishes the activity, whereas in the titled branch 3 opens the
                    // browser.
                    activity.lifecycleHelper.infoDialog.setOnDismissListener(
                        new DismissListenerWrapper(
                        activity.lifecycleHelper,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(
                            DialogInterface dialog) {
                                if (activity.lifecycleHelper.resultCode == 3) {
                                    activity.finish();
                                }
                            }
                        }));
                    activity.lifecycleHelper.showNotice(message);
                }
            }
        }
    }

    @Override
    public void run() {
        // Any exception thrown by showStatusDialog is caught here instead of reaching the thread
        // that runs this task.
        try {
            showStatusDialog();
        } catch (Exception e) {
            e.toString();
            // isFinishing is checked so finish is not called again on an activity that is already
            // closing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
