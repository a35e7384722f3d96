/*
 * Filters log messages by the shared static logLevel and writes them to Android's logcat under the
 * tag LibCCS. At debug level only, it also appends them to the file at logFilePath, and
 * writeJsonFile dumps each JSON payload into its own file under logDirectory. logLevel,
 * logFilePath and logDirectory are static state that callers assign before logging. While logLevel
 * is null, error and info still reach logcat, but debug and both file writers do nothing. File
 * write failures are swallowed and never reported.
 */
package app.cms.core;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CcsLog {
    public static DownloadEngine.LogLevel logLevel;
    public static String logFilePath;
    public static String logDirectory;
    
    /**
     * Returns logcat's result, or 0 without logging or writing anything when the level is anything
     * but debug.
     */
    public static int debug(String message) {
        if (logLevel != DownloadEngine.LogLevel.LogLevelDebug) return 0;

        writeLogFile(message, null);
        return Log.d("LibCCS", message);
    }

    /**
     * Logs at every level except None; the file copy is made only at debug level, because
     * writeLogFile repeats that check.
     */
    public static int error(String message) {
        if (logLevel == DownloadEngine.LogLevel.LogLevelNone) return 0;

        writeLogFile(message, null);
        return Log.e("LibCCS", message);
    }

    /**
     * Same filtering as error, but the throwable's stack trace goes both to logcat and to the
     * file.
     */
    public static int errorWithException(String message, Throwable tr) {
        if (logLevel == DownloadEngine.LogLevel.LogLevelNone) return 0;

        writeLogFile(message, tr);
        return Log.e("LibCCS", message, tr);
    }

    /**
     * Suppressed at the None and Error levels, so info output appears at any other level, such as
     * Debug.
     */
    public static int info(String message) {
        if (logLevel == DownloadEngine.LogLevel.LogLevelNone) return 0;
        if (logLevel == DownloadEngine.LogLevel.LogLevelError) return 0;

        writeLogFile(message, null);
        return Log.i("LibCCS", message);
    }

    // Appends a timestamped message (and stack trace, if any) to the log file in debug mode.
    public static void writeLogFile(String message, Throwable tr) {
        if (logLevel != DownloadEngine.LogLevel.LogLevelDebug) return;

        String filePath = logFilePath;
        if (filePath == null) return;

        long now = new Date().getTime();
        String timestamp = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE)).format(new Date(now));
        // Each entry is a line of the form "timestamp message". When a throwable is given, its
        // toString follows on its own line, then one line per stack frame.
        StringBuilder contents = new StringBuilder(timestamp);
        contents.append(" ");
        contents.append(message);
        contents.append("\n");

        if (tr != null) {
            contents.append(tr.toString());
            contents.append("\n");
            for (StackTraceElement e : tr.getStackTrace()){
                contents.append(e.toString());
                contents.append("\n");
            }
        }

        File file = new File(filePath);
        BufferedWriter bw = null;
        // The file is opened in append mode for every message, so entries accumulate across calls.
        // Any I/O failure is dropped, and a failing close in the finally block is also ignored.
        try {
            bw = new BufferedWriter( new OutputStreamWriter(
                    new FileOutputStream(file, true), "UTF-8"));
            bw.write(contents.toString());
            bw.flush();
        } catch (Exception e) {
        } finally{
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e) {
            }
        }
    }

    // Dumps the JSON into a timestamped file in the log directory in debug mode.
    public static void writeJsonFile(String requestId, JSONObject json) {
        if (logLevel != DownloadEngine.LogLevel.LogLevelDebug) return;

        String dirPath = logDirectory;
        if (dirPath == null) return;

        long now = new Date().getTime();
        String timestamp = (new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.JAPANESE)).format(new Date(now));
        StringBuilder builder = new StringBuilder(timestamp);
        // Example: with dirPath "/logs" and requestId "abc", the path is
        // "/logs/yyyy-MM-dd-HH-mm-ss-abc" with the pattern filled in. Two dumps for the same
        // request within one second share a file, and append mode puts the second JSON after the
        // first.
        StringBuilder filename = new StringBuilder(dirPath);
        filename.append("/");
        filename.append(builder);
        filename.append("-");
        filename.append(requestId);

        File file = new File(filename.toString());
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter( new OutputStreamWriter(
                    new FileOutputStream(file, true), "UTF-8"));
            bw.write(json.toString());
            bw.flush();
        } catch (Exception e) {
        } finally{
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e) {
            }
        }

    }

}
