/*
 * Holds the app's settings and usage-analytics values behind one lazily created shared instance.
 * Writes are queued in a PendingEdits buffer, either merged into its pending map under
 * PendingEdits.lock with an analytics event logged afterwards, or added directly, and are written
 * to the alm.xml file when applyEdits runs, as in initStorage; reads go to that file through
 * PendingEdits.readValue. Static helpers filter strings to a small character set, map media and
 * size codes to names, and turn printer model names into display names through a one-entry cache.
 * The app mode and the usage survey flag come from the preferences obtained through CoreComponent
 * instead of the file.
 */
package app.notice;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import app.di2.CoreComponent;
import app.launch.LaunchDayTracker;
import app.prefs.AlmPrefs;
import app.print.image.ImageUtil;
import app.support.util.AppHelper;
import app.text.edit.AlmUtils;
import app.text.edit.DomainName;
import app.text.edit.PendingEdits;
import app.text.edit.ServiceClient;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import printer.device.DeviceInfo;

public class SettingsStore {
    /**
     * Key names for the identity values that initStorage queues once, when the settings file does
     * not exist yet.
     */
    public static final String KEY_APP_OS_TYPE = "OsType";
    public static final String KEY_APP_NAME = "Application";
    public static final String KEY_APP_FIRST_TIME = "FirstTime";
    public static final String KEY_APP_GUID = "GUID";
    /**
     * Five numbered serial slots, paired by number with the model-name slots below and filled in
     * order by RecentPrinterLoader.
     */
    public static final String KEY_PRINTER_SERIAL_1 = "PrinterSerial1";
    public static final String KEY_PRINTER_SERIAL_2 = "PrinterSerial2";
    public static final String KEY_PRINTER_SERIAL_3 = "PrinterSerial3";
    public static final String KEY_PRINTER_SERIAL_4 = "PrinterSerial4";
    public static final String KEY_PRINTER_SERIAL_5 = "PrinterSerial5";
    public static final String KEY_MODEL_NAME_1 = "ModelName1";
    public static final String KEY_MODEL_NAME_2 = "ModelName2";
    public static final String KEY_MODEL_NAME_3 = "ModelName3";
    public static final String KEY_MODEL_NAME_4 = "ModelName4";
    public static final String KEY_MODEL_NAME_5 = "ModelName5";

