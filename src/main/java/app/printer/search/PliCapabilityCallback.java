/*
 * Holds the arrays and latch that a PLI capability fetch shares with PrinterResolver.resolve,
 * which waits on the latch and then reads success[0] and pliValues.
 */
package app.printer.search;

import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.bsd.ad.libpli.PliCapabilityFetcher;

public class PliCapabilityCallback implements PliCapabilityFetcher.FetchCallback {
    public final int[] pliValues;
    public final boolean[] success;
    public final CountDownLatch latch;

    public PliCapabilityCallback(PrinterResolver parent, int[] pliValues, boolean[] success, CountDownLatch latch) {
        this.pliValues = pliValues;
        this.success = success;
        this.latch = latch;
    }

}
