/*
 * Keeps up to five recent printers in the settings file as five numbered serial and model-name key
 * pairs. When run as a task, doWork puts the currently detected printers first, fills the
 * remaining slots from the pairs already saved, and writes the merged list back through the
 * SettingsStore's pending edits to its file path; the start and finish callbacks do nothing.
 */
package app.notice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.print.task.TaskListener;
import app.text.edit.PendingEdits;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import printer.device.DeviceInfo;

public class RecentPrinterLoader implements TaskListener {
    public final SettingsStore settings;

    public RecentPrinterLoader(SettingsStore settings) {
        this.settings = settings;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    // Saves up to five printers: detected ones first, then the previously saved ones.
    @Override
    public void doWork() {
        // With no detected printers this returns before reading or writing anything, so the saved
        // list stays as it was.
        ArrayList<DeviceInfo> detectedPrinters = (ArrayList<DeviceInfo>) new PrinterManager(MyApplication.getAppContext()).getPrinters();
        if (detectedPrinters.isEmpty()) return;

        final int maxPrinters = 5;
        LinkedHashMap<String, String> printerMap = new LinkedHashMap<>();

        for (DeviceInfo deviceInfo : detectedPrinters) {
            if (!(deviceInfo instanceof PrinterDevice)) continue;

            String serial = ((PrinterDevice) deviceInfo).getProductSerialnumber();
            String modelName = deviceInfo.getModelName();

            // A repeated serial replaces the model but keeps its first position in the
            // LinkedHashMap; the loop stops at five distinct serials.
            if (serial != null && !serial.isEmpty() && modelName != null && !modelName.isEmpty()) {
                printerMap.put(serial, modelName);
                if (printerMap.size() >= maxPrinters) break;
            }
        }

        // If two slots read the same serial, such as two missing ones, the later overwrites the
        // earlier.
        LinkedHashMap<String, String> prefsMap = new LinkedHashMap<>();
        prefsMap.put(PendingEdits.readValue(settings.dataPath, SettingsStore.KEY_PRINTER_SERIAL_1), PendingEdits.readValue(settings.dataPath, SettingsStore.KEY_MODEL_NAME_1));
        prefsMap.put(PendingEdits.readValue(settings.dataPath, SettingsStore.KEY_PRINTER_SERIAL_2), PendingEdits.readValue(settings.dataPath, SettingsStore.KEY_MODEL_NAME_2));
        prefsMap.put(PendingEdits.readValue(settings.dataPath, SettingsStore.KEY_PRINTER_SERIAL_3), PendingEdits.readValue(settings.dataPath, SettingsStore.KEY_MODEL_NAME_3));
        prefsMap.put(PendingEdits.readValue(settings.dataPath, SettingsStore.KEY_PRINTER_SERIAL_4), PendingEdits.readValue(settings.dataPath, SettingsStore.KEY_MODEL_NAME_4));
        prefsMap.put(PendingEdits.readValue(settings.dataPath, SettingsStore.KEY_PRINTER_SERIAL_5), PendingEdits.readValue(settings.dataPath, SettingsStore.KEY_MODEL_NAME_5));

        for (Map.Entry<String, String> entry : prefsMap.entrySet()) {
            if (printerMap.size() >= maxPrinters) break;

            String serial = entry.getKey();
            String modelName = entry.getValue();

            // Serials already detected are not re-added, so a detected printer's current model
            // name wins.
            if (serial != null && modelName != null && !printerMap.containsKey(serial)) {
                printerMap.put(serial, modelName);
            }
        }

        String[] serialKeys = {SettingsStore.KEY_PRINTER_SERIAL_1, SettingsStore.KEY_PRINTER_SERIAL_2, SettingsStore.KEY_PRINTER_SERIAL_3, SettingsStore.KEY_PRINTER_SERIAL_4, SettingsStore.KEY_PRINTER_SERIAL_5};
        String[] modelKeys = {SettingsStore.KEY_MODEL_NAME_1, SettingsStore.KEY_MODEL_NAME_2, SettingsStore.KEY_MODEL_NAME_3, SettingsStore.KEY_MODEL_NAME_4, SettingsStore.KEY_MODEL_NAME_5};

        // Both loops stop at five entries, so index stays within the key arrays. For example,
        // detected A, B with saved A, C, D, E, F give slots A, B, C, D, E; F is dropped. Slots
        // past the map's size keep their old values.
        int index = 0;
        for (Map.Entry<String, String> entry : printerMap.entrySet()) {
            settings.store.addString(serialKeys[index], entry.getKey());
            settings.store.addString(modelKeys[index], entry.getValue());
            index++;
        }

        settings.store.applyEdits(settings.dataPath);
    }
}
