package app.util;

import androidx.annotation.Nullable;

import java.util.Locale;

import app.device.printer.PrinterManager;
import app.notice.SettingsStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import printer.device.DeviceInfo;

/**
 * Counts usage events in the usage log (SettingsStore): each event is stored with the display name
 * of the printer it concerns and a count, then the log is saved. Also holds the small string
 * building helpers the log messages, paths and URLs are made with.
 */
public class EventLogger {

    public static EventLogger instance;

    public static EventLogger getInstance() {
        synchronized (EventLogger.class) {
            if (instance == null) {
                instance = new EventLogger();
            }
            return instance;
        }
    }

    // ---- usage events

    /** The printer's display name as the usage log records it ("None" without a printer). */
    public static String getPrinterName(@Nullable DeviceInfo printer) {
        return SettingsStore.getPrinterDisplayName(printer);
    }

    /** Counts the event for the printer in the store and saves the log. */
    public static void logEvent(@Nullable DeviceInfo printer, SettingsStore store, String name, int count) {
        store.putTypedString(name, getPrinterName(printer), count);
        store.initStorage();
    }

    /** Counts the event for the current printer. */
    public static void logEvent(String name, int count) {
        DeviceInfo printer = new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter();
        logEvent(printer, SettingsStore.getInstance(), name, count);
    }

    public static void logPrinterEvent(@Nullable DeviceInfo printer, SettingsStore store, String name, int count) {
        logEvent(printer, store, name, count);
    }

    public static void logDeviceEvent(@Nullable DeviceInfo printer, SettingsStore store, String name, int count) {
        logEvent(printer, store, name, count);
    }

    public static void logSelectedPrinterEvent(@Nullable DeviceInfo printer, SettingsStore store, String name, int count) {
        logEvent(printer, store, name, count);
    }

    public static void logPrinter(@Nullable DeviceInfo printer, SettingsStore store, String name, int count) {
        logEvent(printer, store, name, count);
    }

    public static void logEventForPrinter(@Nullable DeviceInfo printer, SettingsStore store, String name, int count) {
        logEvent(printer, store, name, count);
    }

    public static void record(@Nullable DeviceInfo printer, SettingsStore store, String name, int count) {
        logEvent(printer, store, name, count);
    }

    public static void setFlag(@Nullable DeviceInfo printer, SettingsStore store, String name, int count) {
        logEvent(printer, store, name, count);
    }

    public static void logCurrentPrinterEvent(String name, int count) {
        logEvent(name, count);
    }

    public static void incrementEventCount(String name, int count) {
        logEvent(name, count);
    }

    /** Counts the event under the given printer name; saved by save(). */
    public void countEvent(String name, String printerName, int count) {
        SettingsStore.getInstance().putTypedString(name, printerName, count);
    }

    public void addValue(String key, String value) {
        SettingsStore.getInstance().putString(key, value);
    }

    public void save() {
        SettingsStore.getInstance().initStorage();
    }

    /** The usage survey agreement: 1 agreed, 2 declined, 0 not asked. */
    public int getAlmAgreement() {
        return SettingsStore.getInstance().getAppMode();
    }

    /** The printer's name for the registered-printer history, "None" when it is there already. */
    public String getPrinterHistoryName(@Nullable DeviceInfo printer) {
        return SettingsStore.getInstance().getUnregisteredModelName(printer);
    }

    // ---- string building

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder createBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder createPathBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String join(String a, String separator, String b) {
        return a + separator + b;
    }

    public static String joinPath(String directory, String name) {
        return directory + name;
    }

    public static String prefixedName(String prefix, int value) {
        return prefix + value;
    }

    public static String format(String text, int value) {
        return text + value;
    }

    public static String formatMessage(String text, int value) {
        return text + value;
    }

    /** The format filled with args, appended to log and followed by end. */
    public static String formatMessage(String format, Object[] args, StringBuilder log, String end) {
        return log.append(String.format(Locale.getDefault(), format, args)).append(end).toString();
    }

    /** The URL of the format filled with args, followed by path. */
    public static String formatUrl(String format, Object[] args, StringBuilder sb, String path) {
        sb.append(String.format(Locale.ENGLISH, format, args));
        if (path != null) {
            sb.append(path);
        }
        return sb.toString();
    }

    public static String buildServiceUrl(StringBuilder sb, String baseUrl, String service) {
        return sb.append(baseUrl).append(service).toString();
    }

    public static String appendAll(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d).toString();
    }

    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendPart(StringBuilder sb, String separator, Object value) {
        return sb.append(separator).append(value).toString();
    }

    public static String appendSeparated(StringBuilder sb, String separator, String value) {
        return sb.append(separator).append(value).toString();
    }

    public static String joinWithSeparator(StringBuilder sb, String separator, String value) {
        return appendSeparated(sb, separator, value);
    }

    public static StringBuilder appendSeparatedSuffix(StringBuilder sb, String separator, String value, String suffix) {
        return sb.append(separator).append(value).append(suffix);
    }

    public static String appendSuffix(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendScope(String address, String separator, String scope) {
        return address + separator + scope;
    }

    public static StringBuilder appendValue(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d);
    }

    public static String closeTag(StringBuilder sb, String tag, String end) {
        return sb.append(tag).append(end).toString();
    }

    /**
     * Logs label + value at the level under tag for the method, and gives the class name as the tag
     * of the next line.
     */
    public static String buildTag(String label, int value, int level, String tag, String method, Class<?> owner) {
        CbioLog.outStaticInfo(level, tag, method, label + value);
        return owner.getName();
    }
}
