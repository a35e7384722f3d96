package jp.co.fenrovex.oip.android.cnps.dc.utility.operation;

/**
 * <pre>
 *      CbioOperationManagerのリスナークラス。
 * </pre>
 */
public interface CbioOperationManagerListener {
    /**
     * <pre>
     * オペレーションのキャンセル完了を通知する
     * </pre>
     */
    void operationCanceledNotify();
}
