package jp.co.fenrovex.oip.android.cnps.dc.utility.operation;

/**
 * <pre>
 * オペレーションタイプ
 * </pre>
 */
public class CbioOperationType {

    /** GET 取得 */
    public static final String GET = "Get";

    /** POST 登録 */
    public static final String POST = "Post";

    /** DELETE 削除 */
    public static final String DELETE = "Delete";
}
