/*
 * Sets up and tears down the library's shared static state. initialize reads a loosely typed
 * option map, keeps only entries of the expected type and falls back to defaults otherwise. It
 * then, in order, seeds task priorities, resolves and creates storage directories, sets the
 * preview scale and progress flag, opens preference stores, loads saved devices into
 * DeviceRegistry and resets DeviceFinder. Several steps run only while their static state is
 * unset, so a repeated initialize keeps them. initializeDataFiles copies three asset folders until
 * one full run succeeds, and terminate clears the registry, the finder and the preference holders.
 */
package opal;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.snmp.Preferences;
import app.snmp.SnmpManager;
import app.log.Log2;
import app.storage.AssetCopier;
import app.storage.StorageDirs;
import app.task.TaskExecutor;
import app.device.DeviceFactory;
import app.device.DeviceFilter;
import app.device.DeviceFinder;
import app.device.DeviceInfo;
import app.device.DeviceRegistry;
import app.device.DeviceStorage;
import app.device.KeyListProvider;
import app.printer.support.AttributeNames;
import app.printer.support.PrinterFactory;
import app.printer.support.PrinterPrefsHolder;
import app.printer.support.PrintSupportChecker;
import app.print.layout.image.PrintLayoutImageCreator;
import app.print.scale.ScaleLevel;
import jp.co.fenrovex.oip.android.opal.mobileatp.util.StringUtils;
import options.OperationDefaults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;
import jp.co.fenrovex.android.cnml.print.device.operation.CNMLPrintOperation;

/**
 * OpalLibの初期化・終了処理を行うクラス.
 */
public final class OpalInitializer
{
    /**
     * Opalライブラリバージョンを保持する.
     */
    @NonNull
    public static final OpalVersion version = OpalVersion.V1_11_0;

    /**
     * デフォルトの使用するディレクトリを表すKeys.
     */
    @NonNull
    public static final Integer[] defaultDirs = {0, 1, 2, 3, 4, 6};

    /**
     * Opal Libraryのバージョンを単位毎に保持するクラス.
     */
    public enum OpalVersion
    {
        /**
         * Each constant pairs a dotted version string with an ascending ordinal; the constructor
         * does not store the ordinal, so only versionName can be read.
         */
        V1_0_0("1.0.0", 1),
        V1_0_1("1.0.1", 2),
        V1_1_0("1.1.0", 3),
        V1_1_1("1.1.1", 4),
        V1_1_2("1.1.2", 5),
        V1_2_0("1.2.0", 6),
        V1_3_0("1.3.0", 7),
        V1_3_1("1.3.1", 8),
        V1_4_0("1.4.0", 9),
        V1_4_1("1.4.1", 10),
        V1_5_0("1.5.0", 11),
        V1_6_0("1.6.0", 12),
        V1_7_0("1.7.0", 13),
        V1_8_0("1.8.0", 14),
        V1_8_1("1.8.1", 15),
        V1_9_0("1.9.0", 16),
        V1_9_1("1.9.1", 17),
        V1_10_0("1.10.0", 18),
        V1_11_0("1.11.0", 19);

        /**
         * バージョン文字列.
         */
        @NonNull
        public final String versionName;

        /**
         * オブジェクトコンストラクタ.
         *
         * @param versionName  バージョン文字列
         * @param order  バージョンの順番（保持しない）
         */
        OpalVersion(final String versionName, final int order)
        {
            this.versionName = versionName;
        }
    }

