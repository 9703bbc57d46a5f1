/*
 * Asks a list of ImageHeaderParsers, in order, for an orientation or an image type and stops at
 * the first definite answer. Stream variants mark one stream and rewind it after each parser, so
 * every parser reads from the same start. Reader variants give each parser its own fresh
 * descriptor stream through a_2/b_2.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import v1.m_2;

public final class c_2 {

    public interface a_2 {
    }

    public interface b_2 {
    }

    /**
     * Returns the first orientation other than -1. Example: if parser 0 gives -1 and parser 1
     * gives 6, the stream is reset twice and 6 is returned. A null stream or an empty list gives
     * -1.
     */
    public static int a(List<ImageHeaderParser> parsers, InputStream is,
                        p1.b_2 byteArrayPool)
            throws IOException {
        if (is == null) {
            return -1;
        }
        // reset() needs mark support, so a plain stream is wrapped in v1.m_2 backed by the byte
        // array pool.
        if (!is.markSupported()) {
            is = new m_2(is, byteArrayPool);
        }
        // Allow up to 5 MB to be read before each reset.
        is.mark(5242880);

        int result = -1;
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                result = parser.c(is, byteArrayPool);
            } finally {
                // The reset sits in finally, so the stream is rewound even when a parser throws.
                // The next parser then starts at the mark.
                is.reset();
            }
            if (result != -1) {
                break;
            }
        }
        return result;
    }

    /**
     * Same loop as a(), but it stops on the first type other than UNKNOWN. A null stream or an
     * empty list gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType c(List<ImageHeaderParser> parsers, InputStream is,
                                                p1.b_2 byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new m_2(is, byteArrayPool);
        }
        // Allow up to 5 MB to be read before each reset.
        is.mark(5242880);

        ImageHeaderParser.ImageType result = ImageHeaderParser.ImageType.UNKNOWN;
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                result = parser.b(is);
            } finally {
                is.reset();
            }
            if (result != ImageHeaderParser.ImageType.UNKNOWN) {
                break;
            }
        }
        return result;
    }

    public static int b(List<ImageHeaderParser> parsers,
                        a_2 reader)
            throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            // The reader is cast to the concrete b_2 class, so any other a_2 implementation fails
            // with ClassCastException.
            int orientation = ((com.bumptech.glide.load.b_2) reader).a(parser);
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> parsers,
                                                b_2 reader)
            throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            // The interface b_2 is cast to the concrete class a_2, so only that class can be
            // passed here.
            ImageHeaderParser.ImageType type = ((com.bumptech.glide.load.a_2) reader).a(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
