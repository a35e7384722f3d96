/*
 * Holds one HTTP response: the status code, a header map and an optional body stream.
 */
package app.net.http;

import java.io.InputStream;
import java.util.HashMap;

/**
 * .
 * HTTP 応答情報
 */
public class HttpResponse {
    /**
     * .
     * HTTPステータス
     */
    public int statusCode = 0;

    /**
     * .
     * ヘッダーマップ
     */
    public HashMap<String, String> headers = null;

    /**
     * .
     * ボディ
     */
    public InputStream body;

    /**
     * .
     * コンストラクター
     */
    public HttpResponse() {
        // The header map is created here, so callers can always put into it; the body stays null
        // until a transport assigns it.
        this.headers = new HashMap<>();
    }
}
