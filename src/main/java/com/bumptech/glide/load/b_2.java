/*
 * Reads an orientation value from a file descriptor in the same way as the type reader. It wraps a
 * FileInputStream on a.a()'s descriptor in v1.m_2 with pool b and returns parser.c(is, b).
 */
package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;

import m1.m_2;

public final class b_2
        implements c_2.a_2 {
    public final m_2 a;
    public final p1.b_2 b;

    public b_2(
            m_2 fileDescriptorRewinder, p1.b_2 byteArrayPool) {
        this.a = fileDescriptorRewinder;
        this.b = byteArrayPool;
    }

    public final int a(ImageHeaderParser parser) throws IOException {
        v1.m_2 is = null;
        try {
            is =
                    new v1.m_2(
                            new FileInputStream(a.a().getFileDescriptor()),
                            b);
            return parser.c(is, b);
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