    /**
     * OpalLibを初期化する.
     *
     * @param context  アプリケーションと関連づけられるContext.
     * @param optionals  初期化オプション（キーはString）.
     */
    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static void initialize(
        @Nullable final Context context,
        @Nullable final Map<String, Object> optionals)
    {
        // The logged version comes from V1_11_0 directly, which is also the value of the version
        // field; the revision is fixed text.
        StringBuilder sb = new StringBuilder("initialize Android OpalLib : Version ");
        sb.append(OpalVersion.V1_11_0.versionName).append(", Revision ").append("003")
          .append(", ").append(CNMLUtil.getNativeInfo());
        Log2.logClassCall(0, OpalInitializer.class, "initialize", sb.toString());

        // A null context ends the call after logging and leaves every static setting untouched; a
        // null optionals map is allowed and makes each option below fall back to its default.
        if (context == null) return;

        // 各キーに対する引数の型変換を行う.
        final Object value_operation = (optionals != null) ? optionals.get("optional_operation_key") : null;

        // Starts from a fresh copy of the default priorities, which caller entries override or
        // extend; e.g. {"Find": 3, 7: 1, "Image": "x"} yields Find=3 and leaves Image at 5,
        // because non-String keys and non-Integer values are skipped.
        final HashMap<String, Integer> operation = new HashMap<>(OperationDefaults.getDefaultOptions());

        if (value_operation instanceof Map) {
            final Map<?, ?> operations = (Map<?, ?>) value_operation;
            final Set<?> keys = operations.keySet();
            if (keys != null) {
                for (final Object key : keys) {
                    if (!(key instanceof String)) continue;
                    final Object value = operations.get(key);
                    if (!(value instanceof Integer)) continue;
                    operation.put((String) key, (Integer) value);
                }
            }
        }

        // Manager初期化.
        Log2.logStaticCall(3, SnmpManager.class, "initialize", null);
        SnmpManager.context = context;
        // The store is created only once; a repeated initialize keeps the existing instance. Mode
        // 0 is Context.MODE_PRIVATE.
        if (Preferences.store == null) {
            Preferences.store = context.getSharedPreferences("CNMLManager", 0);
        }
        TaskExecutor.initialize();
        TaskExecutor.initialize();
        // TaskExecutor gets its own copy, so later changes to operation do not reach it.
        TaskExecutor.priorities = new HashMap<>(operation);

        final Object value_path = (optionals != null) ? optionals.get("temporary_filepath_prefix") : null;
        // A String option replaces the default root "/oip"; any other type, or no entry, keeps the
        // default.
        StorageDirs.setRootDir((value_path instanceof String) ? (String) value_path : "/oip");

        final Object value_dirs = (optionals != null) ? optionals.get("use_dirs_key_list") : null;

        // Caller keys come first, in their given order, with non-Integer entries dropped, and each
        // default key not yet present is appended; e.g. [6, "a", 9] becomes [6, 9, 0, 1, 2, 3, 4].
        final ArrayList<Integer> list_dirs = new ArrayList<>();
        if (value_dirs instanceof List) {
            @SuppressWarnings("unchecked")
            final List<Object> dirList = (List<Object>) value_dirs;
            for (final Object dirKey : dirList) {
                if (!(dirKey instanceof Integer)) continue;
                list_dirs.add((Integer) dirKey);
            }
        }
        for (final int dir_type : defaultDirs) {
            if (!list_dirs.contains(dir_type)) {
                list_dirs.add(dir_type);
            }
        }

        // ストレージが取得できなかった場合のみ、ネイティブへのデータパス設定を行わない.
        boolean dataPathReady = true;
        // Paths are built only while StorageDirs.initialized is false; after that, later calls go
        // straight to the native data-path call. list_dirs always contains the default keys, so
        // the size check passes whenever defaultDirs is non-empty.
        if (!StorageDirs.initialized && (list_dirs.size() != 0)) {
            // storage体系構築.
            File fileAppStorage = context.getExternalFilesDir(null);
            String strAppStorage = null;
            // getExternalFilesDir can return null when external storage is unavailable;
            // strAppStorage then stays null and the else branch marks the data path as not ready.
            if (fileAppStorage != null) {
                try {
                    strAppStorage = fileAppStorage.getCanonicalPath();
                } catch (final IOException e) {
                    Log2.printTrace(e);
                    // If canonicalization throws, the plain path is used instead.
                    strAppStorage = fileAppStorage.getPath();
                }
            }

            if (strAppStorage != null) {
                // The path is canonicalized a second time; if that throws, the value from the step
                // above stays.
                fileAppStorage = new File(strAppStorage);
                try {
                    strAppStorage = fileAppStorage.getCanonicalPath();
                } catch (final IOException e) {
                    Log2.printTrace(e);
                }

                // Every slot is refilled below, and clearing first means a slot stays null if the
                // loop throws before reaching it.
                for (int lpi = 0; lpi < StorageDirs.pathCount; lpi++) {
                    StorageDirs.resolvedPaths[lpi] = null;
                }

                final String dir = StorageDirs.rootDir;
                String target;
                // The slot index selects the base: 0 and 1 are the internal files path plus the
                // root; 2 and 3 add knownPaths; 11 and 12 use the external storage root without
                // the root prefix; all others use the app external files path plus the root and
                // knownPaths. E.g. with root "/oip", slot 2 is the files path, then "/oip", then
                // knownPaths[2].
                for (int lpi = 0; lpi < StorageDirs.pathCount; ++lpi) {
                    switch (lpi) {
                        case 0:
                        case 1:
                            // internal固定
                            target = new StringBuilder()
                                    .append(OpalInitializer.getInternalFilesPath(context))
                                    .append(dir)
                                    .toString();
                            break;

                        case 2:
                        case 3:
                            // internal固定
                            target = new StringBuilder()
                                    .append(OpalInitializer.getInternalFilesPath(context))
                                    .append(dir)
                                    .append(StorageDirs.knownPaths[lpi])
                                    .toString();
                            break;

                        case 11:
                        case 12:
                            // external固定
                            target = new StringBuilder()
                                .append(OpalInitializer.getExternalStoragePath())
                                .append(StorageDirs.knownPaths[lpi])
                                .toString();
                            break;

                        default:
                            target = new StringBuilder()
                                .append(strAppStorage)
                                .append(dir)
                                .append(StorageDirs.knownPaths[lpi])
                                .toString();
                            break;
                    }
                    StorageDirs.resolvedPaths[lpi] = target;
               }

                // The types in cleanupTypes are cleared using the paths just resolved, before any
                // directory is created.
                for (final int dir_type : StorageDirs.cleanupTypes) {
                    StorageDirs.clearDirectory(dir_type, true);
                }
                // Keys outside 0 to pathCount-1 are ignored, and ensureDir's result is only
                // logged, so a failed mkdir does not stop initialization.
                for (final int dir_type : list_dirs) {
                    if ((dir_type >= 0) && (dir_type < StorageDirs.pathCount)) {
                        final boolean res = StorageDirs.ensureDir(StorageDirs.resolvedPaths[dir_type]);
                        final StringBuilder message = new StringBuilder("mkdir ");
                        message.append(StorageDirs.resolvedPaths[dir_type]).append(", success = ").append(res);
                        Log2.logClassCall(2, StorageDirs.class, "initialize", message.toString());
                    }
                }
                // Set only when an app storage path was found; if it was null, the flag stays
                // false and the next initialize tries again.
                StorageDirs.initialized = true;
            } else {
                dataPathReady = false;
            }
        }
        // Skipped only when app storage could not be resolved on this call; it runs when paths
        // were built now, were built earlier, or no build was attempted.
        if (dataPathReady) {
            CNMLUtil.setDataPathToNative();
        }

        final Object value_quality = (optionals != null) ? optionals.get("print_preview_quality") : null;
        // A ScaleLevel option replaces STANDARD. Its factor is applied only when it lies in (0, 1]
        // and differs from the current scale, so 0.5 is accepted while 0 or 1.5 keeps the current
        // value.
        ScaleLevel scaleLevel = ScaleLevel.STANDARD;
        if (value_quality instanceof ScaleLevel) {
            scaleLevel = (ScaleLevel) value_quality;
        }
        final float sl_scale = scaleLevel.factor;
        if ((PrintLayoutImageCreator.thumbnailScale != sl_scale)
            && (0 < sl_scale) && (1 >= sl_scale)) {
            PrintLayoutImageCreator.thumbnailScale = sl_scale;
        }

        // 各キーに対する引数の型変換を行う.
        final Object value_skip = (optionals != null) ? optionals.get("use_skip_print_progress_preview") : null;
        // Only a Boolean can enable the skip; any other type or no entry gives false, and the flag
        // is set again on every call.
        final boolean printProgressSkip = (value_skip instanceof Boolean) ? (Boolean) value_skip : false;
        CNMLPrintOperation.setUseSkipusePrintProgressPreview(printProgressSkip);

        // デバイス永続化Preferenceの準備.
        if (PrinterPrefsHolder.prefs == null) {
            // Kept across repeated initialize calls; terminate sets it to null so the next
            // initialize opens it again.
            PrinterPrefsHolder.prefs = context.getSharedPreferences("CNMLDeviceAdditionalUpdate", 0);
        }

        // 各キーに対する引数の型変換を行う.
        final Object value_factory = (optionals != null) ? optionals.get("device_factory") : null;
        final Object value_update = (optionals != null) ? optionals.get("device_update_key") : null;
        final Object value_pref = (optionals != null) ? optionals.get("optional_device_preference_key") : null;
        final Object value_filter = (optionals != null) ? optionals.get("device_filter") : null;

        // Each device hook falls back to its built-in implementation unless the option is an
        // instance of the expected type, so cclFactory is never null here.
        final DeviceFactory cclFactory = (value_factory instanceof DeviceFactory)
                ? (DeviceFactory) value_factory : new PrinterFactory();

        final KeyListProvider cclUpdate = (value_update instanceof KeyListProvider)
                ? (KeyListProvider) value_update : new AttributeNames();

        // Only String entries are kept, in their given order; the list reaches DeviceStorage.init
        // only when the registry is created below.
        final ArrayList<String> pref_keys = new ArrayList<>();
        if (value_pref instanceof List) {
            @SuppressWarnings("unchecked")
            final List<Object> prefList = (List<Object>) value_pref;
            for (final Object prefKey : prefList) {
                if (!(prefKey instanceof String)) continue;
                pref_keys.add((String) prefKey);
            }
        }

        final DeviceFilter cclFilter = (value_filter instanceof DeviceFilter)
                ? (DeviceFilter) value_filter : new PrintSupportChecker();

        // DeviceRegistryを初期化.
        if (DeviceRegistry.instance == null) {
            DeviceStorage.init(context, pref_keys);
            DeviceRegistry.instance = new DeviceRegistry();
            if (cclFactory != null) {
                // 登録済みデバイスを読み出す.
                final ArrayList<?> saved = (ArrayList<?>) DeviceStorage.loadDevices("RegisteredDevices");
                if (saved.size() > 0) {
                    // Each non-null map becomes a DeviceInfo through the factory and is added
                    // unless an equal device is already registered, so duplicates collapse into
                    // one entry.
                    for (final Object item : saved) {
                        final HashMap map = (HashMap) item;
                        if (map != null) {
                            final DeviceInfo device = cclFactory.createDevice(map);
                            if (!DeviceRegistry.registeredDevices.contains(device)) {
                                DeviceRegistry.registeredDevices.add(device);
                            }
                        }
                    }
                }
                // When the sizes differ, e.g. 3 saved maps with one duplicate leave 2 devices, the
                // list is written back so the stored data matches the registry.
                if (DeviceRegistry.registeredDevices.size() != saved.size()) {
                    DeviceStorage.saveDevices("RegisteredDevices", DeviceRegistry.registeredDevices);
                }

                // デフォルトデバイスを設定する.
                final SharedPreferences prefs = DeviceStorage.preferences;
                final int defaultIndex;
                // A missing preference store or key gives -1, which leads to the fallback branch
                // below.
                if (prefs == null || !prefs.contains("DefaultDeviceIndex")) {
                    defaultIndex = -1;
                } else {
                    defaultIndex = prefs.getInt("DefaultDeviceIndex", -1);
                }
                // The stored index picks the default only when it is in range; e.g. index 2 with 2
                // registered devices falls through to the separately stored DefaultDevice map.
                if (-1 < defaultIndex && defaultIndex < DeviceRegistry.registeredDevices.size()) {
                    DeviceRegistry.defaultDevice = DeviceRegistry.registeredDevices.get(defaultIndex);
                } else {
                    final HashMap defaultMap = DeviceStorage.loadDevice("DefaultDevice");
                    if (defaultMap != null) {
                        // The DefaultDevice map is cleared once it has been read, so this fallback
                        // applies to a single initialize.
                        DeviceStorage.saveDevice("DefaultDevice", null);
                    }
                    if (defaultMap != null) {
                        final DeviceInfo device = cclFactory.createDevice(defaultMap);
                        if (device != null) {
                            Log2.logStaticCall(3, DeviceRegistry.class, "setDefaultDevice", device.mMap.toString());
                        } else {
                            Log2.logStaticCall(3, DeviceRegistry.class, "setDefaultDevice", "device = null");
                        }
                        if (device == null) {
                            Log2.logStaticCall(3, DeviceRegistry.class, "registerDevice", "error : device is null");
                        } else {
                            // Equality decides whether the default replaces an existing entry in
                            // place or is appended to the end.
                            final int found = DeviceRegistry.registeredDevices.indexOf(device);
                            if (found < 0) {
                                DeviceRegistry.registeredDevices.add(device);
                            } else {
                                final DeviceInfo registered = DeviceRegistry.registeredDevices.get(found);
                                if (registered != null && registered.equals(device)) {
                                    // アドレス以外で新しい情報に無い値は、登録済みの値を引き継ぐ.
                                    final HashMap oldMap = registered.getMap();
                                    final HashMap newMap = device.getMap();
                                    final Set keys = oldMap.keySet();
                                    if (keys != null) {
                                        final Iterator iterator = keys.iterator();
                                        if (iterator != null) {
                                            while (iterator.hasNext()) {
                                                final String key = (String) iterator.next();
                                                // Any key except the two address keys whose old
                                                // value is non-empty while the new value is null or
                                                // empty takes the old value; e.g. old Name="A" with
                                                // new Name="" gives "A", while a changed IPAddress
                                                // keeps its new value.
                                                if (!"IPAddress".equals(key) && !"IPv6Address".equals(key)) {
                                                    final String oldValue = (String) oldMap.get(key);
                                                    if (!StringUtils.isNullOrEmpty(oldValue)
                                                            && StringUtils.isNullOrEmpty((String) newMap.get(key))) {
                                                        newMap.put(key, oldValue);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The slot now holds the new device object, carrying the merged
                                // values.
                                DeviceRegistry.registeredDevices.set(found, device);
                            }
                            DeviceRegistry.saveDevices();
                        }
                        // The default is assigned whether or not device is null, and the devices
                        // are saved again.
                        DeviceRegistry.defaultDevice = device;
                        DeviceRegistry.saveDevices();
                    } else {
                        // With no fallback map, the stored default index is reset to -1.
                        DeviceStorage.saveDefaultIndex(-1);
                    }
                }
            }
        }

        // 検索処理の内部情報を設定.
        final DeviceFinder finder = DeviceFinder.instance;
        // The finder is reconfigured on every call: its factory and key provider are replaced and
        // all four device collections are cleared, each while holding that collection's lock.
        finder.factory = cclFactory;
        finder.keyProvider = cclUpdate;
        synchronized (finder.devices) {
            DeviceFinder.instance.devices.clear();
        }
        synchronized (DeviceFinder.instance.foundDevices) {
            DeviceFinder.instance.foundDevices.clear();
        }
        synchronized (DeviceFinder.instance.processingDevices) {
            DeviceFinder.instance.processingDevices.clear();
        }
        synchronized (DeviceFinder.instance.processingDevicesV6) {
            DeviceFinder.instance.processingDevicesV6.clear();
        }
        // A listener set before initialize does not survive it; the filter ends as cclFilter.
        finder.filter = null;
        finder.listener = null;
        finder.filter = cclFilter;
    }

    /**
     * Returns the canonical internal files path, or the plain path if canonicalization throws.
     */
    private static String getInternalFilesPath(@NonNull final Context context)
    {
        String res;
        try {
            res = context.getFilesDir().getCanonicalPath();
        } catch (final IOException e) {
            res = context.getFilesDir().getPath();
        }

        return res;
    }

    /**
     * Returns null after logging if reading the external storage directory throws.
     */
    private static String getExternalStoragePath()
    {
        String res = null;
        try {
            res = Environment.getExternalStorageDirectory().getPath();
        } catch (final Throwable t) {
            Log2.printTrace(t);
        }

        return res;
    }

    /**
     * ドライバ用のデータファイルをassetsからコピーする.
     * コピー済みの場合は何もしない.
     */
    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static void initializeDataFiles(
        @Nullable final Context context)
    {
        if (context == null) return;

        final String tag = "initializeDataFiles";
        // The start message is logged only for a non-null context, before the copied check.
        Log2.logStaticCall(5, AssetCopier.class, tag, "\u30b3\u30d4\u30fc\u958b\u59cb");

        // Once a full copy has succeeded, later calls return here without copying.
        if (AssetCopier.copied) return;

        final Resources resources = context.getResources();
        final AssetManager assets = (resources != null) ? resources.getAssets() : null;
        if (assets == null) return;

        // The folders are copied in this order. A negative count from any copy stops the sequence
        // without setting copied, so the next call starts again from the first folder.
        final int bin_count = AssetCopier.copyAssets(assets, "driver/bin", true);
        if (bin_count < 0) return;

        final int dat_count = AssetCopier.copyAssets(assets, "driver/dat", true);
        if (dat_count < 0) return;

        final int ppd_count = AssetCopier.copyAssets(assets, "driver/ppd", true);
        if (ppd_count < 0) return;

        AssetCopier.copied = true;

        // Logs the total of the three counts, e.g. 4 + 10 + 2 = 16 files.
        Log2.logStaticCall(5, AssetCopier.class, tag
            , new StringBuilder().append("\u30b3\u30d4\u30fc\u5b8c\u4e86\uff1a ").append(bin_count + dat_count + ppd_count)
                .append("\u4ef6").toString());
    }

    /**
     * 初期化で設定した内容を全て破棄する.
     */
    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static void terminate()
    {
        // 多岐に渡るので、１つの処理で例外が発生しても、次に進むようにしておく.
        try { CNMLPrinter.terminate(); } catch (final Throwable t) { Log2.printTrace(t); }
        try { DeviceFinder.reset(); } catch (final Throwable t) { Log2.printTrace(t); }
        try {
            // Storage preferences and enabled keys are reset only when a registry exists, but the
            // device list and the default are cleared in every case.
            if (DeviceRegistry.instance != null) {
                DeviceRegistry.instance = null;
                DeviceStorage.preferences = null;
                synchronized (DeviceStorage.enabledKeys) {
                    DeviceStorage.enabledKeys.clear();
                }
            }
            DeviceRegistry.registeredDevices.clear();
            DeviceRegistry.defaultDevice = null;
        } catch (final Throwable t) { Log2.printTrace(t); }
        // StorageDirs.initialized, Preferences.store and AssetCopier.copied are not reset here, so
        // a later initialize reuses them, while this holder is reopened.
        try { PrinterPrefsHolder.prefs = null; } catch (final Throwable t) { Log2.printTrace(t); }

        // 最後にManager終了.
        try { SnmpManager.terminate(); } catch (final Throwable t) { Log2.printTrace(t); }
    }
}
