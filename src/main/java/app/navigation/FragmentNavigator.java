/*
 * Singleton navigator that replaces the main activity's content fragment with one of the capture
 * screens. initialize stores the activity behind a weak reference and resets the screen to
 * DUMMY_VIEW; until then replaceFragment, and so switchTo, return false. switchTo builds the
 * fragment for a Screen, attaches an optional Parcelable argument and hands it to replaceFragment,
 * recording the fragment and screen only when that succeeds. getCurrentFragment and the
 * repeat-screen check read that recorded state, and the weak references keep the singleton from
 * holding the activity or fragment alive.
 */
package app.navigation;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;

import app.log.Log2;
import app.navigation.callback.FragmentCallback;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureFragment;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureReviseFragment;
import jp.co.fenrovex.oip.android.cms.ui.fragment.capture.CNDECaptureTrapezeoidReviseFragment;
import jp.co.fenrovex.oip.android.opal.ui.activity.MainActivity;

/**
 * Fragment navigation manage class
 * <p>
 * Management MainActivity
 */
public class FragmentNavigator {
    /**
     * The only instance; initialize writes its fields directly, so every caller shares one
     * navigation state.
     */
    @NonNull
    public static final FragmentNavigator INSTANCE = new FragmentNavigator();
    /**
     * Null until the first successful switchTo; because the reference is weak, get can also return
     * null once the fragment has been collected.
     */
    public WeakReference<FragmentCallback> fragmentRef = null;
    public WeakReference<MainActivity> activityRef = null;
    public Screen currentScreen = Screen.DUMMY_VIEW;

    /**
     * Initializes the navigator.
     *
     * @param activity is the main activity on which to work
     */
    public static void initialize(final MainActivity activity) {
        String name = FragmentNavigator.class.getName();
        if (Log.DEBUG >= Log2.level) {
            Log2.writeLog(false, Log.DEBUG, Log2.stripPackage(name),
                    Log2.formatCall("method call", "initialize", true));
        }
        // Clearing the recorded screen means the first switchTo after initialize is not refused as
        // a repeat, even if that screen was current before.
        INSTANCE.fragmentRef = null;
        INSTANCE.currentScreen = Screen.DUMMY_VIEW;
        INSTANCE.activityRef = new WeakReference<>(activity);
        new LinkedHashSet<>();
    }

    /**
     * Getter for the current Fragment
     *
     * @return FragmentCallback
     */
    public FragmentCallback getCurrentFragment() {
        Log2.logMethod(Log.DEBUG, this, "getFragmentInstance", null);
        return fragmentRef == null ? null : fragmentRef.get();
    }

    /**
     * Fragment共通の置き換え処理
     *
     * @param fragmentNext  Fragment instance
     * @param viewContainer View container
     * @return Is fragment replace success
     */
    public final boolean replaceFragment(@NonNull Fragment fragmentNext, @IdRes int viewContainer) {
        MainActivity mainActivity = null;
        if (activityRef != null) {
            mainActivity = activityRef.get();
        }
        // Returns false without starting a transaction when initialize never ran or the activity
        // has been collected.
        if (fragmentNext == null || mainActivity == null) {
            return false;
        }
        FragmentManager manager = mainActivity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(viewContainer, fragmentNext);
        // The commit is asynchronous, so true means the replace was scheduled, not that the
        // fragment is already shown. Allowing state loss lets the commit go through after the
        // activity has saved its state, but the change can then be lost on restore.
        transaction.commitAllowingStateLoss();

        return true;
    }

