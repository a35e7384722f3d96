/*
 * Sends one HTTP or HTTPS request through HttpURLConnection. Callers set the public fields first:
 * method, timeouts, headers, proxy settings, credentials and an optional upload. execute calls
 * openConnection, which configures the connection and writes any upload body. If the reply is 401
 * or 407, it builds a Basic or Digest Authorization value from the challenge, disconnects and
 * opens a second connection. The final connection is read into an HttpResponse. The connection
 * field is shared state: each open replaces it and disconnect clears it.
 */
package app.net.http;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * .
 * HTTP / HTTPS 通信
 */
public class HttpUrlTransport extends HttpTransport {
    /**
     * .
     * コンストラクター
     */
    public HttpUrlTransport() {
        super();
        // The header map starts empty, so callers can add headers straight after construction.
        this.requestHeaders = new HashMap<>();
    }

    /**
     * .
     * リクエストメソッド
     */
    public String requestMethod;
    /** タイムアウト値(ミリ秒). */
    public int connectTimeout;
    /** リード側のタイムアウト値(ミリ秒). */
    public int readTimeout;

    /** 入力の可否. */
    public boolean doInput = true;
    /** 出力の可否. */
    public boolean doOutput = false;

    /**
     * .
     * リクエストヘッダー
     */
    public HashMap<String, String> requestHeaders;

    /**
     * .
     * アップロード
     */
    public String uploadPath = null;

    /**
     * .
     * 進捗
     */
    public ProgressListener progressListener = null;
    /** 識別用ID(ファイルのアップロード・ダウンロード用). */
    public int progressId = 0;

    /**
     * プロキシサーバのホスト名.
     */
    public String proxyHost;

    /**
     * プロキシサーバのポート番号.
     */
    public int proxyPort;

    /**
     * プロキシ認証のユーザ名.
     */
    public String proxyUser;

    /**
     * プロキシ認証のパスワード.
     */
    public String proxyPassword;

    /**
     * .
     * ユーザー名
     * HTTPの認証情報で使う
     */
    public String username;

    /**
     * .
     * パスワード
     * HTTPの認証情報で使う
     */
    public String password;

    /**
     * .
     * 接続
     */
    public HttpURLConnection connection = null;

    /**
     * .
     * テキストかどうか
     */
    public boolean contentIsText = false;

    /**
     * .
     * HttpsUrlConnectionのSocketをTlsSocketFactoryにする
     */
    static {
        // This repeats the parent's static initializer; the default SSL socket factory is set
        // again when this subclass loads.
        HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
    }

    /**
     * .
     * 接続切断
     */
    @Override
    public void disconnect() {
        // The connection is nulled after disconnecting, so a second call does nothing.
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
    }

