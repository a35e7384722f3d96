/*
 * Shows a filter settings screen for choosing an image folder, an optional start/end date range
 * and an entry that hands off to an external app through an import intent or a store page. The
 * activity puts the print mode from its launch intent into the arguments of a preference fragment,
 * which builds a DeviceSetupPresenter from it and attaches itself as the presenter's view.
 * Preference taps go through onPreferenceTreeClick to presenter.schedule (stored values) and
 * presenter.view (dialogs and summaries). The dialog fragments find the preference fragment by
 * TAG_PREFERENCE_FRAGMENT to reach that presenter, so they only work while it is attached. The
 * presenter exists from onCreateView until onDestroy detaches it.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import app.ui.listener.DatePickerOkListener;
import app.ui.contract.CalendarView;
import app.print.image.FolderPickerDialog;
import app.print.image.ImageUtil;
import app.print.image.ItemFlags;
import app.printer.setup.DeviceSetupPresenter;
import app.notice.SettingsStore;
import app.notice.AppConfig;
import app.notice.AnalyticsTracker;
import app.menu.CameraConnectVersionProvider;
import app.menu.ImportIntentParser;
import app.base.lib.print.core.main.camera.PackageReceiver;
import app.menu.EmptyCallback;
import app.printer.dialog.AlertDialogBuilder;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.view.NonCapitalPreferenceCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the filter preferences; its own work is limited to the toolbar and adding the
 * preference fragment, and everything else happens in the nested fragments.
 */
public class FilterActivity extends ToolbarActivity {

