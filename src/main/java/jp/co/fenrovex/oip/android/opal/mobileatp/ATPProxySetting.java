package jp.co.fenrovex.oip.android.opal.mobileatp;

/**
 * <pre>
 * プロキシ設定
 * </pre>
 */
public class ATPProxySetting {

    /**
     * プロキシサーバのIPアドレス
     */
    public String host;


    /**
     * プロキシサーバのポート番号
     */
    public int port;


    /**
     * Basic認証のユーザ
     */
    public String user;


    /**
     * Basic認証のパスワード
     */
    public String password;

 
    /**
     * コンストラクタ
     */
    public ATPProxySetting() {
    }

    /**
     * コンストラクタ
     * @param ip IPアドレス
     * @param port ポート番号
     * @param user ユーザ
     * @param pass パスワード
     */
    public ATPProxySetting(String ip, int port, String user, String pass) {
        // Stored as given. The port is not range-checked, and an empty user or password simply
        // turns authentication off.
        this.host = ip;
        this.port = port;
        this.user = user;
        this.password = pass;
    }

    /**
     * 認証を行うか取得する
     *
     * @return 認証を行うならtrue,そうでないならfalse
     */
    public boolean enableAuthentication() {
        // Authentication needs both a user and a password. If either one is null or "", this
        // returns false. The default constructor leaves both null, so it returns false there too.
        if ((this.user == null) || (this.user.length() <= 0)) {
            return false;
        }
        if ((this.password == null) || (this.password.length() <= 0)) {
            return false;
        }
        return true;
    }

    /**
     * プロキシサーバのIPアドレスを取得する
     * @return プロキシサーバのIPアドレス
     */
    public String getHost() {
        return this.host;
    }

    /**
     * Basic認証のパスワードを取得する
     * @return Basic認証のパスワード
     */
    public String getPassword() {
        return this.password;
    }


    /**
     * プロキシサーバのポート番号を取得する
     * @return プロキシサーバのポート番号
     */
    public int getPort() {
        return this.port;
    }


    /**
     * Basic認証のユーザを取得する
     * @return Basic認証のユーザ
     */
    public String getUser() {
        return this.user;
    }

  

    /**
     * プロキシサーバのIPアドレスをセットする
     * @param host プロキシサーバのIPアドレス
     */
    public void setHost(String host) {
        this.host = host;
    }


    /**
     * Basic認証のパスワードをセットする
     * @param password Basic認証のパスワード
     */
    public void setPassword(String password) {
        this.password = password;
    }


    /**
     * プロキシサーバのポート番号をセットする
     * @param port プロキシサーバのポート番号
     */
    public void setPort(int port) {
        this.port = port;
    }


    /**
     * Basic認証のユーザをセットする
     * @param user Basic認証のユーザ
     */
    public void setUser(String user) {
        this.user = user;
    }

  
}
