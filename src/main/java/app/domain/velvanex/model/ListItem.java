package app.domain.velvanex.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * NamedItem ( {@link NamedItem} )の配列を持ち、リスト表示されるアイテムを示す型。<br>
 * リスト表示されるアイテムは、名前、Subtitle、テキストラベルを持つ。<br>
 * また、アクション情報のキーを持ち、リスト表示の各項目の配列である {@link #items} を持つ。
 */
public final class ListItem extends Item {
    /** アイテムの名前. */
    public String name;
    /** セクションの見出しの情報. */
    @Nullable
    public SectionInfo header;
    /** アイテムのSubtitle. */
    public String subtitle;
    /** アイテムのテキストラベル. */
    @Nullable
    public LabelTriple footer;
    /** リスト表示の各項目の配列. */
    public List<NamedItem> items;
    /** アイテムのアクション情報のキー. */
    public String action;


    /**
     * コンストラクタ.
     *
     * @param name     アイテムの名前
     * @param header   セクションの見出しの情報
     * @param subtitle アイテムのSubtitle
     * @param footer   テキストラベル
     * @param items    リスト表示される項目の配列
     * @param action   アイテムのアクション情報のキー
     */
    public ListItem(@NonNull final String name, @Nullable final SectionInfo header,
                    @NonNull final String subtitle, @Nullable final LabelTriple footer,
                    @NonNull final List<NamedItem> items, @NonNull final String action){
        // This is fixed to LIST. The items list is kept by reference and may be empty, while
        // header and footer may be null.
        super(ItemType.LIST);
        this.name = name;
        this.header = header;
        this.subtitle = subtitle;
        this.footer = footer;
        this.items = items;
        this.action = action;
    }
}
