package app.device.printer;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;

/**
 * Overloads take result, irq, message, ink and battery combinations. No fields hold them.
 */
public class PrinterStatus {
    public PrinterStatus(int result) {}

    public PrinterStatus(int result, int irq) {}

    public PrinterStatus(int result, int irq, String message) {}

    public PrinterStatus(int result, int irq, String message, CLSSInkInfo[] ink, CLSSBatteryInfo battery) {}

    public PrinterStatus(int result, CLSSInkInfo[] ink, CLSSBatteryInfo battery) {}

}
