/*
 * Runs a six-page cableless printer Wi-Fi setup flow as the view half of a presenter pair, with
 * the SetupController (reached through RemotePresenter) deciding what happens next. The activity
 * owns a SetupViewPager whose pageHistory deque acts as a back stack: pushPage, goToPage,
 * closeSetup and onBackPressed all work on it, and each page selection runs a listener that stops
 * any connection attempt and starts that page's work. The presenter lives in ItemRegistry under a
 * key saved in the instance state, so a recreated activity finds the same presenter again; the
 * entry is removed only when the activity is finishing. Every show method first dismisses whatever
 * fragment is tagged "dialog" and then shows its own dialog under that same tag. The nested dialog
 * fragments call back into the presenter through getActivity(), and the flow ends through
 * finishWithResult or startSearchPrinter.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.R;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.print.context.PrinterHelper;
import app.presenter.BasePresenter;
import app.ui.contract.RemotePresenter;
import app.ui.contract.RemoteView;
import app.print.image.ImageUtil;
import app.print.image.ItemFlags;
import app.print.image.ItemListAdapter;
import app.print.image.ItemRegistry;
import app.ui.dialog.CancelOnlyListener;
import app.ui.dialog.DelegatingClickListener;
import app.ui.dialog.DelegatingDialogClickListener;
import app.printer.setup.ConnectCallback;
import app.printer.setup.SetupController;
import app.printer.setup.SetupResultHandler;
import app.ui.listener.SetupPageActionClickListener;
import app.ui.listener.SetupItemClickListener;
import app.ui.listener.SetEnabledOnCheckListener;
import app.ui.listener.SetupCheckBoxKeyListener;
import app.ui.listener.SetupFaqClickListener;
import app.ui.listener.SetupPageDoneClickListener;
import app.ui.listener.SetupPageEnableClickListener;
import app.ui.listener.SetupPageDisableClickListener;
import app.ui.listener.EnableCheckListener;
import app.ui.listener.CheckBoxKeyListener;
import app.ui.listener.SetupPageClickListener;
import app.ui.listener.SetupPageToggleClickListener;
import app.ui.listener.CablelessSelectManualListener;
import app.campaign.CampaignNotifier;
import h.a.a.b.a.c.y.printerregistration.PrinterRegistrar;
import app.di2.RepositoryComponent;
import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import printer.wifi.setup.ApInfo;
import printer.wifi.setup.WifiNetwork;
import app.printer.dialog.AlertDialogBuilder;
import app.util.EventLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.SetupViewPager;

/**
 * Many members cast presenter to SetupController and read or write its fields directly, so the
 * presenter must be a SetupController and not just any RemotePresenter. The controller's view
 * field points back at this activity.
 */
public class SetupActivity extends ToolbarActivity implements RemoteView {
    /**
     * Serves as the saved-state key for presenterKey and also as the prefix of the registry key
     * that onCreate generates.
     */
    public static final String TAG = SetupActivity.class.getCanonicalName();

    /**
     * pageHistory is the back stack. pushPage appends to it, goToPage trims it from the end, and
     * onCreate seeds it with the starting page.
     */
    public SetupViewPager pager;
    /**
     * Holds the WifiNetwork items that page 4 lists. Page fragments reach it through
     * getActivity(), so onCreate must build it before the pager adapter creates any page.
     */
    public ItemListAdapter itemAdapter;
    /**
     * Either restored from ItemRegistry or newly created in onCreate. It is detached in onDestroy
     * and reattached by setting controller.view on the next creation.
     */
    public RemotePresenter presenter;
    /**
     * TAG followed by a random UUID. It is written to the saved state under TAG so the next
     * instance can look the presenter up again.
     */
    public String presenterKey;
    /**
     * Taken from the intent extra, or from saved state after recreation. After that it is only
     * used to pick and record the first page shown.
     */
    public int currentPage;
    /**
     * Set by markReturnFromWifiSettings and cleared on the next onResume.
     */
    public boolean returnedFromSettings;
    
    public SetupActivity()
    {
    }
    
    @Override
    public void closeSetup()
    {
        if (!pager.goToPreviousPage())
            finish();
    }

    @Override
    public void markReturnFromWifiSettings() {
        // The flag is set before leaving for the settings screen, so the resume that follows the
        // return reports true to the presenter.
        returnedFromSettings = true;
        openWifiSettings(1);
    }

    @Override
    public void pushPage(int index) {
        pager.pageHistory.addLast(index);
        pager.setCurrentItem(index);
    }

    @Override
    public void goToPage(int page) {
        SetupViewPager viewPager = pager;
        // Unwind the back stack down to the target page, or to the last page before it
        while (viewPager.pageHistory.size() != 0) {
            int last = viewPager.pageHistory.getLast().intValue();
            if (last < page) {
                break;
            }
            if (last == page) {
                viewPager.setCurrentItem(last);
                return;
            }
            viewPager.pageHistory.removeLast();
        }
        viewPager.pageHistory.add(page);
        viewPager.setCurrentItem(page);
    }

