package app.domain.velvanex.model;

import androidx.annotation.NonNull;

/**
 * アイテムの抽象型。
 */
public abstract class Item {
    /** アイテムのタイプ. */
    public ItemType type;

    /**
     * コンストラクタ.
     *
     * @param type アイテムの種類
     */
    public Item(@NonNull final ItemType type){
        // Each subclass passes its own fixed ItemType, and this public field stays reassignable.
        this.type = type;
    }
}
