/*
 * Holds the SetupWorker reference behind a lock and turns worker messages into UI updates. cancel
 * and sendSetupDevice enqueue task ids 7 and 4 only while a worker is set.
 * SetupHandler.handleMessage drives the step chain: success on message 0 queues version detection,
 * success on 1 queues serial-ID reading, 2 either cancels for connect type 1 or queues the AP-list
 * fetch for type 0, 3 shows the sorted access points, and 4 or 7 reports the final outcome. The
 * other codes show notices, dialogs or a direct-connection request.
 */
package app.setup.wifi;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import app.network.wifi.WifiNetworkConnector;
import app.notice.AnalyticsTracker;
import app.notice.ExclusiveFlag;
import app.notice.SettingsStore;
import app.print.image.ImageUtil;
import app.printer.setup.SetupController.ControllerCallback;
import app.printer.setup.ShowNoticeTask;
import app.ui.contract.RemoteView;

import printer.wifi.setup.ApInfo;
import printer.wifi.setup.ApInfoListTask;
import printer.wifi.setup.ApSetupTask;
import printer.wifi.setup.DetectVersionTask;
import printer.wifi.setup.SendApInfoTask;
import printer.wifi.setup.SerialIdTask;
import printer.wifi.setup.SetupWorker;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Owns the setup worker hand-off for printer setup communication, mapping task callbacks to UI updates.
 */
public class SetupController {
    /**
     * Guards worker; every enqueue in this file checks worker under it.
     */
    public final Object lock = new Object();

    /**
     * Null means no setup is in progress; every enqueue path and the step branches of
     * handleMessage test it under lock, so clearing it stops further steps.
     */
    @Nullable
    public SetupWorker worker;

    public void cancel() {
        synchronized (lock) {
            if (worker != null) {
                // No-op once worker is cleared. Connect type 1 reaches this after reading the
                // serial ID.
                worker.enqueue(7, false, new ApSetupTask(worker));
            }
        }
    }

    /**
     * apInfo goes to a SendApInfoTask queued with id 4; nothing happens when no worker is set.
     */
    public void sendSetupDevice(ApInfo apInfo) {
        synchronized (lock) {
            if (worker != null) {
                worker.enqueue(4, false, new SendApInfoTask(worker, apInfo));
            }
        }
    }

    /**
     * Receives the setup-worker results.
     */
    public interface SetupCallback {
        void onSetupDevices(ApInfo[] devices);

        void onFailure(int code);

        void onSuccess();

        void lockUi();
    }

    /**
     * Routes setup-worker messages to the paired controller on the main thread.
     */
    public static class SetupHandler extends Handler {
        /**
         * Cast to ControllerCallback in every branch that reaches the owner; any other
         * SetupCallback type throws ClassCastException there.
         */
        public final SetupCallback callback;
        /**
         * Held weakly so queued messages do not keep the controller alive; once it is collected,
         * the step messages are ignored.
         */
        public final WeakReference<SetupController> controllerRef;

