package cloud.valvolia.ccs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import app.cms.core.CcsLog;
import app.cms.core.CloudService;
import app.cms.core.DownloadEngine;
import app.cms.core.RetryableTask;
import app.menu.ShareInfo;
import app.menu.ShareTextInfo;
import app.storage.AppPaths;
import app.ui.listener.CloudDownloadItemHolder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentDownloadActivity;


/**
 * Wrapper class for interfacing with the libCCS.
 */
public class CloudServiceClient {

    /**
     * All three paths hang off AppPaths.rootDir, and the last two are subfolders of SERVICES_DIR.
     * With a root of "/r", thumbnails go to "/r/CloudServices/CloudContentThumbnails".
     */
    public static final String   SERVICES_DIR        = AppPaths.rootDir + "/" + "CloudServices";
    public static final String   THUMBNAILS_DIR      = AppPaths.rootDir + "/" + "CloudServices" + "/" + "CloudContentThumbnails";
    public static final String   CONTENTS_DIR        = AppPaths.rootDir + "/" + "CloudServices" + "/" + "CloudContents";
    /**
     * One engine is shared by every client, so cancel() on any client cancels the engine's current
     * task.
     */
    public static DownloadEngine ccsLibrary          = DownloadEngine.getInstance();
    public               Context  context;
    /**
     * Set by cancel() and cleared when each request starts; error handlers check it before
     * reporting.
     */
    public               boolean  cancelled;
    /**
     * Cleared when the user signs out.
     */
    public               boolean  isAuthorized;

    /**
     * Each list ends with "text/directory", so entries of that type pass both the image filter and
     * the document filter in parseContents.
     */
    public static final String[] DOCUMENT_MIME_TYPES;
    public static final String[] IMAGE_MIME_TYPES_HEIF;
    public static final String[] IMAGE_MIME_TYPES;

    static {
        DOCUMENT_MIME_TYPES = new String[] {
                "application/pdf",
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "text/directory"
        };

        // Used only for type 0 on API level 28 and above; lower levels get IMAGE_MIME_TYPES.
        IMAGE_MIME_TYPES_HEIF = new String[] {
                "image/jpeg",
                "image/png",
                "image/gif",
                "image/bmp",
                "image/heic",
                "image/heif",
                "text/directory"
        };

        IMAGE_MIME_TYPES = new String[] {
                "image/jpeg",
                "image/png",
                "image/gif",
                "image/bmp",
                "text/directory"
        };
    }

    public CloudServiceClient(Context context) {
        this.context = context;
        cancelled = false;
    }

    // ------------------------------------------------------------
    // Service authentication
    // ------------------------------------------------------------

    public interface InitCallback {
    }

    // ------------------------------------------------------------
    // Service list
    // ------------------------------------------------------------

    public interface ServiceListCallback {
    }

