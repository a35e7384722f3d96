/*
 * Collects search and resolve failures in static flags and lists, then writes them to
 * SettingsStore in one flush. PrinterResolver and SearchTask fill these fields. flushErrors
 * empties them after writing, so each flush covers everything recorded since the previous one.
 */
package app.printer.search;

import java.util.ArrayList;

import app.device.printer.PrinterDevice;
import app.notice.SettingsStore;

import printer.device.DeviceInfo;

public class SearchErrorLog {
    /**
     * Each list keeps distinct codes in insertion order, because the add methods drop nulls and
     * duplicates.
     */
    public static ArrayList<String> bjnpErrors = new ArrayList<String>();
    public static ArrayList<String> chmpErrors = new ArrayList<String>();

    public static boolean ipError = false;
    public static boolean busyError = false;
    public static boolean capError = false;

    /**
     * Uses getPrinterDisplayName when a model name is known, otherwise the nickname for a
     * PrinterDevice, otherwise getPrinterDisplayName again. Each set flag writes one entry under
     * its own key with the display name. Each stored code writes one entry under its list's key.
     * initStorage follows every single write.
     */
    public static void flushErrors(DeviceInfo printer) {
        SettingsStore settings = SettingsStore.getInstance();
        String displayName;

        if (printer.getModelName() != null) {
            displayName = SettingsStore.getPrinterDisplayName(printer);
        }
        else if (printer instanceof PrinterDevice) {
            displayName = ((PrinterDevice)printer).getNickname();
        }
        else {
            displayName = SettingsStore.getPrinterDisplayName(printer);
        }

        if (ipError) {
            settings.putTypedString(
                    "PSelectGetInfoIpErr2",
                    displayName,
                    1);

            settings.initStorage();
        }

        if (busyError) {
            settings.putTypedString(
                    "PSelectGetInfoBusy2",
                    displayName,
                    1);

            settings.initStorage();
        }

        if (capError) {
            settings.putTypedString(
                    "PSelectGetInfoCapErr2",
                    displayName,
                    1);

            settings.initStorage();
        }

        if (bjnpErrors.size() > 0) {
            for (int i = 0; i < bjnpErrors.size(); i++) {
                settings.putTypedString(
                        "GetPrinterInfoErrorBJNP2",
                        bjnpErrors.get(i),
                        1);

                settings.initStorage();
            }
        }

        if (chmpErrors.size() > 0) {
            for (int i = 0; i < chmpErrors.size(); i++) {
                settings.putTypedString(
                        "GetPrinterInfoErrorCHMP2",
                        chmpErrors.get(i),
                        1);

                settings.initStorage();
            }
        }

        // Reset after writing so that the next search starts with no flags or codes.
        ipError = false;
        busyError = false;
        capError = false;
        bjnpErrors.clear();
        chmpErrors.clear();
    }

    public static void addBjnpError(String error) {
        if (error == null) {
            return;
        }

        if (!bjnpErrors.contains(error)) {
            bjnpErrors.add(error);
        }
    }

    public static void addChmpError(String error) {
        if (error == null) {
            return;
        }

        if (!chmpErrors.contains(error)) {
            chmpErrors.add(error);
        }
    }
}
