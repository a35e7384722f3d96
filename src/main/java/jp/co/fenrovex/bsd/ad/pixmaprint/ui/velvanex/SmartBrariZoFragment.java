/*
 * Drives the printer setup screen. It wires view models, LiveData observers and dialogs, and draws
 * whatever screen state the view model emits into one data-bound layout. onCreate builds the
 * fragment-scoped SmartBrariZoViewModel from a presenter, status handler and UI mapper, and
 * fetches three activity-scoped view models. onActivityCreated logs the launch and checks on a
 * background thread whether a contents.xml file exists. onViewCreated registers every observer
 * against the view lifecycle. The bind methods set the layout's mode flags, title, caution button
 * and footer buttons. The web flows record in VelvaNexPreferences which web page the user was sent
 * to before a browser is opened.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex;

import android.content.Intent;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import printer.device.DeviceInfo;


import app.ui.dialog.EventViewModel;
import app.velvanex.binding.SmartBrariZoViewModel;
import app.velvanex.binding.SmartStartClickListener;
import app.velvanex.binding.StartPageChangeCallback;
import app.velvanex.binding.SmartStartEventObserver;
import app.velvanex.binding.DefaultItemObserver;
import app.ui.brarizo.dialog.NotesViewModel;
import app.velvanex.binding.SmartBrariZoRetreatClickListener;
import app.velvanex.binding.ShowProgressObserver;
import app.velvanex.binding.DownloadResultObserver;
import app.velvanex.binding.ItemClickListener;
import app.velvanex.binding.StartBooleanConsumer;
import app.velvanex.binding.ProgressItemObserver;
import app.velvanex.binding.NextPageClickListener;
import app.velvanex.binding.StartErrorConsumer;
import app.velvanex.binding.ShowUrlAccessingObserver;
import app.velvanex.binding.PreviousPageClickListener;
import app.velvanex.binding.SetupItemAdapter;
import app.velvanex.binding.DownloadConfirmedObserver;
import app.velvanex.binding.DismissUrlAccessingObserver;
import app.velvanex.binding.GuideContentViewModel;
import app.velvanex.binding.UriVoidObserver;
import app.velvanex.binding.ScenePagerAdapter;
import app.velvanex.binding.InkSetObserver;
import app.velvanex.binding.ScenePageChangeCallback;
import app.velvanex.binding.SetupCompleteObserver;
import app.velvanex.binding.InkSetPagerAdapter;
import app.velvanex.binding.ShowDownloadingObserver;
import app.velvanex.binding.SmartStartIntObserver;
import app.velvanex.binding.SmartBrariZoStringObserver;
import app.velvanex.binding.DownloadDeniedObserver;
import app.velvanex.binding.DismissProgressObserver;
import app.velvanex.binding.DismissDownloadingObserver;
import app.velvanex.binding.StartSetupObserver;
import app.velvanex.binding.ConnectionErrorObserver;
import app.velvanex.binding.DoubleValueObserver;
import app.velvanex.binding.ListItemObserver;
import app.velvanex.binding.ScenesObserver;
import app.velvanex.binding.SmartBrariZoAdvanceClickListener;
import app.notice.AnalyticsTracker;
import app.notice.AppConfig;
import app.print.context.PrinterHelper;
import app.connection.PrinterConnector;
import app.connection.HttpConnector;
import app.cache.StoreHolder;
import app.contents.ContentsLoader;
import preferences.VelvaNexPreferences;
import app.velvanex.BrariZoUiMapper;
import app.velvanex.VelvaNexStatusHandler;
import app.brarizo.databinding.SmartBrariZoBinding;
import app.domain.velvanex.model.SectionInfo;
import app.domain.velvanex.model.DefaultItem;
import app.domain.velvanex.model.ListItem;
import app.domain.velvanex.model.ProgressItem;
import app.domain.velvanex.model.Scenes;
import app.domain.velvanex.model.InkSetItem;
import app.domain.velvanex.model.InkSets;
import app.domain.velvanex.model.DrawableItem;
import app.domain.velvanex.model.NamedItem;
import app.domain.velvanex.model.LabelTriple;
import app.domain.velvanex.model.TextLabel;
import velvanex.setup.actions.VelvaNexSetupPresenter;
import app.ui.viewmodel.SignalViewModel;
import app.ui.viewmodel.SmartBrariZoViewModelFactory;
import app.print.image.ItemFlags;
import app.device.printer.PrinterManager;
import app.device.printer.PrinterDevice;
import app.gallery.ConverterSession;

import java.io.File;
import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.ConnectErrorDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.WebBrariZoNavigateDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog.SmartBrariZoContentsDownloadConfirmDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog.SmartBrariZoContentsDownloadingDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog.SmartBrariZoContentsURLAccessingDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog.SmartBrariZoProgressDialogFragment;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Setup screen fragment. Its state lives in the view models and the binding; the fields below hold
 * only collaborators and the handles that later calls need in order to dismiss or unregister
 * something.
 */
public class SmartBrariZoFragment extends Fragment {

