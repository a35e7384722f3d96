package app.cms.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import app.net.client.ClientConfig;
import app.net.client.ClientFacade;
import app.ccs.auth.RegistrationResult;
import app.net.client.RequestListener;
import app.ccs.auth.log.LibLog;
import app.ccs.auth.register.DeviceRegistrar;
import app.config.profile.ProfileConfig;
import app.ccs.auth.result.RequestResult;
import app.print.image.ContentListAdapter;
import app.print.image.ImageUtil;
import app.print.image.ServiceListAdapter;
import app.print.image.ServiceListAppendTask;
import app.print.image.ServiceListSetTask;
import app.printer.setup.AdapterRefreshTask;
import app.printer.setup.AuthorizeResultHandler;
import app.printer.setup.AuthorizeSuccessTask;
import app.printer.setup.CloudEulaPresenter;
import app.printer.setup.CloudEulaPresenter.EulaListener;
import app.printer.setup.EmptyListTask;
import app.printer.setup.EmptyServiceListTask;
import app.printer.setup.InvalidServiceTask;
import app.printer.setup.LogoutTask;
import app.printer.setup.PrinterSetupPresenter;
import app.printer.setup.PrinterSetupPresenter.ContentListListener;
import app.printer.setup.PrinterSetupPresenter.LogoutListener;
import app.printer.setup.PrinterSetupPresenter.UserInfoListener;
import app.printer.setup.ReloadTask;
import app.printer.setup.ServiceListLoadedTask;
import app.printer.setup.TermsMissingTask;
import app.printer.setup.UserIdErrorTask;
import app.printer.setup.UserInfoTask;
import app.ui.listener.CloudContentOpenTask;
import app.ui.listener.CloudDownloadItemHolder;
import app.util.EventLogger;
import cloud.valvolia.CloudServiceItem;
import cloud.valvolia.ccs.CloudServiceClient;
import cloud.valvolia.ccs.LogoutCallback;
import cloud.valvolia.ccs.ServiceListCallback;
import cloud.valvolia.ccs.UserIdCallback;
import cloud.valvolia.list.ContentsListModel;
import cloud.valvolia.list.ServiceListRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentDownloadActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudService extends DownloadEngine {
    private static final String CLIENT_ID = "exampleapp://authcompleted";

    public final String[] scopes = {"ijp.sse.ccs"};

    public DownloadEngine.DownloadConfig config;
    public DownloadEngine.DownloadException server;
    public String deviceId;
    public String clientId;
    public String language;
    public String accessToken;
    public Context context;
    public RetryableTask currentTask;
    public HandlerThread handlerThread;

    public static void initialize(CloudService service, Context context) {
        RequestListener requestListener = new RequestListener();
        ClientConfig clientConfig = new ClientConfig();
        {
            // A null or empty registration server leaves the ClientConfig value unchanged; the
            // token server below is handled the same way.
            if ((service.server.detail != null) && (service.server.detail.length() > 0)) {
                clientConfig.registrationServer = service.server.detail;
            }

            if ((service.server.extra != null) && (service.server.extra.length() > 0)) {
                clientConfig.tokenServer = service.server.extra;
            }

            clientConfig.connectTimeout = service.config.readTimeout;
            clientConfig.userAgent = service.clientId;
        }

        ClientFacade clientFacade = new ClientFacade(clientConfig);
        RequestResult requestResult = clientFacade.performRequest(service.scopes, context, null, requestListener);

        // A token request is tried first; device registration runs only when it fails, followed by
        // one more token request.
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
        // Registration is done under ClientFacade.LOCK so it never overlaps another holder of that
        // lock.
        synchronized (ClientFacade.LOCK) {
            LibLog.log(3, "start");
            registrationResult = new DeviceRegistrar().register(profileConfig, context, requestListener);
            LibLog.logValue(3, registrationResult.code);
            LibLog.logValue(3, registrationResult.status);
            LibLog.log(3, registrationResult.message);
        }

        // On a failed registration or a failed second token request accessToken ends up null, so a
        // previously held token is not kept.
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
            RequestResult tokenResult = new ClientFacade(clientConfig).performRequest(service.scopes, context, null, requestListener);

            if (tokenResult.code != 0) {
                {
                    StringBuilder sbLog = EventLogger.newBuilder("getAccessToken error");
                    sbLog.append(registrationResult.message);
                    sbLog.append(",");
                    sbLog.append(registrationResult.detail);

                    CcsLog.debug(sbLog.toString());
                }
                service.accessToken = null;
            } else {
                service.accessToken = tokenResult.data;
            }
        }
    }

    public static void notifyError(CloudService service, int code, String message, DownloadEngine.BaseCallback callback) {
        // currentTask is cleared before the callback runs, so a callback that starts the next
        // request is not rejected with 1002.
        service.currentTask = null;
        callback.onError(new DownloadEngine.ErrorInfo(code, message));
    }

    public static void notifyException(CloudService service, CcsException exception, DownloadEngine.BaseCallback callback) {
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
    public void fetch(final String serviceType, final String callbackUrl, final DownloadCallback callback) {
        CcsLog.info("authorize called");

        {
            // Without a server, authorize reports failure code 1001 to the listener directly, and
            // only if the client has not been canceled.
            if (server == null) {
                CloudServiceClient.AuthorizeCallback authorizeCallback = (CloudServiceClient.AuthorizeCallback) callback;
                if (!authorizeCallback.client.canceled) {
                    ((AuthorizeResultHandler) authorizeCallback.listener).onFailed(1001);
                }
                return;
            }
        }

        final String url;
        {
            StringBuilder sb = new StringBuilder();
            EventLogger.appendAll(sb,
                    server.message,
                    "/services/",
                    serviceType,
                    "/authorize?lang=");
            sb.append(language);

            sb.append("&callbackUrl=");
            sb.append(callbackUrl);
            url = sb.toString();
        }

        // currentTask is assigned only inside the posted runnable, so this busy check sees only a
        // request that has already started on handlerThread. Unlike the other entry points,
        // authorize does not report 1002 but waits and tries again.
        if (currentTask != null) {
            CloudServiceClient.AuthorizeCallback authorizeCallback = (CloudServiceClient.AuthorizeCallback) callback;
            {
                try {
                    // This sleep blocks the calling thread for 500 ms per pass, and each retry can
                    // land here again, so the caller waits in steps of 500 ms until the running
                    // task clears currentTask.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    // nop
                }
            }
            {
                // Another request is running: retry the authorization with a fresh callback.
                CloudServiceClient client = authorizeCallback.client;
                String serviceName = authorizeCallback.serviceName;
                CloudServiceClient.AuthorizeListener listener = authorizeCallback.listener;
                // The canceled flag is reset so the retried call is not treated as cancelled when
                // it later fails or succeeds.
                client.canceled = false;
                // The retry goes through CloudServiceClient.engine and always sends CLIENT_ID as
                // the callback URL, not the callbackUrl passed to this call.
                CloudServiceClient.engine.fetch(serviceName, CLIENT_ID,
                        new CloudServiceClient.AuthorizeCallback(client, listener, serviceName));
                return ;
            }
        }

        // Every request is run on handlerThread's looper, so requests that reach the handler run
        // one at a time in posting order. handlerThread must be started before any call.
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                CloudRedirect cloudRedirect = new CloudRedirect();

                currentTask = cloudRedirect;
                cloudRedirect.callback = callback;

                String str = null;

                try {
                    str = cloudRedirect.getRedirectUrl(url);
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
                // later upload, list, service list and logout call fail with 1002.
                currentTask = null;
                CloudServiceClient.AuthorizeCallback authorizeCallback = (CloudServiceClient.AuthorizeCallback) callback;
                // A null or empty redirect URL counts as failure and reports -1 to the listener.
                if (str != null && !str.isEmpty()) {
                    AuthorizeResultHandler resultHandler = (AuthorizeResultHandler) authorizeCallback.listener;
                    PrinterSetupPresenter presenter = resultHandler.owner.presenter;
                    // With no view attached, a successful authorization is dropped silently.
                    if (presenter.view == null) {
                        return;
                    }
                    presenter.handler.post(new AuthorizeSuccessTask(resultHandler, str));
                    return;
                }
                ((AuthorizeResultHandler) authorizeCallback.listener).onFailed(-1);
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
    public void upload(final String service, final String entryId,
                       final String filePath, final FileDownloadCallback callback) {
        CcsLog.info("getContent called");

        {
            if (server == null) {
                callback.onError(new DownloadEngine.ErrorInfo(1001, "Not Initialized."));
                return;
            }
        }

        final String url;
        {
            StringBuilder sb = new StringBuilder();
            EventLogger.appendAll(sb,
                    server.message,
                    "/services/",
                    service,
                    "/file?entryId=");
            sb.append(entryId);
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

                // Content download is two steps: getWithRetry fetches a JSON object whose "url"
                // field is the file location, then DownloadTask writes that file to filePath.
                DataTask dataTask = new DataTask();
                currentTask = dataTask;
                // This tracker ignores progress codes, so the caller sees only the final result or
                // an error.
                dataTask.progressTracker = new DownloadEngine.CodeCallback() {
                    @Override
                    public void onCode(int code) {
                        // Progress is not reported for content downloads.
                    }
                };

                JSONObject jsonObject = null;

                try {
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

                // Cancellation is checked only between fetching the download URL and starting the
                // file download; a cancel during either network step is left to the tasks
                // themselves.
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
                // The opened file is taken from the holder's path, and the holder's activity is
                // updated on this background thread before the open task is posted to the UI
                // thread.
                CloudDownloadItemHolder holder =
                        (CloudDownloadItemHolder) ((CloudServiceClient.ContentCallback) callback).holder;
                holder.activity.downloadedUri = Uri.fromFile(new File(holder.path));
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
    public void request(final String service, final String entryId,
                         final int page, int count, final ProgressCallback callback) {
        CcsLog.info("getContentsList called");

        {
            if (server == null) {
                callback.onError(new DownloadEngine.ErrorInfo(1001, "Not Initialized."));
                return;
            }
        }

        final String url;
        {
            StringBuilder sb = new StringBuilder();
            EventLogger.appendAll(sb,
                    server.message,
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
                // The caller's callback receives progress codes from the data task directly.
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

                currentTask = null;

                CloudServiceClient.ContentsListCallback listCallback = (CloudServiceClient.ContentsListCallback) callback;
                ArrayList list;
                try {
                    list = CloudServiceClient.parseContentsList(listCallback.client, map, listCallback.request);
                } catch (Exception e) {
                    ((ContentsListModel.LoadCallback) listCallback.listener).onFailed(-1);
                    return;
                }

                boolean isLastPage;
                try {
                    // A missing "paging" map throws a NullPointerException and a non-String token
                    // throws a ClassCastException; both are caught below and reported as
                    // onFailed(-1).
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
                    ((ContentsListModel.LoadCallback) listCallback.listener).onFailed(-1);
                    return;
                }

                ContentsListModel.LoadCallback loadCallback = (ContentsListModel.LoadCallback) listCallback.listener;
                ContentsListModel model = loadCallback.model;
                // The model's contents list is created on first use and accumulates every page
                // loaded.
                if (model.contents == null) {
                    model.contents = new ArrayList<>();
                }
                loadCallback.model.contents.addAll(list);

                ContentListListener listListener = (ContentListListener) loadCallback.model.listener;
                PrinterSetupPresenter presenter = listListener.presenter;
                // Paging state and IDLE are written even when no view is attached, so the next
                // page request starts from the right place.
                presenter.isLastPage = isLastPage;
                presenter.state = PrinterSetupPresenter.State.IDLE;
                if (presenter.view != null) {
                    String folderId = presenter.folderId;
                    // A reload is posted only when the presenter's folderId is exactly the empty
                    // string and a view is attached.
                    if (folderId != null && folderId.equals("")) {
                        listListener.presenter.handler.post(new ReloadTask(listListener));
                    }
                }

                if (list.isEmpty()) {
                    PrinterSetupPresenter listPresenter = listListener.presenter;
                    // An empty page is shown as an empty list only when it is the last page and
                    // the adapter holds nothing yet; otherwise it falls through, is appended as
                    // nothing, and still advances pageCount.
                    if (listPresenter.isLastPage && listPresenter.adapter.getCount() <= 0) {
                        if (listListener.presenter.view == null) {
                            return;
                        }
                        listListener.presenter.handler.post(new EmptyListTask(listListener, list));
                        return;
                    }
                }

                ContentListAdapter adapter = listListener.presenter.adapter;
                ArrayList items = adapter.items;
                // The adapter receives the parsed list itself on the first page and appended
                // copies of later pages.
                if (items == null) {
                    adapter.items = list;
                } else {
                    items.addAll(list);
                }

                PrinterSetupPresenter listPresenter = listListener.presenter;
                // pageCount is incremented before the view check, so it advances even when the
                // result is never shown.
                listPresenter.pageCount++;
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
    public void cancelTask(final ServiceCallback callback) {
        CcsLog.info("getServiceList called");

        {
            if (server == null) {
                callback.onError(new DownloadEngine.ErrorInfo(1001, "Not Initialized."));
                return ;
            }
        }

        final String url;
        {
            StringBuilder sb = new StringBuilder();
            sb.append(server.message);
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

                currentTask = null;

                // The callback passed in must be a ServiceListCallback whose request is a
                // ServiceListRequest; any other type fails with a ClassCastException on the
                // handler thread.
                ServiceListCallback serviceCallback = (ServiceListCallback) callback;
                ArrayList list;
                try {
                    list = CloudServiceClient.parseServiceList(serviceCallback.client, resultMap);
                } catch (Exception e) {
                    ((EulaListener) ((ServiceListRequest) serviceCallback.request).loader.model.listener).onFailed(-1);
                    return;
                }

                String privacyPolicy;
                String termsVersion;
                String eula;
                try {
                    // A "terms" value that is not a Map, or a term that is not a String, throws a
                    // ClassCastException that is reported as onFailed(-1).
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
                    ((EulaListener) ((ServiceListRequest) serviceCallback.request).loader.model.listener).onFailed(-1);
                    return;
                }

                EulaListener eulaListener = (EulaListener) ((ServiceListRequest) serviceCallback.request).loader.model.listener;
                // isLoading is cleared before any outcome is posted, including the empty and
                // invalid-service cases.
                eulaListener.presenter.isLoading = false;
                if (list.isEmpty()) {
                    CloudEulaPresenter presenter = eulaListener.presenter;
                    if (presenter.view == null) {
                        return;
                    }
                    presenter.handler.post(new EmptyServiceListTask(eulaListener));
                    return;
                }

                // Every service needs both an id and a name.
                for (CloudServiceItem item : (ArrayList<CloudServiceItem>) list) {
                    String id = item.id;
                    if (id != null && !id.isEmpty()) {
                        String name = item.name;
                        if (name != null && !name.isEmpty()) {
                            continue;
                        }
                    }
                    CloudEulaPresenter presenter = eulaListener.presenter;
                    if (presenter.view == null) {
                        return;
                    }
                    presenter.handler.post(new InvalidServiceTask(eulaListener));
                    return;
                }

                // The list is shown only when termsVersion, eula and privacyPolicy are all
                // non-empty. A response without a "terms" map leaves them empty and ends in
                // TermsMissingTask.
                if (termsVersion != null && !termsVersion.isEmpty() && eula != null && !eula.isEmpty()
                        && privacyPolicy != null && !privacyPolicy.isEmpty()) {
                    CloudEulaPresenter presenter = eulaListener.presenter;
                    presenter.termsVersion = termsVersion;
                    presenter.eula = eula;
                    presenter.privacyPolicy = privacyPolicy;
                    ServiceListAdapter adapter = presenter.adapter;
                    ArrayList items = adapter.items;
                    // The first load replaces the adapter's list and later loads append to it,
                    // each with its own refresh task.
                    if (items == null) {
                        adapter.items = list;
                        adapter.handler.post(new ServiceListSetTask(adapter));
                    } else {
                        items.addAll(list);
                        adapter.handler.post(new ServiceListAppendTask(adapter));
                    }
                    eulaListener.presenter.handler.post(new ServiceListLoadedTask(eulaListener));
                    return;
                }

                CloudEulaPresenter presenter = eulaListener.presenter;
                if (presenter.view == null) {
                    return;
                }
                presenter.handler.post(new TermsMissingTask(eulaListener));
            }
        });
    }

    /**
     * getUserId
     * @param service
     * @param callback
     */
    @Override
    public void setStatusCallback(String service, final StatusCallback callback) {
        CcsLog.info("getUserId called");

        {
            if (server == null) {
                UserIdCallback userIdCallback = (UserIdCallback) callback;
                if (!userIdCallback.client.canceled) {
                    UserInfoListener listener = (UserInfoListener) userIdCallback.listener;
                    PrinterSetupPresenter presenter = listener.presenter;
                    if (presenter.view == null) {
                        return;
                    }
                    presenter.handler.post(new UserIdErrorTask(listener));
                }
                return;
            }
        }

        final String url;
        {
            StringBuilder sb = new StringBuilder();
            sb.append(server.message);
            sb.append("/services/");
            sb.append(service);
            sb.append("/user");
            url = sb.toString();
        }

        // Same wait-and-retry loop as authorize: a user id request is never rejected as busy, and
        // the caller thread sleeps 500 ms before each new attempt.
        if (currentTask != null) {
            UserIdCallback userIdCallback = (UserIdCallback) callback;
            {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    // nop
                }
            }
            // Another request is running: ask again with a fresh callback.
            CloudServiceClient client = userIdCallback.client;
            String serviceName = userIdCallback.serviceName;
            CloudServiceClient.UserIdListener listener = userIdCallback.listener;
            client.canceled = false;
            CloudServiceClient.engine.setStatusCallback(serviceName, new UserIdCallback(client, listener, serviceName));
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

                UserIdCallback userIdCallback = (UserIdCallback) callback;
                String str = null;
                {
                    Object obj = map.get("email");
                    // An absent or non-String email is passed on as an empty string, never null.
                    if (obj instanceof String) {
                        str = (String) obj;
                    } else {
                        str = "";
                    }
                }

                UserInfoListener listener = (UserInfoListener) userIdCallback.listener;
                if (listener.presenter.view == null) {
                    return;
                }
                // The service name comes from shared preferences and is null when none was stored.
                String serviceName = MyApplication.getInstance().getSharedPreferences("serviceName", 0)
                        .getString("keyServiceName", null);
                listener.presenter.handler.post(new UserInfoTask(listener, serviceName, str));
            }
        });
    }

    /**
     * logout
     * @param service
     * @param callback
     */
    @Override
    public void setLogCallback(String service, final LogCallback callback) {
        CcsLog.info("logout called");

        {
            if (server == null) {
                // This message differs from the other entry points' "Not Initialized." by its
                // trailing dots.
                callback.onError(new DownloadEngine.ErrorInfo(1001, "Not Initialized..."));
                return ;
            }
        }

        final String url;
        {
            StringBuilder sb = new StringBuilder();
            sb.append(server.message);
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
                    // Logout is an HTTP DELETE on the service's token resource.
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

                LogoutCallback logoutCallback = (LogoutCallback) callback;
                String listStr = null;
                    Object resMapObj = resultMap.get("url");
                    // An absent or non-String "url" field is passed to LogoutTask as an empty
                    // string.
                    if (resMapObj instanceof String) {
                        listStr = (String) resMapObj;
                    } else {
                        listStr = "";
                    }

                LogoutListener listener = (LogoutListener) logoutCallback.listener;
                PrinterSetupPresenter presenter = listener.presenter;
                if (presenter.view == null) {
                    return;
                }
                presenter.handler.post(new LogoutTask(listener, listStr));
            }
        });
    }

}
