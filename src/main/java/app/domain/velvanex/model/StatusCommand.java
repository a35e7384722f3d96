package app.domain.velvanex.model;

/**
 * コマンドの種類を表す列挙型。
 */
public enum StatusCommand {
    /** コマンドなし。 */
    NONE,
    /** ステータス取得。 */
    GET_STATUS,
    /** コマンド送信。 */
    SEND_COMMAND
}
