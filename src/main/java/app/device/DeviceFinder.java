/*
 * Runs a network device search and turns raw discovery results into device lists. startFind
 * submits a find operation whose callbacks arrive on the shared instance. findOperationNotify
 * builds a DeviceInfo from each result, skips ones already known, parks it in a processing list
 * and requests an update. updateFinishNotify then moves successful, filter-accepted devices into
 * devices or foundDevices and tells the listener, and findOperationFinishNotify reports the end of
 * the search. Each list is guarded by its own lock and listener calls run under the instance lock;
 * stopFind cancels work and empties the processing lists.
 */
package app.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import app.network.dns.DnsCheckTask;
import app.log.Log2;
import app.net.IpFamily;
import app.printer.status.LookupResultHandler;
import app.printer.status.PrinterStatusManager;
import app.util.EventLogger;
import app.support.util.AppHelper;
import app.task.TaskExecutor;
import jp.co.fenrovex.android.cnml.common.CNMLNetwork;
import jp.co.fenrovex.android.cnml.device.operation.CNMLFindOperation;

public class DeviceFinder extends AbstractDeviceList implements CNMLFindOperation.FindListener, DeviceInfo.UpdateReceiver, DnsCheckTask.DnsCheckCallback {

    public interface SearchListener {
    }

    /**
     * Shared singleton: startFind registers it, not the calling object, as the receiver of find
     * callbacks, and reset clears its state.
     */
    @NonNull
    public static final DeviceFinder instance = new DeviceFinder();

    /**
     * Must also be a LookupResultHandler, because the notification methods cast it to that type
     * before calling it.
     */
    @Nullable
    public SearchListener listener;
    @Nullable
    public Future<?> findFuture;
    /**
     * Devices from results that carried an IPv6Address value, added once their update succeeds and
     * the filter accepts them; the inherited devices list holds all other results.
     */
    @NonNull
    public final List<DeviceInfo> foundDevices;
    /**
     * Devices found without IPv6Address that still await an update result; only a device present
     * here is accepted by updateFinishNotify.
     */
    @NonNull
    public final List<DeviceInfo> processingDevices;
    /**
     * IPv6 counterpart of processingDevices, checked and emptied the same way.
     */
    @NonNull
    public final List<DeviceInfo> processingDevicesV6;
    @Nullable
    public Future<?> updateFuture;
    /**
     * When true and no targetHost is set, update requests also ask for the Address key (see
     * findOperationNotify).
     */
    public boolean useAddressKey;
    /**
     * Host to search for; null or empty skips the address-family check in startFind.
     */
    @Nullable
    public String targetHost;
    /**
     * Address families of interest: its value bits are tested against IPV4 and IPV6 before
     * notifying, and its ordinal picks the host check in startFind.
     */
    @NonNull
    public IpFamily addressType;
    /**
     * Settings passed to the next find operation; cleared when a search finishes.
     */
    @Nullable
    public SearchSettings findOperation;

    /**
     * Returns the singleton to an empty state: each list is cleared under its own lock, then
     * references are dropped without cancelling running futures; useAddressKey and addressType
     * keep their values.
     */
    public static void reset() {
        synchronized (instance.devices) {
            instance.devices.clear();
        }
        synchronized (instance.processingDevices) {
            instance.processingDevices.clear();
        }
        synchronized (instance.foundDevices) {
            instance.foundDevices.clear();
        }
        synchronized (instance.processingDevicesV6) {
            instance.processingDevicesV6.clear();
        }
        instance.factory = null;
        instance.keyProvider = null;
        instance.filter = null;
        instance.findFuture = null;
        instance.updateFuture = null;
        instance.targetHost = null;
        instance.listener = null;
        instance.findOperation = null;
    }

