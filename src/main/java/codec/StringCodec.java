/*
 * Converts text to UTF-8 Base64 without line breaks and back again, so decode(encode(s)) returns
 * s. For example, "abc" encodes to "YWJj".
 */
package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The reversible encoding of the API key kept in the preferences under "UP".
 */
public final class StringCodec {
    public static String encode(final String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(final String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