    /**
     * Scoped to this fragment through the factory in onCreate, so it is dropped when onDestroyView
     * clears this fragment's ViewModelStore.
     */
    public SmartBrariZoViewModel viewModel;
    /**
     * Taken from the activity's ViewModelStore. Its two events carry the OK and NG answers of the
     * contents download confirm dialog.
     */
    public NotesViewModel contentsViewModel;
    public PrinterManager printerManager;
    public VelvaNexPreferences setupStore;
    /**
     * The printer chosen at onCreate time and reused by every log call. Several methods cast it to
     * PrinterDevice to read its serial number.
     */
    public DeviceInfo printer;
    /**
     * Activity-scoped. Its signal is observed only after a connection error dialog has been shown,
     * through observeConnectionErrors.
     */
    public SignalViewModel connectionViewModel;
    public EventViewModel webViewModel;
    /**
     * Set by showConnectionError and reset to null by dismissDialogs and onWebGuideRequested, so a
     * non-null value means this fragment showed the dialog and has not yet closed it.
     */
    public ConnectErrorDialogFragment connectErrorDialog;
    /**
     * Holds the dialog from the last showWebDialog call so that dismissDialogs can close it. It is
     * null once closed.
     */
    public WebBrariZoNavigateDialogFragment webNavigateDialog;
    /**
     * The callback currently registered on binding.pager. It is kept so that the bind pager
     * methods can unregister it before registering a new one, which leaves the pager with a single
     * callback from this fragment.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback;

    public SmartBrariZoFragment() {
        // Fragment's int constructor takes a layout resource, which super.onCreateView later
        // inflates. That is why onCreateView can return the super result.
        super(2131493047);
    }

    /**
     * <pre>
     * 画面作成.
     * </pre>
     *
     * @param savedInstanceState 保存状態
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The current printer is read once here. Later log calls use this value even if the
        // selection changes, though onSetupFailed reads the current printer again.
        printerManager = new PrinterManager(requireActivity());
        printer = printerManager.getCurrentPrinter();
        setupStore = new VelvaNexPreferences(requireActivity());

        // The status handler wraps the shared StoreHolder and PrinterConnector singletons. It is
        // handed to the presenter below, together with a UI mapper that owns the HTTP connector
        // and a ContentsLoader.
        VelvaNexStatusHandler statusHandler = new VelvaNexStatusHandler(
                StoreHolder.getInstance(),
                PrinterConnector.getInstance()
        );

        new PrinterManager(MyApplication.getAppContext());

        // ViewModelProvider calls the factory only when no SmartBrariZoViewModel exists yet in
        // this fragment's store, so on recreation an existing instance is returned and the new
        // presenter graph goes unused.
        viewModel = new ViewModelProvider(this, new SmartBrariZoViewModelFactory(
                new VelvaNexSetupPresenter(
                        statusHandler,
                        new BrariZoUiMapper(
                                (HttpConnector) HttpConnector.getInstance(),
                                new ContentsLoader()
                        )
                )
        )).get(SmartBrariZoViewModel.class);
        // These three use requireActivity() as the store owner, so they are shared with the
        // activity's dialogs and other fragments and survive this fragment's view.
        contentsViewModel = new ViewModelProvider(requireActivity()).get(NotesViewModel.class);
        connectionViewModel = new ViewModelProvider(requireActivity()).get(SignalViewModel.class);
        webViewModel = new ViewModelProvider(requireActivity()).get(EventViewModel.class);
    }

    /**
     * <pre>
     * 画面作成.
     * </pre>
     *
     * @param savedInstanceState 保存状態
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 起動ログ
        AnalyticsTracker.getInstance().logEvent("ExecuteSGS", printer.getModelName(), 1L);
        // プリンター単位の起動ログ
        if (!setupStore.isVelvaNexRunning(((PrinterDevice) printer).getProductSerialnumber())) {
            // Logged only when isVelvaNexRunning is false for this serial number. The plain
            // ExecuteSGS event above is logged on every start.
            AnalyticsTracker.getInstance().logEvent("ExecuteSGSSerial", printer.getModelName(), 1L);
        }

        // SGS初期化処理.（コンテンツファイルの有無を確認する）
        SmartBrariZoViewModel model = viewModel;
        // The file check runs on the io scheduler and its result is delivered on the main thread.
        // True or false goes to StartBooleanConsumer and any thrown error to StartErrorConsumer.
        // The Disposable is kept in the view model's refreshSubscription. The contents directory
        // comes from the ContentsLoader context inside the presenter's mapper, which onCreate
        // built as a ContentsLoader.
        model.refreshSubscription = Single.fromCallable(() -> new File(PrinterHelper.getContentsDir(
                ((ContentsLoader) model.presenter.uiMapper.repository).context) + "/contents.xml").exists())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StartBooleanConsumer(model), new StartErrorConsumer(model));
    }

    /**
     * <pre>
     * 画面作成.
     * </pre>
     * @param inflater インフレーター
     * @param container ビューグループ
     * @param savedInstanceState 保存状態
     * @return ビュー
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // アクションバーのボタンを非表示で設定する.
        View toolbar = requireActivity().findViewById(R.id.action_bar_custom_view);
        // The function button starts out invisible and is only shown later by
        // setCautionButtonVisible(true). INVISIBLE keeps its space, so the title does not shift.
        ImageView dummyFuncView = toolbar.findViewById(R.id.action_bar_func);
        // The listener is attached now, while the button is hidden, so it already works once
        // setCautionButtonVisible(true) shows the button.
        dummyFuncView.setVisibility(View.INVISIBLE);
        dummyFuncView.setOnClickListener(new SmartStartClickListener(this));
        // Returns the view inflated from the layout passed to the constructor.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * <pre>
     * 画面破棄.
     * </pre>
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing this fragment's ViewModelStore calls onCleared on the fragment-scoped view
        // models, including the SmartBrariZoViewModel. The activity-scoped ones are held elsewhere
        // and stay.
        getViewModelStore().clear();
    }

    /**
     * <pre>
     * 画面停止時.
     * </pre>
     */
    @Override
    public void onPause() {
        super.onPause();

        ConverterSession converterSession = ConverterSession.getInstance(MyApplication.getAppContext());
        // Pauses the shared ConverterSession while this screen is not in the foreground. onResume
        // resumes the same application-context instance.
        converterSession.pause();
    }

    /**
     * <pre>
     * 画面再開.
     * </pre>
     */
    @Override
    public void onResume() {
        super.onResume();

        ConverterSession converterSession = ConverterSession.getInstance(MyApplication.getAppContext());
        converterSession.resume();
    }