    public DeviceFinder() {
        listener = null;
        findFuture = null;
        foundDevices = new ArrayList<>();
        processingDevices = new ArrayList<>();
        processingDevicesV6 = new ArrayList<>();
        updateFuture = null;
        useAddressKey = false;
        targetHost = null;
        addressType = IpFamily.ALL;
        findOperation = null;
    }

    /**
     * Starts a search and returns 0 when the operation was queued, 1 otherwise. A literal target
     * address is first checked against addressType: with the IPv6-only ordinal and a dotted IPv4
     * host, isEnableAddress becomes false and nothing is submitted. DNS names and an empty target
     * skip this check.
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public final int startFind() {
        boolean isEnableAddress = true;
        if (!AppHelper.isEmptyString(targetHost) && !CNMLNetwork.isDNSName(targetHost)) {
            // ordinal 1 rejects IPv6 hosts, ordinal 2 accepts only IPv6 hosts
            switch (addressType.ordinal()) {
                case 1:
                    isEnableAddress = !CNMLNetwork.isIPv6Address(targetHost);
                    break;
                case 2:
                    isEnableAddress = CNMLNetwork.isIPv6Address(targetHost);
                    break;
                default:
                    break;
            }
        }
        if (!isEnableAddress) {
            return 1;
        }
        CNMLFindOperation operation = new CNMLFindOperation(targetHost, findOperation);
        // Callbacks go to the shared instance, so a search started from any other DeviceFinder
        // object fills the singleton's lists, not its own.
        operation.setReceiver(instance);
        Future<?> future;
        try {
            future = TaskExecutor.submit("FindManager", operation);
            findFuture = future;
        } catch (RejectedExecutionException e) {
            findFuture = null;
            Log2.printTrace(e);
            return 1;
        }
        return future != null ? 0 : 1;
    }

    /**
     * Cancels the running update and find tasks with interruption, clearing each future field only
     * when it cancelled something, so a finished future stays referenced.
     */
    public void stopFind() {
        Future<?> updateTask = updateFuture;
        if (!(updateTask == null || updateTask.isCancelled() || updateTask.isDone())) {
            updateTask.cancel(true);
            updateFuture = null;
        }
        Future<?> findTask = findFuture;
        if (!(findTask == null || findTask.isCancelled() || findTask.isDone())) {
            findTask.cancel(true);
            findFuture = null;
        }
        // With the processing lists empty, an update result that still arrives finds no entry in
        // updateFinishNotify and is dropped rather than added.
        synchronized (processingDevicesV6) {
            processingDevicesV6.clear();
        }
        synchronized (processingDevices) {
            processingDevices.clear();
            // Queued operations named DeviceUpdate and DeviceReverseName are cancelled while the
            // IPv4 processing lock is still held.
            TaskExecutor.cancelOperations("DeviceUpdate", false);
            TaskExecutor.cancelOperations("DeviceReverseName", false);
        }
        // The next search has no target host unless one is set again.
        targetHost = null;
    }

