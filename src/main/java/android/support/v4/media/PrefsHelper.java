/*
 * Reads a boolean through the given PrefsStore. A key that was never written yields defValue.
 */
package android.support.v4.media;

import android.content.Context;

import app.solritra.PrefsStore;

public final class PrefsHelper {
    public static boolean getBool(final Context context, final PrefsStore prefs, final String key, final boolean defValue) {
        return prefs.getBoolean(context, key, defValue);
    }
}