    /**
     * <pre>
     * 画面停止.
     * </pre>
     */
    @Override
    public void onStop() {
        super.onStop();
        // Both dispose calls happen on every stop, so any guide or timer work the view model was
        // running stops while the screen is not visible.
        viewModel.disposeGuide();
        viewModel.disposeTimer();
    }

    /**
     * <pre>
     * プリンター検索を開始する.
     * </pre>
     */
    public void startSetup(Void v) {
        // Printer search is started in the view model. The fragment only reacts to the results
        // through the observers set in onViewCreated.
        viewModel.searchPrinters();
    }

    /**
     * <pre>
     * SGS設定完了時.
     * </pre>
     */
    public void onSetupComplete(Void v) {
        // セットアップ完了ログ
        AnalyticsTracker.getInstance().logEvent("CompleteSGS", printer.getModelName(), 1L);

        // SGS完了を保存.
        ((PrinterDevice) printer).saveIsSetupCompleted(true);
        // ウェブ設定完了フラグをリセットする
        setupStore.clearGuidedStates(((PrinterDevice) printer).getProductSerialnumber());

        ((SmartBrariZoActivity)requireActivity()).forceFinish();
    }

    /**
     * <pre>
     * ウェブ設定案内ダイアログ表示.
     * </pre>
     *
     * @param errorId メッセージID
     */
    public void showWebGuide(Integer errorId) {
        // Any open connection error, web or progress dialog is closed first, so the web guide
        // dialog does not stack over them.
        dismissDialogs();
        // Uses AppConfig.sgsFailedUrl. The errorId picks the message the dialog shows.
        String baseUrl = AppConfig.sgsFailedUrl;
        showWebDialog(baseUrl, errorId);
    }

    /**
     * <pre>
     * ウェブでのセットアップへ遷移.
     * </pre>
     */
    public void onWebGuideRequested(Void t) {
        // ウェブGS遷移済にする.
        setupStore.setWebGsGuided(((PrinterDevice) printer).getProductSerialnumber(), true);
        // The two guided flags are always set as opposites. This flow marks web setup as true and
        // web manual as false, and onSetupFailed does the reverse.
        setupStore.setWebManualGuided(((PrinterDevice) printer).getProductSerialnumber(), false);
        // The connection error dialog is closed and its reference cleared before leaving for the
        // browser.
        if (connectErrorDialog != null) {
            connectErrorDialog.dismiss();
            connectErrorDialog = null;
        }
        // The timer started by showConnectionError is stopped once the user has chosen the web
        // route.
        viewModel.disposeTimer();
        // WEBで設定を行う処理
        AnalyticsTracker.getInstance().logEvent("ShowWebGS", printer.getModelName(), 1L);
        // Opens AppConfig.sgsFailedUrl through the activity's launchIntent, labelled
        // "LaunchBrowser".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.sgsFailedUrl));
        AnalyticsTracker.logScreen("WebGSGuideDialog");
        ((SmartBrariZoActivity) getActivity()).launchIntent(intent, "LaunchBrowser");
    }

    /**
     * <pre>
     * コンテンツダウンロード確認ダイアログ
     * </pre>
     *
     * @param t データサイズ
     */
    public void showDownloadConfirm(Double t) {
        // The dialog is shown on the parent FragmentManager under a fixed tag. onDownloadConfirmed
        // and onDownloadDenied look it up by that same tag, so the strings must stay in step.
        FragmentManager manager = getParentFragmentManager();
        // The download size t is handed to the dialog factory as it is.
        SmartBrariZoContentsDownloadConfirmDialogFragment fragment = SmartBrariZoContentsDownloadConfirmDialogFragment.newInstance(t);
        fragment.show(manager, "dialog_contents_download_confirm");
    }

    /**
     * <pre>
     * URLへのアクセスの画面
     * </pre>
     */
    public void showUrlAccessing(Void v) {
        // Shown under "dialog_contents_url_accessing", the tag that dismissUrlAccessing searches
        // for.
        FragmentManager manager = getParentFragmentManager();
        SmartBrariZoContentsURLAccessingDialogFragment fragment = new SmartBrariZoContentsURLAccessingDialogFragment();
        fragment.show(manager, "dialog_contents_url_accessing");
    }

    /**
     * <pre>
     * URLへのアクセスの画面を閉じる
     * </pre>
     */
    public void dismissUrlAccessing(Void v) {
        // Looking up by tag and checking the type means a missing dialog, or a fragment of another
        // type under that tag, is ignored and nothing is thrown.
        FragmentManager manager = getParentFragmentManager();
        Fragment fragment = manager.findFragmentByTag("dialog_contents_url_accessing");
        if (fragment instanceof SmartBrariZoContentsURLAccessingDialogFragment) {
            ((SmartBrariZoContentsURLAccessingDialogFragment) fragment).dismiss();
        }
    }

    /**
     * <pre>
     * URLからコンテンツ取得中画面.
     * </pre>
     */
    public void showDownloading(Long t) {
        // The Long argument is not used. The tag must match the one in dismissDownloading.
        FragmentManager manager = getParentFragmentManager();
        SmartBrariZoContentsDownloadingDialogFragment fragment = new SmartBrariZoContentsDownloadingDialogFragment();
        fragment.show(manager, "dialog_contents_downloading");
    }

    /**
     * <pre>
     * コンテンツ取得中画面を閉じる.
     * </pre>
     */
    public void dismissDownloading(Long t) {
        // Same tag lookup as dismissUrlAccessing: nothing happens if the downloading dialog is not
        // present.
        FragmentManager manager = getParentFragmentManager();
        Fragment fragment = manager.findFragmentByTag("dialog_contents_downloading");
        if (fragment instanceof SmartBrariZoContentsDownloadingDialogFragment) {
            ((SmartBrariZoContentsDownloadingDialogFragment) fragment).dismiss();
        }
    }

