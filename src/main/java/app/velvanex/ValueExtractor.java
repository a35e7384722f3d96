package app.velvanex;

import app.domain.smartgs.model.KeyValue;

public final class ValueExtractor implements g.a.v.f_2 {
    public static final ValueExtractor INSTANCE = new ValueExtractor();

    private ValueExtractor() { }

    @Override
    public final Object apply(Object pair) {
        // Only the key is returned; the pair's other data is dropped.
        return ((KeyValue) pair).key;
    }
}
