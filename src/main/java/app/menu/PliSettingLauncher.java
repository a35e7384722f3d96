/*
 * Sends a printer's agreement setting on a background thread. start() builds a PliSettingThread
 * from the device's address, protocol and connection type. That thread sends one configuration and
 * reports a result code to the listener on the worker thread. The worker field is guarded by this
 * object's lock, so only one thread can be started at a time; stop() interrupts it and clears the
 * field.
 */
package app.menu;

import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.device.printer.PrinterDevice;
import app.gallery.ConverterSession;
import app.printer.core.ConfigurationSender;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;

public class PliSettingLauncher {

    public interface ResultListener {
        @WorkerThread
        void onResult(int result);
    }

    /**
     * Cleared only by stop(), not when the thread ends, so start() does nothing after a finished
     * run until stop() is called.
     */
    public Thread worker;

    public void start(int mode, @NonNull PrinterDevice device, @NonNull ResultListener listener) {
        synchronized (this) {
            if (worker != null) {
                return;
            }
            // Agreement type 2 routes mode into webservice_agreement instead of pli_agreement.
            boolean isWs = device.getPliAgreementType() == 2;
            PliSettingThread thread = new PliSettingThread(mode,
                    device.getIpAddress(),
                    isWs,
                    device.getProtocolGettingStatus(),
                    device.getConnectionType(),
                    listener);
            worker = thread;
            thread.start();
        }
    }

    public void stop() {
        synchronized (this) {
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
        }
    }

    public static class PliSettingThread extends Thread {

        public final ConfigurationSender sender = new ConfigurationSender();

        public final boolean isWs;
        public final int mode;
        public final String ip;
        public final int protocol;
        public final int type;
        public final ResultListener listener;

        public PliSettingThread(int mode, @NonNull String ip, boolean isWs, int protocol, int type,
                                @NonNull ResultListener listener) {
            // Only modes 1, 2 and 3 are accepted; any other value throws before any field is set.
            if (mode != 3 && mode != 2 && mode != 1) {
                throw new IllegalStateException();
            }
            this.isWs = isWs;
            this.mode = mode;
            this.ip = ip;
            this.protocol = protocol;
            this.type = type;
            this.listener = listener;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            ConverterSession session = ConverterSession.acquire(MyApplication.getAppContext());
            session.open();

            // 0 = success, -1 = error, 1 = interrupted
            int errorValue = 0;

            // Connection type 2 passes 0 to the keyed listener and every other type passes 1; the
            // same value is sent before and after the request.
            boolean localSetting = this.type != 2;
            KeyedNetworkListener task = KeyedNetworkListener.getInstance("set_pli_setting");
            task.onScanComplete(localSetting ? 1 : 0);

            CLSSConfigurationDeviceInfo info = new CLSSConfigurationDeviceInfo();
            info.init();

            if (isWs) {
                info.webservice_agreement = mode;
            } else {
                info.pli_agreement = mode;
            }

            try {
                // A non-zero reply from the sender becomes -1. An interrupt restores the thread's
                // interrupt flag and reports 1.
                int result = sender.sendConfiguration(ip, protocol, info);
                if (result != 0) {
                    errorValue = -1;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                errorValue = 1;
            }

            KeyedNetworkListener.getInstance("set_pli_setting").onScanProgress(localSetting ? 1 : 0);

            // The session is closed before the listener runs, so the listener is called only after
            // the session is released.
            session.close();
            listener.onResult(errorValue);
        }
    }
}