    /**
     * <pre>
     * コンテンツダウンロード確認ダイアログ　-> OK
     * </pre>
     */
    public void onDownloadConfirmed(Void t) {
        // The confirm dialog is closed first, and then the view model's printer connection starts,
        // whether or not the dialog was found.
        FragmentManager manager = getParentFragmentManager();
        Fragment fragment = manager.findFragmentByTag("dialog_contents_download_confirm");
        if (fragment instanceof SmartBrariZoContentsDownloadConfirmDialogFragment) {
            ((SmartBrariZoContentsDownloadConfirmDialogFragment) fragment).dismiss();
        }
        // Connecting to the printer is the next step once the download is accepted.
        viewModel.connectPrinter();
    }

    /**
     * <pre>
     * コンテンツダウンロード確認ダイアログ　-> NG
     * </pre>
     */
    public void onDownloadDenied(Void t) {
        // The denial is logged before the dialog is closed. The fallback is the web guide dialog
        // with a fixed message resource, but unlike showWebGuide it does not call dismissDialogs
        // first.
        AnalyticsTracker.getInstance().logEvent("SGSContentsDownloadDenied", printer.getModelName(), 1L);
        FragmentManager manager = getParentFragmentManager();
        Fragment fragment = manager.findFragmentByTag("dialog_contents_download_confirm");
        if (fragment instanceof SmartBrariZoContentsDownloadConfirmDialogFragment) {
            ((SmartBrariZoContentsDownloadConfirmDialogFragment) fragment).dismiss();
        }
        String baseUrl = AppConfig.sgsFailedUrl;
        // The second argument is a message resource passed straight through to
        // WebBrariZoNavigateDialogFragment.newInstance.
        showWebDialog(baseUrl, 2131820898);
    }

    /**
     * <pre>
     * コンテンツダウンロード結果ログ
     * </pre>
     */
    public void logDownloadResult(Boolean t) {
        // t is unboxed here, so it must be non-null: true logs a success event and false a failure
        // event.
        if (t) {
            // コンテンツダウンロード成功ログ
            AnalyticsTracker.getInstance().logEvent("SGSContentsDownloadSuccess", printer.getModelName(), 1L);
        } else {
            // コンテンツダウンロード失敗ログ
            AnalyticsTracker.getInstance().logEvent("SGSContentsDownloadFailed", printer.getModelName(), 1L);
        }
    }

    /**
     * <pre>
     * 進捗ダイアログ
     * </pre>
     */
    public void showProgress(Void v) {
        // dismissDialogs also closes any progress dialog found under "dialog_progress", so an
        // earlier progress dialog is dismissed before this one is added under the same tag.
        dismissDialogs();
        FragmentManager manager = getParentFragmentManager();
        SmartBrariZoProgressDialogFragment fragment = new SmartBrariZoProgressDialogFragment();
        fragment.show(manager, "dialog_progress");
    }

    /**
     * <pre>
     * 進捗ダイアログを閉じる
     * </pre>
     */
    public void dismissProgress(Void v) {
        // Looks up by the tag used in showProgress. Nothing happens when no progress dialog is
        // present.
        FragmentManager manager = getParentFragmentManager();
        Fragment fragment = manager.findFragmentByTag("dialog_progress");
        if (fragment instanceof SmartBrariZoProgressDialogFragment) {
            ((SmartBrariZoProgressDialogFragment) fragment).dismiss();
        }
    }

