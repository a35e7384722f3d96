/*
 * Runs network requests one at a time. Constructing a facade pushes a ClientConfig into the shared
 * ConfigManager singleton. performRequest then holds a single static lock while a fresh
 * RequestExecutor runs the request, and it logs each field of the result at level 3 before
 * returning it.
 */
package app.net.client;

import android.content.Context;

import app.config.keys.ConfigKeys;
import app.config.manager.ConfigManager;
import app.platform.sdk.atp.client.core.base.logging.AtpLogger;
import app.net.request.RequestExecutor;
import app.net.request.RequestResult;

/**
 * .
 * 通信リクエストのためのファサード
 */
public class ClientFacade {
    /**
     * ロック用.
     */
    public static final Object lock = new Object();

    /**
     * コンストラクター.
     * @param clientConfig クライアント設定
     */
    public ClientFacade(ClientConfig clientConfig) {
        // ConfigManager is a process-wide singleton, so each new facade overwrites the settings
        // that every earlier facade and every later request will see.
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.apply(clientConfig);
    }

    /**
     * リクエストを実行する.
     * @param request リクエストフィード用データ
     * @param context 呼び出し元コンテキスト
     * @param profileId プロファイルID（未使用）
     * @param listener リスナー
     * @return リクエスト結果
     */
    public RequestResult performRequest(
            String[] request, Context context, String profileId, RequestListener listener) {
        RequestResult result = null;

        // The lock is static, so requests from all facade instances are serialized, not just
        // requests made through this one.
        synchronized (ClientFacade.lock) {
            AtpLogger.log(3, "start");

            RequestExecutor executor = new RequestExecutor();
            // profileId is never forwarded; every request runs under ConfigKeys.DEFAULT_KEY
            // instead.
            result = executor.execute(request, context, ConfigKeys.DEFAULT_KEY, listener);

            // Logging dereferences result directly, so execute must return a non-null
            // RequestResult or this line throws NullPointerException while still inside the lock.
            AtpLogger.logValue(3, result.status);
            AtpLogger.logValue(3, result.code);
            AtpLogger.log(3, result.message);
            AtpLogger.log(3, result.headers);
            AtpLogger.log(3, result.url);
            AtpLogger.logValue(3, result.elapsed);
            AtpLogger.log(3, result.detail);
        }

        return result;
    }
}
