/*
 * Holds the network client's settings as public mutable fields with defaults: three retries at an
 * interval of 1000, connect and socket timeouts of 5000 ms, a user agent, registration and token
 * server URLs, and cipher and digest names taken from ConfigKeys; toString renders them as one
 * bracketed key=value list.
 */
package app.net.client;

import app.config.keys.ConfigKeys;

/**
 * クライアント設定.
 */
public class ClientConfig {
    /** リトライ回数. */
    public int retryCount = 3;

    /** リトライ間隔. */
    public long retryInterval = 1000L;

    /** 接続タイムアウト（ミリ秒）. */
    public int connectTimeout = 5 * 1000;

    /** データ転送タイムアウト値（ミリ秒）. */
    public int socketTimeout = 5 * 1000;

    /** ユーザーエージェント. */
    public String userAgent = "Android";

    /** 登録サーバー. */
    public String registrationServer = "https://api.service.example";

    /** トークンサーバー. */
    public String tokenServer = "https://api.service.example";

    /** 暗号化方法. */
    public String cipherName = ConfigKeys.SECONDARY_KEY;

    /** ダイジェストアルゴリズム. */
    public String digestName = ConfigKeys.PRIMARY_KEY;

    /**
     * 設定情報を文字列にする.
     *
     * @return 文字列
     */
    @Override
    public String toString() {
        // Fields are appended in declaration order under shortened labels such as conTimeout and
        // soTimeout; cipherName is the one field the output leaves out.
        StringBuilder sb = new StringBuilder("[retryCount=");

        sb.append(this.retryCount);

        sb.append(", retryInterval=");
        sb.append(this.retryInterval);

        sb.append(", conTimeout=");
        sb.append(this.connectTimeout);

        sb.append(", soTimeout=");
        sb.append(this.socketTimeout);

        sb.append(", UserAgent=");
        sb.append(this.userAgent);

        sb.append(", registrationServer=");
        sb.append(this.registrationServer);

        sb.append(", tokenServer=");
        sb.append(this.tokenServer);

        sb.append(", digestName=");
        sb.append(this.digestName);

        // With defaults the result starts "[retryCount=3, retryInterval=1000, conTimeout=5000,
        // soTimeout=5000" and ends with the digest name and ']'.
        sb.append(']');

        return sb.toString();
    }
}