        public SetupHandler(SetupController controller, SetupCallback setupCallback) {
            this.controllerRef = new WeakReference<>(controller);
            this.callback = setupCallback;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            // What 10, 12 and 13 carry their data in msg.obj and are handled even after the worker
            // is cleared.
            if (msg != null && msg.what == 10) {
                SetupCallback callback = this.callback;
                String ipAddr = (String) msg.obj;

                app.printer.setup.SetupController owner = ((ControllerCallback) callback).getOwner();
                if (owner.view != null) {
                    // The notice is shown after a 150 ms delay on the main looper, and only while
                    // the owner has a view.
                    new Handler(Looper.getMainLooper()).postDelayed(new ShowNoticeTask(owner, ipAddr), 150L);
                }
                return;
            } else if (msg != null && msg.what == 12) {
                app.printer.setup.SetupController owner = ((ControllerCallback) this.callback).getOwner();
                RemoteView view = owner.view;
                if (view != null) {
                    view.showDirectConnectionFailure(owner.ssid);
                }
                return;
            } else if (msg != null && msg.what == 13) {
                String result = (String) msg.obj;
                
                app.printer.setup.SetupController setupController = ((ControllerCallback) this.callback).getOwner();
                if (null != setupController.view) {
                    // retrying is set only when a view exists to show the Wi-Fi settings guide.
                    setupController.retrying = true;
                    setupController.view.showGuideToWifiSettingDialog(result);
                }
                return;
            }
            if (msg != null) {
                bundle = msg.getData();
            } else {
                bundle = null;
            }
            if (bundle != null) {
                // msg_status defaults to 0, so a bundle without it is treated as success by the
                // step branches.
                int result = bundle.getInt("msg_status", 0);
                // What 9 needs neither the controller nor the worker; a current view of -1 shows
                // the setup screen from the start.
                if (msg.what == 9) {
                    app.printer.setup.SetupController setupController = ((ControllerCallback) this.callback).getOwner();
                    // Clears the exclusive flag, if held, before leaving direct mode; messages 4
                    // and 7 do the same.
                    if (ExclusiveFlag.isActive()) {
                        ExclusiveFlag.release();
                    }
                    setupController.directMode = false;
                    if (null != setupController.view) {
                        setupController.view.dismissAllDialogs();
                        if (setupController.lastPosition == -1) {
                            setupController.view.finishWithResult(0, -1,
                                    setupController.autoMode,
                                    setupController.deviceName);
                        }
                        else {
                            setupController.view.goToPage(setupController.lastPosition);
                        }
                    }
                    return;
                }
                // Setup steps below are dropped once the controller is collected or its worker
                // cleared.
                SetupController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                // Only the worker check runs under this lock; the steps below lock the owner's
                // sessionHolder again before each enqueue, since the worker may be cleared in
                // between.
                synchronized (controller.lock) {
                    if (controller.worker == null) {
                        return;
                    }
                }
                if (msg.what == 0) {
                    app.printer.setup.SetupController owner = ((ControllerCallback) this.callback).getOwner();
                    if (null != owner.view) {
                        // A non-zero result fails the connection step; zero shows the processing
                        // dialog, style 3 for non-zero connect types and 2 for type 0, then queues
                        // version detection.
                        if (result != 0) {
                            owner.view.showSetupFailure();
                            AnalyticsTracker.getInstance().sendEvent("SetupApConnectionSetupActivity", "Failure", 1L);
                        } else {
                            owner.view.showProcessingDialog(false, owner.connectType != 0 ? 3 : 2);
                            AnalyticsTracker.getInstance().sendEvent("SetupApConnectionSetupActivity", "Success", 1L);

                            SetupController session = owner.sessionHolder;
                            synchronized (session.lock) {
                                if (session.worker != null) {
                                    session.worker.enqueue(1, false, new DetectVersionTask(session.worker));
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } else if (msg.what == 1) {
                    boolean directSetupSupported = bundle.getBoolean("msg_direct_setup_support");

                    app.printer.setup.SetupController owner = ((ControllerCallback) this.callback).getOwner();
                    if (null != owner.view) {
                        // Direct-setup support is stored as retryAllowed even on failure; it later
                        // combines with autoMode when the AP list is shown.
                        owner.retryAllowed = directSetupSupported;
                        if (result != 0) {
                            owner.onSetupFailure(result);
                            // -2 is logged as a timeout, and every other non-zero result as a
                            // cancel.
                            if (result == -2) {
                                AnalyticsTracker.getInstance().sendEvent("GetClsVersion", "Timeout", 1L);
                            } else {
                                AnalyticsTracker.getInstance().sendEvent("GetClsVersion", "Cancel", 1L);
                            }
                        } else {
                            AnalyticsTracker.getInstance().sendEvent("GetClsVersion", "Success", 1L);

                            SetupController session = owner.sessionHolder;
                            synchronized (session.lock) {
                                if (session.worker != null) {
                                    session.worker.enqueue(2, false, new SerialIdTask(session.worker));
                                }
                            }
                        }
                    }
                    return;
                } else if (msg.what == 2) {
                    byte[] serialId = bundle.getByteArray("msg_serial_id");

                    app.printer.setup.SetupController owner = ((ControllerCallback) this.callback).getOwner();
                    if (null != owner.view) {
                        if (serialId != null) {
                            ImageUtil.bytesToHexString(serialId);
                        }
                        // The serial ID is stored on setupDevice whenever present, even when
                        // result is non-zero, so setupDevice must already be set by this step.
                        if (serialId != null) {
                            owner.setupDevice.payload = serialId;
                        }
                        if (result != 0) {
                            owner.onSetupFailure(result);
                        } else if (owner.connectType == 1) {
                            AnalyticsTracker.trackScreen("ConnectDirect");
                            owner.sessionHolder.cancel();
                        } else if (owner.connectType != 0) {
                            throw new IllegalStateException();
                        } else {
                            SetupController session = owner.sessionHolder;
                            synchronized (session.lock) {
                                if (session.worker != null) {
                                    session.worker.enqueue(3, false, new ApInfoListTask(session.worker));
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } else if (msg.what == 3) {
                    ApInfo[] apInfos = (ApInfo[]) bundle.getParcelableArray("msg_apinfos");
                    // Sorted by SSID ignoring case, so "beta", "Alpha" becomes "Alpha", "beta"; a
                    // null or empty array is not sorted.
                    if (apInfos != null && apInfos.length != 0) {
                        Arrays.sort(apInfos, new Comparator() {
                            @Override
                            public int compare(Object first, Object second) {
                                return ((ApInfo) first).ssid.compareToIgnoreCase(((ApInfo) second).ssid);
                            }
                        });
                    }

                    app.printer.setup.SetupController owner = ((ControllerCallback) this.callback).getOwner();
                    if (null != owner.view) {
                        if (result != 0) {
                            owner.onSetupFailure(result);
                            AnalyticsTracker.getInstance().sendEvent("GetApList", "Error_" + result, 1L);
                        } else {
                            AnalyticsTracker.getInstance().sendEvent("GetApList", "Success", 1L);
                            if (apInfos == null || apInfos.length == 0) {
                                if (owner.autoMode) {
                                    owner.view.showErrorResult();
                                } else {
                                    owner.view.showErrorResult();
                                }
                                return;
                            }
                            owner.setupDevices = apInfos;
                            // If the phone's Wi-Fi SSID is in the list, the first match is
                            // selected and recommended instead of the full list being shown.
                            if (owner.wifiSsid != null) {
                                int i = 0;
                                while (i < apInfos.length) {
                                    if (owner.wifiSsid.equals(apInfos[i].ssid)) {
                                        owner.selectedIndex = i;
                                        owner.view.showAccessPointRecommendation(apInfos[i].ssid);
                                        return;
                                    }
                                    i++;
                                }
                            }
                            // The flag passed with the list is true only in auto mode with direct
                            // setup reported as supported.
                            owner.view.showAccessPoints(apInfos, owner.autoMode && owner.retryAllowed);
                        }
                        return;
                    }
                    return;
                } else if (msg.what == 4) {
                    app.printer.setup.SetupController owner = ((ControllerCallback) this.callback).getOwner();
                    if (ExclusiveFlag.isActive()) {
                        ExclusiveFlag.release();
                    }
                    owner.directMode = false;
                    if (null != owner.view) {
                        // With a view present, setupDevice must be set; otherwise this step throws
                        // IllegalStateException.
                        if (null != owner.setupDevice) {
                            if (result == 0) {
                                SettingsStore settings = owner.logger;
                                // On success the infrastructure-send flag is saved in the owner's
                                // settings store before success is shown with the device type.
                                settings.putInt("CablelessSendInfra", 1);
                                settings.initStorage();

                                AnalyticsTracker.getInstance().sendEvent("SendInfraSetting", "Success", 1L);
                                owner.view.showSetupSuccess(result, owner.connectType, owner.setupDevice.type);
                            } else {
                                owner.onSetupFailure(result);

                                AnalyticsTracker.getInstance().sendEvent("SendInfraSetting", "Error_" + result, 1L);
                            }
                            return;
                        }
                        throw new IllegalStateException("mSetupDevice cannot be null.");
                    }
                    return;
                } else if (msg.what == 7) {
                    app.printer.setup.SetupController owner = ((ControllerCallback) this.callback).getOwner();
                    if (ExclusiveFlag.isActive()) {
                        ExclusiveFlag.release();
                    }
                    owner.directMode = false;
                    if (null != owner.view) {
                        if (null != owner.setupDevice) {
                            if (result == 0) {
                                SettingsStore settings = owner.logger;
                                // Same flow as message 4, but it saves the AP-mode flag and logs
                                // under a different analytics category.
                                settings.putInt("CablelessSendAP", 1);
                                settings.initStorage();

                                AnalyticsTracker.getInstance().sendEvent("SendStartApMode", "Success", 1L);
                                owner.view.showSetupSuccess(result, owner.connectType, owner.setupDevice.type);
                            } else {
                                owner.onSetupFailure(result);

                                AnalyticsTracker.getInstance().sendEvent("SendStartApMode", "Error_" + result, 1L);
                            }
                            return;
                        }
                        throw new IllegalStateException("mSetupDevice cannot be null.");
                    }
                    return;
                } else if (msg.what == 11) {
                    String targetSsid = bundle.getString("ssid");
                    String targetPassword = bundle.getString("password");
                    app.printer.setup.SetupController owner = ((ControllerCallback) this.callback).getOwner();
                    if (null != owner.view) {
                        // The credentials from the bundle are kept on the owner, which is marked
                        // as connecting before the direct-connection request is shown.
                        owner.ssid = targetSsid;
                        owner.password = targetPassword;
                        owner.connecting = true;

                        // On API 29 and later the current Wi-Fi connection is dropped first.
                        if (Build.VERSION.SDK_INT >= 29) {
                            WifiNetworkConnector.disconnect(owner.context);
                        }

                        owner.view.showRequestDirectConnection(owner.ssid, owner.password);
                    }
                    return;
                } else {
                    // Any what code not handled above throws, so each new worker message needs its
                    // own branch here.
                    throw new IllegalStateException();
                }
            } else {
                // Reached only when msg is null, since Message.getData creates an empty Bundle
                // when none is set.
                return;
            }
        }
    }
}
