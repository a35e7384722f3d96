/*
 * Thin wrapper over one private SharedPreferences file, named by the constructor's key, which
 * subclasses fix to a particular name. Reads pass straight through with a caller-supplied default.
 * Each write opens its own editor and applies it asynchronously, so a value written here is
 * visible in memory at once but reaches disk later.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PrefsStore {
    public SharedPreferences preferences;

    public PrefsStore(final Context context, final String key) {
        preferences = context.getSharedPreferences(key,Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return preferences.getStringSet(key, defaultValue);
    }

    /**
     * Dispatches on the runtime type: only Integer, String, Boolean, Float and Long are written,
     * and a value of any other type is not stored.
     */
    public void putValue(@NonNull String key, @NonNull Object value) {
        if(value instanceof  Integer) {
            preferences.edit().putInt(key, (int) value).apply();
        }

        if(value instanceof  String) {
            preferences.edit().putString(key, (String) value).apply();
        }

        if(value instanceof  Boolean) {
            preferences.edit().putBoolean(key, (boolean) value).apply();
        }

        if(value instanceof  Float) {
            preferences.edit().putFloat(key, (float) value).apply();
        }

        if(value instanceof  Long) {
            preferences.edit().putLong(key, (long) value).apply();
        }
    }

    /**
     * Integers are stored as decimal strings in a set, so (1, 2, 2) becomes {"1", "2"}; a null
     * element fails on unboxing.
     */
    public void putIntegerSet(String key, Integer... valueSet) {
        Set<String> set = new HashSet<>();

        for(int i : valueSet) {
            set.add(String.valueOf(i));
        }

        preferences.edit().putStringSet(key, set).apply();
    }

    /**
     * Duplicates collapse in the set, and the stored set replaces any earlier set under the same
     * key.
     */
    public void putStringSet(String key, String... valueSet) {
        Set<String> set = new HashSet<>(Arrays.asList(valueSet));

        preferences.edit().putStringSet(key, set).apply();
    }

    public void remove(final String key) {
        preferences
            .edit()
            .remove(key)
            .apply();
    }
}
