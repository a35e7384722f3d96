package app.domain.velvanex.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * コンテンツのタイトルを表す型。<br>
 * 説明を持つことができる。<br>
 */
public class ContentInfo {
    /** コンテンツのID. */
    public String id;
    /** コンテンツの名前. */
    public String name;
    /** コンテンツの説明文. */
    public String description;

    /**
     * コンストラクタ.
     *
     * @param id   コンテンツのID
     * @param name コンテンツの名前
     */
    public ContentInfo(@NonNull final String id, @NonNull final String name){
        // description stays null with this constructor, so readers must handle a missing
        // description.
        this.id = id;
        this.name = name;
    }

    /**
     * コンストラクタ.
     *
     * @param id   コンテンツのID
     * @param name コンテンツの名前
     * @param description コンテンツの説明
     */
    public ContentInfo(@NonNull final String id, @NonNull final String name, @Nullable final String description){
        // Passing a null description gives the same result as the two-argument form.
        this.id = id;
        this.name = name;
        this.description = description;
    }


}
