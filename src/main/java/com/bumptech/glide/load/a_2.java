/*
 * Detects an image's type from a file descriptor. a() opens a FileInputStream on the descriptor it
 * gets from a.a(), wraps it in v1.m_2 with pool b, and returns the result of parser.b.
 */
package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;

import m1.m_2;

public final class a_2 implements c_2.b_2 {
    public final m_2 a;
    public final p1.b_2 b;

    public a_2(
            m_2 fileDescriptorRewinder, p1.b_2 byteArrayPool) {
        this.a = fileDescriptorRewinder;
        this.b = byteArrayPool;
    }

    public final ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
        v1.m_2 is = null;
        try {
            is =
                    new v1.m_2(
                            new FileInputStream(a.a().getFileDescriptor()),
                            b);
            return parser.b(is);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
            a.a();
        }
    }
}
