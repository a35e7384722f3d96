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
     * Guards holder; every enqueue in this file checks holder under it.
     */
    public final Object lock = new Object();

    @Nullable
    public SetupWorker holder;

    public void cancel() {
        synchronized (lock) {
            if (holder != null) {
                // No-op once holder is cleared. Connect type 1 reaches this after reading the
                // serial ID.
                holder.enqueue(7, false, new ApSetupTask(holder));
            }
        }
    }

    public void sendSetupDevice(ApInfo apInfo) {
        synchronized (lock) {
            if (holder != null) {
                holder.enqueue(4, false, new SendApInfoTask(holder, apInfo));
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
        public final SetupCallback callback;
        /**
         * Weak, so the handler does not keep the controller alive; results that need it are
         * dropped once it is gone.
         */
        public final WeakReference<SetupController> controllerRef;

        public SetupHandler(SetupController controller, SetupCallback setupCallback) {
            this.controllerRef = new WeakReference<>(controller);
            this.callback = setupCallback;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            // What 10, 12 and 13 carry their data in msg.obj and are handled even after the holder
            // is cleared.
            if (msg != null && msg.what == 10) {
                SetupCallback callback = this.callback;
                String ipAddr = (String) msg.obj;

                app.printer.setup.SetupController owner = ((ControllerCallback) callback).getOwner();
                if (owner.view != null) {
                    // The notice is posted 150 ms later on the main looper.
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
                    setupController.retrying = true;
                    setupController.view.showGuideToWifiSettingDialog(result);
                }
                return;
            }
            // The remaining messages carry their result under "msg_status"; a missing key reads as
            // 0, which every branch treats as success.
            if (msg != null) {
                bundle = msg.getData();
            } else {
                bundle = null;
            }
            if (bundle != null) {
                int result = bundle.getInt("msg_status", 0);
                // What 9 needs neither the controller nor the holder; a current view of -1 shows
                // the setup screen from the start.
                if (msg.what == 9) {
                    app.printer.setup.SetupController setupController = ((ControllerCallback) this.callback).getOwner();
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
                // Setup steps below are dropped once the controller is collected or its holder
                // cleared.
                SetupController controller = controllerRef.get();
                if (controller == null) {
                    return;
                }
                synchronized (controller.lock) {
                    if (controller.holder == null) {
                        return;
                    }
                }
                // Step chain: connection success (0) enqueues version detection, whose success (1)
                // enqueues the serial ID read, whose result (2) leads to the AP list or cancel().
                if (msg.what == 0) {
                    app.printer.setup.SetupController setupController2 = ((ControllerCallback) this.callback).getOwner();
                    if (null != setupController2.view) {
                        if (result != 0) {
                            setupController2.view.showSetupFailure();
                            AnalyticsTracker.getInstance().sendEvent("SetupApConnectionSetupActivity", "Failure", 1L);
                        } else {
                            // Connect type 0 shows variant 2, any other type variant 3.
                            setupController2.view.showProcessingDialog(false, setupController2.connectType != 0 ? 3 : 2);
                            AnalyticsTracker.getInstance().sendEvent("SetupApConnectionSetupActivity", "Success", 1L);

                            SetupController setupController3 = setupController2.sessionHolder;
                            synchronized (setupController3.lock) {
                                if (setupController3.holder != null) {
                                    setupController3.holder.enqueue(1, false, new DetectVersionTask(setupController3.holder));
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } else if (msg.what == 1) {
                    boolean nsr = bundle.getBoolean("msg_direct_setup_support");

                    app.printer.setup.SetupController setupController4 = ((ControllerCallback) this.callback).getOwner();
                    if (null != setupController4.view) {
                        // Stored before the result check so it is set on both the success and the
                        // error path.
                        setupController4.retryAllowed = nsr;
                        if (result != 0) {
                            setupController4.onSetupFailure(result);
                            // -2 is logged as a timeout, any other nonzero result as a cancel.
                            if (result == -2) {
                                AnalyticsTracker.getInstance().sendEvent("GetClsVersion", "Timeout", 1L);
                            } else {
                                AnalyticsTracker.getInstance().sendEvent("GetClsVersion", "Cancel", 1L);
                            }
                        } else {
                            AnalyticsTracker.getInstance().sendEvent("GetClsVersion", "Success", 1L);

                            SetupController setupController5 = setupController4.sessionHolder;
                            synchronized (setupController5.lock) {
                                if (setupController5.holder != null) {
                                    setupController5.holder.enqueue(2, false, new SerialIdTask(setupController5.holder));
                                }
                            }
                        }
                    }
                    return;
                } else if (msg.what == 2) {
                    byte[] result2 = bundle.getByteArray("msg_serial_id");

                    app.printer.setup.SetupController setupController6 = ((ControllerCallback) this.callback).getOwner();
                    if (null != setupController6.view) {
                        if (result2 != null) {
                            ImageUtil.bytesToHexString(result2);
                        }
                        // The payload is kept even when the result reports an error.
                        if (result2 != null) {
                            setupController6.setupDevice.payload = result2;
                        }
                        if (result != 0) {
                            setupController6.onSetupFailure(result);
                        } else if (setupController6.connectType == 1) {
                            AnalyticsTracker.trackScreen("ConnectDirect");
                            setupController6.sessionHolder.cancel();
                        } else if (setupController6.connectType != 0) {
                            throw new IllegalStateException();
                        } else {
                            SetupController setupController8 = setupController6.sessionHolder;
                            synchronized (setupController8.lock) {
                                if (setupController8.holder != null) {
                                    setupController8.holder.enqueue(3, false, new ApInfoListTask(setupController8.holder));
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } else if (msg.what == 3) {
                    ApInfo[] result3 = (ApInfo[]) bundle.getParcelableArray("msg_apinfos");
                    // Sorted by SSID ignoring case before use, so selectedIndex refers to the
                    // sorted order; for example "b", "A" becomes "A", "b".
                    if (result3 != null && result3.length != 0) {
                        Arrays.sort(result3, new Comparator() {
                            @Override
                            public int compare(Object obj, Object obj2) {
                                return ((ApInfo) obj).ssid.compareToIgnoreCase(((ApInfo) obj2).ssid);
                            }
                        });
                    }

                    app.printer.setup.SetupController setupController9 = ((ControllerCallback) this.callback).getOwner();
                    if (null != setupController9.view) {
                        if (result != 0) {
                            setupController9.onSetupFailure(result);
                            AnalyticsTracker.getInstance().sendEvent("GetApList", "Error_" + result, 1L);
                        } else {
                            AnalyticsTracker.getInstance().sendEvent("GetApList", "Success", 1L);
                            // A successful but empty list shows the no-access-point screen instead
                            // of the list.
                            if (result3 == null || result3.length == 0) {
                                if (setupController9.autoMode) {
                                    setupController9.view.showErrorResult();
                                } else {
                                    setupController9.view.showErrorResult();
                                }
                                return;
                            }
                            setupController9.setupDevices = result3;
                            // An exact, case-sensitive match with the SSID to connect is selected
                            // directly and the list is not shown.
                            if (setupController9.wifiSsid != null) {
                                int i = 0;
                                while (i < result3.length) {
                                    if (setupController9.wifiSsid.equals(result3[i].ssid)) {
                                        setupController9.selectedIndex = i;
                                        setupController9.view.showAccessPointRecommendation(result3[i].ssid);
                                        return;
                                    }
                                    i++;
                                }
                            }
                            setupController9.view.showAccessPoints(result3, setupController9.autoMode && setupController9.retryAllowed);
                        }
                        return;
                    }
                    return;
                } else if (msg.what == 4) {
                    app.printer.setup.SetupController setupController10 = ((ControllerCallback) this.callback).getOwner();
                    // The flag is released before the view check, so it is freed even with no view
                    // attached.
                    if (ExclusiveFlag.isActive()) {
                        ExclusiveFlag.release();
                    }
                    setupController10.directMode = false;
                    if (null != setupController10.view) {
                        // setupDevice must be set by now; a null one throws, but only while a view
                        // is attached.
                        if (null != setupController10.setupDevice) {
                            if (result == 0) {
                                SettingsStore settingsStore10 = setupController10.logger;
                                settingsStore10.putInt2("CablelessSendInfra", 1);
                                settingsStore10.initStorage();

                                AnalyticsTracker.getInstance().sendEvent("SendInfraSetting", "Success", 1L);
                                setupController10.view.showSetupSuccess(result, setupController10.connectType, setupController10.setupDevice.type);
                            } else {
                                setupController10.onSetupFailure(result);

                                AnalyticsTracker.getInstance().sendEvent("SendInfraSetting", "Error_" + result, 1L);
                            }
                            return;
                        }
                        throw new IllegalStateException("mSetupDevice cannot be null.");
                    }
                    return;
                } else if (msg.what == 7) {
                    app.printer.setup.SetupController setupController11 = ((ControllerCallback) this.callback).getOwner();
                    if (ExclusiveFlag.isActive()) {
                        ExclusiveFlag.release();
                    }
                    setupController11.directMode = false;
                    if (null != setupController11.view) {
                        if (null != setupController11.setupDevice) {
                            if (result == 0) {
                                SettingsStore settingsStore11 = setupController11.logger;
                                settingsStore11.putInt2("CablelessSendAP", 1);
                                settingsStore11.initStorage();

                                AnalyticsTracker.getInstance().sendEvent("SendStartApMode", "Success", 1L);
                                setupController11.view.showSetupSuccess(result, setupController11.connectType, setupController11.setupDevice.type);
                            } else {
                                setupController11.onSetupFailure(result);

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
                    app.printer.setup.SetupController setupController12 = ((ControllerCallback) this.callback).getOwner();
                    if (null != setupController12.view) {
                        setupController12.ssid = targetSsid;
                        setupController12.password = targetPassword;
                        setupController12.connecting = true;

                        // On API 29 and above the current network is disconnected before
                        // connecting to the target.
                        if (Build.VERSION.SDK_INT >= 29) {
                            WifiNetworkConnector.disconnect(setupController12.context);
                        }

                        setupController12.view.showRequestDirectConnection(setupController12.ssid, setupController12.password);
                    }
                    return;
                } else {
                    // An unknown code with a bundle throws; a null message or bundle is ignored.
                    throw new IllegalStateException();
                }
            } else {
                return;
            }
        }
    }
}
