/*
 * Runs printer Wi-Fi pairing on a background thread and reports the outcome through a
 * PairingAuthListener. PairingTask wraps one PairingWorker and starts or cancels it under its own
 * lock. Cancelling sets a flag and a result code that the worker checks between network steps. The
 * worker can first confirm an existing pairing key with checkwifi.cgi. It then fetches a code from
 * rqwfchg.cgi, derives an auth code from that code and the pairing key, runs the listener's
 * password check and releases the listener's latch.
 */
package app.printer.wifipairing;

import android.net.Uri;
import android.os.Process;

import app.menu.PrinterConnector.ConnectWorker;
import app.menu.PrinterConnector.ConnectWorker.PairingAuthListener;
import app.menu.ThreadedTask;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.wifi.RemoteUiAccessService;

public class PairingTask extends ThreadedTask {
    public PairingWorker task;

    public PairingTask(IjCsPrinterExtension ijCsPrinterExtension, PairingResultCallback pairingResultCallback, boolean checkPairing) {
        super();
        this.task = new PairingWorker(ijCsPrinterExtension, pairingResultCallback, checkPairing);
    }

    public boolean startPairing() {
       synchronized (this) {
            // Returns false when there is no worker; otherwise it returns the result of startTask.
            return this.task != null && super.startTask(this.task);
        }
    }

    public boolean cancelWithCode(int resultCode) {
        boolean cancelTask;
        // Both this task's lock and the worker's lock are held while the worker's fields are set,
        // so any code the worker reports afterwards is the one given here.
        synchronized (this) {
            if (this.task != null) {
                PairingWorker pairingTask = this.task;
                synchronized (pairingTask) {
                    pairingTask.resultCode = resultCode;
                    pairingTask.cancelled = true;
                }
            }
            cancelTask = super.cancelTask();
        }
        return cancelTask;
    }

    public static class PairingWorker implements Callable {
        public IjCsPrinterExtension extension;
        public PairingResultCallback callback;
        /**
         * Volatile so that the background thread sees a cancellation set from another thread. It
         * is only polled between steps, so a request already in progress runs to its end.
         */
        public volatile boolean cancelled;
        public boolean checkPairing;
        /**
         * The code reported on cancellation; it stays 2 until cancelWithCode supplies another.
         */
        public int resultCode = 2;

        public PairingWorker(IjCsPrinterExtension ijCsPrinterExtension, PairingResultCallback pairingResultCallback, boolean checkPairing) {
            this.extension = ijCsPrinterExtension;
            this.callback = pairingResultCallback;
            this.checkPairing = checkPairing;
        }

        @Override
        public Object call() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // With checkPairing, pairing goes on only when the printer answers MFP_OK to the
            // hashed pairing key. A missing key, a null hash, a network error or any other answer
            // reports 0, or the cancel code if the task was cancelled.
            if (this.checkPairing) {
                boolean isPaired = false;
                byte[] pair = this.extension.getPairingKey();
                if (pair != null) {
                    byte[] pairBytes = RemoteUiAccessService.makePairingKeyHashForValidation(pair);
                    if (pairBytes != null) {
                        HttpsClient httpsClient = new HttpsClient();
                        String fetchUrl = String.format("https://%s/special/option/checkwifi.cgi", this.extension.getIpAddress());
                        // getEncodedQuery yields a form-style string such as PKEY=<percent-encoded
                        // hash>, which is posted as the request body.
                        String query = new Uri.Builder().
                                appendQueryParameter("PKEY", new String(pairBytes))
                                .build().getEncodedQuery();

                        try {
                            String response = httpsClient.post(fetchUrl, query, false);
                            String result = RemoteUiAccessService.getText(response, "RESULT");
                            if (result != null) {
                                if ("MFP_OK".equals(result)) {
                                    isPaired = true;
                                } else if ("MFP_NG".equals(result)) {
                                }
                            }
                        } catch (IOException ignored) {
                        }
                    }
                }

                if (!isPaired) {
                    if (this.cancelled) {
                        ((PairingAuthListener) this.callback).onPairingResult(this.resultCode);
                    } else {
                        ((PairingAuthListener) this.callback).onPairingResult(0);
                    }
                    return null;
                }
            }

            // Cancellation is checked here and again after the request, because it can arrive
            // during either network call.
            if (this.cancelled) {
                ((PairingAuthListener) this.callback).onPairingResult(this.resultCode);
                return null;
            }

            HttpsClient httpsClient = new HttpsClient();
            String response = null;
            String pairingUrl = String.format("https://%s/rqwfchg.cgi", this.extension.getIpAddress());

            try {
                // This request has no body. The MFPRCODE text of the reply is the input to
                // generateAuthCode.
                response = RemoteUiAccessService.getText(httpsClient.post(pairingUrl, null, false), "MFPRCODE");
            } catch (IOException ignored) {
            }

            if (this.cancelled) {
                ((PairingAuthListener) this.callback).onPairingResult(this.resultCode);
                return null;
            }

            // Code 1 means no code was obtained, from a network error or a missing MFPRCODE field.
            // Code 2 below means the auth code could not be derived.
            if (response == null) {
                ((PairingAuthListener) this.callback).onPairingResult(1);
                return null;
            }

            String result = RemoteUiAccessService.generateAuthCode(
                    this.extension.getPairingKey(), response);

            if (result == null) {
                ((PairingAuthListener) this.callback).onPairingResult(2);
                return null;
            }

            PairingAuthListener pairingAuthListener = (PairingAuthListener) this.callback;
            ConnectWorker connectWorker = pairingAuthListener.worker;
            // The listener's verdict on the auth code is stored on its worker, and counting down
            // the latch releases whoever waits on it. Within this method, only this success path
            // counts down the latch and skips onPairingResult.
            connectWorker.connected = connectWorker.listener.onPasswordCheck(result);
            CountDownLatch countDown = pairingAuthListener.latch;
            countDown.countDown();

            return null;
        }
    }

    public interface PairingResultCallback {
        void onPairingResult(int resultCode);
    }
}
