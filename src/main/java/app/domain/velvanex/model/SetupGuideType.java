package app.domain.velvanex.model;

/**
 * セットアップガイドの表示モードを表す列挙型。
 */
public enum SetupGuideType {
    /** 必須セットアップガイド。 */
    NECESSARY_SETUP_GUIDE,
    /** 必須でないセットアップガイド。 */
    UNNECESSARY_SETUP_GUIDE,
    /** セットアップ完了のセットアップガイド。 */
    SUCCESS_SETUP_GUIDE,
    /** セットアップ失敗のセットアップガイド。 */
    FAILED_SETUP_GUIDE,
    /** 接続エラー。 */
    CONNECTION_ERROR,
    /** WEBのはじめにガイドへの案内。 */
    GUIDE_TO_WEB_GETTING_START
}
