/*
 * Static helpers for a printing app that tie the printer currently stored by PrinterManager to
 * file paths, icons, print settings, usage statistics and dialogs. The path builders chain:
 * getContentsDir builds on getVelvaNexRootDir, and getPrinterStringsDir and loadPrinterDrawable
 * build on getContentsDir. Each of these three builders throws IllegalStateException unless the
 * current printer is a PrinterDevice. Counters stored as dotted strings in ConfigHolder settings
 * are summed by parseVersionSum, which feeds both createPrintStatistics and buildUsageReport. The
 * static bitmapCache and cacheDir are shared by every caller, and initImageCache must set them
 * before loadCachedBitmap runs. Most of the remaining methods build AlertDialogs whose buttons
 * forward to listener classes, or probe Wi-Fi, mobile and Wi-Fi Direct connectivity.
 */
package app.print.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.collection.LruCache;
import androidx.core.R;

import app.cache.config.model.SupportModelsEntry;
import app.cache.config.model.NameList;
import app.cache.panel.ImageSource;
import app.domain.velvanex.model.StatusInfo;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.storage.AppPaths;
import app.menu.KeyedNetworkListener;
import app.notice.AnalyticsTracker;
import app.notice.ExclusiveFlag;
import app.prefs.AlmPrefs;
import app.print.image.ImageUtil;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;
import app.printer.handover.HandoverController;
import app.printer.model.DateRecord;
import app.printer.model.InstalledApp;
import app.printer.model.PrinterInfo;
import app.printer.model.PrinterStats;
import app.printer.model.UserProfile;
import app.printer.network.PrinterStatus;
import app.printer.registration.PrinterRegistrationChecker;
import app.printer.search.PrinterFinder;
import app.printer.search.PrinterResolver;
import app.velvanex.ConfigHolder;
import app.velvanex.PrintExtensionUpdater;
import app.velvanex.UsageSurveyStore;
import app.ui.common.dialog.listener.RawResourceReader;
import app.ui.common.dialog.listener.TaskBase;
import app.ui.dialog.Action;
import app.ui.dialog.CallbackCancelListener;
import app.ui.dialog.CallbackClickListener;
import app.ui.dialog.CallbackExecuteClickListener;
import app.ui.dialog.ActivityLaunchListener;
import app.ui.dialog.ActivityLaunchRetry;
import app.ui.dialog.ColoredArrayAdapter;
import app.ui.dialog.ConfirmActionListener;
import app.ui.dialog.DialogCancelListener;
import app.ui.dialog.DialogCancelOnClickListener;
import app.ui.dialog.DialogDismissCancelListener;
import app.ui.dialog.DisableSettingListener;
import app.ui.dialog.EnableSettingListener;
import app.ui.dialog.NegativeDialogListener;
import app.ui.dialog.PositiveDialogListener;
import app.ui.dialog.ProgressCancelListener;
import app.ui.dialog.TaskDialogClickListener;
import app.ui.dialog.ViewActionClickListener;
import app.ui.gifdrawable.MovieDrawable;
import app.wifi.p2p.WifiDirectManager;
import app.wifi.p2p.WifiP2pState;
import cloud.valvolia.ccs.BitmapCache;
import cloud.valvolia.ccs.CloudServiceClient;
import app.util.EventLogger;
import printer.PrinterSettings;
import printer.device.DeviceInfo;
import print.settings2.IjPrinter;
import provider.PackageManagerSource;
import provider.PackageSource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import app.di2.RepositoryComponent;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsSelection;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartBrariZoContentsUiInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * All members are static and the class keeps no instance state, so the fields below are shared
 * process-wide by every caller.
 */
public class PrinterHelper {
    public static AlertDialog activeDialog = null;
    /**
     * Reset to false by createConfirmDialog each time it builds a dialog; no other method in this
     * class changes it.
     */
    public static boolean dialogCancelled = false;
    public static int pageRangeStart;
    /**
     * In-memory bitmap layer keyed by image URL and created once by initImageCache;
     * loadCachedBitmap reads it without a null check, so initImageCache must have run first.
     */
    public static LruCache<String, Bitmap> bitmapCache;
    /**
     * Prefix for thumbnail cache files, reassigned on every initImageCache call; loadCachedBitmap
     * appends getLastTwoPathSegments(url) straight onto it, so it needs its trailing "/".
     */
    public static String cacheDir;
    public static int pageRangeEnd;

    /**
     * Every failure path returns "" rather than null: a NONE source, a device that is not an
     * IjCsPrinterExtension, or a null SettingOption from the extension. The photo flag passed to
     * getAvailablePrintSettings is true only for ImageSource.PHOTO, and index is forwarded
     * unchanged.
     */
    @NonNull
    public static String getAvailablePrintSetting(DeviceInfo info, ImageSource source, int index) {
        if (source == ImageSource.NONE) {
            return "";
        }

        if (!(info instanceof IjCsPrinterExtension)) {
            return "";
        }

        Context context = MyApplication.getAppContext();
        IjCsPrinterExtension ext = IjCsPrinterExtension.cast(info);
        IjCsPrinterExtension.SettingOption settings = ext.getAvailablePrintSettings(context, index, source == ImageSource.PHOTO, 65535);
        return settings == null ? "" : settings.getSelectedOption();
    }

    /**
     * Only the first whitespace character of the trimmed model name becomes "%20", so "A B C"
     * gives "A%20B C". If the trimmed name has no whitespace, the untrimmed original is returned,
     * so " X " stays " X ". The model name must be non-null.
     */
    public static String encodeModelName(PrinterDevice ijPrinter) {
        String result = ijPrinter.getModelName();
        Matcher matcher = Pattern.compile("\\s").matcher(result.trim());
        if (matcher.find()) {
            result = matcher.replaceFirst("%20");
        }
        return result;
    }

    public static String getLastTwoPathSegments(String url) {
        String result;
        if (!url.contains("/")) {
            result = url;
            return result;
        }
        String[] urls = url.split("/");
        int length = urls.length;
        if (length == 1) {
            result = urls[0];
        } else {
            result = urls[length - 2] + "_" + urls[length - 1];
        }
        return result;
    }

