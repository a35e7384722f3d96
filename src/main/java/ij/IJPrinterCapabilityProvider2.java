package ij;

/**
 * The printer-capability data provider (authority canon.ij.printer.capability.data2) that
 * PrinterDataStore writes its encoded printer row to; the store only creates it before writing.
 */
public class IJPrinterCapabilityProvider2 {
}
