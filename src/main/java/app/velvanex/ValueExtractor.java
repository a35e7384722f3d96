/*
 * Shared, stateless Function that maps a KeyValue to its key field; input of any other type throws
 * ClassCastException.
 */
package app.velvanex;

import app.domain.velvanex.model.KeyValue;
import io.reactivex.functions.Function;

public final class ValueExtractor implements Function {
    public static final ValueExtractor INSTANCE = new ValueExtractor();

    private ValueExtractor() { }

    @Override
    public final Object apply(Object pair) {
        return ((KeyValue) pair).key;
    }
}
