/*
 * Empty marker interface with no methods to implement.
 */
package app.device.printer;

public interface PrinterListener {}
