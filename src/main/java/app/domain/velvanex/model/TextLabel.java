package app.domain.velvanex.model;

import androidx.annotation.NonNull;

/**
 * テキストを保持する型。
 */
public class TextLabel {
    /** テキスト. */
    public String text;

    /**
     * コンストラクタ.
     *
     * @param text テキスト
     */
    public TextLabel(@NonNull final String text){
        // The string is stored as given, and the public field can be reassigned later.
        this.text = text;
    }
}
