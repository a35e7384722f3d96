/*
 * Downloads content and metadata from a cloud content service on a background HandlerThread and
 * hands results back to the app's presenters. initialize obtains an access token, registering the
 * device first when the first token request fails, and must run after server and config are set.
 * Each request method checks that server info exists, builds a URL from server.apiUrl, checks
 * currentTask, and then posts the network work to the handlerThread looper. The posted work sets
 * currentTask while a task runs and clears it when finished. Results go back through casts of the
 * callback to concrete listener types, and UI work is posted to presenter handlers unless the
 * presenter's view is null.
 */
package app.cms.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import app.net.client.ClientConfig;
import app.net.client.ClientFacade;
import app.ccs.auth.RegistrationResult;
import app.net.client.RequestListener;
import app.platform.sdk.atp.client.core.base.logging.AtpLogger;
import app.ccs.auth.register.DeviceRegistrar;
import app.config.profile.ProfileConfig;
import app.net.request.RequestResult;
import app.print.image.FileListAdapter;
import app.print.image.ImageUtil;
import app.print.image.ImageListAdapter;
import app.print.image.AdapterRefreshTaskAlt;
import app.printer.setup.AdapterRefreshTask;
import app.printer.setup.AddressRunnable;
import app.printer.setup.ApplyNetworkRunnable;
import app.printer.setup.CloudEulaPresenter;
import app.printer.setup.ConnectionListener;
import app.printer.setup.ErrorCodeListener;
import app.printer.setup.EulaListener;
import app.printer.setup.EmptyListTask;
import app.printer.setup.PostFinishRunnable;
import app.printer.setup.PostHideRunnable;
import app.printer.setup.PostRefreshRunnable;
import app.printer.setup.PostUpdateRunnable;
import app.printer.setup.PrinterSetupPresenter;
import app.printer.setup.RegisterListener;
import app.printer.setup.ReloadTask;
import app.printer.setup.ResetRunnable;
import app.printer.setup.SearchListener;
import app.printer.setup.ShowMessageTask;
import app.ui.listener.CloudContentOpenTask;
import app.ui.listener.CloudDownloadItemHolder;
import app.util.EventLogger;
import app.menu.ShareTextInfo;
import cloud.valvolia.ccs.CloudServiceClient;
import cloud.valvolia.ccs.AuthRetryCallback;
import cloud.valvolia.ccs.FolderRetryHandler;
import cloud.valvolia.ccs.ServiceListHandler;
import cloud.valvolia.ccs.SignOutHandler;
import wifi.pairing.session.ContentListListener;
import wifi.pairing.session.PrinterConnectionHandler;
import wifi.pairing.session.SessionListenerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentDownloadActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudService extends DownloadEngine {
    /**
     * Callback URL sent by the authorize retry path when another request is already running.
     */
    private static final String CALLBACK_URL = "exampleapp://authcompleted";

    /**
     * Sent as the requested scopes in every token request, and used as the allowedHosts of the
     * registration profile.
     */
    public final String[] scopes = {"ijp.sse.ccs"};

    /**
     * Only connectTimeout is read from this, and initialize copies it into the client config.
     */
    public DownloadEngine.DownloadConfig config;
    /**
     * Null means not initialized, and every request method then reports code 1001 or its listener
     * equivalent. apiUrl is the base of every request URL. registrationServer and tokenServer
     * replace the client defaults only when they are non-empty.
     */
    public DownloadEngine.ServerInfo server;
    /**
     * Copied into the registration profile when the first token request fails.
     */
    public String deviceId;
    public String userAgent;
    /**
     * Sent as the lang query parameter by authorize and fetchServiceList.
     */
    public String language;
    /**
     * Set by initialize. It holds the token data on success and null when registration or the
     * second token request fails.
     */
    public String accessToken;
    public Context context;
    /**
     * Non-null while a posted request is running on handlerThread. getContent, getContentsList,
     * fetchServiceList and logout answer 1002 while it is set, and authorize and getUserId wait
     * and re-issue instead.
     */
    public RetryableTask currentTask;
    /**
     * Its looper runs every request, so the thread must be started before any request method is
     * called, because each of them builds a Handler from getLooper().
     */
    public HandlerThread handlerThread;

    /**
     * Gets the token in up to two attempts. If the first request returns code 0, its data becomes
     * the token. Otherwise the device is registered and, only if registration succeeds, the token
     * is requested again. The outcome is reported only through service.accessToken.
     */
    public static void initialize(CloudService service, Context context) {
        RequestListener requestListener = new RequestListener();
        ClientConfig clientConfig = new ClientConfig();
        {
            // A null or empty server value leaves the ClientConfig default in place, so only
            // non-empty overrides are applied.
            if ((service.server.registrationServer != null) && (service.server.registrationServer.length() > 0)) {
                clientConfig.registrationServer = service.server.registrationServer;
            }

            if ((service.server.tokenServer != null) && (service.server.tokenServer.length() > 0)) {
                clientConfig.tokenServer = service.server.tokenServer;
            }

            clientConfig.connectTimeout = service.config.connectTimeout;
            clientConfig.userAgent = service.userAgent;
        }

        ClientFacade clientFacade = new ClientFacade(clientConfig);
        // Code 0 is the only success value here. Any other code falls through to device
        // registration instead of failing at once.
        RequestResult requestResult = clientFacade.performRequest(service.scopes, context, null, requestListener);

        if (requestResult.code == 0) {
            service.accessToken = requestResult.data;
            return;
        }

        new ClientFacade(clientConfig);
        ProfileConfig profileConfig = new ProfileConfig();
        {
            profileConfig.deviceId = service.deviceId;
            profileConfig.accountId = "libccs";
            profileConfig.sessionToken = "libccs";
            profileConfig.allowedHosts = service.scopes;
            profileConfig.blockedHosts = new String[]{""};
        }
        RegistrationResult registrationResult;
        // Registration runs while holding the static ClientFacade.lock, so it never overlaps other
        // code that synchronizes on the same lock.
        synchronized (ClientFacade.lock) {
            AtpLogger.log(3, "start");
            registrationResult = new DeviceRegistrar().register(profileConfig, context, requestListener);
            AtpLogger.logValue(3, registrationResult.code);
            AtpLogger.logValue(3, registrationResult.status);
            AtpLogger.log(3, registrationResult.message);
        }

        // When registration fails, the token is cleared and no second token request is made.
        if (registrationResult.code != 0) {
            {
                StringBuilder sbLog = EventLogger.newBuilder("registerDevice error");
                sbLog.append(registrationResult.message);
                sbLog.append(",");
                sbLog.append(registrationResult.detail);

                CcsLog.debug(sbLog.toString());
            }
            service.accessToken = null;
        } else {
            // After a successful registration, the token is requested again with a fresh facade
            // and the same config. A failure here also leaves accessToken null.
            RequestResult tokenResult = new ClientFacade(clientConfig).performRequest(service.scopes, context, null, requestListener);

            if (tokenResult.code != 0) {
                {
                    StringBuilder sbLog = EventLogger.newBuilder("getAccessToken error");
                    sbLog.append(tokenResult.message);
                    sbLog.append(",");
                    sbLog.append(tokenResult.detail);

                    CcsLog.debug(sbLog.toString());
                }
                service.accessToken = null;
            } else {
                service.accessToken = tokenResult.data;
            }
        }
    }

    /**
     * Clears currentTask before invoking the callback, so a callback that starts a new request
     * does not get rejected with 1002 by its own finished task.
     */
    public static void notifyError(CloudService service, int code, String message, DownloadEngine.ErrorCallback callback) {
        service.currentTask = null;
        callback.onError(new DownloadEngine.ErrorInfo(code, message));
    }

    /**
     * Same as notifyError, except that the error info carried by the exception is forwarded
     * unchanged.
     */
    public static void notifyException(CloudService service, CcsException exception, DownloadEngine.ErrorCallback callback) {
        service.currentTask = null;
        callback.onError(exception.error);
    }

    /**
     * authorize
     * @param serviceType
     * @param callbackUrl
     * @param callback
     */
    @Override
    public void authorize(final String serviceType, final String callbackUrl, final AuthorizeCallback callback) {
        CcsLog.info("authorize called");

        {
            // Not initialized: code 1001 goes to the wrapped ErrorCodeListener only while the
            // client is not cancelled. The callback must be an AuthRetryCallback wrapping an
            // ErrorCodeListener, or the casts fail.
            if (server == null) {
                AuthRetryCallback authorizeCallback = (AuthRetryCallback) callback;
                if (!authorizeCallback.client.cancelled) {
                    ((ErrorCodeListener) authorizeCallback.callback).onError(1001);
                }
                return;
            }
        }

        final String url;
        {
            // With apiUrl A, serviceType s, language en and callbackUrl c, the URL is
            // A/services/s/authorize?lang=en&callbackUrl=c. The parts are appended exactly as
            // given.
            StringBuilder sb = new StringBuilder();
            EventLogger.appendAll(sb,
                    server.apiUrl,
                    "/services/",
                    serviceType,
                    "/authorize?lang=");
            sb.append(language);

            sb.append("&callbackUrl=");
            sb.append(callbackUrl);
            url = sb.toString();
        }

        // While another task runs, this does not answer 1002. It blocks the calling thread for 500
        // ms and then starts a new authorization with a new AuthRetryCallback built from the same
        // client, listener and service name.
        if (currentTask != null) {
            AuthRetryCallback authorizeCallback = (AuthRetryCallback) callback;
            {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    // nop
                }
            }
            {
                // Another request is running: retry the authorization with a fresh callback.
                CloudServiceClient client = authorizeCallback.client;
                String serviceName = authorizeCallback.serviceName;
                CloudServiceClient.AuthCallback listener = authorizeCallback.callback;
                // The flag is reset before re-issuing, because the not-initialized branch above
                // reports only when it is false.
                client.cancelled = false;
                // The retry goes through CloudServiceClient.ccsLibrary and always sends CALLBACK_URL as
                // the callback URL, not the callbackUrl passed to this call.
                CloudServiceClient.ccsLibrary.authorize(serviceName, CALLBACK_URL,
                        new AuthRetryCallback(client, listener, serviceName));
                return ;
            }
        }

        // Posted to the handlerThread looper, so all requests from this class run one after
        // another in posting order.
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The caller's callback becomes the task's progressTracker, and currentTask points
                // at this task so a cancel can reach it.
                RedirectTask cloudRedirect = new RedirectTask();

                currentTask = cloudRedirect;
                cloudRedirect.progressTracker = callback;

                String redirectUrl = null;

                try {
                    redirectUrl = cloudRedirect.getRedirectUrl(url);
                    CcsLog.info("authorize success");
                } catch (CcsException e) {
                    {
                        CcsLog.info("authorize failed");
                        CcsLog.errorWithException("error=", e);
                    }
                    notifyException(CloudService.this, e, callback);

                    return;
                }

                // currentTask is cleared on every exit from each runnable, directly or through
                // notifyError and notifyException. An exit that skipped this would make every
                // later content, list, service list and logout call fail with 1002.
                currentTask = null;
                AuthRetryCallback authorizeCallback = (AuthRetryCallback) callback;
                // A non-empty redirect URL is shown through ShowMessageTask on the presenter's
                // handler, and it is dropped when the view is gone. A null or empty URL calls
                // onError(-1) directly on the handler thread.
                if (redirectUrl != null && !redirectUrl.isEmpty()) {
                    ErrorCodeListener resultHandler = (ErrorCodeListener) authorizeCallback.callback;
                    PrinterSetupPresenter presenter = resultHandler.owner.presenter;
                    if (presenter.view == null) {
                        return;
                    }
                    presenter.handler.post(new ShowMessageTask(resultHandler, redirectUrl));
                    return;
                }
                ((ErrorCodeListener) authorizeCallback.callback).onError(-1);
            }
        });
    }

    /**
     * getContent
     * @param service
     * @param entryId
     * @param filePath
     * @param callback
     */
    @Override
    public void getContent(final String service, final String entryId,
                       final String filePath, final GetContentCallback callback) {
        CcsLog.info("getContent called");

        {
            // Reported straight through the callback rather than through notifyError, because no
            // task has been started and currentTask is left unchanged.
            if (server == null) {
                callback.onError(new DownloadEngine.ErrorInfo(1001, "Not Initialized."));
                return;
            }
        }

        final String url;
        {
            // For example, apiUrl A, service s and entryId e give A/services/s/file?entryId=e.
            StringBuilder sb = new StringBuilder();
            EventLogger.appendAll(sb,
                    server.apiUrl,
                    "/services/",
                    service,
                    "/file?entryId=");
            sb.append(entryId);
            url = sb.toString();
        }

        // Unlike authorize and getUserId, a busy engine is reported at once as 1002 without
        // waiting.
        if (currentTask != null) {
            callback.onError(new DownloadEngine.ErrorInfo(1002, "Running..."));
            return;
        }

        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                // The download has two phases. A DataTask first resolves the real download URL,
                // and then a DownloadTask writes the file. currentTask is switched to each phase
                // in turn so a cancel targets whichever one is active.
                DataTask dataTask = new DataTask();
                currentTask = dataTask;
                dataTask.progressTracker = new DownloadEngine.CodeCallback() {
                    @Override
                    public void onCode(int code) {
                        // Progress is not reported for content downloads.
                    }
                };

                JSONObject jsonObject = null;

                try {
                    // Uses getWithRetry with true, while the other requests in this class call
                    // plain get.
                    jsonObject = dataTask.getWithRetry(url, true);
                    CcsLog.info("getContent. get download url success");
                    CcsLog.writeJsonFile("getContentUrl.log", jsonObject);
                } catch (CcsException e) {
                    {
                        CcsLog.info("getContent failed");
                        CcsLog.errorWithException("error=", e);
                    }
                    notifyException(CloudService.this, e, callback);

                    return;
                }

                String fileDownloadUrl = "";

                try {
                    // The response must carry a string field named url. If it is missing or not a
                    // string, a JSONException is raised and reported as 1099 with the exception
                    // message.
                    fileDownloadUrl = jsonObject.getString("url");
                } catch (JSONException e) {
                    {
                        CcsLog.errorWithException("getContent json parse failed", e);
                    }
                    notifyError(CloudService.this,
                            1099,
                            e.getMessage(),
                            callback);

                    return;
                }

                // Here currentTask is still the DataTask, so a cancel that arrived during URL
                // resolution stops the work with 1003 before any file is written.
                if (currentTask.cancelled) {
                    notifyError(CloudService.this,
                            1003,
                            "Canceled.",
                            callback);
                    return;
                }

                DownloadTask downloadTask = new DownloadTask();
                currentTask = downloadTask;
                downloadTask.progressTracker = new DownloadEngine.CodeCallback() {
                    @Override
                    public void onCode(int code) {
                        // Progress is not reported for content downloads.
                    }
                };

                try {
                    downloadTask.download(fileDownloadUrl, filePath);
                    CcsLog.info("getContent. download success");
                } catch (CcsException e) {
                    {
                        CcsLog.info("getContent failed");
                        CcsLog.errorWithException("error=", e);
                    }
                    notifyException(CloudService.this, e, callback);

                    return;
                }

                currentTask = null;
                // On success the callback must be a ContentHandler whose holder is a
                // CloudDownloadItemHolder. The stored URI comes from holder.fileName rather than
                // the filePath argument, and opening is posted to the activity's UI thread.
                CloudDownloadItemHolder holder =
                        (CloudDownloadItemHolder) ((CloudServiceClient.ContentHandler) callback).holder;
                holder.activity.downloadedFileUri = Uri.fromFile(new File(holder.fileName));
                CloudContentDownloadActivity activity = holder.activity;
                activity.runOnUiThread(new CloudContentOpenTask(activity));
            }
        });
    }

    /**
     * getContentsList
     * @param service
     * @param entryId
     * @param page
     * @param count
     * @param callback
     */
    @Override
    public void getContentsList(final String service, final String entryId,
                         final int page, int count, final GetContentsListCallback callback) {
        CcsLog.info("getContentsList called");

        {
            if (server == null) {
                callback.onError(new DownloadEngine.ErrorInfo(1001, "Not Initialized."));
                return;
            }
        }

        final String url;
        {
            // For example, count 20, entryId e and page 2 give
            // A/services/s/list?count=20&entryId=e&page=2.
            StringBuilder sb = new StringBuilder();
            EventLogger.appendAll(sb,
                    server.apiUrl,
                    "/services/",
                    service,
                    "/list?count=");
            sb.append(count);
            sb.append("&entryId=");
            sb.append(entryId);
            sb.append("&page=");
            sb.append(page);
            url = sb.toString();
        }

        if (currentTask != null) {
            callback.onError(new DownloadEngine.ErrorInfo(1002, "Running..."));
            return;
        }

        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DataTask downloadTask = new DataTask();
                currentTask = downloadTask;
                downloadTask.progressTracker = callback;

                JSONObject jsonObject = null;

                try {
                    jsonObject = downloadTask.get(url);
                    CcsLog.info("getContentsList success");
                    CcsLog.writeJsonFile("getContentsList.log", jsonObject);
                } catch (CcsException e) {
                    {
                        CcsLog.info("getContentsList failed");
                        CcsLog.errorWithException("error=", e);
                    }
                    notifyException(CloudService.this, e, callback);

                    return;
                }

                Map<String, Object> map = ImageUtil.jsonObjectToMap(jsonObject);

                // currentTask is cleared before parsing, so the errors below go to the
                // ContentListListener as -1 and do not pass through notifyError.
                currentTask = null;

                CloudServiceClient.ContentsListCallback listCallback = (CloudServiceClient.ContentsListCallback) callback;
                ArrayList list;
                try {
                    list = CloudServiceClient.parseContents(listCallback.client, map, listCallback.request);
                } catch (Exception e) {
                    ((ContentListListener) listCallback.listener).onError(-1);
                    return;
                }

                boolean isLastPage;
                try {
                    // A null nextToken means the last page, and the value next means more pages
                    // follow. A missing paging map, a non-string token or any other value ends up
                    // in the catch block and reports -1.
                    String nextToken = (String) ((Map) map.get("paging")).get("nextToken");
                    if (nextToken == null) {
                        isLastPage = true;
                    } else {
                        // Only a missing token or "next" is accepted.
                        if (!nextToken.equals("next")) {
                            throw new RuntimeException();
                        }
                        isLastPage = false;
                    }
                } catch (Exception e) {
                    ((ContentListListener) listCallback.listener).onError(-1);
                    return;
                }

                ContentListListener loadCallback = (ContentListListener) listCallback.listener;
                PrinterConnectionHandler model = loadCallback.model;
                // The model's pendingItems list is created on the first page and then collects
                // every page's items.
                if (model.pendingItems == null) {
                    model.pendingItems = new ArrayList<>();
                }
                loadCallback.model.pendingItems.addAll(list);

                RegisterListener listListener = (RegisterListener) loadCallback.model.listener;
                PrinterSetupPresenter presenter = listListener.presenter;
                // busy is set to the last-page flag, so it is true once no further page exists.
                presenter.busy = isLastPage;
                presenter.state = PrinterSetupPresenter.State.IDLE;
                if (presenter.view != null) {
                    // ReloadTask is posted only when printerAddress is exactly the empty string. A
                    // null address skips it.
                    String folderId = presenter.printerAddress;
                    if (folderId != null && folderId.equals("")) {
                        listListener.presenter.handler.post(new ReloadTask(listListener));
                    }
                }

                // Trace: page 1 returns an empty list with no nextToken, so busy is true and the
                // adapter count is 0, and EmptyListTask is posted. An empty page in any other
                // situation still falls through to the adapter refresh.
                if (list.isEmpty()) {
                    PrinterSetupPresenter listPresenter = listListener.presenter;
                    if (listPresenter.busy && listPresenter.fileList.getCount() <= 0) {
                        if (listListener.presenter.view == null) {
                            return;
                        }
                        listListener.presenter.handler.post(new EmptyListTask(listListener, list));
                        return;
                    }
                }

                // The first page becomes the adapter's list, and later pages are appended to it.
                FileListAdapter adapter = listListener.presenter.fileList;
                ArrayList items = adapter.items;
                if (items == null) {
                    adapter.items = list;
                } else {
                    items.addAll(list);
                }

                PrinterSetupPresenter listPresenter = listListener.presenter;
                // attempts counts the pages added to the adapter and goes up even when the view is
                // gone and no refresh is posted.
                listPresenter.attempts++;
                if (listPresenter.view == null) {
                    return;
                }
                listPresenter.handler.post(new AdapterRefreshTask(listListener));
            }
        });
    }

    /**
     * getServiceList
     * @param callback
     */
    @Override
    public void fetchServiceList(final GetServiceListCallback callback) {
        CcsLog.info("getServiceList called");

        {
            if (server == null) {
                callback.onError(new DownloadEngine.ErrorInfo(1001, "Not Initialized."));
                return ;
            }
        }

        final String url;
        {
            // With apiUrl A and language en, the URL is A/services?lang=en.
            StringBuilder sb = new StringBuilder();
            sb.append(server.apiUrl);
            sb.append("/services");

            sb.append("?lang=").append(language);
            url = sb.toString();
        }

        if (currentTask != null) {
            callback.onError(new DownloadEngine.ErrorInfo(1002, "Running..."));
            return ;
        }

        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DataTask downloadTask = new DataTask();
                currentTask = downloadTask;
                downloadTask.progressTracker = callback;

                JSONObject jSONObject = null;

                try {
                    jSONObject = downloadTask.get(url);
                    CcsLog.info("getServiceList success");
                    CcsLog.writeJsonFile("getServiceList.log", jSONObject);
                } catch (CcsException e) {
                    {
                        CcsLog.info("getServiceList failed");
                        CcsLog.errorWithException("error=", e);
                    }
                    notifyException(CloudService.this, e, callback);

                    return;
                }

                Map<String, Object> resultMap = ImageUtil.jsonObjectToMap(jSONObject);

                // Cleared before parsing. From here on, failures call onError(-1) on the
                // EulaListener reached through the SessionListenerAdapter's wrapped holder, not
                // through notifyError.
                currentTask = null;

                ServiceListHandler serviceCallback = (ServiceListHandler) callback;
                ArrayList list;
                try {
                    list = CloudServiceClient.parseServices(serviceCallback.client, resultMap);
                } catch (Exception e) {
                    ((EulaListener) ((SessionListenerAdapter) serviceCallback.callback).wrapped.holder.callback).onError(-1);
                    return;
                }

                String privacyPolicy;
                String termsVersion;
                String eula;
                try {
                    // When terms is absent, termsVersion, eula and privacyPolicy all end up as the
                    // empty string. A key missing inside terms gives null, and a non-string value
                    // throws ClassCastException, which reports -1.
                    Map versionTerms = (Map) resultMap.get("terms");
                    privacyPolicy = "";
                    if (versionTerms == null) {
                        termsVersion = "";
                    } else {
                        termsVersion = (String) versionTerms.get("termsVersion");
                    }
                    Map eulaTerms = (Map) resultMap.get("terms");
                    if (eulaTerms == null) {
                        eula = "";
                    } else {
                        eula = (String) eulaTerms.get("eula");
                    }
                    Map policyTerms = (Map) resultMap.get("terms");
                    if (policyTerms != null) {
                        privacyPolicy = (String) policyTerms.get("pp");
                    }
                } catch (Exception e) {
                    ((EulaListener) ((SessionListenerAdapter) serviceCallback.callback).wrapped.holder.callback).onError(-1);
                    return;
                }

                EulaListener eulaListener = (EulaListener) ((SessionListenerAdapter) serviceCallback.callback).wrapped.holder.callback;
                // needsCheck is cleared before any of the outcomes below is chosen.
                eulaListener.presenter.needsCheck = false;
                // An empty service list posts PostFinishRunnable and skips the terms checks.
                if (list.isEmpty()) {
                    CloudEulaPresenter presenter = eulaListener.presenter;
                    if (presenter.view == null) {
                        return;
                    }
                    presenter.handler.post(new PostFinishRunnable(eulaListener));
                    return;
                }

                // Every service needs both an id and a name.
                for (ShareTextInfo item : (ArrayList<ShareTextInfo>) list) {
                    String id = item.title;
                    if (id != null && !id.isEmpty()) {
                        String name = item.body;
                        if (name != null && !name.isEmpty()) {
                            continue;
                        }
                    }
                    CloudEulaPresenter presenter = eulaListener.presenter;
                    if (presenter.view == null) {
                        return;
                    }
                    presenter.handler.post(new PostHideRunnable(eulaListener));
                    return;
                }

                // All three terms texts must be non-empty. The adapter gets AdapterRefreshTask
                // when it is filled for the first time and AdapterRefreshTaskAlt when items are
                // appended. PostUpdateRunnable is posted without the view check used on the other
                // paths.
                if (termsVersion != null && !termsVersion.isEmpty() && eula != null && !eula.isEmpty()
                        && privacyPolicy != null && !privacyPolicy.isEmpty()) {
                    CloudEulaPresenter presenter = eulaListener.presenter;
                    presenter.eulaVersion = termsVersion;
                    presenter.eulaText = eula;
                    presenter.privacyText = privacyPolicy;
                    ImageListAdapter adapter = presenter.adapter;
                    ArrayList items = adapter.items;
                    if (items == null) {
                        adapter.items = list;
                        adapter.mainHandler.post(new app.print.image.AdapterRefreshTask(adapter));
                    } else {
                        items.addAll(list);
                        adapter.mainHandler.post(new AdapterRefreshTaskAlt(adapter));
                    }
                    eulaListener.presenter.handler.post(new PostUpdateRunnable(eulaListener));
                    return;
                }

                // Example: termsVersion and eula set but pp empty, so the presenter keeps its old
                // terms and PostRefreshRunnable is posted instead.
                CloudEulaPresenter presenter = eulaListener.presenter;
                if (presenter.view == null) {
                    return;
                }
                presenter.handler.post(new PostRefreshRunnable(eulaListener));
            }
        });
    }

    /**
     * getUserId
     * @param service
     * @param callback
     */
    @Override
    public void getUserId(String service, final GetUserIdCallback callback) {
        CcsLog.info("getUserId called");

        {
            if (server == null) {
                // Not initialized: ResetRunnable is posted only when the client is not cancelled
                // and the view still exists. No error code is passed.
                FolderRetryHandler userIdCallback = (FolderRetryHandler) callback;
                if (!userIdCallback.client.cancelled) {
                    ConnectionListener listener = (ConnectionListener) userIdCallback.callback;
                    PrinterSetupPresenter presenter = listener.presenter;
                    if (presenter.view == null) {
                        return;
                    }
                    presenter.handler.post(new ResetRunnable(listener));
                }
                return;
            }
        }

        final String url;
        {
            // For example, apiUrl A and service s give A/services/s/user.
            StringBuilder sb = new StringBuilder();
            sb.append(server.apiUrl);
            sb.append("/services/");
            sb.append(service);
            sb.append("/user");
            url = sb.toString();
        }

        // Busy: this waits 500 ms on the calling thread and then asks again through ccsLibrary
        // with a new FolderRetryHandler. The handler's token field is used as the service name and
        // the cancelled flag is reset first.
        if (currentTask != null) {
            FolderRetryHandler userIdCallback = (FolderRetryHandler) callback;
            {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    // nop
                }
            }
            // Another request is running: ask again with a fresh callback.
            CloudServiceClient client = userIdCallback.client;
            String serviceName = userIdCallback.token;
            CloudServiceClient.FolderCallback listener = userIdCallback.callback;
            client.cancelled = false;
            CloudServiceClient.ccsLibrary.getUserId(serviceName, new FolderRetryHandler(client, listener, serviceName));
            return ;
        }

        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DataTask downloadTask = new DataTask();
                currentTask = downloadTask;
                downloadTask.progressTracker = callback;

                JSONObject jSONObject = null;

                try {
                    jSONObject = downloadTask.get(url);
                    CcsLog.info("getUserId success");
                } catch (CcsException e) {
                    {
                        CcsLog.info("getUserId failed");
                        CcsLog.errorWithException("error=", e);
                    }
                    notifyException(CloudService.this, e, callback);

                    return;
                }

                Map<String, Object> map = ImageUtil.jsonObjectToMap(jSONObject);

                currentTask = null;

                FolderRetryHandler userIdCallback = (FolderRetryHandler) callback;
                String email = null;
                {
                    // A missing or non-string email becomes the empty string, so
                    // ApplyNetworkRunnable never receives null from this field.
                    Object emailValue = map.get("email");
                    if (emailValue instanceof String) {
                        email = (String) emailValue;
                    } else {
                        email = "";
                    }
                }

                ConnectionListener listener = (ConnectionListener) userIdCallback.callback;
                if (listener.presenter.view == null) {
                    return;
                }
                // The service name is read from the serviceName preferences under keyServiceName
                // and is null if it was never saved.
                String serviceName = MyApplication.getInstance().getSharedPreferences("serviceName", Context.MODE_PRIVATE)
                        .getString("keyServiceName", null);
                listener.presenter.handler.post(new ApplyNetworkRunnable(listener, serviceName, email));
            }
        });
    }

    /**
     * logout
     * @param service
     * @param callback
     */
    @Override
    public void logout(String service, final LogoutCallback callback) {
        CcsLog.info("logout called");

        {
            if (server == null) {
                callback.onError(new DownloadEngine.ErrorInfo(1001, "Not Initialized..."));
                return ;
            }
        }

        final String url;
        {
            // For example, apiUrl A and service s give A/services/s/token, which is sent as an
            // HTTP DELETE.
            StringBuilder sb = new StringBuilder();
            sb.append(server.apiUrl);
            sb.append("/services/");
            sb.append(service);
            sb.append("/token");
            url = sb.toString();
        }

        if (currentTask != null) {
            callback.onError(new DownloadEngine.ErrorInfo(1002, "Running..."));
            return ;
        }

        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DataTask dataTask = new DataTask();
                currentTask = dataTask;
                dataTask.progressTracker = callback;

                JSONObject jSONObject = null;

                try {
                    jSONObject = dataTask.delete(url);
                    CcsLog.info("logout success");
                } catch (CcsException e) {
                    {
                        CcsLog.info("logout failed");
                        CcsLog.errorWithException("error=", e);
                    }
                    notifyException(CloudService.this, e, callback);

                    return;
                }

                Map<String, Object> resultMap = ImageUtil.jsonObjectToMap(jSONObject);

                currentTask = null;

                SignOutHandler logoutCallback = (SignOutHandler) callback;
                String logoutUrl = null;
                    // The url field of the response is passed to AddressRunnable. It becomes the
                    // empty string when it is missing or not a string.
                    Object urlValue = resultMap.get("url");
                    if (urlValue instanceof String) {
                        logoutUrl = (String) urlValue;
                    } else {
                        logoutUrl = "";
                    }

                // The callback must be a SignOutHandler wrapping a SearchListener. Nothing is
                // posted once the presenter's view is null.
                SearchListener listener = (SearchListener) logoutCallback.callback;
                PrinterSetupPresenter presenter = listener.presenter;
                if (presenter.view == null) {
                    return;
                }
                presenter.handler.post(new AddressRunnable(listener, logoutUrl));
            }
        });
    }

}
