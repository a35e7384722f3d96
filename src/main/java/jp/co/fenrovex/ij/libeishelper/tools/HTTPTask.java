/*
 * Runs one HTTP request at a time on a background thread and blocks the caller until the response
 * arrives. sendRequest first cancels any earlier request, then wraps its arguments in an
 * HTTPRequest callable. It submits that callable to a fresh single-thread executor and stores the
 * Future in the shared future field, so cancel can interrupt it from another thread. The callable
 * sends the headers and an optional UTF-8 body, then returns the status code, with body text read
 * only for a 200 reply.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/***
 * HTTP communication
 */
public class HTTPTask {
    public static final String REQUEST_METHOD_POST = "POST";
    public static final String REQUEST_METHOD_GET = "GET";

    public static class HTTPResponse {
        public int code = 0;
        public String data = "";

        public HTTPResponse() {
        }

        public HTTPResponse(int responseCode, String responseContent) {
            code = responseCode;
            data = responseContent;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{ code=");
            sb.append(code);
            sb.append(", data=\"");
            sb.append(data);
            sb.append("\"");
            return sb.toString();
        }
    }

    public class HTTPRequest implements Callable<HTTPResponse> {
        public static final int BUFFLEN = 8192;
        /**
         * Used for both the connect timeout and the read timeout, so each step may wait up to 30
         * seconds.
         */
        public static final int  DEFAULT_TIMEOUT_MSEC = 30000;
        public final String urlStr;
        public final String method;
        public final Map<String, String> headers;
        public final String body;

        public HTTPRequest(String url, String requestMethod, Map<String, String> requestProps, String subtext) {
            urlStr = url;
            method = requestMethod;
            headers = requestProps;
            body = subtext;
        }

        private HTTPResponse sendRequest(String reqUrl, String reqMethod, Map<String, String> reqProps, String subtext) throws IOException {
            HTTPResponse rsp = new HTTPResponse();

            HttpURLConnection connection = null;

            try {
                URL url = new URL(reqUrl);
                connection = (HttpURLConnection)url.openConnection();

                connection.setInstanceFollowRedirects(true);
                // Output is enabled only when the body is non-null and non-empty.
                connection.setDoOutput(!CommonUtil.isNullOrEmpty(subtext));
                connection.setDoInput(true);
                connection.setReadTimeout(DEFAULT_TIMEOUT_MSEC);
                connection.setConnectTimeout(DEFAULT_TIMEOUT_MSEC);

                connection.setRequestMethod(reqMethod);
                // Each header is set before connect(), because request properties cannot be
                // changed once the connection is open.
                if (reqProps != null && !reqProps.isEmpty()) {
                    for (String key : reqProps.keySet()) {
                        connection.setRequestProperty(key, reqProps.get(key));
                    }
                }
                connection.connect();

                //HTTPpost
                if (!CommonUtil.isNullOrEmpty(subtext)) {
                    // Closing the writer flushes and closes the body stream before getResponseCode
                    // reads the reply.
                    try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8))) {
                        bw.write(subtext);
                    }
                }

                //Receive HTTP response
                rsp.code = connection.getResponseCode();

                //Response reading
                if (rsp.code == HttpURLConnection.HTTP_OK) {
                    // Only a 200 status has its body read; every other status, including other 2xx
                    // codes, returns with data left empty.
                    StringBuilder ds = new StringBuilder();

                    try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                        int pos;
                        char[] buff = new char[BUFFLEN];
                        // read returns -1 at end of stream, which ends the loop; each chunk of up
                        // to 8192 chars is appended.
                        while((pos = br.read(buff, 0, buff.length)) > 0) {
                            ds.append(buff, 0, pos);
                        }
                        rsp.data = ds.toString();
                    }
                }
            } finally {
                // Runs on success and on failure alike; any IOException still propagates out of
                // call.
                if (connection != null) connection.disconnect();
            }
            EISLog.d(rsp.toString());
            return rsp;
        }

        @Override
        public HTTPResponse call() throws IOException {
            return sendRequest(urlStr, method, headers, body);
        }
    }

    /**
     * volatile so that cancel, called from another thread, sees the Future stored by the latest
     * sendRequest.
     */
    public volatile Future<HTTPResponse> future = null;

    public void cancel(){
        if (future != null) {
            EISLog.d("cancel");
            // Passing true interrupts the worker thread, and the pending get in sendRequest then
            // throws CancellationException.
            future.cancel(true);
            future = null;
        }
    }

    public HTTPResponse sendRequest(String urlStr, String method, Map<String, String> headers, String body) throws InterruptedException, ExecutionException {
        // Drops any request still running from an earlier call, so only the newest request is
        // tracked.
        cancel();

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<HTTPResponse> submitted = executorService.submit(new HTTPRequest(urlStr, method, headers, body));
        future = submitted;
        // shutdown lets the submitted task finish and then ends the executor's thread, so each
        // call releases its own thread.
        executorService.shutdown();

        // Blocks until the task ends; an IOException thrown by the request arrives wrapped in
        // ExecutionException.
        return submitted.get();
    }
}
