/*
 * Reads preferences, with getInt parsing integers that are stored as strings.
 */
package app.util;

import android.content.SharedPreferences;

public final class SharedPreferenceUtils {
    public static int getInt(SharedPreferences sp, String key, int defValue) {
        // Example: "42" gives 42; an empty or non-numeric string gives defValue.
        String value = sp.getString(key, "");
        if (!"".equals(value) && value != null) {
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException ignored) {}
        }
        return defValue;
    }

    public static boolean getBoolean(SharedPreferences sp, String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
