/*
 * Predicate that PrinterFinder.awaitMatch uses to decide which found device ends the wait.
 */
package app.printer.search;

import printer.device.DeviceInfo;

public interface ResultFilter {
    boolean accept(DeviceInfo device);
}
