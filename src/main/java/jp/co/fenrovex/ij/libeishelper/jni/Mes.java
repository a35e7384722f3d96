package jp.co.fenrovex.ij.libeishelper.jni;

/**
 * デバッグ情報表示クラス
 * <p>各メソッドはスタック情報とタグの取得のみを行い、出力はしない
 *
 */
public class Mes {

    /** ログ出力フラグ true:出力、false:非出力
     *  <P>ログレベルの判定に追加
     */
    public static final Boolean SHOWLOG = Boolean.TRUE;

    /**
     * デバッグ表示処理
     * @param s 表示文字列
     */
    public static void d(String s) {
        if (!SHOWLOG) { return; }
        // StackData never returns null, so getTag always runs. Both results are discarded.
        if (StackData(s) != null) {
            getTag();
        }
    }

    /**
     * デバッグ表示処理
     * <p>引数がnull以外の場合のみ処理する
     * @param s 表示文字列
     */
    public static void ds(String s) {
        if (!SHOWLOG) { return; }
        if (s != null) {
            getTag();
        }
    }

    /**
     * 情報表示処理
     * @param s 表示文字列
     */
    public static void i(String s) {
        if (!SHOWLOG) { return; }
        if (StackData(s) != null) {
            getTag();
        }
    }

    /**
     * 冗長表示処理
     * @param s 表示文字列
     */
    public static void v(String s) {
        if (!SHOWLOG) { return; }
        if (StackData(s) != null) {
            getTag();
        }
    }

    /**
     * 警告表示処理
     * @param s 表示文字列
     */
    public static void w(String s) {
        if (!SHOWLOG) { return; }
        if (StackData(s) != null) {
            getTag();
        }
    }

    /**
     * エラー表示処理
     * @param s 表示文字列
     */
    public static void e(String s) {
        // Unlike the other methods, e ignores SHOWLOG.
        if (StackData(s) != null) {
            getTag();
        }
    }

    /**
     * デバッグ情報文字列取得
     * @param value 冗長文字列
     * @return 連接した文字列
     */
    public static String StackData(String value) {
        // Index 0 is StackData, 1 the Mes method calling it, and 2 that method's caller. A direct
        // call to StackData names the wrong frame. Example results: "run(42)" or "msg ===>
        // run(42)".
        StackTraceElement[] e = new Throwable().getStackTrace();
        String stacked = e[2].getMethodName() + "(" + e[2].getLineNumber() + ")";
        if (value != null && !value.equals("")) {
            stacked = value + " ===> " + stacked;
        }

        return stacked;
    }

    /**
     * Logタグ文字列取得
     */
    public static String getTag() {
        // Index 2 is the caller of the Mes method, because getTag is called directly from one.
        StackTraceElement e = new Throwable().getStackTrace()[2];
        return e.getFileName();
    }
}
