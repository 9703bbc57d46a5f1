/*
 * Wraps one private SharedPreferences file holding string and boolean values. It opens the file by
 * name on every call and keeps no state of its own. Writes use apply, which updates the in-memory
 * values at once and saves to disk in the background.
 */
package app.solritra;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads and writes the "mypref" preferences that the tabs and the betting service share.
 */
public class PrefsStore {
    public static SharedPreferences preferences(final Context context) {
        return context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
    }

    public String getString(final Context context, final String key, final String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public void putString(final Context context, final String key, final String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public boolean getBoolean(final Context context, final String key, final boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public void putBoolean(final Context context, final String key, final boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The stored bets log, whose entries are joined with "%", newest first.
     */
    public ArrayList<String> getBetsList(final Context context) {
        String stored = getString(context, "BetsList", "");
        ArrayList<String> list = new ArrayList<>();
        // An empty string would split into one empty entry, so an empty list is returned instead.
        if (!stored.equals("")) {
            // split drops trailing empty pieces, so "a%b%" gives two entries. The result is a
            // fresh list, which callers can change without touching storage.
            list.addAll(Arrays.asList(stored.split("%")));
        }
        return list;
    }
}
