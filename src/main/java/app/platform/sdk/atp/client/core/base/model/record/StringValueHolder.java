/*
 * Wraps one string key, with equality and hashing based on that key alone.
 */
package app.platform.sdk.atp.client.core.base.model.record;

public class StringValueHolder implements RecordMarker {
    public String key = "";

    /**
     * Returns false for null, for a non-holder, or when this key is null, because the failing cast
     * or call is caught.
     */
    @Override
    public boolean equals(Object to) {
        if (to == null) {
            return false;
        }
        try {
            return this.key.equals(((StringValueHolder) to).key);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
