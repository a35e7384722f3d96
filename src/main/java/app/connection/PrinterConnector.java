/*
 * Wraps printer status queries and configuration commands in RxJava sources and keeps the
 * printer's network binding around them. observeStatus chains StatusSource (fetchStatus),
 * StatusMapper (extractStatus), NetworkBindConsumer (bindNetwork) and DisconnectAction
 * (unbindNetwork), so the binding lasts for the whole life of a subscription. SetConfigSource
 * drives setConfiguration, while ReleaseConsumer and ReleaseAction call bindNetworkForConfig and
 * unbindNetworkAfterRelease. isPrinterReachable runs the same bind, work and unbind sequence
 * synchronously around a printer search, and every binding call goes through the connectionTask
 * listener.
 */
package app.connection;

import android.annotation.SuppressLint;

import app.device.network.ConnectionTypeHelper;
import app.device.printer.PrinterDevice;
import app.domain.velvanex.model.ContentInfo;
import app.domain.velvanex.model.StatusCommand;
import app.menu.KeyedNetworkListener;
import app.print.image.ImageUtil;
import app.printer.core.DeviceStatusProvider;
import app.printer.core.StatusFetcher;
import app.printer.search.PrinterFinder;

import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableDoFinally;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationWithoutStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * Queries printer status, sends configuration commands and checks whether a
 * printer can be found, holding the printer's network binding meanwhile.
 */
public class PrinterConnector implements Connector {

    public StatusCommand cmd = StatusCommand.GET_STATUS;

    /**
     * Emits the printer's status; the network binding is held from
     * subscription until the stream terminates.
     */
    @SuppressLint("CheckResult")
    public Observable<CLSSStatusResponseDevice> observeStatus(final PrinterDevice device) {
        // Observable.create calls onSubscribe before running StatusSource, so the doOnSubscribe
        // binding below happens before the status query is sent.
        Observable<StatusFetcher.DeviceStatusResult> source = Observable.create(new StatusSource(device));
        Observable<CLSSStatusResponseDevice> operator = source.map(StatusMapper.instance);
        NetworkBindConsumer observer = new NetworkBindConsumer(this, device);
        Observable<CLSSStatusResponseDevice> subscribed = operator.doOnSubscribe(observer);
        DisconnectAction onFinally = new DisconnectAction(this, device);
        // Building ObservableDoFinally directly matches doFinally(onFinally): unbindNetwork runs
        // once after onComplete, onError or disposal.
        ObjectHelper.requireNonNull(onFinally, "onFinally is null");
        return new ObservableDoFinally<>(subscribed, onFinally);
    }

    public static void fetchStatus(PrinterDevice device, ObservableEmitter observableEmitter) {

        StatusFetcher statusFetcher = new StatusFetcher();
        try {
            // Only InterruptedException is caught here; any other exception thrown inside the
            // create callback is turned into onError by Observable.create.
            StatusFetcher.DeviceStatusResult deviceStatusResult = (StatusFetcher.DeviceStatusResult) statusFetcher.queryStatusInternal(
                    device.getIpAddress(), device.getProtocolGettingStatus(),
                    true, new DeviceStatusProvider(statusFetcher), false, false, 20, true);
            // A nonzero result code is reported as IllegalStateException.
            if (deviceStatusResult.code != 0) {
                if (!observableEmitter.isDisposed()) {
                    observableEmitter.onError(
                            new IllegalStateException("Response result is failed"));
                }
            }
            observableEmitter.onNext(deviceStatusResult);
            observableEmitter.onComplete();

        } catch (InterruptedException e) {
            if (!observableEmitter.isDisposed()) {
                observableEmitter.onError(e);
            }
        }

    }

    public static CLSSStatusResponseDevice extractStatus(
            StatusFetcher.DeviceStatusResult deviceStatusResult) {
        // This runs inside map, so when the query returned no device the exception below reaches
        // the subscriber as onError.
        if (deviceStatusResult.device != null) {
            return deviceStatusResult.device;
        }
        throw new IllegalStateException("Response status is null.");
    }

