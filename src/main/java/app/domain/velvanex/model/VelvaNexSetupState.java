package app.domain.velvanex.model;

/**
 * セットアップ状態を表す列挙型。
 */
public enum VelvaNexSetupState {
    /** セットアップ済み。 */
    COMPLETE_SETUP_FOR_SMART_GS,
    /** 未セットアップ。 */
    NOT_COMPLETE_SETUP_FOR_SMART_GS,
    /** SMART GSを利用できない。 */
    INCOMPATIBLE_SMART_GS,
}
