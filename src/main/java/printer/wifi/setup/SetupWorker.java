/*
 * Runs setup Tasks on one background HandlerThread and reports each result to callbackHandler as a
 * Message carrying the task's message id and its Bundle. Tasks share this object's public state:
 * DetectVersionTask fills version and executor, other tasks flip executorBusy and connecting, and
 * cancel() sets cancelled so that a running poll can stop. connectAp joins the printer's network
 * before the other tasks use it, and cancel() queues a cleanup task that cancels the executor,
 * leaves the printer's network and quits the thread.
 */
package printer.wifi.setup;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import app.device.network.ConnectionTypeHelper;
import app.network.wifi.ScanListener;
import app.network.wifi.WifiAutoConnector;
import app.network.wifi.WifiNetworkConnector;

import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupExecutor;

/**
 * The Setup worker Handler enable setup executors to run in a background thread.
 * It also handles connection behaviors for setup.
 */
public class SetupWorker {

    public final WifiConnector connector;
    public final Context context;
    public final WifiNetwork network;
    public final Handler callbackHandler;

    // -1 until the version has been detected
    public int version = -1;
    public Handler workerHandler;
    public final HandlerThread workerThread;
    public final ScanListener busyListener;
    public final WifiAutoConnector wifiHelper;
    /**
     * Null until DetectVersionTask picks one; tasks that call it depend on that task having run
     * first.
     */
    public SetupExecutor executor = null;

    public WifiConnector pendingConnector = null;

    public boolean cancelled = false;
    public boolean connecting = false;
    public boolean executorBusy = false;
    /**
     * Replaced before each wait in connectAp; notifyLatch releases whichever latch is current at
     * that moment.
     */
    public CountDownLatch latch;

    public static final int STATUS_SUCCESS = 0;