    @VisibleForTesting
    public static final String[] mediaNames = {
            "PrintCancel", "MediaPL", "MediaGLGold", "MediaPR2", "MediaPTN", "MediaPT", "MediaPP",
            "MediaSP", "MediaRaster", "MediaSG", "MediaGL", "MediaMP", "MediaPhoto", "MediaIJHagaki",
            "MediaHagaki", "MediaHG", "MediaSW", "MediaLabel", "MediaGC", "MediaCS", "MediaIronPrintC",
            "MediaIronPrintW", "MediaKHagaki", "MediaPhotoOther", "MediaCrystalGrade",
            "SizeLtr", "SizeRegal", "SizeA6", "SizeA5", "SizeA4", "SizeA3", "SizeA3p", "SizeB5",
            "SizeB4", "SizeKG", "Size5x7", "Size8x10", "Size10x12", "Size14x17", "SizeL", "Size2L",
            "SizeHagaki", "SizeNC", "SizeW", "SizeExcutive", "SizeOficio", "SizeB-Oficio",
            "SizeM-Oficio", "SizeFoolscap", "SizeLegal-India", "SizeSquare127X127", "Size7X10",
            "SizeSquare102X102", "SizeSquare305X305", "SizeArchA", "SizeDinC4", "SizeIsoB4",
            "Size10x15", "Size12x16", "SizeLdr", "SizeArchB", "SizeDinC3", "Size13x19", "SizeIsoB3",
            "Size16x20", "SizeB3", "Size13x22", "Size18x22", "SizeA2", "SizeA2p", "SizeArchC",
            "Size20x24", "SizeDinC2", "SizeIsoB2", "SizeB2", "Size20x30", "SizeA1", "SizeAnsiD",
            "Size300x900", "SizeArchD", "SizeDinC1", "SizeArchE2", "SizeArchE3", "SizeIsoB1",
            "SizeAnsiF", "Size30x40", "SizeB1", "SizeArchE1", "SizeAnsiE", "SizeA0", "SizeArchE",
            "SizeDinC0", "SizeIsoB0", "SizeB0", "Size42x60", "Size44x62", "Size50x70", "Size54x76",
            "Size60x84", "ScanTimes", "ScanCancel", "ScanSizeCard", "ScanSizeLLand", "ScanSizeLPort",
            "ScanSizeKGLand", "ScanSizeKGPort", "ScanSizeHLand", "ScanSizeHPort", "ScanSize2LLand",
            "ScanSize2LPort", "ScanSizeA5", "ScanSizeB5", "ScanSizeA4", "ScanSizeLetter",
            "PairingGuideYes", "PairingGuideNo", "PairingGuideYesSuccess", "ShowTop9",
            "NFCFail1", "NFCFail3", "NFCFail4", "NFCFail5", "NFCFail6", "NFCFail7", "NFCFail8",
            "CablelessSelectAuto", "CablelessSelectManual", "CablelessSelectManualInfra",
            "CablelessSelectManualDirect", "CablelessSelectRest", "DocConvLocalPDF", "DocConvLocalOffice",
            "DocConvServerPDF", "DocConvServerOffice", "DocPrintLocalPDF", "DocPrintLocalOffice",
            "DocPrintServerPDF", "DocPrintServerOffice", "DocToApp", "DocTomail", "DocToDevice",
            "DocToiCloud", "PLIAgree", "PLIDisagree", "PLIReset", "PLIAgree2", "PLIDisagree2",
            "PSelectNoSearch", "PSelectNoSearchWifi", "PSelectNoSearchWifiOff", "PSelectNumBLE",
            "PRegetNum", "PSelectResearch", "ShowSetupWifiOffOK", "ShowSetupWifiOffCancel",
            "SelectBLEPrinterWithWiFi", "SelectWFDPrinterWithWiFi", "SelectBLEPrinter",
            "TrimingRemoveOK", "TrimingRemoveCancel", "ImageFolderButton", "CaptureGuideOn", "CaptureGuideOff",
            "CaptureSizeAuto", "CaptureSizeA4", "CaptureSizeLTR", "CaptureBrightCorrectOn", "CaptureBrightCorrectOff",
            "BLEGetErrorStatus", "BLEGetSupportCodeError", "BLEShowErrorGuideWithoutPairing",
            "QuestionnaireSend", "QuestionnaireReject", "QuestionnaireSendingNG",
            "PLI2AutoShowAgree", "PLI2AutoShowDisagree", "PLI2AutoShowDisagreeAlertOK", "PLI2AutoShowDisagreeAlertCancel",
            "PLI2Agree", "PLI2Disagree", "PLI2DisagreeAlertOK", "PLI2DisagreeAlertCancel", "CloudSignInSuccess"
    };
    public static ServiceClient serviceClient;
    /**
     * Set lazily by getInstance while holding the class lock.
     */
    public static SettingsStore instance;
    /**
     * One-entry cache for resolveDisplayName; its initial null model name never matches, because
     * null input returns before the cache is checked.
     */
    public static ModelNameEntry cachedModelEntry = new ModelNameEntry(null, null);
    @VisibleForTesting
    public final String dataPath;
    /**
     * Build.MODEL filtered by keepAlphanumeric, or empty when Build.MODEL is null, computed once
     * when the class loads.
     */
    @NonNull
    public static final String deviceModel;
    /**
     * Changed under PendingEdits.lock by putInt, putString and putTypedString, while storeInt,
     * storeString and initStorage call it directly.
     */
    public final PendingEdits store;
    public final LaunchDayTracker prefs;

    static {
        String buildModel = android.os.Build.MODEL;
        deviceModel = (buildModel != null) ? keepAlphanumeric(buildModel) : "";
    }

    /**
     * Pairs a raw model name with the display name resolved for it; resolveDisplayName swaps in a
     * new object each time rather than editing the fields.
     */
    public static class ModelNameEntry {
        public String modelName;
        public String displayName;

        public ModelNameEntry(String modelName, String displayName) {
            this.modelName = modelName;
            this.displayName = displayName;
        }
    }

