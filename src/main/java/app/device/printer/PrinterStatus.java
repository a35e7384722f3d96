package app.device.printer;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;

/**
 * The printer status read by PrinterDevice.getStatus: the status code (result), its detail
 * (irq), the support code (message), the ink levels and the battery. An overload leaves out what
 * the status carries not: the detail is then 0 and the others null.
 */
public class PrinterStatus {
    public final int result;
    public final int irq;
    public final String message;
    public final CLSSInkInfo[] ink;
    public final CLSSBatteryInfo battery;

    public PrinterStatus(int result) {
        this(result, 0, null, null, null);
    }

    public PrinterStatus(int result, int irq) {
        this(result, irq, null, null, null);
    }

    public PrinterStatus(int result, int irq, String message) {
        this(result, irq, message, null, null);
    }

    public PrinterStatus(int result, int irq, String message, CLSSInkInfo[] ink, CLSSBatteryInfo battery) {
        this.result = result;
        this.irq = irq;
        this.message = message;
        this.ink = ink;
        this.battery = battery;
    }

    public PrinterStatus(int result, CLSSInkInfo[] ink, CLSSBatteryInfo battery) {
        this(result, 0, null, ink, battery);
    }

}
