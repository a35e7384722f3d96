/*
 * Looks up the installed package named by CONNECT_PACKAGE_NAME and returns its version code. It
 * returns -1 when the installed-application list is null, when no entry matches, or when the
 * matching package's info cannot be read.
 */
package app.menu;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class CameraConnectVersionProvider {

    private static final String CONNECT_PACKAGE_NAME = "jp.co.fenrovex.ic.cameraconnect";
    public static final String[] SUPPORTED_VERSIONS = {"9"};

    public static int getCameraConnectVersionCode() {
        PackageManager packageManager = MyApplication.getAppContext().getPackageManager();
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        if (installedApplications == null) {
            return -1;
        }
        // Matches the package name exactly, then asks for that package's PackageInfo. A
        // NameNotFoundException, such as when the package goes away between the two calls, is
        // swallowed and the scan goes on, so the method ends at -1.
        for (ApplicationInfo applicationInfo : installedApplications) {
            String packageName = applicationInfo.packageName;
            if (CONNECT_PACKAGE_NAME.equals(packageName)) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    int versionCode = packageInfo.versionCode;
                    return packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    String message = "" + e;
                }
            }
        }
        return -1;
    }
}
