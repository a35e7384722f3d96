/*
 * Holds a user's profile values and turns them into a keyed map for reporting. The full
 * constructor marks the agreement as accepted. The empty constructor leaves every counter at -1,
 * the strings null and the agreement false. toMap always writes the agreement status, and only
 * when it is true adds the printer, counter, launch-day and installed-app entries under keys from
 * Keys.
 */
package app.printer.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.List;

import app.util.EventLogger;

public class UserProfile {
    public String selectedPrinterName = null;
    public String selectedPrinterSerial = null;
    /**
     * -1 marks a counter that was never set, and toMap passes it through unchanged.
     */
    public int printTimes = -1;
    public int printVolume = -1;
    public int photoPrintVolume = -1;
    public int documentPrintVolume = -1;
    public int scanTimes = -1;
    public int launchDays = -1;
    public boolean agreementAccepted = false;
    /**
     * The empty constructor leaves this null, but toMap iterates it whenever agreementAccepted is
     * true, so it must then be non-null.
     */
    public List<InstalledApp> installedApps;

    /**
     * Assigns every field from the arguments, and stores the installed app list by reference
     * rather than copying it.
     */
    public UserProfile(String printerName,
                       String serialNumber,
                       int printedTimes,
                       int printVolume,
                       int photoPrintedVolume,
                       int documentPrintedVolume,
                       int scanTimes,
                       int launchDays,
                       List<InstalledApp> installedApps) {
        this.selectedPrinterName = printerName;
        this.selectedPrinterSerial = serialNumber;

        this.printTimes = printedTimes;
        this.printVolume = printVolume;
        this.photoPrintVolume = photoPrintedVolume;
        this.documentPrintVolume = documentPrintedVolume;
        this.scanTimes = scanTimes;

        this.launchDays = launchDays;

        this.installedApps = installedApps;

        // Agreement accepted if constructor is called
        this.agreementAccepted = true;
    }

    public UserProfile() {
    }

    @VisibleForTesting
    public static class Keys {
        /**
         * Builds each key by passing category, an underscore separator and subject to
         * EventLogger.concat.
         */
        public static String buildKey(String category, String subject) {
            return EventLogger.concat(category, "_", subject);
        }

        public static final String selectedPrinterNameKey = buildKey("Profile", "SelectedPrinterName");

        public static final String selectedPrinterSerialKey = buildKey("Profile", "SelectedPrinterSerialNumber");

        public static final String printTimesKey = buildKey("Profile", "PrintTimes");

        public static final String printVolumeKey = buildKey("Profile", "PrintVolume");

        public static final String photoPrintVolumeKey = buildKey("Profile", "PhotoPrintVolume");

        public static final String documentPrintVolumeKey = buildKey("Profile", "DocumentPrintVolume");

        public static final String scanTimesKey = buildKey("Profile", "ScanTimes");

        /**
         * The only key in the Activity category; every other key uses Profile.
         */
        public static final String launchDaysKey = buildKey("Activity", "LaunchDays");

        public static final String agreementStatusKey = buildKey("Profile", "AgreementStatus");

        public static final String installedEppKey = buildKey("Profile", "InstalledEPP");

        public static final String installedPhotoJewelSKey = buildKey("Profile", "InstalledPhotoJewelS");

        public static final String installedCpKey = buildKey("Profile", "InstalledCP");

        public static final String installedMipKey = buildKey("Profile", "InstalledMIP");

        public static final String installedNailStickerKey = buildKey("Profile", "InstalledNailSticker");

        public static final String installedNengajoKey = buildKey("Profile", "InstalledNengajo");
    }

    public @NonNull
    HashMap<String, Object> toMap() {
        HashMap<String, Object> profileMap = new HashMap<>();
        profileMap.put(Keys.agreementStatusKey, agreementAccepted);

        // The early return keeps every other value out of the map when the agreement is not
        // accepted, so the map then holds only the agreement entry.
        if (!agreementAccepted) return profileMap;

        profileMap.put(Keys.selectedPrinterNameKey, selectedPrinterName);
        profileMap.put(Keys.selectedPrinterSerialKey, selectedPrinterSerial);

        profileMap.put(Keys.printTimesKey, printTimes);
        profileMap.put(Keys.printVolumeKey, printVolume);
        profileMap.put(Keys.photoPrintVolumeKey, photoPrintVolume);
        profileMap.put(Keys.documentPrintVolumeKey, documentPrintVolume);
        profileMap.put(Keys.scanTimesKey, scanTimes);

        profileMap.put(Keys.launchDaysKey, launchDays);

        // An app with a null or empty name, or a name outside the six cases, adds nothing. A later
        // app with the same name overwrites the earlier flag.
        for (InstalledApp app : installedApps) {
            if (TextUtils.isEmpty(app.name)) continue;
            String from = app.name;
            boolean isInstalled = app.enabled;
            // Example: an app named PhotoJewelS with enabled false puts false under the
            // installedPhotoJewelSKey entry.
            switch (from) {
                case "MessageInPrint": {
                    profileMap.put(Keys.installedMipKey, isInstalled);
                    break;
                }
                case "PhotoJewelS": {
                    profileMap.put(Keys.installedPhotoJewelSKey, isInstalled);
                    break;
                }
                case "EppEditor": {
                    profileMap.put(Keys.installedEppKey, isInstalled);
                    break;
                }
                case "CreativePark": {
                    profileMap.put(Keys.installedCpKey, isInstalled);
                    break;
                }
                case "NailSticker": {
                    profileMap.put(Keys.installedNailStickerKey, isInstalled);
                    break;
                }
                case "NengajoApp": {
                    profileMap.put(Keys.installedNengajoKey, isInstalled);
                    break;
                }
            }
        }
        return profileMap;
    }
}