    /**
     * Transition to the specified screen.
     *
     * @param fragmentType The screen type
     * @param key          The key to use for bundle argument
     * @param value        The argument to use for bundle
     * @return Switching Fragment success or failed
     */
    public boolean switchTo(@Nullable Screen fragmentType, @Nullable String key, @Nullable Parcelable value) {
        Log2.logCall(Log.VERBOSE, this, "switchFragment",
                "fragmentType:" + fragmentType);
        // A null or current screen returns false before any fragment is built; calling
        // switchTo(CAMERA_APP) twice in a row creates only one fragment when the first call
        // succeeds.
        Screen currentType = currentScreen;
        if (fragmentType == null) {
            return false;
        } else if (fragmentType == currentType) {
            return false;
        }
        Fragment targetFragment = null;
        // Only these three screens map to a fragment; any other Screen value falls to default and
        // makes switchTo return false.
        switch (fragmentType) {
            case SET_CAPTURE_TRAPEZOID_REVISE_SETTING:
                targetFragment = new CNDECaptureTrapezeoidReviseFragment();
                break;
            case SET_CAPTURE_REVISE_SETTING:
                targetFragment = new CNDECaptureReviseFragment();
                break;
            case CAMERA_APP:
                targetFragment = new CNDECaptureFragment();
                break;
            default:
                break;
        }

        if (targetFragment == null) {
            return false;
        }

        // A bundle is set only when both key and value are non-null.
        if (value != null && key != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(key, value);
            targetFragment.setArguments(bundle);
        }
        boolean replaceSuccess = replaceFragment(targetFragment, 2131296574);

        // State changes only after a successful replace, so a failed call leaves currentScreen and
        // fragmentRef as they were and the same screen can be requested again.
        if (replaceSuccess) {
            this.fragmentRef = new WeakReference(targetFragment);
            currentScreen = fragmentType;
        }

        return replaceSuccess;
    }

    /**
     * The screen Types
     */
    public enum Screen {
        /**
         * DUMMY_VIEW is the screen after initialize, before any screen has been shown through
         * switchTo.
         */
        DUMMY_VIEW,

        TOP001_TOP,
        HOM003_SPLASH,

        ABT001_INFORMATION,
        ABT002_EULA,
        ABT004_LICENCE,
        ABT006_ABOUT_APPLICATION,
        ABT007_ALM_EULA,

        SCN001_DEA_SCAN_TOP,
        SCN003_DEA_SCAN_CONTINUE,

        DOC001_MENU,
        DOC003_FILE_LIST_IMAGE,
        DOC003_FILE_LIST_DOCUMENT,
        DOC018_ACCOUNT_SETTING,
        DOC020_DROPBOX_ACCOUNT_INFO,
        DOC020_GOOGLEDRIVE_ACCOUNT_INFO,

        DOC003_DOCUMENT_LIST_LOCAL,
        DOC003_DOCUMENT_LIST_DROPBOX,
        DOC003_DOCUMENT_LIST_GOOGLEDRIVE,
        DOC003_DOCUMENT_LIST_DROPBOX_UPLOAD,
        DOC003_DOCUMENT_LIST_GOOGLEDRIVE_UPLOAD,
        DOC003_DOCUMENT_LIST_DOWNLOAD,

        DTC001_SELECT_DEVICE,
        DTC002_AUTO_SEARCH,
        DTC015_MANUAL_SEARCH,

        STS001_DEVICE_DETAILS,

        BLE001_SEARCH,

        BLE001_SENSITIVITY_SETTING_GUIDE,
        BLE029_BLE_CODE_GUIDE,
        BLE030_BLE_CONNECTING,

        SCN023_MEAP_NOT_INSTALL,
        SCN024_MEAP_NOT_ENSURE,
        SCN025_WEBDAV_MEAP,
        SCN004_WEBDAV,

        SCN007_PREVIEW_LOCAL,
        SCN007_PREVIEW_CLOUD,
        SCN007_PREVIEW_SCAN,
        SCN007_PREVIEW_CAMERA,

        SET001_APP_SETTING,
        SET_CAPTURE_TRAPEZOID_REVISE_SETTING,
        SET_CAPTURE_REVISE_SETTING,

        CAMERA_APP,
        QRCODE_GUIDE,
        QRCODE_READING,
        QRCODE_RESULT,
        PRINT_RELEASE,
        SEND_PROVIDE_ADDRESS,

        OTHER_FUNCTIONS,
        DIRECT_CONNECT,

        WEB_HELP_VIEW,
        MAIN_PREVIEW_VIEW,
        ZOOM_PREVIEW_VIEW,
        WEB_CLOUD_EULA_VIEW,
        PRINT_SETTING_VIEW,
        JOB_PROCESS_SETTING_VIEW,
        SAVE_SETTING_VIEW,
        SECURED_SETTING_VIEW,
        PAPER_SIZE_SETTING_VIEW,
        PRINT_RANGE_SETTING_VIEW,
        PAPER_FEED_SETTING_VIEW,
        COLOR_MODE_SETTING_VIEW,
        JOB_ACCOUNT_SETTING_VIEW,
        PREVIEW_METHOD_SETTING_VIEW;
    }
}