    /**
     * <pre>
     * 接続エラー
     * </pre>
     */
    public void showConnectionError(Void v) {
        // Exceptions from any step below are caught. The method then returns, and steps after the
        // failing one do not run.
        try {
            // SGS 接続エラー.
            AnalyticsTracker.logScreen("SGSConnectionError");
            AnalyticsTracker.getInstance().logEvent("ShowSGSConnectionError", printer.getModelName(), 1L);

            // The timer starts before the dialog appears. onWebGuideRequested stops it, and so
            // does onStop through disposeTimer.
            viewModel.startTimer();
            dismissDialogs();
            // The connection signal observer is registered here, tied to the view lifecycle owner,
            // and so needs the fragment's view to exist.
            observeConnectionErrors();
            connectErrorDialog = new ConnectErrorDialogFragment();
            // Not cancelable, so the user must act on the dialog. The reference kept in
            // connectErrorDialog lets dismissDialogs or onWebGuideRequested close it.
            connectErrorDialog.setCancelable(false);
            connectErrorDialog.show(getParentFragmentManager(), "dialog_velvanex_connect_error");
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * セットアップ失敗時にウェブマニュアルを開く.
     * @param pdrId ERRパラメーター
     */
    public void onSetupFailed(String pdrId) {
        // The current printer is read fresh here rather than taken from the printer field.
        DeviceInfo device = new PrinterManager(requireActivity()).getCurrentPrinter();
        // Without a PrinterDevice there is no serial number or PDR id to send, so the activity is
        // finished instead.
        if (!(device instanceof PrinterDevice)) {
            ((SmartBrariZoActivity) requireActivity()).forceFinish();
            return;
        }
        PrinterDevice printerDevice = (PrinterDevice) device;

        // Only spaces are escaped: "AB 123" becomes "AB%20123". Any other character is inserted as
        // it is.
        String modelName = device.getModelName().replace(" ", "%20");
        // The PDR id and the pdrId argument fill the PDR and ERR query parameters, with the OS
        // version and the escaped model name.
        String pdr = printerDevice.getPdrID();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://redirect.example/rd2.cgi?FNC=PSO_SGS_FAILED_ERR&OSV=%s&DEV=%s&PDR=%s&ERR=%s", AppConfig.osVersion(), modelName, pdr, pdrId)));

        // ウェブマニュアル遷移済にする.
        setupStore.setWebManualGuided(printerDevice.getProductSerialnumber(), true);
        // The reverse of onWebGuideRequested: web manual is marked true and web setup false for
        // this serial number.
        setupStore.setWebGsGuided(printerDevice.getProductSerialnumber(), false);
        ((SmartBrariZoActivity) requireActivity()).launchIntent(intent, "LaunchBrowser");

        // ウェブマニュアル遷移ログ
        AnalyticsTracker.getInstance().logEvent("ShowWebManual", printer.getModelName(), 1L);
    }

    /**
     * <pre>
     * アクションバーのボタン表示切り替え
     * </pre>
     */
    public final void setCautionButtonVisible(boolean visible) {
        // The action bar's custom view is looked up on each call, so the activity must already
        // have inflated it.
        View toolbar = requireActivity().findViewById(R.id.action_bar_custom_view);
        ImageView dummyFuncView = toolbar.findViewById(R.id.action_bar_func);
        // Hiding uses INVISIBLE rather than GONE, which keeps the title in place when the button
        // toggles.
        if (visible) {
            dummyFuncView.setVisibility(View.VISIBLE);
        } else {
            dummyFuncView.setVisibility(View.INVISIBLE);
        }
    }

    public final void observeConnectionErrors() {
        // Each call adds another SmartStartEventObserver. Each one is removed automatically when
        // the view lifecycle is destroyed.
        connectionViewModel.signal.observe(getViewLifecycleOwner(), new SmartStartEventObserver(this));
    }

    /**
     * <pre>
     * ビュー作成.
     * </pre>
     *
     * @param view      ビュー
     * @param savedInstanceState 保存状態
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every observer is bound to getViewLifecycleOwner(), so it stops receiving events when
        // the view is destroyed and starts again with a new view. This first group gets only the
        // fragment.
        viewModel.retryEventLive.observe(getViewLifecycleOwner(), new StartSetupObserver(this));
        viewModel.progressLive.observe(getViewLifecycleOwner(), new DoubleValueObserver(this));
        viewModel.progressStartLive.observe(getViewLifecycleOwner(), new ShowUrlAccessingObserver(this));
        viewModel.failureEventLive.observe(getViewLifecycleOwner(), new DismissUrlAccessingObserver(this));
        viewModel.connectStartLive.observe(getViewLifecycleOwner(), new ShowDownloadingObserver(this));
        viewModel.connectEndLive.observe(getViewLifecycleOwner(), new DismissDownloadingObserver(this));
        contentsViewModel.firstEventLive.observe(getViewLifecycleOwner(), new DownloadConfirmedObserver(this));
        contentsViewModel.secondEventLive.observe(getViewLifecycleOwner(), new DownloadDeniedObserver(this));
        viewModel.downloadResultLive.observe(getViewLifecycleOwner(), new DownloadResultObserver(this));
        viewModel.startEventLive.observe(getViewLifecycleOwner(), new DismissProgressObserver(this));
        viewModel.updatedEventLive.observe(getViewLifecycleOwner(), new ShowProgressObserver(this));

        // Binds to the view that the constructor's layout already inflated, rather than inflating
        // a new one.
        SmartBrariZoBinding binding = SmartBrariZoBinding.bind(view);
        // The empty state is shown until one of the bind methods sets it to false.
        binding.setIsEmptyVisible(true);
        // The layout's handler is this fragment, so click expressions in the layout can call its
        // public methods.
        binding.setHandler(this);
        binding.setViewModel(viewModel);

        // Only below API 26 (O) are the logo and icon images drawn in a software layer. Newer
        // versions keep the default layer type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            binding.logoImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            binding.iconImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // These observers also receive the binding, unlike the group above, so they can pass it on
        // to the bind methods.
        viewModel.defaultItemLive.observe(getViewLifecycleOwner(), new DefaultItemObserver(this, binding));
        viewModel.listItemLive.observe(getViewLifecycleOwner(), new ListItemObserver(this, binding));
        viewModel.scenesLive.observe(getViewLifecycleOwner(), new ScenesObserver(this, binding));
        viewModel.inkSetsLive.observe(getViewLifecycleOwner(), new InkSetObserver(this, binding));
        viewModel.progressItemLive.observe(getViewLifecycleOwner(), new ProgressItemObserver(this, binding));
        viewModel.errorResIdLive.observe(getViewLifecycleOwner(), new SmartStartIntObserver(this));
        viewModel.refreshEventLive.observe(getViewLifecycleOwner(), new SetupCompleteObserver(this));
        viewModel.messageLive.observe(getViewLifecycleOwner(), new SmartBrariZoStringObserver(this));
        viewModel.errorEventLive.observe(getViewLifecycleOwner(), new ConnectionErrorObserver(this));
    }

    /**
     * 進捗画面の表示.
     * @param binding バインディング
     * @param item 表示内容
     */
    public void bindDetailState(SmartBrariZoBinding binding, ProgressItem item) {
        // A non-null header shows the caution button and publishes the header into the
        // activity-scoped GuideContentViewModel. A null header hides the button and leaves the
        // previous value there.
        SectionInfo header = item.header;
        if (header != null) {
            setCautionButtonVisible(true);
            new ViewModelProvider(
                    requireActivity()).get(GuideContentViewModel.class)
                    .contentLiveData.setValue(header);
        } else {
            setCautionButtonVisible(false);
        }

        // Progress mode turns on only the progress flag. Every other mode flag is cleared, so no
        // view from an earlier state stays visible.
        binding.setIsProgress(true);
        binding.setIsEmptyVisible(false);
        binding.setIsPager(false);
        binding.setIsList(false);
        binding.setIsInkStatus(false);

        setActionBarTitle(item.name);

        Drawable image = item.icon;
        String action = item.action;
        // The icon is replaced only when the action differs from the status already bound.
        // Repeated progress updates for the same step, which differ only in percent, then keep the
        // current image.
        if (action != null && !action.equals(binding.mMainStatus)) {
            binding.setMainStatus(item.action);

            if (image != null) {
                binding.iconImage.setVisibility(View.VISIBLE);
                binding.iconImage.setImageDrawable(image);
            } else {
                binding.iconImage.setVisibility(View.GONE);
            }
        }

        binding.subtitleText.setText(item.subtitle);

        String message, postfix;
        message = item.progress.message;
        // Every "%d" in the message becomes the percent. For example, "Sending %d" with a percent
        // of 40 gives "Sending 40". A null message leaves the label empty.
        postfix = message == null ? null : message.replace("%d", String.valueOf(item.progress.percent));
        binding.labelText.setText(postfix);

        // Progress mode has no footer buttons, so all three texts are cleared.
        binding.setPositiveButtonText(null);
        binding.setNegativeButtonText(null);
        binding.setShowWebManualButtonText(null);

        // AnimatedImageDrawable exists only from API 28 (P). On older versions an animated icon is
        // not started here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (image instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable)image).start();
            }
        }

        // Set again unconditionally, so mMainStatus always ends up equal to this item's action for
        // the next comparison.
        binding.setMainStatus(item.action);
    }