    /**
     * The setup worker thread constructor.
     *
     * @param context   The Context
     * @param handler   The instance used to communicate callback messages
     * @param device    The Wi-Fi network device
     * @param listener  The listener notified before and after each task
     * @param connected Either the connection to printer is already established
     */
    public SetupWorker(@NonNull Context context, @NonNull Handler handler, @NonNull WifiNetwork device, @NonNull ScanListener listener, boolean connected) {
        this.context = context.getApplicationContext();
        // Level 0 gives this connector a 30000 connect timeout and a 60000 wait timeout; it serves
        // the pre-Q path of connectAp.
        this.connector = new WifiConnector(this.context, 0);
        this.wifiHelper = new WifiAutoConnector(this.context, false, 0);
        this.callbackHandler = handler;
        this.network = device;
        this.workerThread = new HandlerThread("SetupThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.busyListener = listener;

        // When already connected, both flags start true, so a cancel before any task still cancels
        // the executor if one exists and leaves the printer's network.
        this.connecting = connected;
        this.executorBusy = connecting;
    }

    /**
     * Invoke the worker thread to connect to device Wi-Fi network.
     * The thread terminates upon completion.
     */
    public void connectAp() {
        final ApInfo apInfo = new ApInfo();
        apInfo.ssid = this.network.ssid;
        apInfo.password = "";

        // Set before queueing so that a cancel which runs first still disconnects.
        connecting = true;

        enqueue(GET_VERSION, false, new Task() {
            @Override
            public Bundle execute() {
                Bundle msgData;

                if (ConnectionTypeHelper.isSameSsid(ConnectionTypeHelper.getCurrentSsid(context), apInfo.ssid)) {
                    msgData = new Bundle();
                    msgData.putInt("msg_status", STATUS_SUCCESS);
                    return msgData;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android Q and later the connection is a handshake with the callback side.
                    // Each latch is created before the message or connect call that leads to
                    // notifyLatch, so a release that arrives quickly is not lost on an older or
                    // null latch.
                    latch = new CountDownLatch(1);
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = apInfo.ssid;
                    callbackHandler.sendMessage(msg);

                    // wait until notifyLatch() releases the latch.
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        msgData = new Bundle();
                        msgData.putInt("msg_status", 2);
                        return msgData;
                    }

                    // set the new latch
                    latch = new CountDownLatch(1);
                    WifiNetworkConnector.connect(context, apInfo.ssid, apInfo.password, 0, 30000);

                    // wait for the new callback.
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        WifiNetworkConnector.disconnect(context);
                        msgData = new Bundle();
                        msgData.putInt("msg_status", 2);
                        return msgData;
                    }

                    // check the connected ssid.
                    if (ConnectionTypeHelper.isSameSsid(ConnectionTypeHelper.getCurrentSsid(context), apInfo.ssid)) {
                        msgData = new Bundle();
                        msgData.putInt("msg_status", STATUS_SUCCESS);
                        return msgData;
                    }

                    // notify the callback handler once more and wait for it.
                    latch = new CountDownLatch(1);
                    msg = new Message();
                    msg.what = 13;
                    msg.obj = apInfo.ssid;
                    callbackHandler.sendMessage(msg);

                    // wait for the last callback.
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        msgData = new Bundle();
                        msgData.putInt("msg_status", 2);
                        return msgData;
                    }

                    if (ConnectionTypeHelper.isSameSsid(ConnectionTypeHelper.getCurrentSsid(context), apInfo.ssid)) {
                        msgData = new Bundle();
                        msgData.putInt("msg_status", STATUS_SUCCESS);
                        return msgData;
                    }
                    // The SSID still differs after the last callback, so the requested network is
                    // dropped and -1 is reported.
                    WifiNetworkConnector.disconnect(context);
                    msgData = new Bundle();
                    msgData.putInt("msg_status", -1);
                    return msgData;
                } else {
                    // Before Q, WifiConnector blocks until it returns 1 (joined), -1 (cancelled)
                    // or -2; for example, -1 from a cancel maps to status 2, and -2 maps to -1.
                    int status = connector.connect(apInfo.ssid, apInfo.password);
                    msgData = new Bundle();
                    // -2: failed or another connection is in progress
                    if (status == -2) {
                        msgData.putInt("msg_status", -1);
                    } else if (status == 1) {
                        msgData.putInt("msg_status", STATUS_SUCCESS);
                    } else {
                        msgData.putInt("msg_status", 2);
                    }
                    return msgData;
                }
            }
        });
    }

    /**
     * Releases the worker waiting on the latch.
     */
    public void notifyLatch() {
        // The latch is null before the first wait; counting down a latch that is already at zero
        // has no effect, so extra calls are harmless.
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Quits the worker thread and halts any running command as soon as possible.
     */
    public void cancel() {
        // Repeat calls return early, so only one cleanup task is ever queued.
        if (cancelled) {
            return;
        }
        cancelled = true;
        // Stops a pre-Q connect that is in progress now, rather than waiting for the queued
        // cleanup to run.
        connector.cancel();
        if (pendingConnector != null) {
            pendingConnector.cancel();
        }
        // Posted to the worker queue, so it runs after the current and earlier tasks; unlike
        // CancelAction, it cancels the executor with forced set, which for NccSetupExecutor sends
        // only status 0.
        enqueue(CANCEL_TASK, false, new Task() {
            @Override
            public Bundle execute() {
                Bundle message = new Bundle();

                // Cancel current running command
                if (executorBusy) {
                    try {
                        if (executor != null) {
                            executor.cancel(true);
                        }
                    } catch (SetupException ignored) {
                    }
                    executorBusy = false;
                }

                // Disconnect to printer AP and reconnect to user network.
                if (connecting) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        WifiNetworkConnector.disconnect(context);
                    } else {
                        wifiHelper.restoreWifi();
                    }
                    connecting = false;
                }

                //Quit worker thread.
                workerThread.quit();

                message.putInt("msg_status", STATUS_SUCCESS);
                return message;
            }
        });
    }

    public final void enqueue(final int messageId, boolean runImmediate, final Task task) {
        // Starts the thread on first use; getLooper blocks until the looper exists and returns
        // null only if the thread is not alive, so the loop retries until a looper is returned.
        if (!workerThread.isAlive()) {
            workerThread.start();
            Looper workerLooper = null;
            while (null == workerLooper) {
                workerLooper = workerThread.getLooper();
            }
            workerHandler = new Handler(workerLooper);
        }
        // runImmediate bypasses the serial queue with a new thread, so such a task can run
        // alongside a queued one; queued tasks run one at a time, in order.
        if (runImmediate) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    runTask(SetupWorker.this, messageId, task);
                }
            }).start();
        } else {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    runTask(SetupWorker.this, messageId, task);
                }
            });
        }
    }

    public static void runTask(SetupWorker enclosing, int messageId, Task task) {
        // embedded is 1 for NETWORK_WIFI networks and 0 otherwise, and it is passed to the
        // listener both before and after the task.
        int embedded = (enclosing.network.type == WifiNetwork.NETWORK_WIFI) ? 1 : 0;

        enclosing.busyListener.onScanComplete(embedded);
        Bundle msgData;
        try {
            msgData = task.execute();
        } catch (SetupException e) {
            Log.getStackTraceString(e);
            msgData = new Bundle();
            msgData.putInt("msg_status", e.errorCode);
        } finally {
            // Placed in finally so the after-task callback fires even when execute throws; only
            // SetupException is turned into a reply, so any other exception skips the reply
            // message.
            enclosing.busyListener.onScanProgress(embedded);
        }

        Message msg = enclosing.callbackHandler.obtainMessage(messageId);
        msg.setData(msgData);
        enclosing.callbackHandler.sendMessage(msg);
    }

    private static final int GET_VERSION = 0;
    private static final int CANCEL_TASK = 9;

    public interface Task {
        /**
         * Returns the reply data, normally with a msg_status int; a thrown SetupException becomes
         * a bundle holding only its errorCode.
         */
        Bundle execute() throws SetupException;
    }
}
