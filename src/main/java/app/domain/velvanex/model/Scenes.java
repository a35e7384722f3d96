/*
 * Groups SceneItem entries under one title, tagged SCENES so it can sit in a list of Item beside
 * other kinds.
 */
package app.domain.velvanex.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * シーンの情報を表す型。Itemとして使用される。<br>
 */
public final class Scenes extends Item {
    /** シーンの情報を表す型のリスト. */
    public List<SceneItem> items;
    /** タイトル. */
    public String title;

    /**
     * コンストラクタ.
     *
     * @param items シーンの情報を表す型のリスト
     * @param title タイトル
     */
    public Scenes(@NonNull final List<SceneItem> items, @NonNull final String title){
        // The type tag is fixed here; the list reference is stored as given.
        super(ItemType.SCENES);
        this.items = items;
        this.title = title;
    }
}
