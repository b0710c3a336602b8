/*
 * Compresses a string's UTF-8 bytes into an in-memory gzip stream and returns the compressed
 * bytes.
 */
package com.ogury.core.internal;

import com.ogury.core.internal.network.CloseableUtilKt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtils {
    public static final byte[] compress(String str) throws IOException {
        str.getClass();
        // An empty string gives an empty array, not a gzip stream holding only a header.
        if (str.length() == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        try {
            Charset charset = Charset.forName("UTF-8");
            charset.getClass();
            byte[] bytes = str.getBytes(charset);
            bytes.getClass();
            gzipOutputStream.write(bytes);
        } finally {
            // The buffer is read only after this close, because a gzip stream writes its trailer
            // when it finishes on close.
            CloseableUtilKt.closeSafely(gzipOutputStream);
        }
        byte[] compressed = byteArrayOutputStream.toByteArray();
        compressed.getClass();
        return compressed;
    }
}
