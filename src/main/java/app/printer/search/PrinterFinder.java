/*
 * Runs search sessions and waits for the first found device that passes a filter. awaitMatch does
 * the waiting and cancels the search however the wait ends. findBySerial and findByMac each build
 * a filter and a searcher for it. findByMac also copies the found IP address onto the printer it
 * was given, so callers can keep using that object.
 */
package app.printer.search;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.printer.PrinterDevice;
import app.printer.search2.BjnpSearch;
import app.printer.search2.DualSearch;

import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;

import printer.device.DeviceInfo;
import printer.device.DeviceSearcher;

public class PrinterFinder {
    /**
     * One search manager serves every awaitMatch call on this instance; the cancelTask in
     * awaitMatch's finally stops it after each call.
     */
    @NonNull
    public final SnmpPrinterSearch searchManager = new SnmpPrinterSearch();

    @Nullable
    public final DeviceInfo awaitMatch(int timeoutMillis, final ResultFilter filter, SearchSession... searchers) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<DeviceInfo> found = new AtomicReference<>();

        SnmpPrinterSearch.SearchListener listener = new SnmpPrinterSearch.SearchListener() {
            @Override
            public void onDeviceFound(DeviceInfo result) {
                // Only the first matching result is kept
                if (filter.accept(result) && found.get() == null) {
                    found.set(result);
                    latch.countDown();
                }
            }
            @Override
            public void onSearchFinished() {
                throw new UnsupportedOperationException("Should not call this callback.");
            }
        };

        try {
            searchManager.startSearchHolders(listener, searchers);
            if (timeoutMillis > 0) {
                latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            } else {
                latch.await();
            }
        } finally {
            searchManager.cancelTask();
        }

        return found.get();
    }

    @Nullable
    public DeviceInfo findBySerial(int timeoutMillis, String loopbackIp, byte[] serial) throws InterruptedException {
        final byte[] referenceSerial = serial;
        return this.awaitMatch(timeoutMillis, new ResultFilter() {
            @Override
            public boolean accept(DeviceInfo result) {
                if (result instanceof PrinterDevice) {
                    PrinterDevice printer = (PrinterDevice)result;
                    byte[] serialNumber = printer.parseSerialNumber();
                    if (serialNumber != null) {
                        return Arrays.equals(serialNumber, referenceSerial);
                    }
                }

                return false;
            }
        }, new SearchAdapter(new DualSearch(loopbackIp)));
    }

    /**
     * Uses SnmpSearch when the printer's searching protocol is 1 and BjnpSearch for any other
     * value, matching results by MAC address. When a match carries an IP address, it is written
     * into the given printer in place before the match is returned.
     */
    public PrinterDevice findByMac(int timeoutMillis, @NonNull String loopbackIp, @NonNull final PrinterDevice printer) throws InterruptedException {
        ResultFilter macFilter = new ResultFilter() {
            @Override
            public boolean accept(DeviceInfo result) {
                String.format("find:%s(%s)", result.getModelName(), result.getMacAddress());
                return printer.isEqualMacAddress(result.getMacAddress());
            }
        };
        DeviceSearcher searcher;
        if (printer.getProtocolSearching() == 1) {
            searcher = new SnmpSearch(loopbackIp);
        } else {
            searcher = new BjnpSearch(loopbackIp);
        }
        DeviceInfo result = this.awaitMatch(timeoutMillis, macFilter, new SearchAdapter(searcher));
        String ipAddress;
        if (result != null) {
            ipAddress = result.getIpAddress();
        } else {
            ipAddress = null;
        }
        if (ipAddress != null) {
            printer.setIpAddress(ipAddress);
        }
        return (PrinterDevice) result;
    }
}
