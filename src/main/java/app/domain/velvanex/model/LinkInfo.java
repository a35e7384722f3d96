package app.domain.velvanex.model;

import androidx.annotation.Nullable;

/**
 * リンクの情報を保持する型。
 */
public final class LinkInfo {
    /** ラベル. */
    public String label;
    /** URL. */
    public String url;

    /**
     * コンストラクタ.
     *
     * @param label ラベル
     * @param url   URL
     */
    public LinkInfo(@Nullable final String label, @Nullable final String url){
        // Label and url may each be null, and nothing here checks the url format.
        this.label = label;
        this.url = url;
    }
}
