package h.a.a.b.a.c.y.printerregistration;

import androidx.annotation.NonNull;

import app.printer.handover.HandoverController;
import app.device.printer.PrinterDevice;

public class HandoverHelper {
    /**
     * Copies connection details from the newly found printer onto the stored one. The paper
     * setting dialog flags are reset only when the two are not equal.
     */
    public static void applyHandover(@NonNull PrinterDevice printer, @NonNull PrinterDevice currentPrinter, @NonNull HandoverController controller) {
        if (!printer.equals(currentPrinter)) {
            controller.saveAndResetPaperSettingManualDialog(printer);
        }

        printer.setConnectionType(currentPrinter.getConnectionType());
        printer.setSettingByApMode(1);
        printer.setWifiApChangedOnHandover(false);
        printer.setConnectedApparatusName(currentPrinter.getConnectedApparatusName());
        controller.logConnectedPrinter(printer);
    }
}
