package app.domain.velvanex.model;

import java.io.InputStream;

/**
 * 入力ストリームを保持する型。
 */
public class StreamHolder {
    /** stream. */
    public InputStream stream;

    /**
     * コンストラクタ.
     *
     * @param stream ストリーム
     */
    public StreamHolder(final InputStream stream){
        // The stream is only stored here; this class never reads or closes it.
        this.stream = stream;
    }
}
