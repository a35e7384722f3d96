/*
 * Base type for HTTP transports. Subclasses implement execute, which returns an HttpResponse for a
 * URL, and disconnect. Loading the class replaces the JVM-wide default SSL socket factory for
 * HttpsURLConnection.
 */
package app.net.http;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * .
 * HTTP経由でやり取りする為のベース.
 */
public abstract class HttpTransport {
    /**
     * .
     * @param url URL
     * @return レスポンス
     * @throws IOException 通信エラー
     */
    public abstract HttpResponse execute(URL url) throws IOException;

    /**
     * .
     * 接続切断
     */
    public abstract void disconnect();

    /**
     * .
     * コンストラクター
     */
    public HttpTransport() {
        new HashMap<>();
    }

    /**
     * .
     * TlsSocketFactoryを使う
     */
    static {
        // This static initializer runs once when the class loads and affects every
        // HttpsURLConnection in the process that relies on the default factory, including those
        // outside this package.
        HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
    }
}