    public static void setConfiguration(PrinterDevice device, ContentInfo contentInfo, CompletableEmitter observableEmitter) {

        // The command carries the content's id, name and description; a false result fails the
        // Completable with IllegalStateException.
        boolean result = device.sendSetConfigurationWithoutStartJob(
                new CLSSSetConfigurationWithoutStartJobParam(contentInfo.id, contentInfo.name,
                        contentInfo.description));
        if (result) {
            observableEmitter.onComplete();
        } else {
            IllegalStateException error = new IllegalStateException("Send command failed");
            observableEmitter.onError(error);
        }

    }

    /**
     * Lazily created under the class lock and then reused.
     */
    public static PrinterConnector getInstance() {
        synchronized (PrinterConnector.class) {
            if (instance == null) {
                instance = new PrinterConnector();
            }
            return instance;
        }
    }

    public KeyedNetworkListener connectionTask;

    public PrinterConnector() {
        connectionTask = KeyedNetworkListener.getInstance("ConnectionPrinterSmartBrariZo");
    }

    public static PrinterConnector instance = null;

    /**
     * Casts the device to IjCsPrinterExtension, so a PrinterDevice of any other type throws
     * ClassCastException. Binding reports the device's bindNetWorkType() to onScanComplete, and
     * unbindNetwork reports the same value to onScanProgress.
     */
    public void bindNetwork(PrinterDevice device, Disposable onSuccess) {
        IjCsPrinterExtension ijPrinter = (IjCsPrinterExtension) device;

        connectionTask.onScanComplete(ijPrinter.bindNetWorkType());
    }

    public void unbindNetwork(PrinterDevice device) {
        IjCsPrinterExtension ijPrinter = (IjCsPrinterExtension) device;
        connectionTask.onScanProgress(ijPrinter.bindNetWorkType());
    }

    /**
     * Same steps as bindNetwork, used by ReleaseConsumer on the configuration path.
     */
    public void bindNetworkForConfig(PrinterDevice device, Disposable onSuccess) {

        IjCsPrinterExtension ijPrinter = (IjCsPrinterExtension) device;

        connectionTask.onScanComplete(ijPrinter.bindNetWorkType());
    }

    public void unbindNetworkAfterRelease(PrinterDevice device) {

        IjCsPrinterExtension ijPrinter = (IjCsPrinterExtension) device;

        connectionTask.onScanProgress(ijPrinter.bindNetWorkType());

    }

    public boolean isPrinterReachable(PrinterDevice device) {
        PrinterDevice foundDevice = null;

        int connectionType = device.getConnectionType();
        String ipAddress;

        // Search address depends on the connection type
        switch (connectionType) {
            // INFRA and AP search the broadcast address of the current network; WFD derives the
            // address from the printer's own IP; any other type throws before any binding is made.
            case PrinterDevice.CONNECTION_TYPE_INFRA:
            case PrinterDevice.CONNECTION_TYPE_AP:
                ipAddress = ImageUtil.getBroadcastAddress(MyApplication.getAppContext());
                break;
            case PrinterDevice.CONNECTION_TYPE_WFD:
                ipAddress = ConnectionTypeHelper.toSearchAddress(device.getIpAddress());
                break;
            default:
                throw new IllegalStateException("unknown the connection type.");
        }

        // find printer
        try {
            // Bound before the search and released in finally, so the binding is dropped even if
            // findByMac throws.
            bindNetwork(device, null);

            PrinterFinder printerFinder = new PrinterFinder();
            foundDevice = printerFinder.findByMac(4000,
                    ipAddress, device);

        } catch (InterruptedException e) {
            // Interruption is rethrown as IllegalStateException carrying only the message.
            throw new IllegalStateException(e.getMessage());
        } finally {
            unbindNetwork(device);
        }

        // True exactly when the search returned a device.
        return foundDevice != null;
    }

}