    /**
     * .
     * リクエスト実行
     * @param url URL
     * @return レスポンス
     * @throws IOException 通信エラー
     */
    @Override
    public HttpResponse execute(URL url) throws IOException {
        // DigestAuthentication
        DigestAuthenticator auth = new DigestAuthenticator(this.username, this.password);

        // The first attempt carries no Authorization header. Any upload body is already written
        // inside openConnection, so an authentication retry writes it a second time.
        this.connection = this.openConnection(url, "");
        // Reading the response code is what sends the request and waits for the reply, subject to
        // readTimeout.
        int responseCode = this.connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                || responseCode == HttpURLConnection.HTTP_PROXY_AUTH) {
            HttpURLConnection con = this.connection;
            String authenticate = null;

            boolean isProxy = false;
            // A 401 reads WWW-Authenticate and a 407 reads Proxy-Authenticate; isProxy records
            // which one, for applyChallengeOptions.
            if (con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                authenticate = con.getHeaderField("WWW-Authenticate");
            } else if (con.getResponseCode() == HttpURLConnection.HTTP_PROXY_AUTH) {
                isProxy = true;
                authenticate = con.getHeaderField("Proxy-Authenticate");
            }

            String authorization;
            // With no challenge header the authorization stays empty, so no retry happens and the
            // 401 or 407 response is returned as it is.
            if (authenticate == null) {
                authorization = "";
            } else if (authenticate.startsWith("Digest ")
                    || authenticate.startsWith("Basic ")) {
                // Basic credentials are "username:password" Base64-encoded without line breaks;
                // for example, "u:p" becomes "Basic dTpw".
                if (authenticate.startsWith("Basic ")) {
                    final String credentials = auth.username + ":" + auth.password;
                    final byte[] encodedCredentials = Base64.encode(credentials.getBytes(), Base64.NO_WRAP);
                    authorization = new String("Basic " + new String(encodedCredentials));
                } else {
                    try {
                        // substring(6) drops only the first six characters, so for "Digest
                        // realm=..." the text handed to parseChallenge begins with the space
                        // before realm.
                        String chal = authenticate.substring(6);

                        // Digest
                        HashMap<String, String> options = auth.parseChallenge(chal);
                        options.put("username", auth.username);
                        options.put("password", auth.password);

                        // The method and the path with its query string come from the first
                        // connection, so the digest covers the same request that will be repeated.
                        options.put("method", con.getRequestMethod());
                        // getFile keeps the query string.
                        options.put("uri", con.getURL().getFile());
                        auth.applyChallengeOptions(options, isProxy);

                        // uri は、準備ができてから再度セット
                        options.put("uri", auth.digestUri(con.getURL().getFile(), options.get("realm")));

                        // for qop: nc & cnonce
                        options.put("nc", "00000001");
                        // nc is always 00000001, since only one authorized request follows each
                        // challenge; a new cnonce is generated for every attempt.
                        options.put("cnonce", auth.newCnonce());
                        String dignest = auth.buildAuthHeader(options);
                        authorization = dignest;
                    } catch (NoSuchAlgorithmException e) {
                        // All three failure types from the digest helpers are rethrown as
                        // IOException carrying only the original message.
                        throw new IOException(e.getMessage());
                    } catch (IllegalArgumentException e) {
                        throw new IOException(e.getMessage());
                    } catch (IllegalStateException e) {
                        throw new IOException(e.getMessage());
                    }
                }
            } else {
                // Any scheme other than Basic or Digest, such as Bearer, aborts the request with
                // an IOException.
                throw new IOException("Unrecognized authentication challenge");
            }

            // The challenged connection is closed before the retry, and openConnection stores the
            // new one in the connection field.
            if (!authorization.isEmpty()) {
                this.disconnect();
                this.connection = this.openConnection(url, authorization);
            }
        }

        // This is either the first connection or the authorized retry, whichever execute opened
        // last.
        HttpURLConnection con = this.connection;
        HttpResponse response = new HttpResponse();
        response.statusCode = con.getResponseCode();
        con.getResponseMessage();
        // A body stream is attached only for status 200; any other status, including other 2xx
        // codes, leaves body null.
        if (this.doInput && response.statusCode == HttpURLConnection.HTTP_OK) {
            response.body = con.getInputStream();
        }
        con.getContentEncoding();
        con.getContentLength();
        con.getContentType();
        // HttpURLConnection lists the status line under a null key, which this skips. For a
        // repeated header, getHeaderField keeps only the last value.
        for (String key : con.getHeaderFields().keySet()) {
            if (key == null || key.isEmpty()) {
                continue;
            }
            String value = con.getHeaderField(key);
            response.headers.put(key, value);
        }

