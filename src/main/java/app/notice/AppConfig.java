/*
 * Central static configuration: it caches the package name and version read from the package
 * manager through the application context, builds redirect URLs tagged with the OS version,
 * answers locale and region checks, and holds fixed tables such as model names, permission entries
 * and a code-to-country map. Static fields initialize in textual order when the class loads, so
 * the URL constants, the sanitized device model and the user agent are computed once from Build
 * values. packageName, versionName and versionCode are shared mutable state that the getters fill
 * lazily through loadPackageInfo, which overwrites all three.
 */
package app.notice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import app.device.printer.PrinterDevice;
import printer.device.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class AppConfig {

    public static int versionCode = 0;
    public static String versionName;
    public static String packageName;

    public static PrinterDevice registry = null;
    public static PrinterDevice fallbackRegistry = null;
    public static String publishingStatus = "publishing";
    public static String evaluatingStatus = "evaluating";
    /**
     * Network address prefixes of home routers' factory settings; a phone network under one of
     * them counts as a router network.
     */
    public static final String[] routerAddressPrefixes = {
            "192.168.0.", "192.168.1.", "192.168.2.", "192.168.3.", "192.168.10.", "192.168.11.",
            "192.168.100.", "10.0.0.", "10.0.1."
    };

    public static final String[] hosts = {
            "192.168.114.",
            "192.168.115."
    };
    /**
     * Computed once at class load; with Build.VERSION.RELEASE 13 the OSV parameter reads A13.
     */
    public static final String rd2Url =
            String.format("http://redirect.example/rd2.cgi?FNC=PSO_DMC&OSV=%s", osVersion());

    /**
     * Percent-encodes input as UTF-8 for a query string. URLEncoder turns spaces into +, which is
     * rewritten to %20; a literal + in the input was already encoded as %2B, so it is not
     * affected. Example: TS8130 series becomes TS8130%20series.
     */
    public static String urlEncode(String input)
    {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(input, "UTF-8");
            /* Replace + with %20 to be the correct url params */
            encoded = encoded.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            encoded = input;
        }

        return encoded;
    }

    /**
     * Prefixes the Android release with A, e.g. release 12 gives A12; used as the OSV value in
     * every redirect URL here.
     */
    public static String osVersion() {
        return "A" + Build.VERSION.RELEASE;
    }

    public static boolean isSupported() {
        return true;
    }

    public static String[] supportedModels = {
            "XK70 series",
            "XK50 series",
            "TS8130 series",
            "TS6130 series",
            "TR8530 series",
            "TR7530 series",
            "TS9100 series",
            "TS8100 series",
            "TS6100 series",
            "TR8500 series",
            "TR7500 series",
            "XK80 series",
            "TS8230 series",
            "TS6230 series",
            "TR9530 series",
            "TS9500 series",
            "TS8200 series",
            "TS6200 series",
            "TR703 series",
            "TS700 series",
    };

    private static ArrayList<String> disabledPackageList = new ArrayList<>(
            Arrays.asList(
                    "jp.co.fenrovex.bsd.ad.pixusatelier"
            )
    );

    /**
     * Returns an empty string only while nothing is cached and no application context exists.
     * Otherwise it loads on first use, and a cached value equal to the built-in default package
     * name, which loadPackageInfo also uses as its fallback, triggers a new lookup on every call.
     */
    public static String getPackageName() {
        if (packageName == null && MyApplication.getAppContext() == null) {
            return "";
        }
        if (packageName == null || packageName.equals(
                "jp.co.fenrovex.bsd.ad.pixmaprint")) {
            loadPackageInfo();
        }
        return packageName;
    }

    /**
     * Builds the redirect URI for a model and language. OSV and DEV are each emitted twice with
     * the same values; the model name is encoded but lang is inserted as given. The %% escape
     * yields a literal %, so CTN is PW%2Fpw_certifications.html. Example: model TS8130 series and
     * lang en give DEV=TS8130%20series and RES=en.
     */
    public static Uri buildRuiPassUri(String modelName, String lang) {
        return Uri.parse(String.format(
                "http://redirect.example/rd.cgi?FNC=PPS_RUIPASS&CHA=PPS2&OSV=%s&DEV=%s&RES=%s" +
                "&CNM_SEP=0&OSV=%s&DEV=%s&CTN=PW%%2Fpw_certifications.html",
                osVersion(), urlEncode(modelName), lang, osVersion(), urlEncode(modelName)
            ));
    }

    /**
     * Same lazy pattern as getPackageName: an empty versionName, which loadPackageInfo stores when
     * the lookup fails, causes a new lookup on each call.
     */
    public static String getVersionName() {
        if (versionName == null && MyApplication.getAppContext() == null) {
            return "";
        }
        if (versionName == null || versionName.equals("")) {
            AppConfig.loadPackageInfo();
        }
        return versionName;
    }

    /**
     * Get package name and app version for this App.
     */
    public static void loadPackageInfo() {
        PackageInfo packageInfo = null;
        // Requires MyApplication.getAppContext() to be non-null; the calls below dereference it
        // without a check.
        Context context = MyApplication.getAppContext();

        context.getString(2131820639);
        // Use the context's package name, or the default package name if it is empty
        if (context.getPackageName() != null &&
                !"".equals(context.getPackageName())) {
            packageName = context.getPackageName();
        } else {
            packageName = "jp.co.fenrovex.bsd.ad.pixmaprint";
        }

        if (context.getPackageManager() != null) {
            try {
                packageInfo = context.getPackageManager().
                        getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
        }
        // A failed lookup leaves versionName empty and versionCode 0, which getVersionName reads
        // as not yet loaded.
        if (packageInfo != null) {
            AppConfig.versionName = packageInfo.versionName;
            AppConfig.versionCode = packageInfo.versionCode;
        } else {
            AppConfig.versionName = "";
            AppConfig.versionCode = 0;
        }
    }

    /**
     * Determine if current locale is China.
     */
    /**
     * True when no notification is stored. The slots are kept sorted newest first, so an empty
     * first slot ("notificationData0" without a date) means there are none.
     */
    public static boolean hasNoNotification() {
        // A slot file that was never written also reads 0, so a fresh install counts as having no
        // notification.
        return MyApplication.getAppContext().getSharedPreferences("notificationData0", Context.MODE_PRIVATE)
                .getLong("date_key", 0) == 0;
    }

    /**
     * The three-letter ISO country is tried first; only when the locale has no such code
     * (MissingResourceException) is the two-letter code compared. Examples: zh_CN gives CHN and
     * true, en_US gives USA and false, and a locale without a country gives an empty code and
     * false.
     */
    public static boolean isChinaLocale() {
        String country;
        Configuration conf;
        Locale loc;
        Context context = MyApplication.getAppContext();

        try {
            conf = context.getResources().getConfiguration();
            // API 24 and later expose a locale list whose first entry is the primary one; older
            // releases have the single locale field. A null context or resources throws
            // NullPointerException and falls back to the JVM default locale.
            loc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    conf.getLocales().get(0) : conf.locale;
        } catch (NullPointerException e) {
            loc = Locale.getDefault();
        }

        try {
            country = loc.getISO3Country();
            if ("CHN".equalsIgnoreCase(country)) {
                return true;
            }
        } catch (MissingResourceException e) {
            country = loc.getCountry();
            if ("CN".equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A PrinterDevice with a non-empty PDR ID and a non-empty pdrIdList is judged by PDR ID alone;
     * otherwise the phone's locale country is matched against localeList, and a null or empty
     * localeList gives false.
     */
    static public boolean isInTargetRegion(
            DeviceInfo device, List<String> pdrIdList, List<String> localeList) {
        Configuration conf;
        Locale loc;

        boolean pdr_specified = false;
        if (device instanceof PrinterDevice) {
            PrinterDevice printer = (PrinterDevice) device;
            String pdrId = printer.getPdrID();
            if (pdrId != null && !"".equals(pdrId)) {
                pdr_specified = true;
            }
        }

        // both checking PDR/Country code or checking Country code only
        if (pdr_specified && pdrIdList != null && pdrIdList.size() != 0) {
            // Only list entries are uppercased, and null entries dropped; the device ID is
            // compared as it is, so the list [ab12] matches ID AB12 but not ab12.
            ArrayList<String> pdrId = new ArrayList<> ();
            for (String elem : pdrIdList) {
                if (elem != null) pdrId.add(elem.toUpperCase());
            }
            return pdrId.contains(((PrinterDevice) device).getPdrID());
        } else if (localeList == null) {
            return false;
        } else if (localeList.size() == 0) {
            return false;
        } else {
            ArrayList<String> countryList = new ArrayList<> ();
            for (String elem : localeList) {
                if (elem != null) countryList.add(elem.toUpperCase());
            }
            Context context = MyApplication.getAppContext();
            try {
                conf = context.getResources().getConfiguration();
                loc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        conf.getLocales().get(0) : conf.locale;
            } catch (NullPointerException e) {
                loc = Locale.getDefault();
            }
            // Two-letter country of the primary locale, e.g. JP for ja_JP; with localeList [jp]
            // the uppercased list matches and the result is true.
            String country = loc.getCountry();
            return countryList.contains(country);
        }
    }

    /**
     * One row of permissionList: a Manifest permission name with two resource IDs, where -1 in
     * both marks an entry given no such resources.
     */
    public static class PermissionEntry {
        public String permission;
        public int titleRes;
        public int descRes;
        public PermissionEntry(String permission, int titleRes, int descRes) {
            this.permission = permission;
            this.titleRes = titleRes;
            this.descRes = descRes;
        }
    }

    /**
     * Fixed-size list from Arrays.asList, so add and remove throw. Only four entries carry
     * resource IDs (both storage permissions, fine location and camera), the two storage entries
     * sharing one pair; all others use -1.
     */
    public static final List<PermissionEntry> permissionList = Arrays.asList(
            //Storage
            new PermissionEntry(
                    Manifest.permission.READ_EXTERNAL_STORAGE, 2131820990, 2131820993),
            new PermissionEntry(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, 2131820990, 2131820993),
            //Location
            new PermissionEntry(
                    Manifest.permission.ACCESS_FINE_LOCATION, 2131820989, 2131820992),
            new PermissionEntry(
                    Manifest.permission.ACCESS_COARSE_LOCATION, -1, -1),
            //Calendar
            new PermissionEntry(
                    Manifest.permission.READ_CALENDAR, -1, -1),
            new PermissionEntry(
                    Manifest.permission.WRITE_CALENDAR, -1, -1),
            //Camera
            new PermissionEntry(
                    Manifest.permission.CAMERA, 2131820991, 2131820994),
            //Contacts
            new PermissionEntry(
                    Manifest.permission.READ_CONTACTS, -1, -1),
            new PermissionEntry(
                    Manifest.permission.WRITE_CONTACTS, -1, -1),
            new PermissionEntry(
                    Manifest.permission.GET_ACCOUNTS, -1, -1),
            //Microphone
            new PermissionEntry(
                    Manifest.permission.RECORD_AUDIO, -1, -1),
            //Phone
            new PermissionEntry(
                    Manifest.permission.READ_PHONE_STATE, -1, -1),
            new PermissionEntry(
                    Manifest.permission.CALL_PHONE, -1, -1),
            new PermissionEntry(
                    Manifest.permission.READ_CALL_LOG, -1, -1),
            new PermissionEntry(
                    Manifest.permission.WRITE_CALL_LOG, -1, -1),
            new PermissionEntry(
                    "com.android.voicemail.permission.ADD_VOICEMAIL", -1, -1),
            new PermissionEntry(
                    Manifest.permission.USE_SIP, -1, -1),
            new PermissionEntry(
                    Manifest.permission.PROCESS_OUTGOING_CALLS, -1, -1),
            //Sensors
            new PermissionEntry(
                    Manifest.permission.BODY_SENSORS, -1, -1),
            //SMS
            new PermissionEntry(
                    Manifest.permission.SEND_SMS, -1, -1),
            new PermissionEntry(
                    Manifest.permission.RECEIVE_SMS, -1, -1),
            new PermissionEntry(
                    Manifest.permission.READ_SMS, -1, -1),
            new PermissionEntry(
                    Manifest.permission.RECEIVE_WAP_PUSH, -1, -1),
            new PermissionEntry(
                    Manifest.permission.RECEIVE_MMS, -1, -1)
    );

    public static final String deviceModel;
    public static final String userAgent;

    static {
        // Keep only dots and ASCII letters/digits of the device model
        if (Build.MODEL != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < Build.MODEL.length(); i++) {
                char c = Build.MODEL.charAt(i);
                // 46 is the code of the dot. Example: model AB-12 c.d keeps AB12c.d; non-ASCII
                // letters are dropped too, and a null MODEL gives an empty string.
                if (c == 46 || ('0' <= c && c <= '9') || ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
                    sb.append(c);
                }
            }
            deviceModel = sb.toString();
        } else {
            deviceModel = "";
        }
        // Joins a fixed prefix, the sanitized model and the Android release with &, e.g.
        // CPIS&AB12c.d&13; the model filter keeps & out of the middle field.
        userAgent = "CPIS&" + deviceModel + "&" + Build.VERSION.RELEASE;
    }

    /**
     * Unmodifiable map from a one-character code (1 to 9, A to C) to a two-letter country code or
     * Other; get returns null for any other key and put throws UnsupportedOperationException.
     */
    public static final Map<String, String> countryCodes;
    public static final String sgsFailedUrl =
            String.format("http://redirect.example/rd2.cgi?FNC=PSO_SGS_FAILED_WGS&OSV=%s", osVersion());

    public static final String clsFailedUrl =
            String.format("http://redirect.example/rd2.cgi?FNC=PSO_CLS_FAILED_WGS&OSV=%s", osVersion());

    static {
        Map<String, String> map = new HashMap<>();
        map.put("1", "JP");
        map.put("2", "KR");
        map.put("3", "US");
        map.put("4", "Other");
        map.put("5", "Other");
        map.put("6", "Other");
        map.put("7", "CN");
        map.put("8", "TW");
        map.put("9", "Other");
        map.put("A", "BR");
        map.put("B", "CA");
        map.put("C", "Other");
        countryCodes = Collections.unmodifiableMap(map);
    }
}