    /**
     * Chooses a drawable resource ID by device class first and model name second. The class tests
     * run in order, so a device that matches several types takes the first branch. Model names
     * must match exactly, including case and the trailing " series". A null printer fails every
     * instanceof test and gets the final fallback icon.
     */
    public static int getPrinterIconResId(@Nullable DeviceInfo printer) {
        int iconResId;
        if (printer instanceof IjCsPrinterExtension) {
            String modelName = printer.getModelName();
            switch (modelName) {
                case "TS8300 series":
                case "TS8380 series":
                case "TS8330 series":
                case "XK60 series":
                case "XK90 series":
                case "TS8430 series":
                    iconResId = 2131230870;
                    break;
                case "TS6300 series":
                case "TS6380 series":
                case "TS7330 series":
                case "TS7430 series":
                    iconResId = 2131230871;
                    break;
                case "TS5300 series":
                case "TS5380 series":
                case "TS6400 series":
                case "TS5400 series":
                case "TS5350i series":
                    iconResId = 2131230872;
                    break;
                case "TS6330 series":
                    iconResId = 2131230873;
                    break;
                case "TR150 series":
                    iconResId = 2131230874;
                    break;
                case "PRO-300 series":
                case "PRO-G1 series":
                case "PRO-200 series":
                case "PRO-S1 series":
                    iconResId = 2131230875;
                    break;
                case "TS3400 series":
                case "E3400 series":
                case "TS3500 series":
                    iconResId = 2131230876;
                    break;
                case "TR7000 series":
                case "TS7400 series":
                case "TS7450i series":
                    iconResId = 2131230877;
                    break;
                case "G3060 series":
                case "G3020 series":
                    iconResId = 2131230878;
                    break;
                case "TR7600 series":
                    iconResId = 2131230879;
                    break;
                case "TR8600 series":
                case "TR8630 series":
                    iconResId = 2131230880;
                    break;
                case "GX6000 series":
                    iconResId = 2131230881;
                    break;
                case "GX7000 series":
                    iconResId = 2131230882;
                    break;
                case "G600 series":
                    iconResId = 2131230883;
                    break;
                case "G500 series":
                    iconResId = 2131230884;
                    break;
                case "TR4600 series":
                case "E4500 series":
                case "TR4700 series":
                    iconResId = 2131230885;
                    break;
                case "TS7530 series":
                    iconResId = 2131230886;
                    break;
                case "XK100 series":
                    iconResId = 2131230887;
                    break;
                case "XK500 series":
                case "TS8530 series":
                    iconResId = 2131230888;
                    break;
                case "GX5000 series":
                    iconResId = 2131230889;
                    break;
                // Any model of this class that is not listed above still gets this class's own
                // icon rather than the global fallback.
                default:
                    iconResId = 2131230904;
                    break;
            }
        }
        else if (printer instanceof IjPrinter) {
            iconResId = 2131230905;
        }
        else if (printer instanceof PrinterSettings) {
            // Only one model name has its own icon in this class; every other PrinterSettings
            // device shares the default below.
            String modelName = printer.getModelName();
            switch(modelName) {
                case "SELPHY CP1300":
                    iconResId = 2131230896;
                    break;
                default:
                    iconResId = 2131230903;
                    break;
            }
        }
        else {
            iconResId = 2131230916;
        }

        return iconResId;
    }

    /**
     * Falls back to "Unknown" when there is no current printer or its model name is null or empty.
     * The color count is PhotoPrint plus DocumentPrint, each parsed by parseVersionSum, so a null
     * setting string counts as 0. The record is stamped with the current time.
     */
    @NonNull
    public static PrinterStats createPrintStatistics(@NonNull PrintExtensionUpdater printExtensionUpdater, @NonNull ConfigHolder configHolder) {
        String printer_name = "Unknown";
        DeviceInfo printer = printExtensionUpdater.extensionHolder.printerManager.getCurrentPrinter();
        if (printer != null) {
            printer_name = printer.getModelName();
            if (TextUtils.isEmpty(printer_name)) printer_name = "Unknown";
        }

        return new PrinterStats(printer_name, PrinterHelper.parseVersionSum(configHolder.config.settings.getString("PrintTimes")),
                PrinterHelper.parseVersionSum(configHolder.config.settings.getString("PhotoPrint")) + PrinterHelper.parseVersionSum(configHolder.config.settings.getString("DocumentPrint")),
                PrinterHelper.parseVersionSum(configHolder.config.settings.getString("ScanTimesFinish")), new DateRecord(new Date(System.currentTimeMillis())));
    }

    /**
     * Appends "strings" to getContentsDir. The PrinterDevice check here throws the same
     * IllegalStateException that getContentsDir would, before any path is built.
     */
    @NonNull
    public static String getPrinterStringsDir(@NonNull Context context) {
        PrinterManager printerManager = new PrinterManager(context);
        DeviceInfo printer = printerManager.getCurrentPrinter();
        if (printer instanceof PrinterDevice) {
            return PrinterHelper.getContentsDir(context) + "/" + "strings";

        } else {
            throw new IllegalStateException("selected printer is not ij printer.");
        }
    }

    /**
     * When the usage-survey agreement is not active, returns an empty UserProfile without reading
     * any settings or preferences. Otherwise it reads the same counters as createPrintStatistics,
     * and colorPrintTimes is again photo prints plus document prints.
     */
    @NonNull
    public static UserProfile buildUsageReport(PrinterInfo printerInfo, ConfigHolder configHolder,
                                               UsageSurveyStore usageSurveyStore,
                                               List<InstalledApp> appInfoList) {
        if (!usageSurveyStore.agreementState().isActive()) {
            return new UserProfile();
        }

        String modelName = printerInfo.modelName();
        String serialNo = printerInfo.serialNumber();
        int printTimes = PrinterHelper.parseVersionSum(configHolder.config.settings.getString("PrintTimes"));
        int photoPrintTimes = PrinterHelper.parseVersionSum(configHolder.config.settings.getString("PhotoPrint"));
        int documentPrintTimes = PrinterHelper.parseVersionSum(configHolder.config.settings.getString("DocumentPrint"));
        int colorPrintTimes = photoPrintTimes + documentPrintTimes;
        int scanTimes = PrinterHelper.parseVersionSum(configHolder.config.settings.getString("ScanTimesFinish"));
        // prefsHolder is cast to AlmPrefs, so a different holder type throws ClassCastException.
        // The launch-day count defaults to 0 when the key was never written.
        int appLaunchDays = ((AlmPrefs) usageSurveyStore.prefsHolder).preferences.getInt("key_total_launch_days", 0);

        return new UserProfile(
                modelName, serialNo, printTimes, colorPrintTimes, photoPrintTimes,
                documentPrintTimes, scanTimes, appLaunchDays, appInfoList);
    }

    /**
     * Runs a Wi-Fi Direct peer discovery, which may block and can throw InterruptedException.
     * Returns the name of the first peer whose address matches the printer's Wi-Fi Direct MAC,
     * compared case-insensitively, and whose status is CONNECTED. Returns null for a null printer,
     * a null peer list or no match.
     */
    public static String findConnectedP2pName(PrinterDevice printer) throws InterruptedException {
        if (printer == null) {
            return null;
        }
        WifiDirectManager wifiDirectManager = WifiDirectManager.INSTANCE;
        List<WifiP2pDevice> list = wifiDirectManager.discoverAndGetPeers();
        if (list == null) {
            return null;
        }
        for (WifiP2pDevice p2p2 : list) {
            if (p2p2.deviceAddress.equalsIgnoreCase(printer.getWfdMacAddress())
                    && p2p2.status == WifiP2pDevice.CONNECTED) {
                return p2p2.deviceName;
            }
        }
        return null;
    }

