/*
 * Downloads one URL to a local file over a shared OkHttp client. Each request carries a tag and a
 * progress listener, the whole 200 response body is buffered in memory, and the bytes are then
 * written and synced to disk. A non-200 status, a failed read, a cancellation or a failed write
 * all surface as a CcsException. Cancellation uses code 1003, and a read that produced no bytes
 * uses 1099.
 */
package app.cms.core;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载
 */
public class DownloadTask extends RetryableTask {

    private static final String DOWNLOAD_TAG = "cmsLibDownloadTask";

    /**
     * Built once and shared by all tasks; the timeouts come from the first download, and the
     * interceptor reports to the listener that each request carries.
     */
    public static OkHttpClient client;

    @Override
    public void onCancel() {
        // Every download request on the shared client carries DOWNLOAD_TAG, so this tag does not
        // single out this task's own request.
        cancelByTag(client, DOWNLOAD_TAG);
    }

    public void download(final String url, final String valuePath) throws CcsException {
        File file = new File(valuePath);
        String userAgent = ((CloudService) DownloadEngine.getInstance()).userAgent;
        // The listener travels on each request as a typed tag that ProgressInterceptor reads back.
        // That way progress reaches this task even though the shared client and its interceptor
        // were built during another task's download.
        final RetryableTask.ProgressListener listener = new TaskListenerWrapper(this);

        // 创建OkHttpClient对象
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(120000, TimeUnit.MILLISECONDS);
            DownloadEngine.DownloadConfig config = ((CloudService) DownloadEngine.getInstance()).config;
            builder.connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS);
            builder.addNetworkInterceptor(new ProgressInterceptor(this, listener));
            client = builder.build();
        }

        Response response;

        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("User-Agent", userAgent);
            builder.tag(DOWNLOAD_TAG);
            builder.tag(RetryableTask.ProgressListener.class, listener);
            // execute comes from RetryableTask. A CancelException from it becomes error 1003, and
            // an IOException is logged and wrapped.
            response = this.execute(client, builder.build());
        } catch (IOException ex) {
            CcsLog.errorWithException("DownloadTask download failed", ex);
            throw new CcsException(ex);
        } catch (CancelException ex) {
            throw new CcsException(1003, "Canceled");
        }

        int code = response.code();
        if (HttpURLConnection.HTTP_OK == code) {
            // The body is read fully into memory before the file is opened, so a failed or
            // cancelled read leaves any existing file at valuePath unchanged.
            InputStream input = response.body().source().inputStream();
            byte[] buffer = new byte[1024];
            byte[] bytes = null;
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                int len;
                while ((len = input.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);

                    // The flag is checked after each chunk of up to 1024 bytes, so a cancel stops
                    // the copy within one chunk. It is rethrown past the generic catch with code
                    // 1003.
                    if (this.cancelled) {
                        throw new CcsException(1003, "Download Canceled");
                    }
                }
                bytes = baos.toByteArray();
            } catch (CcsException e) {
                throw e;
            } catch (Exception e) {
                // a failed read leaves bytes null and is reported below
                CcsLog.errorWithException("DownloadTask download failed", e);
            } finally {
                // A close failure throws even after a successful read. An exception thrown here
                // also replaces a cancellation thrown from the loop.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }
                } catch (Exception e) {
                    CcsLog.errorWithException("DownloadTask download failed", e);
                    throw new CcsException(e);
                }
            }

            if (bytes != null) {
                try {
                    FileOutputStream output = new FileOutputStream(file);
                    try {
                        output.write(bytes, 0, bytes.length);
                        output.flush();
                        // sync forces the written bytes to the storage device before the stream
                        // closes.
                        output.getFD().sync();
                    } finally {
                        output.close();
                    }
                } catch (IOException e) {
                    CcsLog.errorWithException("DownloadTask download failed", e);
                    throw new CcsException(e);
                }
            } else {
                CcsLog.error("DownloadTask download failed");
                throw new CcsException(1099, "Download Failed.");
            }
        } else {
            // The body is closed without being read, and the HTTP status, for example 404, becomes
            // the error code.
            response.body().close();
            throw new CcsException(code, "DownloadTask download failed.");
        }
    }

}
