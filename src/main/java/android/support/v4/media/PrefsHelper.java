package android.support.v4.media;

import android.content.Context;

import app.solritra.PrefsStore;

public final class PrefsHelper {
    public static boolean getBool(final Context context, final PrefsStore prefs, final String key, final boolean defValue) {
        return prefs.getBoolean(context, key, defValue);
    }

    /**
     * A builder that already holds first followed by second.
     */
    public static StringBuilder newSpacedBuilder(final String first, final String second) {
        return new StringBuilder(first).append(second);
    }
}
