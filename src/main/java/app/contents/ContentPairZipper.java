package app.contents;

import app.domain.velvanex.model.KeyValue;
import io.reactivex.functions.BiFunction;


/**
 * Zipper that combines a key and a value into a KeyValue
 */
public final class ContentPairZipper implements BiFunction<String, String, KeyValue> {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final ContentPairZipper INSTANCE = new ContentPairZipper();

    private ContentPairZipper() {
    }

    /**
     * The first argument becomes the key and the second the value, so argument order matters.
     */
    @Override
    public final KeyValue apply(final String key, final String value) {
        return new KeyValue(key, value);
    }
}
