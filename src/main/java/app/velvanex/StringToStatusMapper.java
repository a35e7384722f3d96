/*
 * Shared, stateless Function that casts each item to String and passes it to
 * BrariZoUiMapper.xmlVersionSingle.
 */
package app.velvanex;

import io.reactivex.functions.Function;

public final class StringToStatusMapper implements Function {
    public static final StringToStatusMapper INSTANCE = new StringToStatusMapper();

    private StringToStatusMapper() {
    }

    @Override
    public final Object apply(Object url) throws Exception {
        return BrariZoUiMapper.xmlVersionSingle((String) url);
    }
}
