/*
 * Sets up and tears down the shared, process-wide state that every screen of the app relies on,
 * then opens the camera screen. onCreate fills static holders in a fixed order: library
 * initialization with an options map, a file registry with a handler for the "file" scheme, the
 * application context, the navigator and the tablet flag. It then copies launch parameters from
 * the intent into the SettingsCache singleton and passes the document path to the camera screen.
 * onDestroy clears the same statics, unregisters any network callback and calls terminate only
 * under the same permission check that gated initialize. Screen changes requested through the
 * listener callbacks are forwarded to the FragmentNavigator singleton.
 */
package jp.co.fenrovex.oip.android.opal.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.storage.StorageDirs;
import app.bitmap.callback.CompletedCallback;
import app.bitmap.callback.LoadedCallback;
import app.capture.preview.PairParcelable;
import app.print.listener.PrinterSearchListener;
import app.navigation.FragmentNavigator;
import app.log.Log2;
import app.settings.SettingsCache;
import app.context.AppContextHolder;
import app.context.NetworkMonitor;
import app.support.util.AppHelper;
import app.file.meta.FileRegistry;
import sdk.app.lib.base.core.file.registry.handler.local.LocalFileHandler;
import app.file.access.FileAccessRights;
import opal.OpalInitializer;
import app.print.layout.image.listener.ImageCreatorNotifier;
import ui.toast.ToastHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import jp.co.fenrovex.oip.android.cms.ui.fragment.base.CNDEDummyFragment;

/**
 * Serves as the printer-search listener by passing every requested screen change straight to
 * FragmentNavigator.INSTANCE, which is bound to this activity in onCreate.
 */
