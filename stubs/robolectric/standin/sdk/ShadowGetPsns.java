package standin.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.fenrovex.bsd.ad.sdk.core.util.GetPsns;

/**
 * Stand-in for the hidden-string getter of sdk-core (GetPsns): the strings are the maker's and
 * are not given; the call fails the way a failing library does, which GetPsns reports as
 * CLSS_Exception.
 */
@Implements(GetPsns.class)
public class ShadowGetPsns {

    @Implementation
    protected static String WrapperGetStr(int type) {
        throw new IllegalStateException("hidden string " + type + " is not available");
    }
}
