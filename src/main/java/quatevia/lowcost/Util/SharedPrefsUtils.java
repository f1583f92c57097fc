package quatevia.lowcost.Util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes strings in the app's default shared preferences.
 */
public class SharedPrefsUtils {

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getStringPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static boolean setStringPreference(Context context, String key, String value) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