public class MainActivity
        extends ToolbarActivity
        implements PrinterSearchListener {
    /** タブレットモードを有効にするかどうかを保持 */
    public static boolean tabletMode = false;

    public static boolean isTabletLayout() {
        Context context = AppContextHolder.context;
        return context != null && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Uses no bundle key and no parameter; onResult below passes its key and parameter through
     * unchanged.
     */
    @Override
    public boolean onStateChanged(FragmentNavigator.Screen screen) {
        return FragmentNavigator.INSTANCE.switchTo(screen, null, null);
    }

    @Override
    public boolean onResult(@Nullable FragmentNavigator.Screen screen, @Nullable String bundleKey, @Nullable Parcelable param) {
        return FragmentNavigator.INSTANCE.switchTo(screen, bundleKey, param);
    }

    /**
     * Reports the static tabletMode flag, which all instances share and which onCreate rewrites.
     */
    @Override
    public boolean isReady() {
        return MainActivity.tabletMode;
    }

    /**
     * Acts only on key release, so every ACTION_DOWN reaches super untouched. On Back the current
     * fragment gets the first chance; if onBackKey returns false the activity finishes and the
     * event still goes to super. Menu refreshes the fragment and consumes the event. With no
     * current fragment, every key goes to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentNavigator navigator = FragmentNavigator.INSTANCE;
        if (navigator.getCurrentFragment() != null) {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                boolean handled = navigator.getCurrentFragment().onBackKey();
                if (handled) {
                    return handled;
                }
                finish();
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                navigator.getCurrentFragment().refresh();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system recreated this activity. Only the context holder and
        // the storage directory are restored, and the activity finishes without initializing
        // anything else.
        boolean restart = savedInstanceState != null;
        if (restart) {
            AppContextHolder.context = this.getApplicationContext();
            StorageDirs.clearDirectory(8, true);

            this.finish();
            return;
        }

        Log2.logMethod(Log.DEBUG, this, "onCreate", null);
        Log2.level = 10;

        // Begin initialize
        {
            HashMap<String, Object> options = new HashMap<>();
            options.put("optional_operation_key", FileAccessRights.getAccessCodes());

            List<Integer> list = new ArrayList<>();
            list.add(4);
            list.add(5);
            list.add(7);
            list.add(8);
            list.add(9);
            list.add(11);
            list.add(12);
            list.add(0);
            list.add(1);
            list.add(2);
            list.add(3);
            list.add(6);
            list.add(10);
            options.put("use_dirs_key_list", list);

            // for temp-file dir.
            options.put("temporary_filepath_prefix", "");

            options.put("use_skip_print_progress_preview", true);

            // Without write-storage permission the activity finishes before initialize is called.
            // onDestroy repeats this check so that terminate runs only when initialize could have
            // run.
            int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                this.finish();
                return;
            }

            OpalInitializer.initialize(this.getApplicationContext(), options);
        }
        {
            // Creates the file registry once, with the handler for the "file" scheme
            synchronized (FileRegistry.class) {
                // This null check runs under the class lock, so the registry is built once even if
                // onCreate runs again. onDestroy nulls both fields under the same lock, which lets
                // the next onCreate rebuild them.
                if (FileRegistry.instance == null) {
                    FileRegistry.instance = new FileRegistry();
                    FileRegistry.entries = new HashMap<>();
                    LocalFileHandler handler = new LocalFileHandler();
                    FileRegistry.entries.put("file", handler);
                }
            }
        }

        AppContextHolder.context = this.getApplicationContext();

        // The same directory clear runs on the restart path and in onDestroy.
        StorageDirs.clearDirectory(8, true);

        /* Layout */
        this.setContentView(R.layout.activity_main);
        FragmentNavigator.initialize(this);
        MainActivity.tabletMode = false;
        if (MainActivity.isTabletLayout()) {
            MainActivity.tabletMode = true;
            // TOPを大画面用に表示する。
            LinearLayout toplayout = this.findViewById(R.id.linearLayoutTop);
            FrameLayout layout = this.findViewById(R.id.frameLayoutSecond);
            if (toplayout != null) {
                if (layout != null) {
                    FragmentNavigator navigator = FragmentNavigator.INSTANCE;
                    Log2.logMethod(Log.DEBUG, navigator, "initSecondFragment", null);
                    // Puts a placeholder fragment in the second frame. The top and second
                    // containers are hidden only when the replacement succeeds.
                    if (navigator.replaceFragment(new CNDEDummyFragment(), R.id.frameLayoutSecond)) {
                        toplayout.setVisibility(View.GONE);
                        layout.setVisibility(View.GONE);
                    }
                }
            }
            MainActivity.tabletMode = false;
        } else {
            // Screens smaller than LARGE are locked to portrait.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Reads the canonpb launch parameters into the settings cache
        Intent intent = this.getIntent();
        // The extra is parsed as a URI, and its scheme is stored even when it is null. For the
        // expected scheme, each query parameter is stored in cache.values even when it is missing,
        // so an absent value is stored as null. A bad or missing value is only logged; parsing
        // never stops early.
        if (intent.hasExtra("CanonPBusiness")) {
            String pbParameter = null;
            if (!AppHelper.isEmpty("CanonPBusiness")) {
                pbParameter = intent.getStringExtra("CanonPBusiness");
            }
            if (pbParameter != null) {
                SettingsCache cache = SettingsCache.getInstance();
                Uri uri = Uri.parse(pbParameter);
                if (uri != null) {
                    String scheme = uri.getScheme();
                    cache.values.put("canonpb", scheme);
                    if (scheme != null) {
                        if ("canonpb".equals(scheme)) {
                            String version = uri.getQueryParameter("Version");
                            cache.values.put("Version", version);
                            if (version != null && version.length() > 0) {
                                boolean supported = false;
                                // Requires an exact match against one of the entries in
                                // SettingsCache.VERSIONS. An unsupported version is logged and is
                                // still kept in the cache.
                                for (String supportedVersion : SettingsCache.VERSIONS) {
                                    if (supportedVersion.equals(version)) {
                                        supported = true;
                                        break;
                                    }
                                }
                                if (!supported) {
                                    Log2.logError(cache, "setPBParameter", "version error (not supported).");
                                }
                            } else {
                                Log2.logError(cache, "setPBParameter", "version error.");
                            }
                            String command = uri.getQueryParameter("Command");
                            cache.values.put("Command", command);
                            if (command == null || command.length() <= 0) {
                                Log2.logError(cache, "setPBParameter", "command error.");
                            }
                            String sourcePackage = uri.getQueryParameter("SourcePackage");
                            cache.values.put("SourcePackage", sourcePackage);
                            if (sourcePackage == null || sourcePackage.length() <= 0) {
                                Log2.logError(cache, "setPBParameter", "package error.");
                            }
                            String sourceClass = uri.getQueryParameter("SourceClass");
                            cache.values.put("SourceClass", sourceClass);
                            if (sourceClass == null || sourceClass.length() <= 0) {
                                Log2.logError(cache, "setPBParameter", "class error.");
                            }
                            String documentPath = uri.getQueryParameter("DocumentPath");
                            cache.values.put("DocumentPath", documentPath);
                            if (documentPath == null || documentPath.length() <= 0) {
                                Log2.logError(cache, "setPBParameter", "document path error.");
                            }
                        }
                    } else {
                        Log2.logError(cache, "setPBParameter", "schema is null.");
                    }
                }
            }
            // Runs only when the extra is present. Command=CaptureImage keeps the parsed values
            // and sets revision to 3. Any other command, including null when the scheme differed,
            // resets the cache.
            String cmd = (String) SettingsCache.getInstance().values.get("Command");
            if ("CaptureImage".equals(cmd)) {
                SettingsCache.getInstance().revision = 3;
            } else {
                SettingsCache.getInstance().reset();
            }
        }
        // 撮影実行
        PairParcelable pair = new PairParcelable(null,
                SettingsCache.getInstance().values.get("DocumentPath"));
        // Reads DocumentPath from the cache after the branch above, so it is null after a reset or
        // when the parameter was absent. It becomes the second element of the pair, sent under the
        // bundle key to the camera screen.
        onResult(FragmentNavigator.Screen.CAMERA_APP, "CNDECaptureToCaptureTrapezeoidReviseBundle", pair);
    }/*End of OnCreate*/

    /**
     * Clears the statics that onCreate filled, so that a later onCreate starts from empty holders.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log2.logMethod(Log.DEBUG, this, "onDestroy", null);
        // Cancels and drops the shared toast so it does not stay on screen after the activity is
        // gone.
        Toast toast = ToastHolder.toast;
        if (toast != null) {
            toast.cancel();
            ToastHolder.toast = null;
        }

        SettingsCache.getInstance().reset();
        AppContextHolder.context = null;

        StorageDirs.clearDirectory(8, true);

        // Each listener is cleared in its own try block, so a failure in one, such as a null
        // instance, is logged without skipping the rest of teardown.
        try {
            LoadedCallback.instance.listener = null;
        } catch (Throwable t) {
            Log2.printTrace(t);
        }

        try {
            CompletedCallback.instance.listener = null;
        } catch (Throwable t) {
            Log2.printTrace(t);
        }

        try {
            ImageCreatorNotifier.INSTANCE.listener = null;
        } catch (Throwable t) {
            Log2.printTrace(t);
        }

        // Uses the same lock as the creation in onCreate, so creation and teardown cannot
        // interleave.
        synchronized (FileRegistry.class) {
            FileRegistry.instance = null;
            if (FileRegistry.entries != null) {
                FileRegistry.entries.clear();
                FileRegistry.entries = null;
            }
        }

        // Drops the navigator's references to this activity and its fragment.
        FragmentNavigator navigator = FragmentNavigator.INSTANCE;
        navigator.activityRef = null;
        navigator.fragmentRef = null;

        // Gives the network choice back to the system
        NetworkMonitor monitor = NetworkMonitor.instance;
        Log2.logMethod(Log.DEBUG, monitor, "setSystemDefaultNetwork",
                "\u30b7\u30b9\u30c6\u30e0\u306e\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u8a2d\u5b9a\u512a\u5148");
        // The callback is unregistered, and both monitor fields are cleared, only when both the
        // callback and its manager were recorded.
        NetworkCallback callback = monitor.networkCallback;
        if (callback != null) {
            ConnectivityManager registeredManager = monitor.connectivityManager;
            if (registeredManager != null) {
                registeredManager.unregisterNetworkCallback(callback);
                monitor.networkCallback = null;
                monitor.connectivityManager = null;
            }
        }
        // Passing null removes any binding of this process to a particular network, so traffic
        // follows the system default again.
        ConnectivityManager.setProcessDefaultNetwork(null);
        ConnectivityManager manager = null;
        Context context = AppContextHolder.context;
        if (context != null) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (manager != null) {
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                activeNetworkInfo.isAvailable();
            }
        }

        // terminate runs only when permission is granted, which matches the check that allowed
        // initialize in onCreate.
        int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            this.finish();
        } else {
            OpalInitializer.terminate();
        }
    }/*End of onDestroy*/
}