    /**
     * Converts the "services" entries of a service list result into items.
     * The service with the id "0009" is only listed from Android 7 on.
     */
    public static ArrayList<ShareTextInfo> parseServices(final CloudServiceClient client, final Map results) {
        ArrayList<ShareTextInfo> services = new ArrayList<>();
        // The result must hold a "services" list, and each entry needs non-null "sid" and "icon"
        // values, or this throws NullPointerException. Order is kept.
        List<Map> list = (List<Map>)results.get("services");
        {
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> service = list.get(i);
                ShareTextInfo servicesItem = new ShareTextInfo();
                String serviceId = service.get("sid");
                String serviceName = service.get("name");
                if (serviceId.equals("0009")) {
                    // Below API level 24 the entry with id "0009" is left out of the result.
                    if (Build.VERSION.SDK_INT >= 24) {//ANDROID 7
                        servicesItem.title = serviceId;
                        servicesItem.body = serviceName;
                        // Example: ".../icon_s.png" becomes ".../icon_lb.png". An icon URL without
                        // "icon_s.png" is kept as it is.
                        servicesItem.link = service.get("icon").replace("icon_s.png", "icon_lb.png");
                        services.add(servicesItem);
                    }
                } else {
                    servicesItem.title = serviceId;
                    servicesItem.body = serviceName;
                    servicesItem.link = service.get("icon").replace("icon_s.png", "icon_lb.png");
                    services.add(servicesItem);
                }
            }
        }
        return services;
    }

    // ------------------------------------------------------------
    // Folder
    // ------------------------------------------------------------

    public interface FolderCallback {
    }

    // ------------------------------------------------------------
    // Content list
    // ------------------------------------------------------------

    public interface ContentListCallback {
        void onError(int errorCode);
    }

    /**
     * Error handler of a content list request; the library reads the client, the list type and
     * the caller's callback from it when the list arrives.
     */
    public abstract static class ContentsListCallback implements DownloadEngine.GetContentsListCallback {
        public final CloudServiceClient client;
        public final int request;
        public final ContentListCallback listener;

        public ContentsListCallback(CloudServiceClient client, int request, ContentListCallback listener) {
            this.client = client;
            this.request = request;
            this.listener = listener;
        }
    }

    /**
     * Get list of contents from cloud service.
     * Requests always ask for 100 entries; {@code size} is not passed on.
     *
     * @param serviceName  Display name for cloud service to list contents from.
     * @param folderId The id of the cloud service folder.
     * @param offset   offset of the first requested entry
     * @param size     the number of requested entries (unused)
     * @param callback Receiver of the error code.
     */
    public void getContentList(final String serviceName, final String folderId, final int offset, final int size, final ContentListCallback callback) {
        // Cleared first so that a cancel from an earlier request does not silence errors from this
        // one.
        cancelled = false;
        final int NUM_REQUEST = 100;//number of queries
        DownloadEngine.GetContentsListCallback errorHandler = new ContentsListCallback(this, size, callback) {
            @Override
            public void onCode(final int rate) {
            }

            @Override
            public void onError(@NonNull final DownloadEngine.ErrorInfo error) {
                String message = "LibCCS getContentList failed :" + error;
                // On 1002 this thread waits 500 ms and then sends the same request again. An
                // interrupt only shortens the wait. Every 1002 leads to another attempt unless the
                // request was cancelled, and no attempts are counted.
                switch (error.errorCode) {
                case 1002:
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                    }
                    if (cancelled)
                        return;
                    getContentList(serviceName, folderId, offset, size, callback);
                    break;
                default:
                    // Once cancelled, errors other than 1002 are not reported.
                    if (cancelled)
                        return;
                    callback.onError(error.errorCode);
                    break;
                }
            }
        };
        ccsLibrary.getContentsList(serviceName, folderId, offset, NUM_REQUEST, errorHandler);
    }

    /**
     * Converts the "children" entries of a content list result into items and keeps only the
     * ones with a supported MIME type: images for type 0, documents otherwise.
     */
    public static ArrayList<ShareInfo> parseContents(final CloudServiceClient client, final Map results, final int type) {
        ArrayList<ShareInfo> contents = new ArrayList<>();
        // "hasChildren" must be present. A missing value fails on unboxing, and false gives an
        // empty result.
        boolean hasChildren = (boolean)results.get("hasChildren");
        if (hasChildren) {
            List<Map> list = (List<Map>)results.get("children");
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> files = list.get(i);
                ShareInfo item = new ShareInfo();
                String fileDate = (String)files.get("datetime");
                // The fields are reused: title holds the entry id, subject the MIME type, mimeType
                // the display name and fileName the first thumbnail URL.
                item.title = (String)files.get("entryId");
                boolean fileHasChildren = (boolean)files.get("hasChildren");
                item.subject = (String)files.get("mimeType");

                String name = (String)files.get("name");
                if (name == null || name.isEmpty()) {
                    item.mimeType = "untitled";
                } else {
                    item.mimeType = name;
                }

                // "thumbnail" must be a list, even if empty; only its first URL is kept.
                List<String> urls = (List<String>)files.get("thumbnail");
                if (urls.size() > 0) {
                    item.fileName = urls.get(0);
                } else {
                    item.fileName = null;
                }

                String mimeType = (String)files.get("mimeType");
                // A switch on a null String throws NullPointerException, so a missing type becomes
                // "". Entries with that type are then dropped by the filter below.
                if (mimeType == null) {
                    mimeType = "";
                }
                item.subject = mimeType;
                String extension = "";
                // A type not listed here keeps an empty extension.
                switch (mimeType) {
                case "image/jpeg":
                    extension = ".jpg";
                    break;
                case "image/heic":
                    extension = ".heic";
                    break;
                case "image/heif":
                    extension = ".heif";
                    break;
                case "image/png":
                    extension = ".png";
                    break;
                case "image/gif":
                    extension = ".gif";
                    break;
                case "image/bmp":
                    extension = ".bmp";
                    break;
                case "application/pdf":
                    extension = ".pdf";
                    break;
                case "application/msword":
                    extension = ".doc";
                    break;

                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    extension = ".docx";
                    break;
                case "application/vnd.ms-excel":
                    extension = ".xls";
                    break;
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    extension = ".xlsx";
                    break;
                case "application/vnd.ms-powerpoint":
                    extension = ".ppt";
                    break;
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    extension = ".pptx";
                    break;
                }
                // The index keeps names apart when several items are built in the same
                // millisecond. Example: time 1700000000000, i = 3, "image/png" gives
                // "1700000000000_3.png".
                item.filePath = System.currentTimeMillis() + "_" + i + extension;
                contents.add(item);
            }
        }

        ArrayList<ShareInfo> targetContents = new ArrayList<>();
        String[] pt = IMAGE_MIME_TYPES;
        // Type 0 selects images; any other value selects documents.
        if (type == 0) {
            if (Build.VERSION.SDK_INT >= 28) {
                pt = IMAGE_MIME_TYPES_HEIF;
            }
        } else {
            pt = DOCUMENT_MIME_TYPES;
        }
        // List order is kept. The break adds each entry at most once.
        for (int j = 0; j < contents.size(); j++) {
            for (int i = 0; i < pt.length; i++) {
                if (contents.get(j).subject.equals(pt[i])) {
                    targetContents.add(contents.get(j));
                    break;
                }
            }
        }

        return targetContents;
    }

    // ------------------------------------------------------------
    // Fill content placeholders
    // ------------------------------------------------------------

    /**
     * Downloads an image and decodes it.
     *
     * @param filePath    The url of the image
     * @return The decoded bitmap, or null if the download failed.
     */
    public static Bitmap downloadBitmap(final String filePath) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(filePath);
        requestBuilder.method("GET", null);
        Request okHttpRequest = requestBuilder.build();
        byte[] bytes;
        try (Response responseFuture = HttpClientHolder.Instance.INSTANCE.httpClient.newCall(okHttpRequest).execute()) {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                // Only 2xx codes are read; any other status returns null.
                int code = responseFuture.code();
                if (code >= 200 && code < 300) { //if response code 200-299
                    ResponseBody responseBody = responseFuture.body();
                    if (responseBody == null) {
                        return null;
                    }
                    int b;
                    // The body is copied one byte at a time until the end of the stream.
                    while ((b = responseBody.source().inputStream().read()) != -1) {
                        bos.write(b);
                    }
                    bytes = bos.toByteArray();
                } else {
                    return null;
                }
            } catch (Exception error) {
                return null;
            }
        } catch (IOException error) {
            return null;
        }
        if (bytes == null) {
            return null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            // This is also null when the bytes do not decode as an image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    public static class HttpClientHolder {
        public HttpClientHolder() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5L, TimeUnit.SECONDS);
            builder.readTimeout(10L, TimeUnit.SECONDS);
            httpClient = builder.build();
        }

        /**
         * Built when Instance is first used. After that all downloads share this one client.
         */
        public static class Instance {
            public static final HttpClientHolder INSTANCE = new HttpClientHolder();
        }

        public OkHttpClient httpClient;
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network (null) gives false, as does a network that is not connected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // ------------------------------------------------------------
    // Fetch file
    // ------------------------------------------------------------

    public interface ContentCallback {
    }

    /**
     * Error handler of a content download; the library reads the caller's holder from it when
     * the file is saved.
     */
    public abstract static class ContentHandler implements DownloadEngine.GetContentCallback {
        public final ContentCallback holder;

        public ContentHandler(ContentCallback holder) {
            this.holder = holder;
        }
    }

    /**
     * Download content from the cloud service.
     *
     * @param serviceName Display name for cloud service to list contents from.
     * @param filePath    The file path in the cloud service.
     * @param saveFileName Save file name.
     * @param callback    Holder of the activity that receives the error code.
     */
    public void getContent(final String serviceName, final String filePath, final String saveFileName, final ContentCallback callback) {
        // Cleared so that an earlier cancel does not hide errors from this download.
        cancelled = false;
        DownloadEngine.GetContentCallback errorHandler = new ContentHandler(callback) {
            @Override
            public void onCode(int tag) {
            }

            @Override
            public void onError(@NonNull final DownloadEngine.ErrorInfo error) {
                String message = "LibCCS getContent failed :" + error;
                switch (error.errorCode) {
                // On 1002 the download starts again after 500 ms with the same arguments, unless
                // it was cancelled.
                case 1002:
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                    }
                    if (cancelled)
                        break;
                    getContent(serviceName, filePath, saveFileName, callback);
                    break;
                default:
                    // Once cancelled, errors are not passed to the activity.
                    if (cancelled)
                        break;
                    // The callback must be a CloudDownloadItemHolder; its activity receives the
                    // error code.
                    CloudDownloadItemHolder listener = (CloudDownloadItemHolder)callback;
                    CloudContentDownloadActivity.handleDownloadResult(listener.activity, error.errorCode);
                    break;
                }
            }
        };
        ccsLibrary.getContent(serviceName, filePath, saveFileName, errorHandler);
    }

    // ------------------------------------------------------------
    // Sign out
    // ------------------------------------------------------------

    public interface SignOutCallback {
    }

    // ------------------------------------------------------------
    // Authentication
    // ------------------------------------------------------------

    public interface AuthCallback {
    }

    /**
     * Start authentication with the cloud service.
     *
     * @param serviceName The display name of the cloud service.
     * @param callback    Receiver of the error code.
     */
    public void authenticate(String serviceName, AuthCallback callback) {
        cancelled = false;
        // The service name is kept in the handler, so a retry authenticates against the
        // same service.
        AuthRetryCallback errorHandler = new AuthRetryCallback(this, callback, serviceName);
        ccsLibrary.authorize(serviceName, "canonij1ccs://authcompleted", errorHandler);
    }

    // ------------------------------------------------------------
    // Cancel tasks
    // ------------------------------------------------------------

    /**
     * Cancel the current task of the library.
     */
    public void cancel() {
        // The flag is set before the task is cancelled, so error handlers that run after this
        // point stay silent.
        cancelled = true;
        if (ccsLibrary != null) {
            // The shared engine must be a CloudService for this cast to succeed.
            CloudService service = (CloudService)ccsLibrary;
            CcsLog.debug("cancel called");
            RetryableTask task = service.currentTask;
            // With no running task, only the flag changes.
            if (task != null) {
                task.onCancel();
            }
        }
    }
}