    /**
     * Receives a device update outcome, where result 0 means success. A device with a non-empty
     * IPv6 address is matched against processingDevicesV6 and ends in foundDevices; any other uses
     * processingDevices and devices. A device found in its processing list is removed from it
     * whatever the result, so each discovery yields at most one addition, and a device missing
     * from the list, as after stopFind, is ignored.
     */
    public void updateFinishNotify(@NonNull DeviceInfo deviceInfo, int result) {
        StringBuilder sb = EventLogger.newBuilder("デバイス更新完了 - ");
        sb.append(deviceInfo.getDeviceName());
        sb.append("（");
        sb.append(deviceInfo.getAddress());
        sb.append("） - ");
        sb.append(result);
        Log2.logMethod(3, this, "updateFinishNotify", sb.toString());
        String ipv6Address = deviceInfo.getIpv6Address();
        if (!AppHelper.isEmptyString(ipv6Address)) {
            synchronized (processingDevicesV6) {
                int indexOf = processingDevicesV6.indexOf(deviceInfo);
                if (indexOf >= 0) {
                    if (result == 0) {
                        // A device the filter rejects leaves processing without reaching the
                        // result list.
                        if (filter != null && !filter.accept(deviceInfo)) {
                            processingDevicesV6.remove(indexOf);
                            return;
                        }

                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("デバイス一覧に追加 - ");
                        sb2.append(deviceInfo.getDeviceName());
                        sb2.append("（");
                        sb2.append(deviceInfo.getAddress());
                        sb2.append("）");
                        Log2.logMethod(3, this, "updateFinishNotify", sb2.toString());

                        synchronized (foundDevices) {
                            // Equality decides duplicates: a device equal to a listed one replaces
                            // it in place, keeping list order.
                            int existingIndex = foundDevices.indexOf(deviceInfo);
                            if (existingIndex < 0) {
                                foundDevices.add(deviceInfo);
                            } else {
                                foundDevices.set(existingIndex, deviceInfo);
                            }
                        }
                        synchronized (DeviceFinder.instance) {
                            if ((addressType.value & IpFamily.IPV6.value) > 0 && listener != null) {
                                // only the listener's type is checked here
                                LookupResultHandler handler = (LookupResultHandler) listener;
                            }
                        }
                    }
                    processingDevicesV6.remove(indexOf);
                }
                // Returning here keeps an IPv6 device out of the IPv4 lists even when it was not
                // being processed.
                return;
            }
        }
        synchronized (processingDevices) {
            int indexOf = processingDevices.indexOf(deviceInfo);
            if (indexOf >= 0) {
                if (result == 0) {
                    if (filter != null && !filter.accept(deviceInfo)) {
                        processingDevices.remove(indexOf);
                        return;
                    }

                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("デバイス一覧に追加 - ");
                    sb2.append(deviceInfo.getDeviceName());
                    sb2.append("（");
                    sb2.append(deviceInfo.getAddress());
                    sb2.append("）");
                    Log2.logMethod(3, this, "updateFinishNotify", sb2.toString());

                    // The result lock is taken while the processing lock is held, and the instance
                    // lock after that; other code taking these locks must keep this order.
                    synchronized (devices) {
                        int existingIndex = devices.indexOf(deviceInfo);
                        if (existingIndex < 0) {
                            devices.add(deviceInfo);
                        } else {
                            devices.set(existingIndex, deviceInfo);
                        }
                    }
                    synchronized (DeviceFinder.instance) {
                        // The listener hears of an addition only when addressType includes the
                        // IPV4 bit, and PrinterStatusManager is initialized before each such
                        // callback.
                        if ((addressType.value & IpFamily.IPV4.value) > 0 && listener != null) {
                            LookupResultHandler handler = (LookupResultHandler) listener;
                            PrinterStatusManager.initialize();
                            try {
                                handler.onDeviceAdded();
                            } catch (Throwable ignored) {
                                // errors from the listener are ignored
                            }
                        }
                    }
                }
                processingDevices.remove(indexOf);
            }
        }
    }

    /**
     * Runs when the search ends: clears the stored search settings and passes the finishing code
     * to the listener's onFindFinished, under the instance lock so it does not interleave with the
     * listener calls in updateFinishNotify.
     */
    @Override
    public void findOperationFinishNotify(@NonNull CNMLFindOperation findOperation, int i) {
        Log2.logMethod(3, this, "findOperationFinishNotify", "■デバイス探索完了");
        synchronized (DeviceFinder.instance) {
            this.findOperation = null;
            SearchListener searchListener = listener;
            if (searchListener != null) {
                ((LookupResultHandler) searchListener).onFindFinished(this, i);
            }
        }
    }