    /**
     * アイコン付き手順のページ表示.
     * @param binding バインディング
     * @param item 表示内容
     */
    public void bindPagerSteps(SmartBrariZoBinding binding, InkSets item) {
        // Ink status mode is pager mode with the ink flag also set.
        binding.setIsEmptyVisible(false);
        binding.setIsList(false);
        binding.setIsPager(true);
        binding.setIsInkStatus(true);
        binding.setIsProgress(false);

        // Only the first InkSetItem is read, so item.items must hold at least one entry. Its
        // entries fill up to six fixed slots by index. Entries past index 5 are skipped, and when
        // there are fewer entries the later slots keep whatever an earlier call set.
        InkSetItem inkSetItem = item.items.get(0);
        for (int i = 0; i < item.items.get(0).items.size(); i++) {
            DrawableItem drawableItem = inkSetItem.items.get(i);
            switch (i) {
                case 0:
                    binding.setHeading(drawableItem.label);
                    binding.setInkImage1(drawableItem.icon);
                    break;
                case 1:
                    binding.setSubheading(drawableItem.label);
                    binding.setInkImage2(drawableItem.icon);
                    break;
                case 2:
                    binding.setInkText3(drawableItem.label);
                    binding.setInkImage3(drawableItem.icon);
                    break;
                case 3:
                    binding.setInkText4(drawableItem.label);
                    binding.setInkImage4(drawableItem.icon);
                    break;
                case 4:
                    binding.setButtonLabel(drawableItem.label);
                    binding.setInkImage5(drawableItem.icon);
                    break;
                case 5:
                    binding.setActionLabel(drawableItem.label);
                    binding.setInkImage6(drawableItem.icon);
                    break;
            }
        }

        String title = item.title;
        // The adapter, page callback and click listeners are rebuilt only when the title changes.
        // An update with the same title changes the slot texts and images above but keeps the
        // pager's current page.
        if (title != null && !title.equals(binding.mMainStatus)) {
            binding.setMainStatus(item.title);

            InkSetPagerAdapter pagerAdapter = new InkSetPagerAdapter(
                    this,
                    this,
                    item);
            binding.pager.setAdapter(pagerAdapter);
            // RecyclerView オーバースクロールモード変更(NEVER)
            if (binding.pager.getChildAt(0) instanceof RecyclerView) {
                binding.pager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            // The previous callback is removed before the new one is added, so a title change does
            // not leave two callbacks firing.
            if (pageChangeCallback != null) {
                binding.pager.unregisterOnPageChangeCallback(pageChangeCallback);
            }

            pageChangeCallback = new StartPageChangeCallback(this, item, binding);
            binding.pager.registerOnPageChangeCallback(pageChangeCallback);

            // textTwo moves forward and titleText moves back through the ink set pages.
            binding.textTwo.setOnClickListener(new SmartBrariZoAdvanceClickListener(binding));
            binding.titleText.setOnClickListener(new SmartBrariZoRetreatClickListener(binding));

            binding.setPositiveButtonText(null);
            binding.setNegativeButtonText(null);
            binding.setShowWebManualButtonText(null);
        }

        // Always stored, so the next call compares against this title.
        binding.setMainStatus(item.title);
    }

    /**
     * シーンのページ表示.
     * @param binding バインディング
     * @param item 表示内容
     */
    public void bindPagerState(SmartBrariZoBinding binding, Scenes item) {
        // Unlike bindPagerSteps, this always rebuilds the adapter and the callback, even for the
        // same title.
        binding.setIsEmptyVisible(false);
        binding.setIsList(false);
        binding.setIsPager(true);
        binding.setIsInkStatus(false);
        binding.setIsProgress(false);

        ScenePagerAdapter pagerAdapter = new ScenePagerAdapter(
                this,
                this,
                this,
                item);
        binding.pager.setAdapter(pagerAdapter);
        // RecyclerView オーバースクロールモード変更(NEVER)
        if (binding.pager.getChildAt(0) instanceof RecyclerView) {
            binding.pager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Same rule as in bindPagerSteps: one page callback from this fragment at a time.
        if (pageChangeCallback != null) {
            binding.pager.unregisterOnPageChangeCallback(pageChangeCallback);
        }

        pageChangeCallback = new ScenePageChangeCallback(this, item, binding);
        binding.pager.registerOnPageChangeCallback(pageChangeCallback);

        // Scene pages use the next and previous listeners on the same two views that ink set pages
        // use.
        binding.textTwo.setOnClickListener(new NextPageClickListener(binding));
        binding.titleText.setOnClickListener(new PreviousPageClickListener(binding));

        binding.setPositiveButtonText(null);
        binding.setNegativeButtonText(null);
        binding.setShowWebManualButtonText(null);
        binding.setMainStatus(item.title);
    }

    /**
     * ステータスカード表示.
     * @param binding バインディング
     * @param item 表示内容
     */
    public void bindStatusCard(SmartBrariZoBinding binding, DefaultItem item) {
        // Same header rule as bindDetailState: the caution button shows only when the item has a
        // header.
        SectionInfo header = item.header;
        if (header != null) {
            setCautionButtonVisible(true);
            new ViewModelProvider(
                    requireActivity()).get(GuideContentViewModel.class)
                        .contentLiveData.setValue(header);
        } else {
            setCautionButtonVisible(false);
        }

        setActionBarTitle(item.name);

        // Card mode clears every mode flag, so only the views the layout shows without a mode
        // remain.
        binding.setIsEmptyVisible(false);
        binding.setIsList(false);
        binding.setIsInkStatus(false);
        binding.setIsPager(false);
        binding.setIsProgress(false);

        // Unlike bindDetailState, the logo is updated on every call, with no action comparison.
        Drawable image = item.icon;
        if (image != null) {
            binding.logoImage.setVisibility(View.VISIBLE);
            binding.logoImage.setImageDrawable(image);
        } else {
            binding.logoImage.setVisibility(View.GONE);
        }

        binding.footnoteText.setText(item.subtitle);

        // item.footer must be non-null. Each of its three labels may be null, and then that
        // button's text is cleared.
        LabelTriple labelTriple = item.footer;
        TextLabel firstLabel = labelTriple.first;
        TextLabel secondLabel = labelTriple.second;
        TextLabel thirdLabel = labelTriple.third;

        if (firstLabel != null) {
            binding.setPositiveButtonText(firstLabel.text);
        } else {
            binding.setPositiveButtonText(null);
        }

        if (secondLabel != null) {
            binding.setNegativeButtonText(secondLabel.text);
        } else {
            binding.setNegativeButtonText(null);
        }

        if (thirdLabel != null) {
            binding.setShowWebManualButtonText(thirdLabel.text);
        } else {
            binding.setShowWebManualButtonText(null);
        }

        // The animation starts on every call when the icon is an AnimatedImageDrawable on API 28
        // or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (image instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable)image).start();
            }
        }

        // A card enables all three footer views. bindSelectionList disables the first two until a
        // row is picked.
        binding.closingText.setEnabled(true);
        binding.textOne.setEnabled(true);
        binding.hintText.setEnabled(true);
        binding.setMainStatus(item.action);
    }