    /**
     * Keeps ASCII letters, digits and dots and drops everything else, including spaces and
     * non-ASCII letters; for example "Model X-1 (v2.0)" becomes "ModelX1v2.0". Empty input gives
     * an empty string.
     */
    public static String keepAlphanumeric(@NonNull String input) {
        StringBuilder filteredName = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '.' || ('0' <= c && c <= '9') || ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
                filteredName.append(c);
            }
        }
        return filteredName.toString();
    }

    /**
     * Same filter as keepAlphanumeric but also keeps hyphens, so "Model X-1 (v2.0)" becomes
     * "ModelX-1v2.0". The put and store methods pass every string value through it before queuing.
     */
    public static String sanitizeModelName(@NonNull String input) {
        StringBuilder processedName = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '.' || c == '-' || ('0' <= c && c <= '9') || ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
                processedName.append(c);
            }
        }
        return processedName.toString();
    }

    @NonNull
    public static String getSanitizedFileName(ContentResolver resolver, Uri uri) {
        // The value kept here is what ImageUtil.getFileExtension returns for the display name. A
        // null or empty result gives "unknown"; otherwise dots are removed after filtering, so
        // only letters and digits remain.
        String filename = ImageUtil.getFileExtension(ImageUtil.getDisplayName(resolver, uri));
        if (filename == null || filename.equals("")) {
            return "unknown";
        }
        return keepAlphanumeric(filename).replace(".", "");
    }

    public SettingsStore() {
        Context context = MyApplication.getAppContext();
        // The file is alm.xml inside the app-private alm directory; every read and applyEdits call
        // in this class uses this path.
        this.dataPath = MyApplication.getAppContext().getDir("alm", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "alm.xml";
        this.store = new PendingEdits();
        CoreComponent coreComponent = new CoreComponent(context);
        // prefs supplies the agreement state read by getAppMode and the preferences written by
        // setUsageSurveyAgreement.
        this.prefs = coreComponent.getHomeProvider();
    }

    public static SettingsStore getInstance() {
        // Locking the class object makes concurrent first calls share one instance instead of each
        // building its own.
        synchronized (SettingsStore.class) {
            if (instance == null) {
                instance = new SettingsStore();
            }
            return instance;
        }
    }

    /**
     * store.pending is changed only under PendingEdits.lock. The analytics event is logged after
     * the lock is released.
     */
    public SettingsStore putInt(String key, int value) {
        if (this.store != null) {
            synchronized (PendingEdits.lock) {
                // The int goes in wrapped as DomainName(value, true) with the fixed second
                // argument "key_nothing"; putTypedString passes its own string there instead.
                AppHelper.addOrMergeEntry(this.store.pending, key, "key_nothing", new DomainName(value, true), false);
            }
            AnalyticsTracker.getInstance().logEvent(key, "none", value);
        } else {
            throw null;
        }
        return this;
    }

    /**
     * Codes not listed, such as 0, 17 or any negative value, return null, so callers must handle
     * null.
     */
    public static String mediaTypeName(int code) {
        switch (code) {
            case 1: return "MediaPL";
            case 2: return "MediaGLGold";
            case 3: return "MediaPR2";
            case 4: return "MediaPTN";
            case 5: return "MediaPT";
            case 6: return "MediaPP";
            case 7: return "MediaSP";
            case 8: return "MediaRaster";
            case 9: return "MediaSG";
            case 10: return "MediaGL";
            case 11: return "MediaMP";
            case 12: return "MediaPhoto";
            case 13: return "MediaIJHagaki";
            case 14: return "MediaHagaki";
            case 15: return "MediaHG";
            case 16: return "MediaSW";
            case 18: return "MediaLabel";
            case 25: return "MediaGC";
            case 26: return "MediaCS";
            case 35: return "MediaIronPrintW";
            case 36: return "MediaIronPrintC";
            case 38: return "MediaPhotoOther";
            case 39: return "MediaKHagaki";
            case 29: return "MediaCrystalGrade";
            default: return null;
        }
    }

    /**
     * Same contract as mediaTypeName: unlisted codes such as 17, 20, 21, 30, 47 or 65 return null.
     */
    public static String sizeCodeName(int code) {
        switch (code) {
            case 1: return "SizeLtr";
            case 2: return "SizeRegal";
            case 3: return "SizeA5";
            case 4: return "SizeA4";
            case 5: return "SizeA3";
            case 6: return "SizeA3p";
            case 7: return "SizeB5";
            case 8: return "SizeB4";
            case 9: return "SizeKG";
            case 10: return "Size5x7";
            case 11: return "Size8x10";
            case 12: return "Size10x12";
            case 13: return "Size14x17";
            case 14: return "SizeL";
            case 15: return "Size2L";
            case 16: return "SizeHagaki";
            case 18: return "SizeNC";
            case 19: return "SizeW";
            case 22: return "SizeExcutive";
            case 23: return "SizeA6";
            case 24: return "SizeOficio";
            case 25: return "SizeB-Oficio";
            case 26: return "SizeM-Oficio";
            case 27: return "SizeFoolscap";
            case 28: return "SizeLegal-India";
            case 29: return "SizeSquare127X127";
            case 31: return "SizeA0";
            case 32: return "SizeA1";
            case 33: return "SizeA2p";
            case 34: return "SizeA2";
            case 35: return "SizeIsoB0";
            case 36: return "SizeIsoB1";
            case 37: return "SizeIsoB2";
            case 38: return "SizeIsoB3";
            case 39: return "SizeIsoB4";
            case 40: return "SizeB0";
            case 41: return "SizeB1";
            case 42: return "SizeB2";
            case 43: return "SizeB3";
            case 44: return "SizeAnsiE";
            case 45: return "SizeAnsiF";
            case 46: return "SizeAnsiD";
            case 48: return "Size13x19";
            case 49: return "SizeLdr";
            case 50: return "SizeArchE";
            case 51: return "SizeArchE1";
            case 52: return "SizeArchE2";
            case 53: return "SizeArchE3";
            case 54: return "SizeArchD";
            case 55: return "SizeArchC";
            case 56: return "SizeArchB";
            case 57: return "SizeArchA";
            case 58: return "SizeDinC0";
            case 59: return "SizeDinC1";
            case 60: return "SizeDinC2";
            case 61: return "SizeDinC3";
            case 62: return "SizeDinC4";
            case 63: return "Size20x24";
            case 64: return "Size18x22";
            case 66: return "Size12x16";
            case 67: return "Size10x15";
            case 68: return "Size16x20";
            case 69: return "Size60x84";
            case 70: return "Size54x76";
            case 71: return "Size50x70";
            case 72: return "Size44x62";
            case 73: return "Size42x60";
            case 74: return "Size30x40";
            case 75: return "Size20x30";
            case 76: return "Size300x900";
            case 77: return "Size13x22";
            case 78: return "Size7X10";
            case 79: return "SizeSquare102X102";
            case 80: return "SizeSquare305X305";
            default: return null;
        }
    }

    @NonNull
    public static String getPrinterDisplayName(@Nullable DeviceInfo deviceInfo) {
        // A null device gives "None", the same text resolveDisplayName returns when a model name
        // cannot be normalized.
        if (deviceInfo == null) return "None";
        return resolveDisplayName(deviceInfo.getModelName());
    }

    // Caches the last resolved model name.
    @NonNull
    public static String resolveDisplayName(@Nullable String modelName) {
        // A repeat of the last model name returns the cached display name without calling
        // AlmUtils.normalizeModelName. For example, two calls with the same name normalize once,
        // but a call with another name in between replaces the single cached entry, so the third
        // call normalizes again. A failed normalization is cached too, as "None".
        if (modelName == null) return "None";
        if (modelName.equals(cachedModelEntry.modelName)) return cachedModelEntry.displayName;

        String displayName = AlmUtils.normalizeModelName(modelName);
        if (displayName != null) {
            cachedModelEntry = new ModelNameEntry(modelName, displayName);
        } else {
            cachedModelEntry = new ModelNameEntry(modelName, "None");
        }
        return cachedModelEntry.displayName;
    }

    public SettingsStore putString(String key, String value) {
        String sanitizedValue = sanitizeModelName(value);
        if (this.store != null) {
            synchronized (PendingEdits.lock) {
                AppHelper.addOrMergeEntry(this.store.pending, key, "key_nothing", new DomainName(sanitizedValue), false);
            }
            // The sanitized text is queued as is, and only if it also parses as a long is it
            // logged as a numeric event: "0042" logs 42 and "-5" logs -5, since the hyphen
            // survives sanitizing, while "12a" is queued but not logged.
            try {
                long longValue = Long.parseLong(sanitizeModelName(value));
                AnalyticsTracker.getInstance().logEvent(key, "none", longValue);
            } catch (NumberFormatException ignored) {
            }
        } else {
            throw null;
        }
        return this;
    }

    public SettingsStore putTypedString(String key, String value, int logValue) {
        // A null key is ignored without queuing or logging; a null value is recorded and logged as
        // "None".
        if (key == null) return this;

        String valueToSanitize = (value != null) ? value : "None";
        String sanitizedString = sanitizeModelName(valueToSanitize);

        if (this.store != null) {
            synchronized (PendingEdits.lock) {
                // Unlike putInt and putString, the sanitized string goes in the second argument
                // and the int is wrapped as DomainName(logValue, false); the event then carries
                // both the string and logValue.
                AppHelper.addOrMergeEntry(this.store.pending, key, sanitizedString, new DomainName(logValue, false), false);
            }
            AnalyticsTracker.getInstance().logEvent(key, sanitizeModelName(valueToSanitize), logValue);
        } else {
            throw null;
        }
        return this;
    }

    public int getAppMode() {
        // initStorage writes the file only when this is 1 and otherwise discards the queued edits.
        return this.prefs.state.agreementState().state;
    }

    public String getString(String key) {
        return PendingEdits.readValue(this.dataPath, key);
    }

    /**
     * The stored value of an int key; a missing or unparsable value gives defaultValue.
     */
    public int getInt(String key, int defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Integer.parseInt accepts a leading sign, so "-3" returns -3, while "3.0" or a value
            // beyond int range falls back to defaultValue.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getResolutionIfSmaller(String key, int width, int height) {
        // Only the two resolution keys are accepted; any other key throws IllegalArgumentException
        // before the file is read.
        if (!"MaxImgResolution".equals(key) && !"ScreenSize".equals(key)) {
            throw new IllegalArgumentException("invalid tag");
        }
        String resStr = PendingEdits.readValue(this.dataPath, key);
        long pixelCount = 0;
        // The stored value must be two int parts joined by "x"; a missing, malformed or unparsable
        // value leaves pixelCount at 0, so any positive requested size counts as larger.
        if (resStr != null) {
            String[] parts = resStr.split("x");
            if (parts.length == 2) {
                try {
                    pixelCount = (long) Integer.parseInt(parts[0]) * Integer.parseInt(parts[1]);
                } catch (NumberFormatException e) {
                    e.toString();
                }
            }
        }
        // Areas are compared as long so large sizes cannot overflow int. For example, stored
        // "1280x720" is 921600 pixels and a request of 1920 by 1080 is 2073600, so "1920x1080" is
        // returned; a request no larger than the stored area returns null.
        if (pixelCount < (long) width * height) {
            return String.format(Locale.ENGLISH, "%1dx%2d", width, height);
        }
        return null;
    }

    public SettingsStore storeInt(String key, int value) {
        // Queues through PendingEdits.addInt without taking PendingEdits.lock here and without
        // logging an analytics event, unlike putInt.
        this.store.addInt(key, value);
        return this;
    }

    public SettingsStore storeString(String key, String value) {
        // Same as storeInt for strings, with the value passed through sanitizeModelName first.
        this.store.addString(key, sanitizeModelName(value));
        return this;
    }

    public String getUnregisteredModelName(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return "None";

        String modelName = getPrinterDisplayName(deviceInfo);
        String registeredHistory = PendingEdits.readValue(this.dataPath, "RegPrinterHistory");

        // The check is a substring search in the raw RegPrinterHistory value, so a display name
        // contained anywhere in that text counts as registered and gives "None"; with no history
        // the display name is returned.
        if (registeredHistory != null && registeredHistory.contains(modelName)) {
            return "None";
        }
        return modelName;
    }

    public void initStorage() {
        // In mode 1 the identity values are queued only when the file does not exist yet, then
        // everything pending, including values queued earlier by the put methods, is written to
        // dataPath. In any other mode the pending edits are cleared under the lock, so nothing
        // queued so far reaches the file.
        if (getAppMode() == 1) {
            if (!AppHelper.fileExists(this.dataPath)) {
                this.store.addString(KEY_APP_GUID, AlmUtils.randomUuid());
                this.store.addString(KEY_APP_NAME, "CanonPrintInkjetSelphy");
                Calendar calendar = Calendar.getInstance();
                // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH counts from
                // 0, hence the +1. Month and day are not zero-padded.
                this.store.addString(KEY_APP_FIRST_TIME, calendar.get(1) + "-" + (calendar.get(2) + 1) + "-" + calendar.get(5));
                this.store.addString(KEY_APP_OS_TYPE, "Android");
            }
            this.store.applyEdits(this.dataPath);
        } else {
            if (this.store != null) {
                synchronized (PendingEdits.lock) {
                    this.store.pending.clear();
                }
            } else {
                throw null;
            }
        }
    }

    /**
     * Stores 1 when agreed and 2 otherwise, in the preferences held by prefs rather than in the
     * alm.xml file.
     */
    public void setUsageSurveyAgreement(boolean agreed) {
        ((AlmPrefs) this.prefs.state.prefsHolder).preferences.edit()
                .putInt("key_usage_survey_agreement_state_v261", agreed ? 1 : 2)
                .apply();
    }
}
