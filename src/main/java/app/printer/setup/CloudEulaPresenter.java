/*
 * Prepares and starts the shared cloud service library for the EULA flow and keeps the EULA texts
 * in private preferences. The constructor builds a CloudServiceClient and a SessionHolder wired to
 * EulaListener, which posts error handling back through the main-thread handler. attachView
 * creates the cloud service directories. onStop shows a no-network error or configures the library
 * and starts a CcbTokenTask on a new background thread. onPause hides loading and cancels the
 * session. saveEula persists eulaVersion, eulaText and privacyText.
 */
package app.printer.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.notice.AppConfig;
import app.presenter.PresenterView;
import app.ui.contract.ScanPresenter;
import app.ui.contract.ScanView;
import app.print.image.ImageListAdapter;
import app.print.image.ImageUtil;
import app.cms.core.DownloadEngine;
import cloud.valvolia.ccs.CloudServiceClient;
import cloud.valvolia.ccs.InitErrorHandler;
import cloud.valvolia.ccs.ServiceConfig;
import wifi.pairing.session.SessionHolder;
import wifi.pairing.session.SessionHandleAdapter;
import app.print.context.PrinterHelper;
import app.cms.core.CcsLog;
import app.cms.core.CloudService;
import app.cms.core.CcbTokenTask;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import app.util.EventLogger;

public class CloudEulaPresenter extends ScanPresenter {
    public Context context;
    public ImageListAdapter adapter;
    public SessionHolder registrar;
    /**
     * Bound to the main looper, so EulaListener's posted runnables touch the view on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CloudServiceClient connection;
    /**
     * Field initializers run before the constructor body, so registrar is built with this listener
     * already set.
     */
    public SessionHolder.SessionCallback registrationListener = new EulaListener(this);

    /**
     * Opened from the application context at field initialization, not from the context passed to
     * the constructor.
     */
    public SharedPreferences prefs = MyApplication.getAppContext()
            .getSharedPreferences("CPISCloudServiceEula", Context.MODE_PRIVATE);

    @Nullable public ScanView view;
    public String eulaVersion = null;
    public String eulaText = null;
    public String privacyText = null;
    public int status = -1;
    public boolean needsCheck = true;

    public CloudEulaPresenter(Context context, ImageListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        this.connection = new CloudServiceClient(context);

        this.registrar = new SessionHolder(this.connection, this.registrationListener);
        PrinterHelper.initImageCache(context);
    }

    @Override
    public void attachView(@NonNull ScanView view) {
        // The same directories are created again on every attach.
        this.view = view;
        PrinterHelper.createCloudServicesDir();
        ImageUtil.createDirectoryPath(CloudServiceClient.SERVICES_DIR, false);
        ImageUtil.createDirectoryPath(CloudServiceClient.THUMBNAILS_DIR, false);
        ImageUtil.createDirectoryPath(CloudServiceClient.CONTENTS_DIR, false);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onPause() {
        if (null != this.view) {
            this.view.hideLoading();
        }
        // The session is cancelled on every pause, even when no view is attached.
        this.registrar.session.cancel();
    }

    @Override
    public void onStop() {
        // Without network, an attached view has its loading hidden and gets the cloud error that
        // exits; with no view the method returns at once.
        if (!CloudServiceClient.hasNetwork(this.context)) {
            if (null == this.view) {
                return;
            }
            view.hideLoading();
            view.showCloudErrorAndExit();
        }
        // Network is tested again, so initialization runs only when it is available and needsCheck
        // is set.
        if (CloudServiceClient.hasNetwork(this.context) && this.needsCheck) {
            if (null != this.view) {
                view.showLoading();
            }
            // Configure the cloud service and initialize it on its own worker thread
            SessionHolder holder = this.registrar;
            CloudServiceClient client = holder.session;
            SessionHandleAdapter initHandler = new SessionHandleAdapter(holder);
            client.cancelled = false;
            DownloadEngine.ServerInfo config = new DownloadEngine.ServerInfo();
            config.apiUrl = ServiceConfig.apiUrl;
            config.registrationServer = null;
            config.tokenServer = null;
            DownloadEngine.DownloadConfig options = new DownloadEngine.DownloadConfig();
            options.logLevel = CloudService.LogLevel.LogLevelNone;
            String clientName = client.context.getResources().getString(2131820623);
            DownloadEngine service = CloudServiceClient.ccsLibrary;
            Context serviceContext = client.context;
            String appVersion = AppConfig.getVersionName();
            InitErrorHandler callback = new InitErrorHandler(client, initHandler);
            // service is the static CloudServiceClient.ccsLibrary, so the fields set below change
            // the one instance every client shares.
            CloudService impl = (CloudService) service;
            impl.server = config;
            impl.config = options;
            impl.deviceId = "YOUR_APP_ID";
            impl.userAgent = appVersion;
            impl.language = clientName;
            impl.context = serviceContext;
            // A missing API URL goes to the same error callback with code 1000, and the method
            // returns before any thread starts, so no CcbTokenTask runs.
            if (null == config.apiUrl) {
                callback.onError(new DownloadEngine.ErrorInfo(1000, "Invaid Server URL."));
                return;
            }
            // Log settings come from CloudService.getInstance() rather than from options, and are
            // copied into the static CcsLog fields before the first log line.
            DownloadEngine.DownloadConfig currentOptions = ((CloudService) CloudService.getInstance()).config;
            CcsLog.logLevel = currentOptions.logLevel;
            String logDir = currentOptions.logDir;
            CcsLog.logDirectory = logDir;
            if (null != logDir) {
                // Example: a log directory of "/sdcard/logs" gives "/sdcard/logs/libccs.log"; with
                // a null directory the file path is left as it was.
                CcsLog.logFilePath = EventLogger.concat(new StringBuilder(), CcsLog.logDirectory, "/libccs.log");
            }
            CcsLog.info("initialize called");
            // Each call that reaches this point starts a new HandlerThread and stores it in
            // impl.handlerThread. The token task then runs on that thread's looper, off the main
            // thread.
            HandlerThread thread = new HandlerThread("libcms_run_queue");
            impl.handlerThread = thread;
            thread.start();
            new Handler(impl.handlerThread.getLooper()).post(new CcbTokenTask(impl, callback));
        }
    }

    /**
     * Writes the three EULA fields under fixed keys; apply() updates the in-memory preferences at
     * once and writes to disk in the background.
     */
    public final void saveEula() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CloudSeviceEulaVersion", eulaVersion);
        editor.putString("CloudSeviceEula", eulaText);
        editor.putString("CloudSevicePP", privacyText);
        editor.apply();
    }

}