    /**
     * 選択リスト表示.
     * @param binding バインディング
     * @param item 表示内容
     */
    public void bindSelectionList(SmartBrariZoBinding binding, ListItem item) {
        // The same header rule as the other bind methods.
        SectionInfo header = item.header;
        if (header != null) {
            setCautionButtonVisible(true);
            new ViewModelProvider(
                    requireActivity()).get(GuideContentViewModel.class)
                    .contentLiveData.setValue(header);
        } else {
            setCautionButtonVisible(false);
        }

        setActionBarTitle(item.name);

        binding.setIsProgress(false);
        binding.setIsEmptyVisible(false);
        binding.setIsList(true);
        binding.setIsInkStatus(false);
        binding.setIsPager(false);

        // The labels keep the order of item.items, so a row position in the list is also the
        // item's index. onDeviceSelected passes that index to selectPrinterAt.
        ArrayList<String> labels = new ArrayList<>();
        for (NamedItem namedItem : item.items) {
            labels.add(namedItem.text);
        }
        SetupItemAdapter adapter = new SetupItemAdapter(
                requireContext(),
                labels);

        binding.listView.setAdapter(adapter);
        // Single choice lets the adapter mark only one row as selected at a time.
        binding.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        binding.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        binding.listView.setOnItemClickListener(new ItemClickListener(this, binding));

        binding.noteText.setText(item.subtitle);

        // Same footer rule as bindStatusCard: the footer must be non-null, and each null label
        // clears its button.
        LabelTriple labelTriple = item.footer;
        TextLabel firstLabel = labelTriple.first;
        TextLabel secondLabel = labelTriple.second;
        TextLabel thirdLabel = labelTriple.third;

        if (firstLabel != null) {
            binding.setPositiveButtonText(firstLabel.text);
        } else {
            binding.setPositiveButtonText(null);
        }

        if (secondLabel != null) {
            binding.setNegativeButtonText(secondLabel.text);
        } else {
            binding.setNegativeButtonText(null);
        }

        if (thirdLabel != null) {
            binding.setShowWebManualButtonText(thirdLabel.text);
        } else {
            binding.setShowWebManualButtonText(null);
        }

        // The first two footer views stay disabled until onDeviceSelected enables them after a row
        // is chosen. The third stays enabled.
        binding.closingText.setEnabled(false);
        binding.textOne.setEnabled(false);
        binding.hintText.setEnabled(true);
        binding.setMainStatus(item.action);
    }

    /**
     * アクションバーのタイトル設定.
     * @param fragment フラグメント
     * @param title タイトル
     */
    public static void updateActionBarTitle(SmartBrariZoFragment fragment, String title) {
        // A static entry point that forwards to the instance method, for callers that hold the
        // fragment only as an argument.
        fragment.setActionBarTitle(title);
    }

