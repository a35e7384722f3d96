package jp.co.fenrovex.android.cnml.common;

/**
 * <p>
 * CNMLの機能を実装するcNativeを保持するクラスです。<br>
 * 各クラスに共通処理は存在する為、このCNMLクラスに集約します。<br>
 * 動作を保証するクラスを継承されるクラスのコンストラクタにて
 * nativeの型を入力する事を前提に作成されています。<br>
 * サブクラスは、コンストラクタに引数{@link Object}を型変換し、このクラスに設定して下さい。
 * </p>
 */
@Deprecated
public class CNMLNativeObject {
    /**
     * Set once in the constructor and never changed. Zero is not rejected here.
     */
    public final long mPointer;

    /**
     * <p>
     * commonコンテキストのcNativeまたは、cNativeポインタを参照する場合は
     * 型変換された{@link Object}をこのコンストラクタに引数として設定して下さい。
     *
     * @param inObject {@link Object}変換済のcNative
     */
    public CNMLNativeObject(long inObject) {
        mPointer = inObject;
    }

    /**
     * <p>
     * cNativeを取得します。<br>
     * 更新、破棄はできません。
     * </p>
     * @return {@link Object}変換済のcNative
     */
    public long getPointer() {
        return mPointer;
    }
}