    /**
     * Creates bitmapCache only once, so later calls keep the existing cache and its entries;
     * cacheDir, however, is reassigned on every call.
     */
    public static void initImageCache(Context context) {
        if (bitmapCache == null) {
            // The size argument is a sixteenth of the maximum heap in KB: a 256 MB heap gives
            // 268435456 / 1024 = 262144, and 262144 / 16 = 16384.
            bitmapCache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024L) / 16);
        }
        cacheDir = EventLogger.appendAndBuild(new StringBuilder(), CloudServiceClient.THUMBNAILS_DIR, "/");
    }

    /**
     * Checks whether an installed activity can view or send the given contents, or whether one of the given packages is installed.
     *
     * @param contentsUriString Contents Uri to confirm
     * @param packageNames      An array of package names to confirm
     * @return True: an activity handles the contents or a package with one of the names is installed. / false: otherwise
     */
    public static boolean canOpenContentOrApp(PackageSource packageSource, @Nullable String contentsUriString, @NonNull String... packageNames) {
        boolean hasReadPermission = false;

        // A null or empty URI skips both intent queries, so only the package names below are
        // checked.
        if (!TextUtils.isEmpty(contentsUriString)) {
            Uri contentsUri = Uri.parse(contentsUriString);
            // The cast assumes packageSource is a PackageManagerSource; any other implementation
            // throws ClassCastException here or in the package loop.
            PackageManagerSource source = (PackageManagerSource) packageSource;
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, contentsUri);
            if (source.packageManager.queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                hasReadPermission = true;
            } else {
                // ACTION_SEND is queried only when no activity handles ACTION_VIEW for the URI.
                // Both queries use MATCH_DEFAULT_ONLY, so only activities that accept implicit
                // intents count.
                Intent sendIntent = new Intent(Intent.ACTION_SEND, contentsUri);
                hasReadPermission = source.packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
            }
        }
        if (hasReadPermission) return true;
        for (String packageName : packageNames) {
            PackageManagerSource source = (PackageManagerSource) packageSource;
            try {
                // getPackageInfo succeeds only for an installed package, so the first installed
                // name returns true, while NameNotFoundException moves on to the next name. An
                // empty name array with no intent handler gives false.
                source.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        return false;
    }

    public static boolean isFeatureEnabled(@NonNull Context context) {
        return ImageUtil.isSettingsPageAvailable(context, 1);
    }

    /////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////
    ///////////////////  Helper for dialog callback////////////////////////
    /////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    public static AlertDialog createDialog(Context context, int dialogType, Action action){
        if(dialogType == 1){
            NonCancelableProgressDialog progress =  new NonCancelableProgressDialog(context);
            progress.setMessage(context.getString(2131821044));
            progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(2131821155), new TaskDialogClickListener(action));
            return progress;
        }
        else if(dialogType == 2){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutView = inflater.inflate(2131493035, null);

            TextView yesButton = (TextView) layoutView.findViewById(2131296420);

            yesButton.setOnClickListener(new ViewActionClickListener(action));

            builder.setView(layoutView);
            builder.setTitle(null);
            builder.setCancelable(false);
            return builder.create();
        }
        throw new IllegalStateException("");
    }

    /**
     * Clears dialogCancelled before building, so a value left by an earlier dialog does not carry
     * over. The positive button goes to EnableSettingListener and the negative to
     * DisableSettingListener.
     */
    public static AlertDialog createConfirmDialog(Activity activity, int strResId){

        dialogCancelled = false;
        return new AlertDialogBuilder(activity)
                .setMessage(activity.getString(strResId))
                .setPositiveButton(2131821149, new EnableSettingListener())
                .setNegativeButton(2131821150, new DisableSettingListener())
                .create();
    }

    public static AlertDialog createSimpleDialog(Context context, String message) {
        return createMessageDialog(context, null, message);
    }

    /**
     * A null title selects DialogCancelListener for the OK button and a non-null title selects
     * DialogDismissCancelListener; createSimpleDialog always takes the null-title branch.
     */
    public static AlertDialog createMessageDialog(Context context, String title, String message) {
        if (title == null) {
            return new AlertDialogBuilder(context)
                    .setMessage(message)
                    .setPositiveButton(2131821172, new DialogCancelListener())
                    .create();
        } else {
            return new AlertDialogBuilder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(2131821172, new DialogDismissCancelListener())
                    .create();
        }
    }

    /**
     * Always builds a NonCancelableProgressDialog with a spinner; isCancelable only decides
     * whether to add a negative button wired to ProgressCancelListener.
     */
    public static ProgressDialog createProgressDialog(Context context, String message, boolean isCancelable) {
        ProgressDialog progress = new NonCancelableProgressDialog(context);
        progress.setMessage(message);

        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.incrementProgressBy(30);

        if (isCancelable) {
            progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(2131821155), new ProgressCancelListener(progress));
        }

        return progress;
    }

    /**
     * A negative resource ID marks a part as absent and becomes null, which
     * createDialogFromStrings then reads as no such button, or no title or message. Valid resource
     * IDs are positive. For example, ok = -1 with a real cancel ID gives a dialog with only a
     * negative button, while -1 for both returns null.
     */
    public static AlertDialog createDialogFromResIds(Context context,
                                                     int buttonStringId_for_ok, int buttonStringId_for_cancel, int titleStringId, int messageStringId, TaskBase task) {
        String ok_string = null;
        if (buttonStringId_for_ok >= 0) {
            ok_string = context.getString(buttonStringId_for_ok);
        }
        String cancel_string = null;
        if (buttonStringId_for_cancel >= 0) {
            cancel_string = context.getString(buttonStringId_for_cancel);
        }
        String title_string = null;
        if (titleStringId >= 0) {
            title_string = context.getString(titleStringId);
        }
        String message_string = null;
        if (messageStringId >= 0) {
            message_string = context.getString(messageStringId);
        }
        return createDialogFromStrings(context, ok_string, cancel_string, title_string, message_string, task);
    }

    /**
     * Returns null when both button labels are null, so callers must check the result before
     * showing it. Both buttons share one task: the positive button wraps it in
     * CallbackExecuteClickListener and the negative in CallbackClickListener. A null title or
     * message is passed through to the builder.
     */
    public static AlertDialog createDialogFromStrings(Context context, String ok_string, String cancel_string, String title_string, String message_string, TaskBase task) {
        if (ok_string == null && cancel_string == null) {
            return null;
        } else if (cancel_string == null) {
            return new AlertDialogBuilder(context).setTitle(title_string).setMessage(message_string).setPositiveButton(ok_string, new CallbackExecuteClickListener(task)).create();
        } else if (ok_string == null) {
            return new AlertDialogBuilder(context).setTitle(title_string).setMessage(message_string).setNegativeButton(cancel_string, new CallbackClickListener(task)).create();
        } else {
            return new AlertDialogBuilder(context).setTitle(title_string).setMessage(message_string).setPositiveButton(ok_string, new CallbackExecuteClickListener(task)).setNegativeButton(cancel_string, new CallbackClickListener(task)).create();
        }
    }

    /**
     * The dialog is always untitled, because title_string is not applied. Both buttons use fixed
     * label resources, and their listeners wrap the same task.
     */
    public static AlertDialog createYesNoDialog(Context context, String title_string, String message_string, TaskBase task) {
        return new AlertDialogBuilder(context)
                .setTitle(null)
                .setMessage(message_string)
                .setPositiveButton(2131821149, new NegativeDialogListener(task))
                .setNegativeButton(2131821150, new PositiveDialogListener(task))
                .create();
    }

    /**
     * Types 0 and 1 record an analytics screen view and pick their own title and body strings; any
     * other type uses a third pair with no tracking. The string held in contentResId is handed to
     * RawResourceReader to load the body text. The inflated view is set after create() with zero
     * spacing on every side.
     */
    public static AlertDialog createTermsDialog(Activity activity, int type , DialogInterface.OnClickListener listener) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(2131492981, null);

        // R.id.text here comes from the imported androidx.core.R, not from the app's own
        // resources.
        TextView textview = (TextView) dialog.findViewById(R.id.text);
        String title;
        String contentResId;
        switch(type){
            case 0:
                title = activity.getString(2131821089);
                AnalyticsTracker.trackScreen("TermsOfUse");
                contentResId = activity.getString(2131821226);
                break;
            case 1:
                title  = activity.getString(2131821090);
                AnalyticsTracker.trackScreen("PrivacyStatement");
                contentResId = activity.getString(2131821218);
                break;
            default:
                title = activity.getString(2131820911);
                contentResId = activity.getString(2131820599);
                break;
        }
        textview.setText(RawResourceReader.readRawResource(activity, contentResId));
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveButton(2131821172, listener);
        AlertDialog dialogViewAcceptable = dialogBuilder.create();
        dialogViewAcceptable.setView(dialog, 0, 0, 0, 0);
        return dialogViewAcceptable;
    }

    @NonNull
    public static NameList filterByOsVersion(@Nullable List<SupportModelsEntry> channels){
        ArrayList<String> items = new ArrayList<>();
        if(channels == null) return new NameList(items);

        int osVersion = Build.VERSION.SDK_INT;
        for(SupportModelsEntry channel : channels){
            if(osVersion < channel.minVersionCode) continue;
            items.addAll(channel.supportModels);
        }

        return new NameList(items);
    }

    /**
     * Splits on a literal dot, using Pattern.quote because split takes a regex and a bare "."
     * would match every character. Sums the integer after the first ":" in each piece. Non-numeric
     * pieces count as 0, and so does a null input: "p:3.q:4.x" gives 3 + 4 + 0 = 7. The int sum
     * wraps on overflow.
     */
    public static int parseVersionSum(@Nullable String version){
        if(version == null) return 0;
        String[] values = version.split(Pattern.quote("."));
        int sum = 0;
        for(String value : values){
            // indexOf returns -1 when ":" is absent, so the +1 starts the substring at 0 and keeps
            // the whole piece; "12" therefore parses as 12.
            String elem = value.substring(value.indexOf(":") + 1);
            int number = 0;
            try{
                number = Integer.valueOf(elem);
            } catch(NumberFormatException ignored){
            }
            sum += number;
        }
        return sum;
    }

    /**
     * Reads the file as text, dropping a leading UTF-8 byte-order mark, and decodes the bytes with
     * the platform default charset. Lines are rejoined with "\r\n", including after the last line.
     */
    public static String readTextFile(String path) throws IOException {
        InputStream is = new FileInputStream(new File(path));
        // FileInputStream does not support mark/reset, so it is wrapped in a BufferedInputStream
        // that can rewind after the first three bytes are peeked.
        if(!is.markSupported()){
            is = new BufferedInputStream(is);
        }
        is.mark(3);
        if(is.available() >= 3){
            final byte bom[] = {0,0,0};
            is.read(bom,0,bom.length);
            // EF BB BF is the UTF-8 byte-order mark; any other start rewinds so those bytes are
            // read as text. When fewer than three bytes are reported available, the check is
            // skipped entirely.
            if(!Arrays.equals(bom, new byte[] {(byte)0xEF,(byte)0xBB,(byte)0xBF})) {
                is.reset();
            }
        }

        StringBuilder sb = new StringBuilder();
        // Closing the reader through try-with-resources also closes the underlying file stream.
        try(BufferedReader r = new BufferedReader(new InputStreamReader(is))) {
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
                sb.append("\r\n");
            }
        }
        // Turns the two-character sequence backslash plus n into a real newline, so a stored line
        // "Hi\nthere" shows as two lines. The "\r\n" separators added above are not affected.
        return sb.toString().replace("\\n", "\n");
    }

    /**
     * With doQuery set, returns -2 before changing anything when the choice is a PrinterSettings
     * device or isPaperSizeCompatible rejects it. Otherwise it refreshes the apparatus name,
     * prepares the handover and returns 0. It returns 0 even when ExclusiveFlag could not be taken
     * and handleSelectedPrinter was skipped.
     */
    public static int switchPrinter(@NonNull DeviceInfo selectedInfo, boolean doQuery, @NonNull HandoverController mController){


        final Context context = MyApplication.getAppContext();

        if(doQuery){
                if(selectedInfo instanceof PrinterSettings
                        || !isPaperSizeCompatible(selectedInfo)){
                return -2;
            }
        }


        boolean isIjPrinter = selectedInfo instanceof PrinterDevice;

        if(isIjPrinter){
            PrinterDevice newSelectedPrinter = (PrinterDevice)selectedInfo;

            // For a Wi-Fi Direct connection the nickname serves as the connected apparatus name;
            // other connection types let the device derive the name from the context.
            if(newSelectedPrinter.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD) {
                newSelectedPrinter.setConnectedApparatusName(newSelectedPrinter.getNickname());
            }else {
                // prepare connected apparatus name
                newSelectedPrinter.updateConnectedApparatusName(context);
            }
        }else if(selectedInfo instanceof PrinterSettings){
            ((PrinterSettings) selectedInfo).updateConnectedApparatusName(context);
        }

        // prepareHandover runs on every call, but handleSelectedPrinter runs only while
        // ExclusiveFlag is held. When another caller already holds the flag, the selection step is
        // skipped here.
        mController.prepareHandover(selectedInfo);
        if(ExclusiveFlag.tryAcquire()){
            PrinterManager pm = new PrinterManager(context);
            // SwitchPrinters is logged only when the choice differs from the stored current
            // printer, and this comparison happens before handleSelectedPrinter runs.
            if(!selectedInfo.equals(pm.getCurrentPrinter())){
                EventLogger.logEvent("SwitchPrinters", 1);
            }
            mController.handleSelectedPrinter(selectedInfo);

            ExclusiveFlag.release();
        }


        if (isIjPrinter) {
            AnalyticsTracker.getTracker().logEvent("CheckSGSTarget",
                    ((PrinterDevice)(selectedInfo)).getModelName(), 1L);
        }

        return 0;
    }

    /**
     * The main menu is on screen: the campaign notifications start for a registered target printer.
     */
    public static void notifyMainMenuShown() {
        new RepositoryComponent(MyApplication.getInstance()).createCampaignNotifier().showCampaignNotification();
    }

    /**
     * Returns false when isGoAppli is set or no printer is given, and true for any device that is
     * not a PrinterDevice. A PrinterDevice needs setup completed and photo-print navigation done.
     * Models that support ID navigation also need the ID registration navigation done. A
     * CLSS_Exception from the support check leaves the model treated as unsupported.
     */
    public static boolean shouldShowNavigation(boolean isGoAppli, @Nullable DeviceInfo sPrinter){
        if(isGoAppli) return false;
        if(sPrinter == null) return false;
        if (!(sPrinter instanceof PrinterDevice)) return true;
        PrinterDevice sp = (PrinterDevice) sPrinter;
        boolean isSpportedPrinter = false;
        try {
            isSpportedPrinter = CLSSUtility.IsCanonIdNavigationSupportPrinter(sp.getModelName());
        } catch (CLSS_Exception clss_exception) {
            clss_exception.getMessage();
        }
        boolean show = false;
        if (isSpportedPrinter) {
            if ((sp.isSetUpCompleted() && sp.isPhotoPrintNavigated()) && sp.hasNavigatedToCanonIdRegistration()) {
                show = true;
            }
        } else {
            if ((sp.isSetUpCompleted() && sp.isPhotoPrintNavigated())) {
                show = true;
            }
        }

        return show;
    }

    /**
     * Shows the dialog at once and keeps no reference, so the caller cannot dismiss it through
     * this helper. Both buttons wrap the same task.
     */
    public static void showConfirmDialog(@NonNull Context context, int messageId, @NonNull TaskBase task){
        new AlertDialogBuilder(context)
                .setMessage(messageId)
                .setPositiveButton(2131821149, new CallbackCancelListener(task))
                .setNegativeButton(2131821150, new ConfirmActionListener(task))
                .show();
    }

    /**
     * Does nothing for a null or hidden dialog. dismiss() throws IllegalArgumentException when the
     * dialog's window is no longer attached, for example after its activity has gone, and that
     * exception is caught and dropped.
     */
    public static void dismissDialogSafely(AlertDialog dialog){
        try{
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        } catch(IllegalArgumentException e){
            e.toString();
        }
    }

    /**
     * Both strings must parse as integers with 1 <= start <= end <= upperLimit. With upperLimit
     * 10, ("1", "10") is true, while ("0", "5"), ("5", "3") and ("2", "11") are false. Null, empty
     * or non-numeric input is also false.
     */
    public static boolean isValidIntRange(String start, String end, int upperLimit){
        if(start == null || end == null || start.equals("") || end.equals("")) return false;
        int s,e;
        try{
            s = Integer.valueOf(start);
            e = Integer.valueOf(end);
        } catch(Exception ex){
            ex.toString();
            return false;
        }

        return (s > 0) && (e <= upperLimit) && (s <= e);


    }

    public static void showOkDialog(Context context){
        new AlertDialogBuilder(context)
                .setMessage(2131820949)
                .setPositiveButton(2131821172, null)
                .show();
    }

    /**
     * Finds the first connected Wi-Fi network, reports 1 through the "ConnectionDefaultNetwork"
     * listener's onScanComplete, and returns 1 if isNetworkReachable then succeeds. Otherwise it
     * reports onScanProgress(1) through setDefaultNetwork and searches the same way for a
     * connected mobile network, returning 2. If neither path returns, it reports onScanProgress(2)
     * and throws IllegalStateException. A null context or ConnectivityManager also throws.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int getActiveNetworkType() {
            Context context = MyApplication.getAppContext();
            if(context == null){
                throw new IllegalStateException("Context is null.");
            }
            android.net.ConnectivityManager conMan = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(conMan == null){
                throw new IllegalStateException("Connectivity service instance null.");
            }
        KeyedNetworkListener task = KeyedNetworkListener.getInstance("ConnectionDefaultNetwork");

        // Wi-Fi bind
            Context appContext = MyApplication.getAppContext();
            if(appContext == null){
                throw new IllegalStateException("Context is null.");
            }
            android.net.ConnectivityManager cManager = null;
            cManager = (android.net.ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cManager == null){
                throw new IllegalStateException("Connectivity service instance null.");
            }
                Network[] networkArray = cManager.getAllNetworks();
                Network requestedNetwork = null;
                for(Network network : networkArray){
                    android.net.NetworkInfo networkInfo = cManager.getNetworkInfo(network);
                    if(networkInfo != null && networkInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI){
                        // Comfirmation of enable a Wi-Fi.
                        if(networkInfo.isConnected()){
                            requestedNetwork = network;
                            break;
                        }
                    }
                }
                // onScanComplete fires as soon as a connected Wi-Fi entry exists, even when the
                // reachability probe that follows fails and the method moves on to the mobile
                // search.
                if(requestedNetwork != null){
                    task.onScanComplete(1);
                }
                if(requestedNetwork != null){
                    if(isNetworkReachable()) return 1;
                }

        // Wi-Fi bind has failed.
        setDefaultNetwork(1);

        // Mobile Network bind
        {

            KeyedNetworkListener task2 = KeyedNetworkListener.getInstance("ConnectionDefaultNetwork");
            Context appContext2 = MyApplication.getAppContext();
            if (appContext2 == null) {
                throw new IllegalStateException("Context is null.");
            }
            android.net.ConnectivityManager cManager2 = null;
            cManager2 = (android.net.ConnectivityManager) appContext2.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager2 == null) {
                throw new IllegalStateException("Connectivity service instance null.");
            }

            Network[] networkArray2 = cManager2.getAllNetworks();
            Network requestedNetwork2 = null;
            for (Network network : networkArray2) {
                android.net.NetworkInfo networkInfo = cManager2.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
                    // Comfirmation of enable a Mobile Network.
                    if (networkInfo.isConnected()) {
                        requestedNetwork2 = network;
                        break;
                    }
                }
            }
            if (requestedNetwork2 != null) {
                task2.onScanComplete(2);
            }
            if(requestedNetwork2 != null){
                if(isNetworkReachable()) return 2;
            }
        }

        // does not bind above network.
        setDefaultNetwork(2);
        throw new IllegalStateException("Cannot bind both network.");
    }

    /**
     * Only 0, 1 and 2 are forwarded to the listener's onScanProgress; any other value is silently
     * ignored.
     */
    public static void setDefaultNetwork(int networkType){
        if(networkType == 0 || networkType == 1 || networkType == 2){
            KeyedNetworkListener task = KeyedNetworkListener.getInstance("ConnectionDefaultNetwork");
            task.onScanProgress(networkType);
        }
    }

    /**
     * Reads the image paper size of the currently stored printer and asks the selected printer's
     * class whether it accepts that size, trying IjCsPrinterExtension before IjPrinter. Returns
     * false when the current printer is not a PrinterDevice or when the selection is neither type.
     */
    public static boolean isPaperSizeCompatible(DeviceInfo selectedPrinter){
        DeviceInfo currentPrinter = new PrinterManager(MyApplication.getAppContext()).getCurrentPrinter();
        if(!(currentPrinter instanceof PrinterDevice)) return false;
        int paperSize = ((PrinterDevice)currentPrinter).getImgPrintPaperSize();

        boolean result = false;
        if(selectedPrinter instanceof IjCsPrinterExtension
                && IjCsPrinterExtension.applyTrimmingSize(MyApplication.getAppContext(), (IjCsPrinterExtension) selectedPrinter, paperSize)){
            result = true;
        } else if(selectedPrinter instanceof IjPrinter
                && IjPrinter.applyPaperSize(MyApplication.getAppContext(), (IjPrinter) selectedPrinter, paperSize)){
            result = true;
        }
        return result;
    }

    /**
     * The target URL comes from the appinfo.url system property, with a built-in default, and a
     * malformed URL returns false before any attempt. Up to three HEAD requests are made, each
     * with a 3-second connect timeout. The first one that connects returns true without reading
     * the response code, and each connection is closed in finally.
     */
    public static boolean isNetworkReachable(){
        URL url;
        try {
            url = new URL(System.getProperty("appinfo.url", "https://info.example/app/common/info/ijs_conf.json"));
        } catch (MalformedURLException e) {
            return false;
        }
        for(int errorCnt = 0; errorCnt < 3;errorCnt++) {

            HttpsURLConnection con = null;
            try {

                // 接続先を設定
                con = (HttpsURLConnection) url.openConnection();
                // HEADメソッドを指定
                con.setRequestMethod("HEAD");
                // タイムアウト設定
                con.setConnectTimeout(3000);

                con.connect();
                return true;
            } catch (IOException e) {
                ("connection err : " + e).toString();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }
        return false;
    }

    /**
     * Returns null for a null or empty path. Backslashes become "/" and the path is resolved under
     * getContentsDir, which runs outside the try and can therefore still throw
     * IllegalStateException. Any failure while decoding returns null.
     */
    public static Drawable loadPrinterDrawable(String path){
        Context context = MyApplication.getAppContext();
        context.getAssets();
        if(path == null) return null;
        if ("".equals(path)) return null;
        path = path.replace("\\","/");

        String fileMovieName = PrinterHelper.getContentsDir(context) + "/" + path;
        try {
            // On API 28 and later, ImageDecoder decodes static and animated images straight from
            // the file. Earlier versions try a MovieDrawable first. When no Movie was parsed or it
            // has zero duration, they reopen the file, because the first stream is already closed,
            // and decode it as a plain bitmap.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(fileMovieName)));
            } else {
                Drawable drawable;
                try (FileInputStream movieStream = new FileInputStream(fileMovieName)) {
                    drawable = new MovieDrawable(movieStream);
                }
                Movie movie = ((MovieDrawable) drawable).movie;
                if (movie == null || movie.duration() == 0) {
                    try (FileInputStream bitmapStream = new FileInputStream(fileMovieName)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream);
                        drawable = new BitmapDrawable(context.getResources(), bitmap);
                    }

                }
                return drawable;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
    /**
     * Gathers the printer state, support code and button roles for a status screen. The stored
     * button values are part names such as "positive" or "cancel", not display strings, and a
     * selection counts only when its selection string is non-null. Scene UI infos are scanned
     * first and the state UI info second, so a later match overwrites an earlier one and the last
     * matching part wins.
     */
    public static StatusInfo createSmartBrariZoState(@NonNull CLSSSmartBrariZoContentsInfo contentsInfo){
        String printerState = contentsInfo.getPrinterState();
        String resCode = contentsInfo.getCurrentSupportCode();

        String okButtonString = null;
        String cancelButtonString = null;
        ArrayList<String> listItems = null;

        ArrayList<CLSSSmartBrariZoContentsUiInfo> sceneUiInfos = contentsInfo.getSceneUiInfos();
        if(sceneUiInfos != null){
            for (CLSSSmartBrariZoContentsUiInfo sceneUiInfo : sceneUiInfos) {
                if(sceneUiInfo.getControlTypePrinterCapabilitys() == null) continue;
                for (CLSSSmartBrariZoContentsSelection select : sceneUiInfo.getControlTypePrinterCapabilitys()) {
                    switch (select.getPart()) {
                        case "positive":
                        case "neutral":
                            if (select.getSelectionString() != null) {
                                okButtonString = select.getPart();
                            }
                            break;
                        case "negative":
                        case "back":
                        case "cancel":
                            if (select.getSelectionString() != null) {
                                cancelButtonString = select.getPart();
                            }
                            break;

                    }
                }
            }
        }

        CLSSSmartBrariZoContentsUiInfo stateUiInfo = contentsInfo.getStateUiInfo();

        if (stateUiInfo != null) {

            boolean hasList = false;
            if(stateUiInfo.getControlTypePrinterCapabilitys() != null) {
                for (CLSSSmartBrariZoContentsSelection selection : stateUiInfo.getControlTypePrinterCapabilitys()) {
                    if (selection.getUiType() == 1) {
                        hasList = true;
                    }
                }
            }


            // listItems stays null when no selection has UI type 1. It is an empty list when such
            // selections exist but all have null selection strings, which keeps "no list" distinct
            // from "empty list".
            if(hasList) {
                listItems = new ArrayList<>();
                for (CLSSSmartBrariZoContentsSelection select : stateUiInfo.getControlTypePrinterCapabilitys()) {
                    if (select.getUiType() == 1 && select.getSelectionString() != null) {
                        listItems.add(select.getPart());
                    }
                }
            }

            // A capability list that is empty but non-null still blocks the applications branch
            // below; only a null list lets applications be read.
            if (stateUiInfo.getControlTypePrinterCapabilitys() != null) {
                for (CLSSSmartBrariZoContentsSelection select : stateUiInfo.getControlTypePrinterCapabilitys()) {

                    if (select.getSelectionString() != null && select.getPart() != null) {

                        switch (select.getPart()) {
                            case "positive":
                            case "neutral":
                                if (select.getSelectionString() != null) {

                                    okButtonString = select.getPart();
                                }
                                break;
                            case "negative":
                            case "back":
                            case "cancel":
                                if (select.getSelectionString() != null) {

                                    cancelButtonString = select.getPart();
                                }
                                break;

                        }
                    }
                }
            } else if(stateUiInfo.getControlTypeApplications() != null) {
                // applications are only checked when there are no printer capabilities
                for (CLSSSmartBrariZoContentsSelection select : stateUiInfo.getControlTypeApplications()) {
                    if (select.getSelectionString() != null && select.getPart() != null) {
                        switch (select.getPart()) {
                            case "positive":
                            case "neutral":
                                if (select.getSelectionString() != null) {

                                    okButtonString = select.getPart();
                                }
                                break;
                            case "negative":
                            case "back":
                            case "cancel":
                                if (select.getSelectionString() != null) {

                                    cancelButtonString = select.getPart();
                                }
                                break;

                        }
                    }
                }
            }
        }

        // For example, a scene with a "positive" selection and a state whose capabilities hold a
        // "back" selection give okButtonString "positive" and cancelButtonString "back".
        return new StatusInfo(printerState, resCode, cancelButtonString, okButtonString, listItems);
    }

    /**
     * With an intent, the dialog offers yes and no, and yes hands the intent to
     * ActivityLaunchRetry; without one it shows a single OK button. Buttons with a null listener
     * just close the dialog. The title is set only when packageName is non-null.
     */
    public static AlertDialog createOpenAppDialog(@NonNull Activity activity, @Nullable String packageName, @Nullable Intent i){
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        if(packageName != null){
            builder.setTitle(packageName);
        }
        if(i != null){
            builder.setMessage(2131820874);
            builder.setPositiveButton(2131821149, new ActivityLaunchRetry(activity, i));
            builder.setNegativeButton(2131821150, null);
        } else {
            builder.setMessage(2131820873);
            builder.setPositiveButton(2131821172, null);
        }
        return builder.create();
    }

    @NonNull
    public static String joinWithUnderscore(@NonNull String s1, @NonNull String s2) {
        return EventLogger.join(s1, "_", s2);
    }

    /**
     * Inserts two "0" characters between the arguments, so ("A", "B") gives "A00B".
     */
    @NonNull
    public static String concatWithZeros(@NonNull String s1, @NonNull String s2) {
        return s1 + "0" + "0" + s2;
    }

    /**
     * Returns null for a null context. A null negativeButton falls back to the standard cancel
     * label. The message view is hidden when message is null, and the icon when imageResId is 0 or
     * less. strings must be non-null. Item clicks go only to listener, so the dialog stays open
     * unless that listener dismisses it.
     */
    public static AlertDialog createListDialog(Context context, String title, String message, int imageResId, String negativeButton, List<String> strings, AdapterView.OnItemClickListener listener) {
        if (context == null) {
            return null;

        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);

            String dialog_cancel = context.getString(2131821155);
            negativeButton = negativeButton == null ? dialog_cancel : negativeButton;
            builder.setNegativeButton(negativeButton, new DialogCancelOnClickListener());

            builder.setTitle(title);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog = inflater.inflate(2131493032, null);

            TextView rawText = (TextView) dialog.findViewById(2131296765);
            if (message == null) {
                rawText.setVisibility(View.GONE);

            } else {
                rawText.setVisibility(View.VISIBLE);
                rawText.setText(message);
            }

            ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
            if (imageResId > 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(imageResId);
            } else {
                icon.setVisibility(View.GONE);
            }

            ListView listView = (ListView) dialog.findViewById(2131296733);

            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setSelector(2131231089);

            listView.setAdapter(new ColoredArrayAdapter(context, android.R.layout.simple_list_item_1, strings.toArray(new String[]{}), context));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(listener);
            AlertDialog dialogViewAcceptable = builder.create();
            dialogViewAcceptable.setView(dialog, 0, 0, 0, 0);
            return dialogViewAcceptable;
        }
    }

    /**
     * The three caller-supplied View.OnClickListeners drive TextViews inside a custom layout
     * rather than dialog buttons. The dialog also cannot be cancelled with back, so each listener
     * must dismiss it to close it.
     */
    public static AlertDialog createThreeButtonDialog(Context context, View.OnClickListener yesListener, View.OnClickListener noListener, View.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(2131493034, null);

        TextView messageText = (TextView) dialog.findViewById(com.leanplum.fcm.R.id.message);
        messageText.setText(2131820749);
        TextView yesButton = (TextView) dialog.findViewById(2131296837);
        yesButton.setText(2131820751);
        yesButton.setOnClickListener(yesListener);
        TextView noButton = (TextView) dialog.findViewById(2131296777);
        noButton.setText(2131820750);
        noButton.setOnClickListener(noListener);
        TextView cancelButton = (TextView) dialog.findViewById(2131296787);
        cancelButton.setText(2131821155);
        cancelButton.setOnClickListener(cancelListener);

        builder.setView(dialog);
        builder.setTitle(null);
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * When ImageUtil supplies a Wi-Fi settings intent, yes opens it through ActivityLaunchListener
     * and no runs cancelListener; otherwise a single OK button runs cancelListener. The dismiss
     * listener, which may be null, is attached in both cases.
     */
    public static AlertDialog createSetupDialog(@NonNull Activity activity, @Nullable DialogInterface.OnClickListener cancelListener, @Nullable DialogInterface.OnDismissListener dismissListener){
        Intent i = ImageUtil.getWifiSettingsIntent(activity);
        AlertDialog dialog;
        if(i != null){
            dialog = new AlertDialogBuilder(activity)
                    .setMessage(2131820684)
                    .setPositiveButton(2131821149, new ActivityLaunchListener(activity, i))
                    .setNegativeButton(2131821150, cancelListener)
                    .create();
        } else {
            dialog = new AlertDialogBuilder(activity)
                    .setMessage(2131820683)
                    .setPositiveButton(2131821172, cancelListener)
                    .create();
        }
            dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    /**
     * Passes the CloudServices folder under AppPaths.rootDir to ImageUtil.deleteStorageDirectory
     * and creates no directory itself. Any exception is swallowed.
     */
    public static void createCloudServicesDir() {
        try {
            String cloudServicesDir = AppPaths.rootDir + "/" + "CloudServices";
            ImageUtil.deleteStorageDirectory(cloudServicesDir);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    /**
     * Copies only the action, categories, MIME type and extras into a fresh Intent, leaving out
     * the data URI, component, package and flags. A null input throws IllegalArgumentException.
     */
    public static Intent copyIntent(Intent baseIntent) {
        if (baseIntent == null) {
            throw new IllegalArgumentException("baseIntent cannot be null");
        }

        Intent result = new Intent();
        result.setAction(baseIntent.getAction());
        Set<String> categories = baseIntent.getCategories();
        if (categories != null) {
            for (String category : categories) {
                result.addCategory(category);
            }
        }
        result.setType(baseIntent.getType());

        Bundle extras = baseIntent.getExtras();
        if (extras != null) {
            result.putExtras(extras);
        }

        return result;
    }

    @Nullable
    public static PrinterDevice resolvePrinterFromCls(int category, byte[] familyName) throws InterruptedException {

        String broadcastAddr = ImageUtil.getBroadcastAddress(MyApplication.getAppContext());
        DeviceInfo targetPrinter = new PrinterFinder().findBySerial(category, broadcastAddr, familyName);
        if(targetPrinter != null && PrinterRegistrationChecker.verify(targetPrinter, familyName)){
            PrinterDevice printerDevice = (PrinterDevice) targetPrinter;
            PrinterResolver resolver = new PrinterResolver();

            PrinterDevice finished = null;
            // Polls resolve every 500 ms with no attempt limit. The loop ends only when a printer
            // comes back or the thread is interrupted, in which case sleep throws
            // InterruptedException out of the method.
            while((finished = resolver.resolve(printerDevice, false)) == null){
                Thread.sleep(500);
            }
            return finished;
        } else{
            AnalyticsTracker.getTracker().logEventResult("PrinterRegistrationAfterCLS", "FailedToResolveIp", 1L);
        }
        return null;
    }

    public static Bitmap loadCachedBitmap(String urlString) {
        Bitmap image = bitmapCache.get(urlString);
        if (image == null) {
            File cacheFile = new File(cacheDir + PrinterHelper.getLastTwoPathSegments(urlString));
            if (cacheFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(cacheFile);
                    image = BitmapFactory.decodeStream(fis);
                } catch (FileNotFoundException e) {
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                }
                if (image != null) bitmapCache.put(urlString, image);
            }
        }

        return image;
    }

    /**
     * Types 0, 1 and 4 share one message; every other type returns null.
     */
    public static String getErrorMessage(@NonNull Context context, int errorType) {
        String msg = null;
        switch (errorType) {
            case 0:
            case 1:
            case 4:
                msg = context.getString(2131820796);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Maps raw printer status codes onto PrinterStatus: 0 is OK, and the listed codes fall into
     * NO_PAPER, COVER_OPEN or PAPER_JAM. Any code not listed, including negative ones, becomes
     * UNKNOWN.
     */
    public static PrinterStatus mapStatusToErrorType(int statusType) {
        PrinterStatus errorType;
        switch (statusType) {
            case 0:
                errorType = PrinterStatus.OK;
                break;
            case 4096:
            case 4099:
            case 4101:
            case 4102:
            case 4103:
            case 4104:
                errorType = PrinterStatus.NO_PAPER;
                break;
            case 4608:
                errorType = PrinterStatus.COVER_OPEN;
                break;
            case 4864:
            case 4867:
            case 4868:
            case 4871:
            case 4881:
            case 4882:
            case 4883:
            case 4884:
            case 4885:
            case 4886:
                errorType = PrinterStatus.PAPER_JAM;
                break;
            default:
                errorType = PrinterStatus.UNKNOWN;
                break;
        }
        return errorType;
    }

    /**
     * Builds a fresh, modifiable list of checklist strings for contexts 0 to 4; the lists overlap
     * and differ in length. Only context 2 uses printerName, formatted into its first item with
     * null replaced by "". Any other context throws RuntimeException.
     */
    public static ArrayList<String> getConfirmListItems(@NonNull Context context, int itemContext, String printerName) {
        switch (itemContext) {
            case 0:
                return new ArrayList<String>(Arrays.asList(
                        context.getString(2131820790),
                        context.getString(2131820791),
                        context.getString(2131820794),
                        context.getString(2131820797),
                        context.getString(2131820798),
                        context.getString(2131820793),
                        context.getString(2131820795)
                ));
            case 1:
                return new ArrayList<String>(Arrays.asList(
                        context.getString(2131820794),
                        context.getString(2131820797),
                        context.getString(2131820798),
                        context.getString(2131820793),
                        context.getString(2131820795)
                ));
            case 2:
                String name = (printerName == null ? "" : printerName);
                return new ArrayList<String>(Arrays.asList(
                        String.format(context.getString(2131820816), name),
                        context.getString(2131820797),
                        context.getString(2131820798),
                        context.getString(2131820793)
                ));
            case 3:
                return new ArrayList<String>(Arrays.asList(
                        context.getString(2131820815),
                        context.getString(2131820797),
                        context.getString(2131820798),
                        context.getString(2131820793)
                ));
            case 4:
                return new ArrayList<String>(Arrays.asList(
                        context.getString(2131820789),
                        context.getString(2131820794),
                        context.getString(2131820798),
                        context.getString(2131820793),
                        context.getString(2131820807)
                ));
            default:
                throw new RuntimeException("Unknown ConfirmList ID.");
        }
    }

    /**
     * Maps actions 0 to 4 to fixed guide keys; any other value throws RuntimeException with the
     * same message that getConfirmListItems uses.
     */
    public static String getRestoreGuideKey(int action) {
        switch (action) {
            case 0:
                return "NWRestoreGuideCheckItems1_1";
            case 1:
                return "NWRestoreGuideCheckItems1_2";
            case 2:
                return "NWRestoreGuideCheckItems2_1";
            case 3:
                return "NWRestoreGuideCheckItems2_2";
            case 4:
                return "NWRestoreGuideCheckItems3";
            default:
                throw new RuntimeException("Unknown ConfirmList ID.");
        }
    }

    /**
     * Returns filesDir/ij/velvanex/<model name>, where only the first whitespace in the trimmed
     * model name becomes "_". For example, "TS8300 series" gives ".../ij/velvanex/TS8300_series".
     * Throws IllegalStateException unless the current printer is a PrinterDevice.
     */
    @NonNull
    public static String getVelvaNexRootDir(@NonNull Context context) {
        PrinterManager printerManager = new PrinterManager(context);
        DeviceInfo printer = printerManager.getCurrentPrinter();
        if (printer instanceof PrinterDevice) {
            Pattern pattern = Pattern.compile("\\s");
            StringBuilder builder = new StringBuilder().append(context.getFilesDir().getPath()).append("/").append("ij").append("/").append("velvanex").append("/");
            String deviceName = ((PrinterDevice) printer).getModelName();
            Matcher matcher = pattern.matcher(deviceName.trim());
            // When the trimmed name contains no whitespace, the untrimmed name is used, so leading
            // or trailing spaces survive only in that case.
            String replacedName = matcher.find() ? matcher.replaceFirst("_") : ((PrinterDevice) printer).getModelName();
            return builder.append(replacedName).toString();

        } else {
            throw new IllegalStateException("selected printer is not ij printer.");
        }
    }

    /**
     * Returns the "contents" folder under getVelvaNexRootDir, with the same PrinterDevice
     * requirement.
     */
    @NonNull
    public static String getContentsDir(@NonNull Context context) {
        PrinterManager printerManager = new PrinterManager(context);
        DeviceInfo printer = printerManager.getCurrentPrinter();
        // getVelvaNexRootDir queries PrinterManager again and repeats the same PrinterDevice
        // check.
        if (printer instanceof PrinterDevice) {
            return PrinterHelper.getVelvaNexRootDir(context) + "/" + "contents";

        } else {
            throw new IllegalStateException("selected printer is not ij printer.");
        }
    }


    /**
     * Returns false without a ConnectivityManager. A connected Wi-Fi Direct state counts as
     * available without looking at the active network; otherwise the active network must report
     * connected.
     */
    public static boolean isNetworkAvailable(@NonNull Context context) {
        ConnectivityManager connectivityManager;

        connectivityManager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        if (WifiP2pState.INSTANCE.isConnected()) {
            return true;
        } else {
            android.net.NetworkInfo networkInfo;
            networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }

        return false;

    }
}