    /**
     * 次へ押下.
     * @param binding view
     * @param v view
     */
    public static void nextPageClick(SmartBrariZoBinding binding, View v) {
        // ViewPager2 clamps the target page into the adapter's range, so pressing this on the last
        // page leaves the pager where it is.
        int pos = binding.pager.getCurrentItem();
        binding.pager.setCurrentItem(pos + 1);
    }

    /**
     * 戻る押下.
     * @param binding view
     * @param v view
     */
    public static void previousPageClick(SmartBrariZoBinding binding, View v) {
        // For the same reason, pressing this on the first page keeps page 0.
        int pos = binding.pager.getCurrentItem();
        binding.pager.setCurrentItem(pos - 1);
    }

    /**
     * 次ページへ.
     * @param binding view
     * @param v view
     */
    public static void advancePage(SmartBrariZoBinding binding, View v) {
        // Does the same as nextPageClick. SmartBrariZoAdvanceClickListener receives the same
        // binding.
        int pos = binding.pager.getCurrentItem();
        binding.pager.setCurrentItem(pos + 1);
    }

    /**
     * 戻る.
     * @param binding view
     * @param v view
     */
    public static void retreatPage(SmartBrariZoBinding binding, View v) {
        // Does the same as previousPageClick. On the first page the clamp keeps page 0.
        int pos = binding.pager.getCurrentItem();
        binding.pager.setCurrentItem(pos - 1);
    }

    /**
     * プリンター一覧選択時.
     * @param binding view
     * @param parent view
     * @param view view
     * @param position pos
     * @param id id
     */
    public void onDeviceSelected(SmartBrariZoBinding binding, AdapterView parent, View view, int position, long id) {
        // Choosing any row enables the two footer views that bindSelectionList disabled.
        binding.closingText.setEnabled(true);
        binding.textOne.setEnabled(true);

        // The position indexes item.items as bound in bindSelectionList.
        viewModel.selectPrinterAt(position);
    }

    /**
     * 注意ダイアログへ遷移.
     * @param v view
     */
    public void showCautionDialog(View v) {
        AnalyticsTracker.logScreen("SGSCautionDialog");
        // Navigates with the nav controller that owns this fragment's view, so it needs the view
        // to exist.
        Navigation.findNavController( requireView() ).navigate( R.id.action_destination_sgs_to_caution );
    }

    /**
     * アクションバーのタイトル設定.
     * @param title タイトル
     */
    public final void setActionBarTitle(@NonNull String title) {
        // When the activity has no support action bar, the title is left as it was.
        ActionBar activityActionBar = ((SmartBrariZoActivity) requireActivity()).getSupportActionBar();
        if (activityActionBar != null) {
            // The default title is hidden and the custom view shown, so the text lands in the
            // custom action_bar_title view.
            activityActionBar.setDisplayShowTitleEnabled(false);
            activityActionBar.setDisplayShowCustomEnabled(true);
            View toolbar = requireActivity().findViewById(R.id.action_bar_custom_view);
            TextView textView = toolbar.findViewById(R.id.action_bar_title);
            textView.setText(title);
        }
    }

    /**
     * ウェブダイアログ表示.
     * @param baseUrl URL
     * @param errorId メッセージID
     */
    public final void showWebDialog(
            @NonNull String baseUrl,
            @NonNull int errorId) {
        // The URL is parsed once and handed to UriVoidObserver. That observer is registered on
        // webViewModel.startEvent after the dialog is shown, and it follows the view lifecycle.
        Uri uri = Uri.parse(baseUrl);

        // The dialog reference is stored so that dismissDialogs can close it. The dialog is not
        // cancelable, so the user has to answer it.
        webNavigateDialog = WebBrariZoNavigateDialogFragment.newInstance(errorId);
        webNavigateDialog.setCancelable(false);
        webNavigateDialog.show(getParentFragmentManager(), "dialog_velvanex_web_gs");
        webViewModel.startEvent.observe(getViewLifecycleOwner(), new UriVoidObserver(this, uri));
    }

    /**
     * 表示中のダイアログを閉じる.
     */
    public final void dismissDialogs() {
        // Each reference is nulled after dismiss, so a second call does not act on the same dialog
        // again.
        if (connectErrorDialog != null) {
            connectErrorDialog.dismiss();
            connectErrorDialog = null;
        }
        if (webNavigateDialog != null) {
            webNavigateDialog.dismiss();
            webNavigateDialog = null;
        }
        // The progress dialog is found by tag because no reference to it is kept.
        FragmentManager manager = getParentFragmentManager();
        Fragment fragment = manager.findFragmentByTag("dialog_progress");
        if (fragment instanceof SmartBrariZoProgressDialogFragment) {
            ((SmartBrariZoProgressDialogFragment) fragment).dismiss();
        }
    }

    /**
     * <pre>
     * ウェブでのセットアップ画面を開く.
     * </pre>
     */
    public void openWebManual(Uri uri, Void t) {
        // ウェブGS遷移済にする.
        setupStore.setWebGsGuided(((PrinterDevice) printer).getProductSerialnumber(), true);
        // Sets the flags the same way as onWebGuideRequested: web setup true and web manual false.
        setupStore.setWebManualGuided(((PrinterDevice) printer).getProductSerialnumber(), false);
        // WEB遷移ログ
        AnalyticsTracker.getInstance().logEvent("ShowWebGS", printer.getModelName(), 1L);

        // Opens the URI given by the web dialog flow, rather than a fixed one, through
        // launchIntentWithOptions with a new ItemFlags.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        AnalyticsTracker.logScreen("WebGSGuideDialog");
        ((SmartBrariZoActivity) getActivity()).launchIntentWithOptions(intent, new ItemFlags(), "LaunchBrowser");
    }
}
