/*
 * Runs one Wi-Fi pairing request to a printer on a ThreadedTask worker and turns the printer's
 * answer into listener callbacks. startPairing and start2 each create a WifiPairingJob only when
 * no earlier job is running. The job posts to the printer's requestwifi.cgi endpoint, maps the
 * returned RESULT element to a code and records success or failure in SettingsStore. It then
 * drives the ExtensionCallback's task listener. cancelTask marks the job cancelled and aborts the
 * open connection through a ConnectionAbortThread; a cancelled job reports 3 whatever the printer
 * answered.
 */
package app.printer.wifipairing;

import androidx.annotation.NonNull;

import app.menu.BlockingGate;
import app.menu.ExtensionCallback;
import app.menu.ThreadedTask;
import app.notice.SettingsStore;

import java.io.IOException;

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.wifi.RemoteUiAccessService;

public class WifiPairingTask extends ThreadedTask {
    /**
     * Each start replaces the job, and cancelTask reads it under the same monitor.
     */
    public WifiPairingJob job;

    /**
     * Starts the pairing job for the printer on the worker; false while an earlier one still runs.
     */
    public boolean start2(IjCsPrinterExtension printer, PairingListener listener) {
        synchronized (this) {
            if (super.isRunning()) {
                return false;
            }
            this.job = new WifiPairingJob(printer, listener);
            return startTask(this.job);
        }
    }

    /**
     * The flag is set before the abort, so call() reports a cancel rather than an error once the
     * request fails. The abort only happens once requestWifi has created a client.
     */
    @Override
    public boolean cancelTask() {
        synchronized (this) {
            if (this.job != null) {
                this.job.cancelled = true;
                if (this.job.httpClient != null) {
                    new ConnectionAbortThread(this.job).start();
                }
            }
            return super.cancelTask();
        }
    }

    public static class WifiPairingJob extends BlockingGate {
        /**
         * Written by the cancelling thread and read by the worker, hence volatile.
         */
        public volatile boolean cancelled;
        /**
         * Set on the worker by requestWifi, and read by cancelTask and the abort thread.
         */
        public volatile HttpsClient httpClient;
        public PairingListener listener;
        public IjCsPrinterExtension printer;

        public WifiPairingJob(IjCsPrinterExtension printer, PairingListener listener) {
            this.printer = printer;
            this.listener = listener;
        }

        /**
         * The listener must be an ExtensionCallback, or the cast throws ClassCastException. Any
         * exception in the request or parsing sets result to -1.
         */
        @Override
        public Void call() {
            int result;
            byte[] momKey = null;
            ExtensionCallback callback = (ExtensionCallback) this.listener;
            callback.task.listener.onProgress(callback.printer.getPasswordSkipWifiType());
            try {
                String response = requestWifi();
                result = parseResult(response);
                // Only code 0 stores a key and a success record, and a rejection (3) records
                // nothing. Every other code, including -1 for an unrecognised RESULT, records a
                // failure.
                if (result == 0) {
                    String key = RemoteUiAccessService.getText(response, "PKEY");
                    if (key != null) {
                        // getBytes uses the platform default charset.
                        momKey = key.getBytes();
                    }
                    SettingsStore settings = SettingsStore.getInstance();
                    settings.putTypedString("WiFiPairingSuccess", SettingsStore.getPrinterDisplayName(this.printer), 1);
                    settings.initStorage();
                } else if (result != 3) {
                    SettingsStore settings = SettingsStore.getInstance();
                    settings.putTypedString("WiFiPairingFailure", SettingsStore.getPrinterDisplayName(this.printer), 1);
                    settings.initStorage();
                }
            } catch (Exception e) {
                result = -1;
                momKey = null;
            } finally {
                ((ExtensionCallback) this.listener).onCompleted();
            }
            // Cancellation overrides every code, including success, so a cancelled pairing never
            // saves the key.
            if (this.cancelled) {
                result = 1;
            }
            // 0 saves the key and printer, then waits; if that wait fails, it reports 3 when the
            // task was cancelled and otherwise onReset and 4. Code 1 gives 3, and 4 gives
            // onUnavailable then 4. Any other code gives onReset then 4; for example, NG_REJECT
            // gives 3 and ends in onResult(4).
            switch (result) {
                case 0:
                    callback.printer.setPairingKey(momKey);
                    callback.task.callback.save(callback.task.printer);
                    if (!callback.task.waitForPairing(callback.printer, false)) {
                        if (callback.task.cancelled) {
                            callback.task.listener.onResult(3);
                        } else {
                            callback.task.listener.onReset();
                            callback.task.listener.onResult(4);
                        }
                    }
                    break;
                case 1:
                    callback.task.listener.onResult(3);
                    break;
                default:
                    switch (result) {
                        case 4:
                            callback.task.listener.onUnavailable();
                            callback.task.listener.onResult(4);
                            break;
                        default:
                            callback.task.listener.onReset();
                            callback.task.listener.onResult(4);
                            break;
                    }
            }
            return null;
        }

        // Maps the printer's RESULT value to a pairing result code.
        public final int parseResult(String xml) {
            // MFP_OK gives 0; NG_TIMEOUT and NG_OTHER give 2; NG_REJECT gives 3; NG_SETTING_OFF
            // and NG_SETTING_NOT_ADD give 4. Anything else gives -1, and only call() produces 1,
            // for a cancel.
            String result = RemoteUiAccessService.getText(xml, "RESULT");
            if ("MFP_OK".equals(result)) {
                return 0;
            }
            if ("NG_TIMEOUT".equals(result)) {
                return 2;
            }
            if ("NG_REJECT".equals(result)) {
                return 3;
            }
            if ("NG_SETTING_OFF".equals(result)) {
                return 4;
            }
            if ("NG_SETTING_NOT_ADD".equals(result)) {
                return 4;
            }
            return "NG_OTHER".equals(result) ? 2 : -1;
        }

        /**
         * The client is stored in the field before posting so cancelTask can abort it. It uses a
         * 25-second read timeout and no retries, and an IOException becomes a null response.
         */
        public final String requestWifi() {
            this.httpClient = new HttpsClient();
            this.httpClient.readTimeoutMs = 25000;
            this.httpClient.maxRetries = 0;
            try {
                return this.httpClient.post(String.format("https://%s/special/option/requestwifi.cgi", this.printer.getIpAddress()), null, false);
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * Does the same as start2, under the same monitor.
     */
    public boolean startPairing(IjCsPrinterExtension printer, @NonNull PairingListener listener) {
        synchronized (this) {
            if (!super.isRunning()) {
                this.job = new WifiPairingJob(printer, listener);
                return super.startTask(this.job);
            }
            return false;
        }
    }

    /**
     * call() casts every listener to ExtensionCallback, so implementations need that type.
     */
    public interface PairingListener {
        void onCompleted();
    }
}
