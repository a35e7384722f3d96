package app.domain.velvanex.model;

/**
 * フラグを保持する型。
 */
public final class Flags {
    /** フラグ. */
    public boolean enabled;
    /** フラグ. */
    public boolean checked;

    /**
     * コンストラクタ.
     *
     * @param enabled フラグ
     * @param checked フラグ
     */
    public Flags(final boolean enabled, final boolean checked){
        // The flags are independent; every combination is accepted, including checked while not
        // enabled.
        this.enabled = enabled;
        this.checked = checked;
    }
}
