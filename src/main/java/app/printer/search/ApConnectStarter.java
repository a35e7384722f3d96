/*
 * Tries to join a Wi-Fi access point by name on a worker thread, then reports the outcome through
 * the SelectActivity reached from the callback's host. connect refuses to start while a task is
 * running and otherwise hands a ConnectTask to the ThreadedTask base. The task's call tries a
 * two-step join only below Android Q. It then either hides the connecting dialog and launches
 * setup, or hides it and shows an error dialog. On Android Q and later isSuccess stays false, so
 * the error dialog is shown without any connection attempt.
 */
package app.printer.search;

import android.os.Build;

import androidx.annotation.NonNull;

import app.menu.CommandDispatcher;
import app.menu.ThreadedTask;
import app.network.wifi.WifiAutoConnector;
import app.notice.AnalyticsTracker;
import app.ui.listener.SelectActivityCallbackAdapter;

import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public class ApConnectStarter extends ThreadedTask {
    /**
     * Holds the task from the most recent accepted connect call; each accepted call replaces it.
     */
    public ConnectTask task;

    /**
     * Returns false without starting anything while a task runs, otherwise whatever startTask
     * returns. Holding the lock on this makes the isRunning check and the start one step, so two
     * concurrent callers cannot both start a task.
     */
    public boolean connect(@NonNull ConnectCallback apConnectCallback, @NonNull String apName) {
        synchronized (this) {
            if (isRunning()) {
                return false;
            }
            task = new ConnectTask(apConnectCallback, apName);
            return super.startTask(task);
        }
    }

    public static class ConnectTask implements Callable<Void> {
        public String ssid;
        public ConnectCallback apCallback;

        public ConnectTask(ConnectCallback apConnectCallback, String apName) {
            apCallback = apConnectCallback;
            ssid = apName;
        }

        @Override
        public Void call() {
            boolean isSuccess = false;

            // A null name skips all connection work and goes straight to the failure dialog.
            if (ssid == null) {
                // The callback's owner holds the adapter that reports back to SelectActivity
                SelectActivityCallbackAdapter adapter = (SelectActivityCallbackAdapter) apCallback.getHost();
                SelectActivity.hideConnectingDialog(adapter.activity);
                adapter.activity.showWebBrariZoDialog(2131820907);
                return null;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                WifiAutoConnector wifi = new WifiAutoConnector(MyApplication.getAppContext(), false, 0);

                // The do-while(false) body runs once, and each failed step breaks straight to the
                // result handling below. Each step may wait up to 30000 ms. An interrupt seen
                // after either step forces failure even when the step itself succeeded.
                do {
                    isSuccess = wifi.connect(ssid, null, 30000);
                    if (Thread.currentThread().isInterrupted()) {
                        isSuccess = false;
                        break;
                    }
                    if (!isSuccess) {
                        AnalyticsTracker.getTracker().logEvent("SetupApConnectionSelectActivity", "ConnectFailureInApp", 1L);
                        break;
                    }
                    // The second step runs only after connect has returned true for the same name.
                    isSuccess = wifi.connectTo(ssid, 30000);
                    if (Thread.currentThread().isInterrupted()) {
                        isSuccess = false;
                        break;
                    }
                    if (!isSuccess) {
                        AnalyticsTracker.getTracker().logEvent("SetupApConnectionSelectActivity", "ConnectFailureInApp", 1L);
                        break;
                    }
                } while (false);
            }

            if (isSuccess) {
                SelectActivityCallbackAdapter adapter = (SelectActivityCallbackAdapter) apCallback.getHost();
                SelectActivity.hideConnectingDialog(adapter.activity);
                AnalyticsTracker.getTracker().logEvent("SetupApConnectionSelectActivity", "ConnectSuccessInApp", 1L);
                SelectActivity activity = adapter.activity;
                // The flag is set before launchSetupActivity is called with the success path's
                // arguments.
                activity.pendingSsidSetup = true;
                activity.launchSetupActivity(3, false);
            } else {
                SelectActivityCallbackAdapter adapter = (SelectActivityCallbackAdapter) apCallback.getHost();
                SelectActivity.hideConnectingDialog(adapter.activity);
                adapter.activity.showWebBrariZoDialog(2131820907);
            }
            return null;
        }
    }

    /**
     * call casts the returned host to SelectActivityCallbackAdapter on every path, so the host
     * given here must be of that type.
     */
    public interface ConnectCallback {
        CommandDispatcher.DispatcherHost getHost();
    }
}
