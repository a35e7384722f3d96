package app.domain.velvanex.model;

import androidx.annotation.Nullable;

/**
 * 3つのテキストラベル ( {@link TextLabel} )を保持する型。
 */
public final class LabelTriple {
    /** 1番目のテキストラベル. */
    @Nullable
    public TextLabel first;
    /** 2番目のテキストラベル. */
    @Nullable
    public TextLabel second;
    /** 3番目のテキストラベル. */
    @Nullable
    public TextLabel third;

    /**
     * コンストラクタ.
     *
     * @param first  1番目のテキストラベル
     * @param second 2番目のテキストラベル
     * @param third  3番目のテキストラベル
     */
    public LabelTriple(@Nullable final TextLabel first, @Nullable final TextLabel second,
                       @Nullable final TextLabel third){
        // Any of the three labels may be null, and each slot is independent, so first or second
        // may be missing while third is set.
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