    /** プリファレンスフラグメントTAG名。*/
    private static final String TAG_PREFERENCE_FRAGMENT = "TAG_PREFERENCE_FRAGMENT";
    /** 日付ダイアログTAG名。*/
    private static final String TAG_DATE_PICKER = "TAG_DATE_PICKER";
    /** 起動CCアクセスTAG名。*/
    private static final String LAUNCH_CC = "LaunchCC";
    /** CC案内のTAG名。*/
    private static final String TAG_CAMERA_CONNECT_NAVIGATION = "TAG_CAMERA_CONNECT_NAVIGATION";
    /** CC説明ダイアログTAG名。*/
    private static final String TAG_CAMERA_CONNECT_SUMMARY = "TAG_CAMERA_CONNECT_SUMMARY";
    /**
     * フラグメント名。（パラメータ）
     */
    static final String KEY_PRINT_TARGET = "KEY_PRINT_TARGET";
    /**
     * Argument key under which a Calendar is passed to the date picker dialogs as their initial
     * selection.
     */
    static final String KEY_DEFAULT_DATE = "KEY_DEFAULT_DATE";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_filter);

        // Toolbarの設定
        Toolbar toolbar = findViewById(R.id.toolbar_filter);
        toolbar.setTitle(R.string.s_toolbar_title_filter_settings);
        setSupportActionBar(toolbar);

        PreferenceFragmentCompat preferenceFragment = new FilterPreferenceFragment();
        Bundle preferenceArgs = new Bundle();
        // The print mode is stored in fragment arguments rather than a field, so getPrintTarget
        // can still read it after the framework recreates the fragment.
        preferenceArgs.putInt(KEY_PRINT_TARGET, getMiscParams(getIntent()).printMode);
        preferenceFragment.setArguments(preferenceArgs);
        // The tag matters: the dialog fragments later call
        // findFragmentByTag(TAG_PREFERENCE_FRAGMENT) to reach this fragment's presenter.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_container, preferenceFragment, TAG_PREFERENCE_FRAGMENT).
                commit();
    }

    /**
     * プリファレンスフラグメント実装クラス。
     */
    public static class FilterPreferenceFragment extends PreferenceFragmentCompat
            implements CalendarView {

        /** パッケージレシーバー。*/
        public BroadcastReceiver mPackageReceiver;
        /** 本プリファレンス画面のプレゼンター実装。*/
        public DeviceSetupPresenter mPresenter = null;

        /**
         * 本フラグメント内で保持した印刷対象を取得する。
         *
         * @return 印刷対象。
         */
        public final int getPrintTarget() {
            // Reads the print target passed in by FilterActivity; both failure paths throw rather
            // than return a default, so callers never see an invalid value.
            Bundle args = getArguments();
            if (args != null) {
                // 未設定の場合は-1
                int printTarget = args.getInt(KEY_PRINT_TARGET, -1);
                // -1 is only the fallback for a missing key, so an activity that sets no
                // KEY_PRINT_TARGET ends up here.
                if (printTarget == -1) {
                    throw new IllegalStateException("Print target is undefined.");
                }
                return printTarget;
            }
            // Null arguments mean the fragment was not created by FilterActivity.onCreate.
            throw new IllegalStateException("Attached into the unexpected Activity.");
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Picks one of two preference XML layouts depending on
            // ImageUtil.isScopedStorageEnabled(); keys looked up later may be missing from one of
            // them, which is why the summary updaters null-check findPreference.
            if (ImageUtil.isScopedStorageEnabled()) {
                setPreferencesFromResource(R.xml.preference_filter_sq, rootKey);
            } else {
                setPreferencesFromResource(R.xml.preference_filter, rootKey);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // プレゼンター初期化。
            mPresenter = new DeviceSetupPresenter(getPrintTarget());
            // Registers this fragment (a CalendarView) with the presenter before the preference
            // list is shown.
            mPresenter.attachView(this);
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // プリファレンスをスクロールさせるとグラデーションが表示されるのを抑止する。
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            String prefKey = preference.getKey();
            if (prefKey == null) {
                // まずありえないが、nullの場合は即抜けする。
                return false;
            }
            // Taps that come before onCreateView has built the presenter are left unhandled.
            if (mPresenter == null) {
                // プレゼンターが無ければ、何もしない。
                return false;
            }
            // Keys are compared with string resources, so the XML keys and these resources must
            // match or the tap falls through to the final false.
            if (prefKey.equals(getString(R.string.preference_key_select_image_folder))) {
                // 画像選択フォルダをタップ
                mPresenter.view.showFolderPicker();
                return true;
            }
            if (prefKey.equals(getString(R.string.preference_key_use_date_filter))) {
                // 「日付で絞り込み」をタップ
                if (preference instanceof TwoStatePreference) {
                    // A false value here leads to clearing both stored dates (index 0 written for
                    // start, 1 for end, as in the date pickers) and resetting both summaries to
                    // the not-specified text.
                    boolean checked = ((TwoStatePreference) preference).isChecked();
                    if (!checked) {
                        // 絞り込みを外した場合は開始・終了年月日をクリアする。
                        mPresenter.schedule.saveDate(0, null);
                        mPresenter.schedule.saveDate(1, null);
                        mPresenter.view.updateStartDateSummary(null);
                        mPresenter.view.updateEndDateSummary(null);
                    }
                } else {
                    // The date filter key must belong to a two-state preference; any other type
                    // means the XML and this code disagree.
                    throw new RuntimeException("Invalid preference key");
                }
                return true;
            }
            if (prefKey.equals(getString(R.string.preference_key_set_start_date))) {
                // With no stored start date, the picker opens on a new GregorianCalendar, that is
                // the current date and time.
                Calendar startDate = mPresenter.schedule.getStartDate();
                if (startDate == null) {
                    mPresenter.view.setStartDate(new GregorianCalendar());
                    return true;
                }
                mPresenter.view.setStartDate(startDate);
                return true;
            }
            if (prefKey.equals(getString(R.string.preference_key_set_end_date))) {
                // Mirrors the start date branch: the stored end date, or the current date when
                // none is stored.
                Calendar endDate = mPresenter.schedule.getEndDate();
                if (endDate == null) {
                    mPresenter.view.setEndDate(new GregorianCalendar());
                    return true;
                }
                mPresenter.view.setEndDate(endDate);
                return true;
            }
            // This key is a literal, not a resource, because the preference is created in code by
            // addCameraConnectCategory with the same string.
            if (prefKey.equals("preference_key_camera_connect")) {
                SettingsStore storage = SettingsStore.getInstance();
                int version = CameraConnectVersionProvider.getCameraConnectVersionCode();
                // A version code of 25 or more tries the import intent first and falls back to the
                // navigation dialog if launching fails; 0 to 24 goes straight to navigation, and a
                // negative code shows the summary dialog.
                if (version >= 25) {
                    storage.putTypedString("ShowCC_1", mPresenter.getDeviceInfo(), 1);
                    if (!mPresenter.view.launchCameraConnectImport()) {
                        mPresenter.view.showCameraConnectNavigation();
                    }
                } else {
                    storage.putTypedString("ShowCC_2", mPresenter.getDeviceInfo(), 1);
                    if (version >= 0) {
                        mPresenter.view.showCameraConnectNavigation();
                    } else {
                        mPresenter.view.showCameraConnectSummary();
                    }
                }
                // initStorage runs after the counter write in either branch, once per tap.
                storage.initStorage();
                return true;
            }
            // Unrecognised keys return false so the default preference handling still runs.
            return false;
        }

        @Override
        public void addCameraConnectCategory() {
            PreferenceManager preferenceManager = getPreferenceManager();
            PreferenceScreen screen = getPreferenceScreen();
            NonCapitalPreferenceCategory ccCategory = new NonCapitalPreferenceCategory(screen.getContext());
            ccCategory.setTitle(R.string.s_title_filter_setup_camera_connect_category);
            screen.addPreference(ccCategory);

            // createPreferenceScreen is used only as a plain clickable Preference; its click
            // reaches onPreferenceTreeClick via the key set below.
            Preference ccPreferenceScreen = preferenceManager.createPreferenceScreen(screen.getContext());
            ccPreferenceScreen.setKey("preference_key_camera_connect");
            ccPreferenceScreen.setTitle(getString(R.string.s_title_filter_setup_camera_connect));
            ccCategory.addPreference(ccPreferenceScreen);

        }

        @Override
        public void showFolderPicker() {
            // Two steps: a category list first, then, only for the custom folder case,
            // selectImageFolder opens a path picker.
            new FolderPickerDialog(getActivity(), getPrintTarget()).
                    showCategoryDialog(new FolderPickerDialog.CategoryListener() {
                        @Override
                        public void onCategorySelected(int category) {
                            // The presenter is copied to a local and must still exist when the
                            // category callback fires; a null here throws.
                            DeviceSetupPresenter presenter = mPresenter;
                            if (presenter == null) {
                                throw new NullPointerException();
                            }
                            SettingsStore storage = SettingsStore.getInstance();
                            boolean sdCard;
                            switch (category) {
                                case 5:
                                    // カスタムフォルダの選択の場合、フォルダピッカーを出す。
                                    String path = presenter.schedule.getSavedPath();
                                    presenter.schedule.savePath(path);
                                    presenter.view.selectImageFolder(path);
                                    return;
                                // Categories 7 to 11 fall through to the same branch, which
                                // additionally sets the SDAccessStorage counter after saving.
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                    // SDカード上の保存場所
                                    sdCard = true;
                                    break;
                                default:
                                    sdCard = false;
                                    break;
                            }
                            // The category is saved before the summary is refreshed, so
                            // getSavedPath on the next line already reflects the new choice.
                            presenter.schedule.saveCategory(category);
                            // カレントフォルダ名でサマリーを更新。
                            presenter.view.updateFolderSummary(presenter.schedule.getSavedPath());
                            // Each category selection other than 5 records SelectImageFolder;
                            // initStorage then runs once for both puts.
                            storage.putInt("SelectImageFolder", 1);
                            if (sdCard) {
                                storage.putInt("SDAccessStorage", 1);
                            }
                            storage.initStorage();
                        }
                    });
        }

        @Override
        public void showWebBrowserNotFound() {
            // Shown through the activity's fragment manager, not the child manager, so the cast to
            // ToolbarActivity fails if another activity hosts this fragment.
            DialogFragment dialog = new WebBrowserNotFoundDialogFragment();
            dialog.show(((ToolbarActivity) getActivity()).getSupportFragmentManager(),
                    "TAG_CANNOT_OPEN_WEB_BROWSER");
        }

        @Override
        public void showCameraConnectNavigation() {
            // Tagged so a second call while it is showing adds a second instance under the same
            // tag; nothing here checks for an existing one.
            final DialogFragment dialog = new CameraConnectNavigationDialogFragment();
            dialog.show(((ToolbarActivity) getActivity()).getSupportFragmentManager(),
                    TAG_CAMERA_CONNECT_NAVIGATION);
        }

        @Override
        public void showCameraConnectSummary() {
            final DialogFragment dialog = new CameraConnectSummaryDialogFragment();
            dialog.show(((ToolbarActivity) getActivity()).getSupportFragmentManager(),
                    TAG_CAMERA_CONNECT_SUMMARY);
        }

        @Override
        public boolean openCameraConnectStorePage() {
            // Returns true once the store URI intent is launched and false when no app handles it;
            // any activity that is not a ToolbarActivity, including null when detached, throws
            // instead.
            Activity activity = getActivity();
            if (activity instanceof ToolbarActivity) {
                ToolbarActivity toolbarActivity = (ToolbarActivity) activity;
                try {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "market://details?id=jp.co.fenrovex.ic.cameraconnect"));
                    // Launches through the activity's launchIntentWithOptions with default
                    // ItemFlags and the LAUNCH_CC tag, the same path used by
                    // launchCameraConnectImport.
                    toolbarActivity.launchIntentWithOptions(storeIntent, new ItemFlags(), LAUNCH_CC);
                    return true;
                } catch (ActivityNotFoundException e) {
                    e.toString();
                    return false;
                }
            }
            throw new IllegalStateException("unknown activity is attached.");
        }

        @Override
        public boolean launchCameraConnectImport() {
            Activity activity = getActivity();
            if (activity instanceof ToolbarActivity) {
                ToolbarActivity toolbarActivity = (ToolbarActivity) activity;
                // getAndIncrement gives a new number on each call within the process; for example
                // a counter at 3 yields the ID "<package name>.EXECUTION_ID_3" and leaves the
                // counter at 4.
                int executionId = ImportIntentParser.importCount.getAndIncrement();
                String executionIdStr = AppConfig.getPackageName()
                        + ".EXECUTION_ID_" + Integer.toString(executionId);

                Intent intent = new Intent("jp.co.fenrovex.ic.cameraconnect.action.IMPORT");
                // The JSON payload carries three fields: format version 1, the calling package
                // name and the execution ID built above.
                JSONObject json = new JSONObject();
                String text;
                try {
                    json.put("FormatVersion", 1);
                    json.put("FromAppName", AppConfig.getPackageName());
                    json.put("ExecutionID", executionIdStr);
                    json.toString(4);
                    // Only the compact toString result is sent; if any put fails, text becomes
                    // null and the extra is still attached with that null value.
                    text = json.toString();
                } catch (JSONException e) {
                    e.toString();
                    text = null;
                }
                intent.putExtra(Intent.EXTRA_TEXT, text);
                try {
                    // A false return makes onPreferenceTreeClick fall back to the navigation
                    // dialog.
                    toolbarActivity.launchIntentWithOptions(intent, new ItemFlags(), LAUNCH_CC);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
            throw new IllegalStateException("This fragment might be attached by unknown activity.");
        }

        @Override
        public void registerPackageReceiver() {
            // リスナーインスタンス生成。
            if (mPackageReceiver == null) {
                // The null check makes repeated calls register only one receiver; the field stays
                // set until unregisterPackageReceiver clears it.
                mPackageReceiver = new PackageReceiver(new EmptyCallback());
                // フィルタインスタンス生成。
                Activity activity = getActivity();
                BroadcastReceiver receiver = mPackageReceiver;
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                // Package added and replaced broadcasts carry a package: data URI, so without this
                // scheme the filter would match none of them.
                filter.addDataScheme("package");
                activity.registerReceiver(receiver, filter);
            }
        }

        @Override
        public void unregisterPackageReceiver() {
            // Clearing the field after unregistering lets registerPackageReceiver register again
            // later and makes a second unregister call do nothing.
            if (mPackageReceiver != null) {
                final Activity activity = getActivity();
                activity.unregisterReceiver(mPackageReceiver);
                mPackageReceiver = null;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Records a screen view on every resume, not only on first display.
            AnalyticsTracker.trackScreen("SearchPhotos");
            // Goes through the presenter's view rather than calling this fragment directly;
            // mPresenter must be non-null here, which holds once onCreateView has run.
            mPresenter.view.unregisterPackageReceiver();
        }

        @Override
        public void onPause() {
            super.onPause();
            if (mPresenter == null) {
                throw new NullPointerException();
            }
        }

        @Override
        public void onDestroy() {
            // Detaches the view from the presenter before the fragment is torn down; mPresenter
            // itself is not cleared.
            mPresenter.detachView();
            super.onDestroy();
        }

        @Override
        public void updateFolderSummary(String summary) {
            // findPreference returns null when the loaded XML has no preference with this key, in
            // which case the summary is simply not updated.
            Preference preference =
                    findPreference(getString(R.string.preference_key_select_image_folder));
            if (preference != null) {
                preference.setSummary(summary);
            }
        }

        @Override
        public void updateStartDateSummary(@Nullable Calendar date) {
            Preference preference = findPreference(getString(R.string.preference_key_set_start_date));
            if (preference != null) {
                // Passing null gives the not-specified text from formatDate, which is how the date
                // filter branch resets the summaries.
                preference.setSummary(formatDate(date));
            }
        }

        @Override
        public void updateEndDateSummary(@Nullable Calendar date) {
            Preference preference = findPreference(getString(R.string.preference_key_set_end_date));
            if (preference != null) {
                preference.setSummary(formatDate(date));
            }
        }

        @Override
        public void setDateFilterChecked(boolean checked) {
            Preference preference = findPreference(getString(R.string.preference_key_use_date_filter));
            // instanceof is also false for a null result, so a missing preference is skipped
            // without a separate check.
            if (preference instanceof TwoStatePreference) {
                ((TwoStatePreference) preference).setChecked(checked);
            }
        }

        /**
         * 引数として渡されるカレンダーインスタンスを日付表現の文字列に変換する。
         *
         * @param date 変換をかけたカレンダーインスタンス。
         * @return 日付表現の文字列。
         */
        @Nullable
        public final String formatDate(Calendar date) {
            // Returns null while detached, the not-specified string for a null date, and otherwise
            // the date in the device's medium date format, read through getTime.
            Activity activity = getActivity();
            if (activity == null) {
                // formatDateをかける段階で、アタッチされているはずなのだが。
                return null;
            }
            if (date == null) {
                // まっさらな状態
                return getString(R.string.s_title_filter_date_not_specified);
            }
            java.text.DateFormat format = DateFormat.getMediumDateFormat(activity);
            return format.format(date.getTime());
        }

        @Override
        public void setStartDate(Calendar defaultValue) {
            DialogFragment dialog = new StartDatePickerDialogFragment();
            Bundle args = new Bundle();
            // The Calendar is passed as a Serializable argument so the dialog can rebuild its
            // initial date after recreation; both pickers share TAG_DATE_PICKER.
            args.putSerializable(KEY_DEFAULT_DATE, defaultValue);
            dialog.setArguments(args);
            FragmentManager fm =
                    ((ToolbarActivity) getActivity()).getSupportFragmentManager();
            dialog.show(fm, TAG_DATE_PICKER);
        }

        @Override
        public void setEndDate(Calendar defaultValue) {
            // Same as setStartDate except for the dialog subclass, which decides whether start or
            // end is written on OK.
            DialogFragment dialog = new EndDatePickerDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable(KEY_DEFAULT_DATE, defaultValue);
            dialog.setArguments(args);
            FragmentManager fm =
                    ((ToolbarActivity) getActivity()).getSupportFragmentManager();
            dialog.show(fm, TAG_DATE_PICKER);
        }

        @Override
        public void selectImageFolder(String path) {
            // The print target is passed to the picker as well, as in showFolderPicker.
            FolderPickerDialog dialog = new FolderPickerDialog(getActivity(), getPrintTarget());
            dialog.show(path, new FolderPickerDialog.PathListener() {
                @Override
                public void onPathSelected(String path) {
                    DeviceSetupPresenter presenter = mPresenter;
                    // Unlike the category callback, the presenter is not null-checked here; it
                    // saves the picked path, shows it as the folder summary and records
                    // SelectImageFolder.
                    presenter.schedule.savePath(path);
                    presenter.view.updateFolderSummary(path);
                    SettingsStore storage = SettingsStore.getInstance();
                    storage.putInt("SelectImageFolder", 1);
                    storage.initStorage();
                }
            });
        }

    }

    /**
     * CCのインストール案内ダイアログフラグメント実装クラス。
     * @see FilterPreferenceFragment#showCameraConnectNavigation()
     */
    public static class CameraConnectNavigationDialogFragment extends MyDialogFragment {

        /**
         * Asks the user to go to the store page; Yes records the choice, then opens the store and
         * waits for installs, or reports that no browser was found.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final Activity activity = getActivity();
            AnalyticsTracker.trackScreen("OpenAppStore");
            LayoutInflater inflater =
                    (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because the view is handed to the dialog through setView
            // below.
            View v = inflater.inflate(R.layout.a_dialog_simple_anounce, null);
            TextView textView = v.findViewById(R.id.simple_announce_message);
            String format = activity.getString(R.string.s_dialog_camera_connect_installation_first);
            String text = activity.getString(R.string.card_camera_connect_title);
            // The message resource is a format string whose placeholder is filled with the card
            // title string.
            textView.setText(String.format(format, text));
            AlertDialog dialog = new AlertDialogBuilder(activity).setPositiveButton(
                    R.string.c_button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentManager fm =
                                    ((FragmentActivity) activity).getSupportFragmentManager();
                            // The preference fragment is looked up by tag at click time rather
                            // than kept in a field, so the dialog does not hold a reference to a
                            // fragment instance that may have been replaced.
                            Fragment f = fm.findFragmentByTag(TAG_PREFERENCE_FRAGMENT);
                            if (f instanceof FilterPreferenceFragment) {
                                FilterPreferenceFragment pref = (FilterPreferenceFragment) f;
                                DeviceSetupPresenter presenter = pref.mPresenter;
                                if (presenter == null) {
                                    throw new NullPointerException();
                                }
                                SettingsStore storage = SettingsStore.getInstance();
                                storage.putTypedString("CCInstallNavigationSelectOK",
                                        presenter.getDeviceInfo(), 1);
                                storage.initStorage();
                                // A successful store launch registers the package receiver so
                                // installs or updates are observed; on failure the
                                // browser-not-found dialog is shown instead.
                                if (presenter.view.openCameraConnectStorePage()) {
                                    // ストアを開けた場合はインストール・更新を待ち受ける。
                                    presenter.view.registerPackageReceiver();
                                    return;
                                }
                                presenter.view.showWebBrowserNotFound();
                            }
                        }
                    }).setNegativeButton(R.string.c_button_no, null).create();
            dialog.setView(v);
            return dialog;
        }
    }

    /**
     * CC説明ダイアログフラグメント実装クラス。
     * @see FilterPreferenceFragment#showCameraConnectSummary()
     */
    public static class CameraConnectSummaryDialogFragment extends MyDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // The summary dialog only has OK, which opens the navigation dialog through the
            // preference fragment's presenter.
            AnalyticsTracker.trackScreen("PhotoAlbumsGuideCC");
            Activity activity = getActivity();
            return new AlertDialogBuilder(activity).setMessage(R.string.msg_camera_connect_info).
                    setPositiveButton(R.string.c_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Fetches the activity again inside the click, as a FragmentActivity,
                            // for its fragment manager.
                            FragmentActivity activity = getActivity();
                            FragmentManager fm =
                                    activity.getSupportFragmentManager();
                            Fragment f = fm.findFragmentByTag(TAG_PREFERENCE_FRAGMENT);
                            if (f instanceof FilterPreferenceFragment) {
                                FilterPreferenceFragment pref = (FilterPreferenceFragment) f;
                                // Unlike the navigation dialog, the presenter is not null-checked
                                // before use.
                                pref.mPresenter.view.showCameraConnectNavigation();
                                return;
                            }

                        }
                    }).create();
        }
    }

    /**
     * 日付範囲を指定するためのダイアログフラグメント抽象クラス。
     * このダイアログ一つでは日付を選択することはできない。
     * 必ず「開始年月日」用、「終了年月日」用の子ダイアログを併用しなければならない。
     */
    public static abstract class DatePickerDialogFragment extends MyDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // Both the arguments and the KEY_DEFAULT_DATE value are required; setStartDate and
            // setEndDate always supply a non-null Calendar.
            if (getArguments() == null) {
                throw new RuntimeException("There is no arguments.");
            }
            Calendar date = (Calendar) getArguments().getSerializable(KEY_DEFAULT_DATE);
            if (date == null) {
                throw new RuntimeException("There is no default date.");
            }
            int year = date.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so the
            // value is passed unchanged.
            int month = date.get(Calendar.MONTH);
            int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
            // The constructor's date-set listener is null; the OK button below is the only path
            // that acts on the chosen date, through DatePickerOkListener given this fragment.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), null,
                    year, month, dayOfMonth);
            // Both flags are cleared so the dialog closes only through its OK or Cancel buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.c_button_ok),
                    new DatePickerOkListener(this));
            // The cast picks the setButton overload that takes a click listener rather than the
            // one that takes a Message; a bare null would be ambiguous.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.c_button_cancel),
                    (DialogInterface.OnClickListener) null);
            return dialog;
        }

        /**
         * 選択された日付をリポジトリに設定し、サマリーに反映させる。
         *
         * @param presenter プレゼンター
         * @param cal 選択された日付
         */
        public abstract void applyDate(DeviceSetupPresenter presenter, Calendar cal);
    }

    /**
     * 開始年月日選択ダイアログ。
     */
    public static class StartDatePickerDialogFragment extends DatePickerDialogFragment {

        @Override
        public void applyDate(DeviceSetupPresenter presenter, Calendar cal) {
            // Saves the start date (index 0), then raises the end date to match if the new start
            // is later, so the stored range never has start after end.
            presenter.schedule.saveDate(0, cal);
            presenter.view.updateStartDateSummary(cal);
            Calendar endDate = presenter.schedule.getEndDate();
            if (endDate != null) {
                // Example: a chosen start of 2000 ms against a stored end of 1000 ms rewrites the
                // end to 2000 ms; an equal value leaves the end unchanged.
                if (cal.getTimeInMillis() > endDate.getTimeInMillis()) {
                    presenter.schedule.saveDate(1, cal);
                    presenter.view.updateEndDateSummary(cal);
                }
            }
        }
    }

    /**
     * 終了年月日選択ダイアログ。
     */
    public static class EndDatePickerDialogFragment extends DatePickerDialogFragment {

        @Override
        public void applyDate(DeviceSetupPresenter presenter, Calendar cal) {
            // Saves the end date (index 1), then lowers the start date to match if it is later
            // than the new end.
            presenter.schedule.saveDate(1, cal);
            presenter.view.updateEndDateSummary(cal);
            Calendar startDate = presenter.schedule.getStartDate();
            if (startDate != null) {
                // Example: a stored start of 5000 ms against a chosen end of 3000 ms rewrites the
                // start to 3000 ms; with no stored start nothing else changes.
                if (startDate.getTimeInMillis() > cal.getTimeInMillis()) {
                    presenter.schedule.saveDate(0, cal);
                    presenter.view.updateStartDateSummary(cal);
                }
            }
        }
    }

}
