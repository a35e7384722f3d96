package jp.co.fenrovex.ij.libeishelper.tools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the eis-helper native FxStrUtil.getString, which hands out the library's hidden
 * strings (server URLs, client ID, keys). The stand-in holds none: every lookup gives no value
 * (null), the "not available" answer its callers already handle.
 */
@Implements(FxStrUtil.class)
public class ShadowFxStrUtil {

    @Implementation
    protected static String getString(int type) {
        return null;
    }
}