        return response;
    }

    /**
     * .
     * 接続を開く
     * @param url URL
     * @param auth Authorization ヘッダーの値
     * @return HTTPコネクション
     * @throws IOException 通信エラー
     */
    public final HttpURLConnection openConnection(URL url, String auth) throws IOException {
        // A proxy is used only when the host is non-empty and the port is positive; otherwise the
        // connection is direct and the proxy credentials are ignored.
        Proxy proxy = null;
        if (this.proxyHost != null && !this.proxyHost.isEmpty()
                && this.proxyPort > 0) {
            SocketAddress proxyAddr = new InetSocketAddress(this.proxyHost, this.proxyPort);
            proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
        }
        if (proxy == null) {
            this.connection = (HttpURLConnection) url.openConnection();
        } else {
            this.connection = (HttpURLConnection) url.openConnection(proxy);
            boolean hasProxyAuth = false;
            // The Proxy-Authorization header is sent up front, only when both the proxy user and
            // the proxy password are non-empty.
            if (this.proxyUser != null && this.proxyUser.length() > 0
                    && this.proxyPassword != null && this.proxyPassword.length() > 0) {
                hasProxyAuth = true;
            }
            if (hasProxyAuth) {
                // プロキシのBasic認証
                final String credentials = this.proxyUser + ":" + this.proxyPassword;
                final byte[] encodedCredentials = Base64.encode(credentials.getBytes(), Base64.NO_WRAP);
                final String proxyAuthorization = new String("Basic " + new String(encodedCredentials));
                this.connection.setRequestProperty("Proxy-Authorization", proxyAuthorization);
            }
        }
        // An empty auth string means no Authorization header; execute passes "" on its first
        // attempt.
        if (!auth.isEmpty()) {
            this.connection.setRequestProperty("Authorization", auth);
        }

        this.connection.setConnectTimeout(this.connectTimeout);

        this.connection.setRequestMethod(this.requestMethod);
        this.connection.setReadTimeout(this.readTimeout);

        this.connection.setDoInput(this.doInput);
        this.connection.setDoOutput(this.doOutput);

        // Request headers are applied after the built-in properties, so a caller's header with the
        // same name replaces them.
        if (this.requestHeaders != null) {
            for (String key : this.requestHeaders.keySet()) {
                String value = this.requestHeaders.get(key);

                // 改行を含む値はセットしない
                if (value == null || value.contains("\r\n")) {
                    continue;
                }

                this.connection.setRequestProperty(key, value);
            }
        }

        // If uploadPath names an existing file, its bytes are streamed; otherwise the string
        // itself goes to UploadBody together with contentIsText.
        if (this.uploadPath != null) {
            UploadBody in;
            if (new File(this.uploadPath).isFile()) {
                in = new UploadBody(new FileInputStream(this.uploadPath));
            } else {
                in = new UploadBody(this.uploadPath, this.contentIsText);
            }
            // Content-Length is set from the body size before getOutputStream, because request
            // properties cannot change once output has started.
            long total = in.size;

            this.connection.setRequestProperty("Content-Length", Long.toString(total));

            byte[] buffer = new byte[1024 * 128]; // 128kB
            long current = 0;
            OutputStream stream = null;
            try {
                int len;
                // HttpURLConnection throws ProtocolException here unless doOutput was set to true
                // beforehand.
                stream = this.connection.getOutputStream();
                ProgressListener listener = this.progressListener;
                int id = this.progressId;
                // The loop runs until read returns a negative value. For example, a body of 300000
                // bytes is written as 131072, 131072 and 36856 bytes, and the listener sees
                // running totals of 131072, 262144 and 300000.
                do {
                    len = in.read(buffer);
                    if (len > 0) {
                        stream.write(buffer, 0, len);
                        current += len;
                        if (listener != null) {
                            listener.notifyUploadProgress(id, current, total);
                        }
                    }

                    // ウェイト
                    try {
                        // Each pass, including the final one that reads end of stream, sleeps 1
                        // ms; an interruption is swallowed and the loop goes on.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        // NONE.
                    }
                } while(len >= 0);
            } finally {
                // The nested finally closes the upload source even when flushing or closing the
                // output stream throws.
                try {
                    if (stream != null) {
                        stream.flush();
                        stream.close();
                    }
                } finally {
                    in.close();
                }
            }
        }

        // The returned connection is also stored in this.connection, where execute and disconnect
        // use it.
        return this.connection;
    }
}
