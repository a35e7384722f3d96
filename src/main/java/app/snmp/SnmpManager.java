/*
 * Keeps process-wide SNMP defaults and a Context in static fields, builds search settings from the
 * stored community name, and tears down shared state on shutdown. createSessionConfig reads
 * Preferences.store and falls back to "public" when no store is set or the key is absent.
 * terminate first cancels and awaits the task queues, then empties and drops them, runs the
 * utility shutdown, clears the storage directories if they were set up, and finally nulls the
 * preferences store and the context.
 */
package app.snmp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Log2;
import app.device.SearchSettings;
import app.net.CipherAlgorithm;
import app.net.HashAlgorithm;
import app.net.InterfaceType;
import app.net.IpFamily;
import app.net.SecurityLevel;
import app.net.SnmpVersion;
import app.storage.StorageDirs;
import app.task.ExecutorQueue;
import app.task.TaskExecutor;

import java.util.HashMap;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;

/**
 * SNMPマネージャークラス。SNMPアクセスに係る共通処理等を提供する。
 */
public final class SnmpManager {
    @NonNull
    public static IpFamily scope = IpFamily.ALL;
    @NonNull
    public static InterfaceType connectionType = InterfaceType.WIFI;
    @NonNull
    public static SnmpVersion snmpVersion = SnmpVersion.SNMP_V1;
    @NonNull
    public static SecurityLevel securityLevel = SecurityLevel.AUTH_PRIV;
    @NonNull
    public static HashAlgorithm authProtocol = HashAlgorithm.SHA_1;
    @NonNull
    public static CipherAlgorithm privacyProtocol = CipherAlgorithm.AES_128;

    @Nullable
    public static Context context;

    @NonNull
    public static SearchSettings createSessionConfig() {
        // Reading the static field once means the null check and the read below use the same
        // reference, even if terminate nulls the field in between.
        final SharedPreferences store = Preferences.store;
        String communityName;
        if (store != null) {
            // getString returns the default only when the key has never been written, so both the
            // no-store path and the missing-key path end in "public".
            communityName = store.getString(Preferences.PreferenceKey.SNMP_COMMUNITY_NAME.key, "public");
        } else {
            communityName = "public";
        }
        // Version, security level and both algorithms are passed as literal constants, so the
        // community name is the only value here that comes from stored settings.
        return new SearchSettings(
                SnmpVersion.SNMP_V1,
                communityName,
                null,
                SecurityLevel.AUTH_PRIV,
                HashAlgorithm.SHA_1,
                null,
                CipherAlgorithm.AES_128,
                null);
    }

    /**
     * SNMPマネージャークラスを終了する。
     */
    public static void terminate() {
        Log2.logStaticCall(Log.DEBUG, SnmpManager.class, "terminate", null);
        Log2.logStaticCall(Log.DEBUG, TaskExecutor.class, "terminate", null);
        Log2.logStaticCall(Log.DEBUG, TaskExecutor.class, "cancelAllOperations", null);
        // Taken into a local because the field is set to null after the loops; this copy is the
        // map that gets cancelled and cleared.
        final HashMap<?, ExecutorQueue> queues = TaskExecutor.queues;
        if (queues != null) {
            // Cancellation is requested on every queue before waiting on any, so all queues can
            // wind down together instead of one at a time.
            for (ExecutorQueue queue : queues.values()) {
                queue.cancelAll();
            }
            for (ExecutorQueue queue : queues.values()) {
                if (queue != null) {
                    // Timestamps around awaitCancel measure how long each queue blocked; for
                    // example 1200 and 1450 log an elapsed value of 250 next to the queue tag.
                    final long startTime = System.currentTimeMillis();
                    TaskExecutor.awaitCancel(queue);
                    final long endTime = System.currentTimeMillis();
                    Log2.logClassCall(Log.VERBOSE, TaskExecutor.class, "cancelAllOperations",
                            "\u4e2d\u65ad\u5b8c\u4e86\uff08" + queue.tag
                                    + "\uff09 - \u6240\u8981\u6642\u9593\uff1a " + (endTime - startTime)
                                    + "\u30df\u30ea\u79d2");
                }
            }
            // Clearing the map also empties it for any other code still holding the same map
            // reference.
            queues.clear();
        }
        TaskExecutor.queues = null;
        CNMLUtil.terminate();
        // This block runs only if StorageDirs was marked initialized; resetting the flag at the
        // end makes a second terminate skip it.
        if (StorageDirs.initialized) {
            for (int index : StorageDirs.cleanupTypes) {
                StorageDirs.clearDirectory(index, true);
            }
            for (int i = 0; i < StorageDirs.pathCount; i++) {
                // Slots 0 to pathCount-1 are nulled, so getPath results cached before terminate
                // are not reused.
                StorageDirs.resolvedPaths[i] = null;
            }
            StorageDirs.initialized = false;
        }
        // With the store gone, createSessionConfig returns "public" until a new store is assigned.
        Preferences.store = null;

        context = null;
    }
}