    @Override
    public void showDirectSetupNavigation() {
        // Every show method follows this pattern. If the fragment manager rejects the transaction
        // with IllegalStateException, for example after the state has been saved, the dialog is
        // simply not shown and the call returns quietly.
        try {
            dismissCurrentDialog();
            (new DirectSetupNavigationDialog()).show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showAccessPoints(ApInfo[] accessPoints, boolean showsDirectSettingMenu)
    {
    try
    {
            dismissCurrentDialog();
            AccessPointsDialog accessPointsDialog = new AccessPointsDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelableArray("accessPoints", accessPoints);
            bundle.putBoolean("showsDirectSetupNavigationButton", showsDirectSettingMenu);
            accessPointsDialog.setArguments(bundle);
            accessPointsDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showBusyDialog() {
        try {
            dismissCurrentDialog();
            (new BusyDialog()).show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void startSearchPrinter(boolean autoSetup, int setupType, String ssid, boolean calledOnError) {
        Intent intent = copyIntentParams(getIntent());
        intent.setClass(this, SearchPrinterActivity.class);
        intent.putExtra("pref_triggered_by_setup_success", true);
        intent.putExtra("pref_is_auto_setup", autoSetup);
        intent.putExtra("pref_setup_type", setupType);
        if (ssid != null) {
            intent.putExtra("pref_printer_connected_ssid", ssid);
        }
        if (calledOnError) {
            intent.putExtra("called_on_error_case", true);
        }
        startActivity(intent);
    }

    @Override
    public void finishWithResult(int resultCode, int setupType, boolean autoSetup, String ssid) {
        Intent intent = new Intent();
        intent.putExtra("pref_is_auto_setup", autoSetup);
        intent.putExtra("pref_setup_type", setupType);
        if (ssid != null) {
            intent.putExtra("pref_printer_connected_ssid", ssid);
        }
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void dismissAllDialogs() {
        dismissCurrentDialog();
    }

    @Override
    public void onBackPressed() {
        if (!pager.goToPreviousPage()) {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492940);
        Toolbar toolbar = findViewById(2131297090);
        toolbar.setTitle(2131821048);
        setSupportActionBar(toolbar);

        // Created before the pager adapter is set, because the page 4 fragment reads it from the
        // activity while building its view.
        itemAdapter = new ItemListAdapter(this);
        pager = findViewById(2131296972);
        pager.setAdapter(new SetupPagerAdapter(getSupportFragmentManager()));
        // Each selection first stops any running connection, reports a screen name for every page
        // except 4, and stores the index in setupMode. It then starts the work for pages 3, 4 and
        // 5.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                SetupController controller = (SetupController) presenter;
                controller.stopConnection();
                if (index == 0)
                    AnalyticsTracker.trackScreen("WiFiSetup");
                else if (index == 1)
                    AnalyticsTracker.trackScreen("PrepareConnection");
                else if (index == 2)
                    AnalyticsTracker.trackScreen("TapConnectButton");
                else if (index == 3)
                    AnalyticsTracker.trackScreen("LaunchAndConnectCLSU");
                else if (index == 5)
                    AnalyticsTracker.trackScreen("SetupExecution");
                controller.setupMode = index;
                if (index == 3)
                {
                    controller.logger.putInt("CablelessConnectSelectFAQ", 1);
                    controller.logger.initStorage();
                }
                else
                    if (index == 4)
                        controller.ssidDetector.startDetect(new ConnectCallback(controller));
                    else
                        if (index == 5)
                        {
                            // notAssociated ends true only in auto mode when the device's Wi-Fi is not
                            // fully associated. No WifiManager, no connection info, or any
                            // supplicant state other than COMPLETED all count as not associated.
                            // Manual mode always takes the startConnection branch.
                            boolean notAssociated = false;
                            if (controller.autoMode)
                            {
                                WifiManager wifiManager = (WifiManager)controller.context.getApplicationContext().getSystemService("wifi");
                                WifiInfo wifiInfo = null;
                                if (wifiManager != null)
                                    wifiInfo = wifiManager.getConnectionInfo();
                                boolean associated = false;
                                if (wifiInfo != null)
                                {
                                    SupplicantState supplicantState = wifiInfo.getSupplicantState();
                                    associated = false;
                                    if (supplicantState == SupplicantState.COMPLETED)
                                        associated = true;
                                }
                                notAssociated = !associated;
                            }
                            if (notAssociated)
                            {
                                // The session connector is created before the navigation dialog
                                // appears, and that dialog's buttons report back through
                                // onWifiStep.
                                controller.createSessionConnector();
                                controller.view.showDirectSetupNavigation();
                            } else
                            {
                                controller.startConnection();
                            }
                        }
            }
        }
        );
        // A copy is read instead of the original intent, and startSearchPrinter copies it again to
        // pass its extras onward.
        Intent intent = copyIntentParams(getIntent());
        currentPage = intent.getIntExtra("SetupActivity.PARAMETER_PAGE", 0);
        WifiNetwork setupTarget = intent.getParcelableExtra("SetupActivity.PARAMETER_SETUP_TARGET");
        String ssidBeforeSetup = intent.getStringExtra("SetupActivity.PARAMETER_SSID_BEFORE_SETUP");
        // Missing extras fall back to page 0 and false here, and to auto setup true and setup type
        // -1 in the controller constructor below.
        boolean shouldCallSearchPrinter = intent.getBooleanExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", false);
        CampaignNotifier notifier = (new RepositoryComponent(getApplication())).createCampaignNotifier();
        presenter = null;
        // After recreation, the saved page overrides the intent's page. If the saved key is
        // missing or maps to something that is not a RemotePresenter, presenter stays null and a
        // new controller is built below under a new key.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("SetupActivity.PARAMETER_PAGE", 0);
            presenterKey = savedInstanceState.getString(TAG);
            BasePresenter basePresenter = ItemRegistry.instance.findItem(presenterKey);
            if (basePresenter != null && (basePresenter instanceof RemotePresenter)) {
                presenter = (RemotePresenter) basePresenter;
            }
        }
        if (presenter == null) {
            presenter = new SetupController(currentPage, intent.getBooleanExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", true), intent.getIntExtra("SetupActivity.PARAMETER_SETUP_TYPE", -1), setupTarget, shouldCallSearchPrinter, ssidBeforeSetup, notifier, super.networkComponents);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(TAG);
            stringBuilder.append(UUID.randomUUID());
            presenterKey = stringBuilder.toString();
            // Registering under the generated key is what lets onCreate retrieve the same
            // presenter after a configuration change.
            ItemRegistry.instance.items.put(presenterKey, presenter);
        }
        ((SetupController) presenter).view = this;
        // The history starts with just the first page shown. Selecting it then runs the page
        // listener, because the presenter is already in place.
        pager.pageHistory.addLast(currentPage);
        pager.setCurrentItem(currentPage);
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        if (isFinishing()) {
            ItemRegistry.instance.items.remove(presenterKey);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is told about the pause after the framework has handled it.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // returnedFromSettings is consumed here. onResume(boolean) receives true exactly once after
        // markReturnFromWifiSettings and false on every other resume.
        if (returnedFromSettings) {
            returnedFromSettings = false;
            presenter.onResume(true);
        } else {
            presenter.onResume(false);
        }
        // The active field is cleared before the request so a later resume does not ask again. The
        // request code 5500 is the one that onPermissionResult checks for.
        if (!hasLocationPermission() && active) {
            active = false;
            requestLocationPermission(2, true, 5500);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString(TAG, presenterKey);
        bundle.putInt("SetupActivity.PARAMETER_PAGE", pager.getCurrentItem());
    }

    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] result) {
        switch (requestCode) {
            default:
                return;

            case 5500:
                break;
        }
        if (result != null)
            showPermissionDeniedDialog(true, true);
    }

    @Override
    public void openWebBrowser() {
        // The %% sequences become single percent signs in the formatted string, keeping the
        // pre-encoded query characters intact, and %s receives AppConfig.osVersion().
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(String.format("http://redirect.example/rd2.cgi?FNC=PSO_TUTO_LAT2&OSV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dpps-app5", new Object[] {
                AppConfig.osVersion()
        })));
        try {
            // If no activity can handle the VIEW intent, an informational dialog with a single OK
            // button is shown instead.
            launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            try {
                (new CouldNotOpenWebBrowserDialog()).show(getSupportFragmentManager(), "dialog");
            } catch (IllegalStateException ignored) { }
        }
    }

    @Override
    public void showProcessingDialog(boolean cancelable, int phase) {
        try {
            dismissCurrentDialog();
            SetupProcessingDialog processingDialog = new SetupProcessingDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_CANCELABLE", cancelable);
            bundle.putInt("KEY_PHASE", phase);
            processingDialog.setArguments(bundle);
            processingDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showGuideToWifiSettingDialog(String ssid) {
        try {
            dismissCurrentDialog();
            GuideToWiFiSettingDialogFragment guideDialog = new GuideToWiFiSettingDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ssid", ssid);
            guideDialog.setArguments(bundle);
            guideDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(e);
            stringBuilder.toString();
        }
    }

    @Override
    public void showWifiSettings(String ssid) {
        // Opens the Wi-Fi settings intent that ImageUtil builds, using the application context.
        startActivity(ImageUtil.getWifiSettingsIntent(getApplicationContext()));
    }

    @Override
    public void showSetupCanceling() {
        try {
            dismissCurrentDialog();
            (new SetupCancelingDialog()).show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
        if (!super.isForeground)
            ImageUtil.showToastOnMainThread(getApplicationContext(), getString(2131821144));
    }

    @Override
    public void showAccessPointRecommendation(String ssid) {
        try {
            dismissCurrentDialog();
            AccessPointRecommendationDialog recommendationDialog = new AccessPointRecommendationDialog();
            Bundle bundle = new Bundle();
            bundle.putString("ssid", ssid);
            recommendationDialog.setArguments(bundle);
            recommendationDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showEnterPassword(ApInfo accessPoint) {
        try {
            dismissCurrentDialog();
            String ssid = accessPoint.ssid;
            EnterPasswordDialog enterPasswordDialog = new EnterPasswordDialog();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_SSID", ssid);
            enterPasswordDialog.setArguments(bundle);
            enterPasswordDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showInvalidPassword(int result) {
        try {
            dismissCurrentDialog();
            InvalidPasswordDialog invalidPasswordDialog = new InvalidPasswordDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("resultOfEnteringPassword", result);
            invalidPasswordDialog.setArguments(bundle);
            invalidPasswordDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showDirectConnectionFailure(String ssid) {
        try {
            dismissCurrentDialog();
            DirectConnectionFailureDialogFragment failureDialog = new DirectConnectionFailureDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ssid", ssid);
            failureDialog.setArguments(bundle);
            failureDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(e);
            stringBuilder.toString();
        }
    }

    @Override
    public void showCommunicationDialog() {
        try {
            dismissCurrentDialog();
            (new CommunicationDialog()).show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showRemoteItems(@NonNull WifiNetwork... items) {
        int len = items.length;
        int j = 0;
        while (j < len) {
            WifiNetwork network = items[j];
            if (!itemAdapter.items.contains(network)) {
                itemAdapter.items.add(network);
            }
            j++;
        }
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void showRemoteName(@NonNull String remoteName) {
        try {
            dismissCurrentDialog();
            SetupExecutionConfirmationDialog confirmationDialog = SetupExecutionConfirmationDialog.newInstance(remoteName);
            confirmationDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showSetupSuccess(int method, int result, int setResult) {
        AnalyticsTracker.getInstance().logEvent("CableLessSetup", "SuccessInCls", 1L);
        dismissCurrentDialog();
        int messageId;
        if (result == 0) {
            if (setResult == 0)
                messageId = 2131821070;
            else
                messageId = 2131820770;
        } else {
            messageId = 2131821123;
        }
        try {
            SetupResultDialog resultDialog = SetupResultDialog.newInstance(true, messageId);
            resultDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showSetupFailure() {
        try {
            dismissCurrentDialog();
            SetupResultDialog resultDialog = SetupResultDialog.newInstance(false, 2131820718);
            resultDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showErrorResult() {
        try {
            dismissCurrentDialog();
            SetupResultDialog resultDialog = SetupResultDialog.newInstance(false, 2131821074);
            resultDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showSetupResultForCode(int supportStatusCode, int addrStatusCode) {
        dismissCurrentDialog();
        int messageId = 2131821058;
        if (supportStatusCode == -3) {
            messageId = 2131821072;
        } else if (supportStatusCode == -4) {
            messageId = 2131821125;
        } else if (supportStatusCode == -2) {
            messageId = 2131821071;
        } else if (supportStatusCode != -1) {
            throw new IllegalArgumentException();
        }
        try {
            SetupResultDialog resultDialog = SetupResultDialog.newInstance(false, messageId);
            resultDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showRequestWifiConnection(String ssid) {
        try {
            dismissCurrentDialog();
            RequestWifiConnectionDialogFragment wifiConnectionDialog = new RequestWifiConnectionDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ssid", ssid);
            wifiConnectionDialog.setArguments(bundle);
            wifiConnectionDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(e);
            stringBuilder.toString();
        }
    }

    @Override
    public void showToast() {
        Toast toast = Toast.makeText(MyApplication.getAppContext(), 2131821126, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    @Override
    public void showRequestDirectConnection(String ssid, String password) {
        try {
            dismissCurrentDialog();
            RequestDirectConnectionDialogFragment directConnectionDialog = new RequestDirectConnectionDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ssid", ssid);
            bundle.putString("password", password);
            directConnectionDialog.setArguments(bundle);
            directConnectionDialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(e);
            stringBuilder.toString();
        }
    }

    @Override
    public void showWifiNavigation() {
        try {
            dismissCurrentDialog();
            (new WifiNavigationDialog()).show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    @Override
    public void showCellularSettingError() {
        try {
            dismissCurrentDialog();
            (new CellularSettingErrorDialog()).show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) { }
    }

    /**
     * dismissAllowingStateLoss lets this work even after the state has been saved. Finding
     * nothing, or a fragment that is not a DialogFragment, does nothing. It depends on every
     * dialog in this class being shown with the "dialog" tag.
     */
    public final void dismissCurrentDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment instanceof DialogFragment)
            ((DialogFragment) fragment).dismissAllowingStateLoss();
    }









    /**
     * Each page is a SetupPageFragment whose index is stored in its arguments, so a fragment that
     * the framework recreates still knows its page.
     */
    public static class SetupPagerAdapter extends FragmentPagerAdapter {

        @Override
        public int getCount() {
            // Must stay in step with SetupPageFragment.onCreateView, which builds pages 0 to 5 and
            // throws for any other index.
            return 6;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new SetupPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("page", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        public SetupPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }

    /**
     * Builds one setup page from its stored index. The listeners receive this fragment so their
     * clicks can reach the hosting activity.
     */
    public static class SetupPageFragment extends Fragment {

        public int pageIndex;

        public SetupPageFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Defaults to -1 when the argument is missing, which makes onCreateView throw
            // IllegalStateException.
            pageIndex = getArguments().getInt("page", -1);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
            // Page 0 offers two list rows, each bound through ImageUtil.bindListItem with its own
            // click listener.
            if (pageIndex == 0) {
                View view = inflater.inflate(2131493044, container, false);
                ImageUtil.bindListItem((LinearLayout) view.findViewById(2131296417), -1, 2131231035, 2131820931, new SetupPageToggleClickListener(this));
                ImageUtil.bindListItem((LinearLayout) view.findViewById(2131296418), -1, 2131231035, 2131820932, new CablelessSelectManualListener(this));
                return view;
            } else if (pageIndex == 1) {
                // Page 1 has two buttons handled by separate enable and disable listeners.
                View view = inflater.inflate(2131493045, container, false);
                view.findViewById(2131297067).setOnClickListener(new SetupPageEnableClickListener(this));
                view.findViewById(2131297069).setOnClickListener(new SetupPageDisableClickListener(this));
                return view;
            } else if (pageIndex == 2) {
                View view = inflater.inflate(2131493046, container, false);
                final CheckBox checkBox = view.findViewById(2131296451);
                // Making the root view focusable in touch mode and giving it focus lets it receive
                // key events, which are routed to the key listener along with the checkbox.
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.setOnKeyListener(new CheckBoxKeyListener(this, checkBox));
                final View nextButton = view.findViewById(2131297067);
                nextButton.setOnClickListener(new SetupPageClickListener(this));
                // The next button's enabled state follows the checkbox through
                // EnableCheckListener.
                checkBox.setOnCheckedChangeListener(new EnableCheckListener(this, nextButton));
                return view;
            } else if (pageIndex == 3) {
                final View view = inflater.inflate(2131493042, container, false);
                // Page 3 mirrors page 2, a checkbox gating the next button plus key handling, and
                // adds a FAQ row.
                ImageUtil.bindListItem((LinearLayout) view.findViewById(2131296971), 2131231066, 2131231051, 2131820933, new SetupFaqClickListener(this));
                final View nextButton = view.findViewById(2131297067);
                nextButton.setOnClickListener(new SetupPageDoneClickListener(this));
                final CheckBox checkBox = view.findViewById(2131296451);
                checkBox.setOnCheckedChangeListener(new SetEnabledOnCheckListener(this, nextButton));
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.setOnKeyListener(new SetupCheckBoxKeyListener(this, checkBox));
                return view;
            } else if (pageIndex == 4) {
                final View view = inflater.inflate(2131493043, container, false);
                final ListView listView = view.findViewById(2131296970);
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                // Uses the activity's shared adapter, so networks added by showRemoteItems appear
                // in this list. Single choice mode keeps one network selected at a time.
                listView.setAdapter(((SetupActivity) getActivity()).itemAdapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setOnItemClickListener(new SetupItemClickListener(this));
                view.findViewById(2131296974).setOnClickListener(new SetupPageActionClickListener(this));
                return view;
            } else if (pageIndex == 5) {
                // Page 5 only inflates a layout. Its work is started by the page-change listener
                // when the page is selected.
                return inflater.inflate(2131493041, container, false);
            } else {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Reads KEY_RESULT and allows only 0, -1 and -2. Every button reports the result together with
     * -1 for positive or -2 for negative, matching DialogInterface.BUTTON_POSITIVE and
     * BUTTON_NEGATIVE.
     */
    public static class ConnectionResultDialog extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            final int result = getArguments().getInt("KEY_RESULT");
            String ssid = getArguments().getString("KEY_SSID");
            Builder builder = new AlertDialogBuilder(getActivity());
            if (result == 0) {
                builder.setMessage(2131820776).setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((SetupActivity) getActivity()).presenter.setRemoteRange(result, -1);
                    }
                });
            } else if (result == -1) {
                // For result -1, the SSID is added below the message after a blank line, and the
                // dialog offers both a positive and a negative button.
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(getString(2131820777));
                stringBuilder.append("\n\n");
                stringBuilder.append(ssid);
                builder.setMessage(stringBuilder.toString()).setPositiveButton(2131821149, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((SetupActivity) getActivity()).presenter.setRemoteRange(result, -1);
                    }
                }).setNegativeButton(2131821150, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((SetupActivity) getActivity()).presenter.setRemoteRange(result, -2);
                    }
                });
            } else if (result == -2) {
                builder.setMessage(2131820778).setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((SetupActivity) getActivity()).presenter.setRemoteRange(result, -1);
                    }
                });
            } else {
                throw new IllegalArgumentException();
            }
            return builder.create();
        }

        public ConnectionResultDialog() {
        }
    }

    /**
     * The OK button calls goToPage(3), which trims any later pages from the history.
     */
    public static class BusyDialog extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            android.app.AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(2131820866).setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((SetupActivity) getActivity()).goToPage(3);
                }
            });
            return builder.create();
        }

        public BusyDialog() {
        }
    }

    /**
     * The two buttons pass -1 and -2 to onWifiStep, matching DialogInterface.BUTTON_POSITIVE and
     * BUTTON_NEGATIVE.
     */
    public static class DirectSetupNavigationDialog extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            android.app.AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(2131820713).setPositiveButton(2131821149, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((SetupActivity) getActivity()).presenter.onWifiStep(-1);
                }
            }).setNegativeButton(2131821150, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((SetupActivity) getActivity()).presenter.onWifiStep(-2);
                }
            });
            return builder.create();
        }

        public DirectSetupNavigationDialog() {
        }
    }

    public static class SetupExecutionConfirmationDialog extends MyDialogFragment {

        /**
         * Stores the network name in the arguments so the dialog can rebuild its text after
         * recreation.
         */
        public static SetupExecutionConfirmationDialog newInstance(@NonNull String ssidName) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_SSID_NAME", ssidName);
            SetupExecutionConfirmationDialog confirmationDialog = new SetupExecutionConfirmationDialog();
            confirmationDialog.setArguments(bundle);
            return confirmationDialog;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            android.app.AlertDialog.Builder builder = new AlertDialogBuilder(getContext());
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getString(2131820716));
            stringBuilder.append("\n\n");
            stringBuilder.append(getArguments().getString("KEY_SSID_NAME"));
            // OK pushes page 5 through controller.view, which is this activity. The negative
            // button has no listener, so it only closes the dialog.
            builder.setMessage(stringBuilder.toString()).setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((SetupController) ((SetupActivity) getActivity()).presenter).view.pushPage(5);
                }
            }).setNegativeButton(2131821155, null);
            return builder.create();
        }

        public SetupExecutionConfirmationDialog() {
        }
    }

    /**
     * Lists access points by SSID. Tapping one records its position as controller.selectedIndex
     * and connects without a password.
     */
    public static class AccessPointsDialog extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            final Bundle args = getArguments();
            final boolean showSetupNavigationButton = args.getBoolean("showsDirectSetupNavigationButton");
            final Parcelable[] parcels = args.getParcelableArray("accessPoints");
            // getParcelableArray returns a Parcelable[], which cannot be cast to ApInfo[]
            // directly. Arrays.copyOf with ApInfo[].class creates a correctly typed array instead.
            final ApInfo[] accessPoints = parcels == null ? null : Arrays.copyOf(parcels, parcels.length, ApInfo[].class);
            if (accessPoints == null || accessPoints.length == 0) {
                throw new IllegalStateException("the list of access point should not be null.");
            } else {
                // Names are added in array order, so a tapped list position is the index of the
                // same access point in the array passed to showAccessPoints.
                final ArrayList<String> items = new ArrayList<>();
                int i = accessPoints.length;
                for (int j = 0; j < i; j++) {
                    ApInfo accessPoint = accessPoints[j];
                    items.add(accessPoint.ssid);
                }
                View content = getActivity().getLayoutInflater().inflate(2131493032, null);
                ((TextView) content.findViewById(2131296765)).setText(2131820710);
                ((ImageView) content.findViewById(R.id.icon)).setImageResource(2131231053);
                ListView listView = content.findViewById(2131296733);
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                listView.setSelector(2131231089);
                Context context = getContext();
                // The anonymous adapter restyles every row's text color and size on top of the
                // default list layout.
                android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items.toArray(new String[0])) {

                    @Override
                    @NonNull
                    public View getView(int position, View view, @NonNull ViewGroup parent) {
                        TextView textView = (TextView) super.getView(position, view, parent);
                        textView.setTextColor(ContextCompat.getColor(getContext(), 2131099710));
                        // COMPLEX_UNIT_PX matches getDimension returning pixels.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(2131165345));
                        return textView;
                    }
                };
                listView.setAdapter(adapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SetupController controller = (SetupController) ((SetupActivity) getActivity()).presenter;
                        controller.selectedIndex = position;
                        controller.connectWithoutPassword();
                    }
                });
                AnalyticsTracker.trackScreen("SelectWirelessRouter");
                android.app.AlertDialog.Builder builder;
                builder = (new AlertDialogBuilder(getContext())).setTitle(2131821079).setView(content);
                String negativeLabel;
                // The same flag that picks the negative button's label also picks what the button
                // does when clicked.
                if (showSetupNavigationButton) {
                    negativeLabel = getString(2131820711);
                } else {
                    negativeLabel = getString(2131821155);
                }
                builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RemotePresenter presenter = ((SetupActivity) getActivity()).presenter;
                        SetupController controller = (SetupController) presenter;
                        if (showSetupNavigationButton) {
                            controller.view.showDirectSetupNavigation();
                        } else {
                            // When no navigation button is offered, cancelling logs under a key
                            // that depends on the mode, cancels the session and finishes with
                            // result 0 and setup type -1.
                            String cancelKey = controller.autoMode ? "CablelessExecAutoInfraCancel" : "CablelessExecInfraCancel";
                            controller.logger.putInt(cancelKey, 1);
                            controller.logger.initStorage();
                            controller.cancelSession();
                            controller.view.finishWithResult(0, -1, controller.autoMode, controller.deviceName);
                        }
                    }
                });
                return builder.create();
            }
        }
    }

    public static class SetupTypeSelectionDialog extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            // The dialog is created before the content view is inflated, so both click wrappers
            // can be given the dialog they belong to.
            final Context context = getActivity();
            final View.OnClickListener autoModeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RemotePresenter presenter = ((SetupActivity) getActivity()).presenter;
                    // Both rows call onModeChanged with false, passing 0 from the auto row and 1
                    // from the manual row.
                    presenter.onModeChanged(false, 0);
                }
            };
            final View.OnClickListener manualModeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RemotePresenter presenter = ((SetupActivity) getActivity()).presenter;
                    presenter.onModeChanged(false, 1);
                }
            };
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            AlertDialog baseDialog = new AlertDialogBuilder(context).setNegativeButton(2131821155, new CancelOnlyListener()).create();
            View content = inflater.inflate(2131493014, null);
            AnalyticsTracker.trackScreen("SelectConnectionType");
            ((LinearLayout) content.findViewById(2131296372)).setOnClickListener(new DelegatingClickListener(autoModeClickListener, baseDialog));
            ((LinearLayout) content.findViewById(2131296379)).setOnClickListener(new DelegatingDialogClickListener(manualModeClickListener, baseDialog));
            // Zero spacing lets the custom rows fill the dialog body.
            baseDialog.setView(content, 0, 0, 0, 0);
            return baseDialog;
        }
    }

    public static class DirectConnectionFailureDialogFragment extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            // The SSID is formatted into the message string. OK releases the session worker's
            // latch.
            String ssid = getArguments().getString("ssid");
            Builder builder = new AlertDialogBuilder(getActivity());
            return builder.setMessage(String.format(getString(2131821056), ssid)).setPositiveButton(2131821017, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((SetupController) ((SetupActivity) getActivity()).presenter).sessionHolder.worker.notifyLatch();
                }
            }).create();
        }

        public DirectConnectionFailureDialogFragment() {
        }
    }

    public static class EnterPasswordDialog extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            View content = getActivity().getLayoutInflater().inflate(2131493006, null);
            // The field is captured by the click listener, so the password is read when OK is
            // pressed, not when the dialog is built.
            final EditText passwordInput = content.findViewById(2131296549);
            String ssid = getArguments().getString("KEY_SSID");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getContext().getString(2131821077));
            stringBuilder.append("\n\n");
            stringBuilder.append(ssid);
            String description = stringBuilder.toString();
            TextView descriptionLabel = content.findViewById(2131296765);
            descriptionLabel.setText(description);
            AnalyticsTracker.trackScreen("EnterRouterPassword");
            return (new AlertDialogBuilder(getActivity())).setTitle(2131821076).setView(content).setPositiveButton(2131821172, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((SetupActivity) getActivity()).presenter.onPasswordResult(-1, passwordInput.getText().toString());
                }
            }).setNegativeButton(2131821155, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((SetupActivity) getActivity()).presenter.onPasswordResult(-2, null);
                }
            }).create();
        }

        public EnterPasswordDialog() {
        }
    }

    public static class CommunicationDialog extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            AnalyticsTracker.trackScreen("BLECommunicating");
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage(getString(2131820766));
            dialog.setIndeterminate(false);
            // Cancelling stops the transfer task and finishes with result 1, not 0, and setup type
            // -1.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(2131821155), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SetupController controller = (SetupController) ((SetupActivity) getActivity()).presenter;
                    controller.printerRegistrar.cancelTask();
                    controller.view.finishWithResult(1, -1, controller.autoMode, controller.deviceName);
                    // The cancel event is logged after finishWithResult has already been called.
                    AnalyticsTracker.getInstance().logEvent("PrinterRegistrationAfterCLS", "Cancel", 1L);
                }
            });
            return dialog;
        }
    }

    public static class RequestWifiConnectionDialogFragment extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            String ssid = getArguments().getString("ssid");
            String description = getString(2131820773);
            return (new AlertDialogBuilder(getContext())).setTitle(null).setMessage(description).setPositiveButton(2131821017, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SetupController controller = (SetupController) ((SetupActivity) getActivity()).presenter;
                    // The flag is set before the latch is released, so the worker finds it already
                    // set when it resumes.
                    controller.connecting = true;
                    controller.sessionHolder.worker.notifyLatch();
                }
            }).create();
        }

        public RequestWifiConnectionDialogFragment() {
        }
    }

    public static class WifiNavigationDialog extends MyDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            // PrinterHelper builds the dialog. Its click calls closeSetup, which steps back a page
            // or finishes.
            return PrinterHelper.createSetupDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((SetupActivity) getActivity()).closeSetup();
                }
            }, null);
        }
    }

    public static class SetupResultDialog extends MyDialogFragment {

        /**
         * Both values go into the arguments so a recreated dialog still knows its outcome and
         * message.
         */
        public static SetupResultDialog newInstance(boolean succeeded, int messageId) {
            SetupResultDialog dialog = new SetupResultDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("succeeded", succeeded);
            bundle.putInt("messageId", messageId);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            final boolean succeeded = getArguments().getBoolean("succeeded");
            int messageId = getArguments().getInt("messageId");
            return (new AlertDialogBuilder(getActivity())).setMessage(messageId).setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RemotePresenter presenter = ((SetupActivity) getActivity()).presenter;
                    SetupController controller = (SetupController) presenter;
                    // On success, printer registration starts with the setup device, which must
                    // not be null. Connect type 0 also passes the Wi-Fi SSID and the chosen access
                    // point's SSID and password. Type 1 passes nulls for these, and any other type
                    // throws.
                    if (succeeded) {
                        SetupResultHandler handler = new SetupResultHandler(controller);
                        WifiNetwork setupDevice = controller.setupDevice;
                        if (setupDevice == null) {
                            throw new IllegalStateException("mSetupDevice cannot be null.");
                        }
                        boolean started;
                        if (controller.connectType == 0) {
                            PrinterRegistrar registrar = controller.printerRegistrar;
                            String wifiSsid = controller.wifiSsid;
                            ApInfo[] setupDevices = controller.setupDevices;
                            // Must be a valid index into setupDevices. AccessPointsDialog sets it
                            // from the tapped row position.
                            int selectedIndex = controller.selectedIndex;
                            started = registrar.startRegistration(0, setupDevice, wifiSsid, setupDevices[selectedIndex].ssid, setupDevices[selectedIndex].password, handler, controller.listener, controller.settingsInfo);
                        } else if (controller.connectType == 1)
                            started = controller.printerRegistrar.startRegistration(1, setupDevice, null, null, null, handler, controller.listener, controller.settingsInfo);
                        else {
                            StringBuilder builder = EventLogger.newBuilder("Unknown setup type: ");
                            builder.append(controller.connectType);
                            throw new IllegalStateException(builder.toString());
                        }
                        // If registration did not start, the flow optionally opens printer search
                        // in error mode and then finishes with result 1, the same code used when
                        // registration is cancelled.
                        if (!started) {
                            if (controller.autoStart) {
                                controller.view.startSearchPrinter(controller.autoMode, controller.connectType, controller.deviceName, true);
                            }
                            controller.view.finishWithResult(1, controller.connectType, controller.autoMode, controller.deviceName);

                        }
                    } else {
                        // On failure, the session is cancelled and the activity finishes with
                        // result 0 and setup type -1.
                        controller.cancelSession();
                        controller.view.finishWithResult(0, -1, controller.autoMode, controller.deviceName);
                    }
                }
            }).create();
        }
    }

    public static class InvalidPasswordDialog extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            int result = getArguments().getInt("resultOfEnteringPassword");
            int msg;
            // The message depends only on whether the result is -1. OK retries
            // connectWithoutPassword with the same selectedIndex.
            if (result == -1) {
                msg = 2131821075;
            } else {
                msg = 2131821073;
            }
            return (new AlertDialogBuilder(getActivity())).setMessage(msg).setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((SetupController) ((SetupActivity) getActivity()).presenter).connectWithoutPassword();
                }
            }).create();
        }

        public InvalidPasswordDialog() {
        }
    }

    public static class RequestDirectConnectionDialogFragment extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            String ssid = getArguments().getString("ssid");
            String password = getArguments().getString("password");
            // The message has the intro text, a blank line, the network label with the SSID, then
            // the password label and the password on its own line.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getString(2131821127));
            stringBuilder.append("\n\n");
            stringBuilder.append(getString(2131821120));
            EventLogger.appendSeparatedSuffix(stringBuilder, "\n", ssid, "\n\n");
            stringBuilder.append(getString(2131821121));
            stringBuilder.append("\n");
            stringBuilder.append(password);
            String msg = stringBuilder.toString();
            Intent intent = ImageUtil.getWifiSettingsIntent(getActivity());
            Context context = getContext();
            // Uses a plain Builder with a custom view. The three buttons are ordinary TextViews,
            // so clicking them does not close the dialog itself; it stays until dismissed
            // elsewhere, for example by the next show call.
            Builder builder = new Builder(context);
            View content = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(2131493017, null);
            ((TextView) content.findViewById(com.leanplum.fcm.R.id.message)).setText(msg);
            TextView positiveButton = content.findViewById(2131296837);
            positiveButton.setText(2131821122);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RemotePresenter presenter = ((SetupActivity) getActivity()).presenter;
                    // The three buttons report actions 0, 1 and 2 to presenter.onDialogAction, and
                    // action 1 exists only when the settings intent is available.
                    presenter.onDialogAction(0);
                }
            });
            TextView normalButton = content.findViewById(2131296777);
            // The middle choice is offered only when a Wi-Fi settings intent exists. Otherwise it
            // is hidden with View.GONE, so it takes no space.
            if (intent != null) {
                normalButton.setText(2131821128);
                normalButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RemotePresenter presenter = ((SetupActivity) getActivity()).presenter;
                        presenter.onDialogAction(1);
                    }
                });
            } else {
                normalButton.setVisibility(View.GONE);
            }
            TextView negativeButton = content.findViewById(2131296420);
            negativeButton.setText(2131821155);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RemotePresenter presenter = ((SetupActivity) getActivity()).presenter;
                    presenter.onDialogAction(2);
                }
            });
            builder.setView(content);
            builder.setTitle(null);
            builder.setCancelable(false);
            return builder.create();
        }

        public RequestDirectConnectionDialogFragment() {
        }
    }

    public static class CouldNotOpenWebBrowserDialog extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            // The OK button has no listener, so pressing it only closes the dialog.
            return (new AlertDialogBuilder(getActivity())).setMessage(2131820950).setPositiveButton(2131821172, null).create();
        }

        public CouldNotOpenWebBrowserDialog() {
        }
    }

    public static class CellularSettingErrorDialog extends MyDialogFragment {

        /**
         * Set in onCreateDialog and called from onDismiss. A DialogFragment registers itself as
         * its dialog's dismiss listener, so the extra work is forwarded from the fragment's
         * onDismiss instead of being set on the dialog.
         */
        private DialogInterface.OnDismissListener dismissListener;

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            // The null check covers a dismissal that arrives before onCreateDialog has run.
            if (dismissListener != null)
                dismissListener.onDismiss(dialog);
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            AlertDialog alertDialog = PrinterHelper.createOpenAppDialog(getActivity(), null, ImageUtil.getDataUsageIntent(getActivity()));
            // Any dismissal, whether by button, back press or dismissCurrentDialog from a later
            // show call, cancels the session and finishes with result 0.
            dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SetupController controller = (SetupController) ((SetupActivity) getActivity()).presenter;
                    controller.cancelSession();
                    controller.view.finishWithResult(0, -1, controller.autoMode, controller.deviceName);
                }
            };
            return alertDialog;
        }
    }

    public static class SetupProcessingDialog extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            boolean cancelable = getArguments().getBoolean("KEY_CANCELABLE");
            final int phase = getArguments().getInt("KEY_PHASE");
            // Phase 1 and phase 3 each have their own message. Phase 2 and any unlisted phase use
            // the default message.
            int msgRes = 2131820968;
            if (phase == 1) {
                msgRes = 2131820756;
            } else if (phase == 2) {
                msgRes = 2131820968;
            } else if (phase == 3) {
                msgRes = 2131821078;
            }
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage(getString(msgRes));
            dialog.setIndeterminate(false);
            if (cancelable) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(2131821155), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        RemotePresenter presenter = ((SetupActivity) getActivity()).presenter;
                        SetupController controller = (SetupController) presenter;
                        // Only phases 2 and 3 can be cancelled. Pressing cancel in any other phase
                        // throws IllegalArgumentException from the click handler.
                        if (phase == 2 || phase == 3) {
                            controller.cancelSession();
                        } else {
                            throw new IllegalArgumentException(EventLogger.formatMessage("Invalid phase: ", phase));
                        }
                    }
                });
            }
            return dialog;
        }

        public SetupProcessingDialog() {
        }
    }

    public static class SetupCancelingDialog extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            // Has no buttons and stays up until dismissCurrentDialog removes it or the activity goes.
            ProgressDialog dialog = new ProgressDialog(getContext());
            // The activity also posts a toast carrying this state when it is not in the
            // foreground.
            dialog.setMessage(getString(2131821000));
            dialog.setIndeterminate(false);
            return dialog;
        }

        public SetupCancelingDialog() {
        }
    }

    public static class GuideToWiFiSettingDialogFragment extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            String ssid = getArguments().getString("ssid");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getString(2131821127));
            stringBuilder.append("\n\n");
            stringBuilder.append(getString(2131821120));
            // The SSID is added to the message after a newline through
            // EventLogger.appendSeparated.
            String msg = EventLogger.appendSeparated(stringBuilder, "\n", ssid);
            return (new AlertDialogBuilder(getActivity())).setMessage(msg).setPositiveButton(2131821128, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int i) {
                    SetupController controller = (SetupController) ((SetupActivity) getActivity()).presenter;
                    // All dialogs are dismissed before the settings screen opens. The screen is
                    // opened with the controller's ssid field, not this dialog's argument.
                    controller.view.dismissAllDialogs();
                    controller.view.showWifiSettings(controller.ssid);
                }
            }).create();
        }
    }

    public static class AccessPointRecommendationDialog extends MyDialogFragment {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle bundle) {
            AnalyticsTracker.trackScreen("PickUpRouter");
            Builder builder = new AlertDialogBuilder(getActivity());
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getString(2131820712));
            stringBuilder.append("\n\n");
            // The SSID is read with the untyped Bundle.get and appended after a blank line.
            stringBuilder.append(getArguments().get("ssid"));
            builder.setMessage(stringBuilder.toString()).setPositiveButton(2131821149, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((SetupActivity) getActivity()).presenter.setRemoteMode(-1);
                }
            }).setNegativeButton(2131821150, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((SetupActivity) getActivity()).presenter.setRemoteMode(-2);
                }
            });
            return builder.create();
        }

        public AccessPointRecommendationDialog() {
        }
    }
}