    /**
     * Handles one discovery result. It goes on only with a zero resultCode, a property map, a
     * factory, a key provider and a non-null key list. The factory's DeviceInfo is skipped when an
     * equal device is already listed or being processed. A new device is parked in its processing
     * list and asked to update the provider's keys, with this finder as receiver, so the outcome
     * can come back through updateFinishNotify.
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"})
    public void findOperationNotify(@NonNull CNMLFindOperation ope, @Nullable HashMap<String, String> map, int resultCode) {
        int indexOf;
        List<String> keyList;
        if (resultCode == 0) {
            DeviceFactory factory = this.factory;
            KeyListProvider listProvider = this.keyProvider;
            if (!(map == null || factory == null || listProvider == null || (keyList = listProvider.get()) == null)) {
                DeviceInfo deviceInfo = factory.createDevice(map);
                if (deviceInfo != null) {
                    // A result counts as IPv6 when its map has a non-null IPv6Address value; this
                    // choice picks both the lists checked and the list the device is parked in.
                    boolean hasIpv6Address = map.get("IPv6Address") != null;
                    if (!hasIpv6Address) {
                        synchronized (devices) {
                            indexOf = this.devices.indexOf(deviceInfo);
                            StringBuilder builder = new StringBuilder();
                            builder.append("foundDevices\u306b\u767b\u9332\u6e08\u307f - ");
                            builder.append(indexOf >= 0);
                            Log2.logCall(2, this, "findOperationNotify", builder.toString());
                            if (indexOf >= 0) {
                                return;
                            }
                        }
                    } else {
                        // For IPv6 results the duplicate check uses foundDevices, the list
                        // updateFinishNotify fills for them.
                        synchronized (this.foundDevices) {
                            indexOf = this.foundDevices.indexOf(deviceInfo);
                            StringBuilder builder = new StringBuilder();
                            builder.append("foundDevicesV6\u306b\u767b\u9332\u6e08\u307f - ");
                            builder.append(indexOf >= 0);
                            Log2.logCall(2, this, "findOperationNotify", builder.toString());
                            if (indexOf >= 0) {
                                return;
                            }
                        }
                    }
                    if (hasIpv6Address) {
                        // The check and the add share one lock, so two equal results cannot both
                        // be queued for update.
                        synchronized (this.processingDevicesV6) {
                            indexOf = this.processingDevicesV6.indexOf(deviceInfo);
                            StringBuilder builder = new StringBuilder();
                            builder.append("processingDevicesV6\u306b\u767b\u9332\u6e08\u307f - ");
                            builder.append(indexOf >= 0);
                            Log2.logCall(2, this, "findOperationNotify", builder.toString());
                            if (indexOf < 0) {
                                this.processingDevicesV6.add(deviceInfo);
                            } else {
                                return;
                            }
                        }
                    } else {
                        synchronized (this.processingDevices) {
                            indexOf = this.processingDevices.indexOf(deviceInfo);
                            StringBuilder builder = new StringBuilder();
                            builder.append("processingDevices\u306b\u767b\u9332\u6e08\u307f - ");
                            builder.append(indexOf >= 0);
                            Log2.logCall(2, this, "findOperationNotify", builder.toString());
                            if (indexOf < 0) {
                                this.processingDevices.add(deviceInfo);
                            } else {
                                return;
                            }
                        }
                    }

                    // A copy, so adding Address below leaves the provider's list unchanged.
                    ArrayList<String> updateKeys = new ArrayList<>(keyList);
                    // Address is requested only for searches without a target host, and never for
                    // link-local IPv6 results. For example, with useAddressKey true and targetHost
                    // null, an IPv4 result gets the provider keys plus Address.
                    if (this.useAddressKey) {
                        boolean refreshAddress = AppHelper.isEmptyString(this.targetHost);
                        if (hasIpv6Address && CNMLNetwork.isLinkLocalAddress(map.get("IPv6Address"))) {
                            refreshAddress = false;
                        }
                        if (refreshAddress) {
                            updateKeys.add("Address");
                        }
                    }
                    deviceInfo.setUpdateReceiver(this);
                    deviceInfo.update(updateKeys);
                }
            }
        }
    }
}
