/*
 * Stores printers in SharedPreferences and tracks which one is selected. The printer_list file
 * maps each MAC address to a numeric id string, and each printer's own settings live in
 * common_printer followed by that id. The printer_manager file holds the selected id and the
 * highest id handed out. The selected printer is cached in the static currentPrinter, shared by
 * all instances and guarded by the static lock: getCurrentPrinter fills it lazily, selectPrinter
 * sets it and removePrinter clears it. loadPrinter rebuilds a printer from its settings file
 * through the registered factories or the application hook.
 */
package app.device.printer;

import android.content.Context;
import android.content.SharedPreferences;

import printer.device.DeviceInfo;
import printer.PrinterSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class PrinterManager {
    public static DeviceInfo currentPrinter;

    public static final Object lock = new Object();

    public Context context;

    public PrinterManager(Context context) {
        if ( context == null ) {
            throw new IllegalArgumentException("context cannot be null");
        }

        this.context = context;
    }

    /**
     * get the saved printers
     * @return list of {@code DeviceInfo} objects
     */
    public List<DeviceInfo> getPrinters() {
        SharedPreferences listPreferences = context.getSharedPreferences("printer_list", Context.MODE_PRIVATE);
        Map<String, ?> dataMap = listPreferences.getAll();

        List<String> idList = new ArrayList<>();
        // Only String values are taken as ids, since the keys of this file are MAC addresses.
        for (Object value: dataMap.values()) {
            if ( value instanceof String ) {
                idList.add( (String) value );
            }
        }
        // Ids are sorted as strings in descending order, so "9" comes before "10" and "10" before
        // "1".
        Collections.sort(idList, Collections.reverseOrder());

        List<DeviceInfo> list = new ArrayList<>();
        for (String id: idList) {
            // A listed id whose settings cannot produce a printer makes loadPrinter throw, which
            // ends the whole call.
            DeviceInfo printer = loadPrinter(String.valueOf(id));
            list.add( printer );
        }

        return list;
    }

    public final DeviceInfo loadPrinter(String id) {
        SharedPreferences preferences = context.getSharedPreferences("common_printer" + id, Context.MODE_PRIVATE);
        DeviceInfo printer = null;
        // A missing settings file reads as category 0, which falls through to the exception below.
        int deviceCategory = preferences.getInt("key_device_category", 0);
        if ( deviceCategory == 1 ) {
            int ijDeviceCategory = PrinterDevice.getIjDeviceCategory(preferences);
            // Factories are tried in list order and the first non-null printer wins. If none
            // answers, the exception below is thrown.
            for ( PrinterFactories.PrinterFactory factory : PrinterFactories.factories ) {
                printer = factory.createForCategory(ijDeviceCategory);
                if ( printer != null ) {
                    break;
                }
            }
        } else if ( deviceCategory == 2 ) {
            // Category 2 yields a PrinterSettings only while a hook is installed, and without one
            // the load fails.
            if ( AppHooks.hook != null ) {
                // the hook must be the application's own implementation
                MyApplication.AppHookImpl appHook = (MyApplication.AppHookImpl) AppHooks.hook;
                printer = new PrinterSettings();
            }
        }

        if ( printer != null ) {
            // The chosen instance then reads its own fields from the same settings file.
            printer.load( preferences );
        } else {
            throw new IllegalStateException("printer cannot be null");
        }

        return printer;
    }

    /**
     * get current printer instance.
     * @return {@code DeviceInfo} object, or null if none is selected
     */
    public DeviceInfo getCurrentPrinter() {
        synchronized (lock) {
            // A cached printer is returned without rereading preferences.
            if ( currentPrinter != null ) {
                return currentPrinter;
            }

            SharedPreferences preferences = context.getSharedPreferences("printer_manager", Context.MODE_PRIVATE);
            String id = preferences.getString("printer_manager_selected_id", null);
            // No selected id means no current printer. Nothing is cached, so the next call checks
            // again.
            if (id == null) {
                return null;
            }
            DeviceInfo printer = loadPrinter(id);

            currentPrinter = printer;

            return printer;
        }
    }

    /**
     * save printer instance
     * @param printer printer to be saved
     */
    public void savePrinter(DeviceInfo printer) {
        if ( printer == null ) {
            throw new IllegalArgumentException("printer instance cannot be null");
        }

        String mac = printer.getMacAddress();
        if ( mac == null ) {
            throw new IllegalArgumentException("MAC address cannot be null");
        }

        String id;
        synchronized (lock) {
            // When the saved printer equals the cached one, the cache is pointed at this instance
            // so later reads get it.
            if ( currentPrinter != null && currentPrinter.equals(printer) ) {
                PrinterManager.currentPrinter = printer;
            }

            SharedPreferences preferences = context.getSharedPreferences("printer_list", Context.MODE_PRIVATE);
            // A known MAC keeps its id, and a new one gets the next id from allocatePrinterId.
            if ( preferences.contains( mac ) ) {
                id = preferences.getString( mac, null );
            } else {
                id = allocatePrinterId(mac);
            }
        }

        // Settings are written outside the lock, into the file named by the id.
        printer.save( context.getSharedPreferences("common_printer" + id, Context.MODE_PRIVATE) );
    }

    /**
     * select current printer
     * @param printer printer to be selected
     * @return true
     */
    public boolean selectPrinter(DeviceInfo printer) {
        if ( printer == null ) {
            throw new IllegalArgumentException("printer instance cannot be null");
        }

        SharedPreferences managementPreferences = context.getSharedPreferences("printer_manager", Context.MODE_PRIVATE);
        SharedPreferences listPreferences = context.getSharedPreferences("printer_list", Context.MODE_PRIVATE);

        String mac = printer.getMacAddress();
        synchronized (lock) {
            String id;

            // Only a newly seen MAC has its settings written here. A printer already listed is
            // selected without rewriting its file.
            if ( listPreferences.contains(mac) ) {
                id = listPreferences.getString(mac, null);
            } else {
                id = allocatePrinterId(mac);
                printer.save( context.getSharedPreferences("common_printer" + id, Context.MODE_PRIVATE) );
            }

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            managementPreferences.edit().putString("printer_manager_selected_id", id).apply();

            currentPrinter = printer;
        }

        return true;
    }

    /**
     * remove printer
     * @param printer printer to be removed
     */
    public void removePrinter(DeviceInfo printer) {
        if ( printer == null ) {
            throw new IllegalArgumentException("printer instance cannot be null");
        }

        synchronized (lock) {
            SharedPreferences listPreferences = context.getSharedPreferences("printer_list", Context.MODE_PRIVATE);

            String mac = printer.getMacAddress();
            String id = listPreferences.getString(mac, null);
            if ( id != null ) {
                // Clearing the settings file removes its category, so this id can no longer be
                // loaded.
                SharedPreferences.Editor preferences = context.getSharedPreferences("common_printer" + id, Context.MODE_PRIVATE).edit();
                preferences.clear().apply();
            }

            listPreferences.edit().remove(mac).apply();

            // The selection is cleared when the printer equals the cached instance or when its id
            // matches the stored selected id. The second test covers a selection not yet loaded
            // into the cache.
            if ( printer.equals( currentPrinter ) || ( id != null && id.equals( context.getSharedPreferences("printer_manager", Context.MODE_PRIVATE).getString("printer_manager_selected_id", null) ) ) ) {
                currentPrinter = null;

                SharedPreferences managementPreferences = context.getSharedPreferences("printer_manager", Context.MODE_PRIVATE);
                // Writing null through putString removes the key, so getCurrentPrinter later
                // returns null.
                managementPreferences.edit().putString("printer_manager_selected_id", null).apply();
            }
        }
    }

    public final String allocatePrinterId(String mac) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("printer_manager", Context.MODE_PRIVATE);

        // Ids grow from the stored maximum and are never reused. With a maximum of 3 the new MAC
        // gets "4" and the maximum becomes 4, even if printer 3 was removed. Both callers here
        // hold lock while calling this, so they cannot read the same maximum.
        int maxId = sharedPreferences.getInt("printer_manager_max_id", 0);
        String id = String.valueOf(maxId + 1);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("printer_manager_max_id", maxId + 1);
        editor.apply();

        editor = context.getSharedPreferences("printer_list", Context.MODE_PRIVATE).edit();
        editor.putString(mac, id);
        editor.apply();

        return id;
    }
}
