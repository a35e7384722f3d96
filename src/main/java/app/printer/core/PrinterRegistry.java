/*
 * PrinterManager restricted to IjCsPrinterExtension, with a second store in the "printerv4_tmp"
 * shared preferences. The useTempStorage flag decides where the one-argument savePrinter writes.
 * getPrinter sets that flag as a side effect, so a save after a read goes to the same store the
 * printer came from. A new registry starts with the main store.
 */
package app.printer.core;

import android.content.Context;

import app.device.printer.PrinterManager;
import java.util.ArrayList;
import java.util.List;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.device.DeviceInfo;

final public class PrinterRegistry extends PrinterManager {

    public PrinterRegistry(Context context) {
        super(context);
        useTempStorage = false;
    }

    /**
     * 条件に該当するIJプリンタを登録一覧から削除し、選択中のプリンタがなければ先頭のプリンタを選択します。
     *
     * @return 削除されたプリンタの機種名の一覧
     */
    public List<String> listRegisteredModels(Context context) {
        List<String> removed = new ArrayList<>();
        List<DeviceInfo> list = getPrinters();
        for (DeviceInfo device : list) {
            if (device instanceof IjCsPrinterExtension) {
                IjCsPrinterExtension p = (IjCsPrinterExtension) device;
                // A printer is removed if any one of these four conditions holds. The model names
                // of removed printers are returned in encounter order.
                boolean easyRegistration =
                        p.isEasyRegistration()
                                || p.getSettingByApMode() == 2
                                || (p.isWifiApChangedOnHandover() && !p.isSameAsConnectedAP(context))
                                || p.isLeBonded();
                if (easyRegistration) {
                    removed.add(p.getModelName());
                    removePrinter(device);
                }
            }
        }

        // The list is read again after the removals. If nothing is selected, the first remaining
        // printer becomes current; an empty list leaves the selection empty.
        list = getPrinters();
        if (super.getCurrentPrinter() == null && !list.isEmpty()) {
            selectPrinter(list.get(0));
        }

        return removed;
    }

    @Override
    public IjCsPrinterExtension getCurrentPrinter() { return getPrinter(false); }

    /**
     * false returns the selected printer, or null if none is selected, and throws if it is not an
     * IJ printer. true builds a new instance loaded from the temporary preferences on every call,
     * not the registered one.
     */
    public IjCsPrinterExtension getPrinter(boolean temporary) {
        useTempStorage = temporary;
        if (!temporary) {
            DeviceInfo printer = super.getCurrentPrinter();
            if (printer != null && !(printer instanceof IjCsPrinterExtension)) {
                throw new RuntimeException("Do not call this function if you are not sure that selected printer is an IJ printer");
            }

            return IjCsPrinterExtension.cast(printer);
        } else {
            IjCsPrinterExtension printer = new IjCsPrinterExtension();
            printer.load(context.getSharedPreferences("printerv4_tmp", Context.MODE_PRIVATE));
            return printer;
        }
    }

    public void savePrinter(IjCsPrinterExtension printer, boolean useTempStorage) {
        // A null printer throws IllegalArgumentException instead of being saved.
        if (printer != null) {
            if (useTempStorage) {
                printer.save(context.getSharedPreferences("printerv4_tmp", Context.MODE_PRIVATE));
            } else {
                super.savePrinter(printer);
            }
        } else {
            throw new IllegalArgumentException("printer instance cannot be null");
        }
    }

    @Override
    public void savePrinter(DeviceInfo printer) {
        // The target store follows the flag left by the most recent getPrinter call or by the
        // constructor.
        savePrinter(IjCsPrinterExtension.cast(printer), useTempStorage);
    }

    public boolean useTempStorage;
}
