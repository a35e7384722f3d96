package app.domain.velvanex.model;

/**
 * アイテムのタイプを表す列挙型。
 */
public enum ItemType {
    /** アイテムがリスト表示されるタイプ。 */
    LIST,
    /** アイテムのデフォルトタイプ。 */
    DEFAULT,
    /** SmartGSのシーンを表示するためのタイプ。 */
    SCENES,
    /** SmartGSのシーンの単一アイテムを表すタイプ */
    SCENE_ITEM,
    /** SmartGSのインクセットを表示するためのタイプ。 */
    INK_SETS,
    /** SmartGSのインクセットの単一アイテムを表すタイプ */
    INK_SET_ITEM,
    /** 進捗状況を表すタイプ。 */
    PROGRESS,
}
