/*
 * Builds the About screen. List rows open help, legal, license, privacy and service-status
 * content. The cloud EULA and privacy rows appear only when both cloud texts are stored, and a
 * remote UI row appears only when the current printer reports support for it. Opening the remote
 * UI may first wait on a permission request (code 5500), then connects through RemoteUiCallback,
 * which posts a browser launch or a connection error onto the main thread. The self-signed
 * certificate dialogs chain into one another under the shared "tag_dialog" tag, so every static
 * show helper dismisses the current dialog before showing the next.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ui.listener.AboutActionClickListener;
import app.ui.listener.AboutAlmClickListener;
import app.ui.listener.AboutClickListener;
import app.ui.listener.AboutPrivacyClickListener;
import app.ui.listener.AboutEulaClickListener;
import app.ui.listener.AboutHelpClickListener;
import app.ui.listener.AboutOptionClickListener;
import app.ui.listener.OpenStatusPageListener;
import app.ui.listener.PrivacyPolicyClickListener;
import app.ui.listener.ProgressWebViewClient;
import app.ui.listener.WebViewTouchListener;
import app.print.image.ImageUtil;
import app.notice.AppConfig;
import app.notice.AnalyticsTracker;
import app.notice.SelfSignedCertificatePrefs;
import app.notice.SettingsStore;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;
import app.print.context.PrinterHelper;
import printer.device.DeviceInfo;

import app.util.EventLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;

public class AboutActivity extends ToolbarActivity {

    public NonCancelableProgressDialog connectionInfo;

    /**
     * Created in onCreate and updated by SelfSignedCertificateConfirmationDialog with the user's
     * agreement, so it must exist before that dialog can be answered.
     */
    public SelfSignedCertificatePrefs certificateSettings;

    /**
     * Shown by showBrowserNotFoundDialog when LaunchBrowserTask finds no activity able to open the
     * remote UI link.
     */
    public static class BrowserNotFoundDialog extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            return (new AlertDialogBuilder(getActivity())).setMessage(R.string.text_cannot_launch_browser).setPositiveButton(R.string.text_ok, null).create();
        }
    }

    /**
     * Persists the user's choice: 2 on confirm, 1 on cancel. It also mirrors the choice into the
     * activity's certificate settings; confirm then opens the remote UI.
     */
    public static class SelfSignedCertificateConfirmationDialog extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_about_self_signed_certificate_confirmation, null);
            ((TextView) dialogView.findViewById(R.id.textViewSecondText)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the second text leaves this dialog for the explanatory
                    // AboutSelfSignedCertificateDialog; both share "tag_dialog", so this one is
                    // dismissed first.
                    EventLogger.logEvent("ShowSelfSignedCertificateRisk", 1);
                    if (getActivity() != null) {
                        AboutActivity.showSelfSignedCertificateDialog((AboutActivity) getActivity());
                    }
                }
            });
            builder.setTitle(R.string.text_title_remote_ui).setPositiveButton(R.string.text_dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SettingsStore settingsStore = SettingsStore.getInstance();
                    // The status is written and stored before the activity is touched, so the
                    // choice is kept even when the activity is already gone.
                    settingsStore.putInt("SelfSignedCertificateConfirmationStatus", 2);
                    settingsStore.initStorage();
                    if (getActivity() != null) {
                        ((AboutActivity) getActivity()).certificateSettings.setSelfSignedCertificateAgreement(true);
                        ((AboutActivity) getActivity()).openRemoteUi();
                    }
                }
            }).setNegativeButton(R.string.text_cancel_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SettingsStore settingsStore = SettingsStore.getInstance();
                    settingsStore.putInt("SelfSignedCertificateConfirmationStatus", 1);
                    settingsStore.initStorage();
                    if (getActivity() != null) {
                        ((AboutActivity) getActivity()).certificateSettings.setSelfSignedCertificateAgreement(false);
                    }
                }
            }).setView(dialogView);
            return builder.create();
        }
    }

    /**
     * Explains self-signed certificates; its OK button leads to the confirmation dialog, while
     * tapping the first text skips confirmation and opens the remote UI directly.
     */
    public static class AboutSelfSignedCertificateDialog extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_about_self_signed_certificate, null);
            ((TextView) dialogView.findViewById(R.id.textViewFirstText)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        // Dismisses this dialog before openRemoteUi, which may itself show dialogs
                        // or leave the app for a browser.
                        AboutActivity.dismissCurrentDialog((AboutActivity) getActivity());
                        ((AboutActivity) getActivity()).openRemoteUi();
                    }
                }
            });
            builder.setTitle(R.string.text_title_self_signed_certificate).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (getActivity() != null) {
                        AboutActivity.showCertificateConfirmation((AboutActivity) getActivity());
                    }
                }
            }).setView(dialogView);
            return builder.create();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before any dialog or listener reads certificateSettings.
        this.certificateSettings = new SelfSignedCertificatePrefs(MyApplication.getAppContext());
        // Both layout variants are chosen by the same check that later binds the cloud links, so a
        // view only present in activity_about is looked up only when that layout was set.
        if (isCloudEulaAccepted()) {
            setContentView(R.layout.activity_about);
        } else {
            setContentView(R.layout.activity_about_non_cloud);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(R.string.menu_other_about);
        setSupportActionBar(toolbar);
        ImageUtil.bindListItem((LinearLayout) findViewById(R.id.about_pixma_link), -1, R.drawable.card_selector, R.string.text_help_guide, new AboutHelpClickListener(this));
        ImageUtil.bindListItem((LinearLayout) findViewById(R.id.about_alm_link), -1, R.drawable.card_selector, R.string.text_legalInfo, new AboutAlmClickListener(this));
        ImageUtil.bindListItem((LinearLayout) findViewById(R.id.about_lic_link), -1, R.drawable.card_selector, R.string.text_title_about, new AboutClickListener(this));
        ImageUtil.bindListItem((LinearLayout) findViewById(R.id.about_pp_link), -1, R.drawable.webview_selector, R.string.text_privacy_page, new PrivacyPolicyClickListener(this));
        boolean showableWebviewSupport = false;
        // Only a PrinterDevice can report remote UI support; any other current printer, or none,
        // leaves the row hidden.
        DeviceInfo currentPrinter = new PrinterManager(this).getCurrentPrinter();
        if (currentPrinter instanceof PrinterDevice) {
            showableWebviewSupport = ((PrinterDevice) currentPrinter).getShowableWebviewSupport();
        }
        if (showableWebviewSupport) {
            LinearLayout remoteUiRow = (LinearLayout) findViewById(R.id.about_remote_ui);
            ImageUtil.bindListItem(remoteUiRow, -1, R.drawable.card_selector, R.string.text_title_remote_ui, new AboutActionClickListener(this));
            remoteUiRow.setVisibility(View.VISIBLE);
        }
        TextView noticeText = (TextView) findViewById(R.id.main_about_lfp_notice);
        LinearLayout eulaRow = (LinearLayout) findViewById(R.id.about_lfp_eula);
        ImageUtil.bindListItem(eulaRow, -1, R.drawable.card_selector, R.string.cloud_eula_link, new AboutEulaClickListener(this));
        LinearLayout privacyRow = (LinearLayout) findViewById(R.id.about_lfp_privacy);
        ImageUtil.bindListItem(privacyRow, -1, R.drawable.card_selector, R.string.cloud_pp, new AboutPrivacyClickListener(this));
        LinearLayout serviceStatusRow = (LinearLayout) findViewById(R.id.about_service_status_link);
        ImageUtil.bindListItem(serviceStatusRow, -1, R.drawable.webview_selector, R.string.cloud_about_service_status, new OpenStatusPageListener(this));
        if (isCloudEulaAccepted()) {
            // The 4 and 5 passed here are the same values showCloudEulaDialog takes for the stored
            // EULA and the stored privacy policy.
            ImageUtil.bindListItem((LinearLayout) findViewById(R.id.about_cloud_eula_link), -1, R.drawable.card_selector, R.string.cloud_eula_link, new AboutOptionClickListener(this, 4));
            ImageUtil.bindListItem((LinearLayout) findViewById(R.id.about_cloud_pp_link), -1, R.drawable.card_selector, R.string.cloud_pp, new AboutOptionClickListener(this, 5));
        }
        AppConfig.isSupported();
        // These rows are made visible and enabled in both layouts, unlike the cloud links above,
        // which are bound only after acceptance.
        noticeText.setVisibility(View.VISIBLE);
        eulaRow.setVisibility(View.VISIBLE);
        eulaRow.setEnabled(true);
        privacyRow.setVisibility(View.VISIBLE);
        privacyRow.setEnabled(true);
        serviceStatusRow.setVisibility(View.VISIBLE);
        serviceStatusRow.setEnabled(true);
    }

    public final boolean isCloudEulaAccepted() {
        // True only when both the stored cloud EULA and the stored cloud privacy policy text are
        // present; if either is missing the non-cloud layout is used.
        return (MyApplication.getAppContext().getSharedPreferences("CPISCloudServiceEula", 0).getString("CloudSeviceEula", null) == null || MyApplication.getAppContext().getSharedPreferences("CPISCloudServiceEula", 0).getString("CloudSevicePP", null) == null) ? false : true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets an RGBA_8888 window format once the window is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public Dialog onCreateDialog(int i) {
        // Maps dialog ids to terms dialog types: id 1 gives type 2, id 2 gives type 0, id 3 gives
        // type 1; any other id returns the superclass result unchanged.
        Dialog dialog = super.onCreateDialog(i);
        if (i != 1) {
            if (i != 2) {
                return i != 3 ? dialog : PrinterHelper.createTermsDialog(this, 1, null);
            }
            return PrinterHelper.createTermsDialog(this, 0, null);
        }
        return PrinterHelper.createTermsDialog(this, 2, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackEvent("About");
    }

    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] permissions) {
        // 5500 is the request code used by openRemoteUi
        if (requestCode != 5500) {
            return;
        }
        // A non-null array leads to the denied message without a retry; a null array retries
        // openRemoteUi, which now gets past the permission check.
        if (permissions != null) {
            showPermissionDeniedMessage(true, false);
            return;
        }
        openRemoteUi();
    }

    public final void openRemoteUi() {
        // The cast assumes the current printer is a PrinterDevice, as it is when the remote UI row
        // was shown from onCreate.
        final PrinterDevice printerDevice = (PrinterDevice) new PrinterManager(this).getCurrentPrinter();
        // RemoteUiCallback posts its results to this main-thread handler, so dialogs and the
        // browser launch run on the UI thread whatever thread reports the connection.
        final Handler handler = new Handler(Looper.getMainLooper());
        // For a WFD connection, a pending permission request ends this call; onPermissionResult
        // resumes it under code 5500.
        if (printerDevice.getConnectionType() == PrinterDevice.CONNECTION_TYPE_WFD && requestPermissionIfNeeded(5500)) {
            return;
        }
        connectToPrinter(printerDevice, new RemoteUiCallback(this, printerDevice, handler));
    }

    public final void dismissTagDialog() {
        // All dialogs shown by this activity's static helpers use "tag_dialog", so clearing it
        // keeps just one on screen; dismissAllowingStateLoss avoids a failure after state was
        // saved.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_dialog");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupWebView(WebView webView, AlertDialog alertDialog) {
        // Shared setup for the license and cloud dialogs: initial 90 percent scale, no horizontal
        // scrollbar, a touch listener, and a client that reports progress against the given
        // dialog.
        webView.setInitialScale(90);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOnTouchListener(new WebViewTouchListener(this));
        webView.setWebViewClient(new ProgressWebViewClient(this, alertDialog));
    }

    public static void showLicenseDialog(AboutActivity aboutActivity) {
        String html;
        View dialogView = ((LayoutInflater) aboutActivity.getSystemService("layout_inflater")).inflate(R.layout.alert_dialog_webview, (ViewGroup) null);
        StringBuilder sb = new StringBuilder();
        Resources resources = aboutActivity.getResources();
        BufferedReader bufferedReader = null;
        try {
            // Each line of the raw license is followed by "<BR>", so "a", "b" becomes "a<BR>b<BR>"
            // and keeps its line breaks when rendered as HTML.
            bufferedReader = new BufferedReader(new InputStreamReader(resources.openRawResource(R.raw.license)));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append("<BR>");
            }
            html = sb.toString();
        } catch (Exception e) {
            // A read failure yields an empty page rather than an error.
            html = "";
        } finally {
            // The reader is closed on both paths, and a failing close is ignored because the HTML
            // is already built.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception unused) {
                }
            }
        }
        AlertDialog dialog = new AlertDialogBuilder(aboutActivity).setTitle(aboutActivity.getString(R.string.text_title_about)).setPositiveButton(R.string.text_ok, (DialogInterface.OnClickListener) null).create();
        // Zero spacing lets the WebView fill the dialog's content area.
        dialog.setView(dialogView, 0, 0, 0, 0);
        WebView webView = (WebView) dialogView.findViewById(R.id.webview_license);
        aboutActivity.setupWebView(webView, dialog);
        WebSettings settings = webView.getSettings();
        // The license uses font size 32 with a wide viewport; the cloud texts use 48 without it.
        settings.setDefaultFontSize(32);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // A null base URL loads the HTML from memory, so relative links in it do not resolve to a
        // host.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public static void showCertificateConfirmation(AboutActivity aboutActivity) {
        if (aboutActivity != null) {
            SettingsStore settingsStore = SettingsStore.getInstance();
            // Records that the confirmation was shown before the dialog is created, so the mark is
            // stored even if show fails.
            settingsStore.putInt("ShowSelfSignedCertificateConfirmation", 1);
            settingsStore.initStorage();
            aboutActivity.dismissTagDialog();
            SelfSignedCertificateConfirmationDialog selfSignedCertificateConfirmationDialog = new SelfSignedCertificateConfirmationDialog();
            try {
                // show throws IllegalStateException once the activity has saved its state;
                // catching it means the dialog is simply not shown.
                selfSignedCertificateConfirmationDialog.show(aboutActivity.getSupportFragmentManager(), "tag_dialog");
            } catch (IllegalStateException e) {
            }
        }
    }

    public static void showSelfSignedCertificateDialog(AboutActivity aboutActivity) {
        aboutActivity.dismissTagDialog();
        AboutSelfSignedCertificateDialog aboutSelfSignedCertificateDialog = new AboutSelfSignedCertificateDialog();
        try {
            // As in showCertificateConfirmation, a late show after state saving is dropped
            // silently.
            aboutSelfSignedCertificateDialog.show(aboutActivity.getSupportFragmentManager(), "tag_dialog");
        } catch (IllegalStateException e) {
        }
    }

    public static void dismissCurrentDialog(AboutActivity aboutActivity) {
        aboutActivity.dismissTagDialog();
    }

    public static void showBrowserNotFoundDialog(AboutActivity aboutActivity) {
        // Dismissing first replaces any certificate dialog still open with this message.
        aboutActivity.dismissTagDialog();
        BrowserNotFoundDialog browserNotFoundDialog = new BrowserNotFoundDialog();
        try {
            browserNotFoundDialog.show(aboutActivity.getSupportFragmentManager(), "tag_dialog");
        } catch (IllegalStateException e) {
        }
    }

    public static void showCloudEulaDialog(AboutActivity aboutActivity, int contentType) {
        String html;
        String title;
        SharedPreferences sharedPreferences = aboutActivity.getSharedPreferences("CPISCloudServiceEula", 0);
        // contentType selects the content: 4 is the stored EULA, 5 the stored privacy policy, and anything
        // else a help title with an empty body. A missing preference yields an empty page.
        if (contentType != 4) {
            if (contentType != 5) {
                title = aboutActivity.getString(R.string.text_help_guide);
                html = "";
            } else {
                AnalyticsTracker.trackEvent("CloudPrivacyPolicy");
                title = aboutActivity.getString(R.string.cloud_pp);
                html = sharedPreferences.getString("CloudSevicePP", "");
            }
        } else {
            title = aboutActivity.getString(R.string.cloud_eula_link);
            AnalyticsTracker.trackEvent("CloudUseAgreement");
            html = sharedPreferences.getString("CloudSeviceEula", "");
        }
        // Uses its own layout and WebView id, separate from the license dialog.
        View dialogView = ((LayoutInflater) aboutActivity.getSystemService("layout_inflater")).inflate(R.layout.alert_dialog_cloud_webview, (ViewGroup) null);
        AlertDialog dialog = new AlertDialogBuilder(aboutActivity).setTitle(title).setPositiveButton(R.string.text_ok, (DialogInterface.OnClickListener) null).setView(dialogView).create();
        dialog.setView(dialogView, 0, 0, 0, 0);
        WebView webView = (WebView) dialogView.findViewById(R.id.cloud_webview_license);
        aboutActivity.setupWebView(webView, dialog);
        WebSettings settings = webView.getSettings();
        settings.setDefaultFontSize(48);
        settings.setLoadWithOverviewMode(true);
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
